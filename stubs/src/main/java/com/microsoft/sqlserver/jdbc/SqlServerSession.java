/*
 * Stand-in for a SQL Server session: a connection whose statements run on H2 databases of the
 * same server. It takes the T-SQL that H2 lacks: CREATE DATABASE [x] creates database x for the
 * session's login, use [x] switches the session to x, IF OBJECT_ID('dbo.[T]', 'U') IS NOT NULL
 * DROP TABLE drops a table where it exists, a comma before the closing parenthesis of CREATE
 * TABLE is dropped, and dbo.X names the same table as X.
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlServerSession implements InvocationHandler {

    private static final String H2_OPTIONS = ";MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static final String NAME = "\\[((?:[^\\]]|\\]\\])*)\\]";
    private static final Pattern CREATE_DATABASE = Pattern.compile("^\\s*CREATE\\s+DATABASE\\s+" + NAME + "\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern USE = Pattern.compile("^\\s*USE\\s+" + NAME + "\\s*;?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DROP_IF_EXISTS = Pattern.compile(
            "IF\\s+OBJECT_ID\\s*\\(\\s*'([^']+)'\\s*,\\s*'U'\\s*\\)\\s+IS\\s+NOT\\s+NULL\\s+DROP\\s+TABLE\\s+(\\S+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TRAILING_COMMA = Pattern.compile(",(\\s*\\)\\s*;)");
    private static final Pattern DBO = Pattern.compile("\\bdbo\\.", Pattern.CASE_INSENSITIVE);

    private final String serverUrl;
    private final Properties login;
    private Connection current;

    private SqlServerSession(String serverUrl, Properties login) {
        this.serverUrl = serverUrl;
        this.login = login;
    }

    static Connection open(String serverUrl, String database, Properties login) throws SQLException {
        SqlServerSession session = new SqlServerSession(serverUrl, login);
        // master stands for the server itself, so it is there for any login that reaches it first.
        session.current = session.connect(database, !"master".equalsIgnoreCase(database));
        return proxy(Connection.class, session);
    }

    private Connection connect(String database, boolean mustExist) throws SQLException {
        try {
            return DriverManager.getConnection(serverUrl + database + H2_OPTIONS + (mustExist ? ";IFEXISTS=TRUE" : ""), login);
        } catch (SQLException e) {
            throw SQLServerException.from(e);
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(SqlServerSession.class.getClassLoader(), new Class<?>[] { type }, handler));
    }

    /**
     * Runs a call on the H2 object, reporting its failures as SQL Server does.
     */
    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw (cause instanceof SQLException) ? SQLServerException.from((SQLException) cause) : cause;
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "createStatement":
                return proxy(Statement.class, new SessionStatement(method, args));
            case "prepareStatement":
                args[0] = translate((String) args[0]);
                PreparedStatement prepared = (PreparedStatement) call(current, method, args);
                return proxy(PreparedStatement.class, (p, m, a) -> call(prepared, m, a));
            default:
                return call(current, method, args);
        }
    }

    private static String translate(String sql) {
        sql = DROP_IF_EXISTS.matcher(sql).replaceAll("DROP TABLE IF EXISTS $2;");
        sql = TRAILING_COMMA.matcher(sql).replaceAll("$1");
        return DBO.matcher(sql).replaceAll("");
    }

    /**
     * Takes the statements that change the session's database itself and returns the rest of the
     * batch for H2.
     */
    private String runSessionStatements(String sql) throws SQLException {
        Matcher create = CREATE_DATABASE.matcher(sql);
        if (create.matches()) {
            String name = create.group(1).replace("]]", "]");
            try {
                connect(name, true).close();
            } catch (SQLServerException e) {
                if (e.getErrorCode() != 4060) {
                    throw e;
                }
                connect(name, false).close();
                return "";
            }
            throw new SQLServerException("Database '" + name + "' already exists. Choose a different database name.", "S0001", 1801, null);
        }
        Matcher use = USE.matcher(sql);
        if (use.find()) {
            Connection next = connect(use.group(1).replace("]]", "]"), true);
            current.close();
            current = next;
            return sql.substring(use.end());
        }
        return sql;
    }

    /**
     * A statement of the session: it runs on whichever database the session is using at the time.
     */
    private final class SessionStatement implements InvocationHandler {

        private final Method create;
        private final Object[] createArgs;
        private Statement target;

        SessionStatement(Method create, Object[] createArgs) {
            this.create = create;
            this.createArgs = createArgs;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("close") && target == null) {
                return null;
            }
            if (method.getName().startsWith("execute") && args != null && args[0] instanceof String) {
                String rest = runSessionStatements((String) args[0]);
                if (rest.trim().isEmpty()) {
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : 0;
                }
                args[0] = translate(rest);
            }
            if (target == null || target.getConnection() != current) {
                if (target != null) {
                    target.close();
                }
                target = (Statement) call(current, create, createArgs);
            }
            return call(target, method, args);
        }
    }
}

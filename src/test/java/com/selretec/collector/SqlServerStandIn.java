package com.selretec.collector;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.h2.tools.Server;

/**
 * The SQL Server stand-in's H2 server, started as the README starts it, on a free loopback port.
 */
public class SqlServerStandIn implements AutoCloseable
{
    public final int port;
    private final Server server;

    public SqlServerStandIn() throws Exception
    {
        port = freePort();
        File baseDir = Files.createTempDirectory("sqlserver").toFile();
        server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists", "-baseDir", baseDir.getPath()).start();
    }

    public static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close()
    {
        server.stop();
    }
}

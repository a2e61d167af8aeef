package com.selretec.common.proxy;

import org.apache.commons.lang.StringUtils;

/**
 * Address, port and login of a server whose services are called through ProxyFactory.
 */
public class ServerCredentials
{
    private String address;
    private int port;
    private String domain;
    private String userName;
    private String password;

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * The domain, a backslash and the user name, or the user name alone when there is no domain.
     */
    public String getFullyQualifiedUserName()
    {
        return StringUtils.isBlank(domain) ? userName : domain + "\\" + userName;
    }
}

package com.selretec.common.proxy;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

/**
 * Builds SOAP client proxies for a server's services. Building one does not contact the server;
 * only the calls made through it do.
 */
public class ProxyFactory
{
    /**
     * Each service is published at the root of the server under the simple name of its interface.
     */
    public static String servicePath(Class<?> serviceInterface)
    {
        return "/" + serviceInterface.getSimpleName();
    }

    public <T> T getProxy(Class<T> serviceInterface, ServerCredentials creds)
    {
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        factory.setServiceClass(serviceInterface);
        factory.setAddress("http://" + creds.getAddress() + ":" + creds.getPort() + servicePath(serviceInterface));
        // Sent as HTTP basic authentication.
        factory.setUsername(creds.getFullyQualifiedUserName());
        factory.setPassword(creds.getPassword());
        return serviceInterface.cast(factory.create());
    }
}

/*
 * Starts the collector service: start sets up logging, builds the Guice injector from
 * CollectorModule plus local bindings, creates the Collector and registers its shutdown. The local
 * bindings supply the authenticated ProxyFactory, XML persistence in data/, the credential store
 * and a singleton diagnostics collector. PostConstructListener makes the injector call each public
 * @PostConstruct method after injection, which Guice does not do by itself.
 */
package com.selretec.dtrs;

import com.google.common.base.Throwables;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.selretec.annotations.DoubleTakeAuthenticated;
import com.selretec.collector.Collector;
import com.selretec.collector.CollectorInfoRoot;
import com.selretec.collector.CollectorModule;
import com.selretec.common.configuration.ManagementServiceConfiguration;
import com.selretec.common.managementserviceapi.DtInfoCollector;
import com.selretec.common.proxy.ProxyFactory;
import com.selretec.common.utils.persistence.CredentialStore;
import com.selretec.common.utils.persistence.PersistenceBuilder;
import com.selretec.dtrs.diag.DtrsInfoCollectorImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.annotation.PostConstruct;

/**
 * Starts the collector service in the working directory, whose data/ holds the configuration and
 * logs/ the log; the credential store is credentials.properties beside them.
 */
public class CollectorService
{
    public static void main(String[] args) throws IOException
    {
        start(ManagementServiceConfiguration.fromSystemProperties());
        // The collection schedule's threads keep the service running.
    }

    /**
     * Logs to logs/ and the console, builds the injector and stops collecting when the process is
     * stopped.
     */
    public static Injector start(ManagementServiceConfiguration config) throws IOException
    {
        // FileHandler cannot create the logs directory, so it is made first.
        new File("logs").mkdirs();
        // true appends to an existing log rather than replacing it.
        FileHandler logFile = new FileHandler("logs/collector.log", true);
        logFile.setFormatter(new SimpleFormatter());
        // Added to the root logger so every java.util.logging logger writes to the file, alongside
        // the console handler the root logger has by default.
        Logger.getLogger("").addHandler(logFile);

        Injector injector = createInjector(config);
        // Asking for the Collector here creates it, and runs any of its @PostConstruct methods, at
        // start rather than on first use.
        Collector collector = injector.getInstance(Collector.class);
        // The hook runs on normal exit, System.exit or a termination signal, and calls shutdown on
        // this instance.
        Runtime.getRuntime().addShutdownHook(new Thread(collector::shutdown));
        return injector;
    }

    public static Injector createInjector(ManagementServiceConfiguration config)
    {
        return Guice.createInjector(new CollectorModule(config), new AbstractModule()
        {
            @Override
            protected void configure()
            {
                // Matchers.any applies the listener to every type the injector encounters.
                bindListener(Matchers.any(), new PostConstructListener());
                bind(ProxyFactory.class).annotatedWith(DoubleTakeAuthenticated.class).toInstance(new ProxyFactory());
                // data is relative to the working directory, and CollectorInfoRoot is the only XML
                // root the files there can hold.
                bind(PersistenceBuilder.class).toInstance(new PersistenceBuilder(new File("data"), CollectorInfoRoot.class));
                bind(CredentialStore.class).toInstance(new CredentialStore(new File("credentials.properties")));
                bind(DtInfoCollector.class).to(DtrsInfoCollectorImpl.class).in(Singleton.class);
            }
        });
    }

    /**
     * Runs the @PostConstruct methods of each object that the injector creates, once it is injected.
     */
    private static class PostConstructListener implements TypeListener
    {
        @Override
        public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter)
        {
            // getMethods yields only public methods, inherited ones included, so a non-public
            // @PostConstruct method is not run.
            for (Method method : type.getRawType().getMethods())
            {
                if (method.isAnnotationPresent(PostConstruct.class))
                {
                    encounter.register((InjectionListener<I>) injectee -> {
                        try
                        {
                            // The method is called with no arguments; an exception it throws
                            // arrives wrapped in InvocationTargetException and is rethrown
                            // unchecked, failing the injection.
                            method.invoke(injectee);
                        }
                        catch (ReflectiveOperationException e)
                        {
                            throw Throwables.propagate(e);
                        }
                    });
                }
            }
        }
    }
}

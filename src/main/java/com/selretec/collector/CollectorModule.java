/*
 * Guice module that creates persistence, database and Collector eagerly, when the injector is
 * built. It supplies the @DbPort value from configuration, which is injected into Collector's int
 * constructor parameter.
 */
package com.selretec.collector;

import com.google.inject.AbstractModule;
import com.selretec.annotations.DbPort;
import com.selretec.common.configuration.ManagementServiceConfiguration;

public class CollectorModule extends AbstractModule {

	private final ManagementServiceConfiguration config;

	public CollectorModule(ManagementServiceConfiguration config)
	{
		this.config = config;
	}

	protected void configure() {
		bind(CollectorPersistence.class).asEagerSingleton();
		bind(CollectorDatabase.class).asEagerSingleton();
		bind(Collector.class).asEagerSingleton();
		bind(Integer.class).annotatedWith(DbPort.class).toInstance(config.getDBPort());
	}

}

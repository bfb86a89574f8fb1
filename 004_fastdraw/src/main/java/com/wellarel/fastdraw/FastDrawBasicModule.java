/*
 * Guice module whose configure method registers no bindings.
 */
package com.wellarel.fastdraw;

import com.google.inject.AbstractModule;

/**
 * Configures Guice dependency-injection
 */
public class FastDrawBasicModule extends AbstractModule
{

	@Override
	protected void configure()
	{
	}

}

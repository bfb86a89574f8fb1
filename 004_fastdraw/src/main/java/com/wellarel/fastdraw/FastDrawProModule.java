/*
 * A Guice module that binds nothing; installing it adds no bindings.
 */
package com.wellarel.fastdraw;

import com.google.inject.AbstractModule;

public class FastDrawProModule extends AbstractModule
{
    @Override
    protected void configure()
    {
    }
}

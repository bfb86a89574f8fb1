/*
 * Guice module that requests static injection for ApplicationFrame and Data.
 */
package com.wellarel.fastscout;

import com.google.inject.AbstractModule;

public class StaticInjectionsModule extends AbstractModule
{
  protected void configure() {
    requestStaticInjection(ApplicationFrame.class);
    requestStaticInjection(Data.class);
  }
}

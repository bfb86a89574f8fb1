/*
 * Guice module asking the injector to fill the static injected members of ApplicationFrame and
 * SeasonComboBox.
 */
package com.wellarel.fastscout;

import com.wellarel.fastdraw.SeasonComboBox;
import com.google.inject.AbstractModule;

public class StaticInjectionsModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        requestStaticInjection(ApplicationFrame.class);
        requestStaticInjection(SeasonComboBox.class);
    }
}

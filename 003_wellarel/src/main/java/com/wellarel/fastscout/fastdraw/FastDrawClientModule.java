/*
 * Guice bindings for FastDraw in this client: Project comes from FastDraw's static project
 * provider, and each SportModule request is resolved through SportFeatureSelector for the sport
 * Data reports at that moment.
 */
package com.wellarel.fastscout.fastdraw;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastscout.Data;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;

public class FastDrawClientModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(Project.class).toProvider(Project.getStaticProjectProvider());
        bind(SportModule.class).toProvider(new Provider<SportModule>()
        {
            public SportModule get()
            {
                return SportFeatureSelector.getModuleForSport(Data.getSport());
            }
        });

    }
}

/*
 * Guice bindings for the desktop application. License and the activation client are bound to their
 * classes. Project and FastDrawUI go through providers that read the current instance at each
 * injection. Arguments is bound only when given to the constructor. Stencil.Config comes from
 * RenderProperties' provider, with a logged fallback.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.IActivationDialogClient;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseProvider;
import com.wellarel.commons.util.Arguments;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.Stencil;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;

import java.util.Optional;

public class FastDrawModule extends AbstractModule
{
    private Arguments arguments;

    public FastDrawModule()
    {
    }

    public FastDrawModule(Arguments arguments)
    {
        this.arguments = arguments;
    }

    @Override
    protected void configure()
    {
        bind(License.class).toProvider(LicenseProvider.class);
        bind(IActivationDialogClient.class).to(ActivationDialogClient.class);
        // Project injections come from the provider that Project itself supplies.
        bind(Project.class).toProvider(Project.getStaticProjectProvider());
        // Injecting FastDrawUI yields the controller's UI current at that time, or null if none is
        // set.
        bind(FastDrawUI.class).toProvider(new FastDrawController.UIProvider());
        bind(FastDrawGUI.class);
        // Bound only when a constructor supplied arguments.
        if (arguments != null)
            bind(Arguments.class).toInstance(arguments);
        // Resolved at each injection: a null RenderProperties.getConfigProvider() triggers
        // captureError and falls back to Stencil.Config.getInstance(1).
        bind(Stencil.Config.class).toProvider(()->{
            return Optional.ofNullable(RenderProperties.getConfigProvider()).orElse(()->{
                ErrorCollectionUtil.captureError("Stencil Config queried before configuration available");
                return Stencil.Config.getInstance(1);
            }).get();
        });
    }
}

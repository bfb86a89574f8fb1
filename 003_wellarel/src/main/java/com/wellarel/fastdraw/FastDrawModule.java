/*
 * Declares the Guice bindings for FastDraw. These cover the license provider and activation
 * client, and the current Project through a static provider. FastDrawUI goes through
 * FastDrawController.UIProvider, which returns the current UI on each request. FastDrawGUI is also
 * bound. Arguments are bound only when they were given.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.IActivationDialogClient;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseProvider;
import com.wellarel.commons.util.Arguments;
import com.google.inject.AbstractModule;

public class FastDrawModule extends AbstractModule {
	private Arguments arguments;

	public FastDrawModule() {
	}

	public FastDrawModule(Arguments arguments) {
		this.arguments = arguments;
	}

	protected void configure() {
		bind(License.class).toProvider(LicenseProvider.class);
		bind(IActivationDialogClient.class).to(ActivationDialogClient.class);

		bind(Project.class).toProvider(Project.getStaticProjectProvider());
		bind(FastDrawUI.class).toProvider(new FastDrawController.UIProvider());
		bind(FastDrawGUI.class);
		// Bound only when a constructor supplied arguments.
		if (arguments != null) {
			bind(Arguments.class).toInstance(arguments);
		}
	}
}

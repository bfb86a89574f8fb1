/*
 * Contract through which layout templates open named resources of a given kind and resolve other
 * templates relative to a context template.
 */
package com.wellarel.commons.print.engine;

import com.wellarel.commons.print.template.LayoutTemplate;

import java.io.IOException;
import java.io.InputStream;

public interface TemplateResourceManager {

	public static enum ResourceType {
		TEMPLATE, IMAGE, FONT, VIDEO
	}

	InputStream getResource(String name, ResourceType type, LayoutTemplate template) throws IOException;

	LayoutTemplate getLayoutTemplate(String name, LayoutTemplate context);
}

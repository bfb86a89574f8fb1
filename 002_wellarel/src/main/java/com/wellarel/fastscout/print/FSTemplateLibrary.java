/*
 * Holds the shared TemplateManager, rooted at the working directory in a folder named from the
 * "Document" config value plus " Templates", with FastScoutTemplate as its template class; a
 * static block adds two template packages for it to search.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.TemplateManager;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

import javax.swing.JPanel;

public class FSTemplateLibrary extends JPanel
{
	public static final TemplateManager templateManager = new TemplateManager(System.getProperty("user.dir"), Commons.getConfigValue("Document") + " Templates", FastScoutTemplate.class);
	static
	{
		templateManager.addTemplateClassPackages(new String[] { "com.wellarel.fastscout.print.template", "com.wellarel.fastdraw.print.template" });
	}
}

/*
 * Holds the shared TemplateManager for print templates, created once when the class is first
 * loaded.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.TemplateManager;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

import javax.swing.JPanel;

public class FSTemplateLibrary extends JPanel {

    public static final TemplateManager templateManager;
    static {
        // Rooted at the working directory, in the configured "Document" name plus " Templates",
        // with template classes looked up in both listed packages.
        templateManager = new TemplateManager(System.getProperty("user.dir"), Commons.getConfigValue("Document")
                + " Templates", FastScoutTemplate.class);
        templateManager
                .addTemplateClassPackages("com.wellarel.fastscout.print.template", "com.wellarel.fastdraw.print.template");
    }

} // FSTemplateLibrary

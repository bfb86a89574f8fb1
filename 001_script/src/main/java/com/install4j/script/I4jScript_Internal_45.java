/*
 * Restores custom template directories that were moved into the installation's template folder
 * back under the user's FastScout "Scout Templates" folder, driven by the movedTemplates flag and
 * movedTemplatesList variables that the template-moving script stores. Each listed directory goes
 * back under its own name, and a failed move shows an error but the loop still continues with the
 * rest.
 */
package com.install4j.script;

import com.wellarel.commons.updater.FileUtil;
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.util.List;

public class I4jScript_Internal_45 extends Script
{
    private static final long serialVersionUID = 1L;

    private void eval(InstallerContext _context, InstallAction _action) throws Exception
    {    
        boolean movedTemplates = _context.getBooleanVariable("movedTemplates");
        // When the flag is false nothing was moved, so the list variable is never read.
        if (!movedTemplates) return;
        
        File userScoutDir   = new File((String)_context.getVariable("sys.userHome"), "FastScout");
        File userTemplates  = new File(userScoutDir, "Scout Templates");
        List<File> movedTemplatesList = (List<File>)_context.getVariable("movedTemplatesList");
        
        // For Each Template, attempt to move back to userTemplate
        for (File template : movedTemplatesList)
        {
            Util.logInfo(_action, "Restoring Template " + template.getAbsolutePath());
            // Example: a moved directory named Foo returns to sys.userHome/FastScout/Scout
            // Templates/Foo.
            boolean move = FileUtil.move(template, new File(userTemplates, template.getName()));
            if (!move)
            {
                Util.showErrorMessage("Couldn't restore Template " + template.getName() + ".\n" + "Please contact Support for further assistance.");
            }
        }
    }

    @Override
    protected Object evaluate(Object[] args) throws Exception
    {
        // args[0] holds the context and args[1] the action; this script yields no result.
        eval((InstallerContext) args[0], (InstallAction) args[1]);
        return null;
    }
}

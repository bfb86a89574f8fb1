package com.install4j.script;

import com.wellarel.commons.updater.FileUtil;
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class I4jScript_Internal_46 extends Script
{
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext _context, InstallAction _action) throws Exception
    {    
        ProgressInterface progressInterface = _context.getProgressInterface();

        File userScoutDir   = new File((String)_context.getVariable("sys.userHome"), "FastScout");

        // If there is not a FastScout directory already, can proceed as normal
        if (!userScoutDir.exists()) return true;
        
        File templateDir    = new File(userScoutDir, "Scout Templates");
        
        // If FastScout exists but there is no Scout Template directory, can proceed as normal
        if (!templateDir.exists() || !templateDir.isDirectory()) return true;
        
        // Look at existing templates and templates to be installed, compare
        File installTemplates = new File((String)_context.getVariable("sys.installationDir"), "Scout Templates");
        
        // If Existing Templates and Scout Templates are the same directory, can proceed as normal
        if (installTemplates.equals(templateDir)) return true;

        // Loop through existing templates and move any custom templates to new Scout Template directory
        List<File> customTemplates = new ArrayList<File>();
        // listFiles can return null on an I/O error even after the directory checks above pass.
        for (File template : templateDir.listFiles())
        {
           if (template.isDirectory())
           {
               // These six names are the templates shipped with the installer; only folders with
               // any other name count as custom and get moved.
               if (!template.getName().equals("Seattle")      && !template.getName().equals("New York") && 
                   !template.getName().equals("Miami")        && !template.getName().equals("Las Vegas") && 
                   !template.getName().equals("Simple")       && !template.getName().equals("California"))
               {
                   customTemplates.add(template);
               }
           }
        }
        
        // If we have customtemplates, move them to the actual Scout Template dir
        if (customTemplates.size() == 0) return true;
        progressInterface.setStatusMessage("Moving Custom Templates");
        progressInterface.setPercentCompleted(0);
        
        // Integer division, so with 3 custom templates each step adds 33 and the bar ends at 99
        // rather than 100; above 100 templates the step becomes 0.
        int progChunk = 100/customTemplates.size();

        List<File> movedTemplateList = new ArrayList<File>();
        for (File template : customTemplates)
        {
            // Append progress with template name
            progressInterface.setDetailMessage(template.getName());
            
            File newLoc = new File(installTemplates, template.getName());
            
            // Check if template exists before moving
            if (newLoc.exists())
            {
                // An existing template at the target is left alone and is not recorded, so the
                // restore step never moves it back.
                Util.logInfo(_action, "Skipping Template " + template.getName());
            }
            else
            {
                Util.logInfo(_action, "Moving Template " + template.getName());
                boolean move = FileUtil.move(template, newLoc);
                // The destination is checked as well as the return value, so a move that reports
                // success but leaves nothing at the target is treated as a failure.
                if (!move || !newLoc.exists())
                {
                    Util.logError(_action, "Couldn't move Template " + template.getName());
                    boolean askContinue = progressInterface.askContinue(newLoc);
                    // Returning false here stops the action with earlier templates already moved,
                    // so the restore variables are stored first.
                    if (!askContinue)
                    {
                        _context.setVariable("movedTemplates", new Boolean(movedTemplateList.size() > 0));
                        _context.setVariable("movedTemplatesList", movedTemplateList);
                        return false;
                    }
                }
                // A failed move is still recorded when the user chooses to continue, so the
                // restore step later tries it as well.
                movedTemplateList.add(newLoc);
            }
            progressInterface.setPercentCompleted(progressInterface.getPercentCompleted()+progChunk);
        }
        
        // At this point all templates should be moved. Store in variable in case of cancel
        _context.setVariable("movedTemplates", new Boolean(movedTemplateList.size() > 0));
        
        // Store list for removal if later screen cancelled
        _context.setVariable("movedTemplatesList", movedTemplateList);
        
        return true;
    }

    @Override
    protected Object evaluate(Object[] args) throws Exception
    {
        return (PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1])));
    }
}

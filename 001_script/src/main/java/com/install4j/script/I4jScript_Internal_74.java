/*
 * Applies a pending update through the silent update handler held in the installer variable
 * "updater" and reports whether that succeeded. Any exception, including a missing or wrongly
 * typed variable, is logged at SEVERE through FastLogger and becomes a false result.
 */
package com.install4j.script;

import com.wellarel.commons.updater.FastLogger;
import com.wellarel.commons.updater.Updater;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.logging.Level;

public class I4jScript_Internal_74 extends Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        try {
            Updater.SilentUpdateHandler updater = (Updater.SilentUpdateHandler)context.getVariable("updater");
            // The result is true whenever applyIfAvailable returns without throwing.
            updater.applyIfAvailable();
            return true;
        } catch (Exception e) {
            FastLogger.getLogger().log(Level.SEVERE, "Update failed", e);
            return false;
        }
    }


    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0], (InstallAction)param[1]));
    }
}

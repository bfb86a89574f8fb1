/*
 * Asks the silent update handler stored in the installer variable "updater" whether an update is
 * ready and returns that answer, wrapped.
 */
package com.install4j.script;

import com.wellarel.commons.updater.Updater;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_72 extends Script {

    private static final long serialVersionUID = 1L;

    private Object eval(InstallerContext context, InstallAction action) throws Exception {
        // The variable must hold an Updater.SilentUpdateHandler. Any other type throws
        // ClassCastException and null throws NullPointerException, and both leave through
        // evaluate.
        return ((Updater.SilentUpdateHandler)context.getVariable("updater")).updateReady();
    }


    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0], (InstallAction)param[1]));
    }
}

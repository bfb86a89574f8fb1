/*
 * Creates a new Updater and returns the silent update handler it builds, wrapped through
 * PrimitiveWrapper as the script result.
 */
package com.install4j.script;

import com.wellarel.commons.updater.Updater;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_71 extends Script {

    private static final long serialVersionUID = 1L;

    private Object eval(InstallerContext context, InstallAction action) throws Exception {
        // A fresh Updater is built on each call, and only its handler is returned.
        return (new Updater()).createSilentUpdateHandler();
    }


    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0], (InstallAction)param[1]));
    }
}

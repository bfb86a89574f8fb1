/*
 * Returns the value built by the static Updater.buildParamsForLauncher, wrapped through
 * PrimitiveWrapper; the context and action passed in are not used.
 */
package com.install4j.script;

import com.wellarel.commons.updater.Updater;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_75 extends Script {

    private static final long serialVersionUID = 1L;

    private Object eval(InstallerContext context, InstallAction action) throws Exception {
        // No Updater instance is created; the static method runs again on every evaluation.
        return Updater.buildParamsForLauncher();
    }


    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0], (InstallAction)param[1]));
    }
}

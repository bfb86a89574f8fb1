/*
 * Jumps the installer to the screen with id "1820" and reports success.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_67 extends Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        // Once gotoScreen returns, the result is always true; an exception from the lookup or the
        // jump leaves through evaluate.
        context.gotoScreen(context.getScreenById("1820"));
        return true;
    }


    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0], (InstallAction)param[1]));
    }
}

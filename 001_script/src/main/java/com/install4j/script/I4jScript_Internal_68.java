/*
 * Yields the negation of the installer boolean variable "updateSuccess", so the result is true
 * only when that variable is false.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_68 extends Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        return !context.getBooleanVariable("updateSuccess");
    }


    /**
     * The boolean is boxed through PrimitiveWrapper; context and action come from param[0] and
     * param[1].
     */
    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0], (InstallAction)param[1]));
    }
}

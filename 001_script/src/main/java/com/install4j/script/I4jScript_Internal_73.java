/*
 * Returns the installer variable "updateAvailable" as a boolean; the context is the only parameter
 * used.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_73 extends Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context) throws Exception {
        Boolean newerVersionAvailable = (Boolean)context.getVariable("updateAvailable");

        // Auto-unboxing here means a null variable throws NullPointerException instead of giving
        // false.
        return newerVersionAvailable;
    }


    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0]));
    }
}

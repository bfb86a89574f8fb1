/*
 * Returns false only when both installer variables "downloadComplete" and "updateSuccess" are
 * true, and true in every other case.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_69 extends Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
        // Because of short-circuit evaluation, "updateSuccess" is read only when
        // "downloadComplete" is true; for example, downloadComplete true with updateSuccess false
        // gives true.
        if (context.getBooleanVariable("downloadComplete") && context.getBooleanVariable("updateSuccess")) {
            return false;
        } else {
            return true;
        }
    }


    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0], (InstallerScreen)param[1]));
    }
}

/*
 * Gives the downloadComplete installer variable back as this script's boolean result, so the
 * caller proceeds only once that flag is true.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_63 extends Script
{
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext _context, InstallerScreen _form) throws Exception
    {
        return _context.getBooleanVariable("downloadComplete");
    }

    @Override
    protected Object evaluate(Object[] args) throws Exception
    {
        // The primitive is wrapped because evaluate must return an Object.
        return (PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallerScreen) args[1])));
    }
}

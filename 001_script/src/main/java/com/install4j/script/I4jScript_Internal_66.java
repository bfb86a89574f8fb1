/*
 * Reads the current vertical scroll position of the scroll pane inside form component "1813" on
 * screen "1812" and returns it, wrapped, as the script result. The screen is reached through its
 * FormPanelContainer and form environment, because this action has no form environment of its own.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.runtime.installer.frontend.components.HtmlDisplay;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class I4jScript_Internal_66 extends Script {

    private static final long serialVersionUID = 1L;

    private Object eval(InstallerContext context, InstallAction action) throws Exception {
        // -1 stays the result when any lookup or cast fails, because the catch shows a dialog and
        // does not assign a value.
        int scrollPos = -1;
        try {
            FormPanelContainer formPanelContainer = (FormPanelContainer)context.getScreenById("1812");
            FormEnvironment formEnvironment = formPanelContainer.getFormEnvironment();
            // The center component must be an HtmlDisplay whose first child is the scroll pane;
            // otherwise a ClassCastException or index error goes to the catch.
            HtmlDisplay htmlDisplay = (HtmlDisplay) (Object) formEnvironment.getComponentTuple(formEnvironment.getFormComponentById("1813")).getCenterComponent();
            JScrollPane scrollPane = (JScrollPane) htmlDisplay.getComponent(0);
            scrollPos = scrollPane.getVerticalScrollBar().getValue();
        } catch (Exception e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            // Errors are shown in a dialog rather than rethrown, so the action still finishes and
            // returns -1.
            JOptionPane.showMessageDialog(null, writer.getBuffer());
        }

        return scrollPos;
    }


    protected Object evaluate(Object[] param) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)param[0], (InstallAction)param[1]));
    }
}

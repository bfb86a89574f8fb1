/*
 * Restores the vertical scroll position of the scroll pane inside form component "1823" from the
 * installer variable "infoScrollPos". The script uses the same steps as the "1813" variant but a
 * different component. The context, screen and form environment come from the parameter array. The
 * scrolling is queued with invokeLater, so evaluate returns before the scroll bar moves. Failures
 * while locating or scrolling are shown as a stack-trace dialog.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class I4jScript_Internal_70 extends Script {

    private static final long serialVersionUID = 1L;

    private void eval(final InstallerContext context, final InstallerScreen screen, final FormEnvironment formEnvironment) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The variable is read inside the queued task, so its value at the moment the task
                // runs is the one applied.
                int scrollPos = (Integer)context.getVariable("infoScrollPos");
                try {
                    FormComponent formComponent = formEnvironment.getFormComponentById("1823");
                    JPanel supporterPanel = (JPanel)formEnvironment.getComponentTuple(formComponent).getCenterComponent();
                    // The first child of the center panel must be a JScrollPane; otherwise the
                    // cast or index lookup throws into the catch.
                    JScrollPane scrollPane = (JScrollPane)supporterPanel.getComponent(0);
                    scrollPane.getVerticalScrollBar().setValue(scrollPos);
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    JOptionPane.showMessageDialog(null, writer.getBuffer());
                }            }
        });
    }


    /**
     * evaluate always returns null; the actual effect happens later on the event thread.
     */
    protected Object evaluate(Object[] param) throws Exception {
        eval((InstallerContext)param[0], (InstallerScreen)param[1], (FormEnvironment)param[2]);
        return null;
    }
}

/*
 * Restores the vertical scroll position of a scroll pane inside the form component with id "1813",
 * reading the position from the installer variable "infoScrollPos". evaluate unpacks the context,
 * screen and form environment from the parameter array and passes them to eval. eval queues the
 * work on the Swing event thread and returns at once. Any failure while finding or scrolling the
 * pane is shown to the user as a stack trace in a message dialog.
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

public class I4jScript_Internal_64 extends Script {

    private static final long serialVersionUID = 1L;

    /**
     * The scroll bar is set later on the event dispatch thread, after the caller has already gone
     * on.
     */
    private void eval(final InstallerContext context, final InstallerScreen screen, final FormEnvironment formEnvironment) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int scrollPos = (Integer)context.getVariable("infoScrollPos");
                try {
                    FormComponent formComponent = formEnvironment.getFormComponentById("1813");
                    JPanel supporterPanel = (JPanel)formEnvironment.getComponentTuple(formComponent).getCenterComponent();
                    // The scroll pane must be the first child of the component's center panel; any
                    // other layout throws here and is caught below.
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
     * The casts fix the parameter order as context, screen, form environment; the result is always
     * null.
     */
    protected Object evaluate(Object[] param) throws Exception {
        eval((InstallerContext)param[0], (InstallerScreen)param[1], (FormEnvironment)param[2]);
        return null;
    }
}

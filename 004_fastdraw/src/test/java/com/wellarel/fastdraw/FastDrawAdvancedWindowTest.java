/*
 * Launches the whole window once for the class with an advanced football setup, then tests two
 * paths through the UI. In the first, a play made from the New Play menu must keep the name typed
 * into its editor after the current play editor is flushed. In the second, the FastView toolbar
 * button must lead to an open FastView dialog. Components are looked up by class and name through
 * FastDrawWindowTest.find and waitFor. Swing state is touched only on the event thread, through
 * invokeAndWait or invokeLater.
 */
package com.wellarel.fastdraw;

import static com.wellarel.fastdraw.FastDrawWindowTest.find;
import static com.wellarel.fastdraw.FastDrawWindowTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.fastview.FastViewDialog;
import com.wellarel.fastdraw.sport.football.court.FootballFieldEditor;
import com.wellarel.fastdraw.util.FlatImageButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Behind the licence check: the test gives the License object an ADVANCED football licence in memory,
 * then FastDrawGUI.main builds the window (run under xvfb-run; one JVM per test class).
 */
public class FastDrawAdvancedWindowTest {
    static FastDrawGUI gui;

    @BeforeClass
    public static void start() throws Exception {
        FastDrawWindowTest.launch(Sport.FOOTBALL, "ADVANCED", FastDrawWindowTest.FOREVER);
        gui = waitFor(() -> (FastDrawGUI) find(null, FastDrawGUI.class, "FastDrawGUI"));
    }

    @Test
    public void newFootballPlayKeepsItsName() throws Exception {
        // invokeLater lets this thread go on to wait for the editor that the click opens.
        SwingUtilities.invokeLater(((Menubar) gui.getJMenuBar()).newPlayMenuItem::doClick);
        FootballFieldEditor editor = waitFor(() -> (FootballFieldEditor) find(null, FootballFieldEditor.class, "FootballFieldEditor"));
        SwingUtilities.invokeAndWait(() -> {
            editor.name.setText("Trips Right");
            // The team and series are created in the current project and put into the editor's
            // combo boxes before OK is pressed.
            editor.team.addItem(Project.getCurrent().getTeamSet().add("Team A"));
            editor.series.addItem(Project.getCurrent().getSeriesSet().add("Series A"));
            ((AbstractButton) find(editor, AbstractButton.class, "OK")).doClick();
        });
        // as the program's periodic flush of the play editor does
        SwingUtilities.invokeAndWait(() -> FastDrawController.currentPlayEditor().flush());
        assertEquals("Trips Right", editor.getPlay().getName());
    }

    @Test
    public void fastViewOpensFromTheLibraryToolbar() throws Exception {
        FlatImageButton fastView = waitFor(() -> fastViewButton(gui));
        SwingUtilities.invokeAndWait(() -> {
            // Sends entered, pressed and released in that order at (5,5), the way a real click
            // reaches the button.
            for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                fastView.dispatchEvent(new MouseEvent(fastView, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        AbstractButton open = waitFor(() -> (AbstractButton) find(null, AbstractButton.class, "Open new FastView"));
        SwingUtilities.invokeAndWait(open::doClick);
        // Waits until at least one FastView dialog is listed as open; closeAll then shuts them, so
        // none is left open for the other test in this JVM.
        waitFor(() -> FastViewDialog.getOpenDialogs().isEmpty() ? null : FastViewDialog.getOpenDialogs().get(0));
        SwingUtilities.invokeAndWait(FastViewDialog::closeAll);
    }

    /**
     * Searches the component tree depth-first for a showing FlatImageButton whose tooltip is
     * "FastView"; returns the first one found, or null when none is showing yet.
     */
    private static FlatImageButton fastViewButton(Container in) {
        for (Component c : in.getComponents()) {
            if (c instanceof FlatImageButton && c.isShowing() && "FastView".equals(((FlatImageButton) c).getToolTipText()))
                return (FlatImageButton) c;
            FlatImageButton found = c instanceof Container ? fastViewButton((Container) c) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}

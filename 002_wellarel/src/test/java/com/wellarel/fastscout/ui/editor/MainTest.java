/*
 * Drives the standalone HTML editor through Swing on the event thread. It opens the window with
 * Main.main, types into the window's text pane, and runs Save and Load from the menu bar so the
 * text makes a round trip through a file.
 */
package com.wellarel.fastscout.ui.editor;

import static com.wellarel.fastscout.BehindTheCheck.edt;
import static com.wellarel.fastscout.BehindTheCheck.find;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextPane;

import org.junit.Test;

/**
 * The HTML editor's own window: text written, saved with Action > Save, replaced, and brought back with
 * Action > Load.
 */
public class MainTest {

    @Test
    public void savedTextLoadsBack() throws Exception {
        File saved = new File("C:\\test.html"); // the path Save and Load use, in the working folder here
        JFrame frame = edt(() -> {
            Main.main(new String[0]);
            Frame[] frames = Frame.getFrames();
            // The test takes Main.main to have opened the newest frame, which is the last entry in
            // Frame.getFrames.
            return (JFrame) frames[frames.length - 1];
        });
        try {
            JTextPane pane = find(frame.getContentPane(), JTextPane.class, 0);
            String text = edt(() -> {
                pane.getDocument().insertString(1, "Deny the left hand.", null);
                action(frame, "Save");
                // Clearing the pane between Save and Load means the text can only come back
                // through Load.
                pane.setText(Main.EMPTY_DOCUMENT);
                action(frame, "Load");
                return pane.getDocument().getText(0, pane.getDocument().getLength());
            });
            assertTrue(text, text.contains("Deny the left hand."));
        } finally {
            saved.delete();
            // Disposal runs in finally, on the event thread, so the window goes away even when the
            // assertion fails.
            edt(() -> { frame.dispose(); return null; });
        }
    }

    private static void action(JFrame frame, String item) {
        JMenuBar bar = find(frame.getContentPane(), JMenuBar.class, 0);
        // Only the second menu, index 1, is searched, and every item whose label matches is
        // clicked.
        for (int i = 0; i < bar.getMenu(1).getItemCount(); i++)
            if (item.equals(bar.getMenu(1).getItem(i).getText()))
                bar.getMenu(1).getItem(i).doClick();
    }
}

/*
 * Two tests of position data. The first puts the StencilPalette into TestUI's frame for a new
 * soccer project and confirms Forward 2 is not offered. It then opens PositionEditorDialog, ticks
 * that row's Active cell, clicks the bundle's OK button and expects the palette to offer Forward
 * 2. The second writes a version-1 byte record for the quarterback, reads it into
 * FootballPositions, writes and reads it again, and checks that its text survives.
 */
package com.wellarel.fastdraw.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.TestUI;
import com.wellarel.fastdraw.palette.PositionStencilIcon;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.print.PlaybookPdfTest;
import com.wellarel.fastdraw.transform.ProjectTransformerTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Edit > Positions editor on a soccer project, with the sport's palette in the window. Runs under a display. */
public class PositionEditorDialogTest {

    @Test
    public void positionMadeActiveShowsInThePalette() throws Exception {
        Project project = Project.createEmptyProjectForSport(Sport.SOCCER, ProjectTransformerTest.LICENSE);
        PlaybookPdfTest.makeCurrent(project);
        TestUI.install();
        StencilPalette palette = Commons.getInstance(StencilPalette.class);
        // Adding the palette and publishing the project change happen together on the event
        // thread, so the palette shows the current project's positions before the first check.
        SwingUtilities.invokeAndWait(() -> {
            ((JFrame) TestUI.getFrame()).add(palette);
            Project.publishProjectChangedEvent();
        });
        // The baseline: a new soccer project's palette does not offer Forward 2.
        assertFalse(positions(palette).contains("Forward 2"));

        // invokeLater, because opening the dialog may block the event thread until it closes.
        SwingUtilities.invokeLater(() -> new PositionEditorDialog(TestUI.getFrame()));
        PositionEditorDialog dialog = null;
        // Polls for up to 200 × 50 ms = 10 seconds; if no dialog shows in that time, dialog stays
        // null.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window instanceof PositionEditorDialog && window.isShowing())
                    dialog = (PositionEditorDialog) window;
        }
        // A final copy so the lambdas below can capture it.
        PositionEditorDialog editor = dialog;
        SwingUtilities.invokeAndWait(() -> {
            // ticks the Active box of the Forward 2 row
            for (int row = 0; row < editor.table.getRowCount(); row++)
                if (editor.table.getValueAt(row, 1) == Position.Name.Forward_2)
                    editor.table.setValueAt(true, row, 0);
        });
        // The button text is read from the position bundle, so the test follows whatever wording
        // the bundle gives OK.
        TestUI.click(ResourceBundle.getBundle("com.wellarel.fastdraw.position.Position").getString("ok"));
        // Waits up to 100 × 50 ms = 5 seconds for the dialog to close after OK.
        for (int i = 0; i < 100 && editor.isShowing(); i++)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> assertTrue(positions(palette).contains("Forward 2")));
    }

    @Test
    public void positionsStoredInVersionOneSaveAgain() throws Exception {
        // a version 1 record of the quarterback: no sort and no shading colour yet
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stored);
        // Field order of the record: version byte 1, then the name's ordinal as a short, a
        // boolean, the text, the shape and shading ordinals as bytes, two ARGB colours and a short
        // 0. Ordinals tie the bytes to the enums' declaration order.
        out.writeByte(1);
        out.writeShort(Position.Name.Quarterback.ordinal());
        out.writeBoolean(true);
        out.writeUTF("Q1");
        out.writeByte(Position.Shape.Circle.ordinal());
        out.writeByte(Position.Shading.Fill.ordinal());
        out.writeInt(Color.BLUE.getRGB());
        out.writeInt(Color.WHITE.getRGB());
        out.writeShort(0);

        Positions positions = new FootballPositions(stored.toByteArray());
        // The second read parses whatever format getPositionsBytes writes now, so the test covers
        // reading version 1 and then writing it out again.
        Positions saved = new FootballPositions(positions.getPositionsBytes());
        assertEquals("Q1", saved.getPosition(Position.Name.Quarterback).getText());
    }

    /** The positions the palette offers, by their tool tips. */
    private static List<String> positions(Container palette) {
        // Walks the palette's whole component tree, so icons nested inside panels are found too.
        List<String> names = new ArrayList<String>();
        for (Component c : palette.getComponents()) {
            if (c instanceof PositionStencilIcon) names.add(((PositionStencilIcon) c).getToolTipText());
            if (c instanceof Container) names.addAll(positions((Container) c));
        }
        return names;
    }
}

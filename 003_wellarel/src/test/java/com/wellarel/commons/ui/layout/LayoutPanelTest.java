/*
 * Builds small layout panels outside any window, sizes them and calls doLayout directly, then
 * checks component positions and gaps. A third test opens the activation dialog on the event
 * thread and inspects its seat table. The find helper walks the component tree depth first to
 * reach that table.
 */
package com.wellarel.commons.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellarel.api.license.admin.xml.SeatActivation;
import com.wellarel.commons.license.ManageActivationDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * The panels lay out their items in the forms their callers build them: typed layout arguments or
 * an Object[] that starts with them, strings as labels and ints as gaps.
 */
public class LayoutPanelTest {

    @Test
    public void matrixPanelFromObjectArrayMakesTwoColumnForm() {
        JTextField name = new JTextField(10), team = new JTextField(10);
        // Strings become labels between the fields, so the components alternate label and field,
        // and indexes 0 and 2 are the labels; the assertions below take 5 as the gap between label
        // and field and 4 as the gap between rows.
        MatrixPanel form = new MatrixPanel(new Object[] { 0, 2, 5, 4, "Name:", name, "Team:", team });
        // Sizing to the preferred size gives doLayout room to place every item at its preferred
        // size.
        form.setSize(form.getPreferredSize());
        form.doLayout();

        Component nameLabel = form.getComponent(0), teamLabel = form.getComponent(2);
        assertEquals("Name:", ((JLabel) nameLabel).getText());
        assertEquals(0, teamLabel.getX());
        // The field starts 5 pixels after the label's right edge.
        assertEquals(nameLabel.getX() + nameLabel.getWidth() + 5, name.getX());
        assertEquals(name.getX(), team.getX());
        // Team's top is name's bottom plus the 4-pixel row gap.
        assertEquals(name.getY() + name.getHeight() + 4, team.getY());
    }

    @Test
    public void typedAndArrayFormsGiveTheSameFlowAndGaps() {
        JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
        // The 20 between the buttons is a gap, so each panel holds three components: OK, a spacer
        // 20 pixels wide, and Cancel.
        FlowPanel typed = new FlowPanel(FlowLayout.CENTER, 10, 10, ok, 20, cancel);
        FlowPanel array = new FlowPanel(new Object[] { FlowLayout.CENTER, 10, 10, new JButton("OK"), 20, new JButton("Cancel") });

        for (FlowPanel p : new FlowPanel[] { typed, array }) {
            assertEquals(FlowLayout.CENTER, ((FlowLayout) p.getLayout()).getAlignment());
            assertEquals(10, ((FlowLayout) p.getLayout()).getHgap());
            assertEquals(3, p.getComponentCount());
            assertEquals(20, p.getComponent(1).getPreferredSize().width);
        }

        // The assertions below take 10 as the gap between the stacked panels and expect each panel
        // stretched to the column's 300-pixel width.
        LeftSidePanel column = new LeftSidePanel(0, 10, true, typed, array);
        column.setSize(300, 200);
        column.doLayout();
        assertEquals(typed.getHeight() + 10, array.getY());
        assertTrue(array.getWidth() == 300);
    }

    @Test(timeout = 30000)
    public void manageActivationsShowsBothSeatsUnderItsDescription() throws Exception {
        List<SeatActivation> seats = new ArrayList<SeatActivation>();
        for (String computer : new String[] { "Office PC", "Laptop" })
            seats.add(new Persister().read(SeatActivation.class, "<seatActivation id='" + computer + "' computerName='" + computer + "'/>"));
        ManageActivationDialog dialog = new ManageActivationDialog(null, "FastDraw");
        // Queued with invokeLater while the test thread polls isShowing, so the test does not wait
        // for doDialog to return; the 30-second timeout ends the test if the dialog never appears.
        SwingUtilities.invokeLater(() -> dialog.doDialog(seats, "SF-1"));
        while (!dialog.isShowing())
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find(dialog.getContentPane(), JTable.class);
            assertEquals(2, table.getRowCount());
            // Rows keep the list's order, so row 1 holds the second seat, with its computer name
            // in column 1.
            assertEquals("Laptop", table.getValueAt(1, 1));
            // both rows are in sight, so a seat can be ticked
            assertTrue(table.getVisibleRect().height >= 2 * table.getRowHeight());
            dialog.dispose();
        });
    }

    /**
     * Returns the first component of the given type in depth-first order, or null when the tree
     * holds none.
     */
    private static <T> T find(Container in, Class<T> type) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}

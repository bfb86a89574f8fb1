package com.wellarel.commons.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The panels lay out their items in the forms their callers build them: typed layout arguments or
 * an Object[] that starts with them, strings as labels and ints as gaps.
 */
public class LayoutPanelTest {

    @Test
    public void matrixPanelFromObjectArrayMakesTwoColumnForm() {
        JTextField name = new JTextField(10), team = new JTextField(10);
        MatrixPanel form = new MatrixPanel(new Object[] { 0, 2, 5, 4, "Name:", name, "Team:", team });
        form.setSize(form.getPreferredSize());
        form.doLayout();

        Component nameLabel = form.getComponent(0), teamLabel = form.getComponent(2);
        assertEquals("Name:", ((JLabel) nameLabel).getText());
        assertEquals(0, teamLabel.getX());
        assertEquals(nameLabel.getX() + nameLabel.getWidth() + 5, name.getX());
        assertEquals(name.getX(), team.getX());
        assertEquals(name.getY() + name.getHeight() + 4, team.getY());
    }

    @Test
    public void typedAndArrayFormsGiveTheSameFlowAndGaps() {
        JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
        FlowPanel typed = new FlowPanel(FlowLayout.CENTER, 10, 10, ok, 20, cancel);
        FlowPanel array = new FlowPanel(new Object[] { FlowLayout.CENTER, 10, 10, new JButton("OK"), 20, new JButton("Cancel") });

        for (FlowPanel p : new FlowPanel[] { typed, array }) {
            assertEquals(FlowLayout.CENTER, ((FlowLayout) p.getLayout()).getAlignment());
            assertEquals(10, ((FlowLayout) p.getLayout()).getHgap());
            assertEquals(3, p.getComponentCount());
            assertEquals(20, p.getComponent(1).getPreferredSize().width);
        }

        LeftSidePanel column = new LeftSidePanel(0, 10, true, typed, array);
        column.setSize(300, 200);
        column.doLayout();
        assertEquals(typed.getHeight() + 10, array.getY());
        assertTrue(array.getWidth() == 300);
    }
}

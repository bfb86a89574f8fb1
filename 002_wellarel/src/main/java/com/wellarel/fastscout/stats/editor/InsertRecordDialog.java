/*
 * Builds a modal form from a SQLTableEditor's column list and, on OK, writes the entered values
 * onto the insert row of the given updatable ResultSet. The constructor picks one editor component
 * per column from its SQL type or its constant and keeps them in a map keyed by column. The OK
 * handler walks the same columns and reads each component back with the matching update call. For
 * Team, Season and Schedule rows it first computes the id. showDialog centers and opens the
 * dialog; because the dialog is modal, it returns only after OK or Cancel hides it.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.text.IntegerDocument;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;

public class InsertRecordDialog extends JDialog
{
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    /**
     * Stays 0 unless OK is pressed, so showDialog returns 0 after Cancel and 1 after OK.
     */
    int insertId = 0;

    /**
     * Holds the editor built for each column. The OK handler looks components up here, so a column
     * with no entry gets none of the type-based update calls.
     */
    HashMap<SQLTableEditor.Column, JComponent> editors = new HashMap<SQLTableEditor.Column, JComponent>();

    public InsertRecordDialog(JFrame owner, final ResultSet resultSet, final SQLTableEditor tableEditor)
    {
        super(owner, "Insert Record", true);

        JInsetPanel fieldPanel = new MatrixPanel(new Object[]{0, 2, 0, 2});

        for (SQLTableEditor.Column c : tableEditor.columns)
        {
            // Columns without a constant get an editor chosen by SQL type. Columns whose constant
            // is an array, a date picker or an SQLChoice are handled in the branches below, and
            // any other constant gets no editor.
            if (c.constant == null)
            {
                JComponent editor = null;

                switch (c.type)
                {
                case Types.INTEGER:
                    // An INTEGER column named ID, in any letter case, gets no editor and no field
                    // on the form. For Team, Season and Schedule its value is set by the OK
                    // handler.
                    if (!c.name.equalsIgnoreCase("ID"))
                    {
                        // A column with a choice component uses that component itself as the
                        // editor rather than a copy.
                        if (c.choice != null)
                            editor = c.choice;
                        else
                            editor = new JTextField(new IntegerDocument(), "", 10);
                    }
                    break;
                case Types.BOOLEAN:
                    editor = new JCheckBox("", false);
                    break;
                case Types.DATE:
                    editor = new JXDatePicker(new Date());
                    break;
                case Types.TIMESTAMP:
                {
                    // Timestamps are edited as text, prefilled with the current time in
                    // year-month-day hours:minutes:seconds form.
                    editor = new JTextField(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 10);
                    break;
                }
                default:
                    editor = new JTextField("", 10);
                    break;
                }

                if (editor != null)
                {
                    // Schedule defaults. These casts assume each named column's type produced a
                    // text field, except GameDate, which is set to today's date in its date picker.
                    if ("Schedule".equals(tableEditor.tableName))
                    {
                        if (c.name.equals("Status"))
                            ((JTextField)editor).setText(String.format("%s", 0));

                        if (c.name.equals("Source"))
                            ((JTextField)editor).setText("MANUAL");

                        if (c.name.equals("GameDate"))
                            ((JXDatePicker)editor).setDate(new Date());

                        if (c.name.equals("GameTime"))
                            ((JTextField)editor).setText("00:00:00");

                        if (c.name.equals("Scraped"))
                            ((JTextField)editor).setText(null);
                    }

                    // The label goes in first and the editor second, so each column adds one label
                    // followed by its field.
                    fieldPanel.add(c.label);
                    editors.put(c, editor);
                    fieldPanel.add(editor);
                }
            }
            else if (c.constant instanceof Object[])
            {
                fieldPanel.add(c.label);
                // The array's items become the combo box choices, and on OK the selected item is
                // written as a String.
                JComponent editor = new JComboBox<Object>((Object[])c.constant);
                editors.put(c, editor);
                fieldPanel.add(editor);
            }
            else if (c.constant instanceof JXDatePicker)
            {
                fieldPanel.add(c.label);
                // A new picker starts at the constant picker's date, so edits here are made on a
                // separate component.
                JComponent editor = new JXDatePicker(((JXDatePicker)c.constant).getDate());
                editors.put(c, editor);
                fieldPanel.add(editor);
            }
            else if (c.constant instanceof SQLChoice)
            {
                SQLChoice choice = (SQLChoice)c.constant;
                // Prefilled with the choice's selected id and kept in the map, but not added to
                // the panel, so it is not shown on the form.
                JComponent editor = new JTextField(new IntegerDocument(), String.format("%s", choice.getSelectedId()), 10);
                editors.put(c, editor);
            }
        }

        ok.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try {
                    // moveToInsertRow is called on every path. For the three tables an id query
                    // runs first and sets the id; all other tables move to the insert row
                    // directly. A failure here is logged, and the column loop still runs.
                    if ("Team".equals(tableEditor.tableName))
                    {
                        ResultSet rset = tableEditor.conn.createStatement().executeQuery("SELECT MIN(id) FROM Team");
                        rset.next();
                        // New Team ids count downward from the lowest existing one: a minimum of
                        // -3 gives -4. On an empty table MIN is SQL NULL, which getInt reads as 0,
                        // giving -1.
                        int id = rset.getInt(1) - 1;
                        rset.close();
                        resultSet.moveToInsertRow();
                        resultSet.updateInt("id", id);
                    }
                    else if ("Season".equals(tableEditor.tableName))
                    {
                        ResultSet rset = tableEditor.conn.createStatement().executeQuery("SELECT MAX(id) FROM Season");
                        rset.next();
                        // Season and Schedule ids count upward: a maximum of 12 gives 13. An empty
                        // table gives 1, since the NULL maximum reads as 0.
                        int id = rset.getInt(1) + 1;
                        rset.close();
                        resultSet.moveToInsertRow();
                        resultSet.updateInt("id", id);
                    }
                    else if ("Schedule".equals(tableEditor.tableName))
                    {
                        ResultSet rset = tableEditor.conn.createStatement().executeQuery("SELECT MAX(id) FROM Schedule");
                        rset.next();
                        int id = rset.getInt(1) + 1;
                        rset.close();
                        resultSet.moveToInsertRow();
                        resultSet.updateInt("id", id);
                    }
                    else
                        resultSet.moveToInsertRow();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }

                // Each column's write has its own try block, so a failing update is logged and the
                // remaining columns are still written.
                for (SQLTableEditor.Column c : tableEditor.columns)
                {
                    try
                    {
                        JComponent editor = editors.get(c);
                        if (c.constant == null)
                        {
                            switch (c.type)
                            {
                            case Types.INTEGER:
                                if (editor instanceof SQLChoice)
                                    resultSet.updateInt(c.name, ((SQLChoice)editor).getSelectedId());
                                if (editor instanceof JTextField)
                                {
                                    try
                                    {
                                        // Text that does not parse as an int, such as an empty
                                        // field, stores SQL NULL instead.
                                        resultSet.updateInt(c.name, Integer.parseInt(((JTextField)editor).getText()));
                                    }
                                    catch (NumberFormatException e1)
                                    {
                                        resultSet.updateObject(c.name, null);
                                    }
                                }
                                break;
                            case Types.BOOLEAN:
                                if (editor instanceof JCheckBox)
                                    resultSet.updateBoolean(c.name, ((JCheckBox)editor).isSelected());
                                break;
                            case Types.DATE:
                                if (editor instanceof JXDatePicker)
                                    resultSet.updateDate(c.name, new java.sql.Date(((JXDatePicker)editor).getDate().getTime()));
                                break;
                            case Types.TIMESTAMP:
                            {
                                // Non-empty timestamp text is passed as a string for the driver to
                                // convert; empty text stores a NULL timestamp.
                                if (((JTextField)editor).getText().length() > 0)
                                {
                                    if (editor instanceof JTextField)
                                        resultSet.updateString(c.name, ((JTextField)editor).getText());
                                }
                                else
                                {
                                    resultSet.updateTimestamp(c.name, null);
                                }
                                break;
                            }
                            default:
                                if (editor instanceof JTextField)
                                    resultSet.updateString(c.name, ((JTextField)editor).getText());
                                break;
                            }
                        }
                        else if (c.constant instanceof Object[])
                        {
                            if (editor instanceof JComboBox)
                                resultSet.updateString(c.name, (String)((JComboBox)editor).getSelectedItem());
                        }
                        else if (c.constant instanceof JXDatePicker)
                        {
                            if (editor instanceof JXDatePicker)
                                resultSet.updateDate(c.name, new java.sql.Date(((JXDatePicker)editor).getDate().getTime()));
                        }
                    }
                    catch (SQLException x)
                    {
                        x.printStackTrace();
                    }
                }

                insertId = 1; // DUMMY
                // Hiding the modal dialog lets the blocked setVisible call in showDialog return.
                setVisible(false);
            }
        });

        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });

        getContentPane().setLayout(new LeftSideLayout(0, 10, true));
        getContentPane().add(fieldPanel);
        getContentPane().add(new FlowPanel(new Object[] {1, 5, 5, ok, cancel}));
        // The window's close button does nothing; only OK and Cancel hide the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
    }

    public int showDialog()
    {
        // Centers the packed dialog within its screen's bounds before showing it.
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        // Blocks until OK or Cancel hides the dialog.
        setVisible(true);
        return insertId;
    }
}

package com.wellarel.scout2.stats.editor;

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
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;

/**
 * A dialog for inserting new table records. This is used by
 * {@link SQLTableEditor} and subclasses to insert new records into the
 * database. For each column name/type pair of the table editor, an
 * editor is created based on the column type. After the user has filled out
 * the fields and clicked OK, the values are written to the insert row of the
 * result set.
 */
@SuppressWarnings("serial")
public class InsertRecordDialog extends JDialog {

	JButton ok = new JButton("OK");
	JButton cancel = new JButton("Cancel");
	int insertId = 0;

	/**
	 * The keys of this Hash Map are {@link SQLTableEditor.Column} objects and the values
	 * are the editors created for specific column types.
	 */
	HashMap<SQLTableEditor.Column, JComponent> editors = new HashMap<SQLTableEditor.Column, JComponent>();

	/**
	 * Constructs an instance of the dialog.
	 * 
	 * @param owner
	 *          the owner frame, or null to have no owner
	 * @param resultSet
	 *          an open {@link ResultSet} to insert into
	 * @param tableEditor
	 *          the table editor, used for its list of column names/types
	 */
	public InsertRecordDialog(JFrame owner, final ResultSet resultSet, final SQLTableEditor tableEditor) {
		super(owner, "Insert Record", true);

		final JInsetPanel fieldPanel = new MatrixPanel(new Object[] { 0, 2, 0, 2 });
		// Columns without a constant get an editor chosen by SQL type. Columns with an array or
		// date-picker constant get a preset editor. SQLChoice constants get an editor that is
		// never shown.
		for (SQLTableEditor.Column c : tableEditor.columns) {
			if (c.constant == null) {
				JComponent editor = null;
				switch (c.type) {
					case Types.INTEGER:
						// Integer "ID" columns get no editor. Their value is generated on OK.
						if (!c.name.equalsIgnoreCase("ID")) {
							if (c.choice != null) {
								editor = c.choice;
							}
							else {
								editor = new JTextField(new IntegerDocument(), "", 10);
							}
						}
						break;
					case Types.BOOLEAN:
						editor = new JCheckBox("", false);
						break;
					case Types.DATE:
						editor = new JXDatePicker(new Date());
						break;
					case Types.TIMESTAMP:
						editor = new JTextField(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 10);
						break;
					case Types.OTHER:
						if (c.choice != null)
							editor = c.choice;
						break;
					default:
						editor = new JTextField("", 10);
				}
				if (editor != null) {
					// For competitions, Home and Away always use the team combo prepared by the
					// caller, whatever the column type.
					if (("\"Competition\"".equals(tableEditor.tableName)) &&
							(c.label.equals("Home") || c.label.equals("Away"))) {
						editor = c.choice;
					}
					fieldPanel.add(c.label);
					this.editors.put(c, editor);
					fieldPanel.add(editor);
				}
			}
			else if (c.constant instanceof Object[]) {
				fieldPanel.add(c.label);
				JComponent editor = new JComboBox((Object[]) c.constant);
				this.editors.put(c, editor);
				fieldPanel.add(editor);
			}
			else if (c.constant instanceof JXDatePicker) {
				fieldPanel.add(c.label);
				JComponent editor = new JXDatePicker(((JXDatePicker) c.constant).getDate());
				this.editors.put(c, editor);
				fieldPanel.add(editor);
			}
			else if (c.constant instanceof SQLChoice) {
				SQLChoice choice = (SQLChoice) c.constant;
				JComponent editor = new JTextField(new IntegerDocument(), String.format("%s", choice.getSelectedId()), 10);
				this.editors.put(c, editor);
			}
		}
		this.ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if ("Team".equals(tableEditor.tableName)) {
						// new teams get an id below the current minimum
						ResultSet rset = tableEditor.conn.createStatement().executeQuery("SELECT MIN(id) FROM \"Team\"");
						rset.next();
						int id = rset.getInt(1) - 1;
						rset.close();
						resultSet.moveToInsertRow();
						resultSet.updateInt("id", id);
					}
					else if ("\"Competition\"".equals(tableEditor.tableName)) {
						// Competition ids are random UUIDs, so no query is needed.
						UUID uuid = UUID.randomUUID();
						resultSet.moveToInsertRow();
						resultSet.updateObject("id", uuid);
					}
					else if ("Schedule".equals(tableEditor.tableName)) {
						ResultSet rset = tableEditor.conn.createStatement().executeQuery("SELECT MAX(id) FROM \"Schedule\"");
						rset.next();
						// For "Schedule" the new id is MAX(id) + 1. This does not reserve the id,
						// so two inserts running together can compute the same one.
						int id = rset.getInt(1) + 1;
						rset.close();
						resultSet.moveToInsertRow();
						resultSet.updateInt("id", id);
					}
					else {
						resultSet.moveToInsertRow();
					}
				}
				catch (SQLException e1) {
					e1.printStackTrace();
					return;
				}
				// The values are written to the insert row only. The caller decides whether to
				// call insertRow.
				for (SQLTableEditor.Column c : tableEditor.columns) {
					try {
						JComponent editor = InsertRecordDialog.this.editors.get(c);
						if (c.constant == null) {
							switch (c.type) {
								case Types.INTEGER:
									if (editor instanceof SQLChoice) {
										resultSet.updateObject(c.name, ((SQLChoice) editor).getSelectedId());
									}
									if (editor instanceof JTextField) {
										try {
											resultSet.updateInt(c.name, Integer.parseInt(((JTextField) editor).getText()));
										}
										catch (NumberFormatException e1) {
											resultSet.updateObject(c.name, null);
										}
									}
									break;
								case Types.BOOLEAN:
									if (editor instanceof JCheckBox) {
										resultSet.updateBoolean(c.name, ((JCheckBox) editor).isSelected());
									}
									break;
								case Types.DATE:
									if (editor instanceof JXDatePicker) {
										resultSet.updateDate(c.name, new java.sql.Date(((JXDatePicker) editor).getDate().getTime()));
									}
									break;
								case Types.TIMESTAMP:
									// An empty timestamp field is stored as NULL. Otherwise the
									// text is passed as a string, in the yyyy-MM-dd HH:mm:ss form
									// shown when the dialog opened.
									if (((JTextField) editor).getText().length() > 0) {
										if (editor instanceof JTextField) {
											resultSet.updateString(c.name, ((JTextField) editor).getText());
										}
									}
									else {
										resultSet.updateTimestamp(c.name, null);
									}
									break;
								case Types.OTHER:
									// Team id columns are skipped here. For competitions the
									// caller stores the teams in "CompetitionSide".
									if ((!c.name.equalsIgnoreCase("HomeTeamId")) && (!c.name.equalsIgnoreCase("AwayTeamId"))) {
										if (editor instanceof SQLChoice) {
											resultSet.updateObject(c.name, ((SQLChoice) editor).getSelectedId());
										}
									}
									break;
								default:
									if (editor instanceof JTextField) {
										resultSet.updateString(c.name, ((JTextField) editor).getText());
									}
							}
						}
						else if (c.constant instanceof Object[]) {
							if (editor instanceof JComboBox) {
								resultSet.updateString(c.name, (String) ((JComboBox) editor).getSelectedItem());
							}
						}
						else if (c.constant instanceof JXDatePicker) {
							if (editor instanceof JXDatePicker) {
								resultSet.updateDate(c.name, new java.sql.Date(((JXDatePicker) editor).getDate().getTime()));
							}
						}
					}
					catch (SQLException x) {
						x.printStackTrace();
					}
				}
				// Set only by OK. Cancel leaves it at 0, and closing the window does nothing.
				InsertRecordDialog.this.insertId = 1;
				setVisible(false);
			}
		});
		this.cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		getContentPane().setLayout(new LeftSideLayout(0, 10, true));
		getContentPane().add(fieldPanel);
		getContentPane().add(new FlowPanel(new Object[] { 1, 5, 5, this.ok, this.cancel }));
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
	}

	/**
	 * Shows the dialog centered on the screen and returns 1 if the user
	 * confirmed with OK, or 0 if the dialog was canceled.
	 */
	public int showDialog() {
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centers the dialog on the bounds of its own screen. setVisible blocks because the dialog
		// is modal, so insertId has its final value once it returns.
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
		setVisible(true);
		return this.insertId;
	}

}

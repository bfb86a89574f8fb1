/*
 * Shows a modal table of out-of-sync seasons and lets the user pick one recovery action per season
 * from the actions allowed for that season's status. The constructor fills a status-to-actions
 * map, and setup then builds the table, with each row starting at the first action listed for its
 * status. The table model reads and writes the caller's RecoveryRow objects, the cell editor
 * offers a combo box limited to the row's status, and the renderer shows the action label.
 * doDialog opens the first row for editing, blocks while the dialog is visible, and returns the
 * same list with the chosen actions set.
 */
package com.wellarel.fastscout.project.compound;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * 
 *         Dialog for choosing recovery actions for out-of-sync project files.
 * 
 */
public class RecoveryDialog extends JDialog {
	
	/** Status */
	static enum Status {
		/**
		 * Each constant carries the text shown in the Status column, and toString returns it so
		 * default rendering shows the label.
		 */
		MISSING("Missing"), NEWER("Modified (newer)"), OLDER("Older"), FOUND_UNKNOWN("Found (unknown)");

		private String label;

		Status(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public String toString() {
			return getLabel();
		}
	}

	/** RecoveryAction */
	static enum RecoveryAction {
		/**
		 * The labels feed both the combo box items and the widest-label measurement that sizes the
		 * Recovery Action column.
		 */
		BACKUP_RESTORE("Restore from Backup"), FASTSHARE_RESTORE("Restore from FastShare"), PROJECT_DELETE(
				"Delete from Project"), PROJECT_ADD("Add to Project"), SYSTEM_DELETE("Delete from File System"), SYNCHRONIZE(
				"Synchronize");

		private String label;

		RecoveryAction(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public String toString() {
			return getLabel();
		}
	}

	/** RecoveryRow */
	public static class RecoveryRow {
		/**
		 * The table edits recoveryAction in place, so the caller sees the choice through its own
		 * row objects.
		 */
		private String season;
		private Status status;
		private RecoveryAction recoveryAction;
		private File seasonFile;

		public RecoveryRow() {
		}

		RecoveryRow(String season, Status status, RecoveryAction recoveryAction, File seasonFile) {
			this.season = season;
			this.status = status;
			this.recoveryAction = recoveryAction;
			this.seasonFile = seasonFile;
		}

		public Status getStatus() {
			return status;
		}

		public void setStatus(Status status) {
			this.status = status;
		}

		public void setRecoveryAction(RecoveryAction recoveryAction) {
			this.recoveryAction = recoveryAction;
		}

		public RecoveryAction getRecoveryAction() {
			return recoveryAction;
		}

		public String getSeason() {
			return season;
		}

		public void setSeason(String season) {
			this.season = season;
		}

		public File getSeasonFile() {
			return seasonFile;
		}

		public void setSeasonFile(File seasonFile) {
			this.seasonFile = seasonFile;
		}
	}

	/** RecoveryTableModel. */
	class RecoveryTableModel extends AbstractTableModel {
		/**
		 * The column order here must match the COLUMN_ constants below, which getValueAt, the
		 * editor and createTable all index by.
		 */
		private String[] columnNames = { "Season", "Status", "Recovery Action" };
		private List<RecoveryRow> recoveryRows;

		public final int COLUMN_SEASON = 0;
		public final int COLUMN_STATUS = 1;
		public final int COLUMN_RECOVERY = 2;

		/**
		 * Copies the list but not the rows, so setting an action changes the caller's row objects
		 * while the caller's list itself is left alone.
		 */
		public RecoveryTableModel(List<RecoveryRow> recoveryRows) {
			this.recoveryRows = new ArrayList<RecoveryRow>();
			this.recoveryRows.addAll(recoveryRows);
		}

		public int getRowCount() {
			return recoveryRows.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * Takes the class from the value in row 0, so the table needs at least one row;
		 * createTable sets every action first, so column 2 yields RecoveryAction, which selects
		 * the renderer and editor registered for that class.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

		/**
		 * Only the Recovery Action column accepts edits, and season and status stay fixed.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == COLUMN_RECOVERY;
		}

		/**
		 * Writes to other columns are ignored, and the value comes from
		 * RecoveryActionCellEditor.getCellEditorValue.
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			RecoveryRow recoveryRow = recoveryRows.get(rowIndex);
			if (columnIndex == COLUMN_RECOVERY)
				recoveryRow.setRecoveryAction((RecoveryAction) value);
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			RecoveryRow recoveryRow = recoveryRows.get(rowIndex);

			switch (columnIndex) {
			case COLUMN_SEASON:
				return recoveryRow.getSeason();
			case COLUMN_STATUS:
				return recoveryRow.getStatus();
			case COLUMN_RECOVERY:
				return recoveryRow.getRecoveryAction();
			}

			// Reached only for a column index outside 0 to 2.
			return null;
		}
	}

	/** RecoveryCellRenderer. */
	class RecoveryCellRenderer extends DefaultTableCellRenderer {

		/**
		 * Sets the text only for RecoveryAction values and switches between the table's selection
		 * and normal background, returning this one label for every cell.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			if (value instanceof RecoveryAction) {
				RecoveryAction recoveryAction = (RecoveryAction) value;
				setText(recoveryAction.getLabel());
			}

			if (isSelected)
				setBackground(table.getSelectionBackground());
			else
				setBackground(table.getBackground());

			return this;
		}
	}

	/** RecoveryActionCellEditor */
	class RecoveryActionCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		/**
		 * Holds the action for the cell being edited, seeded from the cell value and replaced by
		 * each combo selection.
		 */
		private RecoveryAction recoveryAction;
		/**
		 * This is the same map the dialog builds, so the combo offers the same choices that set
		 * the defaults.
		 */
		private Map<Status, RecoveryAction[]> mapRecoveryActions;

		RecoveryActionCellEditor(Map<Status, RecoveryAction[]> mapRecoveryActions) {
			this.mapRecoveryActions = mapRecoveryActions;
		}

		public void actionPerformed(ActionEvent e) {
			JComboBox comboRecoveryActions = (JComboBox) e.getSource();
			// The editor keeps the last selected item and stops editing, so the table reads it back
			// through getCellEditorValue right away, even if the dialog is closed next.
			recoveryAction = (RecoveryAction) comboRecoveryActions.getSelectedItem();
			fireEditingStopped();
		}

		/**
		 * Builds a new combo box on each edit, filled with the actions for this row's status; for
		 * a NEWER row these are Synchronize, Restore from Backup and Restore from FastShare.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

			if (value instanceof RecoveryAction)
				recoveryAction = (RecoveryAction) value;

			// The cast requires the table's model to be the RecoveryTableModel that createTable
			// installs.
			RecoveryTableModel recoveryTableModel = (RecoveryTableModel) table.getModel();
			TableModel model = table.getModel();
			Status status = (Status) model.getValueAt(row, recoveryTableModel.COLUMN_STATUS);
			// All four statuses have entries, while a row with a null status finds none.
			RecoveryAction[] actions = mapRecoveryActions.get(status);

			JComboBox comboRecoveryActions = new JComboBox();
			for (RecoveryAction action : actions) {
				comboRecoveryActions.addItem(action);
			}

			// Selecting before adding the listener keeps this initial selection from firing
			// actionPerformed and ending the edit at once.
			comboRecoveryActions.setSelectedItem(recoveryAction);
			comboRecoveryActions.addActionListener(this);

			if (isSelected)
				comboRecoveryActions.setBackground(table.getSelectionBackground());
			else
				comboRecoveryActions.setBackground(table.getBackground());

			return comboRecoveryActions;
		}

		/**
		 * The table reads this when editing stops and passes it to RecoveryTableModel.setValueAt.
		 */
		public Object getCellEditorValue() {
			return recoveryAction;
		}
	}

	/** GUI components */
	private Map<Status, RecoveryAction[]> mapStatusToRecoveryActions = new HashMap<Status, RecoveryAction[]>();
	/**
	 * Enter triggers it because it is the root pane's default button, and closing the window
	 * clicks it too.
	 */
	private JButton btnRecover = new JButton("Recover");
	private JTable table = new JTable();

	/**
	 * This is the caller's list, and doDialog returns this same reference.
	 */
	private List<RecoveryRow> recoveryRows;
	private File masterFile;

	/**
	 * Construct Recovery Dialog.
	 * 
	 * @param owner
	 *            -- parent frame.
	 * @param masterFile
	 *            -- master file.
	 * @param recoveryRows
	 *            -- recovery rows.
	 */
	public RecoveryDialog(Frame owner, File masterFile, List<RecoveryRow> recoveryRows) {
		// Modal, so setVisible(true) in doDialog blocks until the dialog is disposed.
		super(owner, "Project Files are Out of Sync", true);
		this.masterFile = masterFile;
		this.recoveryRows = recoveryRows;

		// The first action in each array becomes the row's default in createTable, e.g. MISSING
		// starts as Restore from Backup and FOUND_UNKNOWN as Add to Project.
		mapStatusToRecoveryActions.put(Status.MISSING, new RecoveryAction[] { RecoveryAction.BACKUP_RESTORE,
				RecoveryAction.FASTSHARE_RESTORE, RecoveryAction.PROJECT_DELETE });

		mapStatusToRecoveryActions.put(Status.NEWER, new RecoveryAction[] { RecoveryAction.SYNCHRONIZE,
				RecoveryAction.BACKUP_RESTORE, RecoveryAction.FASTSHARE_RESTORE, });

		mapStatusToRecoveryActions.put(Status.OLDER, new RecoveryAction[] { RecoveryAction.SYNCHRONIZE,
				RecoveryAction.BACKUP_RESTORE, RecoveryAction.FASTSHARE_RESTORE, });

		mapStatusToRecoveryActions.put(Status.FOUND_UNKNOWN, new RecoveryAction[] { RecoveryAction.PROJECT_ADD,
				RecoveryAction.SYSTEM_DELETE, });

		// Must follow the map filling, because createTable reads the map for defaults and for the
		// editor.
		setup();
	}

	private void setup() {
		createContentPane();

		setResizable(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Closing the window runs the Recover action instead of a plain close, so the rows come
		// back with whatever actions are currently selected.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				btnRecover.doClick();
			}
		});

		// Packs after the content is built so the preferred sizes set on the scroll pane and
		// columns take effect.
		pack();
		setLocationRelativeTo(null); // center on screen

		getRootPane().setDefaultButton(btnRecover);
	}

	private Component createContentPane() {
		// Needs a non-null masterFile, of which only the name is shown.
		String message = String.format("The following Season(s) are out of sync with %s:", masterFile.getName());

		JLabel label = new JLabel(message);
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));
		listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Create the recovery table.
		table = createTable();

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(280, 180));
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

		listPanel.add(label);
		listPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		listPanel.add(scrollPane);
		listPanel.add(Box.createRigidArea(new Dimension(0, 5)));

		// build the btnRecover button panel.
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(btnRecover);

		listPanel.add(buttonPane);

		// btnRecover button listener
		btnRecover.setAction(new AbstractAction(btnRecover.getText()) {
			// Hiding and disposing ends the modal setVisible call in doDialog so it can return.
			public void actionPerformed(ActionEvent e) {
				RecoveryDialog.this.setVisible(false);
				RecoveryDialog.this.dispose();
			}
		});

		// Put the button and label panels into the content pane.
		Container contentPane = getContentPane();
		contentPane.add(listPanel, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		return contentPane;
	}

	/**
	 * Create JTable for recovery.
	 * 
	 * @return recovery JTable.
	 */
	private JTable createTable() {

		// first set default action for recovery for each row.
		for (RecoveryRow recoveryRow : recoveryRows) {
			// Replaces any action the caller put in a row with the first action for its status,
			// and a status missing from the map throws here.
			recoveryRow.setRecoveryAction(mapStatusToRecoveryActions.get(recoveryRow.getStatus())[0]);
		}

		DefaultTableCellRenderer centerRenderer;
		FontMetrics tableFontMetrics;
		int maxStringSize;

		// create table.
		RecoveryTableModel tableModel = new RecoveryTableModel(recoveryRows);
		table.setModel(tableModel);
		table.setDefaultRenderer(RecoveryAction.class, new RecoveryCellRenderer());
		table.setDefaultEditor(RecoveryAction.class, new RecoveryActionCellEditor(mapStatusToRecoveryActions));
		table.setRowHeight(25);
		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		table.setFillsViewportHeight(true);
		// Selecting row 0 requires at least one row.
		table.setRowSelectionInterval(0, 0);

		// stop cell editing when the table loses focus.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.getColumnModel().getColumn(tableModel.COLUMN_SEASON).setCellRenderer(centerRenderer);
		table.getColumnModel().getColumn(tableModel.COLUMN_STATUS).setCellRenderer(centerRenderer);

		maxStringSize = 0;
		// Widths are measured with the table's current font.
		tableFontMetrics = table.getFontMetrics(table.getFont());

		// Sizes the Status column to the widest status label plus a quarter, so a widest label of
		// 120 pixels gives 150.
		for (Status status : Status.values()) {
			maxStringSize = Math.max(maxStringSize, tableFontMetrics.stringWidth(status.getLabel()));
		}

		// pad out a bit for combobox.
		table.getColumnModel().getColumn(tableModel.COLUMN_STATUS).setPreferredWidth((int) (maxStringSize * 1.25));

		// Reset before measuring the action labels so the status width does not carry over.
		maxStringSize = 0;

		for (RecoveryAction action : RecoveryDialog.RecoveryAction.values()) {
			maxStringSize = Math.max(maxStringSize, tableFontMetrics.stringWidth(action.getLabel()));
		}

		// pad out a bit for combobox.
		table.getColumnModel().getColumn(tableModel.COLUMN_RECOVERY).setPreferredWidth((int) (maxStringSize * 1.25));

		return table;
	}

	/**
	 * Start user interaction and return user modified recovery rows.
	 * 
	 * @return recovery rows.
	 */
	public List<RecoveryRow> doDialog() {
		RecoveryTableModel recoveryTableModel = (RecoveryTableModel) table.getModel();
		// Starting an edit on row 0's action cell before showing puts its combo box in place when
		// the dialog appears.
		table.changeSelection(0, recoveryTableModel.COLUMN_RECOVERY, false, false);
		table.editCellAt(0, recoveryTableModel.COLUMN_RECOVERY);

		setVisible(true);
		// The row objects carry the chosen actions because the model shares them.
		return this.recoveryRows;
	}
}

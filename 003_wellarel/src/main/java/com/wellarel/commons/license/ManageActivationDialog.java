/*
 * A modal dialog lists seat activations in a table with a checkbox on each row and returns the
 * action the user picks: revoke the checked activations, purchase a new seat, or cancel. doDialog
 * puts a new table model over the given list, fills in the description text and then blocks in
 * setVisible(true), because the dialog is modal. Each button's action passes its command to
 * closeDialog, which hides and disposes the dialog, and doDialog then returns that command. After
 * REVOKE_ACTIVATION, callers read the checked seats through getSelectedActivations, which goes
 * through the model still held by the table. The purchase button opens a renewal page in the
 * browser and is disabled when no account id is given.
 */
package com.wellarel.commons.license;

import com.wellarel.api.license.admin.xml.SeatActivation;
import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.HTTPUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Dialog to show overmaxed activations.
 *
 */
public class ManageActivationDialog extends JDialog {

	// UI controls
	private JTable tableSeatActivations;
	private JButton btnRevokeActivation;
	private JButton btnPurchaseNewSeat;
	private JButton btnCancel;
	private JTextArea textAreaDialogDescription;

	/**
	 * Holds the value doDialog returns. It starts as CANCEL, only closeDialog changes it, and it
	 * is not reset when doDialog is called again.
	 */
	private ActivationCommand selectedCommand = ActivationCommand.CANCEL;

	/**
	 * productName is fixed by the constructor and goes into the description text. salesForceId is
	 * replaced on each doDialog call and may be null.
	 */
	private String productName, salesForceId;

	// URL format for licence renewal
	private static final String urlRenewFormat = "https://renewal.vendor.example/portal/renew.jsp?acctId=%s&hash=%s&product=FastDraw";

	
	public enum ActivationCommand {
		CANCEL,
		REVOKE_ACTIVATION,
		PURCHASE_NEW_SEAT
	}


	/**
	 * Constructs manage activation dialog.
	 *
	 * @param owner
	 * @param productName
	 */
	public ManageActivationDialog(Frame owner, String productName) {
		// The true flag makes the dialog modal, so setVisible(true) in doDialog does not return
		// until the dialog is hidden.
		super(owner, LicenseStrings.getString("manage.activation"), true);
		this.productName = productName;
		setup();
	}

	/**
	 * Open dialog to make user choose a seat to be revoked or to purchase a new seat.
	 *
	 * @return the command chosen by the user
	 */
	public ActivationCommand doDialog(List<SeatActivation> seatActivationList, String salesForceId) {
		this.salesForceId = salesForceId;
		// Setting a new model makes JTable rebuild its columns, so the width limit and renderers
		// below must be set after this call or they would be lost.
		tableSeatActivations.setModel(new SeatActivationModel(seatActivationList));
		tableSeatActivations.getColumnModel().getColumn(SeatActivationColumn.COL_SELECTED.ordinal()).setMaxWidth(100);

		// Centres the two text columns. The checkbox column keeps the Boolean renderer that JTable
		// picks from getColumnClass.
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(SwingConstants.CENTER);
		tableSeatActivations.getColumnModel().getColumn(SeatActivationColumn.COL_MACHINE_NAME.ordinal()).setCellRenderer(dtcr);
		tableSeatActivations.getColumnModel().getColumn(SeatActivationColumn.COL_LAST_LOGIN.ordinal()).setCellRenderer(dtcr);

		int totalActivations = seatActivationList.size();
		// The seat count goes in as argument 0 and the product name as arguments 1 and 2. For
		// example, a list of 3 seats passes 3, name, name.
		String lblText = MessageFormat.format(LicenseStrings.getString("manage.activation.expired"), totalActivations, productName, productName);
		textAreaDialogDescription.setText(lblText);

		// The purchase action builds its URL from salesForceId, so the button can only be pressed
		// when an id was given.
		btnPurchaseNewSeat.setEnabled(this.salesForceId != null);

		setSize(new Dimension(600, 350));
		setVisible(true);

		return selectedCommand;
	}

	/**
	 * Create UI and initialize dialog
	 */
	private void setup() {
		// Create UI
		getContentPane().add(createContentPane());

		// General configuration
		setResizable(true);
		// Closing the window with the title bar close box is routed through the Cancel button's
		// action, so selectedCommand becomes CANCEL by the same path as pressing Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				btnCancel.doClick();
			}
		});

		pack();

		// Locate in screen center
		setLocationRelativeTo(null);

		// Pressing Enter triggers Cancel rather than either of the other two actions.
		getRootPane().setDefaultButton(btnCancel);
	}

	private Component createContentPane() {
		createControls();

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();

		panel.setBorder(new EmptyBorder(12, 12, 12, 12));

		panel.add(textAreaDialogDescription, pos.nextRow());
		panel.add(pos.makeGap(10), pos.nextRow());
		// Only the table row grows in both directions when the dialog is resized. The text, the
		// gaps and the buttons keep their height.
		panel.add(createActivationTable(), pos.nextRow().expandW().expandH());
		panel.add(pos.makeGap(15), pos.nextRow());
		panel.add(createButtonPanel(), pos.nextRow().expandW());

		return panel;
	}

	/**
	 * Create Activation Table.
	 *
	 * @return JPanel
	 */
	private JPanel createActivationTable() {
		// Create the table model
		TableModel model = new SeatActivationModel(null);
		// Create the table
		tableSeatActivations = new JTable(model);
		// Create the Panel where the table will be situated
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(tableSeatActivations);
		panel.add(scrollPane, BorderLayout.CENTER);
		return panel;
	}


	private void createControls() {
		textAreaDialogDescription = new JTextArea();
		btnRevokeActivation = new JButton(LicenseStrings.getString("manage.activation.revoke.activations"));
		btnPurchaseNewSeat = new JButton(LicenseStrings.getString("manage.activation.purchase.seat"));
		btnCancel = new JButton(LicenseStrings.getString("cancel"));

		textAreaDialogDescription.setFont(textAreaDialogDescription.getFont().deriveFont(Font.BOLD, 14f));
		textAreaDialogDescription.setLineWrap(true);
		textAreaDialogDescription.setWrapStyleWord(true);
		textAreaDialogDescription.setOpaque(false);

		// setAction replaces the button's label with the action's name, so each action is built
		// from the button's current text to keep the label from the resource strings.
		btnRevokeActivation.setAction(
				new AbstractAction(btnRevokeActivation.getText()) {
					public void actionPerformed(ActionEvent e) {
						SeatActivationModel model = (SeatActivationModel)tableSeatActivations.getModel();
						// Revoking needs at least one checked row. With none, an error is shown
						// and the dialog stays open.
						if (model.getSelectedSeatActivationCount() == 0){
							JOptionPane.showMessageDialog(ManageActivationDialog.this, LicenseStrings.getString("manage.activation.selection.warning"), getTitle(), JOptionPane.ERROR_MESSAGE);
						} else {
							closeDialog(ActivationCommand.REVOKE_ACTIVATION);
						}
					}
				});


		btnPurchaseNewSeat.setAction(
				new AbstractAction(btnPurchaseNewSeat.getText()){
					public void actionPerformed(ActionEvent e) {
						// The hash is derived from the account id. Both are URL-encoded and fill
						// the two %s slots of urlRenewFormat in that order.
						String salesForceHash = License.getSalesforceHash(salesForceId);
						String url = String.format(urlRenewFormat, HTTPUtils.urlEncode(salesForceId), HTTPUtils.urlEncode(salesForceHash));
						BrowserLauncher.openURL(url);
						closeDialog(ActivationCommand.PURCHASE_NEW_SEAT);
					}
				});

		btnCancel.setAction(
				new AbstractAction(btnCancel.getText()) {
					public void actionPerformed(ActionEvent e) {
						closeDialog(ActivationCommand.CANCEL);
					}
				});
	}

	/**
	 * Get selected seat activations.
	 *
	 * @return List<SeatActivation>
	 */
	public List<SeatActivation> getSelectedActivations(){
		
		// Returns a new list of the checked seats in row order.
		SeatActivationModel model = tableSeatActivations != null ? (SeatActivationModel)tableSeatActivations.getModel() : null;

		return model != null ? model.getSelectedSeatActivationList() : null;
	}

	/**
	 * Hide dialog and destroy it. Called after the user has finished with it.
	 *
	 * @param selectedCommand
	 */
	private void closeDialog(ActivationCommand selectedCommand) {
		// The command stored here is what doDialog returns once the modal wait ends. dispose also
		// frees the window's resources.
		setVisible(false);
		this.selectedCommand = selectedCommand;
		dispose();
	}


	/**
	 * Create panel with buttons.
	 *
	 * @return the button panel.
	 */
	private JPanel createButtonPanel() {
		JPanel centerP = new JPanel();
		centerP.add(btnRevokeActivation);
		centerP.add(btnPurchaseNewSeat);
		centerP.add(btnCancel);

		JPanel panel = new JPanel(new BorderLayout(3, 3));
		panel.add(centerP, BorderLayout.CENTER);

		return panel;
	}


	/*----------------------------------------------------------------
	 * 	Private classes
	 *----------------------------------------------------------------*/

	enum SeatActivationColumn {
		/**
		 * The table's columns follow the order of these constants, because ordinal() is used as
		 * the column index throughout. Reordering them moves columns and changes which column is
		 * editable. Boolean.class makes JTable show a checkbox editor and renderer for the first
		 * column.
		 */
		COL_SELECTED(""        		  								, Boolean.class),
		COL_MACHINE_NAME(LicenseStrings.getString("manage.activation.machine.name"), String.class),
		COL_LAST_LOGIN(LicenseStrings.getString("manage.activation.last.used")     , String.class);

		private String name;
		private Class  clazz;

		SeatActivationColumn(String name, Class clazz) {
			this.name = name;
			this.clazz = clazz;
		}
		
		public String  getName() { return name;  }
		public Class   getClazz()      { return clazz; }
	}

	/**
	 * Seat Activation table model.
	 *
	 */
	private class SeatActivationModel implements TableModel {
		/**
		 * Holds one row per seat, in input order, each with its own checked state.
		 */
		private List<SeatActivationRow> seatActivationRowList;

		
		/**
		 * Create a model for the seat activation table
		 */
		private SeatActivationModel(List<SeatActivation> seatActivations) {
			// A null list gives an empty model; createActivationTable uses one of these before
			// doDialog supplies the real list.
			seatActivationRowList = new ArrayList<SeatActivationRow>();

			if (seatActivations != null){
				for (SeatActivation seatActivation : seatActivations) {
					seatActivationRowList.add(new SeatActivationRow(seatActivation));
				}
			}
		}

		@Override
		public int getRowCount() {
			return seatActivationRowList.size();
		}

		@Override
		public int getColumnCount() {
			return SeatActivationColumn.values().length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return SeatActivationColumn.values()[columnIndex].getName();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return (SeatActivationColumn.values()[columnIndex].getClazz());
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the checkbox column can be edited, so setValueAt only ever receives edits for
			// COL_SELECTED.
			return columnIndex == SeatActivationColumn.COL_SELECTED.ordinal();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A row outside the list gives null instead of throwing.
			if (isValidRowIndex(rowIndex)) {
				return getValueAt(seatActivationRowList.get(rowIndex), columnIndex);
			} else {
				return null;
			}
		}
		/**
		 * The column is range-checked here, so an out-of-range column index also gives null.
		 */
		private Object getValueAt(SeatActivationRow seat, int columnIndex) {
			if (seat != null && columnIndex >=0 && columnIndex < SeatActivationColumn.values().length){
				SeatActivationColumn column = SeatActivationColumn.values()[columnIndex];
				switch (column){
					case COL_SELECTED:{return seat.isSelected();}
					case COL_MACHINE_NAME:{return seat.getSeat().getComputerName();}
					case COL_LAST_LOGIN:{return seat.getSeat().getLastLogin();}
				}
			}
			return null;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Edits to any column other than COL_SELECTED are ignored.
			if (isValidColumnIndex(columnIndex)) {
				SeatActivationColumn column = getSeatActivationColumn(columnIndex);

				if (column == SeatActivationColumn.COL_SELECTED && isValidRowIndex(rowIndex)){
					SeatActivationRow saRow = seatActivationRowList.get(rowIndex);
					saRow.setSelected((Boolean)aValue);
				}
			}
		}

		/**
		 * Listeners are not kept, so this model never sends change events.
		 */
		@Override
		public void addTableModelListener(TableModelListener l) {
		}

		@Override
		public void removeTableModelListener(TableModelListener l) {
		}

		private SeatActivationColumn getSeatActivationColumn(int columnIndex){
			return SeatActivationColumn.values()[columnIndex];
		}
		
		
		private boolean isValidRowIndex(int rowIndex){
			// True only for 0 to size minus 1. For example, with 2 rows the valid indexes are 0
			// and 1.
			return seatActivationRowList == null ? false : (rowIndex >=0 && rowIndex < seatActivationRowList.size());
		}

		private boolean isValidColumnIndex(int columnIndex){
			return columnIndex >=0 && columnIndex < SeatActivationColumn.values().length;
		}

		/**
		 * The revoke action uses this count to decide whether any seat is checked.
		 */
		public int getSelectedSeatActivationCount(){
			int selectedCount = 0;

			for (SeatActivationRow seatActivationRow : seatActivationRowList) {
				if (seatActivationRow.isSelected()){
					selectedCount++;
				}
			}

			return selectedCount;
		}

		/**
		 * Builds a new list on each call, so changing it does not affect the table.
		 */
		public List<SeatActivation> getSelectedSeatActivationList(){
			List<SeatActivation> list = new ArrayList<SeatActivation>();
			for (SeatActivationRow  seatActivationRow :  seatActivationRowList) {
				if (seatActivationRow.isSelected()){
					list.add(seatActivationRow.getSeat());
				}
			}
			return list;
		}

		/**
		 * Pairs a seat with its checkbox state; the one-argument constructor starts the row
		 * unchecked.
		 */
		class SeatActivationRow{
			private SeatActivation  seat;
			private boolean selected;

			SeatActivationRow(SeatActivation seat){
				this(seat, false);
			}

			SeatActivationRow(SeatActivation seat, boolean selected){
				this.seat = seat;
				this.selected = selected;
			}

			public SeatActivation getSeat() {
				return seat;
			}

			public boolean isSelected() {
				return selected;
			}

			public void setSelected(boolean selected) {
				this.selected = selected;
			}
		}
	}

}

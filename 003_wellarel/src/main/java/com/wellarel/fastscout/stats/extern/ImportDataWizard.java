/*
 * Runs a Swing wizard that lets the user pick an Excel or CSV file, view it as a table, select
 * cells, and get them back as a grid of strings. doImport adds the file page and shows the wizard.
 * Confirming the file page builds an Importer for the file and appends any pages the importer
 * supplies, followed by the data page. The pages share the outer fields importer, selectedFile and
 * selectedData. selectedData is filled only when the data page is left with the wizard done.
 */
package com.wellarel.fastscout.stats.extern;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastscout.ApplicationFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ImportDataWizard {

	private Wizard wizard;
	private Importer importer;
	private File selectedFile;
	/**
	 * Result grid written by selectData on Done; cells whose source value is null stay unset.
	 */
	private ArrayList2D<String> selectedData;

	public ImportDataWizard(Frame parent) {
		this.wizard = new Wizard(parent, "Import Data");
	}

	Wizard.Page selectSource = new Wizard.Page(new BorderLayout(10, 10), "Select File to Import") {

		JLabel introText = new JLabel(
				"<html>Welcome to the Stats Import Wizard!<br><br>Please select the file containing the "
				+ "stats you would like to import.<br>Supported files are Microsoft Excel spreadsheets with the .XLS or"
				+ " .XLSX " + "extensions, and .CSV files.");
		JTextField fileName = new JTextField(30);
		JButton browse = new JButton(new AbstractAction("Browse") {

			@Override
			public void actionPerformed(ActionEvent e) {
				FileDialog fd = new FileDialog(ApplicationFrame.getInstance(), "Select File to Import",
						FileDialog.LOAD);
				// Prefills the dialog with the typed path, made absolute so a relative entry
				// resolves against the working directory.
				fd.setFile(new File(fileName.getText().trim()).getAbsolutePath());
				fd.setFilenameFilter(accepted);
				fd.setVisible(true);
				// getFile is null when the dialog is cancelled; a picked file is still rechecked
				// by validateFile, extension included.
				if (fd.getFile() != null) {
					File file = new File(fd.getDirectory(), fd.getFile());
					if (validateFile(file)) {
						fileName.setText(file.getAbsolutePath());
					}
				}
				fd.dispose();
			}
		});
		FilenameFilter accepted = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// Case-insensitive match on the three supported extensions; validateFile reuses
				// this same filter.
				return name.toLowerCase().endsWith(".xls") || name.toLowerCase().endsWith(".xlsx")
						|| name.toLowerCase().endsWith(".csv");
			}
		};

		{
			setPreferredSize(new Dimension(700, 500));
			add(introText, BorderLayout.NORTH);
			add(new FlowPanel(fileName, 10, browse), BorderLayout.CENTER);
		}

		// Reports only the first failing check (missing, unreadable, wrong extension) in a dialog
		// and returns false; returns true only when all three pass.
		private boolean validateFile(File file) {
			if (!file.exists()) {
				JOptionPane.showMessageDialog(this, "The selected file does not exist.", Commons.getAppName(),
						JOptionPane.INFORMATION_MESSAGE);
			} else if (!file.canRead()) {
				JOptionPane.showMessageDialog(this, "You do not have permission to read this file.",
						Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			} else {
				if (accepted.accept(file.getParentFile(), file.getName())) {
					return true;
				} else {
					JOptionPane.showMessageDialog(this,
							"Invalid file type.  Only XLS, XLSX and CSV files are supported.", Commons.getAppName(),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
			return false;
		}

		// The typed path must pass validateFile. The importer is then chosen by the last
		// dot-separated part of the name: "Stats.Final.XLSX" lowercases and splits to [stats,
		// final, xlsx], giving an ExcelImporter. A constructor failure is shown with its message
		// and keeps the user on this page.
		@Override
		protected boolean confirmNext() {
			File file = new File(fileName.getText().trim());
			if (!validateFile(file)) {
				return false;
			}

			// Assigned before the importer is built, so it holds the path even when opening fails.
			selectedFile = file;
			try {
				String[] parts = file.getName().toLowerCase().split("\\.");
				String ext = parts[parts.length - 1];
				if (ext.equals("xls") || ext.equals("xlsx")) {
					importer = new ExcelImporter(file);
				} else if (ext.equals("csv")) {
					importer = new CsvImporter(file);
				} else {
					// it's impossible to get here
					return false;
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,
						"<html>Couldn't open '" + file.getAbsolutePath() + "'.<br><br>" + "Message: " + e.getMessage()
						+ "(" + e.getClass().getName() + ")",
						Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Importer pages go in before selectData so the data page stays last; a null list adds
			// nothing.
			List<Wizard.Page> pages = importer.getWizardPages();
			if (pages != null) {
				for (Wizard.Page p : pages) {
					wizard.add(p);
				}
			}
			wizard.add(selectData);

			return true;
		}

		@Override
		protected void notifyPageShown(Wizard wizard) {
			// Coming back after a successful Next drops the pages appended then, so pressing Next
			// again does not add them twice.
			if (importer != null) {
				wizard.removeAfter(this);
			}
			setButtonStates(true, false, true, false);
		}
	};
	Wizard.Page selectData = new Wizard.Page(new BorderLayout(10, 10), "Select data to Import") {

		JLabel introText = new JLabel(
				"<html>Select the portion of the data to import, then click 'Done'; if the entire "
				+ "table is desired, no selection is required.");
		JLabel tipText = new JLabel("<html>Hint: to select an area, click and drag from one corner of the area to "
				+ "the other.  To extend a selection, hold Shift while clicking.");
		JTable dataTable;

		@Override
		protected void notifyPageShown(Wizard wizard) {
			// The page is rebuilt on every showing, so the table wraps the current importer even
			// if the user went back and chose another file.
			this.removeAll();

			add(introText, BorderLayout.NORTH);
			add(tipText, BorderLayout.SOUTH);
			// The importer itself is the table model.
			dataTable = new JTable(importer);
			dataTable.setGridColor(Color.lightGray);
			dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			dataTable.setShowGrid(true);
			// Row and column selections are kept independently, so the extracted block is every
			// selected row crossed with every selected column.
			dataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			dataTable.setCellSelectionEnabled(true);
			dataTable.getTableHeader().setReorderingAllowed(false);
			add(new JScrollPane(dataTable), BorderLayout.CENTER);

			setButtonStates(true, true, true, true);
		}

		@Override
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
			// Leaving by Back or Cancel returns here and leaves selectedData untouched.
			if (!wizardDone) {
				return;
			}

			// Linking is offered only at BASIC level or above; answering No imports plain values.
			boolean doLink = License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC);
			if (doLink) {
				if (JOptionPane.showConfirmDialog(this,
						"Would you like this data to be updated when Stats are updated?",
						Commons.getAppName() + " - Import Stats", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					doLink = false;
				}
			}
			if (doLink) {
				// Persists the source record so linked cells can later be resolved through their
				// query strings.
				importer.storeDataSource();
			}

			// With no selection, every row and then every column is selected, importing the whole
			// table.
			if (dataTable.getSelectedRowCount() == 0) {
				dataTable.setRowSelectionInterval(0, dataTable.getRowCount() - 1);
			}
			if (dataTable.getSelectedColumnCount() == 0) {
				dataTable.setColumnSelectionInterval(0, dataTable.getColumnCount() - 1);
			}

			// Sized from the selected counts; dr and dc compact the selection, so selected rows 2
			// and 5 become result rows 0 and 1.
			selectedData = new ArrayList2D<String>(dataTable.getSelectedRowCount(), dataTable.getSelectedColumnCount());
			int dr = 0;
			for (int r = 0; r < dataTable.getRowCount(); r++) {
				if (dataTable.isRowSelected(r)) {
					int dc = 0;
					for (int c = 0; c < dataTable.getColumnCount(); c++) {
						if (dataTable.isColumnSelected(c)) {
							if (importer.getValueAt(r, c) != null) {
								// Angle brackets are escaped because the values are placed into
								// HTML markup.
								String value = importer.getValueAt(r, c).replace("<", "&lt;").replace(">", "&gt;");
								if (doLink) {
									// The extern attribute carries the query built from source
									// coordinates r and c, not the compacted dr and dc.
									value = "&nbsp;<font color=\"#009933\" extern=\"" + importer.getQueryFor(r, c)
									+ "\">" + value + "</font>&nbsp;";
								}
								selectedData.set(dr, dc, value);
							}
							// Advances even for null cells so later values keep their columns.
							dc++;
						}
					}
					dr++;
				}
			}
		}
	};

	/**
	 * Returns selectedData, which only the data page's Done path assigns.
	 */
	public ArrayList2D<String> doImport() {
		wizard.add(selectSource);
		wizard.show();
		return selectedData;
	}
}

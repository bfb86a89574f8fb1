/*
 * Runs a multi-page dialog that lets the user pick an XLS, XLSX or CSV file, shows its contents as
 * a table and copies the chosen cells into a grid of strings. doImport adds the file page and
 * shows the wizard. On Next, that page builds an ExcelImporter or CsvImporter from the extension
 * and appends the importer's own pages, then the selection page. The shared importer field is the
 * selection page's table model and the source of the values it reads. When the wizard finishes,
 * the selected cells are HTML-escaped and optionally wrapped in a link tag, and doImport returns
 * that grid.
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
    /**
     * Set by selectSource.confirmNext. selectData needs it both as the JTable model and for
     * reading values, so that page can only be reached after a successful Next.
     */
    private Importer importer;
    private File selectedFile;
    /**
     * Stays null until selectData is hidden with the wizard done, so doImport returns null for a
     * cancelled or unfinished run.
     */
    private ArrayList2D<String> selectedData;

    public ImportDataWizard(Frame parent) {
        wizard = new Wizard(parent, "Import Data");
    }

    Wizard.Page selectSource = new Wizard.Page(new BorderLayout(10, 10), "Select File to Import") {

        JLabel introText = new JLabel("<html>Welcome to the Stats Import Wizard!<br><br>"
                + "Please select the file containing the stats you would like to import.<br>"
                + "Supported files are Microsoft Excel spreadsheets with the .XLS or .XLSX extensions, and .CSV files.");
        JTextField fileName = new JTextField(30);
        JButton browse = new JButton(new AbstractAction("Browse") {

            @Override
            public void actionPerformed(ActionEvent e) {
                FileDialog fd = new FileDialog(ApplicationFrame.getInstance(), "Select File to Import", FileDialog.LOAD);
                // Seeds the dialog with whatever path is already typed, so reopening Browse starts
                // from the previous choice.
                fd.setFile(new File(fileName.getText().trim()).getAbsolutePath());
                // validateFile checks the extension again, so a file the dialog lets through still
                // has to pass the same filter.
                fd.setFilenameFilter(accepted);
                fd.setVisible(true);
                // getFile is null when the user cancels the dialog, and the text field is then
                // left unchanged.
                if (fd.getFile() != null) {
                    File file = new File(fd.getDirectory(), fd.getFile());
                    if (validateFile(file)) {
                        fileName.setText(file.getAbsolutePath());
                    }
                }
                fd.dispose();
            }
        });
        // Assigned in the initializer block below. The Browse action reads it only when clicked,
        // after construction has set it.
        FilenameFilter accepted;

        {
            setPreferredSize(new Dimension(700, 500));
            add(introText, BorderLayout.NORTH);
            add(new FlowPanel(fileName, 10, browse), BorderLayout.CENTER);
            // Lowercases the name before matching, so "Stats.CSV" is accepted as well as
            // "stats.csv".
            accepted = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return (name.toLowerCase().endsWith(".xls")
                            || name.toLowerCase().endsWith(".xlsx")
                            || name.toLowerCase().endsWith(".csv"));
                }
            };
        }

        // Checks existence, then readability, then extension. It shows a message for the first
        // check that fails and returns false.
        private boolean validateFile(File file) {
            if (!file.exists()) {
                JOptionPane.showMessageDialog(this, "The selected file does not exist.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            } else if (!file.canRead()) {
                JOptionPane.showMessageDialog(this, "You do not have permission to read this file.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            } else if (!accepted.accept(file.getParentFile(), file.getName())) {
                JOptionPane.showMessageDialog(this, "Invalid file type.  Only XLS, XLSX and CSV files are supported.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                return true;
            }
            return false;
        }

        @Override
        protected boolean confirmNext() {
            // Reads the typed text rather than the last Browse result, so a hand-entered path goes
            // through the same checks.
            File file = new File(fileName.getText().trim());
            if (!validateFile(file)) {
                return false;
            }
            selectedFile = file;
            try {
                // Takes the text after the last dot as the extension. For example,
                // "Team.Data.XLSX" splits into [team, data, xlsx], giving "xlsx".
                String[] parts = file.getName().toLowerCase().split("\\.");
                String ext = parts[parts.length - 1];
                if (ext.equals("xls") || ext.equals("xlsx")) {
                    importer = new ExcelImporter(file);
                } else if (ext.equals("csv")) {
                    importer = new CsvImporter(file);
                } else {
                    return false;
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "<html>Couldn't open '" + file.getAbsolutePath()
                        + "'.<br><br>Message: " + e.getMessage() + "(" + e.getClass().getName() + ")",
                        Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The importer's own pages go before selectData, so any setup they do happens before
            // the table is shown. A null list adds no pages.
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
            // On returning to this page after an earlier Next, this drops the pages added then.
            // Otherwise the next confirmNext would append a second set of importer pages and a
            // second selectData.
            if (importer != null) {
                wizard.removeAfter(this);
            }
            setButtonStates(true, false, true, false);
        }
    };
    Wizard.Page selectData = new Wizard.Page(new BorderLayout(10, 10), "Select data to Import") {

        JLabel introText = new JLabel("<html>Select the portion of the data to import, then click 'Done'; if the entire table is desired, no selection is required.");
        JLabel tipText = new JLabel("<html>Hint: to select an area, click and drag from one corner of the area to the other.  To extend a selection, hold Shift while clicking.");
        JTable dataTable;

        @Override
        protected void notifyPageShown(Wizard wizard) {
            // Rebuilds the whole page each time it is shown, because the importer may have been
            // replaced by going back and choosing another file.
            removeAll();
            add(introText, BorderLayout.NORTH);
            add(tipText, BorderLayout.SOUTH);
            dataTable = new JTable(importer);
            dataTable.setGridColor(Color.lightGray);
            // Keeps each column at its own width and lets the scroll pane scroll sideways instead
            // of squeezing wide sheets.
            dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            dataTable.setShowGrid(true);
            dataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // With cell selection on, rows and columns are selected independently. The imported
            // area is every selected row crossed with every selected column.
            dataTable.setCellSelectionEnabled(true);
            dataTable.getTableHeader().setReorderingAllowed(false);
            add(new JScrollPane(dataTable), BorderLayout.CENTER);
            setButtonStates(true, true, true, true);
        }

        @Override
        protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
            // Cancel, Back or any other exit that is not Done leaves selectedData untouched.
            if (!wizardDone) {
                return;
            }
            // Linking is offered only at BASIC product level or above, and the user can still
            // decline it.
            boolean doLink = License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC);
            if (doLink) {
                if (JOptionPane.showConfirmDialog(this, "Would you like this data to be updated when Stats are updated?",
                        Commons.getAppName() + " - Import Stats", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    doLink = false;
                }
            }
            if (doLink) {
                importer.storeDataSource();
            }
            // An empty selection on either axis means the full range of that axis, matching the
            // intro text's "no selection is required".
            if (dataTable.getSelectedRowCount() == 0) {
                dataTable.setRowSelectionInterval(0, dataTable.getRowCount() - 1);
            }
            if (dataTable.getSelectedColumnCount() == 0) {
                dataTable.setColumnSelectionInterval(0, dataTable.getColumnCount() - 1);
            }
            // The grid is sized to the selected counts. dr and dc pack non-adjacent selections
            // together: if rows 2 and 5 are selected, they land in grid rows 0 and 1.
            selectedData = new ArrayList2D<>(dataTable.getSelectedRowCount(), dataTable.getSelectedColumnCount());
            int dr = 0;
            for (int r = 0; r < dataTable.getRowCount(); r++) {
                if (dataTable.isRowSelected(r)) {
                    int dc = 0;
                    for (int c = 0; c < dataTable.getColumnCount(); c++) {
                        if (dataTable.isColumnSelected(c)) {
                            // A null cell leaves its grid slot unset, but dc still advances, so
                            // later columns stay aligned.
                            if (importer.getValueAt(r, c) != null) {
                                // Escapes angle brackets so cell text is not read as HTML markup
                                // in the stored value.
                                String value = importer.getValueAt(r, c).replace("<", "&lt;").replace(">", "&gt;");
                                if (doLink) {
                                    // Marks the value as linked by wrapping it in a green font tag
                                    // whose extern attribute holds the query. The query uses table
                                    // coordinates r and c, not grid coordinates dr and dc, so
                                    // Importer.getData can read the same cell later.
                                    value = "&nbsp;<font color=\"#009933\" " + Importer.EXTERN + "=\""
                                            + importer.getQueryFor(r, c)
                                            + "\">" + value + "</font>&nbsp;";
                                }
                                selectedData.set(dr, dc, value);
                            }
                            dc++;
                        }
                    }
                    dr++;
                }
            }
        }
    };

    /**
     * Returns null unless the selection page finished the wizard during this run.
     */
    public ArrayList2D<String> doImport() {
        wizard.add(selectSource);
        wizard.show();
        return selectedData;
    }
}

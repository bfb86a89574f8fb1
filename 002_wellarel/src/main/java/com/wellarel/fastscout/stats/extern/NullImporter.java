/*
 * Stands in for an importer whose source could not be opened. It has an empty table, no wizard
 * pages and null values, and its description is marked as missing.
 */
package com.wellarel.fastscout.stats.extern;

import com.wellarel.commons.ui.Wizard;

import java.util.List;

public class NullImporter extends Importer {

    private String description;

    public NullImporter(String description) {
        // For example, "book.xls" becomes "book.xls (missing)".
        this.description = description + " (missing)";
    }

    @Override
    public String describeDataSource() {
        return description;
    }

    @Override
    public void storeDataSource() {
    }

    @Override
    public void openDataSource() throws Exception {
    }

    @Override
    public List<Wizard.Page> getWizardPages() {
        return null;
    }

    @Override
    public String getValueAt(int rowIndex, int columnIndex) {
        return null;
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        return 0;
    }
}

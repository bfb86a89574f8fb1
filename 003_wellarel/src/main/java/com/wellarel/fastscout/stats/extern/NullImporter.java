/*
 * Placeholder for a source that could not be opened: an empty table with null values and no extra
 * pages, open and store that do nothing, and the stored description suffixed with " (missing)".
 */
package com.wellarel.fastscout.stats.extern;

import com.wellarel.commons.ui.Wizard;

import java.util.List;

public class NullImporter extends Importer {

	private String description;

	public NullImporter(String description) {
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
	public int getRowCount() {
		return 0;
	}

	@Override
	public int getColumnCount() {
		return 0;
	}

	@Override
	public String getValueAt(int rowIndex, int columnIndex) {
		return null;
	}
}

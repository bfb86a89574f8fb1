package com.wellarel.fastscout.stats.extern;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.ui.layout.LeftSideLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * An Importer that reads a worksheet of an Excel workbook.
 */
public class ExcelImporter extends Importer {
	private static final String NAME = "name";
	private static final String SHEET = "sheet";
	private String fileName;
	private String sheetName;
	private long timestamp;
	private Workbook workbook;
	private Sheet sheet;

	/**
	 * Create an Excel based importer from a datatree recovered from our stored StatSource.
	 *
	 * @param dataSource The datatree to parse
	 */
	public ExcelImporter(DataTree dataSource) {
		super(dataSource);
		// Missing keys default to empty strings, so describeDataSource never sees null.
		fileName = dataSource.getString(NAME, "");
		sheetName = dataSource.getString(SHEET, "");
	}

	/**
	 * Open the sheet designated by our sheetname from our workbook
	 *
	 * @throws Exception Pretty much anything that can go wrong will
	 */
	@Override
	public void openDataSource() throws Exception {
		// The workbook is reloaded when the file's modification time changes; an unknown sheet
		// name leaves sheet null.
		long timestamp = new File(fileName).lastModified();
		if (workbook == null || timestamp != this.timestamp) {
			FileInputStream in = new FileInputStream(fileName);
			try {
				workbook = WorkbookFactory.create(in);
			} finally {
				in.close();
			}
			sheet = workbook.getSheet(sheetName);
			this.timestamp = timestamp;
		}
	}

	/**
	 * Create our importer based on a FileChooser file.
	 *
	 * @param excelFile The excel file selected in a FileChooser.
	 * @throws IOException
	 * @throws InvalidFormatException
	 */
	ExcelImporter(File excelFile) throws IOException, InvalidFormatException {
		fileName = excelFile.getPath();
		// sheet stays unset until the wizard page picks a sheet.
		FileInputStream in = new FileInputStream(excelFile);
		try {
			workbook = WorkbookFactory.create(in);
		} finally {
			in.close();
		}
	}

	@Override
	public void storeDataSource() {
		DataTree data = getDataSource();
		data.put(NAME, fileName);
		data.put(SHEET, sheetName);
	}

	@Override
	public String describeDataSource() {
		// Angle brackets are escaped so the description can be shown as HTML.
		return sheetName.replace("<", "&lt;").replace(">", "&gt;") + " in " + fileName.replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String getValueAt(int rowIndex, int columnIndex) {
		Row row = sheet.getRow(rowIndex);
		if (row != null) {
			Cell cell = row.getCell(columnIndex);
			if (cell != null) {
				int type = cell.getCellType();
				while (true) {
					switch (type) {
						case Cell.CELL_TYPE_STRING:
							return (new DataFormatter()).formatCellValue(cell);
						case Cell.CELL_TYPE_NUMERIC:
							// Numbers are formatted with the cell's own data format, not the
							// default one.
							return (new DataFormatter()).formatRawCellContents(cell.getNumericCellValue(),
									cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString());
						case Cell.CELL_TYPE_BOOLEAN:
							return (new DataFormatter()).formatCellValue(cell);
						case Cell.CELL_TYPE_FORMULA:
							// A formula is resolved through its cached result type, then
							// re-dispatched; an unknown type falls out of the loop and returns
							// "--".
							type = cell.getCachedFormulaResultType();
							continue;
						case Cell.CELL_TYPE_BLANK:
							return " ";
						case Cell.CELL_TYPE_ERROR:
							return "--";
					}
					break;
				}
				return "--";
			} else {
				return " ";
			}
		} else {
			// A missing row gives null, while a missing cell in an existing row gives a single
			// space.
			return null;
		}
	}

	@Override
	public int getRowCount() {
		// Counts up to the last row index, so gaps of undefined rows are included.
		return sheet.getLastRowNum()+1;
	}

	@Override
	public int getColumnCount() {
		// Width is the largest last-cell number over all rows, so ragged rows are padded to that
		// width.
		if (sheet.getPhysicalNumberOfRows() > 0) {
			int count = 0;
			for (Row r : sheet) {
				count = Math.max(count, r.getLastCellNum());
			}
			return count;
		} else {
			return 0;
		}
	}

	// Wizard page for choosing the worksheet to import
	Wizard.Page selectSheet = new Wizard.Page(new LeftSideLayout(0, 10), "Select Worksheet") {
		JLabel introText = new JLabel("Please select the worksheet you would like to use:");
		JComboBox pageSelect = new JComboBox();

		{
			add(introText);
			add(pageSelect);
		}

		// This page won't show up in the context of the wizard if it doesn't have more than one sheet
		@Override
		protected boolean isIncluded() {
			return workbook.getNumberOfSheets() > 1;
		}

		@Override
		protected void notifyPageShown(Wizard wizard) {
			// if we're here, we can have second thoughts about which worksheet we
			// wanted to use
			pageSelect.removeAllItems();
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				pageSelect.addItem(workbook.getSheetName(i));
			}
			if (sheetName != null) {
				pageSelect.setSelectedItem(sheetName);
			}
			setButtonStates(true, true, true, false);
		}

		@Override
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
			// Update our dataSource based on what sheet was chosen
			if (workbook.getNumberOfSheets() == 1) {
				// With a single sheet the page is skipped, so the only sheet is chosen without
				// using the combo box.
				sheetName = workbook.getSheetName(0);
			} else {
				sheetName = (String) pageSelect.getSelectedItem();
			}
			sheet = workbook.getSheet(sheetName);
		}
	};

	@Override
	public List<Wizard.Page> getWizardPages() {
		List<Wizard.Page> pages = new ArrayList<>(1);
		pages.add(selectSheet);
		return pages;
	}

}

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

public class ExcelImporter extends Importer {
  /** the name for the file from which data is imported into the <code>DataTree</code> */
  private static final String NAME = "name";
  /** the name of the sheet, if any, being imported */
  private static final String SHEET = "sheet";

  /** name of the Excel file from which data is imported */
  private String fileName;
  /** name of the spreadsheet that data is imported from */
  private String sheetName;
  /** timestamp of the file when it was initially opened */
  private long timestamp = 0;

  private Workbook workbook;
  private Sheet sheet;

  /**
   * Create a new <code>ExcelImporter</code> from data stored in a <code>DataTree</code>
   * @param dataSource the <code>DataTree</code>
   */
  public ExcelImporter(DataTree dataSource) {
    super(dataSource);
    fileName = dataSource.getString(NAME, "");
    sheetName = dataSource.getString(SHEET, "");
  }
  
  /**
   * Open the specified Excel file and select the stored sheet
   */
  public void openDataSource() throws Exception {
    File file = new File(fileName);
    long timestamp = file.lastModified();
    // Reloads the workbook only when the file changed since the last open; the stored sheet name
    // is then looked up again.
    if (workbook==null || timestamp!=this.timestamp) {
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
   * Construct an <code>ExcelImporter</code> to read an Excel file
   * @param excelFile the file to read
   * @throws IOException if there's a problem opening the file
   * @throws InvalidFormatException if the file is not in a recognized format
   */
  ExcelImporter(File excelFile) throws IOException, InvalidFormatException {
    fileName = excelFile.getPath();
    // This constructor leaves sheetName and sheet unset until the sheet selection page is hidden.
    FileInputStream in = new FileInputStream(excelFile);
    try {
      workbook = WorkbookFactory.create(in);
    } finally {
      in.close();
    }
  }
  
  public void storeDataSource() {
    DataTree data = getDataSource();
    data.put(NAME, fileName);
    data.put(SHEET, sheetName);
  }
  
  public String describeDataSource() {
    // Angle brackets are escaped because the description may be shown as HTML.
    return sheetName.replace("<", "&lt;").replace(">", "&gt;") +
        " in " + fileName.replace("<", "&lt;").replace(">", "&gt;");
  }
  
  public String getValueAt(int rowIndex, int columnIndex) {
    // Missing row gives null, missing cell in an existing row gives a space, and error or unknown
    // types give "--".
    Row row = sheet.getRow(rowIndex);
    if (row!=null) {
      Cell cell = row.getCell(columnIndex);
      if (cell!=null) {
        switch(cell.getCellType()) {
        default:
          return "--";
        case Cell.CELL_TYPE_NUMERIC:
          // Numbers are formatted using the cell's own format, so dates and percentages read as
          // shown in the spreadsheet.
          return new DataFormatter().formatRawCellContents(cell.getNumericCellValue(),
              cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString());
        case Cell.CELL_TYPE_STRING:
        case Cell.CELL_TYPE_BOOLEAN:
          return new DataFormatter().formatCellValue(cell);
        case Cell.CELL_TYPE_BLANK:
          return " ";
        case Cell.CELL_TYPE_ERROR:
          return "--";
        case Cell.CELL_TYPE_FORMULA:
          // Formulas are reported by their cached result, never recalculated.
          switch(cell.getCachedFormulaResultType()) {
          default:
            return "--";
          case Cell.CELL_TYPE_NUMERIC:
            return new DataFormatter().formatRawCellContents(cell.getNumericCellValue(),
                cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString());
          case Cell.CELL_TYPE_STRING:
          case Cell.CELL_TYPE_BOOLEAN:
            return new DataFormatter().formatCellValue(cell);
          case Cell.CELL_TYPE_BLANK:
            return " ";
          case Cell.CELL_TYPE_ERROR:
            return "--";
          }
        }
      }
      return " ";
    }
    return null;
  }

  /**
   * Get the number of rows in the sheet being displayed.
   */
  public int getRowCount() {
    // Counts up to the last used row index, including empty rows in between.
    return sheet.getLastRowNum() + 1;
  }

  /**
   * Get the number of columns in the sheet being displayed.
   */
  public int getColumnCount() {
    if (sheet.getPhysicalNumberOfRows()>0) {
      int count = 0;
      for(Row r : sheet) {
        // getLastCellNum is one past the last cell index, so the maximum is a column count.
        count = Math.max(count, r.getLastCellNum());
      }
      return count;
    } else {
      return 0;
    }
  }
  
  Wizard.Page selectSheet = new Wizard.Page(new LeftSideLayout(0, 10), "Select Worksheet") {

    JLabel introText = new JLabel("Please select the worksheet you would like to use:");
    JComboBox pageSelect = new JComboBox();
    {
      add(introText);
      add(pageSelect);
    }
    
    @Override
    protected boolean isIncluded() {
      // With a single sheet the page is skipped and notifyPageHidden still selects that sheet.
      return workbook.getNumberOfSheets()>1;
    }

    @Override
    protected void notifyPageShown(Wizard wizard) {
      pageSelect.removeAllItems();
      for(int i=0; i<workbook.getNumberOfSheets(); i++) {
        pageSelect.addItem(workbook.getSheetName(i));
      }
      if (sheetName!=null) {
        pageSelect.setSelectedItem(sheetName);
      }
      setButtonStates(true, true, true, false);
    }
    protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
    {
      if (workbook.getNumberOfSheets()==1) {
        // There's only one page, just say we've selected it.
        sheetName = workbook.getSheetName(0);
      } else {
        // The user explicitly selected a sheet
        sheetName = (String)pageSelect.getSelectedItem();
      }
      // Set up the import to get data from the selected sheet
      sheet = workbook.getSheet(sheetName);
    };
  };
  
  public List<Wizard.Page> getWizardPages() {
    List<Wizard.Page> pages = new ArrayList<Wizard.Page>(1);
    pages.add(selectSheet);
    return pages;
  }
}

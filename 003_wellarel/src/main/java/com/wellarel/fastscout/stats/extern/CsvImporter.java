package com.wellarel.fastscout.stats.extern;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.util.ArrayList2D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CsvImporter extends Importer {
  /** the key in the <code>DataTree</code> used to store the file's name */
  private static final String NAME = "name";
  /** name of the file being imported */
  private String fileName;
  /** the timestamp of the imported file */
  private long timestamp;

  /** the values read from the file */
  private ArrayList2D<String> data;
  
/**
 * Create a new <code>CsvImporter</code> to read specified comma separated values file
 * @param file the file to import
 * @throws IOException if there is a problem opening the file
 */
  CsvImporter(final File file) throws IOException {
    fileName = file.getPath();
    openDataSource();
  }

  /**
   * Create a <code>CsvImporter</code> from a <code>DataTree</code>
   * @param data the <code>DataTree</code>
   */
  public CsvImporter(final DataTree data) {
    super(data);
    fileName = data.getString(NAME);
  }

/**
 * Get a human readable description of the data source. This is the file name
 */
  public String describeDataSource() {
    return fileName;
  }
  
  /**
   * Store the information about the file in the data source.
   */
  public void storeDataSource() {
    DataTree data = getDataSource();
    // Store the file name
    data.put(NAME, fileName);
  }

  /**
   * Open the CSV file and read in the data
   */
  public void openDataSource() throws IOException {
    File file = new File(fileName);
    // The file is reread only when it was never loaded or its modification time changed.
    if (data==null || file.lastModified()!=timestamp) {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      try {
        timestamp = file.lastModified();
        // Read in a list of lines
        List<String> lines = new LinkedList<String>();
        String line;
        while((line=reader.readLine())!=null) {
          lines.add(line);
        }
        // Match one field, quoted, unquoted or empty, at the line start or after a comma; columns
        // are added as they are found
        Pattern p = Pattern.compile("(?<=^|,)\\s*(([^,\"][^,]*)|(\"(([^\"]|\"\")*)\")|)(,|$)");
        // lines.get(0) throws for an empty file; the matcher is then reset for every line.
        Matcher match = p.matcher(lines.get(0));
        data = new ArrayList2D<String>(lines.size(), 1);
        int r = 0;
        for(String l : lines) {
          match.reset(l);
          for(int c=0; match.find(); c++) {
            // Columns grow on demand, so the widest row sets the column count and shorter rows
            // leave their missing cells unset.
            if (c==data.getColumnCount()) {
              data.insertColumnAt(c);
            }
            String field = match.group(1);
            if (field.startsWith("\"")) {
              field = field.substring(1, field.length()-1);
            }
            // Applied to unquoted fields too, so a doubled quote there also collapses to one.
            field = field.replace("\"\"", "\"");
            data.set(r, c, field);
          }
          r++;
        }
      } finally {
        reader.close();
      }
    }
  }

  /**
   * Get the pages added to the wizard by the importer.
   * @return no pages are provided by a <code>CsvImporter</code>
   */
  public List<Wizard.Page> getWizardPages() {
    return null;
  }

  public String getValueAt(int rowIndex, int columnIndex) {
    return data.get(rowIndex, columnIndex);
  }

  public int getRowCount() {
    return data.getRowCount();
  }

  public int getColumnCount() {
    return data.getColumnCount();
  }

}

/*
 * Keeps a rich-text table in a data tree: the flattened cells under "table", plus rowCount,
 * colCount, column widths, header flags and sort settings. Defaults go through preprocessDefaults,
 * which seeds a blank grid and caches data items, then postprocessDefaults, which sorts and
 * stores. Both paths, like updateStats, clear the query cache when they finish. The constructor
 * calls four protected hooks in a fixed order so subclasses can replace the table or panel. Edits
 * set dirty through a change listener, and storeEditor writes back only when dirty.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Table;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.ui.editor.FSRichTextTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TableElement extends Element {

  /**
   * The rich text table.
   */
  protected FSRichTextTable table;

  /**
   * The editor panel.
   */
  protected JPanel editorPanel;

  /**
   * Creates the element for the given topic.
   */
  public TableElement(DataTree topic) {
    super(topic);

    // create components
    createTable();
    // The order matters: configureTable and createEditorPanel both use table, so createTable must
    // have assigned it first.
    configureTable();

    createEditorPanel();
    configureEditorPanel();
  }

  /**
   * Create any rich text tables.
   */
  protected void createTable() {
    table = new FSRichTextTable();
  }

  /**
   * Configures the Rich Text Table.
   */
  protected void configureTable() {
    table.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        setDirty(true);
      }
    });
  }

  /**
   * Create the editor panel.
   */
  protected void createEditorPanel() {
    editorPanel = new BorderPanel(10, 10, table);
  }

  /**
   * Configure the editor panel.
   */
  protected void configureEditorPanel() {
    editorPanel.setOpaque(false);
  }

  @Override
  public FSRichTextTable getRichTextTable() {
    return table;
  }


  @Override
  public JPanel getConfigurationPanel() {
    return null;
  }

  @Override
  public JPanel getEditorPanel() {
    return editorPanel;
  }

  @Override
  public void initConfiguration(DataTree config) {
  }

  @Override
  public void storeConfiguration(DataTree config) {
  }

  @Override
  protected void preprocessDefaults(DataTree defaults) {
    if (defaults.isEmpty()) {
      // Empty defaults get a blank grid built by loadTable with 4 and 6 as its defRows and
      // defCols.
      ArrayList2D<String> datatable = loadTable(defaults, 4, 6);
      storeTable(defaults, datatable);
    }
    cacheDataItems(defaults, getDocument(defaults));
  }

  @Override
  public void postprocessDefaults(DataTree defaults) {
    // The finally block clears the query cache even if sorting or storing throws.
    try {
      ArrayList2D<String> datatable = loadTable(defaults, 4, 6);
      sortTableData(defaults, datatable);
      storeTable(defaults, datatable);
    } finally {
      Query.clearQueryCache();
    }
  }

  /**
   * Loads the stored table data, or creates a blank data table if none is stored.
   * @param defRows The number of rows in the new default table.
   * @param defCols The number of cols in the new default table.
   */
  protected ArrayList2D<String> loadTable(DataTree data, int defRows, int defCols) {
    String[] tdata = data.getStringArray("table");
    ArrayList2D<String> datatable = null;
    // A stored array with fewer than 3 entries is treated as absent and replaced by a blank grid
    // filled with "".
    if (tdata == null || tdata.length < 3) {
      datatable = new ArrayList2D<>(defRows, defCols, "");
    } else {
      datatable = new ArrayList2D<>(tdata);
    }
    return datatable;
  }

  /**
   * Stores the table data.
   * @param data The DataTree storing the table data.
   * @param datatable The data table to be stored.
   */
  protected void storeTable(DataTree data, ArrayList2D<String> datatable) {
    // Writes rowCount and colCount together with the flattened array, so all three always describe
    // the same grid.
    data.put("table", datatable.toStringArray());
    data.put("rowCount", datatable.getRowCount());
    data.put("colCount", datatable.getColumnCount());
  }

  /**
   * Apply sorting to the items in the table.
   * @param defaults The default values for table.
   * @param datatable The table to be sorted.
   */
  protected void sortTableData(DataTree defaults, ArrayList2D<String> datatable) {
    int sortColumn = defaults.getInteger("sortColumn", -1);
    // A sortColumn of -1, the value used when the key is missing, leaves the rows in their stored
    // order.
    if (sortColumn != -1) {
      final boolean sortDescending = defaults.getBoolean("sortDescending");
      datatable.sortRows(new Comparator<String>() {
        @Override
        public int compare(String e1, String e2) {
          RichTextTable.SmartSortValue v1 = new RichTextTable.SmartSortValue(e1);
          RichTextTable.SmartSortValue v2 = new RichTextTable.SmartSortValue(e2);
          // Descending order swaps the operands rather than negating the comparison result.
          return sortDescending ? v2.compareTo(v1) : v1.compareTo(v2);
        }
      }, sortColumn, defaults.getBoolean("includeColHeader", true) ? 1 : 0);
    }
  }

  @Override
  public void updateStats(DataTree data, Document document, ProgressWindow.Status progress) {
    try {
      // Caches data items from the defaults before the base class updates statistics; the finally
      // block clears the query cache whether or not that succeeds.
      cacheDataItems(getDefaults(), document);
      super.updateStats(data, document, progress);
    } finally {
      Query.clearQueryCache();
    }
  }

  @Override
  public void initEditor(Document document, DataTree data) {
    super.initEditor(document, data);
    ArrayList2D<String> datatable = loadTable(data, 4, 6);
    Integer[] widths = data.getIntegerArray("colWidths");
    // Stored widths are used only when there is exactly one per column. Otherwise every column
    // gets 75, so a 6-column table with 5 stored widths gets six 75s.
    if (widths == null || widths.length != datatable.getColumnCount()) {
      widths = new Integer[datatable.getColumnCount()];
      for (int c = 0; c < widths.length; c++) {
        widths[c] = 75;
      }
    }
    table.setTable(datatable, widths);
    table.setColHeader(data.getBoolean("includeColHeader", true));
    table.setRowHeader(data.getBoolean("includeRowHeader", true));
    table.setSortColumn(data.getInteger("sortColumn", -1));
    table.setSortDescending(data.getBoolean("sortDescending", false));
    // Cleared last so the element starts clean after loading, even if the setters above raised
    // change events.
    setDirty(false);
  }

  @Override
  public void storeEditor(DataTree data) {
    if (isDirty()) {
      data.put("table", table.getTable().toStringArray());
      data.put("rowCount", table.getRowCount());
      data.put("colCount", table.getColumnCount());
      data.put("colWidths", table.getWidths());
      data.put("includeColHeader", table.isColHeader());
      data.put("includeRowHeader", table.isRowHeader());
      data.put("sortColumn", table.getSortColumn());
      data.put("sortDescending", table.isSortDescending());
    }
  }

  @Override
  public boolean isEmpty(DataTree data, DataTree defaults) {
    if (super.isEmpty(data, defaults)) {
      return true;
    }
    String[] table = data.getStringArray("table");
    String[] defTable = defaults.getStringArray("table");
    if (table == null) {
      return true;
    }
    // With no default table, the data is compared with itself, so no change is found and the
    // method returns true.
    if (defTable == null) {
      defTable = table;
    }

    boolean hasChanges = false;
    if (table.length != defTable.length) {
      hasChanges = true;
    }
    boolean hasText = false;
    // The scan starts at index 2. Null cells are skipped, and each other cell is compared with the
    // same position in the defaults and checked for visible text once its markup is stripped and
    // trimmed.
    for (int i = 2; i < table.length; i++) {
      if (table[i] != null) {
        if (i >= defTable.length || !table[i].equals(defTable[i])) {
          hasChanges = true;
        }
        if (!"".equals(HtmlEditor.makePlainText(table[i]).trim())) {
          hasText = true;
        }
      }
    }

    // The table is empty unless some cell has visible text and something differs from the
    // defaults. For example, an unchanged default table whose header cells hold text still counts
    // as empty.
    return !hasText || !hasChanges;
  }

  @Override
  public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
    return template.getTableElementById(id);
  }

  @Override
  public Class<? extends Primitive> getPrimitiveClass() {
    return Table.class;
  }

  @Override
  public String getPrintTopicType() {
    return "table";
  }

  @Override
  public boolean hasTable() {
    return true;
  }

  @Override
  public void notifySelected() {
    table.requestFocusInWindow();
  }

  @Override
  public List<JEditorPane> getEditorPanes() {
    List<JEditorPane> panes = new ArrayList<>();
    table.listEditorPanes(panes);
    return panes;
  }

  @Override
  public void updateDataItems(final DataTree data, Document doc) {
    super.updateDataItems(data, doc);

    // Runs on the UI thread. It reloads the editor from the updated data, re-sorts, then stores,
    // and storeEditor writes only if the reload or sort left the element dirty.
    UIUtils.performUITask(new Runnable() {
      @Override
      public void run() {
        initEditor(getDocument(), data);
        table.doSortByColumn();
        storeEditor(data);
      }
    });
  }

}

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
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.ui.editor.FSRichTextTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Element class for data table elements.
 *
 */
public class TableElement extends Element {
    /** The table. */
    protected FSRichTextTable table;
    /** The editor panel. */
    protected JPanel editorPanel;

    /**
     * Constructs a TableElement with the specified topic and document.
     *
     * @param topic    the topic data used to create this element
     * @param document the document in which this element is contained
     */
    public TableElement(DataTree topic, Document document) {
        // Creation and configuration run in this order and are protected so subclasses can replace
        // any step; configureTable and configureEditorPanel rely on the fields the create steps
        // set.
        super(topic, document);
        createTable();
        configureTable();
        createEditorPanel();
        configureEditorPanel();
    }

    /**
     * Creates the table editor.
     */
    protected void createTable() {
        table = new FSRichTextTable();
    }

    /**
     * Configures the table editor.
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
     * Creates the table editor panel.
     */
    protected void createEditorPanel() {
        editorPanel = new BorderPanel(10, 10, new Component[] { table });
    }

    /**
     * Configures the table editor panel.
     */
    protected void configureEditorPanel() {
        editorPanel.setOpaque(false);
    }

    /**
     * Gets the rich text table editor.
     *
     * @return the rich text table editor
     */
    @Override
    public FSRichTextTable getRichTextTable() {
        return table;
    }

    /**
     * Returns null.
     */
    @Override
    public JPanel getConfigurationPanel() {
        return null;
    }

    /**
     * Returns the JPanel to use for the editor view.
     *
     * @return the editor view panel
     */
    @Override
    public JPanel getEditorPanel() {
        return editorPanel;
    }

    /**
     * Initializes the configuration view with data from the specified DataTree.
     *
     */
    @Override
    public void initConfiguration(DataTree config) {
    }

    /**
     * Stores data from the configuration view in the specified DataTree.
     *
     */
    @Override
    public void storeConfiguration(DataTree config) {
    }

    /**
     * Loads default data for the element.
     *
     */
    @Override
    protected void preprocessDefaults(StatProcessor processor, DataTree defaults) {
        if (defaults.isEmpty()) {
            // A new element gets a blank 4 row by 6 column table as its default.
            ArrayList2D<String> datatable = loadTable(defaults, 4, 6);
            storeTable(defaults, datatable);
        }
        // Data items are cached before defaults are filled in; postprocessDefaults clears that
        // cache afterwards.
        cacheDataItems(processor, defaults, getFullDocument(defaults));
    }

    /**
     * Permits the element to update after the data table is fully loaded from
     * injected data items.
     *
     */
    @Override
    public void postprocessDefaults(DataTree defaults, StatProcessor processor) {
        try {
            // Defaults are sorted only after injected data items fill the table, so the sort sees
            // the final values; the query cache is cleared even if sorting fails.
            ArrayList2D<String> datatable = loadTable(defaults, 4, 6);
            sortTableData(defaults, datatable);
            storeTable(defaults, datatable);
        } finally {
            processor.clearQueryCache();
        }
    }

    /**
     * Loads the ArrayList2D from the DataTree.
     *
     * @param data     the DataTree instance
     * @param defRows  the default number of rows if the element has no table data
     * @param defCols  the default number of columns if the element has no table
     *                 data
     * @return the table loaded from the DataTree
     */
    protected ArrayList2D<String> loadTable(DataTree data, int defRows, int defCols) {
        String[] tdata = DataTree.getStringArray(data, "table", null);
        ArrayList2D<String> datatable = null;
        // Fewer than 3 entries cannot hold a table, since the first two are the row and column
        // counts; such data, or none at all, is replaced by a blank table of the given size.
        if (tdata == null || tdata.length < 3) {
            // table data is needed but was not loaded - create it now
            datatable = new ArrayList2D<String>(defRows, defCols, "");
        } else
            datatable = new ArrayList2D<String>(tdata);
        return datatable;
    }

    /**
     * Stores the table data in the specified DataTree.
     *
     * @param data      the DataTree instance
     * @param datatable the table
     */
    protected void storeTable(DataTree data, ArrayList2D<String> datatable) {
        data.put("table", datatable.toStringArray());
        data.put("rowCount", datatable.getRowCount());
        data.put("colCount", datatable.getColumnCount());
    }

    /**
     * Sorts data in the table if the table is set to sort by a specific column.
     *
     * @param data      the DataTree instance
     * @param datatable the table
     */
    protected void sortTableData(DataTree data, ArrayList2D<String> datatable) {
        // -1 means no sort column. When the column header is included, the first row is passed as
        // 1 so the header stays on top.
        final int sortColumn = data.getInteger("sortColumn", -1);
        if (sortColumn != -1) {
            final boolean sortDescending = data.getBoolean("sortDescending");
            datatable.sortRows(new Comparator<String>() {
                @Override
                public int compare(String e1, String e2) {
                    RichTextTable.SmartSortValue v1 = new RichTextTable.SmartSortValue(e1);
                    RichTextTable.SmartSortValue v2 = new RichTextTable.SmartSortValue(e2);
                    // Descending order just swaps the arguments, so SmartSortValue decides how
                    // numbers and text compare in both directions.
                    return sortDescending ? v2.compareTo(v1) : v1.compareTo(v2);
                }
            }, sortColumn, data.getBoolean("includeColHeader", true) ? 1 : 0);
        }
    }

    /**
     * Updates the StatProcessor with all current default data values.
     *
     * @param data      the data of this element
     * @param document  the Document instance containing this element
     * @param progress  the progress window for keeping the user informed
     * @param promptUser the flag indicating whether to prompt the user if the definition cannot be updated
     * @param processor the StatProcessor instance used for update queries
     */
    @Override
    public void updateStats(DataTree data, Document document, ProgressWindow.Status progress, boolean promptUser, StatProcessor processor) {
        try {
            // Data items are cached from the defaults before the base update runs its queries, and
            // the cache is always cleared after, even on failure.
            cacheDataItems(processor, getDefaults(), document);
            super.updateStats(data, document, progress, promptUser, processor);
        } finally {
            processor.clearQueryCache();
        }
    }

    /**
     * Initializes the editor with data from the specified DataTree.
     *
     */
    @Override
    public void initEditor(Document document, DataTree data) {
        super.initEditor(document, data);

        ArrayList2D<String> datatable = loadTable(data, 4, 6);
       
        Integer[] widths = DataTree.getIntegerArray(data, "colWidths", null);
        // Saved widths are used only if there is one per column; otherwise every column gets 75,
        // for example six widths of 75 for the default 6 column table.
        if (widths == null || widths.length != datatable.getColumnCount()) {
            widths = new Integer[datatable.getColumnCount()];
            for (int c = 0; c < widths.length; c++)
                widths[c] = 75;
        }
        table.setTable(datatable, widths);
        table.setColHeader(DataTree.getBoolean(data, "includeColHeader", true));
        table.setRowHeader(DataTree.getBoolean(data, "includeRowHeader", true));
        table.setSortColumn(DataTree.getInteger(data, "sortColumn", -1));
        table.setSortDescending(DataTree.getBoolean(data, "sortDescending", false));

        // Loading the table can fire change events that mark the element dirty, so the flag is
        // reset once loading finishes.
        setDirty(false);
    }

    /**
     * Stores data from the editor in the specified DataTree.
     *
     */
    @Override
    public void storeEditor(DataTree data) {
        // Only an edited table is written back, and all table settings are saved together so
        // counts, widths and sort settings stay consistent with the cells.
        if (isDirty() && data != null) {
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

    /**
     * Determines whether the element is empty.
     *
     * @return true if the element contains no data
     * @return false if the element contains element-specific data
     */
    @Override
    public boolean isEmpty(DataTree data, DataTree defaults) {
        if (super.isEmpty(data, defaults))
            return true;
        // See whether table data matches default data.
        // Table size can be different, in which case
        // its also non-empty.
        String[] table = data.getStringArray("table");
        String[] defTable = defaults != null ? defaults.getStringArray("table") : null;
        if (table == null)
            return true;
        // With no default table, every cell counts as a change, so only the text check can make
        // the element non-empty.
        if (defTable == null)
            defTable = new String[0];
        boolean hasChanges = false;
        if (table.length != defTable.length)
            hasChanges = true;
        boolean hasText = false;
        // skip first two items as they are the current row/col count
        for (int i = 2; i < table.length; i++) {
            if (table[i] != null) {
                if (i >= defTable.length || !table[i].equals(defTable[i]))
                    hasChanges = true;
                if (!"".equals(HtmlEditor.makePlainText(table[i]).trim()))
                    hasText = true;
            }
        }

        // The element is non-empty only if it both differs from the defaults and has visible text,
        // so a table holding only blank cells is always empty.
        return !(hasText && hasChanges);
    }

    /**
     * Retrieves a template primitive for this element.
     *
     * @param template the template
     * @return the template primitive
     */
    @Override
    public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
        return template.getTableElementById(id);
    }

    /**
     * Retrieves a template primitive class for this element.
     *
     * @return the template primitive class
     */
    @Override
    public Class<? extends Primitive> getPrimitiveClass() {
        return Table.class;
    }

    /**
     * Gets the default print topic type for the element.
     *
     * @return the default print topic type for the element
     */
    @Override
    public String getPrintTopicType() {
        return "table";
    }

    /**
     * Determines whether the element has a table.
     *
     * @return true if the element has a table
     */
    @Override
    public boolean hasTable() {
        return true;
    }

    /**
     * Notifies the element that the user has selected it for editing. For some
     * elements, the editor pane can be selected for input immediately. For other
     * elements, a subpane may need to be selected to assure that the first pane is
     * displayed.
     */
    @Override
    public void notifySelected() {
        table.requestFocusInWindow();
    }

    /**
     * Returns a non-null list of JEditorPanes used by the element.
     *
     * @return a non-null list of JEditorPanes used by the element
     */
    @Override
    public List<JEditorPane> getEditorPanes() {
        List<JEditorPane> panes = new ArrayList<JEditorPane>();
        table.listEditorPanes(panes);
        return panes;
    }

    /**
     * Updates data items and refreshes the sorted table data.
     */
    @Override
    public void updateDataItems(StatProcessor processor, final DataTree data, Document doc) {
        super.updateDataItems(processor, data, doc);
        // The editor refresh runs as a UI task: the table is reloaded from the updated data,
        // sorted by its sort column, then saved back so the stored cells match the sorted view.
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

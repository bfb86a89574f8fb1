/*
 * Builds a per-player statistics table from a two-row template (header plus one pattern row) held
 * in the topic defaults. preprocessDefaults turns the pattern row into one row per player listed
 * by the document. postprocessDefaults then drops rows with no values, applies the filter, sorts,
 * cuts the table to the top or bottom N, and clears the query cache. playerColumn is set in the
 * first pass and read in the second, so the two passes must run in that order on the same
 * instance. Configuration stores the filter and the "Show" limit. Update Stats can rebuild the
 * table after asking the user.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.filter.TableFilter;
import com.wellarel.fastscout.elements.filter.TableFilterDialog;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.topics.TopicDefaultsDialog;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PlayerTableElement extends TableElement
{
    /**
     * The three choices of the limitEnd combo box; index 0 ("All") turns the limit off.
     */
    private static final String ALL = "All";
    private static final String FIRST = "Top";
    private static final String LAST = "Bottom";

    /**
     * Set from the stored configuration in initConfiguration; postprocessDefaults applies it to
     * every rebuilt table.
     */
    TableFilter filter;
    JComboBox limitEnd = new JComboBox(new String[] { ALL, FIRST, LAST });
    /**
     * Row limits as counts or percentages of the data rows; index -1 means no limit is picked.
     */
    JComboBox limitChoice = new JComboBox(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "25%", "50%" });

    public PlayerTableElement(DataTree topic)
    {
        super(topic);
        limitEnd.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Choosing "All" disables the count box and clears its selection, so
                // postprocessDefaults skips the limit.
                limitChoice.setEnabled(limitEnd.getSelectedIndex() != 0);
                if (!limitChoice.isEnabled()) limitChoice.setSelectedIndex(-1);
            }
        });
        // Selecting the index that is already selected fires no item event, so the count box is
        // cleared and disabled by hand below.
        limitEnd.setSelectedIndex(0);
        limitChoice.setSelectedIndex(-1);
        limitChoice.setEnabled(false);
    }

    @Override
    public JPanel getDefaultsPanel()
    {
        // Only the header row and the pattern row are edited as defaults.
        table.setFixedRowCount(2);
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
        {
            // The toolbar is changed on a later event-queue turn. If no TopicDefaultsDialog
            // contains the editor panel at that time, nothing is added.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    TopicDefaultsDialog tdd = GraphicsUtil.getComponentAncestor(TopicDefaultsDialog.class, editorPanel);
                    if (tdd != null)
                    {
                        tdd.getToolbar().addSpacer();
                        tdd.getToolbar().add(new HoverButton("Filter", Resources.createImageIcon("images/view_filter_32.png"), new AbstractAction()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                TableFilterDialog tfd = new TableFilterDialog(ApplicationFrame.getInstance(), filter, table);
                                // A null result from the dialog keeps the current filter.
                                if (tfd.getFilter() != null) filter = tfd.getFilter();
                            }
                        }, false));
                        tdd.getToolbar().add(new FlowPanel(0, 2, 2, new Object[] { "Show:", limitEnd, limitChoice }));
                    }
                }
            });
        }
        return editorPanel;
    }

    /**
     * Column of the first template cell that held ${player}; postprocessDefaults skips it when
     * deciding whether a row has any values.
     */
    int playerColumn = -1;

    @Override
    public void preprocessDefaults(DataTree defaults)
    {
        String[] tdata = defaults.getStringArray("table");
        ArrayList2D<String> datatable = null;
        // A stored table with fewer than three entries is replaced by a blank two-row, six-column
        // template.
        if (tdata != null && tdata.length >= 3) datatable = new ArrayList2D<String>(tdata);
        else datatable = new ArrayList2D<String>(2, 6, "");
        Document document = getDocument(defaults);
        // Player data items are cached before the rows are built.
        cacheDataItems(defaults, document);
        // Each player gets a new row at the bottom, copied from template row 1, so player rows
        // keep the document's listing order.
        for (String name : document.listPlayers(null, false, false))
        {
            int r = datatable.getRowCount();
            datatable.insertRowAt(r);
            for (int c = 0; c < datatable.getColumnCount(); c++)
            {
                String html = datatable.get(1, c);
                // ${player} becomes the player name in every cell, but only the first such column
                // is kept in playerColumn.
                if (html.indexOf("${player}") != -1)
                {
                    html = html.replace("${player}", name);
                    if (playerColumn == -1) playerColumn = c;
                }

                int start = -1;
                // Every span tag with a sql attribute gets "$player=<name>" added to the end of
                // its attribute value. i is the index of the value's closing quote in the whole
                // cell, because b is measured from the tag start. The closing quote is searched
                // for from a+8, two characters into the value.
                while ((start = html.indexOf("<span ", start + 1)) != -1)
                {
                    String tag = html.substring(start, html.indexOf(">", start) + 1);
                    int a = tag.indexOf(" sql=\"");
                    int b = tag.indexOf("\"", a + 8);
                    if (a > 0 && b > 0 && a != b)
                    {
                        int i = start + b;
                        html = html.substring(0, i) + "$player=" + name + html.substring(i);
                    }
                }
                datatable.set(r, c, html);
            }
        }
        // The pattern row is removed once all player rows are built, leaving the header at row 0
        // followed by the player rows.
        datatable.deleteRowAt(1);

        defaults.put("table", datatable.toStringArray());
        defaults.put("rowCount", datatable.getRowCount());
        defaults.put("colCount", datatable.getColumnCount());
    }

    @Override
    public void postprocessDefaults(DataTree defaults)
    {
        try
        {
            String[] tdata = defaults.getStringArray("table");
            ArrayList2D<String> datatable = null;
            if (tdata != null && tdata.length >= 3) datatable = new ArrayList2D<String>(tdata);
            else datatable = new ArrayList2D<String>(2, 6, "");

            // Walks from the last row up to row 1, so row 0 is never removed and deletions do not
            // shift rows still to be checked. A row is removed when every cell outside the player
            // column contains "--".
            for (int r = datatable.getRowCount() - 1; r > 0; r--)
            {
                boolean na = true;
                for (int c = 0; c < datatable.getColumnCount(); c++)
                    if (datatable.get(r, c).indexOf("--") == -1 && c != playerColumn)
                    {
                        na = false;
                        break;
                    }
                if (na) datatable.deleteRowAt(r);
            }

            final Boolean hasHeader = defaults.getBoolean("includeColHeader", true);

            // The filter sees whether row 0 is a header.
            filter.filter(datatable, hasHeader);

            final int sortColumn = defaults.getInteger("sortColumn", -1);
            final boolean sortDesc = defaults.getBoolean("sortDescending", false);
            // Rows are sorted by their smart-sort values in sortColumn, ascending unless
            // sortDescending is set. The header row is left in place when there is one.
            if (sortColumn != -1) datatable.sortRows(new Comparator<String>()
            {
                public int compare(String o1, String o2)
                {
                    RichTextTable.SmartSortValue v1 = new RichTextTable.SmartSortValue(o1), v2 = new RichTextTable.SmartSortValue(o2);
                    return sortDesc ? v2.compareTo(v1) : v1.compareTo(v2);
                }
            }, sortColumn, hasHeader ? 1 : 0);
            if (limitEnd.getSelectedIndex() > 0 && limitChoice.getSelectedIndex() >= 0)
            {
                // Percentages round to the nearest row: with 10 data rows and "25%", keep =
                // (int)(0.5 + 10*25/100.0) = 3, and a header makes it 4 rows in total.
                int rows = datatable.getRowCount() - (hasHeader ? 1 : 0);
                String limit = limitChoice.getSelectedItem().toString();
                int keep;
                if (limit.contains("%"))
                    keep = (int) (0.5 + rows * Integer.parseInt(limit.replace("%", "")) / 100.0);
                else
                    keep = Integer.parseInt(limit);
                if (hasHeader) keep++;
                // "Top" cuts rows from the end of the sorted table. "Bottom" cuts the first data
                // row again and again, so the last rows are the ones kept.
                if (limitEnd.getSelectedItem().equals(FIRST))
                {
                    while (datatable.getRowCount() > keep)
                        datatable.deleteRowAt(datatable.getRowCount() - 1);
                }
                else
                {
                    while (datatable.getRowCount() > keep)
                        datatable.deleteRowAt(hasHeader ? 1 : 0);
                }
            }
            defaults.put("table", datatable.toStringArray());
            defaults.put("rowCount", datatable.getRowCount());
            defaults.put("colCount", datatable.getColumnCount());
        }
        finally
        {
            // The statistics query cache is cleared even when rebuilding the table throws.
            Query.clearQueryCache();
        }
    }

    @Override
    public void updateStats(DataTree data, Document document, ProgressWindow.Status progress)
    {
        // The flag in the shared progress status carries a "Yes to All" answer to every later
        // player table in the same update.
        boolean proceed = progress.get("PlayerTableElement.updateStats") != null;
        if (!proceed)
        {
            // The default button is index 1, "Yes to All".
            int ans = JOptionPane.showOptionDialog(ApplicationFrame.getInstance(), "<html>"
                        + getTopic().getString("configuration.name")
                        + " is a Player Table.  Update Stats <br>will completely rebuild the table content.<br><br>"
                        + "Do you want to Update this topic?",
                        "Update Stats", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, new String[] { "Yes", "Yes to All", "No", "Cancel" }, 1);
            // answers are indexes into the option labels
            switch (ans)
            {
                case 0:
                    proceed = true;
                    break;
                case 1:
                    progress.put("PlayerTableElement.updateStats", true);
                    proceed = true;
                    break;
                case 3:
                    // "Cancel" ends the whole update run, not just this topic, while No or closing
                    // the dialog only skips this topic.
                    progress.setCancel(true);
                    return;
                default:
                    break;
            }
        }
        // "No" (index 2) or closing the dialog (-1) leaves proceed false, and the topic's data
        // stays as it was.
        if (proceed) restoreDefaults(data, document, progress);
    }

    @Override
    public Action getAction(int id)
    {
        // Action ids 0 and 1 both map to the one rebuild action; any other id has no action.
        switch (id)
        {
            case 0:
            case 1:
                return actions[0];
            default:
                return null;
        }
    }

    /**
     * Static, so every player table shares the same rebuild action; it runs a restore-defaults
     * action labelled "rebuild the table".
     */
    private static Action[] actions = { new AbstractAction("Rebuild Table")
    {
        public void actionPerformed(ActionEvent e)
        {
            new RestoreDefaultsAction("rebuild the table").actionPerformed(e);
        }
    } };

    @Override
    public Action[] getActions()
    {
        return actions;
    }

    @Override
    public void initConfiguration(DataTree config)
    {
        super.initConfiguration(config);
        filter = new TableFilter(config.getDataTree("filter"));
        limitEnd.setSelectedItem(config.getString("limitEnd", ALL));
        // The stored limit is an index into limitChoice, so -1 clears the count.
        limitChoice.setSelectedIndex(config.getInteger("limit", -1));
    }

    @Override
    public void storeConfiguration(DataTree config)
    {
        super.storeConfiguration(config);
        filter.storeFilter(config.putDataTree("filter"));
        // limitEnd is stored as its label and limitChoice as its index, matching how
        // initConfiguration reads them back.
        config.put("limitEnd", limitEnd.getSelectedItem());
        config.put("limit", limitChoice.getSelectedIndex());
    }

    @Override
    public void initDefaults(DataTree data)
    {
        super.initDefaults(data);
        // Rows beyond the header and pattern row are dropped, since those two rows are all the
        // defaults editor works with.
        while (table.getRowCount() > 2)
            table.deleteRowAt(table.getRowCount() - 1);
    }
    
    @Override
    public boolean isEmpty(DataTree data, DataTree defaults)
    {
        if (super.isEmpty(data, defaults)) return true;
        // After the base check, a table with no data rows is empty: rowCount 1 with a header, or 0
        // without.
        return data.getInteger("rowCount", 0) <= (data.getBoolean("includeColHeader", true) ? 1 : 0);
    }
}

/*
 * Shows an ordered list of playbooks from the last FastDraw project in a table the user can
 * reorder, extend and prune, and stores only their UUIDs. The table model reads the shared
 * `playbooks` list directly. Every edit path (drag reorder, add, remove) changes that list,
 * refreshes the model and marks the element dirty. initEditor rebuilds the list from stored UUIDs
 * against the current project and clears the dirty flag. storeEditor writes the UUIDs back in
 * table order. The element has no configuration panel and no print primitive.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.RowDraggableJTable;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.fastdraw.PlaybookSelectorDialog;
import com.wellarel.fastscout.fastdraw.ProjectManager;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class PlaybookElement extends Element
{
    /**
     * Both link buttons sit in a flow panel under the table's scroll pane.
     */
    LinkButton addBooks = new LinkButton("Add Playbooks...");
    LinkButton rmBooks = new LinkButton("Remove Selected Playbooks");
    /**
     * The one source of rows for the table model; it can be replaced as a whole on reorder, so
     * code must read the field each time and not keep a copy.
     */
    List<Playbook> playbooks = new ArrayList<Playbook>();
    /**
     * Four read-only columns: title (column 0 and any index not listed), folder, chapter count and
     * play count.
     */
    AbstractTableModel playbookTableModel = new AbstractTableModel()
    {
        @Override
        public int getColumnCount()
        {
            return 4;
        }

        @Override
        public int getRowCount()
        {
            return playbooks.size();
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            switch (column)
            {
                case 1:
                    // The folder is the playbook path, trimmed, with each tab shown as a
                    // backslash.
                    return playbooks.get(row).getPath().trim().replace('\t', '\\');
                case 2:
                    // size() gives the chapter count, turned into a string for display.
                    return String.valueOf(playbooks.get(row).size());
                case 3:
                    return playbooks.get(row).getPlayCount();
                default:
                    return playbooks.get(row).getTitle();
            }
        }

        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
                case 1:
                    return "Folder";
                case 2:
                    return "# Chapters";
                case 3:
                    return "# Plays";
                default:
                    return "Title";
            }
        }
    };
    JTable table = new RowDraggableJTable(playbookTableModel)
    {
        @Override
        public void notifyRowsReordered(int[] selectedRows, int dropLocation, int[] reorderedIndexes, int sel1, int sel2)
        {
            // Builds a new list in the order the drag produced: new row n holds the playbook that
            // was at reorderedIndexes[n]. For example, indexes {2,0,1} move the third playbook to
            // the top.
            List<Playbook> reorderedPlaybooks = new ArrayList<Playbook>();
            for (int i : reorderedIndexes)
                reorderedPlaybooks.add(playbooks.get(i));
            playbooks = reorderedPlaybooks;
            playbookTableModel.fireTableDataChanged();
            // The refresh clears the selection, so the moved rows are selected again from sel1 to
            // sel2.
            getSelectionModel().setSelectionInterval(sel1, sel2);
            // The outer element's setDirty is named here because the code runs inside the
            // anonymous table.
            PlaybookElement.this.setDirty(true);
        }

        @Override
        public String toString(int row)
        {
            return playbooks.get(row).getTitle();
        }
    };
    JScrollPane scroll = new JScrollPane(table);
    JPanel editorPanel = new BorderPanel(new Component[] { scroll, new FlowPanel(0, 10, 0, new Object[] { addBooks, rmBooks }) });

    public PlaybookElement(DataTree topic)
    {
        super(topic);
        table.setGridColor(Color.lightGray);
        addBooks.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Playbooks can only be picked from the last FastDraw project; without one the
                    // user gets an error and nothing changes.
                    Project project = ProjectManager.getLastFastDrawProject();
                    if (project == null)
                    {
                        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Could not locate FastDraw data file.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    PlaybookSelectorDialog psd = new PlaybookSelectorDialog(ApplicationFrame.getInstance(), project);
                    // The dialog's selectedPlaybook is read once its constructor returns; null
                    // leaves the list and the dirty flag unchanged.
                    if (psd.selectedPlaybook != null)
                    {
                        playbooks.add(psd.selectedPlaybook);
                        playbookTableModel.fireTableDataChanged();
                        setDirty(true);
                    }
                }
                catch (Exception x)
                {
                    // Any failure while finding the project or picking a playbook goes to the
                    // shared unhandled-exception handler, not to the caller.
                    new UnhandledExceptionHandler().uncaughtException(x);
                }
            }
        });
        rmBooks.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length == 0)
                    return;
                // Rows are removed from the highest selected index down. JTable returns selected
                // rows in ascending order, so earlier removals do not shift the indexes still to
                // be removed.
                for (int i = rows.length - 1; i >= 0; i--)
                {
                    playbooks.remove(rows[i]);
                }
                playbookTableModel.fireTableDataChanged();
                setDirty(true);
            }
        });
    }

    @Override
    public JPanel getConfigurationPanel()
    {
        return null;
    }

    @Override
    public JPanel getEditorPanel()
    {
        return editorPanel;
    }

    @Override
    public void initConfiguration(DataTree config)
    {
    }

    @Override
    public void storeConfiguration(DataTree config)
    {
    }

    /**
     * DataTree key for the ordered array of playbook UUIDs, used for reading, writing, defaults
     * and the emptiness check.
     */
    public static final String PLAYBOOKIDS = "playbookids";

    @Override
    public void initEditor(Document document, DataTree data)
    {
        super.initEditor(document, data);
        playbooks.clear();
        String[] playbookids = data.getStringArray(PLAYBOOKIDS);
        Project fdProject = ProjectManager.getLastFastDrawProject();
        // Without a FastDraw project the list stays empty and the element is marked clean.
        if (fdProject == null)
        {
            playbookTableModel.fireTableDataChanged();
            setDirty(false);
            return;
        }
        fdProject.getPlaybooks();
        // A missing UUID array loads as an empty list.
        if (playbookids != null)
            for (String uuid : playbookids)
            {
                Playbook p = fdProject.getPlaybookByUUID(uuid);
                if (p == null)
                {
                    // An unknown UUID becomes a placeholder playbook that keeps the same UUID, so
                    // it shows as "Could not locate playbook" and is written back unchanged by
                    // storeEditor.
                    p = new Playbook(fdProject);
                    p.setUUID(uuid);
                    p.setTitle("Could not locate playbook");
                }
                playbooks.add(p);
            }
        playbookTableModel.fireTableDataChanged();
        setDirty(false);
    }

    @Override
    public void storeEditor(DataTree data)
    {
        // Nothing is written unless an edit set the dirty flag, so loading alone never rewrites
        // the stored ids.
        if (!isDirty()) return;
        String[] playbookids = new String[playbooks.size()];
        for (int i = 0; i < playbookids.length; i++)
            playbookids[i] = playbooks.get(i).getUUID();
        data.put(PLAYBOOKIDS, playbookids);
    }

    @Override
    protected void preprocessDefaults(DataTree defaults)
    {
        // Empty defaults get an empty UUID array.
        if (defaults.isEmpty())
            defaults.put(PLAYBOOKIDS, new String[0]);
    }

    @Override
    public boolean isEmpty(DataTree data, DataTree defaults)
    {
        // Only the data is checked; defaults are ignored and the base check is not called. A null
        // tree, a missing array or a zero-length array all count as empty.
        if (data == null) return true;
        String[] playbookids = data.getStringArray(PLAYBOOKIDS);
        return playbookids == null || playbookids.length == 0;
    }

    @Override
    public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id)
    {
        // Playbooks have no print primitive, so this, getPrimitiveClass and getPrintTopicType all
        // return null.
        return null;
    }

    @Override
    public Class<? extends Primitive> getPrimitiveClass()
    {
        return null;
    }

    @Override
    public String getPrintTopicType()
    {
        return null;
    }

    @Override
    public List<JEditorPane> getEditorPanes()
    {
        // No rich-text panes exist here, so a new empty list is returned.
        return new ArrayList<JEditorPane>(); 
    }
}

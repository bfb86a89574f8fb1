/*
 * Keeps an ordered list of plays as a document element, shown in a table where the user can add
 * plays from a FastDraw project, remove selected rows, or drag rows into a new order. The
 * element's data holds only the plays' UUID strings under PLAYIDS. initEditor turns those strings
 * back into plays from the last FastDraw project. storeEditor writes the table order back as
 * UUIDs, but only when an edit has set the dirty flag. The configuration panel separately records
 * the column count and the new-line option.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.RowDraggableJTable;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayRef;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.fastdraw.PlaySelectorDialog;
import com.wellarel.fastscout.fastdraw.ProjectManager;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.print.template.Plays;
import com.wellarel.fastscout.stats.StatProcessor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Document element for FastDraw play sets.
 *
 */
public class PlaysElement extends Element {
    /**
     * Four-column is preselected here. The constructor then puts the four buttons in one group, so
     * selecting one deselects the others.
     */
    JRadioButton columns1RadioButton = new JRadioButton("1 column", false);
    JRadioButton columns2RadioButton = new JRadioButton("2 column", false);
    JRadioButton columns3RadioButton = new JRadioButton("3 column", false);
    JRadioButton columns4RadioButton = new JRadioButton("4 column", true);
    ButtonGroup columnsGroup = new ButtonGroup();
    JCheckBox lineCheckBox = new JCheckBox("Start each play on a new line", false);

    LinkButton addPlays = new LinkButton("Add Plays...");
    LinkButton rmPlays = new LinkButton("Remove Selected Plays");

    /**
     * The table model and every handler read this list through the field each time, because a drag
     * reorder replaces it with a new list.
     */
    List<Play> plays = new ArrayList<Play>();
    /**
     * Column 0 is the name, 1 the team, 2 the series and 3 the season.
     */
    AbstractTableModel playsTableModel = new AbstractTableModel() {
        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public int getRowCount() {
            return plays.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int colIndex) {
            // Any exception while reading a play's attributes shows as an empty cell instead of
            // breaking table painting.
            try {
                switch (colIndex) {
                case 1:
                    return plays.get(rowIndex).getTeam().getText();
                case 2:
                    return plays.get(rowIndex).getSeries().getText();
                case 3:
                    return SeasonComboBox.getLabel(plays.get(rowIndex).getSeason());
                default:
                    return plays.get(rowIndex).getName();
                }
            } catch (Exception x) {
                return "";
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
            case 1:
                return "Team";
            case 2:
                return "Series";
            case 3:
                return "Season";
            default:
                return "Name";
            }
        }
    };
    JTable table = new RowDraggableJTable(playsTableModel) {
        // Builds a new list in the order given by reorderedIndexes. For example, [2, 0, 1] makes
        // the third play first. It then refreshes the table, restores the selection over
        // sel1..sel2 and marks the element as edited.
        public void notifyRowsReordered(int[] selectedRows, int dropLocation, int[] reorderedIndexes, int sel1, int sel2) {
            List<Play> reorderedPlays = new ArrayList<Play>();
            for (int i : reorderedIndexes) {
                reorderedPlays.add(plays.get(i));
            }
            plays = reorderedPlays;
            playsTableModel.fireTableDataChanged();
            getSelectionModel().setSelectionInterval(sel1, sel2);
            setDirty(true);
        }

        public String toString(int row) {
            return plays.get(row).getName();
        }
    };
    JScrollPane scroll = new JScrollPane(table);

    JPanel configurationPanel = new LeftSidePanel(new Object[] { 0, 0, false, "Number of columns across page:",
            columns1RadioButton, columns2RadioButton, columns3RadioButton, columns4RadioButton, 10, lineCheckBox, 10 });

    JPanel editorPanel = new BorderPanel(new Component[] { scroll,
            new FlowPanel(new Object[] { 0, 10, 0, addPlays, rmPlays }) });

    /**
     * Data key holding the String array of play UUIDs, in table order.
     */
    public static final String PLAYIDS = "playids";

    /**
     * Create the element for the given topic and document.
     *
     * @param topic the topic instance
     * @param document the document instance
     */
    public PlaysElement(DataTree topic, Document document) {
        super(topic, document);

        table.setGridColor(Color.lightGray);

        // The group allows at most one selected button, so the conditional chain in
        // storeConfiguration finds a single answer.
        columnsGroup.add(columns1RadioButton);
        columnsGroup.add(columns2RadioButton);
        columnsGroup.add(columns3RadioButton);
        columnsGroup.add(columns4RadioButton);

        addPlays.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // With no FastDraw project available, an error dialog is shown and the list is
                    // left unchanged.
                    Project project = ProjectManager.getLastFastDrawProject();
                    if (project == null) {
                        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Could not locate FastDraw data file.",
                                Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    PlaySelectorDialog psd = new PlaySelectorDialog(ApplicationFrame.getInstance(), project);
                    // Plays are added only when the dialog was confirmed. They go on the end of
                    // the list, and duplicates are not filtered out.
                    if (psd.ok) {
                        plays.addAll(psd.viewer.getSelectedPlays());
                        playsTableModel.fireTableDataChanged();
                        setDirty(true);
                    }
                } catch (Exception x) {
                    // Exceptions go to the shared handler so they do not propagate out of the
                    // button listener.
                    new UnhandledExceptionHandler().uncaughtException(x);
                }
            }
        });

        rmPlays.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] rows = table.getSelectedRows();
                if (rows.length == 0) {
                    return;
                }
                // Removes from the last selected index back to the first, since JTable returns
                // selected rows in ascending order. With rows [1, 3], row 3 goes first. Removing
                // row 1 first would shift the old row 3 down to index 2.
                for (int i = rows.length - 1; i >= 0; i--) {
                    plays.remove(rows[i]);
                }
                playsTableModel.fireTableDataChanged();
                setDirty(true);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public JPanel getConfigurationPanel() {
        return configurationPanel;
    }

    /** {@inheritDoc} */
    @Override
    public JPanel getEditorPanel() {
        return editorPanel;
    }

    /** {@inheritDoc} */
    @Override
    public void initConfiguration(DataTree config) {
        lineCheckBox.setSelected(config.getBoolean("newline", false));
        // A missing value defaults to 4, and any stored value other than 1–3 also falls to the
        // four-column button.
        switch (config.getInteger("numberOfColumns", 4)) {
        case 1:
            columns1RadioButton.setSelected(true);
            break;
        case 2:
            columns2RadioButton.setSelected(true);
            break;
        case 3:
            columns3RadioButton.setSelected(true);
            break;
        default:
            columns4RadioButton.setSelected(true);
            break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void storeConfiguration(DataTree config) {
        config.put("newline", lineCheckBox.isSelected());
        // Maps the selected button back to 1–3, and to 4 when none of the first three is selected.
        config.put("numberOfColumns", columns1RadioButton.isSelected() ? 1
                : columns2RadioButton.isSelected() ? 2 : columns3RadioButton.isSelected() ? 3 : 4);
    }

    /** {@inheritDoc} */
    @Override
    protected void preprocessDefaults(StatProcessor processor, DataTree defaults) {
        // Seeds an empty UUID array only when no defaults exist, so defaults that are already
        // present are kept.
        if (defaults.isEmpty()) {
            defaults.put(PLAYIDS, new String[0]);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initEditor(Document document, DataTree data) {
        super.initEditor(document, data);

        // With a null document the list is left as it was, but the dirty flag is still cleared
        // below.
        if (document != null) {
            Project fdProject = ProjectManager.getLastFastDrawProject();
            // Clearing first means that calling this again replaces the list instead of appending
            // to it.
            plays.clear();

            String[] playids = DataTree.getStringArray(data, PLAYIDS, null);

            // If there is no project or no stored ids, the table stays empty.
            if (fdProject != null && playids != null) {
                for (String uuid : playids) {
                    Play p = fdProject.getPlayByUUID(uuid);
                    // A UUID not found in the project becomes a PlayRef placeholder named "Could
                    // not find play". Its UUID is then written back by storeEditor, so the stored
                    // entry survives.
                    if (p == null) {
                        p = new PlayRef(fdProject, uuid);
                        p.setName("Could not find play");
                    }
                    plays.add(p);
                }
            }
            playsTableModel.fireTableDataChanged();
        }

        // Reset after loading so that filling the table does not count as a user edit.
        setDirty(false);
    }

    /** {@inheritDoc} */
    @Override
    public void storeEditor(DataTree data) {
        // Data is rewritten only after an edit. Each UUID's array index matches its current table
        // row.
        if (isDirty() && data != null) {
            String[] playids = new String[plays.size()];
            for (int i = 0; i < playids.length; i++) {
                playids[i] = plays.get(i).getUUID();
            }
            data.put(PLAYIDS, playids);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmpty(DataTree data, DataTree defaults) {
        // The element counts as empty when there is no data, no PLAYIDS entry, or a zero-length id
        // array.
        if (data == null)
            return true;
        String[] playids = data.getStringArray(PLAYIDS);
        return playids == null || playids.length == 0;
    }

    /** {@inheritDoc} */
    @Override
    public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
        return template.getPlaysElementById(id);
    }

    /** {@inheritDoc} */
    @Override
    public Class<? extends PrimitiveSet> getPrimitiveClass() {
        return Plays.class;
    }

    /** {@inheritDoc} */
    @Override
    public String getPrintTopicType() {
        return "fdPlays";
    }

    /** {@inheritDoc} */
    @Override
    public List<JEditorPane> getEditorPanes() {
        // This element has no rich-text panes, so a new empty list is returned on each call.
        return new ArrayList<JEditorPane>();
    }

}

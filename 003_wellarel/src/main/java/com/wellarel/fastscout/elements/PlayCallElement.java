/*
 * Builds a table topic whose rows are drawn from the plays of the most recent FastDraw project,
 * with a panel for choosing which play fields become columns and which plays are included. The
 * configuration card reads and writes setup keys in the topic's DataTree, and loadPlayCalls uses
 * those keys to refill the table. fieldMap runs parallel to the table columns and records which
 * play field each column shows. PlayCallTable keeps that map aligned when columns are inserted,
 * deleted, copied or pasted. The loading flag stops listeners from reacting while the code itself
 * fills the controls.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JCheckList;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.playbook.ui.PlaybookLibraryCombo;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Constants;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.fastdraw.ProjectManager;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.ui.editor.FSRichTextTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Each column has a field id: negative ids and 0 stand for the built-in play properties, and
 * positive ids are passed straight to Play.getField for flex fields.
 */
public class PlayCallElement extends TableElement implements Constants {
    //----Constants
    private static final int NOTES_IDX            = 0;        // Special FlexField Index

    /**
     * Marks a column that is not bound to any play field; loadPlayCalls leaves such cells blank
     * and later refreshes keep their text.
     */
    private static final int UNKNOWN_IDX          = -1;       // Used when FlexField column is not understood
    private static final int PLAY_NAME_IDX        = -2;       // Special FlexField Index
    private static final int SERIES_IDX           = -3;       // Special FlexField Index
    private static final int FRAME_DESCRIPTION_IDX= -4;       // Special FlexField Index

    static final String PLAY_NAME_FIELD          = "Play Name";
    static final String PLAY_NOTES_FIELD         = "Play Notes";
    static final String SERIES_FIELD             = "Series";
    static final String FRAME_DESCRIPTION_FIELD  = "Frame Description";

    /**
     * These two arrays run in parallel and must stay in the same order, because the first four
     * check-list positions are turned into field ids through STANDARD_FIELD_INDEXES.
     */
    static final String[] STANDARD_FIELDS        = {PLAY_NAME_FIELD, PLAY_NOTES_FIELD, SERIES_FIELD, FRAME_DESCRIPTION_FIELD};
    static final int    [] STANDARD_FIELD_INDEXES= {PLAY_NAME_IDX, NOTES_IDX, SERIES_IDX, FRAME_DESCRIPTION_IDX};

    /**
     * Stored as the team or season filter to mean "use the open document's value", which
     * loadPlayCalls resolves each time it runs.
     */
    static final String CURRENT = "<Current>";

    // FastDraw Call Topic Setup
    static final String SETUP_FIELDS = "setup.fields";      // String[].  List of FlexFields included in the Topic.
    /**
     * Read together with the fields list; its length is matched to the table width before plays
     * are loaded.
     */
    static final String SETUP_COLUMN_MAP = "setup.columnMap";   // Integer[].  Column id or -1 for each Table column.
    static final String SETUP_PLAYBOOK = "setup.playbook";  // String.  The UUID of the Playbook for this Topic.
    static final String SETUP_TEAM = "setup.team";          // String.  The Team selected to filter by.
    static final String SETUP_SEASON = "setup.season";          // String.  The Season selected to filter by.
    static final String SETUP_SERIES = "setup.series";          // String.  The Series selected to filter by.

    //---- Properties
    DataTree currentData;
    /**
     * True while the topic defaults are being edited and there is no document; loading plays is
     * then skipped, and the Current entries show as plain CURRENT.
     */
    boolean isDefaults = false;
    /**
     * Set while configMode or initEditorContents fills the controls, so the item listeners neither
     * mark the topic dirty nor change columns.
     */
    boolean loading = false;

    /**
     * Holds one entry per table column, in column order; doFieldChange and PlayCallTable both
     * depend on the two staying the same length.
     */
    ArrayList<Integer> fieldMap;    // Map of table columns to field
    JCheckList<String> fields = new JCheckList<String>();
    JScrollPane fieldScroll = new JScrollPane(fields);

    JCheckBox filterPlaybook = new JCheckBox("Plays in Playbook ");
    PlaybookLibraryCombo playbookChoice = new PlaybookLibraryCombo();
    JCheckBox filterTeam = new JCheckBox("Team ");
    JComboBox teamChoice = new JComboBox<Object>();
    JCheckBox filterSeason = new JCheckBox("Season ");
    JComboBox seasonChoice = new JComboBox<Object>();
    JCheckBox filterSeries = new JCheckBox("Series ");
    JComboBox seriesChoice = new JComboBox<Object>();

    JInsetPanel northPanel = new BorderPanel();
    private JInsetPanel configCard;
    private FlowPanel editCard;

    /**
     * Writes the filter to the topic, then rebuilds the rows from it; initEditor then shows the
     * edit card if any plays were loaded, or keeps the filter card if none were.
     */
    JButton configOK = new JButton(new AbstractAction("OK") {
        public void actionPerformed(ActionEvent e) {
            ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                storeConfig();
                loadPlayCalls(currentData, false);
                initEditor(getDocument(), currentData);
            } finally {
                ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());
            }
        }
    });

    JButton configCancel = new JButton(new AbstractAction("Cancel") {
        public void actionPerformed(ActionEvent e) {
            editMode();
        }
    });

    /**
     * Asks for confirmation only when rows exist below the header, because the reload replaces
     * every data row.
     */
    private LinkButton refresh = new LinkButton(new AbstractAction("Refresh") {
        public void actionPerformed(ActionEvent e) {
            if (table.getRowCount() > 1) {
                int ans = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                        "<html>Refreshing the FastDraw Play Calls Topic will replace all data currently in the table." +
                        "<br><br>Are you sure you wish to proceed?",
                        "Refresh FastDraw Play Calls",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (ans != JOptionPane.YES_OPTION)
                    return;
            }
            loadPlayCalls(currentData, false);
            initEditor(getDocument(), currentData);
        }
    });

    private LinkButton editConfig = new LinkButton(new AbstractAction("Edit Filter") {
        public void actionPerformed(ActionEvent e) {
            configMode();
        }
    });

    /**
     * The OK and Cancel buttons sit in a panel of their own so that configMode can hide them while
     * defaults are edited.
     */
    private BorderPanel configButtons = new BorderPanel(new Component[]{
            new FlowPanel(1,new Object[]{configOK}),
            null, null, null,
            configCancel});
    private List<Playbook> playbooks;

    /**
     * Fields are initialised before the constructor body, so the filter controls already exist
     * when their listeners are attached. The north panel starts with the filter card; the edit
     * card is only swapped in by editMode.
     */
    public PlayCallElement(DataTree topic) {
        super(topic);

        fieldScroll.setPreferredSize(new Dimension(200,150));
        // The column change is deferred with invokeLater so that it runs after the check list has
        // updated its selection, which doFieldChange then reads.
        fields.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                if (!loading) {
                    final String item = (String) e.getItem();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doFieldChange(item);
                        }
                    });
                }
            }
        });

        final JInsetPanel filterPanel = new MatrixPanel(4, 2, 5, 5,
                new Object[]{
                        filterPlaybook, playbookChoice,
                        filterTeam, teamChoice,
                        filterSeason, seasonChoice,
                        filterSeries, seriesChoice
                });
        playbookChoice.setMaximumSize(new Dimension(350,30));
        ((MatrixLayout)filterPanel.getLayout()).setScaled(false);

        // One listener is shared by all four combo boxes; selection changes made while loading is
        // set are ignored.
        ItemListener dirtyListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!loading)
                    setDirty(true);
            }
        };

        filterPlaybook.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                playbookChoice.setEnabled(filterPlaybook.isSelected());
                setDirty(true);
            }
        });
        playbookChoice.addItemListener(dirtyListener);

        filterTeam.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                teamChoice.setEnabled(filterTeam.isSelected());
                setDirty(true);
            }
        });
        teamChoice.addItemListener(dirtyListener);

        filterSeason.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                seasonChoice.setEnabled(filterSeason.isSelected());
                setDirty(true);
            }
        });
        seasonChoice.addItemListener(dirtyListener);

        filterSeries.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                seriesChoice.setEnabled(filterSeries.isSelected());
                setDirty(true);
            }
        });
        seriesChoice.addItemListener(dirtyListener);

        // Two rows of two cells: the field check list on the first row and the filter controls on
        // the second, with the OK/Cancel buttons below.
        configCard = new BorderPanel(20,20, new Component[]{
                new MatrixPanel(2,2,10,10, new Object[]{
                        new TopPanel(new Object[]{"Fields to Include:"}), fieldScroll,
                        new TopPanel(new Object[]{"Limit To:"}), filterPanel }),
                null, null, configButtons});
        configCard.setInsets(5);
        northPanel.add(configCard);

        // Shown above the table once plays are loaded; it gives access to Refresh and Edit Filter.
        editCard = new FlowPanel(0, 20, 0, new Object[]{refresh, editConfig});
        editorPanel.add(northPanel, BorderLayout.NORTH);
    }

    @Override
    protected void createTable() {
        table = new PlayCallTable();
    }

    /**
     * Adds, reuses, binds or removes the column for one check-list item, to match whether that
     * item is selected.
     */
    private void doFieldChange(String item) {
        int field = fields.getArray().indexOf(item);
        // Flex field positions become ids by subtracting three, so position 4 (the first flex
        // field) gives id 1, and position 1 (Play Notes) gives NOTES_IDX, 0.
        int fieldIndex = field < STANDARD_FIELDS.length ? STANDARD_FIELD_INDEXES[field] :
            field - (STANDARD_FIELDS.length - 1);

        // Any columns added since the map was last set are padded as unbound, so the map can be
        // read for every column.
        while (fieldMap.size() < table.getColumnCount())
            fieldMap.add(UNKNOWN_IDX);

        // A column already bound to the id wins straight away. Otherwise the last unbound column
        // whose header matches the item is used, and the first unbound column with a blank header
        // is kept as a fallback.
        int found = -1, empty = -1;
        for (int c = 0; c < table.getColumnCount(); c++) {
            if (fieldMap.get(c) == UNKNOWN_IDX) {
                if (item.equals(HtmlEditor.makePlainText(table.getText(0, c))))
                    found = c;
                else if (empty == -1 && "".equals(HtmlEditor.makePlainText(table.getText(0, c))))
                    empty = c;
            }else if (fieldMap.get(c) == fieldIndex) {
                found = c;
                break;
            }
        }
        // A selected item gets a column; a deselected one only affects a column that was actually
        // found.
        if (fields.getSelection().contains(item)) {
            if (found == -1) {
                if (empty > -1)
                    found = empty;
                else {
                    found = table.getColumnCount();
                    // The new column's width grows with the label: "Play Name", which is 9
                    // characters, gives 225. PlayCallTable.insertColumnAt adds the matching
                    // unbound map entry.
                    table.insertColumnAt(found, item.length()*25);
                }
                table.setText(0, found, item);
                setDirty(true);
            }
            // Covers a column found by header text alone, and a reused blank column; both are
            // still unbound, so they are tied to the field here.
            if (fieldMap.get(found) == UNKNOWN_IDX) {
                fieldMap.set(found, fieldIndex);
                setDirty(true);
            }
        } else if (found != -1) {
            // Deleting removes the column and its map entry. Keeping it unbinds the column, so its
            // text stays but later refreshes no longer fill it.
            int ans = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                    "Would you like to remove the column '" + item + "' from the table as well?",
                    Commons.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (ans == JOptionPane.YES_OPTION) {
                table.deleteColumnAt(found);
            } else
                fieldMap.set(found, UNKNOWN_IDX);
            setDirty(true);
        }
    }

    /**
     * Swaps the north panel back to the Refresh/Edit Filter links.
     */
    private void editMode() {
        northPanel.removeAll();
        northPanel.add(editCard);
        northPanel.invalidate();
        editorPanel.revalidate();
        // Passes -1 in place of the count of 1 that configMode sets.
        table.setFixedRowCount(-1);
    }

    /**
     * Fills every filter control from the saved setup and shows the filter card. It does nothing
     * when no project is available or the license is below BASIC, or when no topic data is set.
     */
    @SuppressWarnings({"unchecked"})
    private void configMode() {
        Project fdProject = getFastDrawProject();
        if (fdProject == null || currentData == null)
            return;

        // Held until all controls are filled, so that setting selections does not mark the topic
        // dirty or trigger column changes.
        loading = true;

        setupFields(fdProject);

        playbookChoice.refreshModel();
        playbooks = fdProject.getPlaybooks();
        // An empty UUID means no playbook filter. A UUID the project does not know still ticks the
        // filter, and getPlaybookByUUID's result is passed to the combo as it is.
        String selectedPlaybook = currentData.getString(SETUP_PLAYBOOK,"");
        if (!selectedPlaybook.equals("")) {
            Playbook p = fdProject.getPlaybookByUUID(selectedPlaybook);
            playbookChoice.setSelectedItem(p);
            playbookChoice.setEnabled(true);
            filterPlaybook.setSelected(true);
        }else {
            playbookChoice.setSelectedIndex(-1);
            playbookChoice.setEnabled(false);
            filterPlaybook.setSelected(false);
        }

        final List<Object> teams = new ArrayList<Object>();
        teams.addAll(fdProject.getTeamSet().getList());
        // This entry always sits at index 0 and stands for the document's team; its label is
        // worked out when it is drawn. For example, a document team "Hawks" shows as "<Current:
        // Hawks>" if some team's name or full name matches it, and otherwise as "<Current: Hawks -
        // Not Found>".
        teams.add(0, new Object(){
            @Override
            public String toString() {
                if (isDefaults)
                    return CURRENT;
                Document doc = ApplicationFrame.currentDocument();
                String currentDocTeam = doc == null ? "<none>" : doc.getTeam();
                String teamFull = getTeamFullName(currentData, currentDocTeam);
                String result = "<Current: ";
                for (int i = 1; i < teams.size(); i++) {
                    String team = teams.get(i).toString();
                    if (team.equals(currentDocTeam) || team.equals(teamFull)) {
                        return result + team + ">";
                    }
                }
                return result + currentDocTeam + " - Not Found>";
            }
        });
        // The selection is cleared first so that an unmatched saved team leaves nothing selected,
        // even though the filter box stays ticked.
        teamChoice.setModel(new DefaultComboBoxModel(teams.toArray()));
        // An empty string means no team filter. CURRENT selects index 0; any other saved name is
        // matched against each team's text, either the short name or the full name from the stats
        // database.
        String currentTeam = currentData.getString(SETUP_TEAM, "");
        boolean teamFilter = !"".equals(currentTeam);
        teamChoice.setSelectedIndex(-1);
        teamChoice.setEnabled(teamFilter);
        filterTeam.setSelected(teamFilter);
        if (teamFilter) {
            if (!currentTeam.equals(CURRENT)) {
                String teamFull = getTeamFullName(currentData, currentTeam);
                for (int i = 1; i < teams.size(); i++) {
                    if (teams.get(i).toString().equals(currentTeam) || teams.get(i).toString().equals(teamFull)) {
                        teamChoice.setSelectedIndex(i);
                        break;
                    }
                }
            } else
                teamChoice.setSelectedIndex(0);
        }

        final List<Object> seasons = new ArrayList<Object>();
        seasons.addAll(SeasonComboBox.getSeasonsVector(false));
        // Works like the team entry, but it compares seasons by the year that
        // SeasonComboBox.getYear extracts, so a document season is counted as found when any
        // listed season has the same year.
        seasons.add(0, new Object(){
            @Override
            public String toString() {
                if (isDefaults)
                    return CURRENT;
                String currentDocSeason = currentData == null ? "<none>" :
                        Element.getDocument(currentData).getSeason();
                String result = "<Current: " + currentDocSeason;
                if (currentDocSeason != null) {
                    int current = SeasonComboBox.getYear(currentDocSeason);
                    for (int i = 1; i < seasons.size(); i++)
                        if (SeasonComboBox.getYear(seasons.get(i).toString()) == current)
                            return result + ">";
                }
                return result + " - Not Found>";
            }
        });
        seasonChoice.setModel(new DefaultComboBoxModel(seasons.toArray()));
        String currentSeason = currentData.getString(SETUP_SEASON, "");
        boolean seasonFilter = !"".equals(currentSeason);
        seasonChoice.setSelectedIndex(-1);
        seasonChoice.setEnabled(seasonFilter);
        filterSeason.setSelected(seasonFilter);
        if (seasonFilter) {
            if (!currentSeason.equals(CURRENT)) {
                for (int i = 1; i < seasons.size(); i++) {
                    if (seasons.get(i).toString().equals(currentSeason)) {
                        seasonChoice.setSelectedIndex(i);
                        break;
                    }
                }
            } else
                seasonChoice.setSelectedIndex(0);
        }

        // The series list has no Current entry, so its search starts at index 0, unlike the team
        // and season lists.
        List<Object> series = new ArrayList<Object>();
        series.addAll(fdProject.getSeriesSet().getList());
        seriesChoice.setModel(new DefaultComboBoxModel(series.toArray()));
        String currentSeries = currentData.getString(SETUP_SERIES, "");
        boolean seriesFilter = !"".equals(currentSeries);
        seriesChoice.setSelectedIndex(-1);
        seriesChoice.setEnabled(seriesFilter);
        filterSeries.setSelected(seriesFilter);
        if (seriesFilter) {
            for (int i = 0; i < series.size(); i++) {
                if (series.get(i).toString().equals(currentSeries)) {
                    seriesChoice.setSelectedIndex(i);
                    break;
                }
            }
        }

        loading = false;

        northPanel.removeAll();
        northPanel.add(configCard);
        northPanel.invalidate();
        editorPanel.revalidate();

        // Emptiness is checked against the topic defaults, so a table holding only its header row
        // is trimmed back to that row.
        if (isEmpty(currentData, getDefaults())) {
            // An empty topic keeps only its header row while the filter is edited.
            table.setFixedRowCount(-1);
            while (table.getRowCount() > 1)
                table.deleteRowAt(1);
        }
        // Row 0 holds the column headers that doFieldChange writes field names into.
        table.setFixedRowCount(1);
        // Topic defaults are saved through storeDefaults, so OK and Cancel are only offered for a
        // topic in a document.
        configButtons.setVisible(!isDefaults);
    }

    /**
     * Rebuilds the check list as the four standard fields followed by the label of each visible
     * flex field, then restores the saved selection and makes sure each selected field has a bound
     * column. Callers set loading first, so selecting items here does not trigger the deferred
     * listener as well.
     */
    private void setupFields(Project fdProject) {
        if (fdProject == null)
            return;
        fields.removeAll();
        fields.add(STANDARD_FIELDS);
        for (FlexField f : fdProject.flexfields) {
            if (f.isVisible())
                fields.add(f.getLabel());
        }
        fields.clearSelection();
        int i;
        // A saved name that is neither in the list nor the "(1st Frame)" form of Frame Description
        // is added back as a selected entry; no column work is done for it.
        String[] currentFields = currentData.getStringArray(SETUP_FIELDS);
        if (currentFields != null)
            for (String field : currentFields) {
                // A saved "Frame Description (1st Frame)" is treated as Frame Description: that
                // entry is selected and its column handled under that name.
                if ((i = fields.getArray().indexOf(field)) != -1)
                    fields.select(i);
                else if ((field.equals(FRAME_DESCRIPTION_FIELD+" (1st Frame)"))
                        && (i = fields.getArray().indexOf(FRAME_DESCRIPTION_FIELD)) != -1) {
                    fields.select(i);
                    field = FRAME_DESCRIPTION_FIELD;
                } else {
                    fields.add(field, true);
                    continue;
                }
                // Runs at once instead of through the listener, so the columns and map are settled
                // before the caller goes on.
                doFieldChange(field);
            }
    }

    /**
     * Saves the selected labels as they are, including any that the project no longer lists.
     */
    private void storeFields() {
        ArrayList<String> currentFields = new ArrayList<String>();
        for (Object o : fields.getSelection()) {
            currentFields.add(o.toString());
        }
        currentData.put(SETUP_FIELDS, currentFields.toArray(new String[currentFields.size()]));
    }

    /**
     * Gives null both when no FastDraw project is open and when the license is below BASIC, so
     * every caller treats these two cases the same way.
     */
    private Project getFastDrawProject() {
        Project fdProject = ProjectManager.getLastFastDrawProject();
        if (fdProject == null || !License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
            return null;
        return fdProject;
    }

    /**
     * Does nothing unless some control has marked the topic dirty, so closing the filter without
     * changes leaves the saved setup as it was.
     */
    private void storeConfig() {
        if (currentData == null || !isDirty())
            return;
        storeFields();

        // Each filter is stored as an empty string when its box is unticked or nothing is
        // selected, and loadPlayCalls reads an empty string as "no filter".
        if (filterPlaybook.isSelected() && playbookChoice.getSelectedIndex()>-1)
            currentData.put(SETUP_PLAYBOOK, playbookChoice.getSelectedItem().getUUID());
        else
            currentData.put(SETUP_PLAYBOOK, "");
        // Index 0 is the synthetic Current entry, so it is saved as CURRENT and not as its drawn
        // label, which changes with the document.
        if (filterTeam.isSelected() && teamChoice.getSelectedIndex()>-1)
            currentData.put(SETUP_TEAM, teamChoice.getSelectedIndex() == 0 ? CURRENT :
                    teamChoice.getSelectedItem().toString());
        else
            currentData.put(SETUP_TEAM, "");
        if (filterSeason.isSelected() && seasonChoice.getSelectedIndex()>-1)
            currentData.put(SETUP_SEASON, seasonChoice.getSelectedIndex() == 0 ? CURRENT :
                    seasonChoice.getSelectedItem().toString());
        else
            currentData.put(SETUP_SEASON, "");
        if (filterSeries.isSelected() && seriesChoice.getSelectedIndex()>-1)
            currentData.put(SETUP_SERIES, seriesChoice.getSelectedItem().toString());
        else
            currentData.put(SETUP_SERIES, "");
    }

    /**
     * Replaces the data rows of the stored table with the plays that pass every active filter,
     * placing each column's field value from the column map, then writes back the table, header
     * flags and the trimmed column map.
     */
    private void loadPlayCalls(DataTree data, boolean isInit) {
        if (isDefaults || data == null)
            return;
        Project fdProject = getFastDrawProject();
        if (fdProject == null)
            return;

        String[] fields = data.getStringArray(SETUP_FIELDS);
        Integer[] columnMapData = data.getIntegerArray(SETUP_COLUMN_MAP);
        ArrayList<Integer> columnMap = columnMapData != null ?
                new ArrayList<Integer>(Arrays.asList(columnMapData)) : new ArrayList<Integer>();
        String playbookId = data.getString(SETUP_PLAYBOOK,"");

        String team = data.getString(SETUP_TEAM, "");
        String teamFull = null;
        String season = data.getString(SETUP_SEASON, "");
        String series = data.getString(SETUP_SERIES, "");

        // Nothing is loaded until at least one field has been chosen.
        if (fields == null || fields.length == 0)
            return;
        // A new instance with no filter at all stays empty instead of listing every play, so
        // initEditor later opens the filter card.
        if (isInit && playbookId.equals("") && team.equals("") && season.equals("") && series.equals(""))
            return;

        // Stays null when there is no playbook filter. A saved UUID that matches no playbook stops
        // the load, leaving the stored table as it was.
        Set<Play> playbookPlays = null;
        if (!playbookId.equals("")) {
            Playbook playbook = fdProject.getPlaybookByUUID(playbookId);
            if (playbook == null)
                return;
            playbookPlays = new HashSet<Play>();
            for (PlaybookChapter chapter : playbook) {
                for (PlaybookSection section : chapter) {
                    for (Play p : section) {
                        playbookPlays.add(p);
                    }
                }
            }
        }

        // CURRENT is resolved here from the document, along with the stats-database full name, so
        // a play tagged with either form of the team name passes.
        if (CURRENT.equals(team)) {
            team = getDocument(data).getTeam();
            teamFull = getTeamFullName(data, team);
        }
        if (CURRENT.equals(season)) {
            season = getDocument(data).getSeason();
        }
        // A document without a season turns the season filter off instead of failing on the
        // comparisons below.
        if (season == null) {
            season = "";
        }

        // The column map is padded or the table widened until the two are the same width, because
        // the switch below reads both by the same column index.
        ArrayList2D<String> datatable = loadTable(data, 1, fields.length);
        while (columnMap.size() < datatable.getColumnCount())
            columnMap.add(UNKNOWN_IDX);
        while (columnMap.size() > datatable.getColumnCount())
            datatable.insertColumnAt(datatable.getColumnCount());
        // Columns with no header, or with a blank header and no binding, are dropped together with
        // their map entries. The i-- makes the loop check again the column that moves into the
        // freed index: for headers [Play Name, "", Series] mapped [-2, -1, -3] the result is [Play
        // Name, Series] mapped [-2, -3].
        for (int i = 0; i < datatable.getColumnCount(); i++) {
            if (datatable.get(0, i) == null || ("".equals(HtmlEditor.makePlainText(datatable.get(0,i))) &&
                    columnMap.get(i) == UNKNOWN_IDX)) {
                columnMap.remove(i);
                datatable.deleteColumnAt(i--);
            }
        }
        if (datatable.getColumnCount() == 0)
            return;
        assert datatable.getColumnCount() == columnMap.size();
        // Only the header row is kept; every data row is rebuilt from the plays below.
        datatable.setRowCount(1);
        int row = 0;
        // A play passes when each active filter matches: it is in the playbook, its team text
        // equals the short or full name, its season equals the filter's year, and its series text
        // matches.
        for (Play play : fdProject.getPlays()) {
            if ( (playbookPlays == null || playbookPlays.contains(play)) &&
                    (team.equals("") || team.equals(play.getTeam().getText()) ||
                        (teamFull != null && teamFull.equals(play.getTeam().getText()))) &&
                    (season.equals("") || play.getSeason() == SeasonComboBox.getYear(season)) &&
                    (series.equals("") || series.equals(play.getSeries().getText()))     ) {
                row++;
                datatable.insertRowAt(row);
                for (int c = 0; c < datatable.getColumnCount(); c++) {
                    // The column's field id picks the value; unbound columns stay blank, and
                    // positive ids are read as flex fields through Play.getField.
                    switch (columnMap.get(c)) {
                        case UNKNOWN_IDX:
                            break;
                        case PLAY_NAME_IDX: datatable.set(row, c, play.getName());
                            break;
                        case NOTES_IDX: datatable.set(row, c, play.getField(NOTES_IDX));
                            break;
                        case SERIES_IDX: datatable.set(row, c, play.getSeries().getText());
                            break;
                        case FRAME_DESCRIPTION_IDX: datatable.set(row, c, play.get(0).getDescription());
                            break;
                        default:
                            datatable.set(row, c, play.getField(columnMap.get(c)));
                    }
                }
                // The limit is reached at 1001 rows, which is the header plus 1000 plays; the
                // warning is shown and no further plays are read.
                if (datatable.getRowCount()>=1001) {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                            "More than 1000 plays meet the filter criteria.  Only the first 1000 plays have been loaded.",
                            "Play Call Topic", JOptionPane.WARNING_MESSAGE);
                    break;
                }
            }
        }
        // The rows are sorted before storing, so the order of plays in the project does not decide
        // the table order.
        sortTableData(data, datatable);
        storeTable(data, datatable);
        data.put("includeRowHeader", false);
        data.put("includeColHeader", true);
        data.put(SETUP_COLUMN_MAP, columnMap.toArray(new Integer[columnMap.size()]));
    }

    /**
     * Looks up "Name Nick" for the team in the stats database, within the league whose Nick equals
     * the document's league, or the application's league while defaults are edited.
     */
    private String getTeamFullName(DataTree data, String team) {
        return StatsManager.queryString("Select CONCAT(Name, ' ', Nick) from Team where Team.Name=? and " +
            "Team.LeagueID=(select ID from League where League.Nick=?)", team, isDefaults ? com.wellarel.fastscout.Data.getLeague() :
                getDocument(data).getLeague());
    }

    /**
     * Adds a row test to the superclass check, so a topic whose table has only its header row also
     * counts as empty.
     */
    @Override
    public boolean isEmpty(DataTree data, DataTree defaults) {
        if (data == null)
            return true;
        if (super.isEmpty(data, defaults))
            return true;
        // A table holding only its header row counts as empty
        if (data.getInteger("rowCount",0) <= 1)
            return true;
        return false;
    }

/*=== EDITOR =========================================================================================================*/

    @Override
    public void initEditor(Document document, DataTree data) {
        isDefaults = false;
        initEditorContents(document, data);
        // Play Call Topic does not immediately load plays, so we must go to "Edit Filter" mode if empty.
        if (isEmpty(data, getDefaults()))
            configMode();
        else
            editMode();
    }

    /**
     * Sets up the table and field list for both document and defaults editing. The column map is
     * read from the topic, or made unbound for every column if none is saved, before setupFields
     * calls doFieldChange, which depends on it.
     */
    protected void initEditorContents(Document document, DataTree data) {
        currentData = data;
        super.initEditor(document, data);

        Integer[] map = data.getIntegerArray(SETUP_COLUMN_MAP);
        if (map != null)
            fieldMap = new ArrayList<Integer>(Arrays.asList(map));
        else {
            fieldMap = new ArrayList<Integer>();
            for (int i = 0; i < table.getColumnCount(); i++)
                fieldMap.add(UNKNOWN_IDX);
        }

        loading = true;
        setupFields(getFastDrawProject());
        loading = false;
    }

    @Override
    public void storeEditor(DataTree data) {
        // The column map and selected fields are saved alongside the table, so a later
        // loadPlayCalls or initEditorContents can restore the same bindings.
        super.storeEditor(data);
        // Store column ID
        data.put(SETUP_COLUMN_MAP, fieldMap.toArray(new Integer[fieldMap.size()]));
        storeFields();
    }

/*=== DEFAULTS =======================================================================================================*/

    @Override
    public void initDefaults(DataTree data) {
        // No document is passed here, and configMode is shown straight away, since defaults hold
        // only the setup and never load plays.
        isDefaults = true;
        initEditorContents(null, data);
        configMode();
    }

    @Override
    public void storeDefaults(DataTree data) {
        // storeConfig only writes when a filter control has marked the topic dirty.
        super.storeDefaults(data);
        storeConfig();
    }

/*=== READER =========================================================================================================*/

    @Override
    public void initializeInstance(DataTree data, Document document, ProgressWindow.Status progress) {
        // A new topic takes its table and setup from the defaults and is filled at once, unless
        // the defaults choose no fields or set no filters.
        data.copyFrom(getDefaults());
        loadPlayCalls(data, true);
    }

    /**
     * The inverse of the id calculation in doFieldChange: it turns a field id back into a
     * check-list position. Id 0 gives 1 (Play Notes), id 1 gives 4, and an id of -1 or an id
     * beyond the list gives -1.
     */
    private int fieldIndexForFieldId(int field) {
        if (field <= 0) {
            for (int i = 0; i < STANDARD_FIELD_INDEXES.length; i++) {
                if (field == STANDARD_FIELD_INDEXES[i])
                    return i;
            }
            return -1;
        }
        // Positive ids are flex fields, which follow the standard entries in the check list.
        int index = field + STANDARD_FIELDS.length - 1;
        if (index >= fields.getArray().size())
            return -1;
        return index;
    }

/*=== CLASS: PLAYCALL TABLE ===========================================================================================*/

    protected class PlayCallTable extends FSRichTextTable {

        /**
         * A table that keeps fieldMap in step with its own column edits, so each column's binding
         * follows it when columns are inserted, deleted, copied or pasted.
         */
        @Override
        public boolean insertColumnAt(int c, int width) {
            // The map only changes when the superclass reports that it really inserted the column,
            // which keeps the lengths equal.
            boolean didInsert = super.insertColumnAt(c, width);
            if (didInsert)
                fieldMap.add(c, UNKNOWN_IDX);
            return didInsert;
        }

        @Override
         public boolean deleteColumnAt(int c) {
            boolean didDelete = super.deleteColumnAt(c);
            if (didDelete) {
                // The id is read before removal, so the check list can be updated once no other
                // column still shows that field.
                int field = fieldMap.get(c);
                fieldMap.remove(c);
                // Another column bound to the same field keeps its check-list entry selected.
                if (field != UNKNOWN_IDX && !fieldMap.contains(field)) {
                int fieldIndex = fieldIndexForFieldId(field);
                if (fieldIndex > -1)
                    PlayCallElement.this.fields.deselect(fieldIndex);
                }
            }
            return didDelete;
        }
        @SuppressWarnings({"unchecked"})
        @Override
        protected void insertPastedColumns(TableTransfer data, int pasteCol, int insertCount) {
            // Once the superclass has placed the pasted columns, each column that arrived with a
            // known field id is bound to it, and that field is selected in the check list; columns
            // with unknown or unmappable ids stay unbound.
            super.insertPastedColumns(data, pasteCol, insertCount);
            if (data instanceof PlayCallTransfer) {
                List<Integer> fieldIndexes = ((PlayCallTransfer)data).getFieldIndexes();
                if (fieldIndexes != null) {
                    assert fieldIndexes.size() == data.getTable().getColumnCount();
                    for (int c = 0; c < fieldIndexes.size(); c++) {
                        int field = fieldIndexes.get(c);
                        int index = fieldIndexForFieldId(field);
                        if (index != -1) {
                            fieldMap.set(c+pasteCol, field);
                            PlayCallElement.this.fields.select(index);
                        }
                    }
                }
            }
        }

        @Override
        protected TableTransfer createTableTransfer(ArrayList2D<String> tableData, ArrayList<Integer> colWidths, int orient) {
            // Only column transfers carry ids; row and cell transfers send null, which
            // insertPastedColumns skips.
            List<Integer> fieldIndex = null;
            // Column transfers carry the field id of each copied column
            if (orient == 2) {
                fieldIndex = new ArrayList<Integer>();
                assert PlayCallElement.this.table == this;
                assert fieldMap.size() == getColumnCount();
                // Ids are collected in column order for the selected columns only, so the list
                // lines up with the copied columns.
                for (int c = 0; c < fieldMap.size(); c++) {
                    if (colSelectors.get(c).isSelected())
                        fieldIndex.add(fieldMap.get(c));
                }
            }
            return new PlayCallTransfer(tableData, colWidths, orient, fieldIndex);
        }



        /**
         * Carries the copied columns' field ids along with the table data, so that pasting into
         * another play call table can restore the bindings.
         */
        protected class PlayCallTransfer extends TableTransfer {
            private List<Integer> fieldIndex;

            public PlayCallTransfer(ArrayList2D<String> table, ArrayList<Integer> colWidths, int orient, List<Integer> fieldIndex) {
                super(table, colWidths, orient);
                this.fieldIndex = fieldIndex;
            }

            public List<Integer> getFieldIndexes() {
                return fieldIndex;
            }
        }
    }
}

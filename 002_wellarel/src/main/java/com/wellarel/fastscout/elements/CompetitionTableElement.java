/*
 * Maintains a rich-text table that gets one generated row per recent competition, built from a
 * template row in the topic defaults, plus a spinner that sets how many competitions to list.
 * preprocessDefaults copies the template row once per competition id, and postprocessDefaults
 * removes rows that hold no data. updateTable runs both of these around the data-item update and
 * then reloads the editor. When the spinner loses focus with a value that differs from the stored
 * count, the table is selected in the topic tree and the user is asked whether to reload. The
 * flags isDefaults and isLoading, and the field currentData set by initEditor, decide which of
 * these paths run.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.stats.DefaultStatProcessor;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatProcessorFactory;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.fastscout.topics.TopicTree;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Table with one row per game for the most recent N games.
 */
public class CompetitionTableElement extends TableElement {
    /**
     * Key for the games count in the data tree; each read here falls back to 10 when it is absent.
     */
    public static final String GAMES = "games";
    /**
     * Starts at 10 and allows 0 to 100 in steps of 1.
     */
    protected JSpinner nGamesChoice = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
    private LinkButton reloadNow = new LinkButton(new AbstractAction("Reload Games") {
        public void actionPerformed(ActionEvent e) {
            try {
                // Moves text typed in the spinner into its model, so a number that was typed but
                // not committed is still used.
                nGamesChoice.commitEdit();
            }
            catch (ParseException er) {
                // Unparsable text is reverted to the stored count, or 10 if none is stored.
                nGamesChoice.setValue(currentData.getInteger(GAMES, 10));
            }
            updateTable(StatProcessorFactory.createStatProcessor(getDocument()));
        }
    });
 
    /**
     * Set to true by initDefaults and to false by initEditor; while it is true, losing focus never
     * prompts for a reload.
     */
    private boolean isDefaults = false;
    /**
     * Set to true only while initEditor loads the spinner, so that programmatic change does not
     * mark the element dirty.
     */
    private boolean isLoading = false;
    /**
     * Data tree last passed to initEditor, which updateTable overwrites; it is null until
     * initEditor runs.
     */
    private DataTree currentData = null;
    //If this is a sub-table (inside a PersonnelElement), what's our parent?
    PersonnelElement parentElement = null;
    
    private FocusListener updateListener = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            try {
                nGamesChoice.commitEdit();
            }
            catch (ParseException er) {
                nGamesChoice.setValue(currentData == null ? 10 : currentData.getInteger(GAMES, 10));
            }
            if (!isDefaults && currentData != null) {
                if (!nGamesChoice.getValue().equals(currentData.getInteger(GAMES))) {
                    // The prompt is skipped when focus moves to the reload link, because that link
                    // performs the reload itself.
                    if (e.getOppositeComponent() != reloadNow) {
                        TopicTree tree = ApplicationFrame.getTopicTree();
                        //we're either at the top-level of a document or a sub-/child table
                        if (parentElement != null && tree.getSelectedNode() instanceof TopicChildLeaf) {
                            //we've been called from a child table - if the action didn't originate from it, navigate to the child table
                            if (((TopicChildLeaf)tree.getSelectedNode()).getParent().getElement() != parentElement ||
                                    !tree.getSelectedNode().getLabel().equals(currentData.getParent().getName())) {
                                // The child table's tree node is found by its parent data tree's
                                // name, under the topic node named after the grandparent.
                                TopicNode parent = tree.getTopicNode(currentData.getParent().getParent().getName());
                                tree.setSelectedNode(parent.getNode(currentData.getParent().getName()));
                            }
                        }
                        //this table is top-level - if the action didn't originate from it, navigate to it
                        else if (!(tree.getSelectedNode() instanceof TopicNode) || ((TopicNode)tree.getSelectedNode()).getElement() != CompetitionTableElement.this) {
                            tree.setSelectedNode(tree.getTopicNode(currentData.getName()));
                        }
                        //ask if they want to reload the table, default to "Yes"
                        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                                "<html>Would you like to reload the list of games now?<br><br>This will replace all data in the table.",
                                Commons.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                            updateTable(StatProcessorFactory.createStatProcessor(getDocument()));
                        }
                        else {
                            // Answering No puts the spinner back to the stored count, so the next
                            // focus loss does not ask again.
                            nGamesChoice.setValue(currentData.getInteger(GAMES, 10));
                        }
                    }
                }
            }
        }
    };
    
    public CompetitionTableElement(DataTree topic, Document document) {
        super(topic, document);

        JInsetPanel optionLine = new FlowPanel(new Object[] {0, 5, 0,
                "Show last ",
                nGamesChoice, 
                " games", 10,
                reloadNow});
        optionLine.setInsets(5, 0, 0, 0);
        editorPanel.add(optionLine, BorderLayout.NORTH);
        
        // The listener is registered on the spinner, its editor and the inner text field, because
        // focus can land on any of them.
        nGamesChoice.addFocusListener(updateListener);
        nGamesChoice.getEditor().addFocusListener(updateListener);
        ((JSpinner.NumberEditor)nGamesChoice.getEditor()).getTextField().addFocusListener(updateListener);

        // Every user change to the spinner marks the element dirty, except while initEditor is
        // loading values.
        nGamesChoice.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!isLoading) {
                    setDirty(true);
                }
            }
        });
    }

    /**
     * Rebuilds currentData from the template in the topic defaults and needs initEditor to have
     * run first; any edits the user made to the table are replaced.
     */
    private void updateTable(StatProcessor processor) {
        currentData.put("table", getDefaults().getStringArray("table", new String[]{}));

        // The count is stored before preprocessDefaults runs, because that method reads GAMES from
        // this same tree.
        currentData.put(GAMES, (Integer)nGamesChoice.getValue());
        try {
            preprocessDefaults(processor, currentData);
            if (parentElement != null) {
                // A child table delegates the data update to its parent and passes the player name
                // taken from its parent tree.
                parentElement.updatePlayerDataItems(processor, currentData, currentData.getParent().getName());
            }
            else {
                updateDataItems(processor, currentData, getFullDocument(currentData));
            }
        }
        finally {
            // Runs in finally so that empty rows are still removed, and a top-level query cache
            // still cleared, if the update throws.
            postprocessDefaults(currentData, processor);
        }
        // initEditor clears the dirty flag, so setDirty(true) has to come after it to mark the
        // rebuilt table as changed.
        initEditor(getDocument(), currentData);
        table.revalidate();
        setDirty(true);
    }
    
    /**
     * Used for a table inside a PersonnelElement; parentElement changes caching, naming and how
     * navigation finds the node.
     */
    CompetitionTableElement(DataTree topic, Document document, PersonnelElement parent) {
        this(topic, document);
        parentElement = parent;
    }
    
    public JPanel getDefaultsPanel() {
        table.setFixedRowCount(2);
        return editorPanel;
    }
    
    /**
     * Appends one row per competition id, copied from the template row, then deletes the template
     * row and writes the table and its sizes back.
     */
    public void preprocessDefaults(StatProcessor processor, DataTree defaults) {
        String[] tdata = defaults.getStringArray("table");
        ArrayList2D<String> datatable = null;
        // A missing or too-short array is replaced by a blank table of 2 by 6.
        if (tdata == null || tdata.length < 3) {
            datatable = new ArrayList2D<String>(2, 6, "");
        }
        else {
            datatable = new ArrayList2D<String>(tdata);
        }
        int nGames = defaults.getInteger(GAMES, 10);

        FullDocument doc = getFullDocument(defaults);
        // Passed to listCompetitions as the name of the player tree for a child table, and as null
        // for a top-level table.
        String playerName = (parentElement == null) ? null : defaults.getParent().getName();
        
        //does this child table have its own col header or should it use the one from its parent?
        int templateRow = (defaults.getBoolean("includeColHeader", true) && datatable.getRowCount() > 1) ? 1 : 0;
        
        // Only a top-level table fills the query cache here, and only a top-level table clears it
        // in postprocessDefaults.
        if (parentElement == null) {
            cacheDataItems(processor, defaults, doc);
        }
        
        // Each id is appended at the bottom, so the rows follow the order that listCompetitions
        // returns.
        for (String id: DefaultStatProcessor.listCompetitions(doc.getStatsClient(), nGames, playerName)) {
            //append a new row filled in from the template row
            int r = datatable.getRowCount();
            datatable.insertRowAt(r);
            for (int c = 0; c < datatable.getColumnCount(); c++) {
                String html = datatable.get(templateRow, c);
                if (html == null) {
                    html = "";
                }
                else if (html.indexOf("${competition}") != -1) {
                    html = html.replace("${competition}", id);
                }
                int start = -1;
                // Appends "$competition=id" to the value of the sql attribute in each span tag.
                // For example, with id 42, the tag <span sql="pts"> gives a=5 and b=14, and the
                // text is inserted before the closing quote, giving <span
                // sql="pts$competition=42">.
                while ((start = html.indexOf("<span ", start+1)) != -1) {
                    String tag = html.substring(start, html.indexOf(">", start) + 1);
                    int a = tag.indexOf(" sql=\"");
                    int b = tag.indexOf("\"", a + 8);
                    if (a > 0 && b > 0 && a != b) {
                        // b is an offset within the tag, so adding start turns it into a position
                        // within the whole cell html.
                        int i = start + b;
                        html = html.substring(0, i) + "$competition=" + id + html.substring(i);
                    }
                }
                datatable.set(r, c, html);
            }
        }
        // The template row is removed after all the copies are made; when templateRow is 1, the
        // header in row 0 stays.
        datatable.deleteRowAt(templateRow);
        defaults.put("table", datatable.toStringArray());
        defaults.put("rowCount", datatable.getRowCount());
        defaults.put("colCount", datatable.getColumnCount());
    }

    public void postprocessDefaults(DataTree defaults, StatProcessor processor) {
        try {
            String[] tdata = defaults.getStringArray("table");
            ArrayList2D<String> datatable = null;
            if (tdata == null || tdata.length < 3) {
                datatable = new ArrayList2D<String>(2, 6, "");
            }
            else {
                datatable = new ArrayList2D<String>(tdata);
            }
            //remove any rows that have no data in them (only empty or "--" cells)
            for (int r = datatable.getRowCount() - 1; r > 0; --r) {
                boolean na = true;
                for (int c = 0; c < datatable.getColumnCount(); ++c) {
                    // A row is kept only if some cell has non-empty plain text without "--". Cells
                    // "" and "--" give a deleted row; a cell "12" keeps it.
                    if (!HtmlEditor.makePlainText(datatable.get(r, c)).equals("") && datatable.get(r, c).indexOf("--") == -1) {
                        na = false;
                        break;
                    }
                }
                if (na) {
                    datatable.deleteRowAt(r);
                }
            }
            defaults.put("table", datatable.toStringArray());
            defaults.put("rowCount", datatable.getRowCount());
            defaults.put("colCount", datatable.getColumnCount());
        }
        finally {
            if (parentElement == null) {
                processor.clearQueryCache();
            }
        }
    }
    
    /*
     * In addition to the standard prompt here, we need to account for being inside a player fragment.
     */
    public void updateStats(DataTree data, Document document, ProgressWindow.Status progress,
            boolean promptUser, StatProcessor processor) {

        //do we need to prompt the user?
        boolean proceed = (parentElement != null || progress.get("CompetitionTableElement.updateStats") != null);
        
        // Runs only for a top-level table whose run has not recorded Yes to All.
        if (!proceed) {
            // Without a prompt, ans is 1, which takes the same branch as Yes to All.
            int ans = (promptUser) ? JOptionPane.showOptionDialog(ApplicationFrame.getInstance(),
                "<html>" + getTopic().getString(Element.TOPIC_NAME) +
                    " is a Recent Games Table.  Update Stats <br>will completely rebuild the table content.<br>" +
                    "<br>Do you want to Update this topic?",
                    "Update Stats",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new String[] {"Yes", "Yes to All", "No", "Cancel"},
                    1) : 1;

            // Dialog returns are button indexes: 0 Yes, 1 Yes to All, 2 No, 3 Cancel. No, or
            // closing the dialog, matches no case, so this topic is skipped.
            switch (ans) {
                case JOptionPane.YES_OPTION :
                    proceed = true;
                    break;
                // NO_OPTION equals 1, the index of Yes to All, so the run is marked and later
                // tables in it proceed without asking.
                case JOptionPane.NO_OPTION :
                    progress.put("CompetitionTableElement.updateStats", true);
                    proceed = true;
                    break;
                case 3 :
                    // Cancel (index 3) stops the whole update run, not just this topic.
                    progress.setCancel(true);
                    return;
            }
        }

        if (proceed) {
            // restoreDefaults copies the defaults again and runs preprocessDefaults and
            // postprocessDefaults, which regenerates every row.
            restoreDefaults(processor, data, document, progress);
        }
    }

    public Action getAction(int id) {
        switch (id) {
            case UPDATE_STATS_ACTION_ID:
            case DEFAULTS_ACTION_ID:
                // Update Stats and Restore Defaults both map to the single Rebuild Table action;
                // other ids get null.
                return actions[0];
            default:
                return null;
        }
    }

    /**
     * A single static array shared by every instance of this class.
     */
    private static Action[] actions = new Action[] {
        new AbstractAction("Rebuild Table") {
            public void actionPerformed(ActionEvent e) {
                (new RestoreDefaultsAction("rebuild the table")).actionPerformed(e);
            }
        }};
    
    public Action[] getActions() {
        return actions;
    }
    
    public boolean isEmpty(DataTree data, DataTree defaults) {
        if (super.isEmpty(data, defaults)) {
            return true;
        }
        // The table counts as empty when it holds no rows beyond the optional header. For example,
        // rowCount 1 with a header is empty.
        return data.getInteger("rowCount", 0) <= (data.getBoolean("includeColHeader", true) ? 1 : 0);
    }

    public void initDefaults(DataTree data, StatProcessor processor) {
        super.initDefaults(data, processor);
        isDefaults = true;
        reloadNow.setVisible(false);
        // Trims the defaults editor down to its first two rows, which are the header and template
        // rows that preprocessDefaults expects.
        while (table.getRowCount() > 2) {
            table.deleteRowAt(table.getRowCount() - 1);
        }
    }

    public void initEditor(Document document, DataTree data) {
        super.initEditor(document, data);
        try {
            isLoading = true;
            nGamesChoice.setValue(DataTree.getInteger(data, GAMES, 10));
            reloadNow.setVisible(true);
            isDefaults = false;
            currentData = data;
        }
        finally {
            // isLoading is reset in finally, so an exception does not leave the change listener
            // turned off.
            isLoading = false;
        }
        setDirty(false);
    }
    
    public void storeEditor(DataTree data) {
        // Data is written only when the element is dirty and data is non-null; otherwise the
        // stored count stays unchanged.
        if (isDirty() && data != null) {
            super.storeEditor(data);
            data.put(GAMES, (Integer)nGamesChoice.getValue());
        }
    }
}

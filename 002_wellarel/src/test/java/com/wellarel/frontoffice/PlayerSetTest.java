/*
 * Starts the application with FastFrontOfficeModule through BehindTheCheck, then works its Swing
 * windows the way a user would. edt runs setup on the event thread and hands back a value, click
 * presses a named button, dialog finds an open window by title, and later opens dialogs that the
 * test then looks up. Two tests make a league database in StatsManager's stats folder and tie a
 * new document to it through the league flex field and the season. Each test ends by disposing the
 * application frame.
 */
package com.wellarel.frontoffice;

import static com.wellarel.fastscout.BehindTheCheck.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.TextElement;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.StatsViewer;
import com.wellarel.fastscout.stats.editor.BasketballLeague;
import com.wellarel.fastscout.topics.Topic;
import com.wellarel.fastscout.topics.TopicDefaultsDialog;
import com.wellarel.fastscout.topics.TopicLibraryDialog;
import com.wellarel.fastscout.ui.editor.DataAction;
import com.wellarel.frontoffice.topics.NewTopicDialogFFO;

import java.sql.Connection;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * In the FFO module (behind the licence check) the toolbar's Select Players picks a player of the project's
 * league, and the player set is stored on the document; the Topic Library makes a new topic in the front
 * office's own dialog; Insert Stat in a project's topic offers the league's seasons, and in the topic's
 * defaults the placeholder season.
 */
public class PlayerSetTest {

    @Test(timeout = 120000)
    public void selectedPlayersAreStoredOnTheDocument() throws Exception {
        start(new FastFrontOfficeModule());
        // The System.nanoTime suffix makes a clash with a league database left by an earlier run
        // unlikely.
        String league = "FFO" + (System.nanoTime() % 100000);
        StatsManager.statsFolder.mkdirs();
        BasketballLeague.createBasketballDatabase(league, "Test League", new String[] { "2025-2026" }, new String[] { "Home U" }, 40);
        Connection c = StatsManager.getConnection(league);
        c.createStatement().execute("INSERT INTO Player (Id, Name, First, Last) VALUES (1, 'Ann Smith', 'Ann', 'Smith')");
        // Player 1 is linked to season 1 and team 1, ids the test expects createBasketballDatabase
        // to give its single season and single team.
        c.createStatement().execute("INSERT INTO PlayerSeason (PlayerId, SeasonId, TeamId, Active) VALUES (1, 1, 1, TRUE)");

        MainApp app = MainApp.getInstance();
        Document project = edt(() -> {
            Project file = app.createProject();
            file.setFlexFields(app.createInitialFlexFieldList());
            app.setNewProject(file);
            Document d = app.getDocumentsManager().newDocument();
            d.getFullDocument().setSeason("2025-2026");
            d.getFullDocument().setFlexFieldData("league", league);
            app.getDocumentsManager().updateDocument(d);
            ApplicationFrame.getDocumentLibrary().setSelectedDocument(d);
            return d;
        });
        click(ApplicationFrame.getToolbar(), "Select Players");
        JDialog dialog = dialog("Select Players");
        // The row selection runs on the event thread, as changes to Swing components must. Row 0
        // is expected to be the one player inserted above.
        edt(() -> { find(dialog, JTable.class, 0).setRowSelectionInterval(0, 0); return null; });
        click(dialog, "Add");
        click(dialog, "OK");
        // The document is fetched again by uid from the documents manager, so the check reads what
        // OK stored there rather than the local object. The names list's toString must match
        // exactly.
        assertEquals("[Ann Smith]", edt(() -> new PlayerSet(app.getDocumentsManager().getDocument(project.getUid())).getPlayerNames()).toString());
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void newTopicDialogOpensOverTheTopicLibrary() throws Exception {
        start(new FastFrontOfficeModule());
        MainApp app = MainApp.getInstance();
        // This test creates no league database; the league flex field is simply set to FFO.
        edt(() -> { newProject(app, "FFO"); return null; });
        later(() -> new TopicLibraryDialog(ApplicationFrame.getInstance(), false));
        JDialog library = dialog("Topic Library");
        click(library, "Create New Topic...");
        JDialog create = dialog("Create New Topic");
        assertSame(NewTopicDialogFFO.class, create.getClass());
        // assertSame on the class requires exactly NewTopicDialogFFO, not a subclass, and the
        // dialog's owner must be the library dialog itself.
        assertSame(library, create.getOwner());
        edt(() -> {
            find(create, JTextField.class, 0).setText("Workout Notes");
            find(create, JComboBox.class, 0).setSelectedIndex(0);
            return null;
        });
        click(create, "Text");
        click(create, "OK");
        // After the new topic's OK, a defaults dialog opens, and on Close a summary of added
        // topics opens; both need OK before the tree is checked.
        click(dialog("Edit Topic Defaults"), "OK");
        click(library, "Close");
        click(dialog("The topic(s) you added"), "OK");
        // topic returns null when no configuration name matches, so a missing topic fails here
        // with a NullPointerException.
        assertEquals("Workout Notes", edt(() -> ApplicationFrame.getTopicTree().getTopicNode(topic("Workout Notes").getUuid()).getLabel()));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void insertStatOffersTheLeaguesSeasons() throws Exception {
        start(new FastFrontOfficeModule());
        String league = "FFO" + (System.nanoTime() % 100000);
        StatsManager.statsFolder.mkdirs();
        BasketballLeague.createBasketballDatabase(league, "Test League", new String[] { "2024-2025", "2025-2026" }, new String[] { "Home U" }, 40);
        MainApp app = MainApp.getInstance();
        // Picks the first visible topic whose element class is TextElement. The block returns null
        // if there is none, which then fails at the lookups below.
        Topic text = edt(() -> {
            newProject(app, league);
            for (Topic t : app.getTopicsManager())
                if (TextElement.class.getName().equals(t.getElementClass()) && t.isVisible(true))
                    return t;
            return null;
        });
        // The ActionEvent's source is the topic element's first editor pane, with insert-data as
        // the command. The test then finds the resulting Insert Stat dialog by its title.
        later(() -> new DataAction().actionPerformed(new java.awt.event.ActionEvent(
                ApplicationFrame.getTopicTree().getTopicNode(text.getUuid()).getElement().getEditorPanes().get(0), 0, "insert-data")));
        StatsViewer viewer = (StatsViewer) dialog("Insert Stat");
        // Of the two seasons in the database, the viewer must start on the one set on the
        // document, which is the second.
        assertEquals("2025-2026", edt(viewer::getSeason));
        edt(() -> { viewer.dispose(); return null; });

        // the defaults ask for the seasons of "CURRENT LEAGUE", a league without a database
        later(() -> new TopicDefaultsDialog(ApplicationFrame.getInstance(), text.getUuid()));
        JDialog defaults = dialog("Edit Topic Defaults");
        later(() -> new DataAction().actionPerformed(new java.awt.event.ActionEvent(find(defaults, HtmlEditor.class, 0), 0, "insert-data")));
        StatsViewer template = (StatsViewer) dialog("Insert Default Stat");
        // In the defaults, the event's source is the HtmlEditor inside the defaults dialog, and
        // the viewer shows the placeholder CURRENT SEASON instead of a real season.
        assertEquals("CURRENT SEASON", edt(template::getSeason));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    /** A project with the starter topics and one document of the league, shown. */
    private static void newProject(MainApp app, String league) {
        Project file = app.createProject();
        file.setFlexFields(app.createInitialFlexFieldList());
        // Starter topics are imported into the project before it is made the current one.
        app.importStarterTopics(file);
        app.setNewProject(file);
        Document d = app.getDocumentsManager().newDocument();
        d.getFullDocument().setSeason("2025-2026");
        d.getFullDocument().setFlexFieldData("league", league);
        app.getDocumentsManager().updateDocument(d);
        ApplicationFrame.getDocumentLibrary().setSelectedDocument(d);
        ApplicationFrame.getTopicTree().clearFilter();
    }

    private static Topic topic(String name) {
        // Matches on configuration name, not label, and returns the first match.
        for (Topic t : MainApp.getInstance().getTopicsManager())
            if (name.equals(t.getConfigurationName()))
                return t;
        return null;
    }
}

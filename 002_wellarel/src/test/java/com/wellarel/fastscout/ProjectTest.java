package com.wellarel.fastscout;

import static com.wellarel.fastscout.BehindTheCheck.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentLibrary;
import com.wellarel.fastscout.documents.NewScoutDialog;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.elements.PlayCallElement;
import com.wellarel.fastscout.elements.PlaysElement;
import com.wellarel.fastscout.elements.TableElement;
import com.wellarel.fastscout.elements.TextElement;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.topics.Topic;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.stubs.server.StubServer;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * Behind the licence check: the setup wizard makes the first project, a scout is added, a text topic is
 * written in the rich-text editor (undone and redone), and the saved file opens again with the same text; a deleted and purged
 * scout comes back from the backup the save made, and a topic chosen from it goes back into a scout that still exists; a play-call table filled from a FastDraw file keeps its plays;
 * a scout's plays are kept when Remove Selected Plays is clicked with none selected while the FastDraw file is gone;
 * the professional wizard makes a league database of its own and the project;
 * HtmlFixer turns a scout's escaped HTML back into HTML; a one-sheet Excel import is kept; a New Team logo shows for a new scout;
 * a logo whose name holds a space is fetched from the stand-in's image host; a player photo it lacks is asked for once;
 * topics chosen again after all were chosen import only those; the global search finds a scout by its name.
 */
public class ProjectTest {

    @Test(timeout = 120000)
    public void newProjectScoutTopicTextSavedAndReopened() throws Exception {
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        later(() -> MainApp.getInstance().newAction(ApplicationFrame.getInstance()));
        JDialog wizard = dialog("FastScout Basic Setup Wizard");
        // Filled by index in tree order. The random suffix keeps this test's league apart from
        // others in the same JVM.
        String[] page1 = { "Home U", "Test League", "TL" + (System.nanoTime() % 100000), "40" };
        edt(() -> {
            for (int i = 0; i < page1.length; i++)
                find(wizard, JTextField.class, i).setText(page1[i]);
            return null;
        });
        click(wizard, "Next >");
        // find skips no hidden components, so index 5 counts every text field the wizard holds at
        // that moment.
        edt(() -> { find(wizard, JTextField.class, 5).setText("Pat Coach"); return null; });
        click(wizard, "Next >");
        edt(() -> { find(wizard, JTextArea.class, 0).setText("Away U"); return null; });
        click(wizard, "Next >");
        click(wizard, "Done");
        click(dialog("Open "), "No");

        later(() -> new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.New));
        click(dialog("Create New"), "OK");
        Document scout = edt(MainApp::getCurrentDocument);
        Topic topic = edt(() -> {
            for (Topic t : MainApp.getInstance().getTopicsManager())
                if (TextElement.class.getName().equals(t.getElementClass()) && t.isVisible(true))
                    return t;
            return null;
        });
        edt(() -> {
            TopicNode node = ApplicationFrame.getTopicTree().getTopicNode(topic.getUuid());
            ApplicationFrame.getTopicTree().setSelectedNode(node);
            JEditorPane pane = node.getElement().getEditorPanes().get(0);
            pane.getDocument().insertString(0, "Deny the left hand.", null);
            // Undo must empty the pane and redo restore the text, because the save that follows is
            // expected to keep it.
            UndoRedoManager.undoAction.actionPerformed(new ActionEvent(pane, 0, "undo"));
            assertEquals("", pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
            UndoRedoManager.redoAction.actionPerformed(new ActionEvent(pane, 0, "redo"));
            return MainApp.getInstance().saveAction(ApplicationFrame.getInstance());
        });
        File saved = edt(MainApp.getInstance()::getProjectFile);
        // The project file is saved under the temporary home, since start points user.home and
        // user.dir there.
        assertTrue(saved.getPath(), saved.getPath().startsWith(home.getPath()));

        // && means the open runs only when the close succeeded.
        assertTrue(edt(() -> MainApp.getInstance().closeAction(ApplicationFrame.getInstance(), false)
                && MainApp.getInstance().openAction(ApplicationFrame.getInstance(), saved)));
        String text = edt(() -> MainApp.getInstance().getDocumentsManager().getDocument(scout.getUid()).getFullDocument()
                .getTopic(topic).getString("text", ""));
        assertTrue(text, text.contains("Deny the left hand."));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void backupRestoresDeletedDocument() throws Exception {
        start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        Document game = edt(() -> {
            Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.importStarterTopics(project);
            app.setNewProject(project);
            Document d = app.getDocumentsManager().newDocument();
            d.getFullDocument().setName("Game 1");
            app.getDocumentsManager().updateDocument(d);
            app.saveAction(ApplicationFrame.getInstance());
            ApplicationFrame.getDocumentLibrary().setSelectedDocument(d);
            return d;
        });
        Thread.sleep(1100); // the backup's name holds the saved file's time in seconds
        // The hide action asks for confirmation in a modal dialog, so it runs later on the event
        // thread.
        later(() -> ApplicationFrame.getDocumentLibrary().hideDocumentAction.actionPerformed(null));
        click(dialog("Are you sure"), "Yes");
        edt(() -> {
            // The purge is followed by a save, so the purged file has its own backup after the one
            // holding the scout.
            app.getDocumentsManager().purgeDeletedDocuments();
            return app.saveAction(ApplicationFrame.getInstance());
        });
        assertEquals(null, edt(() -> app.getDocumentsManager().getDocument(game.getUid())));

        later(() -> DataRecovery.restoreAction(ApplicationFrame.getInstance()));
        JDialog wizard = dialog("Import from Backup");
        // every save leaves a backup; newest first, the second is the save before the purge
        edt(() -> { find(wizard, JList.class, 0).setSelectedIndex(1); return null; });
        click(wizard, "Next >");
        edt(() -> { find(wizard, DocumentLibrary.class, 0).setSelectedDocument(game); return null; });
        click(wizard, "Next >");
        click(wizard, "Done");
        String restored = edt(() -> {
            for (Document d : app.getDocumentsManager().getDocuments())
                if (!Boolean.TRUE.equals(d.isHidden()))
                    return d.getName();
            return null;
        });
        // The original is gone, so the only visible scout must be the restored copy with the "
        // (Restored)" suffix.
        assertEquals("Game 1 (Restored)", restored);
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void backupTopicRestoredIntoExistingScout() throws Exception {
        start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        // An array so the lambda can assign it.
        Topic[] text = new Topic[1];
        Document owls = edt(() -> {
            Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.importStarterTopics(project);
            app.setNewProject(project);
            for (Topic t : app.getTopicsManager())
                if (text[0] == null && t.isVisible(true) && TextElement.class.getName().equals(t.getElementClass()))
                    text[0] = t;
            Document d = app.getDocumentsManager().newDocument();
            d.getFullDocument().setName("Owls Scout");
            d.getFullDocument().getTopic(text[0]).put("text", "Deny the left hand.");
            app.getDocumentsManager().updateDocument(d);
            app.saveAction(ApplicationFrame.getInstance());
            d.getFullDocument().getTopic(text[0]).put("text", "Force right."); // written after the backup
            app.getDocumentsManager().updateDocument(d);
            return d;
        });
        menu("File", "Import from Backup...");
        JDialog wizard = dialog("Import from Backup");
        // Index 0 is the newest backup, the one made by the save above.
        edt(() -> { find(wizard, JList.class, 0).setSelectedIndex(0); return null; });
        click(wizard, "Next >");
        edt(() -> { find(wizard, DocumentLibrary.class, 0).setSelectedDocument(owls); return null; });
        click(wizard, "Next >");
        click(wizard, "Import the following Topics:");
        // The list shows HTML text starting with "<html>category - name" and two spaces.
        // setSelectedIndex replaces the selection, so the last match is chosen.
        String entry = "<html>" + text[0].getCategory() + " - " + text[0].getConfigurationName() + "  ";
        edt(() -> {
            JList topics = find(wizard, JList.class, 1); // the backup files' list is the first
            for (int i = 0; i < topics.getModel().getSize(); i++)
                if (String.valueOf(topics.getModel().getElementAt(i)).startsWith(entry))
                    topics.setSelectedIndex(i);
            return null;
        });
        click(wizard, "Next >");
        click(wizard, "Done");
        List<String> scouts = edt(() -> {
            List<String> names = new ArrayList<String>();
            for (Document d : app.getDocumentsManager().getDocuments())
                names.add(d.getName());
            return names;
        });
        // One scout only: the topic went into the existing scout, and no new one was added.
        assertEquals("[Owls Scout]", scouts.toString());
        // The topic is back at the backup's text, replacing what was written after the save.
        assertEquals("Deny the left hand.", edt(() -> app.getDocumentsManager().getDocument(owls.getUid()).getFullDocument()
                .getTopic(text[0]).getString("text", "")));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void backupTopicsChosenAgainAfterAllImportOnlyThose() throws Exception {
        start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        List<Topic> text = new ArrayList<Topic>();
        Document owls = edt(() -> {
            Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.importStarterTopics(project);
            app.setNewProject(project);
            for (Topic t : app.getTopicsManager())
                if (text.size() < 2 && t.isVisible(true) && TextElement.class.getName().equals(t.getElementClass()))
                    text.add(t);
            Document d = app.getDocumentsManager().newDocument();
            d.getFullDocument().setName("Owls Scout");
            d.getFullDocument().getTopic(text.get(0)).put("text", "Deny the left hand.");
            d.getFullDocument().getTopic(text.get(1)).put("text", "Box out.");
            app.getDocumentsManager().updateDocument(d);
            app.saveAction(ApplicationFrame.getInstance());
            d.getFullDocument().getTopic(text.get(0)).put("text", "Force right."); // written after the backup
            d.getFullDocument().getTopic(text.get(1)).put("text", "Switch screens.");
            app.getDocumentsManager().updateDocument(d);
            return d;
        });
        menu("File", "Import from Backup...");
        JDialog wizard = dialog("Import from Backup");
        edt(() -> { find(wizard, JList.class, 0).setSelectedIndex(0); return null; });
        click(wizard, "Next >");
        edt(() -> { find(wizard, DocumentLibrary.class, 0).setSelectedDocument(owls); return null; });
        click(wizard, "Next >");
        click(wizard, "Import the following Topics:");
        click(wizard, "Select All");
        click(wizard, "< Back"); // every topic chosen, then the user goes back and chooses one only
        click(wizard, "Next >");
        String entry = "<html>" + text.get(0).getCategory() + " - " + text.get(0).getConfigurationName() + "  ";
        edt(() -> {
            JList topics = find(wizard, JList.class, 1);
            // Drops the Select All selection kept from the earlier pass.
            topics.clearSelection();
            for (int i = 0; i < topics.getModel().getSize(); i++)
                if (String.valueOf(topics.getModel().getElementAt(i)).startsWith(entry))
                    topics.setSelectedIndex(i);
            return null;
        });
        click(wizard, "Next >");
        click(wizard, "Done");
        Document current = edt(() -> app.getDocumentsManager().getDocument(owls.getUid()));
        assertEquals("Deny the left hand.", edt(() -> current.getFullDocument().getTopic(text.get(0)).getString("text", "")));
        // The unchosen topic keeps its post-backup text, so the earlier Select All did not carry
        // over.
        assertEquals("Switch screens.", edt(() -> current.getFullDocument().getTopic(text.get(1)).getString("text", "")));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void globalSearchFindsScoutByName() throws Exception {
        start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        List<String> found = edt(() -> {
            Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.importStarterTopics(project);
            app.setNewProject(project);
            for (String name : new String[] { "Owls Scout", "Hawks Scout" }) {
                Document d = app.getDocumentsManager().newDocument();
                d.getFullDocument().setName(name);
                app.getDocumentsManager().updateDocument(d);
            }
            // Lowercase "owls" finds "Owls Scout", so the search ignores case. The search is reset
            // below so the filter does not linger.
            ApplicationFrame.getDocumentLibrary().setGlobalSearchString("owls");
            List<String> names = new ArrayList<String>();
            for (Document d : ApplicationFrame.getDocumentLibrary().getDocumentsInFilter())
                names.add(d.getName());
            ApplicationFrame.getDocumentLibrary().setGlobalSearchString(null);
            return names;
        });
        assertEquals("[Owls Scout]", found.toString());
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void playCallTableKeepsItsPlaysAfterATopicSwitch() throws Exception {
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        // the topic is made before any FastDraw file is known, so its defaults hold no table
        Topic calls = edt(() -> {
            Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.importStarterTopics(project);
            app.setNewProject(project);
            Topic t = newTopic(new PlayCallElement(new DataTree(), null), "Play Calls");
            Document d = app.getDocumentsManager().newDocument();
            app.getDocumentsManager().updateDocument(d);
            ApplicationFrame.getDocumentLibrary().setSelectedDocument(d);
            ApplicationFrame.getTopicTree().clearFilter();
            return t;
        });
        com.wellarel.fastdraw.Project plays = com.wellarel.fastdraw.Project.createEmptyProjectForSport(Sport.BASKETBALL,
                new com.wellarel.fastdraw.Project.LicenseAdaptor() {
                    public ProductLevel getProductLevel() { return ProductLevel.BASIC; }
                    public String getSalesforceId() { return "coach"; }
                    public boolean canLoad(ProductLevel productLevel, String sfid) { return true; }
                });
        plays.setRunningOnServer(true); // written without FastDraw's window
        // Three plays, all in the series "Sets".
        for (String name : new String[] { "Horns Flare", "Box Lob", "Zipper" }) {
            Play play = new Play(plays);
            play.setName(name);
            play.setSeries(plays.getSeriesSet().add("Sets"));
            plays.addPlay(play);
        }
        File fdb = new File(home, "Plays.fdb");
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(fdb))) {
            plays.write(dos);
        }
        // Recorded as a recent file so the play-call element can find it.
        RecentFiles.recordRecentFile(fdb, ProgramSettings.getPreferences());

        TopicNode node = edt(() -> ApplicationFrame.getTopicTree().getTopicNode(calls.getUuid()));
        edt(() -> { ApplicationFrame.getTopicTree().setSelectedNode(node); return null; });
        JPanel editor = node.getElement().getEditorPanel();
        // Chooses the two columns, then confirms.
        click(editor, "Play Name");
        click(editor, "Series");
        click(editor, "OK");
        edt(() -> {
            // Leaving the topic and coming back rebuilds the editor from stored data, which is
            // what is checked.
            selectOtherTopic(app, calls);
            ApplicationFrame.getTopicTree().setSelectedNode(node);
            return null;
        });
        // 4 rows = 1 header + 3 plays.
        assertEquals(4, (int) node.getData().getInteger("rowCount", 0));
        List<String> rows = edt(() -> {
            RichTextTable table = node.getElement().getRichTextTable();
            List<String> text = new ArrayList<String>();
            for (int r = 0; r < table.getRowCount(); r++)
                for (int c = 0; c < table.getColumnCount(); c++)
                    text.add(HtmlEditor.makePlainText(table.getText(r, c)));
            return text;
        });
        // 4 rows × 2 columns = 8 cells, read row by row.
        assertEquals("[Play Name, Series, Horns Flare, Sets, Box Lob, Sets, Zipper, Sets]", rows.toString());
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void playsKeptWhenRemoveIsClickedWithNoneSelected() throws Exception {
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        java.util.prefs.Preferences prefs = ProgramSettings.getPreferences();
        // Saved here so the finally block can put the preference back as it was.
        String recent = prefs.get(RecentFiles.getRecentFilesKey(), null);
        // the only FastDraw file known has been moved away
        prefs.put(RecentFiles.getRecentFilesKey(), new File(home, "Moved.fdb").getPath());
        try {
            // Two play ids that the missing file cannot resolve.
            String[] playids = { UUID.randomUUID().toString(), UUID.randomUUID().toString() };
            Topic plays = edt(() -> {
                Project project = app.createProject();
                project.setFlexFields(app.createInitialFlexFieldList());
                app.importStarterTopics(project);
                app.setNewProject(project);
                Topic t = newTopic(new PlaysElement(new DataTree(), null), "Plays");
                Document d = app.getDocumentsManager().newDocument();
                d.getFullDocument().getTopic(t.getUuid()).put(PlaysElement.PLAYIDS, playids);
                app.getDocumentsManager().updateDocument(d);
                ApplicationFrame.getDocumentLibrary().setSelectedDocument(d);
                ApplicationFrame.getTopicTree().clearFilter();
                return t;
            });
            TopicNode node = edt(() -> ApplicationFrame.getTopicTree().getTopicNode(plays.getUuid()));
            edt(() -> { ApplicationFrame.getTopicTree().setSelectedNode(node); return null; });
            click(node.getElement().getEditorPanel(), "Remove Selected Plays");
            edt(() -> { selectOtherTopic(app, plays); return null; });
            // Same ids in the same order: none were dropped.
            assertEquals(Arrays.asList(playids), Arrays.asList(node.getData().getStringArray(PlaysElement.PLAYIDS)));
        } finally {
            // If the key did not exist before, it is removed rather than left set.
            if (recent == null)
                prefs.remove(RecentFiles.getRecentFilesKey());
            else
                prefs.put(RecentFiles.getRecentFilesKey(), recent);
            edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
        }
    }

    @Test(timeout = 120000)
    public void professionalWizardMakesLeagueDatabaseAndProject() throws Exception {
        start(new FastScoutModule(Sport.BASKETBALL));
        String league = "PL" + System.nanoTime() % 100000;
        later(() -> Commons.getInstance(SetupProfessionalWizard.class)); // newAction's wizard for an ADVANCED licence
        JDialog wizard = dialog("FastScout Setup Wizard");
        edt(() -> { find(wizard, JTextField.class, 0).setText(league); return null; }); // Other: a league of their own
        click(wizard, "Next >");
        click(dialog("Is this your league?"), "Yes");
        edt(() -> { find(wizard, JTextField.class, 1).setText("Home U"); return null; });
        click(wizard, "Next >");
        click(dialog("Is this your team?"), "Yes");
        edt(() -> { find(wizard, JTextArea.class, 0).setText("Pat Coach\nLee Assistant"); return null; });
        click(wizard, "Next >");
        click(wizard, "Done");

        // The league's own database must hold the team.
        ResultSet teams = StatsManager.getConnection(league).createStatement().executeQuery("SELECT Name FROM Team");
        assertTrue(teams.next());
        assertEquals("Home U", teams.getString(1));
        MainApp app = MainApp.getInstance();
        assertEquals(league + " Home U", edt(() -> app.getMyTeamManager().getLeague() + " " + app.getMyTeamManager().getTeamName()));
        // Each line of the text area becomes a separate prepared-by entry.
        assertTrue(edt(() -> app.getDocumentsManager().getPreparedBys().containsAll(java.util.Arrays.asList("Pat Coach", "Lee Assistant"))));
        assertTrue(edt(() -> app.getTopicsManager().iterator().hasNext()));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void saveAsOfCleanProjectWritesTheNewFile() throws Exception {
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        File copy = new File(home, "Copy.fsp");
        edt(() -> {
            Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.setNewProject(project);
            app.saveAction(ApplicationFrame.getInstance());
            return app.getProjectManager().saveProjectAs(copy); // nothing changed since the save
        });
        assertTrue(copy.getPath(), copy.isFile());
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test
    public void htmlFixerUnescapesScoutHtml() throws Exception {
        File file = File.createTempFile("scouts", ".fsb");
        DataTree tree = new DataTree();
        // An HTML document whose body holds a second, escaped HTML document.
        String escaped = "<html><body>&lt;html&gt;&lt;body&gt;Deny&nbsp;the &lt;b&gt;left&lt;/b&gt; hand&lt;/body&gt;&lt;/html&gt;</body></html>";
        // The same value goes under documents and under topics to show that only documents are
        // fixed.
        tree.put(Constants.DOCUMENTS + ".d1.notes", escaped);
        tree.put("topics.t1.text", escaped);
        tree.write(file);

        HtmlFixer.main(new String[] { file.getPath() });

        DataTree fixed = DataTree.read(file);
        // The inner HTML is unescaped and &nbsp; becomes a plain space.
        assertEquals("<html><body>Deny the <b>left</b> hand</body></html>", fixed.getString(Constants.DOCUMENTS + ".d1.notes"));
        assertEquals(escaped, fixed.getString("topics.t1.text"));
        // The .bak file keeps the value as it was before the fix.
        assertEquals(escaped, DataTree.read(new File(file.getPath() + ".bak")).getString(Constants.DOCUMENTS + ".d1.notes"));
    }

    @Test(timeout = 120000)
    public void oneSheetImportKeptAfterTopicSwitch() throws Exception {
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        // Called after start, because start installs a new licence at BASIC.
        advancedSeat();
        File xlsx = new File(home, "stats.xlsx");
        // One sheet, "Box", with one row.
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            Row row = book.createSheet("Box").createRow(0);
            row.createCell(0).setCellValue("Jordan");
            row.createCell(1).setCellValue(32);
            book.write(out);
        }
        MainApp app = MainApp.getInstance();
        Document scout = edt(() -> {
            Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.importStarterTopics(project);
            app.setNewProject(project);
            Document d = app.getDocumentsManager().newDocument();
            app.getDocumentsManager().updateDocument(d);
            ApplicationFrame.getDocumentLibrary().setSelectedDocument(d);
            return d;
        });
        Topic[] topics = edt(() -> {
            Topic table = null, other = null;
            // table ends up as the first visible table topic and other as the last visible text
            // topic.
            for (Topic t : app.getTopicsManager())
                if (t.isVisible(true) && TableElement.class.getName().equals(t.getElementClass()) && table == null)
                    table = t;
                else if (t.isVisible(true) && TextElement.class.getName().equals(t.getElementClass()))
                    other = t;
            return new Topic[] { table, other };
        });
        TopicNode node = edt(() -> ApplicationFrame.getTopicTree().getTopicNode(topics[0].getUuid()));
        edt(() -> {
            ApplicationFrame.getTopicTree().setSelectedNode(node);
            // Opens the table's popup menu; its import item is then clicked through the frame.
            node.getElement().getRichTextTable().showPopup(node.getElement().getRichTextTable(), new Point(20, 20));
            return null;
        });
        click(ApplicationFrame.getInstance(), "Import External Stats...");
        click(dialog("Imported stats will replace"), "Yes");
        JDialog wizard = dialog("Import Data");
        edt(() -> { find(wizard, JTextField.class, 0).setText(xlsx.getPath()); return null; });
        click(wizard, "Next >"); // the one sheet's page is stepped over
        click(wizard, "Done");
        click(dialog("updated when Stats are updated"), "No");
        edt(() -> {
            // Leaving the table topic and coming back stores the import in the scout.
            ApplicationFrame.getTopicTree().setSelectedNode(ApplicationFrame.getTopicTree().getTopicNode(topics[1].getUuid()));
            ApplicationFrame.getTopicTree().setSelectedNode(node);
            return null;
        });
        String table = edt(() -> Arrays.toString(scout.getFullDocument().getTopic(topics[0]).getStringArray("table")));
        assertTrue(table, table.contains("Jordan"));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void logoFromNewTeamWizardShownForNewScout() throws Exception {
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        File png = new File(home, "owl.png");
        // A 40 × 40 image to use as the logo.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        later(() -> MainApp.getInstance().newAction(ApplicationFrame.getInstance()));
        JDialog setup = dialog("FastScout Basic Setup Wizard");
        String league = "TL" + (System.nanoTime() % 100000);
        String[] page1 = { "Home U", "Test League", league, "40" };
        edt(() -> {
            for (int i = 0; i < page1.length; i++)
                find(setup, JTextField.class, i).setText(page1[i]);
            return null;
        });
        click(setup, "Next >");
        // The remaining pages are accepted as they are.
        click(setup, "Next >");
        click(setup, "Next >");
        click(setup, "Done");
        click(dialog("Open "), "No");
        // The seat must be ADVANCED before the New Scout dialog opens, since team logos need it.
        advancedSeat();

        later(() -> new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.New));
        JDialog scout = dialog("Create New");
        click(scout, "Add Team...");
        JDialog wizard = dialog("Create New Team");
        edt(() -> { find(wizard, JTextField.class, 0).setText("Owls"); return null; });
        click(wizard, "Set Logo");
        JDialog chooser = dialog("Select an image for this new team");
        edt(() -> {
            JFileChooser files = find(chooser, JFileChooser.class, 0);
            files.setSelectedFile(png);
            files.approveSelection();
            return null;
        });
        click(wizard, "OK");
        // The private label is read by reflection; an icon on it means the logo is shown.
        Field teamLogo = NewScoutDialog.class.getDeclaredField("teamLogo");
        teamLogo.setAccessible(true);
        try {
            assertNotNull(edt(() -> ((JLabel) teamLogo.get(scout)).getIcon()));
        } finally {
            // Removes the team's image folder, so the next run starts without the logo.
            ImageManager.deleteDir(new File(ImageManager.getTeamImagePath(league, "Owls")).getParentFile());
        }
        click(scout, "Cancel");
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void logoOfTeamWithSpaceFetchedFromStandIn() throws Exception {
        File data = java.nio.file.Files.createTempDirectory("stub-data").toFile();
        // The team name holds a space, which the fetch must carry to the server.
        String league = "SP" + (System.nanoTime() % 100000), logo = "logos/" + league + "/Mesa Foxes.png";
        new File(data, "FSimages/" + logo).getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(data, "FSimages/" + logo));
        StubServer server = imageServer(data);
        start(new FastScoutModule(Sport.BASKETBALL));
        DataTree scout = new DataTree();
        scout.put("logo", logo);
        later(() -> new OpponentLogoDialog(ApplicationFrame.getInstance(), scout)); // a scout's logo, double-clicked in the library
        OpponentLogoDialog shown = (OpponentLogoDialog) dialog("Opponent Logo");
        // Waits up to 100 × 100 ms = 10 s while the preview still says "Fetching".
        for (int i = 0; i < 100 && edt(() -> shown.preview.getText()).startsWith("Fetching"); i++)
            Thread.sleep(100);
        try {
            assertNotNull(edt(() -> shown.preview.getIcon()));
        } finally {
            ImageManager.deleteDir(new File(ImageManager.getTeamImagePath(league, "Mesa Foxes")).getParentFile());
            server.stop();
        }
        click(shown, "Cancel");
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test(timeout = 120000)
    public void playerPhotoTheStandInLacksAskedForOnce() throws Exception {
        // getPath below returns the decoded path, so the spaces appear as plain spaces here.
        String league = "SP" + (System.nanoTime() % 100000), photo = "/FSimages/players/" + league + "/Mesa Foxes/Eve Stone.jpg";
        StubServer server = imageServer(java.nio.file.Files.createTempDirectory("stub-data").toFile()); // holds no photo
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        ProxySelector direct = ProxySelector.getDefault();
        // Each URL connection asks the default selector, so every requested path is recorded.
        // Routing is left to the previous selector.
        ProxySelector.setDefault(new ProxySelector() { // sees each request the program sends
            public List<Proxy> select(URI uri) { asked.add(uri.getPath()); return direct.select(uri); }
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        String uuid = edt(() -> {
            Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.setNewProject(project);
            Topic topic = app.getTopicsManager().addTopic(UUID.randomUUID().toString(), PersonnelElement.class.getName());
            topic.setConfigurationName("Key Players");
            topic.setCategory("Personnel");
            topic.setVisible(true);
            Document d = app.getDocumentsManager().newDocument();
            d.getData().put("league", league);
            d.getData().put("team", "Mesa Foxes");
            d.getFullDocument().getTopic(topic).put("players", new String[] { "Eve Stone" });
            app.getDocumentsManager().updateDocument(d);
            ApplicationFrame.getDocumentLibrary().setSelectedDocument(d);
            return topic.getUuid();
        });
        try {
            // The icon is asked for ten times over 2 s. One recorded request means the missing
            // photo is not requested again.
            for (int i = 0; i < 10; i++) {
                edt(() -> { // the tree is built again after the scout is selected: its node of now
                    ApplicationFrame.getTopicTree().getTopicNode(uuid).getElement().getChildIcon(0, 24);
                    ApplicationFrame.getTopicTree().repaint();
                    return null;
                });
                Thread.sleep(200);
            }
            assertEquals(1, Collections.frequency(asked, photo));
        } finally {
            // Restored so later tests do not go through the recording selector.
            ProxySelector.setDefault(direct);
            ImageManager.deleteDir(new File(ImageManager.getTeamPlayerImagePath(league, "Mesa Foxes")).getParentFile());
            server.stop();
        }
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    /** A new topic of the element's kind in Offense, with its configuration and defaults stored. */
    private static Topic newTopic(Element kind, String name) throws Exception {
        // The configuration and defaults are stored here, so the element reads them when the topic
        // is shown.
        Topic t = kind.createNewTopic(name, "Offense");
        Element element = Element.newInstance(t.getUuid());
        element.initAndStoreConfiguration(element.getConfiguration());
        element.initAndStoreDefaults(element.getDefaults());
        return t;
    }

    /** Selects the first other topic shown in the topic tree, as a click on it does. */
    private static void selectOtherTopic(MainApp app, Topic topic) {
        // The first visible topic other than this one. If there is none, nothing is selected.
        for (Topic t : app.getTopicsManager())
            if (t != topic && t.isVisible(true)) {
                ApplicationFrame.getTopicTree().setSelectedNode(ApplicationFrame.getTopicTree().getTopicNode(t.getUuid()));
                break;
            }
    }

    /** The stand-in, serving the data folder's FSimages, as the program's image server. */
    private static StubServer imageServer(File data) throws Exception {
        StubServer server = new StubServer(0, data);
        // Files under data/FSimages are served at this path.
        System.setProperty("images.server", "http://127.0.0.1:" + server.getPort() + "/FSimages/");
        return server;
    }

    /** The seat an ADVANCED licence gives, in memory: table imports and team logos need it. */
    private static void advancedSeat() throws Exception {
        // Changes the level inside the licence object in place, for the whole JVM, until the next
        // start installs BASIC again.
        Field data = License.class.getDeclaredField("licenseData");
        data.setAccessible(true);
        Field level = com.wellarel.commons.license.xml.License.class.getDeclaredField("productLevel");
        level.setAccessible(true);
        level.set(((LicenseWrapper) data.get(License.getInstance())).getLicenseInstance(), ProductLevel.ADVANCED);
    }
}

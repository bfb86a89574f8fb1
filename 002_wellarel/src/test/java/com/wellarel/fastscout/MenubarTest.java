/*
 * Exercises the menu bar the way a user clicks it, once the licence check is passed and a project
 * with a scout is open. Each test first builds that state with openScout, which creates a league
 * database, a project of starter topics, and a scout through File > New Scout. It then acts
 * through menus, dialogs and direct component events, and checks the result on the event thread
 * through edt. Every test disposes the application frame at its end. The support test also points
 * the licence and support servers at a StubServer and reads the ticket the server saved in its
 * data folder.
 */
package com.wellarel.fastscout;

import static com.wellarel.fastscout.BehindTheCheck.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.fastscout.elements.TextElement;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.editor.BasketballLeague;
import com.wellarel.fastscout.topics.Topic;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.stubs.server.StubServer;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

/**
 * Behind the licence check, with a project and a scout open: the program's menus as a user clicks them.
 */
public class MenubarTest {

    @Test(timeout = 120000)
    public void editMenuBoldsTopicTextAndModesSwitch() throws Exception {
        openScout();
        // Takes the first visible topic whose element is a TextElement, selects its tree node and
        // types into its first editor pane; if no such topic exists, null comes back and the
        // select below fails.
        JEditorPane pane = edt(() -> {
            for (Topic t : MainApp.getInstance().getTopicsManager())
                if (TextElement.class.getName().equals(t.getElementClass()) && t.isVisible(true)) {
                    TopicNode node = ApplicationFrame.getTopicTree().getTopicNode(t.getUuid());
                    ApplicationFrame.getTopicTree().setSelectedNode(node);
                    JEditorPane p = node.getElement().getEditorPanes().get(0);
                    p.getDocument().insertString(0, "Deny the left hand.", null);
                    return p;
                }
            return null;
        });
        // Bold must already be enabled while the text pane is shown; the mode switch below checks
        // that it turns off.
        JMenuItem bold = menuItem("Edit", "Bold");
        assertTrue(edt(bold::isEnabled));
        // the menu's action on the text pane that has the focus when the user picks it
        edt(() -> {
            // In "Deny the left hand." offsets 10 to 13 are "eft ", so offset 11 ('f') must come
            // out bold and offset 3 ('y' of "Deny") must not.
            pane.select(10, 14);
            bold.getAction().actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Bold"));
            return null;
        });
        assertTrue(edt(() -> StyleConstants.isBold(((StyledDocument) pane.getDocument()).getCharacterElement(11).getAttributes())));
        assertFalse(edt(() -> StyleConstants.isBold(((StyledDocument) pane.getDocument()).getCharacterElement(3).getAttributes())));

        ModeSelector modes = find(ApplicationFrame.getInstance(), ModeSelector.class, 0);
        // A press at x = TABWIDTH + 10 lands 10 pixels into the second tab and switches to print
        // preview; the later press at x = 10 lands in the first tab and switches back.
        edt(() -> { modes.dispatchEvent(new MouseEvent(modes, MouseEvent.MOUSE_PRESSED, 0, 0, ModeSelector.TABWIDTH + 10, 10, 1, false)); return null; });
        // In print preview the text pane leaves the screen and Bold is disabled, so the menu
        // follows the mode.
        assertTrue(edt(() -> ApplicationFrame.getPrintPreviewEditor().isShowing() && !pane.isShowing() && !bold.isEnabled()));
        edt(() -> { modes.dispatchEvent(new MouseEvent(modes, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false)); return null; });
        assertTrue(edt(() -> pane.isShowing() && !ApplicationFrame.getPrintPreviewEditor().isShowing()));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    /**
     * Adds a league and a Prepared By entry through the Fields menu and checks that each shows up
     * in its StatsManager list.
     */
    @Test(timeout = 120000)
    public void fieldsMenuAddsLeagueAndPreparedBy() throws Exception {
        openScout();
        menu("Fields", "Add League...");
        JDialog create = dialog("Create New Basketball League Database");
        edt(() -> {
            find(create, JTextField.class, 0).setText("New League");
            find(create, JTextField.class, 1).setText("NL");
            find(create, JTextField.class, 2).setText("32");
            return null;
        });
        click(create, "OK");
        // Creating the league opens its database editor next, which must be closed before the
        // league list can be checked.
        click(dialog("Edit Basketball Database"), "OK");
        // The league list is keyed by the short name from the second field, "NL", not by the full
        // name.
        assertTrue(edt(() -> StatsManager.getList("leagues", null, false).contains("NL")));

        menu("Fields", "Add Prepared By...");
        JDialog input = dialog("Add Prepared By");
        // The name is entered with surrounding blanks, and the assertion below expects it stored
        // trimmed.
        edt(() -> { find(input, JTextField.class, 0).setText(" Pat Coach "); return null; });
        click(input, "OK");
        assertTrue(edt(() -> StatsManager.getList("preparedBy", null, false).contains("Pat Coach")));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    /**
     * Changes two program settings and checks that OK stores the backup period as a preference and
     * applies the date format everywhere it is used.
     */
    @Test(timeout = 120000)
    public void programSettingsKeptAfterOk() throws Exception {
        openScout();
        menu("File", "Program Settings...");
        ProgramSettingsDialog settings = (ProgramSettingsDialog) dialog("Program Settings");
        edt(() -> {
            settings.backupPeriodTextField.setText("12");
            // Choosing the third date-format radio button is what yields the pattern d-MMM-yyyy
            // asserted below.
            settings.dateformat3.setSelected(true);
            return null;
        });
        click(settings, "OK");
        // With a default of 5, a value that was never stored would fail the check against 12.
        assertEquals(12, Preferences.getInt(ProgramSettingsDialog.BACKUP_PERIOD, 5));
        // Both the team manager's date format and FlexEditor's shared format must follow the
        // setting, so one check alone could miss a place left on the old pattern.
        assertEquals("d-MMM-yyyy", edt(() -> MainApp.getInstance().getMyTeamManager().getDateFormat()));
        assertEquals("d-MMM-yyyy", FlexEditor.currentDateFormat.toPattern());
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    /**
     * Sends a message through Help > Contact FastSupport and reads the ticket that the StubServer
     * saved under its data folder.
     */
    @Test(timeout = 120000)
    public void contactSupportTicketReachesTheStandIn() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile();
        StubServer server = new StubServer(0, data);
        try {
            // as Main sets the licence and support servers from its server= argument
            LicenseManager.getInstance().setServerName("http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/");
            LicenseManager.getInstance().setSupportServerName(LicenseManager.getInstance().getServerName() + "/");
            openScout();
            menu("Help", "Contact FastSupport...");
            JDialog support = dialog("Support");
            edt(() -> {
                // The email goes into the second text field (index 1) and the description into the
                // first text area.
                find(support, JTextField.class, 1).setText("coach@school.example");
                find(support, JTextArea.class, 0).setText("The box score will not paste.");
                return null;
            });
            click(support, "Send Message");
            click(dialog("Message Sent"), "OK");
            // Takes the first file in the support folder; a missing folder makes listFiles return
            // null and an empty one fails on index 0, so either way the test fails.
            String ticket = new String(Files.readAllBytes(new File(data, "support").listFiles()[0].toPath()));
            assertTrue(ticket, ticket.contains("Email: coach@school.example") && ticket.contains("Description: The box score will not paste."));
            edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
        } finally {
            server.stop();
        }
    }

    /** The program started behind the check with a league database, a new project of the starter topics, and a scout made with File > New Scout. */
    private static void openScout() throws Exception {
        start(new FastScoutModule(Sport.BASKETBALL));
        // The league nick varies between calls, e.g. a nanoTime of 123456789012 gives TL89012, so
        // each test in one JVM creates a league not already in the shared stats folder.
        String league = "TL" + System.nanoTime() % 100000; // the stats folder stays the JVM's first
        edt(() -> {
            MainApp app = MainApp.getInstance();
            BasketballLeague.createBasketballDatabase(league, "Test League", BasketballLeague.getDefaultSeasonList(),
                    new String[] { "Home U", "Away U" }, 40);
            Project project = app.createProject();
            project.getMyTeamManager().setTeamName("Home U").setLeague(league);
            project.setFlexFields(app.createInitialFlexFieldList());
            app.importStarterTopics(project);
            app.setNewProject(project);
            return null;
        });
        menu("File", "New Scout...");
        // The Create New dialog opened by File > New Scout is confirmed as it comes, with no
        // fields changed.
        click(dialog("Create New"), "OK");
    }
}

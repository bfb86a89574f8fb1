package com.wellarel.frontoffice;

import static com.wellarel.fastscout.BehindTheCheck.*;
import static org.junit.Assert.assertEquals;

import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.editor.BasketballLeague;

import java.sql.Connection;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.Test;

/**
 * In the FFO module (behind the licence check) the toolbar's Select Players picks a player of the project's
 * league, and the player set is stored on the document.
 */
public class PlayerSetTest {

    @Test(timeout = 120000)
    public void selectedPlayersAreStoredOnTheDocument() throws Exception {
        start(new FastFrontOfficeModule());
        String league = "FFO" + (System.nanoTime() % 100000);
        StatsManager.statsFolder.mkdirs();
        BasketballLeague.createBasketballDatabase(league, "Test League", new String[] { "2025-2026" }, new String[] { "Home U" }, 40);
        Connection c = StatsManager.getConnection(league);
        c.createStatement().execute("INSERT INTO Player (Id, Name, First, Last) VALUES (1, 'Ann Smith', 'Ann', 'Smith')");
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
        edt(() -> { find(dialog, JTable.class, 0).setRowSelectionInterval(0, 0); return null; });
        click(dialog, "Add");
        click(dialog, "OK");
        assertEquals("[Ann Smith]", edt(() -> new PlayerSet(app.getDocumentsManager().getDocument(project.getUid())).getPlayerNames()).toString());
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }
}

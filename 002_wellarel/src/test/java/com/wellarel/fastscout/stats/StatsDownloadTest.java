/*
 * Builds an H2 stats database for the NCAAB league with one team, zips it under FSstats in a
 * StubServer's data folder, and points the stats.download.server property at that folder. The
 * download action is then run through its start and finish dialogs, and the team read back from
 * the downloaded league must be Home U. The database has to exist and be zipped before the server
 * starts, and the property can only be set once the port is known.
 */
package com.wellarel.fastscout.stats;

import static com.wellarel.fastscout.BehindTheCheck.click;
import static com.wellarel.fastscout.BehindTheCheck.dialog;
import static com.wellarel.fastscout.BehindTheCheck.later;
import static com.wellarel.fastscout.BehindTheCheck.start;
import static org.junit.Assert.assertEquals;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.FastScoutModule;
import com.wellarel.fastscout.stats.editor.BasketballEditor;
import com.wellarel.fastscout.stats.util.ExecSQL;
import com.wellarel.stubs.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Behind the licence check: Download Latest Stats Database fetches a league's zipped database from the stand-in's
 * download host (setting stats.download.server) into the stats folder, where its teams are read.
 */
public class StatsDownloadTest {

    @Test
    public void downloadsLatestStatsDatabase() throws Exception {
        start(new FastScoutModule(Sport.BASKETBALL));
        File data = Files.createTempDirectory("stub-data").toFile();
        // The zip entry below copies the stats-NCAAB.h2.db file that this connection URL makes in
        // the data folder.
        Connection c = DriverManager.getConnection("jdbc:h2:" + new File(data, "stats-NCAAB"), "sa", "");
        ExecSQL.exec(c, BasketballEditor.class.getResourceAsStream("basketball.sql"));
        // The league gets Id 0 so the team row can refer to it with LeagueId 0.
        c.createStatement().execute("INSERT INTO League (Id, Name, Nick) VALUES (0, 'College', 'NCAAB')");
        c.createStatement().execute("INSERT INTO Team (LeagueId, Name) VALUES (0, 'Home U')");
        // Closing the connection writes the database to its file before that file is zipped.
        c.close();
        new File(data, "FSstats").mkdir();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "FSstats/stats-NCAAB.zip")))) {
            zip.putNextEntry(new ZipEntry("stats-NCAAB.h2.db"));
            Files.copy(new File(data, "stats-NCAAB.h2.db").toPath(), zip);
        }
        StubServer server = new StubServer(0, data);
        // The property is set JVM-wide and is not cleared, so it stays set for any later test in
        // the same JVM.
        System.setProperty("stats.download.server", "http://127.0.0.1:" + server.getPort() + "/FSstats/");

        // The download runs through later so its confirm and finish dialogs can show while the
        // test thread clicks them.
        later(() -> StatsManager.downloadStatsAction("NCAAB"));
        click(dialog("The NCAAB database will download"), "OK");
        click(dialog("The NCAAB database has finished downloading"), "OK");
        // Reading the team from the NCAAB league shows that the downloaded file landed in the
        // stats folder and opens as a database.
        assertEquals("Home U", StatsManager.getTeams2("NCAAB", true).get(0, 0).getInternalName());
        server.stop();
    }
}

/*
 * Runs the roster command-line tool from end to end. scrape writes one roster page into a
 * temporary folder that StubServer serves, writes a one-line tab-separated team file that points
 * at that page, calls roster.main, and parses the XML file the tool leaves beside the team file.
 * Each test gives the team line a different ending and then checks the root element and its player
 * children.
 */
package com.wellarel.fastscout.stats.editor.scraper;

import static org.junit.Assert.assertEquals;

import com.wellarel.stubs.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;

/**
 * The roster scraper run as its users run it: a tab file of teams, one roster page served by the
 * stand-in server, one roster XML file out.
 */
public class RosterTest {

    /**
     * The two body rows cover both name orders the scraper must split (first-last and
     * last-comma-first) and both hometown endings (a state abbreviation and a country name).
     * Because exactly two players are expected, the header row in thead must not become a player.
     */
    private static final String PAGE = "<html><body><table id='roster'>"
            + "<thead><tr><th>No.</th><th>Name</th><th>Pos.</th><th>Ht.</th><th>Wt.</th><th>Yr.</th><th>Hometown</th></tr></thead>"
            + "<tbody><tr><td>3</td><td>Sam Carter</td><td>G</td><td>6-2</td><td>185</td><td>Jr.</td><td>Dayton, OH</td></tr>"
            + "<tr><td>21</td><td>Lee, Jordan</td><td>F</td><td>6-8</td><td>220</td><td>Fr.</td><td>Lyon, France</td></tr></tbody>"
            + "</table></body></html>";

    @Test
    public void writesTheRosterXmlOfAPage() throws Exception {
        Element root = scrape("");
        assertEquals("12", root.attributeValue("teamID"));
        assertEquals(2, root.elements("player").size());
        Element carter = (Element) root.elements("player").get(0);
        assertEquals("Sam", carter.attributeValue("firstname"));
        assertEquals("Carter", carter.attributeValue("lastname"));
        assertEquals("3", carter.attributeValue("number"));
        // The height column holds feet and inches, so 6-2 becomes 6 × 12 + 2 = 74.
        assertEquals("74", carter.attributeValue("height"));
        assertEquals("OH", carter.attributeValue("state"));
        Element lee = (Element) root.elements("player").get(1);
        assertEquals("Jordan", lee.attributeValue("firstname"));
        assertEquals("Lee", lee.attributeValue("lastname"));
        assertEquals("France", lee.attributeValue("country"));
    }

    @Test
    public void readsTheTableThatTheFourthColumnSelects() throws Exception {
        // The tab-prefixed tail adds a fourth column, table#roster, to the team line, and the same
        // two players must still come out.
        assertEquals(2, scrape("\ttable#roster").elements("player").size());
    }

    /** Runs the scraper on a tab file of one team whose roster page the stand-in serves; the team line ends with tail. */
    private static Element scrape(String tail) throws Exception {
        File dir = Files.createTempDirectory("roster").toFile();
        StubServer server = new StubServer(0, new File(dir, "stub-data"));
        new File(dir, "stub-data/rosters").mkdirs();
        try {
            Files.write(new File(dir, "stub-data/rosters/dayton.html").toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
            File teams = new File(dir, "a10.txt");
            // The URL is built from the port the server reports, so the line points at whatever
            // port StubServer actually bound when started with 0.
            Files.write(teams.toPath(), ("12\tDayton\thttp://localhost:" + server.getPort() + "/rosters/dayton.html" + tail + "\n")
                    .getBytes(StandardCharsets.UTF_8));

            // The expected output name read next combines the team file's base name, the team id
            // from the first column and the team name in parentheses.
            roster.main(new String[] { teams.getPath(), "-noimage" });

            Document xml = new SAXReader().read(new File(dir, "a10 12 (Dayton).xml"));
            return xml.getRootElement();
        } finally {
            // Stopping in finally frees the server's port whether the scrape and the XML read
            // succeed or throw.
            server.stop();
        }
    }
}

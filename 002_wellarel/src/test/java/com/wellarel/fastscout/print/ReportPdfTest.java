package com.wellarel.fastscout.print;

import static com.wellarel.fastscout.BehindTheCheck.click;
import static com.wellarel.fastscout.BehindTheCheck.edt;
import static com.wellarel.fastscout.BehindTheCheck.find;
import static com.wellarel.fastscout.BehindTheCheck.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.FastScoutModule;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.elements.TextElement;
import com.wellarel.fastscout.print.template.Plays;
import com.wellarel.fastscout.project.simple.SimpleProject;
import com.wellarel.fastscout.topics.Topic;
import com.wellarel.fastscout.topics.TopicNode;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BiConsumer;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Behind the licence check: a report of two text topics, stored and read back as the report dialog
 * does, prints with the installed template to one PDF holding both topics; a personnel topic prints
 * its players' names, one added by name in its editor included.
 */
public class ReportPdfTest {

    @Test
    public void reportOfTwoTopicsPrintsToPdf() throws Exception {
        String[][] topics = { { "Keys to the Game", "Rebound every miss." }, { "Press Break", "Inbound to the corner." } };
        String printed = printedReport(TextElement.class, new String[] { topics[0][0], topics[1][0] },
                (i, data) -> data.put("text", topics[i][1]));
        for (String[] t : topics) {
            // Blanks are stripped from the expected text as well, to match the extracted text.
            assertTrue(printed, printed.contains(t[0].replaceAll("\\s", "")));
            assertTrue(printed, printed.contains(t[1].replaceAll("\\s", "")));
        }
    }

    /** A personnel topic prints the name of each player's data under the topic. */
    @Test
    public void personnelTopicPrintsItsPlayersNames() throws Exception {
        String printed = printedPersonnel("Rita Cole", "Sam Ortiz");
        assertTrue(printed, printed.contains("RitaCole") && printed.contains("SamOrtiz"));
    }

    /** A player added by name in a personnel topic's editor gets a data node in the topic, and prints. */
    @Test
    public void personnelTopicPrintsAPlayerAddedByName() throws Exception {
        DataTree[] topic = new DataTree[1];
        // With one topic, fill runs once with i = 0. The topic's data is kept so it can be checked
        // after printing.
        String printed = printedReport(PersonnelElement.class, new String[] { "Personnel" }, (i, data) -> {
            topic[0] = data;
            try {
                edt(() -> {
                    Document scout = MainApp.getInstance().getDocumentsManager().getDocuments().get(0);
                    // The document is updated and selected, and the filter cleared, so the topic
                    // tree holds a node for this topic.
                    MainApp.getInstance().getDocumentsManager().updateDocument(scout);
                    ApplicationFrame.getDocumentLibrary().setSelectedDocument(scout);
                    ApplicationFrame.getTopicTree().clearFilter();
                    return null;
                });
                JPanel editor = edt(() -> {
                    TopicNode node = ApplicationFrame.getTopicTree().getTopicNode(data.getName());
                    ApplicationFrame.getTopicTree().setSelectedNode(node);
                    // The name goes into the editor's first text field, which Add Player then
                    // reads.
                    find(node.getElement().getEditorPanel(), JTextField.class, 0).setText("Eve Stone");
                    return node.getElement().getEditorPanel();
                });
                click(editor, "Add Player");
                // Saved inside fill, before the report is stored and printed, so the added player
                // is in the data the printer reads.
                edt(() -> MainApp.getInstance().saveAction(ApplicationFrame.getInstance()));
            } catch (Exception x) {
                // The lambda cannot throw checked exceptions; wrapping makes the test fail with
                // the cause attached.
                throw new AssertionError(x);
            }
        });
        // The player must be in the players list and also have a data node of its own.
        assertTrue(Arrays.toString(topic[0].getStringArray("players")), topic[0].getDataTree("Eve Stone") != null
                && Arrays.asList(topic[0].getStringArray("players")).contains("Eve Stone"));
        assertTrue(printed, printed.contains("EveStone"));
    }

    /** A personnel topic running over a page break prints each player once, in order. */
    @Test
    public void longPersonnelTopicPrintsEachPlayerOnce() throws Exception {
        // Sixty players, "Player 01" to "Player 60". The zero padding matters once blanks are
        // stripped: "Player1" would otherwise be found inside "Player10".
        String[] players = new String[60];
        for (int i = 0; i < players.length; i++)
            players[i] = String.format("Player %02d", i + 1);
        String printed = printedPersonnel(players);
        int at = -1;
        for (String player : players) {
            String name = player.replaceAll("\\s", "");
            // Each name must come after the previous one and appear only once. A row repeated
            // across the page break, or printed out of order, fails here.
            assertTrue(printed, printed.indexOf(name) > at && printed.indexOf(name) == printed.lastIndexOf(name));
            at = printed.indexOf(name);
        }
    }

    /**
     * A plays topic at the top of a page whose first row does not fit above the page end keeps that row on the page;
     * the rows after it go on, and with no row after it nothing goes on.
     */
    @Test
    public void playsTooTallAtTopOfPageSplitsAfterTheirFirstRow() {
        // Two rows first, where the second row must go on to part 2. Then one row, where part 2
        // must be null.
        for (int rows = 2; rows >= 1; rows--) {
            Plays plays = new Plays();
            for (int i = 0; i < rows; i++) {
                Plays.FrameRow row = new Plays.FrameRow(0);
                // Rows span 60 to 160 and 160 to 260, so even the first row lies wholly past the
                // 50 passed to split.
                row.setY(60 + 100 * i);
                row.setHeight(100);
                plays.add(row);
            }
            Primitive.SplitResult<Plays> split = plays.split(50, null, true);
            assertEquals(1, split.getPart1().size());
            if (rows > 1)
                assertEquals(1, split.getPart2().size());
            else
                assertNull(split.getPart2());
        }
    }

    /** A report of one personnel topic holding the players, printed to PDF: its text without blanks. */
    private static String printedPersonnel(String... players) throws Exception {
        return printedReport(PersonnelElement.class, new String[] { "Personnel" }, (i, data) -> {
            data.put("players", players);
            for (String player : players)
                data.putDataTree(player).put("text", "Shoots early.");
        });
    }

    /**
     * A Seattle/Green report of one topic of the element class for each name, its data filled in, stored and read back
     * as the report dialog does, printed to PDF: its text without blanks.
     */
    private static String printedReport(Class<?> element, String[] names, BiConsumer<Integer, DataTree> fill) throws Exception {
        // start gives the home folder. The project is set on the event thread, like the other UI
        // state.
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        edt(() -> { app.getProjectManager().setProject(new SimpleProject(), new File(home, "Master.fsb")); return null; });
        Document document = app.getDocumentsManager().newDocument();
        Report report = app.getReportManager().newReport("Game");
        report.setTemplateName("Seattle");
        report.setStyleName("Green");
        for (int i = 0; i < names.length; i++) {
            // A fresh id for each topic; the element class name picks the topic's type.
            Topic topic = app.getTopicsManager().addTopic(UUID.randomUUID().toString(), element.getName());
            topic.setConfigurationName(names[i]);
            topic.setVisible(true);
            // fill gets this topic's data inside the document, so whatever it puts there is what
            // gets printed.
            fill.accept(i, document.getFullDocument().getTopic(topic));
            CellRow row = new CellRow();
            row.add(new TopicCell(topic.getUuid(), app.getTopicsManager()));
            report.add(row);
        }
        // The report is stored and fetched back by its id, so printing uses the stored report
        // rather than the object built here.
        report.store();
        report = app.getReportManager().getReport(report.getUuid());
        File pdf = new File(home, "report.pdf");
        assertTrue(new FastScoutPrinter(document, report).printToPdf(pdf, null));
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1 up to getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text.append(new PdfTextExtractor(reader).getTextFromPage(page));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
        // the extracted text loses some blanks between words
        return text.toString().replaceAll("\\s", "");
    }
}

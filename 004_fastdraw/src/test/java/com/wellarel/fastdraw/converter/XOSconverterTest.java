/*
 * Checks XOSconverter against an Access database built with Jackcess and against raw serialization
 * strings. The first test creates the tables the converter reads and runs main on a temporary
 * folder. It then loads the Master.fdb written there and checks each play's team, series, season
 * and frame description. The other tests call parse directly on the first frame of a new play.
 * XOSconverter.folder is static and is set before main, the backup.location preference is
 * overridden only for the run, and fieldnotes is static too.
 */
package com.wellarel.fastdraw.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.transform.ProjectTransformerTest;

import java.io.File;
import java.util.Date;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XOSconverterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Columns come as name and DataType pairs, stepped two at a time: { "A", TEXT, "B", DOUBLE }
     * builds two columns.
     */
    private static Table table(Database db, String name, Object[] columns) throws Exception {
        TableBuilder builder = new TableBuilder(name);
        for (int i = 0; i < columns.length; i += 2) {
            builder.addColumn(new ColumnBuilder((String) columns[i], (DataType) columns[i + 1]).toColumn());
        }
        return builder.toTable(db);
    }

    @Test
    public void accessPlaysBecomeAProject() throws Exception {
        Database db = Database.create(new File(folder.getRoot(), "xos_Bulls-ipb3.mdb"));
        // Topic 3 is Team and topic 88 is Series; term 10 "Bulls 2009" belongs to Team and term 20
        // "Motion" to Series.
        table(db, "Topics", new Object[] { "TopicID", DataType.DOUBLE, "Topic", DataType.TEXT })
                .addRows(java.util.Arrays.asList(new Object[] { 3d, "Team" }, new Object[] { 88d, "Series" }));
        table(db, "Terms", new Object[] { "TopicID", DataType.DOUBLE, "TermID", DataType.DOUBLE, "Term", DataType.TEXT })
                .addRows(java.util.Arrays.asList(new Object[] { 3d, 10d, "Bulls 2009" }, new Object[] { 88d, 20d, "Motion" }));
        Table fieldTerms = table(db, "Field_Terms", new Object[] { "PlayID", DataType.DOUBLE, "TermID", DataType.DOUBLE });
        Table playsTerms = table(db, "Plays_Terms",
                new Object[] { "PlayID", DataType.DOUBLE, "TermID", DataType.DOUBLE, "FreeTextColumn", DataType.TEXT });
        Table plays = table(db, "Plays",
                new Object[] { "PlayID", DataType.DOUBLE, "LastModified", DataType.SHORT_DATE_TIME, "Created", DataType.SHORT_DATE_TIME });
        Table frames = table(db, "tblDiagramFrame",
                new Object[] { "DiagramID", DataType.DOUBLE, "Sequence", DataType.DOUBLE, "Serialization", DataType.MEMO });
        // Plays 1 and 2 each link to term 10 through Field_Terms and to term 20 through
        // Plays_Terms, and each has one frame in sequence 1 whose description reads "Entry 1" or
        // "Entry 2".
        for (double playId = 1; playId <= 2; playId++) {
            fieldTerms.addRow(playId, 10d);
            playsTerms.addRow(playId, 20d, null);
            plays.addRow(playId, new Date(), new Date());
            frames.addRow(playId, 1d, "FrameDescription(Entry " + (int) playId + ")CourtDisplayMode(0)");
        }
        // Closing the database writes it out before the converter opens the file.
        db.close();

        // the converter keeps its backups where the program settings say
        Preferences prefs = ProgramSettings.getPreferences();
        // The earlier value is kept so the finally block can restore it, or remove the key if
        // there was none, even when main throws.
        String backupLocation = prefs.get("backup.location", null);
        prefs.put("backup.location", folder.newFolder("backup").getPath());
        try {
            XOSconverter.folder = folder.getRoot().getPath();
            XOSconverter.main(new String[0]);
        } finally {
            if (backupLocation == null) {
                prefs.remove("backup.location");
            } else {
                prefs.put("backup.location", backupLocation);
            }
        }

        // The converter writes its result as Master.fdb in the folder it was pointed at.
        Project project = Project.load(new File(folder.getRoot(), "Master.fdb"), ProjectTransformerTest.LICENSE);
        assertEquals(2, project.getPlays().size());
        for (Play play : project.getPlays()) {
            // From the Team term "Bulls 2009", every play is expected to get team text "Bulls" and
            // season 2009.
            assertEquals("Bulls", play.getTeam().getText());
            assertEquals("Motion", play.getSeries().getText());
            assertEquals(2009, play.getSeason());
            assertTrue(play.get(0).getDescription().contains("Entry"));
        }
    }

    /**
     * The 20 second limit makes a parse that never gets past a trailing FrameDescription fail
     * instead of hanging, and the inner "(weak side)" has to stay in the description.
     */
    @Test(timeout = 20000)
    public void descriptionAtTheEndOfTheSerializationEndsTheParse() {
        Frame frame = new Play(Project.createEmptyProjectForSport(Sport.BASKETBALL, ProjectTransformerTest.LICENSE)).get(0);
        new XOSconverter("CourtDisplayMode(0)FrameDescription(Entry (weak side))", frame).parse();
        assertEquals("Entry (weak side)", frame.getDescription());
    }

    @Test
    public void serializationLaidOutWithSpacesIsConverted() {
        Frame frame = new Play(Project.createEmptyProjectForSport(Sport.BASKETBALL, ProjectTransformerTest.LICENSE)).get(0);
        // the layout of the sample in XOSconverter.parseFieldLabel
        new XOSconverter("FieldSerialization ( Play ( FieldLabel ( ID ( 1) Value ( BREAK 1) FontColor ( 0) FontBold ( false)"
                + " YardX ( -2.500000) YardY ( 46.000000)))) PlayerSerialization ( Player ( ID ( 1) Symbol ( 0) Label ( 1)"
                + " YardX ( 10.000000) YardY ( 20.000000))) FrameDescription ( Entry) CourtDisplayMode ( 0)", frame).parse();
        // The input holds one player and one field label, but the frame has one item, and the
        // label's value is found in fieldnotes instead.
        assertEquals(1, frame.size());
        assertEquals("Entry", frame.getDescription());
        // fieldnotes is static and can keep text from earlier parses, so the check uses contains
        // and not equality.
        assertTrue(XOSconverter.fieldnotes.toString().contains("BREAK 1"));
    }
}

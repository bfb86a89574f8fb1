/*
 * Round-trips projects through the binary fdb format and XML with ProjectTransformer. roundTrip
 * builds one play with a team, a series, a court and six stencils, then writes it to a temporary
 * file and loads it back. It compares play names and stencil class names, converts the loaded
 * project to XML and back, and compares again. The re-serialized XML must match apart from its
 * fileModified value. Other tests send a points-built path and a bare play straight to XML, and
 * check that CoachingPoints keeps an empty table cell in place through its own write and read.
 */
package com.wellarel.fastdraw.transform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.CurveAnglePassStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.PathCutStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTransformerTest {
    /**
     * Reports BASIC level with a fixed id, and canLoad returns true for any level and id, so no
     * load in these tests is refused on license grounds.
     */
    public static final Project.LicenseAdaptor LICENSE = new Project.LicenseAdaptor() {
        public ProductLevel getProductLevel() {
            return ProductLevel.BASIC;
        }

        public String getSalesforceId() {
            return "test";
        }

        public boolean canLoad(ProductLevel productLevel, String sfid) {
            return true;
        }
    };

    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void basketballProjectSurvivesFdbAndXml() throws Exception {
        roundTrip(Sport.BASKETBALL);
    }

    @Test
    public void footballProjectSurvivesFdbAndXml() throws Exception {
        roundTrip(Sport.FOOTBALL);
    }

    @Test
    public void pathFromPointsGoesToXmlBeforeItIsSaved() throws Exception {
        Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL, LICENSE);
        project.setRunningOnServer(true);
        Play play = new Play(project);
        play.setName("Play 1");
        play.setTeam(project.getTeamSet().add("Team A"));
        play.setSeries(project.getSeriesSet().add("Series A"));
        // Unlike roundTrip, the court is set without the court-per-frame check, since the sport
        // here is always basketball.
        play.setCourt(project.getSportModule().getCourtFactory().createDefault());
        // built from points, as the XOS converter builds it, and not loaded from a file
        play.get(0).add(new PathCutStencil(new Point2D.Float[] { new Point2D.Float(11, 12), new Point2D.Float(15, 16),
                new Point2D.Float(18, 14), new Point2D.Float(20, 10) }, new int[] { 0, 0, 2 }));
        project.addPlay(play);

        Project fromXml = ProjectTransformer.getInstance().xml2fdb(ProjectTransformer.getInstance().fdb2xml(project), LICENSE);
        // The expected list is the play name followed by stencil simple names; the path stencil
        // comes back as MultiSegmentStencil.
        assertEquals(Arrays.asList("Play 1", "MultiSegmentStencil"), stencilClasses(fromXml));
        // The last of the four points, (20, 10), must survive as the stencil's end.
        assertEquals(new Point2D.Float(20, 10), fromXml.getPlays().get(0).get(0).iterator().next().getEnd());
    }

    @Test
    public void playWithoutTeamOrSeriesGoesToXml() throws Exception {
        Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL, LICENSE);
        project.setRunningOnServer(true);
        Play play = new Play(project);
        play.setName("Play 1");
        // This play has no team, series, court or stencils, so the expected list holds only its
        // name.
        project.addPlay(play);

        Project fromXml = ProjectTransformer.getInstance().xml2fdb(ProjectTransformer.getInstance().fdb2xml(project), LICENSE);
        assertEquals(Arrays.asList("Play 1"), stencilClasses(fromXml));
    }

    @Test
    public void blankCoachingPointsCellKeepsItsSlot() throws Exception {
        Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL, LICENSE);
        Play play = new Play(project);
        // Every table key is filled for a 1-by-3 table whose middle cell is an empty string.
        DataTree table = play.putPlayData("coachingpoints");
        table.put(CoachingPoints.HIDDEN, Boolean.FALSE);
        table.put(CoachingPoints.ROW_COUNT, Integer.valueOf(1));
        table.put(CoachingPoints.COL_COUNT, Integer.valueOf(3));
        table.put(CoachingPoints.TABLE, new String[] { "a", "", "c" });
        table.put(CoachingPoints.COL_WIDTHS, new Integer[] { 50, 50, 50 });
        table.put(CoachingPoints.COL_HEADER, Boolean.FALSE);
        table.put(CoachingPoints.ROW_HEADER, Boolean.FALSE);
        table.put(CoachingPoints.SORT_COLUMN, Integer.valueOf(0));
        table.put(CoachingPoints.SORT_DESCENDING, Boolean.FALSE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(bytes, "UTF-8");
        CoachingPoints coachingPoints = new CoachingPoints();
        coachingPoints.setPlay(play);
        // flush pushes any buffered XML into the byte stream before its bytes are read back.
        coachingPoints.fdb2xml(project, new XMLSimpleStreamWriter(xml));
        xml.flush();

        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(bytes.toByteArray()));
        // nextTag moves the reader to the first start element, so xml2fdb begins at the table
        // element.
        reader.nextTag();
        coachingPoints.xml2fdb(project, reader);
        // The table is read from the project's data tree, where xml2fdb stores it. If the empty
        // cell were dropped, "c" would shift to index 1 and the arrays would differ.
        assertArrayEquals(new String[] { "a", "", "c" },
                project.getDatatree().getDataTree("coachingpoints").getStringArray(CoachingPoints.TABLE));
    }

    private void roundTrip(Sport sport) throws Exception {
        Project project = Project.createEmptyProjectForSport(sport, LICENSE);
        project.setRunningOnServer(true);
        Play play = new Play(project);
        play.setName("Play 1");
        play.setTeam(project.getTeamSet().add("Team A"));
        play.setSeries(project.getSeriesSet().add("Series A"));
        // Sports that keep a court per frame get no play-level court.
        if (!project.getSportModule().isCourtPerFrame()) {
            play.setCourt(project.getSportModule().getCourtFactory().createDefault());
        }
        Frame frame = play.get(0);
        // stencilClasses reports stencils in frame iteration order, so this order of adds is the
        // expected order.
        frame.add(new StraightCutStencil(1, 2, 10, 12));
        frame.add(new CurvedPassStencil(3, 4));
        frame.add(new AngledDribbleStencil(5, 6));
        frame.add(new CurveAnglePassStencil(7, 8));
        frame.add(new AngleDoubleCurveScreenStencil(9, 10));
        // a line and then a curve: segment codes 0 (line) and 0, 2 (quad), as the path reader makes them
        frame.add(new PathCutStencil(new Point2D.Float[] { new Point2D.Float(11, 12), new Point2D.Float(15, 16),
                new Point2D.Float(18, 14), new Point2D.Float(20, 10) }, new int[] { 0, 0, 2 }));
        project.addPlay(play);

        // The file name is the sport's string form followed by .fdb.
        File fdb = folder.newFile(sport + ".fdb");
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(fdb));
        project.write(dos);
        // Closing the stream writes out everything before Project.load reads the file.
        dos.close();

        Project loaded = Project.load(fdb, LICENSE);
        loaded.setRunningOnServer(true);
        assertEquals(sport, loaded.getSport());
        // The comparison covers both play names and the class of every stencil, in order.
        assertEquals(stencilClasses(project), stencilClasses(loaded));

        byte[] xml = ProjectTransformer.getInstance().fdb2xml(loaded);
        assertNotNull(xml);
        Project fromXml = ProjectTransformer.getInstance().xml2fdb(xml, LICENSE);
        fromXml.setRunningOnServer(true);
        // general paths are read back as multi-segment stencils with the same geometry
        List<String> expected = stencilClasses(project);
        // The last entry is the PathCutStencil, which comes back from XML as a
        // MultiSegmentStencil.
        expected.set(expected.size() - 1, "MultiSegmentStencil");
        assertEquals(expected, stencilClasses(fromXml));
        // reading the plays marks the project modified, so only its modification time differs
        assertEquals(withoutFileModified(xml), withoutFileModified(ProjectTransformer.getInstance().fdb2xml(fromXml)));
    }

    private static String withoutFileModified(byte[] xml) throws Exception {
        // Removes only the first fileModified element holding digits; for example,
        // "<fileModified>123</fileModified>" becomes an empty string.
        return new String(xml, "UTF-8").replaceFirst("<fileModified>\\d+</fileModified>", "");
    }

    /**
     * Flattens a project into each play's name followed by the simple class names of the stencils
     * in every frame, in iteration order; a play with no stencils contributes only its name.
     */
    private static List<String> stencilClasses(Project project) {
        List<String> names = new ArrayList<String>();
        for (Play play : project.getPlays()) {
            names.add(play.getName());
            for (Frame frame : play) {
                for (Stencil stencil : frame) {
                    names.add(stencil.getClass().getSimpleName());
                }
            }
        }
        return names;
    }
}

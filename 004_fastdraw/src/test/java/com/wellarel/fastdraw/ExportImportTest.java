/*
 * Checks that export sends only checked plays and that import brings them into another project, by
 * driving the real dialogs through TestUI. Three plays are made and all but "Box Lob" are checked,
 * and the export dialog writes them to an .fdb file in a temporary home folder. An empty
 * basketball project is then made current and imports that file. Because the import finishes on
 * its own schedule, the test polls the play count before it compares the sorted names.
 */
package com.wellarel.fastdraw;

import static org.junit.Assert.assertEquals;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PlaybookPdfTest;
import com.wellarel.fastdraw.transform.ProjectTransformerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/** File > Export with checked plays, then File > Import from file into another project. Runs under a display. */
public class ExportImportTest {
    private static final ResourceBundle strings = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

    @Test
    public void exportedCheckedPlaysImportIntoAnotherProject() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // Points the home directory at a fresh temporary folder, so the exported file and anything
        // kept under home stay in it.
        System.setProperty("user.home", home.getPath());
        StandIn standIn = new StandIn(); // the licence state behind the check
        Project source = PlaybookPdfTest.projectWithPlays("Horns Flare", "Box Lob", "Zipper");
        PlaybookPdfTest.makeCurrent(source);
        TestUI.install();
        for (Play play : source.getPlays()) {
            // Only Box Lob is left unchecked, so the export should carry the other two.
            play.checked = !play.getName().equals("Box Lob");
        }

        File fdb = new File(home, "export.fdb");
        // invokeLater lets this thread go on to press OK while the dialog shows on the event
        // thread.
        SwingUtilities.invokeLater(() -> new ExportDialog(TestUI.getFrame()).setVisible(true));
        TestUI.click(strings.getString("ok"));
        TestUI.chooseFile(fdb);
        TestUI.answer(UIManager.getString("OptionPane.okButtonText"));

        Project target = Project.createEmptyProjectForSport(Sport.BASKETBALL, ProjectTransformerTest.LICENSE);
        Project.forceCurrent(target);
        SwingUtilities.invokeLater(() -> Menubar.importAction(TestUI.getFrame()));
        TestUI.chooseFile(fdb);
        TestUI.click(strings.getString("import.or.synchronize.selected.plays"));
        TestUI.answer(UIManager.getString("OptionPane.yesButtonText"));
        // Waits at most 100 × 50 ms = 5 seconds for two plays; if they never arrive, the assert
        // below fails and shows the names that did arrive.
        for (int i = 0; i < 100 && target.getPlayCount() < 2; i++) {
            Thread.sleep(50);
        }
        List<String> names = new ArrayList<String>();
        for (Play play : target.getPlays()) {
            names.add(play.getName());
        }
        // Sorted so the check does not depend on the order of the import.
        Collections.sort(names);
        assertEquals(Arrays.asList("Horns Flare", "Zipper"), names);
        standIn.stop();
    }
}

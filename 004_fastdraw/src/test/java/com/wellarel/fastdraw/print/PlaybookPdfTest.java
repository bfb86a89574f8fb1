/*
 * Prints playbooks built from small basketball projects through FastDrawPrinter, to PDF and to
 * image files. makeCurrent and projectWithPlays also serve other tests: they set up the injector,
 * the startup settings and the current project, and build plays. Each print test makes its project
 * current, installs TestUI and wraps the plays into a playbook named "Sets" with the Plain
 * template. The PDF's text is read back with all whitespace removed, so a name such as Horns Flare
 * is searched as HornsFlare.
 */
package com.wellarel.fastdraw.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.Arguments;
import com.wellarel.fastdraw.FastDrawModule;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.ProgramSettingsDialog;
import com.wellarel.fastdraw.TestUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.print.engine.FastDrawPrinter;
import com.wellarel.fastdraw.print.model.DerivedPrintStyle;
import com.wellarel.fastdraw.print.model.NamedPrintStyle;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.transform.ProjectTransformerTest;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A playbook printed with its style and the shipped "Plain" template becomes a PDF whose pages hold its plays.
 * Runs under a display (xvfb-run), where the layout shows its progress window.
 */
public class PlaybookPdfTest {
    /**
     * Gives each test a fresh folder for its output, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Makes the given project current the way the program's start does, and points at the shipped templates. */
    public static void makeCurrent(Project project) throws Exception {
        // The template home is the parent of the "/Playbook Templates" resource directory on the
        // classpath. Going through toURI turns the %20 of its space back into a plain space in the
        // file path.
        System.setProperty("fastdraw.template.home",
                new File(PlaybookPdfTest.class.getResource("/Playbook Templates").toURI()).getParent());
        Injector root = Guice.createInjector(new FastDrawModule(new Arguments(new String[0])));
        // The sport's injector is derived from the root one and replaces whatever injector Commons
        // held before, including one left by an earlier test.
        Commons.setInjector(new SportFeatureSelector().getInjector(root, project.getSport()));
        ProgramSettingsDialog.installStartupSettings(project.getSport());
        Project.forceCurrent(project);
    }

    /**
     * Each name becomes one play on Team A and Series A with a single straight cut in frame 0. No
     * names gives an empty basketball project.
     */
    public static Project projectWithPlays(String... names) {
        Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL, ProjectTransformerTest.LICENSE);
        for (String name : names) {
            Play play = new Play(project);
            play.setName(name);
            play.setTeam(project.getTeamSet().add("Team A"));
            play.setSeries(project.getSeriesSet().add("Series A"));
            play.get(0).add(new StraightCutStencil(1, 2, 10, 12));
            project.addPlay(play);
        }
        return project;
    }

    @Test
    public void playbookPrintsToPdfWithItsPlays() throws Exception {
        Project project = projectWithPlays("Horns Flare", "Box Lob", "Zipper");
        makeCurrent(project);
        TestUI.install();
        Playbook playbook = Playbook.wrap(project, project.getPlays(), "Sets");
        playbook.getStyle().setTemplate("Plain");

        String text = pdfText(playbook);
        List<String> found = new ArrayList<String>();
        for (Play play : project.getPlays()) {
            // The name's spaces are removed to match the whitespace-free PDF text, e.g. "Horns
            // Flare" becomes "HornsFlare".
            if (text.indexOf(play.getName().replaceAll("\\s", "")) >= 0) {
                found.add(play.getName());
            }
        }
        // The full text is the failure message, so a miss shows what the PDF did hold.
        assertEquals(text, 3, found.size());
    }

    @Test
    public void playbookContentsShowThePagesOfItsPlays() throws Exception {
        Project project = projectWithPlays("Horns Flare", "Box Lob");
        makeCurrent(project);
        TestUI.install();
        Playbook playbook = Playbook.wrap(project, project.getPlays(), "Sets");
        playbook.getStyle().setTemplate("Plain");
        playbook.getStyle().setPlaybookCover(true);
        playbook.getStyle().setPlaybookCoverIncludePlays(true);

        String text = pdfText(playbook);
        // The contents list Box Lob as 1.1 on page 2 before Horns Flare as 1.2 on page 3, although
        // Horns Flare was added first. Here the cover is page 1, and no "@@@" may appear anywhere.
        assertTrue(text, text.contains("1.1BoxLob2") && text.contains("1.2HornsFlare3") && !text.contains("@@@"));
    }

    @Test
    public void sectionAfterAnEmptySectionWithAFirstRowStyleKeepsItsOwnStyle() throws Exception {
        Project project = projectWithPlays("Horns Flare", "Box Lob", "Zipper");
        makeCurrent(project);
        TestUI.install();
        Playbook playbook = Playbook.wrap(project, project.getPlays(), "Sets");
        playbook.getStyle().setTemplate("Plain");
        playbook.getStyle().setPrintFieldValue(PrintStyle.PLAY_TITLE, "<none>");
        PlaybookChapter chapter = playbook.get(0);
        // an empty first section whose first row would have another style
        PlaybookSection empty = new PlaybookSection("Empty", chapter);
        // Inserting at index 0 makes the empty section first and moves the plays' section to index
        // 1, read below.
        chapter.add(0, empty);
        PrintStyle emptyStyle = new DerivedPrintStyle(null, empty);
        emptyStyle.setFirstRowStyle(new NamedPrintStyle("First Row", project));
        empty.setStyle(emptyStyle);
        // the section with the plays titles them with their names
        PlaybookSection sets = chapter.get(1);
        PrintStyle setsStyle = new DerivedPrintStyle(null, sets);
        setsStyle.setPrintFieldValue(PrintStyle.PLAY_TITLE, "play.name");
        sets.setStyle(setsStyle);

        String text = pdfText(playbook);
        // All three titles must appear. They can only come from the Sets section's own style, so
        // the empty section's first-row style must not have carried over.
        assertTrue(text, text.contains("HornsFlare") && text.contains("BoxLob") && text.contains("Zipper"));
    }

    @Test
    public void playWithASlashPlayerLabelPrints() throws Exception {
        Project project = projectWithPlays("Horns Flare");
        // A player labelled "/" is added to frame 0 of the only play; the PDF must still be
        // produced and hold the play's title.
        project.getPlays().get(0).get(0).add(new BasketballPlayerStencil("/", 20, 20, 0, true, false));
        makeCurrent(project);
        TestUI.install();
        Playbook playbook = Playbook.wrap(project, project.getPlays(), "Sets");
        playbook.getStyle().setTemplate("Plain");

        assertTrue(pdfText(playbook).contains("HornsFlare"));
    }

    /** Prints the playbook to a PDF from the event thread, as the toolbar does, and gives its text without spaces. */
    private String pdfText(Playbook playbook) throws Exception {
        // newFile fails if the file already exists, so pdfText can be called only once per test.
        File pdf = folder.newFile("Sets.pdf");
        FastDrawPrinter printer = new FastDrawPrinter(playbook, ProgramSettings.getPreferences(), false, false);
        // A one-element array so the event-thread lambda can hand back printToPdf's result.
        boolean[] printed = new boolean[1];
        // the layout shows a modal progress window
        SwingUtilities.invokeAndWait(() -> {
            try {
                printed[0] = printer.printToPdf(pdf, null);
            } catch (Exception e) {
                // The Runnable cannot throw checked exceptions, so they are wrapped here;
                // invokeAndWait then rethrows them to this thread as InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        // A false return fails the test even when nothing was thrown.
        assertTrue(printed[0]);

        PdfReader reader = new PdfReader(pdf.getPath());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            // Removing whitespace keeps line breaks and spacing in the extracted text from
            // splitting names and numbers.
            text.append(extractor.getTextFromPage(page).replaceAll("\\s", ""));
        }
        reader.close();
        return text.toString();
    }

    @Test
    public void playbookSavesAsAnImageOfEachPage() throws Exception {
        Project project = projectWithPlays("Horns Flare", "Box Lob");
        makeCurrent(project);
        TestUI.install();
        Playbook playbook = Playbook.wrap(project, project.getPlays(), "Sets");
        playbook.getStyle().setTemplate("Plain");
        File images = folder.newFolder("images");
        // the folder chosen the last time
        Preferences.userNodeForPackage(TestUI.getFrame().getClass()).put("image.location", images.getPath());

        FastDrawPrinter printer = new FastDrawPrinter(playbook, ProgramSettings.getPreferences(), false, false);
        // invokeLater, because printToImages opens a dialog that this thread must click through.
        SwingUtilities.invokeLater(printer::printToImages);
        TestUI.click("Save as Images");
        TestUI.answer("OK");
        assertEquals(2, printer.getPages().size());
        // Two plays give two pages, so two files appear in a "Sets" folder, named after the
        // playbook, inside the chosen folder.
        assertEquals(2, new File(images, "Sets").list().length);
    }
}

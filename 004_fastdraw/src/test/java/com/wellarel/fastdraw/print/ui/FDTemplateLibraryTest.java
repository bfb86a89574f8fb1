package com.wellarel.fastdraw.print.ui;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The frame layout choice of the print settings while the template home holds no template directories
 * (the template home is read once per JVM; one JVM per test class).
 */
public class FDTemplateLibraryTest {

    @Test
    public void choiceIsBuiltAndTakesAStylesLayoutWithNoTemplateDirectories() throws Exception {
        File home = Files.createTempDirectory("template-home").toFile();
        new File(home, "Playbook Templates").mkdir();
        System.setProperty("fastdraw.template.home", home.getPath());
        // as PrintStyleComponent builds the choice and then loads the style's layout into it
        new FDTemplateLibrary().setSelectedItem("Plain");
    }
}

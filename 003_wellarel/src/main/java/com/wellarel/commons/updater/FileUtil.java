package com.wellarel.commons.updater;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

/**
 * File moves of the updater and installer, reporting failure by their result.
 */
public class FileUtil {

    /**
     * Moves a file or folder, replacing a file of that name, and creates the target's parent.
     *
     * @return true if moved
     */
    public static boolean move(File from, File to) {
        try {
            if (to.getParentFile() != null) {
                // The target's folder must exist before the move, or Files.move throws.
                to.getParentFile().mkdirs();
            }
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            // Failure is logged and returned as false, never thrown, so callers must check the
            // result.
            FastLogger.getLogger().log(Level.WARNING, "Couldn't move " + from + " to " + to, e);
            return false;
        }
    }
}

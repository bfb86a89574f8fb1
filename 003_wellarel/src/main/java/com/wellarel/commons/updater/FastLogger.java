package com.wellarel.commons.updater;

import java.util.logging.Logger;

/**
 * Logger of the updater and the installer scripts.
 */
public class FastLogger {

    /**
     * All updater and installer classes log through this one named logger.
     */
    private static final Logger LOGGER = Logger.getLogger("com.wellarel.updater");

    public static Logger getLogger() {
        return LOGGER;
    }
}

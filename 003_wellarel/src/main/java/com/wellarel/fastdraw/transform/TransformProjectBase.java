/*
 * Shared base for project transforms that gives each one an optional logger.
 */
package com.wellarel.fastdraw.transform;

import java.util.logging.Level;
import java.util.logging.Logger;

abstract public class TransformProjectBase implements TransformProject {

    private Logger logger;

    public TransformProjectBase() {
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Prints every message to standard output, and also logs it when a logger has been set.
     */
    public void log(Level level, String msg) {
        System.out.println(msg);
        if (logger == null) {
            return;
        }

        logger.log(level, msg);
    }
}

/*
 * Declares the FastLocker operations a dialog drives: saving and loading a described file, listing
 * the available files for a product and sport, and reporting progress and cancellation.
 */
package com.wellarel.commons.ui.fastlocker;

import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.util.MutableBoolean;

import java.io.IOException;
import java.util.List;

import javax.swing.JProgressBar;

/**
 * Saves and loads the program's files in the FastLocker.
 */
public interface IFastLockerApi {

    FastLockerFileInfo save(FastLockerFileInfo fileInfo) throws IOException;

    boolean load(FastLockerFileInfo fileInfo) throws Exception;

    void setProgressBar(JProgressBar progressBar);

    void setCancelled(MutableBoolean cancelled);

    List<FastLockerFileInfo> getAvailableFiles(String productName, String sport) throws IOException;
}

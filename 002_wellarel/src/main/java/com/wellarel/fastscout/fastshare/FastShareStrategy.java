/*
 * Contract for one kind of FastShare file: uploading it as new, posting its changes, and
 * downloading the latest version into a temporary file. It also reports the file's type, change
 * tree, API, default local file name, and preparation of a new file.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.fastshare.IFastShareAPI;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;

import java.io.File;
import java.io.IOException;

import javax.swing.JProgressBar;

/**
 * A FastShare Strategy is a representation of a FastShare File.
 */
public interface FastShareStrategy
{
    /**
     * Each transfer method takes the same JProgressBar and MutableBoolean types that FastShareUI
     * exposes, so a dialog's controls can be passed straight through.
     */
    public void postNewFastShare(JProgressBar pbar, MutableBoolean cancelled, String filename, String email) throws IOException;
    public boolean postChanges( FastShareFileEx fsb, JProgressBar pbar, MutableBoolean cancelled ) throws IOException, CancelledException;
    public void fetchLatestVersion(FastShareFileEx fsb, File tempFile, JProgressBar pbar, MutableBoolean cancelled ) throws IOException, CancelledException;

    FastShareFileEx.Type getFastShareType();

    public File defaultFileName( FastShareFileEx fastShareFileEx );

    DataTree getChangeTree();

    IFastShareAPI getFastShareAPI();

    boolean prepareNewFile( FastShareFileEx fsb, File temp );
}

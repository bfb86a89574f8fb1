/*
 * Sends a byte array as a chunked octet-stream request body, writing it in 1024-byte pieces and
 * updating a Swing progress bar before each piece. A shared MutableBoolean is checked before each
 * piece so another party can stop the upload. The body is produced only through writeTo;
 * getContent throws.
 */
package com.wellarel.commons.http;

import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JProgressBar;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class ProgressBarChunkedEntity implements HttpEntity {
    private static final int CHUNKLENGTH = 1024;
    private byte[] data;
    private JProgressBar progressBar;
    private MutableBoolean cancelled;

    public ProgressBarChunkedEntity(byte[] data, final JProgressBar progressBar, MutableBoolean cancelled) {
        this.data = data;
        this.progressBar = progressBar;
        this.cancelled = cancelled;
    }

    @Override
    public void consumeContent() throws IOException {
    }

    @Override
    public boolean isRepeatable() {
        // The bytes stay in memory, so the body can be written again.
        return true;
    }

    @Override
    public boolean isChunked() {
        return true;
    }

    @Override
    public long getContentLength() {
        return data.length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "application/octet-stream");
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        throw new UnsupportedOperationException("Must use writeTo");
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // The bar value is the byte offset of the piece about to be written; for 2500 bytes the
        // pieces start at 0, 1024 and 2048, and the last one is 452 bytes.
        for (int i = 0; i < data.length; i += CHUNKLENGTH) {
            if (cancelled.isTrue()) {
                throw new CancelledException();
            }
            progressBar.setValue(i);
            progressBar.repaint();
            outputStream.write(data, i, Math.min(CHUNKLENGTH, data.length - i));
        }
        // Marks completion whatever maximum the caller set.
        progressBar.setValue(progressBar.getMaximum());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}

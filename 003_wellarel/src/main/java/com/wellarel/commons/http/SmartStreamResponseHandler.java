/*
 * Reads a response body that starts with a length header. The header holds a four-byte
 * little-endian uncompressed size, then, when isCompressed is set, a four-byte compressed size,
 * followed by the payload. The payload is read up to the size in the header, inflated if
 * compressed, and checked against both sizes. An optional progress bar and cancel flag go to a
 * ProgressBarInputStream wrapping the body. A 404 returns null; any other status besides 200
 * throws.
 */
package com.wellarel.commons.http;

import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.ProgressBarInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.swing.JProgressBar;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class SmartStreamResponseHandler implements ResponseHandler<byte[]> {
    private static final int BUFFER_SIZE = 8192;
    private JProgressBar pbar;
    private MutableBoolean cancelled;
    /**
     * Must match how the body was produced, since it decides whether a second size field is read.
     */
    private boolean isCompressed;

    public SmartStreamResponseHandler(boolean isCompressed) {
      this.isCompressed = isCompressed;
    }
    
    public SmartStreamResponseHandler(JProgressBar pbar, MutableBoolean cancelled, boolean isCompressed) {
        this.pbar = pbar;
        this.cancelled = cancelled;
        this.isCompressed = isCompressed;
    }

    @Override
    public byte[] handleResponse(final HttpResponse httpResponse) throws ClientProtocolException, IOException {
        InputStream in = httpResponse.getEntity().getContent();
        switch (httpResponse.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                int rawLength;
                int uncompressedDataLength = 0;
                int compressedDataLength = 0;
                // read some data to deal with the uncompressed data size
                {
                    // read data as little-endian
                    for (int i = 0; i < 4; ++i) uncompressedDataLength |= (in.read() & 0xff) << (8 * i);
                    // Example: bytes 10 27 00 00 in hex give 0x2710, which is 10000. At end of
                    // stream read() returns -1, and the mask turns that into 0xff, so a missing
                    // fourth byte sets the sign bit and fails the check below.
                    if (isCompressed) for (int i = 0; i < 4; ++i) compressedDataLength |= (in.read() & 0xff) << (8 * i);
                    // The number of bytes to read from the body: the compressed size when
                    // compressed, otherwise the uncompressed size.
                    rawLength = (isCompressed ? compressedDataLength : uncompressedDataLength);
                }

                if (uncompressedDataLength < 0 || compressedDataLength < 0) {
                    IOUtils.closeQuietly(in);
                    throw new IOException("Incorrect data size.");
                }

                if (pbar != null) {
                    pbar.setMinimum(0);
                    pbar.setValue(0);
                    // The bar spans body bytes read, not decompressed output.
                    pbar.setMaximum(rawLength);
                }
                
                InputStream is = null;
                try {
                    if (pbar != null)
                        is = new ProgressBarInputStream(in, 10 * 1024, pbar, cancelled);
                    else
                        is = in;

                    int resultLength;
                    byte[] uncompressed;

                    // May return fewer bytes than asked if the stream ends early.
                    byte[] raw = readFully(is, rawLength);
                    int count = raw.length;

                    if (isCompressed) {
                        if (count != compressedDataLength) { 
                            throw new IOException("Incorrect compressed size."); 
                        }
                        // decompress data
                        uncompressed = inflate(raw, uncompressedDataLength);
                        resultLength = uncompressed.length;
                    } else {
                        uncompressed = raw;
                        resultLength = count;
                    }

                    // Checked in both branches, so a short uncompressed body or an inflated result
                    // shorter than the header's size is rejected.
                    if (resultLength != uncompressedDataLength) { 
                        throw new IOException("Incorrect data size."); 
                    }

                    return uncompressed;
                    
                } catch (DataFormatException e) {
                    throw new ClientProtocolException("Decompression failed", e);
                } finally {
                    // Without a progress bar, is and in are the same stream, closed twice quietly.
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(in);
                }
            case HttpStatus.SC_NOT_FOUND:
                return null;
            // Any other status, including other 2xx codes, is an error.
            default:
                    throw new IOException("HTTP request failed: " + httpResponse.getStatusLine());
        }
    }

    /**
     * Reads until length bytes are collected or read returns zero or less; each read asks for at
     * most 8192 bytes, so 20000 bytes take at least three reads.
     */
    private static byte[] readFully(InputStream is, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));
        byte[] buffer = new byte[BUFFER_SIZE];
        int remaining = length;
        int n;
        while (remaining > 0 && (n = is.read(buffer, 0, Math.min(buffer.length, remaining))) > 0) {
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Uses a default Inflater, which expects zlib-wrapped data. It stops once length bytes are
     * produced or inflate returns nothing more, so output past length is never read.
     */
    private static byte[] inflate(byte[] raw, int length) throws DataFormatException {
        Inflater decompresser = new Inflater();
        try {
            decompresser.setInput(raw, 0, raw.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));
            byte[] buffer = new byte[BUFFER_SIZE];
            int remaining = length;
            while (remaining > 0) {
                int n = decompresser.inflate(buffer, 0, Math.min(buffer.length, remaining));
                if (n <= 0) {
                    break;
                }
                out.write(buffer, 0, n);
                remaining -= n;
            }
            return out.toByteArray();
        } finally {
            // Frees the Inflater's native memory even when inflate throws.
            decompresser.end();
        }
    }
}

/*
 * Compresses and restores byte arrays with java.util.zip deflate and frames them for streams. With
 * lengths enabled, compress and sendCompressed put an 8-byte header in front of the data: the
 * uncompressed length, then the compressed length, each in 4 bytes with the least significant byte
 * first. readInputStream reads an exact byte count from a stream.
 */
package com.wellarel.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.lang.ArrayUtils;

public class ByteArray {

   public static byte[] compress(byte[] uncompressed, boolean includeLengths) throws IOException {
      int uncompressedDataLength = uncompressed.length;
      // Room for data that does not shrink: deflate adds at most a few bytes per block.
      byte[] compressed = new byte[uncompressedDataLength + uncompressedDataLength / 100 + 64];
      Deflater compressor = new Deflater();
      compressor.setInput(uncompressed, 0, uncompressedDataLength);
      compressor.finish();

      // Output starts after the 8 header bytes when lengths are included, so the header can be
      // written once the compressed size is known.
      int offset = includeLengths ? 8 : 0;
      int compressedDataLength = compressor.deflate(compressed, offset, compressed.length - offset);

      if (includeLengths) {
         for (int i = 0; i < 4; i++) {
            // A length of 300 is written as 0x2C, 0x01, 0x00, 0x00.
            compressed[i] = (byte) ((uncompressedDataLength >>> (8 * i)) & 0xFF);
         }
         for (int i = 0; i < 4; i++) {
            compressed[4 + i] = (byte) ((compressedDataLength >>> (8 * i)) & 0xFF);
         }
      }
      // Trims the buffer to the header plus the bytes deflate actually produced.
      compressed = ArrayUtils.subarray(compressed, 0, compressedDataLength + offset);
      return compressed;
   }

   public static byte[] compress(byte[] uncompressed) throws IOException {
      return ByteArray.compress(uncompressed, false);
   }

   /**
    * Expects raw deflate output without the 8-byte header, as produced by compress(byte[]).
    */
   public static byte[] uncompress(byte[] compressed) throws IOException, DataFormatException {
      Inflater inflater = new Inflater();
      inflater.setInput(compressed);

      ByteArrayOutputStream baos = new ByteArrayOutputStream(compressed.length);
      byte[] buff = new byte[compressed.length];
      // An input that is truncated or never finishes is rejected when inflate returns 0
      // and cannot go on without more input.
      while (!inflater.finished()) {
         int count = inflater.inflate(buff);
         if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
            inflater.end();
            throw new DataFormatException("Truncated or malformed deflate data");
         }
         // Each pass appends what was inflated into the reused buffer, which is sized to the input
         // and is refilled as often as needed for data that expands.
         baos.write(buff, 0, count);
      }
      inflater.end();
      baos.close();
      byte[] uncompressed = baos.toByteArray();
      // Logs the input and output sizes to standard output on each call.
      System.out.println(String.format("Uncompressed original=%d, uncompressed=%d", compressed.length, uncompressed.length));
      return uncompressed;
   }

   /**
    * Writes the same 8-byte header as compress(uncompressed, true), then the compressed body,
    * straight to the stream; the stream is neither flushed nor closed here.
    */
   public static void sendCompressed(OutputStream os, byte[] uncompressed) throws IOException {
      int uncompressedDataLength = uncompressed.length;
      byte[] compressed = compress(uncompressed);
      int compressedDataLength = compressed.length;
      System.out.println(String.format("COMPRESSED %d %d", uncompressedDataLength, compressedDataLength));

      for (int i = 0; i < 4; i++)
         os.write((uncompressedDataLength >>> (8 * i)) & 0xFF);
      for (int i = 0; i < 4; i++)
         os.write((compressedDataLength >>> (8 * i)) & 0xFF);
      os.write(compressed, 0, compressedDataLength);
   }

   public static byte[] readInputStream(InputStream is, int size) throws IOException {
      byte[] buf = new byte[size];
      int count = 0;
      int n = 0;
      // read may return fewer bytes than asked for, so the loop keeps reading until size bytes
      // arrive or the stream ends.
      while (count < size && (n = is.read(buf, count, size - count)) != -1)
         count += n;
      if (count != size)
         throw new IOException(String.format("Could not read. Different sizes. [%d != %d]", size, count));
      return buf;
   }

}

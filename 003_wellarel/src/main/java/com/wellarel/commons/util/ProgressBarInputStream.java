package com.wellarel.commons.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Moves a progress bar on as bytes are read (every step bytes) and stops the read with an
 * InterruptedIOException once the cancel flag is set.
 */
public class ProgressBarInputStream extends FilterInputStream {
   private final int step;
   private final JProgressBar bar;
   private final MutableBoolean cancelled;
   private int count, shown;

   public ProgressBarInputStream(InputStream in, int step, JProgressBar bar, MutableBoolean cancelled) {
      super(in);
      this.step = step;
      this.bar = bar;
      this.cancelled = cancelled;
   }

   private int advance(int n) throws IOException {
      if (cancelled != null && cancelled.isTrue())
         throw new InterruptedIOException("cancelled");
      if (n > 0) {
         count += n;
         if (count - shown >= step) {
            shown = count;
            final int value = count;
            SwingUtilities.invokeLater(() -> bar.setValue(value));
         }
      }
      return n;
   }

   @Override
   public int read() throws IOException {
      int b = super.read();
      advance(b < 0 ? 0 : 1);
      return b;
   }

   @Override
   public int read(byte[] b, int off, int len) throws IOException {
      return advance(super.read(b, off, len));
   }
}

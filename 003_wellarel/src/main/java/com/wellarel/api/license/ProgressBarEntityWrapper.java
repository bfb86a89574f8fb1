/*
 * Wraps an HTTP entity so that writing its body drives a Swing progress bar and can be cancelled
 * midway. Every HttpEntity method delegates to the wrapped entity except writeTo, which hands the
 * entity an inner filter stream; that stream sets the bar's range from the content length, counts
 * bytes as they pass, and checks the shared MutableBoolean before each write.
 */
package com.wellarel.api.license;

import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JProgressBar;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ProgressBarEntityWrapper implements HttpEntity {

	private HttpEntity entity;
	private JProgressBar progressBar;
	private MutableBoolean cancelled;
	private String displayMessageWhenCompleted;

	public ProgressBarEntityWrapper(HttpEntity entity, JProgressBar progressBar, MutableBoolean cancelled) {
		this(entity, progressBar, cancelled, null);
	}

	/**
	 * A null message leaves the bar at its final value; a null progress bar still allows
	 * cancellation.
	 */
	public ProgressBarEntityWrapper(HttpEntity entity, JProgressBar progressBar, MutableBoolean cancelled, String displayMessageWhenCompleted) {
		this.entity = entity;
		this.progressBar = progressBar;
		this.cancelled = cancelled;
		this.displayMessageWhenCompleted = displayMessageWhenCompleted;
	}

	public boolean isRepeatable() {
		return entity.isRepeatable();
	}

	public boolean isChunked() {
		return entity.isChunked();
	}

	public long getContentLength() {
		return entity.getContentLength();
	}

	public Header getContentType() {
		return entity.getContentType();
	}

	public Header getContentEncoding() {
		return entity.getContentEncoding();
	}

	@SuppressWarnings("deprecation")
	public InputStream getContent() throws IOException, IllegalStateException {
		return entity.getContent();
	}

	public void writeTo(OutputStream out) throws IOException {
		entity.writeTo(new ProgressBarOutputStream(out));
	}

	public boolean isStreaming() {
		return entity.isStreaming();
	}

	@SuppressWarnings("deprecation")
	public void consumeContent() throws IOException {
		entity.consumeContent();
	}

	class ProgressBarOutputStream extends FilterOutputStream {

		private int transferred = 0;

		public ProgressBarOutputStream(OutputStream out) {
			super(out);
			// The maximum is the content length narrowed to int, so each byte written is one step
			// of the bar.
			if (progressBar != null) {
				progressBar.setMinimum(0);
				progressBar.setMaximum((int) getContentLength());
			}
		}

		/**
		 * Overriding the array write passes whole chunks to the underlying stream, since
		 * FilterOutputStream's own version writes them byte by byte; once the flag is set, the
		 * next call throws CancelledException before anything is written.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (cancelled.isTrue()) {
				throw new CancelledException();
			}
			out.write(b, off, len);
			transferred += len;
			updateProgressBar();
		}

		@Override
		public void write(int b) throws IOException {
			if (cancelled.isTrue()) {
				throw new CancelledException();
			}
			out.write(b);
			transferred++;
			updateProgressBar();
		}

		private void updateProgressBar() {
			if (progressBar != null) {
				progressBar.setValue(transferred);
				// When the count reaches the maximum, e.g. 2048 of 2048 bytes, the bar resets to
				// its minimum and shows the completion message instead.
				if (transferred == progressBar.getMaximum() && displayMessageWhenCompleted != null) {
					progressBar.setValue(progressBar.getMinimum());
					progressBar.setString(displayMessageWhenCompleted);
				}
			}
		}

		@SuppressWarnings("unused")
		private int getPercentageTransferred() {
			return (int) ((float) transferred / getContentLength() * 100);
		}
	}
}

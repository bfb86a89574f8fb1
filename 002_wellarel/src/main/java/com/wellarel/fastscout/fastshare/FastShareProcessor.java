package com.wellarel.fastscout.fastshare;

import java.io.IOException;

/**
 * A processor must implement this interface to allow the FastShareDialog class to call into them.
 */
public interface FastShareProcessor
{
	/**
	 * Called by the UI.
	 *
	 * @throws java.io.IOException
	 */
	public void doSynchronization() throws IOException;
	/**
	 * The UI gives the processor its progress bar, cancel flag and parent frame.
	 */
	void setFastShareUI(final FastShareUI fastShareUI);
	public FastShareUI getFastShareUI();
}

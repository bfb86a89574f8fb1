package com.wellarel.fastscout.fastshare;

import com.wellarel.commons.util.MutableBoolean;

import java.awt.Frame;

import javax.swing.JProgressBar;

/**
 * Allows a UI to extend this interface to show progress for the fast share job.
 */
public interface FastShareUI
{
	public JProgressBar getProgressBar();

	/**
	 * The same mutable flag the UI sets, so it can be passed into strategy transfers.
	 */
	public MutableBoolean getCancelled();

	public boolean isCancelled();

	public Frame getUIParent();

}

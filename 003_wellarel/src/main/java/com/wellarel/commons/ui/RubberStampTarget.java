package com.wellarel.commons.ui;

/**
 * A drop target of a {@link RubberStampAction}, told when stamping onto it
 * starts and ends.
 */
public interface RubberStampTarget {
	/**
	 * Called by startStamping for each target that implements this, as stamping starts.
	 */
	void applyingRubberStamp(RubberStampAction action);

	/**
	 * Called by finishStamping after the glass panes are restored.
	 */
	void stampingCompleted();
}

package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;

/**
 * Source for FastAdd in a Play Editor.
 */

public interface FastAddSource 
{
	/**
	 * Reset state
	 * @return false if FastAdd cannot proceed
	 * 
	 * @param frame might be changed
	 */
	public boolean reset(Frame frame);
	
	/**
	 * @return the current stencils to be copied in place 
	 */
	public List<Stencil> getCurrent(boolean withBall);

	/**
	 * Advance to the next stencils to be copied (and ball possession)
	 * @return false if execution ends
	 */
	public boolean advance();

	/**
	 * @return whether the FastAdd source modifies ball possession
	 */
	public boolean supportsBallPossession();
	
	/**
	 * @return if FastAdd can be enabled/started
	 */
	public boolean canFastAdd(Frame frame);
	
	/**
	 * @return whether FastAdd is enabled.
	 */
	public boolean isFastAddEnabled();
    
	/**
	 * Toggle Fast Add
	 * 
	 * @param isEnabled
	 */
	public void setFastAddEnabled(boolean isEnabled);
	
	/**
	 * @return whether the fast add pattern may be customized
	 */
	public boolean isCustomizable();
	
	/**
	 * Customize pattern using customizer, e.g. dialog.
	 * updates fast draw source setting (several stencils as drag and drop pattern)
	 */
	public void showCustomizeDialog();
	
	/**
	 * Key for the last FastAdd enabled state.
	 */
	public static final String LAST_FASTADDENABLED = "last.fastAddEnabled";
}

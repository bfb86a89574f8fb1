/*
 * Defines the print style settings panel: enabling, the location being styled, change listeners,
 * preview disabling, and hooks for project, template, apply button and program setting changes.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.engine.Location;

import javax.swing.event.ChangeListener;

public interface IPrintStylePanel
{
	public void setEnabled(boolean enabled);

	public void setLocation(Location location);

	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);

	public void notifyProjectChange();

	public void setDisablePreview(boolean disablePreview);

	public boolean getDisablePreview();

	public void notifyTemplatesChange();

	public void resetApplyButton();

	public void doProgramSettingsUpdate();
}

/*
 * Library table for the fast view: built with only a play viewer, kept out of building-block mode
 * by ignoring setBuildingBlock, and counting a play as filtered in only when a project is open and
 * the play is in getPlaysInFilter.
 */
package com.wellarel.fastdraw.fastview;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playlibrary.ui.TablePlayLibraryPanel;

public class FastViewLibraryPanel extends TablePlayLibraryPanel {

	public FastViewLibraryPanel(PlayEditor playViewer) {
		super(null, playViewer, null, false);
		buildingBlock = false;
		updateStructure();
	}

	@Override
	public void setBuildingBlock(boolean buildingBlock) {
	}

	@Override
	public boolean checkPlayInFilter(Play p) {
		return Project.getCurrent() != null && p != null && getPlaysInFilter().contains(p);
	}

}

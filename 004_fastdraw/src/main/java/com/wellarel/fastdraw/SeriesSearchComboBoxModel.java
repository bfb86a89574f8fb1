package com.wellarel.fastdraw;

import com.wellarel.fastdraw.playlibrary.ui.PlayLibraryView;

/**
 * The series of the current project for a filter (with the "all" entry) or an editor combo box.
 */
@SuppressWarnings("serial")
public class SeriesSearchComboBoxModel extends LabelSetComboBoxModel {

	/**
	 * @param owner the library view whose filter this is, or null for an editor
	 */
	public SeriesSearchComboBoxModel(PlayLibraryView owner, boolean withAllEntry) {
		super(owner, withAllEntry);
	}

	@Override
	protected LabelSet getLabelSet() {
		// Returns null while no project is current. The current project is looked up on every
		// call, not cached.
		return Project.getCurrent() == null ? null : Project.getCurrent().getSeriesSet();
	}
}

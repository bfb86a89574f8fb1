package com.wellarel.fastdraw;

import com.wellarel.fastdraw.playlibrary.ui.PlayLibraryView;

/**
 * The series of the current project for a filter (with the "all" entry) or an editor combo box.
 */
@SuppressWarnings("serial")
public class SeriesSearchComboBoxModel extends LabelSetComboBoxModel {
	private final PlayLibraryView owner;

	/**
	 * @param owner the library view whose filter this is, or null for an editor
	 */
	public SeriesSearchComboBoxModel(PlayLibraryView owner, boolean withAllEntry) {
		super(withAllEntry);
		this.owner = owner;
	}

	/** A choice in a library view's filter refilters that view. */
	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
		if (owner != null) {
			owner.updateView();
		}
	}

	@Override
	protected LabelSet getLabelSet() {
		return Project.getCurrent() == null ? null : Project.getCurrent().getSeriesSet();
	}
}

package com.wellarel.fastdraw;

import com.wellarel.fastdraw.playlibrary.ui.PlayLibraryView;

import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model over the labels of one of the current project's label sets, optionally headed
 * by an "all" entry (index 0) that stands for no filter.
 */
@SuppressWarnings({ "rawtypes", "serial" })
abstract class LabelSetComboBoxModel extends AbstractListModel implements ComboBoxModel {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	private final PlayLibraryView owner;
	private final boolean withAllEntry;
	private final String allEntry = resourceBundle.getString("all");
	private Object selectedItem;

	/**
	 * @param owner the library view whose filter this is, or null for an editor
	 */
	LabelSetComboBoxModel(PlayLibraryView owner, boolean withAllEntry) {
		this.owner = owner;
		this.withAllEntry = withAllEntry;
		if (withAllEntry) {
			selectedItem = allEntry;
		}
	}

	/** The label set of the current project, or null when no project is open. */
	protected abstract LabelSet getLabelSet();

	private LabelSet.Label[] getLabels() {
		LabelSet labelSet = getLabelSet();
		// With no project open there are no labels, so the size is just the "all" entry, if any.
		return labelSet == null ? new LabelSet.Label[0] : labelSet.getLabels();
	}

	public int getSize() {
		// The labels are fetched on every call, so the model follows the current project's label
		// set without holding a copy.
		return getLabels().length + (withAllEntry ? 1 : 0);
	}

	public Object getElementAt(int index) {
		if (withAllEntry) {
			if (index == 0) {
				return allEntry;
			}
			// Shifts past the "all" entry, so index 1 gives the first label.
			index--;
		}
		LabelSet.Label[] labels = getLabels();
		// An index out of range gives null rather than throwing.
		return index >= 0 && index < labels.length ? labels[index] : null;
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Object item) {
		// Clearing the selection falls back to "all" when that entry exists, so the filter then
		// shows everything.
		selectedItem = item == null && withAllEntry ? allEntry : item;
		// The -1, -1 range reports a changed selection, as DefaultComboBoxModel does.
		fireContentsChanged(this, -1, -1);
		// a choice in a library view's filter refilters that view
		if (owner != null) {
			owner.updateView();
		}
	}

	/** Tells the views that the label set changed. */
	public void fireContentsChanged() {
		// Math.max keeps the range at 0 to 0 when the model is empty.
		fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
	}
}

package com.wellarel.fastdraw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

/**
 * An ordered set of labels with unique texts, which can also be looked up by
 * their UUID.
 */
public class LabelSet implements Iterable<LabelSet.Label> {
	/**
	 * A text label with a UUID, a display order and a modification timestamp.
	 */
	public static class Label implements Comparable<Label> {
		/**
		 * uuid is the lookup key in LabelSet's map. Equality and hashing use text only, so two
		 * labels with different UUIDs but the same text are treated as equal.
		 */
		private String uuid;
		private String text;
		private int order = 0;
		private long lastModified;

		/**
		 * Unspecified constructor for a Label is to create a unique empty
		 * label.
		 */
		public Label() {
			this(UUID.randomUUID().toString(), "", 0, 0L);
		}

		/**
		 * Typical constructor for a Label.
		 */
		public Label(String text) {
			this(UUID.randomUUID().toString(), text, 0, 0L);
		}

		/**
		 * Typical constructor for a Label, using an existing uuid.
		 */
		public Label(String uuid, String text) {
			this(uuid, text, 0, 0L);
		}

		/**
		 * Constructor for a Label that enforces an ordering.
		 */
		public Label(String text, int order) {
			this(UUID.randomUUID().toString(), text, order, 0L);
		}

		/**
		 * Constructor for a Label that enforces an ordering, using
		 * previously obtained uuid and timestamp.
		 */
		public Label(String uuid, String text, int order, long lastModified) {
			this.uuid = uuid;
			// A null text is stored as "", which keeps getText, equals, hashCode and compareTo
			// free of null checks.
			this.text = text == null ? "" : text;
			this.order = order;
			this.lastModified = lastModified;
		}

		/**
		 * Set the text of this Label, and implicitly sets the "lastModified"
		 * date.
		 * 
		 * @param text
		 *            the text.
		 */
		public void setText(String text) {
			// Throws NullPointerException on null, unlike the constructor. The timestamp changes
			// only when the text actually changes.
			if (!text.equals(this.text)) {
				this.text = text;
				lastModified = System.currentTimeMillis();
			}
		}

		/**
		 * Obtain the text of this Label. Return a non-null String, but it might
		 * be empty.
		 */
		public String getText() {
			return text;
		}

		public String getUUID() {
			return uuid;
		}

		public void setUUID(String uuid) {
			this.uuid = uuid;
		}

		public int getOrder() {
			return order;
		}

		/**
		 * Set the order for the label.
		 */
		public void setOrder(int order) {
			if (this.order != order) {
				this.order = order;
				lastModified = System.currentTimeMillis();
			}
		}

		public long getLastModified() {
			return lastModified;
		}

		public void setLastModified(long lastModified) {
			this.lastModified = lastModified;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o)
				return true;
			if (!(o instanceof Label))
				return false;
			final Label label = (Label) o;
			if (!text.equals(label.text))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			return text.hashCode();
		}

		@Override
		public String toString() {
			return text;
		}

		public int compareTo(Label o) {
			try {
				// Ordering is by order first, then by case-insensitive text. The subtraction can
				// overflow when the orders are far apart, e.g. Integer.MIN_VALUE and 1.
				final int d = order - o.order;
				if (d != 0)
					return d;
				return text.compareToIgnoreCase(o.text);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	private Label lastAdded = null;
	private ArrayList<Label> list = new ArrayList<Label>();
	private HashMap<String, Label> map = new HashMap<String, Label>(); // key =
																		// uuid.

	/**
	 * Add a label at a particular place in the structure. This should only be
	 * used in very special cases.
	 */
	public Label add(int i, Label label) {
		// This bypasses the unique-text check, so it can insert a label whose text is already
		// present.
		list.add(i, label);
		map.put(label.getUUID(), label);
		lastAdded = label;
		return label;
	}

	/**
	 * Add a Label or a String to this LabelSet. If the Object is a String, a
	 * new Label with that text is created and added unless a Label with the
	 * same text is already present, in which case that one is returned. If the
	 * Object is a Label, it is added unless an equal Label (same text) is
	 * already present, in which case the existing Label is kept and also
	 * registered under the given Label's UUID.
	 */
	public Label add(final Object object) {
		if (object == null) {
			lastAdded = null;
			return null;
		}

		if (object instanceof Label) {
			final Label lab = (Label) object;
			// indexOf uses text equality. A label whose text matches an existing one is not
			// inserted; instead its UUID becomes an alias for the existing label, so lookups by
			// either UUID resolve to the kept label.
			int i = list.indexOf(lab);
			if (i == -1) {
				list.add(lab);
				map.put(lab.getUUID(), lab);
				lastAdded = lab; // non-null.
				return lab;
			} else {
				lastAdded = list.get(i); // non-null. also equal to 'lab', but
											// could be a different Label
				map.put(lab.getUUID(), lastAdded); // ensure duplicates get
													// covered.
				return lastAdded;
			}
		} else {
			assert object instanceof String;
			for (Label lab : list) {
				if (object.equals(lab.text)) {
					lastAdded = lab; // non-null
					return lab;
				}
			}

			// We get here only if there is no identical label.
			final Label lab = new Label((String) object, list.size());
			list.add(lab);
			map.put(lab.getUUID(), lab);
			lastAdded = lab; // non-null
			return lab;
		}
	}

	/**
	 * Sort all the recognized Labels in order of their logical ordering.
	 */
	public void sort() {
		Collections.sort(list);
	}

	/**
	 * Sort all the Labels in the LabelSet ONLY by their text.
	 */
	public void sortAlpha() {
		Collections.sort(list, new Comparator<Label>() {
			public int compare(final Label o1, final Label o2) {
				return o1.text.compareToIgnoreCase(o2.text);
			}
		});
	}

	/**
	 * Obtain the existing Label by its text, or null if there is none.
	 */
	public Label getLabel(final String text) {
		for (Label lab : list) {
			if (text.equals(lab.text)) {
				return lab;
			}
		}

		return null;
	}

	/**
	 * Find a label by its UUID
	 */
	public Label getByUUID(String uuid) {
		return map.get(uuid);
	}

	/**
	 * Find a label by its text
	 */
	public Label getByText(String name) {
		for (Label lab : list) {
			if (name.equals(lab.text))
				return lab;
		}

		return null;
	}

	public Label get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	@Override
	public String toString() {
		return list.toString();
	}

	/**
	 * Return a copy of the Label set as an array of Labels.
	 */
	public Label[] getLabels() {
		final Label[] array = new Label[list.size()];
		list.toArray(array);
		return array;
	}

	/**
	 * Return an iterator through the labels.
	 */
	public Iterator<Label> iterator() {
		return list.iterator();
	}

	/**
	 * Remove a label based on its index position.
	 */
	public Label remove(int i) {
		Label a = list.remove(i);
		map.remove(a.getUUID());
		return a;
	}

	/**
	 * Remove by one item.
	 */
	public Label remove(final Label label) {
		// Removal is by identity, not text equality. The UUID is dropped from the map even when
		// the label was not found in the list. Any alias UUIDs that point to the label stay in the
		// map.
		for (int i = list.size() - 1; i >= 0; --i)
			if (list.get(i) == label) {
				list.remove(i);
				break;
			}
		map.remove(label.getUUID());
		return label;
	}

	/**
	 * Obtain the raw underlying ArrayList for these Labels.
	 */
	public ArrayList<Label> getList() {
		// This returns the live list, not a copy, so changes made through it skip the UUID map.
		return list;
	}

	/**
	 * Obtain the most recently added Label.
	 */
	public Label getLastAdded() {
		return lastAdded;
	}

	/**
	 * Obtain a Vector of the Labels, to supply data to a JTable.
	 */
	public Vector<Label> toVector() {
		final Vector<Label> vec = new Vector<Label>();
		vec.addAll(list);
		return vec;
	}
}

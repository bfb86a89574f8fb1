/*
 * Keeps an ordered list of item editors, each shown in a row panel with a marker label on its
 * left, and rebuilds every marker's text and indent in renumber after any change to items, levels,
 * bulleting or format. configureItemEditor binds Enter, Backspace, Tab and Shift-Tab on each
 * editor to insertItemAt, removeItemAt and level changes, and one shared listener forwards each
 * editor's change events to the list's own listeners. After setList or removeItemAt the list holds
 * at least one item, because both add an empty item when it would otherwise be empty. The popup
 * menu acts on the item that had focus when it was built, and its copy entry puts the item texts
 * on the clipboard as a ListTransfer.
 */
package com.wellarel.commons.ui.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.html.HTMLDocument;

/**
 * An editable bulleted or numbered list whose items are rich text editors
 * with an indentation level. Enter adds an item, Backspace in an empty item
 * removes it, Tab and Shift-Tab indent and outdent.
 * <p>
 * The number format holds one comma separated entry per level: a symbol
 * (1, A, a, I or i) followed by its suffix, for example "1.,A.,1),a)"; an
 * entry without a symbol is shown as it is. An empty format numbers every
 * level "1.".
 */
public class RichTextList extends JPanel {
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");
	/**
	 * Markers used when bulleted, chosen by level modulo the array length, so level 3 uses the
	 * first entry again.
	 */
	private static final String[] BULLETS = { "\u2022", "\u25e6", "\u25aa" };
	/**
	 * Pixels of left border added to a marker per level; level 2 gets a 40 pixel border.
	 */
	private static final int INDENT = 20;

	/**
	 * The editor of one list item.
	 */
	public class ItemEditor extends HtmlEditor {
		/**
		 * Indent level, 0 at the outermost; raised and lowered by Tab and Shift-Tab and set by
		 * setItemLevels, then read by renumber.
		 */
		int level;
		/**
		 * Right-aligned label beside the editor; renumber sets its text, border and preferred
		 * width.
		 */
		final JLabel marker = new JLabel("", SwingConstants.RIGHT);

		public ItemEditor(String text) {
			this(text, null);
		}

		public ItemEditor(String text, HTMLDocument doc) {
			super(doc);
			setText(text);
		}

		public RichTextList getList() {
			return RichTextList.this;
		}
	}

	/**
	 * Clipboard content holding list items.
	 */
	public static class ListTransfer implements Transferable {
		/**
		 * A JVM-local flavor, so a paste inside this program receives this very object through
		 * getTransferData.
		 */
		private static final DataFlavor FLAVOR = RichTextTable.localFlavor(ListTransfer.class);
		private final String[] items;

		public ListTransfer(String[] items) {
			this.items = items;
		}

		public static boolean hasOurFlavor(DataFlavor[] flavors) {
			for (DataFlavor f : flavors)
				if (FLAVOR.equals(f))
					return true;
			return false;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { FLAVOR, DataFlavor.stringFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
		}

		/**
		 * The local flavor returns this object; the string flavor turns each item from HTML into
		 * trimmed plain text, one line per item, so two items give "a\nb\n" with a trailing
		 * newline.
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (FLAVOR.equals(flavor))
				return this;
			if (!DataFlavor.stringFlavor.equals(flavor))
				throw new UnsupportedFlavorException(flavor);
			StringBuilder sb = new StringBuilder();
			for (String item : items)
				sb.append(HtmlEditor.makePlainText(item).trim()).append('\n');
			return sb.toString();
		}
	}

	/**
	 * Item editors in display order; index i matches the i-th row panel in this container, which
	 * removeItemAt relies on when it removes the child at the same index.
	 */
	private final ArrayList<ItemEditor> items = new ArrayList<ItemEditor>();
	private boolean bulleted = true;
	/**
	 * Comma separated per-level entries; renumber treats null or empty as the single entry "1.".
	 */
	private String numberFormat;

	/**
	 * One shared listener re-fires item change events as this list's events; sharing it lets
	 * setList and removeItemAt detach it from each editor.
	 */
	private final ChangeListener forward = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			fireStateChanged();
		}
	};

	public RichTextList() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
	}

	/**
	 * Factory hook for subclasses; whatever it returns should go through configureItemEditor to
	 * get the list keys and event forwarding.
	 */
	protected ItemEditor createItemEditor(String text) {
		return configureItemEditor(new ItemEditor(text));
	}

	/**
	 * Connects an item editor to the list (keys, change events).
	 */
	protected ItemEditor configureItemEditor(final ItemEditor editor) {
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "list-add-item");
		editor.getActionMap().put("list-add-item", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Inserts an empty item right after this one; its level is copied only after
				// insertItemAt has renumbered, so renumber runs again to show the copied level.
				int index = items.indexOf(editor) + 1;
				insertItemAt(index, "");
				items.get(index).level = editor.level;
				renumber();
				items.get(index).requestFocusInWindow();
			}
		});
		// Keeps the action name Backspace had before rebinding, so a non-empty item still deletes
		// characters as usual.
		final Object backspace = editor.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "list-backspace");
		editor.getActionMap().put("list-backspace", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int index = items.indexOf(editor);
				// Only an empty item is removed, and never the last one; focus moves to the
				// previous item, or to the new first item when index 0 was removed.
				if (editor.getDocument().getLength() == 0 && items.size() > 1) {
					removeItemAt(index);
					items.get(Math.max(0, index - 1)).requestFocusInWindow();
				} else if (backspace != null && editor.getActionMap().get(backspace) != null) {
					editor.getActionMap().get(backspace).actionPerformed(e);
				}
			}
		});
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "list-indent");
		editor.getActionMap().put("list-indent", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// No upper bound here; renumber caps the level it uses at 63.
				editor.level++;
				renumber();
			}
		});
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), "list-outdent");
		editor.getActionMap().put("list-outdent", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Level 0 stays 0; renumber still runs.
				if (editor.level > 0)
					editor.level--;
				renumber();
			}
		});
		editor.addChangeListener(forward);
		return editor;
	}

	/**
	 * Detaches the forwarding listener from the old editors before dropping them; an empty array
	 * yields one empty item. No change event is fired here.
	 */
	public void setList(String[] list) {
		for (ItemEditor item : items)
			item.removeChangeListener(forward);
		items.clear();
		removeAll();
		for (String text : list)
			addRow(items.size(), createItemEditor(text));
		if (items.isEmpty())
			addRow(0, createItemEditor(""));
		renumber();
	}

	public String[] getList() {
		String[] list = new String[items.size()];
		for (int i = 0; i < list.length; i++)
			list[i] = items.get(i).getText();
		return list;
	}

	public void setItemLevels(Integer[] levels) {
		for (int i = 0; i < items.size(); i++)
			items.get(i).level = i < levels.length && levels[i] != null ? levels[i] : 0;
		renumber();
	}

	public Integer[] getItemLevels() {
		Integer[] levels = new Integer[items.size()];
		for (int i = 0; i < levels.length; i++)
			levels[i] = items.get(i).level;
		return levels;
	}

	public boolean isBulleted() {
		return bulleted;
	}

	public void setBulleted(boolean bulleted) {
		this.bulleted = bulleted;
		renumber();
		fireStateChanged();
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
		renumber();
		fireStateChanged();
	}

	public int getIndexOf(javax.swing.text.JTextComponent editor) {
		// -1 for an editor that is not in this list.
		return items.indexOf(editor);
	}

	public void insertItemAt(int index, String text) {
		// Clamps into 0..size, so -5 inserts first and a too large index appends.
		index = Math.max(0, Math.min(index, items.size()));
		addRow(index, createItemEditor(text));
		renumber();
		fireStateChanged();
	}

	public void removeItemAt(int index) {
		// An out-of-range index is ignored; removing the child at the same index keeps the panel
		// rows aligned with items.
		if (index < 0 || index >= items.size())
			return;
		ItemEditor item = items.remove(index);
		item.removeChangeListener(forward);
		remove(index);
		if (items.isEmpty())
			addRow(0, createItemEditor(""));
		renumber();
		fireStateChanged();
	}

	/**
	 * Wraps the editor in a BorderLayout row with the marker WEST and the editor CENTER, inserted
	 * at the same index as in items.
	 */
	private void addRow(int index, ItemEditor editor) {
		items.add(index, editor);
		JPanel row = new JPanel(new BorderLayout(4, 0));
		row.setOpaque(false);
		editor.marker.setVerticalAlignment(SwingConstants.TOP);
		row.add(editor.marker, BorderLayout.WEST);
		row.add(editor, BorderLayout.CENTER);
		add(row, index);
	}

	/**
	 * Walks the items in order with one counter per level: each item increments its level's
	 * counter and zeroes all deeper ones, so a deeper run restarts after each shallower item. With
	 * format "1.,a)" and levels 0,1,1,0,1 the markers are 1., a), b), 2., a).
	 */
	private void renumber() {
		String[] specs = numberFormat == null || numberFormat.length() == 0 ? new String[] { "1." }
				: numberFormat.split(",");
		int[] counters = new int[64];
		for (ItemEditor item : items) {
			int level = Math.min(item.level, counters.length - 1);
			counters[level]++;
			for (int l = level + 1; l < counters.length; l++)
				counters[l] = 0;
			String text;
			if (bulleted)
				text = BULLETS[level % BULLETS.length];
			else
				text = format(specs[Math.min(level, specs.length - 1)], counters[level]);
			item.marker.setText(text);
			item.marker.setBorder(BorderFactory.createEmptyBorder(0, level * INDENT, 0, 0));
			// Clears the preferred size so the label reports its natural size, then widens it to
			// at least level*INDENT+24, e.g. 64 at level 2, so short markers of one level get
			// equal width.
			item.marker.setPreferredSize(null);
			Dimension d = item.marker.getPreferredSize();
			item.marker.setPreferredSize(new Dimension(Math.max(d.width, level * INDENT + 24), d.height));
		}
		revalidate();
		repaint();
	}

	/**
	 * Examples: ("A.", 28) gives "AB.", ("i)", 4) gives "iv)", ("1.", 3) gives "3."; an empty
	 * entry gives the bare number and an entry starting with any other character is returned
	 * unchanged.
	 */
	private static String format(String spec, int n) {
		if (spec.length() == 0)
			return String.valueOf(n);
		char symbol = spec.charAt(0);
		String suffix = spec.substring(1);
		switch (symbol) {
		case '1':
			return n + suffix;
		case 'A':
		case 'a':
			StringBuilder sb = new StringBuilder();
			// Letter counting without a zero digit: 28 yields 'B' (27 % 26 = 1), then v becomes 1
			// and yields 'A', giving "AB".
			for (int v = n; v > 0; v = (v - 1) / 26)
				sb.insert(0, (char) (symbol + (v - 1) % 26));
			return sb + suffix;
		case 'I':
		case 'i':
			String roman = roman(n);
			return (symbol == 'i' ? roman.toLowerCase() : roman) + suffix;
		default:
			return spec;
		}
	}

	/**
	 * Greedy subtraction over the value table: 1994 takes M, CM, XC and IV, giving "MCMXCIV"; 0
	 * gives an empty string.
	 */
	private static String roman(int n) {
		int[] values = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
		String[] digits = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
			for (; n >= values[i]; n -= values[i])
				sb.append(digits[i]);
		return sb.toString();
	}

	/**
	 * Shows the list menu.
	 */
	public void showPopup(Component invoker, Point p) {
		JPopupMenu popup = new JPopupMenu();
		// Captured when the menu is built, so Add and Delete act on the item focused then; with
		// none, Add appends and Delete is disabled.
		final ItemEditor focused = focusedItem();
		popup.add(new AbstractAction(resourceBundle.getString("add.item")) {
			public void actionPerformed(ActionEvent e) {
				insertItemAt(focused == null ? items.size() : items.indexOf(focused) + 1, "");
			}
		});
		AbstractAction delete = new AbstractAction(resourceBundle.getString("delete.item")) {
			public void actionPerformed(ActionEvent e) {
				removeItemAt(items.indexOf(focused));
			}
		};
		delete.setEnabled(focused != null);
		popup.add(delete);
		popup.addSeparator();
		popup.add(new AbstractAction(resourceBundle.getString("bulleted")) {
			public void actionPerformed(ActionEvent e) {
				setBulleted(true);
			}
		});
		popup.add(new AbstractAction(resourceBundle.getString("numbered")) {
			public void actionPerformed(ActionEvent e) {
				setBulleted(false);
			}
		});
		popup.add(new AbstractAction(resourceBundle.getString("advanced.list.numbering") + "...") {
			public void actionPerformed(ActionEvent e) {
				new ListNumberFormatSelection(RichTextList.this);
			}
		});
		popup.addSeparator();
		popup.add(new AbstractAction(resourceBundle.getString("copy.list")) {
			public void actionPerformed(ActionEvent e) {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ListTransfer(getList()), null);
			}
		});
		popup.show(invoker, p.x, p.y);
	}

	/**
	 * Checks direct focus first, then the permanent focus owner, which a temporary focus change
	 * such as an open popup leaves unchanged.
	 */
	private ItemEditor focusedItem() {
		for (ItemEditor item : items)
			if (item.hasFocus())
				return item;
		Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		return items.contains(owner) ? (ItemEditor) owner : null;
	}

	public void listEditorPanes(List<JEditorPane> panes) {
		panes.addAll(items);
	}

	@Override
	public boolean requestFocusInWindow() {
		// Delegates to the first item; false when the list has no items.
		return !items.isEmpty() && items.get(0).requestFocusInWindow();
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Uses JComponent's listenerList; every registered ChangeListener gets the same event with
	 * this list as source.
	 */
	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}
}

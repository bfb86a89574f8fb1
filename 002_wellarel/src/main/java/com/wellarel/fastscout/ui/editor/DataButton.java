/*
 * Provides a small hover button that opens the stats window for an editor, plus static helpers
 * that find the stat embedded at a document position. getStatNode reads the character element's
 * attribute set and scans its nested SimpleAttributeSets for an "sql" or "extern" key, wrapping
 * the first hit in a StatNode. getStatTooltip turns that node into a description through Query or
 * Importer. editStat selects the node's element and reopens the stats window with its name.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.extern.Importer;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractAction;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

class DataButton extends HoverButton {

	private static final String STAT_ATTRIBUTE = "sql";

	DataButton(final HtmlEditor editor) {
		super("Insert Stat...",
			Images.getImageIcon("insert_stat_tiny.png"),
			new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// When the editor lacks focus, the caret is moved to the end of the document
					// before focusing, so the stats window starts from that position instead of a
					// stale caret.
					if (!editor.hasFocus()) {
						int len = editor.getDocument().getLength();
						editor.setCaretPosition(len);
						editor.requestFocus();
					}
					DataAction.openStatsWindow(editor, null);
				}
			}, false);
		setSize(12, 12);
	}

	static String getStatTooltip(StyledDocument doc, int pos) {
		String tip = null;
		StatNode node = getStatNode(doc, pos);
		if (node != null) {
			// Only the "sql" and "extern" keys produce a tip; any other position yields null.
			if (node.type.equals(STAT_ATTRIBUTE)) {
				tip = Query.getQueryDescription(node.qname);
			} else if (node.type.equals("extern")) {
				tip = Importer.describeData(node.qname);
			}
		}
		return tip;
	}

	public static boolean editStat(HtmlEditor editor, int pos) {
		StatNode node = getStatNode((StyledDocument) editor.getDocument(), pos);
		// Only "sql" stats whose name starts with "$" are editable here; extern data and other
		// stats return false and leave the caret alone.
		if (node != null && STAT_ATTRIBUTE.equals(node.type) && node.qname.startsWith("$")) {
			// setDot followed by moveDot selects from the element's start to its end, so the whole
			// stat text is selected while the window is open.
			editor.getCaret().setDot(node.el.getStartOffset());
			editor.getCaret().moveDot(node.el.getEndOffset());
			DataAction.openStatsWindow(editor, node.qname);
			return true;
		}
		return false;
	}

	/**
	 * Bundles the character element with the stat name and the key it was found under, "sql" or
	 * "extern".
	 */
	private static class StatNode {
		final Element el;
		final String qname;
		final String type;
		private StatNode(Element el, String qname, String type) {
			this.el = el;
			this.qname = qname;
			this.type = type;
		}
	}

	private static StatNode getStatNode(StyledDocument doc, int pos) {
		try {
			Element el = doc.getCharacterElement(pos);
			AttributeSet as = el.getAttributes();
			// read the private attribute arrays of the Swing attribute set implementation
			Field attField = as.getClass().getSuperclass().getSuperclass().getDeclaredField("attributes");
			attField.setAccessible(true);
			// The outer field is declared two superclasses above the element's attribute set
			// class.
			Object set = attField.get(as);
			// The inner object's superclass declares an array that mixes keys and values; only
			// SimpleAttributeSet entries are inspected.
			attField = set.getClass().getSuperclass().getDeclaredField("attributes");
			attField.setAccessible(true);
			Object[] tags = (Object[])attField.get(set);
			// The first nested set wins, and within one set an "sql" value is preferred over an
			// "extern" value.
			for (Object o : tags) {
				if (o instanceof SimpleAttributeSet) {
					String qname = (String) ((SimpleAttributeSet)o).getAttribute(STAT_ATTRIBUTE);
					if (qname != null) {
						return new StatNode(el, qname, STAT_ATTRIBUTE);
					} else if ((qname = (String) ((SimpleAttributeSet)o).getAttribute("extern")) != null) {
						return new StatNode(el, qname, "extern");
					}
				}
			}
		} catch (Exception ex) {
			// attribute internals not accessible; treat as no stat
			return null;
		}
		return null;
	}
}

/*
 * An HTML text pane that adds its editing rules to whatever document it is given. setDocument
 * installs a filter that caps the character count at limit and a listener that turns every
 * document change into a ChangeEvent for the change listeners. Mouse handling adds a
 * cut/copy/paste context menu and a double-click hook; subclasses supply tooltips, a top-right
 * overlay and selection state through protected methods that do nothing by default. makePlainText
 * strips markup, both for emptiness checks and for the plain-text clipboard flavours.
 */
package com.wellarel.commons.ui.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Rich text editor pane that edits a subset of HTML (bold, italic,
 * underline, colours) and returns it from {@link #getText()}.
 */
public class HtmlEditor extends JTextPane {
	/**
	 * Supplies the popup labels for the keys cut, copy and paste.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");

	/**
	 * Clipboard content of an editor: HTML and plain text.
	 */
	public static class TextTransfer implements Transferable {
		/**
		 * The class parameter makes receivers expect a String from getTransferData.
		 */
		public static final DataFlavor htmlStringFlavor = flavor("text/html;class=java.lang.String");
		public static final DataFlavor textStringFlavor = flavor("text/plain;class=java.lang.String");

		private static DataFlavor flavor(String mime) {
			try {
				return new DataFlavor(mime);
			} catch (ClassNotFoundException ex) {
				throw new IllegalStateException(ex);
			}
		}

		private final String html;

		public TextTransfer(String html) {
			this.html = html;
		}

		public DataFlavor[] getTransferDataFlavors() {
			// Two of the three flavours yield plain text; only the first yields markup.
			return new DataFlavor[] { htmlStringFlavor, textStringFlavor, DataFlavor.stringFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			for (DataFlavor f : getTransferDataFlavors())
				if (f.equals(flavor))
					return true;
			return false;
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			// This check must come first, because isDataFlavorSupported also accepts the HTML
			// flavour, which would otherwise get stripped text.
			if (htmlStringFlavor.equals(flavor))
				return html;
			// For example, "<b>Hi</b><br>there" becomes "Hi\nthere".
			if (isDataFlavorSupported(flavor))
				return makePlainText(html);
			throw new UnsupportedFlavorException(flavor);
		}
	}

	/**
	 * Maximum character count; 0 or less means no cap, because the filter checks limit > 0.
	 */
	private int limit;
	/**
	 * Filled once, on the first addNotify.
	 */
	private JComponent overlay;

	public HtmlEditor() {
		this(null);
	}

	public HtmlEditor(HTMLDocument doc) {
		HTMLEditorKit kit = new HTMLEditorKit();
		setEditorKit(kit);
		// The overridden setDocument runs here, so the default document also gets the filter and
		// the change listener.
		setDocument(doc != null ? doc : (HTMLDocument) kit.createDefaultDocument());
		// Registration makes Swing ask getToolTipText even though no fixed tooltip text is set.
		ToolTipManager.sharedInstance().registerComponent(this);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The click point is converted to a document offset; the event is consumed only
				// when handleDoubleClick reports that it handled the click.
				if (e.getClickCount() == 2 && handleDoubleClick(viewToModel2D(e.getPoint())))
					e.consume();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Press and release are both checked because the popup trigger comes on different
				// events on different platforms.
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			private void popup(MouseEvent e) {
				if (e.isPopupTrigger() && isEnabled()) {
					int pos = viewToModel2D(e.getPoint());
					// The caret moves only when the click falls outside the selection, so
					// right-clicking inside a selection keeps it for cut and copy.
					if (pos < getSelectionStart() || pos > getSelectionEnd())
						setCaretPosition(pos);
					JPopupMenu menu = new JPopupMenu();
					// The menu is rebuilt for every show, so an overriding buildSharedPopup takes
					// effect each time.
					buildSharedPopup(menu);
					menu.show(HtmlEditor.this, e.getX(), e.getY());
				}
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Keeps the overlay pinned to the right edge when the width changes.
				placeOverlay();
			}
		});
	}

	@Override
	public void setDocument(javax.swing.text.Document doc) {
		super.setDocument(doc);
		// Only an AbstractDocument accepts a filter; any other document gets neither the limit nor
		// the change events.
		if (doc instanceof AbstractDocument) {
			((AbstractDocument) doc).setDocumentFilter(new DocumentFilter() {
				@Override
				public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
						throws BadLocationException {
					// Inserts are routed through replace with length 0, so the limit is checked in
					// one place.
					replace(fb, offset, 0, text, attr);
				}

				@Override
				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
						throws BadLocationException {
					if (limit > 0 && text != null) {
						// Room counts the characters left once the replaced range is gone: with
						// limit 10, length 8 and 2 characters replaced, room is 4, so a
						// 6-character paste is cut to 4 with a beep.
						int room = limit - (fb.getDocument().getLength() - length);
						if (text.length() > room) {
							Toolkit.getDefaultToolkit().beep();
							// Math.max keeps the substring end from going negative when the
							// document is already over the limit; then nothing is inserted but the
							// replaced range is still removed.
							text = text.substring(0, Math.max(0, room));
						}
					}
					fb.replace(offset, length, text, attrs);
				}
			});
			doc.addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					// Every kind of change, including attribute-only changes, notifies the change
					// listeners.
					fireStateChanged();
				}

				public void removeUpdate(DocumentEvent e) {
					fireStateChanged();
				}

				public void changedUpdate(DocumentEvent e) {
					fireStateChanged();
				}
			});
		}
	}

	/**
	 * Strips the markup from HTML text, keeping the line breaks between its lines.
	 */
	public static String makePlainText(String html) {
		if (html == null)
			return "";
		// The head is dropped so title and style text never show. Whitespace is collapsed so that
		// source line breaks are lost and only markup breaks count.
		String s = html.replaceAll("(?is)<head.*?</head>", "").replaceAll("\\s+", " ");
		// Line breaks and the ends of paragraphs, list items, rows, divs and headings become
		// newlines.
		s = s.replaceAll("(?i)<br\\s*/?>|</p>|</li>|</tr>|</div>|</h\\d>", "\n");
		// Table cells on the same row are separated by a space.
		s = s.replaceAll("(?i)</td>", " ");
		s = s.replaceAll("<[^>]*>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'");
		// Decimal character references are decoded; for example "&#65;" becomes "A".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&#(\\d+);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(
					String.valueOf((char) Integer.parseInt(m.group(1)))));
		m.appendTail(sb);
		// &amp; is handled last so "&amp;lt;" ends as "&lt;" rather than "<".
		s = sb.toString().replace("&amp;", "&");
		// Strips spaces around each newline, then trims both ends.
		return s.replaceAll(" *\n *", "\n").trim();
	}

	/**
	 * Whether the editor holds no visible text.
	 */
	public boolean isEmpty() {
		// getText serialises the document to HTML, so an editor holding only markup, or only
		// &nbsp;, counts as empty.
		return makePlainText(getText()).trim().length() == 0;
	}

	/**
	 * The maximum number of characters, 0 for none.
	 */
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Whether this editor is selected as a whole (for example a picked table
	 * cell).
	 */
	public boolean isSelected() {
		// Subclasses override this; the editor itself never reports being selected.
		return false;
	}

	/**
	 * Handles a double click at the document position; true when done.
	 */
	protected boolean handleDoubleClick(int pos) {
		return false;
	}

	/**
	 * A component shown at the editor's top right corner, or null.
	 */
	protected JComponent getOverlay() {
		return null;
	}

	/**
	 * The tooltip for the document position, or null.
	 */
	protected String getToolTip(int pos) {
		return null;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		// A subclass tooltip for the hovered offset takes precedence over the component's own
		// tooltip.
		String tip = getToolTip(viewToModel2D(e.getPoint()));
		return tip != null ? tip : super.getToolTipText(e);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The overlay is fetched once; addNotify runs again when the editor is re-added, and this
		// check stops it from being added twice.
		if (overlay == null) {
			overlay = getOverlay();
			if (overlay != null) {
				add(overlay);
				placeOverlay();
			}
		}
	}

	private void placeOverlay() {
		if (overlay != null) {
			// Uses the current size once the overlay has been laid out (width above 0), and its
			// preferred size before that.
			Dimension size = overlay.getSize().width > 0 ? overlay.getSize() : overlay.getPreferredSize();
			// Placed 1 pixel in from the top and right edges.
			overlay.setBounds(getWidth() - size.width - 1, 1, size.width, size.height);
		}
	}

	/**
	 * Fills the editor's context menu (cut, copy, paste).
	 */
	protected void buildSharedPopup(JPopupMenu popup) {
		addAction(popup, TransferHandler.getCutAction(), "cut");
		addAction(popup, TransferHandler.getCopyAction(), "copy");
		addAction(popup, TransferHandler.getPasteAction(), "paste");
	}

	private void addAction(JPopupMenu popup, final Action action, String key) {
		popup.add(new javax.swing.AbstractAction(resourceBundle.getString(key)) {
			public void actionPerformed(ActionEvent e) {
				// The event is re-sent with this editor as its source, because the TransferHandler
				// actions act on the component that is the event's source.
				action.actionPerformed(new ActionEvent(HtmlEditor.this, e.getID(), e.getActionCommand()));
			}
		});
	}

	/**
	 * Called after a toolbar action ran on this editor.
	 */
	public void toolbarActionPerformed(ActionEvent e) {
	}

	public void setAllBold(boolean b) {
		MutableAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setBold(a, b);
		setAllAttributes(a);
	}

	public void setAllItalic(boolean b) {
		MutableAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setItalic(a, b);
		setAllAttributes(a);
	}

	public void setAllUnderline(boolean b) {
		MutableAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setUnderline(a, b);
		setAllAttributes(a);
	}

	public void setAllForegroundColor(Color c) {
		MutableAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setForeground(a, c);
		setAllAttributes(a);
	}

	public void setAllBackgroundColor(Color c) {
		MutableAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setBackground(a, c);
		setAllAttributes(a);
	}

	/**
	 * Applies the character attributes to the whole text and to the typing
	 * attributes.
	 */
	protected void setAllAttributes(AttributeSet a) {
		StyledDocument doc = getStyledDocument();
		// The range runs to one past the length so that it also covers the document's closing
		// newline.
		doc.setCharacterAttributes(0, doc.getLength() + 1, a, false);
		// Updating the input attributes makes text typed afterwards take the same attribute.
		getStyledEditorKit().getInputAttributes().addAttributes(a);
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// Only ChangeListeners are called; other listener types kept in the same list are left
		// out.
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}
}

/*
 * Underlines misspelt words in HtmlEditor instances, using one lazily built SpellChecker that all
 * editors share. install adds a document listener whose insert and remove events go to schedule.
 * schedule uses a client property flag so that a burst of edits queues a single check on the event
 * thread. check clears this class's highlights and tests every word of the text again. When the
 * popup is built, addSuggestions looks up the MISSPELT highlight under the caret and adds
 * replacement actions plus an add-to-dictionary action.
 */
package com.wellarel.commons.ui.editor;

import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellChecker;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * Rich text editor that underlines misspelt words (Jazzy, with the English
 * word list shipped in spell/english.dic and a user dictionary) and offers
 * suggestions in its context menu.
 */
public class SpellCheckedEditor extends HtmlEditor {
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");
	/**
	 * A word is letters with optional inner apostrophe parts, so "don't" is one match; a leading
	 * or trailing apostrophe or a digit ends the match.
	 */
	private static final Pattern WORD = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)*");
	private static final String PENDING = "spellcheck.pending";

	/**
	 * Both are shared by every editor; getChecker attaches userDictionary if it was set before the
	 * checker existed, and the add action is enabled only when it is set.
	 */
	private static SpellChecker checker;
	private static SpellDictionaryHashMap userDictionary;

	/** Draws a red zigzag under a misspelt word. */
	static final LayeredHighlighter.LayerPainter MISSPELT = new LayeredHighlighter.LayerPainter() {
		public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
		}

		public Shape paintLayer(Graphics g, int p0, int p1, Shape bounds, JTextComponent c, View view) {
			Rectangle r;
			try {
				r = view.modelToView(p0, Position.Bias.Forward, p1, Position.Bias.Backward, bounds).getBounds();
			} catch (BadLocationException ex) {
				return null;
			}
			g.setColor(Color.red);
			// The zigzag sits 2 pixels above the bottom, and each 4-pixel step draws a down-and-up
			// V, so a 10-pixel-wide word gets Vs starting at offsets 0, 4 and 8.
			int y = r.y + r.height - 2;
			for (int x = r.x; x < r.x + r.width; x += 4) {
				g.drawLine(x, y, x + 2, y + 2);
				g.drawLine(x + 2, y + 2, x + 4, y);
			}
			return r;
		}
	};

	public SpellCheckedEditor() {
		this(null);
	}

	public SpellCheckedEditor(HTMLDocument doc) {
		super(doc);
		install(this);
	}

	/**
	 * The user dictionary file of a data folder.
	 */
	public static File getUserDictionaryInFolder(File folder) {
		return new File(folder, "user.dic");
	}

	/**
	 * Uses the file (created when missing) for the words the user adds.
	 */
	public static synchronized void setUserDictionary(File file) {
		try {
			// A missing file and its folders are created first so the dictionary has a file to
			// read and to add words to.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			userDictionary = new SpellDictionaryHashMap(file);
			getChecker().setUserDictionary(userDictionary);
		} catch (IOException ex) {
			new UnhandledExceptionHandler().uncaughtException(ex);
		}
	}

	static synchronized SpellChecker getChecker() {
		if (checker == null) {
			try {
				// The word list is read as UTF-8 from a resource in this class's package; a failed
				// read leaves checker null, so the next call tries again.
				checker = new SpellChecker(new SpellDictionaryHashMap(new InputStreamReader(
						SpellCheckedEditor.class.getResourceAsStream("spell/english.dic"), "UTF-8")));
				if (userDictionary != null)
					checker.setUserDictionary(userDictionary);
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return checker;
	}

	private static boolean isCorrect(String word) {
		// Single letters and all-uppercase words such as acronyms pass without a lookup.
		if (word.length() < 2 || word.equals(word.toUpperCase()))
			return true;
		SpellChecker sc = getChecker();
		String lower = word.toLowerCase();
		// The word is tried as typed, then in lower case, then without a possessive ending:
		// "Paris's" checks "Paris's", then "paris's", then "paris".
		return sc.isCorrect(word) || sc.isCorrect(lower)
				|| lower.endsWith("'s") && sc.isCorrect(lower.substring(0, lower.length() - 2));
	}

	/**
	 * Checks the editor's text now and again after each change.
	 */
	static void install(final HtmlEditor editor) {
		editor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				schedule(editor);
			}

			public void removeUpdate(DocumentEvent e) {
				schedule(editor);
			}

			// Attribute changes leave the words as they are, so they trigger no check.
			public void changedUpdate(DocumentEvent e) {
			}
		});
		schedule(editor);
	}

	private static void schedule(final HtmlEditor editor) {
		// A check already queued will also see this change.
		if (editor.getClientProperty(PENDING) != null)
			return;
		editor.putClientProperty(PENDING, Boolean.TRUE);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The flag is cleared before checking, so edits made during the check queue a new
				// one.
				editor.putClientProperty(PENDING, null);
				check(editor);
			}
		});
	}

	/**
	 * Underlines the misspelt words of the editor.
	 */
	static void check(HtmlEditor editor) {
		Highlighter highlighter = editor.getHighlighter();
		// Only this class's underlines are removed; other highlights, such as the selection, stay.
		for (Highlighter.Highlight h : highlighter.getHighlights())
			if (h.getPainter() == MISSPELT)
				highlighter.removeHighlight(h);
		try {
			// Matching over the full text keeps match offsets equal to document offsets, which the
			// highlights need.
			String text = editor.getDocument().getText(0, editor.getDocument().getLength());
			Matcher m = WORD.matcher(text);
			while (m.find())
				if (!isCorrect(m.group()))
					highlighter.addHighlight(m.start(), m.end(), MISSPELT);
		} catch (BadLocationException ex) {
			// the text changed meanwhile; the next check follows
		}
	}

	/**
	 * Adds the suggestions for a misspelt word at the caret, and the choice
	 * to add it to the user dictionary.
	 */
	static void addSuggestions(final HtmlEditor editor, JPopupMenu popup) {
		int pos = editor.getCaretPosition();
		for (final Highlighter.Highlight h : editor.getHighlighter().getHighlights()) {
			// Both ends are inclusive, so a caret just before or just after the word counts.
			if (h.getPainter() != MISSPELT || pos < h.getStartOffset() || pos > h.getEndOffset())
				continue;
			final String word;
			try {
				word = editor.getDocument().getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset());
			} catch (BadLocationException ex) {
				return;
			}
			@SuppressWarnings("unchecked")
			List<Word> suggestions = getChecker().getSuggestions(word, 0);
			for (int i = 0; i < Math.min(8, suggestions.size()); i++) {
				final String replacement = suggestions.get(i).getWord();
				popup.add(new AbstractAction(replacement) {
					public void actionPerformed(ActionEvent e) {
						// The highlight's offsets are read at click time, and the replacement
						// changes the document, which schedules a new check.
						editor.select(h.getStartOffset(), h.getEndOffset());
						editor.replaceSelection(replacement);
					}
				});
			}
			AbstractAction add = new AbstractAction(resourceBundle.getString("add.to.dictionary")) {
				public void actionPerformed(ActionEvent e) {
					getChecker().addToDictionary(word);
					// Checking again at once removes the underline from the word just added.
					check(editor);
				}
			};
			add.setEnabled(userDictionary != null);
			popup.add(add);
			popup.addSeparator();
			// Only the first misspelt highlight under the caret is offered.
			return;
		}
	}

	@Override
	protected void buildSharedPopup(JPopupMenu popup) {
		addSuggestions(this, popup);
		super.buildSharedPopup(popup);
	}
}

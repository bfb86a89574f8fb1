/*
 * Runs two editor checks on the Swing event thread: the bold action wraps a selected word in a b
 * element of the editor's HTML, and the spell-checked editor paints only a misspelt word with its
 * MISSPELT highlight. Each test builds its component inside invokeAndWait and hands results out
 * through a one-element array, because the anonymous Runnable can only capture final locals.
 */
package com.wellarel.commons.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;

import org.junit.Test;

public class HtmlEditorTest {
	@Test
	public void boldSelectionIsReturnedAsHtml() throws Exception {
		final String[] html = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				HtmlEditor editor = new HtmlEditor();
				editor.replaceSelection("Press the ball");
				// Offsets 6 to 9 cover "the": "Press " is six characters long.
				editor.select(6, 9);
				new BoldAction().actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "Bold"));
				html[0] = editor.getText();
			}
		});
		assertTrue(html[0], html[0].matches("(?s).*Press <b>the</b> ball.*"));
		// makePlainText must drop the tags again; trim removes the whitespace the HTML body adds
		// around the sentence.
		assertEquals("Press the ball", HtmlEditor.makePlainText(html[0]).trim());
	}

	@Test
	public void misspeltWordIsMarked() throws Exception {
		final SpellCheckedEditor[] editor = new SpellCheckedEditor[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				editor[0] = new SpellCheckedEditor();
				editor[0].setText("Box out and rebuond the ball");
			}
		});
		final List<String> marked = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Highlights with any other painter are skipped.
				for (Highlighter.Highlight h : editor[0].getHighlighter().getHighlights())
					if (h.getPainter() == SpellCheckedEditor.MISSPELT)
						try {
							marked.add(editor[0].getDocument().getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
						} catch (BadLocationException ex) {
							throw new IllegalStateException(ex);
						}
			}
		});
		// Only "rebuond" may be marked; every other word of the sentence passes.
		assertEquals("[rebuond]", marked.toString());
	}
}

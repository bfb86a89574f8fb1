/*
 * Builds the single-field rich text editor on an FSHtmlDocument, so non-replacing bold, italic and
 * underline changes go through that document's mergers, which keep the CSS and tag forms together.
 * The inner editor registers with UndoRedoManager, refreshes RichTextToolbar on every caret move
 * and focus gain, installs bold, italic and underline actions wrapped in
 * RichTextToolbar.AttributeAction, and adds the shared stat styles to its document's style sheet.
 * Stat tooltips, the overlay and double-click editing are handed to DataButton.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.RichTextEditor;
import com.wellarel.commons.ui.editor.UnderlineAction;
import com.wellarel.commons.ui.editor.UndoRedoManager;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class FSRichTextEditor extends RichTextEditor
	{
	/**
	 * The list and table editors share this sheet too: each new document's style sheet gets it
	 * added, so .stat and .extern runs get the same grey background everywhere.
	 */
	static StyleSheet	fixedStyles	= new StyleSheet();
	static
		{
		fixedStyles.addRule(".stat {background-color: #e8e8e8;}");
		fixedStyles.addRule(".extern {background-color: #e8e8e8;}");
		}

	protected HtmlEditor getEditor()
		{
		return new FSHtmlEditor();
		}

	protected class FSHtmlEditor extends PlainHtmlEditor
		{
		public FSHtmlEditor()
			{
			super(new FSHtmlDocument());
			UndoRedoManager.register(this);
			addCaretListener(new CaretListener()
				{
					@Override public void caretUpdate(CaretEvent e)
						{
						RichTextToolbar.updateState(FSHtmlEditor.this);
						}
				});
			addFocusListener(new FocusListener()
				{
					@Override public void focusGained(FocusEvent e)
						{
						RichTextToolbar.updateState(FSHtmlEditor.this);
						}

					@Override public void focusLost(FocusEvent e) {}

				});

			ActionMap map = getActionMap();

			map.put("font-bold", new RichTextToolbar.AttributeAction(new BoldAction()));
			map.put("font-italic", new RichTextToolbar.AttributeAction(new ItalicAction()));
			map.put("font-underline", new RichTextToolbar.AttributeAction(new UnderlineAction()));

			//Add fixed default styles for stats to the document
			StyleSheet styleSheet = ((HTMLDocument) getDocument()).getStyleSheet();
			styleSheet.addStyleSheet(fixedStyles);
			}

		protected JComponent getOverlay()
			{
			return new DataButton(this);
			}

		protected String getToolTip(int pos)
			{
			return DataButton.getStatTooltip((StyledDocument) getDocument(), pos);
			}

		@Override protected boolean handleDoubleClick(int pos)
			{
			// A double-click that DataButton.editStat handles ends here; otherwise the base
			// editor's double-click handling runs.
			if(DataButton.editStat(this, pos))
				return true;
			else
				return super.handleDoubleClick(pos);
			}
		}
	}

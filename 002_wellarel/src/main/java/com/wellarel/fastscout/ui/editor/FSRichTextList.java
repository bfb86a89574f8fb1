/*
 * Supplies list items whose editors behave like FSRichTextEditor's. Each FSItemEditor sits on its
 * own FSHtmlDocument, registers for undo and redo, refreshes RichTextToolbar on caret moves and
 * focus gain, and receives the shared stat style sheet. createItemEditor builds each item editor
 * and passes it through configureItemEditor. Stat tooltips and double-click editing go to
 * DataButton, while the DataButton overlay appears only at BASIC product level or above.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.editor.RichTextList;
import com.wellarel.commons.ui.editor.SpellCheckedTextList;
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

public class FSRichTextList extends SpellCheckedTextList
	{
	protected RichTextList.ItemEditor createItemEditor(String text)
		{
		return configureItemEditor(new FSItemEditor(text));
		}

	@SuppressWarnings("serial") class FSItemEditor extends ScItemEditor
		{
		FSItemEditor(String text)
			{
			super(text, new FSHtmlDocument());
			UndoRedoManager.register(this);
			addCaretListener(new CaretListener()
				{
					@Override public void caretUpdate(CaretEvent e)
						{
						RichTextToolbar.updateState(FSItemEditor.this);
						}
				});
			addFocusListener(new FocusListener()
				{
					@Override public void focusGained(FocusEvent e)
						{
						RichTextToolbar.updateState(FSItemEditor.this);
						}

					@Override public void focusLost(FocusEvent e) {}

				});
			ActionMap map = getActionMap();
			// The bold, italic and underline actions already registered under these keys are what
			// get wrapped, rather than new BoldAction, ItalicAction and UnderlineAction objects as
			// in FSRichTextEditor.
			map.put("font-bold", new RichTextToolbar.AttributeAction(map.get("font-bold")));
			map.put("font-italic", new RichTextToolbar.AttributeAction(map.get("font-italic")));
			map.put("font-underline", new RichTextToolbar.AttributeAction(map.get("font-underline")));

			//Add fixed default styles for stats to the document
			StyleSheet styleSheet = ((HTMLDocument) getDocument()).getStyleSheet();
			styleSheet.addStyleSheet(FSRichTextEditor.fixedStyles);
			}

		protected String getToolTip(int pos)
			{
			return DataButton.getStatTooltip((StyledDocument) getDocument(), pos);
			}

		protected JComponent getOverlay()
			{
			// Below BASIC level no overlay is returned, so item editors then carry no DataButton.
			if(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
				return new DataButton(this);
			else
				return null;
			}

		@Override protected boolean handleDoubleClick(int pos)
			{
			if(DataButton.editStat(this, pos))
				return true;
			else
				return super.handleDoubleClick(pos);
			}
		}
	}

/*
 * Extends the rich text table with cell editing, split editing and stat import. Each FSCellEditor
 * runs on its own FSHtmlDocument and, when cells are cherry-picked, applies bold, italic,
 * underline, colors and color clearing to every picked cell through the setAll methods and
 * FSHtmlDocument.removeColorAttributes. The column and row selectors add an EditSplitsAction to
 * their popup when exactly one column or row is selected. The shared popup can pass an
 * ImportDataWizard result to setTable, and getColumnTitle names columns for filter rules.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.FgBgColorButton;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastscout.stats.extern.ImportDataWizard;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class FSRichTextTable extends RichTextTable
	{
	@SuppressWarnings("serial") protected class FSColSelect extends ColSelect
		{
		protected FSColSelect()
			{
			super(FSRichTextTable.this);
			}

		@Override protected void buildPopup(JPopupMenu popup)
			{
			super.buildPopup(popup);
			// Split editing targets one column, so with several selected the popup keeps only the
			// base items.
			if(FSRichTextTable.this.getSelectedColumnCount() == 1)
				{
				popup.addSeparator();
				// True is passed for a column here; the row selector passes false with myRow().
				popup.add(new EditSplitsAction(FSRichTextTable.this, true, myCol()));
				}
			}
		}

	@SuppressWarnings("serial") protected class FSRowSelect extends RowSelect
		{
		protected FSRowSelect()
			{
			super(FSRichTextTable.this);
			}

		@Override protected void buildPopup(JPopupMenu popup)
			{
			super.buildPopup(popup);
			if(FSRichTextTable.this.getSelectedRowCount() == 1)
				{
				popup.addSeparator();
				popup.add(new EditSplitsAction(FSRichTextTable.this, false, myRow()));
				}
			}
		}

	@SuppressWarnings("serial") class FSCellEditor extends CellEditor
		{
		FSCellEditor(String text, int width)
			{
			super(text, width, new FSHtmlDocument());
			UndoRedoManager.register(this);
			addCaretListener(new CaretListener()
				{
					@Override public void caretUpdate(CaretEvent e)
						{
						RichTextToolbar.updateState(FSCellEditor.this);
						}
				});
			addFocusListener(new FocusListener()
				{
					@Override public void focusGained(FocusEvent e)
						{
						RichTextToolbar.updateState(FSCellEditor.this);
						}

					@Override public void focusLost(FocusEvent e) {}

				});
			ActionMap map = getActionMap();
			// Without cherry-picked cells the wrapped action handles the toggle. With them, the
			// new state is the negation of the input attributes' bold flag and goes to every
			// picked cell, e.g. non-bold input makes all picked cells bold.
			map.put("font-bold", new RichTextToolbar.AttributeAction(map.get("font-bold"))
				{
					@Override public void actionPerformed(ActionEvent ae)
						{
						if(cherryPickedCells.isEmpty())
							super.actionPerformed(ae);
						else
							{
							MutableAttributeSet inputAttr = FSCellEditor.this.getStyledEditorKit().getInputAttributes();
							boolean bold = !StyleConstants.isBold(inputAttr);
							FSCellEditor.this.setAllBold(bold);
							RichTextToolbar.updateState(FSCellEditor.this);
							}
						}
				});
			map.put("font-italic", new RichTextToolbar.AttributeAction(map.get("font-italic"))
				{
					@Override public void actionPerformed(ActionEvent ae)
						{
						if(cherryPickedCells.isEmpty())
							super.actionPerformed(ae);
						else
							{
							MutableAttributeSet inputAttr = FSCellEditor.this.getStyledEditorKit().getInputAttributes();
							boolean italic = !StyleConstants.isItalic(inputAttr);
							FSCellEditor.this.setAllItalic(italic);
							RichTextToolbar.updateState(FSCellEditor.this);
							}
						}
				});
			// Same pattern as bold, for underline.
			map.put("font-underline", new RichTextToolbar.AttributeAction(map.get("font-underline"))
				{
					@Override public void actionPerformed(ActionEvent ae)
						{
						if(cherryPickedCells.isEmpty())
							super.actionPerformed(ae);
						else
							{
							MutableAttributeSet inputAttr = FSCellEditor.this.getStyledEditorKit().getInputAttributes();
							boolean underline = !StyleConstants.isUnderline(inputAttr);
							FSCellEditor.this.setAllUnderline(underline);
							RichTextToolbar.updateState(FSCellEditor.this);
							}
						}
				});

			//Add fixed default styles for stats to the document
			StyleSheet styleSheet = ((HTMLDocument) getDocument()).getStyleSheet();
			styleSheet.addStyleSheet(FSRichTextEditor.fixedStyles);
			}

		@Override public void toolbarActionPerformed(ActionEvent e)
			{
			String command = e.getActionCommand();
			// Toolbar commands act here only on a cherry-picked selection; a null command or an
			// empty selection leaves everything unchanged.
			if(command == null || cherryPickedCells.isEmpty())
				{
				return;
				}
			if("Bold".compareTo(command) == 0)
				{
				MutableAttributeSet inputAttr = getStyledEditorKit().getInputAttributes();
				// The bold state already in the input attributes is the value copied to all picked
				// cells.
				boolean bold = StyleConstants.isBold(inputAttr);
				setAllBold(bold);
				}
			else if("Italic".compareTo(command) == 0)
				{
				MutableAttributeSet inputAttr = getStyledEditorKit().getInputAttributes();
				boolean italic = StyleConstants.isItalic(inputAttr);
				setAllItalic(italic);
				}
			else if("Underline".compareTo(command) == 0)
				{
				MutableAttributeSet inputAttr = getStyledEditorKit().getInputAttributes();
				boolean underline = StyleConstants.isUnderline(inputAttr);
				setAllUnderline(underline);
				}
			else if(e.getSource() instanceof FgBgColorButton)
				{
				FgBgColorButton button = (FgBgColorButton) e.getSource();

				// Foreground and background are told apart by the command string, and the button
				// supplies the matching color value.
				if(FgBgColorButton.FOREGROUND_COLOR.compareTo(command) == 0)
					{
					setAllForegroundColor(button.getForegroundValue());
					}
				else if(FgBgColorButton.BACKGROUND_COLOR.compareTo(command) == 0)
					{
					setAllBackgroundColor(button.getBackgroundValue());
					}
				
				//refocus the cell editor
				getParent().requestFocus();
				requestFocus();
				}
			else if(("Clear Colors").compareTo(command) == 0)
				{
				for(CellEditor cell : cherryPickedCells)
					{
					// Clears font colors and span background colors over the whole text of each
					// picked cell; for an empty cell the length is 0 and removeColorAttributes
					// returns at once.
					FSHtmlDocument doc = (FSHtmlDocument) cell.getDocument();
					int length = cell.getStyledDocument().getLength();
					doc.removeColorAttributes(0, length);
					
					// Color keys are also stripped from the cell's input attributes, so text typed
					// afterwards does not take the old colors back.
					MutableAttributeSet attr = ((StyledEditorKit) cell.getEditorKit()).getInputAttributes();
					attr.removeAttribute(HTML.Tag.FONT);
					attr.removeAttribute(HTML.Tag.SPAN);
					attr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
					attr.removeAttribute(CSS.Attribute.COLOR);
					}
				}
			}

		protected JComponent getOverlay()
			{
			if(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
				return new DataButton(this);
			else
				return null;
			}

		protected String getToolTip(int pos)
			{
			return DataButton.getStatTooltip((StyledDocument) getDocument(), pos);
			}

		@Override protected boolean handleDoubleClick(int pos)
			{
			if(DataButton.editStat(this, pos))
				return true;
			else
				return super.handleDoubleClick(pos);
			}
		}

	protected CellEditor createCellEditor(String text, int width)
		{
		// Every cell editor this table creates is an FSCellEditor, passed through
		// configureCellEditor.
		return configureCellEditor(new FSCellEditor(text, width));
		}

	@Override protected void buildSharedPopup(JPopupMenu popup)
		{
		super.buildSharedPopup(popup);
		// Import is offered only at ADVANCED level or above and only while fixedRowCount is -1.
		if(License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED) && fixedRowCount == -1)
			{
			/*
			 * Append option to import table contents
			 */
			popup.addSeparator();
			popup.add(new AbstractAction("Import External Stats...")
				{
					@Override public void actionPerformed(ActionEvent e)
						{
						int opt = JOptionPane.showConfirmDialog(Commons.getAppFrame(),
								"<html>Imported stats will replace the entire table." + "<br><br>Would you like to continue?",
								Commons.getAppFrame().getName(), JOptionPane.YES_NO_OPTION);

						// Any answer but Yes leaves the table as it is, and so does a null result
						// from the wizard.
						if(opt == JOptionPane.YES_OPTION)
							{
							ImportDataWizard wiz = new ImportDataWizard(Commons.getAppFrame());
							ArrayList2D<String> imported = wiz.doImport();

							if(imported != null)
								{
								// Every imported column starts 100 wide, e.g. three columns give
								// {100, 100, 100}.
								Integer[] widths = new Integer[imported.getColumnCount()];
								Arrays.fill(widths, 100);
								FSRichTextTable.this.setTable(imported, widths);
								}
							}
						}
				});
			}
		}

	protected ColSelect createColumnSelector()
		{
		return new FSColSelect();
		}

	protected RowSelect createRowSelector()
		{
		return new FSRowSelect();
		}

	/**
	 * The name a table filter rule uses for a column: the plain text of its header cell, or
	 * "Col #n" (counting from 1) without one.
	 */
	public String getColumnTitle(int col)
		{
		String header = isColHeader() ? HtmlEditor.makePlainText(getText(0, col)) : "";
		// An empty plain-text header falls back too, so a blank header in the third column (col 2)
		// gives "Col #3".
		return header.equals("") ? "Col #" + (col + 1) : header;
		}

	}

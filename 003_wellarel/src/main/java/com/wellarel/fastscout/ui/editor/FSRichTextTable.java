/*
 * Provides a rich text table whose cells are FSCellEditors on FSHtmlDocument, with actions that
 * can act on one cell or on every cherry-picked cell. If any cells are cherry-picked, the bold,
 * italic and underline actions and the toolbar commands (fonts, colours, clear colours) apply to
 * all of them; otherwise the font actions fall back to normal single-cell behaviour. The shared
 * popup gains an external-stats import at the ADVANCED licence level for tables whose
 * fixedRowCount is -1. The row and column selectors add a split-editing action when exactly one
 * row or column is selected.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.FgBgColorButton;
import com.wellarel.commons.ui.editor.RichTextTable;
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

public class FSRichTextTable extends RichTextTable {

   @Override
   protected CellEditor createCellEditor(String s, int width){
      // Each new cell editor passes through configureCellEditor before it is returned.
      return configureCellEditor(new FSCellEditor(s, width));
   }

   class FSCellEditor extends CellEditor {

      FSCellEditor(String s, int width) {
         super(s, width, new FSHtmlDocument());
         addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
               RichTextToolbar.updateState(FSCellEditor.this);
            }
         });
         addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
               RichTextToolbar.updateState(FSCellEditor.this);
            }
            public void focusLost(FocusEvent e) {
            }
         });
         ActionMap map = getActionMap();
         // If no cells are cherry-picked, this runs the wrapped action on this cell only.
         // Otherwise the new value is the opposite of this cell's input attributes: for example,
         // if they are not bold, setAllBold(true) runs. The toolbar is then refreshed to match.
         map.put("font-bold", new RichTextToolbar.AttributeAction(map.get("font-bold")){
            @Override
            public void actionPerformed(ActionEvent actionevent) {
               if (cherryPickedCells.isEmpty()) {
                  super.actionPerformed(actionevent);
                  return;
               }
               
               MutableAttributeSet inputAttrs = getStyledEditorKit().getInputAttributes();
               
               boolean bold = !StyleConstants.isBold(inputAttrs);
               setAllBold(bold);
               RichTextToolbar.updateState(FSCellEditor.this);
            }
         });
         // Same toggle as bold: it inverts this cell's input italic state across every
         // cherry-picked cell.
         map.put("font-italic", new RichTextToolbar.AttributeAction(map.get("font-italic")){
            @Override
            public void actionPerformed(ActionEvent actionevent) {
               if (cherryPickedCells.isEmpty()) {
                  super.actionPerformed(actionevent);
                  return;
               }
               
               MutableAttributeSet inputAttrs = getStyledEditorKit().getInputAttributes();
               
               boolean italic = !StyleConstants.isItalic(inputAttrs);
               setAllItalic(italic);
               RichTextToolbar.updateState(FSCellEditor.this);
            }
         });
         // Same toggle for underline across every cherry-picked cell.
         map.put("font-underline", new RichTextToolbar.AttributeAction(map.get("font-underline")){
            @Override
            public void actionPerformed(ActionEvent actionevent) {
               if (cherryPickedCells.isEmpty()) {
                  super.actionPerformed(actionevent);
                  return;
               }
               
               MutableAttributeSet inputAttrs = getStyledEditorKit().getInputAttributes();
               
               boolean underline = !StyleConstants.isUnderline(inputAttrs);
               setAllUnderline(underline);
               RichTextToolbar.updateState(FSCellEditor.this);
            }
         });
         
         StyleSheet styleSheet = ((HTMLDocument)getDocument()).getStyleSheet();
         // Links the stylesheet shared with FSRichTextEditor.
         styleSheet.addStyleSheet(FSRichTextEditor.fixedStyles);
      }

      @Override
      public void toolbarActionPerformed(ActionEvent e) {
         String command = e.getActionCommand();
         if (command == null || cherryPickedCells.isEmpty())
            return; 

         // compareTo returning 0 means the command string matches exactly.
         if ("Bold".compareTo(command) == 0) {
            MutableAttributeSet inputAttrs = getStyledEditorKit().getInputAttributes();
            boolean bold = StyleConstants.isBold(inputAttrs);
            setAllBold(bold);
         } else if ("Italic".compareTo(command) == 0) {
            MutableAttributeSet inputAttrs = getStyledEditorKit().getInputAttributes();
            boolean italic = StyleConstants.isItalic(inputAttrs);
            setAllItalic(italic);
         } else if ("Underline".compareTo(command) == 0) {
            MutableAttributeSet inputAttrs = getStyledEditorKit().getInputAttributes();
            boolean underline = StyleConstants.isUnderline(inputAttrs);
            setAllUnderline(underline);
         } else if (e.getSource() instanceof FgBgColorButton) {
            FgBgColorButton button = (FgBgColorButton) e.getSource();
            if (FgBgColorButton.FOREGROUND_COLOR.compareTo(command) == 0) {
               setAllForegroundColor(button.getForegroundValue());
            } else if (FgBgColorButton.BACKGROUND_COLOR.compareTo(command) == 0) {
               setAllBackgroundColor(button.getBackgroundValue());
            }
            // Focus is requested on the parent first, then back on this cell.
            getParent().requestFocus();
            requestFocus();
         } else if ("Clear Colors".compareTo(command) == 0) {
            for (CellEditor cell : cherryPickedCells) {
               FSHtmlDocument doc = (FSHtmlDocument) cell.getDocument();               
               int length = cell.getStyledDocument().getLength();

               // Length is read from the cell's styled document, so offset 0 with that length
               // spans all of its text.
               doc.removeColorAttributes(0, length);
               
               MutableAttributeSet attr = ((StyledEditorKit)cell.getEditorKit()).getInputAttributes();
               attr.removeAttribute(HTML.Tag.FONT);
               attr.removeAttribute(HTML.Tag.SPAN);
               attr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
               attr.removeAttribute(CSS.Attribute.COLOR);   
            }
         }
      }

      @Override
      protected JComponent getOverlay() {
         // Below the BASIC licence level there is no overlay, and null is returned.
         if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
            return new DataButton(this);
         return null;
      }

      @Override
      protected String getToolTip(int pos) {
         return DataButton.getStatTooltip((StyledDocument)getDocument(), pos);
      }

      @Override
      protected boolean handleDoubleClick(int pos) {
         if (DataButton.editStat(this, pos))
            return true;
         
         return super.handleDoubleClick(pos);
      }
   }

   @Override
   protected void buildSharedPopup(JPopupMenu popup) {
      super.buildSharedPopup(popup);
      if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)
        && fixedRowCount == -1) {
         popup.addSeparator();
         popup.add(new AbstractAction("Import External Stats...") {
            public void actionPerformed(ActionEvent e) {
               // Any answer other than Yes, including closing the dialog, leaves the table
               // untouched.
               int opt = JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                       "<html>Imported stats will replace the entire table."
                       + "<br><br>Would you like to continue?", Commons.getAppFrame().getName(),
                       JOptionPane.YES_NO_OPTION);
               if (opt != JOptionPane.YES_OPTION)
                  return;
               ArrayList2D<String> imported = new ImportDataWizard(Commons.getAppFrame()).doImport();
               // A null result from the wizard returns without calling setTable.
               if (imported == null)
                  return;
               // Every column gets width 100: three imported columns give {100, 100, 100}.
               Integer[] widths = new Integer[imported.getColumnCount()];
               Arrays.fill(widths, 100);
               setTable(imported, widths);
            }
         });
      }
   }
   protected class FSColSelect extends ColSelect {

      protected FSColSelect() {
         super();
      }

      @Override
      protected void buildPopup(JPopupMenu popup) {
         super.buildPopup(popup);
         // The split-editing entry appears only when exactly one column is selected, and it acts
         // on this selector's column.
         if (FSRichTextTable.this.getSelectedColumnCount() == 1) {
            popup.addSeparator();
            popup.add(new EditSplitsAction(FSRichTextTable.this, true, myCol()));
         }
      }
      
   }
   protected class FSRowSelect extends RowSelect {

      protected FSRowSelect() {
         super();
      }

      @Override
      protected void buildPopup(JPopupMenu popup) {
         super.buildPopup(popup);
         // Row counterpart: the entry appears for exactly one selected row, with false passed
         // where the column selector passes true.
         if (FSRichTextTable.this.getSelectedRowCount() == 1) {
            popup.addSeparator();
            popup.add(new EditSplitsAction(FSRichTextTable.this, false, myRow()));
         }
      }
   }

   /**
    * Used by the base table when it creates selectors, so column popups include the split-editing
    * entry.
    */
   @Override
   protected RichTextTable.ColSelect createColumnSelector() {
      return new FSColSelect();
   }

   @Override
   protected RowSelect createRowSelector() {
      return new FSRowSelect();
   }

}

/*
 * Supplies list items whose editors use FSHtmlDocument, refresh the toolbar on caret moves and
 * focus gain, and wrap the existing bold, italic and underline actions for the toolbar. Tooltips
 * and stat editing on double-click go to DataButton, and the DataButton overlay is offered only
 * with at least the BASIC product level.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.editor.RichTextList;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class FSRichTextList extends RichTextList {
   
   @Override
   protected ItemEditor createItemEditor(String s){
      // Each new item editor passes through configureItemEditor before it is returned, so it
      // receives the list's common setup.
      return configureItemEditor(new FSItemEditor(s));
   }
   
   class FSItemEditor extends ItemEditor {

      FSItemEditor(String s) {
         super(s, new FSHtmlDocument());
         addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
               RichTextToolbar.updateState(FSItemEditor.this);
            }
         });
         addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
               RichTextToolbar.updateState(FSItemEditor.this);
            }

            public void focusLost(FocusEvent e) {
            }
         });
         ActionMap map = getActionMap();
         // Unlike FSRichTextEditor, this wraps the action already stored under each key rather
         // than creating a new one.
         map.put("font-bold", new RichTextToolbar.AttributeAction(map.get("font-bold")));
         map.put("font-italic", new RichTextToolbar.AttributeAction(map.get("font-italic")));
         map.put("font-underline", new RichTextToolbar.AttributeAction(map.get("font-underline")));

         StyleSheet styleSheet = ((HTMLDocument)getDocument()).getStyleSheet();
         // Links the stylesheet shared with FSRichTextEditor, so stat and extern classes look the
         // same in list items.
         styleSheet.addStyleSheet(FSRichTextEditor.fixedStyles);
      }

      
      @Override
      protected String getToolTip(int pos) {
         return DataButton.getStatTooltip((StyledDocument)getDocument(), pos);
      }

      @Override
      protected JComponent getOverlay() {
         // Below the BASIC licence level there is no overlay, and null is returned.
         if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
            return new DataButton(this);
         return null;
      }

      @Override
      protected boolean handleDoubleClick(int pos) {
         if (DataButton.editStat(this, pos))
            return true;
         
         return super.handleDoubleClick(pos);
      }
   }
}

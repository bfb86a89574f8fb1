/*
 * Provides a rich text editor whose editing component is an FSHtmlEditor backed by an
 * FSHtmlDocument, so bold, italic and underline go through that document's merging rules. Caret
 * moves and focus gain refresh the toolbar state, and the three font actions are wrapped in
 * toolbar-aware AttributeActions. Each document also links a shared stylesheet, and tooltips, the
 * overlay component and double-clicks on stats are handed to DataButton.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.RichTextEditor;
import com.wellarel.commons.ui.editor.UnderlineAction;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class FSRichTextEditor extends RichTextEditor {

   /**
    * Shared by the list and table editors too; it gives elements with class stat or extern a grey
    * background in every editor that links it.
    */
   static StyleSheet fixedStyles = new StyleSheet();

   static {
      fixedStyles.addRule(".stat {background-color: #e8e8e8;}");
      fixedStyles.addRule(".extern {background-color: #e8e8e8;}");
   }

   /**
    * Installs the caret and focus listeners, the wrapped font actions and the shared stylesheet in
    * its constructor, so each new instance is fully set up before use.
    */
   protected class FSHtmlEditor extends PlainHtmlEditor {

      public FSHtmlEditor() {
         super(new FSHtmlDocument());
         // Refreshes toolbar button states whenever the caret moves, so they reflect the
         // attributes at the new position.
         addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
               RichTextToolbar.updateState(FSHtmlEditor.this);
            }
         });
         addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
               RichTextToolbar.updateState(FSHtmlEditor.this);
            }

            public void focusLost(FocusEvent e) {
            }
         });
         ActionMap map = getActionMap();
         // Puts new commons Bold, Italic and Underline actions under the action-map keys, each
         // wrapped for the toolbar, instead of wrapping whatever the keys held before.
         map.put("font-bold", new RichTextToolbar.AttributeAction(new BoldAction()));
         map.put("font-italic", new RichTextToolbar.AttributeAction(new ItalicAction()));
         map.put("font-underline", new RichTextToolbar.AttributeAction(new UnderlineAction()));

         StyleSheet styleSheet = ((HTMLDocument)getDocument()).getStyleSheet();
         // Links the shared rules into this document's own stylesheet, so stat and extern classes
         // render grey here as well.
         styleSheet.addStyleSheet(fixedStyles);
      }

      @Override
      protected JComponent getOverlay() {
         return new DataButton(this);
      }

      @Override
      protected String getToolTip(int pos) {
         return DataButton.getStatTooltip((StyledDocument)getDocument(), pos);
      }

      @Override
      protected boolean handleDoubleClick(int pos) {
         // A double-click that DataButton handles as a stat edit is consumed; any other falls
         // through to the superclass.
         if (DataButton.editStat(this, pos))
            return true;
         
         return super.handleDoubleClick(pos);
      }
   }

   @Override
   protected HtmlEditor getEditor() {
      return new FSHtmlEditor();
   }
}

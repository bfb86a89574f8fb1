/*
 * Extends the Swing HTML document so that changing character attributes either replaces each run's
 * attributes or merges them, with bold, italic and underline set or cleared in all their forms
 * together. Merging recurses into nested attribute sets and, for other keys, defers to the per-key
 * AttributeMerger callbacks that the constructor registers in the shared mergers map.
 * removeColorAttributes strips foreground colour from FONT sets and background colour from SPAN
 * sets. Both mutating methods hold the write lock, collect per-run AttributeUndoableEdits in one
 * DefaultDocumentEvent, then fire a change event and an undoable-edit event. findElement runs a
 * depth-first search limited to an offset range.
 */
package com.wellarel.fastscout.ui.editor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FSHtmlDocument extends HTMLDocument {

   /**
    * Callback that writes val for key into the set being built, in place of the plain addAttribute
    * that mergeAttributes would otherwise do.
    */
   public interface AttributeMerger {
      public void merge(MutableAttributeSet into, Object key, Object val);
   }
   
   /**
    * The HTML.Tag(String, boolean, boolean) constructor is protected, so the empty anonymous
    * subclass is what allows it to be called here; both flags are false, so the tag neither causes
    * a break nor is a block.
    */
   public static final HTML.Tag FSDATA = new HTML.Tag("fsdata", false, false) {
   };


   /**
    * Pre-order depth-first search: it returns element itself if it matches, otherwise searches
    * children starting at the child that holds start, and returns the first match or null. A child
    * that starts exactly at end is still visited; the scan stops only at children starting after
    * end.
    */
   private Element checkElement(ElementPredicate pred, Element element, int start, int end) {
      if (element == null)
         return null;
      if (pred.check(element))
         return element;

      for (int i=element.getElementIndex(start); i<element.getElementCount(); i++) {
         Element e = element.getElement(i);
         if (e == null)
            continue;
         if (e.getStartOffset() > end)
            break;

         if ((e = checkElement(pred, e, start, end)) != null)
            return e;
      }

      return null;
   }

   /**
    * Searches from the default root element, so a predicate such as one matching a tag name finds
    * the first such element, in document order, that overlaps start..end.
    */
   public Element findElement(ElementPredicate pred, int start, int end) {
      return checkElement(pred, getDefaultRootElement(), start, end);
   }

   /**
    * Keyed by attribute key (a CSS key or a StyleConstants key); mergeAttributes consults it only
    * for keys that are not nested attribute sets on both sides.
    */
   protected Map<Object,AttributeMerger> mergers = new HashMap<Object, AttributeMerger>();

   /**
    * A zero length returns at once, without taking the lock or firing any event.
    */
   public void removeColorAttributes(int offset, int length) {
      if (length == 0)
         return;
      try {
         writeLock();
         DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,
                 DocumentEvent.EventType.CHANGE);
         // Splits character runs at offset and offset+length, so the loop below edits only runs
         // that lie inside the range.
         buffer.change(offset, length, changes);
         int lastEnd = Integer.MAX_VALUE;
         // Each pass handles one character run and moves pos to that run's end.
         for (int pos = offset; pos < offset + length; pos = lastEnd) {
            Element run = getCharacterElement(pos);
            lastEnd = run.getEndOffset();
            if (pos == lastEnd) {
               // offset + length beyond length of document, bail.
               break;
            }
            // The run's own attribute set is changed in place, so every view of this element sees
            // the new attributes.
            MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
            MutableAttributeSet newAttr = new SimpleAttributeSet(attr);
            // Works on a copy of the nested FONT set. When it has a colour, both the HTML colour
            // and the run's CSS colour are dropped; if the FONT set is left empty, the FONT tag
            // itself is removed.
            if (attr.isDefined(HTML.Tag.FONT)) {
               MutableAttributeSet fontAttr =
                       new SimpleAttributeSet((AttributeSet)attr.getAttribute(HTML.Tag.FONT));
               if (fontAttr.isDefined(HTML.Attribute.COLOR)) {
                  fontAttr.removeAttribute(HTML.Attribute.COLOR);
                  newAttr.removeAttribute(CSS.Attribute.COLOR);
               }
               if (fontAttr.getAttributeCount() == 0) {
                  newAttr.removeAttribute(HTML.Tag.FONT);
                  newAttr.removeAttribute(CSS.Attribute.COLOR);
               } else
                  newAttr.addAttribute(HTML.Tag.FONT, fontAttr);
            }
            // Same pattern for SPAN with background colour: drop it from the copy and from the
            // run, then drop SPAN entirely once it has no attributes left.
            if (attr.isDefined(HTML.Tag.SPAN)) {
               MutableAttributeSet spanAttr =
                       new SimpleAttributeSet((AttributeSet)attr.getAttribute(HTML.Tag.SPAN));
               if (spanAttr.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
                  spanAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
                  newAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
               }
               if (spanAttr.getAttributeCount() == 0) {
                  newAttr.removeAttribute(HTML.Tag.SPAN);
                  newAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
               } else
                  newAttr.addAttribute(HTML.Tag.SPAN, spanAttr);
            }
            // newAttr began as a copy of attr and only loses entries, so if it still contains all
            // of attr nothing was removed; only changed runs get an undo edit.
            if (!newAttr.containsAttributes(attr)) {
               changes.addEdit(new AttributeUndoableEdit(run, newAttr.copyAttributes(),
                                                         true));
               attr.removeAttributes(attr);
               attr.addAttributes(newAttr);
            }
         }
         // One compound event covers every run, so a single undo restores all of them.
         changes.end();
         fireChangedUpdate(changes);
         fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
      } finally {
         writeUnlock();
      }
   }

   /**
    * Follows the same run-by-run path as removeColorAttributes, but builds each run's new set
    * either as a copy of s (replace) or through mergeAttributes, and records an edit for every
    * run, even an unchanged one.
    */
   @Override
   public void setCharacterAttributes(int offset, int length, AttributeSet s,
                                      boolean replace) {
      if (length == 0)
         return;
      try {
         writeLock();
         DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,
                 DocumentEvent.EventType.CHANGE);
         buffer.change(offset, length, changes);
         int lastEnd = Integer.MAX_VALUE;
         for (int pos = offset; pos < offset + length; pos = lastEnd) {
            Element run = getCharacterElement(pos);
            lastEnd = run.getEndOffset();
            if (pos == lastEnd) {
               // offset + length beyond length of document, bail.
               break;
            }
            MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
            AttributeSet sCopy;
            if (replace)
               sCopy = s.copyAttributes();
            else
               sCopy = mergeAttributes(attr, s);
            changes.addEdit(new AttributeUndoableEdit(run, sCopy,
                                                      true));
            attr.removeAttributes(attr);
            attr.addAttributes(sCopy);
         }
         changes.end();
         fireChangedUpdate(changes);
         fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
      } finally {
         writeUnlock();
      }
   }

   /**
    * Returns a new set; into is not modified. Example: into {FONT:{face=Arial}} merged with added
    * {FONT:{color=red}} gives {FONT:{face=Arial, color=red}}, because both FONT values are
    * attribute sets and are merged recursively. For any other key, a registered merger decides;
    * without one, the added value overwrites.
    */
   protected AttributeSet mergeAttributes(AttributeSet into, AttributeSet added) {
      MutableAttributeSet result = new SimpleAttributeSet(into);

      Enumeration<?> attrs = added.getAttributeNames();

      while (attrs.hasMoreElements()) {
         Object attr = attrs.nextElement();

         if (result.isDefined(attr) && result.getAttribute(attr) instanceof AttributeSet
                 && added.getAttribute(attr) instanceof AttributeSet)
            result.addAttribute(attr, mergeAttributes((AttributeSet)result.getAttribute(attr),
                    (AttributeSet)added.getAttribute(attr)));

         else {
            AttributeMerger merger = mergers.get(attr);
            if (merger != null)
               merger.merge(result, attr, added.getAttribute(attr));
            else
               result.addAttribute(attr, added.getAttribute(attr));
         }
      }

      return result;
   }   

   /**
    * Each merger is also stored under its StyleConstants key, so a StyleConstants flag and its CSS
    * equivalent take the same path and replace each other.
    */
   public FSHtmlDocument() {
      /* make sure these attributes replace each other */
      mergers.put(CSS.Attribute.FONT_WEIGHT, new AttributeMerger() {
         public void merge(MutableAttributeSet into, Object key, Object val) {
            // Sets bold when the value's string form is "bold" or when the key is
            // StyleConstants.Bold with true. In that branch it adds the CSS font-weight and an
            // empty B tag set, not the StyleConstants.Bold key. Any other value, e.g. Bold=false,
            // clears all three forms.
            if (val.toString().equals("bold") || (key == StyleConstants.Bold && val.equals(true))) {
               getStyleSheet().addCSSAttribute(into, CSS.Attribute.FONT_WEIGHT, "bold");
               into.addAttribute(HTML.Tag.B, new SimpleAttributeSet());
            } else {
               StyleConstants.setBold(into, false);
               into.removeAttribute(CSS.Attribute.FONT_WEIGHT);
               into.removeAttribute(HTML.Tag.B);
            }            
         }
      });
      mergers.put(StyleConstants.Bold, mergers.get(CSS.Attribute.FONT_WEIGHT));

      mergers.put(CSS.Attribute.FONT_STYLE, new AttributeMerger() {
         public void merge(MutableAttributeSet into, Object key, Object val) {
            if (val.toString().equals("italic") || (key == StyleConstants.Italic && val.equals(true))) {
               getStyleSheet().addCSSAttribute(into, CSS.Attribute.FONT_STYLE, "italic");
               into.addAttribute(HTML.Tag.I, new SimpleAttributeSet());
            } else {
               StyleConstants.setItalic(into, false);
               into.removeAttribute(CSS.Attribute.FONT_STYLE);
               into.removeAttribute(HTML.Tag.I);
            }
         }
      });
      mergers.put(StyleConstants.Italic, mergers.get(CSS.Attribute.FONT_STYLE));

      mergers.put(CSS.Attribute.TEXT_DECORATION, new AttributeMerger() {
         public void merge(MutableAttributeSet into, Object key, Object val) {
            // Same rule again: "underline", or Underline=true, adds CSS text-decoration and a U
            // tag set; anything else clears all three forms.
            if (val.toString().equals("underline") || (key == StyleConstants.Underline && val.equals(true))) {
               getStyleSheet().addCSSAttribute(into, CSS.Attribute.TEXT_DECORATION, "underline");
               into.addAttribute(HTML.Tag.U, new SimpleAttributeSet());
            } else {
               StyleConstants.setUnderline(into, false);
               into.removeAttribute(CSS.Attribute.TEXT_DECORATION);
               into.removeAttribute(HTML.Tag.U);
            }
         }
      });
      mergers.put(StyleConstants.Underline, mergers.get(CSS.Attribute.TEXT_DECORATION));

   }

   /**
    * Test applied to every element that checkElement visits; only the first element for which it
    * returns true is returned.
    */
   interface ElementPredicate {
      public boolean check(Element e);
   }

}

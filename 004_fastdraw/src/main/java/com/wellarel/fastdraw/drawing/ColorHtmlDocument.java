/*
 * Extends HTMLDocument with two helpers: removing only color attributes over a range, and a
 * depth-first element search driven by a predicate. removeColorAttributes edits each character
 * run's attributes in place under the write lock, collects undoable edits in one change event, and
 * fires it to change and undo listeners at the end. findElement starts at the default root, and
 * checkElement recurses only into children that can overlap the range.
 */
package com.wellarel.fastdraw.drawing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class ColorHtmlDocument extends HTMLDocument {

	/**
     * Removes only color attributes in the given range without removing other
     * attributes (like fonts) tagged for the characters.
     * 
     * @param offset the offset to start at
     * @param length the length of the range in which the color attributes are to be removed
     */
	public void removeColorAttributes(int offset, int length) {
    	// A zero length returns before any lock is taken or any event is fired.
    	if (length == 0)
    		return ;
        try {
            // The lock covers every in-place mutation of run attributes, and the finally block
            // releases it even if an exception is thrown midway.
            writeLock();
            AbstractDocument.DefaultDocumentEvent changes = 
                new AbstractDocument.DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);

            // The element buffer splits leaf runs at offset and offset plus length and records
            // that split in changes, so the edits below never touch text outside the range.
            buffer.change(offset, length, changes);
            int lastEnd = Integer.MAX_VALUE;
            // pos jumps to each run's end. For a range from 5 to 12 with original runs [3,8) and
            // [8,15), the split yields runs [5,8) and [8,12), which are visited in turn.
            for(int pos = offset; pos < offset + length; pos = lastEnd) {
                Element run = getCharacterElement(pos);
                lastEnd = run.getEndOffset();
                if(pos == lastEnd) {
                    // offset + length beyond length of document, bail.
                    break;
                }
                MutableAttributeSet attr = (MutableAttributeSet)run.getAttributes();
                // The edits go to a copy, so the unchanged original can still be compared with it
                // afterwards.
                MutableAttributeSet newAttr = new SimpleAttributeSet(attr);
            	if (attr.isDefined(HTML.Tag.FONT)) {
            		// The nested FONT set is copied before editing rather than changed where it
            		// is.
            		MutableAttributeSet fontAttr = new SimpleAttributeSet((AttributeSet) attr.getAttribute(HTML.Tag.FONT));
            		if (fontAttr.isDefined(HTML.Attribute.COLOR)) {
            			fontAttr.removeAttribute(HTML.Attribute.COLOR);
            			newAttr.removeAttribute(CSS.Attribute.COLOR);
            		}
            		// When color was the FONT set's only entry, the FONT key itself is dropped
            		// instead of leaving an empty set behind.
            		if (fontAttr.getAttributeCount() == 0) {
            			newAttr.removeAttribute(HTML.Tag.FONT);
            			newAttr.removeAttribute(CSS.Attribute.COLOR);
            		}
            		else {
                		newAttr.addAttribute(HTML.Tag.FONT, fontAttr);
            		}            				
            	}
            	if (attr.isDefined(HTML.Tag.SPAN)) {
            		MutableAttributeSet spanAttr = new SimpleAttributeSet((AttributeSet) attr.getAttribute(HTML.Tag.SPAN));
            		if (spanAttr.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
            			spanAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
            			newAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
            		}
            		if (spanAttr.getAttributeCount() == 0) {
            			newAttr.removeAttribute(HTML.Tag.SPAN);
            			newAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
            		}
            		else {
                		newAttr.addAttribute(HTML.Tag.SPAN, spanAttr);
            		}            				
            	}
            	// If newAttr no longer contains everything in attr, something was removed; runs
            	// with no change get no undo edit.
            	if (!newAttr.containsAttributes(attr)) {
            		// The edit captures the run's current attributes as the old state before they
            		// are replaced below, so undo can restore them.
            		changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, newAttr.copyAttributes(), true));
            		// Clearing and refilling the same set keeps the run element itself while
            		// replacing its contents.
            		attr.removeAttributes(attr);
            		attr.addAttributes(newAttr);
            	}
            }

            changes.end();
            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        }
        finally {
            writeUnlock();
        }
    }

	interface ElementPredicate {
		public boolean check(Element e);
	}

	/**
	 * Tests the element itself first, including the root and other branch elements, then recurses
	 * depth first into its children. Returns the first match in document order, or null.
	 */
	private Element checkElement(ElementPredicate pred, Element element, int start, int end) {
		if (element == null)
			return null;
		if (pred.check(element)) {
			return element;
		}
		// Starting at the child that contains start skips every child before the range.
		for (int i = element.getElementIndex(start); i < element.getElementCount(); i++) {
			Element e = element.getElement(i);
			if (e != null) {
				// Children are ordered by offset, so once one starts past end, no later child can
				// overlap the range.
				if (e.getStartOffset() > end) {
					return null;
				}
				e = checkElement(pred, e, start, end); 
				if (e != null) 
					return e;
			}
		}
		return null;
	}

	public Element findElement(HTMLDocument doc, ElementPredicate pred, int start, int end) {
		return checkElement(pred, doc.getDefaultRootElement(), start, end);
	}
}

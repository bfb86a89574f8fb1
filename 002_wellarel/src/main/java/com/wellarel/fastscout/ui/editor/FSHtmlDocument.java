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

/**
 * Document that keeps the CSS and HTML-tag forms of bold, italic and underline in step when
 * character attributes are merged, and can strip colors from a range.
 */
public class FSHtmlDocument extends HTMLDocument
	{
	/**
	 * Neither a block tag nor a line break, so the parser treats fsdata as an inline tag.
	 */
	public static final HTML.Tag					FSDATA	= new HTML.Tag("fsdata", false, false) {}; //custom tag

	/**
	 * Keyed by attribute name; both the CSS key and the StyleConstants key of a style map to the
	 * same merger instance, so either form of input ends in the same result.
	 */
	protected Map<Object, AttributeMerger>		mergers	= new HashMap<Object, AttributeMerger>();

	public FSHtmlDocument()
		{
		mergers.put(CSS.Attribute.FONT_WEIGHT, new AttributeMerger()
			{
				@Override public void merge(MutableAttributeSet result, Object key, Object value)
					{
					// Matches the CSS form by its string value and the StyleConstants form by
					// Boolean.TRUE; any other value, including "normal" or false, takes the
					// removing branch.
					if (value.toString().equals("bold") || (key == StyleConstants.Bold && value.equals(true)))
						{
						//inserting, make sure in styleset, add B tag
						getStyleSheet().addCSSAttribute(result, CSS.Attribute.FONT_WEIGHT, "bold");
						// The empty B entry is what marks the run as a b element when written back
						// as HTML, alongside the CSS weight.
						result.addAttribute(HTML.Tag.B, new SimpleAttributeSet());
						}
					else
						{
						// Clears the StyleConstants flag as well, so the removal holds whichever
						// key later readers check.
						StyleConstants.setBold(result, false);
						//removing, make sure not in styleset, remove B tag
						result.removeAttribute(CSS.Attribute.FONT_WEIGHT);
						result.removeAttribute(HTML.Tag.B);
						}
					}
			});
		// Shares the merger so a StyleConstants.Bold toggle from the toolbar also updates the CSS
		// and tag forms.
		mergers.put(StyleConstants.Bold, mergers.get(CSS.Attribute.FONT_WEIGHT));

		mergers.put(CSS.Attribute.FONT_STYLE, new AttributeMerger()
			{
				@Override public void merge(MutableAttributeSet result, Object key, Object value)
					{
					// Same rule as bold: "italic" or Italic=true inserts, anything else removes
					// all three forms.
					if (value.toString().equals("italic") || (key == StyleConstants.Italic && value.equals(true)))
						{
						//inserting, make sure in styleset, add i tag
						getStyleSheet().addCSSAttribute(result, CSS.Attribute.FONT_STYLE, "italic");
						result.addAttribute(HTML.Tag.I, new SimpleAttributeSet());
						}
					else
						{
						//removing, make sure not in styleset, remove i tag
						StyleConstants.setItalic(result, false);
						result.removeAttribute(CSS.Attribute.FONT_STYLE);
						result.removeAttribute(HTML.Tag.I);
						}
					}
			});
		// Shares the merger so the StyleConstants key also drives the CSS and I-tag forms.
		mergers.put(StyleConstants.Italic, mergers.get(CSS.Attribute.FONT_STYLE));

		mergers.put(CSS.Attribute.TEXT_DECORATION, new AttributeMerger()
			{
				@Override public void merge(MutableAttributeSet result, Object key, Object value)
					{
					// Any other decoration value, such as "line-through", takes the removing
					// branch and clears underline.
					if (value.toString().equals("underline") || (key == StyleConstants.Underline && value.equals(true)))
						{
						//inserting, make sure in styleset, add u tag
						getStyleSheet().addCSSAttribute(result, CSS.Attribute.TEXT_DECORATION, "underline");
						result.addAttribute(HTML.Tag.U, new SimpleAttributeSet());
						}
					else
						{
						//removing, make sure not in styleset, remove u tag
						StyleConstants.setUnderline(result, false);
						result.removeAttribute(CSS.Attribute.TEXT_DECORATION);
						result.removeAttribute(HTML.Tag.U);
						}
					}
			});
		// Shares the merger so the StyleConstants key also drives the CSS and U-tag forms.
		mergers.put(StyleConstants.Underline, mergers.get(CSS.Attribute.TEXT_DECORATION));
		}

	/**
	 * Depth-first search returning the first element, in document order, that satisfies the
	 * predicate and is reached from children starting at or before end. Returns null on a null
	 * element or no match.
	 */
	private Element checkElement(ElementPredicate pred, Element element, int start, int end)
		{
		if (element == null)
			return null;
		else if (pred.check(element))
			return element;
		else
			{
			// Starts at the child holding start, so earlier siblings are never visited.
			for (int i = element.getElementIndex(start); i < element.getElementCount(); i++)
				{
				Element e = element.getElement(i);
				if (e != null)
					{
					// Children are in offset order, so once one starts past end no later one can
					// overlap the range.
					if (e.getStartOffset() > end)
						{
						// we've iterated beyond the end of our range, so there's nothing to do.
						return null;
						}
					else if ((e = checkElement(pred, e, start, end)) != null)
						return e;
					}
				}
			return null;
			}
		}

	/**
	 * Searches from the default root over the offset range start to end.
	 */
	public Element findElement(ElementPredicate pred, int start, int end)
		{
		return checkElement(pred, getDefaultRootElement(), start, end);
		}

	/**
	 * Removes font colors and span background colors from the character runs in the given range.
	 */
	public void removeColorAttributes(int offset, int length)
		{
		// An empty range fires no change event and adds no undo edit.
		if (length == 0)
			{
			return;
			}
		try
			{
			// All attribute mutation, events and undo registration happen under the write lock;
			// the finally block releases it even if a step throws.
			writeLock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
			// Should check arguments better.
			buffer.change(offset, length, changes);

			// The value only matters before the first pass; each pass sets it to the run's end,
			// which becomes the next pos.
			int lastEnd = Integer.MAX_VALUE;

			for (int pos = offset; pos < offset + length; pos = lastEnd)
				{
				Element run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				// At the document end the last run cannot advance pos, so this stops the loop
				// instead of spinning forever.
				if (pos == lastEnd)
					{
					// offset + length beyond length of document, bail.
					break;
					}

				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				MutableAttributeSet newAttr = new SimpleAttributeSet(attr);

				if (attr.isDefined(HTML.Tag.FONT))
					{
					// Copies the nested font set so the run's own attributes stay untouched until
					// the edit is recorded.
					MutableAttributeSet fontAttr = new SimpleAttributeSet((AttributeSet) attr.getAttribute(HTML.Tag.FONT));
					if (fontAttr.isDefined(HTML.Attribute.COLOR))
						{
						fontAttr.removeAttribute(HTML.Attribute.COLOR);
						// The color is held twice, as the font tag's color and as CSS color, and
						// both must go.
						newAttr.removeAttribute(CSS.Attribute.COLOR);
						}

					// An empty font set would still write a bare font tag, so it is dropped.
					if (fontAttr.getAttributeCount() == 0)
						{
						// No other attributes are defined, remove the empty font attribute.
						newAttr.removeAttribute(HTML.Tag.FONT);
						// remove the duplicate of Color stored by CSS
						newAttr.removeAttribute(CSS.Attribute.COLOR);
						}
					else
						// restore the now-modified font attr
						newAttr.addAttribute(HTML.Tag.FONT, fontAttr);
					}

				// Span elements carry the background color in css.
				if (attr.isDefined(HTML.Tag.SPAN))
					{
					MutableAttributeSet spanAttr = new SimpleAttributeSet((AttributeSet) attr.getAttribute(HTML.Tag.SPAN));
					if (spanAttr.isDefined(CSS.Attribute.BACKGROUND_COLOR))
						{
						spanAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
						newAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
						}

					if (spanAttr.getAttributeCount() == 0)
						{
						// as above, remove any empty span attribute
						newAttr.removeAttribute(HTML.Tag.SPAN);
						newAttr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
						}
					else
						// restore the now-modified span attributes
						newAttr.addAttribute(HTML.Tag.SPAN, spanAttr);
					}

				// Only removals happen above, so newAttr holding all of attr means nothing changed
				// and no edit is recorded.
				if (!newAttr.containsAttributes(attr))
					{
					// attrs differ, apply the update
					changes.addEdit(new AttributeUndoableEdit(run, newAttr.copyAttributes(), true));
					// The undo edit is made before mutation so it can capture the run's prior
					// attributes.
					attr.removeAttributes(attr);
					attr.addAttributes(newAttr);
					}
				}

			// Events fire only after every run is updated, so listeners see the finished change
			// once.
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
			}
		finally
			{
			writeUnlock();
			}
		}

	/**
	 * Override the parent class so that non-replacing changes are combined through mergeAttributes.
	 */
	@Override public void setCharacterAttributes(int offset, int length, AttributeSet attributes, boolean replace)
		{
		if (length == 0)
			{
			return;
			}
		try
			{
			writeLock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
			// Should check arguments better.
			buffer.change(offset, length, changes);

			int lastEnd = Integer.MAX_VALUE;

			for (int pos = offset; pos < offset + length; pos = lastEnd)
				{
				Element run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd)
					{
					// offset + length beyond length of document, bail.
					break;
					}

				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();

				AttributeSet sCopy;
				if (replace)
					sCopy = attributes.copyAttributes();
				else
					sCopy = mergeAttributes(attr, attributes);

				changes.addEdit(new AttributeUndoableEdit(run, sCopy, replace));
				if (replace)
					{
					// For replace, the run is emptied first so only the new set remains; merges
					// add onto the existing set.
					attr.removeAttributes(attr);
					}
				attr.addAttributes(sCopy);
				}

			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
			}
		finally
			{
			writeUnlock();
			}
		}

	/**
	 * Returns a new set; into is not modified. Nested sets under the same key are merged
	 * recursively instead of overwritten.
	 */
	protected AttributeSet mergeAttributes(AttributeSet into, AttributeSet added)
		{
		MutableAttributeSet result = new SimpleAttributeSet(into);
		// Uses our own mergers so that the CSS and tag forms of bold, italic and
		// underline are kept together
		Enumeration<?> attrs = added.getAttributeNames();
		while(attrs.hasMoreElements())
			{
			Object attr = attrs.nextElement();
			if(result.isDefined(attr) && result.getAttribute(attr) instanceof AttributeSet && added.getAttribute(attr) instanceof AttributeSet)
				{
				//if the target attribute set has an existing key that is a attributeset, AND a new attribute set is added with that same key
				// then MERGE them, in order to preserve both sets of attributes
				result.addAttribute(attr, mergeAttributes((AttributeSet) result.getAttribute(attr), (AttributeSet) added.getAttribute(attr)));
				}
			else
				{
				AttributeMerger merger = mergers.get(attr);
				if(merger != null)
					merger.merge(result, attr, added.getAttribute(attr));
				else
					result.addAttribute(attr, added.getAttribute(attr));
				}
			}
		return result;
		}

	public static interface AttributeMerger
		{
		public void merge(MutableAttributeSet result, Object key, Object value);
		}

	interface ElementPredicate
		{
		public boolean check(Element e);
		}
	}

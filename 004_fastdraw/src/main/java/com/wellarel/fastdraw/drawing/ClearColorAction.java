/*
 * Removes text colors from the selection of an HtmlEditor whose document is a ColorHtmlDocument.
 * isApplicable passes the hasColor predicate to the document's findElement to test whether
 * anything in the selection is colored. actionPerformed then has the document rewrite the
 * character runs, strips the same keys from the editor kit's input attributes, and lets the
 * optional toolbar refresh.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.ui.editor.HtmlEditor;

import java.awt.event.ActionEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class ClearColorAction extends HTMLEditorKit.HTMLTextAction {
    private IRichTextToolbar richTextToolbar;
    
    public ClearColorAction(IRichTextToolbar richTextToolbar) {
    	// "clear-colors" is the name this action is registered under in its Action base.
    	super("clear-colors");
    	this.richTextToolbar = richTextToolbar;
    }

    /**
     * Removes the colors from the selected text.
     * First all text styling tags are checked for color settings and in case found removed.
     * Then the cursor position for text attribute settings is updated, removing the color settings. 
     */
    public void actionPerformed(ActionEvent e) {
        JTextComponent comp = getTextComponent(e);
        // isApplicable is checked again here, so an empty selection or one without color does
        // nothing at all.
        if (comp != null && comp instanceof HtmlEditor && isApplicable((HtmlEditor) comp)) {
            HtmlEditor editor = (HtmlEditor) comp;
            int start = editor.getSelectionStart();
            int end = editor.getSelectionEnd();
            HTMLDocument doc = (HTMLDocument) editor.getDocument();
            if (doc instanceof ColorHtmlDocument) {
                ((ColorHtmlDocument) doc).removeColorAttributes(start, end-start);
                // Input attributes are applied to text typed next at the caret, so without these
                // removals new text would bring the cleared color back.
                MutableAttributeSet attr = ((StyledEditorKit) editor.getEditorKit()).getInputAttributes();
                attr.removeAttribute(HTML.Tag.FONT);
                attr.removeAttribute(HTML.Tag.SPAN);
                attr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
                attr.removeAttribute(CSS.Attribute.COLOR);
                // The toolbar is optional; when present it re-reads the editor so its color
                // controls match the cleared text.
                if (this.richTextToolbar != null)
            	   this.richTextToolbar.doUpdateState(editor);
            }
        }
    }

    /**
     * Return true if there is a selection and has color attributes
     */
    public boolean isApplicable(HtmlEditor editor) {
    	int start = editor.getSelectionStart();
    	int end = editor.getSelectionEnd();
    	if (start == end) {
    		return false;
    	}
        if (! (editor.getDocument() instanceof ColorHtmlDocument)) {
            return false;
        }
    	ColorHtmlDocument doc = (ColorHtmlDocument) editor.getDocument();
        if (doc.findElement(doc, hasColor, start, end) != null) {
            return true;
        }
        return false; 
    }

    /**
     * Matches an element whose nested FONT attribute set defines a color, or whose nested SPAN
     * attribute set defines a CSS background color.
     */
    ColorHtmlDocument.ElementPredicate hasColor = new ColorHtmlDocument.ElementPredicate() {	
    	public boolean check(Element e) {
    		AttributeSet attrib = e.getAttributes();
    		return (attrib.isDefined(HTML.Tag.FONT) && 
    				((AttributeSet) attrib.getAttribute(HTML.Tag.FONT)).isDefined(HTML.Attribute.COLOR)) ||
    		   (attrib.isDefined(HTML.Tag.SPAN) && 
    				((AttributeSet) attrib.getAttribute(HTML.Tag.SPAN)).isDefined(CSS.Attribute.BACKGROUND_COLOR));
    	}
    	
    };


}

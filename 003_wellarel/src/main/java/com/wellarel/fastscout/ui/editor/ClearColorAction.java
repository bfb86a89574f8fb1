/*
 * Editor action that strips font colors and span background colors from the selected range of an
 * HtmlEditor backed by an FSHtmlDocument. It runs only when isApplicable finds a non-empty
 * selection that contains an element matching hasColor. It then asks the document to remove color
 * attributes over the selection and drops the same entries from the kit's input attributes, so
 * text typed next is uncolored. Finally it refreshes the toolbar state.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.ui.editor.HtmlEditor;

import java.awt.event.ActionEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class ClearColorAction extends HTMLEditorKit.HTMLTextAction {
    /**
     * Create this action with the appropriate identifier.
     */
    public ClearColorAction() {
        super("clear-colors");
    }

    /**
     * The operation to perform when this action is triggered.
     */
    public void actionPerformed( ActionEvent e ) {
        JTextComponent c = getTextComponent( e );
        if( c != null ) {
            // isApplicable also confirms the document is an FSHtmlDocument, which makes the cast
            // below valid.
            if(c instanceof HtmlEditor && isApplicable((HtmlEditor)c)) {
                HtmlEditor editor = (HtmlEditor) c;

                int start = editor.getSelectionStart();
                int end = editor.getSelectionEnd();
                
                FSHtmlDocument doc = (FSHtmlDocument)editor.getDocument();
                
                // The second argument is a length, not an end offset; a selection from 10 to 25
                // clears 15 characters starting at 10.
                doc.removeColorAttributes(start, end-start);
                
                MutableAttributeSet attr = ((StyledEditorKit)editor.getEditorKit()).getInputAttributes();
                attr.removeAttribute(HTML.Tag.FONT);
                attr.removeAttribute( HTML.Tag.SPAN );
                attr.removeAttribute( CSS.Attribute.BACKGROUND_COLOR );
                attr.removeAttribute(CSS.Attribute.COLOR);

                RichTextToolbar.updateState(editor);
            }
        }
    }
    
    public boolean isApplicable (HtmlEditor editor) {
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();

		// With a collapsed caret there is nothing to clear, so the action is not applicable.
		if (start == end) {
			return false;
		}
		else {
			if (!(editor.getDocument() instanceof FSHtmlDocument))
				return false;

			FSHtmlDocument doc = (FSHtmlDocument) editor.getDocument();
			return doc.findElement(hasColor, start, end) != null;
		}
	}
    
    /**
     * Matches an element whose FONT entry defines a COLOR, or whose SPAN entry defines a CSS
     * background color; because && binds tighter than ||, each tag is paired only with its own
     * attribute check.
     */
    FSHtmlDocument.ElementPredicate hasColor = new FSHtmlDocument.ElementPredicate() {
    	public boolean check(Element e) {
    		AttributeSet attrib = e.getAttributes();

    		return attrib.isDefined( HTML.Tag.FONT ) && ((AttributeSet) attrib.getAttribute(HTML.Tag.FONT)).isDefined(HTML.Attribute.COLOR) ||
    			   attrib.isDefined( HTML.Tag.SPAN ) && ((AttributeSet) attrib.getAttribute(HTML.Tag.SPAN)).isDefined( CSS.Attribute.BACKGROUND_COLOR );
    	}
    };
    
}

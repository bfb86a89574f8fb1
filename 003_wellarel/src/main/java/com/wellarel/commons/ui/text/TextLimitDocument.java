/*
 * Keeps a Swing plain-text document within the length given at construction by refusing any
 * insertion that would exceed it.
 */
package com.wellarel.commons.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that holds at most limit characters.
 */
@SuppressWarnings("serial")
public class TextLimitDocument extends PlainDocument {

    private final int limit;

    public TextLimitDocument(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // A string that is too long is refused whole rather than cut, so pasting 5 characters into
        // 8 with a limit of 10 adds nothing.
        if (str != null && getLength() + str.length() <= limit)
            super.insertString(offs, str, a);
    }
}

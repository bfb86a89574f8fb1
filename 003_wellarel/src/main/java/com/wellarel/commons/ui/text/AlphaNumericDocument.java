/*
 * Lets text into a Swing plain-text document only when every character of the inserted string is a
 * letter or digit.
 */
package com.wellarel.commons.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that takes letters and digits only.
 */
@SuppressWarnings("serial")
public class AlphaNumericDocument extends PlainDocument {

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // The string is rejected whole, not trimmed; an empty string passes because allMatch holds
        // when there are no characters.
        if (str != null && str.chars().allMatch(Character::isLetterOrDigit))
            super.insertString(offs, str, a);
    }
}

package com.wellarel.commons.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that takes a decimal number only. With useDefault the field may stay empty, which
 * stands for the default value 0.
 */
@SuppressWarnings("serial")
public class FloatDocument extends PlainDocument {

    private boolean useDefault;

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null)
            return;
        String text = getText(0, getLength());
        // Tests the text as it would read after the insert, since "-" is valid only at the start
        // and "." only once.
        String result = text.substring(0, offs) + str + text.substring(offs);
        // "", "-", "." and "-." pass here as states reached while typing.
        if (result.matches("-?[0-9]*\\.?[0-9]*"))
            super.insertString(offs, str, a);
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public float getValue() {
        try {
            return Float.parseFloat(getText(0, getLength()));
        } catch (Exception e) {
            // Those partial states, and an empty field, give 0.
            return 0;
        }
    }
}

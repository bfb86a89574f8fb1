/*
 * Hover button that opens the stats viewer for an HtmlEditor, plus static helpers that find the
 * stat embedded at a document position. getStatNode reads the attributes of the character element
 * at that position through reflection. It returns the first nested SimpleAttributeSet that carries
 * a "sql" or "extern" entry. getStatTooltip turns that result into a description. editStat selects
 * the element's text and reopens the viewer for stats whose name starts with "$".
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.extern.Importer;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractAction;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * A button that triggers the data viewer.
 */
@SuppressWarnings("serial")
class DataButton extends HoverButton {

    DataButton(final HtmlEditor editor) {
        super("Insert Stat...", Images.getImageIcon("sign_percentage_09.png"), new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Without focus the caret may be stale, so it is moved to the end of the
                    // document first; the stat is then inserted after the existing content.
                    if (!editor.hasFocus()) {
                        int len = editor.getDocument().getLength();
                        editor.setCaretPosition(len);
                        editor.requestFocus();
                    }
                    DataAction.openStatsWindow(editor, null);
                }
            }, 
            false
        );
        setSize(12, 12);
    }

    static String getStatTooltip(StyledDocument doc, int pos) {
        String tip = null;

        StatNode node = getStatNode(doc, pos);
        if (node != null) {
            // "sql" stats are described by Query and "extern" data by Importer; when no stat is
            // found, the result stays null and no tooltip is shown.
            if(node.type.equals(STAT_ATTRIBUTE)) {
                tip = Query.getQueryDescription(node.qname);
	        } else if(node.type.equals("extern")) {
	            tip = Importer.describeData(node.qname);
	        }
        }

        return tip;
    }

    public static boolean editStat(HtmlEditor editor, int pos) {
        StatNode node = getStatNode((StyledDocument) editor.getDocument(), pos);
        if (node == null) {
            return false;
        } else if(STAT_ATTRIBUTE.equals(node.type) && node.qname.startsWith("$")) {
            // setDot followed by moveDot selects the whole stat element, so the result chosen in
            // the viewer replaces it.
            editor.getCaret().setDot(node.el.getStartOffset());
            editor.getCaret().moveDot(node.el.getEndOffset());
            DataAction.openStatsWindow(editor, node.qname);
            return true;
	    }
	    return false;
    }

    /**
     * Records the stat's character element, the stored query name and which of the two keys
     * matched.
     */
    private static class StatNode {
        private final Element el;
        private final String qname;
        final String type;

        private StatNode(Element el, String qname, String type) {
            this.el = el;
            this.qname = qname;
            this.type = type;
        };
    }

    private static StatNode getStatNode(StyledDocument doc, int pos) {
        try {
            Element el = doc.getCharacterElement(pos);
            AttributeSet as = el.getAttributes();
            // Reads a private field named "attributes" declared two superclasses above the
            // attribute set's class, then another field of that name one superclass above the
            // object found there, which is expected to be an array of entries; any exception along
            // the way lands in the catch and yields null.
            Field attField = as.getClass().getSuperclass().getSuperclass().getDeclaredField("attributes");
            attField.setAccessible(true);
            Object set = attField.get(as);
            attField = set.getClass().getSuperclass().getDeclaredField("attributes");
            attField.setAccessible(true);
            Object[] tags = (Object[]) attField.get(set);
            // Entries are examined in array order and the first SimpleAttributeSet with either key
            // wins; within one entry "sql" is checked before "extern".
            for(Object o: tags) {
                if(o instanceof SimpleAttributeSet) {
                    String qname = (String) ((SimpleAttributeSet)o).getAttribute(STAT_ATTRIBUTE);
                    if(qname != null) {
                        return new StatNode(el, qname, STAT_ATTRIBUTE);
                    } else if((qname = (String) ((SimpleAttributeSet)o).getAttribute("extern")) != null) {
                        return new StatNode(el, qname, "extern");
                    }
                }
            }
        } catch(Exception ex) {
            // reflective access to the attribute set internals failed; treat as no stat
        }
        return null;
    }

    /**
     * Attribute key under which a stat's query name is stored in the document.
     */
    private static final String STAT_ATTRIBUTE = "sql";
}

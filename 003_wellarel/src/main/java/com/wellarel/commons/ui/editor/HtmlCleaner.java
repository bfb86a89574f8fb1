/*
 * Parses an HTML string with Swing's ParserDelegator and rebuilds a reduced copy of it in a
 * StringBuilder, dispatching each start and end tag through a map from tag to handler. All of the
 * work happens inside the constructor, so the getters only read what the parse left behind. The
 * handlers share the depth counters nestingLevel, pLevel and skipLevel and the current table
 * column. Outside text context, each item of an outer list and each cell of an outer table swaps
 * in a fresh builder and is stored as a separate HTML document. Nested lists and tables are
 * flattened into paragraphs.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.text.HtmlLexer;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * The purpose of this class is to cleanup and sanitise html fragments and documents passed from various outside programs.
 * Note that only basic html is kept; tags that are not handled are dropped.
 * <p>
 * When this class encounters a paragraph, table or list, there are two leading behaviours:
 * <ol>
 * <li>If the context parameter is set to text, then no tables nor lists are allowed.</li>
 * <li>If the context parameter is set to list or table and a list (or table) is encountered at the outer level, then only the
 * list (or table) content will be output to the result.</li>
 * </ol>
 */
public class HtmlCleaner {
    /**
     * Only CONTEXT_TEXT changes how tags are handled, through textOnly and the paragraph count;
     * CONTEXT_TABLE also enables wrapping a bare fragment of rows in a TABLE tag.
     */
    public static final int CONTEXT_TEXT = 1;
    public static final int CONTEXT_LIST = 2;
    public static final int CONTEXT_TABLE = 3;

    /**
     * Outer-level list items and table cells replace this builder, so after such content getResult
     * returns the last builder rather than the whole document.
     */
    private StringBuilder result = new StringBuilder();
    /**
     * One complete html document per item of the outer list; stays null if no outer list was
     * found.
     */
    private ArrayList<String> listItems;
    /**
     * One html document per cell of the outer table; stays null if no outer table was found.
     */
    private ArrayList2D<String> tableData;
    /**
     * Reflects the most recently opened list tag, nested ones included: true for UL and false for
     * OL.
     */
    private boolean bulleted;
    private int context;

    private int countP;
    private int countList;
    private int countTable;
    /**
     * Depth of open paragraph-like, list and table elements; 0 means the outer level, and 1 means
     * directly inside the outer list or table.
     */
    private int nestingLevel;
    /**
     * Counts paragraph-like depth alone, so a nested DIV and P produce only a single p wrapper.
     */
    private int pLevel;
    /**
     * Zero-based column of the next cell in the current row; each TR resets it and each cell end
     * advances it.
     */
    private int tableColumn;
    /**
     * Never reset, so numbering of flattened ordered items continues across separate nested lists.
     */
    private int itemIndex;
    /**
     * Depth inside HEAD, SCRIPT, STYLE or TITLE; text is dropped while this is above zero.
     */
    private int skipLevel;

    private boolean inList;
    private boolean inTable;
    private boolean textOnly;

    /**
     * Set when the reader fails or when a second outer list or table appears.
     */
    private boolean isError;

    public HtmlCleaner(String html, int context) {
        this.context = context;
        textOnly = (context == CONTEXT_TEXT);
        // When the fragment markers are present, the text outside them is cut away, and both
        // markers are kept because the table wrapping below replaces them.
        int startFrag = html.indexOf("<!--StartFragment-->");
        if (startFrag >= 0) {
            int endFrag = html.lastIndexOf("<!--EndFragment-->");
            // If the end marker is missing or sits before the start marker, the fragment runs to
            // the end of the string.
            html = html.substring(startFrag, endFrag < startFrag ? html.length() : endFrag + "<!--EndFragment-->".length());
            // the fragment holds table cells and rows but no outer TABLE tag, so wrap it in one.
            if ((context == CONTEXT_TABLE) &&
                    (findHtmlStartTag(html, "TABLE") == -1) &&
                    ((findHtmlStartTag(html, "TH") != -1) ||
                    (findHtmlStartTag(html, "TD") != -1)) &&
                    (findHtmlStartTag(html, "TR") != -1)) {
                // String.replace changes every occurrence, so each marker pair gets its own TABLE
                // wrapper.
                html = html.replace("<!--StartFragment-->", "<!--StartFragment--><TABLE>");
                html = html.replace("<!--EndFragment-->", "</TABLE><!--EndFragment-->");
            }
        }
        try {
            Reader input = new StringReader(html);
            // The parse runs synchronously, so every handler has finished before the constructor
            // returns; passing true tells the parser to ignore charset directives.
            new ParserDelegator().parse(input, new Parser(), true);
        } catch (IOException ex) {
            new UnhandledExceptionHandler().uncaughtException(ex);
            isError = true;
        }
    }

    /**
     * Escapes the four characters that could end a quoted attribute or open a tag; for example
     * a"b<c becomes a&quot;b&lt;c.
     */
    private static String escapeAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The \b stops a prefix from matching, so TH does not match <THEAD>; the result is the offset
     * of the first match, or -1 if there is none.
     */
    private int findHtmlStartTag(String html, String tag) {
        // Matches a start tag with exactly this name directly after the '<', ignoring case.
        final String regex = String.format("<%s\\b[^>]*>", tag);
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.start() : -1;
    }

    public String getResult() {
        return result.toString();
    }

    public int getCountList() {
        return countList;
    }

    public int getCountP() {
        return countP;
    }

    public int getCountTable() {
        return countTable;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * Returns null unless an outer list was parsed.
     */
    public ArrayList<String> getListItems() {
        return listItems;
    }

    public ArrayList2D<String> getTableData() {
        return tableData;
    }

    public boolean isBulleted() {
        return bulleted;
    }

    private interface TagHandler {
        void startTag(HTML.Tag tag, MutableAttributeSet as);

        void endTag(HTML.Tag tag);
    }

    /**
     * Receives callbacks in document order; tags that have no entry in tagMap are dropped while
     * their text is still kept.
     */
    private class Parser extends HTMLEditorKit.ParserCallback {
        public Parser() {
        }

        public void flush() throws BadLocationException {
        }

        public void handleComment(char[] data, int pos) {
            // comments are dropped
        }

        public void handleEndOfLineString(String data) {
        }

        public void handleError(String errorMsg, int pos) {
        }

        /**
         * BR is the only simple tag that is kept; others, such as IMG, produce no output.
         */
        public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            if (t.equals(HTML.Tag.BR)) {
                result.append("<br>\n");
            }
        }

        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            TagHandler h = tagMap.get(t);
            if (h != null) {
                h.startTag(t, a);
            }
        }

        public void handleEndTag(HTML.Tag t, int pos) {
            TagHandler h = tagMap.get(t);
            if (h != null) {
                h.endTag(t);
            }

        }

        /**
         * The parser has already decoded entities, so decoded angle brackets are escaped again to
         * keep them as plain text in the output.
         */
        public void handleText(char[] data, int pos) {
            if (skipLevel == 0) {
                String str = new String(data);
                str = str.replaceAll("<", "&lt;");
                str = str.replaceAll(">", "&gt;");
                result.append(str);
            }
        }
    }

    /**
     * Field initializers and the initializer block run in textual order before the constructor
     * body, so the map is complete before parsing starts.
     */
    private Map<HTML.Tag, TagHandler> tagMap = new HashMap<HTML.Tag, TagHandler>();
    /**
     * Writes the bare tag name, dropping every attribute.
     */
    private TagHandler noAttributeHandler = new TagHandler() {
        public void startTag(HTML.Tag tag, MutableAttributeSet as) {
            result.append("<").append(tag.toString()).append(">");
        }

        public void endTag(HTML.Tag tag) {
            result.append("</").append(tag.toString()).append(">");
        }
    };
    private TagHandler skipHandler = new TagHandler() {
        public void startTag(HTML.Tag tag, MutableAttributeSet as) {
            skipLevel++;
        }

        public void endTag(HTML.Tag tag) {
            skipLevel--;
        }
    };
    /**
     * Keeps the color attribute, only the background-color and color properties from style, class
     * on SPAN alone, and any sql or extern attributes.
     */
    private TagHandler fontHandler = new TagHandler() {
        public void startTag(HTML.Tag t, MutableAttributeSet a) {
            String color = (String) a.getAttribute(HTML.getAttributeKey("color"));
            String style = (String) a.getAttribute(HTML.getAttributeKey("style"));
            String spanClass = (String) a.getAttribute(HTML.getAttributeKey("class"));

            if (style != null) {
                Map<String, String> css = HtmlLexer.lexCSSAttributes(style);
                // For example, style "color:red; margin:0" is rebuilt as "color:red; "; if neither
                // property is present the string is empty and style is omitted.
                style = "";
                if (css.get("background-color") != null) {
                    style += "background-color:" + css.get("background-color") + "; ";
                }
                if (css.get("color") != null) {
                    style += "color:" + css.get("color") + "; ";
                }
            }

            result.append("<").append(t.toString()).append(" ");
            if (color != null) {
                result.append("color=\"").append(escapeAttribute(color)).append("\" ");
            }
            if ((style != null) && (!style.equals(""))) {
                result.append("style=\"").append(escapeAttribute(style)).append("\" ");
            }

            if ((spanClass != null) && (t.equals(HTML.Tag.SPAN))) {
                result.append("class=\"").append(escapeAttribute(spanClass)).append("\" ");
            }

            Enumeration<?> attribs = a.getAttributeNames();
            while (attribs.hasMoreElements()) {
                Object o = attribs.nextElement();
                // The sql and extern attributes are copied through with their values escaped.
                if (o.toString().equals("sql") || o.toString().equals("extern")) {
                    String qryValue = (String) a.getAttribute(o);
                    result.append(o).append("=\"").append(qryValue == null ? null : escapeAttribute(qryValue)).append("\"");
                }
            }

            result.append(">");
        }

        public void endTag(HTML.Tag t) {
            result.append("</").append(t.toString()).append(">");
        }
    };
    /**
     * Only the outermost paragraph-like tag writes a p element; for example, <div><p>x</p></div>
     * yields a single p and a countP of 1. In text context every outermost paragraph is counted,
     * while in other contexts only those at nesting level 0 are counted.
     */
    private TagHandler paragraphHandler = new TagHandler() {
        public void startTag(HTML.Tag tag, MutableAttributeSet as) {
            if (pLevel == 0) {
                result.append("  ").append("<p style=\"margin:0in\">").append("\n");
                if (nestingLevel == 0 || context == CONTEXT_TEXT) {
                    countP++;
                }
            }
            nestingLevel++;
            pLevel++;
        }

        public void endTag(HTML.Tag tag) {
            nestingLevel--;
            pLevel--;
            if (pLevel == 0) {
                result.append("\n  ").append("</p>").append("\n");
            }
        }
    };
    private TagHandler listHandler = new TagHandler() {
        public void startTag(HTML.Tag tag, MutableAttributeSet as) {
            // A second outer list sets isError and keeps listItems, so its items are appended to
            // those of the first list.
            if (nestingLevel == 0 && !textOnly) {
                if (countList > 0) {
                    isError = true;
                } else {
                    listItems = new ArrayList<String>();
                }
                countList++;
                inList = true;
            }
            bulleted = tag.equals(HTML.Tag.UL);
            nestingLevel++;
        }

        public void endTag(HTML.Tag tag) {
            nestingLevel--;
            if (nestingLevel == 0) {
                inList = false;
            }
        }
    };
    /**
     * A direct child of the outer list starts a fresh document in the result builder; any other LI
     * becomes a paragraph with a bullet or number prefix.
     */
    private TagHandler listItemHandler = new TagHandler() {
        public void startTag(HTML.Tag tag, MutableAttributeSet as) {
            if (inList && nestingLevel == 1) {
                result = new StringBuilder();
                result.append("<html><head></head><body>\n");
            } else {
                paragraphHandler.startTag(HTML.Tag.P, as);

                // For example, in an ordered list where itemIndex was 2, the prefix becomes "
                // 3.&nbsp; ".
                result.append("   ").append(bulleted ? "\u0095" : (++itemIndex + ".")).append("&nbsp; ");
            }
        }

        public void endTag(HTML.Tag tag) {
            if (inList && nestingLevel == 1) {
                result.append("</body></html>");

                // Stores the whole builder, including the wrapper that was started for this item.
                listItems.add(result.toString());
            } else {
                paragraphHandler.endTag(HTML.Tag.P);
            }
        }
    };
    /**
     * A stack of saved columns lets a nested table resume its parent's column count once it
     * closes.
     */
    private TagHandler tableHandler = new TagHandler() {
        ArrayList<Integer> columnStack = new ArrayList<Integer>();

        public void startTag(HTML.Tag tag, MutableAttributeSet as) {
            if (nestingLevel == 0 && !textOnly) {
                if (countTable > 0) {
                    isError = true;
                } else {
                    tableData = new ArrayList2D<String>();
                }
                countTable++;
                inTable = true;
            } else {
                // Saves the enclosing row's column position before the nested table resets it.
                columnStack.add(tableColumn);
            }
            nestingLevel++;
        }

        public void endTag(HTML.Tag tag) {
            nestingLevel--;
            if (nestingLevel == 0) {
                inTable = false;
            } else {
                tableColumn = columnStack.remove(columnStack.size() - 1);
            }
        }
    };
    private TagHandler tableRowHandler = new TagHandler() {
        public void startTag(HTML.Tag tag, MutableAttributeSet as) {
            // Adds an empty row at the end for the cells that follow; nested rows and all rows in
            // text context become paragraphs.
            if (nestingLevel == 1 && !textOnly) {
                tableData.insertRowAt(tableData.getRowCount());
            } else {
                paragraphHandler.startTag(HTML.Tag.P, as);
            }
            tableColumn = 0;
        }

        public void endTag(HTML.Tag tag) {
            if (nestingLevel > 1 || textOnly) {
                paragraphHandler.endTag(HTML.Tag.P);
            }
        }
    };
    /**
     * A cell directly in the outer table gets its own document; a nested cell is instead joined to
     * the previous one with a comma.
     */
    private TagHandler tableCellHandler = new TagHandler() {
        public void startTag(HTML.Tag tag, MutableAttributeSet as) {
            if (nestingLevel == 1 && !textOnly) {
                result = new StringBuilder();
                result.append("<html><head></head><body>\n");
            } else {
                if (tableColumn > 0) {
                    result.append(", ");
                }
            }
        }

        public void endTag(HTML.Tag tag) {
            if (nestingLevel == 1 && !textOnly) {
                result.append("</body></html>");

                // Add more columns as needed to reach current column index.
                while (tableColumn >= tableData.getColumnCount()) {
                    tableData.insertColumnAt(tableData.getColumnCount());
                }

                // Set cell data.
                tableData.set(tableData.getRowCount() - 1, tableColumn, result.toString());
            }
            // Runs for every cell, so a nested row of a, b, c is written as "a, b, c".
            tableColumn++;
        }
    };

    {
        // Valid tags.
        tagMap.put(HTML.Tag.B, noAttributeHandler);
        tagMap.put(HTML.Tag.U, noAttributeHandler);
        tagMap.put(HTML.Tag.I, noAttributeHandler);
        tagMap.put(HTML.Tag.FONT, fontHandler);
        tagMap.put(HTML.Tag.SPAN, fontHandler);
        tagMap.put(HTML.Tag.P, paragraphHandler);
        tagMap.put(HTML.Tag.H1, paragraphHandler);
        tagMap.put(HTML.Tag.H2, paragraphHandler);
        tagMap.put(HTML.Tag.H3, paragraphHandler);
        tagMap.put(HTML.Tag.H4, paragraphHandler);
        tagMap.put(HTML.Tag.H5, paragraphHandler);
        tagMap.put(HTML.Tag.H6, paragraphHandler);
        tagMap.put(HTML.Tag.DT, paragraphHandler);
        tagMap.put(HTML.Tag.DL, paragraphHandler);
        tagMap.put(HTML.Tag.DIV, paragraphHandler);
        // Content inside these tags is dropped through skipLevel, although their own nested tags
        // are still dispatched.
        tagMap.put(HTML.Tag.HEAD, skipHandler);
        tagMap.put(HTML.Tag.SCRIPT, skipHandler);
        tagMap.put(HTML.Tag.STYLE, skipHandler);
        tagMap.put(HTML.Tag.TITLE, skipHandler);
        // OL and UL share one handler, which sets bulleted from the tag.
        tagMap.put(HTML.Tag.OL, listHandler);
        tagMap.put(HTML.Tag.UL, listHandler);
        tagMap.put(HTML.Tag.LI, listItemHandler);
        tagMap.put(HTML.Tag.TABLE, tableHandler);
        tagMap.put(HTML.Tag.TR, tableRowHandler);
        // TD and TH are handled the same way, so header cells go into tableData like ordinary
        // cells.
        tagMap.put(HTML.Tag.TD, tableCellHandler);
        tagMap.put(HTML.Tag.TH, tableCellHandler);
        tagMap.put(HTML.Tag.TT, noAttributeHandler);
    }
}

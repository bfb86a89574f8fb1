/*
 * Keeps three pieces of state over the wrapped writer: the indent level, which only callers change
 * through incrementIndent, decrementIndent and setIndent; a flag for whether output sits at the
 * start of a line; and a count of open elements. Element-writing methods indent when at a line
 * start, and writeNewline sets that flag again, so the next tag is indented at whatever level is
 * current then. Opening an element does not indent its children, so callers pair increments and
 * decrements around nested content themselves. Simple elements open, take their text and close on
 * one line.
 */
package com.wellarel.fastdraw.transform.ElementWriters;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Indenting wrapper over a StAX writer. Indentation is written only at the start of a line, so an
 * element opened with writeStartElementNoNewline can take attributes and text and be closed on the
 * same line.
 */
public class XMLSimpleStreamWriter {
    private static final String INDENT = "   ";
    private static final String NEWLINE = "\n";

    private final XMLStreamWriter writer;
    private int indent = 0;
    private boolean lineStart = true;
    /** Number of elements opened and not yet closed. */
    private int depth = 0;

    public XMLSimpleStreamWriter(XMLStreamWriter writer) {
        this.writer = writer;
    }

    private void writeIndent() throws XMLStreamException {
        // E.g. at indent 2 six spaces are written; later writes on the same line then add none.
        if (lineStart) {
            for (int i = 0; i < indent; i++) {
                writer.writeCharacters(INDENT);
            }
            lineStart = false;
        }
    }

    public void incrementIndent() {
        indent++;
    }

    public void decrementIndent() {
        // Clamped at zero, so an unmatched decrement is ignored; setIndent has no such check.
        if (indent > 0) {
            indent--;
        }
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getDepth() {
        return depth;
    }

    public void writeNewline() throws XMLStreamException {
        writer.writeCharacters(NEWLINE);
        lineStart = true;
    }

    /**
     * No newline follows the declaration, so the first element starts on the same line unless
     * writeNewline is called.
     */
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        writer.writeStartDocument(encoding, version);
    }

    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
    }

    public void writeEndDocument() throws XMLStreamException {
        writer.writeEndDocument();
    }

    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        writer.writeNamespace(prefix, namespaceURI);
    }

    public void writeStartElement(String name) throws XMLStreamException {
        writeStartElementNoNewline(name);
        writeNewline();
    }

    /** Opens the element and leaves it open for attributes. */
    public void writeStartElementNoNewline(String name) throws XMLStreamException {
        writeIndent();
        writer.writeStartElement(name);
        depth++;
    }

    public void writeAttribute(String name, String value) throws XMLStreamException {
        // Valid only while a start tag is still open, that is before any text, child or newline is
        // written into the element.
        writer.writeAttribute(name, value);
    }

    public void writeEmptyElement(String name) throws XMLStreamException {
        writeIndent();
        // The element closes itself, so depth stays unchanged.
        writer.writeEmptyElement(name);
        writeNewline();
    }

    public void writeEndElement() throws XMLStreamException {
        // Meant for a close tag on its own line: it indents because the previous line was ended.
        writeIndent();
        writer.writeEndElement();
        depth--;
        writeNewline();
    }

    /** Closes the element on the current line. */
    public void writeEndElementNoIndent() throws XMLStreamException {
        // Writes no indent, closing the element right after its text on the same line; the line is
        // then ended.
        writer.writeEndElement();
        depth--;
        writeNewline();
    }

    public void writeCharacters(String text) throws XMLStreamException {
        // A null text writes nothing, leaving the element without content.
        if (text != null) {
            writer.writeCharacters(text);
        }
    }

    public void writeCData(String text) throws XMLStreamException {
        if (text != null) {
            writer.writeCData(text);
        }
    }

    public void writeSimpleElement(String name, String value) throws XMLStreamException {
        writeSimpleElement(name, value, false);
    }

    public void writeSimpleElement(String name, String value, boolean bCData) throws XMLStreamException {
        // E.g. writeSimpleElement("title", "Press") at indent 1 gives three spaces,
        // <title>Press</title> and a newline.
        writeStartElementNoNewline(name);
        writeText(value, bCData);
        writeEndElementNoIndent();
    }

    public void writeSimpleElement(String name, int value) throws XMLStreamException {
        writeSimpleElement(name, String.valueOf(value));
    }

    public void writeSimpleElement(String name, long value) throws XMLStreamException {
        writeSimpleElement(name, String.valueOf(value));
    }

    public void writeSimpleElement(String name, double value) throws XMLStreamException {
        // String.valueOf formats doubles with a decimal point, e.g. 2 becomes 2.0.
        writeSimpleElement(name, String.valueOf(value));
    }

    public void writeSimpleElement(String name, boolean value) throws XMLStreamException {
        writeSimpleElement(name, String.valueOf(value));
    }

    public void writeSimpleCDataElement(String name, String value) throws XMLStreamException {
        writeSimpleElement(name, value, true);
    }

    /** Writes an element with the attributes of userData and its value on one line. */
    public <T> void writeSimpleElementInline(String name, String value, AttributeWriter<T> attributeWriter, T userData)
            throws XMLStreamException {
        writeSimpleElementInline(name, value, attributeWriter, userData, false);
    }

    public <T> void writeSimpleElementInline(String name, String value, AttributeWriter<T> attributeWriter, T userData,
            boolean bCData) throws XMLStreamException {
        writeStartElementNoNewline(name);
        // Attributes are written while the start tag is still open, before the text closes it.
        attributeWriter.writeAttributes(this, userData);
        writeText(value, bCData);
        writeEndElementNoIndent();
    }

    private void writeText(String value, boolean bCData) throws XMLStreamException {
        if (bCData) {
            writeCData(value);
        } else {
            writeCharacters(value);
        }
    }

    public void flush() throws XMLStreamException {
        writer.flush();
    }

    public void close() throws XMLStreamException {
        // Closes only the StAX writer; the output stream it writes to is left to its owner.
        writer.close();
    }
}

/*
 * Contract for writing an object as an XML element.
 */
package com.wellarel.fastdraw.transform.ElementWriters;

import javax.xml.stream.XMLStreamException;

public interface ElementWriter<T> {
    void writeElement(XMLSimpleStreamWriter writer, T userData) throws XMLStreamException;
}

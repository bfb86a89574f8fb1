/*
 * Contract for writing an object's XML attributes onto an element.
 */
package com.wellarel.fastdraw.transform.ElementWriters;

import javax.xml.stream.XMLStreamException;

interface AttributeWriter<T> {
    void writeAttributes(XMLSimpleStreamWriter writer, T userData) throws XMLStreamException;
}

package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import javax.xml.stream.XMLStreamException;

/**
 * Writes a stencil as XML and creates it again from the data read back.
 *
 * @param <T> the stencil type
 * @param <D> the data the reader hands over
 */
public interface StencilWriter<T extends Stencil, D> {
    /**
     * The data D handed to createObject is what the reader gathered from an element written here.
     */
    void writeElement(XMLSimpleStreamWriter writer, T userData) throws XMLStreamException;

    T createObject(D data);
}

/*
 * Handler contract: xml2fdb consumes the current element into userData; isSingleRead makes
 * dispatching parents handle the tag once.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.fastdraw.Project;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public interface XmlReader<T> {
    void xml2fdb(Project project, XMLStreamReader reader, T userData) throws XMLStreamException;

    boolean isSingleRead();
}

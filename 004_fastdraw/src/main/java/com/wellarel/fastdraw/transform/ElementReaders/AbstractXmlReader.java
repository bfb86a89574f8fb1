/*
 * Base for XmlReader implementations: keeps the single-read flag fixed at construction and offers
 * a helper that gathers the current element's attributes.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public abstract class AbstractXmlReader<T> implements XmlReader<T> {
    private final boolean singleRead;

    public AbstractXmlReader(boolean singleRead) {
        this.singleRead = singleRead;
    }

    @Override
    public boolean isSingleRead() {
        return singleRead;
    }


    /**
     * Must run while the reader is on a START_ELEMENT, since StAX attribute calls require that.
     * Keys are local names, so attributes that differ only by namespace overwrite each other. With
     * no attributes it returns the shared immutable empty map, which callers must not modify.
     */
    protected Map<String, String> getAttributes(XMLStreamReader reader) {
        int count = reader.getAttributeCount();
        if (count == 0) {
            return Collections.emptyMap();
        }
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < count; ++i) {
            attributes.put(reader.getAttributeLocalName(i).toString(), reader.getAttributeValue(i));
        }
        return attributes;
    }

}

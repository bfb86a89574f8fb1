/*
 * Stores an element's text as an Integer in a DataTree, keyed by the element's local name.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class IntegerDataTreeItemReader implements XmlReader<DataTree> {
    private boolean singleRead;

    public IntegerDataTreeItemReader(boolean singleRead) {
        this.singleRead = singleRead;
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader, DataTree userData) throws XMLStreamException {
        String name = reader.getLocalName();

        // Advances exactly one event. For example, <width>12</width> stores width=12. An empty
        // element yields END_ELEMENT, so nothing is stored, and non-numeric text makes parseInt
        // throw NumberFormatException.
        if (reader.next() == XMLStreamConstants.CHARACTERS) {
            userData.put(name, Integer.valueOf(Integer.parseInt(reader.getText())));
        }
    }

    @Override
    public boolean isSingleRead() {
        return singleRead;
    }
}

/*
 * Stores an element's text as a String in a DataTree, keyed by the element's local name.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class StringDataTreeItemReader implements XmlReader<DataTree> {
    private boolean singleRead;

    public StringDataTreeItemReader(boolean singleRead) {
        this.singleRead = singleRead;
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        String name = reader.getLocalName();

        // Reads exactly one event and stores only text. For example, <title>Plan</title> stores
        // title="Plan", while <title/> stores nothing.
        if (reader.next() == XMLStreamConstants.CHARACTERS) {
            dataTree.put(name, reader.getText());
        }
    }

    @Override
    public boolean isSingleRead() {
        return singleRead;
    }
}

/*
 * Writes the project's list of deleted ids as a deletions element with one id child for each
 * distinct id, and reads such an element back into the same list. Writing skips repeated ids and
 * prints a count summary to standard output. Reading uses a dispatch reader, built on first use
 * and cached, that appends the text of each id child to the list.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class Deletions extends TransformProjectBase {

    // Element Names
    public static final String DELETIONS = "deletions";
    public static final String ID = "id";

    private XmlReader xmlReader;

    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
        // The same list is read here and appended to by xml2fdb.
        ArrayList<String> deletions = project.getDeletions();

        // Empty element
        if((deletions == null) || deletions.isEmpty()) {
            writer.writeEmptyElement(DELETIONS);
            return;
        }

        // Non-empty elements
        writer.writeStartElement(DELETIONS);
        writer.incrementIndent();
        // Used as a set to find ids already written, so only the first occurrence of each id is
        // kept and the order is preserved; for example, [a, b, a] writes a and then b.
        Map<String, String> deletionsMap = new HashMap<String, String>();

        for(final String id : deletions) {
            if(!deletionsMap.containsKey(id)) {
                writer.writeSimpleElement(ID, id);
                deletionsMap.put(id, id);
            }
        }

        // With the input [a, b, a] this prints "2 unique, 3 total".
        final String msg = String.format("%s unique, %s total", deletionsMap.size(), deletions.size());
        System.out.println(msg);
        writer.decrementIndent();
        writer.writeEndElement();
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

        // Ids are appended to the project's existing list, which is not cleared first, and
        // repeated ids in the XML are all added.
        getXmlReader().xml2fdb(project, reader, project.getDeletions());
    }

    private XmlReader getXmlReader() {
        if(xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }

    private XmlReader createXmlReader() {

        Map<String, XmlReader<List<String>>> deletionsMap =
                new HashMap<String, XmlReader<List<String>>>();

        deletionsMap.put(ID, new AbstractXmlReader<List<String>>(false) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, List<String> list)
                    throws XMLStreamException {
                assert ID.compareTo(reader.getLocalName()) == 0;
                // An empty id element gives END_ELEMENT rather than CHARACTERS, so nothing is
                // added for it.
                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    list.add(reader.getText());
                }
            }
        });

        // Build the dispatch table
        SimpleXmlReader<List<String>> deletionsReader =
                new SimpleXmlReader<List<String>>(DELETIONS, deletionsMap, true);

        return deletionsReader;
    }
    
}

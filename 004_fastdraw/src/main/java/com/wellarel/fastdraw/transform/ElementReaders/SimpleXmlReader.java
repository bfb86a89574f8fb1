/*
 * Reads one element named startTag and its subtree, passing each nested start element whose local
 * name is mapped to that tag's reader, with the caller's userData unchanged. It returns at the
 * first end tag named startTag, or at the end of the document.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.fastdraw.Project;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SimpleXmlReader<T> extends AbstractXmlReader<T> {
    private final String startTag;
    private final Map<String, XmlReader<T>> mapTag2Reader;

    public SimpleXmlReader(String startTag, Map<String, XmlReader<T>> mapTag2Reader, boolean singleRead) {
        super(singleRead);
        this.startTag = startTag;
        this.mapTag2Reader = mapTag2Reader;
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader, T userData) throws XMLStreamException {
        String startElement = reader.getLocalName();

        // expect current start element tag is startTag
        if (startTag.compareTo(startElement) != 0) {
            return;
        }

        int nStart = 0;
        // Copied per call so that single-read removals leave the map intact. Example: with name
        // mapped to a single-read reader and item mapped to a repeatable one,
        // <root><name/><name/><item/><item/></root> calls the first reader once and the second
        // twice.
        Set<String> elements = new HashSet<String>(mapTag2Reader.keySet());

        for (int event = reader.next(); event != XMLStreamConstants.END_DOCUMENT; event = reader.next()) {
            switch (event) { //NOSONAR
                case XMLStreamConstants.START_ELEMENT:
                    nStart++;
                    startElement = reader.getLocalName();
                    if (elements.contains(startElement)) {
                        XmlReader<T> xmlReader = mapTag2Reader.get(startElement);
                        // The child starts on its own start element and may advance the reader;
                        // any events it consumes are never seen by this loop.
                        xmlReader.xml2fdb(project, reader, userData);
                        if (xmlReader.isSingleRead())
                            elements.remove(startElement);
                    }

                    break;
                case XMLStreamConstants.END_ELEMENT:
                    nStart--;
                    if (startTag.compareTo(reader.getLocalName()) == 0) {
                        return;
                    }
                    break;
                case XMLStreamConstants.CHARACTERS:
                    String text = reader.getText();
                    break;
                case XMLStreamConstants.CDATA:
                    String cdata = reader.getText();
                    break;
                default:
                    // do nothing
            }
        }
    }
}

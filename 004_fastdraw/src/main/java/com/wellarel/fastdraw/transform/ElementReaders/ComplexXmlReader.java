/*
 * Reads one element named startTag and its subtree from a StAX stream, passing each nested start
 * element whose local name is mapped to that tag's child reader. doPreProcess first turns the
 * caller's T1 data into a T2 object that every child reader receives, and doPostProcess gets the
 * same object when the closing tag is reached. The reader must be positioned on the startTag start
 * element; on any other element the method returns without consuming events.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.fastdraw.Project;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public abstract class ComplexXmlReader<T1, T2> extends AbstractXmlReader<T1> {
    private final String startTag;
    private final Map<String, XmlReader<T2>> mapTag2Reader;

    public ComplexXmlReader(String startTag, Map<String, XmlReader<T2>> mapTag2Reader, boolean singleRead) {
        super(singleRead);
        this.startTag = startTag;
        this.mapTag2Reader = mapTag2Reader;
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader, T1 userData) throws XMLStreamException {
        String startElement = reader.getLocalName();

        // expect current start element tag is startTag
        if (startTag.compareTo(startElement) != 0) {
            return;
        }

        // Runs while the reader still sits on the start element, so a subclass can read that
        // element's attributes here.
        T2 preProcessorObject = doPreProcess(project, reader, userData);
        int nStart = 0;

        // A fresh copy per call, so removing single-read tags never alters the shared map and the
        // once-only rule applies within each parent element.
        Set<String> elements = new HashSet<String>(mapTag2Reader.keySet());

        for (int event = reader.next(); event != XMLStreamConstants.END_DOCUMENT; event = reader.next()) {
            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                    nStart++;
                    startElement = reader.getLocalName();
                    // Matches at any depth, including inside unmapped elements. The child reader
                    // may advance the stream, and the loop resumes from wherever it leaves the
                    // reader.
                    if (elements.contains(startElement)) {
                        XmlReader<T2> xmlReader = mapTag2Reader.get(startElement);
                        xmlReader.xml2fdb(project, reader, preProcessorObject);
                        if (xmlReader.isSingleRead())
                            elements.remove(startElement);
                    }

                    break;
                case XMLStreamConstants.END_ELEMENT:
                    nStart--;
                    // The first end tag named startTag ends the read. Reaching END_DOCUMENT first
                    // ends the loop without calling doPostProcess.
                    if (startTag.compareTo(reader.getLocalName()) == 0) {
                        doPostProcess(project, reader, preProcessorObject);
                        return;
                    }
                    break;
                case XMLStreamConstants.CHARACTERS:
                    String text = reader.getText();
                    break;
                case XMLStreamConstants.CDATA:
                    String cdata = reader.getText();
                    break;
            }
        }
    }

    protected abstract T2 doPreProcess(Project project, XMLStreamReader reader, T1 userData) throws XMLStreamException;

    /**
     * Default does nothing; subclasses override it to finish work with the T2 object.
     */
    protected void doPostProcess(Project project, XMLStreamReader reader, T2 userData) {
        return;
    }
}

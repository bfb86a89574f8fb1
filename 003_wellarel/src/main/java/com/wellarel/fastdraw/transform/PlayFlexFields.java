/*
 * Saves and loads a play's flex field texts as XML. Slots 1 and up of the play's fields array are
 * written as flexfield elements, each holding its text as CDATA and an id looked up in the
 * slot-to-id map. xml2fdb reads them back through a reader built on first use, which starts a list
 * with the play's current notes in slot 0. It then inserts each flexfield text at the position
 * given by its id attribute and finally stores the list as the play's fields. setPlay, and for
 * writing also setFlexFieldSlot2IDMap, must be called first.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class PlayFlexFields
extends TransformProjectBase
{
    public static final String FLEX_FIELDS = "flexFields";
    public static final String FLEX_FIELD ="flexfield";
    public static final String ID = "id";

    /**
     * Maps field slot numbers, from 1 up, to the id written for that slot; a slot with no entry,
     * or a null map, is left out of the output.
     */
    private Map<Integer, String> flexFieldSlot2IDMap;

    private XmlReader xmlReader;
    private Play play;

    public void setFlexFieldSlot2IDMap(Map<Integer, String> flexFieldSlot2IDMap) {
        this.flexFieldSlot2IDMap = flexFieldSlot2IDMap;
    }

    public void setPlay(Play play) {
        this.play = play;
    }

    public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
        String[] flexFieldStrings = null;

        if (play != null) {
            flexFieldStrings = play.getFields();
        }

        // Length 1 means only slot 0, which is never written, so an empty flexFields element is
        // written instead. Example: fields [notes, A, B] with map {1: 7, 2: 9} writes flexfield id
        // 7 holding A and id 9 holding B.
        if (flexFieldStrings != null && flexFieldStrings.length > 1) {
            writer.writeStartElement(FLEX_FIELDS);
            writer.incrementIndent();
            for (int i=1; i<flexFieldStrings.length; i++) {
                String flexfield = flexFieldStrings[i];
                String id = null;

                if (flexFieldSlot2IDMap != null) {
                    id = flexFieldSlot2IDMap.get(i);
                }

                if (id == null) {
                    // A slot without an id is reported on standard output and skipped, so the
                    // written file has no element for it.
                    System.out.println(String.format("Could not find mapping of FlexField slot to id. slot[%d], text[%s]", i, flexfield));
                } else {

                    writer.writeStartElementNoNewline(FLEX_FIELD);
                    writer.writeAttribute(ID, id == null ? "null" : id);
                    // CDATA keeps markup characters in the text from being parsed as XML when the
                    // file is read back.
                    writer.writeCData(flexfield);
                    writer.writeEndElementNoIndent();
                }
            }
            writer.decrementIndent();
            writer.writeEndElement();
        } else {
            writer.writeEmptyElement(FLEX_FIELDS);
        }
    }

    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
        assert FLEX_FIELDS.compareTo(reader.getLocalName()) == 0 ;

        XmlReader xmlReader = getXmlReader();
        xmlReader.xml2fdb(project, reader, play);
    }

    private XmlReader getXmlReader() {
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }

        return xmlReader;
    }

    private XmlReader createXmlReader() {
        Map<String, XmlReader<List<String>>> flexFieldsMap = new HashMap<>();
        flexFieldsMap.put(FLEX_FIELD, new AbstractXmlReader<List<String>>(false) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, List<String> list) throws XMLStreamException {
                assert FLEX_FIELD.compareTo(reader.getLocalName()) == 0;

                Map<String,String> attributes = getAttributes(reader);
                // The id is used directly as the list position, and ArrayList.add throws
                // IndexOutOfBoundsException if it exceeds the current size, so ids must arrive as
                // 1, 2, 3 and so on after the notes in slot 0.
                int index = Integer.parseInt(attributes.get(ID));
                // An empty flexfield element gives no CHARACTERS event, so an empty text is
                // added to keep every later field in its slot.
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    list.add(index, reader.getText());
                } else {
                    list.add(index, "");
                }
            }
        });

        ComplexXmlReader<Play, List<String>> playFlexFieldsReader
        = new ComplexXmlReader<Play, List<String>>(FLEX_FIELDS, flexFieldsMap, true) {
            // Play stored by doPreProcess for use in doPostProcess, which receives only the list.
            private Play play;
            @Override
            protected List<String> doPreProcess(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                this.play = play;
                ArrayList<FlexField> fields = project.getFlexfields();
                // The capacity leaves room for the notes plus one entry per project flex field;
                // the list itself starts empty.
                ArrayList<String> arrayList = new ArrayList<>(fields.size() + 1);
                arrayList.add(0, play.getNotes());
                return arrayList;
            }

            @Override
            protected void doPostProcess(Project project, XMLStreamReader reader, List<String> strings) {
                // Replaces the play's fields with the rebuilt array, with the notes first.
                play.setFields(strings.toArray(new String[strings.size()]));
            }
        };

        return  playFlexFieldsReader;
    }
}

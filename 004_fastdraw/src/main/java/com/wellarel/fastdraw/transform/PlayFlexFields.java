/*
 * Saves and restores a play's flex field texts as a flexFields element of flexfield children. The
 * play's field array holds the notes at index 0 and the flex field texts from index 1. fdb2xml
 * writes slots 1 and up, tags each with the id that the slot map gives for it, and skips slots
 * that have no mapping. xml2fdb passes the stream to a cached reader. That reader starts a list
 * with the play's notes, inserts each flexfield text at the index given by its id attribute, and
 * stores the list back on the play as its field array. setPlay must be called before either
 * direction.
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

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class PlayFlexFields extends TransformProjectBase {
    public static final String FLEX_FIELDS = "flexFields";
    public static final String FLEX_FIELD = "flexfield";
    public static final String ID = "id";

    /**
     * Maps a field-array slot, 1 and up, to the id written on that slot's flexfield element; with
     * a null map every slot is unmapped, so no flexfield is written.
     */
    private Map<Integer, String> flexFieldSlot2IDMap;
    private Play play;

    private XmlReader xmlReader;

    public void setFlexFieldSlot2IDMap(Map<Integer, String> flexFieldSlot2IDMap) {
        this.flexFieldSlot2IDMap = flexFieldSlot2IDMap;
    }

    public void setPlay(Play play) {
        this.play = play;
    }

    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

        // Index 0 holds the notes, not a flex field, so no play, a null array, or an array of
        // length 0 or 1 leaves nothing to write and gives an empty flexFields element.
        String[] flexFieldStrings = (play != null ? play.getFields() : null);
        if(flexFieldStrings == null || flexFieldStrings.length <= 1) {
            writer.writeEmptyElement(FLEX_FIELDS);

        } else {
            writer.writeStartElement(FLEX_FIELDS);
            writer.incrementIndent();

            // Example: fields {notes, a, b} with the map {1 to x, 2 to y} write flexfield id=x
            // holding a, then id=y holding b.
            for(int slot = 1; slot < flexFieldStrings.length; ++slot) {
                String flexfield = flexFieldStrings[slot];
                String id = null;
                if(flexFieldSlot2IDMap != null) {
                    id = flexFieldSlot2IDMap.get(slot);
                }

                // An unmapped slot is reported on standard output and left out of the file, so its
                // text is lost when the file is read back.
                if(id == null) {
                    System.out.println(String.format("Could not find mapping of FlexField slot to id. slot[%d], text[%s]", slot, flexfield));
                    continue;
                }

                // The start tag, CDATA text and end tag stay on one line; CDATA keeps characters
                // such as < and & in the text without escaping.
                writer.writeStartElementNoNewline(FLEX_FIELD);
                writer.writeAttribute(ID, (id == null ? "null" : id));

                writer.writeCData(flexfield);
                writer.writeEndElementNoIndent();
            }

            writer.decrementIndent();
            writer.writeEndElement();
        }

    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

        // Reads into the play given by setPlay; the cached reader receives that play on each call.
        assert FLEX_FIELDS.compareTo(reader.getLocalName()) == 0;

        XmlReader xmlReader = getXmlReader();
        xmlReader.xml2fdb(project, reader, play);
    }

    private XmlReader getXmlReader() {
        if(xmlReader == null) {
            xmlReader = createXmlReader();
        }

        return xmlReader;
    }

    private XmlReader createXmlReader() {
        Map<String, XmlReader<List<String>>> flexFieldsMap = new HashMap<String, XmlReader<List<String>>>();

        flexFieldsMap.put(FLEX_FIELD, new AbstractXmlReader<List<String>>(false) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, List<String> flexFields) throws XMLStreamException {

                assert FLEX_FIELD.compareTo(reader.getLocalName()) == 0;

                Map<String, String> attributes = getAttributes(reader);
                // The id attribute is used directly as the list index, so it must be an integer; a
                // missing id makes Integer.parseInt(null) throw NumberFormatException.
                int index = Integer.parseInt(attributes.get(ID));

                // add(index, ...) inserts rather than sets, so ids must arrive in ascending
                // order with no gaps; for example ids 1 then 3 with nothing at 2 throw
                // IndexOutOfBoundsException. An empty element gives no text, so an empty text is
                // added to keep every later field in its slot.
                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    flexFields.add(index, reader.getText());
                } else {
                    flexFields.add(index, "");
                }
            }
        });

        ComplexXmlReader<Play, List<String>> playFlexFieldsReader =
                new ComplexXmlReader<Play, List<String>>(FLEX_FIELDS, flexFieldsMap, true) {
                    // Holds the play from doPreProcess for doPostProcess, which receives only the
                    // list; because the reader is cached, each read overwrites it.
                    private Play play;

                    @Override
                    protected List<String> doPreProcess(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                        this.play = play;

                        // The project's flex field count plus one for the notes only sets the
                        // list's starting capacity; it does not limit how many flexfield elements
                        // are read.
                        ArrayList<FlexField> flexFieldsList = project.getFlexfields();

                        // flexfields slot starts at 1
                        // moving notes to index 0
                        ArrayList<String> flexFields = new ArrayList<String>(flexFieldsList.size() + 1);
                        flexFields.add(0, play.getNotes());
                        return flexFields;
                    }

                    @Override
                    protected void doPostProcess(Project project, XMLStreamReader reader, List<String> flexFields) {
                        // Replaces the play's whole field array with the notes plus every text
                        // read; slots not present in the file are missing from the new array
                        // rather than kept from before.
                        play.setFields(flexFields.toArray(new String[flexFields.size()]));
                    }
                };

        return playFlexFieldsReader;
    }
}

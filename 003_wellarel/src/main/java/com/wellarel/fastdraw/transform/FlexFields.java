/*
 * Converts the project's flex field definitions between the "flexfields" data tree and XML.
 * Writing emits one flexfield element per child tree, using the tree name as the id attribute and
 * writing five child values, and it records each slot number against its id in a map that callers
 * can read later. Reading uses two nested ComplexXmlReaders: the outer one passes the flexfields
 * tree through, the inner one creates a child tree named by each id, and leaf readers store typed
 * Items in it. After the outer element is read, every child tree becomes a FlexField added to the
 * project's list, which is then sorted.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.ItemElementWriters;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class FlexFields extends TransformProjectBase {

    // Element Names
    public static final String FLEXFIELDS = "flexfields";
    public static final String FLEXFIELD = "flexfield";

    public static final String ID = "id";
    public static final String VISIBLE = "visible";
    public static final String ORDER = "order";
    public static final String WIDTH = "width";
    public static final String LABEL = "label";
    public static final String SLOT = "slot";

    // Slot number to flex field id, filled while writing the flex fields
    private Map<Integer, String> mapFlexFieldSlot2ID = new HashMap<Integer, String>();

    public Map<Integer, String> getMapFlexFieldSlot2ID() {
        return mapFlexFieldSlot2ID;
    }

    private XmlReader xmlReader;

    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
        // Each node is cast to DataTree in the loop below, so a node of any other type fails with
        // a ClassCastException.
        Collection<Object> nodes = project.getDataTreeNodes(FLEXFIELDS);

        // Empty elements
        if((nodes == null) || nodes.isEmpty()) {
            writer.writeEmptyElement(FLEXFIELDS);
            return;
        }

        // Non-empty elements
        writer.writeStartElement(FLEXFIELDS);
        writer.incrementIndent();

        for(Object node : nodes) {
            DataTree flexField = (DataTree) node;
            // The tree name becomes the id attribute, and the reader uses that attribute to create
            // a child tree with the same name.
            String id = flexField.getName();
            Item itemVisible = (Item) flexField.get(VISIBLE, true);
            Item itemOrder = (Item) flexField.get(ORDER, true);
            Item itemWidth = (Item) flexField.get(WIDTH, true);
            Item itemLabel = (Item) flexField.get(LABEL, true);
            Item itemSlot = (Item) flexField.get(SLOT, true);

            // The start tag is kept open without a newline so the id attribute can be added to it;
            // the newline and indent come afterwards for the child elements.
            writer.writeStartElementNoNewline(FLEXFIELD);
            writer.writeAttribute(ID, id);
            writer.writeNewline();
            writer.incrementIndent();

            ItemElementWriters.getInstance().writeSimpleElement(writer, itemVisible);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemOrder);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemWidth);
            // Unlike the other children, the label is written through the CDATA writer.
            ItemElementWriters.getInstance().writeSimpleCDataElement(writer, itemLabel);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemSlot);
            // Requires the slot Item to hold an Integer; any other type fails this cast with a
            // ClassCastException.
            mapFlexFieldSlot2ID.put((Integer) itemSlot.getData(), id);

            writer.decrementIndent();
            writer.writeEndElement();
        }

        writer.decrementIndent();
        writer.writeEndElement();
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
        getXmlReader().xml2fdb(project, reader,
                               project.getDatatree().putDataTree(FLEXFIELDS));
    }

    private XmlReader getXmlReader() {
        if(xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }


    private XmlReader createXmlReader() {

        // Construct the flexField children
        Map<String, XmlReader<DataTree>> flexFieldMap = new HashMap<String, XmlReader<DataTree>>();

        flexFieldMap.put(VISIBLE, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree flexFieldTree)
                    throws XMLStreamException {
                assert VISIBLE.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                // The parsed flag is boxed to a Boolean because doPostProcess reads it back with
                // getBoolean.
                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes,
                                                               VISIBLE,
                                                               new Item(Boolean.valueOf(Boolean.parseBoolean(
                                                                       reader.getText()))));

                }
            }
        });

        flexFieldMap.put(ORDER, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree flexFieldTree)
                    throws XMLStreamException {
                assert ORDER.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes,
                                                               ORDER,
                                                               new Item(Integer.valueOf(Integer.parseInt(
                                                                       reader.getText()))));
                }
            }
        });

        flexFieldMap.put(WIDTH, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree flexFieldTree)
                    throws XMLStreamException {
                assert WIDTH.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes,
                                                               WIDTH,
                                                               new Item(Integer.valueOf(Integer.parseInt(
                                                                       reader.getText()))));
                }
            }
        });

        flexFieldMap.put(LABEL, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree flexFieldTree)
                    throws XMLStreamException {
                assert LABEL.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                // The label text is stored as it is, with no parsing.
                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes,
                                                               LABEL,
                                                               new Item(reader.getText()));
                }
            }
        });

        flexFieldMap.put(SLOT, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree flexFieldTree)
                    throws XMLStreamException {
                assert SLOT.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes, SLOT,
                                                               new Item(Integer.valueOf(Integer.parseInt(reader.getText()))));
                }
            }
        });

        // Reads one flexfield element; doPreProcess supplies the child tree that the leaf readers
        // in flexFieldMap fill in.
        ComplexXmlReader<DataTree, DataTree> flexFieldReader =
                new ComplexXmlReader<DataTree, DataTree>(FLEXFIELD, flexFieldMap, false) {
                    @Override
                    protected DataTree doPreProcess(Project project, XMLStreamReader reader,
                                                    DataTree flexFieldsTree)
                            throws XMLStreamException {
                        Map<String, String> attributes = getAttributes(reader);
                        // The id attribute names the new child tree, so the id a flex field had
                        // when written becomes its tree name again.
                        DataTree flexFieldTree = flexFieldsTree.putDataTree(attributes.get(ID));
                        return flexFieldTree;
                    }
                };

        Map<String, XmlReader<DataTree>> flexFieldsMap = new HashMap<String, XmlReader<DataTree>>();
        flexFieldsMap.put(FLEXFIELD, flexFieldReader);

        ComplexXmlReader<DataTree, DataTree> flexFieldsReader = new ComplexXmlReader<DataTree, DataTree>(FLEXFIELDS, flexFieldsMap, true) {
            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader,
                                            DataTree flexFieldsTree)
                    throws XMLStreamException {
                // Returns the given tree unchanged, so each flexfield child tree is created
                // directly under the flexfields tree.
                return flexFieldsTree;
            }

            // Adds the read flex fields to the project's flex field list and sorts it
            @Override
            protected void doPostProcess(Project project, XMLStreamReader reader,
                                         DataTree flexFieldsTree) {
                // The new flex fields are added to the project's existing list, which is not
                // cleared first.
                ArrayList<FlexField> flexfields = project.getFlexfields();

                for(Object o : flexFieldsTree) {
                    // Only child trees are turned into FlexField objects; any other entry in the
                    // tree is skipped.
                    if(o instanceof DataTree) {
                        DataTree data = (DataTree) o;
                        // Each flex field is built from its label, width, slot, order and visible
                        // values, in that order of constructor arguments.
                        flexfields.add(new FlexField(data.getString(LABEL),
                                                     data.getInteger(WIDTH).intValue(),
                                                     data.getInteger(SLOT).intValue(),
                                                     data.getInteger(ORDER).intValue(),
                                                     data.getBoolean(VISIBLE).booleanValue()));
                    }
                }
                // Collections.sort uses FlexField's natural ordering and sorts the whole list,
                // including any entries that were already in it.
                Collections.sort(flexfields);
            }
        };
        return flexFieldsReader;
    }
}

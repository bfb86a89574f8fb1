/*
 * Converts the project's "saved_stencils" data-tree nodes to a savedStencils XML element and back.
 * When writing, each DataTree child becomes a stencil element whose id is the tree's name and
 * whose children are its name, hide, stencilCode and color items. The stencil's own DataTree
 * children are then written inside it by recursion. When reading, a reader chain built on first
 * use (savedStencils, then stencil, then one item reader per field) puts each stencil into a child
 * DataTree keyed by its id attribute. Nested stencil elements go into the tree of the stencil that
 * encloses them, so reading mirrors the nesting that writing produces.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.ItemElementWriters;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class SavedStencils extends TransformProjectBase {
    /**
     * Element and attribute names shared by the writer and the reader; both sides must use the
     * same value for a saved file to read back.
     */
    public static final String SAVED_STENCILS = "savedStencils";
    public static final String STENCIL = "stencil";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String HIDE = "hide";
    public static final String STENCIL_CODE = "stencilCode";
    public static final String COLOR = "color";

    /**
     * Built on first use by getXmlReader and then reused for every later read through this
     * instance.
     */
    private XmlReader xmlReader;

    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
            throws XMLStreamException {
        final Collection<Object> nodes = project.getDataTreeNodes("saved_stencils");
        // A null or empty node collection still produces an empty savedStencils element, so the
        // section is present in every output.
        if ((nodes != null) && !nodes.isEmpty()) {
            writer.writeStartElement(SAVED_STENCILS);
            xmlSavedStencil(nodes, writer);
            writer.writeEndElement();
        } else {
            writer.writeEmptyElement(SAVED_STENCILS);
        }
    }

    /**
     * Called once for the top-level nodes and again for each stencil's values, so nested DataTrees
     * become nested stencil elements at deeper indentation.
     */
    private void xmlSavedStencil(Collection<Object> nodes, XMLSimpleStreamWriter writer) throws XMLStreamException {
        // Returning before incrementIndent keeps the increment and decrement of indentation
        // paired.
        if ((nodes == null) || nodes.isEmpty()) {
            return;
        }
        writer.incrementIndent();
        for (Object node : nodes) {
            // Values that are not DataTrees, such as the item fields met during recursion, produce
            // no stencil element.
            if (!(node instanceof DataTree)) {
                continue;
            }
            DataTree savedStencil = (DataTree)node;
            String id = savedStencil.getName();
            // Items are looked up under the same names the reader registers, so each one reads
            // back into the same key.
            Item itemName = (Item)savedStencil.get(NAME, true);
            Item itemHide = (Item)savedStencil.get(HIDE, true);
            Item itemStencilCode = (Item)savedStencil.get(STENCIL_CODE, true);
            Item itemColor = (Item)savedStencil.get(COLOR, true);

            // The id attribute must be written before writeNewline and the child elements, since
            // attributes belong to the start tag.
            writer.writeStartElementNoNewline(STENCIL);
            writer.writeAttribute(ID, id);
            writer.writeNewline();
            writer.incrementIndent();
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemName);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemHide);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemStencilCode);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemColor);

            // Only DataTree values among these produce output, so each nested stencil is written
            // inside this one before its end tag.
            xmlSavedStencil(savedStencil.allValues(), writer);
            writer.decrementIndent();
            writer.writeEndElement();
        }
        writer.decrementIndent();
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader)
            throws XMLStreamException {
        // Checks, only when assertions are enabled, that the reader sits on the savedStencils
        // element.
        assert SAVED_STENCILS.compareTo(reader.getLocalName()) == 0;
        getXmlReader().xml2fdb(project, reader,
            project.getDatatree()
                .putDataTree("saved_stencils"));
    }

    private XmlReader getXmlReader() {
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }

    /**
     * Builds two levels: the outer reader for savedStencils sends each stencil child to
     * stencilReader. stencilReader then uses its own inner reader and stencilMap for the name,
     * hide, stencilCode, color and nested stencil children.
     */
    private XmlReader createXmlReader() {
        XmlReader<DataTree> stencilReader = new AbstractXmlReader<DataTree>(true) {
            private Map<String, XmlReader<DataTree>> stencilMap = new HashMap<String, XmlReader<DataTree>>();
            private SimpleXmlReader<DataTree> savedStencilsReader = new SimpleXmlReader<>(
                STENCIL, stencilMap, true);

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                    DataTree parentDataTree)
                    throws XMLStreamException {
                assert STENCIL.compareTo(reader.getLocalName()) == 0;
                // These readers are registered again on every stencil call; put with the same key
                // replaces the earlier entry, so the map holds one reader per name.
                stencilMap.put(NAME, new AbstractXmlReader<DataTree>(true) {
                    @Override
                    public void xml2fdb(Project project, XMLStreamReader reader,
                            DataTree savedStencilDataTree)
                            throws XMLStreamException {
                        assert NAME.compareTo(reader.getLocalName()) == 0;
                        Map<String, String> attributes = getAttributes(reader);
                        // An item is stored only if the next event is character data; an element
                        // with no text leaves no item in the tree.
                        if (reader.next() == XMLStreamConstants.CHARACTERS) {
                            ItemElementWriters.getInstance().writeItem(savedStencilDataTree,
                                attributes,
                                NAME,
                                new Item(reader.getText()));
                        }
                    }
                });
                stencilMap.put(HIDE, new AbstractXmlReader<DataTree>(true) {
                    @Override
                    public void xml2fdb(Project project, XMLStreamReader reader,
                            DataTree savedStencilDataTree)
                            throws XMLStreamException {
                        assert HIDE.compareTo(reader.getLocalName()) == 0;
                        Map<String, String> attributes = getAttributes(reader);
                        if (reader.next() == XMLStreamConstants.CHARACTERS) {
                            ItemElementWriters.getInstance().writeItem(savedStencilDataTree,
                                attributes,
                                HIDE,
                                new Item(Boolean.parseBoolean(reader.getText())));
                        }
                    }
                });
                stencilMap.put(STENCIL_CODE, new AbstractXmlReader<DataTree>(true) {
                    @Override
                    public void xml2fdb(Project project, XMLStreamReader reader,
                            DataTree savedStencilDataTree)
                            throws XMLStreamException {
                        assert STENCIL_CODE.compareTo(reader.getLocalName()) == 0;
                        Map<String, String> attributes = getAttributes(reader);
                        if (reader.next() == XMLStreamConstants.CHARACTERS) {
                            ItemElementWriters.getInstance().writeItem(savedStencilDataTree,
                                attributes,
                                STENCIL_CODE,
                                new Item(Short.parseShort(reader.getText())));
                        }
                    }
                });
                stencilMap.put(COLOR, new AbstractXmlReader<DataTree>(true) {
                    @Override
                    public void xml2fdb(Project project, XMLStreamReader reader,
                            DataTree savedStencilDataTree)
                            throws XMLStreamException {
                        assert COLOR.compareTo(reader.getLocalName()) == 0;
                        Map<String, String> attributes = getAttributes(reader);
                        if (reader.next() == XMLStreamConstants.CHARACTERS) {
                            ItemElementWriters.getInstance().writeItem(savedStencilDataTree,
                                attributes,
                                COLOR,
                                new Item(Integer.parseInt(reader.getText())));
                        }
                    }
                });
                // A stencil nested inside a stencil is read into a child of the enclosing
                // stencil's tree, recreating the nesting that xmlSavedStencil writes.
                stencilMap.put(STENCIL, new AbstractXmlReader<DataTree>(false) {
                    @Override
                    public void xml2fdb(Project project, XMLStreamReader reader,
                            DataTree childDataTree)
                            throws XMLStreamException {
                        doXml2Fdb(project, reader, childDataTree);
                    }
                });
                // readers registered, now read this stencil
                doXml2Fdb(project, reader, parentDataTree);
            }

            private void doXml2Fdb(Project project, XMLStreamReader reader,
                    DataTree dataTree) throws XMLStreamException {
                assert STENCIL.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);
                // The id attribute becomes the key of the new child tree, so two stencils with the
                // same id at one level are both passed to putDataTree under that key.
                String id = attributes.get(ID);
                DataTree stencil = dataTree.putDataTree(id);
                savedStencilsReader.xml2fdb(project, reader, stencil);
            }
        };

        // Top-level map: the savedStencils reader knows only the stencil child, and stencilReader
        // handles everything below it.
        Map<String, XmlReader<DataTree>> ssMap = new HashMap<String, XmlReader<DataTree>>();
        ssMap.put(STENCIL, stencilReader);
        SimpleXmlReader<DataTree> savedStencilsReader = new SimpleXmlReader<>(
            SAVED_STENCILS, ssMap, true);
        return savedStencilsReader;
    }
}

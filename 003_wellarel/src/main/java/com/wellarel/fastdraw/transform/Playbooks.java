/*
 * Converts the project's playbooks subtree to XML and back. On writing, an optional defaultStyle
 * item comes first; then each playbook subtree becomes a playbook element with its id, seven
 * metadata children and a chapters block produced by a shared PlaybookChapters. On reading, a
 * SimpleXmlReader for the playbooks element dispatches defaultStyle and playbook children. Each
 * playbook gets a subtree named by its id attribute, which per-element readers fill, and the same
 * PlaybookChapters reads its chapters after setPlaybook points it at that subtree.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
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

class Playbooks extends TransformProjectBase {
    public static final String PLAYBOOKS  = "playbooks";
    public static final String DEFAULT_STYLE = "defaultStyle";
    public static final String PLAYBOOK = "playbook";
    public static final String ID = "id";
    public static final String TITLE  = "title";
    public static final String CREATED  = "created";
    public static final String MODIFIED  = "modified";
    public static final String SEASON  = "season";
    public static final String SORT  = "sort";
    public static final String PATH = "path";
    public static final String STYLE_ID = "styleId";
    
    /* The playbook's chapters */
    private PlaybookChapters chapters = new PlaybookChapters();
    /**
     * Created by getXmlReader on first use and kept for later reads.
     */
    private XmlReader xmlReader;
    
    public Playbooks() {
        
    }

    /**
     * Writes the playbooks element from the project's playbooks subtree; playbooks appear in the
     * iteration order of the node collection.
     */
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
            throws XMLStreamException {
        // Get playbooks
        Collection<Object> nodes = project.getDataTreeNodes(PLAYBOOKS);
        // A missing or empty playbooks subtree still yields an empty playbooks element rather than
        // no element at all.
        if (nodes == null || nodes.isEmpty()) {
            // Weird but ok make it persistent.
            writer.writeEmptyElement(PLAYBOOKS);
            return;
        }
        writer.writeStartElement(PLAYBOOKS);
        writer.incrementIndent();

        // defaultStyle is read as an item on the playbooks subtree itself and is written once,
        // before any playbook element.
        DataTree dataTree = project.getDatatree().getDataTree(PLAYBOOKS);
        Item itemDefaultStyle = (Item)dataTree.get(DEFAULT_STYLE, true);
        if (itemDefaultStyle != null) {
            // Also echoes the style value to standard output on every write.
            System.out.println("DefaultStyle=" + itemDefaultStyle.getData());
            ItemElementWriters.getInstance().writeSimpleElement(writer, 
                    itemDefaultStyle);
        }

        // OK, process all playbooks
        for (Object node : nodes) {
            // Only subtrees become playbook elements; other node values in the collection are
            // skipped.
            if (!(node instanceof DataTree)) {
                continue;
            }
            DataTree playbook = (DataTree) node;
            // The subtree name becomes the id attribute, which the reader's doPreProcess turns
            // back into the subtree name.
            String id = playbook.getName();
            Item itemTitle = (Item) playbook.get(TITLE, true);
            Item itemCreated = (Item) playbook.get(CREATED, true);
            Item itemModified = (Item) playbook.get(MODIFIED, true);
            Item itemSeason = (Item) playbook.get(SEASON, true);
            Item itemSort = (Item) playbook.get(SORT, true);
            Item itemPath = (Item) playbook.get(PATH, true);
            Item itemStyleId = (Item) playbook.get(STYLE_ID, true);

            // Stream playbook file as playbook and chapters.
            writer.writeStartElementNoNewline(PLAYBOOK);
            writer.writeAttribute(ID, id);
            writer.writeNewline();
            writer.incrementIndent();

            // The order is fixed: title, created, modified, season, sort, path, styleId. There is
            // no presence check, so each call receives whatever get returned.
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemTitle);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemCreated);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemModified);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemSeason);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemSort);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemPath);
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemStyleId);

            // The shared chapters object must be pointed at this playbook before writing, or it
            // would emit the previous playbook's chapters.
            chapters.setPlaybook(playbook);
            chapters.fdb2xml(project, writer);

            // Restores the indent raised for this playbook before closing its element.
            writer.decrementIndent();
            writer.writeEndElement();
        }

        writer.decrementIndent();
        writer.writeEndElement();
    }

    /**
     * Gets or creates the playbooks subtree in the project tree and reads into it; the reader must
     * be on the playbooks start element.
     */
    public void xml2fdb(Project project, XMLStreamReader reader)
            throws XMLStreamException {
        assert PLAYBOOKS.compareTo(reader.getLocalName()) == 0;
        getXmlReader().xml2fdb(project, reader, 
                project.getDatatree().putDataTree(PLAYBOOKS));
    }
    
    private XmlReader getXmlReader() {
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }
    
    /**
     * Top-level reader for the playbooks element: defaultStyle and playbook children are
     * dispatched by element name.
     */
    private XmlReader createXmlReader() {
        Map<String, XmlReader<DataTree>> playbooksMap = new HashMap();
        // Sub element Reader
        playbooksMap.put(DEFAULT_STYLE, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) 
                    throws XMLStreamException {
                assert DEFAULT_STYLE.compareTo(reader.getLocalName()) == 0;
                // Attributes are captured before next(), since StAX exposes attributes only while
                // the reader is on the start element.
                Map<String, String> attributes = getAttributes(reader);
                // A value is stored only when a text event directly follows the start tag; an
                // empty defaultStyle element stores nothing.
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    ItemElementWriters.getInstance().writeItem(dataTree, attributes, 
                            DEFAULT_STYLE, new Item(reader.getText()));
                };
            }            
        });
        
        // Playbook Reader
        playbooksMap.put(PLAYBOOK, createPlaybookReader());
        
        // Reader
        SimpleXmlReader<DataTree> playbooksReader = 
                new SimpleXmlReader<DataTree>(PLAYBOOKS, playbooksMap, true);
        
        return playbooksReader;
    }


    /**
     * Reader for one playbook element: created and modified are stored as date items, season and
     * sort as integers, title, path and styleId as strings, and a chapters child goes to the
     * shared PlaybookChapters.
     */
    private XmlReader<DataTree> createPlaybookReader() {
        Map<String, XmlReader<DataTree>> playbookMap = new HashMap();

        // Sub element Reader
        playbookMap.put(TITLE, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        playbookDataTree, getAttributes(reader), TITLE);
            }
        });

        // Sub element Reader
        playbookMap.put(CREATED, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeDateItem(reader,
                        playbookDataTree, getAttributes(reader), CREATED);
            }
        });

        // Sub element Reader
        playbookMap.put(MODIFIED, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeDateItem(reader,
                        playbookDataTree, getAttributes(reader), MODIFIED);
            }
        });

        // Sub element Reader
        playbookMap.put(SEASON, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader,
                        playbookDataTree, getAttributes(reader), SEASON);
            }
        });

        // Sub element Reader
        playbookMap.put(SORT, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader,
                        playbookDataTree, getAttributes(reader), SORT);
            }
        });

        // Sub element Reader
        playbookMap.put(PATH, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        playbookDataTree, getAttributes(reader), PATH);
            }
        });

        // Sub element Reader
        playbookMap.put(STYLE_ID, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        playbookDataTree, getAttributes(reader), STYLE_ID);
            }
        });

        // Chapters Reader
        playbookMap.put(PlaybookChapters.CHAPTERS, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) 
                    throws XMLStreamException {
                // Binding first makes PlaybookChapters post-process the chapters into this
                // playbook's subtree.
                chapters.setPlaybook(playbookDataTree);
                chapters.xml2fdb(project, reader);
            }            
        });

        /* Complex Reader */
        ComplexXmlReader<DataTree, DataTree> playbooksReader = 
                new ComplexXmlReader<DataTree, DataTree>(PLAYBOOK, playbookMap, false) {
                    @Override
                    protected DataTree doPreProcess(Project project, XMLStreamReader reader, 
                            DataTree playbooksDataTree) throws XMLStreamException {
                        assert PLAYBOOK.compareTo(reader.getLocalName()) == 0;
                        Map<String, String> attributes = getAttributes(reader);
                        String id = attributes.get(ID);
                        // The id attribute names the playbook subtree, which becomes the target
                        // that every child reader above writes into.
                        DataTree playbookDataTree = playbooksDataTree.putDataTree(id);
                        return playbookDataTree;
                    }               
                };

        return playbooksReader;
    }
    
}

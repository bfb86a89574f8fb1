/*
 * Converts the chapters of one playbook DataTree to XML and back. In the playbook, a chapters item
 * holds an array of chapter names, and each name has its own subtree that carries a chapterType
 * class name. fdb2xml walks that array, picks a writer by the end of the type name and hands each
 * plain chapter's sections to a shared ChapterSections. xml2fdb runs a reader tree built on first
 * use: a chapters reader collects chapter and fastChapter subtrees into a scratch tree, and its
 * post-processing then moves them into the playbook and rebuilds the name arrays. setPlaybook must
 * be called before either direction, since both use the playbook field.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.ItemElementWriters;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class PlaybookChapters extends TransformProjectBase {
    /*
     * Chapter element and attribute names.
     */
    public static final String CHAPTERS  = "chapters";
    public static final String CHAPTER = "chapter";
    public static final String FAST_CHAPTER = "fastChapter";
    public static final String ID = "id";
    public static final String OPENED = "opened";
    public static final String TITLE = "title";
    public static final String STYLE_ID = "styleId";
    /**
     * Each chapter subtree stores a fully qualified class name under this key, and fdb2xml
     * compares only its ending.
     */
    private static final String CHAPTER_TYPE = "chapterType";
    private static final String PLAYBOOK_CHAPTER_TYPE = "PlaybookChapter";
    private static final String FAST_CHAPTER_TYPE = "FastChapter";
    /**
     * Element name written for a chapter whose subtree is missing or whose type matches neither
     * ending; createXmlReader registers no reader for it.
     */
    private static final String UNKNOWN_CHAPTER_TYPE = "UnknownChapter";
    /*
     * FastChapter parameter.
     */
    public static final String SEASON  = "season";
    public static final String SORT  = "sort";
    public static final String TEAM  = "team";
    public static final String SERIES  = "series";
    public static final String CATEGORY  = "category";
    public static final String BUILDING_BLOCK  = "buildingBlock";

    
    /*
     * The playbook tree to read.
     */
    private DataTree playbook;
    /**
     * One ChapterSections instance is reused for every plain chapter in both directions, and each
     * use first calls setChapter, so two uses must not overlap.
     */
    private ChapterSections sections = new ChapterSections();
    /**
     * Built by getXmlReader on the first xml2fdb call and reused by later calls.
     */
    private XmlReader xmlReader;
    
    /**
     * Sets the tree that both fdb2xml and xml2fdb work on; it stays set after the call, so an
     * owner can reuse one instance by resetting it for each playbook.
     */
    public void setPlaybook(DataTree playbook) {
        this.playbook = playbook;
    }
    
    /**
     * This transforms the playbook's chapters to xml. Each chapter is written
     * with its name as id attribute, according to its chapter type.
     */
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
            throws XMLStreamException {
        // Get Chapter list
        Item itemChapters = playbook != null ? (Item) playbook.get(CHAPTERS, true) : null;
        // A null playbook or a missing chapters item leaves the array null, which takes the same
        // empty-element branch as a zero-length array.
        String[] chapters = (itemChapters != null) ? (String[]) itemChapters
                .getData() : null;
        // Null and zero-length both end here with one empty chapters element; no start element is
        // opened and the indent is not touched.
        if (chapters == null || chapters.length == 0) {
            writer.writeEmptyElement(CHAPTERS);
            return;
        }
        writer.writeStartElement(CHAPTERS);
        writer.incrementIndent();

        // OK, process all chapters
        for (String name : chapters) {
            // Chapter subtrees sit beside the chapters item in the playbook, keyed by the names in
            // the array; a name without a subtree gives null and falls through to the unknown
            // branch.
            DataTree chapter = playbook.getDataTree(name);
            Item itemChapterType = chapter != null ? (Item)chapter.get(CHAPTER_TYPE, true) : null;
            String chapterType = (itemChapterType != null) ? (String)itemChapterType.getData() : null;
            // The readers store PlaybookChapter.class.getName(), i.e.
            // com.wellarel.fastdraw.playbook.PlaybookChapter, which ends with PlaybookChapter; a
            // type ending in FastChapter cannot also end with PlaybookChapter, so the order of the
            // two tests does not change the result.
            if (chapterType != null && chapterType.endsWith(PLAYBOOK_CHAPTER_TYPE)) {
                fdb2xmlChapter(chapter, writer);
            } else if (chapterType != null && chapterType.endsWith(FAST_CHAPTER_TYPE)) {
                fdb2xmlFastChapter(chapter, writer);
            } else {
                // Unknown chapters keep only their name as the id attribute and get no child
                // elements.
                writer.writeStartElementNoNewline(UNKNOWN_CHAPTER_TYPE);
                writer.writeAttribute(ID, name);
                writer.writeNewline();
                writer.writeEndElement();
            }
        }

        // Undoes the incrementIndent above before closing chapters, so the writer's indent level
        // is the same as on entry.
        writer.decrementIndent();
        writer.writeEndElement();
    }

    /**
     * Writes one fastChapter element whose id is the subtree's name, with children in a fixed
     * order: opened, title, styleId, then sort, season, team, series, category and buildingBlock.
     * The readers are keyed by element name.
     */
    public void fdb2xmlFastChapter(DataTree chapter, XMLSimpleStreamWriter writer)
            throws XMLStreamException {
        // Stream out fast chapter with its parameters.
        writer.writeStartElementNoNewline(FAST_CHAPTER);
        writer.writeAttribute(ID, chapter.getName());
        writer.writeNewline();
        writer.incrementIndent();

        // opened, styleId and buildingBlock are optional and skipped when absent; title and the
        // five filter values go to writeSimpleElement as returned by get.
        Item itemOpened = (Item) chapter.get(OPENED, true);
        Item itemTitle = (Item) chapter.get(TITLE, true);
        Item itemStyleId = (Item) chapter.get(STYLE_ID, true);
        if (itemOpened != null) {
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemOpened);
        }
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemTitle);
        if (itemStyleId != null) {
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemStyleId);
        }
        
        // FastChapter
        Item itemSort = (Item) chapter.get(SORT, true);
        Item itemSeason = (Item) chapter.get(SEASON, true);
        Item itemTeam = (Item) chapter.get(TEAM, true);
        Item itemSeries = (Item) chapter.get(SERIES, true);
        Item itemCategory = (Item) chapter.get(CATEGORY, true);
        Item itemBuildingBlock = (Item) chapter.get(BUILDING_BLOCK, true);
        
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemSort);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemSeason);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemTeam);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemSeries);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemCategory);
        if (itemBuildingBlock != null) {
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemBuildingBlock);
        }
        
        // Restores the indent before closing fastChapter so that the next sibling lines up with
        // this one.
        writer.decrementIndent();
        writer.writeEndElement();
    }

    /**
     * Writes a chapter element with the same header children as a fast chapter, then delegates the
     * chapter's sections to the shared ChapterSections.
     */
    public void fdb2xmlChapter(DataTree chapter, XMLSimpleStreamWriter writer)
            throws XMLStreamException {
        // Stream out chapter file as chapter and sections.
        writer.writeStartElementNoNewline(CHAPTER);
        writer.writeAttribute(ID, chapter.getName());
        writer.writeNewline();
        writer.incrementIndent();

        Item itemOpened = (Item) chapter.get(OPENED, true);
        Item itemTitle = (Item) chapter.get(TITLE, true);
        Item itemStyleId = (Item) chapter.get(STYLE_ID, true);
        if (itemOpened != null) {
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemOpened);
        }
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemTitle);
        if (itemStyleId != null) {
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemStyleId);
        }

        // setChapter must come first because ChapterSections works on the chapter held in its own
        // state; the project argument is passed as null here.
        sections.setChapter(chapter);
        sections.fdb2xml(null, writer);

        writer.decrementIndent();
        writer.writeEndElement();
    }

    /**
     * Expects the reader on the chapters start element (checked only with assertions enabled) and
     * fills the tree given to setPlaybook.
     */
    public void xml2fdb(Project project, XMLStreamReader reader)
            throws XMLStreamException {
        assert CHAPTERS.compareTo(reader.getLocalName()) == 0;
        getXmlReader().xml2fdb(project, reader, playbook);
    }

    private XmlReader getXmlReader() {
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }

    /**
     * Builds the reader for the chapters element: each chapter or fastChapter child goes to its
     * own reader, which adds a subtree to the scratch tree returned by doPreProcess.
     */
    private XmlReader createXmlReader() {
        Map<String, XmlReader<DataTree>> chaptersMap = new HashMap();

        chaptersMap.put(CHAPTER, createXmlChapterReader());
        chaptersMap.put(FAST_CHAPTER, createXmlFastChapterReader());

        ComplexXmlReader<DataTree, DataTree> chaptersReader = new ComplexXmlReader<DataTree, DataTree>(
                CHAPTERS, chaptersMap, true) {

            private DataTree playbookDataTree;

            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader,
                    DataTree playbookDataTree) throws XMLStreamException {
                this.playbookDataTree = playbookDataTree;
                // Chapters are read into a fresh tree rather than straight into the playbook, so
                // doPostProcess can flatten nested sections subtrees into the layout fdb2xml
                // walks.
                DataTree chapters = new DataTree();
                return chapters;
            }

            @Override
            protected void doPostProcess(Project project, XMLStreamReader reader,
                    DataTree chapters) {
              
                // Ids are collected in the scratch tree's iteration order; that order becomes the
                // chapters array and therefore the order in which chapters are written back out.
                List<String> chapterIds  = new ArrayList<String>();
                for (Object nodeChapter : chapters) {
                    if (!(nodeChapter instanceof DataTree)) {
                        continue;
                    }
                    DataTree chapter = (DataTree) nodeChapter;
                    String chapterId = chapter.getName();
                    chapterIds.add(chapterId);
                    /* Write section back to chapter */
                    DataTree sectionTrees = (DataTree) chapter.get("sections");
                    // When a sections subtree is present, each section subtree is moved up to sit
                    // directly under the chapter, and the subtree is replaced by an array of
                    // section names. Example: sections holding s1 and s2 becomes chapter children
                    // s1 and s2 plus sections = {"s1", "s2"}.
                    if (sectionTrees != null) {
                        List<String> sectionIds = new ArrayList<String>();
                        for (Object nodeSection : sectionTrees) {
                            if (!(nodeSection instanceof DataTree)) {
                                continue;
                            }
                            DataTree section = (DataTree) nodeSection;
                            String sectionId = section.getName();
                            sectionIds.add(sectionId);                            
                            chapter.putDataTree(section);
                        }
                        // The subtree is removed first so that the same key can then hold the name
                        // array.
                        chapter.remove("sections");
                        chapter.put("sections",  
                                (String[]) sectionIds.toArray(new String[sectionIds.size()]));
                    }
                    /* Add chapter to playbook */
                    playbook.putDataTree(chapter);
                }
                // Replaces any earlier chapters item with the ids in read order, e.g. {"intro",
                // "drills"}, the array that fdb2xml walks.
                playbook.put(CHAPTERS,  
                        (String[]) chapterIds.toArray(new String[chapterIds.size()]));
            }

        };

        return chaptersReader;
    }

    /* Playbook with Chapter container entry. wellarel specific playbook format */
    private XmlReader createXmlChapterReader() {
        Map<String, XmlReader<DataTree>> playbookMap = new HashMap();

        // Sub element Reader
        playbookMap.put(OPENED, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree chapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader,
                        chapterDataTree, getAttributes(reader), OPENED);
            }
        });
        
        // Sub element Reader
        playbookMap.put(TITLE, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree chapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        chapterDataTree, getAttributes(reader), TITLE);
            }
        });

        // Sub element Reader
        playbookMap.put(STYLE_ID, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree chapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        chapterDataTree, getAttributes(reader), STYLE_ID);
            }
        });

        // Sections Reader
        playbookMap.put("sections",
                new AbstractXmlReader<DataTree>(true) {

                    @Override
                    public void xml2fdb(Project project, XMLStreamReader reader,
                            DataTree chapterDataTree) throws XMLStreamException {
                        // Binding the shared sections object to this chapter before reading sends
                        // the section data into the right subtree.
                        sections.setChapter(chapterDataTree);
                        sections.xml2fdb(project, reader);
                    }
                });

        // create complex reader for current data tree 
        // Reader
        ComplexXmlReader<DataTree, DataTree> chapterReader = new ComplexXmlReader<DataTree, DataTree>(
                CHAPTER, playbookMap, false) {
            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader,
                    DataTree playbookChaptersDataTree) throws XMLStreamException {
                assert CHAPTER.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);
                String id = attributes.get(ID);
                // The id attribute names the new subtree inside the scratch chapters tree; that
                // name is what doPostProcess collects as the chapter id.
                DataTree chapterDataTree = playbookChaptersDataTree.putDataTree(id);
                // The XML has no type attribute, only the element name, so the type is stamped
                // here so that fdb2xml later sends this subtree to fdb2xmlChapter.
                chapterDataTree.put(CHAPTER_TYPE, PlaybookChapter.class.getName());
                return chapterDataTree;
            }
        };
        return chapterReader;
    }

    /* Playbook with FastChapter container entry. wellarel specific playbook format */
    private XmlReader createXmlFastChapterReader() {
        Map<String, XmlReader<DataTree>> playbookMap = new HashMap();

        // Sub element Reader
        playbookMap.put(OPENED, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader,
                        fastChapterDataTree, getAttributes(reader), OPENED);
            }
        });
        
        // Sub element Reader
        playbookMap.put(TITLE, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        fastChapterDataTree, getAttributes(reader), TITLE);
            }
        });

        // Sub element Reader
        playbookMap.put(STYLE_ID, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        fastChapterDataTree, getAttributes(reader), STYLE_ID);
            }
        });
        
        // Sort Reader
        playbookMap.put(SORT, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        fastChapterDataTree, getAttributes(reader), SORT);
            }
        });

        // Season Reader
        playbookMap.put(SEASON, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader,
                        fastChapterDataTree, getAttributes(reader), SEASON);
            }
        });
        
        // Team Reader
        playbookMap.put(TEAM, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        fastChapterDataTree, getAttributes(reader), TEAM);
            }
        });

        // Series Reader
        playbookMap.put(SERIES, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        fastChapterDataTree, getAttributes(reader), SERIES);
            }
        });
        
        // Category Reader
        playbookMap.put(CATEGORY, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader,
                        fastChapterDataTree, getAttributes(reader), CATEGORY);
            }
        });

        // Building block Reader
        playbookMap.put(BUILDING_BLOCK, new AbstractXmlReader<DataTree>(true) {            
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) 
                    throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader,
                        fastChapterDataTree, getAttributes(reader), BUILDING_BLOCK);
            }
        });

        // create complex reader for current data tree 
        // Reader
        ComplexXmlReader<DataTree, DataTree> chapterReader = new ComplexXmlReader<DataTree, DataTree>(
                FAST_CHAPTER, playbookMap, false) {
            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader,
                    DataTree playbookChaptersDataTree) throws XMLStreamException {
                assert FAST_CHAPTER.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);
                String id = attributes.get(ID);
                DataTree fastChapterDataTree = playbookChaptersDataTree.putDataTree(id);
                // Same as the plain chapter reader but typed FastChapter, so fdb2xml routes the
                // subtree to fdb2xmlFastChapter.
                fastChapterDataTree.put(CHAPTER_TYPE, FastChapter.class.getName());
                return fastChapterDataTree;
            }
        };
        return chapterReader;
    }
    

}

/*
 * Converts the chapters of one playbook between their DataTree form and XML, in both directions.
 * Writing reads the playbook's chapters item, a String array of chapter names, looks up each named
 * subtree and picks the element to write from the suffix of that subtree's chapterType. Ordinary
 * chapters hand their sections to a shared ChapterSections. Reading builds a reader tree once and
 * collects parsed chapters in a scratch DataTree, then moves them into the playbook together with
 * a rebuilt name array. Callers must call setPlaybook before either fdb2xml or xml2fdb, because
 * both directions use the playbook field.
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
  public static final String CHAPTERS   = "chapters";
  public static final String CHAPTER    = "chapter";
  public static final String FAST_CHAPTER = "fastChapter";

  public static final String ID         = "id";
  public static final String OPENED     = "opened";
  public static final String TITLE      = "title";
  public static final String STYLE_ID   = "styleId";


  /**
   * Key of the Item holding a chapter's type; the readers store a full class name there, and
   * fdb2xml matches it only by suffix.
   */
  private static final String CHAPTER_TYPE           = "chapterType";
  private static final String PLAYBOOK_CHAPTER_TYPE  = "PlaybookChapter";
  private static final String FAST_CHAPTER_TYPE  = "FastChapter";
  /**
   * Element written for a listed chapter whose type is missing or matches neither suffix; it
   * carries only the id, and the chapters reader built here maps no reader to it.
   */
  private static final String UNKNOWN_CHAPTER_TYPE  = "UnknownChapter";

  public static final String SEASON         = "season";
  public static final String SORT           = "sort";
  public static final String TEAM           = "team";
  public static final String SERIES         = "series";
  public static final String CATEGORY       = "category";
  public static final String BUILDING_BLOCK = "buildingBlock";

  /**
   * Playbook subtree being written or filled; set by setPlaybook and used by fdb2xml and by the
   * chapters reader's post-processing.
   */
  private DataTree          playbook;

  /**
   * One instance serves every chapter, so it is pointed at the current chapter with setChapter
   * before each call, both when writing and when reading.
   */
  private ChapterSections sections = new ChapterSections();

  /**
   * Built on the first read and reused for every later one.
   */
  private XmlReader      xmlReader;

  public void setPlaybook(DataTree playbook) {
    this.playbook = playbook;
  }
  @Override
  public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

    // A null playbook and a missing chapters item both lead to the empty chapters element written
    // below.
    Item itemChapters = playbook != null ? (Item) playbook.get(CHAPTERS, true) : null;
    String chapters[] = itemChapters != null
      ? (String[]) itemChapters.getData()
      : null;

    // An empty array is handled like a missing one, so both cases produce a single empty chapters
    // element.
    if ((chapters != null) && (chapters.length != 0)) {

      writer.writeStartElement(CHAPTERS);
      writer.incrementIndent();


      for (String name : chapters) {
        // Each name in the array names a sibling subtree of the playbook; a name with no such
        // subtree leaves chapterType null and falls through to the unknown branch.
        DataTree chapter = playbook.getDataTree(name);
        Item itemChapterType = chapter != null ? (Item) chapter.get(CHAPTER_TYPE, true) : null;
        String chapterType = itemChapterType != null
          ? (String) itemChapterType.getData()
          : null;

        // Suffix matching accepts the fully qualified class names the readers store:
        // com.wellarel.fastdraw.playbook.PlaybookChapter takes this branch, and a value ending in
        // FastChapter takes the next one.
        if ((chapterType != null) && (chapterType.endsWith(PLAYBOOK_CHAPTER_TYPE))) {
          fdb2xmlChapter(chapter, writer);
        } else if ((chapterType != null) && (chapterType.endsWith(FAST_CHAPTER_TYPE))) {
          fdb2xmlFastChapter(chapter, writer);
        } else {
          // The id is still written, so the entry stays visible in the XML even though none of its
          // content is.
          writer.writeStartElementNoNewline(UNKNOWN_CHAPTER_TYPE);
          writer.writeAttribute(ID, name);
          writer.writeNewline();
          writer.writeEndElement();
        }
      }

      writer.decrementIndent();
      writer.writeEndElement();
    } else {
      writer.writeEmptyElement(CHAPTERS);
    }


  }

  /**
   * Writes one fastChapter element whose id attribute is the subtree name, followed by its items
   * in a fixed order: opened, title, styleId, sort, season, team, series, category, buildingBlock.
   */
  public void fdb2xmlFastChapter(DataTree chapter, XMLSimpleStreamWriter writer) throws XMLStreamException {
    // Opening the tag without a newline lets the id attribute go onto the start tag before the
    // line break is written.
    writer.writeStartElementNoNewline(FAST_CHAPTER);
    writer.writeAttribute(ID, chapter.getName());
    writer.writeNewline();
    writer.incrementIndent();

    Item itemOpened        = (Item)   chapter.get(OPENED, true);
    Item itemTitle         = (Item)   chapter.get(TITLE, true);
    Item itemStyleId       = (Item)   chapter.get(STYLE_ID, true);

    // opened, styleId and buildingBlock are optional and skipped when absent; title and the five
    // classification items are passed to writeSimpleElement without a check.
    if (itemOpened != null) {
      ItemElementWriters.getInstance().writeSimpleElement(writer, itemOpened);
    }
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemTitle);
    if (itemStyleId != null) {
      ItemElementWriters.getInstance().writeSimpleElement(writer, itemStyleId);
    }

    Item itemSort          = (Item)   chapter.get(SORT, true);
    Item itemSeason        = (Item)   chapter.get(SEASON, true);
    Item itemTeam          = (Item)   chapter.get(TEAM, true);
    Item itemSeries        = (Item)   chapter.get(SERIES, true);
    Item itemCategory      = (Item)   chapter.get(CATEGORY, true);
    Item itemBuildingBlock = (Item)   chapter.get(BUILDING_BLOCK, true);

    ItemElementWriters.getInstance().writeSimpleElement(writer, itemSort);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemSeason);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemTeam);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemSeries);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemCategory);

    if (itemBuildingBlock != null) {
      ItemElementWriters.getInstance().writeSimpleElement(writer, itemBuildingBlock);
    }

    writer.decrementIndent();
    writer.writeEndElement();

  }

  /**
   * Writes one chapter element: the id attribute, an optional opened item, title and an optional
   * styleId, then the sections through the shared ChapterSections.
   */
  public void fdb2xmlChapter(DataTree chapter, XMLSimpleStreamWriter writer) throws XMLStreamException {
    writer.writeStartElementNoNewline(CHAPTER);
    writer.writeAttribute(ID, chapter.getName());
    writer.writeNewline();
    writer.incrementIndent();

    Item itemOpened        = (Item)   chapter.get(OPENED, true);
    Item itemTitle         = (Item)   chapter.get(TITLE, true);
    Item itemStyleId       = (Item)   chapter.get(STYLE_ID, true);

    if (itemOpened != null) {
      ItemElementWriters.getInstance().writeSimpleElement(writer, itemOpened);
    }
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemTitle);
    if (itemStyleId != null) {
      ItemElementWriters.getInstance().writeSimpleElement(writer, itemStyleId);
    }


    // The shared sections writer is pointed at this chapter first; the project argument is passed
    // as null here.
    sections.setChapter(chapter);
    sections.fdb2xml(null,writer);

    writer.decrementIndent();
    writer.writeEndElement();

  }



  @Override
  public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
    // The reader must be positioned on the chapters start element; the playbook field set by the
    // caller is the target handed down.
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
   * Builds the reader tree: a chapters reader whose children, keyed by element name, are the
   * chapter reader and the fastChapter reader.
   */
  private XmlReader createXmlReader() {
    Map<String, XmlReader<DataTree>> chaptersMap = new HashMap<String, XmlReader<DataTree>>();

    chaptersMap.put(CHAPTER, createXmlChapterReader());

    chaptersMap.put(FAST_CHAPTER, createXmlFastChapterReader());

    ComplexXmlReader<DataTree, DataTree> chaptersReader = new ComplexXmlReader<DataTree, DataTree>(CHAPTERS, chaptersMap, true) {
      private DataTree playbookDataTree;

      @Override
      protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {
        this.playbookDataTree = playbookDataTree;
        // Parsed chapters go into this scratch tree rather than straight into the playbook;
        // doPostProcess moves them across.
        DataTree chapters = new DataTree();
        return chapters;
      }

      @SuppressWarnings({"rawtypes", "unchecked"})
      @Override
      protected void doPostProcess(Project project, XMLStreamReader reader, DataTree chapters) {

        // Walks the parsed chapters, flattens their sections and rebuilds the list of chapter
        // names that fdb2xml reads.
        List<String> chapterIds = new ArrayList<String>();
        for (Object nodeChapter : chapters) {
          if (!(nodeChapter instanceof DataTree))
            continue;

          DataTree chapter = (DataTree) nodeChapter;
          String chapterId = chapter.getName();
          chapterIds.add(chapterId);

          // The sections reader leaves a nested sections subtree; each section is moved up to be a
          // direct child of the chapter, and sections becomes a String array of their names,
          // mirroring how chapters sit as a name array beside named subtrees.
          DataTree sectionTrees = (DataTree) chapter.get("sections");
          if (sectionTrees != null) {
            List<String> sectionIds = new ArrayList<String>();

            for (Object nodeSection : sectionTrees) {
              if (!(nodeSection instanceof DataTree))
                continue;

              DataTree section = (DataTree) nodeSection;
              String sectionId = section.getName();
              sectionIds.add(sectionId);
              chapter.putDataTree(section);
            }

            // The subtree is removed first so the same key can then hold the name array.
            chapter.remove("sections");
            chapter.put("sections", sectionIds.toArray(new String[sectionIds.size()]));
          }

          // Each chapter, flattened or not, becomes a direct child of the playbook under its own
          // name.
          playbook.putDataTree(chapter);
        }

        // Replaces the chapters item with the ids in the order the scratch tree yielded them; when
        // no chapter was parsed the array is empty, and fdb2xml writes that back as an empty
        // chapters element.
        playbook.put(CHAPTERS, chapterIds.toArray(new String[chapterIds.size()]));
      }
    };

    return chaptersReader;
  }


  /**
   * Reader for a chapter element: opened is stored as a boolean, title and styleId as strings, and
   * a sections child is handed to the shared ChapterSections.
   */
  private XmlReader createXmlChapterReader() {
    Map<String, XmlReader<DataTree>> playbookMap = new HashMap<String, XmlReader<DataTree>>();

    playbookMap.put(OPENED, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree chapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeBooleanItem(reader, chapterDataTree, getAttributes(reader), OPENED);

      }
    });

    playbookMap.put(TITLE, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree chapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, chapterDataTree, getAttributes(reader), TITLE);

      }
    });

    playbookMap.put(STYLE_ID, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree chapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, chapterDataTree, getAttributes(reader), STYLE_ID);

      }
    });

    playbookMap.put("sections", new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree chapterDataTree) throws XMLStreamException {
        // Targets the chapter currently being read, so its sections land under it.
        sections.setChapter(chapterDataTree);
        sections.xml2fdb(project, reader);

      }
    });




    ComplexXmlReader<DataTree, DataTree> chapterReader = new ComplexXmlReader<DataTree, DataTree>(CHAPTER, playbookMap, false) {

      @Override
      protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree playbookChaptersDataTree) throws XMLStreamException {
        assert CHAPTER.compareTo(reader.getLocalName()) == 0;

        // Creates the chapter subtree in the scratch tree under its id attribute and tags it with
        // the PlaybookChapter class name, which fdb2xml later matches by suffix.
        Map<String, String> attributes = getAttributes(reader);
        String id = attributes.get(ID);
        DataTree chapterDataTree = playbookChaptersDataTree.putDataTree(id);
        chapterDataTree.put(CHAPTER_TYPE, PlaybookChapter.class.getName());
        return chapterDataTree;
      }
    };

    return chapterReader;
  }


  /**
   * Reader for a fastChapter element: it has the same common fields as a chapter plus the
   * classification items, with season parsed as an integer, buildingBlock as a boolean, and sort,
   * team, series and category as strings; it has no sections child.
   */
  private XmlReader createXmlFastChapterReader() {
    Map<String, XmlReader<DataTree>> playbookMap = new HashMap<String, XmlReader<DataTree>>();

    playbookMap.put(OPENED, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeBooleanItem(reader, fastChapterDataTree, getAttributes(reader), OPENED);

      }
    });

    playbookMap.put(TITLE, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, fastChapterDataTree, getAttributes(reader), TITLE);

      }
    });

    playbookMap.put(STYLE_ID, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, fastChapterDataTree, getAttributes(reader), STYLE_ID);

      }
    });

    playbookMap.put(SORT, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, fastChapterDataTree, getAttributes(reader), SORT);

      }
    });


    playbookMap.put(SEASON, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeIntegerItem(reader, fastChapterDataTree, getAttributes(reader), SEASON);

      }
    });

    playbookMap.put(TEAM, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, fastChapterDataTree, getAttributes(reader), TEAM);

      }
    });


    playbookMap.put(SERIES, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, fastChapterDataTree, getAttributes(reader), SERIES);

      }
    });

    playbookMap.put(CATEGORY, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, fastChapterDataTree, getAttributes(reader), CATEGORY);

      }
    });

    playbookMap.put(BUILDING_BLOCK, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree fastChapterDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeBooleanItem(reader, fastChapterDataTree, getAttributes(reader), BUILDING_BLOCK);

      }
    });



    ComplexXmlReader<DataTree, DataTree> chapterReader = new ComplexXmlReader<DataTree, DataTree>(FAST_CHAPTER, playbookMap, false) {

      @Override
      protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree playbookChaptersDataTree) throws XMLStreamException {
        assert FAST_CHAPTER.compareTo(reader.getLocalName()) == 0;

        Map<String, String> attributes = getAttributes(reader);
        String id = attributes.get(ID);
        // Tagged with the FastChapter class name, so writing it back takes the fastChapter branch.
        DataTree fastChapterDataTree = playbookChaptersDataTree.putDataTree(id);
        fastChapterDataTree.put(CHAPTER_TYPE, FastChapter.class.getName());
        return fastChapterDataTree;
      }
    };

    return chapterReader;
  }


}

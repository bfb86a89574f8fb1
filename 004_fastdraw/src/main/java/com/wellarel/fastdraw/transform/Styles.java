/*
 * Converts the project's print style settings between the in-memory data tree and XML, in both
 * directions. Writing walks the styles tree, emits a version element, then one printStyle element
 * per child tree, and hands each setting to a writer looked up by the setting's name. Reading
 * builds a nested set of element readers keyed by XML local name, once per instance, and fills a
 * styles tree: print styles become child trees named by their id attribute, with fonts and colors
 * as further nested trees. The nested classes hold the element, attribute and key names that both
 * directions share.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.ElementWriter;
import com.wellarel.fastdraw.transform.ElementWriters.ItemElementWriters;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Both directions use the same string constants, so renaming one changes the XML element or
 * attribute and the data tree key together. XML written under the old name would then no longer
 * read back into the same keys.
 */
class Styles extends TransformProjectBase
{
    /**
     * STYLES is both the root element name and the key of the styles tree in the project's data
     * tree.
     */
    public static final String STYLES = "styles";
    /**
     * Name of the version child element, and the key of the version item inside the styles tree.
     */
    public static final String VERSION = "version";
    /**
     * Element name for one print style; each one maps to a child tree of the styles tree.
     */
    public static final String PRINT_STYLE = "printStyle";

    /**
     * Keys for two string settings of a print style, read like the other string settings in
     * createPrintStyleReader.
     */
    public static class PrintStyleNameGroup
    {
        public static final String PARENT_STYLE = "parentStyle";         public static final String NAME = "name";   
                                                                         
    }

    /**
     * Child element names of printStyle, which double as keys in each print style's tree, plus the
     * id attribute.
     */
    public static class PrintStyle
    {
        /**
         * id is written and read as an attribute of the printStyle element, not as a child
         * element, and carries the name of the style's tree.
         */
        public static final String ID                      = "id"; 
        /**
         * fonts and colors name nested trees rather than single values, and each has its own
         * composite reader.
         */
        public static final String FONTS                   = "fonts";
        public static final String COLORS                  = "colors";
        public static final String TEMPLATE                = "template";
        public static final String COLUMNS                 = "columns";
        /**
         * After reading, the rows item may hold either a String or an Integer; see the rows reader
         * below.
         */
        public static final String ROWS                    = "rows";
        public static final String COACHING_POINTS         = "coachingPoints";
        public static final String PLAY_PER_PAGE           = "playPerPage";
        public static final String PLAY_PER_LINE           = "playPerLine";
        public static final String PRINT_BLANK_FRAMES      = "printBlankFrames"; 
        public static final String ORPHAN_LINE_CONTROL     = "orphanLineControl";
        public static final String ORPHAN_CONTROL          = "orphanControl";
        public static final String TOC_COVER               = "tocCover";
        public static final String CHAPTER_COVER           = "chapterCover";
        public static final String CHAPTER_TOC             = "chapterToc";
        public static final String ODD_COVER               = "oddCover";
        public static final String FIELD_COLOR             = "fieldColor";
        public static final String FRAME_DESCRIPTION       = "frameDescription";
        public static final String CUSTOM_LABEL_AS_PLAY_NAME = "customLabelAsPlayName";
        public static final String LINE_OF_SCRIMMAGE       = "lineOfScrimmage";
        public static final String INCLUDE_HEADER_FOOTER   = "includeHeaderFooter";
        public static final String FIRST_ROW_STYLE         = "firstRowStyle";
        public static final String PAGE_TITLE              = "pageTitle";
        public static final String PAGE_SUBTITLE           = "pageSubtitle";
        public static final String PLAY_TITLE              = "playTitle";
        public static final String PLAY_SUBTITLE           = "playSubtitle";
        public static final String INNER_TOP_LEFT          = "innerTopLeft";
        public static final String INNER_TOP_RIGHT         = "innerTopRight";
        public static final String INNER_BOTTOM_LEFT       = "innerBottomLeft";
        public static final String INNER_BOTTOM_RIGHT      = "innerBottomRight";
        public static final String OUTER_TOP_LEFT          = "outerTopLeft";
        public static final String OUTER_TOP_RIGHT         = "outerTopRight";
        public static final String OUTER_BOTTOM_LEFT       = "outerBottomLeft";
        public static final String OUTER_BOTTOM_RIGHT      = "outerBottomRight";
        public static final String LOGO_LOCATIONS          = "logoLocations";
        public static final String NOTICE_LOCATIONS        = "noticeLocations";
        public static final String PLAYBOOK_NAME_LOCATIONS = "playbookNameLocations";
        public static final String PAGE_NUMBER_LOCATIONS   = "pageNumberLocations";
        
    }

    /**
     * Element names inside a font element, plus the font element itself and its name attribute.
     */
    public static class Font
    {
        /**
         * font is the element name; NAME is its attribute, whose value becomes the key of the
         * per-font tree.
         */
        public static final String FONT         = "font";
        public static final String NAME         = "name";
        public static final String FAMILY       = "family";
        /**
         * Size and the three spacing settings are read through the float helper, the others
         * through the string, boolean or integer helpers.
         */
        public static final String SIZE         = "size";
        public static final String BOLD         = "bold";
        public static final String ITALIC       = "italic";
        public static final String UNDERLINE    = "underline";
        public static final String CHARACTER_SPACING = "characterspacing";
        public static final String WORD_SPACING = "wordspacing";
        public static final String LINE_SPACING = "linespacing";
        public static final String SCALABLE     = "scalable";
        public static final String HIDDEN       = "hidden";
        /**
         * Shares the string "color" with Color.COLOR, but the two live in different reader maps,
         * so they do not clash.
         */
        public static final String COLOR        = "color";
    }

    /**
     * Element and attribute names used inside a colors element.
     */
    public static class Color
    {
        public static final String COLOR = "color";
        /**
         * The attribute whose value becomes the key of each color item, in place of the element
         * name.
         */
        public static final String NAME       = "name";

    }

    
    /**
     * Supplies the element writer for each setting by name during writing; a setting with no
     * registered writer is left out of the XML.
     */
    private PrintStyleWriters printStyleWriters = new PrintStyleWriters();
    
    /**
     * Writes the styles tree as XML. The output shape is a styles element holding a version
     * element first, then one printStyle element with an id attribute for each print style tree,
     * each holding its settings.
     */
    public void fdb2xml(final Project project, final XMLSimpleStreamWriter writer) throws XMLStreamException
    {
        // Nodes are fetched through the project by the styles key; they are iterated below to find
        // the print style trees.
        final Collection<Object> nodes = project.getDataTreeNodes(STYLES);
        // A missing or empty styles collection is written as a single empty styles element with no
        // version child.
        if ((nodes == null) || (nodes.isEmpty()))
        {
            writer.writeEmptyElement(STYLES);
        } 
        else
        {
            // The version is taken from the styles tree itself. The loop below never writes it,
            // because it only handles DataTree nodes and the version is cast to an Item here.
            final DataTree dataTree = project.getDatatree().getDataTree(STYLES);
            // The cast assumes that whatever is stored under the version key is an Item; any other
            // type throws ClassCastException.
            Item itemVersion = (Item)dataTree.get(VERSION);
            if (null == itemVersion)
            {
                // make up one
                itemVersion = new Item(Integer.valueOf(0));
                // The made-up item is named so the element writer emits a version element. It only
                // feeds this output and is not stored back into the tree.
                itemVersion.setName(VERSION);
            }
            // Every incrementIndent in this method is paired with a decrementIndent before the
            // matching end element. An unbalanced pair would shift the indentation of everything
            // written after this section.
            writer.writeStartElement(STYLES);  // <styles>
            writer.incrementIndent();

            // In the non-empty branch, version is always the first child of styles, ahead of any
            // printStyle.
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemVersion); // <version>0</version>
            
            // Only DataTree nodes become printStyle elements; Item and other nodes at this level
            // are passed over without output.
            for(final Object node: nodes)
            {
                if (node instanceof DataTree)
                {
                    final DataTree style = (DataTree)node;
                    
                    // The start tag is written without a trailing newline so the id attribute can
                    // still be attached to it. The newline is written only once the attribute is
                    // in place.
                    writer.writeStartElementNoNewline(PRINT_STYLE);  // <printStyle>
                    // The tree's own name becomes the id attribute, and the reader later names the
                    // recreated child tree after that attribute, so both sides must keep using
                    // PrintStyle.ID.
                    writer.writeAttribute(PrintStyle.ID, style.getName());
                    writer.writeNewline();
                    writer.incrementIndent();
                    
                    // Settings are written in the order allValues returns them. Items (single
                    // values) and DataTrees (such as fonts and colors) are both looked up by their
                    // name.
                    final Collection<Object> printStyleNodes = style.allValues();
                    for (final Object printStyleNode : printStyleNodes)
                    {
                        // Stays null for a node that is neither an Item nor a DataTree, and that
                        // null is then passed to the writer lookup.
                        String elementWriterName = null;
                        if (printStyleNode instanceof Item)
                        {
                            elementWriterName = ((Item)printStyleNode).getName();
                        }
                        else if (printStyleNode instanceof DataTree)
                        {
                            elementWriterName = ((DataTree)printStyleNode).getName(); 
                        }
                        // A node whose name has no registered writer is skipped, so a setting only
                        // reaches the XML if PrintStyleWriters knows its name.
                        final ElementWriter printStyleWriter = printStyleWriters.getPrintStyleWriter(elementWriterName);
                        if (printStyleWriter != null)
                        {
                            printStyleWriter.writeElement(writer, printStyleNode);
                        }
                    }
                    
                    // Indentation is restored before the end tag so that the closing printStyle
                    // tag lines up with its start tag.
                    writer.decrementIndent();
                    writer.writeEndElement();  // </printStyle>
                }
            }
            // Closes the indentation opened for styles and then the element itself, in the same
            // order as for each printStyle.
            writer.decrementIndent();
            writer.writeEndElement(); // </styles>
        }
    }



    /**
     * Reads a styles element into the styles tree obtained from the project's data tree, using the
     * reader hierarchy built on the first call. The stream reader must be positioned on the styles
     * start element.
     */
    public void xml2fdb(final Project project, final XMLStreamReader reader) throws XMLStreamException
    {
        // This check only runs when assertions are enabled; otherwise a reader on another element
        // is passed on unchecked.
        assert(STYLES.compareTo(reader.getLocalName()) == 0);
        // putDataTree supplies the tree that the top-level readers write into; the version item
        // and every printStyle child tree land under it.
        getXmlReader().xml2fdb(project, reader, project.getDatatree().putDataTree(STYLES));
    }

    
    /**
     * Cached reader hierarchy; null until the first xml2fdb call builds it.
     */
    private XmlReader xmlReader;
    /**
     * Builds the reader tree on first use and returns the same instance afterwards, so the
     * anonymous readers are created once per Styles object rather than once per file read.
     */
    private XmlReader getXmlReader()
    {
        if (null == xmlReader)
        {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }
    
    /**
     * Top of the reader hierarchy: a SimpleXmlReader for styles whose map dispatches the version
     * child and each printStyle child by local name.
     */
    private XmlReader createXmlReader()
    {
        // Keys are child element local names; each value reads one child element into the styles
        // tree.
        final Map<String, XmlReader<DataTree>> stylesMap = new HashMap<String, XmlReader<DataTree>>();

        // Version is parsed here directly rather than through one of the typed ItemElementWriters
        // helpers.
        stylesMap.put(VERSION, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree dataTree) throws XMLStreamException
                    {
                        assert(VERSION.compareTo(reader.getLocalName()) == 0);
                        // Attributes must be taken before next() moves the cursor, because StAX
                        // only exposes attributes while positioned on a start element.
                        final Map<String, String> attributes = getAttributes(reader);
                        // For <version>3</version> the next event is CHARACTERS, and an Item
                        // holding 3 is stored under version. For an empty version element the next
                        // event is END_ELEMENT, and nothing is stored.
                        if (reader.next() == XMLStreamConstants.CHARACTERS)
                        {
                            // Integer.parseInt throws NumberFormatException for text that is not a
                            // plain integer, including text with surrounding whitespace, and that
                            // exception is not caught here.
                            ItemElementWriters.getInstance().writeItem(
                                dataTree, 
                                attributes, 
                                VERSION, 
                                new Item(Integer.parseInt(reader.getText())));
                        }
                    }
                });
                        
        // Every printStyle child is handed to the same composite reader, which places each
        // element's settings in a child tree chosen from its id.
        stylesMap.put(PRINT_STYLE, createPrintStyleReader());
        
        // The STYLES name ties this reader to the styles element that xml2fdb is positioned on.
        final SimpleXmlReader<DataTree> stylesReader = new SimpleXmlReader<DataTree>(STYLES, stylesMap, true);
        
        return stylesReader;
    }

    /**
     * Builds the reader for one printStyle element: a map of per-setting readers plus a
     * pre-processing step that picks the target tree from the id attribute. Each setting reader
     * stores its element under the constant that names it, so the XML element name and the tree
     * key are the same string.
     */
    private XmlReader createPrintStyleReader()
    {
        final Map<String, XmlReader<DataTree>> printStyleMap = new HashMap<String, XmlReader<DataTree>>();
        // name and parentStyle are both passed to the shared string helper.
        printStyleMap.put(PrintStyleNameGroup.NAME,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyleNameGroup.NAME);
                              }
                          });
        
        printStyleMap.put(PrintStyleNameGroup.PARENT_STYLE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyleNameGroup.PARENT_STYLE);
                              }
                          });

        // Each entry below differs only in its key and in which typed helper it calls: string,
        // integer or boolean. That choice decides which reading path the setting's text goes
        // through.
        printStyleMap.put(PrintStyle.TEMPLATE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.TEMPLATE);
                              }
                          });

        // columns goes through the integer helper, unlike rows, which has its own reader below to
        // handle negative values.
        printStyleMap.put(PrintStyle.COLUMNS,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeIntegerItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.COLUMNS);
                              }
                          });

        // From here through includeHeaderFooter, each setting is read with the boolean helper.
        printStyleMap.put(PrintStyle.COACHING_POINTS,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.COACHING_POINTS);
                              }
                          });

        printStyleMap.put(PrintStyle.PLAY_PER_PAGE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PLAY_PER_PAGE);
                              }
                          });

        printStyleMap.put(PrintStyle.PLAY_PER_LINE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PLAY_PER_LINE);
                              }
                          });

        printStyleMap.put(PrintStyle.PRINT_BLANK_FRAMES,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PRINT_BLANK_FRAMES);
                              }
                          });

        printStyleMap.put(PrintStyle.ORPHAN_LINE_CONTROL,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.ORPHAN_LINE_CONTROL);
                              }
                          });

        printStyleMap.put(PrintStyle.ORPHAN_CONTROL,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.ORPHAN_CONTROL);
                              }
                          });

        printStyleMap.put(PrintStyle.TOC_COVER,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.TOC_COVER);
                              }
                          });

        printStyleMap.put(PrintStyle.CHAPTER_COVER,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.CHAPTER_COVER);
                              }
                          });
        
        printStyleMap.put(PrintStyle.CHAPTER_TOC,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.CHAPTER_TOC);
                              }
                          });

        printStyleMap.put(PrintStyle.ODD_COVER,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.ODD_COVER);
                              }
                          });

        // fieldColor goes through the boolean helper like its neighbours, not the integer helper
        // used for colors.
        printStyleMap.put(PrintStyle.FIELD_COLOR,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.FIELD_COLOR);
                              }
                          });

        printStyleMap.put(PrintStyle.FRAME_DESCRIPTION,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.FRAME_DESCRIPTION);
                              }
                          });

        printStyleMap.put(PrintStyle.CUSTOM_LABEL_AS_PLAY_NAME,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.CUSTOM_LABEL_AS_PLAY_NAME);
                              }
                          });

        printStyleMap.put(PrintStyle.LINE_OF_SCRIMMAGE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.LINE_OF_SCRIMMAGE);
                              }
                          });

        printStyleMap.put(PrintStyle.INCLUDE_HEADER_FOOTER,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeBooleanItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.INCLUDE_HEADER_FOOTER);
                              }
                          });

        // From firstRowStyle through outerBottomRight, each setting goes through the string
        // helper.
        printStyleMap.put(PrintStyle.FIRST_ROW_STYLE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.FIRST_ROW_STYLE);
                              }
                          });

        printStyleMap.put(PrintStyle.PAGE_TITLE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PAGE_TITLE);
                              }
                          });

        printStyleMap.put(PrintStyle.PAGE_SUBTITLE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PAGE_SUBTITLE);
                              }
                          });

        printStyleMap.put(PrintStyle.PLAY_TITLE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PLAY_TITLE);
                              }
                          });

        printStyleMap.put(PrintStyle.PLAY_SUBTITLE,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PLAY_SUBTITLE);
                              }
                          });

        // The eight inner and outer corner positions are separate string settings, each keyed by
        // its own name.
        printStyleMap.put(PrintStyle.INNER_TOP_LEFT,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.INNER_TOP_LEFT);
                              }
                          });

        printStyleMap.put(PrintStyle.INNER_TOP_RIGHT,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.INNER_TOP_RIGHT);
                              }
                          });

        printStyleMap.put(PrintStyle.INNER_BOTTOM_LEFT,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.INNER_BOTTOM_LEFT);
                              }
                          });

        printStyleMap.put(PrintStyle.INNER_BOTTOM_RIGHT,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.INNER_BOTTOM_RIGHT);
                              }
                          });

        printStyleMap.put(PrintStyle.OUTER_TOP_LEFT,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.OUTER_TOP_LEFT);
                              }
                          });

        printStyleMap.put(PrintStyle.OUTER_TOP_RIGHT,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.OUTER_TOP_RIGHT);
                              }
                          });

        printStyleMap.put(PrintStyle.OUTER_BOTTOM_LEFT,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.OUTER_BOTTOM_LEFT);
                              }
                          });

        printStyleMap.put(PrintStyle.OUTER_BOTTOM_RIGHT,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeStringItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.OUTER_BOTTOM_RIGHT);
                              }
                          });

        // The four location settings are all read with the integer helper.
        printStyleMap.put(PrintStyle.LOGO_LOCATIONS,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeIntegerItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.LOGO_LOCATIONS);
                              }
                          });

        printStyleMap.put(PrintStyle.NOTICE_LOCATIONS,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeIntegerItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.NOTICE_LOCATIONS);
                              }
                          });

        printStyleMap.put(PrintStyle.PLAYBOOK_NAME_LOCATIONS,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeIntegerItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PLAYBOOK_NAME_LOCATIONS);
                              }
                          });

        printStyleMap.put(PrintStyle.PAGE_NUMBER_LOCATIONS,
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb(final Project project, 
                                                  final XMLStreamReader reader, 
                                                  final DataTree dataTree) throws XMLStreamException
                              {
                                  ItemElementWriters.getInstance().writeIntegerItem(
                                      reader, dataTree, getAttributes(reader), PrintStyle.PAGE_NUMBER_LOCATIONS);
                              }
                          });

        // rows is the only print style setting with custom parsing: a negative count is stored as
        // the string "Auto" instead of a number, so code reading the rows item must accept either
        // type.
        printStyleMap.put(PrintStyle.ROWS, 
                          new AbstractXmlReader<DataTree>(true)
                          {
                              public void xml2fdb( final Project project, 
                                                   final XMLStreamReader reader, 
                                                   final DataTree dataTree) throws XMLStreamException
                              {
                                  assert(PrintStyle.ROWS.compareTo(reader.getLocalName()) == 0);
                                  // Attributes are captured before next(), as for version, because
                                  // they are no longer available once the cursor leaves the start
                                  // element.
                                  final Map<String, String> attributes = getAttributes(reader);
                                  // An empty rows element yields END_ELEMENT here and leaves the
                                  // tree without a rows item.
                                  if (reader.next() == XMLStreamConstants.CHARACTERS)
                                  {
                                      // Non-numeric text makes parseInt throw
                                      // NumberFormatException, which propagates to the caller.
                                      final int row = Integer.parseInt(reader.getText());
                                      // For <rows>-1</rows> the parsed value -1 is below zero, so
                                      // "Auto" is stored. For <rows>4</rows> an Integer 4 is
                                      // stored, and 0 counts as a number and is stored as 0.
                                      if (row < 0)
                                      {
                                          ItemElementWriters.getInstance().writeItem(
                                              dataTree, 
                                              attributes, 
                                              PrintStyle.ROWS, 
                                              new Item("Auto"));
                                      }
                                      else
                                      {
                                          ItemElementWriters.getInstance().writeItem(
                                              dataTree, 
                                              attributes, 
                                              PrintStyle.ROWS, 
                                              new Item(Integer.valueOf(row)));
                                      }
                                  }
                              }
                          });

        // fonts and colors are composite children with their own nested readers rather than single
        // items.
        printStyleMap.put(PrintStyle.FONTS, createFontsReader());

        printStyleMap.put(PrintStyle.COLORS, createColorsReader());
        
        // The tree returned by doPreProcess is the one the mapped setting readers receive, so
        // settings go into the per-style child tree, not into the styles tree.
        final ComplexXmlReader<DataTree, DataTree> printStyleReader = 
                new ComplexXmlReader<DataTree, DataTree>(PRINT_STYLE, printStyleMap, false)
        {
            protected DataTree doPreProcess(final Project project, 
                                            final XMLStreamReader reader, 
                                            final DataTree stylesDataTree) throws XMLStreamException
            {
                assert(PRINT_STYLE.compareTo(reader.getLocalName()) == 0);
                final Map<String, String> attributes = getAttributes(reader);
                // The id attribute is expected on every printStyle; it mirrors the id that fdb2xml
                // writes from the tree's name.
                final String id = attributes.get(PrintStyle.ID);
                // The tree created under this id becomes the target for all settings inside this
                // printStyle element.
                final DataTree printStyleDataTree = stylesDataTree.putDataTree(id);
                return printStyleDataTree;
            }
        };
        
        return printStyleReader;
    }

    /**
     * Builds a two-level reader. A fonts element becomes a child tree of the print style, and each
     * font element inside it becomes a further child tree, named by its name attribute, that holds
     * the font's settings.
     */
    private XmlReader createFontsReader()
    {
        // Keys are the setting elements inside one font element; name is not among them, because
        // it is read as an attribute by the font reader's pre-processing.
        final Map<String, XmlReader<DataTree>> fontMap = new HashMap<String, XmlReader<DataTree>>();
        // family goes through the string helper.
        fontMap.put(Font.FAMILY, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeStringItem(
                            reader, fontDataTree, getAttributes(reader), Font.FAMILY);
                    }
                });

        // size, characterspacing, wordspacing and linespacing go through the float helper, unlike
        // the integer helper used for the font color.
        fontMap.put(Font.SIZE, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeFloatItem(
                            reader, fontDataTree, getAttributes(reader), Font.SIZE);
                    }
                });

        // bold, italic, underline, scalable and hidden all go through the boolean helper.
        fontMap.put(Font.BOLD, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeBooleanItem(
                            reader, fontDataTree, getAttributes(reader), Font.BOLD);
                    }
                });

        fontMap.put(Font.ITALIC, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeBooleanItem(
                            reader, fontDataTree, getAttributes(reader), Font.ITALIC);
                    }
                });

        fontMap.put(Font.UNDERLINE, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeBooleanItem(
                            reader, fontDataTree, getAttributes(reader), Font.UNDERLINE);
                    }
                });

        fontMap.put(Font.CHARACTER_SPACING, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeFloatItem(
                            reader, fontDataTree, getAttributes(reader), Font.CHARACTER_SPACING);
                    }
                });

        fontMap.put(Font.WORD_SPACING, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeFloatItem(
                            reader, fontDataTree, getAttributes(reader), Font.WORD_SPACING);
                    }
                });

        fontMap.put(Font.LINE_SPACING, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeFloatItem(
                            reader, fontDataTree, getAttributes(reader), Font.LINE_SPACING);
                    }
                });

        fontMap.put(Font.SCALABLE, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeBooleanItem(
                            reader, fontDataTree, getAttributes(reader), Font.SCALABLE);
                    }
                });

        fontMap.put(Font.HIDDEN, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeBooleanItem(
                            reader, fontDataTree, getAttributes(reader), Font.HIDDEN);
                    }
                });

        // The font color goes through the integer helper under the Font.COLOR key, inside this
        // font's own tree.
        fontMap.put(Font.COLOR, new AbstractXmlReader<DataTree>(true)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree fontDataTree) throws XMLStreamException
                    {
                        ItemElementWriters.getInstance().writeIntegerItem(
                            reader, fontDataTree, getAttributes(reader), Font.COLOR);
                    }
                });

        // Reader for a single font element: its pre-processing picks the per-font tree, and
        // fontMap then fills that tree.
        final ComplexXmlReader<DataTree, DataTree> fontReader =
            new ComplexXmlReader<DataTree, DataTree>(Font.FONT, fontMap, false)
            {
                protected DataTree doPreProcess( final Project project, 
                                                 final XMLStreamReader reader, 
                                                 final DataTree fontsDataTree) throws XMLStreamException
                {
                    // Like the other assertions here, this only checks the cursor position when
                    // assertions are enabled.
                    assert(Font.FONT.compareTo(reader.getLocalName()) == 0);
                    final Map<String, String> attributes = getAttributes(reader);
                    // The name attribute becomes the child tree's key, so fonts named title and
                    // body end up as separate trees, fonts/title and fonts/body.
                    return fontsDataTree.putDataTree(attributes.get(Font.NAME));
                }
            };

        // The fonts level dispatches only font children; any other element inside fonts has no
        // entry in this map.
        final Map<String, XmlReader<DataTree>> fontsMap = new HashMap<String, XmlReader<DataTree>>();
        fontsMap.put(Font.FONT, fontReader);

        // Reader for the fonts wrapper itself. Unlike the font reader, it reads no attribute and
        // always uses the fixed fonts key.
        final ComplexXmlReader<DataTree, DataTree> fontsReader = 
            new ComplexXmlReader<DataTree, DataTree>(PrintStyle.FONTS, fontsMap, true)
            {
                protected DataTree doPreProcess( final Project project, 
                                                 final XMLStreamReader reader, 
                                                 final DataTree printStyleDataTree) throws XMLStreamException
                {
                    // The key comes from the constant, not from an attribute, so every print
                    // style's fonts go under the same fonts key.
                    return printStyleDataTree.putDataTree(PrintStyle.FONTS);
                }
        };
        return fontsReader;
    }

    
    /**
     * Builds the reader for colors. The wrapper maps to a colors child tree of the print style,
     * and each color element becomes an integer item in that tree, keyed by its name attribute
     * rather than by the element name.
     */
    private XmlReader createColorsReader()
    {
        final Map<String, XmlReader<DataTree>> colorsMap = new HashMap<String, XmlReader<DataTree>>();
        // Only color elements are dispatched inside colors.
        colorsMap.put(Color.COLOR, new AbstractXmlReader<DataTree>(false)
                {
                    public void xml2fdb( final Project project, 
                                         final XMLStreamReader reader, 
                                         final DataTree colorsDataTree) throws XMLStreamException
                    {
                        assert(Color.COLOR.compareTo(reader.getLocalName()) == 0);
                        // The attributes are read before the helper is called, because the item
                        // key comes from one of them.
                        final Map<String, String> attributes = getAttributes(reader);
                        // For <color name="field">42</color>, the value 42 goes under the key
                        // field directly in the colors tree; all attributes, name included, are
                        // passed to the helper as well.
                        ItemElementWriters.getInstance().writeIntegerItem(
                            reader, colorsDataTree, attributes, attributes.get(Color.NAME));
                    }
                });

        // Reader for the colors wrapper; like fonts, it reads no attribute of its own.
        final ComplexXmlReader<DataTree, DataTree> colorsReader = 
            new ComplexXmlReader<DataTree, DataTree>(PrintStyle.COLORS, colorsMap, true)
            {
                protected DataTree doPreProcess( final Project project, 
                                                 final XMLStreamReader reader, 
                                                 final DataTree printStyleDataTree) throws XMLStreamException
                {
                    // The colors tree is keyed by the constant, matching the COLORS name used for
                    // the entry in printStyleMap.
                    return printStyleDataTree.putDataTree(PrintStyle.COLORS);
                }
        };
        return colorsReader;
    }

}

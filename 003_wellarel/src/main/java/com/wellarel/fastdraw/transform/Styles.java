/*
 * Converts a project's print styles between the project data tree and XML, in both directions. On
 * export, fdb2xml writes a styles element that holds a version element and then one printStyle
 * element for each child DataTree of the styles tree. Each property of a style goes to the writer
 * that PrintStyleWriters registers under the node's name. On import, xml2fdb runs a tree of
 * readers keyed by element name: styles dispatches to version and printStyle, printStyle
 * dispatches to its properties and to the fonts and colors readers, and each leaf hands its text
 * to ItemElementWriters to store under a fixed key. The nested constant classes hold the element,
 * attribute and key names that both directions share, so a name changed in one place changes in
 * both.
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
 * Transforms the "styles" part of a project through the fdb2xml and xml2fdb hooks inherited from
 * TransformProjectBase. An instance keeps its import reader tree after the first use, so later
 * imports on the same instance reuse the same reader objects.
 */
class Styles extends TransformProjectBase {

    /**
     * These names are read as child elements of printStyle and stored as string items under the
     * same keys. fdb2xml writes them only if PrintStyleWriters has writers registered for them.
     */
    public static class PrintStyleNameGroup {
        public static final String PARENT_STYLE = "parentStyle";

        public static final String NAME = "name";
    }

    /**
     * Serves as the root element name and as the key of the styles DataTree in the project data
     * tree, so export and import meet at the same subtree.
     */
    public static final String STYLES = "styles";

    /**
     * Serves as the element name of the version child and as its item key inside the styles tree.
     */
    public static final String VERSION = "version";

    public static final String PRINT_STYLE = "printStyle";

    /**
     * ID is the attribute on each printStyle element that names the style's subtree. The other
     * constants are child element names, and the same strings are the item or subtree keys inside
     * that style's DataTree.
     */
    public static class PrintStyle {
        public static final String ID = "id";

        public static final String FONTS = "fonts";

        public static final String COLORS = "colors";

        public static final String TEMPLATE = "template";

        public static final String COLUMNS = "columns";

        public static final String ROWS = "rows";

        public static final String COACHING_POINTS = "coachingPoints";

        public static final String PLAY_PER_PAGE = "playPerPage";

        public static final String PLAY_PER_LINE = "playPerLine";

        public static final String PRINT_BLANK_FRAMES = "printBlankFrames";

        public static final String ORPHAN_LINE_CONTROL = "orphanLineControl";

        public static final String ORPHAN_CONTROL = "orphanControl";

        public static final String TOC_COVER = "tocCover";

        public static final String CHAPTER_COVER = "chapterCover";

        public static final String CHAPTER_TOC = "chapterToc";

        public static final String ODD_COVER = "oddCover";

        public static final String FIELD_COLOR = "fieldColor";

        public static final String FRAME_DESCRIPTION = "frameDescription";

        public static final String CUSTOM_LABEL_AS_PLAY_NAME = "customLabelAsPlayName";

        public static final String LINE_OF_SCRIMMAGE = "lineOfScrimmage";

        public static final String INCLUDE_HEADER_FOOTER = "includeHeaderFooter";

        public static final String FIRST_ROW_STYLE = "firstRowStyle";

        public static final String PAGE_TITLE = "pageTitle";

        public static final String PAGE_SUBTITLE = "pageSubtitle";

        public static final String PLAY_TITLE = "playTitle";

        public static final String PLAY_SUBTITLE = "playSubtitle";

        public static final String INNER_TOP_LEFT = "innerTopLeft";

        public static final String INNER_TOP_RIGHT = "innerTopRight";

        public static final String INNER_BOTTOM_LEFT = "innerBottomLeft";

        public static final String INNER_BOTTOM_RIGHT = "innerBottomRight";

        public static final String OUTER_TOP_LEFT = "outerTopLeft";

        public static final String OUTER_TOP_RIGHT = "outerTopRight";

        public static final String OUTER_BOTTOM_LEFT = "outerBottomLeft";

        public static final String OUTER_BOTTOM_RIGHT = "outerBottomRight";

        public static final String LOGO_LOCATIONS = "logoLocations";

        public static final String NOTICE_LOCATIONS = "noticeLocations";

        public static final String PLAYBOOK_NAME_LOCATIONS = "playbookNameLocations";

        public static final String PAGE_NUMBER_LOCATIONS = "pageNumberLocations";
    }

    /**
     * FONT is the element that repeats inside fonts, and NAME is its attribute that keys the
     * font's own subtree. The remaining constants are the child elements of a font and the keys
     * they are stored under.
     */
    public static class Font {
        public static final String FONT = "font";

        public static final String NAME = "name";

        public static final String FAMILY = "family";

        public static final String SIZE = "size";

        public static final String BOLD = "bold";

        public static final String ITALIC = "italic";

        public static final String UNDERLINE = "underline";

        public static final String CHARACTER_SPACING = "characterspacing";

        public static final String WORD_SPACING = "wordspacing";

        public static final String LINE_SPACING = "linespacing";

        public static final String SCALABLE = "scalable";

        public static final String HIDDEN = "hidden";

        public static final String COLOR = "color";
    }

    /**
     * COLOR is the element that repeats inside colors. Its NAME attribute, not a fixed string,
     * becomes the key of the stored item.
     */
    public static class Color {
        public static final String COLOR = "color";

        public static final String NAME = "name";
    }

    /**
     * Looks up the export writer for a property by node name. fdb2xml does not output a node whose
     * name has no writer here.
     */
    private PrintStyleWriters printStyleWriters = new PrintStyleWriters();

    /**
     * Stays null until getXmlReader first builds it, then holds the root styles reader for every
     * later import on this instance.
     */
    private XmlReader xmlReader;

    /**
     * Export writes an empty styles element when the project has no styles nodes. Otherwise it
     * writes the version first and then the styles, and it balances every incrementIndent with a
     * decrementIndent so that later sections keep their indentation.
     */
    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
        Collection<Object> nodes = project.getDataTreeNodes(STYLES);
        if (nodes != null && !nodes.isEmpty()) {
            // The version is read from the styles DataTree itself, not from the node collection,
            // because it is stored there as a plain item.
            DataTree dataTree = project.getDatatree().getDataTree(STYLES);
            Item itemVersion = (Item) dataTree.get(VERSION);
            // When no version was stored, an Item holding 0 and named VERSION is written instead,
            // so the exported styles element always starts with a version element.
            if (itemVersion == null) {
                itemVersion = new Item(Integer.valueOf(0));
                itemVersion.setName(VERSION);
            }

            writer.writeStartElement(STYLES);
            writer.incrementIndent();
            ItemElementWriters.getInstance().writeSimpleElement(writer, itemVersion);
            for (Object node : nodes) {
                // Only DataTree children become printStyle elements. Plain items, such as a
                // version item, are passed over here because the version was already written
                // above.
                if (!(node instanceof DataTree)) {
                    continue;
                }
                DataTree style = (DataTree) node;

                // The start tag is written without a newline so that the id attribute can still be
                // added to it. The newline follows only once the tag is complete.
                writer.writeStartElementNoNewline(PRINT_STYLE);
                // The subtree's name becomes the id. On import, the printStyle reader uses this id
                // as the key of the new subtree, so the name survives a round trip.
                writer.writeAttribute(PrintStyle.ID, style.getName());
                writer.writeNewline();
                writer.incrementIndent();

                Collection<Object> printStyleNodes = style.allValues();
                for (Object printStyleNode : printStyleNodes) {
                    // Each node is an Item or a DataTree, such as fonts or colors, and both carry
                    // the name that selects the writer. For any other type the name stays null.
                    String elementWriterName = null;
                    if (printStyleNode instanceof Item) {
                        elementWriterName = ((Item) printStyleNode).getName();
                    } else if (printStyleNode instanceof DataTree) {
                        elementWriterName = ((DataTree) printStyleNode).getName();
                    }
                    // A node whose name has no registered writer is silently dropped from the
                    // output rather than causing an error.
                    ElementWriter printStyleWriter = printStyleWriters.getPrintStyleWriter(elementWriterName);
                    if (printStyleWriter != null) {
                        printStyleWriter.writeElement(writer, printStyleNode);
                    }

                }
                // The indent is lowered before the end tag so that the closing printStyle tag
                // lines up with its opening tag.
                writer.decrementIndent();
                writer.writeEndElement();
            }
            writer.decrementIndent();
            // Closes the styles element opened above, after restoring the indent that was raised
            // before the version was written.
            writer.writeEndElement(); // styles
        } else {
            writer.writeEmptyElement(STYLES);
        }
    }

    /**
     * The caller must have the reader on the styles start element. The assert checks this only
     * when assertions are enabled.
     */
    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
        assert (STYLES.compareTo(reader.getLocalName()) == 0);

        // putDataTree supplies the styles subtree that every nested reader writes into. The reader
        // tree walks the XML from the styles start tag through its children.
        getXmlReader().xml2fdb(project, reader, project.getDatatree().putDataTree(STYLES));
    }

    /**
     * Builds the reader tree on the first call and returns the same instance after that. This
     * avoids creating the many anonymous readers again on each import.
     */
    private XmlReader getXmlReader() {
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }

        return xmlReader;
    }

    /**
     * Assembles the root reader. Children of styles are dispatched by local name: version to an
     * inline reader and printStyle to the reader from createPrintStyleReader.
     */
    private XmlReader createXmlReader() {
        Map<String, XmlReader<DataTree>> stylesMap = new HashMap<String, XmlReader<DataTree>>();
        stylesMap.put(VERSION, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(final Project project, final XMLStreamReader reader, final DataTree dataTree)
                    throws XMLStreamException {
                assert (VERSION.compareTo(reader.getLocalName()) == 0);

                Map<String, String> attributes = getAttributes(reader);
                // Only character content is stored. An empty version element, whose next event is
                // not CHARACTERS, leaves no version item, and text that is not a plain integer
                // makes parseInt throw NumberFormatException. For example, "2" is stored as an
                // Item holding Integer 2.
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    ItemElementWriters.getInstance().writeItem(dataTree, attributes, VERSION,
                            new Item(Integer.valueOf(Integer.parseInt(reader.getText()))));
                }
            }
        });

        // printStyle may repeat. The same reader handles each occurrence and creates one subtree
        // per id.
        stylesMap.put(PRINT_STYLE, createPrintStyleReader());

        // The root reader is keyed by STYLES and dispatches through stylesMap into the DataTree
        // passed to xml2fdb.
        SimpleXmlReader<DataTree> stylesReader = new SimpleXmlReader<DataTree>(STYLES, stylesMap, true);
        return stylesReader;
    }

    /**
     * Builds the reader for one printStyle element. It maps each child element name to a leaf
     * reader that stores a string, integer or boolean item under that name, plus nested readers
     * for rows, fonts and colors.
     */
    private XmlReader createPrintStyleReader() {
        Map<String, XmlReader<DataTree>> printStyleMap = new HashMap<String, XmlReader<DataTree>>();

        // name and parentStyle are stored as string items under their PrintStyleNameGroup keys in
        // the print style's subtree.
        printStyleMap.put(PrintStyleNameGroup.NAME, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader), PrintStyleNameGroup.NAME);
            }
        });

        printStyleMap.put(PrintStyleNameGroup.PARENT_STYLE, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader), PrintStyleNameGroup.PARENT_STYLE);

            }
        });

        // template is a string item, while columns, handled below, is an integer item with no
        // special case, unlike rows.
        printStyleMap.put(PrintStyle.TEMPLATE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader), PrintStyle.TEMPLATE);
            }

        });

        printStyleMap.put(PrintStyle.COLUMNS, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader, dataTree, getAttributes(reader), PrintStyle.COLUMNS);
            }

        });

        // From here through INCLUDE_HEADER_FOOTER, each element is stored as a boolean item under
        // its own name through writeBooleanItem.
        printStyleMap.put(PrintStyle.COACHING_POINTS, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.COACHING_POINTS);
            }

        });

        printStyleMap.put(PrintStyle.PLAY_PER_PAGE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.PLAY_PER_PAGE);
            }

        });

        printStyleMap.put(PrintStyle.PLAY_PER_LINE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.PLAY_PER_LINE);
            }

        });

        printStyleMap.put(PrintStyle.PRINT_BLANK_FRAMES, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.PRINT_BLANK_FRAMES);
            }
        });

        printStyleMap.put(PrintStyle.ORPHAN_LINE_CONTROL, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.ORPHAN_LINE_CONTROL);
            }

        });

        printStyleMap.put(PrintStyle.ORPHAN_CONTROL, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.ORPHAN_CONTROL);
            }

        });

        printStyleMap.put(PrintStyle.TOC_COVER, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.TOC_COVER);
            }
        });

        printStyleMap.put(PrintStyle.CHAPTER_COVER, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.CHAPTER_COVER);
            }
        });

        printStyleMap.put(PrintStyle.CHAPTER_TOC, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.CHAPTER_TOC);
            }
        });

        printStyleMap.put(PrintStyle.ODD_COVER, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.ODD_COVER);
            }
        });

        printStyleMap.put(PrintStyle.FIELD_COLOR, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.FIELD_COLOR);
            }
        });

        printStyleMap.put(PrintStyle.FRAME_DESCRIPTION, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader), PrintStyle.FRAME_DESCRIPTION);
            }
        });

        printStyleMap.put(PrintStyle.CUSTOM_LABEL_AS_PLAY_NAME, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.CUSTOM_LABEL_AS_PLAY_NAME);
            }
        });

        printStyleMap.put(PrintStyle.LINE_OF_SCRIMMAGE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.LINE_OF_SCRIMMAGE);
            }
        });

        printStyleMap.put(PrintStyle.INCLUDE_HEADER_FOOTER, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.INCLUDE_HEADER_FOOTER);
            }
        });

        // firstRowStyle and the title and subtitle elements that follow are stored as string
        // items.
        printStyleMap.put(PrintStyle.FIRST_ROW_STYLE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.FIRST_ROW_STYLE);
            }
        });

        printStyleMap.put(PrintStyle.PAGE_TITLE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader), PrintStyle.PAGE_TITLE);
            }
        });

        printStyleMap.put(PrintStyle.PAGE_SUBTITLE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.PAGE_SUBTITLE);
            }
        });

        printStyleMap.put(PrintStyle.PLAY_TITLE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader), PrintStyle.PLAY_TITLE);
            }
        });

        printStyleMap.put(PrintStyle.PLAY_SUBTITLE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.PLAY_SUBTITLE);
            }
        });

        // The eight inner and outer corner elements are stored as strings under their own keys,
        // one item per corner.
        printStyleMap.put(PrintStyle.INNER_TOP_LEFT, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.INNER_TOP_LEFT);
            }
        });

        printStyleMap.put(PrintStyle.INNER_TOP_RIGHT, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.INNER_TOP_RIGHT);
            }
        });

        printStyleMap.put(PrintStyle.INNER_BOTTOM_LEFT, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.INNER_BOTTOM_LEFT);
            }
        });

        printStyleMap.put(PrintStyle.INNER_BOTTOM_RIGHT, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.INNER_BOTTOM_RIGHT);
            }
        });

        printStyleMap.put(PrintStyle.OUTER_TOP_LEFT, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.OUTER_TOP_LEFT);
            }
        });

        printStyleMap.put(PrintStyle.OUTER_TOP_RIGHT, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.OUTER_TOP_RIGHT);
            }
        });

        printStyleMap.put(PrintStyle.OUTER_BOTTOM_LEFT, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.OUTER_BOTTOM_LEFT);
            }
        });

        printStyleMap.put(PrintStyle.OUTER_BOTTOM_RIGHT, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.OUTER_BOTTOM_RIGHT);
            }
        });

        // The four location elements are stored as integer items through writeIntegerItem.
        printStyleMap.put(PrintStyle.LOGO_LOCATIONS, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.LOGO_LOCATIONS);
            }
        });

        printStyleMap.put(PrintStyle.NOTICE_LOCATIONS, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.NOTICE_LOCATIONS);
            }
        });

        printStyleMap.put(PrintStyle.PLAYBOOK_NAME_LOCATIONS, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.PLAYBOOK_NAME_LOCATIONS);
            }
        });

        printStyleMap.put(PrintStyle.PAGE_NUMBER_LOCATIONS, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader, dataTree, getAttributes(reader),
                        PrintStyle.PAGE_NUMBER_LOCATIONS);
            }
        });

        // rows has its own reader because it maps negative numbers to a string. The value stored
        // under ROWS is therefore either the String "Auto" or an Integer, and code that reads it
        // has to handle both types.
        printStyleMap.put(PrintStyle.ROWS, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
                assert (PrintStyle.ROWS.compareTo(reader.getLocalName()) == 0);

                Map<String, String> attributes = getAttributes(reader);
                // As with version, an element without character content stores nothing, and text
                // that is not an integer throws NumberFormatException.
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    int row = Integer.parseInt(reader.getText());
                    // Any negative value means "Auto". For example, -1 is stored as Item("Auto")
                    // and 3 as Item(Integer 3). Zero counts as a number, not as Auto.
                    if (row < 0) {
                        ItemElementWriters.getInstance().writeItem(dataTree, attributes, PrintStyle.ROWS, new Item("Auto"));
                    } else {
                        ItemElementWriters.getInstance().writeItem(dataTree, attributes, PrintStyle.ROWS,
                                new Item(Integer.valueOf(row)));
                    }
                }
            }
        });

        // fonts and colors are nested containers, so they get multi-level readers that create
        // their own subtrees instead of leaf items.
        printStyleMap.put(PrintStyle.FONTS, createFontsReader());

        printStyleMap.put(PrintStyle.COLORS, createColorsReader());

        // The printStyle reader first creates the style's subtree in doPreProcess. The child
        // readers in printStyleMap then fill the DataTree it returns.
        ComplexXmlReader<DataTree, DataTree> printStyleReader = new ComplexXmlReader<DataTree, DataTree>(PRINT_STYLE,
                printStyleMap, false) {

            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree stylesDataTree)
                    throws XMLStreamException {
                assert (PRINT_STYLE.compareTo(reader.getLocalName()) == 0);

                // The id attribute has to be read while the reader is still on the start tag,
                // before any child events move it on.
                Map<String, String> attributes = getAttributes(reader);
                String id = attributes.get(PrintStyle.ID);
                // putDataTree under the id creates or reuses the subtree for this style, which
                // keeps the id-to-name mapping that fdb2xml writes out.
                DataTree printStyleDataTree = stylesDataTree.putDataTree(id);
                return printStyleDataTree;
            }
        };

        return printStyleReader;
    }

    /**
     * Builds the fonts reader as a three-level nest: fonts creates a fonts subtree in the print
     * style, each font creates a subtree keyed by its name attribute, and the font's properties
     * become typed items in that subtree.
     */
    private XmlReader createFontsReader() {
        Map<String, XmlReader<DataTree>> fontMap = new HashMap<String, XmlReader<DataTree>>();
        fontMap.put(Font.FAMILY, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeStringItem(reader, fontDataTree, getAttributes(reader), Font.FAMILY);
            }
        });

        // size and the three spacing values are floats, stored through writeFloatItem.
        fontMap.put(Font.SIZE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeFloatItem(reader, fontDataTree, getAttributes(reader), Font.SIZE);
            }
        });

        // bold, italic, underline, scalable and hidden are stored as boolean items.
        fontMap.put(Font.BOLD, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, fontDataTree, getAttributes(reader), Font.BOLD);
            }
        });

        fontMap.put(Font.ITALIC, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, fontDataTree, getAttributes(reader), Font.ITALIC);
            }
        });

        fontMap.put(Font.UNDERLINE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, fontDataTree, getAttributes(reader), Font.UNDERLINE);
            }
        });

        fontMap.put(Font.CHARACTER_SPACING, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeFloatItem(reader, fontDataTree, getAttributes(reader),
                        Font.CHARACTER_SPACING);
            }
        });

        fontMap.put(Font.WORD_SPACING, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeFloatItem(reader, fontDataTree, getAttributes(reader),
                        Font.WORD_SPACING);
            }
        });

        fontMap.put(Font.LINE_SPACING, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeFloatItem(reader, fontDataTree, getAttributes(reader),
                        Font.LINE_SPACING);
            }
        });

        fontMap.put(Font.SCALABLE, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, fontDataTree, getAttributes(reader), Font.SCALABLE);
            }
        });

        fontMap.put(Font.HIDDEN, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeBooleanItem(reader, fontDataTree, getAttributes(reader), Font.HIDDEN);
            }
        });

        // A font's color is stored as an integer item, unlike the named color entries under
        // colors.
        fontMap.put(Font.COLOR, new AbstractXmlReader<DataTree>(true) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree fontDataTree) throws XMLStreamException {
                ItemElementWriters.getInstance().writeIntegerItem(reader, fontDataTree, getAttributes(reader), Font.COLOR);
            }
        });

        // Each font element gets its own subtree, which doPreProcess returns as the target for the
        // property readers in fontMap.
        ComplexXmlReader<DataTree, DataTree> fontReader = new ComplexXmlReader<DataTree, DataTree>(Font.FONT, fontMap,
                false) {
            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree fontsDataTree)
                    throws XMLStreamException {
                assert (Font.FONT.compareTo(reader.getLocalName()) == 0);

                Map<String, String> attributes = getAttributes(reader);
                // The name attribute keys the font subtree, so two font elements with the same
                // name write into the same subtree.
                return fontsDataTree.putDataTree(attributes.get(Font.NAME));
            }
        };
        // font is the only child that fonts dispatches. The fonts reader is built around this
        // one-entry map.
        Map<String, XmlReader<DataTree>> fontsMap = new HashMap<String, XmlReader<DataTree>>();
        fontsMap.put(Font.FONT, fontReader);
        ComplexXmlReader<DataTree, DataTree> fontsReader = new ComplexXmlReader<DataTree, DataTree>(PrintStyle.FONTS,
                fontsMap, true) {
            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree printStyleDataTree)
                    throws XMLStreamException {
                // Each fonts element puts a FONTS subtree into the print style, and the font
                // readers fill that subtree.
                return printStyleDataTree.putDataTree(PrintStyle.FONTS);
            }
        };

        return fontsReader;
    }

    /**
     * Builds the colors reader: colors creates a COLORS subtree in the print style, and each color
     * element inside it becomes an integer item.
     */
    private XmlReader createColorsReader() {
        Map<String, XmlReader<DataTree>> colorsMap = new HashMap<String, XmlReader<DataTree>>();
        colorsMap.put(Color.COLOR, new AbstractXmlReader<DataTree>(false) {

            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, DataTree colorsDataTree) throws XMLStreamException {
                assert (Color.COLOR.compareTo(reader.getLocalName()) == 0);

                // The key comes from the element's name attribute, so there is one item per
                // distinct name. For example, a color element with name "field" is stored by
                // writeIntegerItem under the key "field".
                Map<String, String> attributes = getAttributes(reader);
                ItemElementWriters.getInstance().writeIntegerItem(reader, colorsDataTree, attributes,
                        attributes.get(Color.NAME));

            }
        });

        // The colors subtree is created in doPreProcess and passed to the color reader as
        // colorsDataTree.
        ComplexXmlReader<DataTree, DataTree> colorsReader = new ComplexXmlReader<DataTree, DataTree>(PrintStyle.COLORS,
                colorsMap, true) {
            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree printStyleDataTree)
                    throws XMLStreamException {
                return printStyleDataTree.putDataTree(PrintStyle.COLORS);
            }
        };

        return colorsReader;
    }
}

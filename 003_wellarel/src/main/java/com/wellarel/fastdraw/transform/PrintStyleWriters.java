/*
 * Builds, once per instance, two lookup tables from print style keyword to the ElementWriter that
 * serializes that keyword's data, and supplies three private writers for keywords whose data needs
 * more than a generic writer. Callers fetch a writer by keyword through getPrintStyleWriter and
 * pass it an XMLSimpleStreamWriter plus the data node. Most keywords map to generic writers taken
 * from ItemElementWriters by a short type code. The rows writer normalizes its value before
 * delegating to the type code 5 writer. The fonts and colors writers walk a DataTree's children
 * and emit nested elements, the fonts writer using the second table to pick a writer for each font
 * property by name.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.transform.ElementWriters.ElementWriter;
import com.wellarel.fastdraw.transform.ElementWriters.ItemElementWriters;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

/**
 * PrintStyleWriters holds the element writers for print style data. It maps
 * each print style keyword to the ElementWriter that writes that element, and
 * provides the custom writers for elements that need special handling (rows,
 * fonts and colors).
 */
class PrintStyleWriters
{

    // main mapping for attributes kw -> writer
    private Map<String, ElementWriter> mapPrintStyleWriter = new HashMap<String, ElementWriter>();
    /**
     * Second table, consulted only by the fonts writer: it picks the writer for each Item inside a
     * font DataTree by the Item's name, and names missing from it are not written.
     */
    private Map<String, ElementWriter> mapFontWriter = new HashMap<String, ElementWriter>();

    /**
     * Both tables are filled eagerly here. The custom writers are inner classes, so the fonts
     * writer reaches mapFontWriter of this same instance. Many keys share one writer object, so
     * the generic writers are not created once per key.
     */
    PrintStyleWriters()
    {

        // fill in primitives with the generic string,int,etc. writers
        ElementWriter strWriter = ItemElementWriters.getInstance().getElementWriter( (short) 1 );
        // Type code 5 is also the code the rows writer stamps on its substitute Item and fetches
        // again, so rows output and the keys mapped to intWriter go through the same generic
        // writer.
        ElementWriter intWriter = ItemElementWriters.getInstance().getElementWriter( (short) 5 );
        ElementWriter boolWriter = ItemElementWriters.getInstance().getElementWriter( (short) 12 );

        // This writer is used only in the font table, for size and the three spacing properties.
        ElementWriter floatWriter = ItemElementWriters.getInstance().getElementWriter( (short) 7 );

        mapPrintStyleWriter.put( "name", strWriter );
        mapPrintStyleWriter.put( "parentStyle", strWriter );
        mapPrintStyleWriter.put( "template", strWriter );
        mapPrintStyleWriter.put( "columns", intWriter );
        // A rows value held as a String is written as the integer -1; an Integer is written as is,
        // and any other rows value writes nothing at all.
        mapPrintStyleWriter.put( "rows", new RowsElementWriter<Integer>() );
        mapPrintStyleWriter.put( "coachingPoints", boolWriter );
        mapPrintStyleWriter.put( "playPerPage", boolWriter );
        mapPrintStyleWriter.put( "playPerLine", boolWriter );
        mapPrintStyleWriter.put( "printBlankFrames", boolWriter );
        mapPrintStyleWriter.put( "orphanLineControl", boolWriter );
        mapPrintStyleWriter.put( "orphanControl", boolWriter );
        mapPrintStyleWriter.put( "tocCover", boolWriter );
        mapPrintStyleWriter.put( "chapterCover", boolWriter );
        mapPrintStyleWriter.put( "chapterToc", boolWriter );
        mapPrintStyleWriter.put( "oddCover", boolWriter );
        mapPrintStyleWriter.put( "fieldColor", boolWriter );
        mapPrintStyleWriter.put( "frameDescription", boolWriter );
        mapPrintStyleWriter.put( "customLabelAsPlayName", boolWriter );
        mapPrintStyleWriter.put( "lineOfScrimmage", boolWriter );
        mapPrintStyleWriter.put( "includeHeaderFooter", boolWriter );
        mapPrintStyleWriter.put( "firstRowStyle", strWriter );
        mapPrintStyleWriter.put( "pageTitle", strWriter );
        mapPrintStyleWriter.put( "pageSubtitle", strWriter );
        mapPrintStyleWriter.put( "playTitle", strWriter );
        mapPrintStyleWriter.put( "playSubtitle", strWriter );
        mapPrintStyleWriter.put( "innerTopLeft", strWriter );
        mapPrintStyleWriter.put( "innerTopRight", strWriter );
        mapPrintStyleWriter.put( "innerBottomLeft", strWriter );
        mapPrintStyleWriter.put( "innerBottomRight", strWriter );
        mapPrintStyleWriter.put( "outerTopLeft", strWriter );
        mapPrintStyleWriter.put( "outerTopRight", strWriter );
        mapPrintStyleWriter.put( "outerBottomLeft", strWriter );
        mapPrintStyleWriter.put( "outerBottomRight", strWriter );
        // fonts and colors get dedicated writers because their data is a DataTree of children
        // rather than a single Item; each of them writes its own wrapper element.
        mapPrintStyleWriter.put( "fonts", new FontsElementWriter() );
        mapPrintStyleWriter.put( "colors", new ColorsElementWriter() );
        mapPrintStyleWriter.put( "logoLocations", intWriter );
        mapPrintStyleWriter.put( "noticeLocations", intWriter );
        mapPrintStyleWriter.put( "playbookNameLocations", intWriter );
        mapPrintStyleWriter.put( "pageNumberLocations", intWriter );

        // mapping for the values of each font
        // from within allValues()
        mapFontWriter.put( "family", strWriter );
        mapFontWriter.put( "size", floatWriter );
        mapFontWriter.put( "bold", boolWriter );
        mapFontWriter.put( "italic", boolWriter );
        mapFontWriter.put( "underline", boolWriter );
        mapFontWriter.put( "characterspacing", floatWriter );
        mapFontWriter.put( "wordspacing", floatWriter );
        mapFontWriter.put( "linespacing", floatWriter );
        mapFontWriter.put( "scalable", boolWriter );
        mapFontWriter.put( "hidden", boolWriter );
        mapFontWriter.put( "color", intWriter );

    }

    /**
     * Returns null for a keyword not registered in the constructor, so callers must handle a
     * missing writer; lookup is an exact, case-sensitive String match.
     */
    public ElementWriter getPrintStyleWriter( String elementWriterName )
    {
        return mapPrintStyleWriter.get( elementWriterName );
    }

    // Custom element writer for the rows; a string value is written as -1
    private class RowsElementWriter<Integer> implements ElementWriter<Item> {

        /**
         * The class's type parameter is named Integer and hides java.lang.Integer inside this
         * class, which is why the type check below spells out java.lang.Integer in full.
         */
        public void writeElement( XMLSimpleStreamWriter writer, Item userData ) throws XMLStreamException
        {
            // String and Integer data are handled; for any other type the element is left
            // out of the output.
            Object rows = userData.getData();
            // For any String value, whatever its text, a new Item is built from the original and
            // set to type 5, data -1 and the original name. The element therefore still appears
            // with a numeric value, and the setters touch only the new Item.
            if ( rows instanceof String ) {
                ElementWriter intWriter = ItemElementWriters.getInstance().getElementWriter( (short) 5 );
                Item item = new Item( userData );
                item.setType( (short) 5 );
                item.setData( -1 );
                item.setName( userData.getName() );

                intWriter.writeElement( writer, item );
            } else if ( rows instanceof java.lang.Integer ) {
                // An Integer value is passed unchanged to the same type 5 writer.
                ElementWriter intWriter = ItemElementWriters.getInstance().getElementWriter( (short) 5 );
                intWriter.writeElement( writer, userData );
            }
        }
    }

    /**
     * Expects a DataTree whose children are per-font DataTrees. The output is one fonts element
     * holding one font element per child, with the child's getName as the name attribute and that
     * font's recognized properties nested inside.
     */
    private class FontsElementWriter implements ElementWriter<DataTree> {

        public void writeElement( XMLSimpleStreamWriter writer, DataTree userData ) throws XMLStreamException
        {
            Collection nodes = userData.allValues();

            // A null or empty child collection yields a single empty fonts element, so the element
            // is present in the output either way.
            if ( nodes != null && nodes.size() != 0 ) {

                writer.writeStartElement( "fonts" );
                writer.incrementIndent();
                Iterator iter = nodes.iterator();
                while ( iter.hasNext() ) {
                    Object node = iter.next();

                    // Children that are not DataTrees, such as a plain Item placed directly under
                    // fonts, are skipped without output.
                    if ( !( node instanceof DataTree ) ) {
                        continue;
                    }

                    DataTree font = (DataTree)node;
                    Collection fontValues = font.allValues();
                    // The NoNewline start keeps the start tag open so the name attribute can still
                    // be added; attributes must come before any child content, so the newline is
                    // written only after the attribute.
                    writer.writeStartElementNoNewline( "font" );

                    writer.writeAttribute( "name", font.getName() );
                    writer.writeNewline();
                    // This incrementIndent is matched by the decrementIndent before the font's end
                    // element, and the outer pair brackets the whole fonts element.
                    writer.incrementIndent();

                    Iterator valueIter = fontValues.iterator();
                    while ( valueIter.hasNext() ) {
                        Object fontValue = valueIter.next();
                        if ( fontValue instanceof Item ) {
                            Item fontItem = (Item)fontValue;

                            // Unknown property names get null from the table and are dropped.
                            // Property order follows the font's allValues iteration, not the
                            // table.
                            ElementWriter itemWriter = mapFontWriter.get( fontItem.getName() );
                            if ( itemWriter != null ) {
                                itemWriter.writeElement( writer, fontItem );
                            }
                        }
                    }
                    writer.decrementIndent();
                    writer.writeEndElement();
                }
                writer.decrementIndent();
                writer.writeEndElement();
            } else {
                writer.writeEmptyElement( "fonts" );
            }

        }
    }

    /**
     * Expects a DataTree of Item children, each holding an Integer. Each Item becomes a color
     * element with a name attribute, any further attributes from
     * ItemElementWriters.writeAttributes, and the number as text; for example, data 255 is written
     * as the text 255.
     */
    private class ColorsElementWriter implements ElementWriter<DataTree> {

        public void writeElement( XMLSimpleStreamWriter writer, DataTree userData ) throws XMLStreamException
        {

            Collection nodes = userData.allValues();

            // As with fonts, an absent or empty collection writes an empty colors element.
            if ( nodes != null && nodes.size() != 0 ) {
                writer.writeStartElement( "colors" );
                writer.incrementIndent();
                Iterator iter = nodes.iterator();
                while ( iter.hasNext() ) {
                    Object node = iter.next();
                    // Non-Item children are skipped. An Item's data must be an Integer, or the
                    // cast below throws ClassCastException, which propagates out of writeElement.
                    if ( node instanceof Item ) {
                        Item itemColor = (Item)node;
                        String name = itemColor.getName();
                        writer.writeStartElementNoNewline( "color" );
                        writer.writeAttribute( "name", name );
                        // Extra attributes are written here, before writeCharacters, because once
                        // text is written the start tag is closed and no more attributes can be
                        // added.
                        ItemElementWriters.getInstance().writeAttributes( writer, itemColor );
                        java.lang.Integer color = (java.lang.Integer)itemColor.getData();
                        writer.writeCharacters( String.valueOf( color ) );
                        writer.writeEndElement();
                    }
                }
                writer.decrementIndent();
                writer.writeEndElement();
            } else {
                writer.writeEmptyElement( "colors" );
            }
        }
    }
}

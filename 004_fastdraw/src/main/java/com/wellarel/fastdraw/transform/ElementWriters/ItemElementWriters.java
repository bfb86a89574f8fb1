/*
 * Serialises Item objects to XML and builds Items back from StAX events. One eagerly created
 * instance holds a map from item type code to writer, and the writer picks a layout by type. Array
 * types 13, 14 and 11 become a parent element with one child per entry; type 9 is written as a
 * number; any other registered type is written inline from String.valueOf of its payload. Every
 * writer shares one ItemAttributesWriter, so attributes are written and read back by the same
 * rules.
 */
package com.wellarel.fastdraw.transform.ElementWriters;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Item Element XML writers
 * <p>
 * <p>
 * 用来处理 Item Java 对象到XML实例文档转换，技术实现上使用了map的机制，而略过了复杂判断。
 * </p>
 */
public final class ItemElementWriters {
    /**
     * Created once at class load; getInstance always returns this object.
     */
    private static ItemElementWriters ourInstance = new ItemElementWriters();
    private ItemAttributesWriter itemAttributesWriter = new ItemAttributesWriter();
    /**
     * Keyed by item type. The write methods skip types without an entry silently, and
     * getElementWriter returns null for them.
     */
    private Map<Short, ItemSimpleElementWriter<?>> mapClass2ItemWriter;

    public static ItemElementWriters getInstance() {
        return ourInstance;
    }

    private ItemElementWriters() {
        mapClass2ItemWriter = new HashMap<Short, ItemSimpleElementWriter<?>>();
        // The (short) casts make the keys Short, which matches the boxed short from getType();
        // Integer keys would never be found. Each entry is given the same shared
        // itemAttributesWriter.
        mapClass2ItemWriter.put((short) 1, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 5, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 6, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 4, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 12, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 7, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 13, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 14, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 11, new ItemSimpleElementWriter<>(itemAttributesWriter));
        mapClass2ItemWriter.put((short) 9, new ItemSimpleElementWriter<>(itemAttributesWriter));
    }

    public void writeSimpleCDataElement(XMLSimpleStreamWriter writer, Item item) throws XMLStreamException {
        // Like writeSimpleElement but passes true for CDATA. That flag reaches only string arrays
        // (type 13) and the inline scalar case, not types 14, 11 or 9.
        ElementWriter<Item> elementWriter = mapClass2ItemWriter.get(item.getType());
        if (elementWriter != null) {
            if (elementWriter instanceof ItemSimpleElementWriter) {
                ((ItemSimpleElementWriter<?>) elementWriter).writeElement(writer, item, true);
            } else {
                elementWriter.writeElement(writer, item);
            }
        }
    }

    public void writeSimpleElement(XMLSimpleStreamWriter writer, Item item) throws XMLStreamException {
        ElementWriter<Item> elementWriter = mapClass2ItemWriter.get(item.getType());
        if (elementWriter != null) {
            elementWriter.writeElement(writer, item);
        }
    }

    public void writeSimpleArrayElements(XMLSimpleStreamWriter writer, Item item, String name) throws XMLStreamException {
        // For array types, name becomes the child tag while the outer tag keeps the item's name.
        // For example, a type 13 item named colors holding {a, b} with name c gives a colors
        // element with two c children. Other types ignore name.
        ItemSimpleElementWriter<?> elementWriter = mapClass2ItemWriter.get(item.getType());
        if (elementWriter != null) {
            short dateType = item.getType();
            // 13, 14 and 11 are the array item types
            if (dateType == 13 || dateType == 14 || dateType == 11) {
                elementWriter.writeElement(writer, item, name);
            } else {
                elementWriter.writeElement(writer, item);
            }
        }
    }

    public void writeAttributes(XMLSimpleStreamWriter writer, Item item) throws XMLStreamException {
        // Writes only the attributes, by the same rules every element writer uses.
        itemAttributesWriter.writeAttributes(writer, item);
    }

    public ElementWriter<?> getElementWriter(short type) {
        // Returns null for unregistered types.
        return mapClass2ItemWriter.get(type);
    }

    public void writeItem(DataTree dataTree, Map<String, String> attributes, String name, Item item) {
        // Used by the read-side methods: stores the item under name, then applies timestamp,
        // deleted and archive from the map. A missing timestamp throws NumberFormatException after
        // the item has already been stored.
        dataTree.put(name, item);
        itemAttributesWriter.writeItem(attributes, item);
    }

    public void writeStringItem(XMLStreamReader reader, DataTree dataTree, Map<String, String> attributes, String name) throws XMLStreamException {
        // The assert runs only when assertions are enabled; callers must leave the reader on the
        // element called name.
        assert name.compareTo(reader.getLocalName()) == 0;

        // Consumes one event; only text creates an item, so an empty element adds nothing to
        // dataTree.
        if (reader.next() == XMLStreamConstants.CHARACTERS) {
            writeItem(dataTree, attributes, name, new Item(reader.getText()));
        }
    }

    public void writeIntegerItem(XMLStreamReader reader, DataTree dataTree, Map<String, String> attributes, String name) throws XMLStreamException {
        assert name.compareTo(reader.getLocalName()) == 0;
        if (reader.next() == XMLStreamConstants.CHARACTERS) {
            // Non-numeric text throws NumberFormatException before anything is stored.
            writeItem(dataTree, attributes, name, new Item(Integer.valueOf(Integer.parseInt(reader.getText()))));
        }
    }

    public void writeBooleanItem(XMLStreamReader reader, DataTree dataTree, Map<String, String> attributes, String name) throws XMLStreamException {
        assert name.compareTo(reader.getLocalName()) == 0;
        if (reader.next() == XMLStreamConstants.CHARACTERS) {
            // Any text other than a case-insensitive true becomes false.
            writeItem(dataTree, attributes, name, new Item(Boolean.valueOf(Boolean.parseBoolean(reader.getText()))));
        }

    }

    public void writeFloatItem(XMLStreamReader reader, DataTree dataTree, Map<String, String> attributes, String name) throws XMLStreamException {
        assert name.compareTo(reader.getLocalName()) == 0;
        if (reader.next() == XMLStreamConstants.CHARACTERS) {
            writeItem(dataTree, attributes, name, new Item(Float.valueOf(Float.parseFloat(reader.getText()))));
        }
    }

    public void writeDateItem(XMLStreamReader reader, DataTree dataTree, Map<String, String> attributes, String name) throws XMLStreamException {
        assert name.compareTo(reader.getLocalName()) == 0;
        if (reader.next() == XMLStreamConstants.CHARACTERS) {
            // The text holds epoch milliseconds, the form type 9 is written in. For example, 1500
            // becomes a Date 1.5 seconds after the epoch.
            Date date = new Date(Long.parseLong(reader.getText()));
            writeItem(dataTree, attributes, name, new Item(date));
        }
    }

    /**
     * Item Element Writer
     */
    private class ItemSimpleElementWriter<T> implements ElementWriter<Item> {  //NOSONAR
        /**
         * Shadows the outer field, but the constructor calls hand it the same shared instance.
         */
        private ItemAttributesWriter itemAttributesWriter;

        /**
         * Child tag for array entries when the caller gives no name.
         */
        public static final String DEFAULT_ARRAY_TAG_NAME = "value";

        public ItemSimpleElementWriter(ItemAttributesWriter itemAttributesWriter) {
            this.itemAttributesWriter = itemAttributesWriter;
        }

        @Override
        public void writeElement(XMLSimpleStreamWriter writer, Item userData) throws XMLStreamException {
            // Plain ElementWriter calls never use CDATA.
            writeElement(writer, userData, false);
        }

        public void writeElement(XMLSimpleStreamWriter writer, Item userData, boolean bCData) throws XMLStreamException {
            String tagName = userData.getName();
            short dateType = userData.getType();
            // Array types use value as the child tag; other types use the item's own name for the
            // element.
            if (dateType == 13 ||
                    dateType == 14 ||
                    dateType == 11) {
                tagName = DEFAULT_ARRAY_TAG_NAME;
            }
            writeElement(writer, userData, tagName, bCData);
        }

        public void writeElement(XMLSimpleStreamWriter writer, Item userData, String name) throws XMLStreamException {
            // Lets the caller choose the array child tag, with CDATA off.
            writeElement(writer, userData, name, false);
        }

        private void writeElement(XMLSimpleStreamWriter writer, Item userData, String name, boolean bCData) throws XMLStreamException {
            short dateType = userData.getType();
            if (dateType == 13 ||
                    dateType == 14 ||
                    dateType == 11) {
                // Array layout: the outer element carries the item's name and attributes, each
                // entry becomes an indented child tag called name, and the indent is restored
                // before the end tag.
                writer.writeStartElementNoNewline(userData.getName());
                itemAttributesWriter.writeAttributes(writer, userData);
                writer.writeNewline();
                writer.incrementIndent();
                if (dateType == 13) {
                    // Type 13 must hold a String[], or the cast throws ClassCastException. Only
                    // this array branch passes the CDATA flag on.
                    String[] strings = (String[]) userData.getData();
                    for (String string : strings) {
                        writer.writeSimpleElement(name, string, bCData);
                    }
                } else if (dateType == 14) {
                    // Type 14 must hold an Integer[]; each entry is written via intValue.
                    Integer[] integers = (Integer[]) userData.getData();
                    for (Integer integer : integers) {
                        writer.writeSimpleElement(name, integer.intValue());
                    }
                } else if (dateType == 11) {
                    // Type 11 must hold a byte[]. Bytes are signed, so a stored 0xFF is written as
                    // -1.
                    byte[] bytes = (byte[]) userData.getData();
                    for (byte b : bytes) {
                        writer.writeSimpleElementInline(name, String.valueOf(b), itemAttributesWriter, userData);
                    }
                }

                writer.decrementIndent();
                writer.writeEndElement();
            } else if (dateType == 9) {
                // dates are written as their epoch milliseconds
                Date date = (Date) userData.getData();
                writer.writeSimpleElementInline(name, String.valueOf(date.getTime()), itemAttributesWriter, userData);
            } else {
                // Every other registered type is written from String.valueOf of its payload, with
                // the CDATA flag passed on.
                writer.writeSimpleElementInline(name, String.valueOf(userData.getData()), itemAttributesWriter, userData, bCData);
            }
        }
    }
}

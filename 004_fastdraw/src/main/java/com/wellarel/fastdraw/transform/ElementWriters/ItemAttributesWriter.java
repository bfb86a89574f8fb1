/*
 * Maps an Item's timestamp, deleted and archive state to XML attributes and back: writeAttributes
 * emits them, and writeItem restores them from a name-to-value map.
 */
package com.wellarel.fastdraw.transform.ElementWriters;

import com.wellarel.commons.datatree.Item;

import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class ItemAttributesWriter implements AttributeWriter<Item> {
    public static final String TIMESTAMP = "timestamp";
    public static final String ARCHIVE = "archive";
    public static final String DELETED = "deleted";

    @Override
    public void writeAttributes(XMLSimpleStreamWriter writer, Item userData) throws XMLStreamException {
        writeAttributes(writer, userData.getTimestamp(), userData.isDeleted(), userData.isArchive());
    }

    public void writeAttributes(XMLSimpleStreamWriter writer, long timestamp, boolean deleted, boolean archive)
            throws XMLStreamException {
        // The timestamp is always written. Deleted and archive exclude each other: a deleted item
        // gets deleted="true" and no archive attribute, and any other item gets archive as true or
        // false.
        writer.writeAttribute(TIMESTAMP, String.valueOf(timestamp));
        if (deleted)
            writer.writeAttribute(DELETED, String.valueOf(deleted));
        else
            writer.writeAttribute(ARCHIVE, String.valueOf(archive));
    }

    public void writeItem(Map<String, String> attributes, Item item) {
        String deleted = attributes.get(DELETED);
        boolean bDelete = false;
        if (deleted != null)
            bDelete = Boolean.parseBoolean(deleted);
        if (bDelete)
            item.markDeleted();
        else {
            String archive = attributes.get(ARCHIVE);
            if (archive != null)
                item.setArchive(Boolean.parseBoolean(archive));
        }
        // Mirrors writeAttributes: when deleted parses true, archive is ignored, and
        // Boolean.parseBoolean treats anything but a case-insensitive "true" as false. Example:
        // {timestamp=42, archive=TRUE} sets archive to true and the timestamp to 42. A missing
        // timestamp makes Long.parseLong throw NumberFormatException.
        item.setTimestamp(Long.parseLong(attributes.get(TIMESTAMP)));

    }
}

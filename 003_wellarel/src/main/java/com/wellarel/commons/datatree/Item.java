/*
 * Holds one value of a DataTree: the data, its type code and name, the owning tree, and the time
 * of the last change. It also carries the archive and delete marks. Items built from a plain value
 * start unnamed, with no owner, stamped now and marked as changed. markDeleted keeps the item as a
 * marked entry and tells the owning tree. Equality looks only at the type, the delete mark and the
 * data, compared deeply.
 */
package com.wellarel.commons.datatree;

import java.awt.Image;
import java.util.Arrays;
import java.util.Date;

/**
 * A value of a DataTree: the data with its type code (see Type), name, owning tree, timestamp of
 * the last change and the archive (changed since last sync) and delete marks.
 */
public class Item
{
  public Object data;
  public short type;
  public String name;
  public DataTree parent;
  public long timestamp;
  public boolean archive;
  public boolean delete;

  public Item(Object data, short type, String name, DataTree parent, long timestamp, boolean archive,
      boolean delete)
  {
    this.data = data;
    this.type = type;
    this.name = name;
    this.parent = parent;
    this.timestamp = timestamp;
    this.archive = archive;
    this.delete = delete;
  }

  /**
   * Every value constructor comes through here, so a fresh item counts as changed since the last
   * sync until something clears archive.
   */
  private Item(Object data, short type)
  {
    this(data, type, null, null, System.currentTimeMillis(), true, false);
  }

  public Item(Item item)
  {
    // The copy shares the same data object but has no parent, so it belongs to no tree and
    // markDeleted on it fires no event.
    this(item.data, item.type, item.name, null, item.timestamp, item.archive, item.delete);
  }

  public Item(String s)      { this(s, Type.STRING); }
  public Item(String[] s)    { this(s, Type.STRINGARRAY); }
  public Item(Integer[] i)   { this(i, Type.INTEGERARRAY); }
  public Item(Boolean b)     { this(b, Type.BOOLEAN); }
  public Item(Byte b)        { this(b, Type.BYTE); }
  public Item(Character c)   { this(c, Type.CHARACTER); }
  public Item(Short s)       { this(s, Type.SHORT); }
  public Item(Integer i)     { this(i, Type.INTEGER); }
  public Item(Long l)        { this(l, Type.LONG); }
  public Item(Float f)       { this(f, Type.FLOAT); }
  public Item(Double d)      { this(d, Type.DOUBLE); }
  public Item(Date d)        { this(d, Type.DATE); }
  public Item(Image i)       { this(i, Type.IMAGE); }
  public Item(byte[] b)      { this(b, Type.BYTE_ARRAY); }

  public Object getData()
  {
    return data;
  }

  public void setData(Object data)
  {
    this.data = data;
  }

  public short getType()
  {
    return type;
  }

  public void setType(short type)
  {
    this.type = type;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getFullName()
  {
    // An item without a parent, or whose parent's full name is empty, returns its bare name.
    // Otherwise the parent's full name and this name are joined with DataTree.DOT.
    String parentName = parent == null ? "" : parent.getFullName();
    return parentName.length() == 0 ? name : parentName + DataTree.DOT + name;
  }

  public DataTree getParent()
  {
    return parent;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public boolean isArchive()
  {
    return archive;
  }

  public void setArchive(boolean archive)
  {
    this.archive = archive;
  }

  public boolean isDeleted()
  {
    return delete;
  }

  /** Marks the item deleted (kept as a tombstone so merges see the removal) and changed. */
  public void markDeleted()
  {
    delete = true;
    archive = true;
    // Restamping makes the deletion the item's latest change.
    timestamp = System.currentTimeMillis();
    if (parent != null)
    {
      parent.fireContentsChanged(this);
    }
  }

  public StringBuilder toStringBuilder(StringBuilder buffer)
  {
    buffer.append(name).append('=');
    // Object arrays print their elements rather than their identity; primitive arrays such as
    // byte[] still go through String.valueOf.
    buffer.append(data instanceof Object[] ? Arrays.toString((Object[]) data) : String.valueOf(data));
    return buffer.append('\n');
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof Item))
    {
      return false;
    }
    Item item = (Item) o;
    // Wrapping both values in one-element arrays lets deepEquals compare array data by content and
    // handle null data. Name, parent, timestamp and archive are not compared.
    return type == item.type && delete == item.delete
        && Arrays.deepEquals(new Object[] { data }, new Object[] { item.data });
  }

  @Override
  public int hashCode()
  {
    // Uses the same wrapping as equals, so items with equal data and type hash alike. Leaving
    // delete out keeps it consistent with equals.
    return 31 * type + Arrays.deepHashCode(new Object[] { data });
  }

  public String toString()
  {
    return String.valueOf(data);
  }
}

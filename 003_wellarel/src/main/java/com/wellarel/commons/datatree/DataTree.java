/*
 * A hierarchical key-value store in which dotted names such as "a.b.c" address nested DataTree
 * nodes whose leaves are typed Item objects. The typed put overloads wrap a value in an Item and
 * pass it to the private put, which splits the name at the first dot, creates missing subtrees on
 * the way, updates an existing Item in place and sends change events from the owning node up
 * through every ancestor. Removal is normally soft: items get a delete flag and removed subtrees
 * become DELETED_SUBTREE sentinel items, so values, the iterator and size hide them, while the
 * copy and merge methods can carry them over using timestamps and archive flags. write and read
 * turn the tree into a binary stream (header, nested DATATREE ... DATATREE_END blocks, strings
 * through a StringDirectory bound to the same stream, final EOF tag) and back.
 */
package com.wellarel.commons.datatree;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class DataTree implements Iterable<Object>
{
  /**
   * Written first by write and compared first by read, which rejects any other value with
   * IOException "Incorrect File type".
   */
  public static final int MAGIC_NUMBER = -634772498;

  /**
   * Separates path segments in names given to put, get and remove; setName rejects names that
   * contain it, because a name is a single map key.
   */
  public static final char DOT = '.';

  /**
   * The key under which this tree is stored in its parent's map; the empty default is skipped by
   * getFullName, so a root with name "" adds no prefix.
   */
  String name = "";
  DataTree parent = null;
  /**
   * Maps one path segment either to an Item leaf or to a child DataTree; one key holds only one of
   * the two, and put replaces an Item with a subtree when a longer path passes through it.
   */
  HashMap<String, Object> node = new HashMap<String, Object>();
  /**
   * Holds the listeners registered on this node only; fireContentsChanged reaches ancestors by
   * recursion rather than by sharing this list.
   */
  EventListenerList listenerList = new EventListenerList();
  /**
   * Byte count of this subtree in the stream: set by writeDataTree from the bytes it wrote and by
   * read from the change in available(); it stays 0 for a tree that was never written or read.
   */
  int dataSize;

  /**
   * Highest version number read accepts; write itself puts version 2 in the header.
   */
  public static final int DATA_TREE_FORWARD_COMPATIBLE_VERSION = 3;

  /**
   * adds a listener that listens to changes in subtrees.
   * 
   * @param l DataTreeChangedListener
   */
  public void addListDataListener(DataTreeChangedListener l)
  {
    listenerList.add(DataTreeChangedListener.class, l);
  }

  /**
   * removes a listener that listens to changes in subtrees.
   * 
   * @param l DataTreeChangedListener
   */
  public void removeListDataListener(DataTreeChangedListener l)
  {
    listenerList.remove(DataTreeChangedListener.class, l);
  }

  /**
   * EventListenerList stores class/listener pairs in one flat array, hence the step of 2 and the
   * class check at i with the listener at i + 1; each listener gets its own event whose source is
   * this node, and the call then repeats on the parent, so a listener on the root hears changes
   * anywhere below.
   */
  void fireContentsChanged(Item item)
  {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == DataTreeChangedListener.class)
      {
        ((DataTreeChangedListener) listeners[i + 1])
            .dataTreeChanged(new DataTreeChangedEvent(this, item));
      }
    }
    if (parent != null)
    {
      parent.fireContentsChanged(item);
    }
  }

  /**
   * Equality covers only the name and the child map, compared recursively through the map's
   * equals; parent and listeners are ignored, so equal content under the same name at different
   * places compares equal.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    final DataTree dataTree = (DataTree) o;
    if (name != null ? !name.equals(dataTree.name) : dataTree.name != null)
    {
      return false;
    }
    if (node != null ? !node.equals(dataTree.node) : dataTree.node != null)
    {
      return false;
    }

    return true;
  }

  /**
   * Built from the same two fields as equals, so trees that are equal get the same hash.
   */
  @Override
  public int hashCode()
  {
    int result;
    result = (name != null ? name.hashCode() : 0);
    result = 31 * result + (node != null ? node.hashCode() : 0);
    return result;
  }

  /**
   * Chooses the typed overload from the runtime type of o; any other type throws
   * UnsupportedOperationException naming the key and the class, and a null o matches no branch and
   * fails when the message calls getClass.
   */
  public synchronized void put(String name, Object o)
  {
    if (o instanceof Date)
    {
      put(name, (Date) o);
    }
    else if (o instanceof String[])
    {
      put(name, (String[]) o);
    }
    else if (o instanceof String)
    {
      put(name, (String) o);
    }
    else if (o instanceof Boolean)
    {
      put(name, (Boolean) o);
    }
    else if (o instanceof Byte)
    {
      put(name, (Byte) o);
    }
    else if (o instanceof Character)
    {
      put(name, (Character) o);
    }
    else if (o instanceof Short)
    {
      put(name, (Short) o);
    }
    else if (o instanceof Integer)
    {
      put(name, (Integer) o);
    }
    else if (o instanceof Integer[])
    {
      put(name, (Integer[]) o);
    }
    else if (o instanceof Long)
    {
      put(name, (Long) o);
    }
    else if (o instanceof Float)
    {
      put(name, (Float) o);
    }
    else if (o instanceof Double)
    {
      put(name, (Double) o);
    }
    else if (o instanceof Image)
    {
      put(name, (Image) o);
    }
    else if (o instanceof byte[])
    {
      put(name, (byte[]) o);
    }
    else if (o instanceof Item)
    {
      put(name, (Item) o);
    }
    else
    {
      throw new UnsupportedOperationException(name + ": " + o.getClass().getName());
    }
  }

  /**
   * Each typed overload wraps the value in a new Item and leaves path handling, updating and event
   * firing to put(String, Item).
   */
  public synchronized void put(String name, String text)
  {
    put(name, new Item(text));
  }

  public synchronized void put(String name, String[] list)
  {
    put(name, new Item(list));
  }

  public synchronized void put(String name, Boolean b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Byte b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Character b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Short b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Integer b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Integer[] list)
  {
    put(name, new Item(list));
  }

  public synchronized void put(String name, Long b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Float b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Double b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Date b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, Image b)
  {
    put(name, new Item(b));
  }

  public synchronized void put(String name, byte[] b)
  {
    put(name, new Item(b));
  }

  /**
   * put a "copy" of <code>item</code>.
   * 
   * if an item already exists this one will be overwritten, keeping the old Item instance
   * 
   * @param name String
   * @param item Item
   * @return Item
   */
  private synchronized Object put(String name, Item item)
  {
    // Only the first dot is used here; the rest of the name is handled by the recursive call in
    // the chosen subtree.
    int dot = name.indexOf(DOT);
    // A leading dot is dropped, so ".a.b" and "a.b" address the same entry; putDataTree relies on
    // this when it is given an empty name.
    if (dot == 0)
    {
      return put(name.substring(1), item);
    }
    else if (dot < 0)
    {
      // item is null only when called from putDataTree, where the walk is used just to reach or
      // create a subtree.
      if (item != null)
      {
        item.name = name;
        Item old = (Item) node.get(name);
        if (old != null)
        {
          // An equal item leaves the tree untouched and fires no event.
          if (old.equals(item))
          {
            return old;
          }
          else
          {
            // The existing Item instance is kept and its fields overwritten, so references held
            // elsewhere see the new value; archive is set so copyFromArchive picks up the change.
            old.type = item.type;
            old.data = item.data;
            old.timestamp = item.timestamp;
            old.delete = item.delete;
            old.archive = true;
            fireContentsChanged(old);
            return old;
          }
        }

        // A new leaf is attached to this node, flagged for archive and announced to listeners up
        // to the root.
        item.parent = this;
        item.archive = true;
        node.put(name, item);
        fireContentsChanged(item);
        return item;
      }
      else
      {
        // no item: the tree itself is the result
        return this;
      }
    }
    else
    {
      // portion before the dot
      String left = name.substring(0, dot);
      // portion after the dot
      String right = name.substring(dot + 1);

      // If the segment is missing or holds an Item (a sentinel included) it is replaced by a new
      // empty subtree; for example put("a.b.c", 1) on an empty tree creates subtrees a and b and
      // stores Item c in b.
      Object o = node.get(left);

      if (!(o instanceof DataTree))
      {
        o = new DataTree();
        ((DataTree) o).name = left;
        ((DataTree) o).parent = this;
        node.put(left, o);
      }
      return ((DataTree) o).put(right, item);
    }
  }

  /**
   * Appends ".null" so the walk reaches every segment of name and the null item makes the last
   * call return that subtree; putDataTree("a.b") creates or finds a and b and returns b without
   * storing any "null" entry, and putDataTree("") becomes put("null", null) after the leading dot
   * is stripped and so returns this tree itself.
   */
  public synchronized DataTree putDataTree(String name)
  {
    return (DataTree) put(name + ".null", (Item) null);
  }

  /**
   * Moves an existing subtree here under its own name: it is first taken out of its old parent's
   * map, and an entry with the same key here is replaced without any change event.
   */
  public synchronized DataTree putDataTree(DataTree subTree)
  {
    if (subTree.getName() == null || subTree.getName().length() < 1)
    {
      throw new IllegalStateException("subTree name length must be > 0");
    }
    // need to remove first
    if (subTree.parent != null)
    {
      subTree.parent.node.remove(subTree.getName());
    }
    // getFullName walks parent links, so without this reassignment the moved subtree would still
    // report its old path.
    subTree.parent = this; // adapt the parent, otherwise getFullName() returns a wrong value
    node.put(subTree.getName(), subTree);
    return subTree;
  }

  /**
   * Each getter reads through get and casts the Item's data; a missing or deleted entry, a subtree
   * at that path or data of another type all raise an exception here, which the catch turns into
   * null, or into def in the two-argument form.
   */
  public String getString(String name)
  {
    try
    {
      return (String) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * getString.
   * 
   * @param name String
   * @param def String
   * @return String
   */
  public String getString(String name, String def)
  {
    try
    {
      return (String) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public String[] getStringArray(String name)
  {
    try
    {
      return (String[]) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public String[] getStringArray(String name, String[] def)
  {
    try
    {
      return (String[]) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Integer[] getIntegerArray(String name)
  {
    try
    {
      return (Integer[]) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Integer[] getIntegerArray(String name, Integer[] def)
  {
    try
    {
      return (Integer[]) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Boolean getBoolean(String name)
  {
    try
    {
      return (Boolean) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Boolean getBoolean(String name, Boolean def)
  {
    try
    {
      return (Boolean) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Byte getByte(String name)
  {
    try
    {
      return (Byte) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Byte getByte(String name, Byte def)
  {
    try
    {
      return (Byte) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Character getCharacter(String name)
  {
    try
    {
      return (Character) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Character getCharacter(String name, Character def)
  {
    try
    {
      return (Character) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Short getShort(String name)
  {
    try
    {
      return (Short) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Short getShort(String name, Short def)
  {
    try
    {
      return (Short) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Integer getInteger(String name)
  {
    try
    {
      return (Integer) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Integer getInteger(String name, Integer def)
  {
    try
    {
      return (Integer) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Long getLong(String name)
  {
    try
    {
      return (Long) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Long getLong(String name, Long def)
  {
    try
    {
      return (Long) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Float getFloat(String name)
  {
    try
    {
      return (Float) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Float getFloat(String name, Float def)
  {
    try
    {
      return (Float) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Double getDouble(String name)
  {
    try
    {
      return (Double) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Double getDouble(String name, Double def)
  {
    try
    {
      return (Double) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Date getDate(String name)
  {
    try
    {
      return (Date) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Date getDate(String name, Date def)
  {
    try
    {
      return (Date) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public Image getImage(String name)
  {
    try
    {
      return (Image) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Image getImage(String name, Image def)
  {
    try
    {
      return (Image) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  public byte[] getByteArray(String name)
  {
    try
    {
      return (byte[]) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public byte[] getByteArray(String name, byte[] def)
  {
    try
    {
      return (byte[]) ((Item) get(name)).data;
    }
    catch (Exception e)
    {
      return def;
    }
  }

  /**
   * A path that names an Item fails the cast and yields null, as does a missing path.
   */
  public DataTree getDataTree(String name)
  {
    try
    {
      return (DataTree) get(name);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Deleted items are hidden from plain lookups.
   */
  public Object get(String name)
  {
    return get(name, false);
  }

  /**
   * Returns either an Item or a DataTree; subtrees are returned as found, and the flag only
   * decides whether a delete-flagged Item is returned or null.
   */
  public Object get(String name, boolean returnDeletedItems)
  {
    int dot = name.indexOf(DOT);
    if (dot < 0)
    {
      Object o = node.get(name);
      if (o instanceof Item && ((Item) o).delete && !returnDeletedItems)
      {
        return null;
      }
      else
      {
        return o;
      }
    }
    else
    {
      String left = name.substring(0, dot);
      String right = name.substring(dot + 1);

      // The left segment must name a subtree; the remaining segments are resolved inside it.
      DataTree dt = (DataTree) node.get(left);
      if (dt != null)
      {
        return dt.get(right);
      }
      else
      {
        return null;
      }
    }
  }

  /**
   * copy all items from another tree.
   * 
   * the items will be copies, not refrences.
   * 
   * @param source DataTree
   */
  public void copyFrom(DataTree source)
  {
    // Walks the source's visible entries (delete-flagged items excluded, DELETED_SUBTREE sentinels
    // included); each Item is duplicated with the Item copy constructor before put, and each
    // subtree is created or reused here and filled recursively.
    for (Object o : source.values())
    {
      if (o instanceof Item)
      {
        Item item = (Item) o;
        put(item.getName(), new Item(item));
      }
      if (o instanceof DataTree)
      {
        DataTree dest = putDataTree(((DataTree) o).getName());
        dest.copyFrom((DataTree) o);
      }
    }
  }

  /**
   * copy the items from another tree; with <code>includeDeleted</code> the items marked as
   * deleted are copied too, so the deletions carry over.
   * 
   * @param source DataTree
   * @param includeDeleted boolean
   */
  public void copyFrom(DataTree source, boolean includeDeleted)
  {
    // allValues includes delete-flagged items, so with includeDeleted their delete flag arrives in
    // the target through put; without it they are skipped as in copyFrom(DataTree).
    for (Object o : includeDeleted ? source.allValues() : source.values())
    {
      if (o instanceof Item)
      {
        Item item = (Item) o;
        put(item.getName(), new Item(item));
      }
      if (o instanceof DataTree)
      {
        DataTree dest = putDataTree(((DataTree) o).getName());
        dest.copyFrom((DataTree) o, includeDeleted);
      }
    }
  }

  /**
   * Null-safe helpers: a null node yields def directly instead of calling through it.
   */
  public static String getString(DataTree node, String name, String def)
  {
    return node == null ? def : node.getString(name, def);
  }

  /**
   * The primitive def is boxed, so the result is never null when no item exists.
   */
  public static Integer getInteger(DataTree node, String name, int def)
  {
    return node == null ? def : node.getInteger(name, def);
  }

  public static Boolean getBoolean(DataTree node, String name, boolean def)
  {
    return node == null ? def : node.getBoolean(name, def);
  }

  public static String[] getStringArray(DataTree node, String name, String[] def)
  {
    return node == null ? def : node.getStringArray(name, def);
  }

  public static Integer[] getIntegerArray(DataTree node, String name, Integer[] def)
  {
    return node == null ? def : node.getIntegerArray(name, def);
  }

  /**
   * Returns the map's live values view, deleted items included; removing through it removes
   * entries from this tree.
   */
  public Collection<Object> allValues()
  {
    return node.values();
  }

  /**
   * copies all items from <code>source</code> which are newer then <code>after</code>.
   * 
   * @param source DataTree
   * @param after long
   */
  public void copyFromAfter(DataTree source, long after)
  {
    // The bound is inclusive: with after = 1000 an item stamped 1000 is copied and one stamped 999
    // is not; deleted items qualify too, and every source subtree is created here even if nothing
    // in it qualifies.
    for (Object o : source.allValues())
    {
      if (o instanceof Item)
      {
        Item item = (Item) o;
        if (item.timestamp >= after)
        {
          put(item.getName(), new Item(item));
        }
      }
      if (o instanceof DataTree)
      {
        DataTree dest = putDataTree(((DataTree) o).getName());
        dest.copyFromAfter((DataTree) o, after);
      }
    }
  }

  /**
   * copies all items from <code>source</code> which are older then <code>before</code>.
   * 
   * @param source DataTree
   * @param before long
   */
  public void copyFromBefore(DataTree source, long before)
  {
    // The bound is exclusive: with before = 1000 only items stamped 999 or earlier are copied,
    // deleted ones included.
    for (Object o : source.allValues())
    {
      if (o instanceof Item)
      {
        Item item = (Item) o;
        if (item.timestamp < before)
        {
          put(item.getName(), new Item(item));
        }
      }
      if (o instanceof DataTree)
      {
        DataTree dest = putDataTree(((DataTree) o).getName());
        dest.copyFromBefore((DataTree) o, before);
      }
    }
  }

  /**
   * copies from source all items marked as archive.
   * 
   * @param source DataTree
   */
  public void copyFromArchive(DataTree source)
  {
    // Copies only items whose archive flag is set; the copies arrive through put, which sets their
    // archive flag here as well.
    for (Object o : source.allValues())
    {
      if (o instanceof Item)
      {
        Item item = (Item) o;
        if (item.archive)
        {
          put(item.getName(), new Item(item));
        }
      }
      if (o instanceof DataTree)
      {
        DataTree dest = putDataTree(((DataTree) o).getName());
        dest.copyFromArchive((DataTree) o);
        // A subtree that received nothing is removed again, so only branches holding archived
        // items remain; the size check counts delete-flagged items as content.
        if (dest.node.size() == 0)
        {
          node.remove(dest.getName());
        }
      }
    }
  }

  /**
   * set all leaves of this branch to <code>mark</code>.
   * 
   * @param mark boolean
   */
  public void markAllToArchive(boolean mark)
  {
    // Sets the flag directly on the fields, so no change event fires and timestamps stay as they
    // are; the same holds for the two markAll methods below.
    for (Object o : allValues())
    {
      if (o instanceof Item)
      {
        ((Item) o).archive = mark;
      }
      if (o instanceof DataTree)
      {
        ((DataTree) o).markAllToArchive(mark);
      }
    }
  }

  /**
   * set all leaves of this branch to the given timestamp.
   * 
   * @param millis long
   */
  public void markAllToTimestamp(long millis)
  {
    for (Object o : allValues())
    {
      if (o instanceof Item)
      {
        ((Item) o).timestamp = millis;
      }
      if (o instanceof DataTree)
      {
        ((DataTree) o).markAllToTimestamp(millis);
      }
    }
  }

  /**
   * set all leaves of this branch to <code>delete</code>.
   * 
   * @param delete boolean
   */
  public void markAllToDelete(boolean delete)
  {
    for (Object o : allValues())
    {
      if (o instanceof Item)
      {
        ((Item) o).delete = delete;
      }
      if (o instanceof DataTree)
      {
        ((DataTree) o).markAllToDelete(delete);
      }
    }
  }

  /**
   * get highest timestamp
   * 
   * @return long
   */
  public long getTimestamp()
  {
    // Starts at 0, so an empty tree or one holding only deleted items reports 0; sentinels count,
    // so removing a subtree raises its parent's timestamp.
    long timestamp = 0;

    for (Object o : this) // use iterator, to use only items not marked as deleted
    {
      if (o instanceof Item)
      {
        timestamp = Math.max(timestamp, ((Item) o).getTimestamp());
      }
      else if (o instanceof DataTree)
      {
        timestamp = Math.max(timestamp, ((DataTree) o).getTimestamp());
      }
    }

    return timestamp;
  }

  /**
   * copy *all* items from another tree.
   * 
   * compare each item <code>s</code> from <code>source</code> to already present items. <br>
   * if the item is not present: copy it <br>
   * if the item exists, the more recent <code>s</code> will exist
   * 
   * @param source DataTree
   */
  public void mergeFrom(DataTree source)
  {
    // Items are compared with the target entry found with deleted items included: a missing entry
    // is copied, an existing Item is replaced only by a strictly newer one (on equal timestamps
    // the target is kept), and a subtree is replaced only by a DELETED_SUBTREE sentinel newer than
    // the subtree's newest item.
    for (Object o : source.allValues())
    {
      if (o instanceof Item)
      {
        // s
        Item item = (Item) o;

        // t
        Object current = get(item.getName(), true);

        if (current == null)
        {
          put(item.getName(), new Item(item));
        }
        else if (current instanceof Item)
        {
          if (item.getTimestamp() > ((Item) current).getTimestamp())
          {
            put(item.getName(), new Item(item));
          }
        }
        else if (current instanceof DataTree)
        { // s overwrites t (datatree)
          if (item.getType() == Type.DELETED_SUBTREE
              && item.getTimestamp() > ((DataTree) current).getTimestamp())
          {
            // The subtree is removed from the map first so put stores the sentinel under this key
            // instead of walking into the old subtree.
            removePermanently(item.getName());
            put(item.getName(), new Item(item));
          }
        }
      }
      else if (o instanceof DataTree)
      {
        DataTree tree = (DataTree) o;

        // t
        Object current = get(tree.getName());

        // A source subtree is merged into a new or existing target subtree unless the target holds
        // a DELETED_SUBTREE sentinel under that key, which blocks it whatever the timestamps; a
        // delete-flagged Item is hidden by get and so is replaced.
        if (current == null || !(current instanceof Item)
            || ((Item) current).getType() != Type.DELETED_SUBTREE)
        {
          DataTree dest = putDataTree(tree.getName());
          dest.mergeFrom(tree);
        }
      }
    }
  }

  public String getFullName()
  {
    // Prefixes the names of the ancestors with dots, skipping any with an empty name: root "" > a
    // > b gives "a.b", a form put and get accept from the root.
    StringBuilder sb = new StringBuilder(name);
    DataTree dt = parent;
    while (dt != null)
    {
      if (dt.name.length() > 0)
      {
        sb.insert(0, DOT);
        sb.insert(0, dt.name);
      }
      dt = dt.parent;
    }
    return sb.toString();
  }

  public String getName()
  {
    return name;
  }

  /**
   * Only the field changes; the key under which a parent already stores this tree stays the same.
   */
  public void setName(String name)
  {
    if (name.indexOf(DOT) != -1)
    {
      throw new IllegalArgumentException("name must not contain '" + DOT + "' : " + name);
    }
    this.name = name;
  }

  public boolean isRoot()
  {
    return parent == null;
  }

  public DataTree getParent()
  {
    return parent;
  }

  public DataTree getRoot()
  {
    DataTree root = this;
    while (root.getParent() != null)
    {
      root = root.getParent();
    }
    return root;
  }

  public String toString()
  {
    return getName();
  }

  public StringBuilder toStringBuilder(StringBuilder buffer)
  {
    // Prints a "[full.name]" header, then the items of this node (deleted ones included), then
    // each subtree the same way, so every item line follows the header of its own node.
    buffer.append('[').append(getFullName()).append("]\n");
    for (Object o : allValues())
    {
      if (o instanceof Item)
      {
        ((Item) o).toStringBuilder(buffer);
      }
    }
    for (Object o : allValues())
    {
      if (o instanceof DataTree)
      {
        ((DataTree) o).toStringBuilder(buffer);
      }
    }
    return buffer;
  }

  public boolean isEmpty()
  {
    return size() == 0;
  }

  /**
   * Counts visible entries: delete-flagged items and DELETED_SUBTREE sentinels are skipped, and
   * each subtree counts as one however many entries it holds; with items x, deleted y and subtree
   * s the result is 2.
   */
  public int size()
  {
    int count = 0;
    for (Object o : node.values())
    {
      if (o instanceof Item && (((Item) o).delete || ((Item) o).type == Type.DELETED_SUBTREE))
      {
        // marked as deleted item
        // or datatree as removed item
        // do nothing
      }
      else
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Counts every map entry, deleted items and sentinels included.
   */
  public int sizeIncludingDeletions()
  {
    return node.size();
  }

  @Override
  public Iterator<Object> iterator()
  {
    // Iterates over the list built by values, so changes to the tree during iteration do not
    // disturb it.
    List<Object> list = values();
    final Iterator<Object> iterator = list.iterator();

    return new Iterator<Object>()
    {
      Object last = null;

      public boolean hasNext()
      {
        return iterator.hasNext();
      }

      public Object next()
      {
        return last = iterator.next();
      }

      // For an Item, remove marks it deleted in the tree; a DataTree is only taken out of the
      // snapshot list and stays in the tree.
      public void remove()
      {
        if (last instanceof Item)
        {
          ((Item) last).markDeleted();
        }
        iterator.remove();
      }
    };
  }

  public List<Object> values()
  {
    // A new list, so callers may change it freely; delete-flagged items are left out while
    // sentinels and subtrees stay.
    ArrayList<Object> list = new ArrayList<Object>(node.values());

    // remove items marked as deleted
    for (Iterator<Object> iter = list.iterator(); iter.hasNext();)
    {
      Object o = iter.next();
      if (o instanceof Item && ((Item) o).delete)
      {
        iter.remove();
      }
    }

    return list;
  }

  /**
   * 
   * @param file File
   * @throws IOException
   */
  public synchronized void write(File file) throws IOException
  {
    // The stream is buffered, and close flushes the data to the file.
    DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    write(dos);
    dos.close();
  }

  /**
   * 
   * @param dos DataOutputStream
   * @throws IOException
   */
  public synchronized void write(DataOutputStream dos) throws IOException
  {
    // The StringDirectory is bound to the same stream before the header, and every name and string
    // value below is written through it.
    StringDirectory table = new StringDirectory(dos);

    // Header als Bytes schreiben...
    dos.writeInt(MAGIC_NUMBER);
    // The header is 48 bytes: magic number, version, creation time and four reserved longs, all of
    // which read skips after checking the first two.
    dos.writeInt(2);

    dos.writeLong(System.currentTimeMillis());
    dos.writeLong(0);
    dos.writeLong(0);
    dos.writeLong(0);
    dos.writeLong(0);

    writeDataTree(dos, table);
    // The EOF tag after the root block is what lets read stop and return.
    dos.writeShort(Type.EOF);
  }

  /**
   * 
   * @param dos DataOutputStream
   * @param table StringDirectory
   * @throws IOException
   */
  private synchronized void writeDataTree(DataOutputStream dos, StringDirectory table)
      throws IOException
  {
    // A block is DATATREE, the name, every item record, each child block, and DATATREE_END; read
    // follows this nesting with a current-node cursor.
    dos.writeShort(Type.DATATREE);
    // Measured after the DATATREE tag, so dataSize covers the name, the contents and the closing
    // tag.
    int start = dos.size();
    table.writeString(name);
    Object o;
    for (Object object : node.values())
    {
      o = object;
      if (o instanceof Item)
      {
        Item item = (Item) o;
        // Item record: type tag, timestamp, flag byte, name, then a payload that depends on the
        // type.
        dos.writeShort(item.type);
        dos.writeLong(item.timestamp);
        // Bit 0 holds archive and bit 1 holds delete, the masks read uses; an archived and deleted
        // item writes 3.
        dos.writeByte((item.archive ? 1 : 0) + (item.delete ? 2 : 0));
        table.writeString(item.name);
        if (item.data == null)
        {
          System.out.println("null data for " + item.getFullName());
        }
        switch (item.type)
        {
          // A sentinel has no payload; read gives it data 0.
          case Type.DELETED_SUBTREE:
            break;
          case Type.STRING:
            table.writeString((String) item.data);
            break;
          case Type.BYTE:
            dos.writeByte(((Byte) item.data).byteValue());
            break;
          case Type.CHARACTER:
            dos.writeChar(((Character) item.data).charValue());
            break;
          case Type.SHORT:
            dos.writeShort(((Short) item.data).shortValue());
            break;
          case Type.INTEGER:
            dos.writeInt(((Integer) item.data).intValue());
            break;
          case Type.LONG:
            dos.writeLong(((Long) item.data).longValue());
            break;
          case Type.FLOAT:
            dos.writeFloat(((Float) item.data).floatValue());
            break;
          case Type.DOUBLE:
            dos.writeDouble(((Double) item.data).doubleValue());
            break;
          case Type.DATE:
            dos.writeLong(((Date) item.data).getTime());
            break;
          case Type.IMAGE:
            // Images cannot be stored; writing stops here with the bytes already written left in
            // the stream.
            throw new UnsupportedEncodingException();
          case Type.BYTE_ARRAY:
            // Byte arrays are written as a length followed by the raw bytes.
            dos.writeInt(((byte[]) item.data).length);
            dos.write((byte[]) item.data);
            break;
          case Type.BOOLEAN:
            dos.writeBoolean(((Boolean) item.data).booleanValue());
            break;
          case Type.STRINGARRAY:
            String stringarray[] = (String[]) item.data;
            // String arrays are written as a count followed by each element through the string
            // table.
            dos.writeInt(stringarray.length);
            for (String s : stringarray)
            {
              table.writeString(s);
            }
            break;
          case Type.INTEGERARRAY:
            Integer integerarray[] = (Integer[]) item.data;
            dos.writeInt(integerarray.length);
            for (Integer i : integerarray)
            {
              // Each Integer element is unboxed here, so a null element throws
              // NullPointerException.
              dos.writeInt(i);
            }
            break;
          default:
            throw new UnsupportedOperationException("Unknown data type " + item.type);

        }
      }
    }
    for (Object object : node.values())
    {
      if (object instanceof DataTree)
      {
        ((DataTree) object).writeDataTree(dos, table);
      }
    }
    dos.writeShort(Type.DATATREE_END);
    // Difference of the stream's byte counts since start; it includes every nested child block.
    dataSize = dos.size() - start;

  }

  /**
   * 
   * @param file File
   * @throws IOException
   * @return DataTree
   */
  public static DataTree read(File file) throws IOException
  {
    // The stream is closed in finally whether reading succeeds or not, and errors from close are
    // ignored.
    DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    try
    {
      return read(dis);
    }
    finally
    {
      try
      {
        dis.close();
      }
      catch (Exception ex)
      {
      }
    }
  }

  /**
   * 
   * @param dis DataInputStream
   * @throws IOException
   * @return DataTree
   */
  public static DataTree read(DataInputStream dis) throws IOException
  {

    DataTree root = null;
    DataTree node = null;

    // Bound to the input before the header, it supplies every name and string value in the order
    // write produced them.
    StringDirectory table = new StringDirectory(dis);

    int magicnumber = dis.readInt();
    if (magicnumber != MAGIC_NUMBER)
    {
      throw new IOException("Incorrect File type");
    }
    int version = dis.readInt();

    // Accepts every version up to 3, older ones included, and reads them all with the same layout.
    if (version > DATA_TREE_FORWARD_COMPATIBLE_VERSION)
    {
      throw new IOException("Incorrect version number: " + version);
    }

    dis.readLong(); // creation date
    dis.readLong(); // reserved
    dis.readLong(); // reserved
    dis.readLong(); // reserved
    dis.readLong(); // reserved

    // The stream is flat, so node tracks the tree currently being filled: DATATREE moves down and
    // DATATREE_END moves back up.
    node = root = new DataTree();
    while (true)
    {

      short type = dis.readShort();
      switch (type)
      {
        case Type.DATATREE:
          int start = dis.available();
          // putDataTree on the block name: the stored root name "" resolves to the fresh root
          // itself, while a stored root named "x" becomes child x of the returned tree.
          node = node.putDataTree(table.readString());
          node.dataSize = start;
          break;
        case Type.DATATREE_END:
          // dataSize becomes the available() count at block start minus the count at block end.
          node.dataSize -= dis.available();
          // After the root's closing tag the cursor is the fresh root's parent, null, and only the
          // EOF tag should follow.
          node = node.getParent();
          break;
        case Type.STRING:
        case Type.BYTE:
        case Type.CHARACTER:
        case Type.SHORT:
        case Type.INTEGER:
        case Type.LONG:
        case Type.FLOAT:
        case Type.DOUBLE:
        case Type.DATE:
        case Type.IMAGE:
        case Type.BYTE_ARRAY:
        case Type.BOOLEAN:
        case Type.STRINGARRAY:
        case Type.INTEGERARRAY:
        case Type.DELETED_SUBTREE:
          // Every item type shares the header of timestamp, flag byte and name before its payload.
          long itemtimestamp = dis.readLong();
          byte flags = dis.readByte();
          boolean archive = (flags & 0x01) > 0;
          boolean delete = (flags & 0x02) > 0;
          String name = table.readString();

          Object data = null;
          int n;
          switch (type)
          {
            case Type.DELETED_SUBTREE:
              data = 0;
              break;
            case Type.STRING:
              data = table.readString();
              break;
            case Type.BYTE:
              data = Byte.valueOf(dis.readByte());
              break;
            case Type.CHARACTER:
              data = Character.valueOf(dis.readChar());
              break;
            case Type.SHORT:
              data = Short.valueOf(dis.readShort());
              break;
            case Type.INTEGER:
              data = Integer.valueOf(dis.readInt());
              break;
            case Type.LONG:
              data = Long.valueOf(dis.readLong());
              break;
            case Type.FLOAT:
              data = Float.valueOf(dis.readFloat());
              break;
            case Type.DOUBLE:
              data = Double.valueOf(dis.readDouble());
              break;
            case Type.DATE:
              data = new Date(dis.readLong());
              break;
            case Type.IMAGE:
              // Image records stop reading, matching write, which never produces them.
              throw new UnsupportedEncodingException();
            case Type.BYTE_ARRAY:
              data = readBytes(dis, readLength(dis));
              break;
            case Type.BOOLEAN:
              data = Boolean.valueOf(dis.readBoolean());
              break;
            case Type.STRINGARRAY:
              n = readLength(dis);
              // The initial capacity is capped at 1024, so a large declared count does not reserve
              // memory before elements actually arrive; truncated input ends with EOFException.
              ArrayList<String> strings = new ArrayList<String>(Math.min(n, 1024));
              for (int i = 0; i < n; i++)
              {
                strings.add(table.readString());
              }
              data = strings.toArray(new String[strings.size()]);
              break;
            case Type.INTEGERARRAY:
              n = readLength(dis);
              ArrayList<Integer> integers = new ArrayList<Integer>(Math.min(n, 1024));
              for (int i = 0; i < n; i++)
              {
                integers.add(Integer.valueOf(dis.readInt()));
              }
              data = integers.toArray(new Integer[integers.size()]);
              break;
            default:
              break;
          }

          // The Item is placed straight into the map, bypassing put, so no events fire and the
          // archive and delete flags stay as stored.
          Item item = new Item(data, type, name, node, itemtimestamp, archive, delete);
          node.node.put(name, item);

          break;
        case Type.EOF:
          // end of data
          break;
        // A count followed by that many ints is read and discarded.
        case Type.STRINGINDEX:
          // skip the offset table
          int size = dis.readInt();
          for (int i = 0; i < size; i++)
            dis.readInt();

          break;
        default:
          throw new UnsupportedOperationException("Unknown data type " + type);
      }

      // The loop exits only on the EOF tag; input that ends earlier makes a read throw
      // EOFException.
      if (type == Type.EOF)
      {
        return root;
      }
    }
  }

  private static int readLength(DataInputStream dis) throws IOException
  {
    // A negative length is rejected before any allocation.
    int length = dis.readInt();
    if (length < 0)
    {
      throw new IOException("Negative array length: " + length);
    }
    return length;
  }

  private static byte[] readBytes(DataInputStream dis, int length) throws IOException
  {
    // Reads in chunks of up to 8192 bytes, because read may return fewer bytes than asked: a
    // length of 20000 typically takes 8192, 8192 and 3616; end of stream first throws
    // EOFException.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] buffer = new byte[8192];
    int remaining = length;
    while (remaining > 0)
    {
      int count = dis.read(buffer, 0, Math.min(remaining, buffer.length));
      if (count < 0)
      {
        throw new EOFException();
      }
      out.write(buffer, 0, count);
      remaining -= count;
    }
    return out.toByteArray();
  }

  /**
   * Any failure, such as an Image item, yields null instead of an exception.
   */
  public byte[] toBytes()
  {
    ByteArrayOutputStream baos = null;
    try
    {
      write(new DataOutputStream(baos = new ByteArrayOutputStream()));
      return baos.toByteArray();
    }
    catch (Exception ex)
    {
      // ignore any errors
      return null;
    }
    finally
    {
      try
      {
        baos.close();
      }
      catch (Exception ignore)
      {
      }
    }
  }

  /**
   * Returns null for any failure, including a wrong magic number, a too-high version, truncated
   * data or a null array.
   */
  public static DataTree read(byte[] bytes)
  {
    InputStream bais = null;
    try
    {
      return read(new DataInputStream(bais = new ByteArrayInputStream(bytes)));
    }
    catch (Exception ex)
    {
      // ignore any errors
      return null;
    }
    finally
    {
      try
      {
        bais.close();
      }
      catch (Exception ignore)
      {
      }
    }
  }

  public boolean remove(String name)
  {
    // A path already deleted is hidden by get, so removing it again returns false.
    Object object = get(name);
    if (object != null)
    {
      if (object instanceof Item)
      {
        ((Item) object).markDeleted();
        return true;
      }
      else if (object instanceof DataTree)
      {
        // A subtree is removed from its owner and a DELETED_SUBTREE sentinel stamped with the
        // current time is stored in its place; removing "a.b" puts the sentinel under key "b" in
        // a, so size hides it and mergeFrom can spread the removal.
        DataTree owner = ((DataTree) object).parent;
        String key = name.substring(name.lastIndexOf(DOT) + 1);
        owner.node.remove(key);
        Item sentinel = new Item(0, Type.DELETED_SUBTREE, key, owner, System.currentTimeMillis(), true, false);
        owner.node.put(key, sentinel);
        owner.fireContentsChanged(sentinel);
        return true;
      }
    }
    return false;
  }

  /**
   * Use this method with caution!
   * 
   * The item is removed completely, without a deletion mark, so a later merge from another tree
   * that still contains the item brings it back.
   * 
   * @param name String
   * @return Object
   */
  public Object removePermanently(String name)
  {
    // Acts only on a direct child key with no path resolution, removes a subtree or item
    // physically and fires no event.
    return node.remove(name);
  }

  public void removeDeletedItems()
  {
    // Removes delete-flagged items physically in this node and in every subtree below;
    // DELETED_SUBTREE sentinels stay, since their delete flag is not set.
    for (Iterator<Object> iter = node.values().iterator(); iter.hasNext();)
    {
      Object o = iter.next();
      if (o instanceof Item && ((Item) o).delete)
      {
        iter.remove();
      }
      if (o instanceof DataTree)
      {
        ((DataTree) o).removeDeletedItems();
      }
    }
  }

  public void migrateKey(String oldKey, String newKey)
  {
    // Only a visible Item moves: it is copied to newKey, which may be a dotted path, and the old
    // one is soft-deleted; a subtree or a missing key leaves the tree unchanged.
    Object o = get(oldKey);
    if (o != null && o instanceof Item)
    {
      put(newKey, new Item((Item) o));
      remove(oldKey);
    }
  }

  public int getDataSize()
  {
    // The byte count recorded by the last write or read of this node, or 0 if neither happened.
    return dataSize;
  }
}

package com.wellarel.commons.datatree;

import java.util.EventObject;

/**
 * Fired by a DataTree when one of its items (or an item of a subtree) changed.
 */
public class DataTreeChangedEvent extends EventObject
{
  private final Item item;

  public DataTreeChangedEvent(DataTree source, Item item)
  {
    super(source);
    this.item = item;
  }

  public DataTree getDataTree()
  {
    // The cast holds because the constructor only accepts a DataTree as source.
    return (DataTree) getSource();
  }

  public Item getItem()
  {
    return item;
  }
}

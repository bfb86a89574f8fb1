package com.wellarel.commons.datatree;

import java.util.EventListener;

/**
 * Listens to changes of a DataTree and its subtrees.
 */
public interface DataTreeChangedListener extends EventListener
{
  /**
   * The event's item may sit in a subtree of the tree listened to.
   */
  public void dataTreeChanged(DataTreeChangedEvent evt);
}

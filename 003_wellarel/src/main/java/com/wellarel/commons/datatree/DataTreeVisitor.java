package com.wellarel.commons.datatree;

/**
 * Walks a DataTree: every visible item goes to visitItem, string items on to visitString (a
 * changed string is put back), and every subtree to visitNode, which decides whether the walk
 * descends into it.
 */
public abstract class DataTreeVisitor
{
  public void walk(DataTree tree)
  {
    for (Object o : tree.values())
    {
      if (o instanceof Item)
      {
        visitItem((Item) o);
      }
      else if (o instanceof DataTree && visitNode((DataTree) o))
      {
        walk((DataTree) o);
      }
    }
  }

  protected void visitItem(Item item)
  {
    // Null strings never reach visitString.
    if (item.type == Type.STRING && item.data != null)
    {
      String value = visitString((String) item.data, item.name);
      // A null returned by visitString counts as a change and is put back as null.
      if (!item.data.equals(value))
      {
        item.parent.put(item.name, value);
      }
    }
  }

  protected boolean visitNode(DataTree node)
  {
    return true;
  }

  protected String visitString(String value, String name)
  {
    return value;
  }
}

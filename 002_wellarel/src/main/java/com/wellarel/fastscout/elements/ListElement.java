/*
 * Wraps a rich-text list editor as a document element. initEditor loads the items, per-item
 * levels, bulleted flag and number format from the data tree into the editor, and storeEditor
 * writes them back only once an edit has set the dirty flag. The change listener added in the
 * constructor marks the element dirty, and initEditor clears the flag last so that loading does
 * not count as an edit. Printing uses the list primitive that the template returns for the given
 * id.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.List;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.ui.editor.FSRichTextList;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ListElement extends Element
{
  public ListElement(DataTree topic,Document document)
  {
    super(topic,document);

    editorPanel.setOpaque(false);

    // Edits in the list editor mark the element dirty, so storeEditor will write them.
    list.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        setDirty(true);
      }
    });
  }

  /**
   * Field initializers run after the super constructor returns and before the rest of this
   * constructor, so list and editorPanel exist by the time the listener is added.
   */
  FSRichTextList list=new FSRichTextList();
  JPanel editorPanel=new BorderPanel(10,10,new Component[] {list});

  public FSRichTextList getRichTextList()
  {
    return list;
  }

  public JPanel getConfigurationPanel()
  {
    return null;
  }
  public JPanel getEditorPanel()
  {
    return editorPanel;
  }

  public void initConfiguration(DataTree config)
  {
  }
  public void storeConfiguration(DataTree config)
  {
  }

  public void initEditor(Document document,DataTree data)
  {
    super.initEditor(document,data);
    list.setList(DataTree.getStringArray(data,"list",new String[0]));
    list.setItemLevels(DataTree.getIntegerArray(data,"itemLevels",new Integer[0]));
    list.setBulleted(DataTree.getBoolean(data,"bulleted",true));
    list.setNumberFormat(DataTree.getString(data,"numberFormat",""));
    // Cleared after loading because the setters above may fire change events that would otherwise
    // mark a freshly loaded element as edited.
    setDirty(false);
  }
  public void storeEditor(DataTree data)
  {
    if(isDirty() && data!=null)
    {
      data.put("list",list.getList());
      data.put("itemLevels",list.getItemLevels());
      data.put("bulleted",list.isBulleted());
      // numbered is always written as the inverse of bulleted.
      data.put("numbered",!list.isBulleted());
      data.put("numberFormat",list.getNumberFormat());
    }
  }

  protected void preprocessDefaults(StatProcessor processor,DataTree defaults)
  {
    // Only an empty defaults tree gets an empty list; defaults that already hold values are left
    // as they are.
    if(defaults.isEmpty())
      defaults.put("list",new String[0]);
  }
  public boolean isEmpty(DataTree data,DataTree defaults)
  {
    if(super.isEmpty(data,defaults))
      return true;
    // A bulleted flag that differs from the defaults counts as content even when every item is
    // blank; a missing flag on either side compares as true.
    if(!data.getBoolean("bulleted",true).equals(defaults.getBoolean("bulleted",true)))
      return false;
    // An item counts as blank when its plain-text form, once trimmed, is empty, so an item holding
    // only markup and spaces does not make the element non-empty.
    for(String listItem : data.getStringArray("list"))
    {
      if(!"".equals(HtmlEditor.makePlainText(listItem).trim()))
        return false;
    }
    return true;
  }

  public PrimitiveSet getPrimitiveSet(FastScoutTemplate template,String id)
  {
    return template.getListElementById(id);
  }
  public Class<? extends Primitive> getPrimitiveClass()
  {
    return List.class;
  }
  public String getPrintTopicType()
  {
    return "list";
  }

  public boolean hasList()
  {
    return true;
  }

  public void notifySelected()
  {
    list.requestFocusInWindow();
  }
  public java.util.List<JEditorPane> getEditorPanes()
  {
    // A new list is built on each call and filled by the editor with its panes.
    java.util.List<JEditorPane> panes=new ArrayList<JEditorPane>();
    list.listEditorPanes(panes);
    return panes;
  }
}

/*
 * Keeps an ordered list of FastDraw playbooks for a topic and persists it only as an array of
 * playbook UUIDs under "playbookids". initEditor resolves those ids against the last FastDraw
 * project and puts a placeholder titled "Could not locate playbook" in place of any id it cannot
 * find, so that UUID is written back on the next save. The add and remove links and the
 * drag-to-reorder table each change the shared playbooks list, refresh the table model and set the
 * dirty flag. storeEditor writes the UUIDs back only when that flag is set. The print hooks return
 * null.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.RowDraggableJTable;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.fastdraw.PlaybookSelectorDialog;
import com.wellarel.fastscout.fastdraw.ProjectManager;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.StatProcessor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class PlaybookElement extends Element
{
  public PlaybookElement(DataTree topic,Document document)
  {
    super(topic,document);

    table.setGridColor(Color.lightGray);

    // Opens a selector on the last FastDraw project; when it leaves selectedPlaybook null nothing
    // is added. No duplicate check is made, so the same playbook can be added twice. Exceptions go
    // to the unhandled-exception handler instead of leaving the Swing event thread.
    addBooks.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          Project project=ProjectManager.getLastFastDrawProject();
          if(project==null)
          {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
              "Could not locate FastDraw data file.",
              Commons.getAppName(),
              JOptionPane.ERROR_MESSAGE);
            return;
          }
          PlaybookSelectorDialog psd=new PlaybookSelectorDialog(ApplicationFrame.getInstance(),project);
          if(psd.selectedPlaybook!=null)
          {
            playbooks.add(psd.selectedPlaybook);
            playbookTableModel.fireTableDataChanged();
            setDirty(true);
          }
        }catch(Exception x)
        {
          new UnhandledExceptionHandler().uncaughtException(x);
        }
      }
    });

    rmBooks.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        int rows[]=table.getSelectedRows();
        if(rows.length==0)
          return;
        // Removing from the highest index down keeps the lower indexes valid; JTable returns
        // selected rows in ascending order, so for rows {1,3} row 3 goes first, then row 1.
        for(int i=rows.length-1;i>=0;i--)
          playbooks.remove(rows[i]);
        playbookTableModel.fireTableDataChanged();
        setDirty(true);
      }
    });
  }

  LinkButton addBooks=new LinkButton("Add Playbooks...");
  LinkButton rmBooks=new LinkButton("Remove Selected Playbooks");

  List<Playbook> playbooks=new ArrayList<Playbook>();

  /**
   * Column 0, and any index not listed, shows the title; 1 the folder path, 2 the playbook size as
   * its chapter count, 3 the play count.
   */
  AbstractTableModel playbookTableModel=new AbstractTableModel()
  {
    public int getColumnCount()
    {
      return 4;
    }
    public int getRowCount()
    {
      return playbooks.size();
    }
    public Object getValueAt(int row,int column)
    {
      switch(column)
      {
      case 1:
        // Each tab in the trimmed path is shown as a backslash, so "Offense\tSets" displays as
        // "Offense\Sets".
        return playbooks.get(row).getPath().trim().replace('\t','\\');
      case 2:
        return String.valueOf(playbooks.get(row).size());
      case 3:
        return playbooks.get(row).getPlayCount();
      default:
        return playbooks.get(row).getTitle();
      }
    }
    public String getColumnName(int column)
    {
      switch(column)
      {
      case 1:
        return "Folder";
      case 2:
        return "# Chapters";
      case 3:
        return "# Plays";
      default:
        return "Title";
      }
    }
  };

  JTable table=new RowDraggableJTable(playbookTableModel)
  {
    // Entry k of reorderedIndexes is the old index of the playbook that now sits at row k; for
    // example [2,0,1] moves the third playbook to the top and shifts the others down.
    public void notifyRowsReordered(int[] selectedRows,int dropLocation,int[] reorderedIndexes,int selectionStart,int selectionEnd)
    {
      List<Playbook> reorderedPlaybooks=new ArrayList<Playbook>();
      for(int i : reorderedIndexes)
        reorderedPlaybooks.add(PlaybookElement.this.playbooks.get(i));

      // The field is replaced by the new list rather than edited in place; the model and the other
      // listeners read the field on each call, so they see the new order.
      PlaybookElement.this.playbooks=reorderedPlaybooks;
      PlaybookElement.this.playbookTableModel.fireTableDataChanged();

      // Reselects the moved rows after the data-changed event, which clears the JTable selection.
      getSelectionModel().setSelectionInterval(selectionStart,selectionEnd);

      PlaybookElement.this.setDirty(true);
    }

    public String toString(int row)
    {
      return PlaybookElement.this.playbooks.get(row).getTitle();
    }
  };

  JScrollPane scroll=new JScrollPane(table);

  JPanel editorPanel=new BorderPanel(new Component[] {scroll,new FlowPanel(new Object[] {0,10,0,addBooks,rmBooks})});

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

  /**
   * Data-tree key of the UUID array, in table order.
   */
  public static final String PLAYBOOKIDS="playbookids";

  public void initEditor(Document document,DataTree data)
  {
    super.initEditor(document,data);

    // Cleared first; with a null document the list stays empty and nothing is resolved.
    playbooks.clear();
    if(document!=null)
    {
      String playbookids[]=DataTree.getStringArray(data,PLAYBOOKIDS,null);
      Project fdProject=ProjectManager.getLastFastDrawProject();
      // With no FastDraw project the stored ids cannot be resolved, so the list stays empty and
      // the element is marked clean, which keeps storeEditor from overwriting the stored ids.
      if(fdProject==null)
      {
        playbookTableModel.fireTableDataChanged();
        setDirty(false);
        return;
      }
      fdProject.getPlaybooks(); // Load it
      // A missing id array leaves the list empty, and the element is still marked clean below.
      if(playbookids!=null)
        for(String uuid : playbookids)
        {
          Playbook p=fdProject.getPlaybookByUUID(uuid);
          if(p==null)
          {
            p=new Playbook(fdProject);
            p.setUUID(uuid);
            p.setTitle("Could not locate playbook");
          }
          playbooks.add(p);
        }
      playbookTableModel.fireTableDataChanged();
    }
    // Reached when the document is null as well, so a fresh load never counts as an unsaved
    // change.
    setDirty(false);
  }
  public void storeEditor(DataTree data)
  {
    if(isDirty() && data!=null)
    {
      // UUIDs are written in list order, so reordering rows in the table changes what is saved.
      String playbookids[]=new String[playbooks.size()];
      for(int i=0;i<playbookids.length;i++)
        playbookids[i]=playbooks.get(i).getUUID();
      data.put(PLAYBOOKIDS,playbookids);
    }
  }
  protected void preprocessDefaults(StatProcessor processor,DataTree defaults)
  {
    if(defaults.isEmpty())
      defaults.put(PLAYBOOKIDS,new String[0]);
  }
  /**
   * Only the presence of ids counts, and defaults are not compared, so ids that resolved only to
   * placeholders still count as content.
   */
  public boolean isEmpty(DataTree data,DataTree defaults)
  {
    if(data==null)
      return true;
    String playbookids[]=data.getStringArray(PLAYBOOKIDS);
    return (playbookids==null || playbookids.length==0);
  }

  /**
   * Playbook elements have no template primitive set, primitive class or print topic type; all
   * three hooks return null.
   */
  public PrimitiveSet getPrimitiveSet(FastScoutTemplate template,String id)
  {
    return null;
  }
  public Class<? extends Primitive> getPrimitiveClass()
  {
    return null;
  }
  public String getPrintTopicType()
  {
    return null;
  }
  public java.util.List<JEditorPane> getEditorPanes()
  {
    // A new empty list, since this element has no rich-text panes.
    return new ArrayList<JEditorPane>();
  }
}

/*
 * Builds a player table from a template row and then trims and orders it. preprocessDefaults turns
 * the template row into one row per player by filling in the name and tagging each sql span, then
 * deletes the template row. postprocessDefaults drops rows whose non-player cells all contain
 * "--", applies the configured filter, sorts by the stored sort column and keeps the top or bottom
 * count or percentage chosen in the two combo boxes. playerColumn, filter and the combo boxes are
 * state shared across these steps, so preprocessDefaults and initConfiguration must run before
 * postprocessDefaults. Update Stats rebuilds the whole table through restoreDefaults.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.elements.filter.TableFilter;
import com.wellarel.fastscout.elements.filter.TableFilterDialog;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.topics.TopicDefaultsDialog;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PlayerTableElement extends TableElement
{
  public PlayerTableElement(DataTree topic,Document document)
  {
    super(topic,document);
    // Choosing All disables the count box and clears its choice, so a limit applies only with Top
    // or Bottom and a chosen count.
    limitEnd.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        limitChoice.setEnabled(limitEnd.getSelectedIndex()!=0);
        if(!limitChoice.isEnabled())
          limitChoice.setSelectedIndex(-1);
      }
    });
    limitEnd.setSelectedIndex(0);
    limitChoice.setSelectedIndex(-1);
    limitChoice.setEnabled(false);
  }

  private static final String ALL="All";
  private static final String FIRST="Top";
  private static final String LAST="Bottom";

  TableFilter filter;
  JComboBox limitEnd=new JComboBox(new String[] {ALL,FIRST,LAST});
  JComboBox limitChoice=new JComboBox(new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","25%","50%"});

  public JPanel getDefaultsPanel()
  {
    table.setFixedRowCount(2);
    // The filter and limit controls are offered only at BASIC product level or higher.
    if(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
    {
      // Add the filter and limit controls to the enclosing defaults dialog's toolbar once it is available.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          TopicDefaultsDialog tdd=GraphicsUtil.getComponentAncestor(TopicDefaultsDialog.class,editorPanel);
          // When the panel is not inside a defaults dialog, no controls are added.
          if(tdd!=null)
          {
            tdd.getToolbar().addSpacer();
            tdd.getToolbar().add(new HoverButton("Filter",Resources.createImageIcon("images/view_filter_32.png"),new AbstractAction()
            {
              public void actionPerformed(ActionEvent e)
              {
                TableFilterDialog tfd=new TableFilterDialog(ApplicationFrame.getInstance(),filter,table);
                // A null result from the dialog keeps the current filter.
                if(tfd.getFilter()!=null)
                  filter=tfd.getFilter();
              }
            },false));
            tdd.getToolbar().add(new FlowPanel(new Object[] {0,2,2,"Show:",limitEnd,limitChoice}));
          }
        }
      });
    }
    return editorPanel;
  }

  /**
   * Column in which ${player} was first found; stays -1 until preprocessDefaults finds it, and
   * once set it is never changed.
   */
  int playerColumn=-1;

  public void preprocessDefaults(StatProcessor processor,DataTree defaults)
  {
    String tdata[]=defaults.getStringArray("table");
    ArrayList2D<String> datatable=null;
    // Fewer than three stored strings fall back to a blank 2-by-6 table of empty strings.
    if(tdata!=null && tdata.length>=3)
      datatable=new ArrayList2D(tdata);
    else
      datatable=new ArrayList2D(2,6,"");

    // Append a row for each player built from the template row, then drop the template row
    FullDocument document=getFullDocument(defaults);
    cacheDataItems(processor,defaults,document);

    // The template row is row 1 when a column header is included and a second row exists,
    // otherwise row 0; a 2-row table with a header therefore keeps row 0 as the header and copies
    // row 1.
    int templateRow=((defaults.getBoolean("includeColHeader",true) && datatable.getRowCount()>1)?1:0);
    for(String name : document.listPlayers(null,false,false))
    {
      int r=datatable.getRowCount();
      // Each player gets a new row at the end, copied cell by cell from the template row.
      datatable.insertRowAt(r);
      for(int c=0;c<datatable.getColumnCount();c++)
      {
        String html=datatable.get(templateRow,c);
        if(html.indexOf("${player}")!=-1)
        {
          html=html.replace("${player}",name);
          if(playerColumn==-1)
            playerColumn=c;
        }
        int start=-1;
        // In each span tag with an sql attribute, "$player=" and the name are inserted just before
        // the attribute's closing quote; for <span sql="abc"> and player Smith the value becomes
        // abc$player=Smith.
        while((start=html.indexOf("<span ",start+1))!=-1)
        {
          String tag=html.substring(start,html.indexOf(">",start)+1);
          int sqlAttr=tag.indexOf(" sql=\"");
          int sqlAttrEnd=tag.indexOf("\"",sqlAttr+8);
          if(sqlAttr>0 && sqlAttrEnd>0 && sqlAttr!=sqlAttrEnd)
          {
            int insertAt=start+sqlAttrEnd;
            html=html.substring(0,insertAt)+"$player="+name+html.substring(insertAt);
          }
        }
        datatable.set(r,c,html);
      }
    }
    // The template row is deleted only after all player rows are appended below it, so templateRow
    // stays valid during the loop.
    datatable.deleteRowAt(templateRow);

    defaults.put("table",datatable.toStringArray());
    defaults.put("rowCount",datatable.getRowCount());
    defaults.put("colCount",datatable.getColumnCount());
  }

  public void postprocessDefaults(DataTree defaults,StatProcessor processor)
  {
    try
    {
      String tdata[]=defaults.getStringArray("table");
      ArrayList2D<String> datatable=null;
      if(tdata!=null && tdata.length>=3)
        datatable=new ArrayList2D(tdata);
      else
        datatable=new ArrayList2D(2,6,"");

      // Remove rows that have all the player values set to N/A
      for(int r=datatable.getRowCount()-1;r>0;r--)
      {
        boolean na=true;
        for(int c=0;c<datatable.getColumnCount();c++)
        {
          if(datatable.get(r,c).indexOf("--")==-1 && c!=playerColumn)
          {
            na=false;
            break;
          }
        }
        if(na)
          datatable.deleteRowAt(r);
      }

      Boolean hasHeader=defaults.getBoolean("includeColHeader",true);

      // The filter sees the table after the N/A rows are gone and before sorting and limiting.
      filter.filter(datatable,hasHeader);

      int sortColumn=defaults.getInteger("sortColumn",-1);
      final boolean sortDesc=defaults.getBoolean("sortDescending",false);
      if(sortColumn!=-1)
      {
        // With a header, sorting starts at row 1 so the header stays on top; SmartSortValue orders
        // the cells and descending order just swaps the operands.
        datatable.sortRows(new Comparator<String>()
        {
          public int compare(String o1,String o2)
          {
            RichTextTable.SmartSortValue v1=new RichTextTable.SmartSortValue(o1);
            RichTextTable.SmartSortValue v2=new RichTextTable.SmartSortValue(o2);
            return sortDesc ? v2.compareTo(v1) : v1.compareTo(v2);
          }
        },sortColumn,hasHeader?1:0);
      }

      if(limitEnd.getSelectedIndex()>0 && limitChoice.getSelectedIndex()>=0)
      {
        int rows=datatable.getRowCount()-(hasHeader?1:0);
        String limit=limitChoice.getSelectedItem().toString();
        int keep;
        // A percentage is of the data rows, rounded half up: 10 data rows at 25% keep
        // (int)(0.5+2.5) = 3.
        if(limit.contains("%"))
          keep=(int)(0.5+((double)rows*(double)Integer.parseInt(limit.replace("%",""))/100.0));
        else
          keep=Integer.parseInt(limit);
        // The header row is added to the count so it is never trimmed away.
        if(hasHeader)
          keep++;

        // Top trims from the end of the sorted rows, Bottom trims from the first data row, so
        // Bottom keeps the rows at the end of the sorted order.
        if(limitEnd.getSelectedItem().equals(FIRST))
        {
          while(datatable.getRowCount()>keep)
            datatable.deleteRowAt(datatable.getRowCount()-1);
        }
        else // LAST
        {
          while(datatable.getRowCount()>keep)
            datatable.deleteRowAt(hasHeader?1:0);
        }
      }

      defaults.put("table",datatable.toStringArray());
      defaults.put("rowCount",datatable.getRowCount());
      defaults.put("colCount",datatable.getColumnCount());
    }
    finally
    {
      // Runs even when processing throws, so queries cached during this rebuild are always
      // dropped.
      processor.clearQueryCache();
    }
  }

  public void updateStats(DataTree data,Document document,ProgressWindow.Status progress,boolean promptUser,StatProcessor processor)
  {
    // A "Yes to All" earlier in this run leaves this marker in progress, so later player tables
    // skip the prompt.
    boolean proceed=progress.get("PlayerTableElement.updateStats")!=null;
    if(!proceed)
    {
      // Without promptUser the answer is 1, "Yes to All", which also sets the marker for the rest
      // of the run.
      int ans=promptUser ? JOptionPane.showOptionDialog(ApplicationFrame.getInstance(),
        "<html>"+
        getTopic().getString("configuration.name")+" is a Player Table.  Update Stats <br>"+
        "will completely rebuild the table content.<br><br>Do you want to Update this topic?",
        "Update Stats",JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null,
        new String[] {"Yes","Yes to All","No","Cancel"},1) : 1;
      switch(ans)
      {
      case 0:
        proceed=true;
        break;

      case 1:
        progress.put("PlayerTableElement.updateStats",true);
        proceed=true;
        break;

      case 3:
        // "Cancel" cancels the whole run; "No" or closing the dialog falls through with proceed
        // false and only skips this topic.
        progress.setCancel(true);
        return;

      }
    }
    if(proceed)
      restoreDefaults(processor,data,document,progress);
  }

  public Action getAction(int id)
  {
    switch(id)
    {
    case UPDATE_STATS_ACTION_ID:
    case DEFAULTS_ACTION_ID:
      // Both ids map to the single Rebuild Table action; other ids get null.
      return actions[0];
    }
    return null;
  }

  /**
   * A static array, so every instance and every getActions call share the same action objects.
   */
  private static Action actions[]=new Action[] {new AbstractAction("Rebuild Table")
  {
    public void actionPerformed(ActionEvent e)
    {
      new RestoreDefaultsAction("rebuild the table").actionPerformed(e);
    }
  }};
  public Action[] getActions()
  {
    return actions;
  }

  public void initConfiguration(DataTree config)
  {
    super.initConfiguration(config);
    filter=new TableFilter(config.getDataTree("filter"));
    limitEnd.setSelectedItem(config.getString("limitEnd",ALL));
    // A stored limit of -1 means no count is chosen.
    limitChoice.setSelectedIndex(config.getInteger("limit",-1));
  }
  public void storeConfiguration(DataTree config)
  {
    super.storeConfiguration(config);
    filter.storeFilter(config.putDataTree("filter"));
    config.put("limitEnd",limitEnd.getSelectedItem());
    // The count is stored by its position in the choice list, for example index 12 for 25%.
    config.put("limit",limitChoice.getSelectedIndex());
  }

  public void initDefaults(DataTree data,StatProcessor processor)
  {
    super.initDefaults(data,processor);
    // Only the first two rows are kept for editing, the header and template rows when a header is
    // included; player rows come back on the next rebuild.
    while(table.getRowCount()>2)
      table.deleteRowAt(table.getRowCount()-1);
  }
  public boolean isEmpty(DataTree data,DataTree defaults)
  {
    if(super.isEmpty(data,defaults))
      return true;
    // The table counts as empty unless it has rows beyond the header: with a header, a rowCount of
    // 1 is empty and 2 is not.
    return data.getInteger("rowCount",0)<=(data.getBoolean("includeColHeader",true)?1:0);
  }
}

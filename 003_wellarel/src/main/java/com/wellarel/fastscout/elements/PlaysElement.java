/*
 * Edits and saves an ordered list of plays for one document topic, stored as an array of play
 * UUIDs under "playids". initEditor resolves each stored UUID against the most recent FastDraw
 * project, and storeEditor writes the UUIDs back in list order. The table model reads straight
 * from the shared plays list. Every change to that list (adding from the selector dialog, removing
 * selected rows, drag reordering) is followed by fireTableDataChanged and setDirty(true). Column
 * count and the new-line option live separately in the configuration tree, handled by
 * initConfiguration and storeConfiguration.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.RowDraggableJTable;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayRef;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.fastdraw.PlaySelectorDialog;
import com.wellarel.fastscout.fastdraw.ProjectManager;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.print.template.Plays;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class PlaysElement extends Element {

  JRadioButton columns1RadioButton = new JRadioButton("1 column", false);
  JRadioButton columns2RadioButton = new JRadioButton("2 column", false);
  JRadioButton columns3RadioButton = new JRadioButton("3 column", false);
  /**
   * Starts selected so the panel matches the default of 4 that initConfiguration falls back to.
   */
  JRadioButton columns4RadioButton = new JRadioButton("4 column", true);
  ButtonGroup columnsGroup = new ButtonGroup();
  JCheckBox lineCheckBox = new JCheckBox("Start each play on a new line", false);
  LinkButton addPlays = new LinkButton("Add Plays...");
  LinkButton rmPlays = new LinkButton("Remove Selected Plays");

  /**
   * Backing list for the table model; notifyRowsReordered replaces it with a new list, so code
   * must read the field each time rather than keep a reference.
   */
  List<Play> plays = new ArrayList<>();

  AbstractTableModel playsTableModel = new AbstractTableModel() {

    public int getColumnCount() {
      return 4;
    }

    public int getRowCount() {
      return plays.size();
    }

    // Column 0 falls to the default branch and shows the name. Any exception, such as a
    // NullPointerException from a play with no team or series, renders the cell as an empty string
    // instead of failing the paint.
    public Object getValueAt(int row, int column) {
      try {
        switch (column) {
        case 1:
          return plays.get(row).getTeam().getText();
        case 2:
          return plays.get(row).getSeries().getText();
        case 3:
          return SeasonComboBox.getLabel(plays.get(row).getSeason());
        default:
          return plays.get(row).getName();
        }
      } catch (Exception e) {
        return "";
      }
    }

    @Override
    public String getColumnName(int column) {
      switch (column) {
      case 1:
        return "Team";
      case 2:
        return "Series";
      case 3:
        return "Season";
      default:
        return "Name";
      }
    }
  };
  JTable table = new RowDraggableJTable(playsTableModel) {
    @Override
    public void notifyRowsReordered(int[] selectedRows, int dropLocation,
        int[] reorderedIndexes, int sel1, int sel2)
    {
      // Builds a fresh list instead of moving entries in place, so every index in reorderedIndexes
      // still refers to the old order. For example, [2, 0, 1] moves the third play to the top.
      List<Play> reorderedPlays = new ArrayList<>();
      for (int i : reorderedIndexes) {
        reorderedPlays.add(plays.get(i));
      }
      plays = reorderedPlays;
      playsTableModel.fireTableDataChanged();
      // Reselects the moved rows, because fireTableDataChanged clears the table selection.
      getSelectionModel().setSelectionInterval(sel1, sel2);
      setDirty(true);
    }

    @Override
    public String toString(int row) {
      return plays.get(row).getName();
    }
  };
  JScrollPane scroll = new JScrollPane(table);

  JPanel configurationPanel = new LeftSidePanel(0, 0, false,
      new Object[] {
          "Number of columns across page:",
          columns1RadioButton,
          columns2RadioButton,
          columns3RadioButton,
          columns4RadioButton,
          10, lineCheckBox, 10
      }
      );
  JPanel editorPanel = new BorderPanel(
      scroll,
      new FlowPanel(
          0, 10, 0,
          addPlays, rmPlays
          )
      );
  /**
   * Same key as the "playids" literal used throughout this class.
   */
  public static final String PLAYIDS = "playids";

  public PlaysElement(DataTree topic) {
    super(topic);

    table.setGridColor(Color.lightGray);

    columnsGroup.add(columns1RadioButton);
    columnsGroup.add(columns2RadioButton);
    columnsGroup.add(columns3RadioButton);
    columnsGroup.add(columns4RadioButton);

    addPlays.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          Project project = ProjectManager.getLastFastDrawProject();
          // With no project there is nothing to pick from, so an error dialog is shown and the
          // list is left unchanged.
          if (project == null) {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                "Could not locate FastDraw data file.", Commons.getAppName(),
                JOptionPane.ERROR_MESSAGE);
            return;
          }
          PlaySelectorDialog psd = new PlaySelectorDialog(ApplicationFrame.getInstance(), project);

          // Selected plays are appended after the existing ones only when the dialog reports ok.
          // Duplicates are not filtered, so the same play can appear twice.
          if (psd.ok) {
            plays.addAll(psd.viewer.getSelectedPlays());
            playsTableModel.fireTableDataChanged();
            setDirty(true);
          }
        } catch (Exception x) {
          // Reports any failure through UnhandledExceptionHandler instead of letting it escape the
          // event listener.
          new UnhandledExceptionHandler().uncaughtException(x);
        }
      }
    });
    rmPlays.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
          return;
        }
        // Removes from the highest index down, because getSelectedRows returns indexes in
        // ascending order. Removing rows 1 and 3 front to back would shift row 3 to index 2 and
        // delete the wrong play.
        for (int i = rows.length - 1; i >= 0; i--) {
          plays.remove(rows[i]);
        }
        playsTableModel.fireTableDataChanged();
        setDirty(true);
      }
    });
  }

  @Override
  public JPanel getConfigurationPanel() {
    return configurationPanel;
  }

  @Override
  public JPanel getEditorPanel() {
    return editorPanel;
  }

  @Override
  public void initConfiguration(DataTree config) {
    lineCheckBox.setSelected(config.getBoolean("newline", false));
    // Any stored value other than 1, 2 or 3, including a missing key, selects 4 columns.
    switch (config.getInteger("numberOfColumns", 4)) {
    case 1:
      columns1RadioButton.setSelected(true);
      break;
    case 2:
      columns2RadioButton.setSelected(true);
      break;
    case 3:
      columns3RadioButton.setSelected(true);
      break;
    default:
      columns4RadioButton.setSelected(true);
    }
  }

  @Override
  public void storeConfiguration(DataTree config) {
    config.put("newline", lineCheckBox.isSelected());
    // Maps the selected button back to a count, falling through to 4 when none of the first three
    // is selected.
    config.put("numberOfColumns",
        columns1RadioButton.isSelected() ? 1 :
          columns2RadioButton.isSelected() ? 2 :
            columns3RadioButton.isSelected() ? 3 :
              4);

  }

  @Override
  protected void preprocessDefaults(DataTree defaults) {
    // Gives empty defaults an empty "playids" array so the key is always present.
    if (defaults.isEmpty()) {
      defaults.put("playids", new String[] {});
    }
  }

  @Override
  public void initEditor(Document document, DataTree data) {
    super.initEditor(document, data);
    Project fdProject = ProjectManager.getLastFastDrawProject();
    // The list is cleared first. If there is no project or no stored ids it stays empty, and
    // because dirty is reset below, storeEditor will not overwrite the stored ids with that empty
    // list.
    plays.clear();
    String[] playids = data.getStringArray("playids");
    if (fdProject != null && playids != null) {
      for (String uuid : playids) {
        Play p = fdProject.getPlayByUUID(uuid);
        if (p == null) {
          // A missing play becomes a PlayRef that keeps its UUID. It stays in the list under the
          // name "Could not find play" and is saved back unchanged.
          p = new PlayRef(fdProject, uuid);
          p.setName("Could not find play");
        }
        plays.add(p);
      }
    }
    playsTableModel.fireTableDataChanged();
    setDirty(false);
  }

  @Override
  public void storeEditor(DataTree data) {
    // Leaves the stored ids untouched unless the list was edited since initEditor.
    if (!isDirty()) {
      return;
    }
    String[] playids = new String[plays.size()];
    for (int i = 0; i < playids.length; i++) {
      playids[i] = plays.get(i).getUUID();
    }
    data.put("playids", playids);
  }

  @Override
  public boolean isEmpty(DataTree data, DataTree defaults) {
    // Ignores defaults: null data, a missing array or a zero-length array all count as empty.
    if (data == null) {
      return true;
    }

    String[] playids = data.getStringArray("playids");
    return playids == null || playids.length == 0;
  }

  @Override
  public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
    return template.getPlaysElementById(id);
  }

  @Override
  public Class<? extends PrimitiveSet> getPrimitiveClass() {
    return Plays.class;
  }

  @Override
  public String getPrintTopicType() {
    return "fdPlays";
  }

  @Override
  public List<JEditorPane> getEditorPanes() {
    return new ArrayList<>();
  }
}

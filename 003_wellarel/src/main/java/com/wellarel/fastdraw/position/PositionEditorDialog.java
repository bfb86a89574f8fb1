/*
 * Shows a modal table editor over copies of the current project's positions, with one row per
 * position, one column per property and a preview column drawn by a stencil. Edits change only the
 * copies in positionList. OK renumbers their sort order, hands them to the project's Positions,
 * stores the serialized bytes in the project data tree and publishes POSITIONS_UPDATED, while
 * Cancel just hides the dialog. Clicking a header sorts the list by that column, and a second
 * click on the same column reverses the direction; for football an optional grouping by unit is
 * applied on top. The constructor blocks until the dialog is hidden.
 */
package com.wellarel.fastdraw.position;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.ColorEditor;
import com.wellarel.fastdraw.ColorRenderer;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.util.FlatComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.bushe.swing.event.EventBus;

/**
 * Dialog which allows view and edit positions
 */
public class PositionEditorDialog extends JDialog {

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.position.Position");
  /**
   * Model column count; the last column, index 10, is the preview and is never sorted.
   */
  public static final int DIALOG_COLUMNS = 11;
  /**
   * Preferences key for the group-by-unit checkbox state; the OK button is the only place it is
   * written.
   */
  public static final String GROUPBYUNIT = "groupByUnit";
  /**
   * Working rows shown by the table model; the order of this list is the row order, and nothing
   * reaches the project until OK.
   */
  private ArrayList<Position> positionList = new ArrayList<Position>();
  private Preferences prefs = ProgramSettings.getPreferences(PositionEditorDialog.class);
  private JButton okButton = new JButton(resourceBundle.getString("ok"));
  private JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
  private JButton restoreButton = new JButton(resourceBundle.getString("restore.defaults"));
  /**
   * Starts from the saved preference, defaulting to unchecked when none is stored.
   */
  private JCheckBox groupByUnit = new JCheckBox(resourceBundle.getString("group.positions.by.unit"), prefs.getBoolean(GROUPBYUNIT, false));
  /**
   * Model index of the sorted column and its direction; clicking the same column again flips
   * isSortAsc, and clicking another column resets it to ascending.
   */
  private int sortCol = 0;
  private boolean isSortAsc = true;

  /**
   * Only football offers grouping; for every other sport the checkbox is hidden and sort() skips
   * the grouping pass.
   */
  private static boolean isGroupByUnitAvailable() {
    switch (Project.getCurrent().getSport()) {
      case FOOTBALL:
        return true;
      default:
        return false;
    }
  }

  /**
   * Creates new JDialog for Editor of Position properties
   */
  public PositionEditorDialog(Frame owner) {
    // The final true makes the dialog modal, so the setVisible(true) at the end of this
    // constructor does not return until OK or Cancel hides it.
    super(owner, resourceBundle.getString("position.editor"), true);

    // Copies are edited so that Cancel leaves the project's positions untouched; null slots of the
    // fixed-size array are skipped.
    for (Position fp : Project.getCurrent().positions) {
      if (fp != null) {
        positionList.add(fp.copy());
      }
    }

    // Rows start in the stored sort order; the comparator subtracts the two sort values.
    Collections.sort(positionList, new Comparator<Position>() {

      public int compare(Position fp1, Position fp2) {
        return fp1.getSort() - fp2.getSort();
      }
    });

    okButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Rewrites each sort value as the current row index, so the order produced by header
        // clicks or grouping becomes the stored order the next time the dialog opens; rows 0, 1, 2
        // get sort values 0, 1, 2.
        for (short i = 0; i < positionList.size(); i++) {
          (positionList.get(i)).setSort(i);
        }
        // applyAll puts these list objects into the project's array, matched by id. The bytes are
        // taken afterwards from that updated array, so the data tree and the event payload agree.
        Project.getCurrent().positions.applyAll(positionList);
        Project.getCurrent().getDatatree().put(Positions.POSITIONS_LIST, Project.getCurrent().positions.getPositionsBytes());
        EventBus.publish(Positions.POSITIONS_UPDATED, Project.getCurrent().positions);

        prefs.putBoolean(GROUPBYUNIT, groupByUnit.isSelected());
        try {
          // A failed flush is ignored, so the dialog still closes.
          prefs.flush();
        } catch (BackingStoreException ex) {
          // Ignore
        }
        setVisible(false);
      }
    });

    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    restoreButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Replaces the working rows with the project's default positions, ordered by their sort
        // value; the project itself changes only if OK follows.
        positionList.clear();
        for (Position fp : Project.getCurrent().getDefaultPositions()) {
          if (fp != null) {
            positionList.add(fp);
          }
        }

        Collections.sort(positionList, new Comparator<Position>() {

          public int compare(Position fp1, Position fp2) {
            return fp1.getSort() - fp2.getSort();
          }
        });

        // Signals that every row may have changed, because both the row count and the row contents
        // can differ.
        playerPositionTableModel.fireTableDataChanged();
      }
    });

    // Shape and shading cells are edited through combo boxes filled from their property lists; the
    // other editable columns use the table's defaults, chosen by column class.
    table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new FlatComboBox(Position.ShapeList.toCleanedVector())));
    table.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(new FlatComboBox(Position.ShadingList.toCleanedVector())));
    table.getColumnModel().getColumn(0).setPreferredWidth(60);
    table.getColumnModel().getColumn(1).setPreferredWidth(80);
    table.getColumnModel().getColumn(2).setPreferredWidth(80);
    table.getColumnModel().getColumn(3).setPreferredWidth(60);
    table.getColumnModel().getColumn(4).setPreferredWidth(60);
    table.getColumnModel().getColumn(7).setPreferredWidth(30);
    table.getColumnModel().getColumn(8).setPreferredWidth(30);
    table.getColumnModel().getColumn(9).setPreferredWidth(30);
    // For sports other than football, the type, unit, shading and shading colour columns are
    // collapsed to zero width; the model still has all 11 columns.
    if (Project.getCurrent().getSport() != Sport.FOOTBALL) {
      hideColumn(table.getColumnModel().getColumn(2));
      hideColumn(table.getColumnModel().getColumn(3));
      hideColumn(table.getColumnModel().getColumn(6));
      hideColumn(table.getColumnModel().getColumn(9));
    }
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Ends an open cell edit when the table loses focus, so a value still being typed when a
    // button is pressed reaches the model first.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.setRowHeight(20);
    scroll.setPreferredSize(new Dimension(800, 423));

    table.setGridColor(Color.lightGray);

    JTableHeader header = table.getTableHeader();
    header.setUpdateTableInRealTime(true);
    header.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        TableColumnModel colModel = table.getColumnModel();
        // The view position under the click is mapped to the model index, so sorting follows the
        // data column even after columns are dragged into another order.
        int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
        int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
        if (modelIndex < 0) {
          return;
        }
        if (sortCol == modelIndex) {
          isSortAsc = !isSortAsc;
        } else {
          isSortAsc = true;
          sortCol = modelIndex;
        }
        // Rebuilds the header labels from the model names and removes any old marker. The sorted
        // column gets a down triangle when ascending and an up triangle when descending. The loop
        // visits the first ten view columns.
        for (int i = 0; i < playerPositionTableModel.getColumnCount() - 1; i++) {
          TableColumn column = colModel.getColumn(i);
          column.setHeaderValue(
              playerPositionTableModel.getColumnName(column.getModelIndex()) +
                  ((sortCol == column.getModelIndex()) ?
                      (isSortAsc ? " \u25bC" : " \u25b2") :
                      ""));
        }
        table.getTableHeader().repaint();
        sort();
      }
    });
    header.setReorderingAllowed(true);
    groupByUnit.setVisible(isGroupByUnitAvailable());
    groupByUnit.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        // Only switching grouping on re-sorts; switching it off leaves the rows grouped until the
        // next header click.
        if (groupByUnit.isSelected()) {
          sort();
        }
      }
    });

    // Renderers are chosen through getColumnClass. String columns show cleaned text, Color columns
    // use ColorRenderer, and the preview column uses PositionRenderer. The Boolean column 0 keeps
    // JTable's default checkbox.
    table.setDefaultRenderer(String.class, new LabelRenderer());
    table.setDefaultRenderer(Color.class, new ColorRenderer(true));
    table.setDefaultRenderer(PositionStencil.class, new PositionRenderer());
    table.setDefaultEditor(Color.class, new ColorEditor());

    JTitledPanel main = new JTitledPanel(getTitle(), new BorderLayout(10, 10));
    main.add(scroll, BorderLayout.CENTER);
    main.add(new FlowPanel(FlowLayout.RIGHT, 0, 0, new Object[]{groupByUnit}), BorderLayout.NORTH);
    main.add(new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[]{okButton, cancelButton, restoreButton}), BorderLayout.SOUTH);

    BorderPanel p = new BorderPanel(new Component[]{main});
    p.setBackground(Color.white);
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    getContentPane().add(p);

    // pack sizes the dialog from the scroll pane's preferred 800 by 423 plus the buttons and
    // borders; this has to happen before centring, which reads the dialog's size.
    pack();

// Center on screen
    Rectangle screen = getGraphicsConfiguration().getBounds();
    // Centres within the screen that holds the dialog; a 1920-wide screen at x 0 and an 840-wide
    // dialog give x = 540.
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
    setVisible(true);
  }

  /**
   * Sorts by the selected column and then, if grouping is on, again by unit ascending.
   * Collections.sort is stable, so the second pass keeps the column order within each unit.
   */
  private void sort() {
    // Column 10, the preview, has no Sort constant, so clicking it only updates the header.
    if (sortCol >= DIALOG_COLUMNS - 1) {
      return;
    }
    // SortList is looked up by model index; the Sort enum declares its constants in the same order
    // as columns 0 to 9.
    Collections.sort(positionList, new PositionsComparator(PositionsComparator.SortList.get(sortCol), isSortAsc));
    if (isGroupByUnitAvailable() && groupByUnit.isSelected()) {
      // Index 3 corresponds to the Unit column.
      Collections.sort(positionList, new PositionsComparator(PositionsComparator.SortList.get(3), true));
    }
    playerPositionTableModel.fireTableDataChanged();
  }

  /**
   * Setting min, max and preferred widths to zero and locking resizing keeps the column out of
   * view while it stays in the model.
   */
  private static void hideColumn(TableColumn col) {
    col.setWidth(0);
    col.setMaxWidth(0);
    col.setMinWidth(0);
    col.setPreferredWidth(0);
    col.setResizable(false);
  }

  /**
   * Shows values as text with underscores turned into spaces and the ends trimmed, so A_B becomes
   * A B; null shows as empty.
   */
  class LabelRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

    protected void setValue(Object value) {
      setText(value == null ? "" : value.toString().replace('_', ' ').trim());
    }
  }

  /**
   * Reads and writes positionList by row index, so any reordering of the list must be followed by
   * fireTableDataChanged to keep the view in step.
   */
  AbstractTableModel playerPositionTableModel = new AbstractTableModel() {

    public int getColumnCount() {
      return DIALOG_COLUMNS;
    }

    public int getRowCount() {
      return positionList.size();
    }

    // Column classes drive the choice of renderer and editor: Boolean gives a checkbox, Color
    // gives ColorEditor and PositionStencil gives the preview renderer.
    @Override
    public Class getColumnClass(int column) {
      switch (column) {
        case 0:
          return Boolean.class;
        case 1:
          return String.class;
        case 2:
          return String.class;
        case 3:
          return String.class;
        case 4:
          return String.class;
        case 5:
          return String.class;
        case 6:
          return String.class;
        case 7:
          return Color.class;
        case 8:
          return Color.class;
        case 9:
          return Color.class;
        case 10:
          return PositionStencil.class;
      }
      return null;
    }

    @Override
    public String getColumnName(int column) {
      switch (column) {
        case 0:
          return resourceBundle.getString("active");
        case 1:
          return resourceBundle.getString("position");
        case 2:
          return resourceBundle.getString("type");
        case 3:
          return resourceBundle.getString("unit");
        case 4:
          return resourceBundle.getString("text");
        case 5:
          return resourceBundle.getString("shape");
        case 6:
          return resourceBundle.getString("shading");
        case 7:
          return resourceBundle.getString("foreground.color");
        case 8:
          return resourceBundle.getString("background.color");
        case 9:
          return resourceBundle.getString("shading.color");
        case 10:
          return resourceBundle.getString("preview");
      }
      return null;
    }

    public Object getValueAt(int row, int column) {
      switch (column) {
        case 0:
          return positionList.get(row).isActive();
        case 1:
          return positionList.get(row).getName();
        case 2:
          return positionList.get(row).getType();
        case 3:
          return positionList.get(row).getUnit();
        case 4:
          return positionList.get(row).getText();
        case 5:
          return positionList.get(row).getShape();
        case 6:
          return positionList.get(row).getShading();
        case 7:
          return positionList.get(row).getFgColor();
        case 8:
          return positionList.get(row).getBgColor();
        case 9:
          return positionList.get(row).getShColor();
        case 10:
          // The preview column returns the whole position, which PositionRenderer casts and draws.
          return positionList.get(row);
      }
      return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      switch (column) {
        case 0:
          positionList.get(row).setActive((Boolean) value);
          break;
        case 3:
          positionList.get(row).setUnit((Position.Unit) value);
          break;
        case 4:
          positionList.get(row).setText((String) value);
          break;
        case 5:
          positionList.get(row).setShape((Position.Shape) value);
          break;
        case 6:
          positionList.get(row).setShading((Position.Shading) value);
          break;
        case 7:
          positionList.get(row).setFgColor(((Color) value));
          break;
        case 8:
          positionList.get(row).setBgColor(((Color) value));
          break;
        case 9:
          positionList.get(row).setShColor((Color) value);
          break;
      }
      fireTableRowsUpdated(row, row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      switch (column) {
        case 1:
        case 2:
        case 3:
        case 10:
          return false;
        default:
          return true;
      }
    }
  };
  /**
   * Instance fields are initialized before the constructor body runs, so the constructor can
   * already configure table and scroll.
   */
  JTable table = new JTable(playerPositionTableModel);
  JScrollPane scroll = new JScrollPane(table);

  /**
   * One component serves every preview cell. Each lookup only records the position, and painting
   * draws it through one shared stencil.
   */
  class PositionRenderer extends JComponent implements TableCellRenderer {

    PositionStencil footballpositionstencil = new PositionStencil(Position.Name.Zero);
    Position footballposition;
    RenderProperties renderProps = new RenderProperties();

    public PositionRenderer() {
      renderProps.isPaletteIcon = false;
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
        Object position,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      footballposition = (Position) position;
      return this;
    }

    @Override
    public void paintComponent(Graphics g) {
      ((Graphics2D)g).translate(15, 10);
      ((Graphics2D)g).scale(3.0, 3.0);
      // Drawing is shifted by 15 and 10 pixels and scaled three times; the rendering hints pushed
      // here are popped after the shape is drawn.
      Rendering.push(g, Rendering.fractionalRenderingHints);

      footballpositionstencil.renderShape((Graphics2D) g, renderProps, footballposition);

      Rendering.pop(g);
    }
  }
}

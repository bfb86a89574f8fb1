/*
 * Shows the open file's topics as a hand-painted table with a filter row, where columns can be
 * sorted, moved, resized and hidden, and some cells can be edited in place. Topics flow from the
 * "topics" tree of Data.data through rebuildTopicList. There each displayed column's include test
 * and the optional global search keep or drop a topic, and the sort column orders what is left in
 * topics. TableView paints that list, and HeaderView paints the column captions and hosts each
 * column's filter component. All parts share columns (every column), sortedColumns (the displayed
 * subset, in display order), topics, selection and the editingColumn/editingDocument pair that the
 * in-place editors write through. updateStructure must run after a file opens, because columns
 * exist only then, and the layout, filters and sort are saved per file in Preferences.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastdraw.util.FlatComboBox;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.ui.FSTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class TopicLibrary extends JPanel implements ItemSelectable
{

  public static final String TOPIC_NAME = "configuration.name";
  public static final String TOPIC_DESCRIPTION = "configuration.description";


  // COLUMN ----------------------------------------------------------------------------------------------------------------------


  class TextFilter extends JTextField
  {

    /**
     * Lower-cased filter text, or null when the field is blank; the columns' include methods treat
     * null as "accept every topic".
     */
    String value = null;

    TextFilter()
    {
      setBorder(null);
      setOpaque(true);
      setBackground(Color.white);
      // On Mac the filter applies only when Enter fires an action event; elsewhere every insert,
      // remove or attribute change of the document reapplies it.
      if (!System.getProperty("os.name").startsWith("Mac"))
        getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
        {
          public void changedUpdate(javax.swing.event.DocumentEvent e)
          {
            applyFilter();
          }

          public void removeUpdate(javax.swing.event.DocumentEvent e)
          {
            changedUpdate(e);
          }

          public void insertUpdate(javax.swing.event.DocumentEvent e)
          {
            changedUpdate(e);
          }
        });
      else
        addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(java.awt.event.ActionEvent e)
          {
            applyFilter();
          }
        });
    }

    private void applyFilter()
    {
      // Lower-casing here lets include do a case-insensitive substring test with indexOf against
      // the lower-cased topic text.
      value = getText().toLowerCase();
      if (value.trim().length() == 0)
        value = null;
      updateView();
      // updateView calls layoutColumns, which removes and re-adds this field in the header, so
      // focus is requested back to keep typing in it.
      requestFocus();
    }
  }

  /**
   * One table column. x and width are in pixels and x is recomputed by layoutColumns. label
   * identifies the column in saved preferences and getColumn, caplabel is the header text, filter
   * sits in the header's second row, and editor (possibly null) is shown over a cell on click.
   */
  abstract class Column
  {

    int x = 0;
    int width = 80;
    String label;
    String caplabel;
    JComponent filter;
    ColumnEditor editor;

    Column(String label)
    {
      this.label = label;
      caplabel = FlexEditor.upCase(label);
    }

    abstract boolean include(DataTree topic);

    abstract String toString(DataTree topic);

    /**
     * Value loaded into the editor when editing starts; columns whose stored value is not the
     * displayed string override it.
     */
    Object getValue(DataTree topic)
    {
      return toString(topic);
    }

    void prepareEditor()
    {
    }

    abstract void setValue(DataTree topic, Object value);

    /**
     * Set value of this cell to the given value.
     *
     * @param topic
     * @param value typically a String returned by a TextField or
     *              and Object return from a ChoiceBox
     */
    void valueEdited(DataTree topic, Object value)
    {
      // If the edited column is the sort column, sorting is dropped so the next rebuild keeps the
      // current order. TopicLibrary.super.repaint bypasses this class's repaint override, which
      // would hide the editor that is still open.
      setValue(topic, value);
      if (sortColumn == this)
      {
        sortColumn = null;
        TopicLibrary.super.repaint();
      }
    }

    /**
     * Returns the text of a text filter, the selected item of a combo filter, or null when the
     * column has no filter or the combo throws.
     */
    Object getFilterValue()
    {
      if (filter instanceof JTextField)
        return ((JTextField) filter).getText();
      try
      {
        if (!(filter instanceof JComboBox))
          return null;
        return ((JComboBox) filter).getSelectedItem();
      } catch (Exception e)
      {
        return null;
      }
    }

    void setFilterValue(String value)
    {
      if (filter instanceof JTextField)
      {
        ((JTextField) filter).setText(value);
        // TextFilter.value is set directly because on Mac setText raises no action event, so
        // applyFilter would not run and include would keep testing the old text.
        if (filter instanceof TextFilter)
          ((TextFilter) filter).value = (value == null || value.trim().length() == 0) ? null : value.toLowerCase();
      }
      else if (filter instanceof JComboBox)
        ((JComboBox) filter).setSelectedItem(value);
    }

    void paint(Graphics2D g, int y, DataTree topic)
    {
      // Baseline sits 4 px above the row bottom and text is inset 3 px; for example row 2 starts
      // at y 36 and its text is drawn at y 50.
      g.drawString(toString(topic), x + 3, y + ROW_HEIGHT - 4);
    }

    Comparator<DataTree> getComparator(final boolean f)
    {
      return new Comparator<DataTree>()
      {
        public int compare(DataTree d1, DataTree d2)
        {
          // Compares the displayed strings without case; with f true "alpha" sorts before "Beta",
          // and f false flips the sign so the order is descending.
          return (f ? 1 : -1) * Column.this.toString(d1).compareToIgnoreCase(Column.this.toString(d2));
        }
      };
    }

  }

  /**
   * The checkbox column. Its initializer runs while TopicLibrary is being constructed and marks
   * every topic under a category node of the application's topic tree as visible "yes".
   */
  Column checkedColumn = new Column("CHK")
  {
    {
      caplabel = "";
      width = 25;
      editor = new CheckboxEditor();
      for (Node cat : ApplicationFrame.getTopicTree().getDocumentNode())
        if (cat instanceof CategoryNode)
        {
          ((CategoryNode) cat).getLabel();
          for (Node topic : cat)
            if (topic instanceof TopicNode)
              ((TopicNode) topic).getElement().getTopic().put("visible", "yes");
        }
    }

    boolean include(DataTree topic)
    {
      return true;
    }

    String toString(DataTree topic)
    {
      // Any value of "visible" other than "yes", including a missing one, counts as unchecked.
      return topic.getString("visible", "no").equals("yes") ? "yes" : "no";
    }

    void paint(Graphics2D g, int y, DataTree topic)
    {
      g.drawImage(topic.getString("visible", "no").equals("yes") ? checkedImage
          : uncheckedImage, x + 4, y + 4, null);
    }

    // Called by the table's mouseReleased when editing starts, so a click on this column flips
    // "visible" between "yes" and "no". The null it returns goes to CheckboxEditor, which ignores
    // it.
    Object getValue(DataTree topic)
    {
      topic.put("visible", topic.getString("visible", "no").equals("yes") ? "no"
          : "yes");
      tableView.repaint();
      return null;
    }

    void setValue(DataTree topic, Object value)
    {
      // visibility does not get set using the editor interface
    }
  };

  class NameColumn extends Column
  {

    NameColumn()
    {
      super("Topic Name");
      filter = new TextFilter();
      editor = textEditor;
      width = 120;
    }

    boolean include(DataTree topic)
    {
      // A topic with no name fails while a name filter is active; for example filter "off" keeps a
      // topic named "Offense Plays".
      if (((TextFilter) filter).value == null)
        return true;
      String s = topic.getString("configuration.name");
      if (s == null)
        return false;
      return s.toLowerCase().indexOf(((TextFilter) filter).value) != -1;
    }

    String toString(DataTree topic)
    {
      String s = topic.getString("configuration.name");
      return s == null ? "" : s;
    }

    void setValue(DataTree topic, Object value)
    {
      topic.put("configuration.name", (String) value);
    }

  }

  class DescriptionColumn extends Column
  {

    DescriptionColumn()
    {
      super("Description");
      filter = new TextFilter();
      editor = textEditor;
      width = 600;
    }

    boolean include(DataTree topic)
    {
      // Same rule as the name column, applied to the description: blank filter accepts all, a
      // missing description fails, otherwise case-insensitive substring.
      if (((TextFilter) filter).value == null)
        return true;
      String s = topic.getString("configuration.description");
      if (s == null)
        return false;
      return s.toLowerCase().indexOf(((TextFilter) filter).value) != -1;
    }

    String toString(DataTree topic)
    {
      String s = topic.getString("configuration.description");
      return s == null ? "" : s;
    }

    void setValue(DataTree topic, Object value)
    {
      topic.put("configuration.description", (String) value);
    }

  }

  /**
   * Parallel to TOPIC_TYPE_TYPES: entry i here is the label shown for the type name at index i
   * there, and index 0 means no type filter.
   */
  private static final String[] TOPIC_TYPE_CHOICES =
      new String[]
          {"< All >", "Text", "List", "Table", "Player Table", "Recent Games", "Box Score", "FastDraw Play Calls",
           "Personnel", "FastDraw Plays", "FastDraw Playbook"};

  private static final String[] TOPIC_TYPE_TYPES =
      new String[]
          {"< All >", "Text", "List", "Table", "PlayerTable", "CompetitionTable", "BoxScore", "PlayCall", "Personnel",
           "Plays", "Playbook"};

  class TypeColumn extends Column
  {

    TypeColumn()
    {
      super("Type");
      // No editor, so clicking a type cell opens nothing; the type is only derived from the
      // topic's "class" value.
      editor = null;
      filter = new FlatComboBox(TOPIC_TYPE_CHOICES);
      ((JComboBox) filter).setMaximumRowCount(30);
      ((JComboBox) filter).setFont(BOLD_FONT);
      ((JComboBox) filter).addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          rebuildTopicList();
        }
      });
    }

    boolean include(DataTree topic)
    {
      // Index 0 ("< All >") accepts every topic; otherwise the topic's type label must equal the
      // chosen label.
      if (((JComboBox) filter).getSelectedIndex() == 0)
        return true;
      String value = (String) ((JComboBox) filter).getSelectedItem();
      try
      {
        return value.equals(toString(topic));
      } catch (Exception e)
      {
        return false;
      }
    }

    String toString(DataTree topic)
    {
      try
      {
        String s = topic.getString("class");
        // Takes the text between the last '.' and the last "Element" of the class name; for
        // example "a.b.PlayerTableElement" gives "PlayerTable", which maps to "Player Table". A
        // missing class or one without "Element" throws and yields "", as does a type not in the
        // table.
        String type = s.substring(s.lastIndexOf('.') + 1, s.lastIndexOf("Element"));
        for (int i = 0; i < TOPIC_TYPE_TYPES.length; i++)
          if (TOPIC_TYPE_TYPES[i].equals(type))
            return TOPIC_TYPE_CHOICES[i];
        return "";
      } catch (Exception e)
      {
        return "";
      }
    }

    void setValue(DataTree topic, Object value)
    {
      // does not set type using the editor interface
    }

  }

  class CategoryColumn extends Column
  {

    /**
     * Sorted category names without "< All >"; the in-place choice editor offers exactly these.
     */
    Vector<String> categories = new Vector<String>();

    CategoryColumn()
    {
      super("Category");
      // Writes each category node's label into the "category" of every topic under it, replacing
      // whatever was stored there.
      for (Node cat : ApplicationFrame.getTopicTree().getDocumentNode())
        if (cat instanceof CategoryNode)
        {
          String cname = ((CategoryNode) cat).getLabel();
          categories.add(cname);
          for (Node topic : cat)
            if (topic instanceof TopicNode)
              ((TopicNode) topic).getElement().getTopic().put("category", cname);
        }
      // pick up any categories not configured
      for (Object topic : Data.data.getDataTree("topics"))
        if (topic instanceof DataTree)
        {
          String cname = ((DataTree) topic).getString("category");
          if (cname != null && !categories.contains(cname))
            categories.add(cname);
        }
      // The filter list is "< All >" followed by the sorted names, so filter index i is category
      // i-1.
      Collections.sort(categories);
      Vector<String> categoriesPlusAll = new Vector<String>();
      categoriesPlusAll.add("< All >");
      categoriesPlusAll.addAll(categories);
      editor = choiceEditor;
      filter = new FlatComboBox(categoriesPlusAll);
      ((JComboBox) filter).setMaximumRowCount(30);
      ((JComboBox) filter).setFont(BOLD_FONT);
      // Selecting index 1 makes the first real category the initial filter. This happens before
      // the item listener is added, so this initial selection does not trigger a rebuild.
      try
      {
        ((JComboBox) filter).setSelectedIndex(1);
      } catch (Exception e)
      {
        // ignore error if there is no category besides "< All >"
      }
      ((JComboBox) filter).addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          rebuildTopicList();
        }
      });
    }

    boolean include(DataTree topic)
    {
      // A topic with no category throws on s.equals and is therefore excluded while a category is
      // selected.
      if (((JComboBox) filter).getSelectedIndex() == 0)
        return true;
      String value = (String) ((JComboBox) filter).getSelectedItem();
      String s = topic.getString("category");
      try
      {
        return s.equals(value);
      } catch (Exception e)
      {
        return false;
      }
    }

    String toString(DataTree topic)
    {
      String s = topic.getString("category");
      return s == null ? "" : s;
    }

    void prepareEditor()
    {
      // Runs before the editor receives the cell value, so the combo lists only real categories
      // and never "< All >".
      choiceEditor.setModel(new DefaultComboBoxModel<String>(categories));
    }

    void setValue(DataTree topic, Object value)
    {
      // Skips the write when the chosen item already equals the stored category, for example when
      // loading the editor with the topic's own value fires its item listener.
      if (!value.equals(topic.getString("category")))
        topic.put("category", (String) value);
    }

  }


  // COLUMN EDITOR ---------------------------------------------------------------------------------------------------------------


  interface ColumnEditor
  {

    /**
     * Contract for in-place editors: setValue loads the cell value when editing starts, and
     * getValue reads the current value back. Editors that are also Components are positioned over
     * the cell.
     */
    Object getValue();

    void setValue(Object value);

  }

  class TextEditor extends FSTextField implements ColumnEditor
  {

    TextEditor()
    {
      setFont(PLAIN_FONT);
      setBorder(null);
      setOpaque(true);
      setBackground(Color.white);
      // Each change reported by this listener writes the text into editingDocument through
      // editingColumn and then notifies item listeners. When no edit is active, editingColumn is
      // null and the exception is swallowed, but the notification still fires.
      addTextChangedByUserListener(new TextListener()
      {
        public void textValueChanged(TextEvent e)
        {
          try
          {
            editingColumn.valueEdited(editingDocument, getText());
          } catch (Exception ex)
          {
            // ignore
          }
          fireItemSelected();
        }
      });
    }

    public Object getValue()
    {
      return getText();
    }

    public void setValue(Object value)
    {
      setTextWithoutFiringEvent((String) value);
    }

  }

  class ChoiceEditor extends FlatComboBox implements ColumnEditor
  {

    ChoiceEditor()
    {
      setFont(PLAIN_FONT);
      setOpaque(true);
      addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent itemEvent)
        {
          try
          {
            // Writes the chosen category into the topic being edited. Exceptions, such as
            // editingColumn being null outside an edit, are swallowed and item listeners are still
            // notified.
            editingColumn.valueEdited(editingDocument, getSelectedItem());
          } catch (Exception e)
          {
            // ignore
          }
          fireItemSelected();
        }
      });
    }

    public Object getValue()
    {
      return getSelectedItem();
    }

    public void setValue(Object value)
    {
      setSelectedItem(value);
    }

  }

  /**
   * Not a Component, so mouseReleased positions and shows nothing for it; the checkbox toggle
   * happens in checkedColumn.getValue instead.
   */
  class CheckboxEditor implements ColumnEditor
  {

    public Object getValue()
    {
      return null;
    }

    public void setValue(Object value)
    {
    }

  }


  // -----------------------------------------------------------------------------------------------------------------------------


  Column editingColumn = null;
  /**
   * Column being dragged in the header; while set, layoutColumns opens a gap for it instead of
   * packing it in order.
   */
  Column movingColumn = null;
  /**
   * Set by mouseMoved when the pointer hovers within 4 px left of a column's right edge in the
   * caption row.
   */
  Column resizingColumn = null;
  /**
   * Column the list is ordered by, or null to keep the order in which topics come out of the data
   * tree.
   */
  Column sortColumn = null;
  boolean sortForward = true;
  /**
   * Topic whose cell is currently open in an editor; editors write into it through editingColumn.
   */
  DataTree editingDocument = null;

  TextEditor textEditor = new TextEditor();
  ChoiceEditor choiceEditor = new ChoiceEditor();

  /**
   * Recreates every column from the current data, so category lists and filters reflect the open
   * file. With no file open, no columns exist and the table stays empty.
   */
  private void rebuildColumns()
  {
    columns.clear();
    if (!Data.isFileOpen())
      return;
    columns.add(checkedColumn);
    columns.add(new CategoryColumn());
    columns.add(new NameColumn());
    columns.add(new TypeColumn());
    columns.add(new DescriptionColumn());
    // sort name before category to get results in order by category and within category by name
    Collections.sort(topics, columns.get(2).getComparator(sortForward)); // bootstrap sorting on Name
    // Collections.sort is stable, so topics that compare equal by category keep the name order
    // from the first sort.
    Collections.sort(topics, columns.get(1).getComparator(sortForward)); // then on Category
  }

  /**
   * Saves, keyed by the file's uuid, one "label.width" line per displayed column (for example
   * "Category.80\nTopic Name.120\n"), one "label=value" line per non-empty filter, the global
   * search, the sort column label ("" for none) and the sort direction.
   */
  public void saveSortedColumns()
  {
    if (!Data.isFileOpen())
      return;
    StringBuffer sb = new StringBuffer();
    for (Column c : sortedColumns)
      if (c.label.length() > 0)
        sb.append(c.label).append('.').append(c.width).append('\n');
    Preferences.put("topiclibrary.sortedColumns." + Data.data.getString("file.uuid"), sb.toString());
    // get the filter values
    sb.setLength(0);
    for (Column c : columns)
      if (c.getFilterValue() != null && !c.getFilterValue().equals(""))
        sb.append(c.label).append('=').append(c.getFilterValue().toString()).append('\n');
    Preferences.put("topiclibrary.filter." + Data.data.getString("file.uuid"), sb.toString());
    Preferences.put("topiclibrary.globalFilter." + Data.data.getString("file.uuid"), globalFilter == null ? "" : globalFilter);
    Preferences.put("topiclibrary.sortColumn." + Data.data.getString("file.uuid"), sortColumn == null ? "" : sortColumn.label);
    Preferences.putBoolean("topiclibrary.sortForward." + Data.data.getString("file.uuid"), sortForward);
    Preferences.flush();
  }

  private Column getColumn(String label)
  {
    for (Column c : columns)
      if (c.label.equals(label))
        return c;
    return null;
  }

  /**
   * Must run after rebuildColumns, since getColumn only finds columns present in columns. Any
   * exception, such as a missing preference (null tokenizer input) or an unknown label (null
   * column), stops restoring at that point and keeps what was already applied.
   */
  private void loadSortedColumns()
  {
    sortedColumns.clear();
    try
    {
      // Tokens alternate between label and width; "Topic Name.120\n" yields "Topic Name" and then
      // "120".
      StringTokenizer st = new StringTokenizer(Preferences.get("topiclibrary.sortedColumns." + Data.data.getString("file.uuid"), null), ".\n", false);
      while (st.hasMoreTokens())
      {
        Column c = getColumn(st.nextToken());
        c.width = Integer.parseInt(st.nextToken());
        sortedColumns.add(c);
      }
      // Splits "Category=Offense\n" into the label "Category" and the value "Offense".
      st = new StringTokenizer(Preferences.get("topiclibrary.filter." + Data.data.getString("file.uuid"), null), "=\n", false);
      while (st.hasMoreTokens())
      {
        Column c = getColumn(st.nextToken());
        String value = st.nextToken();
        if (!"".equals(value))
          c.setFilterValue(value);
      }
      globalFilter = Preferences.get("topiclibrary.globalFilter." + Data.data.getString("file.uuid"), globalFilter);
      if ("".equals(globalFilter))
        globalFilter = null;
      // A saved "" means no sort column was recorded, so sorting falls back to Topic Name
      // ascending. A missing preference returns the current label or null, and null throws into
      // the catch.
      String sortBy = Preferences.get("topiclibrary.sortColumn." + Data.data.getString("file.uuid"), sortColumn == null ? null : sortColumn.label);
      if (!sortBy.equals(""))
      {
        sortColumn = getColumn(sortBy);
        sortForward = Preferences.getBoolean("topiclibrary.sortForward." + Data.data.getString("file.uuid"), sortForward);
      } else
      {
        sortColumn = getColumn("Topic Name");
        sortForward = true;
      }
    } catch (Exception e)
    {
      // ignore
    }
    // Covers a first open or a restore that failed before adding any column.
    if (sortedColumns.size() == 0)
      // default to all columns in their natural order
      sortedColumns.addAll(columns);
  }

  /**
   * Packs columns left to right by width; for example widths 25, 80 and 120 give x 0, 25 and 105.
   * During a drag the moving column keeps its dragged x. Columns that end before it stay packed,
   * and the rest shift right by its width; for example a moving column of width 80 at x 60 leaves
   * a 25-wide column at 0 and puts a following 120-wide column at 105.
   */
  private void layoutColumns()
  {
    int x = 0;
    if (movingColumn != null)
    {
      for (Column c : sortedColumns)
        if (c != movingColumn)
          if (x + c.width < movingColumn.x)
          {
            c.x = x;
            x = x + c.width;
          } else
          {
            c.x = x + movingColumn.width;
            x = x + c.width;
          }
    } else
      for (Column c : sortedColumns)
      {
        c.x = x;
        x = x + c.width;
      }
    headerView.removeAll();
    for (Column c : sortedColumns)
      if (c.filter != null)
      {
        headerView.add(c.filter);
        // Filters occupy the header's second row, y 21 to 40, inset 1 px from the column edges.
        c.filter.setBounds(c.x + 1, 21, c.width - 2, 19);
      }
    if (movingColumn != null && movingColumn.filter != null)
      headerView.add(movingColumn.filter, 0);
    headerView.invalidate();
    tableView.invalidate();
    scrollPane.validate();
  }

  private void rebuildTopicList()
  {
    // Remembered so the same topic stays selected if it survives the filters; otherwise
    // setSelectedTopic falls back to row 0.
    DataTree previousSelection = getSelectedTopic();
    topics.clear();
    if (Data.isFileOpen())
    {
      // Pattern.quote makes the search text literal and (?i) ignores case, so "run" matches "Runs
      // Allowed". The pattern is only used when globalFilter is not null.
      Pattern pattern = Pattern.compile("(?i).*" + Pattern.quote(String.valueOf(globalFilter)) + ".*");
      pattern.matcher("");
      topic:
      for (Object topic : Data.data.getDataTree("topics"))
        if (topic instanceof DataTree && ((DataTree) topic).getBoolean("hide") == null)
        {
          for (Column c : sortedColumns)
            if (!c.include((DataTree) topic))
              continue topic;
          if (globalFilter != null)
          {
            // The global search keeps a topic when any displayed column other than the checkbox
            // column contains the text.
            boolean found = false;
            for (Column c : sortedColumns)
              if (c != checkedColumn && pattern.matcher(c.toString((DataTree) topic)).find())
                found = true;
            if (!found)
              continue topic;
          }
          topics.add((DataTree) topic);
        }
      if (sortColumn != null)
        Collections.sort(topics, sortColumn.getComparator(sortForward));
    }
    setSelectedTopic(previousSelection);
    tableView.revalidate();
  }


  // HEADER COMPONENT ------------------------------------------------------------------------------------------------------------


  final static GradientPaint headerGradient =
      new GradientPaint(0, 0, Color.white, 0, 21, Color.lightGray);

  class HeaderView extends JComponent
  {

    HeaderView()
    {
      setFont(BOLD_FONT);
      setLayout(null);
    }

    /**
     * Width reaches the right edge of the last displayed column. Height 41 holds the 20 px caption
     * row, separator lines at y 20 and 40, and the filter row between them. With no columns the
     * get throws and a 100 px width is used.
     */
    public Dimension getPreferredSize()
    {
      try
      {
        Column last = sortedColumns.get(sortedColumns.size() - 1);
        return new Dimension(last.x + last.width, 41);
      } catch (Exception e)
      {
        return new Dimension(100, 41);
      }
    }

    protected void paintComponent(Graphics graphics)
    {
      Rendering.push(graphics, Rendering.normalRenderingHints);
      Graphics2D g2d = (Graphics2D) graphics;

      // fill upper portion of header
      Color foreground = g2d.getColor();
      g2d.setPaint(headerGradient);
      g2d.fillRect(0, 0, getWidth(), 21);
      g2d.setColor(foreground);
      // draw column headers
      for (Column c : sortedColumns)
      {
        Shape clip = g2d.getClip();
        // Clipping keeps a long caption from spilling into the next column; the previous clip is
        // restored afterwards.
        g2d.clipRect(c.x, 0, c.width, getHeight());
        g2d.drawString(c.caplabel, c.x + 3, 14);
        g2d.setClip(clip);
      }
      // draw separator lines of header
      g2d.setColor(Color.gray);
      g2d.drawLine(0, 20, getWidth(), 20);
      g2d.setColor(Color.darkGray);
      g2d.drawLine(0, 40, getWidth(), 40);
      g2d.setColor(Color.lightGray);
      for (Column c : sortedColumns)
        g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());

      // Places the ascending or descending arrow in the rightmost 12 px of the sort column's
      // caption.
      if (sortColumn != null)
        g2d.drawImage(sortForward ? sortAscImage : sortDescImage,
            sortColumn.x + sortColumn.width - 12, 3, null);

      Rendering.pop(graphics);
    }

  }


  // TABLE COMPONENT -------------------------------------------------------------------------------------------------------------


  public static final Font PLAIN_FONT = new Font("Dialog", Font.PLAIN, 11);
  public static final Font BOLD_FONT = new Font("Dialog", Font.BOLD, 11);

  /**
   * Every row is this tall, so row i spans y 18*i to 18*i+17 and a mouse y maps back to a row by y
   * / ROW_HEIGHT.
   */
  public static final int ROW_HEIGHT = 18;
  public static Image checkedImage = Images.getImage("checked.png");
  public static Image uncheckedImage = Images.getImage("unchecked.png");
  public static Image sortDescImage = Images.getImage("sort_desc.png");
  public static Image sortAscImage = Images.getImage("sort_asc.png");

  class TableView extends JComponent
  {

    TableView()
    {
      setFont(PLAIN_FONT);
      setLayout(null);
      // Editors are children of this component with null layout, hidden until a cell is clicked
      // and then positioned by hand.
      add(textEditor);
      add(choiceEditor);
      textEditor.setVisible(false);
      choiceEditor.setVisible(false);
    }

    public boolean isFocusable()
    {
      return true;
    }

    public Dimension getPreferredSize()
    {
      try
      {
        Column last = sortedColumns.get(sortedColumns.size() - 1);
        return new Dimension(last.x + last.width, ROW_HEIGHT * topics.size());
      } catch (Exception e)
      {
        return new Dimension(100, ROW_HEIGHT * topics.size());
      }
    }

    protected void paintComponent(Graphics graphics)
    {
      Rendering.push(graphics, Rendering.normalRenderingHints);
      Graphics2D g2d = (Graphics2D) graphics;

      // fill background in white
      Color foreground = g2d.getColor();
      g2d.setColor(Color.white);
      g2d.fillRect(0, 0, getWidth(), getHeight());
      // draw alternating lines
      g2d.setColor(Colors.highlight);
      // Only the visible rows plus two are painted; for example scroll value 100 and a 400 px
      // scroll pane give rows 5 through 28. Starting the tint at the next odd row keeps odd rows
      // shaded whatever the scroll position.
      int scrollY = scrollPane.getVerticalScrollBar().getValue();
      // note that this gets the scrollbar value, not the viewport y
      int firstRow = scrollY / ROW_HEIGHT;
      int paintRows = scrollPane.getHeight() / ROW_HEIGHT + 2;
      int lastRow = firstRow + paintRows;
      int highlightRow = firstRow;
      if (highlightRow % 2 == 0)
        highlightRow = highlightRow + 1;
      for (int i = highlightRow; i < lastRow; i = i + 2)
        g2d.fillRect(0, i * ROW_HEIGHT, getWidth(), ROW_HEIGHT);
      // fill background of selection
      if (selection != -1)
      {
        g2d.setColor(Colors.selection);
        g2d.fillRect(0, selection * ROW_HEIGHT, getWidth(), ROW_HEIGHT);
      }
      // draw table content
      lastRow = Math.min(lastRow, topics.size()); // limit to last paintable topic row
      g2d.setColor(foreground);
      for (Column c : sortedColumns)
      {
        Shape clip = g2d.getClip();
        g2d.clipRect(c.x, 0, c.width, getHeight());
        for (int i = firstRow; i < lastRow; i++)
          c.paint(g2d, i * ROW_HEIGHT, topics.get(i));
        g2d.setClip(clip);
      }
      // draw column separator lines
      g2d.setColor(Color.lightGray);
      for (Column c : sortedColumns)
        g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());

      Rendering.pop(graphics);
    }

    /**
     * Ctrl+D asks for confirmation, removes the selected topic from the "topics" tree by its node
     * name, and rebuilds the list; every other key goes to normal processing.
     */
    protected void processKeyEvent(KeyEvent e)
    {
      // when control D is pressed, delete the current topic
      if (((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) &&
          e.getID() == KeyEvent.KEY_PRESSED &&
          e.getKeyCode() == KeyEvent.VK_D)
      {
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
            "Are you sure you want to permanently delete topic " +
            getSelectedTopic().getString("configuration.name") + "?",
            Commons.getAppName(), JOptionPane.YES_NO_OPTION))
        {
          Data.data.getDataTree("topics").remove(getSelectedTopic().getName());
          rebuildTopicList();
        }
      } else
        super.processKeyEvent(e);
    }

  }

  TableView tableView = new TableView();
  HeaderView headerView = new HeaderView();
  /**
   * The header is the column header view, so it scrolls horizontally in step with the table.
   */
  JScrollPane scrollPane = new JScrollPane(tableView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  JButton cornerButton = new JButton(Images.getImageIcon("tinymenu.png"));

  private String globalFilter = null;
  /**
   * Index into topics of the selected row, or -1 when there is none.
   */
  private int selection = -1;
  /**
   * Filtered and sorted rows currently shown; rebuilt by rebuildTopicList.
   */
  private ArrayList<DataTree> topics = new ArrayList<DataTree>();
  private ArrayList<Column> columns = new ArrayList<Column>();
  /**
   * Displayed columns in left-to-right order, a subset of columns.
   */
  private ArrayList<Column> sortedColumns = new ArrayList<Column>();

  /**
   * Constructs a topic library panel
   */
  public TopicLibrary()
  {
    // No columns exist after construction; updateStructure must be called once a file is open.
    setLayout(new BorderLayout(0, 0));
    scrollPane.setColumnHeaderView(headerView);
    scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerButton);
    add(scrollPane, BorderLayout.CENTER);
    tableView.addMouseListener(tableMouseAdapter);
    tableView.addMouseMotionListener(tableMouseAdapter);
    tableView.addMouseWheelListener(tableMouseAdapter);
    headerView.addMouseListener(headerMouseAdapter);
    headerView.addMouseMotionListener(headerMouseAdapter);
    headerView.addMouseWheelListener(headerMouseAdapter);
    cornerButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        showColumnsPopup(cornerButton, 0, cornerButton.getHeight());
      }
    });
  }

  /**
   * Columns cover the half-open range [x, x + width); a point past the last column gives null.
   */
  Column getColumnAt(int x)
  {
    for (Column c : sortedColumns)
      if (x >= c.x && x < c.x + c.width)
        return c;
    return null;
  }

  static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
  static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  private static final int MIN_COLUMN_WIDTH = 20;

  /**
   * Mouse adapter for the column headers
   */
  MouseMultiAdapter headerMouseAdapter = new MouseMultiAdapter()
  {
    // dragX is the pointer x when a move starts and initX the column's x at that moment; their
    // difference keeps the grab point under the pointer.
    int dragX = 0;
    int initX = 0;
    // Button of the current press, or -1 after release; drags only act with the left button.
    int button = -1;

    public void mouseClicked(MouseEvent e)
    {
      // when in top 20 pixels, clicking column header toggles sort by column
      Column c = getColumnAt(e.getX());
      // Only the 20 px caption row sorts; clicks on the filter row are left to the filter
      // components. The same column flips direction, and a new column starts ascending.
      if (c != null && e.getY() <= 19)
      {
        if (c == sortColumn)
          sortForward = !sortForward;
        else
        {
          sortColumn = c;
          sortForward = true;
        }
        rebuildTopicList();
      }
    }

    // Closes any open editor and ends any move before a new header gesture starts.
    public void mousePressed(MouseEvent e)
    {
      // mousePressed immediately closes any active editor
      button = e.getButton();
      textEditor.setVisible(false);
      choiceEditor.setVisible(false);
      editingDocument = null;
      editingColumn = null;
      movingColumn = null;
      headerView.requestFocus();
      if (e.isPopupTrigger())
        showColumnsPopup(headerView, e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e)
    {
      // this method assumes component has already received pressed
      button = -1;
      // Reinserts the dragged column before the first column whose x lies right of its drop
      // position, or appends it when none does, then lays out and saves the new order.
      if (movingColumn != null)
      {
        sortedColumns.remove(movingColumn);
        for (int i = 0; i < sortedColumns.size(); i++)
        {
          Column c = sortedColumns.get(i);
          if (movingColumn.x < c.x)
          {
            sortedColumns.add(i, movingColumn);
            movingColumn = null;
            break;
          }
        }
        if (movingColumn != null) // not placed in list yet
        {
          sortedColumns.add(movingColumn); // must be last on list
          movingColumn = null;
        }
        movingColumn = null;
        layoutColumns();
        saveSortedColumns();
        repaint();
      }
      // ensure that there's no current editor
      textEditor.setVisible(false);
      choiceEditor.setVisible(false);
      editingDocument = null;
      editingColumn = null;
      movingColumn = null;
      // persist column layout and filters
      saveSortedColumns();
      if (e.isPopupTrigger())
        showColumnsPopup(headerView, e.getX(), e.getY());
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mouseDragged(MouseEvent e)
    {
      // this method assumes component has already received pressed
      if (button != MouseEvent.BUTTON1)
        return;
      if (resizingColumn != null)
      {
        // resize column by dragging its right edge
        resizingColumn.width = Math.max(MIN_COLUMN_WIDTH, e.getX() - resizingColumn.x);
        layoutColumns();
        repaint();
        return;
      }
      if (movingColumn == null)
      {
        // find column being moved when drag starts
        movingColumn = getColumnAt(e.getX());
        if (movingColumn == null)
          return;
        dragX = e.getX();
        initX = movingColumn.x;
      }
      // measure drag calculated offset
      movingColumn.x = e.getX() - (dragX - initX);
      layoutColumns();
      repaint();
    }

    public void mouseMoved(MouseEvent e)
    {
      // The resize zone is the 4 px just left of each right edge, and only in the caption row.
      if (e.getY() < 20)
        for (Column c : sortedColumns)
          if (e.getX() > c.x + c.width - 4 &&
              e.getX() <= c.x + c.width)
          {
            setCursor(resizeCursor);
            resizingColumn = c;
            return;
          }
      setCursor(defaultCursor);
      resizingColumn = null;
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
    }

  };

  /**
   * Mouse adapter for the table
   */
  MouseMultiAdapter tableMouseAdapter = new MouseMultiAdapter()
  {

    public void mouseClicked(MouseEvent e)
    {
    }

    // Closes any open editor, then selects the row under the pointer; clicks below the last row
    // are ignored.
    public void mousePressed(MouseEvent e)
    {
      // mousePressed immediately closes any active editor
      tableView.requestFocus();
      textEditor.setVisible(false);
      choiceEditor.setVisible(false);
      editingDocument = null;
      editingColumn = null;
      int row = e.getY() / ROW_HEIGHT;
      if (row >= topics.size() || row < 0)
        return;
      // set selected row
      if (selection != row)
        setSelectedTopic(topics.get(row));
      // show topic list popup on popup facet
      if (e.isPopupTrigger())
        showPopup(tableView, e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e)
    {
      // this method assumes component has already received pressed
      int row = e.getY() / ROW_HEIGHT;
      if (row >= topics.size() || row < 0)
        return;
      // set selected row
      if (selection != row)
        setSelectedTopic(topics.get(row));
      // Selection changes happen before the editor opens because setSelectedTopic hides the
      // editors. For the checkbox column, c.getValue itself toggles "visible".
      if (e.isPopupTrigger())
        showPopup(tableView, e.getX(), e.getY());
      else
      {
        // open column editor if it exists
        Column c = getColumnAt(e.getX());
        if (c != null && c.editor != null)
        {
          editingDocument = topics.get(row);
          editingColumn = c;
          c.prepareEditor();
          c.editor.setValue(c.getValue(editingDocument));
          if (c.editor instanceof Component)
          {
            ((Component) c.editor).setBounds(c.x + 1, row * ROW_HEIGHT + 1, c.width - 2, ROW_HEIGHT - 2);
            ((Component) c.editor).setVisible(true);
            ((Component) c.editor).validate();
            ((Component) c.editor).requestFocus();
          }
        }
      }
    }

    // Dragging over rows moves the selection with the pointer.
    public void mouseDragged(MouseEvent e)
    {
      // this method assumes component has already received pressed
      int row = e.getY() / ROW_HEIGHT;
      if (row >= topics.size() || row < 0)
        return;
      // set selected row
      if (selection != row)
        setSelectedTopic(topics.get(row));
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

  };


  // ITEM SELECTABLE INTERFACE ---------------------------------------------------------------------------------------------------


  private EventListenerList listenerList = new EventListenerList();

  public void addItemListener(ItemListener l)
  {
    listenerList.add(ItemListener.class, l);
  }

  public void removeItemListener(ItemListener l)
  {
    listenerList.remove(ItemListener.class, l);
  }

  /**
   * Fire an item select event
   */
  public void fireItemSelected()
  {
    Object[] listeners = listenerList.getListenerList();
    // Walks the listener list from the end in type/listener pairs. Each listener gets the selected
    // topic (possibly null) as the item and state code 1, which is ItemEvent.SELECTED.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
      if (listeners[i] == ItemListener.class)
        ((ItemListener) listeners[i + 1]).itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedTopic(), 1));
  }

  public Object[] getSelectedObjects()
  {
    // Always a one-element array, whose element is null when nothing is selected.
    return new Object[]{getSelectedTopic()};
  }


  // OTHER API -------------------------------------------------------------------------------------------------------------------


  public DataTree getSelectedTopic()
  {
    if (selection == -1)
      return null;
    return topics.get(selection);
  }

  /**
   * Selects the given topic in the table
   *
   * @param topic
   */
  public void setSelectedTopic(DataTree topic)
  {
    textEditor.setVisible(false); // close editors when changing selection
    choiceEditor.setVisible(false);
    // A topic that is absent or null selects row 0 when any rows exist, and -1 only when the list
    // is empty.
    selection = topics.indexOf(topic);
    // don't let an invalid selection happen
    if (selection == -1 && topics.size() > 0)
      selection = 0;
    if (selection != -1)
      tableView.scrollRectToVisible(new Rectangle(0,
          selection * ROW_HEIGHT, tableView.getWidth(), ROW_HEIGHT));
    repaint();
    // fire the selection event later on the event thread
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        fireItemSelected();
      }
    });
  }

  /**
   * Selects the first topic in the current filter
   */
  public void selectFirstVisibleTopic()
  {
    if (topics.size() == 0)
      setSelectedTopic(null);
    else
      setSelectedTopic(topics.get(0));
  }

  public ArrayList<DataTree> getTopicsInFilter()
  {
    // Returns a new list, so callers can change it without affecting the table; the topic trees
    // themselves are shared.
    ArrayList<DataTree> copy = new ArrayList<DataTree>();
    copy.addAll(topics);
    return copy;
  }

  public int getTopicsInFilterCount()
  {
    return topics.size();
  }

  /**
   * Only topics passing the current filters are checked; the next method unchecks the same set.
   */
  public void checkAllInFilter()
  {
    for (DataTree d : topics)
      d.put("visible", "yes");
    repaint();
  }

  public void uncheckAllInFilter()
  {
    for (DataTree d : topics)
      d.put("visible", "no");
    repaint();
  }

  /**
   * Updates the structure of columns and rows.
   */
  public void updateStructure()
  {
    // Order matters: columns must exist before the saved layout can be matched to them, and the
    // topic list can only be rebuilt once filters and sort are restored.
    rebuildColumns();
    loadSortedColumns();
    updateView();
  }

  public void updateView()
  {
    rebuildTopicList();
    layoutColumns();
    repaint();
  }

  public void updateView(DataTree topic)
  {
    // any column that currently has a filter
    // unrelated to the document topic is reset to the document value
    // so that the updated topic can be displayed
    for (Column c : sortedColumns)
      if (c.getFilterValue() != null && !c.include(topic))
        c.setFilterValue(c.toString(topic));
    updateView();
    setSelectedTopic(topic);
    repaint();
  }

  @Override
  public void repaint()
  {
    // Every repaint of this panel closes the in-place editors. During JPanel construction the
    // editor fields are not yet assigned, and the resulting exception is ignored.
    try
    {
      textEditor.setVisible(false);
      choiceEditor.setVisible(false);
    } catch (Exception e)
    {
      // in constructor
    }
    super.repaint();
  }

  public void setGlobalSearchString(String string)
  {
    // Blank or null input clears the global search, and other text is trimmed before use.
    if (string == null || string.trim().length() == 0)
      globalFilter = null;
    else
      globalFilter = string.trim();
    updateView();
  }

  /**
   * Shows a popup with a checkbox per column to show or hide it.
   *
   * @param comp
   * @param x
   * @param y
   */
  private void showColumnsPopup(Component comp, int x, int y)
  {
    // The menu is built fresh each time, with one checkbox per column showing whether it is
    // displayed. Checking appends the column at the right end, unchecking removes it, and the
    // result is applied and saved at once.
    JPopupMenu cornerPopupMenu = new JPopupMenu();
    for (final Column c : columns)
    {
      final JCheckBoxMenuItem chk = new JCheckBoxMenuItem(c == checkedColumn ? "Checked" : c.label, sortedColumns.contains(c));
      chk.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          if (chk.isSelected() && !sortedColumns.contains(c))
            sortedColumns.add(c);
          else
            sortedColumns.remove(c);
          updateView();
          saveSortedColumns();
        }
      });
      cornerPopupMenu.add(chk);
    }
    cornerPopupMenu.show(comp, x, y);
  }

  /**
   * Popup for the table; currently shows nothing.
   *
   * @param comp
   * @param x
   * @param y
   */
  public final void showPopup(Component comp, int x, int y)
  {
  }

}

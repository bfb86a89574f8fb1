/*
 * Shows a project's non-hidden documents as a scrollable table whose columns come from the
 * project's flex fields, plus fixed logo, stats-date and last-modified columns. The header has a
 * title row for sorting, resizing and dragging columns, and a row of per-column filter widgets.
 * rebuildDocumentList applies those filters and a global search string, then sorts, and both paint
 * views read the resulting documents list. Column order, widths, filters and sort are stored in
 * Preferences under keys that include the project file UUID, so updateStructure must run columns,
 * layout, list and filter loading in that order. Selection changes reach ItemListeners later on
 * the event thread, and a selection-only mode adds a check column for picking many documents.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.datatree.Type;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.event.IListener;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.DefaultMultiLevelComboModel;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.MultiLevelComboPopup;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.fastdraw.util.FlatComboBox;
import com.wellarel.fastdraw.util.FlatComboBoxUI;
import com.wellarel.fastdraw.util.SearchTextField;
import com.wellarel.fastdraw.util.SmallCheckBox;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.OpponentLogoDialog;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.datamanagers.IDataManager;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.manager.EventProjectClosed;
import com.wellarel.fastscout.project.manager.EventProjectFileChanged;
import com.wellarel.fastscout.project.manager.ProjectManager;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.ui.FSTextField;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.plaf.basic.BasicDatePickerUI;

/**
 * Acts like a combo box through ItemSelectable: the selected object is the document at row index
 * selection in the filtered, sorted documents list. setData or setDataForSelectionOnly must be
 * called before anything shows, since a null project leaves every list empty.
 */
public class DocumentLibrary extends JPanel implements ItemSelectable {

  public static final Font PLAIN_FONT = new Font("Dialog", Font.PLAIN, 11);
  public static final Font BOLD_FONT = new Font("Dialog", Font.BOLD, 11);
  /**
   * Pixel height of one table row; row index and y position convert through it in painting, mouse
   * handling and scrolling.
   */
  public static final int ROW_HEIGHT = 18;

  public static Image checkedImage = Images.getImage("checked.png");
  public static Image uncheckedImage = Images.getImage("unchecked.png");

  private static final int MIN_COLUMN_WIDTH = 20;
  private static final int LOGO_COLUMN_WIDTH = 40;
  private static final int LOGO_SIZE = 16;

  /**
   * Documents ticked in the check column. It is only filled in selection mode, where
   * setDataForSelectionOnly replaces it with a modifiable ArrayList.
   */
  private List<Document> selectedDocumentData = Collections.EMPTY_LIST;

  public List<Document> getSelectedDocumentDataList() {
    return selectedDocumentData;
  }

  // Filter
  class TextFilter extends SearchTextField {

    /**
     * Lowercased filter text, or null when the box is blank; FlexTextColumn.include reads it
     * directly instead of calling getFilterValue.
     */
    String value = null;
    /**
     * Records that an empty-result prompt was already reported for the current narrowing of the
     * filter, so typing more letters does not report it again.
     */
    private boolean userHasBeenPrompted = false;

    TextFilter() {
      super(5, true, false);

      setBorder(null);
      setOpaque(true);
      setBackground(Color.white);

      addActionListener(ae -> applyFilter());
    }

    /**
     * Runs when the field fires its action. It stores the trimmed-empty text as null so that
     * include() lets every document through, rebuilds the view, then decides whether to check for
     * an empty result.
     */
    private void applyFilter() {
      String previousValue = value;
      value = getText().toLowerCase();
      if (value.trim().length() == 0) {
        value = null;
      }
      updateView();

      if (isCallNeededToPromptUserIfEmptyFilterResult(previousValue, value)) {
        userHasBeenPrompted = promptUserIfFilterResultIsEmpty();
      }
    }

    /**
     * Shortening the text (for example from "smit" to "smi") can only widen the result, so it
     * resets the prompted flag and skips the check. Any other change, including the first value or
     * clearing the field, checks again unless a prompt was already recorded.
     */
    private boolean isCallNeededToPromptUserIfEmptyFilterResult(String prevValue, String curValue) {
      boolean promptUser = true;
      if ((prevValue != null && curValue != null)) {
        if (curValue.length() < prevValue.length()) {
          promptUser = false;
          userHasBeenPrompted = false;
        }
      }

      return promptUser && !userHasBeenPrompted;
    }
  }

  // The columns

  Column editingColumn = null;
  Column movingColumn = null;
  Column resizingColumn = null;
  Column sortColumn = null;
  boolean sortForward = true;
  Document editingDocument = null;
  private Product product;

  public static final byte LEFT = 0;
  public static final byte CENTER = 1;
  public static final byte RIGHT = 2;

  /**
   * In-place text editor overlaid on a cell of a FlexTextColumn; it edits editingDocument through
   * editingColumn, which the table mouse handler sets before showing it.
   */
  class TextEditor extends FSTextField implements ColumnEditor {

    /**
     * Column that received at least one user text change; it stays null until the first successful
     * write, so finishEdit does nothing for an untouched editor.
     */
    Column editing = null;

    TextEditor() {
      setFont(PLAIN_FONT);
      setBorder(null);
      setOpaque(true);
      setBackground(Color.white);
      addTextChangedByUserListener(new TextListener() {

        @Override
        public void textValueChanged(TextEvent e) {
          try {
            // Each keystroke is written through at once; an exception leaves editing null, so no
            // property change is fired for a write that failed.
            editingColumn.setValue(editingDocument, getText());
            editing = editingColumn;
          } catch (Exception e1) {
          }
        }
      });
      addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
          finishEdit();
        }
      });
      addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          finishEdit();
        }
      });
    }

    /**
     * Called on focus loss or Enter. It fires a property change named by the column label. If that
     * column is filtering, the list is rebuilt; if the edited document dropped out of the filter,
     * that column's filter is cleared and the document reselected so it stays visible.
     */
    private void finishEdit() {
      if (editing != null) {
        DocumentLibrary.this.firePropertyChange(editing.label, null, getText());
        if (editing.getFilterValue() != null) {
          Document doc = editingDocument;
          rebuildDocumentList();
          // check to see if the document just disappeared because it is not in the filter anymore
          if (getSelectedDocument() != doc) {
            editing.clearFilterValue();
            rebuildDocumentList();
            setSelectedDocument(doc);
          }
        }
        editing = null;
      }
    }

    @Override
    public Object getValue() {
      return getText();
    }

    @Override
    public void setValue(Object o) {
      setTextWithoutFiringEvent((String) o);
    }
  }

  /**
   * Combo editor for list columns. Its model is replaced by the column's prepareEditor before each
   * edit session, and selection changes are applied to the document straight away.
   */
  class ChoiceEditor extends FlatComboBox implements ColumnEditor {

    ChoiceEditor() {
      setFont(PLAIN_FONT);
      setOpaque(true);
      addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent itemEvent) {
          // The old value comes from the column, not the combo, so picking the value the document
          // already has writes nothing and fires nothing.
          Object oldValue = editingColumn.getValue(editingDocument);
          Object newValue = getSelectedItem();
          if (!oldValue.equals(newValue)) {
            Document doc = editingDocument;
            editingColumn.setValue(editingDocument, newValue);
            DocumentLibrary.this.firePropertyChange(editingColumn.label, oldValue, newValue);

            // A rebuild is only needed when this column filters; afterwards the same disappearance
            // check as in TextEditor keeps the edited document visible.
            if (editingColumn.getFilterValue() != null) {
              rebuildDocumentList();
            }
            // check to see if the document just disappeared because it is not in the filter anymore
            if (getSelectedDocument() != doc) {
              editingColumn.clearFilterValue();
              rebuildDocumentList();
              setSelectedDocument(doc);
            }
          }
        }
      });
    }

    @Override
    public Object getValue() {
      return getSelectedItem();
    }

    @Override
    public void setValue(Object o) {
      setSelectedItem(o);
    }
  }

  /**
   * Choice editor whose popup is a MultiLevelComboPopup, fed by the DefaultMultiLevelComboModel
   * that FlexTeamColumn.prepareEditor installs; up to 16 rows show before scrolling.
   */
  class TeamChoiceEditor extends ChoiceEditor {

    TeamChoiceEditor() {
      super();
      setUI(new FlatComboBoxUI() {
        protected ComboPopup createPopup() {
          return new MultiLevelComboPopup(comboBox, true);
        }
      });
      setMaximumRowCount(16);
    }
  }

  /**
   * Changes only the display and parse format of the date editor; dates already shown in cells
   * still use FlexEditor.currentDateFormat.
   */
  public void setDateFormat(SimpleDateFormat sdf) {
    dateEditor.setFormats(sdf);
  }

  /**
   * Date picker used as an in-place editor; the arrow button is removed so the text field fills
   * the cell, and clicking the text field opens or closes the calendar instead.
   */
  class DateEditor extends JXDatePicker implements ColumnEditor {

    DateEditor() {
      setFont(PLAIN_FONT);
      setOpaque(true);
      setFormats(FlexEditor.currentDateFormat);
      getEditor().setBorder(null);
      // drop the popup button and let the editor fill the component
      setLayout(new BorderLayout(0, 0));
      // Buttons are removed in a first pass and the rest re-added in a second, because removing
      // while adding in one pass would change getComponents mid-loop.
      for (Component c : getComponents()) {
        if (c instanceof JButton) {
          remove(c);
        }
      }
      for (Component c : getComponents()) {
        add(c, BorderLayout.CENTER);
      }
      // a click in the editor toggles the calendar popup
      getEditor().addMouseListener(
          new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
              ((BasicDatePickerUI) getUI()).toggleShowPopup();
            }
          }
      );

      // A committed date is written to the document through getValue, so the 10 o'clock adjustment
      // applies to what is stored.
      addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          editingColumn.setValue(editingDocument, getValue());
          DocumentLibrary.this.firePropertyChange(editingColumn.label, null, getValue());
        }
      });
    }

    /**
     * Returns the picked date, moved to 10:00 local time when it is earlier in the day while
     * keeping minutes and seconds; for example 08:30 becomes 10:30 and 14:00 stays as is. With no
     * date, Calendar.setTime throws and the empty string is returned.
     */
    @Override
    public Object getValue() {
      try {
        // Force the time to 10am local time or later
        Date workingDate = getDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(workingDate);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        if (hours < 10) {
          cal.set(Calendar.HOUR_OF_DAY, 10);
          workingDate = cal.getTime();
        }
        return workingDate;
      } catch (Exception e) {
      }
      return "";
    }

    /**
     * Accepts a Date, or a String parsed first with the current format and then with the old one;
     * text neither format parses clears the picker.
     */
    @Override
    public void setValue(Object o) {
      if (o instanceof Date) {
        setDate((Date) o);
      } else {
        try {
          setDate(FlexEditor.currentDateFormat.parse((String) o));
        } catch (Exception e) {
          try {
            setDate(FlexEditor.oldDateFormat.parse((String) o));
          } catch (Exception e2) {
            setDate(null);
          }
        }

      }
    }
  }

  /**
   * Editor for the check column; it is not a Component, so the table mouse handler never overlays
   * it, and toggling happens in checkedColumn.getValue instead.
   */
  class CheckboxEditor implements ColumnEditor {

    @Override
    public Object getValue() {
      return null;
    }

    @Override
    public void setValue(Object o) {
    }

  }

  TextEditor textEditor = new TextEditor();
  DateEditor dateEditor = new DateEditor();
  ChoiceEditor choiceEditor = new ChoiceEditor();
  TeamChoiceEditor teamEditor = new TeamChoiceEditor();

  /**
   * One table column. label is the key used for Document lookups, saved preferences and fired
   * property names, while caplabel is the text drawn in the header. x and width are pixel
   * positions set by layoutColumns and the header drag handlers.
   */
  abstract class Column {

    int x = 0;
    int width = 80;
    byte justification = 0;
    String label;
    String caplabel;
    JComponent filter;
    /**
     * Either editor may be null: filter null means no widget in the filter row and no filtering,
     * and editor null means the cell cannot be edited.
     */
    ColumnEditor editor;

    Column(String label) {
      this.caplabel = label;
      this.label = label;
    }

    Column(String label, String caplabel) {
      this.label = label;
      this.caplabel = caplabel;
    }

    /**
     * Returns false to hide the document; rebuildDocumentList only applies it for columns in
     * sortedColumns.
     */
    abstract boolean include(Document document);

    abstract String toString(Document document);

    Object getValue(Document document) {
      return toString(document);
    }

    // Called when the cell is activated to prepare the editor.
    // For example, set up the model so it will only show appropriate choices..
    void prepareEditor() {
    }

    void doubleClickAction(DataTree document) {
    }

    abstract void setValue(Document document, Object value);

    /**
     * Reads the widget's current value: text for a text field, the selected item for a combo box,
     * null for anything else or when reading fails.
     */
    Object getFilterValue() {
      if (filter instanceof JTextField) {
        return ((JTextField) filter).getText();
      }
      try {
        if (filter instanceof JComboBox) {
          return ((JComboBox) filter).getSelectedItem();
        }
      } catch (Exception e) {
      }
      return null;
    }

    /**
     * Sets a widget from a saved or derived string. On a non-editable combo box, JComboBox ignores
     * a value not in its model, so the choices must already be filled.
     */
    void setFilterValue(String v) {
      if (filter instanceof JTextField) {
        ((JTextField) filter).setText(v);
      } else {
        try {
          if (filter instanceof JComboBox) {
            ((JComboBox) filter).setSelectedItem(v);
          }
        } catch (Exception e) {
        }
      }
    }

    /**
     * Index 0 of a list filter is always "< All >", so selecting it turns the filter off.
     */
    void clearFilterValue() {
      if (filter instanceof JTextField) {
        ((JTextField) filter).setText("");
      } else {
        try {
          if (filter instanceof JComboBox) {
            ((JComboBox) filter).setSelectedIndex(0);
          }
        } catch (Exception e) {
        }
      }
    }

    /**
     * Draws the text three pixels in from the column edge and four pixels above the row bottom;
     * the caller clips to the column, so long text is cut rather than spilling over.
     */
    void paint(Graphics2D g, int y, Document document) {
      String value = toString(document);
      if (value != null) {
        g.drawString(value, x + 3, y + ROW_HEIGHT - 4);
      }
    }

    // give return value like compareTo with values: -1 if d1 is less that d2, 0 if they are equal, 1 if d1 is greater than d2
    Comparator<Document> getComparator(final boolean sortForward) {
      // Case-insensitive text order; sortForward false multiplies by -1 to reverse it.
      return new Comparator<Document>() {
        @Override
        public int compare(Document d1, Document d2) {
          return ((sortForward ? 1 : -1) * Column.this.toString(d1).compareToIgnoreCase(Column.this.toString(d2)));
        }
      };
    }

  }

  /**
   * Check column used only in selection mode. Its header widget is a check box that ticks or
   * unticks all currently listed documents, and each row shows a checked or unchecked image.
   */
  Column checkedColumn = new Column("") {
    {
      SmallCheckBox smallCheckBox = new SmallCheckBox();
      smallCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Selecting all copies only the documents that pass the current filters, not every
          // document in the project.
          selectedDocumentData.clear();
          if (((SmallCheckBox) e.getSource()).isSelected()) {
            selectedDocumentData.addAll(documents);
          }
          repaint();
        }
      });

      width = 25;
      editor = new CheckboxEditor();

      // add filter
      filter = smallCheckBox;
    }

    @Override
    boolean include(Document document) {
      return true;
    }

    @Override
    String toString(Document document) {
      return selectedDocumentData.contains(document) ? "yes" : "no";
    }

    @Override
    void paint(Graphics2D g, int y, Document document) {
      g.drawImage(selectedDocumentData.contains(document) ? checkedImage : uncheckedImage,
          x + 4,
          y + 4,
          null);
    }

    // Used as the toggle action: a click on a row flips that document's membership, then the
    // header box is checked only when every listed document is ticked, for example 3 of 3. An
    // empty list leaves it unchecked.
    @Override
    Object getValue(Document document) {
      if (selectedDocumentData.contains(document)) {
        selectedDocumentData.remove(document);
      } else {
        selectedDocumentData.add(document);
      }
      boolean addCheck = documents.size() > 0
          && selectedDocumentData.size() == documents.size();

      ((SmallCheckBox) filter).setSelected(addCheck);
      tableView.repaint();

      return null;
    }

    @Override
    void setValue(Document document, Object value) {
    }
  };

  /**
   * Read-only column showing when a document's stats were last updated, blank when never.
   */
  Column statsColumn = new Column("Stats Last Updated") {
    {
      width = 80;
    }

    @Override
    boolean include(Document document) {
      return true;
    }

    @Override
    String toString(Document document) {
      Date statsLastUpdate = document.getStatsLastUpdate();
      return statsLastUpdate == null ? "" : FlexEditor.currentDateFormat.format(statsLastUpdate);
    }

    @Override
    void setValue(Document document, Object value) {
    }

    @Override
    Comparator<Document> getComparator(final boolean sortForward) {
      // Documents without a date sort before dated ones going forward and after them in reverse;
      // two missing dates compare equal.
      return new Comparator<Document>() {
        @Override
        public int compare(Document o1, Document o2) {
          Date date1 = o1.getStatsLastUpdate();
          Date date2 = o2.getStatsLastUpdate();
          if (date1 == null) {
            return date2 == null ? 0 : sortForward ? -1 : 1;
          }
          if (date2 == null) {
            return sortForward ? 1 : -1;
          }

          return date1.compareTo(date2) * (sortForward ? 1 : -1);
        }
      };
    }
  };

  /**
   * Read-only column formatting the document's last-modified timestamp with the current date
   * format.
   */
  Column lastModificationColumn = new Column("Last Modified") {
    {
      width = 80;
    }

    @Override
    boolean include(Document document) {
      return true;
    }

    @Override
    String toString(Document document) {
      return FlexEditor.currentDateFormat.format(new Date(document.getLastModifiedTimestamp()));
    }

    @Override
    void setValue(Document document, Object value) {
    }

    @Override
    Comparator<Document> getComparator(final boolean sortForward) {
      return new Comparator<Document>() {
        @Override
        public int compare(Document o1, Document o2) {
          // Compares the raw millisecond timestamps, so documents modified on the same day still
          // sort by time.
          return Long.valueOf(o1.getLastModifiedTimestamp()).compareTo(o2.getLastModifiedTimestamp())
              * (sortForward ? 1 : -1);
        }
      };
    }
  };

  /**
   * Shows the document's logo image centred in a 40-pixel column; sorting uses the logo path text
   * from toString.
   */
  Column logoColumn = new Column("Logo") {
    {
      width = LOGO_COLUMN_WIDTH;
    }

    @Override
    boolean include(Document document) {
      return true;
    }

    @Override
    String toString(Document document) {
      return document.getLogo("");
    }

    @Override
    void setValue(Document document, Object value) {
      if (value instanceof String) {
      }
    }

    @Override
    void doubleClickAction(DataTree document) {
      if (!readOnly) {
        new OpponentLogoDialog(ApplicationFrame.getInstance(), document);
      }
    }

    // prepImage may load the image later; when it does, the callback repaints so the icon appears
    // once ready. Centring uses half-widths: in a 40-pixel column with a 16-pixel icon the image
    // starts 12 pixels in.
    void paint(Graphics2D g, int y, Document document) {
      String path = document.getLogo();

      if (path != null) {
        ImageManager.prepImage(
            new ImageManager.ImageTask(path) {
              @Override
              public void imageReady(boolean deferred) {
                if (deferred) {
                  repaint();
                }
              }
            });

        ImageIcon img = ImageManager.getImageIcon(path, LOGO_SIZE);
        if (img != null) {
          g.drawImage(
              img.getImage(),
              x + width / 2 - img.getIconWidth() / 2,
              y + ROW_HEIGHT / 2 - img.getIconHeight() / 2,
              null);
        }
      }
    }
  };

  /**
   * Column for a free-text flex field, with a TextFilter in the header and the shared text editor.
   */
  class FlexTextColumn extends Column {

    FlexTextColumn(FlexField f) {
      super(f.getLabel(), f.getDisplayLabel());
      filter = new TextFilter();
      editor = textEditor;
    }

    @Override
    boolean include(Document document) {
      // A document passes when its text contains the lowercased filter as a substring, ignoring
      // case; a document with no text passes only when no filter is set.
      if (((TextFilter) filter).value == null) {
        return true;
      } else {
        String s = document.getFlexText(label);
        if (s == null) {
          return false;
        } else {
          return s.toLowerCase().indexOf(((TextFilter) filter).value) != -1;
        }
      }
    }

    @Override
    String toString(Document document) {
      String s = document.getFlexText(label);
      return s == null ? "" : s;
    }

    @Override
    void setValue(Document document, Object value) {
    }

  }

  /**
   * Column for a flex field backed by a named list. Its filter combo offers "< All >" plus every
   * value found in the project's documents, collected by rebuildDocumentList.
   */
  class FlexListColumn extends Column {

    String listname;
    /**
     * Backing store of the filter combo's model; DefaultComboBoxModel keeps the Vector it is
     * given, so rebuildDocumentList can refill it in place.
     */
    Vector<String> choices = new Vector();

    FlexListColumn(FlexField f) {
      super(f.getLabel(), f.getDisplayLabel());
      listname = f.getList();
      editor = choiceEditor;
      choices.add("< All >");

      filter = new FlatComboBox(new DefaultComboBoxModel(choices));
      ((JComboBox) filter).setMaximumRowCount(30);
      ((JComboBox) filter).setFont(BOLD_FONT);
      ((JComboBox) filter).addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        // Installs a fresh model over choices just before the popup opens so the list shows the
        // values from the last rebuild, then restores the earlier selection, or "< All >" when
        // there was none.
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          Object sel = ((JComboBox) filter).getSelectedItem();
          ((JComboBox) filter).setModel(new DefaultComboBoxModel(choices));
          if (sel == null) {
            ((JComboBox) filter).setSelectedIndex(0);
          } else {
            ((JComboBox) filter).setSelectedItem(sel);
          }
        }
      });

      ((JComboBox) filter).addItemListener(new ItemListener() {
        // Any filter change is saved, the list rebuilt, and on selection the empty-result check is
        // run.
        @Override
        public void itemStateChanged(ItemEvent e) {
          saveFilterSort(); // Save the filter
          rebuildDocumentList();
          if (e.getStateChange() == ItemEvent.SELECTED) {
            promptUserIfFilterResultIsEmpty();
          }
        }
      });
    }

    @Override
    boolean include(Document document) {
      // Index 0 is "< All >", which lets every document through.
      if (((JComboBox) filter).getSelectedIndex() == 0) {
        return true;
      }
      String value = (String) ((JComboBox) filter).getSelectedItem();
      String s = document.getFlexListText(label);
      try {
        // A document with no value for the field makes toLowerCase throw, which is caught and
        // counts as not matching.
        return s.toLowerCase().equals(value.toLowerCase());
      } catch (Exception e) {
        return false;
      }
    }

    @Override
    String toString(Document document) {
      String s = document.getFlexListText(label);
      return s == null ? "" : s;
    }

    @Override
    void prepareEditor() {
      Document doc = getSelectedDocument();
      if (listname.equalsIgnoreCase("teams")) {
        choiceEditor.setModel(new DefaultComboBoxModel(StatsManager.getTeams(listname,
            doc == null ? null
                : doc.getLeague(), false)));
      } else {
        choiceEditor.setModel(new DefaultComboBoxModel(StatsManager.getList(listname,
            doc == null ? null
                : doc.getLeague(), false)));
      }
    }

    @Override
    void setValue(Document document, Object value) {
      if (value.equals(document.getFlexListText(label))) {
        return;
      }
    }
  }

  /**
   * List column for team fields; cells and filter choices show team display names looked up for
   * the document's league, and editing uses the multi-level team editor.
   */
  class FlexTeamColumn extends FlexListColumn {

    FlexTeamColumn(FlexField f) {
      super(f);
      editor = teamEditor;
    }

    @Override
    void prepareEditor() {
      // With no selected document, the team tree is built for the league of the user's own team
      // manager instead.
      Document doc = getSelectedDocument();
      teamEditor.setModel(new DefaultMultiLevelComboModel(StatsManager
          .getTeams2(doc == null ? MainApp.getInstance().getMyTeamManager().getLeague()
              : doc.getLeague(),
              false)));
    }

    @Override
    boolean include(Document document) {
      // Choices hold display names, so the match uses the document's display name.
      if (((JComboBox) filter).getSelectedIndex() == 0) {
        return true;
      }
      String value = (String) ((JComboBox) filter).getSelectedItem();
      try {
        // A document with no team for this field never matches, even if its display-name lookup
        // happens to equal the chosen text.
        return document.getFlexTeam(label) != null
            && toString(document).toLowerCase().equals(value.toLowerCase());
      } catch (Exception e) {
        return false;
      }
    }

    @Override
    String toString(Document document) {
      String teamName = document.getFlexTeam(label);
      String league = document.getLeague();
      String displayTeamName = StatsManager.getTeamDisplayName(league, teamName);
      return displayTeamName;
    }
  }

  /**
   * Column for a date flex field; it has no filter widget, so it never hides documents.
   */
  class FlexDateColumn extends Column {

    FlexDateColumn(FlexField f) {
      super(f.getLabel(), f.getDisplayLabel());
      editor = dateEditor;
      filter = null;
    }

    boolean include(Document document) {
      return true;
    }

    String toString(Document document) {
      // A stored Date is formatted with the current format; if there is none, the raw text is
      // shown as stored.
      Date date = document.getFlexDate(label);
      String dateStr = date != null ? FlexEditor.currentDateFormat.format(date)
          : document.getFlexText(label);
      return dateStr == null ? "" : dateStr;
    }

    @Override
    Object getValue(Document document) {
      return document.getFlexDate(label);
    }

    @Override
    void setValue(Document document, Object value) {
    }

    @Override
    Comparator<Document> getComparator(final boolean sortForward) {
      // Data could be any of the following:
      //   Date
      //   Date as String in the current editing format
      //   Date as String in one of the old formats
      //   Empty string
      return new Comparator<Document>() {
        @Override
        public int compare(Document d1, Document d2) {

          Date date1 = null;
          Date date2 = null;
          try {
            // Tries the stored Date first, then the text parsed with the current format, then with
            // the old format; text neither can parse leaves the date null.
            date1 = Objects.requireNonNull((Date) getValue(d1));
          } catch (Exception e) {
            try {
              date1 = FlexEditor.currentDateFormat.parse(FlexDateColumn.this.toString(d1));
            } catch (Exception e1) {
              try {
                date1 = FlexEditor.oldDateFormat.parse(FlexDateColumn.this.toString(d1));
              } catch (Exception e2) {
              }
            }
          }

          try {
            date2 = Objects.requireNonNull((Date) getValue(d2));
          } catch (Exception e) {
            try {
              date2 = FlexEditor.currentDateFormat.parse(FlexDateColumn.this.toString(d2));
            } catch (Exception e1) {
              try {
                date2 = FlexEditor.oldDateFormat.parse(FlexDateColumn.this.toString(d2));
              } catch (Exception e2) {
              }
            }
          }

          // Unparseable or empty dates act like missing ones: first when sorting forward, last in
          // reverse, equal to each other.
          if (date1 == null) {
            return date2 == null ? 0 : sortForward ? -1 : 1;
          } else if (date2 == null) {
            return sortForward ? 1 : -1;
          } else {
            return date1.compareTo(date2) * (sortForward ? 1 : -1);
          }
        }
      };
    }
  }

  // INITIALIZATION, LOAD and SAVE

  /// Build an array of column descriptions
  ///  everything is there, but not in the right order
  private final ArrayList<Column> columns = new ArrayList();

  /**
   * Builds every column the project's flex fields allow, in the order check (selection mode only),
   * logo, flex fields, stats date, last modified. Type codes are 0 text, 1 list, 2 date and 3
   * team; any field whose list is named "teams" becomes a team column, and unknown types are
   * skipped.
   */
  private void rebuildColumns() {
    // Create all possible columns.  Sort order is irrelevant.
    columns.clear();
    // The header's filter widgets belong to the old columns, so they are removed before new ones
    // are made; layoutColumns adds the current ones back.
    headerView.removeAll();
    if (project == null) {
      return;
    }

    if (selectionMode) {
      columns.add(checkedColumn);
    }
    columns.add(logoColumn);
    ArrayList<FlexField> flexfields = project.getFlexFields();
    for (FlexField f : flexfields) {
      int flexFieldType = f.getType();
      if (f.getList().equalsIgnoreCase("teams")) {
        flexFieldType = 3;
      }
      Column c;
      switch (flexFieldType) {
        case 0: // text
          c = new FlexTextColumn(f);
          break;
        case 1: // list
          c = new FlexListColumn(f);
          break;
        case 2: // date
          c = new FlexDateColumn(f);
          break;
        case 3: // team
          c = new FlexTeamColumn(f);
          break;
        default:
          continue;
      }
      customizeColumnTitle(c);
      columns.add(c);
    }
    // Add the stats last updated at the end
    columns.add(statsColumn);
    columns.add(lastModificationColumn);
  }

  // Visible columns in display order. Saved one per line as:
  //    label <tab> width <tab> justification
  private final ArrayList<Column> sortedColumns = new ArrayList();

  /**
   * Saves the visible columns of a normal library for this project. The check column has an empty
   * label, so it is never written, and selection mode saves nothing. A saved line looks like "Last
   * Modified\t80\t0".
   */
  private void saveSortedColumns() {
    if (project == null || selectionMode) { // Not in list selection mode
      return;
    }
    StringBuffer sb = new StringBuffer();
    for (Column c : sortedColumns) {
      if (c.label.length() > 0) {
        sb.append(c.label).append('\t').append(c.width).append('\t').append(c.justification)
            .append('\n');
      }
    }
    Preferences.put("documentlibrary3.sortedColumns." + project.getFileUUID(), sb.toString());
    Preferences.flush();
    saveFilterSort();
  }

  private Column getColumn(String label) {
    // get the column that has the label
    for (Column c : columns) {
      if (c.label.equals(label)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Rebuilds sortedColumns from the saved lines, looking each label up among the columns just
   * built; a label that no longer exists ends loading so later lines are dropped. A missing width
   * or justification keeps the column's default.
   */
  private void loadSortedColumns() {
    // Load their visible columns from the preferences
    // Loading stops at the first name that is not a known column.
    sortedColumns.clear();
    if (project == null) {
      return;
    }
    try {
      StringTokenizer lines = new StringTokenizer(
          Preferences.get("documentlibrary3.sortedColumns." + project.getFileUUID(),
              null), "\n",
          false);
      loading:
      while (lines.hasMoreTokens()) {
        StringTokenizer words = new StringTokenizer(lines.nextToken(), "\t", false);
        while (words.hasMoreTokens()) {
          Column c = getColumn(words.nextToken());
          if (c == null) {
            break loading;
          }
          try {
            c.width = Integer.parseInt(words.nextToken());
          } catch (Exception e) {
          }

          try {
            c.justification = (byte) Integer.parseInt(words.nextToken());
          } catch (Exception e) {
          }
          sortedColumns.add(c);
        }
      }
    } catch (Exception e) {
    }
    // Falls back to every column when nothing usable was saved. A normal library with no flex
    // fields has only logo, stats and last-modified (three columns), so its visible list stays
    // empty.
    if (sortedColumns.size() == 0 && columns.size() > 3) {

      sortedColumns.addAll(columns);
    }
    // The check column is never saved, so in selection mode it is always put back in front.
    if (selectionMode && !sortedColumns.contains(checkedColumn)) {
      sortedColumns.add(0, checkedColumn);
    }
  }

  private void customizeColumnTitle(Column c) {
    if (c.label.equals("scout")) {
      c.caplabel = documentType;
    }
  }

  /**
   * Stores each visible column's filter as "label=value;" pairs, skipping empty and "< All >"
   * values, for example "season=2019;team=Hawks;", together with the global search text, the sort
   * column label and the sort direction.
   */
  private void saveFilterSort() {
    if (project == null || selectionMode) { // Not in list selection mode
      return;
    }
    StringBuilder filter = new StringBuilder();
    for (Column c : sortedColumns) {
      if (c.filter != null) {
        String value = (String) c.getFilterValue();
        if (value != null && !value.equals("") && !value.equals("< All >")) // list with entries
        {
          filter.append(c.label).append("=").append(value).append(";");
        }
      }
    }
    String fileUUID = project.getFileUUID();
    Preferences.put("documentlibrary3.filter." + fileUUID, filter.toString());
    Preferences
        .put("documentlibrary3.globalFilter." + fileUUID, globalFilter != null ? globalFilter : "");
    Preferences.put("documentlibrary3.sort." + fileUUID, sortColumn != null ? sortColumn.label : "");
    Preferences.putBoolean("documentlibrary3.sortOrder." + fileUUID, sortForward);
    Preferences.flush();
  }

  /**
   * Restores what saveFilterSort wrote. Splitting on '=' and ';' gives alternating label and value
   * entries, so "season=2019;" becomes ["season","2019"] and index 2i is matched with 2i+1. An
   * empty preference splits to one empty entry and restores nothing. Labels of removed columns are
   * ignored.
   */
  private void loadFilterSort() {
    // [ColumnName = value..]
    // globaltext
    // Sortname , sortorder
    if (project == null) {
      return;
    }
    clearFilterSort();
    String fileUUID = project.getFileUUID();
    String filter[]
        = Preferences.get("documentlibrary3.filter." + fileUUID, "").split("[=;]");
    String global = Preferences.get("documentlibrary3.globalFilter." + fileUUID, "");
    String sort = Preferences.get("documentlibrary3.sort." + fileUUID, "");
    sortForward = Preferences.getBoolean("documentlibrary3.sortOrder." + fileUUID, true);
    for (int i = 0; i < filter.length / 2; i++) {
      Column c = getColumn(filter[i * 2]);
      if (c != null) {
        c.setFilterValue(filter[i * 2 + 1]);
      }
    }
    if (!global.equals("")) {
      globalFilter = global;
    }
    if (!sort.equals("")) {
      sortColumn = getColumn(sort);
    }
  }

  /**
   * Resets sort, global search and every visible filter; this is done before loading so values
   * from a previous project do not carry over.
   */
  private void clearFilterSort() {
    sortColumn = null;
    globalFilter = null;
    for (Column c : sortedColumns) {
      if (c.filter != null) {
        c.clearFilterValue();
      }
    }

  }

  /**
   * Assigns x positions from left to right in sortedColumns order. While a column is dragged, it
   * keeps the x set by the mouse, and every other column whose right edge would reach it is
   * shifted right by the dragged width to leave a gap. Widths 40, 80, 80 with the middle one
   * dragged to x 130 put the others at 0 and 40.
   */
  private void layoutColumns() {
    int x = 0;
    if (movingColumn != null) {
      for (Column c : sortedColumns) {
        if (c != movingColumn) {
          if (x + c.width < movingColumn.x) {
            c.x = x;
            x += c.width;
          } else {
            c.x = x + movingColumn.width;
            x += c.width;
          }
        }
      }
    } else {
      for (Column c : sortedColumns) {
        c.x = x;
        x += c.width;
      }
    }
    int filterCount = 0;
    for (Column c : sortedColumns) {
      if (c.filter != null) {
        // A filter is added only when it is missing from its slot, so repeated layouts keep
        // existing widgets. Filters sit in the second header row at y 21, with one pixel of inset
        // on each side.
        if (headerView.getComponentCount() <= filterCount || headerView
            .getComponent(filterCount) != c.filter) {
          headerView.add(c.filter, filterCount);
        }
        filterCount++;
        c.filter.setBounds(c.x + 1, 21, c.width - 2, 19);
      }
    }
    if (movingColumn != null && movingColumn.filter != null) {
      // Moving the dragged column's filter to index 0 makes Swing paint it above the other filters
      // while it slides over them.
      headerView.add(movingColumn.filter, 0);
    }
    headerView.invalidate();
    tableView.invalidate();
    // Validating the scroll pane makes it pick up the new preferred widths of header and table.
    scrollPane.validate();
  }

  // Create the list of document objects to display in the list based on projectDB, filter, and sort.
  public void rebuildDocumentList() {
    // The current selection is kept so it can be restored after rebuilding; with none, the
    // document saved under "lastDoc" is used.
    Document previousSelection = getSelectedDocument();
    if (previousSelection == null && project != null) {
      previousSelection = project.getDocumentsManager()
          .getDocument(Preferences.get("lastDoc", ""));
    }
    documents.clear();
    for (Column c : columns) {
      // List choices are emptied before the project check, so a null project leaves only "< All
      // >".
      if (c instanceof FlexListColumn) {
        ((FlexListColumn) c).choices.clear();
        ((FlexListColumn) c).choices.add("< All >");
      }
    }

    if (project == null) {
      return;
    }

    // The search text is matched literally
    Pattern pattern = Pattern.compile(
        "(?i).*" + Pattern.quote(globalFilter != null ? globalFilter : "") + ".*");
    Matcher m = pattern.matcher("");

    nextDocument:
    for (Document document : project.getDocumentsManager()) {
      if (document.isHidden()) {
        continue;
      }
      for (Column c : columns) {
        if (!((c instanceof FlexListColumn) || (c instanceof FlexTeamColumn))) {
          continue;
        }
        String s = (String) c
            .getValue(document);

        if (c instanceof FlexTeamColumn) {
          if (!((FlexListColumn) c).choices.contains(s)) {
            ((FlexListColumn) c).choices.add(s);
          }
        } else {
          if (!((FlexListColumn) c).choices.contains(s)) {
            ((FlexListColumn) c).choices.add(s);
          }
        }
      }

      // Only visible columns filter; hiding a column through the popup also drops its filter from
      // the result.
      for (Column c : sortedColumns) {
        if (!c.include(document)) {
          continue nextDocument;
        }
      }
      // A document is kept when at least one String Item contains the search string. Non-text
      // entries are skipped.
      if (null != globalFilter) {
        boolean found = false;
        for (Object item : document.getData()) {

          if (!(item instanceof Item)) {
            continue;
          }
          if (((Item) item).getType() != Type.STRING) { // text items only
            continue;
          }
          // find() with the (?i).*text.* pattern matches the search text anywhere in the value,
          // ignoring case; for example "smi" matches "John Smith".
          m.reset((String) ((Item) item).getData());
          if (m.find()) {
            found = true;
            break;
          }
        }
        if (!found) {
          continue nextDocument;
        }
      }

      documents.add(document);   // It made it through all the filters
    }

    // Now we display it in the sorted order
    if (sortColumn != null) {
      // Without a sort column, documents keep the order the documents manager iterates them in.
      Collections.sort(documents, sortColumn.getComparator(sortForward));
    }

    // Now we need to sort the choices
    Comparator comparator = Collections.reverseOrder();
    for (Column c : columns) {
      if (c instanceof FlexListColumn && ((FlexListColumn) c).choices != null) {
        // Remove the <All>, sort it, and then add it back at the front
        ((FlexListColumn) c).choices.remove("< All >");
        // The "seasons" list is sorted in descending order; other lists sort ascending when no
        // entry is null, and a list with a null entry keeps its collection order.
        if (((FlexListColumn) c).listname.equalsIgnoreCase("seasons")) {
          Collections.sort(((FlexListColumn) c).choices, comparator);
        } else {
          try {
            Vector list = ((FlexListColumn) c).choices;
            // Lists containing null are left unsorted
            if (!list.contains(null)) {
              Collections.sort(list);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

        }
        ((FlexListColumn) c).choices.add(0, "< All >");
      }
    }
    // Set the old selection (if it is still in the list)
    setSelectedDocument(previousSelection);
  }

  // LAYOUT AND PAINT
  static final GradientPaint headerGradient = new GradientPaint(0, 0, Color.white, 0, 21,
      Color.lightGray);

  /**
   * Draws the two-row header: titles on a gradient in rows 0 to 20 and filter widgets in rows 21
   * to 40, with column dividers and a sort arrow at the right of the sort column.
   */
  class HeaderView extends JComponent {

    HeaderView() {
      setFont(BOLD_FONT);
      setLayout(null);
    }

    @Override
    public Dimension getPreferredSize() {
      // Width follows the right edge of the last visible column so the scroll pane scrolls the
      // header and table together; with no columns it defaults to 100.
      if (sortedColumns.size() > 0) {
        Column last = sortedColumns.get(sortedColumns.size() - 1);
        return new Dimension(last.x + last.width, 41);
      } else {
        return new Dimension(100, 41);
      }
    }

    protected void paintComponent(Graphics graphics) {
      Rendering.push(graphics, Rendering.normalRenderingHints);

      Graphics2D g2d = (Graphics2D) graphics;
      Color foreground = g2d.getColor();
      g2d.setPaint(headerGradient);
      g2d.fillRect(0, 0, getWidth(), 21);
      g2d.setColor(foreground);
      for (Column c : sortedColumns) {
        Shape clip = g2d.getClip();
        // Each title is clipped to its own column so a long caption cannot draw over its
        // neighbour.
        g2d.clipRect(c.x, 0, c.width, getHeight());
        g2d.drawString(c.caplabel, c.x + 3, 14);
        g2d.setClip(clip);
      }
      g2d.setColor(Color.gray);
      g2d.drawLine(0, 20, getWidth(), 20);
      g2d.setColor(Color.darkGray);
      g2d.drawLine(0, 40, getWidth(), 40);
      g2d.setColor(Color.lightGray);
      for (Column c : sortedColumns) {

        g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());
      }
      if (sortColumn != null) {
        g2d.drawImage((sortForward ? sortAscImage : sortDescImage),
            sortColumn.x + sortColumn.width - 12, 3, null);
      }

      Rendering.pop(graphics);
    }
  }

  static public Image sortDescImage = Images.getImage("sort_desc.png");
  static public Image sortAscImage = Images.getImage("sort_asc.png");

  /**
   * Draws the document rows and hosts the four in-place editors as hidden children with absolute
   * bounds.
   */
  class TableView extends JComponent {

    TableView() {
      setFont(PLAIN_FONT);
      setLayout(null);
      add(textEditor);
      add(dateEditor);
      add(choiceEditor);
      add(teamEditor);
      textEditor.setVisible(false);
      dateEditor.setVisible(false);
      choiceEditor.setVisible(false);
      teamEditor.setVisible(false);
    }

    @Override
    public Dimension getPreferredSize() {
      if (sortedColumns.size() > 0) {
        Column last = sortedColumns.get(sortedColumns.size() - 1);
        // Height is one row per document, which sets the vertical scroll range.
        return new Dimension(last.x + last.width, documents.size() * ROW_HEIGHT);
      } else {
        return new Dimension(100, documents.size() * ROW_HEIGHT);
      }
    }

    protected void paintComponent(Graphics graphics) {
      Rendering.push(graphics, Rendering.normalRenderingHints);

      Graphics2D g2d = (Graphics2D) graphics;
      Color foreground = g2d.getColor();
      g2d.setColor(Color.white);
      g2d.fillRect(0, 0, getWidth(), getHeight());
      g2d.setColor(Colors.highlight);
      int scrollY = scrollPane.getVerticalScrollBar().getValue();
      // Only visible rows are drawn. For scrollY 40 and a 300-pixel viewport, rows 2 to 19 are
      // covered: 300 / 18 + 2 = 18 rows.
      int firstRow = scrollY / ROW_HEIGHT;

      int paintRows = scrollPane.getHeight() / ROW_HEIGHT + 2;

      int lastRow = firstRow + paintRows;

      int highlightRow = firstRow;

      // Alternate highlight color for highlight line
      {
        // Stripes always fall on odd row indexes, so the banding stays fixed to rows while
        // scrolling.
        if (highlightRow % 2 == 0) {
          highlightRow++;
        }

        for (int i = highlightRow; i < lastRow; i += 2) {
          g2d.fillRect(0, i * ROW_HEIGHT, getWidth(), ROW_HEIGHT);
        }
      }

      // selected color
      if (selection != -1) {
        g2d.setColor(Colors.selection);
        g2d.fillRect(0, selection * ROW_HEIGHT, getWidth(), ROW_HEIGHT);
      }
      // Stripes extend past the last document to fill the viewport, but cell contents stop at the
      // last document.
      lastRow = Math.min(lastRow, documents.size());

      g2d.setColor(foreground);

      // Cell contents
      for (Column c : sortedColumns) {
        Shape clip = g2d.getClip();
        g2d.clipRect(c.x, 0, c.width, getHeight());
        for (int i = firstRow; i < lastRow; i++) {
          c.paint(g2d, i * ROW_HEIGHT, documents.get(i));
        }
        g2d.setClip(clip);
      }

      g2d.setColor(Color.lightGray);

      for (Column c : sortedColumns) {
        g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());
      }

      drawEmptyWatermark(g2d);

      Rendering.pop(graphics);
    }

    /**
     * Shows a faded centred message when filters hide every document while the project still has
     * documents, as counted by the manager with FilterBy.HIDE.
     */
    private void drawEmptyWatermark(Graphics2D g2d) {
      try {
        if (MainApp.getProject() != null) {
          if (MainApp.getInstance().getDocumentsManager() != null
              && MainApp.getInstance().getDocumentsManager()
              .size(IDataManager.FilterBy.HIDE) != 0) {
            if (documents != null && documents.size() == 0) {
              Rendering.push(g2d, Rendering.fractionalRenderingHints);
              AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .4f);
              int fontSize = 25;

              String message = String.format(
                  "No items match your current filter.");

              Composite savedComposite = g2d.getComposite();
              Color savedColor = g2d.getColor();
              Font savedFont = g2d.getFont();
              g2d.setComposite(alpha);
              g2d.setColor(Color.LIGHT_GRAY);
              g2d.setFont(new Font("Arial", Font.BOLD, fontSize));
              FontMetrics fontMetrics = g2d.getFontMetrics();
              Rectangle2D rect = fontMetrics.getStringBounds(message, g2d);
              Rectangle visibleRect = getVisibleRect();
              // The y passed to drawString is the text baseline, placed about half the text height
              // above the middle of the visible area.
              g2d.drawString(message, (visibleRect.width - (int) rect.getWidth()) / 2,
                  (visibleRect.height - (int) rect.getHeight()) / 2);
              g2d.setComposite(savedComposite);
              g2d.setColor(savedColor);
              g2d.setFont(savedFont);

              Rendering.pop(g2d);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  // MAIN COMPONENTS
  TableView tableView = new TableView();
  HeaderView headerView = new HeaderView();
  /**
   * Scroll bars show only when needed; the table is the viewport view and the header is the column
   * header, so both scroll sideways together.
   */
  JScrollPane scrollPane = new JScrollPane(tableView, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

  /**
   * Button in the upper right scroll corner that opens the column visibility menu.
   */
  JButton cornerButton = new JButton(Images.getImageIcon("tinymenu.png"));

  private boolean readOnly;
  private boolean selectionMode = false;
  private String globalFilter = null;
  /**
   * Row index into documents, or -1 for no selection; getSelectedDocument also treats an
   * out-of-range value as no selection.
   */
  private int selection = -1;
  private ArrayList<Document> documents = new ArrayList();
  private String documentType;

  // MAIN METHODS

  @Inject
  DocumentLibrary(Product product, @Named("Document") String documentType) {
    // The product supplies the delete dialog's title, and documentType becomes the caption of the
    // "scout" column and appears in the delete prompt.
    this.product = product;
    this.documentType = documentType;

    setLayout(new BorderLayout(0, 0));

    scrollPane.setBorder(null);
    scrollPane.setColumnHeaderView(headerView);
    scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, cornerButton);
    add(scrollPane, BorderLayout.CENTER);

    tableView.addMouseListener(tableMouseAdapter);
    tableView.addMouseMotionListener(tableMouseAdapter);
    tableView.addMouseWheelListener(tableMouseAdapter);

    headerView.addMouseListener(headerMouseAdapter);
    headerView.addMouseMotionListener(headerMouseAdapter);
    headerView.addMouseWheelListener(headerMouseAdapter);
    cornerButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        showColumnsPopup(cornerButton, 0, cornerButton.getHeight());
      }
    });
  }

  // Utility
  Column getColumnAt(int x) {
    // Columns cover half-open ranges [x, x + width), so a pixel on a border belongs to the
    // right-hand column.
    for (Column c : sortedColumns) {
      if (x >= c.x && x < c.x + c.width) {
        return c;
      }
    }
    return null;
  }

  // LISTENERS
  static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
  static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

  /**
   * Handles sorting, resizing and column dragging in the header; which of these a drag does
   * depends on whether mouseMoved left a column marked for resizing.
   */
  MouseMultiAdapter headerMouseAdapter = new MouseMultiAdapter() {
    // Pointer x at the start of a column drag; together with initX it keeps the grab point under
    // the pointer.
    int dragX = 0;
    int initX = 0;
    int button = -1;  // Mouse button currently held, -1 if none

    @Override
    public void mouseClicked(MouseEvent e) {
      {
        Document previousSelection = getSelectedDocument();
        Column c = getColumnAt(e.getX());
        // The filter row starts at y 21, so clicks on filter widgets do not change the sort.
        if (c == null || e.getY() > 19) {
          return;
        }  // Only clicks on the title row change the sort
        // Clicking the sort column again reverses it; another column sorts ascending. Only the
        // current list is re-sorted here, without a rebuild.
        if (c == sortColumn) {
          sortForward = !sortForward;
        } else {
          sortColumn = c;
          sortForward = true;
        }
        saveFilterSort();
        Collections.sort(documents, c.getComparator(sortForward));
        setSelectedDocument(previousSelection);
      }
    }

    @Override
    public void mousePressed(MouseEvent e) {
      button = e.getButton();
      // close an open edit session
      textEditor.setVisible(false);
      dateEditor.setVisible(false);
      choiceEditor.setVisible(false);
      teamEditor.setVisible(false);
      editingDocument = null;
      editingColumn = null;
      movingColumn = null;
      headerView.requestFocus();
      // The popup trigger is checked on both press and release because platforms report it on
      // different events.
      if (e.isPopupTrigger()) {
        showColumnsPopup(headerView, e.getX(), e.getY());
      }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      button = -1;

      // Puts the dragged column in front of the first column that now lies to its right, or at the
      // end if none does, then lays out and saves the new order.
      if (movingColumn != null) {
        sortedColumns.remove(movingColumn);
        for (int i = 0; i < sortedColumns.size(); i++) {
          Column c = sortedColumns.get(i);
          if (movingColumn.x < c.x) {
            sortedColumns.add(i, movingColumn);
            movingColumn = null;
            break;
          }
        }
        if (movingColumn != null) {
          sortedColumns.add(movingColumn);
          movingColumn = null;
        } // put it at the end
        movingColumn = null;
        layoutColumns();
        saveSortedColumns();
        repaint();
      }
      // close editor and clear actions
      textEditor.setVisible(false);
      dateEditor.setVisible(false);
      choiceEditor.setVisible(false);
      teamEditor.setVisible(false);
      editingDocument = null;
      editingColumn = null;
      movingColumn = null;
      saveSortedColumns();
      if (e.isPopupTrigger()) {
        showColumnsPopup(headerView, e.getX(), e.getY());
      }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      // Only the primary button resizes or moves columns.
      if (button != MouseEvent.BUTTON1) {
        return;
      }
      if (resizingColumn != null) {
        // Width becomes the pointer's distance from the column's left edge, never less than 20
        // pixels.
        resizingColumn.width = Math.max(MIN_COLUMN_WIDTH, e.getX() - resizingColumn.x);
        layoutColumns();
        repaint();
      } else {
        if (movingColumn == null) {
          movingColumn = getColumnAt(e.getX());
          if (movingColumn == null) {
            return;
          }
          dragX = e.getX();
          initX = movingColumn.x;
        }
        // Subtracting the grab offset moves the column by the pointer's movement instead of
        // snapping its left edge to the pointer.
        movingColumn.x = e.getX() - (dragX - initX);
        layoutColumns();
        repaint();
      }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
      // The resize zone is the rightmost four pixels of a column in the title row; for a column at
      // x 40 with width 80, pointer x from 117 to 120.
      if (e.getY() < 20) {
        for (Column c : sortedColumns) {
          if (e.getX() > c.x + c.width - 4 && e.getX() <= c.x + c.width) {
            setCursor(resizeCursor);
            resizingColumn = c;
            return;
          }
        }
      }
      setCursor(defaultCursor);
      resizingColumn = null;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
      // Wheel events in the header are ignored.
    }

  };

  /**
   * Selects rows by click and drag, opens the edit dialog on double-click, and in selection mode
   * toggles the check column.
   */
  MouseMultiAdapter tableMouseAdapter = new MouseMultiAdapter() {
    @Override
    public void mouseClicked(MouseEvent e) {

      // A double-click needs an editable library and a selected row; the dialog it opens works on
      // the library's current selection.
      if (!readOnly && e.getClickCount() == 2 && selection >= 0 && documents != null && documents.size() > 0) {
        new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.Edit);
      }
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // close an open edit session
      textEditor.setVisible(false);
      dateEditor.setVisible(false);
      choiceEditor.setVisible(false);
      teamEditor.setVisible(false);
      editingDocument = null;
      editingColumn = null;
      // y divided by 18 gives the row under the pointer; clicks below the last document are
      // ignored.
      int row = e.getY() / ROW_HEIGHT;
      if (row >= documents.size() || row < 0) {
        return;
      }
      if (selection != row) {
        setSelectedDocument(documents.get(row));
      }
      if (e.isPopupTrigger()) {
        showPopup(tableView, e.getX(), e.getY());
      }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      int row = e.getY() / ROW_HEIGHT;
      if (row >= documents.size() || row < 0) {
        return;
      }
      if (selection != row) {
        setSelectedDocument(documents.get(row));
      }

      if (e.isPopupTrigger()) {
        showPopup(tableView, e.getX(), e.getY());
      } else if (selectionMode) {
        Column c = getColumnAt(e.getX());
        if (c == null) {
          return;
        }
        // Only the check column acts here; calling its getValue toggles the row's membership, and
        // its editor is not a Component, so nothing is overlaid.
        if (c.editor != null) {
          if (c != checkedColumn) {
            return;
          }
          editingDocument = documents.get(row);
          editingColumn = c;
          editingColumn.prepareEditor(); // Set up the combobox scope if it is a team
          c.editor.setValue(c.getValue(editingDocument));
          if (c.editor instanceof Component) {
            ((Component) c.editor).setBounds(c.x + 1, row * ROW_HEIGHT + 1, c.width - 2, 16);
            ((Component) c.editor).setVisible(true);
            ((Component) c.editor).validate();
            ((Component) c.editor).requestFocus();
          }
        }
      }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      int row = e.getY() / ROW_HEIGHT;
      if (row >= documents.size() || row < 0) {
        return;
      }
      if (selection != row) {
        setSelectedDocument(documents.get(row));
      }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
      // Scrolls three pixels per wheel notch, adjusting the vertical scroll bar directly.
      int scrollY = scrollPane.getVerticalScrollBar().getValue();
      int SCROLL_SPEED = 3;
      scrollY += SCROLL_SPEED * e.getWheelRotation();
      e.getScrollType();
      scrollPane.getVerticalScrollBar().setValue(scrollY);
    }

  };

  // Interface ItemSelectable so it can be used like combobox

  private EventListenerList listenerList = new EventListenerList();

  @Override
  public void addItemListener(ItemListener l) {
    listenerList.add(ItemListener.class, l);
  }

  @Override
  public void removeItemListener(ItemListener l) {
    listenerList.remove(ItemListener.class, l);
  }

  /**
   * Walks the listener array backwards in type-and-listener pairs, the usual EventListenerList
   * order, and sends each ItemListener a SELECTED event carrying the current document.
   */
  public void fireItemSelected() {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ItemListener.class) {
        ((ItemListener) listeners[i + 1])
            .itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedDocument(), ItemEvent.SELECTED));
      }
    }
  }

  @Override
  public Object[] getSelectedObjects() {
    return new Object[]{getSelectedDocument()};
  }

  public Document getSelectedDocument() {
    if (selection == -1 || project == null || documents.size() == 0
        || selection >= documents.size()) {
      return null;
    }
    return documents.get(selection);
  }

  private boolean fireItemSelected = true;

  /**
   * Shows the given document, or the first row when it is not listed but the list is not empty,
   * and scrolls it into view. The index is stored and listeners are notified later on the event
   * thread only when the document's uid differs from the current one; passing null with nothing
   * selected changes nothing.
   */
  public void setSelectedDocument(Document p) {
    textEditor.setVisible(false);
    dateEditor.setVisible(false);
    choiceEditor.setVisible(false);
    teamEditor.setVisible(false);
    int selection = documents.indexOf(p);

    if (selection == -1 && documents.size() > 0) {
      selection = 0;
    }
    if (selection != -1) {
      tableView.scrollRectToVisible(
          new Rectangle(0, selection * ROW_HEIGHT, tableView.getWidth(), ROW_HEIGHT));
    }
    repaint();
    String selectedUid = (getSelectedDocument() != null) ? getSelectedDocument().getUid() : "";
    String pUid = (p != null) ? p.getUid() : "";
    if (!(selectedUid.equals(pUid))) {
      this.selection = selection;
      if (fireItemSelected) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            fireItemSelected();
          }
        });
      }
    }
  }

  /**
   * Makes a document visible even when filters hide it: each visible column that rejects it gets
   * its filter set to the document's own displayed value, then the list is rebuilt and the
   * document selected.
   */
  public void setFilterAndDocument(Document p) {
    boolean change = false;
    for (Column c : sortedColumns) {
      if (!c.include(p)) {
        c.setFilterValue(c.toString(p));
        change = true;
      }
    }
    if (change) {
      // Resetting the selection makes the rebuild fall back to the "lastDoc" preference instead of
      // an old row index.
      selection = -1;
      rebuildDocumentList();
    }
    setSelectedDocument(p);
  }

  /**
   * Selects row 0, or clears the selection when no document passes the filters.
   */
  public void selectFirstVisibleDocument() {
    if (documents.size() == 0) {
      setSelectedDocument(null);
    } else {
      setSelectedDocument(documents.get(0));
    }
  }

  /**
   * Returns a new list, so callers can change it without affecting the table.
   */
  public ArrayList<Document> getDocumentsInFilter() {
    ArrayList<Document> copy = new ArrayList();
    copy.addAll(documents);
    return copy;
  }

  public int getDocumentsInFilterCount() {
    return documents.size();
  }

  private Project project;

  /**
   * Switches to a normal library for the project: the check column is dropped, ticked documents
   * are reset, and the whole structure is rebuilt from saved preferences.
   */
  public void setData(Project p, boolean readOnly) {
    this.project = p;
    this.readOnly = readOnly;

    selectionMode = false;
    selectedDocumentData = Collections.EMPTY_LIST;

    updateStructure();
  }


  /**
   * Add minimal columns for Document select and delete mode.
   *
   * @param p - project file
   */
  public void setDataForSelectionOnly(Project p) {
    // Selection mode is read-only, so double-click editing and the context menu stay off, and it
    // keeps a modifiable list for ticked documents.
    selectionMode = true;
    this.project = p;
    readOnly = true;
    selectedDocumentData = new ArrayList<>();

    updateStructure();
  }

  /**
   * The document list is built before loading filters so list combos already hold the saved values
   * that setFilterValue must find; updateView then rebuilds again with those filters applied.
   */
  public void updateStructure() {
    rebuildColumns();
    loadSortedColumns();
    rebuildDocumentList(); // Need the documents to build a filter
    loadFilterSort();
    updateView();
  }

  /**
   * Rebuilds the list, lays out the columns and repaints; repaint also hides any open editor.
   */
  public void updateView() {
    rebuildDocumentList();
    layoutColumns();
    repaint();
  }

  public void repaint() {
    if (textEditor != null) {  // repaint can be called before the editors are created
      textEditor.setVisible(false);
      dateEditor.setVisible(false);
      choiceEditor.setVisible(false);
      teamEditor.setVisible(false);
    }
    super.repaint();
  }

  // NON SORT FEATURES

  public void setGlobalSearchString(String string) {
    // Blank text turns the global search off; otherwise the trimmed text is saved and applied at
    // once.
    if (string == null || string.trim().length() == 0) {
      globalFilter = null;
    } else {
      globalFilter = string.trim();
    }

    saveFilterSort();
    updateView();
  }

  /**
   * Offers one check item per column except the check column, ticked when the column is visible.
   * Showing a column adds it at the right end; hiding it also removes its filter from the header,
   * and the change is applied and saved.
   */
  private void showColumnsPopup(Component comp, int x, int y) {
    JPopupMenu cornerPopupMenu = new JPopupMenu();
    for (final Column c : columns) {
      if (c == checkedColumn) {
        continue;
      }
      final JCheckBoxMenuItem chk = new JCheckBoxMenuItem(
          c == checkedColumn ? "Checked" : c.caplabel, sortedColumns.contains(c));
      chk.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          if (chk.isSelected() && !sortedColumns.contains(c)) {
            sortedColumns.add(c);
          } else {
            sortedColumns.remove(c);
            if (c.filter != null) {
              headerView.remove(c.filter);
            }
          }
          updateView();
          saveSortedColumns();
        }
      });
      cornerPopupMenu.add(chk);
    }
    cornerPopupMenu.show(comp, x, y);
  }

  /**
   * Offers copy, delete and edit for the selected document; a read-only library shows no menu.
   */
  public final void showPopup(Component comp, int x, int y) {
    if (readOnly) {
      return;
    }
    JPopupMenu popupMenu = new JPopupMenu();
    popupMenu.add(copyDocumentAction);
    popupMenu.add(hideDocumentAction);
    popupMenu.addSeparator();
    popupMenu.add(editDocumentAction);

    popupMenu.show(comp, x, y);
  }

  // Actions of the right-click menu of the document list.
  public Action copyDocumentAction = new AbstractAction("Copy " + Commons.getConfigValue("Document")) {
    @Override
    public void actionPerformed(ActionEvent e) {
      new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.Copy);
    }
  };

  public Action editDocumentAction = new AbstractAction(
      "Edit " + Commons.getConfigValue("Document") + " Properties") {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Editing needs a selected document; otherwise a message explains why nothing opened.
      if (getSelectedDocument() == null) {
        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
            "A scout must be selected from the list in order to be edited.\nCreate a new scout if you have none.",
            "Edit " + Commons.getConfigValue("Document") + " Properties", JOptionPane.PLAIN_MESSAGE);
      } else {
        new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.Edit);
      }

    }
  };

  public Action hideDocumentAction = new AbstractAction(
      "Delete " + Commons.getConfigValue("Document")) {
    @Override
    public void actionPerformed(ActionEvent e) {
      if (getSelectedDocument() == null) {
        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
            "A scout must be selected from the list in order to be deleted.",
            "Delete " + Commons.getConfigValue("Document"), JOptionPane.PLAIN_MESSAGE);
      } else {
        // Deleting only marks the full document hidden and saves it through the documents manager;
        // the rebuild then drops it, since hidden documents are skipped.
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
            "Are you sure you want to delete "
                + documentType + "'" + getSelectedDocument().getName() + "'?",
            product.getName(), JOptionPane.YES_NO_OPTION)) {

          Document selectedDoc = getSelectedDocument();
          selectedDoc.getFullDocument().setHide(true);
          MainApp.getInstance().getDocumentsManager().updateDocument(selectedDoc);
          rebuildDocumentList();
        }
      }
    }
  };

  /**
   * Bottom toolbar with hover buttons for the copy and delete actions, for the host window to
   * place.
   */
  public final JPanel toolbar = new BottomPanel
      (new Object[]{
          new HoverButton(copyDocumentAction),
          new HoverButton(hideDocumentAction)});

  /**
   * Prompt user about empty filter only if scout list (DocumentLibrary) contains 0 items.
   *
   * @return boolean value indicating that user has been prompted
   */
  public boolean promptUserIfFilterResultIsEmpty() {
    // Returns true only when the list is empty, the main frame is visible and the manager reports
    // documents under FilterBy.HIDE, meaning the filters alone emptied the list; TextFilter keeps
    // this result to avoid repeated prompts.
    boolean userHasBeenPrompted = false;

    if ((documents.size() == 0) && (ApplicationFrame.getInstance().isVisible())) {
      if (MainApp.getInstance().getDocumentsManager()
          .size(IDataManager.FilterBy.HIDE) != 0) {
        userHasBeenPrompted = true;
      }
    }

    return userHasBeenPrompted;
  }

  // Rebuilds the list and selects the given document
  public void doDocumentChangedUpdate(Document document) {
    // Rebuilds everything from preferences first, then makes the changed document visible and
    // selected even if restored filters would hide it.
    updateStructure();
    if (document != null) {
      setFilterAndDocument(document);
    }
  }

  /**
   * Forwards document change events to the library held by ApplicationFrame.
   */
  private IListener<EventDocumentChanged> docChangedListener = new IListener<EventDocumentChanged>() {
    @Override
    public void handle(EventDocumentChanged event) {
      ApplicationFrame.getDocumentLibrary().doDocumentChangedUpdate(event.document);
    }
  };

  public void setProjectManager(ProjectManager projectManager) {
    addProjectManagerListeners(projectManager);
  }

  /**
   * When the project file changes, the document listener is removed before it is added to the new
   * project's documents manager, so it is never registered twice.
   */
  private IListener<EventProjectFileChanged> projectChangedListener = new IListener<EventProjectFileChanged>() {
    @Override
    public void handle(EventProjectFileChanged event) {
      event.projectManager.getProject().getDocumentsManager().onDocumentChanged()
          .removeListener(docChangedListener);
      event.projectManager.getProject().getDocumentsManager().onDocumentChanged()
          .addListener(docChangedListener);
    }
  };

  /**
   * On close, the listener is taken off the closed project's manager; a null project is skipped.
   */
  private IListener<EventProjectClosed> projectClosedListener = new IListener<EventProjectClosed>() {
    @Override
    public void handle(EventProjectClosed event) {
      if (event.project != null) {
        event.project.getDocumentsManager().onDocumentChanged().removeListener(docChangedListener);
      }
    }
  };

  /**
   * Registers for project file changes and closes, and turns on selection notifications;
   * removeProjectManagerListeners reverses both.
   */
  public void addProjectManagerListeners(ProjectManager projectManager) {
    projectManager.onProjectFileChanged().addListener(projectChangedListener);
    projectManager.onProjectClosed().addListener(projectClosedListener);

    fireItemSelected = true;
  }

  public void removeProjectManagerListeners(ProjectManager projectManager) {
    projectManager.onProjectFileChanged().removeListener(projectChangedListener);
    projectManager.onProjectClosed().removeListener(projectClosedListener);

    fireItemSelected = false;
  }

  /**
   * Common access to an in-place editor's value, so the table can load a cell into any editor type
   * before showing it.
   */
  interface ColumnEditor {

    Object getValue();

    void setValue(Object o);
  }

}

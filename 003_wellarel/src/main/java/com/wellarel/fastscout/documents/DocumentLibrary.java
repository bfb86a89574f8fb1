/*
 * Shows the documents stored under "documents" in a DataTree as a custom-painted table, with a
 * two-row header holding column titles and per-column filter widgets, and supports sorting, column
 * reordering, resizing and in-place editing. rebuildColumns derives the available columns from the
 * file's flex fields, and loadSortedColumns picks the visible ones and their order from
 * Preferences keyed by the file uuid. rebuildDocumentList then filters and sorts into the
 * documents list, which TableView paints and the selection index points into. The editors are
 * single shared components that are laid over one cell at a time. Selection changes reach
 * registered ItemListeners later on the Swing event thread. Loading new data goes through setData
 * or setDataForSelectionOnly, which run updateStructure in a fixed order.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.datatree.Type;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.License;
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
import com.wellarel.fastdraw.util.SmallCheckBox;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.FastScoutStrings;
import com.wellarel.fastscout.OpponentLogoDialog;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.ui.FSTextField;
import com.google.inject.Inject;
import com.google.inject.name.Named;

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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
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
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.plaf.basic.BasicDatePickerUI;

/**
 * Implements ItemSelectable so that a selection change can be published as an ItemEvent whose item
 * is the selected document tree, or null when nothing is selected.
 */
public class DocumentLibrary extends JPanel implements ItemSelectable {

    public final static Font PLAIN_FONT = new Font("Dialog", Font.PLAIN, 11);
    public final static Font BOLD_FONT = new Font("Dialog", Font.BOLD, 11);

    /**
     * Every row is exactly this many pixels high, and row indexes are computed as y / ROW_HEIGHT;
     * for example, y = 40 falls in row 2.
     */
    public final static int ROW_HEIGHT = 18;

    /**
     * Loaded once for all instances; the checked and unchecked images draw the selection-mode
     * check boxes, and the sort images mark the sorted column in the header.
     */
    public static Image checkedImage = Images.getImage("checked.png");
    public static Image uncheckedImage = Images.getImage("unchecked.png");
    public static Image sortDescImage = Images.getImage("sort_desc.png");
    public static Image sortAscImage = Images.getImage("sort_asc.png");

    /**
     * Lower bound applied while dragging a column edge, so a column can never be resized to less
     * than 20 pixels.
     */
    private final static int MIN_COLUMN_WIDTH = 20;
    private final static int LOGO_COLUMN_WIDTH = 40;
    private final static int LOGO_SIZE = 16;

    /**
     * Root tree of the open file; when it is null, most rebuild, load and save methods return
     * early and the table stays empty.
     */
    private DataTree data;

    /**
     * When set, the logo dialog, the right-click menu and the double-click edit dialog are all
     * suppressed.
     */
    private boolean readOnly;
    private Product product;

    /**
     * Used as the title of the "scout" column and inside the delete confirmation message.
     */
    private String documentType;
    /**
     * In selection mode a check-box column leads the table and the checked documents collect in
     * selectedDocumentData, which setDataForSelectionOnly replaces with a fresh ArrayList.
     */
    private boolean selectionMode = false;
    private List<DataTree> selectedDocumentData = Collections.emptyList();

    /**
     * Returns the live list rather than a copy, so the caller sees later check and uncheck
     * changes.
     */
    public List<DataTree> getSelectedDocumentDataList() {
        return selectedDocumentData;
    }

    /**
     * Header filter for text columns; value holds the lowercased filter text, or null when the
     * field is blank, and FlexTextColumn.include reads it directly.
     */
    class TextFilter extends JTextField {
        String value = null;
        private boolean userHasBeenPrompted = false;

        TextFilter() {
            setBorder(null);
            setOpaque(true);
            setBackground(Color.white);

            // on Mac, filter on action instead of on every document change
            if (!System.getProperty("os.name").startsWith("Mac")) {
                // Away from Mac, each insert or removal refilters immediately, so typing narrows
                // the table one keystroke at a time.
                getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        applyFilter();
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }
                });
            }
            else {
                addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        applyFilter();
                    }
                });
            }
        }

        /**
         * Blank or whitespace-only text becomes null so that include lets every document through;
         * updateView rebuilds the list and lays out the header again.
         */
        private void applyFilter() {
            String previousValue = this.value;
            this.value = this.getText().toLowerCase();
            if (this.value.trim().length() == 0) {
                this.value = null;
            }
            updateView();
            // layoutColumns removes and re-adds the filter components, so focus is requested back
            // to keep the user typing in this field.
            requestFocus();

            // The flag records whether the empty-result message was actually shown; a non-empty
            // result leaves it false.
            if (this.isCallNeededToPromptUserIfEmptyFilterResult(previousValue, this.value)) {
                this.userHasBeenPrompted = promptUserIfFilterResultIsEmpty();
            }
        }

        /**
         * Suppresses repeated empty-result messages while the user keeps lengthening the filter.
         * Shortening it resets the flag. For example: "ab" to "abc" gives an empty result and
         * prompts, and the flag is set; "abcd" gives no prompt; backing up to "abc" resets the
         * flag; "abcd" then prompts again. A null previous or current value, from a blank field,
         * never counts as shortening.
         */
        private boolean isCallNeededToPromptUserIfEmptyFilterResult(String prevValue, String curValue) {
            boolean promptUser = true;
            if (prevValue != null && curValue != null && curValue.length() < prevValue.length()) {
                promptUser = false;
                this.userHasBeenPrompted = false;
            }

            return promptUser && !this.userHasBeenPrompted;
        }
    }

    /**
     * Shared edit and drag state. editingColumn and editingDocument name the cell an editor is
     * over, movingColumn is the column being dragged, resizingColumn is chosen by mouseMoved, and
     * sortColumn with sortForward (true means ascending) gives the current sort.
     */
    Column editingColumn = null;
    Column movingColumn = null;
    Column resizingColumn = null;
    Column sortColumn = null;
    boolean sortForward = true;
    DataTree editingDocument = null;

    /**
     * Justification codes kept per column and written to the saved column layout as a byte.
     */
    public static final byte LEFT = 0;
    public static final byte CENTER = 1;
    public static final byte RIGHT = 2;

    /**
     * Single text editor placed over a cell; each user keystroke is written straight into the
     * column, and the column is remembered in editing so that finishEdit acts only after at least
     * one change.
     */
    class TextEditor extends FSTextField implements ColumnEditor {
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
                        // editing is assigned only after setValue returns, so a failed write
                        // leaves finishEdit with nothing to do.
                        editingColumn.setValue(editingDocument, getText());
                        editing = editingColumn;
                    }
                    catch (Exception ex) {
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
         * Runs on focus loss or Enter. It fires a property change named after the column label. If
         * the edited document no longer passes the filters after the rebuild, it clears that
         * column's filter, rebuilds again and reselects the document so it stays in view. A text
         * filter's value is "" rather than null when it is empty, so text columns always take the
         * rebuild path.
         */
        private void finishEdit() {
            if (editing != null) {
                DocumentLibrary.this.firePropertyChange(editing.label, null, getText());
                if (editing.getFilterValue() != null) {
                    DataTree doc = editingDocument;
                    rebuildDocumentList();
                    if (getSelectedDocumentData() != doc) {
                        editing.clearFilterValue();
                        rebuildDocumentList();
                        setSelectedDocument(doc);
                    }
                }
                editing = null;
            }
        }

        public Object getValue() {
            return getText();
        }

        public void setValue(Object value) {
            // Loading the cell value does not count as a user edit, so opening the editor does not
            // write back or mark the column as edited.
            setTextWithoutFiringEvent((String) value);
        }
    }

    /**
     * Combo editor for list columns. A selection that differs from the stored value is written at
     * once, fired as a property change carrying both the old and new values, and followed by the
     * same keep-the-document-visible step as the text editor.
     */
    class ChoiceEditor extends FlatComboBox implements ColumnEditor {
        ChoiceEditor() {
            setFont(PLAIN_FONT);
            setOpaque(true);

            addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent itemEvent) {
                    Object oldValue = editingColumn.getValue(editingDocument);
                    Object newValue = getSelectedItem();
                    if (!oldValue.equals(newValue)) {
                        DataTree doc = editingDocument;
                        editingColumn.setValue(editingDocument, newValue);
                        DocumentLibrary.this.firePropertyChange(editingColumn.label, oldValue, newValue);
                        if (editingColumn.getFilterValue() != null) {
                            rebuildDocumentList();
                        }
                        // If the rebuilt list no longer has the edited document selected, the
                        // filter that hid it is cleared and the document is selected again.
                        if (getSelectedDocumentData() != doc) {
                            editingColumn.clearFilterValue();
                            rebuildDocumentList();
                            setSelectedDocument(doc);
                        }
                    }
                }
            });
        }

        public Object getValue() {
            return getSelectedItem();
        }

        public void setValue(Object value) {
            setSelectedItem(value);
        }
    }

    /**
     * Team editor variant whose popup shows a multi-level model; it is filled by
     * FlexTeamColumn.prepareEditor and shows up to 16 rows.
     */
    class TeamChoiceEditor extends ChoiceEditor {
        TeamChoiceEditor() {
            super();
            setUI(new FlatComboBoxUI() {
                protected ComboPopup createPopup() {
                    return new MultiLevelComboPopup<>(comboBox, true);
                }
            });
            setMaximumRowCount(16);
        }
    }

    /**
     * Changes only the shared date editor's format; the date columns still display through
     * FlexEditor.currentDateFormat.
     */
    public void setDateFormat(SimpleDateFormat sdf) {
        dateEditor.setFormats(new DateFormat[]{sdf});
    }

    /**
     * Date picker reduced to its text editor. Clicking toggles the calendar popup, and choosing a
     * date writes it and fires a property change with a null old value.
     */
    class DateEditor extends JXDatePicker implements ColumnEditor {
        DateEditor() {
            setFont(PLAIN_FONT);
            setOpaque(true);

            // Determines the output format of the date
            setFormats(new DateFormat[]{FlexEditor.currentDateFormat});

            // By default, a JXDatePicker often comes with it's own border -
            // make sure that this is removed
            getEditor().setBorder(null);

            // Use a border layout so the remaining editor fills the picker
            setLayout(new BorderLayout(0, 0));

            // Remove the (large) button from the JXDatePicker
            for (Component c : getComponents()) {
                if (c instanceof JButton)
                    remove(c);
            }

            // getComponents returns an array snapshot, so re-adding each remaining child under
            // BorderLayout.CENTER while looping over it is fine.
            for (Component c : getComponents()) {
                add(c, BorderLayout.CENTER);
            }

            // show the popup when the editor is clicked
            getEditor().addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent evt) {
                    ((BasicDatePickerUI) (Object) getUI()).toggleShowPopup();
                }
            });

            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    editingColumn.setValue(editingDocument, getValue());
                    DocumentLibrary.this.firePropertyChange(editingColumn.label, null, getValue());
                }
            });
        }

        /**
         * Returns the picked Date, or "" if reading it throws.
         */
        public Object getValue() {
            try {
                return getDate();
            }
            catch (Exception e) {
                return "";
            }
        }

        /**
         * Accepts a Date or a String. A string is tried with the current date format, then the old
         * one, and an unparsable string clears the picker; for example, text saved in the old
         * format is parsed by the second attempt.
         */
        public void setValue(Object value) {
            if (value instanceof Date) {
                setDate((Date) value);
            }
            else {
                try {
                    setDate(FlexEditor.currentDateFormat.parse((String) value));
                }
                catch (Exception e) {
                    try {
                        setDate(FlexEditor.oldDateFormat.parse((String) value));
                    }
                    catch (Exception e2) {
                        setDate(null);
                    }
                }
            }
        }
    }

    /**
     * Placeholder editor for the check-box column; it is not a Component, so the table never
     * positions it, and the toggle happens in checkedColumn.getValue.
     */
    class CheckboxEditor implements ColumnEditor {
        public Object getValue() {
            return null;
        }

        public void setValue(Object value) {
        }
    }

    interface ColumnEditor {
        public Object getValue();

        public void setValue(Object value);
    }

    /**
     * One instance of each editor is shared by every column of its kind, and TableView adds them
     * as hidden children, so only one cell can be edited at a time.
     */
    TextEditor textEditor = new TextEditor();

    // Custom date editor
    DateEditor dateEditor = new DateEditor();
    ChoiceEditor choiceEditor = new ChoiceEditor();
    TeamChoiceEditor teamEditor = new TeamChoiceEditor();

    /**
     * One table column. x is the left pixel edge assigned by layoutColumns; label is both the
     * DataTree key and the name used in Preferences and property changes; caplabel is the header
     * title; filter is the header widget, or null when the column has none.
     */
    abstract class Column {
        int x = 0;
        int width = 80;  // default width
        byte justification = LEFT;  // default justification
        String label, caplabel;
        JComponent filter;

        ColumnEditor editor;

        Column(String label) {
            this.label = label;
            this.caplabel = FlexEditor.upCase(label);
        }

        /**
         * A document is listed only if include returns true for every visible column, so filters
         * on hidden columns have no effect.
         */
        abstract boolean include(DataTree document);

        abstract String toString(DataTree document);

        /**
         * Default edit value is the display string; date columns override it to return a Date.
         */
        Object getValue(DataTree document) {
            return toString(document);
        }

        void prepareEditor() {
        }

        void doubleClickAction(DataTree document) {
        }

        abstract void setValue(DataTree document, Object value);

        /**
         * Returns the text of a text filter (an empty string when the field is empty), the
         * selected item of a combo filter, and null for any other filter or no filter.
         */
        Object getFilterValue() {
            if (filter instanceof JTextField) {
                return ((JTextField) filter).getText();
            }
            try {
                if (filter instanceof JComboBox) {
                    return ((JComboBox) filter).getSelectedItem();
                }
            }
            catch (Exception e) {
            }
            return null;
        }

        /**
         * Puts a saved or derived value into the header widget; errors from the combo are ignored.
         */
        void setFilterValue(String v) {
            if (filter instanceof JTextField) {
                ((JTextField) filter).setText(v);
            }
            else try {
                if (filter instanceof JComboBox) {
                    ((JComboBox) filter).setSelectedItem(v);
                }
            }
            catch (Exception e) {
            }
        }

        /**
         * Index 0 of a list filter is "< All >", so clearing selects the no-filter entry.
         */
        void clearFilterValue() {
            if (filter instanceof JTextField) {
                ((JTextField) filter).setText("");
            }
            else try {
                if (filter instanceof JComboBox) {
                    ((JComboBox) filter).setSelectedIndex(0);
                }
            }
            catch (Exception e) {
            }
        }

        /**
         * Draws the text 3 pixels in from the column edge with its baseline 4 pixels above the row
         * bottom; for a row at y = 36 the baseline is at 50.
         */
        void paint(Graphics2D g, int y, DataTree document) {
            String value = toString(document);
            if (value != null) {
                g.drawString(value, this.x + 3, y + ROW_HEIGHT - 4);
            }
        }

        /**
         * Compares display strings case-insensitively and negates the result for descending order.
         */
        Comparator<DataTree>getComparator(final boolean sortForward) {
            return new Comparator<DataTree>() {
                public int compare(DataTree d1, DataTree d2) {
                    return (sortForward ? 1 : -1) * Column.this.toString(d1).compareToIgnoreCase(Column.this.toString(d2));
                }
            };
        }
    }

    /**
     * Check-box column shown only in selection mode. Its header filter is a select-all box:
     * clicking it empties the checked set and, when ticked, adds every currently listed document.
     */
    Column checkedColumn = new Column("") {
        {
            final SmallCheckBox smallCheckBox = new SmallCheckBox();
            smallCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectedDocumentData.clear();
                    if (((SmallCheckBox) e.getSource()).isSelected()) {
                        selectedDocumentData.addAll(documents);
                    }
                    repaint();
                }
            });

            this.width = 25;
            this.editor = new CheckboxEditor();
            this.filter = smallCheckBox;
        }

        boolean include(DataTree document) {
            return true;
        }

        String toString(DataTree document) {
            return selectedDocumentData.contains(document) ? "yes" : "no";
        }

        void paint(Graphics2D g, int y, DataTree document) {
            g.drawImage(selectedDocumentData.contains(document) ? checkedImage : uncheckedImage, x + 4, y + 4, null);
        }

        // Calling getValue toggles the document's check; mouseReleased calls it when a check-box
        // cell is clicked. The header box is then ticked only when the checked count equals the
        // listed count, for example 3 of 3; with no listed documents it stays unticked.
        Object getValue(DataTree document) {
            if (selectedDocumentData.contains(document)) {
                selectedDocumentData.remove(document);
            }
            else {
                selectedDocumentData.add(document);
            }
            boolean addCheck = documents.size() > 0 && selectedDocumentData.size() == documents.size();
            ((SmallCheckBox) this.filter).setSelected(addCheck);
            tableView.repaint();

            return null;
        }

        void setValue(DataTree document, Object value) {
        }
    };

    /**
     * Shows the "statsLastUpdated" date, or an empty string when it is missing or cannot be
     * formatted.
     */
    Column statsColumn = new Column("Stats Last Updated") {
        {
            width = 80;
        }

        boolean include(DataTree document) {
            return true;
        }

        String toString(DataTree document) {
            try {
                return FlexEditor.currentDateFormat.format(document.getDate("statsLastUpdated"));
            }
            catch (Exception e) {
            }
            return "";
        }

        void setValue(DataTree document, Object value) {
        }

        // Documents without a stats date sort first in ascending order and last in descending
        // order; for example, ascending with only date1 missing returns -1.
        Comparator<DataTree>getComparator(final boolean sortForward) {
            return new Comparator<DataTree>() {
                public int compare(DataTree o1, DataTree o2) {
                    Date date1 = o1.getDate("statsLastUpdated");
                    Date date2 = o2.getDate("statsLastUpdated");
                    if (date1 == null)
                        return date2 == null ? 0 : sortForward ? -1 : 1;
                    else if (date2 == null)
                        return sortForward ? 1 : -1;

                    return date1.compareTo(date2) * (sortForward ? 1 : -1);
                }
            };
        }
    };

    /**
     * Shows the tree's timestamp in milliseconds, formatted as a date.
     */
    Column lastModificationColumn = new Column("Last Modified") {
        {
            width = 80;
        }

        boolean include(DataTree document) {
            return true;
        }

        String toString(DataTree document) {
            return FlexEditor.currentDateFormat.format(new Date(document.getTimestamp()));
        }

        void setValue(DataTree document, Object value) {
        }

        Comparator<DataTree>getComparator(final boolean sortForward) {
            return new Comparator<DataTree>() {
                public int compare(DataTree o1, DataTree o2) {
                    // Compares the raw timestamps, so the order is chronological rather than the
                    // order of the formatted text.
                    return Long.valueOf(o1.getTimestamp()).compareTo(o2.getTimestamp()) * (sortForward ? 1 : -1);
                }
            };
        }
    };

    /**
     * Narrow column that draws the document's logo image, if it has one, at 16 pixels.
     */
    Column logoColumn = new Column("Logo") {
        {
            this.width = LOGO_COLUMN_WIDTH;
        }

        boolean include(DataTree document) {
            return true;
        }

        String toString(DataTree document) {
            return document.getString("logo", "");
        }

        void setValue(DataTree document, Object value) {
            if (value instanceof String) {
            }
        }

        // Opens the logo dialog for the document unless the library is read-only.
        void doubleClickAction(DataTree document) {
            if (!readOnly) {
                OpponentLogoDialog dialog = new OpponentLogoDialog(ApplicationFrame.getInstance(), document);
            }
        }

        void paint(Graphics2D g, int y, DataTree document) {
            String path = document.getString("logo");
            if (path != null) {
                // Asks the image manager to prepare the logo; when the image becomes ready later
                // (deferred), the panel is repainted so the icon appears.
                ImageManager.prepImage(new ImageManager.ImageTask(path) {
                    public void imageReady(boolean deferred) {
                        if (deferred) {
                            repaint();
                        }
                    }
                });
                ImageIcon img = ImageManager.getImageIcon(path, LOGO_SIZE);
                if (img != null) {
                    // Centres the icon in the 40-pixel column; for a 16-pixel icon in a column at
                    // x = 25 it is drawn at 25 + 20 - 8 = 37.
                    g.drawImage(img.getImage(), this.x + this.width / 2 - img.getIconWidth() / 2, y + ROW_HEIGHT / 2 - img.getIconHeight() / 2, null);
                }
            }
        }
    };

    /**
     * Column for a free-text flex field, filtered by case-insensitive substring match through a
     * TextFilter and edited with the shared text editor.
     */
    class FlexTextColumn extends Column {
        FlexTextColumn(FlexField f) {
            super(f.getLabel());
            this.filter = new TextFilter();
            this.editor = textEditor;
        }

        boolean include(DataTree document) {
            // With a filter set, a document that lacks the field is excluded; with no filter,
            // every document passes.
            if (((TextFilter) this.filter).value == null) return true;
            String s = (String) document.getString(this.label);
            if (s == null) return false;
            return s.toLowerCase().indexOf(((TextFilter) this.filter).value) != -1;
        }

        String toString(DataTree document) {
            String s = (String) document.getString(this.label);
            return s == null ? "" : s;
        }

        void setValue(DataTree document, Object value) {
        }
    }

    /**
     * Column for a list flex field. choices holds "< All >" followed by the distinct values found
     * while rebuilding the document list, and the combo filter offers them.
     */
    class FlexListColumn extends Column {
        String listname;
        Vector<String> choices = new Vector<>();

        FlexListColumn(FlexField f) {
            super(f.getLabel());
            listname = f.getList();
            editor = choiceEditor;
            choices.add("< All >");
            filter = new FlatComboBox(new DefaultComboBoxModel(choices));
            ((JComboBox) this.filter).setMaximumRowCount(30);
            ((JComboBox) this.filter).setFont(BOLD_FONT);

            ((JComboBox) this.filter).addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                /**
                 * Whenever the JComboBox is popping up-
                 * Ensure that all current list values are in the list that is being shown
                 * while preserving the current selected item as the selected item before
                 * and after setting the combobox model.
                 *
                 * @param e - refers to the JComboBox
                 */
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // The model is rebuilt from choices each time the popup opens, because
                    // rebuildDocumentList refills the vector; the previous selection is restored,
                    // or index 0 is used when there was none.
                    Object sel = ((JComboBox) filter).getSelectedItem();
                    ((JComboBox) filter).setModel(new DefaultComboBoxModel<>(choices));
                    if (sel == null) ((JComboBox) filter).setSelectedIndex(0);
                    else ((JComboBox) filter).setSelectedItem(sel);
                }
            });

            ((JComboBox) this.filter).addItemListener(new ItemListener() {
                // A combo change usually fires both DESELECTED and SELECTED events, so the filter
                // is saved and the list rebuilt for each event, but the empty-result message is
                // shown only on SELECTED.
                public void itemStateChanged(ItemEvent e) {
                    saveFilterSort();
                    rebuildDocumentList();

                    // on selection, prompt user if filter result is empty
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        promptUserIfFilterResultIsEmpty();
                    }

                }
            });
        }

        boolean include(DataTree document) {
            // Index 0 means "< All >" and lets every document through; otherwise the match is a
            // case-insensitive equality, and a missing field throws and falls through to false.
            if (((JComboBox) this.filter).getSelectedIndex() == 0) return true;
            String value = (String) ((JComboBox) this.filter).getSelectedItem();
            String s = (String) document.getString(this.label);
            try {
                return s.toLowerCase().equals(value.toLowerCase());
            }
            catch (Exception e) {
            }
            return false;
        }

        String toString(DataTree document) {
            String s = (String) document.getString(this.label);
            return s == null ? "" : s;
        }

        /**
         * Fills the shared combo editor from StatsManager for this column's list, scoped by the
         * selected document's league, or by a null league when nothing is selected.
         */
        void prepareEditor() {
            DataTree doc = getSelectedDocumentData();
            if (listname.equalsIgnoreCase("teams")) {
                choiceEditor.setModel(new DefaultComboBoxModel<String>(StatsManager.getTeams(listname, doc == null ? null : doc.getString("league"), false)));
            }
            else {
                choiceEditor.setModel(new DefaultComboBoxModel<>(StatsManager.getList(listname, doc == null ? null : doc.getString("league"), false)));
            }
        }

        void setValue(DataTree document, Object value) {
            if (!value.equals(document.getString(this.label))) {
            }
        }
    }

    /**
     * Used for any flex field whose list is "teams". It shows and filters by team display names
     * and edits with the multi-level team editor.
     */
    class FlexTeamColumn extends FlexListColumn {
        FlexTeamColumn(FlexField f) {
            super(f);
            editor = teamEditor;
        }

        void prepareEditor() {
            DataTree doc = getSelectedDocumentData();
            // Without a selected document the team list falls back to the current league from
            // Data.
            teamEditor.setModel(new DefaultMultiLevelComboModel<>(StatsManager.getTeams2(doc == null ? Data.getLeague() : doc.getString("league"), false)));
        }

        boolean include(DataTree document) {
            // Choices hold display names, so the match uses the document's display name.
            if (((JComboBox) this.filter).getSelectedIndex() == 0) return true;
            String value = (String) ((JComboBox) this.filter).getSelectedItem();
            try {
                // A document with no stored team value never matches, even if its display name
                // happens to equal the chosen entry.
                return document.getString(this.label) != null && toString(document).toLowerCase().equals(value.toLowerCase());
            }
            catch (Exception e) {
            }
            return false;
        }

        /**
         * The display name depends on both the team value and the document's "league" entry.
         */
        String toString(DataTree document) {
            String teamName = (String) document.getString(this.label);
            String league = (String) document.getString("league");
            return StatsManager.getTeamDisplayName(league, teamName);
        }
    }

    /**
     * Column for a date flex field; the stored item may hold a Date or a String, and the column
     * has no header filter.
     */
    class FlexDateColumn extends Column {
        FlexDateColumn(FlexField f) {
            super(f.getLabel());
            editor = dateEditor;
            filter = null;  // dates don't filter yet
        }

        boolean include(DataTree document) {
            return true;
        }

        String toString(DataTree document) {
            Object o = null;
            try {
                // A missing entry or a non-Item value throws here, and the column then shows an
                // empty string.
                o = ((Item) document.get(this.label)).getData();
            }
            catch (Exception e) {
                return "";
            }
            if (o instanceof Date) {
                return FlexEditor.currentDateFormat.format((Date) o);
            }
            else if (o instanceof String) {
                return (String) o;
            }
            return "";
        }

        /**
         * Returns a Date for the editor and for sorting: a stored Date as is, or a string parsed
         * with the current format and then the old one, and otherwise null.
         */
        Object getValue(DataTree document) {
            Object o = null;
            try {
                o = ((Item) document.get(this.label)).getData();
            }
            catch (Exception e) {
                return null;
            }
            if (o instanceof Date) {
                return o;
            }
            else if (o instanceof String) {
                try {
                    return FlexEditor.currentDateFormat.parse((String) o);
                }
                catch (Exception e) {
                    try {
                        return FlexEditor.oldDateFormat.parse((String) o);
                    }
                    catch (Exception e2) {
                        return null;
                    }
                }
            }
            return null;
        }

        void setValue(DataTree document, Object value) {
        }

        Comparator<DataTree>getComparator(final boolean sortForward) {
            return new Comparator<DataTree>() {
                // Each side is resolved through getValue, and parsing the displayed text with the
                // current and then the old format serves as a further fallback.
                public int compare(DataTree d1, DataTree d2) {
                    // do one - convert to date if needed
                    Date date1 = null, date2 = null;
                    try {
                        date1 = (Date) getValue(d1);
                    }
                    catch (Exception e) {
                        try {
                            date1 = FlexEditor.currentDateFormat.parse(FlexDateColumn.this.toString(d1));
                        }
                        catch (Exception e1) {
                            try {
                                date1 = FlexEditor.oldDateFormat.parse(FlexDateColumn.this.toString(d1));
                            }
                            catch (Exception e2) {
                            }
                        }
                    }
                    try {
                        date2 = (Date) getValue(d2);
                    }
                    catch (Exception e) {
                        try {
                            date2 = FlexEditor.currentDateFormat.parse(FlexDateColumn.this.toString(d2));
                        }
                        catch (Exception e1) {
                            try {
                                date2 = FlexEditor.oldDateFormat.parse(FlexDateColumn.this.toString(d2));
                            }
                            catch (Exception e2) {
                            }
                        }
                    }
                    // Documents without a date sort first when ascending and last when
                    // descending, and two missing dates are equal.
                    if (date1 == null)
                        return date2 == null ? 0 : sortForward ? -1 : 1;
                    else if (date2 == null)
                        return sortForward ? 1 : -1;
                    try {
                        return (sortForward ? 1 : -1) * date1.compareTo(date2);
                    }
                    catch (Exception e) {
                    }
                    return 0;
                }
            };
        }
    }

    /**
     * columns holds every column available for the current data, in build order; sortedColumns
     * holds the visible subset in display order. Filtering, layout, painting and saving all read
     * sortedColumns.
     */
    private final ArrayList<Column> columns = new ArrayList<>();
    private final ArrayList<Column> sortedColumns = new ArrayList<>();

    /**
     * Rebuilds the columns used to bind document data to the Document Library.
     * Note: does not save to the preferences
     */
    private void rebuildColumns() {
        // Columns are cleared before the null check, so with no data the table has no columns at
        // all.
        columns.clear();
        if (data == null) return;

        if (selectionMode) {
            columns.add(checkedColumn);
        }
        columns.add(logoColumn);
        // Fixed order: check-box column (selection mode only), logo, one column per flex field,
        // stats date, then last modified.
        ArrayList<FlexField> flexfields = Data.getFlexFields(data);
        for (FlexField f : flexfields) {
            int flexFieldType = f.getType();

            // special situation - if list is teams - make a special team column
            if (f.getList().equalsIgnoreCase("teams")) {
                // Flex type codes used below are 0 text, 1 list and 2 date; a list named "teams"
                // becomes 3, the team column. A field with any other code gets no column.
                flexFieldType = 3;
            }

            Column c = null;
            switch (flexFieldType) {
                case 0:  // text
                    c = new FlexTextColumn(f);
                    break;
                case 1:  // list
                    c = new FlexListColumn(f);
                    break;
                case 3:  // team
                    c = new FlexTeamColumn(f);
                    break;
                case 2:  // date
                    c = new FlexDateColumn(f);
                    break;
            }

            if (c != null) {
                customizeColumnTitle(c);
                columns.add(c);
            }
        }
        columns.add(statsColumn);
        columns.add(lastModificationColumn);
    }

    /**
     * Save the visible columns with their width and justification in the preferences.
     */
    private void saveSortedColumns() {
        // Nothing is saved without data or in selection mode.
        if (data == null || selectionMode) return;

        StringBuffer sb = new StringBuffer();
        for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
            Column c = (Column) i.next();
            // One line per visible column, such as "Opponent\t80\t0" for label, width and
            // justification; the check-box column has an empty label and is left out.
            if (c.label.length() > 0)
                sb
                    .append(c.label)
                    .append('\t')
                    .append(c.width)
                    .append('\t')
                    .append(c.justification)
                    .append('\n');
        }

        // The key includes the file uuid, so each file keeps its own column layout, and the filter
        // and sort state is saved along with it.
        Preferences.put("documentlibrary3.sortedColumns." + data.getString("file.uuid"), sb.toString());
        Preferences.flush();
        saveFilterSort();
    }

    /**
     * Get a column by its label.
     */
    private Column getColumn(String label) {
        // Linear search returning the first column with exactly this label, or null.
        for (Iterator<Column> i = columns.iterator(); i.hasNext(); ) {
            Column c = (Column) i.next();
            if (c.label.equals(label)) return c;
        }
        return null;
    }

    /**
     * Load the visible columns from the preferences.
     */
    private void loadSortedColumns() {
        sortedColumns.clear();
        if (data == null) return;

        try {
            // With nothing saved, the default is null, the tokenizer throws on it, and the catch
            // below falls back to the defaults.
            StringTokenizer lines = new StringTokenizer(Preferences.get("documentlibrary3.sortedColumns." + data.getString("file.uuid"), null), "\n", false);
            while (lines.hasMoreTokens()) {
                StringTokenizer words = new StringTokenizer(lines.nextToken(), "\t", false);
                while (words.hasMoreTokens()) {
                    // Each pass takes a label, width and justification in turn; a missing width or
                    // justification token throws and leaves that column's current value in place.
                    Column c = getColumn(words.nextToken());
                    // A line whose label no longer exists is skipped. The default-all rule below
                    // then applies only if none were read.
                    if (c == null) break;  // unknown saved column, skip this line
                    try {
                        c.width = Integer.parseInt(words.nextToken());
                    }
                    catch (Exception e) {
                    }
                    try {
                        c.justification = (byte) Integer.parseInt(words.nextToken());
                    }
                    catch (Exception e) {
                    }
                    sortedColumns.add(c);
                }
            }
        }
        catch (Exception e) {
        }  // just use defaults...

        // The three fixed columns (logo, stats and last modified) always exist, so all columns are
        // shown by default only when at least one more exists, as with a file that has a single
        // flex field.
        if (sortedColumns.size() == 0 && columns.size() > 3) {
            sortedColumns.addAll(columns);
        }

        // The saved layout never includes the check-box column, so in selection mode it is put
        // back in front.
        if (selectionMode && !sortedColumns.contains(checkedColumn)) {
            sortedColumns.add(0, checkedColumn);
        }
    }


    /**
     * Shows the document type as the title of the "scout" column.
     */
    private void customizeColumnTitle(Column c) {
        // The "scout" column takes the document type as its title.
        if (c.label.equals("scout")) {
            c.caplabel = documentType;
        }
    }

    /**
     * Save the current filter and sort.
     */
    private void saveFilterSort() {
        // Stored per file uuid: the filters as "label=value;" pairs taken only from visible
        // columns (empty and "< All >" values are skipped), the global search text, the sort
        // column label and the sort direction.
        if (data == null || selectionMode) return;

        StringBuilder filter = new StringBuilder();
        for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
            Column c = i.next();
            if (c.filter != null) {
                String value = (String) c.getFilterValue();
                if (value != null && !value.equals("") && !value.equals("< All >")) {
                    filter.append(c.label).append("=").append(value).append(";");
                }
            }
        }
        Preferences.put("documentlibrary3.filter." + data.getString("file.uuid"), filter.toString());
        Preferences.put("documentlibrary3.globalFilter." + data.getString("file.uuid"), globalFilter != null ? globalFilter : "");
        Preferences.put("documentlibrary3.sort." + data.getString("file.uuid"), sortColumn != null ? sortColumn.label : "");
        Preferences.putBoolean("documentlibrary3.sortOrder." + data.getString("file.uuid"), sortForward);
        Preferences.flush();
    }

    /**
     * Load the filter and sort.
     */
    private void loadFilterSort() {
        if (data == null) return;
        // Existing filters are cleared first so that values from a previously loaded file do not
        // carry over.
        clearFilterSort();

        // Splitting on '=' or ';' yields alternating labels and values, so
        // "Opponent=smith;Type=game;" gives two pairs; an odd leftover element is ignored by the
        // length / 2 bound.
        String[] filter = Preferences.get("documentlibrary3.filter." + data.getString("file.uuid"), "").split("[=;]");
        String global = Preferences.get("documentlibrary3.globalFilter." + data.getString("file.uuid"), "");
        String sort = Preferences.get("documentlibrary3.sort." + data.getString("file.uuid"), "");
        sortForward = Preferences.getBoolean("documentlibrary3.sortOrder." + data.getString("file.uuid"), true);

        for (int i = 0; i < filter.length / 2; i++) {
            Column c = getColumn(filter[i * 2]);
            if (c != null) c.setFilterValue(filter[i * 2 + 1]);
        }
        if (!global.equals("")) globalFilter = global;
        // An unknown saved sort label resolves to null, which leaves the list unsorted.
        if (!sort.equals("")) sortColumn = getColumn(sort);
    }

    /**
     * Clear the filter and sort.
     */
    private void clearFilterSort() {
        sortColumn = null;
        globalFilter = null;
        for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
            Column c = (Column) i.next();
            if (c.filter != null) c.clearFilterValue();
        }
    }

    /**
     * Layout the filter boxes in the headerview that correspond to the
     * columns visible on the Document Library.
     */
    private void layoutColumns() {
        // Assigns each visible column its x position from left to right. During a drag, every
        // column whose right edge lies left of the dragged column keeps its packed position, and
        // the rest shift right by the dragged width to open a gap. With widths 40, 80 and 80 and
        // the second column dragged to x = 100, the first stays at 0 and the third moves to 120,
        // leaving the gap from 40 to 120.
        int x = 0;
        if (movingColumn != null) {
            for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
                Column c = (Column) i.next();
                if (c != movingColumn) {
                    if (x + c.width < movingColumn.x) {
                        c.x = x;
                        x += c.width;
                    }
                    else {
                        c.x = x + movingColumn.width;
                        x += c.width;
                    }
                }
            }
        }
        else {  // no dragging
            for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
                Column c = (Column) i.next();
                c.x = x;
                x += c.width;
            }
        }

        // Filters are absolute-positioned children in the header's second row (y = 21, height 19),
        // inset one pixel on each side of the column.
        headerView.removeAll();

        for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
            Column c = (Column) i.next();
            if (c.filter != null) {
                headerView.add(c.filter);
                c.filter.setBounds(c.x + 1, 19 + 2, c.width - 2, 19);
            }
        }
        // Child index 0 is painted last in Swing, so the dragged column's filter is drawn above
        // the filters it passes over.
        if (movingColumn != null && movingColumn.filter != null) {
            headerView.add(movingColumn.filter, 0);
        }

        // Preferred sizes depend on the last column's right edge, so both views are invalidated
        // and the scroll pane is validated to pick up the new widths.
        headerView.invalidate();
        tableView.invalidate();
        scrollPane.validate();
    }

    /**
     * Rebuild the documents list based on the current filters and sort.
     */
    public void rebuildDocumentList() {
        // The current selection is remembered so it can be restored after rebuilding; with nothing
        // selected, the document named by the "lastDoc" preference is used, and a missing data
        // tree is caught here.
        DataTree previousSelection = getSelectedDocumentData();  // the previously selected document
        if (previousSelection == null) {
            try {
                previousSelection = data.getDataTree(Preferences.get("lastDoc", ""));
            }
            catch (NullPointerException e) {
            }
        }

        // build documents, including more columns
        documents.clear();

        for (Iterator<Column> i = columns.iterator(); i.hasNext(); ) {
            Column c = i.next();
            if (c instanceof FlexListColumn) {
                ((FlexListColumn) c).choices.clear();
                ((FlexListColumn) c).choices.add("< All >");
            }
        }

        // The document list and the list choices are reset before this check, so with no data the
        // table ends up empty.
        if (data == null) return;

        // The search text is quoted so it matches literally, and the case-insensitive ".*" pattern
        // used with find acts as a contains test; for example, "Smith" matches "j. smith". The
        // pattern is used only when globalFilter is not null.
        Pattern pattern = Pattern.compile("(?i).*" + Pattern.quote(String.valueOf(globalFilter)) + ".*");
        Matcher m = pattern.matcher("");

        DOCLOOP:
        for (Iterator di = data.getDataTree("documents").iterator(); di.hasNext(); ) {
            Object d = di.next();
            if (d instanceof DataTree) {
                // Documents marked "hide" (the delete action sets it) are skipped entirely.
                if (((DataTree) d).getBoolean("hide") != null && ((DataTree) d).getBoolean("hide"))
                    continue;
                // Choices are gathered from every non-hidden document before any filtering, so a
                // list filter still offers values whose documents are currently filtered out; team
                // columns contribute display names.
                for (Iterator<Column> i = columns.iterator(); i.hasNext(); ) {
                    Column c = i.next();
                    if (c instanceof FlexListColumn || c instanceof FlexTeamColumn) {
                        String s = (String) c.getValue((DataTree) d);
                        if (c instanceof FlexTeamColumn) {
                            if (!((FlexListColumn) c).choices.contains(s))
                                ((FlexListColumn) c).choices.add(s);
                        }
                        else {
                            if (!((FlexListColumn) c).choices.contains(s))
                                ((FlexListColumn) c).choices.add(s);
                        }
                    }
                }
                // The visible columns' filters run first, then the global search.
                for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
                    Column c = i.next();
                    if (!c.include((DataTree) d)) continue DOCLOOP;
                }
                if (globalFilter != null) {
                    // at least one string item must match the global filter
                    boolean found = false;
                    for (Iterator li = ((DataTree) d).iterator(); li.hasNext(); ) {
                        Object item = li.next();
                        // Only String items are searched, and one item whose text contains the
                        // global filter keeps the document.
                        if (!(item instanceof Item && ((Item) item).getType() == Type.STRING)) continue;
                        m.reset((String) ((Item) item).getData());
                        if (m.find()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) continue DOCLOOP;
                }
                documents.add((DataTree) d);
            }
        }
        // Without a sort column, documents stay in stored order.
        if (sortColumn != null) {
            Collections.sort(documents, sortColumn.getComparator(sortForward));
        }

        // sort choices
        Comparator comparator = Collections.reverseOrder();
        for (Iterator<Column> k = columns.iterator(); k.hasNext(); ) {
            Column c = k.next();
            if (c instanceof FlexListColumn && ((FlexListColumn) c).choices != null) {
                ((FlexListColumn) c).choices.remove("< All >");
                if (((FlexListColumn) c).listname.equalsIgnoreCase("seasons")) {
                    Collections.sort(((FlexListColumn) c).choices, comparator);
                }
                else {
                    try {
                        Collections.sort(((FlexListColumn) c).choices);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ((FlexListColumn) c).choices.add(0, "< All >");
            }
        }
        // If the remembered document is no longer listed, setSelectedDocument falls back to the
        // first row.
        setSelectedDocument(previousSelection);
    }

    /**
     * Vertical white-to-gray fill behind the 21-pixel title row of the header.
     */
    final static GradientPaint headerGradient = new GradientPaint(0, 0, Color.white, 0, 21, Color.lightGray);

    /**
     * Two-row header: titles and the sort arrow in pixels 0 to 20, filter widgets in pixels 21 to
     * 40.
     */
    class HeaderView extends JComponent {
        HeaderView() {
            setFont(BOLD_FONT);
            setLayout(null);
        }

        /**
         * The width follows the last visible column's right edge, with 100 pixels used when there
         * are no visible columns.
         */
        public Dimension getPreferredSize() {
            try {
                Column last = (Column) sortedColumns.get(sortedColumns.size() - 1);
                return new Dimension(last.x + last.width, 41);
            }
            catch (Exception e) {
            }
            return new Dimension(100, 41);

        }

        protected void paintComponent(Graphics graphics) {
            Rendering.push(graphics, Rendering.normalRenderingHints);
            Graphics2D g2d = (Graphics2D) graphics;
            Color foreground = g2d.getColor();

            g2d.setPaint(headerGradient);
            g2d.fillRect(0, 0, getWidth(), 21);

            g2d.setColor(foreground);
            for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
                Column c = (Column) i.next();
                Shape clip = g2d.getClip();
                // Each title is clipped to its own column so long labels do not spill into the
                // next one.
                g2d.clipRect(c.x, 0, c.width, getHeight());
                g2d.drawString(c.caplabel, c.x + 3, 14);
                g2d.setClip(clip);
            }

            g2d.setColor(Color.gray);
            g2d.drawLine(0, 20, getWidth(), 20);
            g2d.setColor(Color.darkGray);
            g2d.drawLine(0, 40, getWidth(), 40);

            g2d.setColor(Color.lightGray);
            for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
                Column c = (Column) i.next();
                g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());
            }

            if (sortColumn != null) {
                // The arrow sits 12 pixels inside the sort column's right edge.
                g2d.drawImage(sortForward ? sortAscImage : sortDescImage, sortColumn.x + sortColumn.width - 12, 3, null);
            }

            Rendering.pop(graphics);
        }
    }

    /**
     * Body of the table. Only the rows in the viewport are painted, and the four shared editors
     * live here as hidden children positioned over cells.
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

        public Dimension getPreferredSize() {
            try {
                Column last = (Column) sortedColumns.get(sortedColumns.size() - 1);
                return new Dimension(last.x + last.width, documents.size() * ROW_HEIGHT);
            }
            catch (Exception e) {
            }
            return new Dimension(100, documents.size() * ROW_HEIGHT);
        }

        protected void paintComponent(Graphics graphics) {
            Rendering.push(graphics, Rendering.normalRenderingHints);
            Graphics2D g2d = (Graphics2D) graphics;
            Color foreground = g2d.getColor();

            g2d.setColor(Color.white);
            g2d.fillRect(0, 0, getWidth(), getHeight());

            g2d.setColor(Colors.highlight);
            // Painting is limited to the visible rows. The count adds 2 to cover partly visible
            // rows at both ends; for example, scrollY = 100 with a 200-pixel pane gives rows 5 to
            // 17.
            int scrollY = scrollPane.getVerticalScrollBar().getValue();
            int firstRow = scrollY / ROW_HEIGHT;
            int paintRows = scrollPane.getHeight() / ROW_HEIGHT + 2;
            int lastRow = firstRow + paintRows;
            // Stripes go on odd rows, starting at firstRow or the next odd row after it, and they
            // fill the whole viewport even below the last document.
            int highlightRow = firstRow;
            if (highlightRow % 2 == 0) {
                highlightRow++;
            }
            for (int i = highlightRow; i < lastRow; i += 2) {
                g2d.fillRect(0, i * ROW_HEIGHT, getWidth(), ROW_HEIGHT);
            }

            if (selection != -1) {
                g2d.setColor(Colors.selection);
                g2d.fillRect(0, selection * ROW_HEIGHT, getWidth(), ROW_HEIGHT);
            }
            // The row range is clamped to the document count only after the stripes, so cell
            // painting never reads past the list.
            lastRow = Math.min(lastRow, documents.size());

            g2d.setColor(foreground);
            for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
                Column c = (Column) i.next();
                Shape clip = g2d.getClip();
                g2d.clipRect(c.x, 0, c.width, getHeight());
                for (int rowIndex = firstRow; rowIndex < lastRow; rowIndex++) {
                    c.paint(g2d, rowIndex * ROW_HEIGHT, documents.get(rowIndex));
                }
                g2d.setClip(clip);
            }

            g2d.setColor(Color.lightGray);
            for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
                Column c = (Column) i.next();
                g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());
            }
            Rendering.pop(graphics);
        }
    }

    TableView tableView = new TableView();
    HeaderView headerView = new HeaderView();

    JScrollPane scrollPane = new JScrollPane(tableView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    JButton cornerButton = new JButton(Images.getImageIcon("tinymenu.png"));

    /**
     * globalFilter is trimmed search text, or null for none; selection is an index into documents,
     * with -1 meaning none; documents is the filtered and sorted list that is shown.
     */
    private String globalFilter = null;
    private int selection = -1;
    private ArrayList<DataTree> documents = new ArrayList<>();

    /**
     * Constructed by Guice with the product and the named document type; the panel stays empty
     * until setData or setDataForSelectionOnly supplies a tree.
     */
    @Inject()
    DocumentLibrary(Product product, @Named("Document") String documentType) {
        this.product = product;
        this.documentType = documentType;
        setLayout(new BorderLayout(0, 0));
        scrollPane.setBorder(null);
        scrollPane.setColumnHeaderView(headerView);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerButton);
        add(scrollPane, BorderLayout.CENTER);

        tableView.addMouseListener(tableMouseAdapter);
        tableView.addMouseMotionListener(tableMouseAdapter);
        tableView.addMouseWheelListener(tableMouseAdapter);

        headerView.addMouseListener(headerMouseAdapter);
        headerView.addMouseMotionListener(headerMouseAdapter);
        headerView.addMouseWheelListener(headerMouseAdapter);

        cornerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                showColumnsPopup(cornerButton, 0, cornerButton.getHeight());
            }
        });
    }

    /**
     * Finds the visible column covering x in the half-open range [x, x + width); it returns null
     * to the right of the last column.
     */
    Column getColumnAt(int x) {
        for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
            Column c = (Column) i.next();
            if (x >= c.x && x < c.x + c.width) return c;
        }
        return null;
    }

    final static Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    final static Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    MouseMultiAdapter headerMouseAdapter = new MouseMultiAdapter() {

        // dragX and initX keep the offset between the press point and the dragged column's left
        // edge, so the column follows the mouse without jumping; button records the pressed button
        // for drag handling.
        int dragX = 0, initX = 0;
        int button = -1;

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only clicks in the title row (y at most 19) sort. Clicking the sort column again
            // reverses the direction, and a new column starts ascending. The current list is
            // re-sorted in place without refiltering, and the previous selection is restored.
            DataTree previousSelection = getSelectedDocumentData();  // the previously selected document
            Column c = getColumnAt(e.getX());
            if (c != null && (e.getY() <= 19)) {
                if (c == sortColumn) {
                    sortForward = !sortForward;
                }
                else {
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
            // Every press ends any open cell edit and drag state.
            button = e.getButton();

            textEditor.setVisible(false);
            dateEditor.setVisible(false);
            choiceEditor.setVisible(false);
            teamEditor.setVisible(false);
            editingDocument = null;
            editingColumn = null;
            movingColumn = null;

            headerView.requestFocus();

            // The popup trigger is checked on both press and release because platforms report it
            // on different events.
            if (e.isPopupTrigger()) {
                showColumnsPopup(headerView, e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            button = -1;

            // The dragged column is reinserted before the first column whose x is greater than its
            // own, or appended at the end, and the new order is laid out and saved.
            if (movingColumn != null) {
                // find new location of column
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
                }

                movingColumn = null;
                layoutColumns();
                saveSortedColumns();
                repaint();
            }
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

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        public void mouseDragged(MouseEvent e) {
            if (button != MouseEvent.BUTTON1) return;

            if (resizingColumn != null) {
                // The new width is the mouse x minus the column's left edge, never below 20; a
                // column at x = 100 with the mouse at 190 becomes 90 wide.
                resizingColumn.width = Math.max(MIN_COLUMN_WIDTH, e.getX() - resizingColumn.x);
                layoutColumns();
                repaint();
            }
            else {
                // A drag that does not start on a resize zone picks up the column under the
                // pointer and moves it.
                if (movingColumn == null) {
                    movingColumn = getColumnAt(e.getX());
                    if (movingColumn == null) return;
                    dragX = e.getX();
                    initX = movingColumn.x;
                }

                // Keeps the grab offset; pressing at 130 on a column at x = 100 gives an offset of
                // 30, so with the mouse at 200 the column's x is 170.
                movingColumn.x = e.getX() - (dragX - initX);
                layoutColumns();
                repaint();
            }
        }

        public void mouseMoved(MouseEvent e) {
            // In the title row, the last 4 pixels before a column's right edge, for example x 77
            // to 80 for a column from 0 to 80, switch to the resize cursor; setting resizingColumn
            // here is what makes the next drag resize instead of move.
            if (e.getY() < 20) {  // TODO: hardcoded numbers...
                for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
                    Column c = (Column) i.next();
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

        public void mouseWheelMoved(MouseWheelEvent e) {
        }
    };

    MouseMultiAdapter tableMouseAdapter = new MouseMultiAdapter() {

        public void mouseClicked(MouseEvent e) {
            // A double click on a selected row opens the properties dialog in Edit mode, unless
            // the library or the license is read-only.
            if (!readOnly && !License.getInstance().isReadonly() && e.getClickCount() == 2 && selection >= 0 && documents != null && documents.size() > 0) {
                NewScoutDialog nsd = new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.Edit);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            textEditor.setVisible(false);
            dateEditor.setVisible(false);
            choiceEditor.setVisible(false);
            teamEditor.setVisible(false);
            editingDocument = null;
            editingColumn = null;

            // Presses below the last row select nothing.
            int row = e.getY() / ROW_HEIGHT;
            if (row < documents.size() && row >= 0) {
                if (selection != row) {
                    setSelectedDocument(documents.get(row));
                }

                if (e.isPopupTrigger()) {
                    showPopup(tableView, e.getX(), e.getY());
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            int row = e.getY() / ROW_HEIGHT;
            if (row < documents.size() && row >= 0) {
                if (selection != row) {
                    setSelectedDocument(documents.get(row));
                }

                if (e.isPopupTrigger()) {
                    showPopup(tableView, e.getX(), e.getY());
                }
                else if (selectionMode) {
                    Column c = getColumnAt(e.getX());
                    if (c != null && c.editor != null && c == checkedColumn) {
                        editingDocument = documents.get(row);
                        editingColumn = c;
                        c.prepareEditor();
                        c.editor.setValue(c.getValue(editingDocument));
                        if (c.editor instanceof Component) {
                            ((Component) c.editor).setBounds(c.x + 1, row * ROW_HEIGHT + 1, c.width - 2, ROW_HEIGHT - 2);
                            ((Component) c.editor).setVisible(true);
                            ((Component) c.editor).validate();
                            ((Component) c.editor).requestFocus();
                        }
                    }
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        // Dragging down the table moves the selection row by row.
        public void mouseDragged(MouseEvent e) {
            int row = e.getY() / ROW_HEIGHT;
            if (row < documents.size() && row >= 0) {
                if (selection != row) {
                    setSelectedDocument(documents.get(row));
                }
            }
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
        }
    };

    private EventListenerList listenerList = new EventListenerList();

    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    /**
     * The listener list stores class and listener pairs, so it is walked two entries at a time
     * from the end; each ItemListener gets a new event carrying the current selection, which may
     * be null.
     */
    public void fireItemSelected() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ItemListener.class) {
                ((ItemListener) listeners[i + 1]).itemStateChanged(new ItemEvent((ItemSelectable) this, ItemEvent.ITEM_STATE_CHANGED, getSelectedDocumentData(), ItemEvent.SELECTED));
            }
        }
    }

    /**
     * Always a one-element array, whose element is null when nothing is selected.
     */
    public Object[] getSelectedObjects() {
        return new Object[]{
            getSelectedDocumentData()
        };
    }

    public DataTree getSelectedDocumentData() {
        // Guards against a stale index left over from a longer list.
        if (selection == -1 || data == null || documents.size() == 0 || selection >= documents.size()) {
            return null;
        }
        return documents.get(selection);
    }

    /**
     * Maps the selected tree to its managed Document through DocumentManager.
     */
    public Document getSelectedDocument() {
        DataTree doc = getSelectedDocumentData();
        return doc == null ? null : Commons.getInstance(DocumentManager.class).getDocument(doc);
    }

    public void setSelectedDocument(DataTree document) {
        // hide stuff that's in edit mode
        textEditor.setVisible(false);
        dateEditor.setVisible(false);
        choiceEditor.setVisible(false);
        teamEditor.setVisible(false);

        // This local shadows the field. A document that is not listed, including null, falls back
        // to the first row whenever the list is not empty.
        int selection = documents.indexOf(document);
        if (selection == -1 && documents.size() > 0) {
            selection = 0;
        }

        if (selection != -1) {
            tableView.scrollRectToVisible(new Rectangle(0, selection * ROW_HEIGHT, tableView.getWidth(), ROW_HEIGHT));
        }
        repaint();

        // The field and the listeners change only when the currently selected document differs
        // from the requested one. Notification is deferred with invokeLater, so listeners run
        // after the current event finishes and read the updated selection.
        if (getSelectedDocumentData() != document) {
            this.selection = selection;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireItemSelected();
                }
            });
        }
    }

    /**
     * Makes a document visible by setting each visible column that excludes it to that document's
     * display value, for example switching a list filter to the document's team. It then rebuilds
     * the list and selects the document.
     */
    public void setFilterAndDocument(DataTree document) {
        boolean change = false;
        DataTree d = document;
        for (Iterator<Column> i = sortedColumns.iterator(); i.hasNext(); ) {
            Column c = (Column) i.next();
            if (!c.include(document)) {
                c.setFilterValue(c.toString(document));
                change = true;
            }
        }
        if (change) {
            // The selection is reset so the rebuild does not try to restore a document that the
            // changed filters may now hide.
            selection = -1;
            rebuildDocumentList();
        }
        setSelectedDocument(d);
    }

    /**
     * Selects the first displayed document in the current filter,
     * or no document when nothing is displayed.
     */
    public void selectFirstVisibleDocument() {
        if (documents.size() == 0) {
            setSelectedDocument(null);
        }
        else {
            setSelectedDocument(documents.get(0));
        }
    }

    /**
     * Returns a snapshot, so later rebuilds do not change the caller's list.
     */
    public ArrayList<DataTree> getDocumentsInFilter() {
        ArrayList<DataTree> copy = new ArrayList<>();
        copy.addAll(documents);
        return copy;
    }

    public int getDocumentsInFilterCount() {
        return this.documents.size();
    }

    /**
     * Writes a "checked" entry into each listed document tree; this is separate from
     * selectedDocumentData, which the selection-mode check-box column uses.
     */
    public void checkAllInFilter() {
        for (Iterator<DataTree> i = documents.iterator(); i.hasNext(); ) {
            DataTree d = i.next();
            d.put("checked", "yes");
        }
        repaint();
    }

    public void uncheckAllInFilter() {
        for (Iterator<DataTree> i = documents.iterator(); i.hasNext(); ) {
            DataTree d = i.next();
            d.put("checked", "no");
        }
        repaint();
    }

    /**
     * Normal browsing mode: the check-box column is off and the checked set is reset to an empty
     * list before the structure is rebuilt.
     */
    public void setData(DataTree newData, boolean readOnly) {
        this.data = newData;
        this.readOnly = readOnly;
        selectionMode = false;
        selectedDocumentData = Collections.emptyList();
        updateStructure();
    }

    /**
     * Selection-only mode is always read-only and starts with an empty, mutable checked list.
     */
    public void setDataForSelectionOnly(DataTree newData) {
        selectionMode = true;
        this.data = newData;
        this.readOnly = true;
        selectedDocumentData = new ArrayList<DataTree>();
        updateStructure();
    }

    /**
     * Columns must exist before the saved layout can look up labels, and the visible set must be
     * known before the saved filters are applied to it; updateView then rebuilds again with those
     * filters and lays out the header.
     */
    public void updateStructure() {
        rebuildColumns();
        loadSortedColumns();
        rebuildDocumentList();
        loadFilterSort();
        updateView();
    }

    public void updateView() {
        rebuildDocumentList();
        layoutColumns();
        repaint();
    }

    /**
     * Every repaint of the panel hides the shared editors, so a selection change or a rebuild also
     * closes any open cell editor.
     */
    public void repaint() {
        try {
            textEditor.setVisible(false);
            dateEditor.setVisible(false);
            choiceEditor.setVisible(false);
            teamEditor.setVisible(false);
        }
        catch (Exception e) {
        }
        super.repaint();
    }

    public void setGlobalSearchString(String string) {
        // Search text is trimmed, and blank text turns the global search off; the setting is saved
        // before the view is refreshed.
        if (string == null || string.trim().length() == 0) {
            globalFilter = null;
        }
        else {
            globalFilter = string.trim();
        }
        saveFilterSort();
        updateView();
    }

    /**
     * Lists every column except the check-box column as a tick item; ticking appends the column at
     * the right end, unticking removes it, and the view is refreshed and the layout saved.
     */
    private void showColumnsPopup(Component comp, int x, int y) {
        JPopupMenu cornerPopupMenu = new JPopupMenu();
        for (Iterator<Column> i = columns.iterator(); i.hasNext(); ) {
            final Column c = i.next();
            if (c == checkedColumn) continue;

            final JCheckBoxMenuItem chk = new JCheckBoxMenuItem(c == checkedColumn ? "Checked" : c.caplabel, sortedColumns.contains(c));
            chk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    if (chk.isSelected() && !sortedColumns.contains(c)) {
                        sortedColumns.add(c);
                    }
                    else {
                        sortedColumns.remove(c);
                    }
                    updateView();
                    saveSortedColumns();
                }
            });
            cornerPopupMenu.add(chk);
        }
        cornerPopupMenu.show(comp, x, y);
    }

    public final void showPopup(Component comp, int x, int y) {
        // No menu appears for read-only libraries or read-only licenses.
        if (readOnly || License.getInstance().isReadonly()) return;
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(copyDocumentAction);
        popupMenu.add(hideDocumentAction);
        popupMenu.addSeparator();
        popupMenu.add(editDocumentAction);
        popupMenu.show(comp, x, y);
    }

    /**
     * Action labels use the configured document name as it stands when the panel is constructed.
     */
    public Action copyDocumentAction = new AbstractAction("Copy " + Commons.getConfigValue("Document")) {
        public void actionPerformed(ActionEvent e) {
            NewScoutDialog dialog = new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.Copy);
        }
    };

    public Action editDocumentAction = new AbstractAction("Edit " + Commons.getConfigValue("Document") + " Properties") {
        public void actionPerformed(ActionEvent e) {
            NewScoutDialog dialog = new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.Edit);
        }
    };

    public Action hideDocumentAction = new AbstractAction("Delete " + Commons.getConfigValue("Document")) {
        public void actionPerformed(ActionEvent e) {
            DataTree doc = getSelectedDocumentData();
            // Deleting only sets "hide" on the document after confirmation; rebuildDocumentList
            // then leaves it out.
            if (doc == null) return;
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "Are you sure you want to delete " + documentType + "'" + doc.getString("scout") + "'?", product.getName(), JOptionPane.YES_NO_OPTION)) {
                doc.put("hide", Boolean.valueOf(true));
                rebuildDocumentList();
            }
        }
    };
    public final JPanel toolbar = new BottomPanel(new Object[]{
            new HoverButton(copyDocumentAction),
            new HoverButton(hideDocumentAction)
    });


    /**
     * Shows the message only when the filtered list is empty, the main frame is visible and
     * DocumentManager holds at least one document, so the filters are what emptied the list; it
     * returns whether the message was shown.
     */
    public boolean promptUserIfFilterResultIsEmpty() {
        boolean userHasBeenPrompted = false;
        if (this.documents.size() == 0
                && ApplicationFrame.getInstance().isVisible()
                && Commons.getInstance(DocumentManager.class).size() != 0) {

            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                FastScoutStrings.getString("filter.returned.empty.result"),
                Commons.getConfigValue("Document"),
                JOptionPane.INFORMATION_MESSAGE);

            userHasBeenPrompted = true;
        }

        return userHasBeenPrompted;
    }
}

/*
 * Shows the current project's plays that belong to this tab and pass the global and column
 * filters, as a table under a two-row header of labels and filter widgets. Two lists drive it:
 * columns holds every available column (the fixed ones plus one per project flex field), and
 * sortedColumns holds the displayed ones in screen order. sortedColumns is saved per project as
 * slot, width and justification. updateStructure rebuilds columns, reloads the saved order and
 * calls updateView, which filters and sorts the plays list, lays out column positions and filter
 * bounds, then repaints. Mouse and key adapters change the selection, sort, move or resize
 * columns, and open one of the shared editors over a cell, which writes back through editingColumn
 * and editingPlay.
 */
package com.wellarel.fastdraw.playlibrary.ui;

import com.wellarel.commons.ui.ColorSquareMenu;
import com.wellarel.commons.ui.ModernToggleButton;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.SeriesSearchComboBoxModel;
import com.wellarel.fastdraw.TeamSearchComboBoxModel;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playbook.IPlaybookComponent;
import com.wellarel.fastdraw.playbook.ui.PlaybookComponent;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.FlatComboBox;
import com.wellarel.fastdraw.util.PlayComparator;
import com.wellarel.fastdraw.util.SearchTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Displays the plays in the active playbook tab as a table.
 *
 *<p> Columns can be shown, hidden, moved, resized and justified; the layout is
 * stored per project in the preferences. Each column may have a filter in the
 * header and an editor that is placed over the clicked cell.
 *
 *<p> Only the rows currently in view are painted.
 */
public class TablePlayLibraryPanel extends PlayLibraryView {
    /**
     * Column labels are read from this bundle once, when each column object is created; the series
     * label is the exception and is looked up on every call.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary");
    /**
     * Fill for every other visible row; TableView paints it before custom play colors and the
     * selection, so those cover it.
     */
    public static final java.awt.Color highlightColor = new java.awt.Color(230, 238, 246);
    /**
     * Fill for the selected row, painted after custom play colors so the selected row always shows
     * this color.
     */
    public static final java.awt.Color selectionColor = new java.awt.Color(184, 207, 229);
    /**
     * Images loaded once for the whole class; the check pair is drawn by the checked column and
     * the sort pair by the header next to the sort column.
     */
    public static java.awt.Image checkedImage = Resources.createImage("images/checked.png");
    public static java.awt.Image uncheckedImage = Resources.createImage("images/unchecked.png");
    public static java.awt.Image sortDescImage = Resources.createImage("images/sort_desc.png");
    public static java.awt.Image sortAscImage = Resources.createImage("images/sort_asc.png");
    /**
     * Lower bound while dragging a column's right edge; dragging to or past the column's own left
     * edge still leaves 20 pixels.
     */
    private static final int MIN_COLUMN_WIDTH = 20;
    /**
     * Starting fonts only; loadFont in the constructor replaces both with the stored family and
     * size, and the font spinners replace them again.
     */
    private java.awt.Font fontPlain = new java.awt.Font(Font.DIALOG, Font.PLAIN, 11);
    private java.awt.Font fontBold = new java.awt.Font(Font.DIALOG, Font.BOLD, 11);
    /**
     * Height of one table row and of each header half; every row is drawn at index * rowHeight, so
     * loadFont and the font listeners recompute it from font metrics.
     */
    private int rowHeight = 18;
    /**
     * Preference keys for the table font; unlike the column layout they carry no project id, so
     * all projects share one font.
     */
    public static final String PLAYLIBRARY_FONTNAME = "playlibrary.fontname";
    public static final String PLAYLIBRARY_FONTSIZE = "playlibrary.fontsize";

    /**
     * Text box used as a column filter; its lowercased text only takes effect when the box fires
     * an action, which copies it into value and rebuilds the view.
     */
    class TextFilter extends SearchTextField {
        /**
         * Lowercased filter text, or null when blank; column include methods read it directly and
         * treat null as passing every play.
         */
        String value = null;
        /**
         * Remembers that the empty-result prompt was already shown for this filter, so typing more
         * characters into an already empty result does not prompt again.
         */
        private boolean userHasBeenPrompted = false;

        TextFilter() {
            super(5, true, false);
            setBorder(null);
            setOpaque(true);
            setBackground(java.awt.Color.white);
            // Firing an action on the box applies the filter.
            addActionListener(ae -> {
                applyFilter();
            });
        }

        /**
         * Example: text "  Kick" stores "  kick", while text of only spaces stores null. The
         * prompt check runs after the play list has been rebuilt by updateView.
         */
        private void applyFilter() {
            String previousValue = value;
            value = getText().toLowerCase();
            if (value.trim().length() == 0) {
                value = null;
            }
            updateView();
            if (isCallNeededToPromptUserIfFilterResultIsEmpty(previousValue, value)) {
                userHasBeenPrompted = promptUserIfFilterResultIsEmpty(false);
            }
        }

        /**
         * Decides whether the user should be told about an empty filter result.
         * Shortening the filter text suppresses the prompt and resets the prompted state.
         */
        private boolean isCallNeededToPromptUserIfFilterResultIsEmpty(String prevValue, String curValue) {
            // Example: going from "abc" to "ab" is a shortening, so no prompt and the flag is
            // reset; a later "abx" may prompt once more. A first filter (previous null) or a
            // change of equal or greater length prompts unless already prompted.
            boolean promptUser = true;
            if (prevValue != null && curValue != null && curValue.length() < prevValue.length()) {
                promptUser = false;
                userHasBeenPrompted = false;
            }
            return promptUser && !userHasBeenPrompted;
        }

        /**
         * Returning the field on each call makes every filter box follow the current plain font,
         * even after the spinners replace fontPlain, without a setFont call.
         */
        public java.awt.Font getFont() {
            return fontPlain;
        }
    }


    /**
     * Editing state shared by all editors: editingColumn and editingPlay name the cell whose
     * editor is open, and each editor listener calls editingColumn.setValue(editingPlay, ...).
     * Both are null when no editor is open.
     */
    Column editingColumn = null;
    /**
     * Column being dragged in the header; while it is set, layoutColumns leaves a gap for it
     * instead of packing it.
     */
    Column movingColumn = null;
    /**
     * Column whose right edge lies under the pointer, set by mouseMoved; a left drag then resizes
     * this column instead of moving one.
     */
    Column resizingColumn = null;
    /**
     * Column whose slot picks the comparator; null makes sort() keep the current order.
     * sortForward flips on repeated clicks on the same header.
     */
    Column sortColumn = null;
    boolean sortForward = true;
    Play editingPlay = null;
    /**
     * Start of a Ctrl- or Shift-click range on the checked column; it is the play whose editor the
     * previous click opened.
     */
    Play rangeStartingPlay = null;

    /**
     * Inline editor for text columns; every document change is written straight through to the
     * play, so there is no separate commit step.
     */
    class TextEditor extends JTextField implements ColumnEditor {

        TextEditor() {
            setBorder(null);
            setOpaque(true);
            setBackground(java.awt.Color.white);

            // All three change kinds push the whole text to the column. While a value is being
            // loaded editingColumn is null, so the call throws and the catch drops it, which keeps
            // loading from writing back.
            getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent evt) {
                    try {
                        editingColumn.setValue(editingPlay, TextEditor.this.getText());
                    }
                    catch (Exception e) {
                    }
                }

                public void removeUpdate(DocumentEvent evt) {
                    try {
                        editingColumn.setValue(editingPlay, TextEditor.this.getText());
                    }
                    catch (Exception e) {
                    }
                }

                public void insertUpdate(DocumentEvent evt) {
                    try {
                        editingColumn.setValue(editingPlay, TextEditor.this.getText());
                    }
                    catch (Exception e) {
                    }
                }
            });
        }

        public Object getValue() {
            return getText();
        }

        /**
         * Expects a String; the columns using this editor pass it the result of toString through
         * the default getValue.
         */
        public void setValue(Object o) {
            setText((String)o);
        }

        public java.awt.Font getFont() {
            return fontPlain;
        }
    }

    /**
     * Drop-down editor shared by the team, series and season columns; each of their getValue
     * methods installs that column's model before the editor is shown.
     */
    class ChoiceEditor extends FlatComboBox implements ColumnEditor {

        ChoiceEditor() {
            setOpaque(true);
            addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED events write back; the DESELECTED event for the old item is
                    // ignored, so one change writes once.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        try {
                            editingColumn.setValue(editingPlay, getSelectedItem());
                        }
                        catch (Exception e1) {
                        }
                    }
                }
            });
        }

        public Object getValue() {
            return getSelectedItem();
        }

        public void setValue(Object o) {
            setSelectedItem(o);
        }

        public java.awt.Font getFont() {
            return fontPlain;
        }
    }

    /**
     * Editor of the checked column; it is not a Component, so nothing is shown, and the toggle
     * happens inside the column's getValue when the cell is clicked.
     */
    class CheckboxEditor implements ColumnEditor {
        CheckboxEditor() {
        }

        public Object getValue() {
            return null;
        }

        public void setValue(Object o) {
        }
    }

    /**
     * Color picker editor; unlike ChoiceEditor it writes back on every item event, and the color
     * column's setValue may offer to recolor the checked plays.
     */
    class ColorEditor extends ColorSquareMenu implements ColumnEditor {

        ColorEditor() {
            setOpaque(true);
            addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent itemEvent) {
                    try {
                        editingColumn.setValue(editingPlay, getColor());
                    }
                    catch (Exception e) {
                    }
                }
            });
        }

        public Object getValue() {
            return getColor();
        }

        public void setValue(Object o) {
            setColor((java.awt.Color)o);
        }
    }

    /**
     * One instance of each editor kind, shared by all columns using it and added once as a child
     * of TableView, so at most one cell of each kind is edited at a time.
     */
    TextEditor textEditor = new TextEditor();
    ChoiceEditor choiceEditor = new ChoiceEditor();
    ColorEditor colorEditor = new ColorEditor();

    /**
     * Justification codes kept in Column.justification and saved as numbers in the stored layout,
     * so changing these values would misread saved layouts.
     */
    public static final byte LEFT = 0;
    public static final byte CENTER = 1;
    public static final byte RIGHT = 2;

    //
    // Column model objects
    //
    abstract class Column {
        /**
         * Identifies the column: negative numbers and 0 for the fixed columns, the flex field's
         * slot for flex columns. The slot picks the sort comparator, keys the saved layout and is
         * passed to getField by FlexColumn.
         */
        int slot;
        /**
         * Left edge in table coordinates, recomputed by layoutColumns except for the column being
         * dragged, whose x follows the pointer.
         */
        int x = 0;
        /**
         * Default width, replaced from the saved layout or by resizing.
         */
        int width = 80;
        byte justification = LEFT;
        String label;
        /**
         * Widget laid out by layoutColumns in the second header row; null for columns without a
         * filter.
         */
        javax.swing.JComponent filter;
        /**
         * Editor placed over a clicked cell; null means cells of this column cannot be edited.
         */
        ColumnEditor editor;

        Column(int slot, String label) {
            this.slot = slot;
            this.label = label;
        }

        /**
         * Returns true if play is filtered in by this column
         */
        abstract boolean include(Play play);

        /**
         * Overriden in column subclasses to give a string value
         */
        abstract String toString(Play play);

        /**
         * The default editor value. Overridden in subclasses for
         * other editor types
         */
        Object getValue(Play p) {
            // Text columns hand their display string to the editor; columns with choice, color or
            // checkbox editors override this.
            return toString(p);
        }

        /**
         * The default model set. Overridden in subclasses
         */
        abstract void setValue(Play p, Object v);

        String getLabel() {
            return label;
        }

        /**
         * Returns the raw text of a text filter even before it is applied; null for the season
         * filter's first entry; for other combo boxes the selected item if it is a label,
         * otherwise null through the caught cast failure.
         */
        Object getFilterValue() {
            if (filter instanceof JTextField)
                return ((JTextField)filter).getText();
            else if (filter instanceof SeasonComboBox)
                return ((SeasonComboBox)filter).getSelectedIndex() == 0 ? null : ((SeasonComboBox)filter).getSelectedItem();
            else {
                try {
                    if (filter instanceof JComboBox)
                        return (LabelSet.Label)((JComboBox)filter).getSelectedItem();
                    else
                        return null;
                }
                catch (Exception e) {
                    return null;
                }
            }
        }

        /**
         * Text filters receive the value's toString; combo boxes receive the value itself, so it
         * has to be an item of the combo model for the selection to change.
         */
        void setFilterValue(Object value) {
            if (filter instanceof JTextField)
                ((JTextField)filter).setText(value.toString());
            else if (filter instanceof JComboBox)
                ((JComboBox)filter).setSelectedItem(value);
        }

        /**
         * Overriden in column subclasses that want to paint something other
         * than a simple string.
         * <br>Text justification is uniformly handled here.
         */
        void paint(java.awt.Graphics2D g, int y, Play p) {
            // Example with width 80 and a 30-pixel text: LEFT draws at x+3, CENTER at x+25, RIGHT
            // at x+48. The baseline is y plus the font's max ascent, and TableView's clip cuts
            // text wider than the column.
            String text = toString(p);
            java.awt.FontMetrics fm = g.getFontMetrics();

            switch (justification) {
            case LEFT:
                g.drawString(text, (x + 3), (y + fm.getMaxAscent()));
                break;

            case CENTER:
                g.drawString(text, (x + (width - fm.stringWidth(text)) / 2), (y + fm.getMaxAscent()));
                break;

            case RIGHT:
                g.drawString(text, (x + width - fm.stringWidth(text) - 2), (y + fm.getMaxAscent()));
                break;
            }
        }
    }

    /**
     * Frame count column with no editor: a filter of 3 passes only plays with exactly three used
     * frames, not 13 or 30.
     */
    Column usedCountColumn = new Column(-7,
            resourceBundle.getString("frames"))
        {
            {
                filter = new TextFilter();
            }

            boolean include(Play p) {
                if (((TextFilter)filter).value == null)
                    return true;

                // The stored value was lowercased but not trimmed, so it is trimmed here and " 3 "
                // still matches a count of 3.
                return this.toString(p).equals(((TextFilter)filter).value.trim());
            }

            String toString(Play p) {
                return String.valueOf(p.getUsedFrameCount());
            }

            void setValue(Play p, Object v) {
            }
        };

    /**
     * Name column, slot -1: case-insensitive substring filter and the shared text editor.
     */
    Column nameColumn = new Column(-1, resourceBundle.getString("play.name"))
        {
            {
                filter = new TextFilter();
                editor = textEditor;
            }

            boolean include(Play p) {
                if (((TextFilter)filter).value == null)
                    return true;

                // value is already lowercase, so only the name is lowered here; "kick" matches
                // "Kickoff Left".
                return p.getName().toLowerCase().indexOf(((TextFilter)filter).value) != -1;
            }

            String toString(Play p) {
                return p.getName();
            }

            javax.swing.JComponent getFilter() {
                return this.filter;
            }

            // The play is registered with the current play editor's restore manager before it
            // changes, then the editor fields and the playbook are refreshed; the text editor
            // triggers this on every keystroke.
            void setValue(Play p, Object v) {
                FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(p);
                p.setName((String)v);
                FastDrawController.currentPlayEditor().updateFields();
                FastDrawController.currentPlaybookEditor().repaint();
            }
        };

    /**
     * Notes column, slot 0, filtered and edited in the same way as the name column.
     */
    Column notesColumn = new Column(0, resourceBundle.getString("play.notes"))
        {
            {
                filter = new TextFilter();
                editor = textEditor;
            }

            boolean include(Play p) {
                if (((TextFilter)filter).value == null)
                    return true;

                return p.getNotes().toLowerCase().indexOf(((TextFilter)filter).value) != -1;
            }

            String toString(Play p) {
                return p.getNotes();
            }

            void setValue(Play p, Object v) {
                FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(p);
                p.setNotes((String)v);
                FastDrawController.currentPlayEditor().updateFields();
                FastDrawController.currentPlaybookEditor().repaint();
            }
        };

    /**
     * Team column: the filter and the editor use separate model instances, so choosing a team in a
     * cell editor does not change the filter.
     */
    Column teamColumn = new Column(-4, resourceBundle.getString("team1"))
        {
            TeamSearchComboBoxModel model;

            {
                filter = new FlatComboBox(new TeamSearchComboBoxModel(TablePlayLibraryPanel.this, true))
                    {
                        public java.awt.Font getFont() {
                            return fontBold;
                        }
                    };
                editor = choiceEditor;
                model = new TeamSearchComboBoxModel(null, false);
            }

            boolean include(Play p) {
                // Index 0 of the filter passes every play; any other entry passes only plays whose
                // team is that same object, compared by identity.
                if (((FlatComboBox)filter).getSelectedIndex() == 0)
                    return true;

                return p.getTeam() == ((FlatComboBox)filter).getSelectedItem();
            }

            String toString(Play p) {
                return p.getTeam().getText();
            }

            // Runs when a team cell is opened: refreshes the editor model, preselects the play's
            // team and installs the model in the shared choice editor, replacing any model another
            // column left there.
            Object getValue(Play p) {
                model.fireContentsChanged();
                model.setSelectedItem(p.getTeam());
                choiceEditor.setModel(model);
                return p.getTeam();
            }

            void setValue(Play p, Object v) {
                FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(p);
                p.setTeam((LabelSet.Label)v);
                p.setModified();
                FastDrawController.currentPlaybookEditor().repaint();
            }

            // Allows the filter value to be given as a team name
            void setFilterValue(Object value) {
                if (value instanceof String) {
                    // setFilterToPlay passes the team's display text here, which this lookup turns
                    // back into a label of the project's team set.
                    value = Project.getCurrent().getTeamSet().getByText((String)value);
                }
                super.setFilterValue(value);
            }
        };

    /**
     * Series column, built like the team column with its own filter and editor models.
     */
    Column seriesColumn = new Column(-5, resourceBundle.getString("series"))
        {
            SeriesSearchComboBoxModel model;

            {
                filter = new FlatComboBox(new SeriesSearchComboBoxModel(TablePlayLibraryPanel.this, true))
                    {
                        public java.awt.Font getFont() {
                            return fontBold;
                        }
                    };
                editor = choiceEditor;
                model = new SeriesSearchComboBoxModel(null, false);
            }

            boolean include(Play p) {
                if (((FlatComboBox)filter).getSelectedIndex() == 0)
                    return true;

                return p.getSeries() == ((FlatComboBox)filter).getSelectedItem();
            }

            String toString(Play p) {
                return p.getSeries().getText();
            }

            // The header label comes from the current sport module on every call; if that lookup
            // throws, the bundle's series text is used.
            String getLabel() {
                try {
                    return SportModule.getCurrent().getSeriesText();
                }
                catch (Exception e) {
                }
                return resourceBundle.getString("series");
            }

            Object getValue(Play p) {
                model.fireContentsChanged();
                model.setSelectedItem(p.getSeries());
                choiceEditor.setModel(model);
                return p.getSeries();
            }

            void setValue(Play p, Object v) {
                FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(p);
                p.setSeries((LabelSet.Label)v);
                p.setModified();
                FastDrawController.currentPlaybookEditor().repaint();
            }

            // Allows the filter value to be given as a series name
            void setFilterValue(Object value) {
                // Series names are looked up in the project's series set.
                if (value instanceof String) {
                    value = Project.getCurrent().getSeriesSet().getByText((String)value);
                }
                super.setFilterValue(value);
            }
        };

    /**
     * Season column: the filter has its own item listener, so picking a season re-filters at once
     * and prompts on an empty result.
     */
    Column seasonColumn = new Column(-8, resourceBundle.getString("season1"))
        {
            ComboBoxModel model;

            {
                filter = new SeasonComboBox(true)
                    {
                        public java.awt.Font getFont() {
                            return fontBold;
                        }
                    };
                ((JComboBox)filter).addItemListener(new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                updateView();
                                promptUserIfFilterResultIsEmpty(false);
                            }
                        }
                    });
                editor = choiceEditor;
                // The editor's model is taken once from a separate SeasonComboBox instance and
                // kept for the life of the panel.
                model = (new SeasonComboBox(false)).getModel();
            }

            boolean include(Play p) {
                // Index 0 passes every play; other entries compare the selected year with the
                // play's season as ints.
                if (((SeasonComboBox)filter).getSelectedIndex() == 0)
                    return true;

                return p.getSeason() == ((SeasonComboBox)filter).getSelectedYear();
            }

            String toString(Play p) {
                return SeasonComboBox.getLabel(p.getSeason());
            }

            // The editor holds season labels rather than years; setValue turns the chosen label
            // back into a year with SeasonComboBox.getYear.
            Object getValue(Play p) {
                choiceEditor.setModel(model);
                String label = SeasonComboBox.getLabel(p.getSeason());
                choiceEditor.setSelectedItem(label);
                return label;
            }

            void setValue(Play p, Object s) {
                FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(p);
                p.setSeason(SeasonComboBox.getYear((String)s));
                p.setModified();
            }
        };

    /**
     * Checked column with a narrow width of 25; its empty label leaves the header text blank and
     * keeps it out of the export, and the columns popup shows the bundle's "checked" text for it
     * instead.
     */
    Column checkedColumn = new Column(-6, "")
        {
            {
                width = 25;
                editor = new CheckboxEditor();
            }

            boolean include(Play p) {
                return true;
            }

            String toString(Play p) {
                return p.checked ? "YES" : "NO";
            }

            void paint(java.awt.Graphics2D g, int y, Play p) {
                // Image left edge at x+4; vertical offset (rowHeight - 9) / 2, e.g. 4 for 18-pixel
                // rows.
                g.drawImage(p.checked ? checkedImage : uncheckedImage, x + 4, y + (rowHeight - 9) / 2, null);
            }

            /**
             * Toggles this play, or with a range start, sets this and all plays between, inclusive
             */
            Object getValue(Play p) {
                // Example: plays A to E, range start B, click on unchecked D: value is true and B,
                // C and D become checked. Clicking B with start D swaps the bounds and covers the
                // same rows.
                if (rangeStartingPlay != null) {
                    boolean value = !p.checked;
                    int start = plays.indexOf(rangeStartingPlay);
                    int end = plays.indexOf(p);
                    // indexOf returns -1 for a start play that is no longer in the list. The range
                    // then covers only the clicked play.
                    if (start < 0)
                        start = end;
                    if (end < start) {
                        int hold = end;
                        end = start;
                        start = hold;
                    }

                    for (int i = start; i <= end; i++) {
                        plays.get(i).checked = value;
                    }
                } else {
                    p.checked = !p.checked;
                }

                // Repaints only the table component, so the panel's repaint override, which hides
                // editors, is not involved.
                tableView.repaint();
                return null;
            }

            void setValue(Play p, Object v) {
            }
        };

    /**
     * One column per project flex field, reading and writing the play's text at the field's slot;
     * filtered and edited like the name column.
     */
    class FlexColumn extends Column {
        FlexColumn(FlexField f) {
            super(f.getSlot(), f.getLabel());
            filter = new TextFilter();
            editor = textEditor;
        }

        boolean include(Play p) {
            if (((TextFilter)filter).value == null)
                return true;

            return p.getField(slot).toLowerCase().indexOf(((TextFilter)filter).value) != -1;
        }

        String toString(Play p) {
            return p.getField(slot);
        }

        void setValue(Play p, Object v) {
            FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(p);
            p.setField((String)v, slot);
            FastDrawController.currentPlayEditor().updateFields();
            FastDrawController.currentPlaybookEditor().repaint();
        }
    }

    /**
     * Short date style of the default locale, shared by both date columns.
     */
    private static DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    /**
     * Creation date column with no filter and no editor, so its filter cell stays empty and clicks
     * never edit it.
     */
    Column createdColumn = new Column(-2, resourceBundle.getString("created"))
        {
            {
                filter = null;
                editor = null;
            }

            /**
             * Formats the creation date
             */
            String toString(Play p) {
                return dateFormat.format(p.getCreated());
            }

            boolean include(Play p) {
                return true;
            }

            void setValue(Play p, Object v) {
            }
        };

    /**
     * Same as the creation column, for the last modification date.
     */
    Column modifiedColumn = new Column(-3, resourceBundle.getString("modified"))
        {
            {
                filter = null;
                editor = null;
            }

            /**
             * Formats the modification date
             */
            String toString(Play p) {
                return dateFormat.format(p.getModified());
            }

            boolean include(Play p) {
                return true;
            }

            void setValue(Play p, Object v) {
            }
        };

    /**
     * Color column: paints nothing itself, because TableView fills the whole row with the play's
     * color; its cell only opens the color editor.
     */
    Column colorColumn = new Column(-9, resourceBundle.getString("color"))
        {
            {
                width = 25;
                filter = null;
                editor = colorEditor;
            }

            boolean include(Play p) {
                return true;
            }

            void paint(java.awt.Graphics2D g, int y, Play p) {
            }

            String toString(Play p) {
                // Hex of the ARGB value including alpha, so opaque white gives "ffffffff".
                return Integer.toHexString(p.getColor().getRGB());
            }

            Object getValue(Play p) {
                return p.getColor();
            }

            void setValue(Play p, Object v) {
                // offer to apply the color to all checked plays
                if (arePlaysChecked() && 0 == javax.swing.JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("do.you.want.to.set.the.row.color.for.all.checked.plays"),
                            com.wellarel.commons.Commons.getAppName(),
                            javax.swing.JOptionPane.YES_NO_OPTION)) {
                    // Answer 0 is the Yes button of this dialog. Then every checked play gets the
                    // color, and the edited play changes only if it is itself checked; otherwise
                    // only the edited play changes.
                    for (Play p1 : getCheckedPlays()) {
                        p1.setColor((java.awt.Color)v);
                        p1.setModified();
                    }
                } else {
                    p.setColor((java.awt.Color)v);
                    p.setModified();
                }

                // Repainting the panel also hides the open color editor, through the repaint
                // override.
                repaint();
            }
        };

    //
    // Column sets
    //
    private final ArrayList<Column> columns = new ArrayList<Column>();
    /**
     * columns holds every available column and sortedColumns the displayed subset in screen order;
     * only sortedColumns drives painting, filtering, hit testing, export and the saved layout.
     */
    private final ArrayList<Column> sortedColumns = new ArrayList<Column>();

    /**
     * Removing every header child makes layoutColumns add the current filters again. With no
     * project, columns stays empty.
     */
    private void rebuildColumns() {
        columns.clear();
        headerView.removeAll();

        if (Project.getCurrent() == null) {
            return;
        }

        // This order sets the rows of the columns popup, not the display order.
        columns.add(checkedColumn);
        columns.add(teamColumn);
        columns.add(seriesColumn);
        columns.add(nameColumn);
        columns.add(notesColumn);
        columns.add(seasonColumn);
        columns.add(usedCountColumn);
        columns.add(createdColumn);
        columns.add(modifiedColumn);
        columns.add(colorColumn);

        ArrayList<FlexField> flexfields = Project.getCurrent().flexfields;

        for (FlexField f : flexfields)
            columns.add(new FlexColumn(f));
    }

    /**
     * Linear search by slot returning the first match, or null for a slot no current column has.
     */
    private Column getColumn(int slot) {
        for (Column c : columns)
            if (c.slot == slot)
                return c;

        return null;
    }

    private void saveSortedColumns() {
        if (Project.getCurrent() == null)
            return;

        // One line per displayed column: slot, width and justification separated by spaces, e.g.
        // "-6 25 0\n-1 120 1\n". The key includes the project UUID, so each project keeps its own
        // layout.
        StringBuffer sb = new StringBuffer();
        for (Column c : sortedColumns) {
            sb.append(c.slot).append(' ').append(c.width).append(' ').append(c.justification).append('\n');
        }

        Preferences prefs = ProgramSettings.getPreferences(this.getClass());
        prefs.put("playlibrary.sortedColumns." + Project.getCurrent().getUUID(), sb.toString());
        try {
            prefs.flush();
        }
        catch (Exception e) {
        }
    }

    private void loadSortedColumns() {
        sortedColumns.clear();
        try {
            Preferences prefs = ProgramSettings.getPreferences(this.getClass());
            // With no saved value the tokenizer receives null and throws; the catch below leaves
            // the list empty so the defaults apply.
            java.util.StringTokenizer lines = new java.util.StringTokenizer(prefs.get("playlibrary.sortedColumns." + Project.getCurrent().getUUID(), null), "\n", false);
            while (lines.hasMoreTokens()) {
                java.util.StringTokenizer words = new java.util.StringTokenizer(lines.nextToken(), " ", false);
                while (words.hasMoreTokens()) {
                    // Tokens are read as triples; a width or justification that does not parse
                    // keeps the column's current value, and the column is still added.
                    Column c = getColumn(Integer.parseInt(words.nextToken()));
                    if (c == null) continue;
                    try {
                        c.width = Integer.parseInt(words.nextToken());
                    }
                    catch (Exception e) {
                    }
                    try {
                        c.justification = (byte)Integer.parseInt(words.nextToken());
                    }
                    catch (Exception e) {
                    }
                    sortedColumns.add(c);
                }
            }
        }
        catch (Exception e) {
        }

        // Default layout when nothing usable was stored: checked, season, team, series and name.
        if (sortedColumns.size() == 0) {
            sortedColumns.add(checkedColumn);
            sortedColumns.add(seasonColumn);
            sortedColumns.add(teamColumn);
            sortedColumns.add(seriesColumn);
            sortedColumns.add(nameColumn);
        }
    }

    private void layoutColumns() {
        int x = 0;

        // Example with widths 25, 80, 80 and the middle column dragged to x=10: the first column
        // would end at 25, not before 10, so it moves to 80, and the third moves to 105. Dragged
        // to 130 instead, the others pack to 0 and 25. Once a column is pushed right, all later
        // ones are too, since x only grows.
        if (movingColumn != null) {
            for (Column c : sortedColumns) {
                if (c == movingColumn)
                    continue;

                if (x + c.width < movingColumn.x) {
                    c.x = x;
                    x += c.width;
                } else {
                    c.x = x + movingColumn.width;
                    x += c.width;
                }
            }
        } else {
            for (Column c : sortedColumns) {
                c.x = x;
                x += c.width;
            }
        }

        int filterCount = 0;
        // Filters are kept in the header's child list in display order; one is inserted only when
        // the child at its index is a different component, so an unchanged layout adds nothing.
        for (Column c : sortedColumns) {
            if (c.filter != null) {
                if (headerView.getComponentCount() <= filterCount || headerView.getComponent(filterCount) != c.filter)
                {
                    headerView.add(c.filter, filterCount);
                }
                filterCount++;
                // Filters sit in the second header row, one pixel inside each column edge; with
                // 18-pixel rows that is y=21 with height 19.
                c.filter.setBounds(c.x + 1, rowHeight + 3, c.width - 2, rowHeight + 1);
            }
        }

        // Re-adding the dragged column's filter at index 0 makes it the child Swing paints last,
        // so it stays on top of the filters it crosses.
        if (movingColumn != null && movingColumn.filter != null) {
            headerView.add(movingColumn.filter, 0);
        }

        // Header and table sizes follow the column positions, so both are invalidated and the
        // scroll pane is laid out again.
        headerView.invalidate();
        tableView.invalidate();
        scrollPane.validate();
    }

    /**
     * Indicates if a play should appear in the table view.
     * Evaluates against column filters.
     */
    public boolean isPlayInColumnFilter(Play p) {
        // Only displayed columns take part; a hidden column's filter excludes nothing, even if it
        // still holds a value.
        for (Column c : sortedColumns) {
            if (!c.include(p))
                return false;
        }

        return true;
    }

    /**
     * Rebuilds the play list from the current project
     */
    private void rebuildPlayList() {
        Play previousSelection = getSelectedPlay();

        // Plays not in this tab or removed by a filter lose their check mark, so after a rebuild
        // only listed plays remain checked.
        plays.clear();
        Project currentProject = Project.getCurrent();
        if (currentProject != null) {
            for (Play p : currentProject.getPlays()) {
                if (isPlayInTab(p)) {
                    if (isPlayInGlobalFilter(p) && isPlayInColumnFilter(p)) {
                        plays.add(p);
                        continue;
                    }
                }
                p.checked = false;
            }
        }

        // sort restores the selection itself; the check below also covers the case where there is
        // no sort column.
        sort();

        if (plays.contains(previousSelection)) {
            doSetSelectedPlay(previousSelection);
        } else {
            selectFirstVisiblePlay();
        }
    }

    /**
     * Builds a descriptive statement of a filter state
     */
    public String getFilterDescription() {
        StringBuilder sb = new StringBuilder();

        // Parts are joined with the bundle's and3 text, each built from the column label, the
        // bundle's "is" text and the filter value. Null and empty filter values are skipped, and
        // null is returned when nothing is filtered.
        if (getGlobalFilter() != null) {
            sb.append(java.text.MessageFormat.format(resourceBundle.getString("play.contains"), getGlobalFilter()));
        }

        for (Column c : sortedColumns) {
            if (c.getFilterValue() == null || "".equals(c.getFilterValue()))
                continue;
            if (sb.length() > 0)
                sb.append(resourceBundle.getString("and3"));
            sb.append(c.getLabel()).append(resourceBundle.getString("is")).append(c.getFilterValue());
        }

        if (sb.length() > 0)
            return sb.toString();

        return null;
    }


    //
    // The header gradient is a function of the row height
    //
    final GradientPaint headerGradient = new GradientPaint(0, 0, java.awt.Color.white, 0, rowHeight + 3, java.awt.Color.lightGray);

    /**
     * Paints the column headers
     */
    class HeaderView extends JComponent {
        /**
         * Null layout: filter positions come only from layoutColumns.
         */
        HeaderView() {
            setLayout(null);
        }

        public java.awt.Font getFont() {
            return fontBold;
        }

        /**
         * Returns a width reaching the right edge of the last displayed column,
         * or a fallback width if there is none
         */
        public Dimension getPreferredSize() {
            // The last displayed column gives the width because layoutColumns places columns left
            // to right; with no columns get throws and the 100-pixel fallback is used. Height 2 *
            // rowHeight + 5 holds the label row, the filter row and two underlines, 41 pixels for
            // 18-pixel rows.
            try {
                Column last = sortedColumns.get(sortedColumns.size() - 1);
                return new Dimension(last.x + last.width, 2 * rowHeight + 5);
            }
            catch (Exception e) {
                return new Dimension(100, 2 * rowHeight + 5);
            }
        }

        protected void paintComponent(java.awt.Graphics graphics) {
            java.awt.Graphics2D g2d = (java.awt.Graphics2D)graphics;
            Rendering.push(g2d, Rendering.normalRenderingHints);

            java.awt.Color foreground = g2d.getColor();

            // The gradient fills only the label row, 0 to rowHeight + 3; the filter row below is
            // covered by the filter widgets.
            g2d.setPaint(headerGradient);
            g2d.fillRect(0, 0, getWidth(), rowHeight + 3);

            g2d.setColor(foreground);
            for (Column c : sortedColumns) {
                // Clipping each label to its column stops long labels from running into the next
                // column.
                java.awt.Shape clip = g2d.getClip();
                g2d.clipRect(c.x, 0, c.width, getHeight());
                g2d.drawString(c.getLabel(), c.x + 3, rowHeight - 4);
                g2d.setClip(clip);
            }

            // underline
            g2d.setColor(java.awt.Color.gray);
            g2d.drawLine(0, rowHeight + 2, getWidth(), rowHeight + 2);

            // second underline
            g2d.setColor(java.awt.Color.darkGray);
            // Second underline at 2 * rowHeight + 4, the last pixel row of the preferred height.
            g2d.drawLine(0, 2 * rowHeight + 4, getWidth(), 2 * rowHeight + 4);

            // column separators
            g2d.setColor(java.awt.Color.lightGray);
            for (Column c : sortedColumns) {
                g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());
            }

            // sort indicator
            if (sortColumn != null) {
                // Arrow drawn 12 pixels left of the sort column's right edge and 3 pixels from the
                // top.
                g2d.drawImage(
                    sortForward ? TablePlayLibraryPanel.sortAscImage : sortDescImage,
                    sortColumn.x + sortColumn.width - 12,
                    3,
                    null);
            }

            Rendering.pop(g2d);
        }
    }

    class TableView extends JComponent implements com.wellarel.commons.ui.DragAndDropPaintable {
        private static final int ICON_MARGIN = 4;

        /**
         * Editors are children of the table under a null layout; mouseReleased sets their bounds
         * over the clicked cell and shows one of them.
         */
        TableView() {
            setLayout(null);
            add(textEditor);
            add(choiceEditor);
            add(colorEditor);
            textEditor.setVisible(false);
            choiceEditor.setVisible(false);
            colorEditor.setVisible(false);
        }

        /**
         * Drag image: the selected play's thumbnail strip, with the name in bold and then team and
         * series on the following lines, all starting 4 pixels after the strip.
         */
        public void paintDragImage(java.awt.Graphics2D g) {
            java.awt.Font boldFont = getFont().deriveFont(java.awt.Font.BOLD);
            java.awt.FontMetrics fm = getFontMetrics(boldFont);

            if (getSelectedPlay() != null) {
                Play play = getSelectedPlay();
                Icon strip = play.getThumbnailStrip();
                strip.paintIcon(this, g, 0, 0);

                g.setColor(java.awt.Color.black);

                g.setFont(boldFont);
                g.drawString(play.getName(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent());
                g.setFont(getFont());
                g.drawString(play.getTeam().toString(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent() + fm.getHeight());
                g.drawString(play.getSeries().toString(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent() + 2 * fm.getHeight());
            }
        }

        public Dimension getDragImageSize() {
            java.awt.Font boldFont = getFont().deriveFont(java.awt.Font.BOLD);
            java.awt.FontMetrics fm = getFontMetrics(boldFont);

            // Width is the widest of the three text lines plus strip and margin; height follows
            // the strip only. With nothing selected the size stays 0 by 0.
            Dimension d = new Dimension();

            if (getSelectedPlay() != null) {
                Play play = getSelectedPlay();
                Icon strip = play.getThumbnailStrip();
                d.height = strip.getIconHeight() + 3;
                d.width = Math.max(d.width, fm.stringWidth(play.getName()) + strip.getIconWidth() + ICON_MARGIN);
                d.width = Math.max(d.width, fm.stringWidth(play.getTeam().toString()) + strip.getIconWidth() + ICON_MARGIN);
                d.width = Math.max(d.width, fm.stringWidth(play.getSeries().toString()) + strip.getIconWidth() + ICON_MARGIN);
            }
            return d;
        }

        /**
         * Returns a width reaching the right edge of the last displayed column,
         * or a fallback width if there is none
         */
        public Dimension getPreferredSize() {
            try {
                Column last = sortedColumns.get(sortedColumns.size() - 1);
                // One row per listed play, so the vertical scroll range follows plays.size().
                return new Dimension(last.x + last.width, plays.size() * rowHeight);
            }
            catch (Exception e) {
                return new Dimension(100, plays.size() * rowHeight);
            }
        }

        public java.awt.Font getFont() {
            return fontPlain;
        }

        protected void paintComponent(java.awt.Graphics graphics) {
            java.awt.Graphics2D g2d = (java.awt.Graphics2D)graphics;
            Rendering.push(g2d, Rendering.normalRenderingHints);
            java.awt.Color foreground = g2d.getColor();

            g2d.setColor(java.awt.Color.white);
            g2d.fillRect(0, 0, getWidth(), getHeight());

            // alternate rows
            g2d.setColor(highlightColor);
            // Only visible rows are painted. Example: scrolled to 95 with 18-pixel rows and a
            // 200-pixel viewport, firstRow is 5 and rows 5 to 17 are painted; the 2 extra rows
            // cover partial rows at the top and bottom.
            int scrollY = scrollPane.getVerticalScrollBar().getValue();
            int firstRow = scrollY / rowHeight;
            int paintRows = (scrollPane.getHeight() / rowHeight) + 2;
            int lastRow = firstRow + paintRows;

            // Stripes go on odd row indices, so an even firstRow is moved to the next odd row.
            // Stripes also fill rows past the last play, so empty space below the list stays
            // striped.
            int highlightRow = firstRow;
            if (highlightRow % 2 == 0)
                highlightRow++;

            for (int i = highlightRow; i < lastRow; i += 2) {
                g2d.fillRect(0, i * rowHeight, getWidth(), rowHeight);
            }

            // Clamped after the stripes so the play loops below never index past the list.
            lastRow = Math.min(lastRow, plays.size());

            // custom rows
            for (int i = firstRow; i < lastRow; i++) {
                // A play colored anything but white covers the stripe of its row.
                if (!plays.get(i).getColor().equals(java.awt.Color.white)) {
                    g2d.setColor(plays.get(i).getColor());
                    g2d.fillRect(0, i * rowHeight, getWidth(), rowHeight);
                }
            }

            // selection
            if (selection != -1) {
                // Selection is filled over stripes and play colors.
                g2d.setColor(selectionColor);
                g2d.fillRect(0, selection * rowHeight, getWidth(), rowHeight);
            }

            // print columns
            for (Column c : sortedColumns) {
                // Each column paints its visible cells clipped to its own width, so overflowing
                // text is cut.
                java.awt.Shape clip = g2d.getClip();
                g2d.clipRect(c.x, 0, c.width, getHeight());

                g2d.setColor(foreground);

                for (int i = firstRow; i < lastRow; i++) {
                    c.paint(g2d, i * rowHeight, plays.get(i));
                }

                g2d.setClip(clip);
            }


            // column seps
            g2d.setColor(java.awt.Color.lightGray);
            for (Column c : sortedColumns) {
                g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());
            }

            Rendering.pop(g2d);

            // The watermark is drawn after the graphics state is restored.
            drawWatermark(graphics);
        }
    }


    //
    // The list style drawing container
    //
    TableView tableView = new TableView();

    HeaderView headerView = new HeaderView();

    //
    // Scroll pane
    //
    JScrollPane scrollPane = new JScrollPane(tableView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    /**
     * Button in the scroll pane's upper-right corner that opens the columns popup.
     */
    JButton cornerButton = new JButton(Resources.createImageIcon("images/tinymenu.png"));

    //
    // Current selection value
    //
    private int selection = -1;
    /**
     * plays holds the listed plays in display order, rebuilt by rebuildPlayList; selection is an
     * index into it, -1 when nothing is selected.
     */
    private ArrayList<Play> plays = new ArrayList<Play>();
    PlayEditor playEditor;
    IPlaybookComponent playbookComponent;
    /**
     * When false, table clicks never open text, choice or color editors and the play popup is not
     * shown; the checked column still toggles.
     */
    private boolean editable;


    /**
     * Constructs an empty play library
     */
    public TablePlayLibraryPanel(IPlayLibraryPanel parent, PlayEditor playEditor, PlaybookComponent playbookComponent, boolean editable)
    {
        super(parent);

        this.playEditor = playEditor;
        this.playbookComponent = playbookComponent;
        this.editable = editable;

        setLayout(new BorderLayout(0, 0));
        // Font and row height are loaded before any layout, so the first row positions already use
        // the stored font.
        loadFont();
        // The header is the scroll pane's column header, so it scrolls horizontally with the
        // table.
        scrollPane.setColumnHeaderView(headerView);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerButton);
        add(scrollPane, BorderLayout.CENTER);


        //
        // Add listeners
        //
        tableView.addKeyListener(tableKeyAdapter);
        tableView.addMouseListener(tableMouseAdapter);
        tableView.addMouseMotionListener(tableMouseAdapter);
        tableView.addMouseWheelListener(tableMouseAdapter);
        headerView.addMouseListener(headerMouseAdapter);
        headerView.addMouseMotionListener(headerMouseAdapter);
        headerView.addMouseWheelListener(headerMouseAdapter);
        cornerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // The popup opens just below the corner button.
                    showColumnsPopup(cornerButton, 0, cornerButton.getHeight());
                }
            });

        //
        // Drag and drop
        //
        if (playbookComponent != null) {
            // Drag and drop is only set up when a playbook component is given; otherwise dndAction
            // stays null and the mouse handlers check for that.
            dndAction = new com.wellarel.commons.ui.DragAndDropAction(tableView, playbookComponent) {
                    protected void componentDropped(JComponent dropTarget,
                        int dragX, int dragY,
                        int dropX, int dropY)
                    {
                        Play draggedPlay = getSelectedPlay();

                        // The selected play is handed to the playbook at the drop y, the playbook
                        // editor is updated and scrolled to it, and it is selected here again.
                        playbookComponent.dropPlay(draggedPlay, dropY);
                        FastDrawController.currentPlaybookEditor().update();
                        FastDrawController.currentPlaybookEditor().scrollTo(draggedPlay);

                        doSetSelectedPlay(draggedPlay);
                        draggedPlay = null;
                    }

                    protected void componentDragged(JComponent dropTarget,
                        int dragX, int dragY,
                        int dropX, int dropY)
                    {
                        // Notifications with an unchanged y are skipped, so the playbook only
                        // receives setDragY when the drop position moves.
                        if (lastDropY == dropY)
                            return;

                        lastDropY = dropY;
                        playbookComponent.setDragY(dropY);
                    }

                    protected void componentDraggedOffTarget() {
                        FastDrawController.currentPlaybookEditor().getPlaybookComponent().cancelDrag();
                    }

                    protected void dragAbandoned() {
                        FastDrawController.currentPlaybookEditor().getPlaybookComponent().cancelDrag();
                    }

                    public boolean isActive() {
                        return FastDrawController.getUI().isPlaybookEditorShowing();
                    }
                };
            dndAction.setNotifyDropTargetDuringDrag(true);
            dndAction.setDragOnMousePress(false);
        }
    }

    /**
     * Returns the displayed column at the given x position, or null if there is none
     */
    Column getColumnAt(int x) {
        // Half-open test: a column covers x to x + width - 1, so the separator pixel belongs to
        // the next column. Returns null right of the last column.
        for (Column c : sortedColumns) {
            if (x >= c.x && x < c.x + c.width) {
                return c;
            }
        }

        return null;
    }

    /**
     * Writes the data in the current filter and selection state
     * in tab separated format to a file.
     */
    public void saveToFile() {
        // isFirst decides whether a tab goes before the next field.
        boolean isFirst = true;
        boolean checkedOnly = false;
        boolean includeFrameDescription = false;

        if (arePlaysChecked()) {
            // Yes exports checked plays only, Cancel aborts, and No or closing the dialog exports
            // all listed plays.
            switch (javax.swing.JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                        resourceBundle.getString("save.data.for.checked.plays.only"), "FastDraw", javax.swing.JOptionPane.YES_NO_CANCEL_OPTION)) {
            case javax.swing.JOptionPane.YES_OPTION:
                checkedOnly = true;
                break;

            case javax.swing.JOptionPane.CANCEL_OPTION:
                return;
            }
        }

        // Yes adds a trailing field with the first used frame's description as plain text.
        includeFrameDescription =
            javax.swing.JOptionPane.YES_OPTION ==
            javax.swing.JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("include.first.frame.description"),
                    "FastDraw",
                    javax.swing.JOptionPane.YES_NO_OPTION);

        java.awt.FileDialog fd = new java.awt.FileDialog(FastDrawController.getUI().getFrame(),
                resourceBundle.getString("save.to"),
                java.awt.FileDialog.SAVE);
        // Starts in the user's home directory with a default name built from the bundle text; the
        // filename filter offers only .txt files.
        fd.setDirectory(com.install4j.api.Util.getUserHome());
        fd.setFile(String.format("%s.txt", com.wellarel.fastdraw.print.engine.FastDrawPrinter.filenameSafe(resourceBundle.getString("fastdraw.plays"))));
        fd.setFilenameFilter(new java.io.FilenameFilter() {
                public boolean accept(java.io.File dir, String name) {
                    return name.toLowerCase().endsWith(".txt");
                }
            });
        fd.setVisible(true);

        if (fd.getFile() != null) {
            try {
                java.io.File file = new java.io.File(fd.getDirectory(), fd.getFile());
                java.io.FileOutputStream fos = new java.io.FileOutputStream(file);
                java.io.PrintStream out = new java.io.PrintStream(fos);

                // The open editor is hidden and editing cleared first, because getValue of the
                // team, series and season columns swaps the shared choice editor's model.
                textEditor.setVisible(false);
                choiceEditor.setVisible(false);
                colorEditor.setVisible(false);
                editingPlay = null;
                editingColumn = null;

                String header = "";
                for (Column col : sortedColumns) {
                    // Arbitrary - dont write checked column
                    if (col.getLabel().length() > 0) {
                        header += String.format("%s%s", isFirst ? "" : "\t", col.getLabel());
                        isFirst = false;
                    }
                }

                if (includeFrameDescription) {
                    header += String.format("%s%s", isFirst ? "" : "\t", resourceBundle.getString("frame.description"));
                    isFirst = false;
                }

                out.println(header);

                // Only listed plays are written, in the current display order.
                for (Play play : plays) {
                    if (!play.checked && checkedOnly)
                        continue;

                    String line = "";
                    isFirst = true;

                    for (Column col : sortedColumns) {
                        if (col.getLabel().length() > 0)
                        {
                            // Each field is the column's getValue written through %s: text for
                            // text columns, the label objects for team and series, and a Color
                            // object for the color column.
                            line += String.format("%s%s", isFirst ? "" : "\t", col.getValue(play));
                            isFirst = false;
                        }
                    }

                    if (includeFrameDescription) {
                        // Plays with no used frames still get an empty trailing field, so every
                        // line has as many tabs as the header.
                        if (play.getUsedFrameCount() > 0)
                        {
                            line += String.format("%s%s", isFirst ? "" : "\t", com.wellarel.commons.ui.editor.HtmlEditor.makePlainText(play.getUsedFrames().get(0).getDescription()).trim());
                        }
                        else
                        {
                            line += String.format("%s", isFirst ? "" : "\t");
                        }

                        isFirst = false;
                    }

                    out.println(line);
                }

                out.close();
                fos.close();
                // The success message appears only when writing finished without an exception.
                javax.swing.JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                    String.format(resourceBundle.getString("data.successfully.exported"), file.getPath(), "FastDraw"));
            }
            catch (Exception e) {
            }
        }

        fd.dispose();
    }


    /**
     * Sorts the plays in the current sort order
     */
    public void sort() {
        if (sortColumn == null)
            return;

        Play previousSelection = getSelectedPlay();

        // The comparator is chosen by the sort column's slot, so PlayComparator, not the column's
        // toString, decides how a column sorts.
        java.util.Comparator cmp = PlayComparator.getComparator(sortColumn.slot, sortForward);
        java.util.Collections.sort(plays, cmp);

        // Reselecting by object moves the selection index to the play's new row; if that fails,
        // the first play is selected.
        doSetSelectedPlay(previousSelection);

        if (selection == -1)
            selectFirstVisiblePlay();
    }


    static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    MouseMultiAdapter headerMouseAdapter = new MouseMultiAdapter() {
            // dragX and initX keep the pointer's offset inside the dragged column; button records
            // the pressed button so only left-button drags act.
            int dragX = 0;
            int initX = 0;
            int button = -1;

            /**
             * Clicking a column label sorts by that column;
             * clicking the current sort column again reverses the order.
             */
            public void mouseClicked(MouseEvent e) {
                Column c = getColumnAt(e.getX());

                // Only clicks in the label row sort; clicks in the filter row below rowHeight + 1
                // are ignored.
                if (c == null || e.getY() > rowHeight + 1)
                    return;

                // The first click on a column sorts ascending, and each further click on the same
                // column reverses the order.
                if (c == sortColumn)
                    sortForward = !sortForward;
                else {
                    sortColumn = c;
                    sortForward = true;
                }

                sort();
            }

            public void mousePressed(MouseEvent e) {
                // A press closes any open cell editor and ends a move; the popup is checked on
                // both press and release since platforms differ on which event is the popup
                // trigger.
                button = e.getButton();

                textEditor.setVisible(false);
                choiceEditor.setVisible(false);
                colorEditor.setVisible(false);
                editingPlay = null;
                editingColumn = null;
                movingColumn = null;

                headerView.requestFocus();

                if (e.isPopupTrigger())
                    showColumnsPopup(headerView, e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                button = -1;
                if (movingColumn != null) {
                    // The dragged column is reinserted before the first column whose left edge
                    // lies right of its own, or appended if there is none; the layout is then
                    // packed and saved.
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
                choiceEditor.setVisible(false);
                colorEditor.setVisible(false);
                editingPlay = null;
                editingColumn = null;
                movingColumn = null;

                saveSortedColumns();

                if (e.isPopupTrigger())
                    showColumnsPopup(headerView, e.getX(), e.getY());
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            public void mouseDragged(MouseEvent e) {
                // Only left-button drags move or resize columns.
                if (button != MouseEvent.BUTTON1)
                    return;

                if (resizingColumn != null) {
                    // Width follows the pointer: a pointer at 150 on a column starting at 25 gives
                    // 125, and any pointer at or left of x + 20 gives 20.
                    resizingColumn.width = Math.max(MIN_COLUMN_WIDTH, e.getX() - resizingColumn.x);
                    layoutColumns();
                    repaint();
                    return;
                }

                // The first drag event picks the column under the pointer and records the pointer
                // and column start; later events keep that offset, e.g. grabbing at 40 a column
                // starting at 25 and moving to 100 places it at 85.
                if (movingColumn == null) {
                    movingColumn = getColumnAt(e.getX());

                    if (movingColumn == null) {
                        return;
                    }

                    dragX = e.getX();
                    initX = movingColumn.x;
                }

                movingColumn.x = e.getX() - (dragX - initX);
                layoutColumns();
                repaint();
            }

            public void mouseMoved(MouseEvent e) {
                // The resize zone is the last 4 pixels before a column's right edge in the label
                // row; for a column at 25 with width 80 that is x 102 to 105.
                if (e.getY() < rowHeight + 2) {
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

            public void mouseWheelMoved(MouseWheelEvent e) {
            }
        };

    /**
     * Mouse listener for drawing panel.
     */
    MouseMultiAdapter tableMouseAdapter = new MouseMultiAdapter() {
            boolean selectionChanged = false;

            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                textEditor.setVisible(false);
                choiceEditor.setVisible(false);
                colorEditor.setVisible(false);
                // With Ctrl or Shift held, the play whose editor was open becomes the range start
                // for the checked column.
                rangeStartingPlay = (e.isControlDown() || e.isShiftDown()) ? editingPlay : null;
                editingPlay = null;
                editingColumn = null;
                // Clearing sortColumn removes the header arrow and makes sort() a no-op, so the
                // current row order stays until a header is clicked again.
                sortColumn = null;

                // Row from the y position; presses below the last play do nothing further.
                int row = e.getY() / rowHeight;
                if (row >= plays.size() || row < 0) {
                    return;
                }

                // selectionChanged records whether this press moved the selection; the release
                // then opens a text, choice or color editor only on a row that was already
                // selected.
                selectionChanged = false;

                if (selection != row) {
                    changeSelection(row);
                }

                //
                // Invoke popup menu if the editable (interactive) flag is set
                // and the right mouse button is down
                if (editable && e.isPopupTrigger()) {
                    showPopup(tableView, e.getX(), e.getY());
                }
            }

            private void changeSelection(int row) {
                doSetSelectedPlay(plays.get(row));
                selectionChanged = true;
            }

            public void mouseReleased(MouseEvent e) {
                // During an active drag and drop the release belongs to the drag, so no selection
                // change or editing happens.
                if (dndAction != null && dndAction.isDragging()) {
                    return;
                }

                int row = e.getY() / rowHeight;
                if (row >= plays.size() || row < 0) {
                    return;
                }

                if (selection != row) {
                    changeSelection(row);
                }

                //
                // Invoke popup menu if the editable (interactive) flag is set
                // and the right mouse button is down
                if (editable && e.isPopupTrigger()) {
                    showPopup(tableView, e.getX(), e.getY());
                } else {
                    Column c = getColumnAt(e.getX());

                    // Without an editor, or on a non-checked column when the panel is not editable
                    // or this click just selected the row, the click only focuses the table; the
                    // checked column edits on the first click.
                    if (c == null || c.editor == null
                            || !(c == checkedColumn || (editable && !selectionChanged)))
                        ((Component)e.getSource()).requestFocus();
                    else {
                        editingPlay = plays.get(row);
                        // editingColumn stays null while the editor is loaded, so the editor
                        // listeners fail on it and do not write the loaded value back; it is set
                        // right after.
                        editingColumn = null;
                        c.editor.setValue(c.getValue(editingPlay));
                        editingColumn = c;

                        // Component editors are placed one pixel inside the cell and focused; the
                        // checkbox editor is no component, and its toggle already happened in
                        // getValue.
                        if (c.editor instanceof Component) {
                            ((Component)c.editor).setBounds(c.x + 1, row * rowHeight + 1, c.width - 2, rowHeight - 2);
                            ((Component)c.editor).setVisible(true);
                            ((Component)c.editor).requestFocus();
                        }
                        else
                            ((Component)e.getSource()).requestFocus();
                    }
                }
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            // Dragging in the table moves the selection row by row unless a drag and drop is under
            // way.
            public void mouseDragged(MouseEvent e) {
                if (dndAction != null && dndAction.isDragging()) {
                    return;
                }

                int row = e.getY() / rowHeight;
                if (row >= plays.size() || row < 0) {
                    return;
                }

                if (selection != row) {
                    changeSelection(row);
                }
            }

            public void mouseMoved(MouseEvent e) {
            }

            public void mouseWheelMoved(MouseWheelEvent e) {
            }
        };

    /**
     * Handle key strokes
     */
    KeyAdapter tableKeyAdapter = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
                    switch (e.getKeyCode()) {
                    case KeyEvent.VK_A:

                        // Ctrl, Alt or Meta with A checks every listed play, or unchecks when the
                        // checked count already equals the listed count; rebuildPlayList unchecks
                        // every play it does not list.
                        if (getCheckedPlayCount() == getPlaysInFilterCount())
                            uncheckAll();
                        else
                            checkAllInFilter();

                        break;
                    }
                } else {
                    switch (e.getKeyCode()) {
                    case KeyEvent.VK_UP:

                        // Up and Down move the selection one row within bounds and keep focus on
                        // the table; a failing lookup is ignored.
                        try {
                            if (selection > 0)
                                doSetSelectedPlay(plays.get(selection - 1));

                            tableView.requestFocusInWindow();
                        }
                        catch (Exception e1) {
                        }

                        break;

                    case KeyEvent.VK_DOWN:

                        try {
                            if (selection < plays.size() - 1)
                                doSetSelectedPlay(plays.get(selection + 1));

                            tableView.requestFocusInWindow();
                        }
                        catch (Exception e1) {
                        }

                        break;

                    case KeyEvent.VK_SPACE:
                        Play p = getSelectedPlay();
                        if (p != null) {
                            // Space toggles the check mark of the selected play, if there is one.
                            p.checked = !p.checked;
                        }
                        repaint();
                        break;
                    }
                }
            }
        };

    /**
     * Returns the currently selected play, or null if no play is selected
     */
    public Play getSelectedPlay() {
        try {
            // selection -1 or an index past the list makes get throw, which is returned as null.
            return plays.get(selection);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the currently selected play if it passes the filter check,
     * loads it into the play editor and scrolls it into view.
     */
    public void doSetSelectedPlay(Play p) {
        // Any open editor is hidden first, since the row it sits on may change.
        textEditor.setVisible(false);
        choiceEditor.setVisible(false);
        colorEditor.setVisible(false);

        if (checkPlayInFilter(p)) {
            // indexOf gives -1 for a play not in the list, including null, which removes the row
            // highlight; the play is still passed to the play editor.
            selection = plays.indexOf(p);
            playEditor.setCurrentPlay(p, false);
            if (p != null) {
                // Scrolls so the selected row, one row high at selection * rowHeight, is in view.
                tableView.scrollRectToVisible(new Rectangle(0, selection * rowHeight, tableView.getWidth(), rowHeight));
            }
        }
        repaint();
    }

    /**
     * Adjusts the column filters and the global filter so that
     * the given play is no longer filtered out.
     */
    protected void setFilterToPlay(Play p) {
        // Each column whose filter is set and excludes the play gets the play's display text as
        // its filter value; team and series columns turn that text back into a label.
        for (Column c : sortedColumns) {
            if (c.getFilterValue() != null && !c.include(p)) {
                c.setFilterValue(c.toString(p));
            }
        }

        if (getGlobalFilter() != null) {
            // The global filter text is used as a regular expression, case-insensitive, and
            // matched anywhere (literally if it is no valid pattern). If the play does not match,
            // the global filter is dropped entirely.
            java.util.regex.Pattern pattern = filterPattern(getGlobalFilter());
            java.util.regex.Matcher m = pattern.matcher("");
            if (!p.matches(m)) {
                setGlobalFilter(null);
            }
        }
    }


    /**
     * Selects the first play in the library, if there is one.
     * Otherwise clears the selection.
     */
    public void selectFirstVisiblePlay() {
        if (plays.size() == 0)
            doSetSelectedPlay(null);
        else
            doSetSelectedPlay(plays.get(0));
    }

    public java.util.List<Play> getPlaysInFilter() {
        // Returns a new list, so callers can change it without changing the table.
        java.util.List<Play> copy = new java.util.ArrayList<Play>();
        copy.addAll(plays);
        return copy;
    }

    public int getPlaysInFilterCount() {
        return plays.size();
    }

    /**
     * Indicates if the currently displayed play library contains any play
     */
    public boolean hasPlays() {
        // Counts every play of the project, not only the listed ones.
        return Project.getCurrent() != null &&
            Project.getCurrent().getPlays().size() > 0;
    }

    /**
     * Checks all plays currently showing in the filter
     */
    public void checkAllInFilter() {
        // Only listed plays are checked; plays outside the filter keep their state.
        for (Play p : plays)
            p.checked = true;
        repaint();
    }

    /**
     * Unchecks all playes currently showing in the filter
     */
    public void uncheckAllInFilter() {
        for (Play p : plays)
            p.checked = false;
        repaint();
    }


    /**
     * Rebuilds the columns, the filters and the play list and repaints.
     */
    public void updateStructure() {
        // Columns must exist before the saved layout is read, since loadSortedColumns finds
        // columns by slot in columns.
        this.rebuildColumns();
        this.loadSortedColumns();
        this.updateTeamFilter();
        this.updateSeriesFilter();
        this.updateView();
    }

    public void updateView() {
        // The play list is built first, then the columns are laid out; the repaint also hides any
        // open editor.
        rebuildPlayList();
        layoutColumns();
        repaint();
    }

    public void repaint() {
        // Every repaint of this panel hides all editors. If this is reached while the superclass
        // constructor runs, the editor fields are still null and the catch covers it.
        try {
            textEditor.setVisible(false);
            choiceEditor.setVisible(false);
            colorEditor.setVisible(false);
        }
        catch (Exception e) {
        }

        super.repaint();
    }

    /**
     * Returns this implementations sort determination status
     */
    public boolean isSortDeterminedByProject() {
        return false;
    }

    /**
     * Refreshes the contents of the team filter combo box
     */
    public void updateTeamFilter() {
        ((TeamSearchComboBoxModel)(((JComboBox)teamColumn.filter).getModel())).fireContentsChanged();
    }

    /**
     * Refreshes the contents of the series filter combo box
     */
    public void updateSeriesFilter() {
        ((SeriesSearchComboBoxModel)(((JComboBox)seriesColumn.filter).getModel())).fireContentsChanged();
    }

    /**
     * Selects a Team value in the team selection list.
     * Passing this a "null" value is the same as selecting "All".
     */
    public void selectTeam(LabelSet.Label team) {
        textEditor.setVisible(false);
        choiceEditor.setVisible(false);
        colorEditor.setVisible(false);

        // Index 0 is the entry whose include passes every play.
        if (team == null)
            ((JComboBox)teamColumn.filter).setSelectedIndex(0);
        else
            ((JComboBox)teamColumn.filter).setSelectedItem(team);

        updateView();
    }

    /**
     * Selects a Series value in the series selection list.
     * Passing this a "null" value is the same as selecting "All".
     */
    public void selectSeries(LabelSet.Label series) {
        textEditor.setVisible(false);
        choiceEditor.setVisible(false);
        colorEditor.setVisible(false);

        if (series == null)
            ((JComboBox)seriesColumn.filter).setSelectedIndex(0);
        else
            ((JComboBox)seriesColumn.filter).setSelectedItem(series);

        updateView();
    }

    /**
     * Returns the currently selected team.
     * Returns null when the selection is not a team, such as "All".
     */
    public LabelSet.Label getSelectedTeam() {
        try {
            return (LabelSet.Label)((TeamSearchComboBoxModel)(((JComboBox)teamColumn.filter).getModel())).getSelectedItem();
        }
        catch (ClassCastException cce) {
        }
        return null;
    }

    /**
     * Returns the currently selected series.
     * Returns null when the selection is not a series, such as "All".
     */
    public LabelSet.Label getSelectedSeries() {
        try {
            return (LabelSet.Label)((SeriesSearchComboBoxModel)(((JComboBox)seriesColumn.filter).getModel())).getSelectedItem();
        }
        catch (ClassCastException cce) {
        }
        return null;
    }

    public int getSelectedSeason() {
        return ((SeasonComboBox)seasonColumn.filter).getSelectedYear();
    }

    /**
     * Sets the selected season in the season filter.
     */
    public void selectSeason(int season) {
        ((SeasonComboBox)seasonColumn.filter).selectYear(season);
    }

    /**
     * Sets the global search string to something else and updates the GUI accordingly
     */
    public void setGlobalSearchString(String string) {
        // Blank or whitespace-only text clears the global filter; other text is trimmed first.
        if (string == null || string.trim().length() == 0) {
            setGlobalFilter(null);
        } else {
            setGlobalFilter(string.trim());
        }
        updateView();
    }


    /*------------------------------------------------------------------------
     *    Local methods
     *------------------------------------------------------------------------*/


    private void showColumnsPopup(Component comp, int x, int y) {
        JPopupMenu cornerPopupMenu = new JPopupMenu();

        //
        // Column settings
        //
        JInsetPanel panel1 = new MatrixPanel(new Object[] {
                    0, 5, 0, 0
                });

        // One row per available column, in columns order: a checkbox for showing it and three
        // grouped justification buttons, preset from the column's state.
        for (final Column c : columns) {
            final javax.swing.JCheckBox chk = new javax.swing.JCheckBox(
                c == checkedColumn ? resourceBundle.getString("checked") : c.label,
                sortedColumns.contains(c));
            ModernToggleButton left =
                new ModernToggleButton(Resources.createImageIcon("images/just-left.png"), 3);
            ModernToggleButton center =
                new ModernToggleButton(Resources.createImageIcon("images/just-center.png"), 2);
            ModernToggleButton right =
                new ModernToggleButton(Resources.createImageIcon("images/just-right.png"), 1);
            javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
            group.add(left);
            group.add(center);
            group.add(right);

            left.setSelected(c.justification == LEFT);
            center.setSelected(c.justification == CENTER);
            right.setSelected(c.justification == RIGHT);

            chk.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        // A newly shown column is appended at the right end, and unchecking
                        // removes it; the view is rebuilt because the filters of shown columns
                        // decide the listed plays.
                        if (chk.isSelected() && !sortedColumns.contains(c)) {
                            sortedColumns.add(c);
                        } else {
                            sortedColumns.remove(c);
                        }

                        updateView();
                        saveSortedColumns();
                    }
                });

            left.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        // A justification change only repaints and saves; widths and positions
                        // stay the same.
                        c.justification = LEFT;
                        saveSortedColumns();
                        repaint();
                    }
                });

            center.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        c.justification = CENTER;
                        saveSortedColumns();
                        repaint();
                    }
                });

            right.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        c.justification = RIGHT;
                        saveSortedColumns();
                        repaint();
                    }
                });

            panel1.add(new Object[] {
                    chk, new JSpacer(30, 1), left, center, right
                });
        }

        //
        // Font settings
        //
        JSpinner font = new JSpinner(new SpinnerListModel(
                    new String[] {
                        "Serif", "SansSerif", "Monospaced"
                    }));
        // SpinnerListModel accepts only values from its list, so the family and size set below
        // must be among these entries; read-only text fields keep choices to the listed values.
        JSpinner size = new JSpinner(new SpinnerListModel(
                    new Object[] {
                        6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
                    }));
        ((JSpinner.DefaultEditor)font.getEditor()).getTextField().setEditable(false);
        ((JSpinner.DefaultEditor)size.getEditor()).getTextField().setEditable(false);
        ((JSpinner.DefaultEditor)font.getEditor()).getTextField().setColumns(7);
        ((JSpinner.DefaultEditor)size.getEditor()).getTextField().setColumns(1);

        font.setValue(fontPlain.getFamily());
        size.setValue(fontPlain.getSize());

        font.addChangeListener(new ChangeListener() {
                @Deprecated
                public void stateChanged(ChangeEvent e) {
                    TablePlayLibraryPanel.this.fontPlain =
                        new java.awt.Font((String)font.getValue(),
                        Font.PLAIN,
                        ((Integer)size.getValue()).intValue());
                    TablePlayLibraryPanel.this.fontBold =
                        new java.awt.Font((String)font.getValue(),
                        Font.BOLD,
                        ((Integer)size.getValue()).intValue());

                    // Row height follows the new plain font's metrics, so all row and header
                    // positions scale with it; the panel font is set as well.
                    TablePlayLibraryPanel.this.rowHeight = Toolkit.getDefaultToolkit().getFontMetrics(fontPlain).getHeight();
                    TablePlayLibraryPanel.this.setFont(TablePlayLibraryPanel.this.fontPlain);

                    saveFont();
                    updateView();
                }
            });

        // Same rebuild as the family listener, run when the size changes.
        size.addChangeListener(new ChangeListener() {
                @Deprecated
                public void stateChanged(ChangeEvent e) {
                    TablePlayLibraryPanel.this.fontPlain =
                        new java.awt.Font((String)font.getValue(),
                        Font.PLAIN,
                        ((Integer)size.getValue()).intValue());
                    TablePlayLibraryPanel.this.fontBold =
                        new java.awt.Font((String)font.getValue(),
                        Font.BOLD,
                        ((Integer)size.getValue()).intValue());

                    TablePlayLibraryPanel.this.rowHeight = Toolkit.getDefaultToolkit().getFontMetrics(fontPlain).getHeight();
                    TablePlayLibraryPanel.this.setFont(TablePlayLibraryPanel.this.fontPlain);

                    saveFont();
                    updateView();
                }
            });

        JInsetPanel panel2 = new FlowPanel(new Object[] {
                    resourceBundle.getString("font"),
                    font,
                    size
                });

        cornerPopupMenu.add(new LeftSidePanel(new Object[] {
                    panel1, 5, panel2
                }));
        cornerPopupMenu.show(comp, x, y);
    }

    private void saveFont() {
        // Saved under keys without a project id; a failed flush is ignored.
        Preferences prefs = ProgramSettings.getPreferences(this.getClass());
        prefs.put(PLAYLIBRARY_FONTNAME, fontPlain.getFamily());
        prefs.putInt(PLAYLIBRARY_FONTSIZE, fontPlain.getSize());
        try {
            prefs.flush();
        }
        catch (Exception e) {
        }
    }

    @Deprecated
    private void loadFont() {
        try {
            Preferences prefs = ProgramSettings.getPreferences(this.getClass());
            // Defaults to SansSerif 11 when nothing is stored or reading fails; bold is derived
            // from plain, and the row height is the plain font's height.
            fontPlain = new java.awt.Font(prefs.get(PLAYLIBRARY_FONTNAME, "SansSerif"),
                    Font.PLAIN,
                    prefs.getInt(PLAYLIBRARY_FONTSIZE, 11));
        }
        catch (Exception e) {
            fontPlain = new java.awt.Font("SansSerif",
                    Font.PLAIN,
                    11);
        }
        fontBold = fontPlain.deriveFont(Font.BOLD);
        rowHeight = Toolkit.getDefaultToolkit().getFontMetrics(fontPlain).getHeight();
    }

    /**
     * Common view of every cell editor; the table calls setValue with the column's getValue before
     * showing the editor.
     */
    interface ColumnEditor {
        Object getValue();
        void setValue(Object o);
    }

    //
    // Drag and drop
    //
    com.wellarel.commons.ui.DragAndDropAction dndAction;
    /**
     * Last drop y passed to the playbook, compared in componentDragged to skip repeats.
     */
    int lastDropY;
}

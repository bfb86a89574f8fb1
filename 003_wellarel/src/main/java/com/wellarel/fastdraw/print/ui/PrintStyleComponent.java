/*
 * Swing panel that edits a PrintStyle: page, play and layout options and header, footer and label
 * field choices. setCurrentStyle pushes the style into the widgets through loadSettings while the
 * loading flag is set, so the resulting widget events are ignored. A user edit runs
 * changeListener, which calls updateOptions to adjust dependent widgets, then saveSettings to
 * write every widget back into the style, then fireChangeEvent to notify ChangeListeners.
 * notifyProjectChange and notifyTemplatesChange rebuild choice lists when the project or the
 * template library changes, and getCurrentStyle returns the style after a final save.
 */
package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.FMCheckBox;
import com.wellarel.commons.ui.layout.GridPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.print.model.DerivedPrintStyle;
import com.wellarel.fastdraw.print.model.NamedPrintStyle;
import com.wellarel.fastdraw.print.model.PrintField;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class PrintStyleComponent extends JPanel
{
  /**
   * Declared before NONE, so static initialization fills it first and NONE's lookup can use it.
   */
  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
  /**
   * Style being edited; saveSettings may replace it with a DerivedPrintStyle, so callers must read
   * it back through getCurrentStyle rather than keep their own reference.
   */
  PrintStyle currentStyle;
  FDTemplateLibrary templateChoice = new FDTemplateLibrary();

  /**
   * Items 1 to 6, so index 0 holds the value 1; updateOptions relies on that when it falls back to
   * index 0.
   */
  JComboBox columnsChoice = new JComboBox(new Integer[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6) });
  JLabel columnsText = new JLabel();
  /**
   * Index 0 is the "auto" entry and indices 1 to 6 hold the matching row counts, so the style's
   * row value is used directly as an index: rows 3 selects index 3, the Integer 3, and rows 0
   * selects "auto".
   */
  JComboBox rowsChoice = new JComboBox(new Object[] { resourceBundle.getString("auto"), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6) });
  JComboBox firstRowStyle = new JComboBox();
  JCheckBox pageCheckBox = new FMCheckBox(resourceBundle.getString("start.each.play.on.a.new.page"));
  JCheckBox lineCheckBox = new FMCheckBox(resourceBundle.getString("start.each.play.on.a.new.line"));
  JCheckBox orphanLineCheckBox = new FMCheckBox(resourceBundle.getString("avoid.plays.running.over.a.line.break"));
  JCheckBox orphanCheckBox = new FMCheckBox(resourceBundle.getString("avoid.plays.running.over.a.page.break"));
  JCheckBox blankFrameCheckBox = new FMCheckBox(resourceBundle.getString("print.blank.diagrams.in.empty.space"));
  JCheckBox tocCheckBox = new FMCheckBox(resourceBundle.getString("include.table.of.contents"));
  JCheckBox coverCheckBox = new FMCheckBox(resourceBundle.getString("include.cover.page.for.each.chapter"));
  JCheckBox chapterTocCheckBox = new FMCheckBox(resourceBundle.getString("include.table.of.contents.br.for.each.chapter"));
  JCheckBox oddCheckBox = new FMCheckBox(resourceBundle.getString("start.each.chapter.on.an.odd.br.page.number"));
  JCheckBox coachingPointsCheckBox = new FMCheckBox(resourceBundle.getString("include.coaching.points"));
  /**
   * Picked once, when the panel is built, from the sport that Commons reports; the check box label
   * does not change later.
   */
  String resourceKey = Commons.getSport() == Sport.BASKETBALL ? "include.court.background" : "include.field.color";
  JCheckBox fieldColorCheckBox = new FMCheckBox(resourceBundle.getString(resourceKey));
  JCheckBox frameDescriptionCheckBox = new FMCheckBox(resourceBundle.getString("include.frame.description"));
  JCheckBox customLabelAsPlayName = new FMCheckBox(resourceBundle.getString("use.custom.label.as.play.name"));
  JCheckBox lineOfScrimmage = new FMCheckBox(resourceBundle.getString("include.line.of.scrimmage"));
  JCheckBox includePlaysCheckBox = new FMCheckBox(resourceBundle.getString("include.plays.to.table.of.contents"));
  JCheckBox includeSectionsCheckBox = new FMCheckBox(resourceBundle.getString("include.sections.to.table.of.contents"));

  /**
   * Lets the constructor and the enabled listener handle all check boxes in loops; a new check box
   * placed here gets the change listener and enabling, but still needs its own lines in
   * loadSettings and saveSettings.
   */
  JCheckBox[] optionCheckBoxes = { this.pageCheckBox, this.lineCheckBox, this.orphanLineCheckBox, this.orphanCheckBox, this.blankFrameCheckBox, this.tocCheckBox, this.coverCheckBox, this.chapterTocCheckBox, this.oddCheckBox, this.coachingPointsCheckBox, this.fieldColorCheckBox, this.frameDescriptionCheckBox, this.customLabelAsPlayName, this.lineOfScrimmage, this.includePlaysCheckBox, this.includeSectionsCheckBox };

  PrintFieldCombo pageTitle = new PrintFieldCombo(PrintStyle.pageTitle);
  PrintFieldCombo pageSubtitle = new PrintFieldCombo(PrintStyle.pageSubtitle);
  PrintFieldCombo playTitle = new PrintFieldCombo(PrintStyle.playTitle);
  PrintFieldCombo playSubtitle = new PrintFieldCombo(PrintStyle.playSubtitle);
  PrintFieldCombo innerTopLeft = new PrintFieldCombo(PrintStyle.innerTopLeft);
  PrintFieldCombo innerTopRight = new PrintFieldCombo(PrintStyle.innerTopRight);
  PrintFieldCombo innerBottomLeft = new PrintFieldCombo(PrintStyle.innerBottomLeft);
  PrintFieldCombo innerBottomRight = new PrintFieldCombo(PrintStyle.innerBottomRight);
  PrintFieldCombo outerTopLeft = new PrintFieldCombo(PrintStyle.outerTopLeft);
  PrintFieldCombo outerTopRight = new PrintFieldCombo(PrintStyle.outerTopRight);
  PrintFieldCombo outerBottomLeft = new PrintFieldCombo(PrintStyle.outerBottomLeft);
  PrintFieldCombo outerBottomRight = new PrintFieldCombo(PrintStyle.outerBottomRight);
  JComboBox cbLogo = new JComboBox(PrintStyle.HeaderFooterLocations.values());
  JComboBox cbNotice = new JComboBox(PrintStyle.HeaderFooterLocations.values());
  JComboBox cbPlaybookName = new JComboBox(PrintStyle.HeaderFooterLocations.values());
  JComboBox cbPageNumber = new JComboBox(PrintStyle.HeaderFooterLocations.values());

  /**
   * Loaded and saved by field key in loops, so a combo added here is persisted without further
   * code, unlike the check boxes.
   */
  PrintFieldCombo[] printFields = { this.pageTitle, this.pageSubtitle, this.playTitle, this.playSubtitle, this.innerTopLeft, this.innerTopRight, this.innerBottomLeft, this.innerBottomRight, this.outerTopLeft, this.outerTopRight, this.outerBottomLeft, this.outerBottomRight };
  /**
   * Card panel that shows either the editable column combo ("choice") or a fixed text label
   * ("label"), depending on the selected template.
   */
  private JInsetPanel columnsChoicePanel;

  public PrintStyleComponent(int layoutColumns, boolean includeCoverPageOptions)
  {
    super(new BorderLayout(0, 0));

    // Both cards hold the same value: the label text is copied from columnsChoice in
    // updateOptions.
    this.columnsChoicePanel = new JInsetPanel(new CardLayout());
    this.columnsChoicePanel.add(this.columnsChoice, "choice");
    this.columnsChoicePanel.add(this.columnsText, "label");


    // Page options group: page title and subtitle fields plus the header and footer location
    // combos.
    JInsetPanel p0 = new LeftSidePanel(0, 0, true, new Object[] { new MatrixPanel(2, 2, 10, 5, new Object[] { resourceBundle.getString("title"), this.pageTitle, resourceBundle.getString("subtitle"), this.pageSubtitle }), Integer.valueOf(5), new JInsetPanel(new MatrixLayout(2, 4, 5, 5), new Object[] { resourceBundle.getString("logo"), this.cbLogo, resourceBundle.getString("playbook.name"), this.cbPlaybookName, resourceBundle.getString("notice"), this.cbNotice, resourceBundle.getString("page"), this.cbPageNumber }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("header.footer"))).setInsets(new int[] { 20, 5, 10, 5 }) })
      .addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("page.options")));

    // Play options group: template, frames per row, rows per page, first-row style, play labels,
    // inner and outer image labels, then the per-play check boxes.
    JInsetPanel p1 = new LeftSidePanel(0, 0, true, new Object[] { new JInsetPanel(new MatrixLayout(4, 2, 10, 5, true), new Object[] { resourceBundle.getString("frame.layout1"), this.templateChoice, resourceBundle.getString("frames.per.row"), this.columnsChoicePanel, resourceBundle.getString("rows.per.page"), this.rowsChoice, resourceBundle.getString("first.row.alternate"), this.firstRowStyle }).setInsets(0, 5, 0, 5), Integer.valueOf(5), new JInsetPanel(new MatrixLayout(2, 2, 5, 5), new Object[] { resourceBundle.getString("title"), this.playTitle, resourceBundle.getString("subtitle"), this.playSubtitle }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("play.labels"))).setInsets(new int[] { 20, 5, 10, 5 }), Integer.valueOf(10), new JInsetPanel(new MatrixLayout(4, 2, 5, 5), new Object[] { resourceBundle.getString("top.left"), this.innerTopLeft, resourceBundle.getString("top.right"), this.innerTopRight, resourceBundle.getString("bottom.left"), this.innerBottomLeft, resourceBundle.getString("bottom.right"), this.innerBottomRight }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("image.labels.inside"))).setInsets(new int[] { 20, 5, 10, 5 }), Integer.valueOf(10), new JInsetPanel(new MatrixLayout(4, 2, 5, 5), new Object[] { resourceBundle.getString("top.left"), this.outerTopLeft, resourceBundle.getString("top.right"), this.outerTopRight, resourceBundle.getString("bottom.left"), this.outerBottomLeft, resourceBundle.getString("bottom.right"), this.outerBottomRight }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("image.labels.outside"))).setInsets(new int[] { 20, 5, 10, 5 }), Integer.valueOf(10), this.frameDescriptionCheckBox, this.customLabelAsPlayName, this.coachingPointsCheckBox, this.fieldColorCheckBox, this.lineOfScrimmage })
      .addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("play.options")));

    // Layout options group; the cover pages group is added below it only when requested.
    JInsetPanel p2 = new LeftSidePanel(0, 10, true, new Object[] { new LeftSidePanel(0, 0, true, new Object[] { this.lineCheckBox, this.pageCheckBox, this.orphanLineCheckBox, this.orphanCheckBox, this.blankFrameCheckBox }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("layout.options"))) });

    if (includeCoverPageOptions) {
      p2.add(new LeftSidePanel(0, 0, true, new Object[] { this.tocCheckBox, this.includePlaysCheckBox, this.coverCheckBox, this.chapterTocCheckBox, this.includeSectionsCheckBox, this.oddCheckBox })
        .addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("cover.pages"))));
    }

    JComponent p;
    // With one column the three groups stack vertically; otherwise play options fill the left cell
    // and page plus layout options share the right cell.
    if (layoutColumns == 1)
    {
      p = new LeftSidePanel(0, 10, true, new Object[] { p0, p1, p2 }).setInsets(5);


      // The single-column layout scrolls only vertically.
      p = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }
    else
    {
      p = new GridPanel(1, 2, 10, 10, new Object[] { p1, new LeftSidePanel(0, 10, true, new Object[] { p0, p2 }) }).setInsets(10); }


    add(p, "Center");

    // Every editable widget shares one listener, so any single edit reloads dependent states,
    // saves the whole style and notifies listeners.
    this.columnsChoice.addActionListener(this.changeListener);
    this.rowsChoice.addActionListener(this.changeListener);
    this.templateChoice.addActionListener(this.changeListener);
    this.firstRowStyle.addActionListener(this.changeListener);
    for (JCheckBox c : this.optionCheckBoxes)
      c.addActionListener(this.changeListener);
    for (PrintFieldCombo f : this.printFields)
      f.addActionListener(this.changeListener);
    this.cbNotice.addActionListener(this.changeListener);
    this.cbPlaybookName.addActionListener(this.changeListener);
    this.cbPageNumber.addActionListener(this.changeListener);
    this.cbLogo.addActionListener(this.changeListener);

    // JComponent.setEnabled fires an "enabled" property change; this passes the new state down to
    // each editor, because disabling the outer panel alone leaves its children enabled.
    addPropertyChangeListener("enabled", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt) {
        boolean enabled = PrintStyleComponent.this.isEnabled();
        PrintStyleComponent.this.columnsChoice.setEnabled(enabled);
        PrintStyleComponent.this.rowsChoice.setEnabled(enabled);
        PrintStyleComponent.this.firstRowStyle.setEnabled(enabled);
        PrintStyleComponent.this.templateChoice.setEnabled(enabled);
        for (JComponent c : PrintStyleComponent.this.optionCheckBoxes)
          c.setEnabled(enabled);
        for (PrintStyleComponent.PrintFieldCombo f : PrintStyleComponent.this.printFields)
          f.setEnabled(enabled);
        PrintStyleComponent.this.cbNotice.setEnabled(enabled);
        PrintStyleComponent.this.cbPlaybookName.setEnabled(enabled);
        PrintStyleComponent.this.cbPageNumber.setEnabled(enabled);
        PrintStyleComponent.this.cbLogo.setEnabled(enabled);
      }
    });
  }

  /**
   * Listeners receive a ChangeEvent whose source is the current PrintStyle after each user edit.
   */
  public void addChangeListener(ChangeListener l)
  {
    this.listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    this.listenerList.remove(ChangeListener.class, l);
  }

  /**
   * Holds pairs of listener class and listener, as EventListenerList stores them.
   */
  EventListenerList listenerList = new EventListenerList();

  /**
   * Does nothing when no style is set.
   */
  protected void fireChangeEvent(PrintStyle style)
  {
    if (style == null)
      return;
    Object[] listeners = this.listenerList.getListenerList();

    // Walks the pairs from the end, two entries at a time, so the last-added listener is called
    // first; each listener gets its own event carrying the style.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class)
        ((ChangeListener)listeners[(i + 1)]).stateChanged(new ChangeEvent(style));
    }
  }

  /**
   * Rebuilds each field combo's list for the new project; replacing the model drops the old
   * selection, which loadSettings later restores.
   */
  public void notifyProjectChange() {
    for (PrintFieldCombo f : this.printFields)
      f.updateModel();
    // Set before the models change so the events from setModel and addItem do not save a
    // half-filled form.
    this.loading = true;

    // The named styles fill the first-row choice, and NONE is appended last as the "no alternate
    // style" entry.
    List styles = PrintStyle.getNamedStyles();
    this.firstRowStyle.setModel(new DefaultComboBoxModel(styles.toArray()));
    this.firstRowStyle.addItem(NONE);

    loadSettings();
  }

  /**
   * The loading flag stops selection events during the reload from saving the style or notifying
   * listeners.
   */
  public void notifyTemplatesChange() {
    this.loading = true;
    this.templateChoice.reloadTemplates();
    this.loading = false;
  }

  /**
   * Guard checked by changeListener and saveSettings; while it is true, programmatic widget
   * changes are not written back or announced.
   */
  boolean loading = false;

  /**
   * Copies every value of the current style into its widget, then runs updateOptions so dependent
   * enabling matches the loaded values.
   */
  private void loadSettings() {
    if (this.currentStyle == null) return;
    this.loading = true;
    try {
      this.templateChoice.setSelectedItem(this.currentStyle.getTemplate());
      this.columnsChoice.setSelectedItem(this.currentStyle.getColumns());
      // The stored row count doubles as the combo index; see the rows combo.
      this.rowsChoice.setSelectedIndex(this.currentStyle.getRows());
      // A null first-row style is shown as the NONE entry.
      this.firstRowStyle.setSelectedItem(this.currentStyle.getFirstRowStyle() == null ? NONE : this.currentStyle.getFirstRowStyle());
      this.coachingPointsCheckBox.setSelected(this.currentStyle.hasCoachingPoints());
      this.pageCheckBox.setSelected(this.currentStyle.isPlayPerPage());
      this.lineCheckBox.setSelected(this.currentStyle.isPlayPerLine());
      this.orphanLineCheckBox.setSelected(this.currentStyle.hasOrphanLineControl());
      this.orphanCheckBox.setSelected(this.currentStyle.hasOrphanControl());
      this.blankFrameCheckBox.setSelected(this.currentStyle.hasPrintBlankFrames());
      this.tocCheckBox.setSelected(this.currentStyle.hasPlaybookCover());
      this.coverCheckBox.setSelected(this.currentStyle.hasChapterCover());
      this.chapterTocCheckBox.setSelected(this.currentStyle.hasChapterToc());
      this.oddCheckBox.setSelected(this.currentStyle.hasOddCover());
      this.fieldColorCheckBox.setSelected(this.currentStyle.hasFieldColor());
      this.frameDescriptionCheckBox.setSelected(this.currentStyle.hasFrameDescription());
      this.customLabelAsPlayName.setSelected(this.currentStyle.hasCustomLabelAsPlayName());
      this.lineOfScrimmage.setSelected(this.currentStyle.hasLineOfScrimmage());
      // The stored location value is mapped to its enum constant for the combo; saveSettings
      // writes back the constant's getId().
      this.cbLogo.setSelectedItem(PrintStyle.HeaderFooterLocations.valueOf(this.currentStyle.getLogoLocations()));
      this.cbPageNumber.setSelectedItem(PrintStyle.HeaderFooterLocations.valueOf(this.currentStyle.getPageNumberLocations()));
      this.cbPlaybookName.setSelectedItem(PrintStyle.HeaderFooterLocations.valueOf(this.currentStyle.getPlaybookNameLocations()));
      this.cbNotice.setSelectedItem(PrintStyle.HeaderFooterLocations.valueOf(this.currentStyle.getNoticeLocations()));
      this.includePlaysCheckBox.setSelected(this.currentStyle.hasPlaybookCoverIncludePlays());
      this.includeSectionsCheckBox.setSelected(this.currentStyle.hasPlaybookCoverIncludeSections());
      // Each field combo gets the value stored under its field's key.
      for (PrintFieldCombo f : this.printFields) {
        f.setSelectedItem(this.currentStyle.getPrintFieldValue(f.getField().getKey()));
      }

      updateOptions();
    } catch (Exception e) {
      new UnhandledExceptionHandler().uncaughtException(e);
    } finally {
      // Cleared in finally so later user edits are saved even after a failed load.
      this.loading = false;
    }
  }

  /**
   * Writes every widget value into the current style; skipped while loading, and with no style
   * there is nothing to write into.
   */
  private void saveSettings() {
    if ((this.loading) || (this.currentStyle == null)) return;

    // named styles are shared, so edits go to a derived copy
    if ((this.currentStyle instanceof NamedPrintStyle))
      this.currentStyle = new DerivedPrintStyle(this.currentStyle, null);
    this.currentStyle.setTemplate(this.templateChoice.getSelectedItem());
    this.currentStyle.setColumns(((Integer)this.columnsChoice.getSelectedItem()).intValue());
    // The combo index is stored as the row count, with 0 meaning "auto".
    this.currentStyle.setRows(this.rowsChoice.getSelectedIndex());
    // The NONE string is compared by identity; it is the same instance added to the model, so
    // selecting it stores null.
    this.currentStyle.setFirstRowStyle(this.firstRowStyle.getSelectedItem() == NONE ? null : (PrintStyle)this.firstRowStyle.getSelectedItem());
    this.currentStyle.setCoachingPoints(this.coachingPointsCheckBox.isSelected());
    this.currentStyle.setPlayPerPage(this.pageCheckBox.isSelected());
    this.currentStyle.setPlayPerLine(this.lineCheckBox.isSelected());
    this.currentStyle.setOrphanLineControl(this.orphanLineCheckBox.isSelected());
    this.currentStyle.setOrphanControl(this.orphanCheckBox.isSelected());
    this.currentStyle.setPrintBlankFrames(this.blankFrameCheckBox.isSelected());
    this.currentStyle.setPlaybookCover(this.tocCheckBox.isSelected());
    this.currentStyle.setChapterCover(this.coverCheckBox.isSelected());
    this.currentStyle.setChapterToc(this.chapterTocCheckBox.isSelected());
    this.currentStyle.setOddCover(this.oddCheckBox.isSelected());
    this.currentStyle.setFieldColor(this.fieldColorCheckBox.isSelected());
    this.currentStyle.setFrameDescription(this.frameDescriptionCheckBox.isSelected());
    this.currentStyle.setCustomLabelAsPlayName(this.customLabelAsPlayName.isSelected());
    this.currentStyle.setLineOfScrimmage(this.lineOfScrimmage.isSelected());
    this.currentStyle.setLogoLocations(((PrintStyle.HeaderFooterLocations)this.cbLogo.getSelectedItem()).getId());
    this.currentStyle.setPageNumberLocations(((PrintStyle.HeaderFooterLocations)this.cbPageNumber.getSelectedItem()).getId());
    this.currentStyle.setPlaybookNameLocations(((PrintStyle.HeaderFooterLocations)this.cbPlaybookName.getSelectedItem()).getId());
    this.currentStyle.setNoticeLocations(((PrintStyle.HeaderFooterLocations)this.cbNotice.getSelectedItem()).getId());
    this.currentStyle.setPlaybookCoverIncludePlays(this.includePlaysCheckBox.isSelected());
    this.currentStyle.setPlaybookCoverIncludeSections(this.includeSectionsCheckBox.isSelected());
    // Stores each field's selected definition id under the field's key.
    for (PrintFieldCombo f : this.printFields)
      this.currentStyle.setPrintFieldValue(f.getField().getKey(), f.getSelectedItem().getId());
  }

  /**
   * Saves before returning so the returned object reflects the widgets, and may be a new derived
   * style rather than the one passed to setCurrentStyle.
   */
  public PrintStyle getCurrentStyle()
  {
    saveSettings();
    return this.currentStyle;
  }

  /**
   * Replaces the edited style and shows its values; the call does not fire a change event.
   */
  public void setCurrentStyle(PrintStyle currentStyle) {
    this.currentStyle = currentStyle;
    loadSettings();
  }

  private ActionListener changeListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      // Ignores events caused by loading or by updateOptions itself.
      if (PrintStyleComponent.this.loading) return;
      // Runs before saving because it can change the column selection to match the template, and
      // that value must be saved.
      PrintStyleComponent.this.updateOptions();
      PrintStyleComponent.this.saveSettings();
      PrintStyleComponent.this.fireChangeEvent(PrintStyleComponent.this.currentStyle);
    }
  };

  /**
   * Brings dependent widgets in line with the template and the check boxes; it sets loading so its
   * own selection changes do not re-enter changeListener.
   */
  private void updateOptions()
  {
    this.loading = true;
    try {
      PlaybookTemplate template = this.templateChoice.getSelectedTemplate();
      if (template != null) {
        // A template whose column value is "prompt" lets the user choose; any other value fixes
        // the count and shows it as text.
        if (template.numColumns.equals("prompt")) {
          ((CardLayout)this.columnsChoicePanel.getLayout()).show(this.columnsChoicePanel, "choice");
        } else {
          ((CardLayout)this.columnsChoicePanel.getLayout()).show(this.columnsChoicePanel, "label");
          int cols;
          try
          {
            cols = Integer.parseInt(template.numColumns);
          }
          catch (NumberFormatException ex) {
            // A value that is not a number becomes 0, which the range check below turns into the
            // first item.
            cols = 0;
          }
          // Counts from 1 to 4 are selected directly; anything else selects index 0, the value 1.
          // For example "3" shows 3, while "5" or "x" shows 1.
          if ((1 > cols) || (cols > 4))
            this.columnsChoice.setSelectedIndex(0);
          else
            this.columnsChoice.setSelectedItem(Integer.valueOf(cols));
          this.columnsText.setText(this.columnsChoice.getSelectedItem().toString());
        }
      }
      // The line of scrimmage option is shown only when the current project's sport is football.
      this.lineOfScrimmage.setVisible(Project.getCurrent().getSport() == Sport.FOOTBALL);
      // Per-chapter contents need chapter covers; each dependent box also stays off when the whole
      // panel is disabled.
      this.chapterTocCheckBox.setEnabled((this.coverCheckBox.isSelected()) && (isEnabled()));
      this.includePlaysCheckBox.setEnabled((this.tocCheckBox.isSelected()) && (isEnabled()));
      // Sections can go into a contents page when the playbook contents box is ticked, or the
      // chapter contents box is ticked and enabled.
      this.includeSectionsCheckBox.setEnabled(((this.tocCheckBox.isSelected()) || ((this.chapterTocCheckBox.isSelected()) && (this.chapterTocCheckBox.isEnabled()))) && (isEnabled()));
      // With one frame per row, starting each play on a new line and avoiding line breaks have no
      // choice to make, so both boxes are disabled.
      boolean singleColumn = ((Integer)this.columnsChoice.getSelectedItem()).intValue() == 1;
      this.lineCheckBox.setEnabled((!singleColumn) && (isEnabled()));
      this.orphanLineCheckBox.setEnabled((!singleColumn) && (isEnabled()));

      // When several columns are used and neither new page nor new line is ticked, the method
      // returns here and the coaching points box keeps its previous enabled state.
      if ((!singleColumn) && (!this.pageCheckBox.isSelected()) && (!this.lineCheckBox.isSelected()))
        return;
      this.coachingPointsCheckBox.setEnabled(isEnabled());
    }
    finally
    {
      this.loading = false;
    }
  }

  /**
   * The same String instance is added to firstRowStyle and compared by identity in saveSettings.
   */
  private static final String NONE = resourceBundle.getString("none");

  /**
   * Combo box bound to one PrintField; its items are the field's definitions, and it converts
   * between stored values and those items.
   */
  class PrintFieldCombo extends JComboBox
  {
    PrintField field;

    PrintFieldCombo(PrintField field)
    {
      this.field = field;

      updateModel();
    }

    /**
     * Replaces the item list with the field's current definitions; the previous selection is not
     * kept.
     */
    public void updateModel() {
      setModel(new DefaultComboBoxModel(this.field.getDefinitionsList()));
    }

    /**
     * Narrows the return type so callers can read getId() without casting.
     */
    public PrintField.FieldDefinition getSelectedItem() {
      return (PrintField.FieldDefinition)super.getSelectedItem();
    }

    /**
     * Overload taking a stored value: the field maps it to its definition, and that object is
     * selected.
     */
    public void setSelectedItem(String fieldValue) {
      setSelectedItem(this.field.getItem(fieldValue));
    }

    public PrintField getField() {
      return this.field;
    }
  }
}

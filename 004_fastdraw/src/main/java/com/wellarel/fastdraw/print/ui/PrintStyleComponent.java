/*
 * A Swing panel that edits one PrintStyle through combo boxes and check boxes. loadSettings copies
 * the style's values into the widgets, and saveSettings copies the widget values back. Every
 * widget reports to one shared action listener, which recomputes dependent enabled and visible
 * states, saves, and fires a ChangeEvent carrying the style. The loading flag mutes that listener
 * while the code itself sets widgets. The same widget instances are laid out in either an advanced
 * or a simple card, and each mode switch rebuilds the chosen card.
 */
package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.FMCheckBox;
import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.commons.ui.layout.GridPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.print.model.DerivedPrintStyle;
import com.wellarel.fastdraw.print.model.NamedPrintStyle;
import com.wellarel.fastdraw.print.model.PrintField;
import com.wellarel.fastdraw.print.model.PrintField.FieldDefinition;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.model.PrintStyle.HeaderFooterLocations;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * UI Interface for configuring a Print style
 */
public class PrintStyleComponent extends JPanel
{
   /**
    * Supplies every localized label; being static, it is ready before the instance field
    * initializers below call getString.
    */
   private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");

   /**
    * Print style being configured
    */
   PrintStyle currentStyle;

   /**
    * Template dropdown; updateOptions reads its selected template to decide whether the column
    * count is user-chosen or fixed.
    */
   FDTemplateLibrary templateChoice = new FDTemplateLibrary();
   /**
    * Offers 1 to 6 frames per row; when a template fixes a count outside 1..4, updateOptions falls
    * back to index 0, which is the value 1.
    */
   JComboBox<Integer> columnsChoice =
      new JComboBox<Integer>(new Integer[] { 1, 2, 3, 4, 5, 6 });
   JLabel columnsText = new JLabel();
   /**
    * Index 0 is "auto" and indices 1 to 6 equal their row counts, so the style's rows value is
    * loaded and saved as the selected index: rows 0 means auto, and rows 3 selects index 3, shown
    * as 3.
    */
   JComboBox rowsChoice = new JComboBox(new Object[] {
      resourceBundle.getString("auto"), 1, 2, 3, 4, 5, 6 });

   /**
    * Filled by notifyProjectChange with the named styles plus a trailing NONE entry that stands
    * for no alternate first row.
    */
   JComboBox firstRowStyle = new JComboBox();

   JCheckBox pageCheckBox =
      new FMCheckBox(resourceBundle.getString("start.each.play.on.a.new.page"));
   JCheckBox lineCheckBox =
      new FMCheckBox(resourceBundle.getString("start.each.play.on.a.new.line"));
   JCheckBox orphanLineCheckBox =
      new FMCheckBox(resourceBundle.getString("avoid.plays.running.over.a.line.break"));
   JCheckBox orphanCheckBox =
      new FMCheckBox(resourceBundle.getString("avoid.plays.running.over.a.page.break"));
   JCheckBox blankFrameCheckBox =
      new FMCheckBox(resourceBundle.getString("print.blank.diagrams.in.empty.space"));
   JCheckBox tocCheckBox =
      new FMCheckBox(resourceBundle.getString("include.table.of.contents"));
   JCheckBox coverCheckBox =
      new FMCheckBox(resourceBundle.getString("include.cover.page.for.each.chapter"));
   JCheckBox chapterTocCheckBox =
      new FMCheckBox(resourceBundle.getString("include.table.of.contents.br.for.each.chapter"));
   JCheckBox oddCheckBox =
      new FMCheckBox(resourceBundle.getString("start.each.chapter.on.an.odd.br.page.number"));
   JCheckBox coachingPointsCheckBox =
      new FMCheckBox(resourceBundle.getString("include.coaching.points"));

   /**
    * Picks the label key once per instance: basketball and volleyball get the court-background
    * wording, and every other sport gets the field-color wording.
    */
   String resourceKey = Commons.getSport() != Sport.BASKETBALL &&
                        Commons.getSport() != Sport.VOLLEYBALL ?
      "include.field.color" : "include.court.background";
   JCheckBox fieldColorCheckBox = new FMCheckBox(resourceBundle.getString(resourceKey));

   JCheckBox frameDescriptionCheckBox =
	      new FMCheckBox(resourceBundle.getString("include.frame.description"));

   JCheckBox customLabelAsPlayName =
      new FMCheckBox(resourceBundle.getString("use.custom.label.as.play.name"));
   JCheckBox lineOfScrimmage =
      new FMCheckBox(resourceBundle.getString("include.line.of.scrimmage"));

   JCheckBox includePlaysCheckBox =
	      new FMCheckBox(resourceBundle.getString("include.plays.to.table.of.contents"));
   JCheckBox includeSectionsCheckBox =
	      new FMCheckBox(resourceBundle.getString("include.sections.to.table.of.contents"));

   /**
    * Groups the option boxes so the constructor can attach the change listener to each and the
    * enabled handler can propagate state; the order of the entries has no effect.
    */
   JCheckBox[] optionCheckBoxes = new JCheckBox[] {
      pageCheckBox,
      lineCheckBox,
      orphanLineCheckBox,
      orphanCheckBox,
      blankFrameCheckBox,
      tocCheckBox,
      coverCheckBox,
      chapterTocCheckBox,
      oddCheckBox,
      coachingPointsCheckBox,
      fieldColorCheckBox,
      frameDescriptionCheckBox,
      customLabelAsPlayName,
      lineOfScrimmage,
      includePlaysCheckBox,
      includeSectionsCheckBox,
      };
   /**
    * Each combo is bound to one PrintStyle field, and its selection is stored in the style under
    * that field's key.
    */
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

   /**
    * Header and footer location pickers list every HeaderFooterLocations constant; the style keeps
    * an id, which saveSettings takes from getId and loadSettings turns back through
    * HeaderFooterLocations.valueOf.
    */
   JComboBox cbLogo = new JComboBox(HeaderFooterLocations.values());
   JComboBox cbNotice = new JComboBox(HeaderFooterLocations.values());
   JComboBox cbPlaybookName = new JComboBox(HeaderFooterLocations.values());
   JComboBox cbPageNumber = new JComboBox(HeaderFooterLocations.values());

   /**
    * Logo file path; it lives in the program preferences under "myteam.logo", not in the style.
    */
   JTextField teamLogo = new JTextField(null, 1);
   JButton browseLogo = new JButton(resourceBundle.getString("browse"));

   /**
    * Lets one loop attach listeners, toggle enabled state, load, save and reload the models of all
    * twelve label combos.
    */
   PrintFieldCombo[] printFields = new PrintFieldCombo[] {
      pageTitle,
      pageSubtitle,
      playTitle,
      playSubtitle,
      innerTopLeft,
      innerTopRight,
      innerBottomLeft,
      innerBottomRight,
      outerTopLeft,
      outerTopRight,
      outerBottomLeft,
      outerBottomRight, };

   /**
    * Card panel that switches between the editable "choice" card and the read-only "label" card
    * for the column count.
    */
   private JInsetPanel columnsChoicePanel = new JInsetPanel(new CardLayout());
   /**
    * Static fields initialize in textual order, so this must stay below resourceBundle.
    * saveSettings recognizes this exact instance by identity.
    */
   private static final String NONE = resourceBundle.getString("none");
   /**
    * Holds one card per settings mode, keyed by ADVANCE_PRINT_SETTINGS_PANEL and
    * SIMPLE_PRINT_SETTINGS_PANEL.
    */
   private JPanel mainPanel = new JPanel(new CardLayout());
   /**
    * When 1, each mode stacks its sections vertically in a scroll pane; any other value gives a
    * two-column grid.
    */
   private int layoutColumns;
   private boolean includeCoverPageOptions;

   /**
    * Constructs a component for configuring a PrintStyle
    */
   public PrintStyleComponent(
      int layoutColumns,
      boolean includeCoverPageOptions)
   {
      // Both cards are registered before updateOptions can ask the card layout to show either of
      // them.
      super(new BorderLayout(0, 0));
      columnsChoicePanel.add(columnsChoice, "choice");
      columnsChoicePanel.add(columnsText, "label");

      this.layoutColumns = layoutColumns;
      this.includeCoverPageOptions = includeCoverPageOptions;

      // The chosen image path is written into the text field, and postActionEvent then runs the
      // change listener so the path is saved to preferences and listeners are notified.
      browseLogo.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            teamLogo.setText(ImageManager.
               browseImage(resourceBundle.getString("select.team.logo"),
                           teamLogo.getText()));
            teamLogo.postActionEvent();
         }
      });

      teamLogo.addActionListener(changeListener);

      // Placeholders register both card names with the layout before the first real card is built
      // under one of them.
      mainPanel.add(new JPanel(), ADVANCE_PRINT_SETTINGS_PANEL);
      mainPanel.add(new JPanel(), SIMPLE_PRINT_SETTINGS_PANEL);
      add(mainPanel, "Center");

      // The initial mode comes from the "print.settings.advance.mode" preference and defaults to
      // simple when the key is absent.
      setAdvancePrintSettingsMode(
         ProgramSettings.getPreferences().
            getBoolean("print.settings.advance.mode", false));

      // The change listener is attached only here, after the first layout is built, so building it
      // sends no events through the listener.
      columnsChoice.addActionListener(changeListener);
      rowsChoice.addActionListener(changeListener);
      templateChoice.addActionListener(changeListener);
      firstRowStyle.addActionListener(changeListener);

      for (JCheckBox c : optionCheckBoxes)
         c.addActionListener(changeListener);

      for (PrintFieldCombo f : printFields)
         f.addActionListener(changeListener);

      cbNotice.addActionListener(changeListener);
      cbPlaybookName.addActionListener(changeListener);
      cbPageNumber.addActionListener(changeListener);
      cbLogo.addActionListener(changeListener);

      // Pushes the panel's enabled state down to its widgets; check boxes that are hidden are
      // skipped and keep whatever enabled state they had.
      addPropertyChangeListener("enabled",
         new PropertyChangeListener()
         {
            public void propertyChange(PropertyChangeEvent evt)
            {
               boolean enabled = isEnabled();
               columnsChoice.setEnabled(enabled);
               rowsChoice.setEnabled(enabled);
               firstRowStyle.setEnabled(enabled);
               templateChoice.setEnabled(enabled);
               for (JCheckBox c : optionCheckBoxes)
                  if (c.isVisible())
                     c.setEnabled(enabled);
               for (PrintFieldCombo f : printFields)
                  f.setEnabled(enabled);
               cbNotice.setEnabled(enabled);
               cbPlaybookName.setEnabled(enabled);
               cbPageNumber.setEnabled(enabled);
               cbLogo.setEnabled(enabled);
            }
         });
   }

   // register for notifications of changes to the current PrintStyle

   EventListenerList listenerList = new EventListenerList();

   public void addChangeListener(ChangeListener l)
   {
      listenerList.add(ChangeListener.class, l);
   }

   public void removeChangeListener(ChangeListener l)
   {
      listenerList.remove(ChangeListener.class, l);
   }

   /**
    * Does nothing for a null style. EventListenerList stores flat (class, listener) pairs, so the
    * loop steps back two at a time from the last pair and notifies the newest listener first; with
    * three listeners the array length is 6 and i runs 4, 2, 0.
    */
   protected void fireChangeEvent(PrintStyle style)
   {
      if (style == null) return;
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2)
         if (listeners[i] == ChangeListener.class)
            ((ChangeListener)listeners[i + 1]).
               stateChanged(new ChangeEvent(style));
   }

   /**
    * Notify the component that the project has changed
    * (reload styles)
    */
   public void notifyProjectChange()
   {
      // reload data from project fields
      for (PrintFieldCombo f : printFields)
         f.updateModel();

      // Set before the first-row model is replaced so that its selection events are ignored;
      // loadSettings clears the flag once it has loaded a style.
      loading = true;

      // load style choices
      List<PrintStyle> styles = PrintStyle.getNamedStyles();
      // NONE is appended after the named styles, so it is always the last entry.
      firstRowStyle.setModel(new DefaultComboBoxModel(styles.toArray()));
      firstRowStyle.addItem(NONE);

      loadSettings();
   }

   /**
    * Notify the component that the global template choices have changed
    */
   public void notifyTemplatesChange()
   {
      // Reloading the templates can change the selection, which would otherwise save and fire
      // through the change listener.
      loading = true; // don't fire change events
      templateChoice.reloadTemplates();
      loading = false;
   }

   /**
    * While true, the change listener returns at once and saveSettings does nothing, so
    * programmatic widget updates are not written back into the style.
    */
   boolean loading = false;

   private void loadSettings()
   {
      // Without a style there is nothing to show, and the widgets keep their current values.
      if (currentStyle == null) return;
      loading = true;
      try
      {
         templateChoice.setSelectedItem(currentStyle.getTemplate());
         columnsChoice.setSelectedItem(currentStyle.getColumns());
         // The stored rows count is used directly as the combo index, where 0 selects "auto".
         rowsChoice.setSelectedIndex(currentStyle.getRows());
         // A missing alternate style is shown as the NONE entry.
         firstRowStyle.setSelectedItem(
            currentStyle.getFirstRowStyle() == null ? NONE :
               currentStyle.getFirstRowStyle());
         coachingPointsCheckBox.setSelected(currentStyle.hasCoachingPoints());

         pageCheckBox.setSelected(currentStyle.isPlayPerPage());
         lineCheckBox.setSelected(currentStyle.isPlayPerLine());
         orphanLineCheckBox.setSelected(currentStyle.hasOrphanLineControl());
         orphanCheckBox.setSelected(currentStyle.hasOrphanControl());
         blankFrameCheckBox.setSelected(currentStyle.hasPrintBlankFrames());
         // The table-of-contents check box is bound to the style's playbook-cover flag.
         tocCheckBox.setSelected(currentStyle.hasPlaybookCover());
         coverCheckBox.setSelected(currentStyle.hasChapterCover());
         chapterTocCheckBox.setSelected(currentStyle.hasChapterToc());
         oddCheckBox.setSelected(currentStyle.hasOddCover());
         fieldColorCheckBox.setSelected(currentStyle.hasFieldColor());
         frameDescriptionCheckBox.setSelected(currentStyle.hasFrameDescription());
         customLabelAsPlayName.setSelected(currentStyle.hasCustomLabelAsPlayName());
         lineOfScrimmage.setSelected(currentStyle.hasLineOfScrimmage());
         cbLogo.setSelectedItem(HeaderFooterLocations.valueOf(currentStyle.getLogoLocations()));
 		 cbPageNumber.setSelectedItem(HeaderFooterLocations.valueOf(currentStyle.getPageNumberLocations()));
 		 cbPlaybookName.setSelectedItem(HeaderFooterLocations.valueOf(currentStyle.getPlaybookNameLocations()));
 		 cbNotice.setSelectedItem(HeaderFooterLocations.valueOf(currentStyle.getNoticeLocations()));
 		 includePlaysCheckBox.setSelected(currentStyle.hasPlaybookCoverIncludePlays());
 		 includeSectionsCheckBox.setSelected(currentStyle.hasPlaybookCoverIncludeSections());

         // Each combo selects the definition matching the value stored under its field's key.
         for (PrintFieldCombo f : printFields)
            f.setSelectedItem(currentStyle.getPrintFieldValue(f.field.getKey()));

         teamLogo.setText(ProgramSettings.getPreferences().get("myteam.logo", ""));

         // Must stay the last step, because updateOptions clears loading in its own finally block
         // and any widget set after it would trigger the change listener.
         updateOptions();
      }
      // report the error instead of propagating it
      catch (Exception e)
      {
         // A failure while loading is reported to the handler instead of being thrown to the
         // caller, and the finally block still clears loading.
         new UnhandledExceptionHandler().uncaughtException(e);
      }
      finally
      {
         loading = false;
      }
   }

   private void saveSettings()
   {
      // Skipped during programmatic updates and when no style has been set.
      if (loading || currentStyle == null) return;
      // A named style is never edited in place. It is wrapped in a DerivedPrintStyle built from
      // it, and currentStyle now refers to that wrapper, which getCurrentStyle and change events
      // then carry.
      if (currentStyle instanceof NamedPrintStyle)
         currentStyle = new DerivedPrintStyle(currentStyle, null);
      currentStyle.setTemplate(templateChoice.getSelectedItem());
      currentStyle.setColumns((Integer)columnsChoice.getSelectedItem());
      // Stores the row index, so "auto" at index 0 saves as 0 and the entry 4 saves as 4.
      currentStyle.setRows(rowsChoice.getSelectedIndex());

      // The identity test against the NONE string maps that entry back to null; any other entry is
      // cast to PrintStyle.
      currentStyle.setFirstRowStyle(firstRowStyle.getSelectedItem() == NONE ? null : (PrintStyle)firstRowStyle.getSelectedItem());

      currentStyle.setCoachingPoints(coachingPointsCheckBox.isSelected());
      currentStyle.setPlayPerPage(pageCheckBox.isSelected());
      currentStyle.setPlayPerLine(lineCheckBox.isSelected());
      currentStyle.setOrphanLineControl(orphanLineCheckBox.isSelected());
      currentStyle.setOrphanControl(orphanCheckBox.isSelected());
      currentStyle.setPrintBlankFrames(blankFrameCheckBox.isSelected());
      currentStyle.setPlaybookCover(tocCheckBox.isSelected());
      currentStyle.setChapterCover(coverCheckBox.isSelected());
      currentStyle.setChapterToc(chapterTocCheckBox.isSelected());
      currentStyle.setOddCover(oddCheckBox.isSelected());
      currentStyle.setFieldColor(fieldColorCheckBox.isSelected());
      currentStyle.setFrameDescription(frameDescriptionCheckBox.isSelected());
      currentStyle.setCustomLabelAsPlayName(customLabelAsPlayName.isSelected());
      currentStyle.setLineOfScrimmage(lineOfScrimmage.isSelected());
      // Each location combo's enum constant is stored as its id.
      currentStyle.setLogoLocations(((HeaderFooterLocations)cbLogo.getSelectedItem()).getId());
      currentStyle.setPageNumberLocations(((HeaderFooterLocations)cbPageNumber.getSelectedItem()).getId());
      currentStyle.setPlaybookNameLocations(((HeaderFooterLocations)cbPlaybookName.getSelectedItem()).getId());
      currentStyle.setNoticeLocations(((HeaderFooterLocations)cbNotice.getSelectedItem()).getId());
      currentStyle.setPlaybookCoverIncludePlays(includePlaysCheckBox.isSelected());
      currentStyle.setPlaybookCoverIncludeSections(includeSectionsCheckBox.isSelected());

      // Each label combo's selected definition is stored by id under its field's key.
      for (PrintFieldCombo f : printFields)
         currentStyle.setPrintFieldValue(f.field.getKey(), f.getSelectedItem().getId());

      // Every save also writes the logo path to preferences, whichever style is current.
      ProgramSettings.getPreferences().put("myteam.logo", teamLogo.getText());
   }

   /**
    * Gets the current PrintStyle
    */
   public PrintStyle getCurrentStyle()
   {
      // Saving first makes the returned style match the widgets; it may also swap a named style
      // for a derived one.
      saveSettings();
      return currentStyle;
   }

   /**
    * Set the current PrintStyle
    */
   public void setCurrentStyle(PrintStyle currentStyle)
   {
      // Loading runs with the loading flag set, so setting a style fires no change event.
      this.currentStyle = currentStyle;
      loadSettings();
   }

   /**
    * Shared by every widget. It skips programmatic updates; otherwise it runs updateOptions first,
    * so a column count forced by the template is already selected when saveSettings reads it, then
    * saves and notifies listeners.
    */
   private ActionListener changeListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         if (loading) return;
         updateOptions();
         saveSettings();
         fireChangeEvent(currentStyle);
      }
   };

   // fix the columns / rows choice options based on template

   private void updateOptions()
   {
      // This method itself changes selections, such as the column count, and those changes must
      // not re-enter the change listener.
      loading = true; // don't fire change events

      try
      {
         PlaybookTemplate template = templateChoice.getSelectedTemplate();
         if (template != null)
         {
            // "prompt" lets the user pick the column count; any other value fixes it and shows it
            // as plain text.
            if (template.numColumns.equals("prompt"))
               ((CardLayout)columnsChoicePanel.getLayout()).
                  show(columnsChoicePanel, "choice");
            else
            {
               ((CardLayout)columnsChoicePanel.getLayout()).
                  show(columnsChoicePanel, "label");

               int cols;
               // A non-numeric count becomes 0 and so falls back to one column: "3" selects 3,
               // while "5" or "x" selects index 0, the value 1.
               try { cols = Integer.parseInt(template.numColumns); }
               catch (NumberFormatException ex) { cols = 0; }

               if (cols < 1 || cols > 4)
                  columnsChoice.setSelectedIndex(0);
               else
                  columnsChoice.setSelectedItem(cols);

               // The label shows the combo's value, which is also what saveSettings will store as
               // the column count.
               columnsText.setText(columnsChoice.getSelectedItem().
                  toString());
            }
         }

         // The field or court color option is shown only when the sport module reports that a
         // court color background is used.
         fieldColorCheckBox.setVisible(
            Commons.getInstance(SportModule.class).
                   isCourtColorBackgroundUsed());
         // Line of scrimmage is offered only for football projects.
         lineOfScrimmage.setVisible(Project.getCurrent().getSport() == Sport.FOOTBALL);

         // enable/disable chapter cover page options
         chapterTocCheckBox.setEnabled(coverCheckBox.isSelected() && isEnabled());
         // Including plays requires the playbook table of contents to be checked.
         includePlaysCheckBox.setEnabled(tocCheckBox.isSelected() && isEnabled());
         // Sections can be included when either table of contents is active. With toc off, cover
         // on and chapter toc checked, the box is enabled; turning cover off disables chapter toc
         // and therefore this box.
         includeSectionsCheckBox.setEnabled((tocCheckBox.isSelected() || (chapterTocCheckBox.isSelected() && chapterTocCheckBox.isEnabled())) && isEnabled());

         // gray out line controls for a single column; enable coaching points when applicable
         boolean singleColumn = ((Integer)columnsChoice.getSelectedItem()).intValue() == 1;
         // Line-related options are disabled when there is only one frame per row.
         lineCheckBox.setEnabled(!singleColumn && isEnabled());
         orphanLineCheckBox.setEnabled(!singleColumn && isEnabled());

         // Coaching points are enabled when there is one column, one play per page or one play per
         // line; otherwise this method leaves the box's enabled state unchanged.
         if (singleColumn || pageCheckBox.isSelected() || lineCheckBox.isSelected())
            coachingPointsCheckBox.setEnabled(isEnabled());
       }
      finally
      {
        // Clearing the flag in finally keeps the change listener from staying muted if anything
        // above throws.
        loading = false; // make sure we don't lock ourselves
      }

   }
   /**
       * Shows the advanced or the simple print settings
       * @param bAdvancedMode true to display advanced print settings, false for simple print settings
       */
   public void setAdvancePrintSettingsMode(boolean bAdvancedMode)
   {
      if (bAdvancedMode)
         showAdvancePrintSettingsMode();
      else
         showSimplePrintSettingsMode();
   }

   /**
    * @return true if the Advanced print settings are being used; false if simple print settings are used.
    */
   public boolean isAdvancePrintSettingsMode()
   {
      // True only after showAdvancePrintSettingsMode has run more recently than
      // showSimplePrintSettingsMode.
      return ADVANCE_PRINT_SETTINGS_PANEL.equals(printSettingsMode);
   }

   /**
    * Show Advanced print settings
    */
   public void showAdvancePrintSettingsMode()
   {
      // New section panels are built on every call. Adding a Swing component to a new parent
      // removes it from its old one, so the shared widgets move into this card.
      JInsetPanel advancePageOptions = createAdvancePageOptions();
      JInsetPanel advancePlayOptions = createAdvancePlayOptions();
      JInsetPanel advanceLayoutAndCoverSettings = createAdvanceLayoutAndCoverSettings(this.includeCoverPageOptions);
      JComponent advancePanel;
      // One layout column stacks the three sections in a scroll pane that always scrolls
      // vertically and never horizontally; otherwise play options sit beside a column holding the
      // page and layout sections.
      if (layoutColumns == 1)
      {
         advancePanel =
            new LeftSidePanel(new Object[] {
               0, 10, true,
               advancePageOptions,
               advancePlayOptions,
               advanceLayoutAndCoverSettings,
            }).setInsets(5);
         advancePanel = new JScrollPane(advancePanel,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      }
      else
         advancePanel = new GridPanel(new Object[] {
            1, 2, 10, 10,
            advancePlayOptions,
            new LeftSidePanel(new Object[] {
               0, 10, true,
               advancePageOptions,
               advanceLayoutAndCoverSettings } ),
         }).setInsets(10);

      // The new card is registered under the advanced name and shown, and the mode is recorded for
      // isAdvancePrintSettingsMode.
      mainPanel.add(advancePanel, ADVANCE_PRINT_SETTINGS_PANEL);
      ((CardLayout)mainPanel.getLayout()).show(mainPanel, ADVANCE_PRINT_SETTINGS_PANEL);
      printSettingsMode = ADVANCE_PRINT_SETTINGS_PANEL;
   }

   /**
    * Show Simple print settings
    */
   public void showSimplePrintSettingsMode()
   {
      // The simple card omits several widgets, such as the template and inner labels. saveSettings
      // still reads those widgets, so their loaded values are kept unchanged while this mode is
      // shown.
      JInsetPanel simplePageOptions = createSimplePageOptions();
      JInsetPanel simplePlayOptions = createSimplePlayOptions();
      JInsetPanel simpleLayoutAndCoverSettings = createSimpleLayoutAndCoverSettings(includeCoverPageOptions);
      JComponent simplePanel;
      if (layoutColumns == 1)
      {
         simplePanel =
            new LeftSidePanel(new Object[] {
               0, 10, true,
               simplePageOptions,
               simplePlayOptions,
               simpleLayoutAndCoverSettings,
               }).setInsets(5);
         simplePanel = new JScrollPane(simplePanel,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      }
      else
         simplePanel = new GridPanel(new Object[] {
            1, 2, 10, 10,
            simplePlayOptions,
            new LeftSidePanel(new Object[] {
               0, 10, true,
               simplePageOptions,
               simpleLayoutAndCoverSettings } ),
         }).setInsets(10);

      mainPanel.add(simplePanel, SIMPLE_PRINT_SETTINGS_PANEL);
      ((CardLayout)mainPanel.getLayout()).show(mainPanel, SIMPLE_PRINT_SETTINGS_PANEL);
      printSettingsMode = SIMPLE_PRINT_SETTINGS_PANEL;
   }

   /**
    * @return panel with all page options for advanced print settings
    */
   private JInsetPanel createAdvancePageOptions()
   {
      // Page titles, the four header and footer location pickers, and the team logo row, all
      // inside one titled border.
      JInsetPanel pageOptions =
         new LeftSidePanel(new Object[] {
            0, 0, true,
            new MatrixPanel(new Object[] {
               2, 2, 10, 5,
               resourceBundle.getString("title"), pageTitle,
               resourceBundle.getString("subtitle"), pageSubtitle,
               }),
            5,
            new LeftSidePanel(new Object[] {
               0, 0, true,
               new JInsetPanel(new MatrixLayout(2,4,5,5), new Object[]
					{
               resourceBundle.getString("logo"), cbLogo,
               resourceBundle.getString("playbook.name"), cbPlaybookName,
               resourceBundle.getString("notice"), cbNotice,
               resourceBundle.getString("page"), cbPageNumber,
					}),
               5,
               createTeamLogoPanel(),
               }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("header.footer"))).setInsets(20, 5, 10, 5),
         }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("page.options")));
      return pageOptions;
   }
   
   /**
    * @return panel with all play options for advanced print settings
    */
   private JInsetPanel createAdvancePlayOptions()
   {
      // Frame layout controls, play labels, the inside and outside image label corners, and the
      // play-level check boxes.
      JInsetPanel playOptions =
         new LeftSidePanel(new Object[] {
            0, 0, true,
            new JInsetPanel(new MatrixLayout(4, 2, 10, 5, true),
                                                      new Object[] {
               resourceBundle.getString("frame.layout1"), templateChoice,
               resourceBundle.getString("frames.per.row"), columnsChoicePanel,
               resourceBundle.getString("rows.per.page"), rowsChoice,
               resourceBundle.getString("first.row.alternate"), firstRowStyle,
               }).setInsets(0, 5, 0, 5),
            5,
            new JInsetPanel(new MatrixLayout(2, 2, 5, 5),
                                                      new Object[] {
               resourceBundle.getString("title"), playTitle,
               resourceBundle.getString("subtitle"), playSubtitle,
               }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("play.labels"))).setInsets(20, 5, 10, 5),
            10,
            new JInsetPanel(new MatrixLayout(4, 2, 5, 5),
                                                      new Object[] {
               resourceBundle.getString("top.left"), innerTopLeft,
               resourceBundle.getString("top.right"), innerTopRight,
               resourceBundle.getString("bottom.left"), innerBottomLeft,
               resourceBundle.getString("bottom.right"), innerBottomRight,
               }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("image.labels.inside"))).setInsets(20, 5, 10, 5),
            10,
            new JInsetPanel(new MatrixLayout(4, 2, 5, 5),
                                                      new Object[] {
               resourceBundle.getString("top.left"), outerTopLeft,
               resourceBundle.getString("top.right"), outerTopRight,
               resourceBundle.getString("bottom.left"), outerBottomLeft,
               resourceBundle.getString("bottom.right"), outerBottomRight,
               }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("image.labels.outside"))).setInsets(20, 5, 10, 5),
            10,
            frameDescriptionCheckBox,
            customLabelAsPlayName,
            coachingPointsCheckBox,
            fieldColorCheckBox,
            lineOfScrimmage,
         }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("play.options")));
      return playOptions;
   }

   /**
    * @return panel with all Layout and Cover Settings options for advanced print settings
    */
   private JInsetPanel createAdvanceLayoutAndCoverSettings(boolean includeCoverPageOptions)
   {
      // Layout check boxes always appear; the cover-page group is added only when the constructor
      // asked for cover options.
      JInsetPanel layoutAndCoverSettings =
         new LeftSidePanel(new Object[] {
            0, 10, true,
            new LeftSidePanel(new Object[] {
               0, 0, true,
               lineCheckBox,
               pageCheckBox,
               orphanLineCheckBox,
               orphanCheckBox,
               blankFrameCheckBox
               }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("layout.options"))),
         });
      if (includeCoverPageOptions)
      {
         layoutAndCoverSettings.add(new LeftSidePanel(new Object[] {
               0, 0, true,
               tocCheckBox,
               includePlaysCheckBox,
               coverCheckBox,
               chapterTocCheckBox,
               includeSectionsCheckBox,
               oddCheckBox
            }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("cover.pages"))));
      }
      return layoutAndCoverSettings;
   }

   /**
    * @return panel with all page options for simplified print settings
    */
   private JInsetPanel createSimplePageOptions()
   {
      // Shows only the logo and page number locations; the notice and playbook name pickers keep
      // their values without being shown.
      JInsetPanel pageOptions =
         new LeftSidePanel(new Object[] {
            0, 0, true,
            new MatrixPanel(new Object[] {
               2, 2, 10, 5,
               resourceBundle.getString("title"), pageTitle,
               resourceBundle.getString("subtitle"), pageSubtitle,
            }),
            5,
            new LeftSidePanel(new Object[] {
               0, 0, true,
               new JInsetPanel(new MatrixLayout(1,4,5,5), new Object[]
               {
                  resourceBundle.getString("logo"), cbLogo,
                  resourceBundle.getString("page"), cbPageNumber,
               }),
               5,
               createTeamLogoPanel(),
            }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("header.footer"))).setInsets(20, 5, 10, 5),
         }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("page.options")));
      return pageOptions;
   }
   
   /**
    * @return panel with all play options for simplified print settings
    */
   private JInsetPanel createSimplePlayOptions()
   {
      // Exposes only frames per row, rows per page, play labels and frame descriptions.
      JInsetPanel playOptions =
         new LeftSidePanel(new Object[] {
            0, 0, true,
            new JInsetPanel(new MatrixLayout(2, 2, 10, 5, true), new Object[] {
               resourceBundle.getString("frames.per.row"), columnsChoicePanel,
               resourceBundle.getString("rows.per.page"), rowsChoice,
            }).setInsets(0, 5, 0, 5),
            5,
            new JInsetPanel(new MatrixLayout(2,2,5,5),
               new Object[] {
               resourceBundle.getString("title"), playTitle,
               resourceBundle.getString("subtitle"), playSubtitle,
            }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("play.labels"))).setInsets(20, 5, 10, 5),
            10,
            frameDescriptionCheckBox,
         }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("play.options")));
      return playOptions;
   }
   
   /**
    * @return panel with all Layout and Cover Settings options for simplified print settings
    */
   private JInsetPanel createSimpleLayoutAndCoverSettings(boolean includeCoverPageOptions)
   {
      // The same as the advanced layout section without the blank-frame option.
      JInsetPanel layoutAndCoverSettings =
         new LeftSidePanel(new Object[] {
            0, 10, true,
            new LeftSidePanel(new Object[] {
               0, 0, true,
               lineCheckBox,
               pageCheckBox,
               orphanLineCheckBox,
               orphanCheckBox
            }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("layout.options"))),
         });
      if (includeCoverPageOptions)
      {
         // Only the playbook table of contents and its include-plays option appear here.
         layoutAndCoverSettings.add(new LeftSidePanel(new Object[] {
            0, 0, true,
            tocCheckBox,
            includePlaysCheckBox
            }).addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("cover.pages"))));
      }
      return layoutAndCoverSettings;
   }

   /**
    * Create a panel for setting the Team Logo for images
    * @return team logo panel
    */

   private JPanel createTeamLogoPanel()
   {
      // Builds a row of label, gap, expanding text field, gap and browse button; each call moves
      // the shared teamLogo and browseLogo into the new row.
      JPanel teamLogoPanel = new JPanel(new GridBagLayout());
      GridBagHelper pos = new GridBagHelper();

      teamLogoPanel.add(new JLabel("Team Logo"), pos.nextCol());
      teamLogoPanel.add(pos.makeGap(5), pos.nextCol());
      teamLogoPanel.add(teamLogo, pos.nextCol().expandW());
      teamLogoPanel.add(pos.makeGap(5), pos.nextCol());
      teamLogoPanel.add(browseLogo, pos.nextCol());
      return teamLogoPanel;
   }

   /**
    * Print field dropdown. Its model can be reloaded when the project changes.
    */
   class PrintFieldCombo extends JComboBox
   {
      PrintField field;

      /**
       * The model is loaded at construction, so the combo lists its field's definitions before any
       * style is set.
       */
      PrintFieldCombo(PrintField field)
      {
         this.field = field;
         updateModel();
      }

      public void updateModel()
      {
         // A fresh model replaces the items whenever the project changes, so the previous
         // selection must be restored by loadSettings, as notifyProjectChange does.
         setModel(new DefaultComboBoxModel(field.getDefinitionsList()));
      }

      public FieldDefinition getSelectedItem()
      {
         // Narrows the return type, letting saveSettings call getId on the selection without a
         // cast.
         return (FieldDefinition)super.getSelectedItem();
      }

      public void setSelectedItem(String fieldValue)
      {
         // Converts a stored field value to the definition that field.getItem returns for it
         // before selecting it.
         setSelectedItem(field.getItem(fieldValue));
      }

      public PrintField getField()
      {
         return field;
      }
   }

  /**
   * Key to display the Advanced Print Settings options.
   */
  public static final String ADVANCE_PRINT_SETTINGS_PANEL = "AdvancePrintSettings";

  /**
   * Key to display the Simple Print Settings options.
   */
  public static final String SIMPLE_PRINT_SETTINGS_PANEL = "SimplePrintSettings";

  /**
   * Key to capture the last print settings mode selected
   */
  private String printSettingsMode;
}

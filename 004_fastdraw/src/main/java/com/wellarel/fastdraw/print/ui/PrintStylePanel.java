/*
 * Builds a print-style editor for a document location, laid out as three tabs for the playbook,
 * chapter and section levels of the location tree. setLocation starts at the deepest location on
 * the page and walks up through its parents. It binds each tab to the location of its kind and
 * enables only the tabs it reaches. Each StyleTab shows its stylable's style as a choice among
 * named styles plus a "based on" entry, and writes every edit straight back to that stylable.
 * fireChangeEvent tells outside listeners and clears the shared dirty flag; when the Apply button
 * is shown (a preference), component edits only set that flag until Apply is pressed. The chapter
 * and section tabs also carry a selector that moves the print preview editor to a sibling
 * location.
 */
package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.ui.JSplitButton;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.print.IPrintStylePanel;
import com.wellarel.fastdraw.print.engine.ChapterLocation;
import com.wellarel.fastdraw.print.engine.FDLocation;
import com.wellarel.fastdraw.print.engine.PlaybookLocation;
import com.wellarel.fastdraw.print.engine.SectionLocation;
import com.wellarel.fastdraw.print.model.DerivedPrintStyle;
import com.wellarel.fastdraw.print.model.NamedPrintStyle;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.model.Stylable;
import com.ibm.icu.text.MessageFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

@SuppressWarnings("serial")
public class PrintStylePanel extends JInsetPanel implements IPrintStylePanel
{
    /**
     * All labels, menu texts and dialog messages in the panel and its tabs come from this one
     * static bundle.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");

    /**
     * Filled into the "clear" menu pattern only when that item is first built; updateStyleInfo
     * reformats the text with the bound location's type.
     */
    public static final String BLANK = "__blank__"; // NON-NLS

    /**
     * Set by each tab's changeHandler and cleared only through setModifiedPrintStyle, so it also
     * decides whether the Apply buttons are enabled.
     */
    private boolean dirtyPrintStyle = false; // indicates tabs have undergone changes

    // Tabbed pane for style locations
    JTabbedPane tabs = new JTabbedPane();

    // tabs from top to bottom
    StyleTab playbookTab;
    StyleTab chapterTab;
    StyleTab sectionTab;

    /**
     * The last non-null location given to setLocation; the clear action passes it back to
     * setLocation to rebuild the tabs.
     */
    Location currentLocation;

    public PrintStylePanel()
    {
        super(new BorderLayout(0, 10));

        add(tabs, BorderLayout.CENTER);

        // Only the playbook tab gets cover-page options, and it gets no location indicator, since
        // the playbook has no siblings to choose from.
        playbookTab = new StyleTab(resourceBundle.getString("playbook"), true, null);

        // Make special location indicator for chapter
        chapterTab = new StyleTab(resourceBundle.getString("chapter1"), false, new LocationIndicator()
        {
            // Raised while setLocation selects an item in code, so showing a location does not
            // echo that selection back to the preview editor as if the user had picked it.
            boolean updating = false;
            JComboBox chapterSelector = new JComboBox();
            {
                add(new MatrixPanel(new Object[] { 1, 2, 5, 0, resourceBundle.getString("chapter2"), chapterSelector })); // NON-NLS
                add(new JSeparator());
                chapterSelector.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // A user choice moves the print preview editor to the chosen sibling
                        // chapter; a null selection (empty model) is ignored.
                        if (!updating && chapterSelector.getSelectedItem() != null)
                        {
                            FastDrawController.currentPrintPreviewEditor().setLocation(
                                    (Location) chapterSelector.getSelectedItem());
                        }
                    }
                });
            }

            @Override
            void setLocation(Location location)
            {
                // The choices are the children of the location's parent, i.e. the location and its
                // siblings, so the location must have a parent. The model is replaced on every
                // call.
                chapterSelector.setModel(new DefaultComboBoxModel(location.getParent().getChildren().toArray()));
                updating = true;
                chapterSelector.setSelectedItem(location);
                updating = false;
            }
        });

        // Make special location indicator for section
        sectionTab = new StyleTab(resourceBundle.getString("section2"), false, new LocationIndicator()
        {
            boolean updating = false;
            JLabel currentChapter = new JLabel();
            JComboBox sectionSelector = new JComboBox();
            {
                add(new MatrixPanel(new Object[] { 2, 2, 5, 5, resourceBundle.getString("chapter2") , currentChapter, // NON-NLS
                        resourceBundle.getString("section1"), sectionSelector })); // NON-NLS
                add(new JSeparator());
                sectionSelector.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        if (!updating && sectionSelector.getSelectedItem() != null)
                        {
                            FastDrawController.currentPrintPreviewEditor().setLocation(
                                    (Location) sectionSelector.getSelectedItem());
                        }
                    }
                });
            }

            @Override
            void setLocation(Location location)
            {
                // The chapter is shown as fixed text; only the section inside it can be changed
                // from this tab.
                currentChapter.setText(location.getParent().toString());
                sectionSelector.setModel(new DefaultComboBoxModel(location.getParent().getChildren().toArray()));
                updating = true;
                sectionSelector.setSelectedItem(location);
                updating = false;
            }
        });

        // The add order fixes the tab indices that setLocation uses: 0 is playbook, 1 is chapter,
        // 2 is section.
        tabs.add(playbookTab);
        tabs.add(chapterTab);
        tabs.add(sectionTab);
    }

    /**
     * Turns off the tab headers and each tab's component as well; each StyleTab's "enabled"
     * property listener then passes the state on to its own controls.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        tabs.setEnabled(enabled);
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            tabs.setEnabledAt(i, enabled);
            tabs.getComponentAt(i).setEnabled(enabled);
        }
    }

    /**
     * Pass in the current document location
     *
     * @param location
     */
    public void setLocation(Location location)
    {
        // A null location only disables the panel; the tabs keep whatever locations they were last
        // bound to.
        if (location == null)
        {
            setEnabled(false);
            return;
        }
        if (!isEnabled())
        {
            setEnabled(true);
        }

        // Every tab starts disabled with no icon or tooltip. The walk below then re-enables only
        // the levels present above the deepest location, and setStyleLocation restores icons and
        // tooltips where a style is set.
        currentLocation = location;
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            tabs.setEnabledAt(i, false);
            tabs.setIconAt(i, null);
            tabs.setToolTipTextAt(i, null);
        }

        // Enable the correct tabs and set their info
        Location specificLocation = location.deepestChildOnPage();
        PrintStyle currentStyle = null;
        PlaybookLocation playbookLocation = null;
        while (specificLocation != null)
        {
            if (specificLocation instanceof SectionLocation)
            {
                SectionLocation l = (SectionLocation) specificLocation;
                sectionTab.setStyleLocation(l);
                // The section tab is still bound to the location here, but it stays disabled when
                // the parent chapter's stylable is a FastChapter.
                if (!(l.getParent().getStylable() instanceof FastChapter))
                {
                    tabs.setEnabledAt(2, true);
                }
            }
            else if (specificLocation instanceof ChapterLocation)
            {
                ChapterLocation l = (ChapterLocation) specificLocation;
                chapterTab.setStyleLocation(l);
                tabs.setEnabledAt(1, true);
            }
            else if (specificLocation instanceof PlaybookLocation)
            {
                playbookLocation = (PlaybookLocation) specificLocation;
                playbookTab.setStyleLocation(playbookLocation);
                tabs.setEnabledAt(0, true);
            }

            // Assumes only one from each kind...
            specificLocation = specificLocation.getParent();
        }
        // Moves the selection down one index at a time until it sits on an enabled tab; for
        // example, a selected section tab with a chapter location falls back to tab 1. This relies
        // on an enabled tab at or below the current one, which the playbook tab gives whenever a
        // PlaybookLocation was reached.
        while (!tabs.isEnabledAt(tabs.getSelectedIndex()))
        {
            tabs.setSelectedIndex(tabs.getSelectedIndex() - 1);
        }
    }

    /**
     * Holds this panel's ChangeListeners; fireChangeEvent reads it.
     */
    EventListenerList listenerList = new EventListenerList();

    public void addChangeListener(ChangeListener l)
    {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        listenerList.remove(ChangeListener.class, l);
    }

    protected void fireChangeEvent()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            // The listener array stores pairs of class and listener, which is why the loop steps
            // by two and reads the listener at i + 1.
            if (listeners[i] == ChangeListener.class)
            {
                ((ChangeListener) listeners[i + 1]).stateChanged(new ChangeEvent(this));
            }
        }
        // Notifying listeners counts as applying the edits, so the pending flag and the Apply
        // buttons are cleared only after every listener has run.
        setModifiedPrintStyle( false );  // reset flag indicating modified print style panel and apply button state
    }

    /**
     * Notify styles panel to update the styles list
     */
    public void notifyProjectChange()
    {
        // Each tab rebuilds its list of named styles and, if bound, reselects its location's
        // style.
        playbookTab.notifyProjectChange();
        chapterTab.notifyProjectChange();
        sectionTab.notifyProjectChange();
    }

    /**
     * Exposed through getDisablePreview; it is only set to true for the duration of
     * notifyTemplatesChange.
     */
    boolean disablePreview = false;

    public void setDisablePreview(boolean value)
    {
        disablePreview = value;
    }

    public boolean getDisablePreview()
    {
        return disablePreview;
    }

    /**
     * Notify styles panel to update the template selectors
     */
    public void notifyTemplatesChange()
    {
        // The flag is raised while all three tabs refresh their template selectors. It is lowered
        // again before the single explicit preview rebuild at the end.
        setDisablePreview(true);

        playbookTab.notifyTemplatesChange();
        chapterTab.notifyTemplatesChange();
        sectionTab.notifyTemplatesChange();

        setDisablePreview(false);
        FastDrawController.currentPrintPreviewEditor().rebuildPreview();
    }
    
    /**
     * Clears the pending flag and disables the Apply buttons without notifying listeners; edits
     * already written to the stylables stay in place.
     */
    public void resetApplyButton()
    {
        setModifiedPrintStyle( false );  // reset flag indicating modified print style panel and apply button state
    }

    /**
     * The one place that changes the dirty flag, so the flag and all three Apply buttons stay in
     * step.
     */
    private void setModifiedPrintStyle( boolean bSet )
    {
        dirtyPrintStyle = bSet;
        playbookTab.setApplyButtonEnabled(dirtyPrintStyle);
        chapterTab.setApplyButtonEnabled(dirtyPrintStyle);
        sectionTab.setApplyButtonEnabled(dirtyPrintStyle);
    }
    
    /**
     * Both preferences default to false when unset, which means no Apply button and basic mode.
     * Each tab keeps its Apply button's enabled state equal to the current dirty flag.
     */
    public void doProgramSettingsUpdate()
    {
        Preferences prefs = ProgramSettings.getPreferences();
        
        boolean bApplyButton = prefs.getBoolean("print.apply.button", false); // NON-NLS
        playbookTab.setApplyButton( bApplyButton, dirtyPrintStyle );
        chapterTab.setApplyButton( bApplyButton, dirtyPrintStyle );
        sectionTab.setApplyButton( bApplyButton, dirtyPrintStyle );

        boolean advancedMode = prefs.getBoolean("print.settings.advance.mode", false); // NON-NLS
        playbookTab.setAdvancePrintSettingsMode( advancedMode );
        chapterTab.setAdvancePrintSettingsMode( advancedMode );
        sectionTab.setAdvancePrintSettingsMode( advancedMode );

        // Edits that were waiting for Apply are sent now, so hiding the button through the
        // preference does not leave them unannounced; fireChangeEvent then clears the flag.
        if (dirtyPrintStyle == true)
        {
            fireChangeEvent();
        }
    }

    /**
     * Abstract component for info on location indicator for style pane
     */
    private abstract class LocationIndicator extends JInsetPanel
    {
        protected LocationIndicator()
        {
            super(new LeftSideLayout(0, 5, true));
        }
        /**
         * Called from StyleTab.setStyleLocation each time its tab is rebound, with the location
         * that tab now edits.
         */
        abstract void setLocation(Location location);

    }

    /**
     * This is class for a tab in the print style pane
     */
    private class StyleTab extends JInsetPanel
    {
        /**
         * Message patterns for three menu items; updateStyleInfo reformats them with the parent
         * style or the location type each time a style is shown.
         */
        private final String REAPPLY_STYLE = resourceBundle.getString("reapply.print.settings");
        private final String CLEAR_STYLE = resourceBundle.getString("clear.print.settings");
        private final String SAVE_CHANGES = resourceBundle.getString("save.changes.to");

        /**
         * Holds display strings, not styles. Index i below styles.size() stands for styles.get(i),
         * and setStyle may add one more "based on" entry after them.
         */
        JComboBox styleChoice = new JComboBox();
        JTextArea styleInfo = new JTextArea(0, 25);

        /**
         * These texts are placeholders until the first updateStyleInfo call rewrites them and sets
         * which items are enabled.
         */
        JMenuItem resetCurrent = new JMenuItem(MessageFormat.format(REAPPLY_STYLE, new Object[] { "" })); // NON-NLS
        JMenuItem removeStyle = new JMenuItem(MessageFormat.format(CLEAR_STYLE, new Object[] { BLANK })); // NON-NLS
        JMenuItem updateStyle = new JMenuItem(MessageFormat.format(SAVE_CHANGES, new Object[] { resourceBundle.getString("print.setting") })); // NON-NLS
        JMenuItem saveAs = new JMenuItem(resourceBundle.getString("save.as.new.print.settings")); // NON-NLS
        JMenuItem advanced = new JMenuItem(resourceBundle.getString("advanced")); // NON-NLS
        JMenuItem setDefault = new JMenuItem(resourceBundle.getString("set.as.default")); // NON-NLS
        JPopupMenu styleMenu = new JPopupMenu();

        private JSplitButton styleMenuButton = new JSplitButton(resourceBundle.getString("actions")); // NON-NLS
        /**
         * Shown only when the "print.apply.button" preference is on; while it is visible,
         * component edits are held back from listeners until it is pressed.
         */
        private JButton applyButton = new JButton(resourceBundle.getString("apply")); // NON-NLS

        LocationIndicator locationIndicator;
        PrintStyleComponent styleComponent;
        JInsetPanel styleControls;

        /**
         * Null until setStyleLocation binds the tab, and briefly null inside the clear action;
         * most handlers below read it without a null check, so they expect a bound tab.
         */
        FDLocation styleLocation;

        /**
         * Runs on every PrintStyleComponent change and after the advanced dialog. It takes the
         * component's current style, calls update, shows the new description and stores the style
         * on the bound stylable before marking the panel dirty.
         */
        private final ChangeListener changeHandler = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                PrintStyle style = styleComponent.getCurrentStyle();
                style.update();
                updateStyleInfo(style);
                styleLocation.getStylable().setStyle(style);

                setModifiedPrintStyle( true );

                // With the Apply button visible, no event is fired here; the dirty flag stays set
                // and keeps the button enabled until it is pressed.
                if( canFireChangeEventForPrintStyleChange() == true )
                {
                    fireChangeEvent();
                }
            }
        };

        /**
         * Saves the component's current style under a name the user types. It reuses an existing
         * named style of that name after confirmation, or creates a new one, then binds the result
         * to this tab's stylable and notifies listeners.
         */
        @SuppressWarnings("unchecked")
        private ActionListener saveAsAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String name = (String) JOptionPane.showInputDialog(StyleTab.this.getParent(),
                        resourceBundle.getString("print.settings.name"),
                        resourceBundle.getString("save.print.settings.as"),
                        JOptionPane.QUESTION_MESSAGE, null, null, resourceBundle.getString("new.print.settings"));
                // Null comes from Cancel or from closing the dialog; an empty name is treated the
                // same way and nothing is saved.
                if (name == null || name.equals(""))
                {
                    return;
                }

                NamedPrintStyle style = null;
                List<PrintStyle> styles = PrintStyle.getNamedStyles();
                // Only NamedPrintStyle entries are compared, and the first one whose name matches
                // exactly is overwritten in place after confirmation.
                for (PrintStyle s : styles)
                {
                    if (s instanceof NamedPrintStyle)
                    {
                        NamedPrintStyle namedPrintStyle = (NamedPrintStyle) s;
                        if (name.equals(namedPrintStyle.getName()))
                        {
                            int reply = JOptionPane.showConfirmDialog(PrintStylePanel.this.getParent(), MessageFormat
                                    .format(resourceBundle.getString("there.is.already.a.print.setting"), // NON-NLS
                                            new Object[] { namedPrintStyle.getName() }),
                                            resourceBundle.getString("save.print.setting.as"),
                                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            // Any answer but Yes, including closing the dialog, abandons the whole
                            // save.
                            if (reply != JOptionPane.YES_OPTION)
                            {
                                return;
                            }
                            style = namedPrintStyle;
                            style.copyFrom(styleComponent.getCurrentStyle());
                            break;
                        }
                    }
                }
                if (style == null)
                {
                    style = new NamedPrintStyle(name, styleComponent.getCurrentStyle());
                }
                // update runs before the lookup by id. The object that PrintStyle.getStyle returns
                // for the current project replaces the local one, so the stylable and the selector
                // receive that instance.
                style.update();

                style = (NamedPrintStyle) PrintStyle.getStyle(style.getId(), null, Project.getCurrent());
                // All three tabs rebuild their lists so the new name shows everywhere before
                // setStyle selects it in this tab.
                notifyProjectChange(); // adjust list of named styles in combo box...

                styleLocation.getStylable().setStyle(style);

                setStyle(style);
                fireChangeEvent();
            }
        };

        /**
         * Overwrites the selected named style with the component's current settings. Because the
         * named object itself is changed, every holder of that same object sees the new values.
         */
        @SuppressWarnings("unchecked")
        private ActionListener updateStyleAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // getSelectedStyle gives null for the "based on" entry, which ends the action; any
                // other selection comes from the named style list and is cast to NamedPrintStyle.
                NamedPrintStyle style = (NamedPrintStyle) StyleTab.this.getSelectedStyle();
                if (style == null)
                {
                    return;
                }

                int reply = JOptionPane.showConfirmDialog(PrintStylePanel.this.getParent(), MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.update.print.settings"), // NON-NLS
                        new Object[] { style.getName() }), resourceBundle.getString("update.print.setting"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (reply != JOptionPane.YES_OPTION)
                {
                    return;
                }
                style.copyFrom(styleComponent.getCurrentStyle());
                style.update();
                styleLocation.getStylable().setStyle(style);

                setStyle(style);
                fireChangeEvent();
            }
        };

        /**
         * Makes a named style the playbook default. A derived style with edits must first be saved
         * as a new named style or written into its parent, and a derived style with no named
         * parent cannot become the default.
         */
        private ActionListener setDefaultAction = new ActionListener()
        {
            @SuppressWarnings("unchecked")
            public void actionPerformed(ActionEvent e)
            {
                // Save the current style to be default if necessary
                PrintStyle current = styleLocation.getStylable().getStyle();
                // Empty derived styles are skipped by climbing to their parent style. Example: an
                // empty derived style whose parent is named style A becomes A; A is not derived,
                // so the loop ends and A becomes the default.
                while (true)
                {
                    if (current == null || !(current instanceof DerivedPrintStyle))
                    {
                        break;
                    }
                    if (current.isEmpty())
                    {
                        // Set it to the parent and continue
                        current = ((DerivedPrintStyle) current).getParentStyle();
                        continue;
                    }
                    if (StyleTab.this.getSelectedStyle() == null)
                    {
                        // Cannot set derived print style as default
                        return;
                    }
                    // The options map by index to the return value: "save as new" is YES_OPTION
                    // (0), "update" is NO_OPTION (1), and cancel or closing the dialog falls to
                    // the default branch.
                    int ans = JOptionPane.showOptionDialog(FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("the.current.print.settings.must.be.saved"),
                            resourceBundle.getString("save.settings"), JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            new String[] { resourceBundle.getString("save.as.new.print.settings1"), // NON-NLS
                                    MessageFormat.format(resourceBundle.getString("update"), // NON-NLS
                                            new Object[] { StyleTab.this.getSelectedStyle().toString() }),
                                    resourceBundle.getString("cancel") }, // NON-NLS
                            null);
                    switch (ans)
                    {
                        case JOptionPane.YES_OPTION:
                            saveAsAction.actionPerformed(e);
                            break;
                        case JOptionPane.NO_OPTION:
                            updateStyleAction.actionPerformed(e);
                            break;
                        default:
                            return;
                    }
                    // Make sure it was saved or updated
                    current = StyleTab.this.getSelectedStyle();
                    // If the nested save or update was cancelled, the stylable still holds its
                    // derived style rather than the selected named one, so nothing is made
                    // default.
                    if (current != styleLocation.getStylable().getStyle())
                    {
                        return;
                    }
                    break;
                }
                // A null current (the stylable had no style, or the climb ended at a null parent)
                // sets no default.
                if (current != null)
                {
                    Playbook.setDefaultStyle(current);
                    // The guard keeps setStyleAction from treating the rebuilt model and
                    // reselection as a user choice; the finally block lowers it even if the
                    // reselection throws.
                    settingStyle = true;
                    try
                    {
                        updateStyleChoices();
                        styleChoice.setSelectedIndex(styles.indexOf(current));
                    }
                    finally
                    {
                        settingStyle = false;
                    }
                }
            }
        };

        /**
         * Snapshot from the last updateStyleChoices; its indices match the leading entries of
         * styleChoice, so it must be refreshed whenever the model is rebuilt.
         */
        private List<PrintStyle> styles;

        /**
         * Builds the controls and wires the menu actions. locationIndicator may be null, and then
         * no indicator row is shown.
         */
        public StyleTab(String tabName, boolean includeCoverPageOptions, LocationIndicator indicator)
        {
            super(new BorderLayout(10, 10));
            setName(tabName);

            // Panel-level setEnabled calls reach the style component, the selector and the actions
            // button through this listener.
            addPropertyChangeListener("enabled", new PropertyChangeListener() // NON-NLS
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    boolean enabled = ((Boolean) evt.getNewValue()).booleanValue();
                    styleComponent.setEnabled(enabled);
                    styleChoice.setEnabled(enabled);
                    styleMenuButton.setEnabled(enabled);
                }
            });

            styleComponent = new PrintStyleComponent(1, includeCoverPageOptions);
            styleComponent.setBorder(BorderFactory.createLoweredBevelBorder());

            styleControls = new BorderPanel(10, new Component[] { styleComponent,
                    new BorderPanel(10, new Component[] { new JScrollPane(styleInfo,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
                            new TopPanel(new Object[] { true, resourceBundle.getString("print.settings2"),
                                    styleChoice, 5, styleMenuButton, 5, applyButton }) }) });

            styleInfo.setEditable(false);
            styleInfo.setBackground(getBackground());
            styleInfo.setLineWrap(true);
            styleInfo.setWrapStyleWord(true);

            // Reacts only to user selections in the style combo. A named entry is applied after
            // the children prompt; the "based on" entry turns the current style into a derived
            // style with no named parent. Either way the stylable is updated and listeners are
            // told.
            ActionListener setStyleAction = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (settingStyle)
                    {
                        return;
                    }
                    PrintStyle selected = getSelectedStyle();
                    PrintStyle current = styleComponent.getCurrentStyle();
                    // If the children prompt is cancelled, setStyle re-shows the style that was
                    // current before, putting the selector back.
                    if (selected != null)
                    {
                        // Try to set existing style
                        if (!checkApplyToChildren(MessageFormat.format(resourceBundle.getString("apply.print.settings"), // NON-NLS
                                new Object[] { selected.toString() })))
                        {
                            // Reset selector
                            setStyle(current);
                            return;
                        }
                        styleLocation.getStylable().setStyle(selected);
                        setStyle(selected);
                    }
                    else
                    {
                        // Make it a new (or previously) derived style
                        if (current instanceof DerivedPrintStyle)
                        {
                            ((DerivedPrintStyle) current).setParentStyle(null);
                        }
                        else
                        {
                            // A derived style keeps its own edits and only drops its named parent;
                            // any other style is replaced by a new DerivedPrintStyle for this
                            // stylable.
                            current = new DerivedPrintStyle(null, styleLocation.getStylable());
                        }
                        styleLocation.getStylable().setStyle(current);
                        setStyle(current);
                    }
                    fireChangeEvent();
                }
            };
            // Both listeners stay attached for the life of the tab; setStyle's settingStyle guard
            // is what stops programmatic selections from reaching setStyleAction.
            styleChoice.addActionListener(setStyleAction);
            styleComponent.addChangeListener(changeHandler);

            // Reapplies the selected named style, replacing the derived style and its edits;
            // updateStyleInfo enables this item only for a non-empty derived style with a named
            // parent.
            resetCurrent.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The action text passed to the prompt is the menu item's own label, which
                    // already names the parent style.
                    if (!checkApplyToChildren(MessageFormat.format(resourceBundle.getString("0.to"), // NON-NLS
                            new Object[] { resetCurrent.getText() })))
                    {
                        return;
                    }
                    PrintStyle selected = getSelectedStyle();
                    if (selected != null)
                    {
                        styleLocation.getStylable().setStyle(selected);
                        setStyle(selected);
                        fireChangeEvent();
                    }
                }
            });
            styleMenu.add(resetCurrent);

            // Clears the stylable's style and rebuilds every tab from currentLocation. Rebinding
            // goes through setStyle, which replaces the null style with a new DerivedPrintStyle on
            // the stylable.
            removeStyle.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (!checkApplyToChildren(resourceBundle.getString("clear.the.print.settings.from"))) // NON-NLS
                    {
                        return;
                    }

                    styleLocation.getStylable().setStyle(null);
                    styleLocation = null;
                    PrintStylePanel.this.setLocation(currentLocation);
                    fireChangeEvent();
                }
            });
            styleMenu.add(removeStyle);

            updateStyle.addActionListener(updateStyleAction);
            styleMenu.add(updateStyle);

            saveAs.addActionListener(saveAsAction);
            styleMenu.add(saveAs);

            setDefault.addActionListener(setDefaultAction);
            styleMenu.add(setDefault);

            advanced.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The component's style is cast to DerivedPrintStyle, so this action expects a
                    // derived style to be current. A non-null dialog result counts as accepted and
                    // runs changeHandler; the handler ignores its event, so null is passed.
                    if (FontColorDialog.show(FastDrawController.getUI().getFrame(), styleLocation.getStylable(),
                            (DerivedPrintStyle) styleComponent.getCurrentStyle(), 0) != null)
                    {
                        changeHandler.stateChanged(null);
                    }
                }
            });
            styleMenu.addSeparator();
            styleMenu.add(advanced);

            styleMenuButton.setAlwaysDropDown(true);
            styleMenuButton.setPopupMenu(styleMenu);
            styleMenuButton.setAlwaysShowSeparator(true);
            // The preferred size is computed from the label so the split button fits its text.
            styleMenuButton.setPreferredSize(styleMenuButton.calcSize(styleMenuButton.getText()));

            
            // Initial visibility uses the same preference and default as doProgramSettingsUpdate.
            // The dirty flag is still false while the constructor runs, so the button starts
            // disabled.
            boolean bShowApplyButton = ProgramSettings.getPreferences().getBoolean("print.apply.button", false); // NON-NLS
            setApplyButton( bShowApplyButton, dirtyPrintStyle );
            applyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // changeHandler has already written the edits to the stylable, so Apply only
                    // notifies listeners, and fireChangeEvent clears the dirty flag.
                    fireChangeEvent();
                }
            });
            
            
            setInsets(10);

            add(styleControls, BorderLayout.CENTER);
            locationIndicator = indicator;
            if (locationIndicator != null)
            {
                add(locationIndicator, BorderLayout.NORTH);
            }
        }

        /**
         * Asks if the top level style should be applied to children and, if
         * so, clears the child styles. Does NOT add a change event. Returns
         * false if the operation should be aborted
         *
         * @param action
         */
        boolean checkApplyToChildren(String action)
        {
            // Sections are the lowest level, so they have no children to ask about.
            if (styleLocation instanceof SectionLocation)
            {
                return true; // always OK for sections
            }

            // Ask about children
            String applyTo;
            // A chapter's children are named as sections; any other level (the playbook) is named
            // as chapters and sections.
            if (styleLocation instanceof ChapterLocation)
            {
                applyTo = resourceBundle.getString("sections");
            }
            else
            {
                applyTo = resourceBundle.getString("chapters.and.sections");
            }

            int ans = JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                    MessageFormat.format(resourceBundle.getString("would.you.also.like.to"), // NON-NLS
                            new Object[] { action, applyTo, styleLocation.getType() }),
                            action,  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE
            );

            // Closing the dialog counts as cancel. No keeps child styles and still lets the caller
            // go on.
            if (ans == JOptionPane.CANCEL_OPTION || ans == JOptionPane.CLOSED_OPTION)
            {
                return false;
            }
            if (ans == JOptionPane.YES_OPTION)
            {
                clearChildStyles(styleLocation.getStylable());
            }

            return true;
        }

        /**
         * Clears all child print styles
         *
         * @param stylable
         */
        @SuppressWarnings("unchecked")
        void clearChildStyles(Stylable stylable)
        {
            // Recurses one level per call: playbook to chapters, chapter to sections. A section's
            // stylable matches neither branch and returns, which ends the recursion.
            List<? extends Stylable> children;
            if (stylable instanceof Playbook)
            {
                children = ((Playbook) stylable).getChapters();
            }
            else if (stylable instanceof PlaybookChapter)
            {
                children = ((PlaybookChapter) stylable).getSections();
            }
            else
            {
                return;
            }

            for (Stylable s : children)
            {
                // Each child's style is cleared before descending, so a playbook call empties
                // every chapter and then every section of each chapter.
                s.setStyle(null);
                clearChildStyles(s);
            }
        }

        /**
         * True while setStyle or setDefaultAction changes the selector in code, so setStyleAction
         * ignores those events.
         */
        boolean settingStyle = false;

        /**
         * Rebuilds the selector, selects the entry that matches the style, and loads the style
         * into the component. Example: with named styles [A, B], a chapter's derived style with no
         * parent style adds a "based on" entry at index 2 and selects it, and getSelectedStyle
         * then returns null.
         */
        @SuppressWarnings("unchecked")
        private void setStyle(PrintStyle style)
        {
            updateStyleChoices();
            settingStyle = true;
            // A null style is replaced by a new DerivedPrintStyle that is also stored on the
            // stylable, so the component always gets a style.
            if (style == null)
            {
                style = new DerivedPrintStyle(null, styleLocation.getStylable());
                styleLocation.getStylable().setStyle(style);
            }
            if (style instanceof DerivedPrintStyle)
            {
                DerivedPrintStyle derivedPrintStyle = (DerivedPrintStyle) style;

                Location parentLocation = styleLocation.getParent();
                String parentItem = null;
                // The playbook location has no parent, so its tab never gets a "based on" entry.
                if (parentLocation != null)
                {
                    parentItem = MessageFormat.format(resourceBundle.getString("based.on"), // NON-NLS
                            new Object[] { parentLocation.getType() });
                    styleChoice.addItem(parentItem);
                }

                if (derivedPrintStyle.getParentStyle() != null)
                {
                    styleChoice.setSelectedIndex(styles.indexOf(derivedPrintStyle.getParentStyle()));
                }
                else
                {
                    if (parentItem != null)
                    {
                        styleChoice.setSelectedItem(parentItem);
                    }
                    else
                    {
                        // With neither a named parent nor a parent location, the project's default
                        // style is selected; if it is not in the list, indexOf gives -1 and the
                        // selection is cleared.
                        styleChoice.setSelectedIndex(styles.indexOf(PrintStyle.getDefaultStyle(Project.getCurrent())));
                    }
                }
            }
            else
            {
                // A style missing from the named list gives index -1, which leaves nothing
                // selected.
                styleChoice.setSelectedIndex(styles.indexOf(style));
            }
            styleComponent.setCurrentStyle(style);
            updateStyleInfo(style);
            settingStyle = false;
        }

        /**
         * Starts from defaults (no info text, reapply and save disabled, set-default enabled) and
         * then changes only what a non-empty derived style allows. The clear item's text needs
         * styleLocation to be bound.
         */
        private void updateStyleInfo(PrintStyle style)
        {
            styleInfo.setText("");
            resetCurrent.setEnabled(false);
            resetCurrent.setText(MessageFormat.format(REAPPLY_STYLE, new Object[] { "" })); // NON-NLS
            updateStyle.setEnabled(false);
            updateStyle.setText(MessageFormat.format(SAVE_CHANGES, new Object[] { resourceBundle.getString("print.setting") })); // NON-NLS
            removeStyle.setText(MessageFormat.format(CLEAR_STYLE, new Object[] { styleLocation.getType() }));
            setDefault.setEnabled(true);
            // Empty derived styles and named styles leave the defaults. A non-empty derived style
            // with no named parent disables set-default, matching setDefaultAction's refusal.
            if (style instanceof DerivedPrintStyle && !style.isEmpty())
            {
                DerivedPrintStyle printStyle = (DerivedPrintStyle) style;
                styleInfo.setText(" + " + printStyle.getDerivedDescription()); // NON-NLS
                if (printStyle.getParentStyle() != null)
                {
                    resetCurrent.setEnabled(true);
                    resetCurrent.setText(MessageFormat.format(REAPPLY_STYLE,
                            new Object[] { printStyle.getParentStyle() }));
                    updateStyle.setEnabled(true);
                    updateStyle.setText(MessageFormat.format(SAVE_CHANGES,
                            new Object[] { printStyle.getParentStyle() }));
                }
                else
                {
                    setDefault.setEnabled(false);
                }
            }
            styleInfo.revalidate();
            revalidate();
        }

        /**
         * A bound tab goes through setStyle so its selection is rebuilt around the new list; an
         * unbound tab only reloads the list.
         */
        public void notifyProjectChange()
        {
            if (Project.getCurrent() == null)
            {
                return; // Don't do anything if the project isn't fully set
            }
            if (styleLocation != null)
            {
                setStyle(styleLocation.getStylable().getStyle());
            }
            else
            {
                updateStyleChoices();
            }
            styleComponent.notifyProjectChange();
        }

        public void notifyTemplatesChange()
        {
            styleComponent.notifyTemplatesChange();
        }

        /**
         * Replacing the model drops any "based on" entry, which setStyle adds back. Example: named
         * styles [A, B] with B as default give ["A", "✓ B"].
         */
        private void updateStyleChoices()
        {
            styles = PrintStyle.getNamedStyles();
            String[] styleChoices = new String[styles.size()];
            PrintStyle defStyle = Playbook.getDefaultStyle();
            for (int i = 0; i < styles.size(); i++)
            {
                styleChoices[i] = styles.get(i).toString();
                // Identity comparison: only the exact default object gets the check mark, not an
                // equal copy.
                if (styles.get(i) == defStyle)
                {
                    styleChoices[i] = "\u2713 " + styleChoices[i]; // NON-NLS
                }
            }
            styleChoice.setModel(new DefaultComboBoxModel(styleChoices));
        }

        /**
         * @return the current style selection, otherwise null for a derived
         *         style
         */
        private PrintStyle getSelectedStyle()
        {
            // Any index at or beyond the named styles, such as the parent entry, counts as a
            // derived selection and gives null. An empty selection gives -1 and also gives null.
            if (styleChoice.getSelectedIndex() >= 0 && styleChoice.getSelectedIndex() < styles.size())
            {
                return styles.get(styleChoice.getSelectedIndex());
            }
            return null;
        }

        /**
         * @return the styleLocation
         */
        public FDLocation getStyleLocation()
        {
            return styleLocation;
        }

        /**
         * @param styleLocation the styleLocation to set
         */
        public void setStyleLocation(FDLocation styleLocation)
        {
            // The style is read before setStyle, so a null style gets no icon, even though
            // setStyle then stores a new derived style on the stylable.
            this.styleLocation = styleLocation;
            PrintStyle style = styleLocation.getStylable().getStyle();
            setStyle(style);

            // The tab looks up its own index, so the icon and tooltip land on it whatever its
            // position.
            int tabId = tabs.indexOfComponent(this);
            if (style != null && !style.isEmpty())
            {
                // Show as icon on tab
                tabs.setIconAt(tabId, Resources.createImageIcon("icons/layout_24.gif")); // NON-NLS
                tabs.setToolTipTextAt(tabId, MessageFormat.format(resourceBundle.getString("print.settings3"), // NON-NLS
                        new Object[] { style }));
            }
            else
            {
                tabs.setIconAt(tabId, null);
            }

            if (locationIndicator != null)
            {
                locationIndicator.setLocation(styleLocation);
            }
        }

        /**
         * Edits go to listeners at once only while the Apply button is hidden.
         */
        private boolean canFireChangeEventForPrintStyleChange()
        {
            if( applyButton.isVisible() == false )
            {
                return true;
            }
            return false;
        }
        
        /**
         * Visibility and enabled state are set separately; callers pass the panel's dirty flag so
         * a visible button shows whether edits are waiting.
         */
        public void setApplyButton( boolean bVisible, boolean bEnable )
        {
            applyButton.setVisible( bVisible );
            applyButton.setEnabled( bEnable );
        }

        public void setApplyButtonEnabled( boolean bEnable )
        {
            applyButton.setEnabled( bEnable );
        }

        /**
         * The component is touched only when the mode actually changes.
         */
        public void setAdvancePrintSettingsMode( boolean advancedMode )
        {
            if( styleComponent.isAdvancePrintSettingsMode() != advancedMode )
            {
                styleComponent.setAdvancePrintSettingsMode(advancedMode);
            }
        }
    }
}

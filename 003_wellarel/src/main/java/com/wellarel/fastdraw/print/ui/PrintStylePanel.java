/*
 * Edits the print styles of the playbook, chapter and section that the print preview currently
 * shows, using one tab for each level. setLocation walks from the deepest location on the page up
 * through its parents and binds each matching tab to its location, which loads that location's
 * style into the tab. A user edit writes the style back to the location's Stylable and marks the
 * panel dirty. If the Apply button is hidden, change listeners are told at once; if it is shown,
 * they wait until Apply is pressed. fireChangeEvent always clears the dirty flag, so
 * dirtyPrintStyle and the three Apply buttons stay in step.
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

public class PrintStylePanel extends JInsetPanel implements IPrintStylePanel {
  /**
   * Loaded once for the class; getString throws MissingResourceException for any key the bundle
   * lacks.
   */
  private static ResourceBundle resourceBundle =
      ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
  /**
   * Placeholder argument for the first label of the clear menu item; updateStyleInfo replaces it
   * with the location type.
   */
  public static final String BLANK = "__blank__";

  /**
   * Flag indicating if a print style has been modified (true), or <b>not</b>
   * modified (false) since the application of the last print style change. If
   * the print style has been modified (true), and the apply button is not
   * visible, than a change event is immediately fired.
   */
  private boolean dirtyPrintStyle = false;

  /**
   * Tab order is fixed by the add calls at the end of the constructor: playbook at 0, chapter at
   * 1, section at 2. setLocation depends on these indexes.
   */
  JTabbedPane tabs = new JTabbedPane();
  StyleTab playbookTab, chapterTab, sectionTab;
  /**
   * Last non-null location passed to setLocation; the clear action re-runs setLocation with it to
   * rebind every tab.
   */
  Location currentLocation;

  public PrintStylePanel() {
    super(new BorderLayout(0, 10));
    add(tabs, BorderLayout.CENTER);

    // Only the playbook tab gets cover page options, and it has no location indicator.
    playbookTab = new StyleTab(resourceBundle.getString("playbook"), true, null);
    chapterTab = new StyleTab(
        resourceBundle.getString("chapter1"), false,
        new LocationIndicator() {
          // True while the selection is set from code, so the action listener does not send that
          // same location back to the print preview editor.
          boolean updating = false;
          JComboBox chapterSelector = new JComboBox();

          {
            add(new MatrixPanel(1, 2, 5, 0, new Object[] {
                resourceBundle.getString("chapter2"), chapterSelector
            }));
            add(new JSeparator());
            chapterSelector.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  // A null selection, as with an empty model, is ignored.
                  if (!updating && chapterSelector.getSelectedItem() != null) {
                    FastDrawController
                        .currentPrintPreviewEditor().setLocation((Location) chapterSelector
                        .getSelectedItem());
                  }
                }
              });
          }

          void setLocation(Location location) {
            // Fills the chooser with the siblings of the location, so the location must have a
            // parent.
            chapterSelector.setModel(new DefaultComboBoxModel(location.getParent().getChildren()
                .toArray()));
            updating = true;
            chapterSelector.setSelectedItem(location);
            updating = false;
          }
        });
    sectionTab = new StyleTab(
        resourceBundle.getString("section2"), false,
        new LocationIndicator() {
          boolean updating = false;
          JLabel currentChapter = new JLabel();
          JComboBox sectionSelector = new JComboBox();

          {
            add(new MatrixPanel(2, 2, 5, 5, new Object[] {
                resourceBundle.getString("chapter2"), currentChapter,
                resourceBundle.getString("section1"), sectionSelector
            }));
            add(new JSeparator());


            sectionSelector.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  if (!updating && sectionSelector.getSelectedItem() != null) {
                    FastDrawController
                        .currentPrintPreviewEditor().setLocation((Location) sectionSelector
                        .getSelectedItem());
                  }
                }
              });
          }

          void setLocation(Location location) {
            // Shows the enclosing chapter by name, while the chooser lists that chapter's
            // sections.
            currentChapter.setText(location.getParent().toString());
            sectionSelector.setModel(new DefaultComboBoxModel(location.getParent().getChildren()
                .toArray()));
            updating = true;
            sectionSelector.setSelectedItem(location);
            updating = false;
          }
        });
    tabs.add(playbookTab);
    tabs.add(chapterTab);
    tabs.add(sectionTab);
  }

  /**
   * Also passes the state to each tab page; the "enabled" listener of StyleTab then forwards it to
   * the style editor, the chooser and the actions button.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    tabs.setEnabled(enabled);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      tabs.setEnabledAt(i, enabled);
      tabs.getComponentAt(i).setEnabled(enabled);
    }
  }

  /**
   * A null location disables the whole panel and leaves every binding and the current location
   * unchanged.
   */
  public void setLocation(Location location) {
    if (location == null) {
      setEnabled(false);
      return;
    }
    if (!isEnabled()) {
      setEnabled(true);
    }
    currentLocation = location;
    // Starts with every tab disabled and without icon or tooltip; only levels found on the parent
    // chain below are enabled again.
    for (int i = 0; i < tabs.getTabCount(); i++) {
      tabs.setEnabledAt(i, false);
      tabs.setIconAt(i, null);
      tabs.setToolTipTextAt(i, null);
    }

    // Walks upward from the deepest location on the page. For a page showing a section, the chain
    // is section, then chapter, then playbook, which binds and enables tabs 2, 1 and 0 in that
    // order.
    Location l = location.deepestChildOnPage();
    PrintStyle currentStyle = null;
    PlaybookLocation playbookLocation = null;
    while (l != null) {
      if (l instanceof SectionLocation) {
        SectionLocation s = (SectionLocation) l;
        sectionTab.setStyleLocation(s);

        // The section tab is still bound, but it stays disabled when the enclosing chapter's
        // Stylable is a FastChapter.
        if (!(s.getParent().getStylable() instanceof FastChapter)) {
          tabs.setEnabledAt(2, true);
        }
      } else if (l instanceof ChapterLocation) {
        ChapterLocation c = (ChapterLocation) l;
        chapterTab.setStyleLocation(c);
        tabs.setEnabledAt(1, true);
      } else if (l instanceof PlaybookLocation) {
        playbookLocation = (PlaybookLocation) l;
        playbookTab.setStyleLocation(playbookLocation);
        tabs.setEnabledAt(0, true);
      }
      l = l.getParent();
    }
    // Moves the selection left until it lands on an enabled tab. For example, if the section tab
    // (2) was selected and the page has no section, the selection moves to the chapter tab (1).
    while (!tabs.isEnabledAt(tabs.getSelectedIndex())) {
      tabs.setSelectedIndex(tabs.getSelectedIndex() - 1);
    }
  }

  /**
   * Holds ChangeListeners that are told when a style change should reach the preview.
   */
  EventListenerList listenerList = new EventListenerList();

  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  protected void fireChangeEvent() {
    // getListenerList returns pairs of class and listener, so the loop steps by two from the end
    // and notifies the most recently added listener first.
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        ((ChangeListener) listeners[i + 1]).stateChanged(new ChangeEvent(this));
      }
    }

    // Reset the modified status once the change has occured
    setModifiedPrintStyle(false);
  }

  /**
   * Each tab reloads the style of its bound location and its list of named styles.
   */
  public void notifyProjectChange() {
    playbookTab.notifyProjectChange();
    chapterTab.notifyProjectChange();
    sectionTab.notifyProjectChange();
  }

  /**
   * Set to true only while the three tabs process a templates change; the preview is rebuilt once
   * afterward.
   */
  boolean disablePreview = false;

  public void setDisablePreview(boolean val) {
    disablePreview = val;
  }

  public boolean getDisablePreview() {
    return disablePreview;
  }

  public void notifyTemplatesChange() {
    setDisablePreview(true);
    playbookTab.notifyTemplatesChange();
    chapterTab.notifyTemplatesChange();
    sectionTab.notifyTemplatesChange();
    setDisablePreview(false);

    FastDrawController.currentPrintPreviewEditor().rebuildPreview();
  }

  /**
   * Clears pending changes without notifying listeners.
   */
  public void resetApplyButton() {
    setModifiedPrintStyle(false);
  }

  /*
   * Sets the global flag to indicate if a print style has been modified or not.
   */
  private void setModifiedPrintStyle(boolean bSet) {
    // Sets the dirty flag and makes every tab's Apply button enabled exactly when a change is
    // pending.
    dirtyPrintStyle = bSet;
    playbookTab.setApplyButtonEnabled(dirtyPrintStyle);
    chapterTab.setApplyButtonEnabled(dirtyPrintStyle);
    sectionTab.setApplyButtonEnabled(dirtyPrintStyle);
  }

  /**
   * Reads "print.apply.button" from the program preferences (false when absent) and shows or hides
   * the Apply buttons. Their enabled state follows the dirty flag.
   */
  public void doProgramSettingsUpdate() {
    Preferences prefs = ProgramSettings.getPreferences();
    boolean bApplyButton = prefs.getBoolean("print.apply.button", false);

    playbookTab.setApplyButton(bApplyButton, dirtyPrintStyle);
    chapterTab.setApplyButton(bApplyButton, dirtyPrintStyle);
    sectionTab.setApplyButton(bApplyButton, dirtyPrintStyle);

    // If a print style change is pending, notify the preview to update itself.
    if (dirtyPrintStyle) {
      fireChangeEvent();
    }
  }


  /**
   * Panel placed above a tab's controls that shows and selects the current location among its
   * siblings.
   */
  private abstract class LocationIndicator extends JInsetPanel {
    protected LocationIndicator() {
      // The LeftSideLayout arguments are passed through as they stand.
      super(new LeftSideLayout(0, 5, true));
    }

    abstract void setLocation(Location location);
  }

  /**
   * One tab that edits the print style of a single bound location. It offers a chooser of named
   * styles, an editor, a text summary of local changes, an actions menu and an optional Apply
   * button.
   */
  private class StyleTab extends JInsetPanel {
    /**
     * MessageFormat patterns: reapply takes a style name, clear takes a location type, and save
     * takes a style name.
     */
    final private String REAPPLY_STYLE = resourceBundle.getString("reapply.print.settings");
    final private String CLEAR_STYLE = resourceBundle.getString("clear.print.settings");
    final private String SAVE_CHANGES = resourceBundle.getString("save.changes.to");

    JComboBox styleChoice = new JComboBox();
    JTextArea styleInfo = new JTextArea(0, 25);

    /**
     * Starting labels only; updateStyleInfo rewrites them each time a style is shown.
     */
    JMenuItem resetCurrent = new JMenuItem(MessageFormat.format(REAPPLY_STYLE, new Object[] {""}));
    JMenuItem removeStyle = new JMenuItem(MessageFormat.format(CLEAR_STYLE, new Object[] {BLANK}));
    JMenuItem updateStyle = new JMenuItem(MessageFormat.format(SAVE_CHANGES, new Object[] {
        resourceBundle.getString("print.setting")
    }));
    JMenuItem saveAs = new JMenuItem(resourceBundle.getString("save.as.new.print.settings"));
    JMenuItem advanced = new JMenuItem(resourceBundle.getString("advanced"));
    JMenuItem setDefault = new JMenuItem(resourceBundle.getString("set.as.default"));

    /**
     * Holds, in order: reapply, clear, save changes, save as, set as default, a separator, and
     * advanced.
     */
    JPopupMenu styleMenu = new JPopupMenu();

    /**
     * The actions button for this panel
     */
    private JSplitButton styleMenuButton =
        new JSplitButton(resourceBundle.getString("actions"));

    /**
     * The apply button, shown when enabled in the preferences
     */
    private JButton applyButton = new JButton(resourceBundle.getString("apply"));

    LocationIndicator locationIndicator;
    PrintStyleComponent styleComponent;
    JInsetPanel styleControls;
    /**
     * Location whose Stylable this tab reads and writes. Set by setStyleLocation and cleared by
     * the clear action; the handlers assume it is non-null.
     */
    FDLocation styleLocation;

    /**
     * Runs when the editor changes the style, and also with a null event after the advanced
     * dialog. The event itself is never read.
     */
    private final ChangeListener changeHandler = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          PrintStyle style = styleComponent.getCurrentStyle();
          // The style is updated before it is summarised and stored, so the summary and the
          // location see the edited state.
          style.update();

          updateStyleInfo(style);
          ((Stylable) styleLocation.getStylable()).setStyle(style);

          // Update global flag to indicate a print style has been changed
          setModifiedPrintStyle(true);
          // With the Apply button visible, the change stays pending until Apply fires it.
          if (canFireChangeEventForPrintStyleChange()) {
            fireChangeEvent();
          }
        }
      };

    /**
     * Saves the current editor style under a name the user types. Cancelling the dialog or
     * entering an empty name does nothing.
     */
    private ActionListener saveAsAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String name =
              (String) JOptionPane.showInputDialog(getParent(),
              resourceBundle.getString("print.settings.name"),
              resourceBundle.getString("save.print.settings.as"),
              JOptionPane.QUESTION_MESSAGE, null, null,
              resourceBundle.getString("new.print.settings"));
          if (name == null || name.equals("")) {
            return;
          }

          NamedPrintStyle style = null;
          List<PrintStyle> styles = PrintStyle.getNamedStyles();
          // Looks for an existing named style with the same name. Confirming overwrites that style
          // in place; any other answer abandons the whole save.
          for (PrintStyle s :styles) {
            if (!(s instanceof NamedPrintStyle)) continue;
            NamedPrintStyle namedPrintStyle = (NamedPrintStyle) s;
            if (name.equals(namedPrintStyle.getName())) {
              int reply =
                  JOptionPane.showConfirmDialog(PrintStylePanel.this.getParent(),
                  MessageFormat.format(
                  resourceBundle.getString("there.is.already.a.print.setting"),
                  new Object[] {namedPrintStyle.getName()}),
                  resourceBundle.getString("save.print.setting.as"),
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
                  );
              if (reply != JOptionPane.YES_OPTION) {
                return;
              }
              style = namedPrintStyle;
              // copy style but preserve id
              style.copyFrom(styleComponent.getCurrentStyle());
              break;
            }
          }
          // No name matched, so a new named style is built from the current editor style.
          if (style == null) {
            style = new NamedPrintStyle(name, styleComponent.getCurrentStyle());
          }
          style.update();

          // Reload for set current project
          style =
              (NamedPrintStyle) PrintStyle.getStyle(style.getId(), null,
              Project.getCurrent());
          
          // Refreshes every tab first, so each chooser already lists the new style when this tab
          // selects it.
          PrintStylePanel.this.notifyProjectChange();

          ((Stylable) styleLocation.getStylable()).setStyle(style);

          setStyle(style);
          fireChangeEvent();
        }
      };


    /**
     * Writes the current editor style into the selected named style. The cast needs the selected
     * entry to be a NamedPrintStyle. No selection, or the "based on" entry, gives null and nothing
     * happens.
     */
    private ActionListener updateStyleAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          NamedPrintStyle style = (NamedPrintStyle) getSelectedStyle();
          if (style == null) {
            return;
          }

          int reply =
              JOptionPane.showConfirmDialog(PrintStylePanel.this.getParent(),
              MessageFormat.format(
              resourceBundle.getString("are.you.sure.you.want.to.update.print.settings"),
              new Object[] {style.getName()}),
              resourceBundle.getString("update.print.setting"),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE
              );
          if (reply != JOptionPane.YES_OPTION) {
            return;
          }
          // copyFrom keeps the named style's identity, and the location is then given the named
          // style itself in place of its derived one.
          style.copyFrom(styleComponent.getCurrentStyle());
          style.update();

          ((Stylable) styleLocation.getStylable()).setStyle(style);
          setStyle(style);
          fireChangeEvent();
        }
      };

    /**
     * Makes the location's effective named style the playbook default. Empty derived styles are
     * skipped down to their parent. For example, an empty DerivedPrintStyle whose parent is named
     * style A leaves the loop at A, and A becomes the default.
     */
    private ActionListener setDefaultAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          PrintStyle current = ((Stylable) styleLocation.getStylable()).getStyle();
          while (current != null && current instanceof DerivedPrintStyle) {
            if (current.isEmpty()) // skip empty styles to get to the base style
            {
              current = ((DerivedPrintStyle) current).getParentStyle();
            } else {
              // A derived style with local changes has to be saved first. Without a selected named
              // style there is nothing to offer updating, so the action stops.
              if (getSelectedStyle() == null) {
                return;
              }
              int ans = JOptionPane.showOptionDialog(FastDrawController.getUI().getFrame(),
                  resourceBundle.getString("the.current.print.settings.must.be.saved"),
                  resourceBundle.getString("save.settings"),
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                  null,
                  new String[] {
                  resourceBundle.getString("save.as.new.print.settings1"),
                  MessageFormat.format(resourceBundle.getString("update"),
                  new Object[] {getSelectedStyle().toString()}),
                  resourceBundle.getString("cancel")}, null
                  );
              // Yes saves as a new style and No updates the selected one; Cancel or closing the
              // dialog stops here.
              switch (ans) {
                case JOptionPane.YES_OPTION:
                  saveAsAction.actionPerformed(e);
                  break;
                case JOptionPane.NO_OPTION:
                  updateStyleAction.actionPerformed(e);
                  break;
                default:
                  return;
              }
              // After the save, the style counts only if the location now holds the selected
              // style. This is not the case after a cancelled save-as, for example, so the action
              // leaves.
              current = getSelectedStyle();
              if (current != ((Stylable) styleLocation.getStylable()).getStyle()) {
                return; // if style is not being set for this reason leave
              }
              break;
            }
          }

          if (current != null) {
            Playbook.setDefaultStyle(current);
            // Keeps setStyleAction from treating the selection below as a user choice.
            settingStyle = true; // prevent styleChoice listener from doing any work
            try {
              updateStyleChoices();
              // Rebuilding the choices moves the check mark to the new default. indexOf returns -1
              // when the style is not in the list, which clears the selection.
              styleChoice.setSelectedIndex(styles.indexOf(current));
            } finally {
              settingStyle = false;
            }
          }
        }
      };

    /**
     * Named styles as of the last updateStyleChoices. Chooser indexes 0 to size-1 map into this
     * list, and any "based on" entry sits after them.
     */
    private List<PrintStyle> styles;

    public StyleTab(String name, boolean includeCoverPageOptions,
        LocationIndicator indicator) {
      super(new BorderLayout(10, 10));
      setName(name);

      // Forwards the enabled state of the tab to its working controls.
      addPropertyChangeListener("enabled", new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            boolean enabled =
                (Boolean) evt.getNewValue();
            styleComponent.setEnabled(enabled);
            styleChoice.setEnabled(enabled);
            styleMenuButton.setEnabled(enabled);
          }
        });

      styleComponent =
          new PrintStyleComponent(1,
          includeCoverPageOptions);
      // The lowered bevel marks off the style editor from the controls around it.
      styleComponent.setBorder(BorderFactory.createLoweredBevelBorder());

      styleControls = new BorderPanel(10,
          new Component[] {styleComponent,
          new BorderPanel(10,
          new Component[] {new JScrollPane(styleInfo,
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
          new TopPanel(true, new Object[] {
          resourceBundle.getString("print.settings2"),
          styleChoice, new Integer(5),
          styleMenuButton, new Integer(5), applyButton})
      })
      });
      // Read-only summary, with the panel's background and word wrapping.
      styleInfo.setEditable(false);
      styleInfo.setBackground(getBackground());
      styleInfo.setLineWrap(true);
      styleInfo.setWrapStyleWord(true);

      // Handles a user choice in the chooser. Picking a named style asks whether it also applies
      // to children. Cancel restores the previous display and returns without notifying listeners.
      ActionListener setStyleAction = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (settingStyle) {
              return;
            }
            PrintStyle selected = getSelectedStyle();
            PrintStyle current = styleComponent.getCurrentStyle();
            if (selected != null) {
              if (checkApplyToChildren(MessageFormat.format(
                  resourceBundle.getString("apply.print.settings"),
                  new Object[] {selected.toString()}))) {
                ((Stylable) styleLocation.getStylable()).setStyle(selected);
                setStyle(selected);
              } else {
                setStyle(current);

                return;
              }
            } else {
              // The "based on" entry was chosen. An existing derived style keeps its local changes
              // but loses its named parent; otherwise an empty derived style replaces the current
              // one.
              if (current instanceof DerivedPrintStyle) {
                ((DerivedPrintStyle) current).setParentStyle(null);
              } else {
                current =
                    new DerivedPrintStyle(null, (Stylable) styleLocation
                    .getStylable());
              }
              ((Stylable) styleLocation.getStylable()).setStyle(current);
              setStyle(current);
            }

            // Notify client listeners of the change
            fireChangeEvent();
          }
        };

      styleChoice.addActionListener(setStyleAction);
      styleComponent.addChangeListener(changeHandler);

      // Drops local changes by giving the location its selected named style again. The item is
      // enabled only for a derived style with a named parent.
      resetCurrent.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (checkApplyToChildren(MessageFormat.format(
                resourceBundle.getString("0.to"),
                new Object[] {resetCurrent.getText()}))) {
              PrintStyle selected = getSelectedStyle();
              if (selected != null) {
                ((Stylable) styleLocation.getStylable()).setStyle(selected);
                setStyle(selected);

                // Notify client listeners of the change
                fireChangeEvent();
              }
            }
          }
        });
      styleMenu.add(resetCurrent);
      removeStyle.addActionListener(new ActionListener() {
          // Removes the location's style entirely, unbinds this tab and rebinds all tabs from the
          // current location. A tab whose location has no style then gets a fresh empty derived
          // style from setStyle.
          public void actionPerformed(ActionEvent e) {
            if (checkApplyToChildren(resourceBundle.getString("clear.the.print.settings.from"))) {
              ((Stylable) styleLocation.getStylable()).setStyle(null);
              styleLocation = null;
              PrintStylePanel.this.setLocation(currentLocation);

              // Notify client listeners of the change
              fireChangeEvent();
            }
          }
        });
      styleMenu.add(removeStyle);
      updateStyle.addActionListener(updateStyleAction);
      styleMenu.add(updateStyle);
      saveAs.addActionListener(saveAsAction);
      styleMenu.add(saveAs);

      setDefault.addActionListener(setDefaultAction);
      styleMenu.add(setDefault);

      advanced.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Edits the current style in a dialog and passes a non-null result through
            // changeHandler as if it were an editor change. The cast requires the current style to
            // be a DerivedPrintStyle.
            if (FontColorDialog.show(FastDrawController.getUI().getFrame(),
                (Stylable) styleLocation.getStylable(),
                (DerivedPrintStyle) styleComponent.getCurrentStyle(),
                0) != null) {
              changeHandler.stateChanged(null);
            }
          }
        });
      styleMenu.addSeparator();
      styleMenu.add(advanced);

      // Set up the actions menu
      styleMenuButton.setAlwaysDropDown(true);
      styleMenuButton.setPopupMenu(styleMenu);
      styleMenuButton.setAlwaysShowSeparator(true);

      // This will set the default size with the "Actions: " label on it
      styleMenuButton.setPreferredSize(styleMenuButton.calcSize(styleMenuButton.getText()));

      // By checking the preferences, set the apply button visibility.
      // doProgramSettingsUpdate() updates it when the preferences change.
      boolean bShowApplyButton = ProgramSettings.getPreferences().getBoolean("print.apply.button", false);
      // At construction no change is pending, so the button starts disabled whatever its
      // visibility.
      setApplyButton(bShowApplyButton, dirtyPrintStyle);

      // Set the ActionListener
      applyButton.addActionListener(new ActionListener (){
          public void actionPerformed(ActionEvent e){
            fireChangeEvent();
          }          
      });
            
      setInsets(10);

      add(styleControls, BorderLayout.CENTER);
      // The playbook tab passes null and so has no indicator.
      locationIndicator = indicator;
      if (locationIndicator != null) {
        add(locationIndicator, BorderLayout.NORTH);
      }
    }


    /*
     * Asks whether this change should also apply to all children. If the user
     * answers "Yes", the children's styles are cleared; if the user cancels
     * or closes the dialog, the style change is cancelled out.
     * 
     * @param action the action string to put in to the dialog
     * 
     * @return <code>boolean</code> if the calling function should perform the
     * operation and update the location and font tabs for chapters and sections
     */
    boolean checkApplyToChildren(String action) {
      // Sections have no children, so no question is asked.
      if (styleLocation instanceof SectionLocation) {
        return true;
      }

      String applyTo;
      if (styleLocation instanceof ChapterLocation) {
        applyTo = resourceBundle.getString("sections");
      } else {
        applyTo = resourceBundle.getString("chapters.and.sections");
      }
      // Yes clears the children's styles and proceeds; No proceeds and leaves them alone. Cancel
      // or closing the dialog returns false, and the caller then abandons the change.
      int ans = JOptionPane.showConfirmDialog(Commons.getAppFrame(), 
          MessageFormat.format(resourceBundle.getString("would.you.also.like.to"),
          new Object[] {action, applyTo, styleLocation.getType()}), action,
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (ans == JOptionPane.YES_OPTION) {
        // clear the styles of the children
        clearChildStyles((Stylable) styleLocation.getStylable());
      }
      return ans == JOptionPane.YES_OPTION || ans == JOptionPane.NO_OPTION;
    }


    /**
     * Recurses from playbook to chapters to sections, setting each to null. Any other Stylable
     * ends the recursion.
     */
    void clearChildStyles(Stylable stylable) {
      List<? extends Stylable> children;
      if (stylable instanceof Playbook) {
        children = ((Playbook) stylable).getChapters();
      } else if (stylable instanceof PlaybookChapter) {
        children = ((PlaybookChapter) stylable).getSections();
      } else {
        return;
      }
      for (Stylable s :children) {
        s.setStyle(null);
        clearChildStyles(s);
      }
    }


    /**
     * True while the chooser is being set from code, so setStyleAction ignores the resulting
     * events.
     */
    boolean settingStyle = false;

    /**
     * Shows a style in the chooser, editor and summary. The list is rebuilt first, which drops any
     * earlier "based on" entry, and a null style is replaced by an empty derived style stored on
     * the location.
     */
    private void setStyle(PrintStyle style) {
      updateStyleChoices();
      settingStyle = true;

      if (style == null) {
        style =
            new DerivedPrintStyle(null, (Stylable) styleLocation.getStylable());
        ((Stylable) styleLocation.getStylable()).setStyle(style);
      }

      if (style instanceof DerivedPrintStyle) {
        DerivedPrintStyle s = (DerivedPrintStyle) style;

        // A derived style on a location with a parent gets an extra "based on" entry at index
        // styles.size(). For a chapter and two named styles, the list becomes the two names plus
        // that entry at index 2.
        Location parentLocation = styleLocation.getParent();
        String parentItem = null;
        if (parentLocation != null) {
          parentItem =
              MessageFormat.format(
              resourceBundle.getString("based.on"),
              new Object[] {parentLocation.getType()});
          styleChoice.addItem(parentItem);
        }

        // The selection shows the named parent if there is one, otherwise the "based on" entry.
        // With neither, as on the playbook, it shows the current project's default style.
        if (s.getParentStyle() != null) {
          styleChoice.setSelectedIndex(styles.indexOf(s.getParentStyle()));
        } else if (parentItem != null) {
          styleChoice.setSelectedItem(parentItem);
        } else {
          styleChoice.setSelectedIndex(styles.indexOf(PrintStyle
              .getDefaultStyle(Project.getCurrent())));
        }
      } else {
        // A style missing from the named list gives index -1 and an empty selection.
        styleChoice.setSelectedIndex(styles.indexOf(style));
      }

      styleComponent.setCurrentStyle(style);
      updateStyleInfo(style);
      settingStyle = false;
    }

    /**
     * Resets the menu labels and enabled states, then sets them from the style. A non-empty
     * derived style shows its local changes after " + ".
     */
    private void updateStyleInfo(PrintStyle style) {
      styleInfo.setText("");

      resetCurrent.setEnabled(false);
      resetCurrent.setText(MessageFormat.format(REAPPLY_STYLE,
          new Object[] {""}));
      updateStyle.setEnabled(false);
      updateStyle.setText(MessageFormat.format(SAVE_CHANGES, new Object[] {
          resourceBundle.getString("print.setting")
      }));
      removeStyle.setText(MessageFormat.format(CLEAR_STYLE, new Object[] {
          styleLocation.getType()
      }));

      setDefault.setEnabled(true);

      if (style instanceof DerivedPrintStyle && !style.isEmpty()) {
        DerivedPrintStyle s = (DerivedPrintStyle) style;

        styleInfo.setText(" + " + s.getDerivedDescription());

        // A named parent enables reapply and save changes, both labelled with the parent's name. A
        // non-empty derived style without a parent cannot become the default, so that item is
        // disabled.
        if (s.getParentStyle() != null) {
          resetCurrent.setEnabled(true);
          resetCurrent.setText(MessageFormat.format(REAPPLY_STYLE,
              new Object[] {s.getParentStyle()}));
          updateStyle.setEnabled(true);
          updateStyle.setText(MessageFormat.format(SAVE_CHANGES,
              new Object[] {s.getParentStyle()}));
        } else {
          setDefault.setEnabled(false);
        }
      }

      styleInfo.revalidate();
      this.revalidate();
    }

    /**
     * Does nothing without a current project. A bound tab shows its location's style again; an
     * unbound tab only refreshes its list.
     */
    public void notifyProjectChange() {
      if (Project.getCurrent() == null) {
        return;
      }
      if (styleLocation != null) {
        setStyle(((Stylable) styleLocation.getStylable()).getStyle());
      } else {
        updateStyleChoices();
      }
      styleComponent.notifyProjectChange();
    }

    public void notifyTemplatesChange() {
      styleComponent.notifyTemplatesChange();
    }

    /**
     * Rebuilds the chooser from the current named styles. The entry identical (==) to the playbook
     * default gets a check mark in front.
     */
    private void updateStyleChoices() {
      styles = PrintStyle.getNamedStyles();
      String[] styleChoices = new String[styles.size()];
      PrintStyle defStyle = Playbook.getDefaultStyle();
      for (int i = 0; i < styles.size(); i++) {
        styleChoices[i] = styles.get(i).toString();
        if (styles.get(i) == defStyle) {
          styleChoices[i] = "\u2713 " + styleChoices[i];
        }
      }

      styleChoice.setModel(new DefaultComboBoxModel(styleChoices));
    }

    private PrintStyle getSelectedStyle() {
      // Indexes at or past styles.size() mean the "based on" entry, so the result is null, as
      // does an empty selection (-1).
      if (styleChoice.getSelectedIndex() >= 0 && styleChoice.getSelectedIndex() < styles.size()) {
        return styles.get(styleChoice.getSelectedIndex());
      }
      return null;
    }

    public FDLocation getStyleLocation() {
      return styleLocation;
    }

    /**
     * Binds the tab to a location and shows its style. The icon and tooltip use the style as read,
     * before setStyle may replace null, so a null or empty style gives no icon.
     */
    public void setStyleLocation(FDLocation styleLocation) {
      this.styleLocation = styleLocation;

      PrintStyle style = ((Stylable) styleLocation.getStylable()).getStyle();
      setStyle(style);
      // indexOfComponent finds this tab's position in the tabbed pane.
      int tabId = tabs.indexOfComponent(this);
      if (style != null && !style.isEmpty()) {
        tabs.setIconAt(tabId, Resources.createImageIcon("icons/layout_24.gif"));
        tabs.setToolTipTextAt(tabId,
            MessageFormat.format(resourceBundle.getString("print.settings3"),
            new Object[] {style}));
      } else {
        tabs.setIconAt(tabId, null);
      }

      if (locationIndicator != null) {
        // Keeps the sibling chooser in step with the newly bound location.
        locationIndicator.setLocation(styleLocation);
      }
    }

    /*
     * Indicates of the Apply button is visible or not. If the button is visible
     * than the user must press the button to update the Preview Panel. Fires
     * the change event IMMEDIATELY to the Preview panel if the apply button is
     * not visible.
     */
    private boolean canFireChangeEventForPrintStyleChange() {
      // Visibility alone decides whether edits go out at once.
      return (!applyButton.isVisible());
    }

    /*
     * Sets the visibility and enabled state of the apply button.
     */
    public void setApplyButton(boolean bVisible, boolean bEnable) {
      // Visibility follows the preference; enabled shows whether a change is pending.
      applyButton.setVisible(bVisible);
      applyButton.setEnabled(bEnable);
    }

    public void setApplyButtonEnabled(boolean bEnable) {      
      applyButton.setEnabled(bEnable);
    }

  }
}

/*
 * A Swing panel that shows the play library in either a table view or an icon view and routes
 * nearly every IPlayLibraryPanel call to whichever of the two is current. Two toggle buttons in
 * one ButtonGroup switch the views, and the switch goes through showPlayLibrary. That method flips
 * the CardLayout card, copies the season, team, series, selected play and search text from the
 * outgoing view to the incoming one, and re-points currentPlayLibrary. The category and
 * building-block tab strips push each selection into both views, so neither view falls behind. A
 * "ProjectChanged" subscriber, registered at the end of the constructor, rebuilds or hides the tab
 * strips whenever the project changes.
 */
package com.wellarel.fastdraw.playlibrary.ui;

import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.ModernToggleButton;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playbook.IPlaybookEditor;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.SearchTextField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * This panel displays plays in the library.<p>
 * Manages the selection of season, category, building block/not, team and
 * series.<p>
 * Creates the global search SearchField.<p>
 * <p>
 * Provides access to the selected filters:
 * series and teams<p>
 * <p>
 * Switches between the two library panels:<p>
 * TablePlayLibraryPanel (list view)<p>
 * IconPlayLibraryPanel (icon view)<p>
 * <p>
 * This panel is composed of:<p>
 * - header with view toggles, PlayLibraryToolbar and search field : North<p>
 * - categoryTabs : category tabs<p>
 */

public class PlayLibraryPanel extends JInsetPanel implements IPlayLibraryPanel {
    /**
     * Holds the tooltip texts for the two view toggles; getString throws MissingResourceException
     * if a key is absent from the bundle.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary");
// --------------------------------------------------------------------------
// - panels we switch between for list/icon view
// --------------------------------------------------------------------------

    private PlayLibraryView currentPlayLibrary;
    /**
     * Both views are built once in the constructor and kept for the panel's lifetime.
     * currentPlayLibrary points at one of them, starts at the list view, and is reassigned only in
     * showPlayLibrary.
     */
    private final TablePlayLibraryPanel listViewLibrary;
    private final IconPlayLibraryPanel iconViewLibrary;

    // --------------------------------------------------------------------------
    // - category tabs
    // --------------------------------------------------------------------------
    public JTabStrip categoryTabs = new JTabStrip(0);

    // --------------------------------------------------------------------------
    // - building block & plays tabs
    // --------------------------------------------------------------------------
    public JTabStrip buildingBlockTabs =
            new JTabStrip(1);
    /**
     * The action listener reads the field's text and pushes it into the current view.
     * showPlayLibrary pushes the same text again on every switch, so the newly shown view applies
     * the same global search.
     */
    private SearchTextField searchField;

// --------------------------------------------------------------------------
// - toolbar & search field
// --------------------------------------------------------------------------

    JInsetPanel libraryToolbarPanel;
    JInsetPanel libraryHeaderPanel;
    PlayLibraryToolbar playlibrarytoolbar;
    ModernToggleButton playLibraryListToggleButton;
    ModernToggleButton playLibraryIconToggleButton;
    private JPanel libraryCardPanel;
    /**
     * Mirrors the card that is shown; it is written in the constructor and in showPlayLibrary and
     * read by getMode.
     */
    private String libraryMode = LIST_VIEW;

    /**
     * Serves three roles at once: the CardLayout card name, the list toggle's action command, and
     * the mode value accepted by setMode.
     */
    public static final String LIST_VIEW = "list.view";

    /**
     * showPlayLibrary compares only against LIST_VIEW, so any other mode string makes the icon
     * view current.
     */
    static final String ICON_VIEW = "icon.view";


    // --------------------------------------------------------------------------
    // - constructor
    // --------------------------------------------------------------------------
    public PlayLibraryPanel(PlayEditor playEditor, IPlaybookEditor playbookEditor,
                            boolean editable) {
        // Header goes north, the view cards in the center, the category strip south, and the
        // building-block strip west.
        super(new BorderLayout());

        // global search field
        searchField = new SearchTextField(10);
        searchField.setSendsNotificationForEachKeystroke(true);
        // The listener reads the field from the event source rather than from the field member.
        searchField.addActionListener(getSearchActionListener());

        // toggle buttons for view
        playLibraryListToggleButton = new ModernToggleButton();
        playLibraryListToggleButton.setButtonStyle(3);
        playLibraryListToggleButton.setActionCommand(LIST_VIEW);
        playLibraryListToggleButton.setIcon(
                Resources.createImageIcon("icons/tablview_on32.png", FastDrawGUI.class));
        // The list toggle starts selected, matching the initial list view. The item listeners are
        // attached only later. Attaching them first would make this call reach showPlayLibrary
        // while currentPlayLibrary is still null.
        playLibraryListToggleButton.setSelected(true);
        playLibraryListToggleButton.setToolTipText(resourceBundle.getString("play.library.table.view"));

        playLibraryIconToggleButton = new ModernToggleButton();
        playLibraryIconToggleButton.setButtonStyle(1);
        playLibraryIconToggleButton.setActionCommand(ICON_VIEW);
        playLibraryIconToggleButton.setIcon(
                Resources.createImageIcon("icons/thumbview_on32.png", FastDrawGUI.class));
        playLibraryIconToggleButton.setToolTipText(resourceBundle.getString("play.library.thumbnail.view"));
        // Each toggle gets its own listener instance. The deselect event that the ButtonGroup
        // fires on the other button is ignored inside the listener.
        playLibraryListToggleButton.addItemListener(new ToggleItemListener());
        playLibraryIconToggleButton.addItemListener(new ToggleItemListener());
        // The group keeps only one toggle selected, so selecting the icon toggle deselects the
        // list toggle and the reverse.
        ButtonGroup btnGroup = new ButtonGroup();
        btnGroup.add(playLibraryListToggleButton);
        btnGroup.add(playLibraryIconToggleButton);
        // toolbar only for editable libraries
        if (editable) {
            // The toolbar stays null for read-only libraries. It is then passed as null into the
            // BottomPanel array below, and getMinimumSize and notifyProjectChange check for null
            // before using it.
            playlibrarytoolbar = new PlayLibraryToolbar();
        }
        libraryToolbarPanel = new BottomPanel(0,
                0,
                true,
                new Object[]{Integer.valueOf(2),
                        playLibraryListToggleButton, playLibraryIconToggleButton,
                        Integer.valueOf(4), playlibrarytoolbar});

        libraryToolbarPanel.setBackground(JTitledPanel.lighterBlue);

        libraryHeaderPanel = new LeftSidePanel(0,
                0,
                true,
                new Object[]{Integer.valueOf(2),
                        libraryToolbarPanel, searchField}
        );
        libraryHeaderPanel.setBackground(JTitledPanel.lighterBlue);

        // create play library table and icon panel
        listViewLibrary = new TablePlayLibraryPanel(this, playEditor,
                playbookEditor == null ? null :
                        playbookEditor.getPlaybookComponent(), editable);
        iconViewLibrary = new IconPlayLibraryPanel(this);
        // This must be set before anything routes a call through currentPlayLibrary, including the
        // later toggle listeners and the event subscriber.
        currentPlayLibrary = listViewLibrary;
        libraryMode = LIST_VIEW;
        // The card names equal the toggle action commands, so showPlayLibrary can pass a button's
        // command straight to CardLayout.show.
        libraryCardPanel = new JPanel(new CardLayout());
        libraryCardPanel.add(listViewLibrary, LIST_VIEW);
        libraryCardPanel.add(iconViewLibrary, ICON_VIEW);

        // category tab
        categoryTabs.setButtonsVisible(false);
        buildingBlockTabs.setButtonsVisible(false);
        categoryTabs.setAllowCollapse(false);
        buildingBlockTabs.setAllowCollapse(false);
        // Category changes go to both views whichever is shown, so a later switch finds the other
        // view already filtered. Only the table view is re-sorted.
        categoryTabs.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The cast holds because updateCategoryTabs adds only LabelSet.Label items to this
                // strip.
                listViewLibrary.setCategory((LabelSet.Label) categoryTabs.getSelectedItem());
                iconViewLibrary.setCategory((LabelSet.Label) categoryTabs.getSelectedItem());
                listViewLibrary.sort();
            }
        });

        buildingBlockTabs.setActiveBackground(JTabStrip.lightBlue);
        buildingBlockTabs.setInactiveBackground(JTabStrip.lighterBlue);
        buildingBlockTabs.setMargin(new Insets(2, 6, 2, 6));
        // Index 1 is the building-block tab, because notifyProjectChange adds PLAYS first and
        // BUILDINGBLOCKS second. Index 0, or any other index, means plain plays.
        buildingBlockTabs.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                listViewLibrary.setBuildingBlock(buildingBlockTabs.getSelectedIndex() == 1);
                iconViewLibrary.setBuildingBlock(buildingBlockTabs.getSelectedIndex() == 1);
                listViewLibrary.sort();
            }
        });

        JInsetPanel categoryPanel = new BorderPanel(new Component[]{categoryTabs});
        // Indents the category strip by 12 pixels on the left and adds no other inset.
        categoryPanel.setInsets(0, 12, 0, 0);

        add(libraryHeaderPanel, BorderLayout.NORTH);
        add(libraryCardPanel, BorderLayout.CENTER);

        add(categoryPanel, BorderLayout.SOUTH);
        add(buildingBlockTabs, BorderLayout.WEST);

        // register the event topic subscribers
        AnnotationProcessor.process(this);
    }

// --------------------------------------------------------------------------
// - overides of JComponent
// --------------------------------------------------------------------------

    @Override
    public Dimension getMinimumSize() {
        // With a toolbar, the minimum size is the toolbar's preferred size, so a layout cannot
        // squeeze the panel below what the toolbar wants. Without one, the inherited minimum
        // applies.
        if (playlibrarytoolbar == null) {
            return super.getMinimumSize();
        }
        return playlibrarytoolbar.getPreferredSize();
    }

// --------------------------------------------------------------------------
// - accessors of the view mode and the building block tab selection
// --------------------------------------------------------------------------

    public String getMode() {
        return libraryMode;
    }

    public void setMode(String mode) {
        // Setting the mode switches views the same way a toggle click does, carrying the selection
        // context across.
        showPlayLibrary(mode);
    }

    public int getBuildingBlockTab() {
        return buildingBlockTabs.getSelectedIndex();
    }

    public void setBuildingBlockTab(int tab) {
        buildingBlockTabs.setSelectedIndex(tab);
    }

    public void setBuildingBlockTab(String tabName) {
        // Passes indexOf's result to setSelectedIndex unchecked, whether or not the name is found.
        buildingBlockTabs.setSelectedIndex(buildingBlockTabs.indexOf(tabName));
    }

// --------------------------------------------------------------------------
// - accessors of the category tab selection
// --------------------------------------------------------------------------

    public int getCategoryTab() {
        return categoryTabs.getSelectedIndex();
    }

    public void setCategoryTab(int tab) {
        categoryTabs.setSelectedIndex(tab);
    }

    public void setCategory(LabelSet.Label category) {
        // Sets the tab selection and also sets the current view's category directly, so the
        // current view gets the category even without relying on the tab listener.
        categoryTabs.setSelectedItem(category);
        currentPlayLibrary.setCategory(category);
    }

    public LabelSet.Label getCategory() {
        // Reads the category from the current view, not from the tab strip.
        return currentPlayLibrary.getCategory();
    }

    public void selectSeason(final int season) {
        // Only the current view receives the season. The other view gets it when showPlayLibrary
        // copies the context over on the next switch.
        currentPlayLibrary.selectSeason(season);
    }

    public int getSelectedSeason() {
        return currentPlayLibrary.getSelectedSeason();
    }


    private ActionListener getSearchActionListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SearchTextField searchField = (SearchTextField) e.getSource();
                currentPlayLibrary.setGlobalSearchString(searchField.getText());
            }
        };
    }
// --------------------------------------------------------------------------
// - accessors of the team / series tab selection
// --------------------------------------------------------------------------

    public void selectTeam(LabelSet.Label team) {
        // Like season and series, the team goes only to the current view and is carried over on a
        // view switch.
        currentPlayLibrary.selectTeam(team);
    }

    public void selectSeries(final LabelSet.Label series) {
        currentPlayLibrary.selectSeries(series);
    }

// --------------------------------------------------------------------------
// - accessors of the selected play
// --------------------------------------------------------------------------

    public void setSelectedPlay(Play play) {
        currentPlayLibrary.setSelectedPlay(play);
    }

    public void setSelectedPlay(Play play, boolean forcePlayInFilterSelection) {
        // Saves the view's force flag, applies the requested value for this one selection, then
        // restores the saved value. The override therefore lasts just for this call.
        boolean currentValue = currentPlayLibrary.getForcePlayInFilterSelection();
        currentPlayLibrary.setForcePlayInFilterSelection(forcePlayInFilterSelection);
        setSelectedPlay(play);
        currentPlayLibrary.setForcePlayInFilterSelection(currentValue);
    }

    public Play getSelectedPlay() {
        return currentPlayLibrary.getSelectedPlay();
    }

    public LabelSet.Label getSelectedSeries() {
        return currentPlayLibrary.getSelectedSeries();
    }

    public LabelSet.Label getSelectedTeam() {
        return currentPlayLibrary.getSelectedTeam();
    }

// --------------------------------------------------------------------------
// - plays in filter and checked plays
// --------------------------------------------------------------------------

    public boolean isBuildingBlock() {
        // This method and every query below read the current view only, so their results follow
        // whichever view was shown last.
        return currentPlayLibrary.isBuildingBlock();
    }

    public List<Play> getPlaysInFilter() {
        return currentPlayLibrary.getPlaysInFilter();
    }

    public int getPlaysInFilterCount() {
        return currentPlayLibrary.getPlaysInFilterCount();
    }

    public String getFilterDescription() {
        return currentPlayLibrary.getFilterDescription();
    }

    public boolean arePlaysChecked() {
        return currentPlayLibrary.arePlaysChecked();
    }

    public int getCheckedPlayCount() {
        return currentPlayLibrary.getCheckedPlayCount();
    }

    public List<Play> getCheckedPlays() {
        return currentPlayLibrary.getCheckedPlays();
    }

    public List<Play> getOperablePlayList(String title, JComponent otherComponent) {
        // This overload passes otherComponent through unchanged; the one-argument form below calls
        // a separate method on the view.
        return currentPlayLibrary.getOperablePlayList(title, otherComponent);
    }

    public List<Play> getOperableFilterPlayList(String title) {
        return currentPlayLibrary.getOperableFilterPlayList(title);
    }

    public List<Play> getOperablePlayList(String title) {
        return currentPlayLibrary.getOperablePlayList(title);
    }

    public LabelSet.Label getOperableTeam() {
        return currentPlayLibrary.getOperableTeam();
    }

    public LabelSet.Label getOperableSeries() {
        return currentPlayLibrary.getOperableSeries();
    }

    public boolean isPlayInColumnFilter(Play p) {
        return currentPlayLibrary.isPlayInColumnFilter(p);
    }

    public boolean isPlayInGlobalFilter(Play p) {
        return currentPlayLibrary.isPlayInGlobalFilter(p);
    }

    public boolean isPlayInTab(Play p) {
        return currentPlayLibrary.isPlayInTab(p);
    }

// --------------------------------------------------------------------------
// - update methods
// --------------------------------------------------------------------------

    public void updateView() {
        currentPlayLibrary.updateView();
    }

    public void updateSeriesFilter() {
        currentPlayLibrary.updateSeriesFilter();
    }

    public void updateStructure() {
        // Refreshes the current view first and then rebuilds the category tabs.
        // SportModule.getCurrent is consulted only when a project exists, because the &&
        // short-circuits.
        currentPlayLibrary.updateStructure();
        // update category tabs
        if (Project.getCurrent() != null && SportModule.getCurrent().isCategoryUsed()) {
            updateCategoryTabs(Project.getCurrent());
        }
    }

    public void updateTeamFilter() {
        currentPlayLibrary.updateTeamFilter();
    }

    public void showPopup(final Component c, final int x, final int y) {
        currentPlayLibrary.showPopup(c, x, y);
    }

// --------------------------------------------------------------------------
// - operations on plays in the program
// --------------------------------------------------------------------------

    public void checkAll() {
        currentPlayLibrary.checkAll();
    }

    public void checkAllInFilter() {
        currentPlayLibrary.checkAllInFilter();
    }

    public boolean checkPlayInFilter(Play p) {
        return currentPlayLibrary.checkPlayInFilter(p);
    }

    public void uncheckAll() {
        currentPlayLibrary.uncheckAll();
    }

    public void uncheckAllInFilter() {
        currentPlayLibrary.uncheckAllInFilter();
    }

// --------------------------------------------------------------------------
// - "ProjectChanged" event subscriber
// --------------------------------------------------------------------------

    @EventTopicSubscriber(topic = "ProjectChanged")
    public void notifyProjectChange(String topic, Project project) {
        // A null project empties and hides both tab strips; a non-null project rebuilds whichever
        // strips the current sport uses.
        if (project != null) {
            // update building block tab
            if (SportModule.getCurrent().isBuildingBlocksUsed()) {
                buildingBlockTabs.setVisible(true);
                // Clears the tabs and adds both again every time a non-null project arrives.
                buildingBlockTabs.removeAll();
                // Adding PLAYS before BUILDINGBLOCKS fixes their indices at 0 and 1, which the
                // building-block listener depends on.
                buildingBlockTabs.add(Project.PLAYS);
                buildingBlockTabs.add(Project.BUILDINGBLOCKS);
                // Every non-null project change resets the strip to the plays tab.
                buildingBlockTabs.setSelectedItem(Project.PLAYS);
            }

            // update category tabs
            if (SportModule.getCurrent().isCategoryUsed()) {
                categoryTabs.setVisible(true);
                // Goes through updateCategoryTabs, which tries to keep the previously selected
                // category.
                updateCategoryTabs(project);
            }
            // update the series label text for the current sport
            iconViewLibrary.seriesLabel.setText(SportModule.getCurrent().getSeriesText() + ": ");
            if (playlibrarytoolbar != null) {
                // The mirror button exists only when the toolbar was built, that is, when the
                // panel is editable.
                playlibrarytoolbar.mirrorButton.setVisible(true);
            }
        } else {
            // update category tabs
            categoryTabs.removeAll();
            categoryTabs.setVisible(false);
            // update building block tab
            buildingBlockTabs.removeAll();
            buildingBlockTabs.setVisible(false);
        }
    }

    private void updateCategoryTabs(Project project) {
        // Remembers the selected item before clearing, then reselects it after refilling. What
        // happens when the old category is not in the new set is left to JTabStrip.
        Object current = categoryTabs.getSelectedItem();
        categoryTabs.removeAll();
        // Tabs follow the order in which the project's category set returns its labels.
        for (LabelSet.Label category : project.getCategorySet().getLabels()) {
            categoryTabs.add(category);
        }
        categoryTabs.setSelectedItem(current);
    }

    /**
     * Select the first play visible in the play library panel
     */
    public void selectFirstVisiblePlay() {
        currentPlayLibrary.selectFirstVisiblePlay();
    }

    public Playbook createPlaybookFromPlayList(String title) {
        return currentPlayLibrary.createPlaybookFromPlayList(title);
    }


    // --------------------------------------------------------------------------
// - Methods for displaying playLibraryPanel
// --------------------------------------------------------------------------
    class ToggleItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // The cast holds because this listener is attached only to the two view toggles.
            JToggleButton button = (JToggleButton) e.getSource();
            // Reacts only to the selection event, so each click triggers exactly one switch.
            if (button.isSelected()) {
                showPlayLibrary(button.getActionCommand());
                currentPlayLibrary.getSelectedTeam();
            }
        }
    }

    private void showPlayLibrary(String view) {
        // Captures season, team, series and selected play from the outgoing view before
        // currentPlayLibrary is reassigned.
        int season = currentPlayLibrary.getSelectedSeason();
        LabelSet.Label team = currentPlayLibrary.getSelectedTeam();
        LabelSet.Label series = currentPlayLibrary.getSelectedSeries();
        Play play = currentPlayLibrary.getSelectedPlay();
        CardLayout cl = (CardLayout) (libraryCardPanel.getLayout());
        cl.show(libraryCardPanel, view);
        libraryMode = view;
        if (view.equals(LIST_VIEW)) {
            currentPlayLibrary = listViewLibrary;
            // Selecting the matching toggle keeps the buttons in step when the switch comes from
            // setMode. When the switch came from the toggle itself, the button is already
            // selected.
            playLibraryListToggleButton.setSelected(true);
        } else {
            currentPlayLibrary = iconViewLibrary;
            playLibraryIconToggleButton.setSelected(true);
        }
        // don't prompt the user if selected filter is empty
        currentPlayLibrary.setPromptUserIfFilterResultIsEmpty(false);
        // Copies the search text into the incoming view before its structure is refreshed.
        currentPlayLibrary.setGlobalSearchString(searchField.getText());
        currentPlayLibrary.updateStructure();

        // restore context if possible
        currentPlayLibrary.selectSeason(0);
        currentPlayLibrary.selectTeam(null);
        currentPlayLibrary.selectSeries(null);
        currentPlayLibrary.selectSeason(season);
        currentPlayLibrary.selectTeam(team);
        currentPlayLibrary.selectSeries(series);
        currentPlayLibrary.setSelectedPlay(play);
        // select first play if nothing is selected
        if (currentPlayLibrary.getSelectedPlay() == null) {
            currentPlayLibrary.selectFirstVisiblePlay();
        }
        // Prompting is switched back on after every switch, whatever the setting was before.
        currentPlayLibrary.setPromptUserIfFilterResultIsEmpty(true);
    }

    public boolean promptUserIfFilterResultIsEmpty(boolean askToMoveOutOfBuildingBlockTab) {
        // The argument is passed through unchanged to the current view, which decides whether to
        // ask the user about leaving the building-block tab.
        return currentPlayLibrary.promptUserIfFilterResultIsEmpty(askToMoveOutOfBuildingBlockTab);
    }

    public void setPromptUserIfFilterResultIsEmpty(boolean promptUser) {
        // Affects only the current view; showPlayLibrary sets this flag on each newly shown view
        // on its own.
        currentPlayLibrary.setPromptUserIfFilterResultIsEmpty(promptUser);
    }

    public boolean getPromptUserIfFilterResultIsEmpty() {
        return (currentPlayLibrary.getPromptUserIfFilterResultIsEmpty());
    }
}

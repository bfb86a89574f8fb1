/*
 * Hosts two interchangeable play library views, a table view and a thumbnail view, stacked in a
 * CardLayout, and answers nearly every IPlayLibraryPanel call by forwarding it to whichever view
 * is current. The toggle buttons and setMode both switch views through showPlayLibrary, which
 * carries the season, team, series, selected play and search text from the old view to the new
 * one. The category and building-block tab strips push their selection into both views at once, so
 * the hidden view is already in step when it is shown. A "ProjectChanged" event subscription
 * rebuilds those tab strips to suit the current sport module.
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
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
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

public class PlayLibraryPanel extends JInsetPanel implements IPlayLibraryPanel {

	/**
	 * Loaded once when the class initialises and used only for the two toggle-button tooltips;
	 * ResourceBundle.getString throws MissingResourceException if a key is absent.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary");
	
	/**
	 * Always either listViewLibrary or iconViewLibrary, starting as the list view; only
	 * showPlayLibrary reassigns it, so every delegating method below answers for the visible view
	 * only.
	 */
	private PlayLibraryView currentPlayLibrary;
	
	private final TablePlayLibraryPanel listViewLibrary;
	private final IconPlayLibraryPanel iconViewLibrary;

	private SearchTextField searchField;

	public JTabStrip categoryTabs = new JTabStrip(0);

	/**
	 * Tab index 1 means building blocks: notifyProjectChange adds PLAYS first and BUILDINGBLOCKS
	 * second, and both tab listeners test getSelectedIndex() == 1.
	 */
	public JTabStrip buildingBlockTabs = new JTabStrip(1);

	/**
	 * Null when the panel is not editable; it is passed to the LeftSidePanel as is.
	 */
	JInsetPanel libraryToolbarPanel;

	JInsetPanel libraryHeaderPanel;
	ModernToggleButton playLibraryListToggleButton;
	ModernToggleButton playLibraryIconToggleButton;
	private JPanel libraryCardPanel;
	
	/**
	 * Holds LIST_VIEW or ICON_VIEW and is updated in showPlayLibrary together with the visible
	 * card.
	 */
	private String libraryMode = LIST_VIEW; 

	/**
	 * These two strings serve as the toggle buttons' action commands, as the CardLayout card names
	 * and as the values of getMode and setMode, so all three must stay identical.
	 */
	public static final String LIST_VIEW = "list.view";
	public static final String ICON_VIEW = "icon.view";

	public PlayLibraryPanel(PlayEditor playEditor, IPlaybookEditor playbookEditor,
			boolean editable) {
		super(new BorderLayout());
		// Add the search field
		this.searchField = new SearchTextField(10);
		// With per-keystroke notification, the action listener reapplies the search string to the
		// current view as the user types, not only on Enter.
		this.searchField.setSendsNotificationForEachKeystroke(true);
		this.searchField.addActionListener(getSearchActionListener());

		// Add the view buttons
		playLibraryListToggleButton = new ModernToggleButton();
		playLibraryListToggleButton.setButtonStyle(3);
		playLibraryListToggleButton.setActionCommand(LIST_VIEW);
		playLibraryListToggleButton.setIcon(Resources.createImageIcon("icons/tablview_on32.png", FastDrawGUI.class));
		// The selection is set before the item listener is added, so no toggle event fires during
		// construction, when currentPlayLibrary is still null.
		playLibraryListToggleButton.setSelected(true);
		playLibraryListToggleButton.setToolTipText(resourceBundle.getString("play.library.table.view"));

		playLibraryIconToggleButton = new ModernToggleButton();
		playLibraryIconToggleButton.setButtonStyle(1);
		playLibraryIconToggleButton.setActionCommand(ICON_VIEW);
		playLibraryIconToggleButton.setIcon(Resources.createImageIcon("icons/thumbview_on32.png", FastDrawGUI.class));
		playLibraryIconToggleButton.setToolTipText(resourceBundle.getString("play.library.thumbnail.view"));

		playLibraryListToggleButton.addItemListener(new ToggleItemListener());
		playLibraryIconToggleButton.addItemListener(new ToggleItemListener());

		// The group keeps exactly one view button selected; selecting one deselects the other, and
		// ToggleItemListener ignores that deselection event.
		ButtonGroup btnGroup = new ButtonGroup();
		btnGroup.add(playLibraryListToggleButton);
		btnGroup.add(playLibraryIconToggleButton);

		// The toolbar only for editable libraries; read-only ones (FastScout's play viewer) pass null.
		libraryToolbarPanel = editable ? new BottomPanel(0, 0, true, new Object[] { new PlayLibraryToolbar() }) : null;
		libraryHeaderPanel = new LeftSidePanel(0, 0, true, 2/* horizontal gap*/, this.libraryToolbarPanel, searchField);
		libraryHeaderPanel.setBackground(JTitledPanel.lighterBlue);

		// A null playbook editor gives the table view a null playbook component; the icon view
		// receives only this panel.
		listViewLibrary =  new TablePlayLibraryPanel(this, playEditor, (playbookEditor == null ? null : playbookEditor.getPlaybookComponent()), editable);
		iconViewLibrary =  new IconPlayLibraryPanel(this);
		this.currentPlayLibrary = listViewLibrary;
		this.libraryMode = LIST_VIEW;

		// CardLayout shows the first card added, the list view, which matches the initial
		// currentPlayLibrary and libraryMode.
		this.libraryCardPanel = new JPanel(new CardLayout());
		this.libraryCardPanel.add(listViewLibrary, LIST_VIEW);
		this.libraryCardPanel.add(iconViewLibrary, ICON_VIEW);
		
		categoryTabs.setButtonsVisible(false);
		buildingBlockTabs.setButtonsVisible(false);
		categoryTabs.setAllowCollapse(false);
		buildingBlockTabs.setAllowCollapse(false);
		// Category Tabs
		categoryTabs.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Both views receive the category, not just the current one, so a later view
				// switch keeps the same category; only the table view is re-sorted.
				listViewLibrary.setCategory((Label) categoryTabs.getSelectedItem());
				iconViewLibrary.setCategory((Label) categoryTabs.getSelectedItem());
				listViewLibrary.sort();
			}
		});

		// Building Block Tabs
		buildingBlockTabs.setActiveBackground(JTabStrip.lightBlue);
		buildingBlockTabs.setInactiveBackground(JTabStrip.lighterBlue);
		buildingBlockTabs.setMargin(new Insets(2, 6, 2, 6));
		buildingBlockTabs.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Any index other than 1, including no selection, puts both views in plays mode
				// rather than building-block mode.
				listViewLibrary.setBuildingBlock(buildingBlockTabs.getSelectedIndex() == 1);
				iconViewLibrary.setBuildingBlock(buildingBlockTabs.getSelectedIndex() == 1);
				listViewLibrary.sort();
			}
		});

		// Create categories and building blocks components
		JInsetPanel categoryPanel = new BorderPanel(new Component[] { categoryTabs });
		categoryPanel.setInsets(0, 12, 0, 0);

		// Assemble
		this.add(libraryHeaderPanel, BorderLayout.NORTH);
		this.add(this.libraryCardPanel, BorderLayout.CENTER);
		this.add(categoryPanel, BorderLayout.SOUTH);
		this.add(buildingBlockTabs, BorderLayout.WEST);

		// Registers the @EventTopicSubscriber method with the EventBus; without this call
		// notifyProjectChange never runs and the tab strips stay empty.
		AnnotationProcessor.process(this);
	}

	@Override
	public Dimension getMinimumSize() {
		// A 1x1 minimum lets an enclosing layout or split pane shrink this panel almost to
		// nothing.
		return new Dimension(1, 1);
	}
	
	@Override
	public String getMode() {
		return libraryMode;
	}

	@Override
	public void setMode(String mode) {
		// Goes through the same path as a button click, so the season, team, series, play and
		// search text carry over to the new view.
		showPlayLibrary(mode);
	}
	@Override
	public int getBuildingBlockTab() {
		return buildingBlockTabs.getSelectedIndex();
	}

	@Override
	public void setBuildingBlockTab(int tab) {
		buildingBlockTabs.setSelectedIndex(tab);
	}
	
	@Override
	public void setBuildingBlockTab(String tabName) {
		// Passes whatever indexOf returns for the name straight to setSelectedIndex.
		buildingBlockTabs.setSelectedIndex(buildingBlockTabs.indexOf(tabName));
	}
	
	@Override
	public int getCategoryTab() {
		return categoryTabs.getSelectedIndex();
	}

	@Override
	public void setCategoryTab(int tab) {
		categoryTabs.setSelectedIndex(tab);
	}
	
	@Override
	public void setCategory(Label category) {
		categoryTabs.setSelectedItem(category);
		// The tab strip is set first and its listener may update both views; the direct call then
		// makes sure the current view gets the category even when the tab selection did not
		// change.
		currentPlayLibrary.setCategory(category);
	}
	
	@Override
	public Label getCategory() {
		// Read from the current view rather than from the tab strip.
		return currentPlayLibrary.getCategory();
	}

	@Override
	public void selectSeason(int season) {
		currentPlayLibrary.selectSeason(season);
	}
	
	@Override
	public int getSelectedSeason() {
		return currentPlayLibrary.getSelectedSeason();
	}
	
	@Override
	public int getSelectedOrCurrentSeason() {
		int season = getSelectedSeason();
		// Season 0 stands for all seasons, so a selected season 0 becomes
		// SeasonComboBox.getCurrentSeason(), while a selected season such as 3 is returned
		// unchanged.
		if (season == 0) {
			// All selected, return current season
			season = SeasonComboBox.getCurrentSeason();
		}
		return season;
	}
	
	private ActionListener getSearchActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Takes the text from the event source; it then returns focus to the field so
				// typing continues while the view refilters.
				SearchTextField searchField = (SearchTextField) e.getSource();
				currentPlayLibrary.setGlobalSearchString(searchField.getText());
				searchField.requestFocusInWindow();
			}
		};
	}	
		
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#selectTeam(com.wellarel.fastdraw.LabelSet.Label)
	 */
	@Override
	public void selectTeam(Label team) {
		currentPlayLibrary.selectTeam(team);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#selectSeries(com.wellarel.fastdraw.LabelSet.Label)
	 */
	@Override
	public void selectSeries(Label series) {
		currentPlayLibrary.selectSeries(series);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#setSelectedPlay(com.wellarel.fastdraw.drawing.Play)
	 */
	@Override
	public void setSelectedPlay(Play play) {
		currentPlayLibrary.setSelectedPlay(play);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#setSelectedPlay(com.wellarel.fastdraw.drawing.Play, boolean)
	 */
	@Override
	public void setSelectedPlay(Play play, boolean forcePlayInFilterSelection) {
		// Saves, overrides and then restores the current view's force flag, so the override
		// affects only this one selection; the restore is not in a finally block and is skipped if
		// setSelectedPlay throws.
		boolean currentValue = currentPlayLibrary.getForcePlayInFilterSelection();
		currentPlayLibrary.setForcePlayInFilterSelection(forcePlayInFilterSelection);
		setSelectedPlay(play);
		currentPlayLibrary.setForcePlayInFilterSelection(currentValue);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getSelectedPlay()
	 */
	@Override
	public Play getSelectedPlay() {
		return currentPlayLibrary.getSelectedPlay();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getSelectedSeries()
	 */
	@Override
	public Label getSelectedSeries() {
		return currentPlayLibrary.getSelectedSeries();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getSelectedTeam()
	 */
	@Override
	public Label getSelectedTeam() {
		return currentPlayLibrary.getSelectedTeam();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#isBuildingBlock()
	 */
	@Override
	public boolean isBuildingBlock() {
		return currentPlayLibrary.isBuildingBlock();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getPlaysInFilter()
	 */
	@Override
	public List<Play> getPlaysInFilter() {
		return currentPlayLibrary.getPlaysInFilter();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getPlaysInFilterCount()
	 */
	@Override
	public int getPlaysInFilterCount() {
		return currentPlayLibrary.getPlaysInFilterCount();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getFilterDescription()
	 */
	@Override
	public String getFilterDescription() {
		return currentPlayLibrary.getFilterDescription();
	}

	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#arePlaysChecked()
	 */
	@Override
	public boolean arePlaysChecked() {
		return currentPlayLibrary.arePlaysChecked();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getCheckedPlayCount()
	 */
	@Override
	public int getCheckedPlayCount() {
		return currentPlayLibrary.getCheckedPlayCount();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getCheckedPlays()
	 */
	@Override
	public List<Play> getCheckedPlays() {
		return currentPlayLibrary.getCheckedPlays();
	}

	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getOperablePlayList(java.lang.String, javax.swing.JComponent)
	 */
	@Override
	public List<Play> getOperablePlayList(String title, JComponent otherComponent) {
		return currentPlayLibrary.getOperablePlayList(title, otherComponent);
	}	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getOperableFilterPlayList(java.lang.String)
	 */
	@Override
	public List<Play> getOperableFilterPlayList(String title) {
		return currentPlayLibrary.getOperableFilterPlayList(title);
	}	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getOperablePlayList(java.lang.String)
	 */
	@Override
	public List<Play> getOperablePlayList(String title) {
		return currentPlayLibrary.getOperablePlayList(title);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getOperableTeam()
	 */
	@Override
	public Label getOperableTeam() {
		return currentPlayLibrary.getOperableTeam();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getOperableSeries()
	 */
	@Override
	public Label getOperableSeries() {
		return currentPlayLibrary.getOperableSeries();
	}

	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#isPlayInColumnFilter(com.wellarel.fastdraw.drawing.Play)
	 */
	@Override
	public boolean isPlayInColumnFilter(Play p) {
		return currentPlayLibrary.isPlayInColumnFilter(p);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#isPlayInGlobalFilter(com.wellarel.fastdraw.drawing.Play)
	 */
	@Override
	public boolean isPlayInGlobalFilter(Play p) {
		return currentPlayLibrary.isPlayInGlobalFilter(p);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#isPlayInTab(com.wellarel.fastdraw.drawing.Play)
	 */
	@Override
	public boolean isPlayInTab(Play p) {
		return currentPlayLibrary.isPlayInTab(p);
	}


	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#updateView()
	 */
	@Override
	public void updateView() {
		// Refreshes only the visible view; the hidden view is brought up to date by
		// updateStructure when showPlayLibrary switches to it.
		currentPlayLibrary.updateView();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#updateSeriesFilter()
	 */
	@Override
	public void updateSeriesFilter() {
		currentPlayLibrary.updateSeriesFilter();
		
	}
	
	@Override
	public void updateStructure() {
		currentPlayLibrary.updateStructure();
		// Category tabs are rebuilt only when a project is open and the sport uses categories;
		// otherwise only the current view's structure is refreshed.
		if (Project.getCurrent() != null  && SportModule.getCurrent().isCategoryUsed()) {
			updateCategoryTabs(Project.getCurrent());
		}
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#updateTeamFilter()
	 */
	@Override
	public void updateTeamFilter() {
		currentPlayLibrary.updateTeamFilter();
		
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#showPopup(java.awt.Component, int, int)
	 */
	@Override
	public void showPopup(Component c, int x, int y) {
		currentPlayLibrary.showPopup(c, x, y);
	}


	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#checkAll()
	 */
	@Override
	public void checkAll() {
		currentPlayLibrary.checkAll();
	}	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#checkAllInFilter()
	 */
	@Override
	public void checkAllInFilter() {
		currentPlayLibrary.checkAllInFilter();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#checkPlayInFilter(com.wellarel.fastdraw.drawing.Play)
	 */
	@Override
	public boolean checkPlayInFilter(Play p) {
		return currentPlayLibrary.checkPlayInFilter(p);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#uncheckAll()
	 */
	@Override
	public void uncheckAll() {
		currentPlayLibrary.uncheckAll();
	}	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#uncheckAllInFilter()
	 */
	@Override
	public void uncheckAllInFilter() {
		currentPlayLibrary.uncheckAllInFilter();
	}




	
	/**
	 * Receives the project on each "ProjectChanged" publication; a null project empties and hides
	 * both tab strips.
	 */
	@EventTopicSubscriber(topic = "ProjectChanged")
	public void notifyProjectChange(String topic, Project project) {
		if (project != null) {
			// Are we using building blocks for this sport
			if (SportModule.getCurrent().isBuildingBlocksUsed()) {
				buildingBlockTabs.setVisible(true);
				// Clearing before adding keeps repeated project changes from duplicating the PLAYS
				// and BUILDINGBLOCKS tabs, and selecting PLAYS returns the views to plays mode.
				buildingBlockTabs.removeAll();
				buildingBlockTabs.add(Project.PLAYS);
				buildingBlockTabs.add(Project.BUILDINGBLOCKS);
				buildingBlockTabs.setSelectedItem(Project.PLAYS);
			}

			// Are we using categories for this sport
			if (SportModule.getCurrent().isCategoryUsed()) {
				categoryTabs.setVisible(true);
				updateCategoryTabs(project);
			}
			// Writes directly to the icon view's series label, using the sport's own series term
			// followed by a colon.
			this.iconViewLibrary.seriesLabel.setText(SportModule.getCurrent().getSeriesText() + ": ");
		} else {
			categoryTabs.removeAll();
			categoryTabs.setVisible(false);
			buildingBlockTabs.removeAll();
			buildingBlockTabs.setVisible(false);
		}
	}

	/**
	 * Saves the selected category, rebuilds the tabs from the project's category set and then
	 * selects the same Label object again, so the user's category survives a rebuild when the
	 * project still lists it.
	 */
	private void updateCategoryTabs(Project project) {
		Object current = categoryTabs.getSelectedItem();
		categoryTabs.removeAll();
		for (Label category : project.getCategorySet().getLabels()) {
			categoryTabs.add(category);
		}
		categoryTabs.setSelectedItem(current);
	}
	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#selectFirstVisiblePlay()
	 */
	@Override
	public void selectFirstVisiblePlay() {
		currentPlayLibrary.selectFirstVisiblePlay();
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#createPlaybookFromPlayList(java.lang.String)
	 */
	@Override
	public Playbook createPlaybookFromPlayList(String title) {
		return currentPlayLibrary.createPlaybookFromPlayList(title);
	}

	/**
	 * Acts only on the button that became selected, so one click causes exactly one view switch,
	 * driven by that button's action command.
	 */
	class ToggleItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			JToggleButton button = (JToggleButton) e.getSource();
			if (button.isSelected()) {
				showPlayLibrary(button.getActionCommand());
				currentPlayLibrary.getSelectedTeam();
			}
		}
	}
	
	/**
	 * The source view's state must be read before currentPlayLibrary is reassigned below; after
	 * that point the old view is no longer reachable through it.
	 */
	private void showPlayLibrary(String view) {

		// Save the state of the source play library panel
		int season = currentPlayLibrary.getSelectedSeason();
		Label team = currentPlayLibrary.getSelectedTeam();
		Label series = currentPlayLibrary.getSelectedSeries();
		Play play = currentPlayLibrary.getSelectedPlay();
		
		// Change the playLibrary panel
		CardLayout cl = (CardLayout) libraryCardPanel.getLayout();
		// CardLayout.show does nothing for an unknown name, but libraryMode is still set, and any
		// value other than LIST_VIEW makes the icon view current.
		cl.show(libraryCardPanel, view);
		this.libraryMode = view;
		
		if (view.equals(LIST_VIEW)) {
			this.currentPlayLibrary = listViewLibrary;
			// If the button was not already selected, this fires ToggleItemListener, which
			// re-enters showPlayLibrary with the same view before this call restores the state.
			this.playLibraryListToggleButton.setSelected(true);
		} else {
			this.currentPlayLibrary = iconViewLibrary;
			this.playLibraryIconToggleButton.setSelected(true);
		}
		
		// Set and actuate new play library panel
		currentPlayLibrary.setPromptUserIfFilterResultIsEmpty(false);
		// Copies the search text from the shared field, so both views filter on the same string.
		currentPlayLibrary.setGlobalSearchString(searchField.getText());
		currentPlayLibrary.updateStructure();
		// Clears every filter first and then reapplies the saved ones in season, team, series
		// order; a saved season 2 with team T moves the view through 0/null/null and then
		// 2/T/saved series.
		currentPlayLibrary.selectSeason(0);
		currentPlayLibrary.selectTeam(null);
		currentPlayLibrary.selectSeries(null);
		currentPlayLibrary.selectSeason(season);
		currentPlayLibrary.selectTeam(team);
		currentPlayLibrary.selectSeries(series);
		currentPlayLibrary.setSelectedPlay(play);
		// Falls back to the first visible play when no play was saved or the saved one cannot be
		// selected in the new view.
		if (currentPlayLibrary.getSelectedPlay() == null) {
			currentPlayLibrary.selectFirstVisiblePlay();
		}
		currentPlayLibrary.setPromptUserIfFilterResultIsEmpty(true);
		
	}
	
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#promptUserIfFilterResultIsEmpty(boolean)
	 */
	@Override
	public boolean promptUserIfFilterResultIsEmpty(boolean askToMoveOutOfBuildingBlockTab) {
		// Delegates to the current view, passing on whether it may offer to leave the
		// building-block tab.
		return currentPlayLibrary.promptUserIfFilterResultIsEmpty(askToMoveOutOfBuildingBlockTab);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#setPromptUserIfFilterResultIsEmpty(boolean)
	 */
	@Override
	public void setPromptUserIfFilterResultIsEmpty(boolean promptUser) {
		// Affects only the current view; showPlayLibrary always sets the new view's flag to true,
		// so a false value does not carry across a view switch.
		currentPlayLibrary.setPromptUserIfFilterResultIsEmpty(promptUser);
	}
	/* (non-Javadoc)
	 * @see com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel#getPromptUserIfFilterResultIsEmpty()
	 */
	@Override
	public boolean getPromptUserIfFilterResultIsEmpty() {
		// Reports the flag of the current view only, which can differ from the hidden view's.
		return currentPlayLibrary.getPromptUserIfFilterResultIsEmpty();
	}


}

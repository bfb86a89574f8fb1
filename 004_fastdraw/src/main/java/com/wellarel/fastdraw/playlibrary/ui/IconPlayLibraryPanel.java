/*
 * Shows the current project's plays as a wrapping grid of thumbnails, narrowed by season, team and
 * series combo boxes and by a global text filter kept in the superclass. Filter changes call
 * updateView, which rebuilds the thumbnail list from Project.getCurrent(). It then keeps the
 * previous selection if that play is still shown, or else selects the first visible play. The
 * thumbnail panel places its children itself in rows sized to this panel's width. The query, check
 * and uncheck methods read that panel's children, so they reflect the last refresh rather than the
 * live filter settings.
 */
package com.wellarel.fastdraw.playlibrary.ui;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.PlayThumbnail;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.SeriesSearchComboBoxModel;
import com.wellarel.fastdraw.TeamSearchComboBoxModel;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.util.FlatComboBox;
import com.wellarel.fastdraw.util.WrapLayout;
import com.ibm.icu.text.MessageFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class IconPlayLibraryPanel extends PlayLibraryView {

	/**
	 * Loaded once per class; supplies both the caption strings and the MessageFormat patterns used
	 * in getFilterDescription.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary"); //$NON-NLS-1$
	
	public JLabel seriesLabel = new JLabel(resourceBundle.getString("series1")); //$NON-NLS-1$

	/**
	 * For all three filters, index 0 means no restriction; the filter code only compares a play
	 * when the selected index is above 0.
	 */
	private SeasonComboBox seasonFilter = new SeasonComboBox(true);

	private JComboBox seriesFilter = new FlatComboBox(
			new SeriesSearchComboBoxModel(this, true));

	private JComboBox teamFilter = new FlatComboBox(
			new TeamSearchComboBoxModel(this, true));
	
	/**
	 * Assigned by initIconsPanel; its PlayThumbnail children are the set of plays currently shown.
	 */
	private JPanel iconsPanel = null;
	
	JScrollPane iconsScrollPane = null;
	

	/**
	 * Can point to a play that a later refresh has hidden; updateView checks this and falls back
	 * to the first visible play.
	 */
	private Play selectedPlay = null;

	public IconPlayLibraryPanel(IPlayLibraryPanel parent) {
		super(parent);
		setLayout(new BorderLayout(5, 5));
		setBackground(JTitledPanel.lighterBlue);

		// Team and series share a listener that only refreshes the view.
		teamFilter.addActionListener(filterActionListenerListener);
		seriesFilter.addActionListener(filterActionListenerListener);
		teamFilter.setBackground(JTitledPanel.lighterBlue);
		seriesFilter.setBackground(JTitledPanel.lighterBlue);
		
		
		// Unlike team and series, a season change also calls promptUserIfFilterResultIsEmpty after
		// refreshing.
		seasonFilter.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateView();
				promptUserIfFilterResultIsEmpty(false);
			}

		});

		JPanel filterPanel = new JPanel(new WrapLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.setBackground(JTitledPanel.lighterBlue);
		filterPanel.add(new FlowPanel(new Object[] {
				resourceBundle.getString("season"), seasonFilter })); //$NON-NLS-1$
		filterPanel.add(new FlowPanel(new Object[] {
				resourceBundle.getString("team"), teamFilter })); //$NON-NLS-1$
		filterPanel.add(new FlowPanel(new Object[] { seriesLabel,
				seriesFilter }));
		// Recolours the FlowPanel wrappers added above so they match the filter bar background.
		for (Component c: filterPanel.getComponents()) {
			c.setBackground(JTitledPanel.lighterBlue);
		}
		
		// Must run before the next line, because iconsPanel stays null until initIconsPanel
		// assigns it.
		initIconsPanel();
		iconsPanel.setBackground(JTitledPanel.lighterBlue);
		iconsScrollPane = new JScrollPane(iconsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		iconsScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		iconsScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		
		add(filterPanel, BorderLayout.NORTH);
		add(iconsScrollPane, BorderLayout.CENTER);
		
		// The row layout wraps at this panel's width minus 15, so every resize has to redo the
		// layout.
		addComponentListener(new ComponentAdapter() {
			
			public void componentResized(ComponentEvent e) {
				iconsPanel.doLayout();
			}
		});
		
		// The first fill is queued on the event thread and so runs after the constructor has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				refreshThumbnailList();
			}
		});
		
		
	}

	/**
	 * A play passes when every active filter matches. Season compares int years, while team and
	 * series use != and so need the very same Label object as the play.
	 */
	public boolean isPlayInColumnFilter(Play p) {
		if (seasonFilter.getSelectedIndex() > 0
				&& seasonFilter.getSelectedYear() != p.getSeason())
			return false;
		if (teamFilter.getSelectedIndex() > 0
				&& teamFilter.getSelectedItem() != p.getTeam())
			return false;
		if (seriesFilter.getSelectedIndex() > 0
				&& seriesFilter.getSelectedItem() != p.getSeries())
			return false;
		return true;
	}
	
	/**
	 * Clearing first means a null project leaves an empty panel. Plays that fail any filter are
	 * unchecked, so hidden plays don't stay checked. Thumbnails are added in the order set by
	 * sortPlays.
	 */
	private void refreshThumbnailList() {
		iconsPanel.removeAll();
		Project currentProject = Project.getCurrent();
		if (currentProject == null)
			return;
		currentProject.sortPlays();
		for (Play p: currentProject.getPlays()) {
			if (isPlayInTab(p) && isPlayInGlobalFilter(p) && isPlayInColumnFilter(p))
		        iconsPanel.add(p.getThumbnail());
			else
				p.checked = false;
		}
		iconsPanel.revalidate();
		iconsPanel.repaint();
		
	}
	
	private void initIconsPanel() {
		// With a null layout manager, the doLayout override below does all the placement.
		iconsPanel = new JPanel(null) {
			
			// Example: with a panel width of 415, maxwidth is 400, and 120-wide thumbnails start
			// at x = 10, 140 and 270. A fourth would reach 520, so it wraps to a new row. Each
			// bounds rectangle is one pixel larger on every side.
			public void doLayout() {
				
				// XXX: A simple flow layout that wraps
				Dimension d = null;
				int x = 10, y = 10, lineheight = 0;
				int maxwidth = IconPlayLibraryPanel.this.getWidth() - 15;
				for (Component c: getComponents()) {
					if (c instanceof PlayThumbnail) {
						d = c.getPreferredSize();
						if (x + d.width > maxwidth) {
							x = 10;
							// When the very first thumbnail is wider than maxwidth, lineheight is
							// still 0, so no empty row is added.
							if (lineheight > 0)
								y += lineheight + 10;
							lineheight = 0;
						}
						c.setBounds(x - 1, y - 1, d.width + 2, d.height + 2);
						lineheight = Math.max(lineheight, d.height);
						x += d.width + 10;
					}
				}
				
				
			}
			
			// Repeats the row arithmetic of doLayout so that the scroll pane's height matches the
			// placed rows; change both together. The height is the last row's top plus its height
			// plus a 10-pixel margin.
			public Dimension getPreferredSize() {
				
				// XXX: A simple flow layout that wraps				
				int x = 10, y = 10, lineheight = 0;
				int maxwidth = IconPlayLibraryPanel.this.getWidth() - 15;
				for (Component c: getComponents()) {
					Dimension d = c.getPreferredSize();
					if (x + d.width > maxwidth) {
						x = 10;
						if (lineheight > 0)
							y += lineheight + 10;
						lineheight = 0;
					}
					lineheight = Math.max(lineheight, d.height);
					x += d.width + 10;
				}
				return new Dimension(maxwidth + 20, y + lineheight + 10);
				
			}
			
			
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Draws the watermark over the panel background; the thumbnails are child
				// components and are painted on top of it.
				drawWatermark(g);
			}
			
		};
		
	}
	
	

	public Play getSelectedPlay() {
		return selectedPlay;
	}

	/**
	 * Does nothing unless checkPlayInFilter accepts p. A null p clears the selection and is passed
	 * on to the play editor. Scrolling is queued so that it uses the thumbnail bounds after any
	 * pending layout.
	 */
	public void doSetSelectedPlay(Play p) {
		if (checkPlayInFilter(p)) {
			selectedPlay = p;
			if (selectedPlay != null) {
				final PlayThumbnail thumbnail = selectedPlay.getThumbnail();
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						iconsPanel.scrollRectToVisible(thumbnail.getBounds());					
					}
				});
			}
			FastDrawController.currentPlayEditor().setCurrentPlay(p);
			repaint();
		}
	}

	/**
	 * Only changes a filter that is active and disagrees with p; inactive filters stay
	 * unrestricted. Calling setSelectedItem on a combo box fires its action listener, which
	 * refreshes the view.
	 */
	protected void setFilterToPlay(Play p) {

		if (seasonFilter.getSelectedIndex() > 0
				&& seasonFilter.getSelectedYear() != p.getSeason())
			seasonFilter.selectYear(p.getSeason());

		if (teamFilter.getSelectedIndex() > 0
				&& teamFilter.getSelectedItem() != p.getTeam())
			teamFilter.setSelectedItem(p.getTeam());

		if (seriesFilter.getSelectedIndex() > 0
				&& seriesFilter.getSelectedItem() != p.getSeries())
			seriesFilter.setSelectedItem(p.getSeries());

		if (!isPlayInGlobalFilter(p))
			setGlobalFilter(null);
	}

	/**
	 * Takes the first thumbnail in panel order, which is the project's sort order, or clears the
	 * selection when none is shown.
	 */
	public void selectFirstVisiblePlay() {
		for (int i = 0; i < iconsPanel.getComponentCount(); i++) {
			Component c = iconsPanel.getComponent(i);
			if (c instanceof PlayThumbnail) {
				doSetSelectedPlay(((PlayThumbnail) c).getPlay());
				return;
			}
		}
		doSetSelectedPlay(null);		
	}

	/**
	 * Joins the active filters with the "and" text. For example, with season and team set, the
	 * result is the season.is text, then "and", then the team.is text. Returns null rather than an
	 * empty string when no filter is active.
	 */
	public String getFilterDescription() {
		StringBuilder sb = new StringBuilder();
		if (getGlobalFilter() != null) {
			sb.append(MessageFormat.format(resourceBundle.getString("play.contains"), //$NON-NLS-1$
					new Object[] { getGlobalFilter() }));
		}
		if (seasonFilter.getSelectedIndex() > 0) {
			if (sb.length() > 0) {
				sb.append(resourceBundle.getString("and")); //$NON-NLS-1$
			}
			sb.append(MessageFormat.format(resourceBundle.getString("season.is"), //$NON-NLS-1$
					new Object[] { seasonFilter.getSelectedItem() }));
		}
		if (teamFilter.getSelectedIndex() > 0) {
			if (sb.length() > 0) {
				sb.append(resourceBundle.getString("and")); //$NON-NLS-1$
			}
			sb.append(MessageFormat.format(resourceBundle.getString("team.is"), //$NON-NLS-1$
					new Object[] { teamFilter.getSelectedItem() }));
		}
		if (seriesFilter.getSelectedIndex() > 0) {
			if (sb.length() > 0) {
				sb.append(resourceBundle.getString("and")); //$NON-NLS-1$
			}
			sb.append(MessageFormat.format(resourceBundle.getString("series.is"), //$NON-NLS-1$
					new Object[] { seriesFilter.getSelectedItem() }));
		}
		if (sb.length() > 0) {
			return sb.toString();
		} else
			return null;
	}

	/**
	 * Built from the panel's current children, so it matches the last refreshThumbnailList call.
	 */
	public List<Play> getPlaysInFilter() {
		List<Play> plays = new ArrayList<Play>();
		for (Component c: iconsPanel.getComponents()) {
			if (c instanceof PlayThumbnail) {
				plays.add(((PlayThumbnail)c).getPlay());
			}
		}
		return plays;
	}

	public int getPlaysInFilterCount() {
		int count = 0;
		for (Component c: iconsPanel.getComponents()) {
			if (c instanceof PlayThumbnail) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts every play in the project and ignores all filters.
	 */
	public boolean hasPlays() {
		return Project.getCurrent() != null
				&& Project.getCurrent().getPlays().size() > 0;
	}

	/**
	 * Only the thumbnails currently shown are checked; hidden plays were already unchecked by the
	 * refresh.
	 */
	public void checkAllInFilter() {
		for (Component c: iconsPanel.getComponents()) {
			if (c instanceof PlayThumbnail) {
				((PlayThumbnail)c).setChecked(true);
			}
		}
		repaint();
	}

	public void uncheckAllInFilter() {
		for (Component c: iconsPanel.getComponents()) {
			if (c instanceof PlayThumbnail) {
				((PlayThumbnail)c).setChecked(false);
			}
		}
		repaint();
	}

	/**
	 * The combo contents are refreshed before the view so that the filters list the current teams
	 * and series.
	 */
	public void updateStructure() {
		updateTeamFilter();
		updateSeriesFilter();
		updateView();
	}

	/**
	 * The refresh must come first so that contains() tests against the new list.
	 */
	public void updateView() {
		refreshThumbnailList();
		if (getPlaysInFilter().contains(selectedPlay)) {
			doSetSelectedPlay(selectedPlay);
		} else {
			selectFirstVisiblePlay();
		}
	}

	public boolean isSortDeterminedByProject() {
		return true;
	}

	public void updateTeamFilter() {
		((TeamSearchComboBoxModel) teamFilter.getModel()).fireContentsChanged();
	}

	public void updateSeriesFilter() {
		((SeriesSearchComboBoxModel) seriesFilter.getModel())
				.fireContentsChanged();
	}

	/**
	 * A null team resets the filter to index 0, meaning all teams.
	 */
	public void selectTeam(LabelSet.Label team) {
		if (team == null)
			teamFilter.setSelectedIndex(0);
		else
			teamFilter.setSelectedItem(team);
		updateView();
	}

	public void selectSeries(LabelSet.Label series) {
		if (series == null)
			seriesFilter.setSelectedIndex(0);
		else
			seriesFilter.setSelectedItem(series);
		updateView();
	}

	/**
	 * Returns null when the selected entry is not a LabelSet.Label, instead of throwing.
	 */
	public LabelSet.Label getSelectedTeam() {
		try {
			return (LabelSet.Label) ((TeamSearchComboBoxModel) teamFilter.getModel())
					.getSelectedItem();
		} catch (ClassCastException cce) {
			return null;
		}
	}

	public LabelSet.Label getSelectedSeries() {
		try {
			return (LabelSet.Label) ((SeriesSearchComboBoxModel) seriesFilter
					.getModel()).getSelectedItem();
		} catch (ClassCastException cce) {
			return null;
		}
	}

	public int getSelectedSeason() {
		return seasonFilter.getSelectedYear();
	}

	public void selectSeason(int season) {
		seasonFilter.selectYear(season);
	}

	/**
	 * Blank or whitespace-only input clears the global filter; otherwise the trimmed text is used,
	 * so "  pass " becomes "pass".
	 */
	public void setGlobalSearchString(String string) {
		if (string!=null && string.trim().length()!=0)
			setGlobalFilter(string.trim());
		else
			setGlobalFilter(null);
		updateView();
	}
	
	public void saveToFile() {
	}
	
	/**
	 * The shared listener for the team and series filters.
	 */
	ActionListener filterActionListenerListener  = new ActionListener() {
		
		public void actionPerformed(ActionEvent e) {
			updateView();
		}
	};

}

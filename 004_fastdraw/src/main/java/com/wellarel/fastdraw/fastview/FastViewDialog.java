/*
 * Non-modal window that shows the play library beside a play viewer, with a search field, an
 * optional category filter and buttons that sync filters and copy plays. Each open instance sits
 * in a static list, so a new dialog opens 25 pixels down and right of the last one, and closeAll
 * can close them all. The constructor reads bounds, divider position, zoom and mode from per-class
 * preferences; setSmallMode and close write them back. Small mode hides the library side and keeps
 * its own width and height keys, while x and y are shared.
 */
package com.wellarel.fastdraw.fastview;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.play.CopyPlaysAdvancedAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playlibrary.ui.TablePlayLibraryPanel;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.Clipboard;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.SearchTextField;
import com.wellarel.fastdraw.util.ValueAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSplitPane;

public class FastViewDialog extends JDialog {

	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.fastview.Fastview");

	/**
	 * Dialogs currently shown: the constructor adds each new dialog and close removes it.
	 */
	private static ArrayList<FastViewDialog> openDialogs = new ArrayList<FastViewDialog>();

	public static void closeAll() {
		// Walks backwards because each close removes the dialog from openDialogs; a forward loop
		// would skip entries as the list shrinks.
		for(int i = openDialogs.size() - 1; i >= 0; i--) {
			FastViewDialog dlg = openDialogs.get(i);
			dlg.close();
		}
	}

	/**
	 * Returns the live list itself, so callers see later additions and removals.
	 */
	public static ArrayList<FastViewDialog> getOpenDialogs() {
		return openDialogs;
	}


	/**
	 * True when only the play viewer is visible; the constructor and setSmallMode keep the split
	 * pane in line with it, and close saves it.
	 */
	boolean smallMode = false;

	/**
	 * The mode toggle is handed to the play viewer's constructor below, so it must be declared
	 * first.
	 */
	FlatImageButton modeButton = new FlatImageButton(
			new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSmallMode(!smallMode);
				}
			},
			Resources.createImageIcon("icons/FastView_Resize16.png"),
			resourceBundle.getString("switch.mode.small.large"));

	PlayEditor playViewer = new PlayEditor(resourceBundle.getString("play.viewer"),
			modeButton,
			16);


	JInsetPanel playViewerPanel = new BorderPanel(new Component[] { playViewer });
	/**
	 * Field initializers run in declaration order, so playViewer already exists when the library
	 * panel is bound to it.
	 */
	FastViewLibraryPanel library = new FastViewLibraryPanel(playViewer);
	JSplitPane split;

	SearchTextField searchField = new SearchTextField(10);
	/**
	 * Filled with the project's category labels only when the sport module uses categories;
	 * otherwise hidden.
	 */
	JComboBox category = new JComboBox<>();

	public FastViewDialog(Frame owner) throws HeadlessException {
		super(owner, resourceBundle.getString("fastview"), false);
		((GridLayout) playViewer.getPlayComponent().getLayout()).setHgap(6);

		playViewerPanel.setBackground(Color.white);
		playViewerPanel.setInsets(7);
		playViewerPanel.setMinimumSize(new Dimension(100, 100));
		setResizable(true);

		searchField.setSendsNotificationForEachKeystroke(true);
		searchField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SearchTextField searchField = (SearchTextField) e.getSource();
				library.setGlobalSearchString(searchField.getText());
			}

		});

		if(SportModule.getCurrent().isCategoryUsed()) {
			for(LabelSet.Label categoryValue : Project.getCurrent().getCategorySet().getLabels()) {
				category.addItem(categoryValue);
			}
			category.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					library.setCategory((LabelSet.Label) category.getSelectedItem());

				}
			});
		} else {
			category.setVisible(false);
		}

		// The title-bar close does nothing by itself; the window listener calls close instead, so
		// preferences are saved and the dialog leaves openDialogs.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		addWindowListener( new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}

		} );
		final JInsetPanel buttonbar = new BottomPanel(
				new FlatImageButton(
						new ValueAction(resourceBundle.getString("synchronize.filters"), Resources.createImageIcon("icons/FastView_SyncFilter16.png")) {
							@Override
							public void actionPerformed(ActionEvent e) {

								// copy the main library's sorted columns for this project into the dialog's preferences
								String name = "playlibrary.sortedColumns." + Project.getCurrent().getUUID();
								// When the main library has no saved sort for this project,
								// nothing is copied, but the refresh and selection copying below
								// still run.
								String data = ProgramSettings.getPreferences(TablePlayLibraryPanel.class).get(name, null);
								if(data != null) {
									Preferences node = FastViewDialog.this.getPreferences();
									node.put(name, data);
									try {
										// Flush errors are ignored; the value is still in the
										// preferences node.
										node.flush();
									} catch (BackingStoreException o_O) {
									}
								}
								// Runs after the preference write and before the series, team and
								// season selections are copied from the main play library.
								library.updateStructure();

								library.selectSeries(FastDrawController.currentPlayLibrary().getSelectedSeries());
								library.selectTeam(FastDrawController.currentPlayLibrary().getSelectedTeam());
								library.selectSeason(FastDrawController.currentPlayLibrary().getSelectedSeason());
							}
						},
						3),
				new FlatImageButton(
						new ValueAction(resourceBundle.getString("copy.plays"), Resources.createImageIcon("icons/FastView_Copy16.png")) {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Copying runs only when at least one play is returned.
								List<Play> plays = library.getOperablePlayList(resourceBundle.getString("copy.plays1"));
								if(!plays.isEmpty()) {
									new CopyPlaysAdvancedAction(plays, true).exec();
								}
							}
						},
						3),
				4);


		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				new BorderPanel(
						new Component[] { library, new BorderPanel(new Component[] { searchField, null, category, null, buttonbar }) }),
				playViewerPanel);
		getContentPane().add(split);

		// load preferences
		Preferences prefs = getPreferences();

		// Zoom is stored as text, with "50%" as the default.
		playViewer.setZoom(prefs.get("zoom", "50%"));

		smallMode = prefs.getBoolean("smallMode", false);
		// In small mode the divider has zero width and the library side is hidden, leaving only
		// the viewer.
		split.setDividerSize(smallMode ? 0 : 10);
		split.getLeftComponent().setVisible(!smallMode);

		if(smallMode) {
			// Small mode has its own width and height keys (default 500 by 400) but shares win.x
			// and win.y; the divider location is restored only in large mode.
			setBounds(new Rectangle(
					prefs.getInt("win.x", 0),
					prefs.getInt("win.y", 0),
					prefs.getInt("win.width_SMALL", 500),
					prefs.getInt("win.height_SMALL", 400)));
		} else {
			setBounds(new Rectangle(
					prefs.getInt("win.x", 0),
					prefs.getInt("win.y", 0),
					prefs.getInt("win.width", 500),
					prefs.getInt("win.height", 400)));
			split.setDividerLocation(prefs.getInt("split", 150));
		}


		// cascade new dialogs from the last opened one
		if(!openDialogs.isEmpty()) {
			// Example: if the last dialog is at (100, 80), this one opens at (125, 105), replacing
			// the saved position.
			Point pt = openDialogs.get(openDialogs.size() - 1).getLocation();
			pt.translate(25, 25);
			setLocation(pt);
		}

		// Registered only after the cascade, so the last entry read above is always an earlier
		// dialog.
		openDialogs.add(this);

		JButton hoverButton = new JButton(resourceBundle.getString("copy.frame") );
		hoverButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies the frame the play component reports as hovered at the moment of the
				// click.
				Clipboard.copy(playViewer.getPlayComponent().getHoverFrame());
			}
		});

		if(SportModule.getCurrent().isCategoryUsed()) {
			// The category listener was added after the items, so the combo's automatic first
			// selection never reached it; this applies that selection now.
			if(category.getSelectedItem() != null) {
				library.setCategory((LabelSet.Label) category.getSelectedItem());
			}
		}

		playViewer.getPlayComponent().addHover(hoverButton);






		// The constructor shows the dialog itself, so callers only need to create it.
		setVisible(true);
	}

	/**
	 * Node keyed by the runtime class; it holds the window settings and the sort data copied by
	 * the sync button.
	 */
	private Preferences getPreferences() {
		return ProgramSettings.getPreferences(getClass());
	}


	/**
	 * Saves the bounds under the keys of the mode being left, then switches and loads the bounds
	 * of the new mode. When small mode has no saved size, the default is the first viewer child's
	 * preferred size plus 60 by 80; for example, 400 by 300 gives 460 by 380.
	 */
	private void setSmallMode(boolean smallMode) {
		Preferences prefs = getPreferences();

		// save old settings
		Rectangle bounds = getBounds();
		// this.smallMode still holds the old mode here; the field changes only after the save.
		if(this.smallMode) {
			prefs.putInt("win.x", bounds.x);
			prefs.putInt("win.y", bounds.y);
			prefs.putInt("win.width_SMALL", bounds.width);
			prefs.putInt("win.height_SMALL", bounds.height);
		} else {
			prefs.putInt("win.x", bounds.x);
			prefs.putInt("win.y", bounds.y);
			prefs.putInt("win.width", bounds.width);
			prefs.putInt("win.height", bounds.height);
			prefs.putInt("split", split.getDividerLocation());
		}

		this.smallMode = smallMode;
		split.setDividerSize(smallMode ? 0 : 10);
		split.getLeftComponent().setVisible(!smallMode);

		if(smallMode) {
			// getComponent(0) requires the play component to have at least one child.
			Dimension d = playViewer.getPlayComponent().getComponent(0).getPreferredSize();
			d.width += 60;
			d.height += 80;
			setBounds(new Rectangle(
					prefs.getInt("win.x", 0),
					prefs.getInt("win.y", 0),
					prefs.getInt("win.width_SMALL", d.width),
					prefs.getInt("win.height_SMALL", d.height)));
		} else {
			setBounds(new Rectangle(
					prefs.getInt("win.x", 0),
					prefs.getInt("win.y", 0),
					prefs.getInt("win.width", 500),
					prefs.getInt("win.height", 400)));
			split.setDividerLocation(prefs.getInt("split", 150));
		}

		try {
			prefs.flush();
		} catch (BackingStoreException o_O) {
		}
	}


	public Play getCurrentPlay() {
		return playViewer.getCurrentPlay();
	}

	/**
	 * Saves the current mode's bounds, the zoom and the mode, then removes the dialog from
	 * openDialogs and hides it.
	 */
	public void close() {
		Preferences prefs = getPreferences();

		Rectangle bounds = getBounds();
		if(smallMode) {
			prefs.putInt("win.x", bounds.x);
			prefs.putInt("win.y", bounds.y);
			prefs.putInt("win.width_SMALL", bounds.width);
			prefs.putInt("win.height_SMALL", bounds.height);
		} else {
			prefs.putInt("win.x", bounds.x);
			prefs.putInt("win.y", bounds.y);
			prefs.putInt("win.width", bounds.width);
			prefs.putInt("win.height", bounds.height);
			prefs.putInt("split", split.getDividerLocation());
		}
		prefs.put("zoom", playViewer.getZoom());
		prefs.putBoolean("smallMode", smallMode);

		try {
			prefs.flush();
		} catch (BackingStoreException o_O) {
		}

		openDialogs.remove(this);
		setVisible( false );
	}

}

/*
 * Builds the application's bottom toolbar as a row of button groups: a mode selector, a group
 * shown in every mode, a mode-specific group, and a last group holding the support button. The
 * constructor adds these children in that order, so child index 2 is the mode-specific slot.
 * setMode swaps that slot between the edit group and the preview group through setGroup, which
 * rebuilds the row from the slot onward. Each button's listener opens a dialog or runs an action,
 * and most of them return early when no project is open. The print, PDF and images buttons share
 * printCurrentReport and differ only in the Printer method they pass.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.Printer;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.documents.NewScoutDialog;
import com.wellarel.fastscout.fastshare.FastShareDialog;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.print.FSPreviewEditor;
import com.wellarel.fastscout.print.FastScoutPrinter;
import com.wellarel.fastscout.print.ReportDialog;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicLibraryDialog;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.fastscout.ui.editor.DataAction;
import com.wellarel.fastscout.ui.editor.UpdateAndCompareStatsAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsInAllTopicsAction;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

//////////////////////////////////////////////////////////////////////////////
//
// CLASS TOOLBAR
//
//////////////////////////////////////////////////////////////////////////////

/**
 * A panel with a bunch of large buttons for each of the tasks in the
 * application frame. There is one panel for all the tasks that are always
 * shown, and then one of two panels for each mode. This class also handles the
 * logic for showing and hiding each of those panels.
 */
public class Toolbar extends BottomPanel
{
	////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////////////////

	public static final int SCOUT_MODE = 0;
	/**
	 * Mode values double as the tab indices handed to modeSelector, so SCOUT_MODE is tab 0 and
	 * PREVIEW_MODE is tab 1.
	 */
	public static final int PREVIEW_MODE = 1;

	public static final int MODE_COUNT = 2;

	////////////////////////////////////////////////////////////////////////
	// FIELDS DECLARATION
	////////////////////////////////////////////////////////////////////////

	public static int iconSpacing = 20;
	/**
	 * Copied from iconSpacing once, at class initialisation, so a later change to iconSpacing does
	 * not alter groupSpacing.
	 */
	public static int groupSpacing = iconSpacing;

	private ModeSelector modeSelector;

	/**
	 * Field initialisers run before the constructor body, so every button exists by the time the
	 * constructor changes visibility and builds the groups.
	 */
	protected HoverButton fastshareButton = new HoverButton("FastShare", Images.getImageIcon("fastshare_56@2x.png"), null, true);
	protected HoverButton supportButton = new HoverButton("Support", Images.getImageIcon("support_56@2x.png"), null, true);
	private HoverButton fastLockerSyncButton = new HoverButton("Sync", Images.getImageIcon("backup_sync_56@2x.png"), null, true);

	protected HoverButton newScoutButton = new HoverButton("New " + Commons.getConfigValue("Document"), Images.getImageIcon("new_scout_56@2x.png"), null, true);
	protected HoverButton topicLibraryButton = new HoverButton("Topic Library", Images.getImageIcon("topic_library_56@2x.png"), null, true);
	protected HoverButton statsButton = new HoverButton("Insert Stat", Images.getImageIcon("insert_stat_56@2x.png"), null, true);
	protected HoverButton updateAllStatsButton = new HoverButton("Update All Stats", Images.getImageIcon("update_all_stats_56@2x.png"), null, true);
	protected HoverButton newCategoryButton = new HoverButton("New Category", Images.getImageIcon("management_plan_64.png"), null, true);

	protected HoverButton reportLibrary = new HoverButton("Reports", Images.getImageIcon("reports_56@2x.png"), null, true);
	protected HoverButton printButton = new HoverButton("Print", Images.getImageIcon("print_56@2x.png"), null, true);
	protected HoverButton pdfButton = new HoverButton("PDF", Images.getImageIcon("pdf_56@2x.png"), null, true);
	protected HoverButton imagesButton = new HoverButton("Images", Images.getImageIcon("images_56@2x.png"), null, true);

	/**
	 * allPanel, editPanel and lastPanel are children from construction onward. previewPanel only
	 * enters the row through setMode, and lastPanel is kept so that setGroup can append it again.
	 */
	private JPanel allPanel;
	private JPanel lastPanel;
	private JPanel editPanel;
	private JPanel previewPanel;

	/**
	 * Every toolbar group is built here, so all groups share iconSpacing and the inset of 6.
	 */
	protected static BottomPanel createGroup(Object... components)
	{
		BottomPanel p = new BottomPanel(0, iconSpacing, true, components);
		p.setInsets(6);
		return p;
	}

	/**
	 * Removes children from index slot to the end, working backwards so the remaining indices stay
	 * valid. It then appends group (skipped when null) and lastPanel, so the support group stays
	 * last. With children [modeSelector, allPanel, editPanel, lastPanel] and slot 2, indices 3 and
	 * 2 are removed, then the new group and lastPanel are appended.
	 */
	public void setGroup(int slot, JPanel group)
	{
		for (int i = getComponentCount() - 1; i >= slot; --i)
			remove(i);
		if (group != null)
			add(group);
		add(lastPanel);
		// Changing children requires a new layout pass and a redraw for the row to update on
		// screen.
		revalidate();
		repaint();
	}

	public void setMode(int mode)
	{
		if (mode != SCOUT_MODE && mode != PREVIEW_MODE)
			throw new IllegalArgumentException("invalid mode: " + mode);

		// The mode selector is updated first, so getMode already reports the new mode while the
		// rest of the switch runs.
		modeSelector.setSelectedTab(mode);

		if (mode == SCOUT_MODE)
		{
			setGroup(2, editPanel);

			// Scout mode also refreshes the topic tree's toolbar state, while preview mode only
			// switches the menubar.
			ApplicationFrame.getTopicTree().updateToolbar();
			ApplicationFrame.getMenubar().enableScoutMode();
		}
		else
		{
			setGroup(2, previewPanel);
			ApplicationFrame.getMenubar().enablePreviewMode();
		}
	}

	public int getMode()
	{
		return modeSelector.getSelectedTab();
	}

	////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	////////////////////////////////////////////////////////////////////////

	@Inject
	public Toolbar(final Injector injector)
	{
		// The toolbar itself is spaced by groupSpacing between groups, while each group spaces its
		// buttons by iconSpacing.
		super(new Object[] { 0, groupSpacing, false });

		setBackground(JTitledPanel.lighterBlue);
		setBorder(BorderFactory.createEtchedBorder());

		// Below the ADVANCED product level the share button is hidden; at or above it the sync
		// button is hidden. Only one of the two is hidden here.
		if (!License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
		{
			this.fastshareButton.setVisible(false);
		}
		else
		{
			this.fastLockerSyncButton.setVisible(false);
		}

		setInsets(0, 10, 2, 0);

		// This add order fixes the child indices 0 to 3, and the slot 2 used by setMode depends on
		// it.
		modeSelector = injector.getInstance(ModeSelector.class);
		add(modeSelector);
		allPanel = createAllModesPanel();
		add(allPanel);
		editPanel = createEditModePanel();
		add(editPanel);
		previewPanel = createPreviewModePanel();
		lastPanel = createAllModesLastPanel();
		add(lastPanel);

		newScoutButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!MainApp.getInstance().isProjectOpen())
					return;
				new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.New);
			}
		});
		topicLibraryButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!MainApp.getInstance().isProjectOpen())
					return;
				if (ApplicationFrame.getInstance().canAccessTopicLibrary())
					new TopicLibraryDialog(ApplicationFrame.getInstance(), true);
			}
		});
		statsButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!MainApp.getInstance().isProjectOpen())
					return;
				// The button's own event is passed through, unlike the update-all action below,
				// which receives null.
				new DataAction().actionPerformed(e);
			}
		});
		updateAllStatsButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!MainApp.getInstance().isProjectOpen())
					return;
				new UpdateStatsInAllTopicsAction().actionPerformed(null);
			}
		});
		// The extra menu opens only when the platform popup trigger fires with both Shift and
		// Control held. Both pressed and released are checked because platforms differ on which of
		// the two events is the popup trigger.
		updateAllStatsButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() && e.isShiftDown() && e.isControlDown())
				{
					doPopup(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger() && e.isShiftDown() && e.isControlDown())
				{
					doPopup(e);
				}
			}

			private void doPopup(MouseEvent e)
			{
				JPopupMenu popupMenu = new JPopupMenu();

				popupMenu.add(new AbstractAction("Experimental: Update Stats In Current Topic")
				{

					@Override
					public void actionPerformed(ActionEvent e)
					{
						Node selectedNode = ApplicationFrame.getTopicTree().getSelectedNode();
						// Updating one topic needs a topic node selected in the tree; any other
						// selection, or none, shows a warning instead.
						if (selectedNode != null && selectedNode instanceof TopicNode)
						{
							new UpdateAndCompareStatsAction(((TopicNode) selectedNode).getTopic()).actionPerformed(e);
						}
						else
						{
							JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "No topic selected", Commons.getAppName(),
									JOptionPane.WARNING_MESSAGE);
						}

					}
				});
				popupMenu.add(new AbstractAction("Experimental: Update Stats In All Topics")
				{

					@Override
					public void actionPerformed(ActionEvent e)
					{
						// Called with both a null topic and a null event.
						new UpdateAndCompareStatsAction(null).actionPerformed(null);
					}
				});
				popupMenu.show(updateAllStatsButton, e.getX(), e.getY());
			}
		});

		newCategoryButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!MainApp.getInstance().isProjectOpen())
					return;
				CategoryNode.createNewCategory();
			}
		});
		reportLibrary.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!MainApp.getInstance().isProjectOpen())
					return;
				if (ApplicationFrame.getInstance().canAccessReportDialog())
					new ReportDialog(ApplicationFrame.getInstance(), MainApp.getCurrentDocument(), MainApp.getInstance().getReportManager());
			}
		});
		printButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				printCurrentReport(Printer::printToPaper);
			}
		});
		pdfButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				printCurrentReport(Printer::printToPdf);
			}
		});
		imagesButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				printCurrentReport(Printer::printToImages);
			}
		});
		fastshareButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new FastShareDialog(ApplicationFrame.getInstance());
			}
		});
		// A left click runs the sync with true, with no check for an open project.
		fastLockerSyncButton.addActionListener((ActionEvent actionEvent) -> {
			MainApp.getInstance().doFastLockerSync(true);
		});
		fastLockerSyncButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				// The popup trigger is consumed and opens a save/load menu anchored at the
				// button's bottom-left corner instead.
				if (mouseEvent.isPopupTrigger()) {
					mouseEvent.consume();
					createPopupForFastLockerCmds()
							.show(fastLockerSyncButton, 0, fastLockerSyncButton.getHeight());
				}
			}

			@Override
			public void mouseReleased(MouseEvent mouseEvent) {
				if (mouseEvent.isPopupTrigger()) {
					mouseEvent.consume();
					createPopupForFastLockerCmds()
							.show(fastLockerSyncButton, 0, fastLockerSyncButton.getHeight());
				}
			}

		});
		supportButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				FastSupportDialog.launchSupport(ApplicationFrame.getInstance());
			}
		});
	}

	/**
	 * Returns silently when no project is open, or when the print preview editor has no current
	 * document or report. If the report fails validation, its errors are shown one per line and
	 * nothing is printed. Otherwise a FastScoutPrinter for that document and report goes to
	 * target; for example, Printer::printToPdf calls printToPdf on it.
	 */
	static void printCurrentReport(Consumer<Printer> target)
	{
		if (!MainApp.getInstance().isProjectOpen())
			return;

		FSPreviewEditor ppe = ApplicationFrame.getPrintPreviewEditor();
		if (ppe.currentDocument == null)
			return;
		if (ppe.currentReport == null)
			return;

		if (!ppe.currentReport.validate())
		{
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
					String.format("The %s Report is not laid out correctly:\n\n%s",
							ppe.currentReport.getName(),
							ppe.currentReport.getValidationErrors().stream().collect(Collectors.joining("\n"))),
					"Can't Print",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		Printer printer = new FastScoutPrinter(ppe.currentDocument, ppe.currentReport);
		target.accept(printer);
	}

	/**
	 * Called from the constructor. Each of these factory methods returns a new group from
	 * createGroup.
	 */
	protected BottomPanel createAllModesPanel()
	{
		return createGroup(fastshareButton, fastLockerSyncButton);
	}

	protected BottomPanel createAllModesLastPanel()
	{
		return createGroup(supportButton);
	}

	protected BottomPanel createEditModePanel()
	{
		return createGroup(newScoutButton, topicLibraryButton, statsButton, updateAllStatsButton);
	}

	protected BottomPanel createPreviewModePanel()
	{
		return createGroup(reportLibrary, printButton, pdfButton, imagesButton);
	}

	//////////////////////////////////////////////////////////////////////////////
	// HELPER METHODS
	//////////////////////////////////////////////////////////////////////////////

	private JPopupMenu createPopupForFastLockerCmds()
	{
		// Menu labels come from the resource bundle keys, so each key must exist in the bundle.
		ResourceBundle resourceBundle = FastScoutStrings.getResourceBundle();
		JMenuItem saveFastLockerMenuItem = new JMenuItem(resourceBundle.getString("fastlocker.save"),
				Images.getImageIcon("backup_report_56@2x.png"));
		JMenuItem loadFastLockerMenuItem = new JMenuItem(resourceBundle.getString("fastlocker.load"),
				Images.getImageIcon("restore_scout_56@2x.png"));

		saveFastLockerMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				MainApp.getInstance().doFastLockerSave(true);
			}
		});

		loadFastLockerMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				MainApp.getInstance().doFastLockerLoad();
			}
		});

		// A fresh menu and fresh items are built on every popup trigger.
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(saveFastLockerMenuItem);
		popupMenu.add(loadFastLockerMenuItem);
		return popupMenu;
	}

	public void showReports()
	{
		// Goes through the report button's action path, whose listener registered in the
		// constructor applies the open-project and access checks before opening the report dialog.
		reportLibrary.fireActionPerformed();
	}
}

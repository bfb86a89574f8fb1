/*
 * Builds the application's bottom toolbar as a row of button panels: a mode selector, a group
 * shown in every mode, and one mode-specific group that is swapped. The constructor adds the
 * selector, the all-modes group and the edit group as children 0, 1 and 2, and setMode later
 * replaces everything from index 2 on with the edit or preview panel, then notifies the menubar.
 * Edit and preview button listeners ignore clicks while no file is open. Print, PDF and image
 * output also need the preview editor's current document and report. For BASIC licenses a split
 * button offers FastLocker save and load, and the last chosen item becomes the button's main
 * action.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.Printer;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.JSplitButton;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.fastscout.documents.NewScoutDialog;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.print.FSPreviewEditor;
import com.wellarel.fastscout.print.FastScoutPrinter;
import com.wellarel.fastscout.print.ReportDialog;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicLibraryDialog;
import com.wellarel.fastscout.ui.editor.DataAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsInAllTopicsAction;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class Toolbar extends BottomPanel {

	/**
	 * Mode values double as the tab index passed to and read back from the mode selector; setMode
	 * accepts only these two.
	 */
	public static final int SCOUT_MODE = 0;
	public static final int PREVIEW_MODE = 1;
	public static final int MODE_COUNT= 2;
	
	/**
	 * iconSpacing spaces buttons inside a group; groupSpacing copies its value once at class
	 * initialization, so later changes to iconSpacing leave groupSpacing unchanged.
	 */
	public static int iconSpacing = 20;
	public static int groupSpacing = Toolbar.iconSpacing;

	// mode selection
	private ModeSelector modeSelector;
	
	// all modes
	protected HoverButton fastshareButton = new HoverButton("FastShare", Images.getImageIcon("net_64.png"), null, true);
    protected HoverButton supportButton = new HoverButton("Support", Images.getImageIcon("fastsupport64.png"), null, true);
    /**
     * Stays null unless the license is BASIC when createAllModesPanel runs.
     */
    private JSplitButton splitButtonForFastLockerCmds;
	
	// edit mode
	protected HoverButton newScoutButton = new HoverButton("New " + Commons.getConfigValue("Document"), Images.getImageIcon("blank_page_64.png"), null, true);
	protected HoverButton topicLibraryButton = new HoverButton("Topic Library", Images.getImageIcon("shapes_64.png"), null, true);
	protected HoverButton statsButton = new HoverButton("Insert Stat...", Images.getImageIcon("sign_percentage_64.png"), null, true);
	protected HoverButton updateAllStatsButton = new HoverButton("Update Stats In All Topics", Images.getImageIcon("reload_64.png"), null, true);
	protected HoverButton newCategoryButton = new HoverButton("New Category", Images.getImageIcon("management_plan_64.png"), null, true);

	// preview mode
	protected HoverButton reportLibrary = new HoverButton("Reports", Images.getImageIcon("cover_page_64.png"), null, true);
	protected HoverButton printButton = new HoverButton("Print", Images.getImageIcon("print_64.png"), null, true);
	protected HoverButton pdfButton = new HoverButton("PDF", Images.getImageIcon("adobepdf64.png"), null, true);
	protected HoverButton imagesButton = new HoverButton("Images", Images.getImageIcon("jpg_64.png"), null, true);

	// we store each group of components as a separate panel
	private JPanel allPanel, editPanel, previewPanel;
	
	/**
	 * Packs the given components into one BottomPanel spaced by iconSpacing, with insets of 6.
	 */
	protected static BottomPanel createGroup(Object ... components) {

		BottomPanel p = new BottomPanel(0, iconSpacing, true, components);
		p.setInsets(6);
		
		return p;
		
	}
	
	/**
	 * Removes children from the last index down to slot, so indexes still to be removed stay
	 * valid, then appends group. Example: with selector, all and edit panels (3 children) and slot
	 * 2, only index 2 goes and the new group takes its place. A null group just truncates;
	 * revalidate and repaint make Swing lay out the changed row.
	 */
	public void setGroup(int slot, JPanel group) {
		
		for (int i = getComponentCount() -1; i >= slot; i--)
			remove(i);
		
		if (group != null)
			add(group);
		
		revalidate();
		repaint();
		
	}
	
	/**
	 * Selects the tab first, then swaps the mode panel into slot 2, which the constructor's add
	 * order reserves for it. Scout mode also asks the topic tree to update its toolbar before the
	 * menubar switches mode.
	 */
	public void setMode(int mode) {
		
		if (mode != SCOUT_MODE && mode != PREVIEW_MODE) {
			throw new IllegalArgumentException("invalid mode: " + mode);
		}
		
		modeSelector.setSelectedTab(mode);
		
		if (mode == SCOUT_MODE) {
			
			setGroup(2, editPanel);
			ApplicationFrame.getTopicTree().updateToolbar();
			ApplicationFrame.getMenubar().enableScoutMode();
			
		} else {
			
			setGroup(2, previewPanel);
			ApplicationFrame.getMenubar().enablePreviewMode();
		}
						
	}
	
	/**
	 * The mode is not stored here; it is whatever tab the selector reports.
	 */
	public int getMode() {
		
		return modeSelector.getSelectedTab();
		
	}
	
	/**
	 * Guice injects the Injector, used only to obtain the ModeSelector. setBackground must run
	 * before createAllModesPanel, because createSplitButton copies this panel's background.
	 */
	@Inject
	public Toolbar(final Injector injector) {
		
		super(0, groupSpacing, false);		
		
		setBackground(JTitledPanel.lighterBlue);
		setBorder(BorderFactory.createEtchedBorder());		
		
		// hide/show FastShare button depending on product level of license
		if (!License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			// FastShare is shown only for ADVANCED or higher product levels.
			fastshareButton.setVisible(false);
		}

		
		//spacing between edges of window and toolbar icons
		setInsets(0, 10, 2, 0);
		
		// mode selection
		modeSelector = injector.getInstance(ModeSelector.class);
		// Child 0 is the mode selector.
		add(modeSelector);

		// create each group as its own internal panel
		allPanel = createAllModesPanel();
		// Child 1 is the group shown in every mode.
		add(allPanel);
		editPanel = createEditModePanel();
		// Child 2 is the edit group, matching the slot setMode replaces.
		add(editPanel);
		// Built now but added only when setMode switches to preview mode.
		previewPanel = createPreviewModePanel();
		
		// listeners	
		newScoutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Every editing action needs an open file; without one the click is silently
				// ignored.
				if (!Data.isFileOpen())
					return;
				
				new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.New);
			}
		});		
		
		topicLibraryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (!Data.isFileOpen())
					return;
				
				// The dialog opens only if the frame grants topic library access; otherwise
				// nothing happens here.
				if (ApplicationFrame.getInstance().canAccessTopicLibrary()) {
					new TopicLibraryDialog(ApplicationFrame.getInstance(), true);
				}
			}
		});	
		
		statsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (!Data.isFileOpen())
					return;
				
				// call the data action
				new DataAction().actionPerformed(e);
			}
		});	
		
		updateAllStatsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (!Data.isFileOpen())
					return;
				
				// The action is invoked directly with a null event.
				new UpdateStatsInAllTopicsAction().actionPerformed(null);
			}
		});
		
		newCategoryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (!Data.isFileOpen())
					return;
				
				CategoryNode.createNewCategory();
			}
		});
		
		reportLibrary.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (!Data.isFileOpen())
					return;
				
				// When the report dialog is not accessible, the license read-only check is shown
				// instead.
				if (ApplicationFrame.getInstance().canAccessReportDialog()) {
					new ReportDialog(ApplicationFrame.getInstance());
				} else {
					License.getInstance().doReadOnlyCheck(ApplicationFrame.getInstance(), FastScoutStrings.getResourceBundle());
				}
			}
		});	
		
		printButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				if (!Data.isFileOpen())
					return;
				
				FSPreviewEditor ppe = ApplicationFrame.getPrintPreviewEditor();
				
				// Nothing to output until the preview editor has both a document and a report
				// selected.
				if (ppe.currentDocument == null || ppe.currentReport == null)
					return;
				
				// A new printer is built per click from the preview's current document and report.
				Printer printer = new FastScoutPrinter(ppe.currentDocument, ppe.currentReport);
				printer.printToPaper();
			}
		});	
		
		pdfButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				if (!Data.isFileOpen())
					return;

				FSPreviewEditor ppe = ApplicationFrame.getPrintPreviewEditor();
				
				if (ppe.currentDocument == null || ppe.currentReport == null)
					return;
				
				Printer printer = new FastScoutPrinter(ppe.currentDocument, ppe.currentReport);
				printer.printToPdf();
			}
		});

		imagesButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				if (!Data.isFileOpen())
					return;

				FSPreviewEditor ppe = ApplicationFrame.getPrintPreviewEditor();
				
				if (ppe.currentDocument == null || ppe.currentReport == null)
					return;
								
				Printer printer = new FastScoutPrinter(ppe.currentDocument, ppe.currentReport);
				printer.printToImages();
			}
		});
		
        // Unlike the mode buttons, FastShare does not require an open file.
        fastshareButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				       				
				// show the FastShareDialog
    			new FastShareDialog(ApplicationFrame.getInstance());                     
			}
		});
        
        // Product level decides between the web help portal and the support dialog.
        supportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// trial and basic licenses get the web help portal instead of the support dialog
				if(License.getInstance().getProductLevel().equals(ProductLevel.TRIAL) || 
                		License.getInstance().getProductLevel().equals(ProductLevel.BASIC) ) {
		        	String url = "http://help.vendor.example/helpportal";
		            BrowserLauncher.openURL(url);
				} else { 
	    			new com.wellarel.commons.support.FastSupportDialog(ApplicationFrame.getInstance());
				}
			}
		});
        
		
	}
	
	/**
	 * Only a BASIC license gets the split button, compared by identity with ==; any other level
	 * passes null in that slot.
	 */
	protected BottomPanel createAllModesPanel() {
		
		if (License.getInstance().getProductLevel() == ProductLevel.BASIC) {
			splitButtonForFastLockerCmds = createSplitButtonForFastLockerCmds();
		}
		return createGroup(fastshareButton, supportButton, splitButtonForFastLockerCmds);
		
	}
	
	protected BottomPanel createEditModePanel() {
		
		return createGroup(newScoutButton, topicLibraryButton, statsButton, updateAllStatsButton);
		
	}
	
	protected BottomPanel createPreviewModePanel() {
		
		return createGroup(reportLibrary, printButton, pdfButton, imagesButton);
	}

	
	
	/**
	 * Builds the save and load menu items, a split button showing the chosen one, and a listener
	 * that remembers it. Save is the default, but under a read-only license save is disabled and
	 * load becomes the default.
	 */
	private JSplitButton createSplitButtonForFastLockerCmds() {
		final ResourceBundle resourceBundle = FastScoutStrings.getResourceBundle();
		final JMenuItem saveFastLockerMenuItem = new JMenuItem(resourceBundle.getString("fastlocker.save"), Images.getImageIcon("net_64.png"));
		final JMenuItem loadFastLockerMenuItem = new JMenuItem(resourceBundle.getString("fastlocker.load"), Images.getImageIcon("net_64.png"));
		final JSplitButton splitButton = createSplitButton();
		final JSplitButtonActionListener jSplitButtonActionListener = new JSplitButtonActionListener(splitButton);
		splitButton.addSplitButtonActionListener(jSplitButtonActionListener);
		
		saveFastLockerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen item becomes the button's main action before the license check, so
				// even a blocked attempt changes the default.
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if (License.getInstance().isReadonly(true))	
					return;
				Data.doFastLockerSave();
			}
		});
		loadFastLockerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if (License.getInstance().isReadonly(true))	
					return;
				Data.doFastLockerLoad();
			}
		});
		
		final JPopupMenu splitButtonPopupMenu = new JPopupMenu();
		splitButtonPopupMenu.add(saveFastLockerMenuItem);
		splitButtonPopupMenu.add(loadFastLockerMenuItem);
		
		splitButton.setPopupMenu(splitButtonPopupMenu);
		// Sizes the button from its popup menu so it fits the menu items.
		splitButton.setPreferredSize(splitButton.calcSize(splitButton.getPopupMenu()));
		
		// Default Button
		jSplitButtonActionListener.setButtonClicked(saveFastLockerMenuItem);
		// Disable if read only and change button
		if (License.getInstance().isReadonly()) {
			saveFastLockerMenuItem.setEnabled(false);
			jSplitButtonActionListener.setButtonClicked(loadFastLockerMenuItem);
		}
		
		splitButtonForFastLockerCmds = splitButton;
		return splitButton;
	}

	/**
	 * Styles the split button to sit with the toolbar's buttons: text centered below the icon, no
	 * focus or border painting, and this panel's background.
	 */
	private JSplitButton createSplitButton() {
		final JSplitButton splitButton = new JSplitButton(); 
		
		splitButton.setHorizontalTextPosition(SwingConstants.CENTER);
		splitButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		splitButton.setFocusPainted(false);
		splitButton.setBorderPainted(false);		
		splitButton.setBackground(getBackground());
		splitButton.setArrowSize(16);
		splitButton.setSplitWidth(30);
		splitButton.setAlwaysShowSeparator(true);
		splitButton.setHighlightMenuButtonOnRollover(true);
		splitButton.setIconTextGap(0);
		return splitButton;
	}

	/**
	 * Tracks the last chosen menu item. A click on the main part re-fires that item through
	 * doClick; splitButtonClicked does nothing.
	 */
	class JSplitButtonActionListener implements JSplitButton.SplitButtonActionListener {
		private JSplitButton splitButton ;
		private JMenuItem menuItem ;
		public JSplitButtonActionListener(JSplitButton splitButton) {
			this.splitButton = splitButton;
		}
		
		public void buttonClicked(ActionEvent e) {
			// No item chosen yet means a main-part click does nothing.
			if (this.menuItem != null)
				this.menuItem.doClick();
		}

		public void splitButtonClicked(ActionEvent e) {
		}
		
		/**
		 * Updates label and icon only when the item changes; a null item clears the text to empty
		 * and removes the icon.
		 */
		public void setButtonClicked(JMenuItem menuItem) {
			if (this.menuItem != menuItem) {
				splitButton.setText((menuItem != null) ? menuItem.getText() : "");
				splitButton.setIcon((menuItem != null) ? menuItem.getIcon() : null);
				this.menuItem = menuItem;
			}
		}
	}
}

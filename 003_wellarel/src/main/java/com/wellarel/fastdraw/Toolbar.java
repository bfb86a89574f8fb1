/*
 * Builds the application's top toolbar: a mode selector, a fixed panel whose buttons depend on the
 * license level, and one swappable panel for the play, playbook or preview mode that setMode
 * exchanges. Buttons are either TButton labels that fire on mouse release or JSplitButtons whose
 * face repeats the last menu entry chosen, so a plain click on the face runs that entry again.
 * Most handlers first check License.isReadonly and that a current Project or selected Playbook
 * exists, then hand the work to action classes, Project, Menubar or FastDrawPrinter. After
 * construction, resetButtonIconsAndText can swap the icons of the drawing split button.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.JSplitButton;
import com.wellarel.commons.ui.layout.BottomLayout;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.actions.FastPrintAction;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.playbook.NewChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewFastChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewSectionAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.print.engine.FastDrawPrinter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

@SuppressWarnings("serial")
public class Toolbar extends JPanel {

	/**
	 * Thin etched bar with a fixed preferred size of 3 by 24 pixels, used as a visual divider
	 * between toolbar groups.
	 */
	class VerticalLineSeparator extends JComponent {
		public VerticalLineSeparator() {
			setBorder(new EtchedBorder());
		}

		public Dimension getPreferredSize() {
			return new Dimension(3, 24);
		}
	}

	/**
	 * A JLabel made to act like a flat push button, with the caption drawn under the icon. The
	 * pressed state is shown by switching between two shades of blue, and that same shade later
	 * decides whether a release counts as a click.
	 */
	class TButton extends JLabel {
		/**
		 * True from mousePressed until mouseReleased; while it is true, entering and leaving the
		 * label swap its shade.
		 */
		boolean down = false;
		/**
		 * Holds a single listener; each call to addActionListener replaces the previous one.
		 */
		private ActionListener listener;

		public TButton(String caption, ImageIcon icon) {
			this(caption, caption, icon);
		}

		public TButton(String caption, String toolTipCaption, ImageIcon icon) {
			super(caption, icon, SwingConstants.CENTER);
			if (toolTipCaption != null) {
				setToolTipText(toolTipCaption);
			}
			setOpaque(true);
			setIconTextGap(0);
			setHorizontalTextPosition(CENTER);
			setVerticalTextPosition(BOTTOM);
			setBorder(null);
			setBackground(JTitledPanel.lighterBlue);
			// Only press and release do real work; enter and exit just keep the shade in step with
			// whether the pointer is over a pressed button.
			addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent event) {
				}

				public void mouseEntered(MouseEvent event) {
					// Recolors only during a press, so dragging off the label and back onto it
					// restores the pressed look.
					if (down) {
						setBackground(JTitledPanel.lightBlue);
						repaint();
					}
				}

				public void mouseExited(MouseEvent event) {
					if (down) {
						setBackground(JTitledPanel.lighterBlue);
						repaint();
					}
				}

				public void mousePressed(MouseEvent event) {
					down = true;
					setBackground(JTitledPanel.lightBlue);
					repaint();
				}

				public void mouseReleased(MouseEvent event) {
					// The dark shade is present only if the pointer is still over the label at
					// release, because mouseExited resets it, so releasing outside cancels the
					// click. The check compares the stored Color reference against the shared
					// constant.
					if ( getBackground() == JTitledPanel.lightBlue ) {
						listener.actionPerformed(new ActionEvent(this,0,null));
					}
					
					// Always clears the pressed state and the shade, whether or not the action
					// fired.
					down = false;
					setBackground(JTitledPanel.lighterBlue);
					repaint();
				}
			});
		}

		/**
		 * Replaces rather than adds: a second listener would silently take the place of the first.
		 */
		public void addActionListener(ActionListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Passed as the second argument to both the toolbar's BottomLayout and every BottomPanel, so
	 * all groups share one value.
	 */
	private static int iconSpacing = 15;

	/**
	 * The first panel stays visible permanently; the other three are mode panels, and setMode
	 * shows at most one of them at a time.
	 */
	public BottomPanel firstPanel = new BottomPanel(0,iconSpacing,true);
	public BottomPanel playPanel = new BottomPanel(0,
			iconSpacing, true);
	public BottomPanel playbookPanel = new BottomPanel(0,
			iconSpacing, true);
	public BottomPanel previewPanel = new BottomPanel(0,
			iconSpacing, true);

	/**
	 * Removes all three mode panels, whichever one is showing, then inserts the given panel at
	 * child index 2, right after the mode selector (index 0) and the first panel (index 1), which
	 * the constructor adds in that order. Passing null leaves only those two.
	 */
	public void setMode(JPanel panel) {
		remove(playPanel);
		remove(playbookPanel);
		remove(previewPanel);
		if (panel != null) {
			add(panel, 2);
		}
		// The set of children changed, so the layout must be recomputed before the repaint shows
		// the new panel.
		revalidate();
		repaint();
	}

	ModeSelector modeSelector = new ModeSelector();
	
	TButton saveButton = new TButton (resourceBundle.getString("save"), null );
	TButton saveButton2 = new TButton (resourceBundle.getString("save"), null );

	TButton fastPrintButton = new TButton(resourceBundle.getString("fastprint"),
			Resources.createImageIcon("icons/fastprint52.png"));
	TButton printButton = new TButton(resourceBundle.getString("print"), Resources
			.createImageIcon("icons/print52.png"));
	TButton pdfButton = new TButton(resourceBundle.getString("pdf"), Resources
			.createImageIcon("icons/adobepdf52.png"));
	TButton imagesButton = new TButton(resourceBundle.getString("images"),
			Resources.createImageIcon("icons/saveimages.png"));
	TButton excelButton = new TButton(resourceBundle.getString("excel"), Resources
			.createImageIcon("icons/excel52.png"));

	TButton fastshareButton = new TButton(resourceBundle.getString("fastshare"),
			Resources.createImageIcon("icons/fastshare52.png"));

	TButton supportButton = new TButton(resourceBundle.getString("support"), Resources
			.createImageIcon("icons/fastsupport52.png"));

	TButton infoButton = new TButton(resourceBundle.getString("fastquestions1"),
			Resources.createImageIcon("icons/fastinfo52.png"));

	TButton compactButton = new TButton(resourceBundle.getString("compact.mode1"),
			Resources.createImageIcon("icons/compact52.png"));

	TButton upgradeTrialButton = new TButton( resourceBundle.getString("upgrade"),
			Resources.createImageIcon("icons/trialUpgrade52.png"));

	/**
	 * Uses the three-argument constructor so the tooltip differs from the caption; the other
	 * buttons repeat their caption as the tooltip.
	 */
	TButton getPlaysButton = new TButton( resourceBundle.getString("get.plays"),
			resourceBundle.getString("get.plays.tooltip"),
			Resources.createImageIcon("icons/trialUpgrade52.png"));
	
	/**
	 * Each is set by its matching create method. Only splitButtonForDrawCmds is read again, by
	 * resetButtonIconsAndText.
	 */
	private JSplitButton splitButtonForDrawCmds;
	private JSplitButton splitButtonForPlaybookCreationCmds;
	private JSplitButton splitButtonForPlaybookChapterCmds;
	private JSplitButton splitButtonForFastLockerCmds;
	
	public Toolbar()
	{
		super(new BottomLayout(0,iconSpacing,false));

		// Must run before the create methods below, because createSplitButton copies the toolbar's
		// current background onto each split button.
		setBackground(JTitledPanel.lighterBlue);
		setBorder(BorderFactory.createEtchedBorder());

		firstPanel.setInsets(4);
		playPanel.setInsets(4);
		playbookPanel.setInsets(4);
		previewPanel.setInsets(4);

		firstPanel.setBackground(JTitledPanel.lighterBlue);
		// The trial check uses getProductLevelIncludeExpired, while the FastLocker check below
		// uses getProductLevel. Buttons left out here are never added later, so the first panel's
		// contents are fixed for this toolbar's lifetime.
		if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL) {
			firstPanel.add(upgradeTrialButton);
		}
		
		if ( License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			firstPanel.add(fastshareButton);
		}
		
		// The FastLocker split button appears for BASIC licenses, or for any level when the user's
		// properties contain the override key.
		if ( License.getInstance().getProductLevel() == ProductLevel.BASIC || 
				License.getInstance().getUser().getProperties().containsKey("FastLocker:AvailabilityOverride")) {
			firstPanel.add(createSplitButtonForFastLockerCmds());
		}
		
		firstPanel.add(supportButton);
		firstPanel.add(getPlaysButton);

		playPanel.setBackground(JTitledPanel.lighterBlue);
		
		// The compact-mode button joins the play panel only at ADVANCED level or higher, just like
		// fastshare in the first panel.
		playPanel.add(fastPrintButton);
		playPanel.add(createSplitButtonForDrawCmds());
		if ( License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			playPanel.add(compactButton);
		}

		playbookPanel.setBackground(JTitledPanel.lighterBlue);

		playbookPanel.add(createSplitButtonForPlaybookCreationCmds());
		playbookPanel.add(createSplitButtonForPlaybookChapterCmds());

		previewPanel.setBackground(JTitledPanel.lighterBlue);
		previewPanel.add(printButton);
		previewPanel.add(pdfButton);
		previewPanel.add(imagesButton);
		previewPanel.add(excelButton);
		
		// The order of these adds fixes the child indices that setMode depends on; playPanel
		// starts out as the mode panel at index 2.
		add(modeSelector);
		add(firstPanel);
		add(playPanel);

		infoButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(FastDrawController.getUI()
						.getFrame(), resourceBundle.getString("fastquestions.coming.soon"),
						Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE );
			}
		});

		supportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			
				String url;
				
				// TRIAL and BASIC users are sent to a help page in the browser; every other level
				// gets the in-app support dialog.
				if ( License.getInstance().getProductLevel().equals(ProductLevel.TRIAL) 
						|| License.getInstance().getProductLevel().equals(ProductLevel.BASIC) ) {
					url = "http://info.vendor.example/helpportal";
					BrowserLauncher.openURL(url);
				}
				else {
					new FastSupportDialog(FastDrawController.getUI().getFrame());
				}
			}
		});

		upgradeTrialButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The product URL comes from the license. An information dialog is shown first,
				// and the browser opens only after the user dismisses it.
				String url = License.getInstance().getProduct().getProductURL();

				if (url.length() >= 0) {
					try {
						JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), 
								resourceBundle.getString("you.are.about.to.be.taken.to.the.fast.model.website.after.purchasing.the.full.version.restart.the.application.and.use.your.newly.provided.activation.code"), 
								resourceBundle.getString("upgrade"), JOptionPane.INFORMATION_MESSAGE);
						BrowserLauncher.openURL(url);
					} catch (Exception ex) { 
					}
				}
			}
		});

		fastshareButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing true to isReadonly appears in every guard in this class; when it returns
				// true the handler does nothing further.
				if ( License.getInstance().isReadonly(true)) return;
				
				new FastShareDialog(FastDrawController.getUI().getFrame());
			}
		});

		getPlaysButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BrowserLauncher.openURL("http://www.vendor.example/library");
			}
		});

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( License.getInstance().isReadonly(true)) return;
				
				// With no open project the save is skipped silently, with no message.
				if (Project.getCurrent() != null)
					Menubar.saveAction(FastDrawController.getUI().getFrame());
			}
		});

		saveButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( License.getInstance().isReadonly(true)) return;
				
				if (Project.getCurrent() != null)
					Menubar.saveAction(FastDrawController.getUI().getFrame());
			}
		});
		
		compactButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new FastDrawCompactUI();
			}
		});

		fastPrintButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fast print needs only an open project; it does not check the selected playbook
				// the way the preview buttons do.
				if (Project.getCurrent() != null)
					new FastPrintAction().exec();
			}
		});
		
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Print, PDF, images and Excel all share the same guard. With no selected
				// playbook, or one with size 0 (no chapters), they show a message and stop; only a
				// playbook with content reaches the output code.
				Playbook book = FastDrawController.currentPlaybookLibrary()
						.getSelectedPlaybook();
				if (book == null) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("please.select.or.create.a.playbook.first" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				} else if (book.size() == 0) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("please.add.a.chapter.to.the.playbook" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				} else {
					// At TRIAL level, including expired licenses, the printer is created with its
					// trial flag set; the PDF handler passes the same flag.
					boolean isTrial = false;
					if ( License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL )
						isTrial = true;
					
					new FastDrawPrinter(book,
							ProgramSettings.getPreferences(),false, isTrial).printToPaper();
				}
			}
		});

		pdfButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Playbook book = FastDrawController.currentPlaybookLibrary()
						.getSelectedPlaybook();
				if (book == null) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("please.select.or.create.a.playbook.first" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				} else if (book.size() == 0) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("please.add.a.chapter.to.the.playbook" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				} else {
					boolean isTrial = false;
					if ( License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL )
						isTrial = true;
					
					new FastDrawPrinter(book, ProgramSettings
							.getPreferences(), false,isTrial).printToPdf();
				}
			}
		});

		imagesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				// Image export is refused outright at TRIAL level, before the playbook is even
				// checked. That is why it later passes false for the trial flag.
				if ( License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL ) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				Playbook book = FastDrawController.currentPlaybookLibrary()
						.getSelectedPlaybook();
				if (book == null) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("please.select.or.create.a.playbook.first" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				} else if (book.size() == 0) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("please.add.a.chapter.to.the.playbook" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				} else {
					// Same printer setup as print and PDF, but with the trial argument fixed to
					// false, since trial users never reach this line.
					new FastDrawPrinter(book, ProgramSettings
							.getPreferences(),false, false).printToImages();
				}
			}
		});

		excelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Playbook book = FastDrawController.currentPlaybookLibrary()
						.getSelectedPlaybook();
				if (book == null) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("please.select.or.create.a.playbook.first" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				} else if (book.size() == 0) {
					JOptionPane.showMessageDialog(FastDrawController.getUI()
							.getFrame(), resourceBundle.getString("please.add.a.chapter.to.the.playbook" ),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				} else {
					try {
						// The selected playbook is fetched again from the library instead of
						// reusing the book checked above.
						Menubar.exportCurrentPlaybook(FastDrawController.getUI().getFrame(), FastDrawController.currentPlaybookLibrary().getSelectedPlaybook());
					}
					catch (NullPointerException x) {}
				}
			}
		});

	}

	/**
	 * Returns fixed margins of top 6, left 9, bottom 2, right 0 in place of the insets the etched
	 * border would give.
	 */
	public Insets getInsets() {
		return new Insets(6, 9, 2, 0);
	}

	/**
	 * Static, so it is loaded when the class initializes, before any instance field initializer
	 * above reads it, even though it is declared below them.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	
	/**
	 * Common styling for all four split buttons: caption under the icon, no focus or border
	 * painting, a 30-pixel split area with a 16-pixel arrow, and the toolbar background as it is
	 * when this runs.
	 */
	private JSplitButton createSplitButton()
	{
		JSplitButton splitButton = new JSplitButton();
		splitButton.setHorizontalTextPosition(JButton.CENTER);
		splitButton.setVerticalTextPosition(JButton.BOTTOM);
		splitButton.setFocusPainted(false);
		splitButton.setBorderPainted(false);
		splitButton.setBackground(this.getBackground());
		splitButton.setArrowSize(16);
		splitButton.setSplitWidth(30);
		splitButton.setAlwaysShowSeparator(true);
		splitButton.setHighlightMenuButtonOnRollover(true);
		splitButton.setIconTextGap(0);
		
		return splitButton;
	}
	
	
	/**
	 * Builds the chapter split button with three menu entries; the face starts on the new-chapter
	 * entry.
	 */
	private JSplitButton createSplitButtonForPlaybookChapterCmds()
	{
		final JMenuItem newChapterMenuItem = new JMenuItem(resourceBundle.getString("new.chapter1"), 
										Resources.createImageIcon("icons/newchapter52.png"));
		final JMenuItem newFastChapterMenuItem = new JMenuItem(resourceBundle.getString("new.fastchapter1"), 
										Resources.createImageIcon("icons/fastchapter52.png"));
		final JMenuItem newSectionMenuItem = new JMenuItem(resourceBundle.getString("new.section"), 
										Resources.createImageIcon("icons/newchapter52.png"));

		// One listener per split button. It remembers which menu item the face stands for, and a
		// click on the face re-clicks that item.
		final JSplitButton splitButton = createSplitButton();
		final JSplitButtonActionListener jSplitButtonActionListener = new JSplitButtonActionListener(splitButton);
		splitButton.addSplitButtonActionListener(jSplitButtonActionListener);

		newChapterMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				// The face is updated before the read-only check, so a refused command still
				// becomes the face's default.
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				new NewChapterAction().exec();
			}
		});
		
		newFastChapterMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				new NewFastChapterAction().exec();
			}
		});
		
		newSectionMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				new NewSectionAction().exec();
			}
		});
		
		JPopupMenu splitButtonPopupMenu = new JPopupMenu();
		splitButtonPopupMenu.add(newChapterMenuItem);
		splitButtonPopupMenu.add(newFastChapterMenuItem);
		splitButtonPopupMenu.add(newSectionMenuItem);
		
		splitButton.setPopupMenu(splitButtonPopupMenu);
		// The size is computed from the whole popup menu after the items are added, so it does not
		// change when the face switches to another entry.
		splitButton.setPreferredSize(splitButton.calcSize(splitButton.getPopupMenu()));
		// Sets the starting entry last, after sizing, so the face shows its caption and icon from
		// the start.
		jSplitButtonActionListener.setButtonClicked(newChapterMenuItem);
		
		splitButtonForPlaybookChapterCmds = splitButton;
		
		return splitButton;
	}
	
	
	/**
	 * Builds the playbook split button for new, copy and wizard; each entry acts only when a
	 * current Project exists.
	 */
	private JSplitButton createSplitButtonForPlaybookCreationCmds()
	{
		final JMenuItem newPlaybookMenuItem = new JMenuItem(resourceBundle.getString("new.playbook"), 
										Resources.createImageIcon("icons/newplaybook52.png"));
		final JMenuItem copyPlaybookMenuItem = new JMenuItem(resourceBundle.getString("copy.playbook"), 
										Resources.createImageIcon("icons/copyplaybook52.png"));
		final JMenuItem newPlaybookWizardMenuItem = new JMenuItem(resourceBundle.getString("playbook.wizard"),  
										Resources.createImageIcon("icons/newpbwizard52.png"));

		final JSplitButton splitButton = createSplitButton();
		final JSplitButtonActionListener jSplitButtonActionListener = new JSplitButtonActionListener(splitButton);
		splitButton.addSplitButtonActionListener(jSplitButtonActionListener);

		newPlaybookMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				if (Project.getCurrent() != null)
					Project.getCurrent().newPlaybook();
			}
		});
		
		copyPlaybookMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				if (Project.getCurrent() != null)
					Project.getCurrent().copyPlaybook();
			} 
		});
		
		newPlaybookWizardMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				if (Project.getCurrent() != null)
					Project.getCurrent().newPlaybookWizard();
			}
		});
		
		JPopupMenu splitButtonPopupMenu = new JPopupMenu();
		splitButtonPopupMenu.add(newPlaybookMenuItem);
		splitButtonPopupMenu.add(copyPlaybookMenuItem);
		splitButtonPopupMenu.add(newPlaybookWizardMenuItem);
		
		splitButton.setPopupMenu(splitButtonPopupMenu);
		splitButton.setPreferredSize(splitButton.calcSize(splitButton.getPopupMenu()));
		jSplitButtonActionListener.setButtonClicked(newPlaybookMenuItem);
		
		splitButtonForPlaybookCreationCmds = splitButton;
		
		return splitButton;
	}
	
	
	/**
	 * Builds the drawing split button, whose face starts on the new-play entry.
	 * resetButtonIconsAndText later finds its items by caption and reads its first listener, so
	 * both depend on the setup done here.
	 */
	private JSplitButton createSplitButtonForDrawCmds()
	{
		final JMenuItem newTeamMenuItem = new JMenuItem(resourceBundle.getString("new.team1"),  
												Resources.createImageIcon("icons/newteam52.png"));

		final JMenuItem newSeriesMenuItem = new JMenuItem(resourceBundle.getString("new.series1"),  
												Resources.createImageIcon("icons/newseries52.png"));
		
		// initially contains the icon for a new BLANK play
		final JMenuItem newPlayMenuItem = new JMenuItem(resourceBundle.getString("new.play"),  
												Resources.createImageIcon("icons/newfootballfield.png"));
		
		// initially contains the icon for a cloned/copied play
		final JMenuItem clonePlayMenuItem = new JMenuItem(resourceBundle.getString("clone.play"),
												Resources.createImageIcon("icons/footballClone.png"));

		final JSplitButton splitButton = createSplitButton();
		final JSplitButtonActionListener jSplitButtonActionListener = new JSplitButtonActionListener(splitButton);
		splitButton.addSplitButtonActionListener(jSplitButtonActionListener);

		newTeamMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				new NewTeamAction().exec();
			} 
		});
		
		newSeriesMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				new NewSeriesAction().exec();
			} 
		});
		
		newPlayMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				if (Project.getCurrent() != null)
					Project.getCurrent().newPlay();
			}
		});
		
		clonePlayMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				if (Project.getCurrent() != null)
				{
					// Copies the play open in the editor into that play's own team; with no play
					// open, it falls back to creating a new play.
					Play playToClone = FastDrawController.currentPlayEditor().getCurrentPlay();
					if ( playToClone != null )
						CopyPlaysAction.copyPlay(playToClone, playToClone.getTeam());
					else
						Project.getCurrent().newPlay();
				}
			}
		});
		
		// New play comes first in the menu and is the initial face, which resetButtonIconsAndText
		// assumes when it restores the face.
		JPopupMenu splitButtonPopupMenu = new JPopupMenu();
		splitButtonPopupMenu.add(newPlayMenuItem);
		splitButtonPopupMenu.add(clonePlayMenuItem);
		splitButtonPopupMenu.add(newTeamMenuItem);
		splitButtonPopupMenu.add(newSeriesMenuItem);
		
		splitButton.setPopupMenu(splitButtonPopupMenu);
		
		// Unlike the other split buttons, this one keeps a 4-pixel gap between icon and caption,
		// set before calcSize so the size includes it.
		splitButton.setIconTextGap(4);
		
		splitButton.setPreferredSize(splitButton.calcSize(splitButton.getPopupMenu()));
		jSplitButtonActionListener.setButtonClicked(newPlayMenuItem);
		
		splitButtonForDrawCmds = splitButton;
		
		return splitButton;
	}
	
	
	/**
	 * Builds the FastLocker split button with save and load entries; both call static Project
	 * methods and need no current project.
	 */
	private JSplitButton createSplitButtonForFastLockerCmds()
	{
		final JMenuItem saveFastLockerMenuItem = new JMenuItem(resourceBundle.getString("fastlocker.save"),  
												Resources.createImageIcon("icons/fastshare52.png"));

		final JMenuItem loadFastLockerMenuItem = new JMenuItem(resourceBundle.getString("fastlocker.load"),  
												Resources.createImageIcon("icons/fastshare52.png"));
		
		final JSplitButton splitButton = createSplitButton();
		final JSplitButtonActionListener jSplitButtonActionListener = new JSplitButtonActionListener(splitButton);
		splitButton.addSplitButtonActionListener(jSplitButtonActionListener);

		saveFastLockerMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				Project.doFastLockerSave();
			} 
		});
		
		loadFastLockerMenuItem.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				jSplitButtonActionListener.setButtonClicked((JMenuItem)e.getSource());
				if ( License.getInstance().isReadonly(true) )
					return;
				Project.doFastLockerLoad();
			}
		});
		
		JPopupMenu splitButtonPopupMenu = new JPopupMenu();
		splitButtonPopupMenu.add(saveFastLockerMenuItem);
		splitButtonPopupMenu.add(loadFastLockerMenuItem);
		
		splitButton.setPopupMenu(splitButtonPopupMenu);
		splitButton.setPreferredSize(splitButton.calcSize(splitButton.getPopupMenu()));
		jSplitButtonActionListener.setButtonClicked(saveFastLockerMenuItem);
		
		splitButtonForFastLockerCmds = splitButton;
		
		return splitButton;
	}
	
	/**
	 * Links a split button's face to one of its menu items. buttonClicked replays the remembered
	 * item, and a click on the arrow side is left to JSplitButton itself.
	 */
	class JSplitButtonActionListener implements JSplitButton.SplitButtonActionListener {

		private JSplitButton splitButton;
		private JMenuItem menuItem;

		public JSplitButtonActionListener(JSplitButton splitButton) {
			this.splitButton = splitButton;
		}

		/**
		 * doClick fires the item's own ActionListener, which in turn calls setButtonClicked again
		 * with the same item, and that call changes nothing.
		 */
		public void buttonClicked(ActionEvent e) {
			if ( menuItem != null ) {
				menuItem.doClick();
			}
		}

		public void splitButtonClicked(ActionEvent e) {
			// Don't do anything.
		}

		/**
		 * Updates the face only when the item differs from the current one, so changing an item's
		 * icon without swapping the item leaves the face stale. Null clears the caption and icon.
		 */
		public void setButtonClicked(JMenuItem menuItem) {
			if (this.menuItem != menuItem) {
				splitButton.setText(menuItem != null ? menuItem.getText() : "");
				splitButton.setIcon(menuItem != null ? menuItem.getIcon() : null);
				this.menuItem = menuItem;
			}
		}   
	};
	
	/**
	 * Matches on getActionCommand, which for a JMenuItem with no explicit command is its caption,
	 * so the localized label given to the constructor finds the item. Each popup component is cast
	 * to JMenuItem, which holds for the menus built in this class.
	 */
	private JMenuItem findMenuItem ( JPopupMenu popupMenu, String menuLabelToLookFor )
	{
		if ( popupMenu == null ) return null;
		
		for ( Component comp : popupMenu.getComponents() )
		{
			JMenuItem menuItem = (JMenuItem) comp;
			// Returns the first item whose command equals the label exactly; if two items shared a
			// caption, only the first would be found.
			if ( menuLabelToLookFor.compareTo(menuItem.getActionCommand()) == 0 ) {
				return menuItem;
			}
		}
		return null;
	}

	/**
	 * Changes the new-play icon, and optionally the clone-play icon, in the drawing split button,
	 * refreshes the face, and resizes the button. Does nothing if the drawing split button was
	 * never built.
	 */
	public void resetButtonIconsAndText(Icon resourceIconToUseForNewPlay, Icon resourceIconToUseForCloningPlay, String textStringToUseforAddingNewSeries )
	{
		if ( splitButtonForDrawCmds == null ) return;
		
		JPopupMenu popupMenu = splitButtonForDrawCmds.getPopupMenu();
		
		// The same resource keys used to create the items, so the lookups match as long as those
		// captions are unchanged.
		JMenuItem newPlayMenuItem = findMenuItem(popupMenu, resourceBundle.getString("new.play"));
		JMenuItem clonePlayMenuItem = findMenuItem(popupMenu, resourceBundle.getString("clone.play"));
		
		if ( newPlayMenuItem != null )
		{
			// change the select item
			newPlayMenuItem.setIcon(resourceIconToUseForNewPlay);
			
			// force the current button to update its image.
			JSplitButtonActionListener splitButtonActionListener = 
				(JSplitButtonActionListener) splitButtonForDrawCmds.getSplitButtonActionListeners()[0];
			// reset first, setButtonClicked ignores the item that is already shown
			splitButtonActionListener.setButtonClicked(null);
			// now do it
			splitButtonActionListener.setButtonClicked(newPlayMenuItem);
		}
		
		// A null clone icon leaves the clone item's current icon as it is; a null new-play icon is
		// applied as given.
		if ( resourceIconToUseForCloningPlay != null ) {
			clonePlayMenuItem.setIcon(resourceIconToUseForCloningPlay);
		}
		
		// New icons may have different sizes, so the preferred size is recomputed from the popup
		// menu.
		splitButtonForDrawCmds.setPreferredSize(splitButtonForDrawCmds.calcSize(splitButtonForDrawCmds.getPopupMenu()));
	}	
	
}

/*
 * Builds the application's main toolbar and wires every button to its action. The toolbar holds a
 * mode selector, a fixed first section, one swappable middle section and a fixed last section;
 * setMode puts the play, playbook or preview section into the middle slot. Which buttons appear in
 * the fixed sections depends on the license and sport read once in the constructor. Three split
 * buttons remember the last menu item chosen and show it as their face through
 * JSplitButtonActionListener. resetButtonIconsAndText later refreshes the play split button's
 * icons through the field stored when that button was built.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.JSplitButton;
import com.wellarel.commons.ui.layout.BottomLayout;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.actions.FastPrintAction;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class Toolbar extends JPanel
{
	/**
	 * Every label, tooltip and message text comes from this bundle by key. It is loaded once for
	 * the whole class, so all toolbars share it.
	 */
	static private ResourceBundle resourceBundle = ResourceBundle.getBundle ("com.wellarel.fastdraw.FastDraw");

	/**
	 * Thin etched bar whose preferred size is always 3 by 24 pixels, whatever its contents.
	 */
	class VerticalLineSeparator extends JComponent
	{
		public VerticalLineSeparator ()
		{
			setBorder (new EtchedBorder ());
		}
		public Dimension getPreferredSize ()
		{
			return new Dimension (3,24);
		}
	}
	
	/**
	 * Label that acts as a push button. It tracks its own pressed state and fires a single
	 * ActionListener on release, with no button model behind it.
	 */
	class TButton extends JLabel
	{
		/**
		 * True only between a left press and the next release. While it is true, moving the
		 * pointer in and out swaps the highlight colour.
		 */
		boolean down = false;
		private ActionListener	listener;

		/**
		 * Uses the text as the tooltip too. A null tip in the other constructor leaves no tooltip.
		 */
		public TButton (String str,ImageIcon icon)
		{
			this (str,str,icon);
		}

		public TButton (String str,String tip,ImageIcon icon)
		{
			super (str,icon,CENTER);
			if (tip != null)
			{
				setToolTipText (tip);
			}
			setOpaque(true);
			setIconTextGap (0);
			setHorizontalTextPosition (JLabel.CENTER);
			setVerticalTextPosition (JLabel.BOTTOM);
			setBorder (null);
			setBackground (JTitledPanel.lighterBlue);
			// The background colour carries the click state. A press sets lightBlue; leaving while
			// down resets it to lighterBlue; coming back while down sets lightBlue again.
			addMouseListener (new MouseListener ()
			{				
				public void mouseClicked (MouseEvent e)
				{}
				 public void mouseEntered (MouseEvent e)
				{
					if (down)
					{
						setBackground (JTitledPanel.lightBlue);
						repaint ();
					}
				}
				public void mouseExited (MouseEvent e)
				{
					if (down)
					{
						setBackground (JTitledPanel.lighterBlue);
						repaint ();
					}
				}
				public void mousePressed (MouseEvent e)
				{
					// Only a plain left press arms the button. Popup triggers are excluded, so a
					// context click never sets down and never reaches the action on release.
					if (e.getButton () == MouseEvent.BUTTON1 && !e.isPopupTrigger ())
					{
						down = true;
						setBackground (JTitledPanel.lightBlue);
						repaint ();
					}
				}
				public void mouseReleased (MouseEvent e)
				{
          // The action fires only if the pointer is released over the armed button. For example,
          // press, drag out (lighterBlue), release: no action. Press, drag out and back in
          // (lightBlue), release: action fires. The == check works because the same shared Color
          // constants are assigned.
          if (getBackground() == JTitledPanel.lightBlue) {
	          listener.actionPerformed (new ActionEvent (this,0,null));
          }
					down = false;
					setBackground (JTitledPanel.lighterBlue);
					repaint ();
				}
			});
		}
		/**
		 * Only one listener is kept. A second call replaces the first instead of adding to it.
		 */
		public void addActionListener (ActionListener l)
		{
			listener = l;
		}
	}

  /**
   * One spacing value is shared by the toolbar's own layout and by every section panel.
   */
  private static int iconSpacing = 15;
	/**
	 * Five section panels. The first and last stay in the toolbar for its whole life; the other
	 * three take turns in the middle slot through setMode.
	 */
	public BottomPanel 	firstPanel = new BottomPanel (new Object[] { 0, iconSpacing, true });
	public BottomPanel 	playPanel = new BottomPanel (new Object[] { 0, iconSpacing, true });
	public BottomPanel 	playbookPanel = new BottomPanel (new Object[] { 0, iconSpacing, true });
	public BottomPanel 	previewPanel = new BottomPanel (new Object[] { 0, iconSpacing, true });
	public BottomPanel 	lastPanel = new BottomPanel (new Object[] { 0, iconSpacing, true });

  /**
   * Takes out all three mode panels whichever one is showing, then inserts the requested one, so
   * at most one mode panel is ever present.
   */
  public void setMode (JPanel panel)
  {
	  remove (playPanel);
	  remove (playbookPanel);
	  remove (previewPanel);
	  // Index 2 falls after the mode selector (0) and firstPanel (1) and before lastPanel. Passing
	  // null leaves just those three fixed children.
	  if (panel != null) add (panel,2);
	  revalidate ();
	  repaint ();
  }

	ModeSelector modeSelector = new ModeSelector ();
  TButton saveButton  = new TButton (resourceBundle.getString ("save"),null);
  TButton saveButton2  = new TButton (resourceBundle.getString ("save"),null);
	TButton fastPrintButton = new TButton (resourceBundle.getString ("fastprint"),Resources.createImageIcon ("icons/print_56@2x.png"));
	TButton printButton = new TButton (resourceBundle.getString ("print"),Resources.createImageIcon ("icons/print_56@2x.png"));
	TButton pdfButton = new TButton (resourceBundle.getString ("pdf"),Resources.createImageIcon ("icons/pdf_56@2x.png"));
	TButton fastshareButton = new TButton (resourceBundle.getString ("fastshare"),Resources.createImageIcon ("icons/fastshare_56@2x.png"));
  TButton supportButton = new TButton (resourceBundle.getString ("support"),Resources.createImageIcon ("icons/support_56@2x.png"));
	TButton infoButton = new TButton (resourceBundle.getString ("fastquestions1"),Resources.createImageIcon ("icons/fastinfo52.png"));
	TButton compactButton = new TButton (resourceBundle.getString ("compact.mode1"),Resources.createImageIcon ("icons/compact52.png"));
	TButton upgradeTrialButton = new TButton (resourceBundle.getString ("upgrade"),Resources.createImageIcon ("icons/trialUpgrade52.png"));
  TButton getPlaysButton = new TButton (resourceBundle.getString ("get.plays"),resourceBundle.getString ("get.plays.tooltip"),Resources.createImageIcon ("icons/get_plays2_56@2x.png"));
	TButton printSettingsButton = new TButton ("Playbook Settings",Resources.createImageIcon ("icons/playbook_settings_56@2x.png"));

  /**
   * Set by the matching create methods during construction. resetButtonIconsAndText reads the draw
   * one later to reach its popup menu and listener.
   */
  private JSplitButton splitButtonForDrawCmds;
  private JSplitButton splitButtonForPlaybookCreationCmds;
  private JSplitButton splitButtonForPlaybookChapterCmds;

	private TButton fastLockerSyncButton = new TButton (resourceBundle.getString ("fastlocker.sync"),Resources.createImageIcon ("icons/backup_sync_56@2x.png"));

	public Toolbar ()
	{
		super (new BottomLayout (0,iconSpacing,false));
		// This must run before the split buttons are created, because createSplitButton copies
		// getBackground() into each of them.
		setBackground (JTitledPanel.lighterBlue);
		setBorder (BorderFactory.createEtchedBorder ());

		firstPanel.setInsets (4,40,4,4);
		playPanel.setInsets (4);
		playbookPanel.setInsets (4);
		previewPanel.setInsets (4);
		lastPanel.setInsets (4);

		firstPanel.setBackground (JTitledPanel.lighterBlue);
    // The share button and the sync button exclude each other. ADVANCED or higher gets share;
    // below that, sync appears only if the license supports it; otherwise neither appears.
    if (License.getInstance ().isAtLeastProductLevel(ProductLevel.ADVANCED))
    {
      firstPanel.add (fastshareButton);
    }
    else if (License.getInstance().isFastLockerSupported())
    {
      firstPanel.add (fastLockerSyncButton);
    }
    // The get-plays button exists only for basketball licenses.
    if (License.getInstance().getSport() == Sport.BASKETBALL)
    {
		  firstPanel.add (getPlaysButton);
    }

		lastPanel.setBackground (JTitledPanel.lighterBlue);
    // The level check includes expired licenses, so an expired trial still shows the upgrade
    // button, placed ahead of the support button.
    if (License.getInstance ().getProductLevelIncludeExpired() == ProductLevel.TRIAL)
    {
      lastPanel.add (upgradeTrialButton);
    }
		lastPanel.add (supportButton);

		playPanel.setBackground (JTitledPanel.lighterBlue);
    // Play mode shows quick print plus the new/clone play split button.
    playPanel.add(fastPrintButton);
    playPanel.add (createSplitButtonForDrawCmds());

		playbookPanel.setBackground (JTitledPanel.lighterBlue);
    playbookPanel.add (createSplitButtonForPlaybookCreationCmds());
    playbookPanel.add (createSplitButtonForPlaybookChapterCmds());

		previewPanel.setBackground (JTitledPanel.lighterBlue);
		previewPanel.add (printSettingsButton);
		previewPanel.add (printButton);
		previewPanel.add (pdfButton);

		// Fixed children go in as selector, first, last. The setMode call below then places the
		// play panel between first and last.
		add (modeSelector);
	  add (firstPanel);
		add (lastPanel);

		// Play mode is the starting mode.
		setMode (playPanel);

		infoButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				JOptionPane.showMessageDialog (FastDrawController.getUI().getFrame (),
				resourceBundle.getString("fastquestions.coming.soon"),Commons.getAppName (),
				JOptionPane.INFORMATION_MESSAGE);
			}
		});

    supportButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        FastSupportDialog.launchSupport(FastDrawController.getUI().getFrame());
			}
		});

		upgradeTrialButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Shows an explanatory message first, then opens the license product's purchase
				// page in a browser. Any exception from the dialog or the launch is caught and
				// dropped, so the click just ends.
				String buyURL = License.getInstance ().getProduct ().getProductURL();
				if (buyURL.length () >= 0)
				{
					try
					{
						JOptionPane.showMessageDialog (
							FastDrawController.getUI().getFrame (),
							resourceBundle.getString
							("you.are.about.to.be.taken.to.the.fast.model.website.after.purchasing.the.full.version.restart.the.application.and.use.your.newly.provided.activation.code"),
							resourceBundle.getString ("upgrade"),
							JOptionPane.INFORMATION_MESSAGE);
						BrowserLauncher.openURL (buyURL);
					}
					catch (Exception x) { }
				}
			}
		});

		fastshareButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				new FastShareDialog (FastDrawController.getUI().getFrame ());
			}
		});

    // A normal left click runs a sync. A platform popup gesture instead opens a save/load menu.
    fastLockerSyncButton.addActionListener(ev -> Project.doFastLockerSync(true));
    fastLockerSyncButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent mouseEvent) {
        // Popup triggers differ by platform, on press for some and on release for others; this
        // listener handles both cases.
        if(mouseEvent.isPopupTrigger()){
          mouseEvent.consume();
          // A fresh popup is built on every gesture and shown directly below the button. Consuming
          // the event keeps the trigger from going further.
          createPopupForFastLockerCmds().show(fastLockerSyncButton,0,fastLockerSyncButton.getHeight());
        }
      }
      @Override
      public void mouseReleased(MouseEvent mouseEvent) {
        mousePressed(mouseEvent);
      }
    });

		getPlaysButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{				
				BrowserLauncher.openURL ("http://www.playlibrary.example/library");
			}
		});

		saveButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        // Saving is skipped entirely when no project is open.
        if (Project.getCurrent () != null)
          Menubar.saveAction (FastDrawController.getUI().getFrame (),true);
      }
    });

    saveButton2.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        if (Project.getCurrent () != null)
          Menubar.saveAction (FastDrawController.getUI().getFrame (),true);
      }
    });

		compactButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				new FastDrawCompactUI ();
			}
		});

		fastPrintButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        // Quick print needs an open project; otherwise the click does nothing.
        if (Project.getCurrent()!=null)
        {
          new FastPrintAction().exec();
        }
			}
		});

		printButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        // Printing needs a selected playbook that has at least one chapter. Each missing condition
        // shows its own message and stops.
        Playbook playbook = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
        if (playbook == null)
        {
          JOptionPane.showMessageDialog (FastDrawController.getUI().getFrame (),
            resourceBundle.getString ("please.select.or.create.a.playbook.first"),
            Commons.getAppName (),
            JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        if (playbook.size() == 0)
        {
          JOptionPane.showMessageDialog (FastDrawController.getUI().getFrame (),
            resourceBundle.getString ("please.add.a.chapter.to.the.playbook"),
            Commons.getAppName (),
            JOptionPane.INFORMATION_MESSAGE);
         return;
        }
        // The last argument is true only when the license level, expired ones included, is TRIAL.
        new FastDrawPrinter (playbook, ProgramSettings.getPreferences (),
          false,License.getInstance ().getProductLevelIncludeExpired () == ProductLevel.TRIAL).printToPaper();
  		}
		});

		// Same checks and printer setup as the print button. The only difference is the final
		// call, which writes a PDF instead of printing to paper.
		pdfButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        Playbook playbook = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
        if (playbook == null)
        {
          JOptionPane.showMessageDialog (FastDrawController.getUI().getFrame (),
            resourceBundle.getString ("please.select.or.create.a.playbook.first"),
            Commons.getAppName (),
            JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        if (playbook.size() == 0)
        {
          JOptionPane.showMessageDialog (FastDrawController.getUI().getFrame (),
            resourceBundle.getString ("please.add.a.chapter.to.the.playbook"),
            Commons.getAppName (),
            JOptionPane.INFORMATION_MESSAGE);
         return;
        }
        new FastDrawPrinter (playbook, ProgramSettings.getPreferences(),
          false,License.getInstance ().getProductLevelIncludeExpired () == ProductLevel.TRIAL).printToPdf();
			}
		});

    printSettingsButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        FastDrawGUI.getInstance ().displayPrintOptionsWindow ();
      }
    });

	}

	/**
	 * Fixed padding of 6 top, 9 left, 2 bottom and 0 right, whatever border is set.
	 */
	public Insets getInsets ()
	{
		return new Insets (6,9,2,0);
	}

	/**
	 * Shared styling for all three split buttons: text under the icon, no focus or border
	 * painting, a 30-pixel split zone with a 16-pixel arrow, and the separator always drawn.
	 */
	private JSplitButton createSplitButton ()
	{
		JSplitButton splitButton = new JSplitButton();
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
   * Builds the chapter/fast chapter/section split button. Each menu item first records itself as
   * the button's face and then runs its action, so the main part of the button repeats the last
   * chosen command.
   */
  private JSplitButton createSplitButtonForPlaybookChapterCmds ()
  {
		JMenuItem newChapterMenuItem = new JMenuItem(resourceBundle.getString ("new.chapter1"),
      Resources.createImageIcon ("icons/new_chapter_56@2x.png"));
		JMenuItem newFastChapterMenuItem = new JMenuItem(resourceBundle.getString ("new.fastchapter1"),
      Resources.createImageIcon ("icons/new_fast_chapter_56@2x.png"));
		JMenuItem newSectionMenuItem = new JMenuItem(resourceBundle.getString ("new.section"),
      Resources.createImageIcon ("icons/new_section_56@2x.png"));

    JSplitButton splitButton = createSplitButton ();
    JSplitButtonActionListener jSplitButtonActionListener =
      new JSplitButtonActionListener(splitButton);
    splitButton.addSplitButtonActionListener(jSplitButtonActionListener);

    newChapterMenuItem.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        // Records the chosen item before running the action, so the face changes even if the
        // action fails.
        jSplitButtonActionListener.setButtonClicked((JMenuItem) e.getSource());
        new NewChapterAction ().exec ();
      }
    });
    newFastChapterMenuItem.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        jSplitButtonActionListener.setButtonClicked((JMenuItem) e.getSource());
        new NewFastChapterAction ().exec ();
      }
    });
    newSectionMenuItem.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        jSplitButtonActionListener.setButtonClicked((JMenuItem) e.getSource());
        new NewSectionAction ().exec ();
      }
    });

    JPopupMenu splitButtonPopupMenu = new JPopupMenu();
    splitButtonPopupMenu.add(newChapterMenuItem);
    splitButtonPopupMenu.add(newFastChapterMenuItem);
    splitButtonPopupMenu.add(newSectionMenuItem);

    splitButton.setPopupMenu(splitButtonPopupMenu);
    // Size is computed from the popup's items, so the popup must be attached first.
    splitButton.setPreferredSize(splitButton.calcSize(splitButton.getPopupMenu()));
    // Sets the default face before any choice is made; without it, the main part would do nothing
    // until a menu item was picked.
    jSplitButtonActionListener.setButtonClicked (newChapterMenuItem);//made this the default

    splitButtonForPlaybookChapterCmds = splitButton;//set member variable
    return splitButton;
  }
  /**
   * Builds the playbook creation split button. All three commands quietly do nothing when no
   * project is open, but the choice is still recorded as the new face.
   */
  private JSplitButton createSplitButtonForPlaybookCreationCmds()
  {
		JMenuItem newPlaybookMenuItem = new JMenuItem(resourceBundle.getString ("new.playbook"),
      Resources.createImageIcon ("icons/new_playbook_56@2x.png"));
		JMenuItem copyPlaybookMenuItem = new JMenuItem(resourceBundle.getString ("copy.playbook"),
      Resources.createImageIcon ("icons/copy_playbook_56@2x.png"));
		JMenuItem newPlaybookWizardMenuItem = new JMenuItem(resourceBundle.getString ("playbook.wizard"),
      Resources.createImageIcon ("icons/playbook_wizard_56@2x.png"));

    JSplitButton splitButton = createSplitButton();
    JSplitButtonActionListener jSplitButtonActionListener =
      new JSplitButtonActionListener(splitButton);
    splitButton.addSplitButtonActionListener(jSplitButtonActionListener);

		newPlaybookMenuItem.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        jSplitButtonActionListener.setButtonClicked((JMenuItem) e.getSource());
        if (Project.getCurrent () != null)
        {
          Project.getCurrent ().newPlaybook ();
        }
			}
		});
		copyPlaybookMenuItem.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        jSplitButtonActionListener.setButtonClicked((JMenuItem) e.getSource());
        if (Project.getCurrent () != null)
        {
          Project.getCurrent ().copyPlaybook ();
        }
      }
		});

    newPlaybookWizardMenuItem.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        jSplitButtonActionListener.setButtonClicked((JMenuItem) e.getSource());
        if (Project.getCurrent () != null)
        {
          Project.getCurrent ().newPlaybookWizard ();
        }
      }
		});

    JPopupMenu splitButtonPopupMenu = new JPopupMenu();
    splitButtonPopupMenu.add(newPlaybookMenuItem);
    splitButtonPopupMenu.add(copyPlaybookMenuItem);
    splitButtonPopupMenu.add(newPlaybookWizardMenuItem);

    splitButton.setPopupMenu(splitButtonPopupMenu);
    splitButton.setPreferredSize(splitButton.calcSize(splitButton.getPopupMenu()));
    jSplitButtonActionListener.setButtonClicked (newPlaybookMenuItem);//made this the default

    splitButtonForPlaybookCreationCmds = splitButton;//set member variable
    return splitButton;
  }

  /**
   * Builds the new/clone play split button. Its items are later found by label text in
   * resetButtonIconsAndText, so those labels must stay equal to the bundle strings used there.
   */
  private JSplitButton createSplitButtonForDrawCmds ()
  {
		JMenuItem newPlayMenuItem = new JMenuItem(resourceBundle.getString ("new.play"),
      Resources.createImageIcon ("icons/new_play_56@2x.png"));
		JMenuItem clonePlayMenuItem = new JMenuItem(resourceBundle.getString ("clone.play"),
      Resources.createImageIcon ("icons/clone_play_56@2x.png"));

    JSplitButton splitButton = createSplitButton ();
    JSplitButtonActionListener jSplitButtonActionListener =
      new JSplitButtonActionListener(splitButton);
    splitButton.addSplitButtonActionListener(jSplitButtonActionListener);

		newPlayMenuItem.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        jSplitButtonActionListener.setButtonClicked((JMenuItem) e.getSource());
        if (Project.getCurrent () != null)
        {
          Project.getCurrent ().newPlay ();
        }
			}
		});
		clonePlayMenuItem.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
        jSplitButtonActionListener.setButtonClicked((JMenuItem) e.getSource());
        if (Project.getCurrent () != null)
        {
          // Cloning copies the play open in the editor onto that play's own team. With no play
          // open, it falls back to creating a new play instead.
          Play selectedPlay = FastDrawController.currentPlayEditor ().getCurrentPlay();
          if (selectedPlay != null)
          {
            CopyPlaysAction.copyPlay (selectedPlay,selectedPlay.getTeam ());
          }
          else
          {
            Project.getCurrent ().newPlay ();
          }
        }
			}
		});

    JPopupMenu splitButtonPopupMenu = new JPopupMenu();
    splitButtonPopupMenu.add(newPlayMenuItem);
    splitButtonPopupMenu.add(clonePlayMenuItem);

    splitButton.setPopupMenu(splitButtonPopupMenu);
    splitButton.setPreferredSize(splitButton.calcSize(splitButton.getPopupMenu()));
    jSplitButtonActionListener.setButtonClicked (newPlayMenuItem);//made this the default

    splitButtonForDrawCmds = splitButton;//set member variable
    return splitButton;
  }

  /**
   * Builds the save and load menu shown on the sync button's popup gesture. The menu is rebuilt
   * for each use and no reference is kept.
   */
  private JPopupMenu createPopupForFastLockerCmds ()
  {
		JMenuItem saveFastLockerMenuItem = new JMenuItem(resourceBundle.getString ("fastlocker.save"),
      Resources.createImageIcon ("icons/backup_56@2x.png"));
		JMenuItem loadFastLockerMenuItem = new JMenuItem(resourceBundle.getString ("fastlocker.load"),
      Resources.createImageIcon ("icons/restore_56@2x.png"));

    saveFastLockerMenuItem.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        Project.doFastLockerSave(true);
      }
    });
    loadFastLockerMenuItem.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        Project.doFastLockerLoad();
      }
    });

    JPopupMenu popup = new JPopupMenu();
    popup.add(saveFastLockerMenuItem);
    popup.add(loadFastLockerMenuItem);

    return popup;
  }

  /**
   * Looks up an item by its action command. Swing returns the item's text when no command was set,
   * so this matches against the localized label. It returns the first match, or null when the menu
   * is null or nothing matches, and it expects every child to be a JMenuItem.
   */
  private JMenuItem findMenuItem (JPopupMenu popupMenu, String menuItemStr)
  {
    if (popupMenu == null)
    {
      return null;
    }
    JMenuItem menuItem;
    Component [] components = popupMenu.getComponents ();
    for (Component c : components)
    {
      menuItem = (JMenuItem) (c);
      if (menuItemStr.compareTo (menuItem.getActionCommand ()) == 0)
      {
        return menuItem;
      }
    }
    return null;
  }

	/**
	 * Swaps the icons on the play split button's items and re-applies the new-play item as the
	 * face, so the button shows the new icon. A null cloned icon leaves the clone item unchanged.
	 */
	public void resetButtonIconsAndText (Icon playIcon, Icon newPlayClonedIcon, String playAsString)
  {
		if (splitButtonForDrawCmds == null)
    {
      return;
    }
   JPopupMenu popupMenu = splitButtonForDrawCmds.getPopupMenu ();
    JMenuItem newPlayMenuItem = findMenuItem(popupMenu, resourceBundle.getString ("new.play"));
    JMenuItem clonePlayMenuItem = findMenuItem(popupMenu, resourceBundle.getString ("clone.play"));

    if (newPlayMenuItem != null)
    {
      newPlayMenuItem.setIcon(playIcon);
      JSplitButtonActionListener splitButtonActionListener =
        (JSplitButtonActionListener) splitButtonForDrawCmds.getSplitButtonActionListeners () [0];
      // setButtonClicked skips work when the item is unchanged. Clearing to null first forces the
      // second call to copy the item's new icon and text onto the button.
      splitButtonActionListener.setButtonClicked(null);
      splitButtonActionListener.setButtonClicked(newPlayMenuItem);
    }//newPlayMenuItem != null
    if (newPlayClonedIcon != null)
    {
      clonePlayMenuItem.setIcon(newPlayClonedIcon);
    }
    // Recomputed because the new icons can change the size needed for the items.
    splitButtonForDrawCmds.setPreferredSize(splitButtonForDrawCmds.calcSize(splitButtonForDrawCmds.getPopupMenu()));
  }

	/**
	 * Remembers which popup item a split button represents and mirrors that item's text and icon
	 * on the button face.
	 */
	class JSplitButtonActionListener
    implements JSplitButton.SplitButtonActionListener
  {
  	private JSplitButton splitButton;
  	private JMenuItem menuItem;

    public JSplitButtonActionListener (JSplitButton splitButton)
    {
      this.splitButton = splitButton;
    }

    /**
     * The main part replays the remembered item with doClick. That fires the item's own listener,
     * which records the same item again (no change) and runs its action. With no item remembered,
     * nothing happens.
     */
    public void buttonClicked(ActionEvent e)
    {
      if (menuItem != null)
      {
        menuItem.doClick();
      }
    }

    /**
     * No work is done here for the arrow part.
     */
    public void splitButtonClicked(ActionEvent e)
    {
    }

    /**
     * Updates the face only when the item really changes. Null blanks both the text and the icon.
     */
    public void setButtonClicked (JMenuItem menuItem)
    {
      if (this.menuItem != menuItem)
      {
        splitButton.setText(menuItem != null ? menuItem.getText() : "");
        splitButton.setIcon(menuItem != null ? menuItem.getIcon() : null);
        this.menuItem = menuItem;
      }
    }
  }
}

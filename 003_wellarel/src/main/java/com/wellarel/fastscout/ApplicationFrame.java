/*
 * Builds the single main window: a split pane with the document library on the left and, on the
 * right, a card panel that switches between the topic editor and the print preview, with the menu
 * bar, toolbar and status bar around it. Guice fills the static injector, product and sport, and
 * every static accessor reaches the frame through that injector, so they work only after static
 * injection has run. Selecting a library document pushes it into the topic tree and print preview,
 * and setMode flips the card and restores a divider position stored per mode. Window bounds, mode
 * and last document are saved on exit and restored at start, and optional passwords read from a
 * text file gate the topic library and report dialog.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.statusbar.XMLStandardCampaignProvider;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.util.SearchTextField;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentLibrary;
import com.wellarel.fastscout.print.FSPreviewEditor;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.topics.TopicTree;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

@Singleton
public class ApplicationFrame extends JFrame {
	// Guice
	@Inject
	private static Injector injector;
	@Inject
	private static Product product;
	@Inject
	private static Sport sport;
	
	public static Injector getInjector() {
		return injector;
	}
	
	public static ApplicationFrame getInstance() {
		// The class is a Guice @Singleton, so every call returns the same frame, and the first
		// call runs the whole constructor.
		return (injector == null) ? null : injector.getInstance(ApplicationFrame.class);
	}
	
	public static EditorPanel getEditorPanel() {
		return getInstance().editorPanel;
	}
	public static FSPreviewEditor getPrintPreviewEditor() {
		return getInstance().printPreview;
	}
	public static TopicTree getTopicTree() {
		return getInstance().topicTree;
	}
	public static DocumentLibrary getDocumentLibrary() {
		return getInstance().documentLibrary;
	}
	
	public static Menubar getMenubar() {
        return getInstance().menubar;
    }

    public static Toolbar getToolbar() {
        return getInstance().toolbar;
    }

    public static StatusBar getStatusbar() {
        return getInstance().statusbar;
    }

    public static Document currentDocument() {
        // Reads through the topic tree's document node, so the result is whichever document the
        // library selection last pushed into the tree.
        return getTopicTree().getDocumentNode().getDocument();
    }

    public static void updateTitleBar() {
        String titleBase = product.getName() + " "
            + License.getInstance().getLevelStringIncludeExpired();
        if (License.getInstance().isReadonly()) {
            titleBase += String.format(" (%s)",
                FastScoutStrings.getString("read.only.mode"));
        }
        if (Data.isFileOpen()) {
            getInstance().setTitle(titleBase + " - " + Data.getFileName() +
                                   (Data.isDataDirty() ? " *" : ""));
            // windowModified is the root-pane client property the macOS look and feel uses to show
            // the close button as dirty.
            getInstance().getRootPane().putClientProperty(
                "windowModified", Data.isDataDirty());
        } else {
            getInstance().setTitle(titleBase);
            getInstance().getRootPane().putClientProperty(
                "windowModified", Boolean.FALSE);
        }
    }
	
	static {Resources.init(ApplicationFrame.class);}
	
	// modes
	public static final String TOPICEDITOR   = "TOPICEDITOR";
	/**
	 * Card names in cardPanelRight: setMode shows TOPICEDITOR for mode 0 and PRINTPREVIEW for mode
	 * 1.
	 */
	public static final String PRINTPREVIEW  = "PRINTPREVIEW";
	
    private final Menubar menubar;
	private final Toolbar toolbar;
	private final StatusBar statusbar;
	
	private final SearchTextField searchField = new SearchTextField(10);
	private final TopicTree topicTree = new TopicTree();
	private final EditorPanel editorPanel;
	private final FSPreviewEditor printPreview = new FSPreviewEditor();
	
    /**
     * A null password means no prompt is needed; setPasswords fills these from passwords.txt.
     */
    private String topicsPassword = null;
	private String reportsPassword = null;
	
	// modes
	private int currentCard = -1;
	/**
	 * currentCard starts at -1, so even the first setMode(0) counts as a card change and refreshes
	 * the topic filter.
	 */
	CardLayout cardRight = new CardLayout(0,0);
	JPanel cardPanelRight = new JPanel(cardRight) {
		@Override
		public Dimension getMinimumSize() {
			// Returns a zero minimum size for every mode, so the split pane lets the divider cover
			// the right-hand pane entirely.
			switch(toolbar.getMode()) {
				default:
				case 0: return new Dimension(0,0);
				case 1: return new Dimension(0,0);
			}
		}
	};
	
	JPanel topicPanel;
	JPanel previewPanel;
	DocumentLibrary documentLibrary;
    JInsetPanel libraryPanel;
    JSplitPane split;
	
	// setup
	@Inject
	ApplicationFrame() {
		// initialize common services
		Commons.init(this, product, "6.1.5.0");
		
		// set frame name
		setName(product.getName());
		
		// setup license capacities
		License.getInstance().init(Product.FASTSCOUT, java.util.prefs.Preferences.userNodeForPackage(Preferences.class), "6.1.5.0", sport);
		License.getInstance().verify("6.1.5.0");
		
		// setup image URL
		ImageManager.init(this, "http://download.vendor.example/FSimages/");
		
		// Menubar, DocumentLibrary and Toolbar are resolved through the static injector, so static
		// injection must have happened before this constructor runs.
		menubar = injector.getInstance(Menubar.class);
        statusbar = new StatusBar();
		// This placeholder is cleared in the invokeLater block at the end of the constructor, once
		// the campaign provider has been set.
		statusbar.showMessage("Checking for new messages...", 50000);
        
		documentLibrary = injector.getInstance(DocumentLibrary.class);
        
		toolbar = injector.getInstance(Toolbar.class);
		
		editorPanel = new EditorPanel();
        
		// multi-split pane
		topicPanel = new BorderPanel(10, editorPanel,null,topicTree);
        
		libraryPanel = new BorderPanel(documentLibrary,searchField);
        
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, libraryPanel, cardPanelRight);
		split.addPropertyChangeListener("dividerLocation", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Stores the position under a key per mode, e.g. dividerLocation.1 while the
				// preview shows, so each mode keeps its own width. setMode changes the toolbar
				// mode before it moves the divider, so the value lands under the new mode's key.
				Preferences.putInt("dividerLocation."+toolbar.getMode(), split.getDividerLocation());
			}
		});
        
		documentLibrary.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The wait cursor covers the document switch and preview rebuild; it is reset at
				// the end because preview errors are caught inside the listener.
				getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Document doc = documentLibrary.getSelectedDocument();
				// A null selection still reaches the tree and preview below; only the logo
				// registration is skipped.
				if (doc != null) ImageManager.register(doc.getLogo());
				topicTree.setDocument(doc);
				printPreview.setDocument(doc);
				// The preview is rebuilt only while it is the visible mode; in editor mode setMode
				// rebuilds it when the user switches over.
				if (toolbar.getMode() == 1) {
				    try {
				    	getPrintPreviewEditor().rebuildPreview();
				    } catch (Exception x) {new UnhandledExceptionHandler().uncaughtException(x);}
				}
				getInstance().setCursor(Cursor.getDefaultCursor());
			}
		});
		// Hidden at start; the library panel still reserves it as its second component.
		searchField.setVisible(false);
		
		topicPanel.setBackground(Color.white);
		topicPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		previewPanel = new BorderPanel(printPreview);
        
		previewPanel.setBackground(Color.white);
		previewPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		cardPanelRight.add(topicPanel,TOPICEDITOR);
		cardPanelRight.add(previewPanel,PRINTPREVIEW);
		
		// Main panel
		JInsetPanel mainPanel = new BorderPanel(split,toolbar);
		// At the bottom of the frame is the status bar
		mainPanel.add("South", statusbar);
		// Add content pane's and menubar
		getContentPane().setBackground(Color.white);
		setJMenuBar(menubar);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("Center", mainPanel);
		// Closing goes through the window listener, which exits only if Data.closeAction agrees.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Close function
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
			    // The frame exits only when Data.closeAction returns true; otherwise the window
			    // stays open because the default close operation does nothing.
			    if (Data.closeAction(ApplicationFrame.this)) exit();
	         }
		});
		// Set frame icon
		setIconImage(Icons.getImage("fmlogo2_16.png"));
        
		// Deferred to the event queue so the campaign runs after construction; the status bar
		// hides itself when there are no messages to show.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			    statusbar.setCampaign(new XMLStandardCampaignProvider());
			    statusbar.clearMessage();
			    if (statusbar.getMessageCount() == 0) {
					statusbar.setVisible(false);
				}
			}
		});
	}
	
	// setters getters
	public void setMode(int mode) {
		// if read only, only allow mode 1 (print preview)
		if (mode == 0 && License.getInstance().isReadonly()) {
			// A read-only license cannot edit topics, so a request for the editor is turned into
			// print preview.
			mode = 1;
		}
		
		// Set the mode in the toolbar
		toolbar.setMode(mode);
		
		// Setting mode for the buttons
		int previousCard = currentCard;
		// previousCard keeps the old mode so the topic filter is reset only on a real switch back
		// to the editor, not when mode 0 is set again.
		currentCard = mode;
		switch(mode) {
			case 0: 
				cardRight.show(cardPanelRight, TOPICEDITOR); 
				if (previousCard != currentCard) {
					// update filter when returning to topic editor
	        		getTopicTree().setReportFilter(getPrintPreviewEditor().getReport());
	        	}
	        	// The preview is cleared each time the editor shows and is rebuilt from scratch in
	        	// mode 1.
	        	getPrintPreviewEditor().clearPreview();
			break;
			case 1: 
			    try {
		            // Pushes the library's current selection into the tree before the preview is
		            // built; any exception here is ignored so the card still switches.
		            getTopicTree().setDocument(getDocumentLibrary().getSelectedDocument());
				} catch (Exception e) {}
		        cardRight.show(cardPanelRight, PRINTPREVIEW);
		        getPrintPreviewEditor().refreshCombos();
		        getPrintPreviewEditor().rebuildPreview();
		    break;
			// By the time this throws, the toolbar mode and currentCard already hold the rejected
			// value.
			default: throw new IllegalArgumentException("invalid mode: "+mode);
		}
		
		// Falls back to 350 pixels when the mode has no stored value and never goes below 25, e.g.
		// a stored 10 becomes 25. If the location changes, the divider listener writes the clamped
		// value back under the same key.
		split.setDividerLocation(Math.max(25, Preferences.getInt("dividerLocation."+toolbar.getMode(), 350)));
	}
	
	public void persistSettings() {
		Rectangle bounds = getBounds();
		Preferences.putInt("win.x", bounds.x);
		Preferences.putInt("win.y", bounds.y);
		Preferences.putInt("win.width", bounds.width);
		Preferences.putInt("win.height", bounds.height);
		Preferences.putInt("mode", toolbar.getMode());
		try {
			// Any exception while reading the selected document's name leaves the stored lastDoc
			// as it was.
			Preferences.put("lastDoc", documentLibrary.getSelectedDocumentData().getFullName());
		} catch (Exception e) {}
		Preferences.flush();
	}
	public void restoreSettings() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
		// With nothing stored, the window defaults to the full screen at the origin.
		Rectangle bounds = new Rectangle(
			Preferences.getInt("win.x", 0),
			Preferences.getInt("win.y", 0),
			Preferences.getInt("win.width", screen.width),
			Preferences.getInt("win.height", screen.height)
		);
		
		// Each edge is clamped to the usable screen. With a 1920-pixel screen, no right inset,
		// x=300 and a stored width of 1800, the right edge 2100 passes 1920, so the width becomes
		// 1920-300-0=1620.
		if (bounds.x < 0 || bounds.x > screen.width) bounds.x = insets.left;
		if (bounds.y < 0 || bounds.y > screen.height) bounds.y = insets.top;
		if (bounds.width < 100 || bounds.x + bounds.width > screen.width - insets.right) bounds.width = screen.width - bounds.x - insets.right;
		if (bounds.height < 100 || bounds.y + bounds.height > screen.height - insets.bottom) bounds.height = screen.height - bounds.y - insets.bottom; 
		
		setBounds(bounds);
		
		// Goes through setMode, so the read-only override and the per-mode divider position also
		// apply on restore.
		setMode(Preferences.getInt("mode", 0));
		
		// Loading up the line thickness of the preferences
		java.util.prefs.Preferences FDprefs = java.util.prefs.Preferences.userNodeForPackage(com.wellarel.fastdraw.ProgramSettingsDialog.class);
		// Line thickness is kept in a separate preference node tied to the drawing package, with 4
		// as the default.
		Stencil.setLineThickness(FDprefs.getInt("line.thickness", 4));
	}
	
	public void exit() {
		persistSettings();
		Preferences.flush();
	    StatsManager.close();
	    // Settings are saved and statistics closed first because System.exit ends the JVM and
	    // nothing after it runs.
	    System.exit(0);
	}
	    
    public static void updateUI() {
    	// Refreshes every view from Data.data and repeats the per-mode work of setMode without
    	// switching cards.
    	getDocumentLibrary().setData(Data.data,false);
    	getTopicTree().rebuild();
    	getPrintPreviewEditor().refreshCombos();
    	switch(getToolbar().getMode()) {
			case 0: getTopicTree().setReportFilter(getPrintPreviewEditor().getReport()); break;
			case 1: 
				try {
			    getPrintPreviewEditor().rebuildPreview();
				} catch (Exception x) {new UnhandledExceptionHandler().uncaughtException(x);}
			break;
		}
		getToolbar().setMode(getToolbar().getMode());
		updateTitleBar();
		// The team logo is registered only when data is loaded.
		if (Data.data != null) ImageManager.register(Data.data.getString("myteam.logo"));
	}
	
	public void setPasswords() {
		// Read "topics:<password>" and "reports:<password>" lines from passwords.txt
		File file = new File("passwords.txt");
		// The file is looked up relative to the working directory; when it is missing, both
		// passwords stay null and no prompts appear.
		if (file.exists() == true) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(file.getName()));
				String str;
				
				while ((str = in.readLine()) != null) {
					// Splits on ':', so "topics:abc" sets topicsPassword to abc. A password
					// containing ':' keeps only the text before that colon, lines without a colon
					// are skipped, keys ignore case, and a later line overrides an earlier one.
					String[] array = str.split(":");
					if (array.length > 1) {
						if (array[0].equalsIgnoreCase("topics")) topicsPassword = array[1];
						else if (array[0].equalsIgnoreCase("reports")) reportsPassword = array[1];
					}
				}
				in.close();
			}
			catch (Exception e1) {}
		}
	}
	
	/** Determines if the topic library is accessible */
    public boolean canAccessTopicLibrary() {
    	return canAccessTopicLibrary(false);
    }
    
    /**
     * With no password the result is true. In silent mode a set password gives false without a
     * prompt; otherwise the user is prompted and the match ignores case.
     */
    public boolean canAccessTopicLibrary(boolean silent) {
    	boolean result = true;
    	
    	// If password is required check if it has been entered
		if (topicsPassword != null) {
			// Check if they are already showing it via passworded method
			if (!silent) {
				String password = JOptionPane.showInputDialog(getInstance(),
					"You must enter a password in order to access the Topic Library: ",
					"",
					JOptionPane.QUESTION_MESSAGE
				);
				// Then check if it is correct
				if (topicsPassword.equalsIgnoreCase(password) == true) {
					result = true;
				} else {	
					JOptionPane.showMessageDialog(null,"You entered an incorrect password.  Please contact your administrator for assistance.");
					result = false;
				}
			} else result = false;
		}
		return result;
	}
	
    /** Determines if the report dialog is accessible */
    public boolean canAccessReportDialog() {
    	// A read-only license denies access before any password prompt.
    	return (License.getInstance().isReadonly() ? false : canAccessReportDialog(false));
    }
    
	public boolean canAccessReportDialog(boolean silent) {
		boolean result = true;
		
		// If password is required check if it has been entered
		if (reportsPassword != null) {
			// Check if they are already showing it via passworded method
			if (!silent) {
				String password = JOptionPane.showInputDialog(getInstance(),
					"You must enter a password in order to access the Reports Dialog: ",
					"",
					JOptionPane.QUESTION_MESSAGE
				);
				// Then check if it is correct
				if (reportsPassword.equalsIgnoreCase(password) == true) {
					result = true;
				} else {	
					JOptionPane.showMessageDialog(null,"You entered an incorrect password.  Please contact your administrator for assistance.");
					result = false;
				}
			}
			else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Return the java.io.File object that is configured to be the backup location
	 * ("backup.location" preference), creating the directory if it does not exist.
	 */
	public File getBackupLocationFile() {
		File backupDir = new File(getBackupLocationStr());
		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}
		return backupDir;
	}
	
	/** See {@link #getBackupLocationFile()} */
	public String getBackupLocationStr() {
		String backupLocation = Preferences.get("backup.location", null);
		// A blank setting falls back to a localized subfolder of the default data folder, and that
		// path is saved so later calls return the same location.
		if (backupLocation == null || backupLocation.trim().length() == 0) {
			File backupDir = new File(Data.getDefaultDataFolder(), FastScoutStrings.getString("local.backup"));
			backupLocation = backupDir.getAbsolutePath();
			Preferences.put("backup.location", backupLocation);
		}
		return backupLocation;
	}
}

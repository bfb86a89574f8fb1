package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentManager;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.print.Report;
import com.wellarel.fastscout.print.ReportDialog;
import com.wellarel.fastscout.stats.Query;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The user interface used to edit the {@link TopicLibrary}
 * @see com.wellarel.fastscout.topics.TopicLibrary
 */
public class TopicLibraryDialog extends JDialog
	{
	/** The view of the user defined Topics */
	TopicLibrary library = new TopicLibrary();
	/** Closes this dialog */
	JButton closeButton = new JButton("Close");
	/** Creates a new Topic */
	JButton createButton = new JButton("Create New Topic...");
	/** Edit a Topic's Defaults */
	JButton defaultsButton = new JButton("Edit Topic Defaults...");
	/** Clone the selected Topic */
	JButton cloneButton = new JButton("Clone Topic...");
	/** Enables the game type override */
	JCheckBox gameTypeOverrideEnabled = new JCheckBox("Enabled");
	JCheckBox overridePreSeason = new JCheckBox("Pre-Season");
	JCheckBox overrideRegSeason = new JCheckBox("Regular Season");
	JCheckBox overridePostSeason = new JCheckBox("Post Season");
	/** Groups the game type override check boxes */
	JInsetPanel overrideBlock = new LeftSidePanel(0, new Object[]{gameTypeOverrideEnabled, 
																  new LeftSidePanel(0, new Object[]{overridePreSeason, overrideRegSeason, overridePostSeason}).setInsets(0, 15, 0, 0)}).
																			addBorder(BorderFactory.createTitledBorder("Game Type Override"));
	/**  Skins the pertinent dialog UI we want on the right side of the dialog... */
	JInsetPanel eastBar = new LeftSidePanel(0, 10, true, new Object[]{30, 
																	  createButton,
		                              								  defaultsButton,
		                              								  cloneButton,
		                              								  30,
		                              								  overrideBlock});
	/** Skins the pertinent dialog UI we want on the bottom of the dialog... */
	JInsetPanel southBar = new FlowPanel(1, new Object[]{10, 
													     closeButton});

	/**
	 * Create a dialog for editing topic Library
	 * @param owner				The parent frame
	 * @param checkEditReports	If true, then check on whether or not you want to edit reports
	 */
	public TopicLibraryDialog(JFrame owner, boolean checkEditReports){
		// The topic tree is rebuilt for the selected document before the library view is filled,
		// so the tree matches the current document.
		super(owner, "Topic Library", true);
		// Rebuild the topic tree for the selected document
		ApplicationFrame.getTopicTree().rebuild();
		ApplicationFrame.getTopicTree().setDocument(ApplicationFrame.getDocumentLibrary().getSelectedDocument());
		library.updateStructure();
		library.setPreferredSize(new Dimension(600, 500));

		// Handles the close button
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e){
				// The dialog is hidden first so the cleanup below runs behind the wait cursor and
				// any confirmation prompts.
				setVisible(false);
				ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Vector<Report> reports = Report.getReports();
				TopicTree topicTree = ApplicationFrame.getTopicTree();
				Iterator<TopicNode> iter = topicTree.topicsIterator();
				while (iter.hasNext())
					{
					TopicNode topic = iter.next();
					// Each topic that is now invisible is removed from every report that uses it,
					// but only after the user agrees once for that topic.
					if (!topic.getTopic().isVisible())
						{
						boolean checked = false;
						for (Report rep : reports)
							{
							if (rep.containsTopic(topic.getElement().getTopic().getName()) == false)
								continue;

							// If they disabled a topic and it is in a report... notify them that they will not be able to 
							// edit it and possibly ask them if they want to remove it.
							if (checked == false)
								{
								String message = "<html>You disabled topic "+topic.getElement().getLabel()+" which is used in one or more reports. " +
												 "You will not be able to edit this topic.<br><br>Would you like to remove it from the reports?";
								if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), message, Commons.getAppName(), JOptionPane.YES_NO_OPTION))
									break;
								}
							rep.removeTopic(topic.getElement().getTopic().getName());
							rep.store();
							checked = true;
							}
	
						// Remove this topic from the topic tree, since it was disabled
						iter.remove();
						}
					}
	
				// Add any recently enabled topics to the tree that are enabled but not listed in tree
				boolean added = false;
				// Topics that are enabled but have no node in the tree were just created or
				// re-enabled, and each is set up in every existing document.
				Iterator<Topic> topics = Topic.allTopicsIterator(false);
				while(topics.hasNext()){
					Topic topic = topics.next();
					if (topicTree.getTopicNode(topic.getUuid()) == null){
						added = true;
						addTopicToAllDocuments(topic);
						}
					}
				
				// Store whether or not their game type preference is checked
				String gto = "";
				if (overridePreSeason.isSelected())
					gto += ",Pre-Season";
				if (overrideRegSeason.isSelected())
					gto += ",Regular Season";
				if (overridePostSeason.isSelected())
					gto += ",Post Season";
				// This drops the leading comma; an empty string is left as is.
				if (gto.length() > 0)
					gto = gto.substring(1);
				// With no game type checked, the override is stored as disabled even if Enabled is
				// ticked.
				Query.setGameTypeOverride(gto, gto.length() > 0 ? gameTypeOverrideEnabled.isSelected() : false);

				// Store size and position
				Rectangle bounds = getBounds();
				Preferences.putInt("topic.win.x", bounds.x);
				Preferences.putInt("topic.win.y", bounds.y);
				Preferences.putInt("topic.win.width", bounds.width);
				Preferences.putInt("topic.win.height", bounds.height);
				
				library.saveSortedColumns();

				// Reset the topic tree and tell them they may have to go define their reports
				topicTree.rebuild();
				topicTree.storeTree();
				ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());

				// Reports never pick up new topics on their own. When checkEditReports is true,
				// the user is offered the report editor only if access is allowed; otherwise no
				// message is shown at all.
				if (added)
					{
					String message = "<html>The topic(s) you added or re-enabled will not appear in any reports until manually added.";
					if (checkEditReports)
						{
						if (ApplicationFrame.getInstance().canAccessReportDialog(true))
							{
							message += "<br><br>Would you like to go to the Reports editor now?";
							if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), message, Commons.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
								new ReportDialog(ApplicationFrame.getInstance());
							}
						}
					else
						JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), message, Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					}

				// Disposal of window here
				dispose();
				}});

		// Handles the create new topic button
		createButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Sort columns are saved before the modal child dialog opens, so the view keeps
				// its order when it refreshes.
				library.saveSortedColumns();
				NewTopicDialog dlg = Commons.getDialog(NewTopicDialog.class, TopicLibraryDialog.this);
				if (dlg.getNewTopic() != null)
					library.updateView(dlg.getNewTopic());
				}});

		// Handles the edit topic defaults button
		defaultsButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DataTree topic = library.getSelectedTopic();
				if (topic != null)
					{
					// This call blocks until the user closes the modal defaults dialog, so the
					// refresh on the next line sees any stored changes.
					new TopicDefaultsDialog(TopicLibraryDialog.this, topic.getName());
					library.updateView();
					}
				}});

		// Handles the clone topic button
		cloneButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DataTree topic = library.getSelectedTopic();
				if (topic != null)
					{
					DataTree clone = CloneTopicDialog.cloneTopic(TopicLibraryDialog.this, topic);
					if (clone != null)
						{
						library.updateView(clone);
						}
					}
				}});

		// Handles the gameTypeOverride
		gameTypeOverrideEnabled.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
				{
				overridePreSeason.setEnabled(gameTypeOverrideEnabled.isSelected());
				overrideRegSeason.setEnabled(gameTypeOverrideEnabled.isSelected());
				overridePostSeason.setEnabled(gameTypeOverrideEnabled.isSelected());
				}});
		// The three game type boxes follow the Enabled box. They start filled from the stored
		// override string by substring match.
		gameTypeOverrideEnabled.setToolTipText("<html>While checked, all stats loaded or updated will ignore their specified <br>Game Type, instead using the Game Type(s) listed here.");
		String gto = Query.getGameTypeOverride();
		overridePreSeason.setSelected(gto.contains("Pre-Season"));
		overrideRegSeason.setSelected(gto.contains("Regular Season"));
		overridePostSeason.setSelected(gto.contains("Post Season"));
		boolean hasGto = Query.hasGameTypeOverride();
		gameTypeOverrideEnabled.setSelected(hasGto);
		overridePreSeason.setEnabled(hasGto);
		overrideRegSeason.setEnabled(hasGto);
		overridePostSeason.setEnabled(hasGto);

		// Closing the window runs the same path as Close, so removals, preferences and tree
		// storage always happen.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				closeButton.doClick();
				}});

		// Provide a description the user
		JLabel helpLabel = new JLabel("<html><b>Topics:</b> are the different sub-sections of your scouting report, which can be customized. You may have as many Topics as you want." +
									  "<br><br><b>Topic Types:</b> can be a Textbox, List, Bullet Points, Table, or Personnel Section." +
									  "<br><br><b>Topic Library:</b> is a pre-built library of topics, providing you with a wide-ranging variety of choices, making your setup easier." +
								 	  "<br><br><b>Topic Defaults:</b> allows you to customize each topic with specific stat variables.");
		helpLabel.setFont(ApplicationFrame.getInstance().getFont().deriveFont(Font.PLAIN));
		JTitledPanel libraryPanel = new JTitledPanel(getTitle(), new BorderLayout(10, 10));
		libraryPanel.add(helpLabel, BorderLayout.NORTH);
		libraryPanel.add(library, BorderLayout.CENTER);
		libraryPanel.setInset(10);

		// Now decide if the cloning button is visible
		cloneButton.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
		/** Skins the pertinent dialog UI we want in the dialog... */
		JPanel main = new BorderPanel(10, 10, new Component[]{libraryPanel,
		                                        			   null, 
		                                        			   null, 
		                                        			   southBar, 
		                                        			   eastBar});
		
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		main.setBackground(Color.white);
		main.setOpaque(true);
		getContentPane().add(main, BorderLayout.CENTER);

		// The last saved bounds are restored, falling back to 100,100 with a size of 700x600.
		Rectangle bounds = new Rectangle(Preferences.getInt("topic.win.x", 100), 
									     Preferences.getInt("topic.win.y", 100),
									     Preferences.getInt("topic.win.width", 700),
									     Preferences.getInt("topic.win.height", 600));
		setBounds(bounds);
		validate();
		setVisible(true);
		}

	/**
	 * Add a Topic to all existing documents
	 * @param topic	A newly created or enabled Topic to be added to reports that currently exist
	 */
	private void addTopicToAllDocuments(final Topic topic)
		{
		// The topic is set up inside a progress window. Each document adds 100 to the maximum, so
		// 3 documents give 300.
		new ProgressWindow("Setting up " + topic.getName() + " - please wait...", false, new ProgressWindow.Task(){
			public void run(ProgressWindow.Status progress) throws Exception{
				// Create an instance of this element
				DocumentManager documentManager = Commons.getInstance(DocumentManager.class);
				progress.setMax(documentManager.size() * 100);
				Element element = Element.newInstance(topic.getUuid());
				int count = 0;
				for (final Document doc : documentManager){
					// Only a topic with no data in a document is initialized. Its entries are then
					// stamped with the document's creation time.
					DataTree topicData = doc.getTopic(topic);
					// A newly added topic has no data yet, so generate its default state
					if (topicData.size() == 0){
						element.initializeInstance(topicData, doc, progress);
						topicData.markAllToTimestamp(doc.getCreationDate().getTime());
						}
					// Personnel elements build their editor and child editors, then store them back to the data
					if (element instanceof PersonnelElement){
						// Child progress fills that document's 100 slot. For example, with 4
						// children in the third document, child 2 gives 200 + 50 = 250.
						final int base = count * 100;
						final PersonnelElement pe = (PersonnelElement )element;
						// Editor work runs on the event thread, and invokeAndWait keeps each step
						// in order with this worker loop.
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run(){
								pe.initEditor(doc, topicData);
								}});

						for(int i = 0; i < pe.getChildCount(); i++){
							final int childIndex = i;
							SwingUtilities.invokeAndWait(new Runnable(){
								public void run(){
									pe.getChildEditor(childIndex);
									progress.setCurrent(base + Math.round(childIndex * 100f / pe.getChildCount()));
									}});
							}

						// Store the changes in the editor to the data tree now
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run(){
								pe.storeEditor(topicData);
								}});
						}
					// Progress moves to the end of this document's slot whether or not it held a
					// personnel element.
					progress.setCurrent(++count * 100);
					}
				}});	
		}

	}

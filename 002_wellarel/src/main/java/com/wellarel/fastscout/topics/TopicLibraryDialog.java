/*
 * Runs a modal dialog over the topic library where the user creates, clones, edits defaults of and
 * deactivates topics, and sets the game-type and traded-player stat overrides. The constructor
 * rebuilds the shared topic tree, wires the button listeners, seeds the override checkboxes from
 * DefaultStatProcessor, restores the window bounds from Preferences, and then blocks in
 * setVisible(true). Every way of closing goes through the Close button's handler, which also runs
 * on the window close. That handler drops hidden topics from the tree, pushes the checkbox state
 * to DefaultStatProcessor, saves bounds and column sorting, and rebuilds and stores the tree. It
 * then tells the user about topics that have no tree node yet.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.print.Report;
import com.wellarel.fastscout.print.ReportDialog;
import com.wellarel.fastscout.stats.DefaultStatProcessor;
import com.wellarel.frontoffice.topics.NewTopicDialogFFO;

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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class TopicLibraryDialog extends JDialog {
	/**
	 * Topic table shown in the centre; the handlers ask it for the selection and call updateView
	 * after edits so it reflects new or changed topics.
	 */
	TopicLibrary library = new TopicLibrary();
	JButton closeButton = new JButton("Close");
	JButton createButton = new JButton("Create New Topic...");
	JButton defaultsButton = new JButton("Edit Topic Defaults...");
	JButton cloneButton = new JButton("Clone Topic...");
	/**
	 * Gates the three season boxes below; neither it nor they change any stat setting until the
	 * dialog is closed.
	 */
	JCheckBox gameTypeOverrideEnabled = new JCheckBox("Enabled");
	JCheckBox overridePreSeason = new JCheckBox("Pre-Season");
	JCheckBox overrideRegSeason = new JCheckBox("Regular Season");
	JCheckBox overridePostSeason = new JCheckBox("Post Season");
	JCheckBox overrideTradedPlayerStats = new JCheckBox("Current Team Stats Only");
	JButton deactivateUnusedTopicsButton = new JButton("Deactivate Unused Topics...");

	/**
	 * The season boxes sit in a nested panel so they appear as sub-options under the Enabled box.
	 */
	JInsetPanel overrideBlock = new LeftSidePanel(new Object[] {
		0,
		gameTypeOverrideEnabled,
		new LeftSidePanel(new Object[] {
			0,
			overridePreSeason,
			overrideRegSeason,
			overridePostSeason
		}).setInsets(0,15,0,0)
	}).addBorder(BorderFactory.createTitledBorder("Game Type Override"));
	
	/**
	 * Right-hand column: the topic action buttons, then the override block and traded-player box,
	 * then the deactivate button, with spacing entries interpreted by LeftSidePanel.
	 */
	JInsetPanel eastBar = (JInsetPanel) new LeftSidePanel(new Object[] {
		0,
		10,
		true,
		30,
		createButton,
		defaultsButton,
		cloneButton,
		30,
		overrideBlock,
		10,
		overrideTradedPlayerStats,
		30,
		deactivateUnusedTopicsButton
	});
	JInsetPanel southBar = new FlowPanel(new Object[] {
		1,
		10,
		closeButton
	});

	/**
	 * checkEditReports only matters on close when new topics were found: true offers to open the
	 * Reports editor, and false shows a plain notice instead.
	 */
	public TopicLibraryDialog(JFrame owner, final boolean checkEditReports) {
		super(owner, "Topic Library", true);

		MainApp.getInstance().recordEvent("TopicLibrary");

		// The tree is rebuilt and rebound to the current document before the library reads its
		// structure, so the table lists the tree as it is now.
		ApplicationFrame.getTopicTree().rebuild();
		ApplicationFrame.getTopicTree().setDocument(MainApp.getCurrentDocument());
		library.updateStructure();

		library.setPreferredSize(new Dimension(600, 500));

		// Deactivation only hides topics and repaints the table; their tree nodes are removed
		// later by the Close handler.
		deactivateUnusedTopicsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Vector<Report> reports = Report.getReports();
				TopicTree topicTree = ApplicationFrame.getTopicTree();
				List<String> unusedTopicsNames = new ArrayList<String>();
				List<Topic> unusedTopics = new ArrayList<Topic>();
				// First pass takes visible topics in the tree that no report references by uuid;
				// one match in any report is enough to keep a topic.
				Iterator<TopicNode> iter = topicTree.topicsIterator();
				while (iter.hasNext()) {
					TopicNode topicNode = iter.next();
					Topic topic = topicNode.getTopic();
					if (topic.isVisible()) {
						boolean bFoundIt = false;
						for (Report rep : reports) {
							if (rep.containsTopic(topic.getUuid())) {
								bFoundIt = true;
								break;
							}
						}
						if (! bFoundIt) {
							assert topic.getConfigurationName() == topicNode.getElement().getLabel();
							unusedTopicsNames.add(topic.getConfigurationName());
							unusedTopics.add(topic);
						}
					}
				}
				// Second pass adds topics known to Topic but with no node in the tree, so they are
				// hidden as well.
				Iterator<Topic> topics = Topic.allTopicsIterator(false);
				while (topics.hasNext()) {
					Topic topic = topics.next();
					TopicNode topicNode = topicTree.getTopicNode(topic.getUuid());
					if (topicNode == null) {
						unusedTopicsNames.add(topic.getConfigurationName());
						unusedTopics.add(topic);
					}
				}
				
				if (unusedTopics.size() > 0) {
					// The list only displays names; answering Yes hides every listed topic,
					// whatever row is selected.
					JList list = new JList(unusedTopicsNames.toArray());
					list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					int reply = JOptionPane.showConfirmDialog(TopicLibraryDialog.this, new LeftSidePanel(new Object[] {
						0,
						5,
						true,
						"Deactivate all topics that are not used in any report?",
						new JScrollPane(list)
					}), "Unused Topics", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
					// Closing the prompt or choosing No changes nothing.
					if (reply == JOptionPane.YES_OPTION) {
						for (Topic topic : unusedTopics) {
							topic.setVisible(false);
						}
						library.updateUI();
					}
				} else {
					JOptionPane.showMessageDialog(TopicLibraryDialog.this, "No unused topics found.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		// The dialog is hidden first, and the remaining work runs under a wait cursor on the main
		// frame.
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				
				ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Vector<Report> reports = Report.getReports();
				TopicTree topicTree = ApplicationFrame.getTopicTree();
				// For each hidden topic, reports are matched by topic name. The first match
				// prompts once: No breaks out and leaves every report unchanged, while Yes removes
				// the topic from that report and each later matching one, storing each. Either way
				// the node is removed.
				Iterator<TopicNode> iter = topicTree.topicsIterator();
				while (iter.hasNext()) {
					TopicNode topic = iter.next();
					if (! topic.getTopic().isVisible()) {
						boolean checked = false;
						for (Report rep : reports) {
							if (! rep.containsTopic(topic.getElement().getTopic().getName())) {
								continue;
							}
							if (! checked) {
								if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "<html>You disabled topic " + topic.getElement().getLabel() + " which is used in one or more reports. You will not be able to edit this topic.<br><br>Would you like to remove it from the reports?", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
									break;
								}
							}
							// Set after the first accepted prompt so later reports are updated
							// without asking again.
							checked = true;
							rep.removeTopic(topic.getElement().getTopic().getName());
							rep.store();
						}
						iter.remove();
					}
				}
				
				// True when any topic from allTopicsIterator(false) still has no node after the
				// removals; the message calls these added or re-enabled.
				boolean added = false;
				Iterator<Topic> topics = Topic.allTopicsIterator(false);
				while (topics.hasNext()) {
					Topic topic = topics.next();
					if (topicTree.getTopicNode(topic.getUuid()) == null) {
						added = true;
					}
				}
				
				// Builds a comma list and strips the leading comma: Pre-Season and Post Season
				// checked gives ",Pre-Season,Post Season" and then "Pre-Season,Post Season";
				// nothing checked stays "".
				String gto = "";
				if (overridePreSeason.isSelected()) { gto += ",Pre-Season"; }
				if (overrideRegSeason.isSelected()) { gto += ",Regular Season"; }
				if (overridePostSeason.isSelected()) { gto += ",Post Season"; }
				if (gto.length() > 0) { gto = gto.substring(1); }
				
				// The override is active only with at least one season checked and Enabled ticked;
				// Enabled with no seasons is stored as off.
				DefaultStatProcessor.setGameTypeOverride(gto, gto.length() > 0 && gameTypeOverrideEnabled.isSelected());
				DefaultStatProcessor.setTradedPlayerOverride(overrideTradedPlayerStats.isSelected());
				
				// Saved under the same keys the constructor reads back, so the dialog reopens
				// where it was closed.
				Rectangle bounds = getBounds();
				Preferences.putInt("topic.win.x", bounds.x);
				Preferences.putInt("topic.win.y", bounds.y);
				Preferences.putInt("topic.win.width", bounds.width);
				Preferences.putInt("topic.win.height", bounds.height);
				
				library.saveSortedColumns();

				// Rebuilt after the removals so the tree matches the topics, rebound to the
				// document, then persisted.
				topicTree.rebuild();
				ApplicationFrame.getTopicTree().setDocument(MainApp.getCurrentDocument());
				topicTree.storeTree();
				ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());
				
				if (added) {
					String message = "<html>The topic(s) you added or re-enabled will not appear in any reports until manually added.";
					// When checkEditReports is true and the report dialog cannot be accessed, no
					// message is shown at all.
					if (checkEditReports) {
						if (ApplicationFrame.getInstance().canAccessReportDialog(true)) {
							message += "<br><br>Would you like to go to the Reports editor now?";
							if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), message, Commons.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE)) {
								new ReportDialog(ApplicationFrame.getInstance(), MainApp.getCurrentDocument(), MainApp.getInstance().getReportManager());
							}
						}
					} else {
						JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), message, Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					}
				}
				
				// Disposing ends the modal loop, so the constructor's setVisible(true) returns.
				dispose();
			}
		});

		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Column sorting is saved before the child dialog opens; a null new topic means
				// nothing was created, and the view is left as is.
				library.saveSortedColumns();
				// The front office's own dialog is picked here, not bound in its module, so it is made in
				// getDialog's child injector, which gives it this dialog as owner.
				Class<? extends NewTopicDialog> type = Commons.getProduct() == Product.FASTFRONTOFFICE ? NewTopicDialogFFO.class : NewTopicDialog.class;
				NewTopicDialog dlg = (NewTopicDialog) Commons.getDialog(type, TopicLibraryDialog.this);
				if (dlg.getNewTopic() != null) {
					library.updateView(dlg.getNewTopic());
				}
			}
		});

		defaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Without a selection, the defaults and clone buttons do nothing.
				Topic topic = library.getSelectedTopic();
				if (topic != null) {
					new TopicDefaultsDialog(TopicLibraryDialog.this, topic.getUuid());
					library.updateView();
				}
			}
		});

		cloneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Topic topic = library.getSelectedTopic();
				if (topic != null) {
					Topic clone = CloneTopicDialog.cloneTopic(TopicLibraryDialog.this, topic);
					if (clone != null) {
						library.updateView(clone);
					}
				}
			}
		});
		
		// Only toggles whether the season boxes can be changed; their checked state is kept.
		gameTypeOverrideEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				overridePreSeason.setEnabled(gameTypeOverrideEnabled.isSelected());
				overrideRegSeason.setEnabled(gameTypeOverrideEnabled.isSelected());
				overridePostSeason.setEnabled(gameTypeOverrideEnabled.isSelected());
			}
		});
		gameTypeOverrideEnabled.setToolTipText("<html>While checked, all stats loaded or updated will ignore their specified <br>Game Type, instead using the Game Type(s) listed here.");
		// Seeds the season boxes by substring match on the stored override string; they start
		// disabled unless an override is active.
		String gto = DefaultStatProcessor.getGameTypeOverride();
		overridePreSeason.setSelected(gto.contains("Pre-Season"));
		overrideRegSeason.setSelected(gto.contains("Regular Season"));
		overridePostSeason.setSelected(gto.contains("Post Season"));
		boolean hasGto = DefaultStatProcessor.hasGameTypeOverride();
		gameTypeOverrideEnabled.setSelected(hasGto);
		overridePreSeason.setEnabled(hasGto);
		overrideRegSeason.setEnabled(hasGto);
		overridePostSeason.setEnabled(hasGto);
		
		overrideTradedPlayerStats.setSelected(DefaultStatProcessor.hasTradedPlayerOverride());
		overrideTradedPlayerStats.setToolTipText("<html>While checked, all Player stats loaded will be for the Player's current team only.");
		
		// Closing the window is routed through closeButton.doClick so it runs the same
		// save-and-clean-up path as Close.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeButton.doClick();
			}
		});

		JLabel helpLabel = new JLabel(
			"<html>" +
			"<b>Topics:</b> are the different sub-sections of your scouting report, which can be customized. You may have as many Topics as you want.<br>" +
			"<br>" +
			"<b>Topic Types:</b> can be a Textbox, List, Bullet Points, Table, or Personnel Section.<br>" +
			"<br>" +
			"<b>Topic Library:</b> is a pre-built library of topics, providing you with a wide-ranging variety of choices, making your setup easier.<br>" +
			"<br>" +
			"<b>Topic Defaults:</b> allows you to customize each topic with specific stat variables."
		);
		helpLabel.setFont(ApplicationFrame.getInstance().getFont().deriveFont(Font.PLAIN));
		JTitledPanel libraryPanel = new JTitledPanel(getTitle(), new BorderLayout(10, 10));
		libraryPanel.add(helpLabel, BorderLayout.NORTH);
		libraryPanel.add(library, BorderLayout.CENTER);
		libraryPanel.setInset(10);
		
		// Cloning is offered only from the BASIC product level up; below that the button is
		// hidden.
		cloneButton.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));

		JPanel main = new BorderPanel(10, 10, new Component [] { libraryPanel, null, null, southBar, eastBar });
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		main.setBackground(Color.white);
		main.setOpaque(true);

		getContentPane().add(main, BorderLayout.CENTER);

		// Defaults of 100,100 and 700x600 apply until the Close handler has saved bounds.
		Rectangle bounds = new Rectangle(
			Preferences.getInt("topic.win.x", 100),
			Preferences.getInt("topic.win.y", 100),
			Preferences.getInt("topic.win.width", 700),
			Preferences.getInt("topic.win.height", 600)
		);

		setBounds(bounds);
		validate();
		// The dialog is modal, so this call blocks until the Close handler disposes it.
		setVisible(true);
	}
}

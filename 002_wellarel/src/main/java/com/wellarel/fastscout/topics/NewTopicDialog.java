/*
 * Modal dialog that collects a name, a category and an element type, then creates and sets up a
 * new topic. The constructor builds the whole layout and ends by showing the dialog, so it returns
 * only after the dialog is hidden; the caller then reads getNewTopic. Categories come from the
 * category nodes of the topic tree plus those of stored topics, and the user may add more. OK
 * checks the three inputs, builds an element of the chosen class through reflection, lets it
 * create the topic, refreshes an owning library dialog, stores the element's configuration and
 * defaults and opens the defaults dialog.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.BoxScoreElement;
import com.wellarel.fastscout.elements.CompetitionTableElement;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.elements.ListElement;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.elements.PlayCallElement;
import com.wellarel.fastscout.elements.PlaybookElement;
import com.wellarel.fastscout.elements.PlayerTableElement;
import com.wellarel.fastscout.elements.PlaysElement;
import com.wellarel.fastscout.elements.TableElement;
import com.wellarel.fastscout.elements.TextElement;
import com.wellarel.fastscout.images.Images;
import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 *	A dialog box that allows the user to select an element class
 *	and create a new topic using that class.
 */
public class NewTopicDialog extends JDialog
{
	/**
	 * Radio button that carries an element class plus the description and icon shown in the
	 * preview label, so the OK handler can read the chosen class from selectedElement.
	 */
	protected class ElementRadioButton extends JRadioButton
	{
		Class type;
		String name;
		String description;
		Icon icon;

		public ElementRadioButton(Class type, String name, String description, Icon icon)
		{
			super(name, false);
			this.type = type;
			this.name = name;
			this.description = description;
			this.icon = icon;
			setOpaque(false);
			// Field initializers run before the constructor body, so elementGroup already exists
			// when the constructor creates these buttons; joining it allows only one type to be
			// selected at a time.
			elementGroup.add(this);
			addItemListener(new ItemListener()
								{
									@Override
									public void itemStateChanged(ItemEvent e)
									{
										// Switching types also fires DESELECTED on the old button;
										// ignoring it keeps selectedElement on the newest choice.
										if (e.getStateChange() == ItemEvent.SELECTED)
										{
											selectedElement = ElementRadioButton.this;
											elementLabel.setText(selectedElement.description);
											elementLabel.setIcon(selectedElement.icon);
										}
									}
								});
		}

	}

	JLabel elementLabel = new JLabel();
	ButtonGroup elementGroup = new ButtonGroup();
	/**
	 * Stays null until the user picks a type, which the OK handler checks.
	 */
	ElementRadioButton selectedElement = null;
	JTextField nameField = new JTextField(30);
	/**
	 * Replaced in the constructor by a combo box backed by the categories vector.
	 */
	JComboBox categoryField = new JComboBox();
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	/**
	 * Set only when OK succeeds, so it stays null after Cancel or a failure.
	 */
	private Topic newTopic;

	/**
	 *	Create the dialog and cause it to appear.
	 *
	 */
	@Inject
	public NewTopicDialog(final JDialog owner)
	{
		super(owner, "Create New Topic", true);

		elementLabel.setHorizontalTextPosition(JLabel.CENTER);
		elementLabel.setVerticalTextPosition(JLabel.BOTTOM);
		elementLabel.setIconTextGap(10);

		// Final because the Add handler appends to this same vector later and rebuilds the combo
		// model from it.
		final Vector<String> categories = new Vector<String>();
		for (Node cat : ApplicationFrame.getTopicTree().getDocumentNode())
		{
			if (cat instanceof CategoryNode)
			{
				String cname = ((CategoryNode)cat).getLabel();
				categories.add(cname);
			}
		}
		// Adds categories of stored topics that the tree lacks; the contains check keeps a name
		// from appearing twice.
		for (Topic topic : MainApp.getInstance().getTopicsManager())
		{
			String cname = topic.getCategory();
			if (cname != null && !categories.contains(cname))
			{
				categories.add(cname);
			}
		}
		// Natural String order is case-sensitive, so "Zebra" sorts before "apple".
		Collections.sort(categories);

		categoryField = new JComboBox(categories);
		// No category is preselected, so the OK check makes the user choose one.
		categoryField.setSelectedIndex(-1);

		JButton newCategory = new JButton(new AbstractAction("Add...")
							{
								@Override
								public void actionPerformed(ActionEvent e)
								{
									String cat = (String)JOptionPane.showInputDialog(NewTopicDialog.this,
										"Please enter the new category name:",
										"New Category",
										JOptionPane.QUESTION_MESSAGE,
										null,
										null,
										"");
									// Null means the input dialog was cancelled and an empty name
									// is ignored; a name already in the list is not checked and is
									// added again.
									if (cat != null && !cat.equals(""))
									{
										categories.add(cat);
										Collections.sort(categories);
										// A new model over the re-sorted vector shows the updated
										// order, and the new category is then selected.
										categoryField.setModel(new DefaultComboBoxModel(categories));
										categoryField.setSelectedItem(cat);
										categoryField.revalidate();
									}
								}
							});

		// Layout the panel
		String docType = Commons.getConfigValue("Document");
		JInsetPanel northPanel = new LeftSidePanel(0,
							 		"1. Please enter a name for the new Topic:",
							 		nameField);
		JInsetPanel southPanel = new FlowPanel(1,10,10,okButton, cancelButton);
		// The order of these components is their top-to-bottom order in the dialog.
		JInsetPanel westPanel = new LeftSidePanel(0, 5, false,
									"2. Please select a category:",
									new FlowPanel(0, 10, 10, categoryField, newCategory),
									"3. Please select the type of topic:",
									new ElementRadioButton(TextElement.class, "Text", "<html>A text editor for one or more<br>paragraphs of text."
																, Images.getImageIcon("text_box_256.png")),										
									new ElementRadioButton(ListElement.class, "List", "<html>A Numbered or Bulleted List."
																, Images.getImageIcon("numbering_256.png")),	
									new ElementRadioButton(TableElement.class, "Table", "<html>A table with any number of rows and columns,<br>and optional header row and column."
																, Images.getImageIcon("view_gridlines_256.png")),
									new ElementRadioButton(PlayerTableElement.class, "Player Table", "<html>A table that displays player stats, one row per player."
																, Images.getImageIcon("player_table_256.png")),
									createRecentGamesChoice(),
									createBoxScoreChoice(),
									createPlayCallsChoice(),
									createPersonnelChoice(),
									createPlaysChoice(docType),
									createPlaybookChoice(docType)
									);
		JTitledPanel titled = new JTitledPanel("Create A New Topic", new BorderLayout(10,10));
		titled.add(northPanel, BorderLayout.NORTH);
		titled.add(elementLabel, BorderLayout.EAST);
		titled.add(westPanel, BorderLayout.WEST);
		JInsetPanel main = new BorderPanel(10,10,
									titled,		// Center
									null,		// North
									null,		// East
									southPanel);// South
		main.setBackground(Color.white);
		main.setOpaque(true);
		main.setInsets(10);
		getContentPane().add(main, BorderLayout.CENTER);
		nameField.requestFocus();

		// Set up event handlers
		okButton.addActionListener(new ActionListener()
									{
										@Override
										public void actionPerformed(ActionEvent e)
										{
											try
											{
												// Name, category and type are checked in that order;
												// each failure warns and returns, leaving the dialog
												// open. Only an empty name is rejected, so a name of
												// spaces passes.
												if (nameField.getText().length() == 0)
												{
													JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
														"Please enter a name for the new Topic.",
														Commons.getAppName(),
														JOptionPane.WARNING_MESSAGE);
													nameField.requestFocus();
													return;
												}
												if (categoryField.getSelectedIndex() == -1)
												{
													JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
														"Please select a category for the new Topic.",
														Commons.getAppName(),
														JOptionPane.WARNING_MESSAGE);
													categoryField.requestFocus();
													return;
												}
												if (selectedElement == null)
												{
													JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
														"Please select a topic type.",
														Commons.getAppName(),
														JOptionPane.WARNING_MESSAGE);
													return;
												}
												// Create the element object
												Element element = (Element)selectedElement.type
															.getConstructor(new Class[]{DataTree.class, Document.class})
															.newInstance(new Object[]{new DataTree(), null});
												// Ask the element object to create a new Topic
												// with the information the user supplied.
												newTopic = element.createNewTopic(nameField.getText(),
																				(String)categoryField.getSelectedItem());
												// Update the tree
												if (owner instanceof TopicLibraryDialog)
												{
													TopicLibraryDialog d = (TopicLibraryDialog)owner;
													d.library.updateStructure();
													d.library.setSelectedTopic(newTopic);
												}
												// End this dialog box now
												setVisible(false);
												// A fresh element is looked up by the new topic's
												// uuid, and its configuration is stored before its
												// defaults.
												Element newElement = Element.newInstance(newTopic.getUuid());
												newElement.initAndStoreConfiguration(newElement.getConfiguration());
												newElement.initAndStoreDefaults(newElement.getDefaults());
												// Activate the element's defaults editor
												new TopicDefaultsDialog(owner, newTopic.getUuid());
											}
											catch (Exception x)
											{
												// Any failure, including a topic left null by
												// createNewTopic, is passed to the handler; if it
												// happens before setVisible(false), the dialog stays
												// open.
												new UnhandledExceptionHandler().uncaughtException(x);
											}
										}
									});

		cancelButton.addActionListener(new ActionListener()
									{
										@Override
										public void actionPerformed(ActionEvent e)
										{
											setVisible(false);
										}
									});

		// Final configuring steps
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(700,600);
		validate();
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centers the dialog on its screen: a 1920x1080 screen at (0,0) with this 700x600 dialog
		// gives x = (1920-700)/2 = 610 and y = (1080-600)/2 = 240.
		setLocation(screen.x + (screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2);
		// Because the dialog is modal, this call blocks until OK or Cancel hides it.
		setVisible(true);
	}
	/**
	 * The configured document type is appended to the description; a null value would be shown as
	 * the text "null".
	 */
	protected ElementRadioButton createPlaybookChoice(String docType)
	{
		return new ElementRadioButton(PlaybookElement.class, "FastDraw Playbook", "<html>Select entire FastDraw Playbooks<br>to be included in a "
																					+ docType + ".",
																				Images.getImageIcon("thesaurus_a_256.png"));
	}
	protected ElementRadioButton createPlaysChoice(String docType)
	{
		return new ElementRadioButton(PlaysElement.class, "FastDraw Plays", "<html>Select any FastDraw plays<br>to be included in a " + docType + "."
																						,
																				Images.getImageIcon("drawing_256.png"));
	}
	protected ElementRadioButton createPlayCallsChoice()
	{
		ElementRadioButton button = new ElementRadioButton(PlayCallElement.class, "FastDraw Play Calls", "<html>A table of information from FastDraw plays",
														Images.getImageIcon("clipboard_256.png"));
		// Shown only at BASIC product level or above; a hidden button still belongs to the group
		// but cannot be clicked.
		button.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
		return button;
	}
	protected ElementRadioButton createBoxScoreChoice()
	{
		ElementRadioButton button = new ElementRadioButton(BoxScoreElement.class, "Box Score", "<html>A box score summerizing the opponent's performance",
														Images.getImageIcon("view_gridlines_256.png"));
		button.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
		return button;
	}
	protected ElementRadioButton createRecentGamesChoice()
	{
		ElementRadioButton button = new ElementRadioButton(CompetitionTableElement.class, "Recent Games", "<html>A table that displays game stats for the opponent's<br> most recent games, one row per game.",
														Images.getImageIcon("RecentGames_256.png"));
		button.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
		return button;
	}
	protected ElementRadioButton createPersonnelChoice()
	{
		// Unlike the stats choices, this button is shown at every license level.
		return new ElementRadioButton(PersonnelElement.class, "Personnel", "<html>Data for each player on a team.",
												Images.getImageIcon("user_group_256.png"));
	}



	/**
	 * Null unless OK completed, so callers must check it after the constructor returns.
	 */
	public Topic getNewTopic()
	{
		return newTopic;
	}

}

/*
 * Builds and shows a modal dialog that collects three things for a new topic: a name, a category
 * from a sorted combo box, and an element type from a group of radio buttons. The categories are
 * gathered from the topic tree and the stored topic data. Each ElementRadioButton pushes its
 * description and icon into a shared preview label and records itself as the selection. When Ok
 * passes validation, the chosen element class is built by reflection and asked to create the
 * topic. That topic's configuration and defaults are then initialised, and a TopicDefaultsDialog
 * is opened. Because the dialog is modal, the constructor returns only after the dialog is hidden,
 * so callers then read getNewTopic.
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
import com.wellarel.fastscout.Data;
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
import java.lang.reflect.Constructor;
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
import javax.swing.SwingConstants;

public class NewTopicDialog extends JDialog
{
    
    /**
     * Preview shown on the east side of the layout; it gets its text and icon from whichever radio
     * button was selected last, with the text centred below the icon.
     */
    JLabel elementLabel = new JLabel();
    
    /**
     * A radio button that carries the element class to instantiate and a preview description and
     * icon; each one joins the outer elementGroup, so only one type can be selected at a time.
     */
    protected class ElementRadioButton extends JRadioButton {
        
        /**
         * Must have a public constructor that takes a single DataTree, because the Ok handler
         * looks it up with getConstructor(DataTree.class).
         */
        Class type;
        
        String name;
        
        String description;
        
        Icon icon;
        
        public ElementRadioButton(Class type, String name, String description, Icon icon) {
            super(name, false);
            this.type = type;
            this.name = name;
            this.description = description;
            this.icon = icon;
            this.setOpaque(false);
            // elementGroup is an outer instance field, and its initializer runs before the outer
            // constructor body that creates these buttons, so it is never null here.
            elementGroup.add(this);
            addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // Deselection events also arrive here; they are ignored, so the preview and
                    // selectedElement change only when a button becomes selected.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        selectedElement = ElementRadioButton.this;
                        elementLabel.setText(selectedElement.description);
                        elementLabel.setIcon(selectedElement.icon);
                    }
                }
                
            });
        }
        
    }

    ButtonGroup elementGroup = new ButtonGroup();
    
    JTextField nameField = new JTextField(30);
    
    JComboBox categoryField = new JComboBox();
    
    JButton okButton = new JButton("Ok");
    
    JButton cancelButton = new JButton("Cancel");
    
    /**
     * Stays null until the user picks a type; the Ok handler refuses to continue while it is null.
     */
    ElementRadioButton selectedElement = null;

    /**
     * Set only by a successful Ok; after Cancel it stays null, which getNewTopic reports to the
     * caller.
     */
    private DataTree newTopic;
    
    /**
     * The JDialog super call passes true for modal, and setVisible(true) is the last step, so this
     * constructor blocks until Ok or Cancel hides the dialog.
     */
    @Inject
    public NewTopicDialog(JDialog owner) {
        super(owner, "Create New Topic", true);
        
        elementLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        elementLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        elementLabel.setIconTextGap(10);
        
        // Declared final because the anonymous Add action appends to this same vector later.
        final Vector<String> categories = new Vector<String>();
        TopicTree topicTree = ApplicationFrame.getTopicTree();
        // Category nodes of the topic tree are added without a duplicate check.
        for (Node cat : topicTree.getDocumentNode()) {
            if (cat instanceof CategoryNode) {
                String cname = ((CategoryNode)cat).getLabel();
                categories.add(cname);
            }
        }
        // Stored topics add their "category" string only when it is not null and not already
        // listed, so categories that have no tree node still appear.
        for (Object topic : Data.data.getDataTree("topics")) {
            if (topic instanceof DataTree) {
                String cname = ((DataTree)topic).getString("category");
                if (cname != null && !categories.contains(cname))
                    categories.add(cname);
            }
        }
        // Natural String order, which is case-sensitive; for example "Zone" sorts before
        // "defense".
        Collections.sort(categories);
        categoryField = new JComboBox(categories);
        // Index -1 leaves the combo box with no selection, so the user must make an explicit
        // choice; the Ok handler checks for that -1.
        categoryField.setSelectedIndex(-1);
        JButton newCategory = new JButton(new AbstractAction("Add...") {

            public void actionPerformed(ActionEvent e) {
                String cat = (String)JOptionPane.showInputDialog(
                        NewTopicDialog.this,
                        "Please enter the new category name:",
                        "New Category",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        null,
                        "");
                // A null result means the input dialog was cancelled; an empty string is also
                // rejected.
                if (cat != null && !cat.equals("")) {
                    categories.add(cat);
                    Collections.sort(categories);
                    // The list is re-sorted and the model is replaced so that the new name appears
                    // in order, and it is then selected.
                    categoryField.setModel(new DefaultComboBoxModel(categories));
                    categoryField.setSelectedItem(cat);
                    categoryField.revalidate();
                }
            }
            
        });
        
        // This configured document word is put into the descriptions of the playbook and plays
        // choices.
        String docType = Commons.getConfigValue("Document");
        
        JInsetPanel northPanel = new LeftSidePanel(0,
                new Object[] {
                "1. Please enter a name for the new Topic:",
                nameField
        });
        
        JInsetPanel southPanel = new FlowPanel(1, 10, 10, new Object[] {
            okButton,
            cancelButton
        });
        
        JInsetPanel westPanel = new LeftSidePanel(0, 5, false,
                new Object[] {
                "2. Please select a category:",
                new FlowPanel(0, 10, 10, new Object[] {
                    categoryField,
                    newCategory
                }),
                "3. Please select the type of topic:",
                new ElementRadioButton(TextElement.class, "Text",
                        "<html>A text editor for one or more<br>paragraphs of text.",
                        Images.getImageIcon("text_box_256.png")),
                new ElementRadioButton(ListElement.class, "List",
                        "<html>A Numbered or Bulleted List.",
                        Images.getImageIcon("numbering_256.png")),
                new ElementRadioButton(TableElement.class, "Table",
                        "<html>A table with any number of rows and columns,<br>and optional header row and column.",
                        Images.getImageIcon("view_gridlines_256.png")),
                new ElementRadioButton(PlayerTableElement.class, "Player Table",
                        "<html>A table that displays player stats, one row per player.",
                        Images.getImageIcon("player_table_256.png")),
                createRecentGamesChoice(),
                createBoxScoreChoice(),
                createPlayCallsChoice(),
                createPersonnelChoice(),
                createPlaysChoice(docType),
                createPlaybookChoice(docType),
            });

        // Layout: the name row is at the north, the preview label at the east, and the category
        // and type controls at the west; the Ok and Cancel row is added in the south slot of the
        // outer BorderPanel.
        JTitledPanel titled = new JTitledPanel("Create A New Topic", new BorderLayout(10, 10));
        titled.add(northPanel, BorderLayout.NORTH);
        titled.add(elementLabel, BorderLayout.EAST);
        titled.add(westPanel, BorderLayout.WEST);
        JInsetPanel main = new BorderPanel(10, 10, new Component[] {
            titled,
            null,
            null,
            southPanel
        });
        main.setBackground(Color.white);
        main.setOpaque(true);
        main.setInsets(10);
        getContentPane().add(main, BorderLayout.CENTER);
        nameField.requestFocus();
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // The checks run in order (name, then category, then type); each one warns,
                    // returns, and leaves the dialog open so the user can correct the input.
                    if (nameField.getText().length() == 0) {
                        JOptionPane.showMessageDialog(
                                ApplicationFrame.getInstance(),
                                "Please enter a name for the new Topic.",
                                Commons.getAppName(),
                                JOptionPane.WARNING_MESSAGE);
                        nameField.requestFocus();
                        return;
                    }
                    if (categoryField.getSelectedIndex() == -1) {
                        JOptionPane.showMessageDialog(
                                ApplicationFrame.getInstance(),
                                "Please select a category for the new Topic.",
                                Commons.getAppName(),
                                JOptionPane.WARNING_MESSAGE);
                        categoryField.requestFocus();
                        return;
                    }
                    if (selectedElement == null) {
                        JOptionPane.showMessageDialog(
                                ApplicationFrame.getInstance(),
                                "Please select a topic type.",
                                Commons.getAppName(),
                                JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    
                    // A class without a public DataTree constructor throws here, and the catch
                    // below reports the exception.
                    Constructor ctor = selectedElement.type.getConstructor(DataTree.class);
                    // A throwaway instance with an empty tree, used only to call createNewTopic
                    // with the entered name and chosen category.
                    Element element = (Element)ctor.newInstance(new DataTree());
                    newTopic = element.createNewTopic(nameField.getText(), (String)categoryField.getSelectedItem());
                    // When the dialog was opened from the topic library, that library is refreshed
                    // and the new topic is selected in it.
                    if (owner instanceof TopicLibraryDialog) {
                        TopicLibraryDialog d = (TopicLibraryDialog)owner;
                        d.library.updateStructure();
                        d.library.setSelectedTopic(newTopic);
                    }
                    // Hiding the dialog releases the modal wait in the constructor, but the rest
                    // of this handler still runs before the event returns.
                    setVisible(false);

                    // A fresh element is looked up by the returned tree's name, so that its
                    // configuration and defaults are initialised and stored before the defaults
                    // dialog edits them.
                    Element newElement = Element.newInstance(newTopic.getName());
                    newElement.initAndStoreConfiguration(newElement.getConfiguration());
                    newElement.initAndStoreDefaults(newElement.getDefaults());

                    // Opened with the same owner so that it is not parented to this dialog, which
                    // is now hidden.
                    new TopicDefaultsDialog(owner, newTopic.getName());
                }
                catch (Exception x) {
                    // Any failure in validation, reflection or topic creation goes to the shared
                    // handler instead of propagating out of the Swing event.
                    new UnhandledExceptionHandler().uncaughtException(x);
                }
            }
            
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        
        // The window close button does nothing; only the Ok and Cancel buttons dismiss the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setSize(700, 600);
        validate();
        // Centres the dialog on its own screen; for example, on a 1920x1080 screen at origin 0,0
        // the 700x600 dialog is placed at (610, 240).
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(
                screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);
        setVisible(true);
    }

    protected ElementRadioButton createPlaybookChoice(String docType) {
        return new ElementRadioButton(
            PlaybookElement.class,
            "FastDraw Playbook",
            "<html>Select entire FastDraw Playbooks<br>to be included in a " + docType + ".",
            Images.getImageIcon("thesaurus_a_256.png"));
    }

    protected ElementRadioButton createPlaysChoice(String docType) {
        return new ElementRadioButton(
            PlaysElement.class,
            "FastDraw Plays",
            "<html>Select any FastDraw plays<br>to be included in a " + docType + ".",
            Images.getImageIcon("drawing_256.png"));
    }

    protected ElementRadioButton createPlayCallsChoice() {
        ElementRadioButton button = new ElementRadioButton(
            PlayCallElement.class,
            "FastDraw Play Calls",
            "<html>A table of information from FastDraw plays",
            Images.getImageIcon("clipboard_256.png"));
    // Hidden below the BASIC product level; a hidden button stays in the group but cannot be
    // clicked, so it can never become selectedElement.
    button.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
        return button;
    }

    protected ElementRadioButton createBoxScoreChoice() {
        ElementRadioButton button = new ElementRadioButton(
            BoxScoreElement.class,
            "Box Score",
            "<html>A box score summerizing the opponent's performance",
            Images.getImageIcon("view_gridlines_256.png"));
        button.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
        return button;
    }

    protected ElementRadioButton createRecentGamesChoice() {
        ElementRadioButton button = new ElementRadioButton(
            CompetitionTableElement.class,
            "Recent Games",
            "<html>A table that displays game stats for the opponent's<br> most recent games, one row per game.",
            Images.getImageIcon("RecentGames_256.png"));
        button.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
        return button;
    }

    protected ElementRadioButton createPersonnelChoice() {
        return new ElementRadioButton(
            PersonnelElement.class,
            "Personnel",
            "<html>Data for each player on a team.",
            Images.getImageIcon("user_group_256.png"));
    }

    /**
     * Read after the constructor returns; returns null if the user cancelled or topic creation
     * failed.
     */
    public DataTree getNewTopic() {
        return newTopic;
    }
    
}

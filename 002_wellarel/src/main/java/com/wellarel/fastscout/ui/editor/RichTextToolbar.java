/*
 * A rich text editing toolbar whose formatting buttons wrap editor actions in AttributeAction, so
 * each press runs the wrapped action, notifies the HtmlEditor and then refreshes the toolbar
 * through updateState. Cut, copy and paste redirect their events to the focused component. The
 * list and table buttons open a popup for either the editor being typed in or the element selected
 * in the topic tree. setElement stores the element in currentElement and sets which buttons are
 * enabled from its content. The update stats button and the support report messages both read
 * currentElement.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.FgBgColorButton;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.RichTextList;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.editor.UnderlineAction;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicDefaultsDialog;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

/**
 * This is the default tool bar for rich text editing.
 * 
 * This tool bar is generally managed by the {@code EditorPanel} class.
 * 
 */
public class RichTextToolbar extends BottomPanel {

	/**
	 * Mutable statics that are read only while building: iconSpacing goes to the superclass
	 * constructor and groupSpacing to each addSpacer call, so a change affects only toolbars or
	 * spacers created afterwards.
	 */
	public static int iconSpacing = 2;
	public static int groupSpacing = 10;

	public static final String CLEAR_COLORS = "Clear Colors";

	public static final String BOLD = "Bold";
	public static final String ITALIC = "Italic";
	public static final String UNDERLINE = "Underline";

	HoverButton tableButton;
	HoverButton listButton;

	/**
	 * The color action is wrapped in AttributeAction so the swatches are refreshed after each
	 * color change.
	 */
	private FgBgColorButton colorButton = new FgBgColorButton(24,
			new AttributeAction(new com.wellarel.commons.ui.editor.ColorAction()));
	/**
	 * Kept as a field so doUpdateState can ask it whether the clear button should be shown for the
	 * current editor.
	 */
	private ClearColorAction clearColorAction = new ClearColorAction();
	private HoverButton clearColor = new HoverButton(CLEAR_COLORS,
			Icons.getImageIcon("/com/wellarel/fastdraw/images/clear.png", 10), clearColorAction);

	// The clear button sits over the bottom-right corner of the color button.
	private JPanel colorButtonSet = new JPanel() {
		{
			add(colorButton);
			add(clearColor);
		}

		// The color button fills the panel and the clear button keeps its preferred size, 1 pixel
		// in from the bottom-right corner; for a 30x30 panel and a 12x12 clear button it lands at
		// (17, 17).
		public void doLayout() {
			Dimension size = getSize();
			colorButton.setBounds(0, 0, size.width, size.height);
			Dimension ccSize = clearColor.getPreferredSize();
			clearColor.setBounds(size.width - ccSize.width - 1, size.height - ccSize.height - 1,
					ccSize.width, ccSize.height);
		}

		// Only the color button's size counts, so the overlaid clear button never makes the set
		// larger.
		public Dimension getPreferredSize() {
			return colorButton.getPreferredSize();
		}

		// Forwards the flag to both buttons but does not call super, so the panel's own enabled
		// state does not change.
		public void setEnabled(boolean e) {
			for (Component c : getComponents())
				c.setEnabled(e);
		}
	};

	private HoverButton bold = new HoverButton(BOLD, Icons.getImageIcon("bold_b_24.png"),
			new AttributeAction(new BoldAction()));

	private HoverButton italic = new HoverButton(ITALIC, Icons.getImageIcon("italic_b_24.png"),
			new AttributeAction(new ItalicAction()));

	private HoverButton underline = new HoverButton(UNDERLINE, Icons
			.getImageIcon("underline_b_24.png"), new AttributeAction(new UnderlineAction()));

	private HoverButton updateStats = new HoverButton("Update Stats In This Topic",
			Images.getImageIcon("topic_update_stats.png"), new AbstractAction() {
				// Delegates to the current element's update stats action and does nothing until
				// setElement has supplied an element.
				public void actionPerformed(ActionEvent e) {
					if (currentElement != null) {
						currentElement.getAction(Element.UPDATE_STATS_ACTION_ID)
								.actionPerformed(e);
					}
				}

			});

	/**
	 * An editor inside a TopicDefaultsDialog updates that dialog's own toolbar; any other editor
	 * updates the shared static EditorPanel.richTextToolbar.
	 */
	public static void updateState(HtmlEditor editor) {

		TopicDefaultsDialog tdd = GraphicsUtil.getComponentAncestor(
				TopicDefaultsDialog.class, editor);
		if (tdd != null) {
			tdd.getToolbar().doUpdateState(editor);
		} else {
			EditorPanel.richTextToolbar.doUpdateState(editor);
		}
	}

	private Element currentElement = null;

	public RichTextToolbar() {

		super(new Object[] { 0, iconSpacing, true });
		add(bold);
		add(italic);
		add(underline);

		colorButtonSet.setOpaque(false);
		add(new BorderPanel(colorButtonSet).setInsets(6, 0, 2, 0));
		addSpacer();

		add(new HoverButton("Cut", Icons.getImageIcon("cut_24.png"), new AbstractAction("Cut") {
			public void actionPerformed(ActionEvent e) {
				// The standard transfer actions act on the event's source component, so the source
				// is changed from the button to the permanent focus owner, the component holding
				// non-temporary focus.
				e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
				TransferHandler.getCutAction().actionPerformed(e);
			}
		}));
		add(new HoverButton("Copy", Icons.getImageIcon("copy_24.png"), new AbstractAction("Copy") {
			public void actionPerformed(ActionEvent e) {
				e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
				TransferHandler.getCopyAction().actionPerformed(e);
			}
		}));
		add(new HoverButton("Paste", Icons.getImageIcon("paste_24.png"),
				new AbstractAction("Paste") {
					public void actionPerformed(ActionEvent e) {
						e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
						TransferHandler.getPasteAction().actionPerformed(e);
					}
				}));

		addSpacer();

		// Undo and redo use the static actions shared through UndoRedoManager rather than actions
		// tied to this toolbar.
		add(new HoverButton("Undo", Icons.getImageIcon("undo.png"), UndoRedoManager.undoAction));
		add(new HoverButton("Redo", Icons.getImageIcon("redo.png"), UndoRedoManager.redoAction));

		// Two spacers in a row give a double gap, 20 pixels with the default groupSpacing of 10.
		addSpacer();
		addSpacer();

		add(new HoverButton("Insert Stat...", Images.getImageIcon("topic_insert_stat.png"),
				new DataAction()));

		addSpacer();

		add(updateStats);

		addSpacer();
		add(listButton = new HoverButton("List Menu...", Icons.getImageIcon("list.png"),
				new StyledEditorKit.StyledTextAction("list-menu") {
					public void actionPerformed(ActionEvent e) {
						// getTextComponent returns the event source if it is a text component,
						// otherwise the most recently focused text component.
						JTextComponent editor = getTextComponent(e);
						Element element = null;
						// The element comes from the tree selection only when a TopicNode or
						// TopicChildLeaf is selected; any other selection leaves it null.
						Node selectedNode = ApplicationFrame.getTopicTree().getSelectedNode();
						if (selectedNode instanceof TopicNode) {
							element = ((TopicNode) selectedNode).getElement();
						} else if (selectedNode instanceof TopicChildLeaf) {
							element = ((TopicChildLeaf) selectedNode).getElement();
						}

						// The list being edited wins when no element is selected or the editor
						// lies inside the selected element's panel; otherwise the selected
						// element's own list is used, and nothing is shown if it has none.
						if (editor instanceof RichTextList.ItemEditor
								&& (element == null || element.getEditorPanel().isAncestorOf(editor))) {
							((RichTextList.ItemEditor) editor).getList().showPopup(listButton,
									new Point(0, tableButton.getHeight()));
						} else if (element != null && element.getRichTextList() != null) {
							element.getRichTextList().showPopup(listButton,
									new Point(0, tableButton.getHeight()));
						}
					}
				}));

		addSpacer();

		add(tableButton = new HoverButton("Table Menu...", Icons.getImageIcon("table.png"),
				new StyledEditorKit.StyledTextAction("table-menu") {
					public void actionPerformed(ActionEvent e) {
						JTextComponent editor = getTextComponent(e);
						Element element = null;
						Node selectedNode = ApplicationFrame.getTopicTree().getSelectedNode();
						if (selectedNode instanceof TopicNode) {
							element = ((TopicNode) selectedNode).getElement();
						} else if (selectedNode instanceof TopicChildLeaf) {
							element = ((TopicChildLeaf) selectedNode).getElement();
						}

						// Same rule as the list button: use the table whose cell is being edited
						// if it belongs to the selected element, otherwise fall back to the
						// element's table.
						if (editor instanceof RichTextTable.CellEditor
								&& (element == null || element.getEditorPanel().isAncestorOf(editor))) {
							((RichTextTable.CellEditor) editor).getTable().showPopup(tableButton,
									new Point(0, tableButton.getHeight()));
						} else if (element != null && element.getRichTextTable() != null) {
							element.getRichTextTable().showPopup(tableButton,
									new Point(0, tableButton.getHeight()));
						}
					}
				}));

		addSpacer();

		// Below the ADVANCED level no support button is created and supportButton stays null,
		// which setElement checks before using it.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
			add(createSupportButton());

		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)));
	}

	public void addSpacer() {
		add(new JSpacer(groupSpacing, 1));
	}

	/**
	 * colorButton sits inside colorButtonSet and a BorderPanel, not directly in this toolbar, so
	 * the loop does not reach it and it is set explicitly.
	 */
	public void setEnabled(boolean b) {
		for (Component c : getComponents())
			c.setEnabled(b);

		colorButton.setEnabled(b);
		super.setEnabled(b);
	}

	/**
	 * The element must not be null, because hasList and getAction are called on it right away.
	 * List and table content each count as text, so either one enables the general buttons.
	 */
	public void setElement(Element element, boolean isDefaults) {
		currentElement = element;

		boolean list = element.hasList();
		boolean table = element.hasTable();
		boolean text = list || table || element.hasText();

		for (Component c : getComponents())
			c.setEnabled(text);

		super.setEnabled(text);

		colorButton.setEnabled(text);

		// These two lines run after the loop so that list and table menus depend only on their own
		// content, overriding the general text flag.
		listButton.setEnabled(list);
		tableButton.setEnabled(table);

		// In defaults mode the update stats button stays disabled even when the element has text.
		updateStats.setEnabled(!isDefaults);

		// support
		if (supportButton != null) {
			// The support button is both enabled and shown only for a PersonnelElement, so for
			// other elements it is hidden.
			supportButton.setEnabled(currentElement != null
					&& currentElement instanceof PersonnelElement);
			supportButton.setVisible(supportButton.isEnabled());
		}

		// The tooltip joins the element's update stats action name with a suffix; an action named
		// "Update Stats" would give "Update Stats for this topic".
		updateStats.setToolTipText(element
				.getAction(Element.UPDATE_STATS_ACTION_ID).getValue(Action.NAME)
				+ " for this topic");
	}

	private void doUpdateState(final HtmlEditor editor) {
		// Deferred with invokeLater, so the input attributes are read only after the current event
		// has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StyledEditorKit kit = (StyledEditorKit) editor.getEditorKit();
				AttributeSet attrib = kit.getInputAttributes();

				// An undefined foreground shows as black and an undefined background as white.
				colorButton.setForegroundValue(attrib.isDefined(StyleConstants.Foreground) ? StyleConstants
						.getForeground(attrib)
						: Color.black);
				colorButton.setBackgroundValue(attrib.isDefined(StyleConstants.Background) ? StyleConstants
						.getBackground(attrib)
						: Color.white);
				// The clear button is shown only when the clear action reports that it applies to
				// this editor.
				clearColor.setVisible(clearColorAction.isApplicable(editor));

				bold.setSelected(StyleConstants.isBold(attrib));
				italic.setSelected(StyleConstants.isItalic(attrib));
				underline.setSelected(StyleConstants.isUnderline(attrib));
			}
		});
	}

	/**
	 * Wraps any editor action and takes its name from the wrapped action's toString; after the
	 * wrapped action runs, an HtmlEditor is told about the change and the toolbar state is
	 * refreshed.
	 */
	public static class AttributeAction extends HTMLEditorKit.HTMLTextAction {
		Action wrapped;

		public AttributeAction(Action base) {
			super(base.toString());
			wrapped = base;
		}

		public void actionPerformed(ActionEvent e) {
			wrapped.actionPerformed(e);
			// getEditor takes the editor pane from the event, falling back to the focused one, so
			// the follow-up steps reach the same editor the wrapped action changed.
			JEditorPane editor = getEditor(e);
			if (editor instanceof HtmlEditor) {
				HtmlEditor htmlEditor = (HtmlEditor) editor;
				htmlEditor.toolbarActionPerformed(e);
				RichTextToolbar.updateState(htmlEditor);
			}
		}

		public String toString() {
			return wrapped.toString();
		}
	}

	private HoverButton supportButton;

	/**
	 * Creating the button also stores it in supportButton, which the popup position and setElement
	 * rely on.
	 */
	private HoverButton createSupportButton() {
		supportButton = new HoverButton("Report incorrect data...", Icons
				.getImageIcon("report_error.png"), new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {

				JPopupMenu popup = new JPopupMenu();
				popup.add(new AbstractAction("Stat is incorrect.") {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Both report dialogs use this toolbar's root window as their owner, and
						// the cast assumes that root is a JFrame.
						new FastSupportDialog((JFrame) SwingUtilities
								.getRoot(RichTextToolbar.this), createStatWrongMessage());
					}
				});
				popup.add(new AbstractAction("Image is incorrect.") {

					@Override
					public void actionPerformed(ActionEvent e) {
						new FastSupportDialog((JFrame) SwingUtilities
								.getRoot(RichTextToolbar.this), createImageWrongMessage());

					}
				});

				// The popup opens just below the support button's left edge.
				Point pt = new Point(0, supportButton.getHeight());
				popup.show(supportButton, pt.x, pt.y);
			}

		});

		return supportButton;
	}

	private String createImageWrongMessage() {
		StringBuilder builder = new StringBuilder();
		builder.append("Incorrect image found for:\n\n");
		basicWrongMessageInfo(builder);
		return builder.toString();
	}

	/**
	 * The stat report adds a placeholder stat line after the league, team and player lines.
	 */
	private String createStatWrongMessage() {
		StringBuilder builder = new StringBuilder();
		builder.append("Incorrect stat found for:\n\n");
		basicWrongMessageInfo(builder);
		builder.append(String.format("Stat: <insert stat name>\n"));
		return builder.toString();
	}

	/**
	 * Adds league and team from the current document and a player line; the player name is used
	 * only for a PersonnelElement with a non-null editing name, so "Player: <insert player name>"
	 * appears otherwise.
	 */
	private void basicWrongMessageInfo(StringBuilder builder) {
		Document doc = MainApp.getCurrentDocument();
		builder.append(String.format("League: %s\n", doc.getLeague()));
		builder.append(String.format("Team: %s\n", doc.getTeam()));
		String playerName = null;
		if (currentElement != null && currentElement instanceof PersonnelElement) {
			PersonnelElement personnelElement = (PersonnelElement) currentElement;
			playerName = personnelElement.getEditingPlayerName();
		}

		builder.append(String.format("Player: %s\n",
				playerName != null ? playerName : "<insert player name>"));
	}
}

/*
 * Builds the editor's toolbar of formatting, clipboard, undo, spell-check, stat, list and table
 * buttons, and keeps their states in step with the current element and the caret's attributes. The
 * formatting buttons go through AttributeAction, which runs the wrapped styling action and then
 * calls updateState. updateState finds the toolbar that owns the editor: the one in an enclosing
 * TopicDefaultsDialog, or otherwise the shared EditorPanel toolbar. That toolbar then refreshes
 * its color swatches, clear-color button and style toggles. setElement must be called whenever the
 * selected element changes, since it stores the element used by the update-stats button and
 * enables buttons according to what the element contains.
 */
package com.wellarel.fastscout.ui.editor;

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
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.elements.Element;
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
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

public class RichTextToolbar extends BottomPanel {

    /**
     * These are static, so a change affects every toolbar built afterwards. iconSpacing is passed
     * to BottomPanel, and groupSpacing is the width of each spacer.
     */
    public static int iconSpacing = 2;
    public static int groupSpacing = 10;

    public static final String CLEAR_COLORS = "Clear Colors";
    public static final String BOLD = "Bold";
    public static final String ITALIC = "Italic";
    public static final String UNDERLINE = "Underline";

    /**
     * Both are assigned inside add(...) calls in the constructor. The list popup offset reads
     * tableButton's height, so it depends on the table button having been created, which is true
     * once construction finishes.
     */
    HoverButton tableButton;
    HoverButton listButton;

    //toolbar
    private FgBgColorButton colorButton = new FgBgColorButton(32, new AttributeAction(new com.wellarel.commons.ui.editor.ColorAction()));
    /**
     * This is kept as a field because doUpdateState asks it whether clearing colors applies to the
     * current editor.
     */
    private ClearColorAction clearColorAction = new ClearColorAction();
    private HoverButton clearColor = new HoverButton(CLEAR_COLORS, Images.getImageIcon("clear.png", 10), new AttributeAction(clearColorAction));

    // the clear-colors button overlays the bottom-right corner of the color button
    private JPanel colorButtonSet = new JPanel() {
        {
            add(colorButton);
            add(clearColor);
        }



        @Override
        public void doLayout() {
            Dimension size = getSize();
            // The color button fills the panel, and the small button sits 1 pixel inside the
            // bottom-right corner. For example, on a 40x40 panel a 12x12 clear button is placed at
            // (27,27).
            colorButton.setBounds(0, 0, size.width, size.height);
            Dimension ccSize = clearColor.getPreferredSize();
            clearColor.setBounds(size.width - ccSize.width - 1, size.height - ccSize.height - 1, ccSize.width, ccSize.height);
        }



        @Override
        public Dimension getPreferredSize() {
            // The preferred size follows the color button alone, so the overlaid button adds no
            // width or height.
            return colorButton.getPreferredSize();
        }



        @Override
        public void setEnabled(boolean enabled) {
            // Only the two children are switched; super is not called, so the panel's own enabled
            // flag is unchanged.
            for (final Component c : getComponents()) {
                c.setEnabled(enabled);
            }
        }
    };
    private HoverButton bold = new HoverButton(BOLD, Images.getImageIcon("bold_b_32.png"), new AttributeAction(new BoldAction()));
    private HoverButton italic = new HoverButton(ITALIC, Images.getImageIcon("italic_b_32.png"), new AttributeAction(new ItalicAction()));
    private HoverButton underline = new HoverButton(UNDERLINE, Images.getImageIcon("underline_b_32.png"), new AttributeAction(new UnderlineAction()));
    /**
     * Runs the current element's first action; before setElement has been called, the click does
     * nothing.
     */
    private HoverButton updateStats = new HoverButton("Update Stats In This Topic", Images.getImageIcon("reload_32.png"), new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (currentElement != null) {
                currentElement.getAction(0).actionPerformed(e);
            }
        }
    });

    private Element currentElement = null;

    public RichTextToolbar() {
        super(0, iconSpacing, true);

        add(bold);
        add(italic);
        add(underline);

        add(colorButtonSet);

        addSpacer();

        add(new HoverButton("Cut", Images.getImageIcon("cut_32.png"), new AbstractAction("Cut") {
            public void actionPerformed(ActionEvent e) {
                // The TransferHandler actions act on the event's source. Swapping in the permanent
                // focus owner makes cut, copy and paste apply to the text component the user last
                // focused rather than to the button that was clicked.
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getCutAction().actionPerformed(e);
            }
        }));
        add(new HoverButton("Copy", Images.getImageIcon("copy_32.png"), new AbstractAction("Copy") {
            public void actionPerformed(ActionEvent e) {
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getCopyAction().actionPerformed(e);
            }
        }));
        add(new HoverButton("Paste", Images.getImageIcon("paste_32.png"), new AbstractAction("Paste") {
            public void actionPerformed(ActionEvent e) {
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getPasteAction().actionPerformed(e);
            }
        }));

        addSpacer();

        // These static actions are shared, so every toolbar shows the same undo/redo pair.
        add(new HoverButton("Undo", Images.getImageIcon("import_32.png"), UndoRedoManager.undoAction));
        add(new HoverButton("Redo", Images.getImageIcon("export_32.png"), UndoRedoManager.redoAction));

        addSpacer();

        add(new HoverButton("Spell Check...", Images.getImageIcon("spell_check_32.png"), new SpellAction()));

        addSpacer();

        add(new HoverButton("Insert Stat...", Images.getImageIcon("sign_percentage_32.png"), new DataAction()));

        addSpacer();

        add(updateStats);

        addSpacer();

        add(listButton = new HoverButton("List Menu...", Images.getImageIcon("bullets_32.png"), new StyledEditorKit.StyledTextAction("list-menu") {
            public void actionPerformed(ActionEvent e) {
                JTextComponent editor = getTextComponent(e);
                Element element = null;
                Node selectedNode = ApplicationFrame.getTopicTree().getSelectedNode();
                if (selectedNode instanceof TopicNode) {
                    element = ((TopicNode) selectedNode).getElement();
                } else if (selectedNode instanceof TopicChildLeaf) {
                    element = ((TopicChildLeaf) selectedNode).getElement();
                }
                // The list of the focused item editor wins if that editor lies inside the selected
                // element's panel, or if no element is selected. Otherwise the element's own list
                // is used, and with neither, nothing happens. The popup opens below the button at
                // a y offset equal to the button height.
                if (editor instanceof RichTextList.ItemEditor && (element == null || element.getEditorPanel().isAncestorOf(editor))) {
                    ((RichTextList.ItemEditor) editor).getList().showPopup(listButton, new Point(0, tableButton.getHeight()));
                } else if (element != null && element.getRichTextList() != null) {
                    element.getRichTextList().showPopup(listButton, new Point(0, tableButton.getHeight()));
                }
            }
        }));

        add(tableButton = new HoverButton("Table Menu...", Images.getImageIcon("view_gridlines_32.png"), new StyledEditorKit.StyledTextAction("table-menu") {
            public void actionPerformed(ActionEvent e) {
                JTextComponent editor = getTextComponent(e);
                Element element = null;
                Node selectedNode = ApplicationFrame.getTopicTree().getSelectedNode();
                if (selectedNode instanceof TopicNode) {
                    element = ((TopicNode) selectedNode).getElement();
                } else if (selectedNode instanceof TopicChildLeaf) {
                    element = ((TopicChildLeaf) selectedNode).getElement();
                }
                // This uses the same rule as the list menu, applied to table cell editors and the
                // element's table.
                if (editor instanceof RichTextTable.CellEditor && (element == null || element.getEditorPanel().isAncestorOf(editor))) {
                    ((RichTextTable.CellEditor) editor).getTable().showPopup(tableButton, new Point(0, tableButton.getHeight()));
                } else if (element != null && element.getRichTextTable() != null) {
                    element.getRichTextTable().showPopup(tableButton, new Point(0, tableButton.getHeight()));
                }
            }
        }));

        // An etched outline with 3 pixels of padding on each side.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
    }



    public void addSpacer() {
        // This spacer is groupSpacing wide and 1 pixel tall.
        add(new JSpacer(groupSpacing, 1));
    }



    @Override
    public void setEnabled(boolean b) {
        for (final Component c : getComponents()) {
            c.setEnabled(b);
        }
        // colorButton sits inside colorButtonSet rather than directly in this panel, so it is also
        // set explicitly.
        colorButton.setEnabled(b);
        super.setEnabled(b);
    }



    /**
     * element must not be null. The text buttons are enabled if the element has a list, a table or
     * text. For example, an element with only a table gets text true, list false and table true.
     * Update-stats is disabled while defaults are being edited, and its tooltip is built from
     * action 0's "Name" value.
     */
    public void setElement(Element element, boolean isDefaults) {
        currentElement = element;
        boolean list = element.hasList();
        boolean table = element.hasTable();
        boolean text = list || table || element.hasText();
        for (final Component c : getComponents()) {
            c.setEnabled(text);
        }
        super.setEnabled(text);
        colorButton.setEnabled(text);
        listButton.setEnabled(list);
        tableButton.setEnabled(table);
        updateStats.setEnabled(!isDefaults);
        updateStats.setToolTipText(element.getAction(0).getValue("Name") + " for this topic");
    }



    private void doUpdateState(final HtmlEditor editor) {
        // The update is queued with invokeLater, so the input attributes are read after the
        // current event finishes. When no color is defined, the swatches show black for the
        // foreground and white for the background.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                StyledEditorKit kit = (StyledEditorKit) editor.getEditorKit();
                AttributeSet attrib = kit.getInputAttributes();

                colorButton.setForegroundValue(attrib.isDefined(StyleConstants.Foreground) ? StyleConstants.getForeground(attrib) : Color.black);
                colorButton.setBackgroundValue(attrib.isDefined(StyleConstants.Background) ? StyleConstants.getBackground(attrib) : Color.white);

                clearColor.setVisible(clearColorAction.isApplicable(editor));

                bold.setSelected(StyleConstants.isBold(attrib));
                italic.setSelected(StyleConstants.isItalic(attrib));
                underline.setSelected(StyleConstants.isUnderline(attrib));
            }
        });
    }



    /**
     * The target is chosen by where the editor lives: the toolbar of a TopicDefaultsDialog it sits
     * in, or otherwise the static EditorPanel.richTextToolbar.
     */
    public static void updateState(HtmlEditor editor) {
        TopicDefaultsDialog tdd = GraphicsUtil.getComponentAncestor(TopicDefaultsDialog.class, editor);
        if (tdd != null) {
            tdd.getToolbar().doUpdateState(editor);
        } else {
            EditorPanel.richTextToolbar.doUpdateState(editor);
        }
    }



    public static class AttributeAction extends HTMLEditorKit.HTMLTextAction {

        Action wrapped;



        public AttributeAction(Action base) {
            // The action name is the wrapped action's toString, and toString below returns the
            // same string.
            super(base.toString());
            wrapped = base;
        }



        @Override
        public void actionPerformed(ActionEvent e) {
            // The order is: the styling change first, then the editor's own toolbar hook, then the
            // state refresh. Editors that are not HtmlEditor get only the styling change.
            wrapped.actionPerformed(e);
            JEditorPane editor = getEditor(e);
            if (editor instanceof HtmlEditor) {
                HtmlEditor htmlEditor = (HtmlEditor) editor;
                htmlEditor.toolbarActionPerformed(e);
                updateState(htmlEditor);
            }
        }



        @Override
        public String toString() {
            return wrapped.toString();
        }
    }
}

/*
 * Runs a modal dialog for editing a frame description as rich text, with toolbar buttons for bold,
 * italic, underline, text colours and cut, copy and paste, and an optional row for font size and
 * alignment. A caller fills it through setText, setFontSize and setJustification, shows it, and
 * once the modal call returns reads isOk, getText and the other getters. The toolbar follows the
 * text: caret moves, focus gains and every AttributeAction run call doUpdateState, which reads the
 * editor kit's input attributes on a later event-queue turn and sets the toggle and colour buttons
 * from them.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.ui.FgBgColorButton;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.ColorAction;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.RichTextEditor;
import com.wellarel.commons.ui.editor.UnderlineAction;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.FastDrawController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

public class FrameDescriptionEditor extends JDialog implements IRichTextToolbar {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");
    private RichTextEditor editor = new RichTextEditor() {
        protected HtmlEditor getEditor() {
            return new PlainHtmlEditor(new ColorHtmlDocument());
        }
    };
    private JButton okButton = new JButton(resourceBundle.getString("ok"));
    private JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
    /**
     * The five sizes are kept by index only; getFontSize and setFontSize turn index i into size
     * 1.4 + i and back.
     */
    private JComboBox size = new JComboBox(new String[]{resourceBundle.getString("extra.small"), resourceBundle.getString("small"), resourceBundle.getString("medium"), resourceBundle.getString("large"), resourceBundle.getString("extra.large")});
    /**
     * Displayed entries are translated, but they must stay in the same order as the keys in
     * justifications, because setJustification matches both lists by shared index.
     */
    private JComboBox justification = new JComboBox(new String[]{resourceBundle.getString("left"), resourceBundle.getString("center"), resourceBundle.getString("right"), resourceBundle.getString("fill")});
    private static final String[] justifications = new String[]{"left", "center", "right", "fill"};
    /**
     * Only the OK button or setOk sets this; the dialog never clears it, so a reused dialog keeps
     * true from an earlier OK until setOk(false) is called.
     */
    private boolean ok = false;
    /**
     * Each style button wraps its action in AttributeAction so that a click also refreshes the
     * toggle states.
     */
    private HoverButton bold = new HoverButton(resourceBundle.getString("bold"), Icons.getImageIcon("bold_b_24.png"), new AttributeAction(new BoldAction()));
    private HoverButton italic = new HoverButton(resourceBundle.getString("italic"), Icons.getImageIcon("italic_b_24.png"), new AttributeAction(new ItalicAction()));
    private HoverButton underline = new HoverButton(resourceBundle.getString("underline"), Icons.getImageIcon("underline_b_24.png"), new AttributeAction(new UnderlineAction()));
    private FgBgColorButton colorButton;
    private ClearColorAction clearColorAction;
    private HoverButton clearColor;
    private JPanel colorButtonSet;

    public FrameDescriptionEditor() {
        this(false);
    }

    public FrameDescriptionEditor(boolean formatting) {
        // Modal and owned by the main frame, so setVisible(true) blocks the caller until OK or
        // Cancel hides the dialog.
        super(FastDrawController.getUI().getFrame(), resourceBundle.getString("edit.frame.description"), true);
        this.colorButton = new FgBgColorButton(32, new ColorAction());
        this.clearColorAction = new ClearColorAction(this);
        this.clearColor = new HoverButton(resourceBundle.getString("clear.colors"), Icons.getImageIcon("/com/wellarel/fastdraw/images/clear.png", 10), this.clearColorAction);
        // Stacks the clear button on top of the colour button in its bottom-right corner; for a
        // 32x32 panel and a 12x12 clear button, the clear button lands at (19, 19). The panel's
        // preferred size is the colour button's, so the overlay takes no extra room, and
        // setEnabled passes the state to both children.
        this.colorButtonSet = new JPanel() {
            {
                this.add(FrameDescriptionEditor.this.colorButton);
                this.add(FrameDescriptionEditor.this.clearColor);
            }

            public void doLayout() {
                Dimension size = this.getSize();
                FrameDescriptionEditor.this.colorButton.setBounds(0, 0, size.width, size.height);
                Dimension ccSize = FrameDescriptionEditor.this.clearColor.getPreferredSize();
                FrameDescriptionEditor.this.clearColor.setBounds(size.width - ccSize.width - 1, size.height - ccSize.height - 1, ccSize.width, ccSize.height);
            }

            public Dimension getPreferredSize() {
                return FrameDescriptionEditor.this.colorButton.getPreferredSize();
            }

            public void setEnabled(boolean b) {
                for (Component c : this.getComponents()) {
                    c.setEnabled(b);
                }
            }
        };
        // The flag is set before hiding, so when the modal setVisible call returns, the caller
        // already sees true.
        this.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FrameDescriptionEditor.this.ok = true;
                FrameDescriptionEditor.this.setVisible(false);
            }
        });
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FrameDescriptionEditor.this.setVisible(false);
            }
        });
        // Deferred to a later event-queue turn, so text that setText puts in right after
        // construction on the same event is what ends up selected.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FrameDescriptionEditor.this.editor.selectAll();
            }
        });
        JPanel buttonPanel = new FlowPanel(FlowLayout.CENTER, 5, 5, new Object[]{this.okButton, this.cancelButton});
        // Cut, copy and paste put the permanent focus owner in place of the clicked button as the
        // event source, so the TransferHandler actions work on the text component that last had
        // focus, not on the button.
        JInsetPanel toolbar = new BottomPanel(new Object[]{this.bold, this.italic, this.underline, this.colorButtonSet, new JSpacer(10, 1), new HoverButton(resourceBundle.getString("cut"), Icons.getImageIcon("cut_24.png"), new AbstractAction(resourceBundle.getString("cut")) {
            public void actionPerformed(ActionEvent e) {
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getCutAction().actionPerformed(e);
            }
        }), new HoverButton(resourceBundle.getString("copy"), Icons.getImageIcon("copy_24.png"), new AbstractAction(resourceBundle.getString("copy")) {
            public void actionPerformed(ActionEvent e) {
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getCopyAction().actionPerformed(e);
            }
        }), new HoverButton(resourceBundle.getString("paste"), Icons.getImageIcon("paste_24.png"), new AbstractAction(resourceBundle.getString("paste")) {
            public void actionPerformed(ActionEvent e) {
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getPasteAction().actionPerformed(e);
            }
        })});
        toolbar.setInsets(3, 0, 1, 0);
        this.getContentPane().setBackground(JTitledPanel.lighterBlue);
        this.getContentPane().add(toolbar, "North");
        this.getContentPane().add(this.editor, "Center");
        // Without formatting only OK and Cancel appear, but getFontSize and getJustification still
        // return the hidden combos' current selections.
        if (formatting) {
            JInsetPanel formatBar = new FlowPanel(FlowLayout.CENTER, 5, 5, new Object[]{resourceBundle.getString("size"), this.size, 30, resourceBundle.getString("align"), this.justification});
            this.getContentPane().add(new LeftSidePanel(0, 10, true, new Object[]{formatBar, buttonPanel}), "South");
        } else {
            this.getContentPane().add(buttonPanel, "South");
        }

        // The caret and focus listeners both refresh the toolbar, so the buttons match the
        // formatting at the insertion point.
        this.editor.textPane.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                FrameDescriptionEditor.this.doUpdateState(FrameDescriptionEditor.this.editor.textPane);
            }
        });
        this.editor.textPane.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                FrameDescriptionEditor.this.doUpdateState(FrameDescriptionEditor.this.editor.textPane);
            }
        });
        // Replacing the entries under the StyledEditorKit action names sends any binding to those
        // names through AttributeAction, so keyboard formatting refreshes the toolbar just as a
        // click does.
        ActionMap map = this.editor.textPane.getActionMap();
        map.put("font-bold", new AttributeAction(new BoldAction()));
        map.put("font-italic", new AttributeAction(new ItalicAction()));
        map.put("font-underline", new AttributeAction(new UnderlineAction()));
        this.setSize(350, 300);
        // Centres on the screen that holds the dialog; on a 1920x1080 screen at the origin, the
        // 350x300 dialog goes to (785, 390).
        Rectangle screen = this.getGraphicsConfiguration().getBounds();
        this.setLocation(screen.x + (screen.width - this.getWidth()) / 2, screen.y + (screen.height - this.getHeight()) / 2);
        this.setResizable(false);
    }

    public String getText() {
        return this.editor.getText();
    }

    public void setText(String text) {
        this.editor.setText(text);
    }

    /**
     * Example: medium is index 2, giving 3.4.
     */
    public float getFontSize() {
        return 1.4F + (float) this.size.getSelectedIndex();
    }

    /**
     * Truncation reverses getFontSize: 3.4 becomes index 2. A size whose index is out of range,
     * such as 7.0 giving 6, makes setSelectedIndex throw, and the catch falls back to index 1
     * (small).
     */
    public void setFontSize(float f) {
        try {
            this.size.setSelectedIndex((int) (f - 1.0F));
        } catch (Exception e) {
            this.size.setSelectedIndex(1);
        }

    }

    /**
     * Returns the displayed, translated entry, not the untranslated key; setJustification accepts
     * either form.
     */
    public String getJustification() {
        return (String) this.justification.getSelectedItem();
    }

    /**
     * The match is against the untranslated keys in justifications and the displayed entries,
     * which share indexes. An unknown or null value matches nothing and selects index 0 ("left").
     */
    public void setJustification(String j) {
        for (int i = 0; i < justifications.length; ++i) {
            if (justifications[i].equalsIgnoreCase(j) || ((String) this.justification.getItemAt(i)).equalsIgnoreCase(j)) {
                this.justification.setSelectedIndex(i);
                return;
            }
        }

        this.justification.setSelectedIndex(0);
    }

    public boolean isOk() {
        return this.ok;
    }

    /**
     * Lets a caller clear the result before showing a reused dialog again.
     */
    public void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * Runs later on the event queue so that the editor kit's own caret handling has already
     * updated the input attributes, whichever listener fired first.
     */
    public void doUpdateState(final HtmlEditor editor) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                StyledEditorKit kit = (StyledEditorKit) editor.getEditorKit();
                AttributeSet attrib = kit.getInputAttributes();
                // Unset colours show as black text on a white background.
                FrameDescriptionEditor.this.colorButton.setForegroundValue(attrib.isDefined(StyleConstants.Foreground) ? StyleConstants.getForeground(attrib) : Color.black);
                FrameDescriptionEditor.this.colorButton.setBackgroundValue(attrib.isDefined(StyleConstants.Background) ? StyleConstants.getBackground(attrib) : Color.white);
                // The clear button is visible only when ClearColorAction reports it applicable to
                // this editor, so it is checked again on every refresh.
                FrameDescriptionEditor.this.clearColor.setVisible(FrameDescriptionEditor.this.clearColorAction.isApplicable(editor));
                FrameDescriptionEditor.this.bold.setSelected(StyleConstants.isBold(attrib));
                FrameDescriptionEditor.this.italic.setSelected(StyleConstants.isItalic(attrib));
                FrameDescriptionEditor.this.underline.setSelected(StyleConstants.isUnderline(attrib));
            }
        });
    }

    /**
     * Decorates a formatting action: it runs the wrapped action, then refreshes the toolbar for
     * the target editor so the toggle buttons show the new style at once.
     */
    class AttributeAction extends HTMLEditorKit.HTMLTextAction {
        Action wrapped;

        public AttributeAction(Action base) {
            // The action name comes from the wrapped action's toString.
            super(base.toString());
            this.wrapped = base;
        }

        public void actionPerformed(ActionEvent e) {
            this.wrapped.actionPerformed(e);
            // getEditor resolves the text component from the event, and the toolbar refresh runs
            // only when that component is an HtmlEditor.
            JEditorPane editor = this.getEditor(e);
            if (editor instanceof HtmlEditor) {
                FrameDescriptionEditor.this.doUpdateState((HtmlEditor) editor);
            }

        }

        /**
         * Delegates so the wrapper reports the same text as the action it wraps.
         */
        public String toString() {
            return this.wrapped.toString();
        }
    }
}

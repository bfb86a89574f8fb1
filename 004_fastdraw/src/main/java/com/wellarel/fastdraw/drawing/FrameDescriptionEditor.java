/*
 * Modal dialog, owned by the controller's main window, for editing a frame description as rich
 * text. It offers bold, italic and underline buttons, a colour button with a clear-colour overlay,
 * and cut, copy and paste buttons. OK sets the ok flag and hides the dialog; cancel only hides it.
 * Callers then read isOk, getText and, with the formatting constructor, the size and alignment
 * choices. Caret moves, focus gain and the wrapped formatting actions all call doUpdateState,
 * which syncs the toolbar toggles and colours with the input attributes at the caret. The toolbar
 * buttons are field initializers, so they already exist when the constructor body assembles the
 * toolbar, although they are declared below it.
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

import java.awt.BorderLayout;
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

    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.drawing.Drawing"); //$NON-NLS-1$

    /**
     * Overrides the RichTextEditor hook so that the editor is a PlainHtmlEditor over a
     * ColorHtmlDocument.
     */
    private RichTextEditor editor = new RichTextEditor() {
        @Override
        protected HtmlEditor getEditor() {
            return new PlainHtmlEditor(this, new ColorHtmlDocument());
        }
    };
    private JButton okButton = new JButton(resourceBundle.getString("ok")); //$NON-NLS-1$
    private JButton cancelButton = new JButton(resourceBundle.getString("cancel")); //$NON-NLS-1$
    /**
     * Entries are indexed 0 to 4, and getFontSize and setFontSize convert between that index and a
     * font size.
     */
    private JComboBox size = new JComboBox(new String[] { resourceBundle.getString("extra.small"), //$NON-NLS-1$
            resourceBundle.getString("small"), //$NON-NLS-1$
            resourceBundle.getString("medium"), //$NON-NLS-1$
            resourceBundle.getString("large"), //$NON-NLS-1$
            resourceBundle.getString("extra.large") }); //$NON-NLS-1$
    private JComboBox justification = new JComboBox(new String[] { resourceBundle.getString("left"), //$NON-NLS-1$
            resourceBundle.getString("center"), //$NON-NLS-1$
            resourceBundle.getString("right"), //$NON-NLS-1$
            resourceBundle.getString("fill") }); //$NON-NLS-1$
    /**
     * Untranslated keys that match the justification entries by index, so both must keep the same
     * order.
     */
    private static final String[] justifications = new String[] { "left", "center", "right", "fill" };
    /**
     * Stays false unless OK is pressed; cancelling or closing the window leaves it false.
     */
    private boolean ok = false;

    /**
     * Without formatting, the size and alignment combos are never shown and keep their first
     * entries.
     */
    public FrameDescriptionEditor() {
        this(false);
    }

    public FrameDescriptionEditor(boolean formatting) {
        super(FastDrawController.getUI().getFrame(), resourceBundle.getString("edit.frame.description"), true); //$NON-NLS-1$

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = true;
                setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        // Queued on the event thread so it runs after construction, which lets text set by the
        // caller before showing the dialog start out selected.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editor.selectAll();
            }
        });

        FlowPanel buttonPanel = new FlowPanel(FlowLayout.CENTER, 5, 5, okButton, cancelButton);
        JInsetPanel toolbar = new BottomPanel(bold, italic, underline, colorButtonSet, new JSpacer(10, 1), new
                HoverButton(resourceBundle.getString("cut"), Icons.getImageIcon("cut_24.png"), //$NON-NLS-1$ //$NON-NLS-2$
                        new AbstractAction(resourceBundle.getString("cut")) { //$NON-NLS-1$
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // TransferHandler actions act on the event's source. Retargeting
                                // the event to the permanent focus owner, normally the text pane,
                                // makes the toolbar button cut from the editor rather than from
                                // itself.
                                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                                TransferHandler.getCutAction().actionPerformed(e);
                            }
                        }), new HoverButton(resourceBundle.getString("copy"), Icons.getImageIcon("copy_24.png"), //$NON-NLS-1$ //$NON-NLS-2$
                        new AbstractAction(resourceBundle.getString("copy")) { //$NON-NLS-1$
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                                TransferHandler.getCopyAction().actionPerformed(e);
                            }
                        }), new HoverButton(resourceBundle.getString("paste"), Icons.getImageIcon("paste_24.png"), //$NON-NLS-1$ //$NON-NLS-2$
                        new AbstractAction(resourceBundle.getString("paste")) { //$NON-NLS-1$
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                                TransferHandler.getPasteAction().actionPerformed(e);
                            }
                        }));
        toolbar.setInsets(3, 0, 1, 0);

        getContentPane().setBackground(JTitledPanel.lighterBlue);
        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(editor, BorderLayout.CENTER);

        if (formatting) {
            JInsetPanel formatBar = new FlowPanel(FlowLayout.CENTER, 5, 5, resourceBundle.getString("size"), size, 30, //$NON-NLS-1$
                    resourceBundle.getString("align"), justification); //$NON-NLS-1$

            getContentPane().add(new LeftSidePanel(0, 10, true, formatBar, buttonPanel), BorderLayout.SOUTH);
        } else {
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        }
        // Keeps the toggle and colour buttons in step with the text at the caret as the caret
        // moves.
        editor.textPane.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                doUpdateState(editor.textPane);
            }
        });

        editor.textPane.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                doUpdateState(editor.textPane);
            }
        });

        // Rebinds the standard StyledEditorKit action names, so keyboard-triggered formatting also
        // refreshes the toolbar and not only the button clicks.
        ActionMap map = editor.textPane.getActionMap();
        map.put("font-bold", new AttributeAction(new BoldAction())); //$NON-NLS-1$
        map.put("font-italic", new AttributeAction(new ItalicAction())); //$NON-NLS-1$
        map.put("font-underline", new AttributeAction(new UnderlineAction())); //$NON-NLS-1$

        setSize(350, 300);
        // center the dialog on its screen
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // For example, on a 1920 by 1080 screen at origin 0,0, the 350 by 300 dialog lands at 785,
        // 390.
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);

        setResizable(false);
    }

    public String getText() {
        return editor.getText();
    }

    public void setText(String text) {
        editor.setText(text);
    }

    /**
     * The selected index plus 1.4 gives the size: medium (index 2) gives 3.4.
     */
    public float getFontSize() {
        return 1.4f + size.getSelectedIndex();
    }

    /**
     * (int)(f - 1) inverts getFontSize: 3.4 gives 2.4, truncated to index 2. A value past the last
     * entry, such as 10, makes setSelectedIndex throw and falls back to index 1.
     */
    public void setFontSize(float f) {
        try {
            size.setSelectedIndex((int) (f - 1));
        } catch (Exception e) {
            size.setSelectedIndex(1);
        }
    }

    /**
     * Returns the displayed, translated entry rather than the key; setJustification accepts
     * either.
     */
    public String getJustification() {
        return (String) justification.getSelectedItem();
    }

    /**
     * Matches the untranslated key names or the displayed entries case-insensitively; unknown
     * values select left.
     */
    public void setJustification(String j) {
        // For example, "CENTER" matches the key "center" and selects index 1.
        for (int i = 0; i < justifications.length; i++) {
            if (justifications[i].equalsIgnoreCase(j) || ((String) justification.getItemAt(i)).equalsIgnoreCase(j)) {
                justification.setSelectedIndex(i);
                return;
            }
        }
        justification.setSelectedIndex(0);
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * Runs the wrapped formatting action, then refreshes the toolbar when the target editor is an
     * HtmlEditor. The name and toString are taken from the wrapped action.
     */
    class AttributeAction extends HTMLEditorKit.HTMLTextAction {
        Action wrapped;

        public AttributeAction(Action base) {
            super(base.toString());
            this.wrapped = base;
        }

        public void actionPerformed(ActionEvent e) {
            this.wrapped.actionPerformed(e);
            JEditorPane editor = getEditor(e);
            if (editor instanceof HtmlEditor) {
                doUpdateState((HtmlEditor) editor);
            }
        }

        public String toString() {
            return this.wrapped.toString();
        }
    }

    /**
     * Defers the read to a later event-thread turn so that it sees the input attributes after the
     * triggering edit or caret change has been applied. Undefined colours are shown as black on
     * white.
     */
    public void doUpdateState(final HtmlEditor editor) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                StyledEditorKit kit = (StyledEditorKit) editor.getEditorKit();
                AttributeSet attrib = kit.getInputAttributes();
                colorButton.setForegroundValue(attrib.isDefined(StyleConstants.Foreground) ? StyleConstants
                        .getForeground(attrib) : Color.black);
                colorButton.setBackgroundValue(attrib.isDefined(StyleConstants.Background) ? StyleConstants
                        .getBackground(attrib) : Color.white);
                // The clear button appears only when clearColorAction reports that it applies to
                // this editor.
                clearColor.setVisible(clearColorAction.isApplicable(editor));
                bold.setSelected(StyleConstants.isBold(attrib));
                italic.setSelected(StyleConstants.isItalic(attrib));
                underline.setSelected(StyleConstants.isUnderline(attrib));
            }
        });
    }

    private HoverButton bold = new HoverButton(resourceBundle.getString("bold"), Icons.getImageIcon("bold_b_24.png"), //$NON-NLS-1$ //$NON-NLS-2$
            new AttributeAction(new BoldAction()));
    private HoverButton italic = new HoverButton(resourceBundle.getString("italic"), Icons.getImageIcon("italic_b_24.png"), //$NON-NLS-1$ //$NON-NLS-2$
            new AttributeAction(new ItalicAction()));
    private HoverButton underline = new HoverButton(resourceBundle.getString("underline"), Icons.getImageIcon("underline_b_24.png"), //$NON-NLS-1$ //$NON-NLS-2$
            new AttributeAction(new UnderlineAction()));
    private FgBgColorButton colorButton = new FgBgColorButton(24, new ColorAction());

    /**
     * Receives the dialog itself, so clearing colours can work on this dialog's state.
     */
    private ClearColorAction clearColorAction = new ClearColorAction(this);
    private HoverButton clearColor = new HoverButton(resourceBundle.getString("clear.colors"), //$NON-NLS-1$
            Icons.getImageIcon("/com/wellarel/fastdraw/images/clear.png", 10), //$NON-NLS-1$
            clearColorAction);

    /**
     * Stacks the clear button over the bottom-right corner of the colour button. The panel reports
     * the colour button's preferred size, so the overlay never enlarges it.
     */
    private JPanel colorButtonSet = new JPanel() {
        {
            add(colorButton);
            add(clearColor);
        }

        // For example, if the panel is 24 by 24 and the clear button prefers 12 by 12, the clear
        // button is placed at 11, 11.
        public void doLayout() {
            Dimension size = getSize();
            colorButton.setBounds(0, 0, size.width, size.height);
            Dimension ccSize = clearColor.getPreferredSize();
            clearColor.setBounds(size.width - ccSize.width - 1, size.height - ccSize.height - 1, ccSize.width,
                    ccSize.height);
        }

        public Dimension getPreferredSize() {
            return colorButton.getPreferredSize();
        }

        // Enables or disables both buttons together instead of only the panel.
        public void setEnabled(boolean enabled) {
            for (Component c : this.getComponents()) {
                c.setEnabled(enabled);
            }
        }
    };
}

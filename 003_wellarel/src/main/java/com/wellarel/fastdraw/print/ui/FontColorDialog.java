/*
 * Modal dialog for overriding the fonts of one DerivedPrintStyle, one font id of its layout
 * template at a time. The list shows the template's fonts, marked by where each is defined.
 * Picking one runs doFontElementSelection, which loads the effective font and its source into the
 * controls. Any control change runs saveCurrentFont, which compares makeFont's result with the
 * effective font and records the difference in fontChanges. Nothing touches the style until Save,
 * which writes each pending font into the style's "fonts" data tree, or deletes it for a removal
 * marker, while Cancel clears style so show returns null.
 */
package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.Fontfamily;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.RecentColorChooser;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastdraw.print.model.DerivedPrintStyle;
import com.wellarel.fastdraw.print.model.NamedPrintStyle;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.model.Stylable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontColorDialog extends JDialog {

    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.print.Print");

    //
    // Data
    //
    Stylable stylable;
    /**
     * The style being edited and, once the dialog closes, the value show returns: the same object
     * after Save, null after Cancel.
     */
    DerivedPrintStyle style;

    //
    // Layout Template panel components
    //
    JTextField currentTemplate = new JTextField();

    FontListModel fontListModel = new FontListModel();
    JList fontElements = new JList(fontListModel);

    JTextField fontSelectionSource = new JTextField();
    /**
     * If the selected font is stored on this style itself, a size -1 marker is queued so Save
     * deletes it; otherwise only the pending edit is dropped. Clearing the selection afterwards
     * disables the controls until a row is picked again.
     */
    JButton revertFont = new JButton(new AbstractAction(resourceBundle.getString("remove")) {

        public void actionPerformed(ActionEvent e) {
            if (currentFont != null) {
                if (definingStyleForFont(currentFont.id) == style) {
                    fontChanges.put(currentFont.id,
                            new Font(currentFont.id, currentFont.family, -1f));
                } else {
                    fontChanges.remove(currentFont.id);
                }
                currentFont = null;
                fontElements.setSelectedIndex(-1);
                doFontElementSelection();
            }
        }
    });
    JComboBox fonts = new JComboBox();
    /**
     * Starts with the fixed size labels; doFontElementSelection swaps in a model with an extra
     * leading auto entry for scalable template fonts.
     */
    JComboBox sizes = new JComboBox(Font.sizeLabels);

    JToggleButton bold = new JToggleButton(Icons.getImageIcon("bold_b_24.png"));
    JToggleButton italic = new JToggleButton(Icons.getImageIcon("italic_b_24.png"));
    JToggleButton underline = new JToggleButton(Icons.getImageIcon("underline_b_24.png"));

    JButton color = new JButton(Icons.getImageIcon("ColorWheel_24.png"));
    /**
     * Colour picked in this session for the selected font; null means the font's own colour is
     * used, and it is reset on each selection.
     */
    Color currentColor = null;

    FontPreview fontPreview = new FontPreview();
    JLabel actualSize = new JLabel(resourceBundle.getString("note.actual.size.will.vary.with.the.number.of.frames.per.row"));

    /**
     * putDataTree("fonts") gives the subtree that holds per-font entries. A Font of size -1
     * deletes the entry for its id, and any other Font is saved over it. With no pending changes
     * the style is left untouched.
     */
    JButton okButton = new JButton(new AbstractAction(resourceBundle.getString("save")) {
        public void actionPerformed(ActionEvent e) {

            if (fontChanges.size() > 0) {
                DataTree fonts = style.getData().putDataTree("fonts");
                for (Font f : fontChanges.values()) {
                    if (f.size == -1) {
                        Font.delete(f.id, fonts);
                    } else {
                        f.save(fonts);
                    }
                }
            }
            setVisible(false);
        }
    });
    JButton cancelButton = new JButton(new AbstractAction(resourceBundle.getString("cancel")) {

        public void actionPerformed(ActionEvent e) {
            // Clearing style is how show tells the caller that the dialog was cancelled.
            style = null;
            setVisible(false);
        }
    });

    LayoutTemplate template;

    //
    // Current Settings
    //
    Map<String, Font> fontChanges = new HashMap<String, Font>();

    /**
     * Effective font of the selected row, and that row's index into template.fonts; null and -1
     * while nothing is selected.
     */
    Font currentFont = null;
    int currentFontIndex = -1;


    /**
     * Font list model.
     */
    private class FontListModel implements ListModel {

        ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();

        public int getSize() {
            // Zero rows while template is unset, so the JList can be built in a field initializer
            // before the constructor assigns the template.
            return template == null ? 0 : template.fonts.size();
        }

        /**
         * Labels each template font: " *" when this style defines it or a pending edit sets it; "
         * +" when a parent style defines it, or when a pending removal falls back to something
         * other than the template font; plain otherwise. Example: a font defined only on a parent
         * style, with no pending change, shows its friendly name plus " +".
         */
        public Object getElementAt(int index) {
            if (template == null) {
                return null;
            } else {
                Font templateFont = template.fonts.get(index);
                String fontid = templateFont.id;
                String friendly = templateFont.getFriendlyName();

                Font font = fontChanges.get(fontid);
                if (font != null) {
                    if (font.size > -1) {
                        return friendly + " *";
                    } else if (!templateFont.equals(style.getFontIgnoringCurrent(fontid))) {
                        return friendly + " +";
                    } else {
                        return friendly;
                    }
                } else {
                    PrintStyle definedIn = definingStyleForFont(fontid);
                    if (definedIn == style) {
                        friendly += " *";
                    } else if (definedIn != null) {
                        friendly += " +";
                    }
                    return friendly;
                }
            }
        }

        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }

        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }

        /**
         * Reports a change to the single row at index, so the JList re-reads that label after an
         * edit.
         */
        public void fireListDataChanged(int index) {
            for (ListDataListener l : listeners) {
                l.contentsChanged(new ListDataEvent(this, 0, index, index));
            }
        }
    }  // end class

    /**
     * Draws the localized example text, centred, with the library Renderer in the font being
     * edited.
     */
    private class FontPreview extends JComponent {
        private Renderer renderer = null;
        /**
         * Placeholder font used until setPreviewFont is called.
         */
        private com.wellarel.commons.print.template.Font font = new com.wellarel.commons.print.template.Font("temp", "Serif", 24);
        private String text = FontColorDialog.resourceBundle.getString("example");

        public FontPreview() {
        }

        public void setPreviewFont(Font font) {
            this.font = font;

            update();
        }

        public Font getPreviewFont() {
            return font;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;

            update();
        }

        private void update() {
            // The scale converts points (72 per inch) to screen pixels; for example, 96 dpi gives
            // 96 / 72 = 1.333. The width comes from the parent, so the preview must already sit in
            // a container.
            renderer = new Renderer(Toolkit.getDefaultToolkit().getScreenResolution() / 72.0F);
            renderer.setHtml(text);
            renderer.setAlignment("center");
            renderer.setFont(font, template);
            renderer.setWidth(getParent().getWidth());
            renderer.layout(Integer.MAX_VALUE);

            revalidate();
        }

        @Override
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            // Hints are pushed and popped in pairs, so the Graphics2D settings in place before
            // drawing are restored afterwards.
            Rendering.push(g2, Rendering.normalRenderingHints);
            if (isOpaque()) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            if (renderer != null) {
                // Vertical offset example: a 100 px component with 30 px of text gives y = 50 - 30
                // * 2 / 3 = 30.
                renderer.draw(g2, 0, getHeight() / 2 - renderer.getHeight() * 2f / 3f);
            }
            Rendering.pop(g2);
        }
    }  // end class


    /**
     * Show the font and color dialog.
     *
     * @param owner    Parent frame
     * @param stylable
     * @param style
     * @param startTab not used
     * @return the edited style, or null if cancelled.
     */
    public static PrintStyle show(Frame owner, Stylable stylable, DerivedPrintStyle style, int startTab) {
        // The dialog is modal, so setVisible blocks until Save or Cancel hides it. Closing the
        // window also hides it under JDialog's default close operation; style then stays as passed
        // and no changes are written.
        FontColorDialog dialog = new FontColorDialog(owner, stylable, style);
        dialog.setVisible(true);

        return dialog.style;
    }

    private FontColorDialog(Frame owner, Stylable stylable, DerivedPrintStyle style) {
        super(owner, MessageFormat.format(resourceBundle.getString("advanced.formatting.for"),
                stylable.getType(), stylable.getTitle()), true);
        this.stylable = stylable;
        this.style = style;

        template = style.getPlaybookTemplate();

        currentTemplate.setEditable(false);
        currentTemplate.setText(template.toString());

        fontElements.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontElements.setPreferredSize(new Dimension(150, 200));
        JScrollPane fontListPane = new JScrollPane(fontElements);
        fontListPane.setBorder(BorderFactory.createLoweredBevelBorder());
        // Adjusting events, such as those during a mouse drag, are skipped, so the controls are
        // refilled only once per settled selection.
        fontElements.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    doFontElementSelection();
                }
            }
        });

        fontSelectionSource.setEditable(false);
        fontSelectionSource.setMinimumSize(new Dimension(200, fontSelectionSource.getHeight()));

        // The family combo offers only the families that the template declares.
        fonts.setModel(new DefaultComboBoxModel(template.fontfamilies.toArray()));
        // One listener serves all font controls; changingSelection mutes it while
        // doFontElementSelection fills them in.
        fonts.addActionListener(fontSettingChangeListener);
        sizes.addActionListener(fontSettingChangeListener);
        bold.addActionListener(fontSettingChangeListener);
        italic.addActionListener(fontSettingChangeListener);
        underline.addActionListener(fontSettingChangeListener);
        color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Seed colour for the chooser: the session colour, else the font's own colour,
                // else black. The button is enabled only while a row is selected, so currentFont
                // is set here.
                Color c = currentColor;
                if (c == null) {
                    c = currentColor = currentFont.getFontColor();
                }
                if (c == null) {
                    c = Color.black;
                }
                c = RecentColorChooser.showDialog(FontColorDialog.resourceBundle.getString("font.color"), c);
                // A null result means the chooser was cancelled; the comparison with currentColor
                // is by reference.
                if (c != null && c != currentColor) {
                    currentColor = c;
                    updateFontPreview(saveCurrentFont());
                }
            }
        });

        JInsetPanel previewPanel = new BorderPanel(fontPreview);
        previewPanel.addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("preview")));
        previewPanel.setPreferredSize(new Dimension(300, 100));

        JInsetPanel notePanel = new BorderPanel(actualSize);
        notePanel.setPreferredSize(new Dimension(300, 50));

        LeftSidePanel fontPanel = new LeftSidePanel(
                0, 10, true,

                new MatrixPanel(3, 2, 10, 10,
                        resourceBundle.getString("specified.on"),
                        new BorderPanel(10,
                                fontSelectionSource, null, null, null, revertFont),
                        resourceBundle.getString("font"),
                        fonts,
                        resourceBundle.getString("size"),
                        sizes),

                new FlowPanel(0, 15, 5, bold, italic, underline, color),

                previewPanel,

                notePanel

        );

        JInsetPanel fontTab = new BorderPanel(
                10,
                fontPanel,
                null,
                fontListPane)
                .setInsets(10);


        JInsetPanel pane = new BorderPanel(

                fontTab,
                new FlowPanel(

                        resourceBundle.getString("current.frame.layout"),
                        currentTemplate),

                null,

                new BottomPanel(1, 30, okButton, cancelButton),

                null)


                .setInsets(10);

        getContentPane().add(pane);

        // Nothing is selected yet, so the dialog opens with the controls disabled and the preview
        // hidden.
        doFontElementSelection();

        pack();

        // Position is taken from the owner's size; for example, a 1000x800 owner and a 600x400
        // dialog give (200, 200).
        Dimension parent = owner.getSize();
        setLocation(
                (parent.width - getWidth()) / 2,
                (parent.height - getHeight()) / 2);
    }

    /**
     * Return the Print Style that can define the font id
     *
     * @param fontid
     * @return PrintStyle
     */
    private PrintStyle definingStyleForFont(String fontid) {
        // With a pending removal the search starts at the effective parent, and the result is null
        // when that parent uses a different template.
        PrintStyle check = style;
        if (fontChanges.get(fontid) != null
                && fontChanges.get(fontid).size == -1) {
            check = style.getEffectiveParentStyle();
            if (!check.getTemplate().equals(style.getTemplate())) {
                return null;
            }
        }
        // Walks up getParentStyle until a style returns the font from getFont(fontid, false); a
        // style that is not derived ends the walk after it has been checked.
        while (check != null) {
            if (check.getFont(fontid, false) != null) {
                return check;
            } else if (!(check instanceof DerivedPrintStyle)) {
                break;
            } else {
                check = ((DerivedPrintStyle) check).getParentStyle();
            }
        }
        return null;
    }

    /**
     * Set while doFontElementSelection fills the controls, so their action events are not saved as
     * user edits.
     */
    private boolean changingSelection = false;

    private void doFontElementSelection() {
        currentFontIndex = fontElements.getSelectedIndex();
        if (currentFontIndex > -1) {
            String fontid = template.fonts.get(currentFontIndex).id;
            currentFont = style.getFont(fontid, true);

            Font font = fontChanges.get(fontid);
            // A pending edit is shown in place of the effective font. After a pending removal, the
            // font the style would have without its own entry is shown, and it also becomes
            // currentFont, so later comparisons use it.
            if (font == null) {
                font = currentFont;
            } else if (font.size == -1) {
                font = currentFont = style.getFontIgnoringCurrent(fontid);
            }

            changingSelection = true;

            PrintStyle fontSource = definingStyleForFont(fontid);

            // Local when the displayed font is the pending edit itself (an identity check) or when
            // this style stores the font; only then is Remove enabled.
            boolean isLocal = fontChanges.get(fontid) == font
                    || style == fontSource;

            // Source label: this stylable's type when local, the owning stylable's type for a
            // derived parent, the print-settings name for a named style, and the frame layout
            // otherwise.
            if (isLocal) {
                fontSelectionSource.setText(stylable.getType());
            } else if (fontSource != null) {
                if (fontSource instanceof DerivedPrintStyle) {
                    fontSelectionSource.setText(((DerivedPrintStyle) fontSource).getStylable().getType());
                } else {
                    fontSelectionSource.setText(MessageFormat.format(
                            resourceBundle.getString("print.settings"),
                                    ((NamedPrintStyle) fontSource).getName()));
                }
            } else {
                fontSelectionSource.setText(MessageFormat.format(
                        resourceBundle.getString("frame.layout"),
                        template.toString()));
            }

            fonts.setSelectedItem(font.getFontFamily(template));
            // Cleared first; changingSelection keeps the events from these programmatic updates
            // from being saved.
            sizes.setSelectedIndex(-1);
            // Scalable template fonts get an auto entry at index 0, which is picked when the
            // displayed font is itself scalable; makeFont undoes this one-place shift.
            if (template.fonts.get(currentFontIndex).scalable) {
                ArrayList<String> sizeList = new ArrayList<String>(Arrays.asList(Font.sizeLabels));
                sizeList.add(0, resourceBundle.getString("auto1"));
                sizes.setModel(new DefaultComboBoxModel(sizeList.toArray()));
                if (font.scalable) {
                    sizes.setSelectedIndex(0);
                } else {
                    sizes.setSelectedItem(font.getSizeName());
                }
            } else {
                sizes.setModel(new DefaultComboBoxModel(Font.sizeLabels));

                sizes.setSelectedItem(font.getSizeName());
            }
            bold.setSelected(font.bold);
            italic.setSelected(font.italic);
            underline.setSelected(font.underline);
            currentColor = font.getFontColor();

            changingSelection = false;

            fonts.setEnabled(true);
            sizes.setEnabled(true);
            bold.setEnabled(true);
            italic.setEnabled(true);
            underline.setEnabled(true);
            color.setEnabled(true);
            revertFont.setEnabled(isLocal);

            actualSize.setVisible(font.scalable);

            updateFontPreview(font);

        } else {
            currentFont = null;
            fonts.setEnabled(false);
            sizes.setEnabled(false);
            bold.setEnabled(false);
            italic.setEnabled(false);
            underline.setEnabled(false);
            color.setEnabled(false);
            revertFont.setEnabled(false);
            // Hidden as well as disabled, because there is no font to preview.
            fontPreview.setVisible(false);
            actualSize.setVisible(false);
        }
    }

    /**
     * Returns the font to preview: the new one when the controls differ from currentFont,
     * otherwise currentFont.
     */
    private Font saveCurrentFont() {
        if (currentFont != null) {
            Font font = makeFont();
            if (!font.equals(currentFont)) {
                fontChanges.put(currentFont.id, font);
                // The row's label changes once an edit is pending, so that row is refreshed.
                fontListModel.fireListDataChanged(currentFontIndex);
                return font;
            } else {
                Font local = style.getFont(currentFont.id, false);
                if (local != null && !local.equals(currentFont)) {
                    // The original shown is the fallback of a reverted local font, so keep the
                    // removal pending.
                    fontChanges.put(currentFont.id,
                            new Font(currentFont.id, currentFont.family, -1f));
                } else {
                    // Controls back at the stored font mean nothing is pending for this id.
                    fontChanges.remove(currentFont.id);
                }
                fontListModel.fireListDataChanged(currentFontIndex);
                return currentFont;
            }
        }
        return null;
    }

    /**
     * A null font, as from saveCurrentFont with no selection, hides the preview.
     */
    private void updateFontPreview(Font font) {
        if (font != null) {
            fontPreview.setVisible(true);

            fontPreview.setPreviewFont(font);
            actualSize.setVisible(font.scalable);

            repaint();
        } else {
            fontPreview.setVisible(false);
        }
    }

    private ActionListener fontSettingChangeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!changingSelection) {
                updateFontPreview(saveCurrentFont());
            }
        }
    };

    /**
     * Builds a Font from the controls on top of currentFont, keeping its name and spacing, and its
     * colour unless one was picked.
     */
    private Font makeFont() {
        if (currentFont != null) {
            boolean scalable = false;
            float size = currentFont.size;
            int sizeIndex = sizes.getSelectedIndex();
            // With no size selected the current size is kept and scalable stays false.
            if (sizeIndex > -1) {
                // More items than sizeLabels means the leading auto entry is present, so the index
                // shifts down by one. With auto, index 3 maps to sizeSizes[2], and index 0 becomes
                // -1, meaning scalable at the template font's default size.
                if (sizes.getItemCount() > Font.sizeLabels.length) {
                    sizeIndex--;
                }

                if (sizeIndex == -1) {
                    scalable = true;
                    size = template.fonts.get(currentFontIndex).size;
                } else {
                    size = Font.sizeSizes[sizeIndex];
                }
            }
            // The family id comes from the selected Fontfamily entry of the template.
            Font result = new Font(currentFont.id,
                    ((Fontfamily) fonts.getSelectedItem()).id,
                    size);
            result.bold = bold.isSelected();
            result.italic = italic.isSelected();
            result.underline = underline.isSelected();

            result.name = currentFont.name;
            result.characterspacing = currentFont.characterspacing;
            result.linespacing = currentFont.linespacing;
            result.wordspacing = currentFont.wordspacing;

            result.scalable = scalable;

            result.setFontColor(
                    currentColor == null ? currentFont.getFontColor() : currentColor);

            return result;
        }
        return null;
    }

}

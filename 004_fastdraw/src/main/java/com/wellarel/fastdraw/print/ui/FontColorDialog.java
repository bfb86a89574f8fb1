/*
 * A modal dialog for editing the fonts of one DerivedPrintStyle, listing every font of the style's
 * playbook template. Picking a row calls doFontElementSelection, which loads the row's effective
 * font into the family, size, style and color controls. Any control change goes through
 * fontSettingChangeListener to saveCurrentFont and makeFont, which stage the edited font in
 * fontChanges rather than writing it. Save copies the staged fonts into the style's "fonts" data
 * tree, while Cancel clears the style so show returns null. The changingSelection flag keeps the
 * control updates made while loading a row from being recorded as edits.
 */
package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.Fontfamily;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastdraw.print.model.DerivedPrintStyle;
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

/**
 * Modal dialog for editing the fonts and font colors of a Stylable's print style.
 * Fonts can be set on the style itself or inherited from parent styles and the frame layout.
 *
 * @see PrintStyle
 */
@SuppressWarnings("serial")
public class FontColorDialog extends JDialog {
	private static ResourceBundle resourceBundle= ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");

	Stylable stylable;
	DerivedPrintStyle style;

	/**
	 * Read-only field showing the name of the frame layout template in use.
	 */
	JTextField currentTemplate = new JTextField();
	FontListModel fontListModel = new FontListModel();
	JList fontElements = new JList(fontListModel);
	JTextField fontSelectionSource = new JTextField();
	@SuppressWarnings("unchecked")
	JButton revertFont = new JButton(new AbstractAction(resourceBundle.getString("remove")) {
		public void actionPerformed(ActionEvent e) {
			if (currentFont != null) {
				// A font defined locally on the edited style needs an explicit removal marker
				// (size -1) so Save deletes it; otherwise dropping the pending entry is enough.
				if (definingStyleForFont(currentFont.id) == style) {
					// We have local defined values, so mark for removal since we cannot have that be null.
					fontChanges.put(currentFont.id, new com.wellarel.commons.print.template.Font(currentFont.id, currentFont.family, -1));
				}
				else {
					// For non-locally defined fonts we can be null.
					fontChanges.remove(currentFont.id);
				}
				// Clearing the selection makes doFontElementSelection take its empty branch, which
				// disables the controls and hides the preview.
				currentFont = null;
				fontElements.setSelectedIndex(-1);
				doFontElementSelection();
			}
		}
	});
	JComboBox fonts = new JComboBox();
	JComboBox sizes = new JComboBox(Font.sizeLabels);
	JToggleButton bold = new JToggleButton(com.wellarel.commons.icons.Icons.getImageIcon("bold_b_24.png"));  //NOI18N
	JToggleButton italic = new JToggleButton(com.wellarel.commons.icons.Icons.getImageIcon("italic_b_24.png"));  //NOI18N
	JToggleButton underline = new JToggleButton(com.wellarel.commons.icons.Icons.getImageIcon("underline_b_24.png"));  //NOI18N
	JButton color = new JButton(com.wellarel.commons.icons.Icons.getImageIcon("ColorWheel_24.png"));  //NOI18N
	Color currentColor = null;
	FontPreview fontPreview = new FontPreview();

	JLabel actualSize = new JLabel(resourceBundle.getString("note.actual.size.will.vary.with.the.number.of.frames.per.row"));   //NOI18N 
	@SuppressWarnings("unchecked")
	JButton okButton = new JButton(new AbstractAction(resourceBundle.getString("save")) {   //NOI18N 
		public void actionPerformed(ActionEvent e) {
			// Only staged changes are written: a size of -1 deletes the font id from the style's
			// "fonts" tree, any other size saves the font there.
			if (fontChanges.size() > 0) {
				DataTree fonts = style.getData().putDataTree("fonts");   //NOI18N
				for (com.wellarel.commons.print.template.Font f : fontChanges.values()) {
					if (f.size == -1) {
						com.wellarel.commons.print.template.Font.delete(f.id, fonts);
					}
					else {
						f.save(fonts);
					}
				}
			}

			// Hiding the modal dialog lets show() continue and return the edited style.
			setVisible(false);
		}
	});
	JButton cancelButton = new JButton(new AbstractAction(resourceBundle.getString("cancel")) {   //NOI18N 
		public void actionPerformed(ActionEvent e) {
			// Nulling style discards everything in fontChanges and makes show() return null.
			style = null;
			setVisible(false);
		}
	});

	LayoutTemplate template;
	/**
	 * Pending edits keyed by font id; an entry with size -1 means "remove the locally defined
	 * font", any other entry is a font to save.
	 */
	Map<String, com.wellarel.commons.print.template.Font> fontChanges = new HashMap<String, com.wellarel.commons.print.template.Font>();
	com.wellarel.commons.print.template.Font currentFont = null;

	/**
	 * Row of the font list being edited, or -1 when nothing is selected; it indexes
	 * template.fonts.
	 */
	int currentFontIndex = -1;

	/**
	 * List rows follow the order of template.fonts and show each font's friendly name, with " *"
	 * when the edited style defines or will define it and " +" when a parent style supplies it.
	 */
	private class FontListModel implements ListModel {
		ArrayList<javax.swing.event.ListDataListener> listeners = new ArrayList<javax.swing.event.ListDataListener>();

		public int getSize() {
			return template == null ? 0 : template.fonts.size();
		}

		public Object getElementAt(int index) {
			if (template == null) {
				return null;
			}

			com.wellarel.commons.print.template.Font templateFont = template.fonts.get(index);
			String fontid = templateFont.id;
			String friendly = templateFont.getFriendlyName();
			com.wellarel.commons.print.template.Font font = fontChanges.get(fontid);

			// A pending font with a real size is local (" *"); a pending removal shows " +" only
			// when the inherited fallback differs from the template's own font.
			if (font != null) {
				if (font.size > -1.0F) {
					return friendly + " *";   //NOI18N 
				}
				else if (!templateFont.equals(style.getFontIgnoringCurrent(fontid))) {
					return friendly + " +";   //NOI18N 
				}
			}
			else {
				PrintStyle definedIn = definingStyleForFont(fontid);
				if (definedIn == style) {
					friendly = friendly + " *";   //NOI18N 
				}
				else if (definedIn != null) {
					friendly = friendly + " +";   //NOI18N 
				}
			}

			return friendly;
		}

		public void addListDataListener(ListDataListener l) {
			listeners.add(l);
		}

		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}

		/**
		 * Tells the JList that a single row changed so its suffix is redrawn.
		 */
		public void fireListDataChanged(int index) {
			for (javax.swing.event.ListDataListener l : listeners) {
				l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index));
			}
		}
	}

	/**
	 * Shows a sample text rendered in the selected font.
	 */
	private class FontPreview extends JComponent {
		private Renderer renderer = null;
		private com.wellarel.commons.print.template.Font font = new com.wellarel.commons.print.template.Font("temp", "Serif", 24.0F);   //NOI18N 
		private String text = resourceBundle.getString("example");   //NOI18N 

		/** Creates a FontPreview object. */
		public FontPreview() {
		}

		/**
		 * Specifies that this font should be used to generate the preview.
		 * @param font the font to display
		 */
		public void setPreviewFont( com.wellarel.commons.print.template.Font font ) {
			this.font = font;
			update();
		}

		/** Returns the preview font. */
		public com.wellarel.commons.print.template.Font getPreviewFont() {
			return font;
		}

		/**
		 * Returns the text used to render the font preview, marked-up text.
		 * @see Renderer
		 */
		public String getText() {
			return text;
		}

		/**
		 * Sets the text used to render the font preview, marked-up text.
		 * @see Renderer
		 */
		public void setText( String text ) {
			this.text = text;
			update();
		}

		private void update() {
			// Scales points to screen pixels, e.g. a 96 dpi screen gives 96/72 = 1.333 pixels per
			// point.
			this.renderer = new Renderer(Toolkit.getDefaultToolkit().getScreenResolution()/72f);

			renderer.setHtml(text);
			renderer.setAlignment("center");   //NOI18N 
			renderer.setFont(font, template);
			// The text is laid out to the width of the enclosing preview panel and centered in it.
			renderer.setWidth(getParent().getWidth());
			renderer.layout(Integer.MAX_VALUE);

			revalidate();
		}

		// Font preview methods start ///////////////////////////////////////////////////////////////
		/**
		 * Paints this FontPreview.  The paint method simply delegates to the renderer.
		 */
		public void paint( Graphics g ) {
			Graphics2D g2 = (Graphics2D)g;
			com.wellarel.commons.ui.Rendering.push(g2, com.wellarel.commons.ui.Rendering.normalRenderingHints);
			if (isOpaque()) {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			if (renderer != null) {
				// The text top sits at half the height minus two thirds of the text height, e.g.
				// height 100 and text 30 gives y = 50 - 20 = 30.
				renderer.draw(g2, 0, (getHeight()/2) - (renderer.getHeight()*2f)/3f);
			}
			com.wellarel.commons.ui.Rendering.pop(g2);
		}
		// Font preview methods end ///////////////////////////////////////////////////////////////

	}

	/**
	 * Creates a FontColorDialog with the given parent and stylable and shows it as a modal dialog.
	 * @param owner the parent Frame
	 * @param stylable the stylable editable by this dialog
	 * @param style the print style to edit
	 * @param startTab unused
	 * @return the edited print style, or null if the dialog was cancelled
     */
	public static PrintStyle show(Frame owner, com.wellarel.fastdraw.print.model.Stylable stylable, DerivedPrintStyle style, int startTab) {
		// setVisible blocks until Save or Cancel hides the modal dialog.
		FontColorDialog dialog = new FontColorDialog(owner, stylable, style);
		dialog.setVisible(true);
		return dialog.style;
	}

	private FontColorDialog(Frame owner, com.wellarel.fastdraw.print.model.Stylable stylable, DerivedPrintStyle style) {
		super(owner, MessageFormat.format(resourceBundle.getString("advanced.formatting.for"), stylable.getType(), stylable.getTitle()), true);   //NOI18N  

		this.stylable = stylable;
		this.style = style;
		// Font ids, families and sizes all come from this template, so it must be set before the
		// list and combo box models are used.
		this.template = style.getPlaybookTemplate();

		currentTemplate.setEditable(false);
		currentTemplate.setText(template.toString());

		fontElements.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fontElements.setPreferredSize(new Dimension(150, 200));
		JScrollPane fontListPane = new JScrollPane(fontElements);
		fontListPane.setBorder(BorderFactory.createLoweredBevelBorder());
		fontElements.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while the user is still dragging the selection.
				if (!e.getValueIsAdjusting()) {
					doFontElementSelection();
				}
			}
		});

		fontSelectionSource.setEditable(false);
		fontSelectionSource.setMinimumSize(new Dimension(200, fontSelectionSource.getHeight()));

		// The family combo box holds the template's Fontfamily objects, which makeFont reads back
		// through their id.
		fonts.setModel(
				new javax.swing.DefaultComboBoxModel(template.fontfamilies.toArray())
		);

		// All controls share one listener, so any change rebuilds the whole font via makeFont.
		fonts.addActionListener(fontSettingChangeListener);
		sizes.addActionListener(fontSettingChangeListener);
		bold.addActionListener(fontSettingChangeListener);
		italic.addActionListener(fontSettingChangeListener);
		underline.addActionListener(fontSettingChangeListener);
		// The starting color is the last chosen color, else the current font's color, else black;
		// only a chooser result that is not null and differs from currentColor is staged.
		color.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = currentColor;
				if (c == null) {
					c = currentColor = currentFont.getFontColor();
				}
				if (c == null) {
					c = Color.black;
				}
				c = com.wellarel.commons.ui.RecentColorChooser.showDialog(
						resourceBundle.getString("font.color"), c);   //NOI18N
				if (c != null && c != currentColor) {
					currentColor = c;
					updateFontPreview(saveCurrentFont());
				}
			}
		});

		JInsetPanel previewPanel = new com.wellarel.commons.ui.layout.BorderPanel(new java.awt.Component[]{
			fontPreview});
		previewPanel.addBorder(BorderFactory.createTitledBorder(resourceBundle.getString("preview")));   //NOI18N 
		previewPanel.setPreferredSize(new Dimension(300, 100));

		JInsetPanel notePanel = new com.wellarel.commons.ui.layout.BorderPanel(new java.awt.Component[]{
			actualSize});
		notePanel.setPreferredSize(new Dimension(300, 50));

		LeftSidePanel fontPanel = new com.wellarel.commons.ui.layout.LeftSidePanel(new Object[]{
			0,
			10,
			true,
			new MatrixPanel(new Object[]{
				3, 2,
				10, 10,

				resourceBundle.getString("specified.on"),
				new com.wellarel.commons.ui.layout.BorderPanel(10, new java.awt.Component[]{
					fontSelectionSource,
					null, null,
					null, revertFont}),

				resourceBundle.getString("font"),   //NOI18N
				fonts,
				resourceBundle.getString("size"),   //NOI18N
				sizes}),
				new FlowPanel(new Object[]{
					0, 15, 5, bold, italic, underline, color}),
					previewPanel,
					notePanel});

			JInsetPanel fontTab = new BorderPanel(10, new java.awt.Component[]{
				fontPanel, null,
				fontListPane}).setInsets(10);

			JInsetPanel pane = new com.wellarel.commons.ui.layout.BorderPanel(new java.awt.Component[]{
				fontTab,
				new FlowPanel(new Object[]{
					resourceBundle.getString("current.frame.layout"),   //NOI18N 
					currentTemplate}),
					null,
					new BottomPanel(new Object[]{1, 30, okButton, cancelButton}),
					null})
					.setInsets(10);

				getContentPane().add(pane);
				// Called with no row selected, so the dialog opens with the font controls disabled
				// and the preview hidden.
				doFontElementSelection();
				pack();
				Dimension parent = owner.getSize();
				// Offsets the dialog by half the size difference, e.g. an 800x600 owner and a
				// 400x300 dialog give (200, 150).
				setLocation((parent.width-getWidth())/2, (parent.height-getHeight())/2);
	}

	/**
	 * Returns the nearest style in the parent chain that defines the font itself, or null when no
	 * style does and the font comes from the frame layout.
	 */
	private PrintStyle definingStyleForFont(String fontid) {
		PrintStyle check = style;
		PrintStyle result = null;

		// For a pending removal the search starts at the effective parent; if that parent uses
		// another template, the font is treated as coming from the frame layout.
		if (fontChanges.get(fontid) != null && fontChanges.get(fontid).size == -1.0F) {
			// A removed local font is looked up from the effective parent style, unless that uses a different template.
			check = style.getEffectiveParentStyle();
			if (!check.getTemplate().equals(style.getTemplate())) {
				result = null;
				check = null;
			}
		}

		while (check != null) {
			if (check.getFont(fontid, false) != null) {
				result = check;
				break;
			}
			// Only DerivedPrintStyle has a parent, so the walk ends at the first style of another
			// kind.
			check = check instanceof DerivedPrintStyle ? ((DerivedPrintStyle)check).getParentStyle() : null;
		}

		return result;
	}

	/**
	 * True while doFontElementSelection is setting the controls, so their action events are not
	 * staged as edits.
	 */
	private boolean changingSelection = false;

	private void doFontElementSelection() {
		currentFontIndex = fontElements.getSelectedIndex();
		if (currentFontIndex > -1) {
			String fontid = template.fonts.get(currentFontIndex).id;
			// The font as the style resolves it, including inherited values; saveCurrentFont
			// compares edits against this.
			currentFont = style.getFont(fontid, true);

			com.wellarel.commons.print.template.Font font = fontChanges.get(fontid);
			if (font == null) {
				font = currentFont;
			}
			else if (font.size == -1.0F) {
				// A removed local font shows the font this style would otherwise inherit.
				font = currentFont = style.getFontIgnoringCurrent(fontid);
			}

			// From here the controls are changed in code, which would otherwise fire
			// fontSettingChangeListener.
			changingSelection = true;

			PrintStyle fontSource = definingStyleForFont(fontid);
			// A row is local when the shown font is the staged edit or when the edited style
			// itself defines it; only then can it be removed.
			boolean isLocal = fontChanges.get(fontid) == font || style == fontSource;
			if (isLocal) {
				fontSelectionSource.setText(stylable.getType());
			}
			else if (fontSource != null) {
				if (fontSource instanceof DerivedPrintStyle) {
					fontSelectionSource.setText(((DerivedPrintStyle)fontSource).getStylable().getType());
				}
				else {
					fontSelectionSource.setText(MessageFormat.format(resourceBundle.getString("print.settings"), ((com.wellarel.fastdraw.print.model.NamedPrintStyle)fontSource).getName()));   //NOI18N  
				}
			}
			else {
				// No style in the chain defines the font, so the source shown is the frame layout.
				fontSelectionSource.setText(MessageFormat.format(resourceBundle.getString("frame.layout"), template.toString()));   //NOI18N  
			}

			fonts.setSelectedItem(font.getFontFamily(template));
			// Clearing the size first keeps the old selection from carrying over when the model is
			// replaced below.
			sizes.setSelectedIndex(-1);
			// Scalable template fonts get an extra "auto" entry at index 0, which makeFont
			// accounts for when mapping indexes to sizes.
			if (template.fonts.get(currentFontIndex).scalable) {
				ArrayList<String> sizeList = new ArrayList<String>(Arrays.asList(Font.sizeLabels));
				sizeList.add(0, resourceBundle.getString("auto1"));  //NOI18N 
				sizes.setModel(new javax.swing.DefaultComboBoxModel(sizeList.toArray()));
				if (font.scalable) {
					sizes.setSelectedIndex(0);
				}
				else {
					sizes.setSelectedItem(font.getSizeName());
				}
			}
			else {
				sizes.setModel(new javax.swing.DefaultComboBoxModel(Font.sizeLabels));
				sizes.setSelectedItem(font.getSizeName());
			}
			bold.setSelected(font.bold);
			italic.setSelected(font.italic);
			underline.setSelected(font.underline);
			currentColor = font.getFontColor();

			// Cleared before updateFontPreview so later control changes are recorded again.
			changingSelection = false;

			fonts.setEnabled(true);
			sizes.setEnabled(true);
			bold.setEnabled(true);
			italic.setEnabled(true);
			underline.setEnabled(true);
			color.setEnabled(true);
			// Remove is offered only for a local font, matching what the revert action can undo.
			revertFont.setEnabled(isLocal);

			actualSize.setVisible(font.scalable);

			updateFontPreview(font);
		}
		else {
			currentFont = null;

			fonts.setEnabled(false);
			sizes.setEnabled(false);
			bold.setEnabled(false);
			italic.setEnabled(false);
			underline.setEnabled(false);
			color.setEnabled(false);
			revertFont.setEnabled(false);

			fontPreview.setVisible(false);
			actualSize.setVisible(false);
		}
	}

	/**
	 * Stages the controls' font when it differs from the displayed one and returns the font to
	 * preview, or null if no row is selected.
	 */
	private com.wellarel.commons.print.template.Font saveCurrentFont() {
		if (currentFont != null) {
			com.wellarel.commons.print.template.Font font = makeFont();
			// Comparing against currentFont means that restoring the original settings cancels the
			// pending change.
			if (!font.equals(currentFont)) {
				// only make a change if it's different from what's being displayed
				fontChanges.put(currentFont.id, font);
				fontListModel.fireListDataChanged(currentFontIndex);
				return font;
			}
			else {
				// When the shown font is an inherited fallback but the style still defines a
				// different font locally, the removal marker is re-staged.
				com.wellarel.commons.print.template.Font local = style.getFont(currentFont.id, false);
				if (local != null && !local.equals(currentFont)) {
					// The original shown is the fallback of a reverted local font, so keep the
					// removal pending.
					fontChanges.put(currentFont.id, new com.wellarel.commons.print.template.Font(currentFont.id, currentFont.family, -1));
				}
				else {
					// If revising to match the self, then don't even keep it around
					fontChanges.remove(currentFont.id);
				}
				fontListModel.fireListDataChanged(currentFontIndex);
			}
			return currentFont;
		}

		return null;
	}

	private void updateFontPreview(com.wellarel.commons.print.template.Font font) {
		if (font != null) {
			fontPreview.setVisible(true);
			fontPreview.setPreviewFont(font);
			actualSize.setVisible(font.scalable);
			repaint();
		}
		else {
			fontPreview.setVisible(false);
		}
	}

	private ActionListener fontSettingChangeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Skips the programmatic control changes made while a row is being loaded.
			if (!changingSelection) {
				updateFontPreview(saveCurrentFont());
			}
		}
	};

	/**
	 * Builds a font from the controls, keeping id, name and spacing from the current font, since
	 * the dialog has no controls for them.
	 */
	private com.wellarel.commons.print.template.Font makeFont() {
		if (currentFont != null) {
			boolean scalable = false;
			// If no size is selected, the current font's size is kept.
			float size = currentFont.size;
			int sizeIndex = sizes.getSelectedIndex();
			if (sizeIndex > -1) {
				// When the "auto" entry is present the index is shifted down one, e.g. index 0
				// becomes -1 (scalable, template size) and index 3 becomes sizeSizes[2].
				if (sizes.getItemCount() > Font.sizeLabels.length) {
					// offset for scalable font injects
					sizeIndex--;
				}
				if (sizeIndex == -1) {
					scalable = true;
					size = template.fonts.get(currentFontIndex).size;
				}
				else {
					size = Font.sizeSizes[sizeIndex];
				}
			}
			com.wellarel.commons.print.template.Font result = new com.wellarel.commons.print.template.Font(currentFont.id, ((Fontfamily)fonts.getSelectedItem()).id, size);
			result.bold = bold.isSelected();
			result.italic = italic.isSelected();
			result.underline = underline.isSelected();

			result.name = currentFont.name;
			result.characterspacing = currentFont.characterspacing;
			result.linespacing = currentFont.linespacing;
			result.wordspacing =  currentFont.wordspacing;

			result.scalable = scalable;
			// With no color chosen the current font's color is kept unchanged.
			result.setFontColor(currentColor == null ? currentFont.getFontColor() : currentColor);
			return result;
		}

		return null;
	}
}

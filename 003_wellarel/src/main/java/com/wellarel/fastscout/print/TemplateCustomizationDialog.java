/*
 * Modal Swing dialog that edits the colors, fonts and font families of one print template style
 * for one report, either for the whole report or for a single document. On construction it reads
 * the text the Report holds for the style, overlays it by id onto the default Custom template
 * built from the style's template.xml files, and passes the result to setFastScoutTemplate, which
 * fills three list-and-editor tabs. Selecting a list entry copies model values into the editors
 * under the inShow flag, while editor listeners write changes straight back into the shared xml
 * template object. Ok and Preview serialize that object with Simple XML into the report, and
 * Cancel or closing the window puts back the earlier text. Revert and Restore replace one tab or
 * the whole template from the report-global text or from a style's defaults.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.TemplateManager;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.Fontfamily;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.text.FloatDocument;
import com.wellarel.commons.util.CaseInsensitiveStringComparator;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.ibm.icu.text.MessageFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.simpleframework.xml.core.Persister;

/**
 * Displays the dialog for template customization (globally or for a single Scout document).
 */
public class TemplateCustomizationDialog extends JDialog {
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel colorPanel = new JPanel(new BorderLayout(5, 5)), fontPanel = new JPanel(new BorderLayout(5, 5)),
			familyPanel = new JPanel(new BorderLayout(5, 5));
	private JButton ok = new JButton("Ok"), cancel = new JButton("Cancel"), preview = new JButton("Preview");
	/**
	 * Set by Preview; Cancel checks it to rebuild the print preview again after putting the old
	 * customization back.
	 */
	private boolean wasPreviewShown = false;
	private JButton revert = new JButton("Revert to Global"), restore = new JButton("Restore Defaults");

	/**
	 * Used to persist the report list and hidden while a preview is shown.
	 */
	private ReportDialog reportDialog;
	private TemplateManager.Style style;
	private Report forReport;
	/**
	 * Null means the report-wide customization is edited rather than the entry for one document.
	 */
	private Document forScout;

	//final customizations for the style associated with this report
	private com.wellarel.fastscout.print.template.FastScoutTemplate xml;

	/**
	 * Stored text for this style and document when the dialog opened; the constructor turns an
	 * empty string into null, and Cancel writes it back.
	 */
	private String previousCustomization;
	/**
	 * Tells Cancel whether the earlier text was a document-level entry or only inherited from the
	 * report-global one.
	 */
	private boolean previousIsDocCustomization, hasGlobalCustomization;

	private JList colorList = new JList(), fontList = new JList(), familyList = new JList();
	private JColorChooser colorChooser = new JColorChooser();

	/**
	 * True while code pushes model values into controls, so the item and document listeners fired
	 * by those setters do not write half-updated values back into the template.
	 */
	private volatile boolean inShow = false;
	private JComboBox fontChoice = new JComboBox();
	/**
	 * All four fields parse through FloatDocument, and updateFont reads their values from the
	 * document rather than from the text.
	 */
	private JTextField fontSize = new JTextField(new com.wellarel.commons.ui.text.FloatDocument(), "", 5),
			fontCharSpacing = new JTextField(new com.wellarel.commons.ui.text.FloatDocument(), "", 5),
			fontLineSpacing = new JTextField(new com.wellarel.commons.ui.text.FloatDocument(), "", 5),
			fontWordSpacing = new JTextField(new com.wellarel.commons.ui.text.FloatDocument(), "", 5);
	private JCheckBox fontBold = new JCheckBox("Bold"), fontItalic = new JCheckBox("Italic"),
			fontUnderline = new JCheckBox("Underline");
	private FontPreview fontPreview = new FontPreview();

	/**
	 * Each lists the global font files with a blank first entry that stands for no file.
	 */
	private JComboBox familyRegular = new JComboBox(), familyItalic = new JComboBox(),
			familyBold = new JComboBox(), familyBoldItalic = new JComboBox();

	/**
	 * Builds the three tabs, wires the listeners, loads the current customization for style and
	 * forScout, then shows the dialog.
	 */
	public TemplateCustomizationDialog(JFrame owner, final ReportDialog reportDialog,
									   TemplateManager.Style style, final Report forReport, final Document forScout) {
		super(owner, true);
		this.style = style;
		this.reportDialog = reportDialog;
		this.forReport = forReport;
		this.forScout = forScout;
		if (forScout != null)
			setTitle(MessageFormat.format("Customize Template {0} for Report {1} in {2}", style.getTemplate().getName(), forReport.getName(),
					forScout.getName()));
		else
			setTitle(MessageFormat.format("Customize Template {0} for Report {1}", style.getTemplate().getName(), forReport.getName()));
		colorList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (colorList.getSelectedValue() == null)
					return;
				// Stored hex is parsed as base 16: "ff8000" becomes 0xFF8000, which Color reads as
				// red 255, green 128, blue 0; upper-casing leaves the value unchanged.
				colorChooser.setColor(new Color(Integer.parseInt(getColor((String) colorList.getSelectedValue()).hex.toUpperCase(), 16)));
			}
		});

		colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (colorList.getSelectedValue() == null)
					return;
				// getRGB includes the alpha byte, so masking with 0xFFFFFF keeps only RGB: opaque
				// 0xFFFF8000 is stored as "ff8000". toHexString adds no leading zeros, so pure
				// blue is stored as "ff", which the list listener parses back to the same color.
				getColor((String) colorList.getSelectedValue()).hex = Integer.toHexString(0xFFFFFF & colorChooser.getColor().getRGB());
			}
		});

		fontList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (fontList.getSelectedValue() == null)
					return;
				showFont(getFont((String) fontList.getSelectedValue()));
			}
		});

		familyList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (familyList.getSelectedValue() == null)
					return;
				// Setting the four combos fires familyItemListener; inShow makes it return so
				// partly updated combos are not copied into the family.
				inShow = true;
				try {
					Fontfamily ff = getFontfamily((String) familyList.getSelectedValue());
					// A non-editable JComboBox ignores setSelectedItem for a value not in its
					// list, so resetting to the blank entry first makes an unknown file name show
					// as blank instead of keeping the previous family's choice.
					familyRegular.setSelectedIndex(0);
					familyBold.setSelectedIndex(0);
					familyItalic.setSelectedIndex(0);
					familyBoldItalic.setSelectedIndex(0);
					familyRegular.setSelectedItem(ff.regular == null ? "" : ff.regular);
					familyBold.setSelectedItem(ff.bold == null ? "" : ff.bold);
					familyItalic.setSelectedItem(ff.italic == null ? "" : ff.italic);
					familyBoldItalic.setSelectedItem(ff.bolditalic == null ? "" : ff.bolditalic);
				} finally {
					inShow = false;
				}
			}
		});

		// Every font control routes into updateFont, which copies all controls into the selected
		// Font at once.
		fontChoice.addItemListener(fontItemListener);
		fontBold.addItemListener(fontItemListener);
		fontItalic.addItemListener(fontItemListener);
		fontUnderline.addItemListener(fontItemListener);

		fontSize.getDocument().addDocumentListener(fontDocumentListener);
		fontCharSpacing.getDocument().addDocumentListener(fontDocumentListener);
		fontLineSpacing.getDocument().addDocumentListener(fontDocumentListener);
		fontWordSpacing.getDocument().addDocumentListener(fontDocumentListener);

		((com.wellarel.commons.ui.text.FloatDocument) fontLineSpacing.getDocument()).setUseDefault(true);
		((com.wellarel.commons.ui.text.FloatDocument) fontWordSpacing.getDocument()).setUseDefault(true);

		familyRegular.addItemListener(familyItemListener);
		familyBold.addItemListener(familyItemListener);
		familyItalic.addItemListener(familyItemListener);
		familyBoldItalic.addItemListener(familyItemListener);

		JInsetPanel fontChooser = new com.wellarel.commons.ui.layout.BorderPanel(5, 5,
				new Component[]{
						new com.wellarel.commons.ui.layout.BorderPanel(fontPreview).addBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("Preview"), BorderFactory.createEmptyBorder(5, 5, 5, 5))),
						new com.wellarel.commons.ui.layout.LeftSidePanel(
								new com.wellarel.commons.ui.layout.MatrixPanel(2, 2, 5, 2,
										new com.wellarel.commons.ui.layout.MatrixPanel(1, 1, 1, 1,
												"Font Family: ", fontChoice),
										"",
										new com.wellarel.commons.ui.layout.MatrixPanel(4, 2, 1, 1,
												"Font Size: ", fontSize,
												"Line Spacing: ", fontLineSpacing,
												"Character Spacing: ", fontCharSpacing,
												"Word Spacing: ", fontWordSpacing),
										PrintStrings.getString("customize.font.instructions")
								),
								new com.wellarel.commons.ui.layout.FlowPanel(
										fontBold,
										fontItalic,
										fontUnderline
								)
						)
				});

		JInsetPanel familyChooser =
				new com.wellarel.commons.ui.layout.LeftSidePanel(
						(Object) new com.wellarel.commons.ui.layout.MatrixPanel(4, 2, 1, 1,
								"Regular: ", familyRegular,
								"Bold: ", familyBold,
								"Italic: ", familyItalic,
								"Bold-Italic: ", familyBoldItalic));

		colorPanel.add(new JScrollPane(colorList), BorderLayout.WEST);
		colorPanel.add(colorChooser, BorderLayout.CENTER);

		fontPanel.add(new JScrollPane(fontList), BorderLayout.WEST);
		fontPanel.add(fontChooser, BorderLayout.CENTER);

		familyPanel.add(new JScrollPane(familyList), BorderLayout.WEST);
		familyPanel.add(familyChooser, BorderLayout.CENTER);

		colorPanel.setBorder(BorderFactory.createTitledBorder("Colors"));
		fontPanel.setBorder(BorderFactory.createTitledBorder("Fonts"));
		familyPanel.setBorder(BorderFactory.createTitledBorder("Font Families"));
		tabbedPane.add(colorPanel, "Colors");
		tabbedPane.add(fontPanel, "Fonts");
		tabbedPane.add(familyPanel, "Font Families");

		// Ok serializes the edited template into the report through saveCustomization and closes
		// the dialog.
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveCustomization(forReport, TemplateCustomizationDialog.this.style, forScout);
				dispose();
			}
		});

		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The earlier text is put back only if it existed and was a document-level entry,
				// or the global entry is being edited; otherwise the slot gets an empty string,
				// which the constructor treats as no customization. Example: a document that only
				// inherited the report-global text gets "" rather than a copy of the global text.
				forReport.putCustomization(TemplateCustomizationDialog.this.style, forScout, (previousCustomization != null && (previousIsDocCustomization || forScout == null)) ? previousCustomization : "");
				// saveCustomization may have switched the report to the Custom style, so the
				// edited style's name is set back.
				forReport.setStyleName(TemplateCustomizationDialog.this.style.getName());
				reportDialog.saveReports();
				// Preview already rebuilt the print preview with edited values, so it is rebuilt
				// again to show the restored ones.
				if (wasPreviewShown)
					updatePreview();
				dispose();
			}
		});

		preview.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Edits are saved and the report list persisted before the shared print preview is
				// rebuilt; the dialog stays open for more edits.
				reportDialog.setVisible(false);
				saveCustomization(forReport, TemplateCustomizationDialog.this.style, forScout);
				reportDialog.saveReports();
				wasPreviewShown = true;
				updatePreview();
			}
		});

		// Captured once, before any edit, so Revert goes back to the report-global text as it
		// stood when the dialog opened.
		final String reportGlobalCustomization = forReport.getCustomization(this.style, null);
		revert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String message = MessageFormat.format(PrintStrings.getString("confirm.revert.to.global.settings"), forReport.getName(),
						forScout.getName());
				revertCustomizations(message, reportGlobalCustomization, forScout, TemplateCustomizationDialog.this.style);
			}
		});

		// Shown only for a single document that has a report-global customization; this also keeps
		// forScout non-null in the Revert handler, which reads its name.
		revert.setVisible(forScout != null && reportGlobalCustomization != null);

		restore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String message;
				if (forScout != null)
					message = MessageFormat.format(PrintStrings.getString("confirm.restore.defaults.scout"), forReport.getName(), forScout.getName());
				else
					message = MessageFormat.format(PrintStrings.getString("confirm.restore.defaults"), forReport.getName());
				// With several styles, a popup lists every style except Custom as the source of
				// defaults and restores from the one chosen; with a single style the current style
				// is used directly.
				if (TemplateCustomizationDialog.this.style.getTemplate().size() > 1) {
					JPopupMenu styles = new JPopupMenu();
					for (final TemplateManager.Style st : TemplateCustomizationDialog.this.style.getTemplate())
						if (!st.getName().equals(getCustomTemplateName()))
							styles.add(new JMenuItem(new AbstractAction(st.getName()) {
								@Override
								public void actionPerformed(ActionEvent e) {
									revertCustomizations(message, null, forScout, st);
								}
							}));
					styles.show(restore, restore.getWidth(), 0);
				} else {
					revertCustomizations(message, null, forScout, TemplateCustomizationDialog.this.style);
				}
			}
		});

		// Closing the window goes through the Cancel button, so it restores the stored
		// customization exactly as Cancel does.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel.doClick();
			}
		});

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(new com.wellarel.commons.ui.layout.FlowPanel(FlowLayout.CENTER, 5, 5,
				ok, cancel, 25, preview, 25, revert, restore), BorderLayout.SOUTH);

		// Stored text is overlaid on the default template; an empty string counts as no entry, and
		// the default Custom template built from this style is edited instead. A failure is only
		// printed and the dialog still opens.
		try {
			previousCustomization = forReport.getCustomization(this.style, forScout);
			previousIsDocCustomization = forReport.hasDocCustomization(this.style, forScout);
			if (previousCustomization != null) {
				if (previousCustomization.length() > 0)
					setFastScoutTemplate(loadPreviousCustomization(this.style));
				else {
					previousCustomization = null;
				}
			}
			if (previousCustomization == null) {
				setFastScoutTemplate(loadDefaultCustomTemplate(this.style));
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		pack();
		// Centres the dialog on its screen: a 600-pixel-wide dialog on a 1920-pixel screen
		// starting at x 0 is placed at x 660.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
		// The dialog is modal, so this call blocks until it is disposed and the constructor
		// returns only after Ok, Cancel or closing.
		setVisible(true);

	}

	/**
	 * Style name that saving switches the report to and that default templates are merged into.
	 */
	static String getCustomTemplateName() {
		return "Custom";
	}

	/**
	 * Saves the customization to the Report object for this Scout (if forScout is
	 * not null) or globally (if forScout is null). If the style is not the "Custom"
	 * style, the report is switched to the "Custom" style; for a Scout, the default
	 * custom template is then stored as the global "Custom" customization when there
	 * is none yet.
	 *
	 * @param forReport which report these customizations apply to
	 * @param style     the style being customized
	 * @param forScout  document where these customization apply to (or null)
	 */
	private void saveCustomization(Report forReport, TemplateManager.Style style, Document forScout) {
		// The edited template is always stored under the style being edited. If that style is not
		// "Custom", the report is switched to "Custom". For a document, the global "Custom" entry,
		// when it has none, is then seeded with the default custom template built from this style.
		try {
			StringWriter text = new StringWriter();
			new org.simpleframework.xml.core.Persister().write(xml, text);
			forReport.putCustomization(style, forScout, text.toString());
			if (!style.getName().equals(getCustomTemplateName())) {
				forReport.setStyleName(getCustomTemplateName());
				if (forScout != null) {
					TemplateManager.Style customStyle = style.getTemplate().get(getCustomTemplateName());
					String existing = forReport.getCustomization(customStyle, null);
					if (existing == null || existing.length() == 0)
						forReport.putCustomization(customStyle, null, getDefaultCustomTemplateXml(style));
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Loads the previous customization (the user's customizations merged into
	 * the default Custom template; only items present in the default template
	 * are kept).
	 *
	 * @param style the style being customized
	 * @return the merged template
	 * @throws Exception if a template cannot be read
	 */
	private FastScoutTemplate loadPreviousCustomization(TemplateManager.Style style) throws Exception {
		// Values are copied by id onto a freshly built default, so default entries missing from
		// the stored text keep their default values.
		FastScoutTemplate previous = new org.simpleframework.xml.core.Persister().read(FastScoutTemplate.class, previousCustomization);
		FastScoutTemplate baseline = loadDefaultCustomTemplate(style);
		//sync colors
		for (com.wellarel.commons.print.template.Color color : previous.colors) {
			for (com.wellarel.commons.print.template.Color baseColor : baseline.colors) {
				if (color.id.equals(baseColor.id)) {
					baseColor.hex = color.hex;
					break;
				}
			}
		}

		// A font's color and scalable flag are not copied, so they come from the default template.
		for (Font font : previous.fonts) {
			for (Font baseFont : baseline.fonts) {
				if (baseFont.id.equals(font.id)) {
					baseFont.family = font.family;
					baseFont.size = font.size;
					baseFont.linespacing = font.linespacing;
					baseFont.wordspacing = font.wordspacing;
					baseFont.characterspacing = font.characterspacing;
					baseFont.bold = font.bold;
					baseFont.italic = font.italic;
					baseFont.underline = font.underline;
					break;
				}
			}
		}
		// Families take their four file names from the stored text, null ones included.
		for (Fontfamily ff : previous.fontfamilies) {
			for (Fontfamily baseFf : baseline.fontfamilies) {
				if (ff.id.equals(baseFf.id)) {
					baseFf.regular = ff.regular;
					baseFf.bold = ff.bold;
					baseFf.italic = ff.italic;
					baseFf.bolditalic = ff.bolditalic;
					break;
				}
			}
		}
		return baseline;
	}

	/**
	 * Serializes the default Custom template for style to XML text; on failure it reports the
	 * exception and returns null.
	 */
	private String getDefaultCustomTemplateXml(TemplateManager.Style style) {
		try {
			StringWriter text = new StringWriter();
			new Persister().write(loadDefaultCustomTemplate(style), text);
			return text.toString();
		} catch (Exception ex) {
			new UnhandledExceptionHandler().uncaughtException(ex);
			return null;
		}
	}

	/**
	 * Reads the style's own template.xml; for any style other than Custom it also reads the
	 * sibling Custom template and copies this style's family files, font settings and color hex
	 * values onto Custom entries with the same id. Example: Custom has fonts A, B, C and this
	 * style has A and D; the result holds A with this style's values, B and C with Custom's, and
	 * no D. Without a Custom sibling the style's own template is returned.
	 */
	static FastScoutTemplate loadDefaultCustomTemplate(TemplateManager.Style style) throws Exception {
		FastScoutTemplate template = new org.simpleframework.xml.core.Persister().read(FastScoutTemplate.class,
				new File(style.getDir(), "template.xml"));
		if (!style.getName().equals(getCustomTemplateName())) {
			//determine the custom style at this level
			TemplateManager.Style customStyle = null;
			for (TemplateManager.Style s : style.getTemplate())
				if (s.getName().equals(getCustomTemplateName())) {
					customStyle = s;
					break;
				}
			if (customStyle != null) {
				// and merge it with this style base template
				FastScoutTemplate customTemplate = new org.simpleframework.xml.core.Persister().read(FastScoutTemplate.class,
						new File(customStyle.getDir(), "template.xml"));
				for (Fontfamily ff : customTemplate.fontfamilies) {
					for (Fontfamily f : template.fontfamilies)
						if (f.id.equals(ff.id)) {
							ff.regular = f.regular;
							ff.bold = f.bold;
							ff.italic = f.italic;
							ff.bolditalic = f.bolditalic;
						}
				}
				for (Font f : customTemplate.fonts) {
					for (Font f2 : template.fonts) {
						if (f.id.equals(f2.id)) {
							f.family = f2.family;
							f.size = f2.size;
							f.bold = f2.bold;
							f.italic = f2.italic;
							f.underline = f2.underline;
							f.color = f2.color;
							f.characterspacing = f2.characterspacing;
							f.linespacing = f2.linespacing;
							f.wordspacing = f2.wordspacing;
							f.scalable = f2.scalable;
						}
					}
				}
				for (com.wellarel.commons.print.template.Color c : customTemplate.colors)
					for (com.wellarel.commons.print.template.Color c2 : template.colors)
						if (c.id.equals(c2.id))
							c.hex = c2.hex;
				// The Custom template, now carrying this style's values, becomes the result.
				template = customTemplate;
			}
			return template;
		} else
			return template;
	}

	private void revertCustomizations(String message, String reportGlobalCustomization, Document forScout,
									  TemplateManager.Style style) {
		// Buttons map to return codes by position: "<tab> only" is YES_OPTION, all settings is
		// NO_OPTION, and cancel is index 2; closing the prompt returns CLOSED_OPTION and nothing
		// changes.
		int ans = JOptionPane.showOptionDialog(this, message, restore.getText(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				new String[]{MessageFormat.format(PrintStrings.getString("0.only"),
						tabbedPane.getTitleAt(tabbedPane.getSelectedIndex())),
						PrintStrings.getString("all.settings"),
						PrintStrings.getString("cancel")
				}, JOptionPane.CANCEL_OPTION);
		if (ans == JOptionPane.YES_OPTION || ans == JOptionPane.NO_OPTION) {
			try {
				FastScoutTemplate source = null;
				// Non-null global text comes only from Revert, which is reachable only for a
				// document; Restore passes null and reads the chosen style's default Custom
				// template.
				if (reportGlobalCustomization != null) {
					assert forScout != null;
					source = new org.simpleframework.xml.core.Persister().read(FastScoutTemplate.class, reportGlobalCustomization);
				} else {
					source = loadDefaultCustomTemplate(style);
				}
				switch (ans) {
					case JOptionPane.YES_OPTION:
						// Tab indexes follow the order the panels were added: 0 colors, 1 fonts, 2
						// font families. Only that list is replaced by the source's entries, then
						// setFastScoutTemplate rebuilds the lists and editors.
						switch (tabbedPane.getSelectedIndex()) {
							case 0:
								xml.colors.clear();
								xml.colors.addAll(source.colors);
								break;
							case 1:
								xml.fonts.clear();
								xml.fonts.addAll(source.fonts);
								break;
							case 2:
								xml.fontfamilies.clear();
								xml.fontfamilies.addAll(source.fontfamilies);
								break;
						}
						setFastScoutTemplate(xml);
						break;
					case JOptionPane.NO_OPTION:
						// All settings: the source replaces the edited template entirely.
						setFastScoutTemplate(source);
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the application's print preview from the saved reports; the wait cursor is reset in
	 * finally even if the rebuild throws.
	 */
	private void updatePreview() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			FSPreviewEditor previewEditor = ApplicationFrame.getPrintPreviewEditor();
			// The current page is read before the rebuild and set again afterwards, so the user
			// stays on the same page.
			int page = previewEditor.getPage();
			previewEditor.refreshCombos();
			previewEditor.rebuildPreview();
			previewEditor.setPage(page);
		} catch (Exception ex) {
			new UnhandledExceptionHandler().uncaughtException(ex);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Sets the template to be edited by this dialog.
	 *
	 * @param xml the template to edit
	 */
	public void setFastScoutTemplate(FastScoutTemplate xml) {
		// Every listener reads and writes this object, so replacing it makes all later edits apply
		// to the new template.
		this.xml = xml;

		//ignore these properties, during editing
		xml.allPagesSets = null;
		xml.firstPageSets = null;
		xml.otherPagesSets = null;
		xml.allTopicsSets = null;
		xml.halfTopicSets = null;
		xml.fullTopicSets = null;
		xml.pagewidth = null;
		xml.pageheight = null;
		xml.topicgap = null;
		xml.columngap = null;

		//setting the folder to the current style
		xml.setTemplateFolder(style.getDir());
		xml.setTemplateManager(FSTemplateLibrary.templateManager);

		// Only named entries are listed, each list is sorted case-insensitively, and editors find
		// entries again by name.
		Vector<String> colorNames = new Vector<String>(), fontNames = new Vector<String>(), familyNames = new Vector<String>();
		for (com.wellarel.commons.print.template.Color c : xml.colors)
			if (c.name != null)
				colorNames.add(c.name);
		Collections.sort(colorNames, new CaseInsensitiveStringComparator());
		colorList.setListData(colorNames);

		for (Font c : xml.fonts)
			if (c.name != null)
				fontNames.add(c.name);
		Collections.sort(fontNames, new CaseInsensitiveStringComparator());
		fontList.setListData(fontNames);

		for (Fontfamily c : xml.fontfamilies)
			if (c.name != null)
				familyNames.add(c.name);
		Collections.sort(familyNames, new CaseInsensitiveStringComparator());
		familyList.setListData(familyNames);

		// The family combo shows family names, not ids; showFont maps a font's family id to a
		// name, and updateFont maps the chosen name back to an id.
		fontChoice.setModel(new DefaultComboBoxModel(familyNames));

		Vector<String> ttfFiles = FSTemplateLibrary.templateManager.getGlobalFonts();
		Vector<String> ttfFilesPlus = new Vector<String>(ttfFiles);
		// The blank entry goes first in a copy of the global list, so index 0 means no file in all
		// four combos.
		ttfFilesPlus.add(0, "");
		familyRegular.setModel(new DefaultComboBoxModel(ttfFilesPlus));
		familyBold.setModel(new DefaultComboBoxModel(ttfFilesPlus));
		familyItalic.setModel(new DefaultComboBoxModel(ttfFilesPlus));
		familyBoldItalic.setModel(new DefaultComboBoxModel(ttfFilesPlus));

		// Selecting the first entry of each list fires its selection listener, which loads that
		// entry into the editors.
		colorList.setSelectedIndex(0);
		fontList.setSelectedIndex(0);
		familyList.setSelectedIndex(0);

	}

	/**
	 * Lookups compare display names and return the first match, or null when none matches.
	 */
	private com.wellarel.commons.print.template.Color getColor(String name) {
		for (com.wellarel.commons.print.template.Color c : xml.colors)
			if (name.equals(c.name))
				return c;
		return null;
	}

	private Font getFont(String name) {
		for (Font c : xml.fonts)
			if (name.equals(c.name))
				return c;
		return null;
	}

	private Fontfamily getFontfamily(String name) {
		for (Fontfamily c : xml.fontfamilies)
			if (name.equals(c.name))
				return c;
		return null;
	}

	/**
	 * Fills the editors from a Font under inShow, so listeners fired by these setters do not call
	 * updateFont with a mix of old and new values.
	 */
	synchronized private void showFont(Font font) {
		inShow = true;
		try {

			// If no family has the font's family id, the combo keeps its previous selection.
			for (Fontfamily c : xml.fontfamilies)
				if (font.family.equals(c.id)) {
					fontChoice.setSelectedItem(c.name);
					break;
				}
			fontSize.setText(String.valueOf(font.size));
			fontCharSpacing.setText(String.valueOf(font.characterspacing));
			// A spacing of 0 is shown as an empty field.
			fontLineSpacing.setText(font.linespacing == 0 ? "" : String.valueOf(font.linespacing));
			fontWordSpacing.setText(font.wordspacing == 0 ? "" : String.valueOf(font.wordspacing));
			fontBold.setSelected(font.bold);
			fontItalic.setSelected(font.italic);
			fontUnderline.setSelected(font.underline);

			fontPreview.setPreviewFont(font);
		} finally {
			inShow = false;
		}

	}

	/**
	 * Copies every editor control into the Font selected in the font list, changing the edited
	 * template in place, then refreshes the preview; it returns at once while controls are being
	 * filled.
	 */
	synchronized private void updateFont() {
		if (inShow)
			return;
		Font font = getFont((String) fontList.getSelectedValue());
		// The combo holds a family name; the Font stores the matching family's id.
		font.family = getFontfamily((String) fontChoice.getSelectedItem()).id;

		font.size = ((com.wellarel.commons.ui.text.FloatDocument) fontSize.getDocument()).getValue();
		font.characterspacing = ((com.wellarel.commons.ui.text.FloatDocument) fontCharSpacing.getDocument()).getValue();
		font.linespacing = ((com.wellarel.commons.ui.text.FloatDocument) fontLineSpacing.getDocument()).getValue();
		font.wordspacing = ((com.wellarel.commons.ui.text.FloatDocument) fontWordSpacing.getDocument()).getValue();
		font.bold = fontBold.isSelected();
		font.italic = fontItalic.isSelected();
		font.underline = fontUnderline.isSelected();
		fontPreview.setPreviewFont(font);
	}

	/**
	 * Shared by the family combo and the three style checkboxes; each change rewrites the whole
	 * selected Font.
	 */
	ItemListener fontItemListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			updateFont();
		}
	};

	/**
	 * Fires on each edit of the four numeric fields, so the font and the preview follow typing.
	 */
	DocumentListener fontDocumentListener = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
			updateFont();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			updateFont();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			updateFont();
		}
	};

	ItemListener familyItemListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// A combo change also fires a DESELECTED event for the old item; only SELECTED events
			// are acted on.
			if (inShow || e.getStateChange() != ItemEvent.SELECTED)
				return;
			Fontfamily ff = getFontfamily((String) familyList.getSelectedValue());
			// Index 0 is the blank entry, stored as null, meaning no file for that variant.
			ff.regular = (familyRegular.getSelectedIndex() == 0 ? null : (String) familyRegular.getSelectedItem());
			ff.bold = (familyBold.getSelectedIndex() == 0 ? null : (String) familyBold.getSelectedItem());
			ff.italic = (familyItalic.getSelectedIndex() == 0 ? null : (String) familyItalic.getSelectedItem());
			ff.bolditalic = (familyBoldItalic.getSelectedIndex() == 0 ? null : (String) familyBoldItalic.getSelectedItem());
		}
	};

	/**
	 * Draws sample text in the selected Font through the print text Renderer, caching the laid-out
	 * renderer until the font or text changes.
	 */
	private class FontPreview extends JComponent {
		private Renderer renderer = null;
		/**
		 * Sample font shown until the first setPreviewFont call.
		 */
		private Font font = new Font("temp", "Serif", 24);
		private String text = "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor " +
				"incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, " +
				"quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. " +
				"Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla " +
				"pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui " +
				"officia deserunt mollit anim id est laborum.";

		public FontPreview() {
			super();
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

		/**
		 * Drops the cached renderer so the next paint builds a new one from the current font and
		 * text.
		 */
		private void update() {
			renderer = null;
			repaint();
		}

		@Override
		public void paint(Graphics g) {
			if (renderer == null) {
				font.invalidate();
				// The renderer is built with the screen resolution divided by 72, for example 96
				// dpi gives 1.333, and receives the edited template together with the font.
				renderer = new Renderer(Toolkit.getDefaultToolkit().getScreenResolution() / 72.0f);
				renderer.setHtml(text);
				renderer.setAlignment("left");
				renderer.setFont(font, xml);
				renderer.setWidth(getWidth());
				renderer.setColor(Color.black);
				renderer.layout(Integer.MAX_VALUE);
			}
			Graphics2D g2 = (Graphics2D) g;
			// Rendering hints are pushed before the white background and text are drawn, then
			// popped afterwards.
			Rendering.push(g2, Rendering.normalRenderingHints);
			g2.setColor(Color.white);
			g2.fillRect(0, 0, getWidth(), getHeight());
			if (renderer != null)
				renderer.draw(g2, 0, 0);
			Rendering.pop(g2);

		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(220, 100);
		}
	}
}

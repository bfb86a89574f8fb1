/*
 * A modal Swing dialog that edits the colors, fonts and font families of one report's
 * customization for a template style, either for one document (forScout given) or as the report's
 * default for that style (forScout null). The constructor builds three tabs and loads the stored
 * customization, merged onto the defaults, or the defaults alone into a FastScoutTemplate held in
 * xml. setFastScoutTemplate fills the lists and combo boxes from xml, and the selection and editor
 * listeners write every change straight back into the entry objects of xml. The inShow flag is
 * raised while editors are filled by code, so listeners do not write back half-filled values. OK
 * and Preview serialize xml with the Simple XML Persister and store it on the report; Cancel and
 * closing the window put back what was stored when the dialog opened; Revert and Restore replace
 * one tab or all settings.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.TemplateManager.Style;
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
 *
 * Allow user to customize template
 */
public class TemplateCustomizationDialog extends JDialog
{

  /**
   *
   * tabbed pane
   */
  private JTabbedPane tabbedPane = new JTabbedPane();

  /**
   *
   * color panel
   */
  private JPanel colorPanel = new JPanel(new BorderLayout(5, 5));

  /**
   *
   * font panel
   */
  private JPanel fontPanel = new JPanel(new BorderLayout(5, 5));

  /**
   *
   * family panel
   */
  private JPanel familyPanel = new JPanel(new BorderLayout(5, 5));

  /**
   *
   * ok
   */
  private JButton ok = new JButton("OK");

  /**
   *
   * cancel button
   */
  private JButton cancel = new JButton("Cancel");

  /**
   *
   * preview button
   */
  private JButton preview = new JButton("Preview");

  /**
   *
   * whether the preview was shown
   */
  private boolean wasPreviewShown = false;

  /**
   *
   * revert to global settings
   */
  private JButton revert = new JButton("Revert to Global");

  /**
   *
   * restore button
   */
  private JButton restore = new JButton("Restore Defaults");

  /**
   *
   * report dialog
   */
  private ReportDialog reportDialog;

  /**
   *
   * current style
   */
  private Style style;

  /**
   *
   * the current report
   */
  private Report forReport;

  /**
   *
   * document
   */
  private Document forScout;

  /**
   *
   * fast scout template
   */
  private FastScoutTemplate xml;

  /**
   *
   * previous customization
   */
  private String previousCustomization;

  /**
   *
   * whether the previous customization belongs to the document
   */
  private boolean previousIsDocCustomization;

  private boolean hasGlobalCustomization;
  //
  // colors
  //
  /**
   *
   * color list
   */
  private JList colorList = new JList();

  /**
   *
   * font list
   */
  private JList fontList = new JList();

  /**
   *
   * font family list
   */
  private JList familyList = new JList();

  /**
   *
   * chooser
   */
  private JColorChooser colorChooser = new JColorChooser();

  //
  // fonts
  //
  /**
   *
   * in show
   */
  private volatile boolean inShow = false;

  /**
   *
   * font choice
   */
  private JComboBox fontChoice = new JComboBox();

  /**
   *
   * font size
   */
  private JTextField fontSize = new JTextField(new FloatDocument(), "", 5);

  /**
   *
   * font character spacing
   */
  private JTextField fontCharSpacing = new JTextField(new FloatDocument(), "", 5);

  /**
   *
   * font linespacing
   */
  private JTextField fontLineSpacing = new JTextField(new FloatDocument(), "", 5);

  /**
   *
   * font word spacing
   */
  private JTextField fontWordSpacing = new JTextField(new FloatDocument(), "", 5);

  /**
   *
   * font bold
   */
  private JCheckBox fontBold = new JCheckBox("Bold");

  /**
   *
   * italic
   */
  private JCheckBox fontItalic = new JCheckBox("Italic");

  /**
   *
   * underline
   */
  private JCheckBox fontUnderline = new JCheckBox("Underline");

  /**
   *
   * font preview
   */
  private FontPreview fontPreview = new FontPreview();

  //
  // font families
  //
  /**
   *
   * regular
   */
  private JComboBox familyRegular = new JComboBox();

  /**
   *
   * italic font face
   */
  private JComboBox familyItalic = new JComboBox();

  /**
   *
   * bold font face
   */
  private JComboBox familyBold = new JComboBox();

  /**
   *
   * font bold italic
   */
  private JComboBox familyBoldItalic = new JComboBox();

  /**
   * Create a new template customization dialog.
   *
   * @param owner the owner of the dialog
   * @param reportDialog the report dialog
   * @param style the style
   * @param forReport the report
   * @param forScout the scout to use
   */
  public TemplateCustomizationDialog(JFrame owner, ReportDialog reportDialog, final Style style,
    final Report forReport, final Document forScout)
  {
    // The dialog is modal, and the constructor ends with setVisible(true), so the constructor call
    // does not return until the dialog is disposed.
    super(owner, true);
    this.style = style;
    this.reportDialog = reportDialog;
    this.forReport = forReport;
    this.forScout = forScout;
    // The document name appears in the title only when a document is being customized; a null
    // forScout means the report's own default for this style is edited.
    if (forScout != null)
    {
      this.setTitle(MessageFormat.format("Customize Template {0} for Report {1} in {2}",
        new Object[]{
          style.getTemplate().getName(),
          forReport.getName(),
          forScout.getName()}));
    }
    else
    {
      setTitle(MessageFormat.format("Customize Template {0} for Report {1}",
        new Object[]{
          style.getTemplate().getName(),
          forReport.getName()}));
    }

    //
    // Colors
    //
    this.colorList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // setListData on a refill clears the selection and fires this listener with nothing
        // selected, so the null check is needed before the name lookup.
        if (colorList.getSelectedValue() == null)
          return;
        // The stored hex is read as a base-16 RGB value, e.g. "ff8000" gives 0xFF8000, an opaque
        // orange. setColor then fires the chooser listener below, so just selecting a color writes
        // its hex back in normalized form.
        colorChooser.setColor(new Color(Integer.parseInt(getColor((String)colorList.getSelectedValue()).hex.
          toUpperCase(), 16)));
      }
    });

    this.colorChooser.getSelectionModel().addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        if (colorList.getSelectedValue() == null)
          return;
        // Masking with 0xFFFFFF drops the alpha byte, e.g. getRGB() 0xFFFF8000 is stored as
        // "ff8000". toHexString keeps no leading zeros, so pure blue is stored as "ff", which the
        // parse above still reads back as 0x0000FF.
        getColor((String)colorList.getSelectedValue()).hex =
          Integer.toHexString(0xFFFFFF & colorChooser.getColor().getRGB());
      }
    });

    //
    // Fonts
    //
    this.fontList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (fontList.getSelectedValue() == null)
          return;

        // showFont fills every font editor under the inShow flag, so the editor listeners do not
        // write the half-loaded values into the font.
        showFont(getFont((String)fontList.getSelectedValue()));
      }
    });
    // The family combo and all three check boxes share one listener that rebuilds the whole
    // selected Font from the editors through updateFont.
    fontChoice.addItemListener(fontItemListener);
    fontBold.addItemListener(fontItemListener);
    fontItalic.addItemListener(fontItemListener);
    fontUnderline.addItemListener(fontItemListener);
    // Document listeners fire on each insert or removal, so the selected Font and its preview
    // follow the text fields keystroke by keystroke.
    fontSize.getDocument().addDocumentListener(fontDocumentListener);
    fontCharSpacing.getDocument().addDocumentListener(fontDocumentListener);
    fontLineSpacing.getDocument().addDocumentListener(fontDocumentListener);
    fontWordSpacing.getDocument().addDocumentListener(fontDocumentListener);
    ((FloatDocument)fontLineSpacing.getDocument()).setUseDefault(true);
    ((FloatDocument)fontWordSpacing.getDocument()).setUseDefault(true);

    //
    // Families
    //
    this.familyList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (familyList.getSelectedValue() == null)
          return;

        // inShow makes familyItemListener ignore the selection changes made below; without it,
        // setting the first combo would write the previous family's other faces into this family.
        inShow = true;
        try
        {
          Fontfamily ff = getFontfamily((String)familyList.getSelectedValue());
          // Each combo is reset to the blank entry first because a non-editable JComboBox ignores
          // setSelectedItem for an item not in its list; a face missing from the global font list
          // therefore shows as blank instead of keeping the previous family's face.
          familyRegular.setSelectedIndex(0);
          familyBold.setSelectedIndex(0);
          familyItalic.setSelectedIndex(0);
          familyBoldItalic.setSelectedIndex(0);
          // A null face maps to the blank entry, which setFastScoutTemplate inserts at index 0 of
          // each face model.
          familyRegular.setSelectedItem(ff.regular == null ? "" : ff.regular);
          familyBold.setSelectedItem(ff.bold == null ? "" : ff.bold);
          familyItalic.setSelectedItem(ff.italic == null ? "" : ff.italic);
          familyBoldItalic.setSelectedItem(ff.bolditalic == null ? "" : ff.bolditalic);
        }
        finally
        {
          inShow = false;
        }
      }
    });
    // All four face combos share one listener that rewrites all four faces of the selected family
    // at once.
    familyRegular.addItemListener(familyItemListener);
    familyBold.addItemListener(familyItemListener);
    familyItalic.addItemListener(familyItemListener);
    familyBoldItalic.addItemListener(familyItemListener);

    //
    // Interface
    //
    JInsetPanel fontChooser = new BorderPanel(5, 5,
      new Component[]
      {
        new BorderPanel(
          new Component[]
          {
            fontPreview
        })   .addBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Preview"),
            BorderFactory.createEmptyBorder(5, 5, 5, 5))),
        new LeftSidePanel(
          new Object[]
          {
            new MatrixPanel(
              new Object[]
              {
                Integer.valueOf(2),
                Integer.valueOf(2),
                Integer.valueOf(5),
                Integer.valueOf(2),
                new MatrixPanel(
                  new Object[]
                  {
                    Integer.valueOf(1),
                    Integer.valueOf(1),
                    Integer.valueOf(1),
                    Integer.valueOf(1),
                    "Font Family: ",
                    fontChoice
                }),
                "",
                new MatrixPanel(
                  new Object[]
                  {
                    Integer.valueOf(4),
                    Integer.valueOf(2),
                    Integer.valueOf(1),
                    Integer.valueOf(1),
                    "Font Size: ",
                    fontSize,
                    "Line Spacing: ",
                    fontLineSpacing,
                    "Character Spacing: ",
                    fontCharSpacing,
                    "Word Spacing: ",
                    fontWordSpacing
                }),
                PrintStrings.getString("customize.font.instructions")
            }),
            new FlowPanel(
              new Object[]
              {
                fontBold, fontItalic, fontUnderline
            })
          })
      });

    // Four labelled combo boxes, one per face of the family selected in familyList, all filled
    // from the same global font list.
    JInsetPanel familyChooser = new LeftSidePanel(
      new Object[]
      {
        new MatrixPanel(
          new Object[]
          {
            4,
            2,
            1,
            1,
            "Regular: ",
            familyRegular,
            "Bold: ",
            familyBold,
            "Italic: ",
            familyItalic,
            "Bold-Italic: ",
            familyBoldItalic
        })
      });

    this.colorPanel.add(new JScrollPane(this.colorList), BorderLayout.WEST);
    this.colorPanel.add(this.colorChooser, BorderLayout.CENTER);
    this.fontPanel.add(new JScrollPane(this.fontList), BorderLayout.WEST);
    this.fontPanel.add(fontChooser, BorderLayout.CENTER);
    this.familyPanel.add(new JScrollPane(this.familyList), BorderLayout.WEST);
    this.familyPanel.add(familyChooser, BorderLayout.CENTER);
    this.colorPanel.setBorder(BorderFactory.createTitledBorder("Colors"));
    this.fontPanel.setBorder(BorderFactory.createTitledBorder("Fonts"));
    this.familyPanel.setBorder(BorderFactory.createTitledBorder("Font Families"));
    // Tab order matters: revertCustomizations maps selected index 0, 1 and 2 to colors, fonts and
    // families, so reordering these tabs breaks the "only this tab" revert.
    this.tabbedPane.add(this.colorPanel, "Colors");
    this.tabbedPane.add(this.fontPanel, "Fonts");
    this.tabbedPane.add(this.familyPanel, "Font Families");

    //
    // Buttons
    //
    this.ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // saveCustomization writes xml into the report and may switch the report to the Custom
        // style before the dialog closes.
        saveCustomization(forReport, style, forScout);
        dispose();
      }
    });
    this.cancel.addActionListener(new ActionListener()
    {
      // Cancel also resets the report's style name to this dialog's style, undoing the switch to
      // Custom that Preview's saveCustomization may have made. The earlier customization is put
      // back only if it was the document's own or the report default is being edited; otherwise an
      // empty string is stored, so the preview's copy does not stay on the document.
      public void actionPerformed(ActionEvent e)
      {
        // Put previous customization back to original just in case
        // it got changed at any point during the dialog.
        forReport.putCustomization(style, forScout,
          previousCustomization != null
          && (previousIsDocCustomization || forScout == null)
          ? previousCustomization : "");

        // Save the style name as well.
        forReport.setStyleName(style.getName());

        // Persist the changes above.
        reportDialog.saveReports();

        // A preview shown during the dialog reflects the edited values, so it is rebuilt after the
        // earlier values are restored.
        if (wasPreviewShown)
        {
          updatePreview();
        }
        dispose();
      }
    });

    this.preview.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The edited values are stored and the reports persisted before the preview is rebuilt;
        // the flag tells Cancel that the preview must be rebuilt again after restoring.
        reportDialog.setVisible(false);
        saveCustomization(forReport, style, forScout);
        reportDialog.saveReports();
        wasPreviewShown = true;
        updatePreview();
      }
    });
    // The report default is read once, with a null document, when the dialog opens; Revert uses
    // this snapshot, not whatever the report holds at click time.
    final String reportGlobalCustomization = forReport.getCustomization(style, null);
    this.revert.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // forScout is non-null here because the Revert button is only visible when a document is
        // being customized.
        String message = MessageFormat.format(
          PrintStrings.getString("confirm.revert.to.global.settings"),
          new Object[]{
            forReport.getName(), forScout.getName()
          });
        revertCustomizations(message, reportGlobalCustomization, forScout, style);
      }
    });
    // Revert is shown only when editing a document's customization and the report has a default
    // customization of its own to fall back to.
    this.revert.setVisible(forScout != null && reportGlobalCustomization != null);

    this.restore.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String message;
        if (forScout != null)
        {
          message = MessageFormat.format(
            PrintStrings.getString("confirm.restore.defaults.scout"),
            new Object[]{
              forReport.getName(), forScout.getName()
            });
        }
        else
        {
          message = MessageFormat.format(
            PrintStrings.getString("confirm.restore.defaults"),
            new Object[]{
              forReport.getName()
            });
        }
        // When the template has several styles, a popup lists every style except Custom, and
        // picking one restores the defaults built from that style's template.xml through
        // loadDefaultCustomTemplate.
        if (style.getTemplate().size() > 1)
        {
          JPopupMenu styles = new JPopupMenu();
          for (final Style st : style.getTemplate())
          {
            if (st.getName().equals(TemplateCustomizationDialog.
              getCustomTemplateName()))
            {
              continue;
            }
            styles.add(new JMenuItem(new AbstractAction(st.getName())
            {
              public void actionPerformed(ActionEvent e)
              {
                revertCustomizations(message, null, forScout, st);
              }
            }));
          }
          // The popup opens at the top right corner of the Restore button.
          styles.show(restore, restore.getWidth(), 0);
        }
        else
        {
          // With a single style, defaults come from the dialog's own style.
          revertCustomizations(message, null, forScout, style);
        }
      }
    });

    // Closing the window is routed through the Cancel button, so it puts back the earlier
    // customization exactly as Cancel does.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        cancel.doClick();
      }
    });

    //
    // Layout
    //
    this.getContentPane().add(this.tabbedPane, BorderLayout.CENTER);
    this.getContentPane().add(new FlowPanel(
      new Object[]
      {
        Integer.valueOf(1),
        Integer.valueOf(5),
        Integer.valueOf(5),
        this.ok,
        this.cancel,
        Integer.valueOf(25),
        this.preview,
        Integer.valueOf(25),
        this.revert,
        this.restore
    }), BorderLayout.SOUTH);

    try
    {
      // getCustomization with the document gives the stored text, and hasDocCustomization tells
      // Cancel whether that text belongs to the document itself.
      this.previousCustomization = forReport.getCustomization(style, forScout);
      this.previousIsDocCustomization = forReport.hasDocCustomization(style, forScout);
      if (this.previousCustomization != null)
      {
        // An empty stored customization counts as none, so the defaults are loaded instead.
        if (this.previousCustomization.length() > 0)
        {
          // The stored values are merged onto fresh defaults rather than used as they stand; see
          // loadPreviousCustomization.
          this.setFastScoutTemplate(this.loadPreviousCustomization(style));
        }
        else
        {
          this.previousCustomization = null;
        }
      }
      if (this.previousCustomization == null)
      {
        this.setFastScoutTemplate(loadDefaultCustomTemplate(style));
      }
    }
    catch (Exception x)
    {
      // A failure while loading is only printed; the dialog is still laid out and shown.
      x.printStackTrace();
    }

    pack();
    // The dialog is centered on its own screen, e.g. a 1920 pixel wide screen at x 0 and a 600
    // pixel wide dialog give x = 660.
    Rectangle screen = getGraphicsConfiguration().getBounds();
    setLocation(screen.x + (screen.width - getWidth()) / 2,
      screen.y + (screen.height - getHeight()) / 2);
    // For this modal dialog setVisible blocks until OK, Cancel or a window close disposes it.
    setVisible(true);
  }

  /**
   * Save the existing customizations, and make sure we are using the
   * Custom template afterwards.
   *
   * @param forReport the report
   * @param style the style
   * @param forScout the scout this customization is for
   */
  private void saveCustomization(final Report forReport, final Style style, final Document forScout)
  {
    // The whole edited template is serialized to XML text with the Simple XML Persister and stored
    // as the customization string.
    try
    {
      StringWriter text = new StringWriter();
      new Persister().write(this.xml, text);

      // Save the customization either for the document (forScout != null) or
      // if forScout is null, save it as default for this template.
      forReport.putCustomization(style, forScout, text.toString());

      // Custom template mapping is not needed when using the Custom
      // template.
      if (!style.getName().equals(getCustomTemplateName()))
      {
        // Customizing any style other than Custom switches the report to the Custom style, so the
        // stored customization goes with the style that will be used.
        forReport.setStyleName(getCustomTemplateName());

        // If this customization is for a document then make sure the
        // Custom template has a default customization. When it has none, copy the
        // default settings from the template itself.
        if (forScout != null)
        {
          // Custom is found by name in the same template, and its report default is read with a
          // null document.
          Style customStyle = style.getTemplate().get(getCustomTemplateName());
          String existing = forReport.getCustomization(customStyle, null);
          // Only a missing or empty Custom default is seeded, with defaults built from the current
          // style; an existing Custom default is left untouched.
          if (existing == null || existing.length() == 0)
          {
            forReport.putCustomization(customStyle, null,
              getDefaultCustomTemplateXml(style));
          }
        }
      }
    }
    catch (Exception x)
    {
      // A failure here is only printed, so OK still closes the dialog and Preview still rebuilds.
      x.printStackTrace();
    }
  }

  /**
   * Load the previous customization into memory.
   *
   * @param style the current style
   * @return the previous customizations
   */
  private FastScoutTemplate loadPreviousCustomization(Style style) throws Exception
  {
    // The stored customization is parsed first; it may lack entries that the current template
    // defines.
    FastScoutTemplate previous = new Persister().read(
      FastScoutTemplate.class, this.previousCustomization);

    // Merging onto fresh defaults means entries added to the template since the customization was
    // stored still appear, and stored entries whose id is not in the baseline are dropped.
    FastScoutTemplate baseline = loadDefaultCustomTemplate(style);

    // Find stored customizations for each color in the previous report
    // and write that to the baseline.
    for (com.wellarel.commons.print.template.Color color : previous.colors)
    {
      for (com.wellarel.commons.print.template.Color baseColor : baseline.colors)
      {
        // Entries are matched by id, not by display name, and only the first baseline match takes
        // the stored hex.
        if (color.id.equals(baseColor.id))
        {
          baseColor.hex = color.hex;
          break;
        }
      }
    }

    // Fonts copy family, size, the three spacings and the style flags; a font's color and scalable
    // flag always keep the baseline values.
    for (Font font : previous.fonts)
    {
      for (Font baseFont : baseline.fonts)
      {
        if (baseFont.id.equals(font.id))
        {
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

    // Families copy all four face file names, including nulls for faces left blank.
    for (Fontfamily ff : previous.fontfamilies)
    {
      for (Fontfamily baseFf : baseline.fontfamilies)
      {
        if (ff.id.equals(baseFf.id))
        {
          baseFf.regular = ff.regular;
          baseFf.bold = ff.bold;
          baseFf.italic = ff.italic;
          baseFf.bolditalic = ff.bolditalic;
          break;
        }
      }
    }

    // The merged baseline, not the parsed object, becomes the dialog's working template.
    return baseline;
  }

  /**
   * Load the Custom templates default settings into memory and return them
   * as an XML string.
   *
   * @param style the style to use
   * @return template xml
   */
  private String getDefaultCustomTemplateXml(Style style)
  {
    try
    {
      // Same defaults as loadDefaultCustomTemplate, returned as serialized XML text for storing on
      // the report.
      StringWriter text = new StringWriter();
      new Persister().write(loadDefaultCustomTemplate(style), text);
      return text.toString();
    }
    catch (Exception ex)
    {
      // The error goes to UnhandledExceptionHandler and null is returned, so the caller stores
      // null as the Custom default.
      new UnhandledExceptionHandler().uncaughtException(ex);
      return null;
    }
  }

  /**
   * Load the default Custom templates settings into memory.
   *
   * @param style the style to use
   * @return the custom templates settings
   */
  static FastScoutTemplate loadDefaultCustomTemplate(Style style) throws Exception
  {
    // The style's own template.xml in its folder is read; for the Custom style this file is
    // returned as it is.
    FastScoutTemplate template = new Persister().read(FastScoutTemplate.class, new File(style.
      getDir(), "template.xml"));
    if (!style.getName().equals(getCustomTemplateName()))
    {
      Style customStyle = null;
      // Custom is looked up by name among the template's styles; without one, the style's own file
      // is returned.
      for (Style s : style.getTemplate())
      {
        if (s.getName().equals(getCustomTemplateName()))
        {
          customStyle = s;
          break;
        }
      }
      if (customStyle != null)
      {
        FastScoutTemplate customTemplate = new Persister().read(FastScoutTemplate.class, new File(
          customStyle.getDir(), "template.xml"));
        
        // Values are copied from this style's entries onto Custom's entries with the same id, so
        // the result keeps Custom's set of entries with this style's values. E.g. if Custom has
        // color ids a and b and this style only a, a gets this style's hex and b keeps Custom's.
        // There is no break, so with duplicate ids the last match wins.
        for (Fontfamily ff : customTemplate.fontfamilies)
        {
          for( Fontfamily ff2 : template.fontfamilies)
          {
            if( ff2.id.equals( ff.id))
            {
              ff.regular = ff2.regular;
              ff.bold = ff2.bold;
              ff.italic = ff2.italic;
              ff.bolditalic = ff2.bolditalic;
            }
          }
        }

        for (Font f : customTemplate.fonts)
        {
          for (Font f2 : template.fonts)
          {
            if( f.id.equals(f2.id))
            {
              f.family = f2.family;
              f.size = f2.size;
              f.bold = f2.bold;
              f.italic = f2.italic;
              f.underline = f2.underline;
              // Unlike loadPreviousCustomization, font color and scalable are copied here as well.
              f.color = f2.color;
              f.characterspacing = f2.characterspacing;
              f.linespacing = f2.linespacing;
              f.wordspacing = f2.wordspacing;
              f.scalable = f2.scalable;          
            }
          }
        }
        
        for (com.wellarel.commons.print.template.Color c : customTemplate.colors)
        {
          for( com.wellarel.commons.print.template.Color c2 : template.colors)
          {
            if( c.id.equals( c2.id))
            {
              c.hex = c2.hex;
            }
          }
        }
      // Custom's object, carrying the copied values, is returned in place of the style's own
      // template.
      template = customTemplate;
      }
    }
    return template;
  }

  /**
   * Revert the customizations to the global customizations (if scout != null) or
   * to factory defaults if scout == null.
   *
   * @param message the confirmation message
   * @param reportGlobalCustomization the global customization to revert to, or null for the defaults
   * @param forScout the forScout
   * @param style the style
   */
  private void revertCustomizations(String message, final String reportGlobalCustomization, final Document forScout,
    Style style)
  {
    // The option dialog returns the index of the chosen button: 0 (YES_OPTION) for the current tab
    // only, 1 (NO_OPTION) for all settings, 2 for cancel, and -1 when closed; Cancel is the
    // default button.
    final int ans = JOptionPane.showOptionDialog(this,
      message,
      this.restore.getText(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
      new String[]
      {
        MessageFormat.format(
        PrintStrings.getString("0.only"),
                             new Object[]
        {
          this.tabbedPane.getTitleAt(this.tabbedPane.getSelectedIndex())
        }),
        PrintStrings.getString("all.settings"),
        PrintStrings.getString("cancel")
      }, JOptionPane.CANCEL_OPTION);

    // Both cancel and closing the dialog fall outside this check and change nothing.
    if (ans == JOptionPane.YES_OPTION || ans == JOptionPane.NO_OPTION)
    {
      try
      {
        FastScoutTemplate source = null;
        // A global customization is parsed as it is, without the merge onto defaults that
        // loadPreviousCustomization does.
        if (reportGlobalCustomization != null)
        {
          assert forScout != null;
          source = new Persister().read(FastScoutTemplate.class, reportGlobalCustomization);
        }
        else
        {
          source = loadDefaultCustomTemplate(style);
        }
        switch (ans)
        {
          case JOptionPane.YES_OPTION:
            // The selected tab index picks the list to replace; the source's entry objects are
            // moved into xml, so later edits change them directly.
            switch (this.tabbedPane.getSelectedIndex())
            {
              case 0:
                this.xml.colors.clear();
                this.xml.colors.addAll(source.colors);
                break;
              case 1:
                this.xml.fonts.clear();
                this.xml.fonts.addAll(source.fonts);
                break;
              case 2:
                this.xml.fontfamilies.clear();
                this.xml.fontfamilies.addAll(source.fontfamilies);
                break;
            }
            // Setting xml again refreshes every list and editor from the partly replaced template.
            this.setFastScoutTemplate(this.xml);
            break;
          case JOptionPane.NO_OPTION:
            // All settings replaces the whole working template with the source object.
            this.setFastScoutTemplate(source);
            break;
        }
      }
      catch (Exception x)
      {
        x.printStackTrace();
      }
    }
  }

  private void updatePreview()
  {
    // A wait cursor is shown while the preview is rebuilt and is restored in finally, even on
    // failure.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      FSPreviewEditor previewEditor = ApplicationFrame.getPrintPreviewEditor();
      // The current page is kept so that the rebuilt preview reopens on the page the user was
      // looking at.
      int page = previewEditor.getPage();

      previewEditor.refreshCombos();
      previewEditor.rebuildPreview();
      previewEditor.setPage(page);
    }
    catch (Exception ex)
    {
      // Errors go to UnhandledExceptionHandler instead of propagating into the button handler.
      new UnhandledExceptionHandler().uncaughtException(ex);
    }
    finally
    {
      setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Set the xml for this object
   *
   * @param xml the new xml
   */
  public void setFastScoutTemplate(FastScoutTemplate xml)
  {
    // Page size, gaps and the page and topic sets are cleared on the edited object, leaving only
    // colors, fonts and families with values.
    this.xml = xml;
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
    // The template folder always comes from the dialog's own style, even when the template was
    // built from another style's defaults.
    xml.setTemplateFolder(this.style.getDir());
    xml.setTemplateManager(FSTemplateLibrary.templateManager);

    // Only entries with a name are listed; unnamed entries stay in xml unchanged but cannot be
    // edited here.
    Vector<String> colorNames = new Vector<String>();
    Vector<String> fontNames = new Vector<String>();
    Vector<String> familyNames = new Vector<String>();
    for (com.wellarel.commons.print.template.Color c : xml.colors)
    {
      if (c.name != null)
      {
        colorNames.add(c.name);
      }
    }
    // Names are sorted case-insensitively for display, so list order differs from xml order; every
    // lookup goes back through the name.
    Collections.sort(colorNames, new CaseInsensitiveStringComparator());
    colorList.setListData(colorNames);
    for (Font c : xml.fonts)
    {
      if (c.name != null)
      {
        fontNames.add(c.name);
      }
    }
    Collections.sort(fontNames, new CaseInsensitiveStringComparator());
    fontList.setListData(fontNames);
    for (Fontfamily c : xml.fontfamilies)
    {
      if (c.name != null)
      {
        familyNames.add(c.name);
      }
    }
    Collections.sort(familyNames, new CaseInsensitiveStringComparator());
    familyList.setListData(familyNames);
    // The font's family combo shows family names; updateFont maps the chosen name back to the
    // family id stored in the Font.
    fontChoice.setModel(new DefaultComboBoxModel(familyNames));

    Vector<String> ttfFiles = FSTemplateLibrary.templateManager.getGlobalFonts();
    Vector<String> ttfFilesPlus = new Vector<String>(ttfFiles);
    // Index 0 is a blank entry meaning no face, which familyItemListener stores as null.
    ttfFilesPlus.add(0, "");
    // Each combo gets its own model, so the four selections are independent, though
    // DefaultComboBoxModel keeps the shared vector by reference.
    familyRegular.setModel(new DefaultComboBoxModel(ttfFilesPlus));
    familyBold.setModel(new DefaultComboBoxModel(ttfFilesPlus));
    familyItalic.setModel(new DefaultComboBoxModel(ttfFilesPlus));
    familyBoldItalic.setModel(new DefaultComboBoxModel(ttfFilesPlus));

    // Selecting the first entry fires the selection listeners that fill each tab's editors; on an
    // empty list nothing is selected.
    this.colorList.setSelectedIndex(0);
    this.fontList.setSelectedIndex(0);
    this.familyList.setSelectedIndex(0);
  }

  /**
   * Get the named color
   *
   * @param name the color name
   * @return the color
   */
  private com.wellarel.commons.print.template.Color getColor(String name)
  {
    // Linear search by display name; with duplicate names the first wins, and null is returned
    // when none matches. The name must not be null.
    for (com.wellarel.commons.print.template.Color c : this.xml.colors)
    {
      if (name.equals(c.name))
      {
        return c;
      }
    }
    return null;
  }

  /**
   * Get the font
   *
   * @param name the font name
   * @return the font
   */
  private Font getFont(String name)
  {
    // Same name lookup as getColor, over fonts.
    for (Font c : this.xml.fonts)
    {
      if (name.equals(c.name))
      {
        return c;
      }
    }
    return null;
  }

  /**
   * Get the font family
   *
   * @param name the font family name
   * @return the font family
   */
  private Fontfamily getFontfamily(String name)
  {
    // Same name lookup as getColor, over font families.
    for (Fontfamily c : this.xml.fontfamilies)
    {
      if (name.equals(c.name))
      {
        return c;
      }
    }
    return null;
  }

  /**
   * Show the font values
   *
   * @param font the font
   */
  private synchronized void showFont(Font font)
  {
    // While inShow is true, updateFont returns at once; otherwise each setText below would write a
    // font mixing new and old values, e.g. a new size with the previous font's spacing.
    this.inShow = true;
    try
    {
      // Fonts store a family id but the combo shows names, so the id is mapped to its name; if no
      // family matches, the combo keeps its previous selection.
      for (Fontfamily c : this.xml.fontfamilies)
      {
        if (font.family.equals(c.id))
        {
          this.fontChoice.setSelectedItem(c.name);
          break;
        }
      }
      this.fontSize.setText(String.valueOf(font.size));
      this.fontCharSpacing.setText(String.valueOf(font.characterspacing));
      // A line or word spacing of 0 is shown as an empty field.
      this.fontLineSpacing.setText(font.linespacing == 0 ? "" : String.valueOf(font.linespacing));
      this.fontWordSpacing.setText(font.wordspacing == 0 ? "" : String.valueOf(font.wordspacing));
      this.fontBold.setSelected(font.bold);
      this.fontItalic.setSelected(font.italic);
      this.fontUnderline.setSelected(font.underline);
      this.fontPreview.setPreviewFont(font);
    }
    finally
    {
      this.inShow = false;
    }
  }

  /**
   * Update the font based on what the user did
   */
  private synchronized void updateFont()
  {
    // Changes made by showFont are ignored; only user edits reach the Font.
    if (this.inShow)
    {
      return;
    }
    Font font = getFont((String)this.fontList.getSelectedValue());
    // The chosen family name is mapped back to the family id that the Font stores.
    font.family = getFontfamily((String)this.fontChoice.getSelectedItem()).id;
    // Each numeric field is read through its FloatDocument value, not by parsing the displayed
    // text here.
    font.size = ((FloatDocument)this.fontSize.getDocument()).getValue();
    font.characterspacing = ((FloatDocument)this.fontCharSpacing.getDocument()).getValue();
    font.linespacing = ((FloatDocument)this.fontLineSpacing.getDocument()).getValue();
    font.wordspacing = ((FloatDocument)this.fontWordSpacing.getDocument()).getValue();
    font.bold = this.fontBold.isSelected();
    font.italic = this.fontItalic.isSelected();
    font.underline = this.fontUnderline.isSelected();

    // The same Font object is passed again, so the preview learns of the change from this call,
    // not from a new object.
    this.fontPreview.setPreviewFont(font);
  }
  /**
   * JComboBox fires both DESELECTED and SELECTED on a change, so updateFont can run twice; each
   * run rebuilds the whole font, giving the same result.
   */
  ItemListener fontItemListener = new ItemListener()
  {
    public void itemStateChanged(ItemEvent e)
    {
      updateFont();
    }
  };
  /**
   * All three document events, including attribute changes, update the font.
   */
  DocumentListener fontDocumentListener = new DocumentListener()
  {
    public void insertUpdate(DocumentEvent e)
    {
      updateFont();
    }


    public void removeUpdate(DocumentEvent e)
    {
      updateFont();
    }


    public void changedUpdate(DocumentEvent e)
    {
      updateFont();
    }


  };
  /**
   * Only SELECTED events count, so each change writes once; a blank choice (index 0) stores null
   * for that face.
   */
  ItemListener familyItemListener = new ItemListener()
  {
    public void itemStateChanged(ItemEvent e)
    {
      if (!inShow && e.getStateChange() == ItemEvent.SELECTED)
      {
        Fontfamily ff = getFontfamily((String)familyList.getSelectedValue());
        ff.regular = familyRegular.getSelectedIndex() == 0 ? null : (String)familyRegular.getSelectedItem();
        ff.bold = familyBold.getSelectedIndex() == 0 ? null : (String)familyBold.getSelectedItem();
        ff.italic = familyItalic.getSelectedIndex() == 0 ? null : (String)familyItalic.getSelectedItem();
        ff.bolditalic = familyBoldItalic.getSelectedIndex() == 0 ? null : (String)familyBoldItalic.getSelectedItem();
      }
    }
  };

  /**
   * Return the name of the custom template.
   *
   * @return the custom template name
   */
  static String getCustomTemplateName()
  {
    // The Custom style is identified throughout by comparing style names with this string.
    return "Custom";
  }

  /**
   *
   * font preview pane
   */
  private class FontPreview extends JComponent
  {

    /**
     *
     * renderer
     */
    private Renderer renderer = null;

    /**
     *
     * font
     */
    private Font font = new Font("temp", "Serif", 24f);

    /**
     *
     * some text
     */
    private String text = "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. " +
      "Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. " +
      "Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.";

    /**
     * creates the font preview.
     */
    public FontPreview()
    {
    }

    /**
     * Set the font for preview
     *
     * @param font the font for preview
     */
    public void setPreviewFont(Font font)
    {
      // Replacing the font drops the cached renderer so the next paint lays the text out again.
      this.font = font;
      update();
    }

    /**
     * Return the font used for preview
     *
     * @return the font used for preview
     */
    public Font getPreviewFont()
    {
      return this.font;
    }

    /**
     * Return the text to preview
     *
     * @return the text to preview
     */
    public String getText()
    {
      return this.text;
    }

    /**
     * Set the text to preview
     *
     * @param text the text to preview
     */
    public void setText(String text)
    {
      this.text = text;
      update();
    }

    /**
     * make changed
     */
    private void update()
    {
      // Dropping the renderer forces a new layout on the next paint; repaint only schedules that
      // paint.
      this.renderer = null;
      this.repaint();
    }

    /**
     * {@inheritDoc}
     */
    public void paint(Graphics g)
    {
      if (this.renderer == null)
      {
        this.font.invalidate();
        // The scale is screen DPI over 72 points per inch, e.g. 96 dpi gives about 1.33 pixels per
        // point.
        this.renderer = new Renderer(Toolkit.getDefaultToolkit().getScreenResolution() / 72f);
        this.renderer.setHtml(this.text);
        this.renderer.setAlignment("left");
        // The dialog's current template is passed with the font, so the preview is built against
        // the edited values.
        this.renderer.setFont(this.font, xml);
        // The layout uses the width at the time the renderer is built; later paints reuse the
        // cached renderer.
        this.renderer.setWidth(this.getWidth());
        this.renderer.setColor(java.awt.Color.black);
        this.renderer.layout(Integer.MAX_VALUE);
      }

      Graphics2D g2 = (Graphics2D)g;
      // Rendering hints are pushed here and popped at the end of paint, leaving the Graphics as it
      // was passed in.
      Rendering.push(g2, Rendering.normalRenderingHints);

      // The whole area is cleared to white before drawing, since paint is overridden directly.
      g2.setColor(java.awt.Color.white);
      g2.fillRect(0, 0, this.getWidth(), this.getHeight());

      if (this.renderer != null)
      {
        this.renderer.draw(g2, 0, 0);
      }

      Rendering.pop(g2);
    }

    /**
     * Returns the preferred size
     *
     * @return preferred size
     */
    public Dimension getPreferredSize()
    {
      // A fixed preferred size keeps the preview small; the layout may still stretch it.
      return new Dimension(220, 100);
    }
  };
}

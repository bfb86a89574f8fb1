/*
 * Asks the user for the pixel size, image format and target folder used to save pages as images,
 * then hands those choices back through getters. The constructor builds and shows a modal dialog,
 * so it returns only after OK or Cancel hides it. The caller then checks pressedOK and reads
 * getImageWidth, getImageHeight, getImageFormat, getImageLocation or getPageFormat. Width is typed
 * in, and height is derived from it using the template's page proportions. The last accepted
 * values are stored in user preferences to prefill the next dialog.
 */
package com.wellarel.commons.print.ui;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.l2fprod.common.swing.JDirectoryChooser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrintImageDialog extends JDialog {
  private static ResourceBundle resourceBundle = ResourceBundle
      .getBundle("com.wellarel.commons.print.Print");

  /**
   * Backed by IntegerDocument; getImageWidth parses its text and turns empty or unparsable text
   * into 0.
   */
  private JTextField width = new JTextField(new IntegerDocument(), "", 10);

  /**
   * Read-only, because its text is always recomputed from width so the image keeps the page's
   * aspect ratio.
   */
  private JTextField height = new JTextField(new IntegerDocument(), "", 10);

  private JComboBox format = new JComboBox(ImageIO.getWriterFormatNames());

  private JTextField location = new JTextField(40);

  private JButton browse = new JButton("...");

  private JButton ok = new JButton(resourceBundle.getString("save.as.images"));

  private JButton cancel = new JButton(resourceBundle.getString("cancel"));

  /**
   * Set only when OK passes validation and stays false after Cancel or closing the window, so
   * callers must check it before trusting the getters.
   */
  public boolean pressedOK = false;

  public PrintImageDialog(final Frame frame, final LayoutTemplate template) {
    super(frame, resourceBundle.getString("save.as.images1"), true);

    setResizable(false);

    // Preferences live under the node for the frame class's package, so each frame type keeps its
    // own remembered values; 612 is the width used when none is stored.
    final Preferences prefs = Preferences.userNodeForPackage(frame
        .getClass());
    this.width.setText(String.valueOf(prefs.getInt("image.width", 612)));

    // Recomputes height on every edit of width as width * pageheight / pagewidth in integer
    // arithmetic: for a 612 by 792 template, typing 800 gives 633600 / 612 = 1035. Clearing the
    // field makes width 0 and so height 0.
    this.width.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        PrintImageDialog.this.height.setText(String
            .valueOf(getImageWidth() * template.pageheight.intValue() / template.pagewidth.intValue()));
      }

      public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }
    });
    this.height.setEditable(false);
    // Sets the first height before the user types, since the listener only reacts to later edits.
    this.height.setText(String.valueOf(getImageWidth() * template.pageheight.intValue() / template.pagewidth.intValue()));

    this.format.setSelectedItem(prefs.get("image.format", "png"));

    this.location.setText(prefs.get("image.location", ""));

    JInsetPanel panel = new LeftSidePanel(new Object[] {resourceBundle.getString("image.size"),
        new Integer(10),

        new BottomPanel(new Object[] {new LeftSidePanel(new Object[] {
            resourceBundle.getString("width"), this.width}), " X ",
            new LeftSidePanel(new Object[] {resourceBundle.getString("height"),
                this.height}), resourceBundle.getString("pixels")}), new Integer(10),

        resourceBundle.getString("image.format"), this.format, new Integer(10),

        resourceBundle.getString("folder.to.save.playbook.images"),

        new BottomPanel(true, new Object[] {this.location, this.browse}), new Integer(10)});
    panel.setInsets(10);

    // Checks run in order and stop at the first failure, leaving the dialog open: all fields
    // filled, both sides at least 60 pixels, folder exists, folder writable. Preferences are
    // written only after all of them pass.
    this.ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (PrintImageDialog.this.width.getText().length() == 0
            || PrintImageDialog.this.height.getText().length() == 0
            || PrintImageDialog.this.location.getText().length() == 0) {
          JOptionPane.showMessageDialog(frame, resourceBundle
                  .getString("please.fill.in.all.fields"), frame.getName(),
              JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        if (getImageWidth() < 60 || getImageHeight() < 60) {
          JOptionPane.showMessageDialog(frame, resourceBundle
                  .getString("width.and.height.must.be.at.least.60.pixels"),
              frame.getName(), JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        if (!getImageLocation().exists()) {
          JOptionPane.showMessageDialog(frame, resourceBundle
                  .getString("folder.to.save.images.does.not.exist"), frame
              .getName(), JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        if (!getImageLocation().canWrite()) {
          JOptionPane.showMessageDialog(frame, resourceBundle
                  .getString("cannot.write.to.folder.to.save.images"), frame
              .getName(), JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        prefs.putInt("image.width", getImageWidth());
        prefs.putInt("image.height", getImageHeight());
        prefs.put("image.format", getImageFormat());
        prefs.put("image.location", PrintImageDialog.this.location.getText());

        PrintImageDialog.this.pressedOK = true;
        setVisible(false);
      }
    });
    // Blanking both sizes makes getImageWidth return 0, so getPageFormat returns null after
    // Cancel.
    this.cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        PrintImageDialog.this.width.setText("");
        PrintImageDialog.this.height.setText("");
        setVisible(false);
      }
    });
    // The chooser starts at the current folder text and overwrites it only when the user approves
    // a choice.
    this.browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JDirectoryChooser chooser = new JDirectoryChooser(PrintImageDialog.this.location.getText());
        chooser.setDialogTitle(resourceBundle.getString("folder.to.save.images"));
        if (chooser.showOpenDialog(frame) == JDirectoryChooser.APPROVE_OPTION) {
          PrintImageDialog.this.location
              .setText(chooser.getSelectedFile().getAbsolutePath());
        }
      }
    });

    JInsetPanel buttonPanel = new FlowPanel(FlowLayout.RIGHT, new Object[] {this.ok,
        new Integer(10), this.cancel});
    buttonPanel.setInsets(10);

    getContentPane().setLayout(new BorderLayout(10, 10));
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // pack sizes the dialog first, because the centering math needs its final width and height.
    pack();

    Rectangle screen = getGraphicsConfiguration().getBounds();
    // Centers on the screen holding the dialog: a 1920 pixel wide screen and a 600 pixel dialog
    // give x = 660.
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
        + (screen.height - getHeight()) / 2);
    // The dialog is modal, so this call blocks until an action listener hides it.
    setVisible(true);
  }

  public String getImageFormat() {
    return (String) this.format.getSelectedItem();
  }

  /**
   * Returns 0 for empty or unparsable text, which the OK check then rejects as under 60.
   */
  public int getImageHeight() {
    try {
      return Integer.parseInt(this.height.getText());
    } catch (Exception ex) {
      return 0;
    }
  }

  public File getImageLocation() {
    return new File(this.location.getText());
  }

  public int getImageWidth() {
    try {
      return Integer.parseInt(this.width.getText());
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Returns null when width is 0, after Cancel or with an empty field. Otherwise the page reports
   * pixel counts as its size, with the imageable area covering the whole page at the origin, so
   * there are no margins. The values are read from the fields at each call rather than fixed when
   * the format is created.
   */
  public PageFormat getPageFormat() {
    if (getImageWidth() == 0) {
      return null;
    }
    return new PageFormat() {
      public double getWidth() {
        return PrintImageDialog.this.getImageWidth();
      }

      public double getHeight() {
        return PrintImageDialog.this.getImageHeight();
      }

      public double getImageableWidth() {
        return PrintImageDialog.this.getImageWidth();
      }

      public double getImageableHeight() {
        return PrintImageDialog.this.getImageHeight();
      }

      public double getImageableX() {
        return 0;
      }

      public double getImageableY() {
        return 0;
      }
    };
  }
}

/*
 * Modal dialog that asks whether the current drawing should join a file already on the FastShare
 * network or be added as a new named file. The constructor queries the server for the file list
 * and fills the combo box. It then wires the buttons, lays out and centres the dialog, and shows
 * it, blocking until OK, Cancel or the window close hides it. Afterwards the caller can read
 * cancelled, the radio selection, fdbChoice and newNameField. One shared listener keeps the combo
 * box, name field and OK button enabled in step with the radio choice.
 */
package com.wellarel.fastdraw;

import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.commons.Commons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FastShareNetworkDialog extends JDialog {
  private static ResourceBundle resourceBundle =
      ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
  JButton okButton = new JButton(resourceBundle.getString("ok"));
  JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
  JTextField newNameField = new JTextField(30);
  JComboBox fdbChoice = new JComboBox();
  /**
   * Set only by Cancel or closing the window; OK hides the dialog with this left false.
   */
  boolean cancelled = false;
  JRadioButton joinRadio = new JRadioButton(resourceBundle.getString("join.with.the.following.file.on.the.fastshare.network"), true);
  JRadioButton newRadio = new JRadioButton(resourceBundle.getString("add.this.file.as.a.new.file.on.the.fastshare.network"));
  ButtonGroup group = new ButtonGroup();

  public FastShareNetworkDialog(Frame owner, boolean newFile) {
    super(owner, resourceBundle.getString("fastshare"), true);

    group.add(newRadio);
    group.add(joinRadio);

    // The listener is declared below the constructor, but instance field initializers run before
    // the constructor body, so it is already set here.
    newRadio.addItemListener(radioListener);
    joinRadio.addItemListener(radioListener);
    // Re-checks the OK state after each keystroke, so typing the first character of a new name
    // enables OK.
    newNameField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        radioListener.itemStateChanged(null);
      }
    });
    // Starts disabled; the call to radioListener just before showing decides the real state.
    okButton.setEnabled(false);

    // With newFile, only joining is possible: the new-file choice is disabled and both radios are
    // hidden, leaving just the file list.
    if (newFile) {
      newRadio.setEnabled(false);
      newNameField.setEnabled(false);
      joinRadio.setSelected(true);
      joinRadio.setVisible(false);
      newRadio.setVisible(false);
    }

    try {
      List<FastShareFile> fdbs = FastShare.queryFastShareFiles();
      // The server list is copied into a Vector because DefaultComboBoxModel takes a Vector or an
      // array.
      fdbChoice.setModel(new DefaultComboBoxModel(new Vector(fdbs)));
      // An empty list in join-only mode reports that nothing is available and returns before the
      // dialog is shown. Otherwise the join choice is disabled and new is forced.
      if (fdbs.size() == 0) {
        if (newFile) {
          JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                                        resourceBundle.getString("no.fastshare.files.available"),
                                        Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        fdbChoice.setEnabled(false);
        joinRadio.setEnabled(false);
        joinRadio.setSelected(false);
        newRadio.setSelected(true);
      }
    }
    catch (IOException ioe) {
      // Server replies whose message starts with "ERROR" are shown to the user as they are. Any
      // other failure, including a null message, gets the generic cannot-connect text.
      if (ioe.getMessage() != null && ioe.getMessage().startsWith("ERROR"))
        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                                      ioe.getMessage(),
                                      Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
      else
        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                                      resourceBundle.getString("could.not.connect.to.fastshare.server"),
                                      Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelled = true;
        setVisible(false);
      }
    });

    // Closing is handled by the window listener instead, so a close marks the dialog cancelled
    // just like the Cancel button.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelled = true;
        setVisible(false);
      }
    });

    String dialogIntro;
    if (newFile) {
      dialogIntro = MessageFormat.format(resourceBundle.getString("please.select.fastshare.to.download"),
                                              Commons.getAppName(), License.getInstance().getLicenseeName());
    }

    else
      dialogIntro = resourceBundle.getString("the.current.fastdraw.file.is.not.yet.synchronized");
    // In join-only mode the value 0 goes in place of the name row, so no name field is laid out.
    JInsetPanel p = new LeftSidePanel(new Object[] {0, 2, true,
                                      dialogIntro,
                                      10, joinRadio,
                                      new FlowPanel(new Object[] {0, 0, 0, 20, fdbChoice, 20}),
                                      10, newRadio,
                                      newFile ? 0 : new FlowPanel(new Object[] {0, 0, 0, 20, resourceBundle.getString("name"), 2 , newNameField, 20}),
                                      20, new FlowPanel(new Object[] {1, 10, 10, okButton, cancelButton})});
    p.setInsets(20);
    getContentPane().add(p);
    pack();
    // Centres on the screen the dialog belongs to. For example, on a 1920-wide screen at x 0, a
    // 400-wide dialog is placed at x (1920 - 400) / 2 = 760.
    Rectangle screen = getGraphicsConfiguration().getBounds();
    setLocation(screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);

    // Applies the enable rules to the radio state chosen above, such as the forced new choice when
    // the list is empty.
    radioListener.itemStateChanged(null);

    // The dialog is modal, so this call blocks until one of the handlers hides it, and only then
    // does the constructor return.
    setVisible(true);

  }

  /**
   * The event argument is never read, so it is also called directly with null.
   */
  private ItemListener radioListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      fdbChoice.setEnabled(joinRadio.isSelected());
      newNameField.setEnabled(newRadio.isSelected());
      // OK is allowed when joining, or when the new name is non-empty. The raw text is checked, so
      // a name of only spaces still counts.
      okButton.setEnabled(joinRadio.isSelected() || newNameField.getText().length() > 0);
    }
  };
}

/*
 * Shows a modal dialog that lets the user narrow a play export to checked plays, the active filter
 * or the current tab, offering only the options that the current play library supports. On OK,
 * exportPlays asks for an .fdb file and creates an empty project for the current sport. It copies
 * in the categories and the chosen plays, then writes that project. The checkbox fields carry the
 * user's choices from the constructor to exportPlays.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ExportDialog extends JDialog {

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

  /**
   * A box is selected only in the branch that adds it, so a hidden box stays unselected and
   * imposes no restriction.
   */
  JCheckBox limitCheckedPlays = new JCheckBox(resourceBundle.getString("only.checked.plays"));
      JCheckBox limitFilteredPlays = new JCheckBox(resourceBundle.getString("only.plays.in.the.current.filter"));
      JCheckBox limitCurrentTab = new JCheckBox(resourceBundle.getString("only.plays.on.the.current.tab"));

  public ExportDialog(Frame appWindow) {
        super(appWindow, resourceBundle.getString("export"), true);

        JInsetPanel mainPanel = new LeftSidePanel(0, 10);
        mainPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("export.plays")));
        mainPanel.setInsets(10);
        mainPanel.add(Integer.valueOf(10));

    boolean hasOptions = false;

    IPlayLibraryPanel library = FastDrawController.currentPlayLibrary();
    // Checked plays take precedence, because exportPlays ignores the tab and filter boxes while
    // this one is selected. So those boxes are disabled, and the listener re-enables them when it
    // is cleared. The label gains the count, e.g. " (12)".
    if (library.arePlaysChecked()) {
      limitCheckedPlays.setSelected(true);
      limitCheckedPlays.setText(limitCheckedPlays.getText()+" ("+library.getCheckedPlayCount()+")");
      limitFilteredPlays.setEnabled(false);
      limitCurrentTab.setEnabled(false);
      mainPanel.add(limitCheckedPlays);
      hasOptions = true;

      limitCheckedPlays.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          limitFilteredPlays.setEnabled(!limitCheckedPlays.isSelected());
          limitCurrentTab.setEnabled(!limitCheckedPlays.isSelected());
        }
      });
    }
    else {
      limitCheckedPlays.setVisible(false);
    }

    // A non-null description means a filter is active; it is appended to the label in parentheses.
    if (library.getFilterDescription() != null) {
      limitFilteredPlays.setSelected(true);
      limitFilteredPlays.setText(limitFilteredPlays.getText()+" ("+library.getFilterDescription()+")");
      mainPanel.add(limitFilteredPlays);
      hasOptions = true;
    }
    else {
      limitFilteredPlays.setVisible(false);
    }

    // The label lists the category text and a space, then the building-block or play label, each
    // only if the sport uses it.
    if (SportModule.getCurrent().isBuildingBlocksUsed() || SportModule.getCurrent().isCategoryUsed()) {
      StringBuilder sb = new StringBuilder(limitCurrentTab.getText());

      sb.append(" (");
      if (SportModule.getCurrent().isCategoryUsed())
        sb.append(library.getCategory().toString()).append(" ");
      if (SportModule.getCurrent().isBuildingBlocksUsed())
        sb.append(library.isBuildingBlock() ? Project.BUILDINGBLOCKS : Project.PLAYS);
      sb.append(")");

      limitCurrentTab.setText(sb.toString());
      limitCurrentTab.setSelected(true);
      mainPanel.add(limitCurrentTab);
      hasOptions = true;
    }
    else {
      limitCurrentTab.setVisible(false);
    }

    // With no option shown, every play in the project is exported, so the user gets a warning
    // instead.
    if (!hasOptions) {
      mainPanel.add(resourceBundle.getString("you.are.preparing.to.export.all.plays.in.the.current.project"));
      mainPanel.add(resourceBundle.getString("if.this.was.not.your.intention.please.return.to.the.play.library.and.specify.the.appropriate.filter"));
    }

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

        JButton okButton = new JButton(resourceBundle.getString("ok"));
        JButton cancelButton = new JButton(resourceBundle.getString("cancel"));

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // The success message appears only when a file was chosen, and cancelling the file
          // dialog closes silently. Any exception shows an error and goes to the
          // unhandled-exception handler. In every case the dialog is then hidden.
          if (exportPlays()) {
            JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("specified.plays.exported.successfully"),
                                        resourceBundle.getString("export"), JOptionPane.INFORMATION_MESSAGE);
          }
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("export.did.not.complete"), resourceBundle.getString("export.error"), JOptionPane.ERROR_MESSAGE);
          UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
          uh.uncaughtException(ex);
        }
        setVisible(false);
      }
    });
        cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(new JInsetPanel(new BorderLayout(), mainPanel).setInsets(10), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
        pack();

    // Centers on the dialog's screen: a 1920-wide screen at x 0 and a 400-wide dialog give x =
    // 760.
    Rectangle screen = getGraphicsConfiguration().getBounds();
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
  }

  /**
   * Returns false when the save dialog is cancelled and true after writing; I/O errors propagate
   * to the OK listener. The owner is cast to JFrame, so the dialog must be built with a JFrame.
   */
  private boolean exportPlays() throws IOException {
    FileDialog fd = new FileDialog((JFrame)getOwner(), resourceBundle.getString("save.export.as"), FileDialog.SAVE);
    fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
    fd.setFile("*.fdb");
    fd.setFilenameFilter(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.toLowerCase().endsWith(".fdb");
        }
    });
    fd.setVisible(true);
    if (fd.getFile() != null) {
      String name = fd.getDirectory() + fd.getFile();
      // For example, "plays" becomes "plays.fdb", while "PLAYS.FDB" is kept because the test
      // lowercases.
      if (!name.toLowerCase().endsWith(".fdb")) name = name + ".fdb";

      Project current = Project.getCurrent();
      Project exportProject = Project.createEmptyProjectForSport(current.getSport(), new DesktopLicenseAdaptor());

      // Every category of the current project is added to the export's category set before any
      // play is copied.
      exportProject.categorySet.getList().addAll(current.categorySet.getList());

      List<Play> plays;
      IPlayLibraryPanel library = FastDrawController.currentPlayLibrary();

      if (limitCheckedPlays.isSelected()) {
        plays = library.getCheckedPlays();
      }
      else {
        // A play passes when the test of each selected box holds: the tab test for the tab box,
        // and both the global and column filters for the filter box. With neither box selected,
        // every play passes.
        plays = new ArrayList<>();
        for (Play p : current.plays) {
          if ((!limitCurrentTab.isSelected() || library.isPlayInTab(p)) &&
            (!limitFilteredPlays.isSelected() ||
            (library.isPlayInGlobalFilter(p) && library.isPlayInColumnFilter(p)))) {
            plays.add(p);
          }
        }
      }
      current.sortPlays(4, true);
      for (Play play : plays) {
        Play copy = new Play(play, exportProject);
        // The copy's fields are replaced by a one-element array that holds its notes.
        copy.setFields(new String[]{copy.getNotes()});
        exportProject.addPlay(copy);
      }
      exportProject.write(new DataOutputStream(new FileOutputStream(name)));
      return true;
    }
    return false;
  }

}

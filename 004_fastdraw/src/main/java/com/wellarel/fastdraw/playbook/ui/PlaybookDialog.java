/*
 * Shows a modal form for creating a playbook, with a title field, a first-chapter name field and a
 * folder tree. The tree is preselected from the main library's selection. Done checks both fields,
 * then builds a Playbook holding one chapter and the current season, places it in the chosen
 * folder and adds it to the project. The main library is rebuilt and the new book selected. Cancel
 * disposes the dialog without creating anything.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PlaybookDialog extends JDialog {

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");
    JPanel main;
    JPanel buttonPanel;
    JTextField bookName;
    JTextField chapterName;
    /**
     * A separate tree used only to pick the folder for the new playbook.
     */
    PlaybookLibrary playbookLibrary;

    public PlaybookDialog(Frame frame) {
        super(frame, resourceBundle.getString("new.playbook"), true);
        buildPanel();

        setLayout(new BorderLayout(10, 10));

        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
        // Adds 100 pixels of width to the packed size, so the text fields are wider than their
        // natural minimum.
        setSize(getWidth() + 100, getHeight());
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centers the dialog on its screen; for example, a 1920-pixel-wide screen at x 0 and a
        // 600-pixel dialog give x = (1920 - 600) / 2 = 660.
        setLocation(screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);
        setResizable(false);
        // The dialog is modal, so the constructor blocks here until it is hidden or disposed.
        setVisible(true);
    }

    private void buildPanel() {
        main = new JPanel();
        bookName = new JTextField();
        chapterName = new JTextField();

        playbookLibrary = new PlaybookLibrary(false, true);
        playbookLibrary.setNotifyPlaybookEditor(false);
        playbookLibrary.setNotifyPrintPreviewEditor(false);
        playbookLibrary.rebuild();
        // Same preselection rule as the copy dialog: the selected folder, else the selected
        // playbook's path, else the root.
        if (FastDrawController.currentPlaybookLibrary().getSelectedFolder() != null) {
            playbookLibrary.select(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath());
        } else if (FastDrawController.currentPlaybookLibrary().getSelectedPlaybook() != null) {
            playbookLibrary.select(FastDrawController.currentPlaybookLibrary().getSelectedPlaybook().getPath());
        } else {
            playbookLibrary.selectRoot();
        }

        JPanel panel = new JTitledPanel(resourceBundle.getString("enter.playbook.folder"), playbookLibrary);
        panel.setPreferredSize(new Dimension(400, 450));

        // One GridBagConstraints object is reused and changed between rows. This is safe because
        // GridBagLayout copies the constraints on each add.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        main.setLayout(gbl);

        gbc.anchor = GridBagConstraints.LINE_START;
        // Labels get 10 pixels above and 2 below. Fields get no top inset, which keeps each field
        // close to its label.
        gbc.insets = new Insets(10, 10, 2, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.gridy = 0;
        main.add(new JLabel(resourceBundle.getString("enter.playbook.title")), gbc);

        gbc.insets.bottom = 2;
        gbc.insets.top = 0;
        gbc.gridy = 1;
        main.add(bookName, gbc);

        gbc.insets.top = 10;
        gbc.gridy = 2;
        main.add(new JLabel(resourceBundle.getString("enter.first.chapter.name")), gbc);

        gbc.insets.bottom = 2;
        gbc.insets.top = 0;
        gbc.gridy = 3;
        main.add(chapterName, gbc);

        gbc.insets.top = 10;
        gbc.gridy = 4;
        main.add(panel, gbc);

        main.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("create.new.playbook")));

        buttonPanel = new JPanel(new BorderLayout(10, 10));
        JPanel bp = new JPanel();
        BoxLayout bl = new BoxLayout(bp, BoxLayout.X_AXIS);
        bp.setLayout(bl);

        bp.add(Box.createHorizontalGlue());
        JButton done = new JButton(resourceBundle.getString("done"));
        done.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createPlaybook();
            }
        });
        bp.add(done);
        bp.add(Box.createHorizontalStrut(10));

        JButton cancel = new JButton(resourceBundle.getString("cancel"));
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        bp.add(cancel);
        bp.add(Box.createHorizontalStrut(17));

        buttonPanel.add(bp, BorderLayout.CENTER);
        buttonPanel.add(new JSpacer(0, 10), BorderLayout.SOUTH);
    }

    private void createPlaybook() {
        // Both fields are checked after trimming, but the values stored later are the untrimmed
        // text.
        if (bookName.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, resourceBundle.getString("please.enter.a.title.for.the.playbook"),
                    Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            bookName.requestFocus();
            return;
        }

        if (chapterName.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, resourceBundle.getString("please.enter.a.name.for.the.chapter"),
                    Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            chapterName.requestFocus();
            return;
        }

        Playbook book = new Playbook(Project.getCurrent());
        PlaybookChapter chapter = new PlaybookChapter(chapterName.getText(), book);
        book.setTitle(bookName.getText());
        book.add(chapter);
        book.setSeason(SeasonComboBox.getCurrentSeason());
        // Falls back to the main library's selected folder if the dialog tree has none and the
        // call throws. If that also fails, no path is set here.
        try {
            PlaybookLibrary.FolderNode folderNode = playbookLibrary.getSelectedFolder();
            book.setPath(folderNode.getPath());
        } catch (Exception e) {
            try {
                book.setPath(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath());
            } catch (Exception e1) {
            }
        }
        Project.getCurrent().addPlaybook(book, false);
        FastDrawController.currentPlaybookLibrary().rebuild();
        FastDrawController.currentPlaybookLibrary().select(book, true);
        // Success only hides the dialog; only Cancel calls dispose.
        setVisible(false);
    }
}

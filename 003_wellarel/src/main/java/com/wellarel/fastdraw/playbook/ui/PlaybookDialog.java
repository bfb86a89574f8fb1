/*
 * Modal dialog that asks for a playbook title and a first chapter name and creates a playbook
 * containing that chapter. The constructor builds the panels, widens the packed size, centres the
 * dialog on its screen, and shows it; because it is modal, the constructor returns only once the
 * dialog is hidden or disposed. Done runs createPlaybook, which rejects blank fields, builds the
 * playbook with the chapter and the current season, and picks a path from the library selection.
 * It then registers the book with the current project, rebuilds and selects it in the library, and
 * hides the dialog; Cancel disposes it.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;

import java.awt.BorderLayout;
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

/**
 * Dialog to create a new playbook.
 */
public class PlaybookDialog extends JDialog {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook"); //$NON-NLS-1$

    /**
     * Created in buildPanel, which the constructor calls before adding them to the content pane.
     */
    JPanel main, buttonPanel;
    JTextField bookName, chapterName;

    public PlaybookDialog(Frame frame) {
        super(frame, resourceBundle.getString("new.playbook"), true);
        buildPanel();

        setLayout(new BorderLayout(10, 10));
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        // The packed width is sized to empty text fields, so 100 pixels are added to give the
        // fields room.
        setSize(getWidth() + 100, getHeight());
        final Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centres on the screen holding the dialog, e.g. a 1920x1080 screen at 0,0 and a 400x250
        // dialog give location (760, 415).
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
                + (screen.height - getHeight()) / 2);
        setResizable(false);
        setVisible(true);
    }

    private void buildPanel() {
        main = new JPanel();
        bookName = new JTextField();
        chapterName = new JTextField();

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        main.setLayout(gbl);

        // One constraints object is reused for every add; GridBagLayout copies the constraints
        // when a component is added, so each later change affects only components added
        // afterwards.
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(10, 10, 2, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridy = 0;
        main.add(new JLabel(resourceBundle.getString("enter.playbook.title")), gbc);
        gbc.insets.bottom = 2;
        gbc.insets.top = 0;
        gbc.gridy = 1;
        main.add(bookName, gbc);

        gbc.insets.top = 10;
        gbc.gridy = 2;
        main.add(new JLabel(resourceBundle.getString("enter.first.chapter.name")), gbc);
        // The large bottom inset leaves empty space below the chapter field inside the titled
        // border.
        gbc.insets.bottom = 50;
        gbc.insets.top = 0;
        gbc.gridy = 3;
        main.add(chapterName, gbc);

        main.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("create.new.playbook")));

        buttonPanel = new JPanel(new BorderLayout(10, 10));

        final JPanel bp = new JPanel();
        final BoxLayout bl = new BoxLayout(bp, BoxLayout.X_AXIS);
        bp.setLayout(bl);
        bp.add(Box.createHorizontalGlue());
        final JButton done = new JButton(resourceBundle.getString("done")); //$NON-NLS-1$
        done.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createPlaybook();
            }
        });
        bp.add(done);
        bp.add(Box.createHorizontalStrut(10));
        final JButton cancel = new JButton(resourceBundle.getString("cancel")); //$NON-NLS-1$
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel disposes the dialog, while a successful Done only hides it.
                dispose();
            }
        });
        bp.add(cancel);
        bp.add(Box.createHorizontalStrut(17));
        buttonPanel.add(bp, BorderLayout.CENTER);

        // Empty space at bottom
        buttonPanel.add(new JSpacer(0, 10), BorderLayout.SOUTH);
    }

    private void createPlaybook() {
        // Checks the trimmed text so whitespace-only titles are rejected, then returns focus to
        // the offending field.
        if (bookName.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(PlaybookDialog.this, resourceBundle.getString("please.enter.a.title.for.the.playbook"), //$NON-NLS-1$
                    Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            bookName.requestFocus();
            return;
        }

        if (chapterName.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(PlaybookDialog.this, resourceBundle.getString("please.enter.a.name.for.the.chapter"), //$NON-NLS-1$
                    Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            chapterName.requestFocus();
            return;
        }

        Playbook book = new Playbook(Project.getCurrent());
        // The chapter name and book title are stored untrimmed, exactly as typed.
        PlaybookChapter chapter = new PlaybookChapter(chapterName.getText(), book);
        book.setTitle(bookName.getText());
        book.add(chapter);
        // The season comes from SeasonComboBox's current season.
        book.setSeason(SeasonComboBox.getCurrentSeason());

        // Same fallback as the copy dialog: selected playbook's path first, then the selected
        // folder's, otherwise no path is set here.
        try {
            book.setPath(FastDrawController.currentPlaybookLibrary().getSelectedPlaybook().getPath());
        } catch (Exception e) {
            try {
                book.setPath(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath());
            } catch (Exception e1) {
            }
        }

        Project.getCurrent().addPlaybook(book);
        FastDrawController.currentPlaybookLibrary().rebuild();
        FastDrawController.currentPlaybookLibrary().select(book);

        // Hiding ends the modal wait, letting the constructor return.
        PlaybookDialog.this.setVisible(false);
    }
}

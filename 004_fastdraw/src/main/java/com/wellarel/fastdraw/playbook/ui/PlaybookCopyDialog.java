/*
 * Lets the user copy an existing playbook under a new title into a folder chosen from a tree. The
 * constructor builds the modal dialog and shows it. OK validates the name, rebuilds the chapter
 * structure on a fresh Playbook and registers it with the current project. The dialog keeps its
 * own PlaybookLibrary tree, preselected from the main library's selection. The main library is
 * then rebuilt so the copy appears there and is selected.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

public class PlaybookCopyDialog extends JDialog {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");
    private JLabel lblPlaybookName;
    private JTextField tfPlaybookName;

    private JButton btnCancel;
    private JButton btnOk;

    /**
     * The playbook being copied; when it is null the dialog is never built or shown.
     */
    private Playbook copyPlaybook;

    /**
     * A separate tree instance used only for picking the destination folder; it is not the
     * application's main library.
     */
    private PlaybookLibrary playbookLibrary;

    public PlaybookCopyDialog(Frame frame, Playbook copyPlaybook) {
        super(frame, true);
        this.copyPlaybook = copyPlaybook;
        setTitle(getResourceString("copy.playbook1"));
        setup();
    }

    private void setup() {
        // Without a source there is nothing to copy, so setup reports the error and returns before
        // any controls exist; the constructor then ends with an empty, hidden dialog.
        if (copyPlaybook == null) {
            String errMsg = getResourceString("cannot.copy.playbook.since.no.playbook.is.selected");
            JOptionPane.showMessageDialog(this, errMsg, getResourceString("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        getContentPane().add(createContentPane());
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            // Routes the title-bar close through Cancel so both ways of closing run the same
            // closeDialog path.
            public void windowClosing(WindowEvent e) {
                btnCancel.doClick();
            }
        });

        // Suggests a default name such as "Offense (copy)", built from the source title and the
        // localized word for copy.
        tfPlaybookName.setText(String.format("%s (%s)",
                copyPlaybook.getTitle(), getResourceString("copy")));

        pack();
        setLocationRelativeTo(null);

        getRootPane().setDefaultButton(btnOk);

        // The dialog is modal, so this call blocks and the constructor returns only after the
        // dialog is closed.
        setVisible(true);
    }

    /**
     * createControls must run first because the panel builders below add fields that it creates.
     */
    private Component createContentPane() {
        createControls();

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagHelper pos = new GridBagHelper();

        panel.setBorder(new EmptyBorder(12, 12, 12, 12));
        panel.add(createPlaybookNamePanel(), pos.nextRow().expandW());
        panel.add(pos.makeGap(15), pos.nextRow());
        panel.add(createPlaybookTree(), pos.nextRow());
        panel.add(pos.makeGap(15), pos.nextRow());
        panel.add(createButtonPanel(), pos.nextRow());
        panel.add(Box.createVerticalGlue(), pos.nextRow().expandH());

        return panel;
    }

    private JPanel createPlaybookNamePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagHelper pos = new GridBagHelper();

        panel.add(lblPlaybookName, pos.nextRow());
        panel.add(pos.makeGap(5), pos.nextCol());
        panel.add(tfPlaybookName, pos.nextCol().width().expandW());

        return panel;
    }

    private JPanel createPlaybookTree() {
        JPanel panel = new JTitledPanel(resourceBundle.getString("enter.playbook.folder"), playbookLibrary);
        panel.setPreferredSize(new Dimension(400, 450));
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel centerP = new JPanel();
        centerP.add(btnOk);
        centerP.add(btnCancel);

        JPanel panel = new JPanel(new BorderLayout(3, 3));
        panel.add(centerP, BorderLayout.CENTER);

        return panel;
    }

    private void createControls() {
        // Turns off the playbook-editor and print-preview notify flags, then rebuilds the tree
        // before anything is selected in it.
        playbookLibrary = new PlaybookLibrary(false, true);
        playbookLibrary.setNotifyPlaybookEditor(false);
        playbookLibrary.setNotifyPrintPreviewEditor(false);
        playbookLibrary.rebuild();
        // Preselects the destination: the main library's selected folder if there is one, else the
        // selected playbook's path, else the root.
        if (FastDrawController.currentPlaybookLibrary().getSelectedFolder() != null) {
            playbookLibrary.select(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath());
        } else if (FastDrawController.currentPlaybookLibrary().getSelectedPlaybook() != null) {
            playbookLibrary.select(FastDrawController.currentPlaybookLibrary().getSelectedPlaybook().getPath());
        } else {
            playbookLibrary.selectRoot();
        }

        lblPlaybookName = new JLabel(getResourceString("label.playbook.name"));
        tfPlaybookName = new JTextField(40);

        btnCancel = new JButton(getResourceString("cancel"));
        btnOk = new JButton(getResourceString("ok"));

        tfPlaybookName.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Selects the whole name on focus, so typing replaces the suggested title.
                tfPlaybookName.setText(tfPlaybookName.getText());
                tfPlaybookName.selectAll();
            }
        });

        // The action is built from the button's existing text, so the localized label survives
        // setAction.
        btnOk.setAction(new AbstractAction(btnOk.getText()) {
            public void actionPerformed(ActionEvent e) {
                if (isDataValid()) {
                    copyPlaybook(getPlaybookName());
                    closeDialog();
                }
            }
        });
        btnCancel.setAction(new AbstractAction(btnCancel.getText()) {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });

        // Gives OK the same preferred size as Cancel so the two buttons match.
        btnOk.setPreferredSize(btnCancel.getPreferredSize());
    }

    private String getResourceString(String key) {
        return resourceBundle.getString(key);
    }

    /**
     * Trimmed, so a name made only of spaces counts as empty in isDataValid.
     */
    public String getPlaybookName() {
        return tfPlaybookName.getText().trim();
    }

    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    private boolean isDataValid() {
        // The placeholder is shown only if it is not replaced, and it is replaced whenever isValid
        // is false.
        String errMsg = "?";
        boolean isValid = !StringUtils.isEmpty(getPlaybookName());
        if (!isValid) {
            errMsg = getResourceString("playbook.name.cannot.be.empty");
        }

        if (!isValid) {
            JOptionPane.showMessageDialog(this, errMsg, getResourceString("error"), JOptionPane.ERROR_MESSAGE);
        }

        return isValid;
    }

    /**
     * The copy gets a new title and new chapter and section objects, but the Play objects
     * themselves are shared with the source.
     */
    private void copyPlaybook(String playbookName) {
        if (copyPlaybook == null) {
            return;
        }

        ArrayList<PlaybookChapter> chapters = copyPlaybook.getChapters();
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        Playbook book = new Playbook(Project.getCurrent());
        book.setTitle(playbookName);
        // Passes false, so FastChapters stay FastChapters in the copy instead of being expanded
        // into ordinary chapters.
        addChapterToPlaybook(book,
                chapters.toArray(new PlaybookChapter[chapters.size()]),
                false);

        try {
            // If the dialog tree has no selected folder, the call throws and the main library's
            // selected folder is used instead. If that also fails, the path is simply not set
            // here.
            PlaybookLibrary.FolderNode folderNode = playbookLibrary.getSelectedFolder();
            book.setPath(folderNode.getPath());
        } catch (Exception e) {
            try {
                book.setPath(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath());
            } catch (Exception e1) {
            }
        }

        // After the copy is registered, the main library is rebuilt and the new book is selected,
        // so the user sees it at once.
        Project.getCurrent().addPlaybook(book, false);

        FastDrawController.currentPlaybookLibrary().rebuild();
        FastDrawController.currentPlaybookLibrary().select(book, true);
    }

    private void addChapterToPlaybook(Playbook book, PlaybookChapter[] chapters, boolean convertFastChapterToRealChapter) {
        if (book == null) {
            return;
        }

        for (PlaybookChapter chapter : chapters) {
            PlaybookChapter cloneChapter;
            // A FastChapter is recreated from its title, team, series, sort and season, with no
            // sections copied. Any other chapter, or every chapter when conversion is requested,
            // becomes a plain PlaybookChapter whose sections are rebuilt.
            if (chapter instanceof FastChapter && !convertFastChapterToRealChapter) {
                FastChapter fastChapter = (FastChapter) chapter;
                // The clone points to the new book.
                cloneChapter = new FastChapter(book, fastChapter.getTitle(),
                        fastChapter.getTeam(), fastChapter.getSeries(),
                        fastChapter.getSort(), fastChapter.getSeason());
            } else {
                cloneChapter = new PlaybookChapter(chapter.getTitle(), book);
                addSectionsToChapter(cloneChapter,
                        chapter.getSections().toArray(new PlaybookSection[chapter.getSections().size()]));
            }
            book.add(cloneChapter);
        }
    }

    private void addSectionsToChapter(PlaybookChapter chapter, PlaybookSection[] sections) {
        if (chapter == null) {
            return;
        }

        for (PlaybookSection section : sections) {
            // Each section is recreated with the new chapter as its parent. It is filled with
            // plays before being added to that chapter.
            PlaybookSection cloneSection = new PlaybookSection(chapter);
            addPlaysToSection(cloneSection, section.getPlays().toArray(new Play[section.size()]));
            chapter.add(cloneSection);
        }
    }

    private void addPlaysToSection(PlaybookSection section, Play[] plays) {
        if (section == null) {
            return;
        }

        // Adds the same Play references in their original order; no play is cloned.
        for (Play play : plays) {
            section.add(play);
        }
    }
}

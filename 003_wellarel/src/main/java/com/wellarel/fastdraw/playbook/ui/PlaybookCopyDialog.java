/*
 * Modal dialog that asks for a name and creates a new playbook that copies the chapter structure
 * of a given playbook. The constructor runs setup, which builds the controls, prefills the name,
 * and shows the dialog; being modal, the constructor does not return until the dialog closes. OK
 * validates the trimmed name, then copyPlaybook recreates chapters and sections bound to the new
 * book and adds the source plays to them. It then gives the book a path from the library
 * selection, registers it with the current project, and rebuilds and selects it in the library.
 * Cancel and the window's close button both just dispose.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

/**
 * Dialog to copy a playbook.
 */
public class PlaybookCopyDialog extends JDialog {

    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.playbook.Playbook");

    private JLabel lblPlaybookName;
    private JTextField tfPlaybookName;
    private JButton btnCancel;
    private JButton btnOk;
    private Playbook copyPlaybook;

    public PlaybookCopyDialog(Frame frame, Playbook copyPlaybook) {
        super(frame, true);
        this.copyPlaybook = copyPlaybook;
        setTitle(getResourceString("copy.playbook1"));
        setup();
    }

    private void setup() {
        // With no source playbook an error is shown and setup returns before building anything, so
        // this dialog is never made visible.
        if (copyPlaybook == null) {
            String errMsg = getResourceString("cannot.copy.playbook.since.no.playbook.is.selected");
            JOptionPane.showMessageDialog(this, errMsg, getResourceString("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        getContentPane().add(createContentPane());
        setResizable(false);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Sending window closing through btnCancel.doClick makes the title-bar close button behave
        // exactly like Cancel.
        addWindowListener(new WindowAdapter() {
            /**
             * Invoked when a window is in the process of being closed.
             * The close operation can be overridden at this point.
             */
            @Override
            public void windowClosing(WindowEvent e) {
                btnCancel.doClick();
            }
        });

        // The suggested name is the source title followed by the localized copy word in brackets,
        // e.g. a playbook titled Offense gives "Offense (<copy word>)".
        tfPlaybookName.setText(String.format("%s (%s)",
                copyPlaybook.getTitle(), getResourceString("copy")));
        pack();
        setLocationRelativeTo(null);
        // Pressing Enter anywhere in the dialog fires the OK action.
        getRootPane().setDefaultButton(btnOk);
        setVisible(true);
    }

    private Component createContentPane() {
        createControls();

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagHelper pos = new GridBagHelper();
        panel.setBorder(new EmptyBorder(12, 12, 12, 12));

        // Rows top to bottom: name row stretched horizontally, a 15-pixel gap, the buttons, and
        // vertical glue taking any extra height.
        panel.add(createPlaybookNamePanel(), pos.nextRow().expandW());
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

    private JPanel createButtonPanel() {
        JPanel centerP = new JPanel();

        centerP.add(btnOk);
        centerP.add(btnCancel);
        JPanel panel = new JPanel(new BorderLayout(3, 3));
        panel.add(centerP, BorderLayout.CENTER);
        return panel;
    }

    private void createControls() {
        lblPlaybookName = new JLabel(getResourceString("label.playbook.name"));
        // The 40-column width sets the field's preferred size, which pack uses to size the dialog.
        tfPlaybookName = new JTextField(40);

        btnCancel = new JButton(getResourceString("cancel"));
        btnOk = new JButton(getResourceString("ok"));

        tfPlaybookName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting all text on focus lets the user overwrite the suggested name by simply
                // typing.
                tfPlaybookName.setText(tfPlaybookName.getText());
                tfPlaybookName.selectAll();
            }
        });

        // setAction takes the button text from the action's name, so the existing text is passed
        // in to keep the localized label.
        btnOk.setAction(new AbstractAction(btnOk.getText()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When validation fails the error has already been shown and the dialog stays open
                // for correction.
                if (isDataValid()) {
                    copyPlaybook(getPlaybookName());
                    closeDialog();
                }
            }
        });

        btnCancel.setAction(new AbstractAction(btnCancel.getText()) {
            @Override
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

    public String getPlaybookName() {
        // Trimmed, so a name of only spaces counts as empty in isDataValid and surrounding spaces
        // never reach the new title.
        return tfPlaybookName.getText().trim();
    }

    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    private boolean isDataValid() {
        String errMsg = "?";
        boolean isValid = true;

        // isValid is false only here, and errMsg is always replaced in that case, so the initial
        // "?" is never shown.
        isValid = !StringUtils.isEmpty(getPlaybookName());
        if (!isValid) {
            errMsg = getResourceString("playbook.name.cannot.be.empty");
        }

        if (!isValid) {
            JOptionPane.showMessageDialog(this, errMsg, getResourceString("error"), JOptionPane.ERROR_MESSAGE);
        }

        return isValid;
    }

    private void copyPlaybook(String playbookName) {
        if (copyPlaybook == null) return;

        ArrayList<PlaybookChapter> chapters = copyPlaybook.getChapters();
        // A null chapter list is treated as empty, giving a copy with no chapters.
        if (chapters == null) {
            chapters = new ArrayList<PlaybookChapter>();
        }
        Playbook book = new Playbook(Project.getCurrent());
        book.setTitle(playbookName);
        // Passing false keeps FastChapters as FastChapters rather than expanding them into
        // ordinary chapters.
        addChapterToPlaybook(book, chapters.toArray(new PlaybookChapter[chapters.size()]), false);
        // The path is taken from the selected playbook; if that lookup throws, the selected folder
        // is tried, and if that throws too this method sets no path.
        try {
            book.setPath(FastDrawController.currentPlaybookLibrary().getSelectedPlaybook().getPath());
        } catch (Exception e) {
            try {
                book.setPath(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath());
            } catch (Exception e1) {
            }
        }

        // The book is registered before the library is rebuilt, so the rebuild includes it and the
        // select call can find it.
        Project.getCurrent().addPlaybook(book);
        FastDrawController.currentPlaybookLibrary().rebuild();
        FastDrawController.currentPlaybookLibrary().select(book);

    }

    /**
     * Each FastChapter is recreated from its title, team, series, sort and season bound to the new
     * book, with no sections copied; every other chapter is recreated by title and gets cloned
     * sections.
     */
    private void addChapterToPlaybook(Playbook book, PlaybookChapter[] chapters, boolean convertFastChapterToRealChapter) {
        if (book == null) return;

        for (PlaybookChapter chapter : chapters) {
            PlaybookChapter cloneChapter;
            if (chapter instanceof FastChapter && !convertFastChapterToRealChapter) {
                FastChapter fastChapter = (FastChapter) chapter;
                // The clone points to the new book.
                cloneChapter = new FastChapter(book, fastChapter.getTitle(),
                        fastChapter.getTeam(), fastChapter.getSeries(), fastChapter.getSort(), fastChapter.getSeason());
            } else {
                cloneChapter = new PlaybookChapter(chapter.getTitle(), book);
                addSectionsToChapter(cloneChapter, chapter.getSections().toArray(new PlaybookSection[chapter.getSections().size()]));
            }
            book.add(cloneChapter);
        }
    }

    private void addSectionsToChapter(PlaybookChapter chapter, PlaybookSection[] sections) {
        if (chapter == null) return;

        for (PlaybookSection section : sections) {
            // Only the new chapter is passed in; apart from its plays, nothing of the source
            // section is carried over.
            PlaybookSection cloneSection = new PlaybookSection(chapter);
            addPlaysToSection(cloneSection, section.getPlays().toArray(new Play[section.size()]));
            chapter.add(cloneSection);
        }
    }

    private void addPlaysToSection(PlaybookSection section, Play[] plays) {
        if (section == null) return;

        // The same Play references from the source section are handed to add; this method creates
        // no new Play objects.
        for (Play play : plays) {
            section.add(play);
        }
    }
}

/*
 * Copies plays into the current project for another team and can mirror them. The action itself
 * hands its fields to copyPlays. copyAll copies every project play of one team. copyPlay copies a
 * single play under a name asked for in a modal dialog and can keep just one frame's content. Each
 * of these paths adds the copies to the project, marks it dirty, refreshes the play library and
 * shows a message. Mirroring uses FlipFootballPlaysAction for football and MirrorPlaysAction for
 * other sports, and it runs before the copies join the project.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CopyPlaysAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

    List<Play> plays;
    /**
     * Team given to each copy; the action passes it on unchanged, without the null fallback that
     * copyPlay applies.
     */
    LabelSet.Label team;
    boolean mirror;

    public CopyPlaysAction(List<Play> plays, LabelSet.Label team, boolean mirror) {
        this.plays = plays;
        this.team = team;
        this.mirror = mirror;
    }

    protected void doAction() {
        copyPlays(plays, team, mirror);
    }


    /**
     * Teams are matched by reference, so only plays whose team is the same Label object are
     * copied. Copies are collected first and added afterwards, so the project's play list is not
     * changed while it is being iterated.
     */
    public static void copyAll(LabelSet.Label fromTeam, LabelSet.Label toTeam) {
        ArrayList<Play> copies = new ArrayList<>();
        for (Play p : Project.getCurrent().getPlays()) {
            if (p.getTeam() != fromTeam) {
                continue;
            }
            Play copy = new Play(p);
            copy.setTeam(toTeam);
            copies.add(copy);
        }
        // With no matching plays, only the message is shown: the project is not touched and not
        // marked dirty.
        if (copies.size() > 0) {
            for (Play c : copies) {
                Project.getCurrent().addPlay(c);
            }
            Project.getCurrent().setDirty(true);
            FastDrawController.currentPlayLibrary().updateView();
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("plays.copied"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("there.are.no.plays.to.copy"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        }
    }


    /**
     * Every given play is copied whatever its team, so only an empty list leads to the no-plays
     * message.
     */
    public static void copyPlays(List<Play> plays, LabelSet.Label toTeam, boolean mirror) {
        ArrayList<Play> copies = new ArrayList<>();
        for (Play p : plays) {
            Play copy = new Play(p);
            copy.setTeam(toTeam);
            copies.add(copy);
        }
        if (copies.size() > 0) {
            // Mirroring runs on the copies before they are added, so the originals keep their
            // layout and the project only gets the mirrored versions.
            if (mirror) {
                if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
                    new FlipFootballPlaysAction(copies).exec();
                } else {
                    new MirrorPlaysAction(copies, true).exec();
                }
            }
            for (Play c : copies) {
                Project.getCurrent().addPlay(c);
            }
            Project.getCurrent().setDirty(true);
            FastDrawController.currentPlayLibrary().updateView();
            // The first copy becomes the library selection; copies is not empty here, so get(0)
            // always finds an element.
            FastDrawController.currentPlayLibrary().setSelectedPlay(copies.get(0));
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("plays.copied"), Commons.getAppName(),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                resourceBundle.getString("there.are.no.plays.to.copy"),
                    Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        }
    }


    public static Play copyPlay(Play p, LabelSet.Label toTeam) {
        // Passing null for the frame keeps the full content of every frame in the copy.
        return copyPlay(p, toTeam, null);
    }

    /**
     * Asks for a name and adds a copy of the play to the project. If a frame is given,
     * the copy keeps only that frame's content as its first frame.
     *
     * @return the copy, or null if the dialog was cancelled
     */
    public static Play copyPlay(Play p, LabelSet.Label toTeam, Frame thisFrameOnly) {
        // A null team falls back to the play library's operable team.
        if (toTeam == null) {
            toTeam = FastDrawController.currentPlayLibrary().getOperableTeam();
        }
        // The dialog is modal and shows itself in its constructor, so this returns only after OK,
        // Cancel or closing; name stays null unless OK was pressed.
        CopyPlayDialog dialog = new CopyPlayDialog(FastDrawController.getUI().getFrame(), p.getName());
        if (dialog.name == null) {
            return null;
        }
        Play copy = new Play(p);
        copy.setTeam(toTeam);
        copy.setName(dialog.name);
        // Every frame of the copy is cleared and its description blanked, then copies of the
        // chosen frame's stencils go into frame 0. The frame count is unchanged, so a 4-frame play
        // becomes one filled frame followed by three empty ones.
        if (thisFrameOnly != null) {
            for (Frame f : copy) {
                f.clear();
                f.setDescription("");
            }
            Frame dest = copy.get(0);
            for (Stencil s : thisFrameOnly) {
                // Each stencil is copied so the new play does not share stencil objects with the
                // source frame.
                dest.add(s.copy());
            }
            dest.setDescription(thisFrameOnly.getDescription());
        }
        // The checkbox is read after the dialog has closed; its state stays readable once the
        // dialog is hidden.
        if (dialog.mirror.isSelected()) {
            if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
                new FlipFootballPlaysAction(Arrays.asList(new Play[]{copy})).exec();
            } else {
                new MirrorPlaysAction(Arrays.asList(new Play[]{copy}), true).exec();
            }
        }
        Project.getCurrent().addPlay(copy);
        Project.getCurrent().setDirty(true);
        FastDrawController.currentPlayLibrary().updateView();
        FastDrawController.currentPlayLibrary().setSelectedPlay(copy);
        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("play.copied"),
                Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        return copy;
    }


    /**
     * Modal name prompt that blocks inside its constructor. Afterwards name holds the field text
     * if OK was pressed and null otherwise, and the mirror checkbox keeps its state.
     */
    static class CopyPlayDialog extends JDialog {
        JTextField nameField = new JTextField("", 25);
        JCheckBox mirror = new JCheckBox(resourceBundle.getString("mirror.plays.side.to.side"), false);
        JButton ok = new JButton(resourceBundle.getString("ok"));
        JButton cancel = new JButton(resourceBundle.getString("cancel"));
        String name = null;

        CopyPlayDialog(java.awt.Frame owner, String name) throws HeadlessException {
            super(owner, Commons.getAppName(), true);
            nameField.setText(name);
            mirror.setVisible(true);
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Empty text still counts as OK: name becomes the empty string, not null.
                    CopyPlayDialog.this.name = nameField.getText();
                    setVisible(false);
                }
            });
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel only hides the dialog and leaves name null, which copyPlay treats as
                    // cancelled.
                    setVisible(false);
                }
            });
            getContentPane()
                    .add(new LeftSidePanel(new Object[]{
                    true, resourceBundle.getString("new.play.name"),
                    nameField, Integer.valueOf(10),
                    new FlowPanel(new Object[]{
                    1, Integer.valueOf(10),
                    Integer.valueOf(0), mirror}),
                            Integer.valueOf(10),
                    new FlowPanel(new Object[]{
                    1, Integer.valueOf(10),
                    Integer.valueOf(0), ok, cancel})})
                            .setInsets(10));

            // Closing the window also leaves name null.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // Centres the packed dialog on its screen: a 400x200 dialog on a 1920x1080 screen at
            // the origin lands at (760, 440).
            Rectangle screen = getGraphicsConfiguration().getBounds();
            setLocation(
                    screen.x + (screen.width - getWidth()) / 2,
                    screen.y + (screen.height - getHeight()) / 2);
            setResizable(false);
            // Must stay last: for a modal dialog this call blocks until the dialog is hidden, so
            // all setup has to happen before it.
            setVisible(true);
        }
    }

}

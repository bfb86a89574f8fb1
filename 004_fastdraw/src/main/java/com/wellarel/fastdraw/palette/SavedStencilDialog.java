/*
 * A modal dialog that saves a copy of a stencil under a name in a chosen group. The group combo
 * box lists the visible group names from SavedStencilManager. The add button creates a new group
 * there and selects it. OK checks both fields and then hands group name, stencil name and copy to
 * SavedStencilManager.add. OK and Cancel both close the dialog by hiding it.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.text.TextLimitDocument;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog box allowing user to select a grouping for the stencil.
 */
public class SavedStencilDialog extends JDialog {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.palette.Palette");

    JButton okButton = new JButton(resourceBundle.getString("ok"));

    JButton cancelButton = new JButton(resourceBundle.getString("cancel"));

    /**
     * Filled once, when the dialog is built, from the sorted names of groups not marked hidden;
     * only the add-group handler reloads it.
     */
    JComboBox groups = new JComboBox(SavedStencilManager.getGroupNames());

    JButton addGroup = new JButton(resourceBundle.getString("add"));

    /**
     * The last argument sets the field's preferred width to 25 columns.
     */
    JTextField name = new JTextField(new TextLimitDocument(20), "", 25);

    /**
     * The dialog is modal and its last step is setVisible(true), so creating it shows the dialog
     * and blocks until OK or Cancel hides it; the stencil is saved, if at all, before the
     * constructor returns.
     */
    public SavedStencilDialog(final Stencil original) {
        super(FastDrawController.getUI().getFrame(), resourceBundle.getString("save.stencil"), true);
        this.addGroup.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // The input dialog returns null on Cancel or close, which the next check skips
                // together with blank input.
                String s = (String) JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("add.new.stencil.group"), Commons
                        .getAppName(), JOptionPane.PLAIN_MESSAGE, null, null, "");
                if (s != null && s.trim().length() > 0) {
                    s = s.trim();
                    // The check uses Vector.contains, so matching is exact and case-sensitive:
                    // with "Team" present, "team" is still accepted as a new group.
                    if (SavedStencilManager.getGroupNames().contains(s)) {
                        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle
                                .getString("a.group.named.0.already.exists"), s), Commons.getAppName(),
                                JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        // The group is written to the project data tree at once, so it stays even
                        // if the user then cancels this dialog.
                        SavedStencilManager.addGroup(s);
                        // A fresh model is built from the sorted names so the new group shows up
                        // in order before it is selected.
                        SavedStencilDialog.this.groups.setModel(new DefaultComboBoxModel<>(SavedStencilManager.getGroupNames()));
                        SavedStencilDialog.this.groups.setSelectedItem(s);
                    }
                }
            }
        });

        this.okButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Only a zero-length field is refused here; the text is passed on as typed.
                if (SavedStencilDialog.this.name.getText().length() == 0) {
                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle
                            .getString("please.enter.a.name.for.the.stencil"), Commons.getAppName(),
                            JOptionPane.INFORMATION_MESSAGE);
                    Focus.request(SavedStencilDialog.this.name);
                    return;
                }
                // The selection is null when no visible groups exist yet and none was added.
                if (SavedStencilDialog.this.groups.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle
                            .getString("please.select.or.add.a.group.fpr.the.stencil"), Commons.getAppName(),
                            JOptionPane.INFORMATION_MESSAGE);
                    Focus.request(SavedStencilDialog.this.groups);
                    return;
                }
                try {
                    // getGroup picks the first visible group with this exact name, or creates one,
                    // and the new entry is stored under it.
                    SavedStencilManager.add((String) SavedStencilDialog.this.groups.getSelectedItem(),
                            SavedStencilDialog.this.name.getText(), original.copy());
                } catch (IOException e1) {
                    // The failure goes to the shared handler, and the dialog still closes below.
                    new UnhandledExceptionHandler().uncaughtException(e1);
                }

                setVisible(false);
            }
        });

        this.cancelButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        JInsetPanel main = new MatrixPanel(new Object[] { 2, 2, 5, 5, resourceBundle.getString("grouping"),
                new BorderPanel(5, 5, new Component[] { this.groups, null, null, null, this.addGroup }),
                resourceBundle.getString("name"), this.name, });

        JInsetPanel buttonPanel = new FlowPanel(new Object[] { 1, 10, 10, this.okButton, this.cancelButton, });

        getContentPane().setLayout(new BorderLayout(20, 20));
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centres the packed dialog on its screen: a 1920-wide screen at x 0 and a 400-wide dialog
        // give x = 0 + (1920 - 400) / 2 = 760.
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        setResizable(false);
        setVisible(true);
    }
}

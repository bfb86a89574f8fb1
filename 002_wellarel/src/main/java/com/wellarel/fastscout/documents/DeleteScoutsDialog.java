/*
 * Modal dialog in which the user picks scouts from a selection-only document library over the
 * current project and confirms their deletion; it deletes nothing itself. OK asks for
 * confirmation, stores the library's selection and closes. Cancel and the window's close button
 * close without storing, so selectedDocuments stays null. A caller calls showDialog, which blocks
 * until the dialog closes and reports whether a non-empty selection was confirmed, and then reads
 * getSelectedDocuments.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.fastscout.MainApp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class DeleteScoutsDialog extends JDialog {
    private JButton btnOk;
    private JButton btnCancel;
    private DocumentLibrary documentLibrary;
    private List<Document> selectedDocuments;

    public DeleteScoutsDialog(Frame owner) {
        super(owner, "Select Scouts for Delete", true);
        // The controls and layout are built before setup packs the window, so pack sizes the final
        // layout.
        getContentPane().add(createContentPane());
        setup();
    }

    private void setup() {
        setResizable(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            // Sending the close box through Cancel keeps a single closing path, and that path
            // stores no selection.
            public void windowClosing(WindowEvent e) {
                btnCancel.doClick();
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    private Component createContentPane() {
        createControls();
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(12, 12, 12, 12));
        GridBagHelper pos = new GridBagHelper();
        panel.add(documentLibrary, pos.nextRow().expandH().expandW());
        panel.add(pos.makeGap(5), pos.nextRow());
        panel.add(createButtonPanel(), pos.nextRow());
        return panel;
    }

    private void createControls() {
        btnOk = new JButton("OK");
        btnCancel = new JButton("Cancel");
        btnOk.setAction(new AbstractAction(btnOk.getText()) {
            public void actionPerformed(ActionEvent e) {
                // The selection is read again after confirmation. The confirmation step itself
                // turns away an empty selection with a warning.
                if (doConfirmMsgDlg()) {
                    selectedDocuments = documentLibrary.getSelectedDocumentDataList();
                    closeDialog();
                }
            }
        });
        btnCancel.setAction(new AbstractAction(btnCancel.getText()) {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });
        // Gives OK the Cancel button's preferred size so both buttons match.
        btnOk.setPreferredSize(btnCancel.getPreferredSize());
        documentLibrary = new DocumentLibrary(Product.FASTSCOUT, "Scout");
        documentLibrary.setDataForSelectionOnly(MainApp.getProject());
        documentLibrary.setBorder(new LineBorder(Color.LIGHT_GRAY, 1));
    }

    private JPanel createButtonPanel() {
        JPanel centerP = new JPanel();
        centerP.add(btnOk);
        centerP.add(btnCancel);
        JPanel panel = new JPanel(new BorderLayout(3, 3));
        panel.add(centerP, BorderLayout.CENTER);
        return panel;
    }

    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    private boolean doConfirmMsgDlg() {
        List<Document> selected = documentLibrary.getSelectedDocumentDataList();
        if (selected == null || selected.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select a scout to delete.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        int totalSelected = selected.size();
        // For example, 1 selected gives "(Deleting 1 scout.)" and 3 give "(Deleting 3 scouts.)".
        String msg = "<html><center>Are you sure you want to delete?<br>(Deleting "+ totalSelected + " scout" + (totalSelected == 1 ? "." : "s.")+")</center></html>";
        String title = "Delete Confirmation";
        int result = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        return result == JOptionPane.OK_OPTION;
    }

    public boolean showDialog() {
        // setVisible blocks here because the dialog is modal. The result is true only after a
        // confirmed OK with at least one scout.
        setVisible(true);
        return (selectedDocuments != null && selectedDocuments.size() > 0);
    }

    public List<Document> getSelectedDocuments() {
        return selectedDocuments;
    }
}

/*
 * Builds and shows a modal dialog in its constructor, so the constructor returns only after the
 * user closes it. The combo lists the accounts known to FastTradeManager with the manager's
 * current default preselected; OK writes the selected account and the checkbox state to the
 * WebSharingManager, while cancel or closing the window writes nothing.
 */
package com.wellarel.fastdraw.trade;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Picks the FastTrade account used for web sharing. OK stores the choice (and whether to use it
 * without asking again) through the WebSharingManager; cancel changes nothing.
 */
@SuppressWarnings("serial")
public class WebSharingSetupDialog extends JDialog {

    public WebSharingSetupDialog(Frame owner) {
        super(owner, TradeStrings.getString("web.sharing.setup"), true);

        final WebSharingManager manager = WebSharingManager.getInstance();
        final JComboBox<Account> accounts = new JComboBox<Account>(FastTradeManager.getInstance().getAccounts());
        if (manager.getDefaultAccount() != null) {
            // The combo matches the item through Account.equals, that is by node name, so a
            // separately built wrapper of the same account still gets preselected.
            accounts.setSelectedItem(manager.getDefaultAccount());
        }
        final JCheckBox alwaysUse = new JCheckBox(TradeStrings.getString("always.use.this.account"),
                manager.isAlwaysUseAccount());

        JButton ok = new JButton(TradeStrings.getString("ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no accounts listed the selection is null, and that null is what gets stored
                // as the default.
                manager.setDefaultAccount((Account) accounts.getSelectedItem());
                manager.setAlwaysUseAccount(alwaysUse.isSelected());
                dispose();
            }
        });
        JButton cancel = new JButton(TradeStrings.getString("cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel fields = new JPanel(new GridLayout(0, 1, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel(TradeStrings.getString("web.sharing.account")));
        fields.add(accounts);
        fields.add(alwaysUse);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        // Shown last, after pack and positioning; being modal, this blocks here until OK or cancel
        // disposes the dialog.
        setVisible(true);
    }
}

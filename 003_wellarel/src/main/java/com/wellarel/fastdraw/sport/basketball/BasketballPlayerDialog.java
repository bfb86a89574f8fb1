/*
 * Shows a modal dialog for editing the five player ids, with a check box that turns custom ids on
 * or off. The constructor builds the controls, fills the fields from the caller's array, and
 * blocks in setVisible(true) until the dialog is disposed. After it returns, the caller reads
 * isOK, getPlayers and useCustomIds, which still answer from the disposed components. OK closes
 * only when every trimmed field is non-empty; Cancel, Escape and the window's close box leave isOK
 * false.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.commons.ui.layout.GridBagHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class BasketballPlayerDialog extends JDialog {

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");

    /**
     * Fixes the number of labels and fields; the loops in onOK, createPlayerPanel, createControls
     * and updateUseCustomIds all rely on both arrays having this length.
     */
    private static final int TOTAL_PLAYERS = 5;

    private JCheckBox cbUseCustomIds;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JLabel[] labelPlayers;
    private JTextField[] tfPlayers;

    private boolean bOK = false;

    public BasketballPlayerDialog(Frame owner, String[] players, boolean bUseCustomIds) {
        super(owner, resourceBundle.getString("customize.players"), true);

        // Must run first, because it creates the arrays and the check box that the following lines
        // fill in.
        setup();

        // Copies only the first min(5, players.length) ids. A two-element array leaves fields 3 to
        // 5 empty, so OK will refuse until they are filled, and a null array throws here.
        for (int i = 0; i < tfPlayers.length && i < players.length; i++)
            tfPlayers[i].setText(players[i]);

        cbUseCustomIds.setSelected(bUseCustomIds);
        // Needed because setSelected does not fire the check box's ActionListener, so without this
        // call the fields' enabled state would not follow the initial value.
        updateUseCustomIds();

        pack();
        // Widens the packed size by a quarter, cast down to an int: a packed width of 320 becomes
        // 400. The height is unchanged.
        setSize((int)(getWidth() * 1.25), getHeight());
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Checks all five fields even while they are disabled, so hidden empty ids still block OK. A
     * field holding only spaces trims to "", shows the error and keeps the dialog open.
     */
    private void onOK() {
        for (int i = 0; i < TOTAL_PLAYERS; i++) {
            String text = tfPlayers[i].getText().trim();
            if (text.length() == 0) {
                JOptionPane.showMessageDialog(this, resourceBundle.getString("no.empty.player.ids.allowed"),
                    resourceBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        bOK = true;
        dispose();
    }

    private void onCancel() {
        dispose();
    }

    public boolean isOK() {
        return bOK;
    }

    /**
     * Returns each field's text untrimmed, so " A " keeps its spaces even though onOK validated
     * the trimmed form.
     */
    public String[] getPlayers() {
        String[] players = new String[tfPlayers.length];
        for (int i = 0; i < tfPlayers.length; i++)
            players[i] = tfPlayers[i].getText();
        return players;
    }

    private void setup() {

        JPanel contentPane = createContentPane();

        getContentPane().add(contentPane);
        // Pressing Enter in a field activates OK, which goes through the same validation as a
        // click.
        getRootPane().setDefaultButton(buttonOK);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Routes the close box through onCancel, so closing the window never sets bOK.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                onCancel();
            }
        });

        // call onCancel() on ESCAPE
        contentPane.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    }

    private JPanel createContentPane() {

        createControls();

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagHelper pos = new GridBagHelper();

        // add the top statements/controls
        panel.setBorder(new EmptyBorder(12, 12, 12, 12));
        // Rows from top to bottom: the check box aligned west, a 10-pixel gap, the player panel
        // (given the extra space), another gap, and the button row.
        panel.add(cbUseCustomIds, pos.nextRow().align(GridBagConstraints.WEST));
        panel.add(pos.makeGap(10), pos.nextRow());
        panel.add(createPlayerPanel(), pos.nextRow().expandH().expandW());
        panel.add(pos.makeGap(10), pos.nextRow());
        panel.add(createButtonPanel(), pos.nextRow().expandW());

        return panel;
    }

    private JPanel createPlayerPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagHelper pos = new GridBagHelper();

        // Each pass adds a label, a 10-pixel gap and the text field on one row, then a 5-pixel
        // spacer on a new row, which separates the players vertically.
        for (int i = 0; i < TOTAL_PLAYERS; i++) {
            panel.add(labelPlayers[i], pos.nextRow());
            panel.add(pos.makeGap(10), pos.nextCol());
            panel.add(tfPlayers[i], pos.nextCol());
            panel.add(pos.makeGap(5), pos.nextRow());
        }

        return panel;
    }

    private JPanel createButtonPanel() {

        JPanel centerP = new JPanel();
        centerP.add( buttonOK );
        centerP.add( buttonCancel );

        JPanel panel = new JPanel(new BorderLayout(3, 3));
        panel.add(centerP, BorderLayout.CENTER);

        return panel;
    }

    private void createControls() {

        buttonOK = new JButton(resourceBundle.getString("ok"));
        buttonCancel = new JButton(resourceBundle.getString("cancel"));
        // Gives OK the same preferred size as Cancel so the two buttons appear equally wide.
        buttonOK.setPreferredSize(buttonCancel.getPreferredSize());

        cbUseCustomIds = new JCheckBox();
        // setAction replaces the button's text with the action's name, which is null for this
        // anonymous action, so the caption has to be set afterwards.
        cbUseCustomIds.setAction( new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                updateUseCustomIds();
            }
        });
        cbUseCustomIds.setText( resourceBundle.getString("use.custom.player.ids") );

        labelPlayers = new JLabel[TOTAL_PLAYERS];
        tfPlayers = new JTextField[TOTAL_PLAYERS];
        for (int i = 0; i < TOTAL_PLAYERS; i++) {
            // The "player.d" pattern receives i+1, so the labels are numbered 1 to 5.
            labelPlayers[i] = new JLabel(String.format(resourceBundle.getString("player.d"), i+1));
            tfPlayers[i] = new JTextField();
            tfPlayers[i].setPreferredSize(new Dimension(100, 20));
            tfPlayers[i].addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    JTextField textField = (JTextField)e.getSource();
                    textField.setText(textField.getText());
                    // Selecting the whole text on focus means typing replaces the old id instead
                    // of appending to it.
                    textField.selectAll();
                }
            });
        }

        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });

        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

    }

    private void updateUseCustomIds() {
        // The labels and fields follow the check box. Disabling them does not clear their text,
        // and getPlayers still returns it.
        boolean bEnabled = cbUseCustomIds.isSelected();
        for (int i = 0; i < TOTAL_PLAYERS; i++) {
            labelPlayers[i].setEnabled(bEnabled);
            tfPlayers[i].setEnabled(bEnabled);
        }
    }

    public boolean useCustomIds() {
        return cbUseCustomIds.isSelected();
    }

    /**
     * Stand-alone demo: the constructor blocks until the modal dialog closes, and System.exit then
     * ends the JVM, which Swing's event thread would otherwise keep running. A null owner is
     * accepted for the Frame parameter.
     */
    static public void main(String[] args)
    {
        String[] players = {"A", "B", "C", "D", "E"};
        new BasketballPlayerDialog(null, players, false);
        System.exit(0);
    }
}

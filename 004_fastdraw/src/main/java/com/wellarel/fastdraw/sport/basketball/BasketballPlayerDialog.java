/*
 * Modal dialog for editing the five player IDs, with a checkbox that enables or disables the ID
 * fields. Because it is modal and calls setVisible(true) from its own constructor, construction
 * blocks until the user closes it; callers then read isOK, getPlayers and useCustomIds from the
 * disposed instance. OK succeeds only when none of the five fields is blank after trimming.
 * Cancel, the window close box and Escape all close the dialog without setting the OK flag.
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

/**
 * バスケットボール用の、プレイヤーのナンバーを編集するダイアログクラス。
 *
 */
public class BasketballPlayerDialog extends JDialog {

    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");
    
    /**
     * Fixes the number of labels and fields at five. getPlayers therefore always returns five
     * strings, however many IDs the constructor received.
     */
    private static final int TOTAL_PLAYERS = 5;

    private JCheckBox cbUseCustomIds;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JLabel[] labelPlayers;
    private JTextField[] tfPlayers;

    /**
     * Becomes true only in onOK after validation passes, so any other way of closing leaves it
     * false.
     */
    private boolean bOK = false;

    public BasketballPlayerDialog(Frame owner, String[] players, boolean bUseCustomIds) {
        // The third argument makes the dialog modal, which is what lets the setVisible(true) below
        // block until dispose.
        super(owner, resourceBundle.getString("customize.players"), true);

        // setup must run first: it creates the fields, the checkbox and the buttons, all of which
        // the following lines dereference.
        setup();
        // Copies up to the shorter of the two lengths. Extra input IDs are ignored, missing ones
        // leave blank fields, and a null array would throw here.
        for (int i = 0; i < tfPlayers.length && i < players.length; i++) {
            tfPlayers[i].setText(players[i]);
        }
        cbUseCustomIds.setSelected(bUseCustomIds);
        // Called explicitly because setSelected does not fire an ActionEvent, so without this call
        // the field enabled states would not match the initial checkbox value.
        updateUseCustomIds();
        pack();
        // Widens the packed dialog by 25%, for example from 240 to 300 pixels, while keeping the
        // packed height.
        setSize((int) (getWidth()*1.25), getHeight());
        // A null reference component centres the dialog on the screen rather than on its owner.
        setLocationRelativeTo(null);
        // Blocks here until the dialog is disposed, so the constructor returns only after the user
        // has finished.
        setVisible(true);
    }
    
    // Handles the "OK" button action.
    private void onOK() {
        
        // Every field is validated even when custom IDs are unchecked and the fields are disabled,
        // so blank disabled fields still block OK.
        for (int i=0; i<TOTAL_PLAYERS; i++) {
        	String text = tfPlayers[i].getText().trim();
        
        	// Text that is empty after trimming, such as "   ", counts as empty. The error box
        	// appears for the first such field, and the early return leaves the dialog open for
        	// correction.
        	if (text.length() == 0) {
        		JOptionPane.showMessageDialog(this,
        				resourceBundle.getString("no.empty.player.ids.allowed"),
        				resourceBundle.getString("error"),
        				JOptionPane.ERROR_MESSAGE);
        		return;
        	}
        }
        bOK = true;
        dispose();
    }

    // Handles the "Cancel" button action.
    private void onCancel() {
        // Leaves bOK false, so callers treat the close as cancelled.
        dispose();
    }
    
    /**
     * OKボタンが押されたつかを調べます。
     * @return OKボタンを押された時、true
     */
    public boolean isOK() {
        return bOK;
    }
    
	/**
	 * このダイアログに設定されたプレイヤーのIDを配列で返すメソッド。
	 * @return プレイヤーのID
	 */
    public String[] getPlayers() {
        // Returns the raw field text, untrimmed even though onOK validates the trimmed text. The
        // values reflect whatever is in the fields, regardless of whether OK was pressed.
        String[] players = new String[tfPlayers.length];
        
        for (int i = 0; i < tfPlayers.length; i++) {
            players[i] = tfPlayers[i].getText();
        }
        return players;
    }

    // Performs dialog setup.
    private void setup() {
    	JPanel contentPane = createContentPane();
        getContentPane().add(contentPane);
        // This must follow createContentPane, since buttonOK is created there; the default button
        // makes Enter trigger OK.
        getRootPane().setDefaultButton(buttonOK);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Routes the window close box through onCancel, so closing the window is handled the same
        // way as pressing Cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape cancel while focus is in any text field,
        // checkbox or button inside the content pane.
        contentPane.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    // Creates the content pane.
    private JPanel createContentPane() {
        
    	// Create controls.
    	createControls();

        // Stacks checkbox, gap, player grid, gap and button row, one per row. Only the player
        // panel gets expandH, so extra height goes to it.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagHelper pos = new GridBagHelper();

        panel.setBorder(new EmptyBorder(12, 12, 12, 12));

        panel.add(cbUseCustomIds, pos.nextRow().align(GridBagConstraints.WEST));
        panel.add(pos.makeGap(10), pos.nextRow());
        panel.add(createPlayerPanel(),  pos.nextRow().expandH().expandW());
        panel.add(pos.makeGap(10), pos.nextRow());
        panel.add(createButtonPanel(), pos.nextRow().expandW());
        
        return panel;
    }
    
    // Creates panel containing player controls
    private JPanel createPlayerPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagHelper pos = new GridBagHelper();

        // Each player gets one row of label, 10-pixel gap and field, followed by a 5-pixel gap row
        // before the next player.
        for (int i=0; i<TOTAL_PLAYERS; i++) {
        	panel.add(labelPlayers[i], pos.nextRow());
        	panel.add(pos.makeGap(10), pos.nextCol());
        	panel.add(tfPlayers[i], pos.nextCol());
        	panel.add(pos.makeGap(5), pos.nextRow());
        }
        
        return panel;
    }

    // Creates the panel containing the OK and Cancel buttons.
    private JPanel createButtonPanel() {

        JPanel centerP = new JPanel();
        centerP.add(buttonOK);
        centerP.add(buttonCancel);

        JPanel panel = new JPanel(new BorderLayout(3, 3));
        panel.add(centerP, BorderLayout.CENTER);
        
        return panel;
    }

    // Creates components.
    private void createControls() {

        buttonOK = new JButton(resourceBundle.getString("ok"));
        buttonCancel = new JButton(resourceBundle.getString("cancel"));
        // Copies Cancel's preferred size onto OK so the two buttons have equal width.
        buttonOK.setPreferredSize(buttonCancel.getPreferredSize());

        cbUseCustomIds = new JCheckBox();
        // The action is attached before the text is set because setAction copies the action's name
        // into the button text; the setText call afterwards supplies the real label.
        cbUseCustomIds.setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateUseCustomIds();
            }
        });
        cbUseCustomIds.setText(resourceBundle.getString("use.custom.player.ids"));
        
        labelPlayers = new JLabel[TOTAL_PLAYERS];
        tfPlayers = new JTextField[TOTAL_PLAYERS];
        
        for (int i=0; i<TOTAL_PLAYERS; i++) {
            // The bundle string is a format pattern filled with i+1, so the labels are numbered 1
            // to 5 rather than 0 to 4.
            labelPlayers[i] = new JLabel(String.format(resourceBundle.getString("player.d"), i+1));
            tfPlayers[i] = new JTextField();
            // Fixes each field at 100 by 20 pixels; the dialog widening in the constructor applies
            // on top of this.
            tfPlayers[i].setPreferredSize(new Dimension(100, 20));
            tfPlayers[i].addFocusListener(new FocusAdapter() {
                @Override
				public void focusGained(FocusEvent e) {
                    JTextField textField = (JTextField)e.getSource();
                    textField.setText(textField.getText());
                    // Selecting all text on focus means typing replaces the whole ID instead of
                    // inserting into it.
                    textField.selectAll();
                }
            });
        }

        buttonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });

        buttonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
    }
    
    // Enable and disable player controls depending on whether use custom ids
    // is checked or unchecked.
    private void updateUseCustomIds() {
        // The checkbox value only toggles enabled state. The field contents are kept either way,
        // and getPlayers still returns them.
        boolean bEnabled = cbUseCustomIds.isSelected();
        for (int i=0; i<TOTAL_PLAYERS; i++) {
            labelPlayers[i].setEnabled(bEnabled);
            tfPlayers[i].setEnabled(bEnabled);
        }
    }
    
    /**
     * プレイヤーのナンバーが編集されている（userがチェックを入れた状態）ことを調べます。
     * @return プレイヤーのナンバーが編集されている場合、true
     */
    public boolean useCustomIds() {
    	// Reads the checkbox live, so after the dialog closes it reflects the last state even on
    	// cancel; combine it with isOK.
    	return cbUseCustomIds.isSelected();
    }
    
    /**
     * テスト用のmainメソッド。
     * @param args 使用しません。
     */
    public static void main(String[] args) {
    	String[] players = new String[] {"A", "B", "C", "D", "E"};
    	// The constructor blocks until the dialog closes, so the exit runs only afterwards; the
    	// result is not read.
    	new BasketballPlayerDialog(null, players, false);
    	System.exit(0);
    }
}

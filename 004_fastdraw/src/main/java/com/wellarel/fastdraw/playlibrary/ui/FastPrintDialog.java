package com.wellarel.fastdraw.playlibrary.ui;

import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.fastdraw.drawing.Play;
import com.ibm.icu.text.MessageFormat;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Prompt to get options for a FastPrint and to inform which type of Playbook to
 * create.
 * </p>
 */
public class FastPrintDialog extends JDialog {

	// enum of Play selection types
	public static enum SelectPlayType {
		/**
		 * SELECT_NONE means the dialog was cancelled or closed; callers check it before printing.
		 */
		SELECT_NONE, SELECT_HIGHLIGHTED_PLAY_ONLY, SELECT_ALL_SHOWN_PLAYS, SELECT_CHECKED_PLAYS
	}

	// components
	private JLabel lblRadioPlaySelection;

	private JRadioButton rbCheckedPlays;
	private JRadioButton rbAllPlaysShown;

	private JLabel lblPlaybookName;
	private JTextField tfPlaybookName;

	private JButton btnCancel;
	private JButton btnOk;

	// other
	private SelectPlayType selectedPlayType = SelectPlayType.SELECT_NONE;

	/**
	 * Counts of checked plays and plays shown by the filter; they decide which radio option is
	 * offered and the number put in the default name.
	 */
	private final int checkCount;
	private final int filterCount;
	
	private final String fastprintTitleFormat;
	
	private final Play selectedPlay;

	/**
	 * DLG Constructor
	 * 
	 * @param owner
	 * @param title
	 * @param checkCount
	 * @param filterCount
	 * @param selectedPlay
	 */
	public FastPrintDialog(Frame owner, String title, int checkCount, int filterCount, Play selectedPlay) {
		// Modal: setup() ends with setVisible(true), so the constructor returns only after the
		// dialog closes and the getters can be read.
		super(owner, title, true);
		this.checkCount = checkCount;
		this.filterCount = filterCount;
		this.fastprintTitleFormat = getResourceString("fastprint.playbook.title");
		this.selectedPlay = selectedPlay;
		
		setup();
	}

	/**
	 * Setup all componetns of the dialog
	 */
	private void setup() {
		getContentPane().add(createContentPane());
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window goes through Cancel so the selected type is reset to
				// SELECT_NONE.
				btnCancel.doClick();
			}
		});

		pack();
		setLocationRelativeTo(null);

		// Enter in the dialog triggers OK, which still runs the name check.
		getRootPane().setDefaultButton(btnOk);
		setVisible(true);
	}

	/**
	 * Create the panel to display the controls for this dialog
	 * 
	 * @return
	 */
	private Component createContentPane() {
		createControls();

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();

		panel.setBorder(new EmptyBorder(12, 12, 12, 12));

		panel.add(createRadioSelectionPanel(), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(10), pos.nextRow());
		panel.add(createPlaybookNamePanel(), pos.nextRow().expandW());
		panel.add(pos.makeGap(15), pos.nextRow());
		panel.add(createButtonPanel(), pos.nextRow());
		panel.add(Box.createVerticalGlue(), pos.nextRow().expandH());

		return panel;
	}

	/**
	 * Create and layout the panel for the radio button selection options on this
	 * dialog
	 * 
	 * @return
	 */
	private JPanel createRadioSelectionPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();

		panel.add(lblRadioPlaySelection, pos.nextRow().width());
		panel.add(pos.makeGap(), pos.nextRow());
		panel.add(pos.makeGap(20), pos.nextCol());
		panel.add(rbCheckedPlays, pos.nextCol());
		panel.add(pos.makeGap(), pos.nextRow());
		panel.add(pos.makeGap(20), pos.nextCol());
		panel.add(rbAllPlaysShown, pos.nextCol());

		return panel;
	}

	/**
	 * Create and layout the panel for the playbook name field on this dialog
	 * 
	 * @return
	 */
	private JPanel createPlaybookNamePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();

		panel.add(lblPlaybookName, pos.nextRow());
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(tfPlaybookName, pos.nextCol().width().expandW());

		return panel;
	}

	/**
	 * Create and layout the panel for the buttons on this dialog
	 * 
	 * @return
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));

		// Struts on both sides fill the outer cells of the 1x4 grid so the two buttons sit in the
		// middle.
		panel.add(Box.createHorizontalStrut(btnCancel.getWidth()));

		panel.add(btnOk);
		panel.add(btnCancel);

		panel.add(Box.createHorizontalStrut(btnCancel.getWidth()));

		return panel;
	}

	/**
	 * Create the controls (components) for this dialog
	 */
	private void createControls() {
		lblRadioPlaySelection = new JLabel(getResourceString("select.plays.to.fastprint"));

		rbCheckedPlays = new JRadioButton(getResourceString("only.checked.plays"));
		rbAllPlaysShown = new JRadioButton(getResourceString("all.shown.plays"));

		lblPlaybookName = new JLabel(getResourceString("label.playbook.name"));
		tfPlaybookName = new JTextField(20);

		btnCancel = new JButton(getResourceString("cancel"));
		btnOk = new JButton(getResourceString("ok"));

		// setup the radio button group
		ButtonGroup btnGrpSelectPlays = new ButtonGroup();
		btnGrpSelectPlays.add(rbCheckedPlays);
		btnGrpSelectPlays.add(rbAllPlaysShown);

		// select the text in the field whenever it gets the focus
		tfPlaybookName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Setting the text to itself before selectAll keeps the whole name selected when
				// focus arrives, so typing replaces it.
				tfPlaybookName.setText(tfPlaybookName.getText());
				tfPlaybookName.selectAll();
			}
		});

		// apply an action to the buttons
		btnOk.setAction(new AbstractAction(btnOk.getText()) {
			public void actionPerformed(ActionEvent e) {
				if (isDataValid()) {
					closeDialog();
				}
			}
		});
		btnCancel.setAction(new AbstractAction(btnCancel.getText()) {
			public void actionPerformed(ActionEvent e) {
				selectedPlayType = SelectPlayType.SELECT_NONE;
				closeDialog();
			}
		});
		rbCheckedPlays.setAction(new AbstractAction(rbCheckedPlays.getText()) {
			public void actionPerformed(ActionEvent e) {
				// With nothing checked, this button stands for the highlighted play alone.
				setSelectPlayType(checkCount == 0 ?
						SelectPlayType.SELECT_HIGHLIGHTED_PLAY_ONLY :
						SelectPlayType.SELECT_CHECKED_PLAYS);
			}
		});
		rbAllPlaysShown.setAction(new AbstractAction(rbAllPlaysShown.getText()) {
			public void actionPerformed(ActionEvent e) {
				setSelectPlayType(SelectPlayType.SELECT_ALL_SHOWN_PLAYS);
			}
		});

		// check count determines which radio button should be selected ...
		if (checkCount == filterCount) {
			// only option makes sense is all shown plays selected
			rbCheckedPlays.setEnabled(false);
			rbAllPlaysShown.setSelected(true);

			setSelectPlayType(SelectPlayType.SELECT_ALL_SHOWN_PLAYS);
		} else if (checkCount == 0) {
			// only option makes sense is the currently highlighted play
			rbCheckedPlays.setText(getResourceString("highlighted.play.only"));
			rbCheckedPlays.setSelected(true);
			
			setSelectPlayType(SelectPlayType.SELECT_HIGHLIGHTED_PLAY_ONLY);
		} else {
			// use the checked plays
			rbCheckedPlays.setSelected(true);

			setSelectPlayType(SelectPlayType.SELECT_CHECKED_PLAYS);
		}
	}

	/**
	 * Helper method to set the playbook name format when option changed
	 * 
	 * @param playType
	 */
	private void setSelectPlayType(SelectPlayType playType) {
		// -1 marks "no count". Checked and all-shown options fill the title format with count and
		// current date, e.g. 5 checked plays; the highlighted option uses the play's name instead.
		int count = -1;
		String playbookTitle = "";

		if (playType == SelectPlayType.SELECT_CHECKED_PLAYS) {
			count = checkCount;
		} else if (playType == SelectPlayType.SELECT_ALL_SHOWN_PLAYS) {
			count = filterCount;
		} else if (playType == SelectPlayType.SELECT_HIGHLIGHTED_PLAY_ONLY) {
			// Needs a non-null selectedPlay; reached whenever checkCount is 0 and differs from
			// filterCount.
			playbookTitle = MessageFormat.format(
					getResourceString("fastprint.simple.format"), selectedPlay.getName());
		}
		
		if (count != -1) {
			playbookTitle = MessageFormat.format(fastprintTitleFormat, count, new Date());
		}

		// Changing the option overwrites any name the user typed.
		tfPlaybookName.setText(playbookTitle);
		selectedPlayType = playType;
	}

	/**
	 * close dialog
	 */
	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * validate data entered
	 * 
	 * @return
	 */
	private boolean isDataValid() {
		String errMsg = "?";
		boolean isValid = true;

		// validate name
		isValid = !StringUtils.isEmpty(getPlaybookName());
		if (!isValid) {
			errMsg = getResourceString("playbook.name.cannot.be.empty");
    	}

    	// any invalid entries -> show error
		if (!isValid) {
    		JOptionPane.showMessageDialog(this, errMsg, getResourceString("error"), JOptionPane.ERROR_MESSAGE);
    	}

		return isValid;
	}

	/**
	 * Get the selected type that determines which plays to include in the playbook
	 * being created
	 * 
	 * @return
	 */
	public SelectPlayType getSelectedPlayType() {
		return selectedPlayType;
	}

	/**
	 * Get the name of the playbook to create
	 * 
	 * @return
	 */
	public String getPlaybookName() {
		// Trimmed, so a name of only spaces counts as empty in isDataValid.
		return tfPlaybookName.getText().trim();
	}
	
	/**
	 * Helper method to get a play library string
	 * 
	 * @param key
	 */
	private String getResourceString(String key) {
		return PlayLibraryStrings.getString(key);
	}
}

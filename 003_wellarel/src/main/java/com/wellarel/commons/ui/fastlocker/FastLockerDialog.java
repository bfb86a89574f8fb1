/*
 * Runs a FastLocker save or load through a FastLockerApi on a background thread, from a modal
 * Swing dialog that shows the file's details and a progress bar and returns a boolean result. A
 * caller uses showLoadDialog or showSaveDialog. These refresh the static map from file id to file
 * info, set backupCommand, resolve the file info and pick a dialog type. setupFileInfoPanel then
 * builds the panel for that type, gives the api the progress bar and the shared cancel flag, and
 * creates the BackupThread. After that the caller blocks on setVisible. The command button
 * validates the input, copies the typed text into the file info and starts the thread, which calls
 * save or load and then closes the dialog.
 */
package com.wellarel.commons.ui.fastlocker;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

/**
 * Dialog for displaying information, and save/load progress bar for FastLocker
 * Clicking the button initiates the requested FastLocker action (save/load) and closes the dialog when done
 */
public class FastLockerDialog extends JDialog
{
	/* Dialog Type */
	private enum FastLockerDialogType
	{
		/**
		 * Used for two things: as the pass in createControls that builds the controls every type
		 * shares, and as the "cannot proceed" answer from getDialogType, which makes the show
		 * methods return false.
		 */
		UNKNOW,
		/**
		 * A save for a file id whose info has no creation date; the description becomes editable
		 * and an initial note is asked for.
		 */
		SAVE_FIRST_TIME,
		SAVE,
		/**
		 * A load of a known file whose info has a creation date; only this type can auto-start.
		 */
		LOAD,
		/**
		 * A load with no usable file info; the user picks a file from a combo box filled with
		 * every cached entry.
		 */
		LOAD_SELECT
	}

	/* Command */
	private enum BackupCommand { SAVE, LOAD }

	/**
	 * Supplies every caption, title and message text in the dialog, including format patterns that
	 * take the product name.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.ui.Ui");
	/**
	 * Static, so all dialogs share it. It stays null until a listing succeeds, each successful
	 * listing replaces it, and a successful save updates one entry.
	 */
	private static Map<String,FastLockerFileInfo> mapFileIdToFastLockerFileInfo;

	/* For accessing cached fast locker file info */
	public static void initializeFastLockerFileInfo(Product product, Sport sport) {
        // When the listing throws IOException, the map keeps its previous value, which may be
        // null.
        List<FastLockerFileInfo> infoList = null;
        try {
            infoList = new FastLockerApi().getAvailableFiles(product.getName(), sport.getName());
        } catch (IOException e) {
			// Ignore
        }
        // A null list also keeps the old map. A non-null list replaces it whole, so files missing
        // from the new listing drop out. If two entries share an id, the later one wins.
        if (infoList != null) {
            mapFileIdToFastLockerFileInfo = new HashMap<String, FastLockerFileInfo>();
            for (FastLockerFileInfo info : infoList) {
                mapFileIdToFastLockerFileInfo.put(info.getFileId(), info);
            }
        }
    }
	/**
	 * Returns null when no listing is cached, when fileId is null or when the id is absent.
	 * Otherwise it returns a new FastLockerFileInfo built from the cached entry's toString, not
	 * the cached instance.
	 */
	public static FastLockerFileInfo getCurrentFastLockerFileInfo(String fileId) {
		FastLockerFileInfo currentFastLockerFileInfo = null;

		if (mapFileIdToFastLockerFileInfo != null && fileId != null) {
			currentFastLockerFileInfo = mapFileIdToFastLockerFileInfo.get(fileId);
		}

		return currentFastLockerFileInfo != null ?
				new FastLockerFileInfo(currentFastLockerFileInfo.toString()) : null;
	}

	/* Instance fields */
	private JLabel lblDisplayImage;
	private ImageIcon displayImageIcon;

	private JProgressBar progressBar;
	private JButton btnCancel;
	private JButton btnCmd;

	private BackupCommand backupCommand;
	private FastLockerDialogType fastLockerDialogType;

	/**
	 * The same object is handed to the api in setupFileInfoPanel; the cancel action sets it to
	 * true before closing the dialog.
	 */
	private MutableBoolean cancelled = new MutableBoolean(false);
	/**
	 * Created in setupFileInfoPanel. The command action does nothing while this is null, and a
	 * Thread can be started only once.
	 */
	private BackupThread backupThread;

	private JLabel lblFileName;
	private JTextField tfFileDescription;

	private JLabel lblCreatedDate;
	private JLabel lblLastUpdate;
	private JLabel lblLastBackupNote;

	private JComboBox cbFileNames;

	private JPanel fileInfoPanel;

	private JTextField tfBackupNote;
	private JPanel backupNotePanel;

	private FastLockerFileInfo fastLockerFileInfo;

	private Product product;
	private Sport sport;

	/* Whether the user asked for the action, rather than the program on its own */
	private boolean explicit = true;
	/**
	 * Null when the four-argument constructor is used, so the overloads without an api parameter
	 * need the six-argument constructor. They use this object both as the api and as the source of
	 * the change and sync-download checks.
	 */
	private FastLockerAdaptor adaptor;

	/**
	 * Stays false unless closeDialog(true) runs; the show methods return it after the modal
	 * setVisible returns.
	 */
	private boolean result = false;

	/**
	 * Constructor
	 */
	public FastLockerDialog(Frame owner, ImageIcon displayImageIcon, Product product, Sport sport)
	{
		// Modal, so setVisible(true) in the show methods blocks until the dialog is closed.
		super(owner, resourceBundle.getString("fastlocker"), true);
		this.displayImageIcon = displayImageIcon;
		this.product = product;
		this.sport = sport;
		setup();
	}

	/**
	 * Constructor for the program's open project, reached through the adaptor
	 */
	public FastLockerDialog(Frame owner, ImageIcon displayImageIcon, Product product, Sport sport, boolean explicit,
			FastLockerAdaptor adaptor)
	{
		// setup runs inside this call before explicit and adaptor are assigned; setup uses
		// neither.
		this(owner, displayImageIcon, product, sport);
		this.explicit = explicit;
		this.adaptor = adaptor;
	}

	/**
	 * Assemble UI
	 */
	private void setup()
	{
		getContentPane().add(createContentPane());
		setResizable(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the window sends the close through the cancel action, so the cancel flag
				// is set and the result stays false.
				btnCancel.doClick();
			}
		});

		// Packed here with the file info area still empty; setupFileInfoPanel packs again after it
		// adds the content.
		pack();
		setLocationRelativeTo(null);
		// Pressing Enter fires the command button.
		getRootPane().setDefaultButton(btnCmd);
	}

	/**
	 * Create date fields
	 */
	private void createDateControls() {
		lblCreatedDate = new JLabel();
		lblLastUpdate = new JLabel();
		lblLastBackupNote = new JLabel();

		// Shows the three value labels in plain style, set apart from the caption labels beside
		// them.
		lblCreatedDate.setFont(lblCreatedDate.getFont().deriveFont(Font.PLAIN));
		lblLastUpdate.setFont(lblLastUpdate.getFont().deriveFont(Font.PLAIN));
		lblLastBackupNote.setFont(lblLastBackupNote.getFont().deriveFont(Font.PLAIN));
	}

	/**
	 * Create controls
	 * @param fastLockerDialogType type of fast locker dialog
	 */
	private void createControls(FastLockerDialogType fastLockerDialogType)
	{
		// Called twice per dialog: first with UNKNOW from createContentPane, then with the chosen
		// type from createFileInfoPanel. The later cases need the first call to have created
		// tfFileDescription and lblDisplayImage.
		String displayImageText = null;
		switch (fastLockerDialogType) {
			case UNKNOW:
				// Main controls
				lblDisplayImage = new JLabel(resourceBundle.getString("fastlocker"), displayImageIcon, SwingConstants.RIGHT);

				btnCancel = new JButton(resourceBundle.getString("cancel"));
				btnCmd = new JButton();

				// Other controls
				progressBar = new JProgressBar(SwingConstants.HORIZONTAL, 0, 100);
				int iconWidth = displayImageIcon.getIconWidth();
				// Preferred width is the icon width plus 253 pixels and height is 20; for example,
				// a 64-pixel icon gives 317 by 20.
				progressBar.setPreferredSize(new Dimension(iconWidth + 253, 20));
				progressBar.setStringPainted(true);

				btnCmd.setAction(new AbstractAction(btnCmd.getText())
				{
					public void actionPerformed(ActionEvent e)
					{
						// The action needs three things: resolved file info, a thread from
						// setupFileInfoPanel, and passing validation. isDataValid shows its own
						// error dialog and returns false, so the dialog stays open for correction.
						// Trimmed text is copied into the file info before the thread reads it.
						if (fastLockerFileInfo != null && backupThread != null && isDataValid()) {
							if (FastLockerDialog.this.fastLockerDialogType == FastLockerDialogType.SAVE) {
								fastLockerFileInfo.setHistoryNote(tfBackupNote.getText() != null ? tfBackupNote.getText().trim() : null);
							} else if (FastLockerDialog.this.fastLockerDialogType == FastLockerDialogType.SAVE_FIRST_TIME) {
								fastLockerFileInfo.setFileDescription(tfFileDescription.getText() != null ? tfFileDescription.getText().trim() : null);
								fastLockerFileInfo.setHistoryNote(tfBackupNote.getText() != null ? tfBackupNote.getText().trim() : null);
							}
							// The button is hidden before the thread starts because starting the
							// same Thread a second time throws IllegalThreadStateException.
							btnCmd.setVisible(false);
							backupThread.start();
						}
					}
				});
				btnCancel.setAction(new AbstractAction(btnCancel.getText())
				{
					public void actionPerformed(ActionEvent e)
					{
						// The flag is set before the dialog is closed, so the api holding it can
						// see the cancel request.
						cancelled.setValue(true);
						closeDialog(false);
					}
				});

				// For displaying in dialog
				lblFileName = new JLabel();

				// For allowing editing
				tfFileDescription = new JTextField(20);
				tfFileDescription.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						tfFileDescription.setText(tfFileDescription.getText());
						// Selects the whole description when the field gains focus, so typing
						// replaces it.
						tfFileDescription.selectAll();
					}
				});
				// Made read-only, unfocusable and borderless so it reads like a label; only
				// SAVE_FIRST_TIME turns these back on.
				tfFileDescription.setFocusable(false);
				tfFileDescription.setEditable(false);
				tfFileDescription.setBorder(null);

				break;

			case SAVE_FIRST_TIME:
                tfFileDescription.setFocusable(true);
                tfFileDescription.setEditable(true);
                // Gives the field the border of a fresh text field so it looks editable again.
                tfFileDescription.setBorder(new JTextField().getBorder());
				// Created directly rather than through createBackupNotePanel because the
				// first-time panel places this field in its own grid.
				tfBackupNote = new JTextField(20);
				displayImageText = resourceBundle.getString("fastlocker.save.new.info");
				break;

			case SAVE:
				// SAVE also gets the separate note panel, built after the date labels.
				createDateControls();
				createBackupNotePanel();
				displayImageText = resourceBundle.getString("fastlocker.save.info");
				break;

			case LOAD:
				createDateControls();
				displayImageText = resourceBundle.getString("fastlocker.load.info");
				break;

			case LOAD_SELECT:
				createDateControls();
				cbFileNames = new JComboBox();
				// Choosing an entry replaces fastLockerFileInfo and refreshes the labels, so the
				// load runs on whatever entry is selected when the button is pressed.
				cbFileNames.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						FastLockerFileInfoItem fileInfoItem = (FastLockerFileInfoItem) cbFileNames.getSelectedItem();
						if (fileInfoItem != null) {
							fastLockerFileInfo = fileInfoItem.getFastLockerFileInfo();
							setFastLockerFileInfoText(fastLockerFileInfo);
						}
					}
				});
				displayImageText = resourceBundle.getString("fastlocker.load.select.info");
				break;
		}
		// The shared pass leaves displayImageText null, so the label keeps its initial
		// "fastlocker" text until a specific type sets its own.
		if (displayImageText != null) {
			lblDisplayImage.setText(displayImageText);
		}
	}

	/**
	 * Null, empty and whitespace-only strings all count as invalid; for example, "  " trims to ""
	 * and gives false.
	 */
	private boolean isValidString(String data) {
		data = data != null ? data.trim() : null;
		return !StringUtils.isEmpty(data);
	}

	/**
	 * Only the two save types are checked, so loads always pass. For a first save, an empty
	 * description is reported before an empty note, so only one message appears at a time.
	 */
	private boolean isDataValid()
	{
		String errMsg = null;
		if (fastLockerDialogType == FastLockerDialogType.SAVE) {
			String note = tfBackupNote.getText() != null ? tfBackupNote.getText().trim() : null;
			if (!isValidString(note)) {
				errMsg = resourceBundle.getString("fastlocker.file.note.cannot.be.empty");
			}
		} else if (fastLockerDialogType == FastLockerDialogType.SAVE_FIRST_TIME) {
			String fileDesc = tfFileDescription.getText() != null ? tfFileDescription.getText().trim() : null;
			String note = tfBackupNote.getText() != null ? tfBackupNote.getText().trim() : null;
			if (!isValidString(fileDesc)) {
				errMsg = resourceBundle.getString("fastlocker.file.description.cannot.be.empty");
			} else if (!isValidString(note)) {
				errMsg = resourceBundle.getString("fastlocker.file.note.cannot.be.empty");
			}
		}

		if (errMsg != null) {
			JOptionPane.showMessageDialog(this, errMsg, resourceBundle.getString("fastlocker"), JOptionPane.ERROR_MESSAGE);
		}
		return errMsg == null;
	}

	/**
	 * Setup command button text with command
	 */
	private void setBtnBackupCmdText()
	{
		// Falls back to "?" when no command has been set.
		String cmdText = "?";
		if (backupCommand != null) {
			cmdText = backupCommand.name();
			if (backupCommand == BackupCommand.LOAD) {
				cmdText = resourceBundle.getString("fastlocker.load");
			} else if (backupCommand == BackupCommand.SAVE) {
				cmdText = resourceBundle.getString("fastlocker.save");
			}
		}

		btnCmd.setText(cmdText);
		setButtonPanelSizes();
	}

	/**
	 * Gives both buttons one preferred size, the larger of each dimension. For example, text sizes
	 * of 70 and 58 wide give both buttons a width of 70.
	 */
	private void setButtonPanelSizes() {
		Dimension cmdSize = getTextSize(btnCmd.getFont(), btnCmd.getText(), btnCmd.getInsets());
		Dimension cxlSize = getTextSize(btnCancel.getFont(), btnCancel.getText(), btnCancel.getInsets());
		Dimension maxSize = new Dimension(Math.max(cmdSize.width, cxlSize.width), Math.max(cmdSize.height, cxlSize.height));
		btnCmd.setPreferredSize(maxSize);
		btnCancel.setPreferredSize(maxSize);
	}

	private Dimension getTextSize(Font font, String text, Insets insets)
	{
		FontMetrics metrics = getFontMetrics(font);
		// Width is the text's pixel width plus the left and right insets; for example, 40 pixels
		// of text with 14-pixel insets gives 68. Height is the font's line height plus the top and
		// bottom insets.
		int width = metrics.stringWidth(text) + insets.left + insets.right;
		int height = metrics.getHeight() + insets.top + insets.bottom;

		return new Dimension(width, height);
	}

	/**
	 * Close dialog
	 * @param result dialog result
	 */
	private void closeDialog(boolean result)
	{
		// result is set before the dialog is hidden, as the show method reads it once setVisible
		// returns, which may be on another thread.
		this.result = result;
		setVisible(false);
		dispose();
	}

	/**
	 * Create content pane
	 * @return component
	 */
	private Component createContentPane()
	{
		// Shared controls must exist before the layout below adds them.
		createControls(FastLockerDialogType.UNKNOW);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();
		panel.setBorder(new EmptyBorder(12, 12, 12, 12));
		panel.add(lblDisplayImage, pos.nextRow());
		panel.add(pos.makeGap(10), pos.nextRow());
		// Left empty here; setupFileInfoPanel adds the panel for the chosen type into its centre.
		fileInfoPanel = new JPanel(new BorderLayout());
		panel.add(fileInfoPanel, pos.nextRow());
		panel.add(pos.makeGap(5), pos.nextRow());
		panel.add(progressBar, pos.nextRow().expandW());
		panel.add(pos.makeGap(15), pos.nextRow());
		panel.add(createButtonPanel(), pos.nextRow());
		// The glue row takes up extra vertical space when the resizable dialog is enlarged.
		panel.add(Box.createVerticalGlue(), pos.nextRow().expandH());

		return panel;
	}

	/**
	 * Lays out one row of caption, gap and note field; only the SAVE panel uses it.
	 */
	private void createBackupNotePanel() {
		JLabel lbBackupNote = new JLabel(resourceBundle.getString("fastlocker.backup.note"));
		tfBackupNote = new JTextField(20);

		backupNotePanel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();

		backupNotePanel.add(lbBackupNote, pos.nextRow());
		backupNotePanel.add(pos.makeGap(5), pos.nextCol());
		backupNotePanel.add(tfBackupNote, pos.nextCol().expandW());
	}

	/**
	 * Decides from the backupCommand field. A load with a creation date gives LOAD; a load with
	 * null info or no creation date gives LOAD_SELECT. A save needs info with a file id, then
	 * picks SAVE_FIRST_TIME or SAVE by whether a creation date exists. Anything else gives UNKNOW.
	 */
	private FastLockerDialogType getDialogType(BackupCommand command, FastLockerFileInfo fileInfo) {
		if (backupCommand == BackupCommand.LOAD) {
			return fileInfo != null && fileInfo.getDateCreated() != null ?
					FastLockerDialogType.LOAD : FastLockerDialogType.LOAD_SELECT;
		} else if (backupCommand == BackupCommand.SAVE && fileInfo != null && fileInfo.getFileId() != null) {
			return fileInfo.getDateCreated() == null ? FastLockerDialogType.SAVE_FIRST_TIME : FastLockerDialogType.SAVE;
		} else {
			return FastLockerDialogType.UNKNOW;
		}
	}

	/**
	 * Runs createControls for the type before building the panel, because each panel builder adds
	 * controls that the type-specific pass creates. Returns null for UNKNOW.
	 */
	private JPanel createFileInfoPanel(FastLockerDialogType fastLockerDialogType) {
		if (fastLockerDialogType == FastLockerDialogType.UNKNOW) {
			return null;
		}
		createControls(fastLockerDialogType);

		switch (fastLockerDialogType) {
			case SAVE_FIRST_TIME:
				return createSaveFirstTimeFileInfoPanel();

			case SAVE:
				return createSaveFileInfoPanel();

			case LOAD:
				return createLoadFileInfoPanel();

			case LOAD_SELECT:
				// Relies on the map being non-null. showLoadDialog only gets here after
				// hasFastLockerFileInfo found it non-empty. Items follow HashMap iteration order,
				// which is unspecified.
				List<FastLockerFileInfo> fastLockerFileInfoList = new ArrayList<FastLockerFileInfo>(mapFileIdToFastLockerFileInfo.values());
				for (FastLockerFileInfo fileInfo: fastLockerFileInfoList) {
					cbFileNames.addItem(new FastLockerFileInfoItem(new FastLockerFileInfo(fileInfo.toString())));
				}
				return createLoadSelectFileInfoPanel();
		}
		return null;
	}

	private JPanel createSaveFirstTimeFileInfoPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();
		// The file name caption is a format pattern filled with the product name.
		panel.add(new JLabel(String.format(resourceBundle.getString("fastlocker.file.name"), product.getName())), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblFileName, pos.nextCol().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.description")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(tfFileDescription, pos.nextCol().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.backup.note.initial")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(tfBackupNote, pos.nextCol().expandW());
		return panel;
	}

	/**
	 * A read-only description, the dates, the last note, a separator and then the note entry
	 * panel.
	 */
	private JPanel createSaveFileInfoPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();
		panel.add(new JLabel(String.format(resourceBundle.getString("fastlocker.file.name"), product.getName())), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblFileName, pos.nextCol().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.description")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(tfFileDescription, pos.nextCol().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.created")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblCreatedDate, pos.nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.last.update")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblLastUpdate, pos.nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		// Skipping two columns puts the last note in the value column under the last update date,
		// with no caption.
		panel.add(lblLastBackupNote, pos.nextRow().nextCol().nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JSeparator(), pos.nextRow().width());
		panel.add(pos.makeGap(15), pos.nextRow());

		panel.add(backupNotePanel, pos.nextRow().width());
		panel.add(pos.makeGap(5), pos.nextRow());

		return panel;
	}

	/**
	 * Same read-only details as the save panel but without a note entry.
	 */
	private JPanel createLoadFileInfoPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();
		panel.add(new JLabel(String.format(resourceBundle.getString("fastlocker.file.name"), product.getName())), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblFileName, pos.nextCol().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.description")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(tfFileDescription, pos.nextCol().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.created")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblCreatedDate, pos.nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.last.update")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblLastUpdate, pos.nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(lblLastBackupNote, pos.nextRow().nextCol().nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JSeparator(), pos.nextRow().width());
		panel.add(pos.makeGap(5), pos.nextRow());
		return panel;
	}

	/**
	 * Uses the file combo box where the other panels show the file name label.
	 */
	private JPanel createLoadSelectFileInfoPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();

		panel.add(new JLabel(String.format(resourceBundle.getString("fastlocker.file.name"), product.getName())), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(cbFileNames, pos.nextCol().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.description")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(tfFileDescription, pos.nextCol().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.created")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblCreatedDate, pos.nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JLabel(resourceBundle.getString("fastlocker.last.update")), pos.nextRow().align(GridBagConstraints.WEST));
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(lblLastUpdate, pos.nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(lblLastBackupNote, pos.nextRow().nextCol().nextCol());
		panel.add(pos.makeGap(5), pos.nextRow());

		panel.add(new JSeparator(), pos.nextRow().width());
		panel.add(pos.makeGap(5), pos.nextRow());
		return panel;
	}

	/**
	 * Create button panel
	 * @return component
	 */
	private JPanel createButtonPanel()
	{
		// The panel's default flow layout centres the two buttons side by side.
		JPanel centerP = new JPanel();
		centerP.add(btnCmd);
		centerP.add(btnCancel);

		JPanel panel = new JPanel(new BorderLayout(3, 3));
		panel.add(centerP, BorderLayout.CENTER);

		return panel;
	}

	private void setupFileInfoPanel(FastLockerApi fastBackup, boolean bAutoStart) {
		// Must run before setFastLockerFileInfoText, which only fills date labels that this call
		// creates.
		JPanel fileInfoContent = createFileInfoPanel(fastLockerDialogType);
		fileInfoPanel.add(fileInfoContent, BorderLayout.CENTER);

		// The api gets the progress bar and cancel flag before the thread that uses it is created.
		fastBackup.setProgressBar(progressBar);
		fastBackup.setCancelled(cancelled);

		backupThread = new BackupThread(fastBackup);
		setFastLockerFileInfoText(fastLockerFileInfo);
		setBtnBackupCmdText();
		pack();

		// Auto-start applies only to LOAD, never to a selection load or a save. The click is
		// queued and runs from the event queue that the modal setVisible(true) keeps processing
		// once the dialog is shown.
		if (bAutoStart && fastLockerDialogType == FastLockerDialogType.LOAD) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					btnCmd.doClick();
				}
			});
		}
	}

	/**
	 * Setup for load operation
	 * @param fileId file id for retrieving fastlocker fileinfo
	 * @return boolean result
	 */
	public boolean showLoadDialog(FastLockerApi fastBackup, String fileId, boolean bAutoStart)
	{
		// Returns false without a dialog when no listing has ever been read; the read error
		// message is shown inside the call.
		if (getFastLockerFileInfoMap(fastBackup) == null) {
			return false;
		}

		backupCommand = BackupCommand.LOAD;
		// Returns false when the listing holds no files.
		if (!hasFastLockerFileInfo(fastBackup)) {
			return false;
		}

		// A null fileId leaves the info null and leads to LOAD_SELECT. An unknown fileId returns
		// null after getFastLockerFileInfo shows its warning, so the method returns false.
		fastLockerFileInfo = fileId != null ? getFastLockerFileInfo(fastBackup, fileId) : null;
		if (fileId != null && fastLockerFileInfo == null) {
			return false;
		}

		fastLockerDialogType = getDialogType(backupCommand, fastLockerFileInfo);
		if (fastLockerDialogType == FastLockerDialogType.UNKNOW) {
			return false;
		}

		setupFileInfoPanel(fastBackup, bAutoStart);

		// Blocks until the dialog closes, then returns the result set by closeDialog.
		setVisible(true);

		return result;
	}

	/**
	 * Setup for load operation of the adaptor's project
	 */
	public boolean showLoadDialog(String fileId, boolean bAutoStart)
	{
		return showLoadDialog(adaptor, fileId, bAutoStart);
	}

	/**
	 * Setup for save operation of the adaptor's project. A sync loads the FastLocker's copy instead
	 * when it is newer than the last download and the project has no changes of its own; an
	 * action the user did not ask for is skipped when the project has no changes.
	 * @param sync true to sync, false to save
	 * @param fileId file id for retrieving fastlocker fileinfo
	 * @return boolean result
	 */
	public boolean showSaveDialog(boolean sync, String fileId, boolean bAutoStart)
	{
		// For a sync, the listing is refreshed through the adaptor first. If the stored entry was
		// updated after the adaptor's last sync download and the adaptor has no changes, a load
		// runs instead. With local changes it falls through to a save.
		if (sync && getFastLockerFileInfoMap(adaptor) != null) {
			FastLockerFileInfo stored = findFastLockerFileInfo(fileId);
			if (stored != null && stored.getLastUpdate() != null
					&& stored.getLastUpdate().after(adaptor.getLastSyncDownload()) && !adaptor.hasChanges()) {
				return showLoadDialog(adaptor, fileId, bAutoStart);
			}
		}
		if (!explicit && !adaptor.hasChanges()) {
			return false;
		}
		return showSaveDialog(adaptor, fileId, bAutoStart);
	}

	/**
	 * Setup for save operation
	 * @param fileId file id for retrieving fastlocker fileinfo
	 * @return boolean result
	 */
	public boolean showSaveDialog(FastLockerApi fastBackup, String fileId, boolean bAutoStart)
	{
		// A save needs a file id; when it is null or empty, a warning is shown and nothing is
		// saved.
		if (StringUtils.isEmpty(fileId)) {
			JOptionPane.showMessageDialog(getOwner(),
					resourceBundle.getString("fastlocker.cannot.save.need.fileid"),
					getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		backupCommand = BackupCommand.SAVE;

		// Initialise fastLockerFileInfo
		fastLockerFileInfo = getFastLockerFileInfo(fastBackup, fileId);
		fastLockerDialogType = getDialogType(backupCommand, fastLockerFileInfo);
		if (fastLockerDialogType == FastLockerDialogType.UNKNOW) {
			return false;
		}

		setupFileInfoPanel(fastBackup, bAutoStart);

		setVisible(true);

		return result;
	}

	/**
	 * Set fastlocker file info controls' text
	 * @param fileInfo fastlocker file info
	 */
	private void setFastLockerFileInfoText(FastLockerFileInfo fileInfo)
	{
		// A null info leaves every label unchanged.
		if (fileInfo != null) {
			lblFileName.setText(fileInfo.getFileName());
			tfFileDescription.setText(fileInfo.getFileDescription());

			// Dates use the default locale's long date and time format; a missing date clears its
			// label.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
			// The date labels are null for SAVE_FIRST_TIME, which never creates them.
			if (lblCreatedDate != null) {
				lblCreatedDate.setText(fileInfo.getDateCreated() != null ? df.format(fileInfo.getDateCreated()) : null);
			}
			if (lblLastUpdate != null) {
				lblLastUpdate.setText(fileInfo.getLastUpdate() != null ? df.format(fileInfo.getLastUpdate()) : null);
			}
			if (lblLastBackupNote != null) {
				lblLastBackupNote.setText(fileInfo.getHistoryNote());
			}
			setDialogTitle(fileInfo.getFileName());
		}
	}

	/**
	 * Builds the title from the command's pattern filled with the product name, then appends " - "
	 * and the file name when there is one. For example, pattern output T and file F give "T - F".
	 * With no command set, the title is left as is.
	 */
	private void setDialogTitle(String fileName)
	{
		String dlgTitleFormat = null;
		if (backupCommand == BackupCommand.LOAD) {
			dlgTitleFormat = resourceBundle.getString("fastlocker.dialog.load.title");
		} else if (backupCommand == BackupCommand.SAVE) {
			dlgTitleFormat = resourceBundle.getString("fastlocker.dialog.save.title");
		}
		if (dlgTitleFormat != null) {
			String productTitle = String.format(dlgTitleFormat, product.getName());
			String dlgTitle;
			if (fileName != null) {
				dlgTitle = String.format("%s - %s", productTitle, fileName);
			} else {
				dlgTitle = productTitle;
			}
			setTitle(dlgTitle);
		}
	}

	/**
	 * Retrieve the map of available file info
	 * @param fastBackup fast locker utilty
	 * @return map of file info map
	 */
	private Map<String, FastLockerFileInfo> getFastLockerFileInfoMap(FastLockerApi fastBackup) {
		// On success the static map is replaced. On IOException an error is shown and whatever map
		// was cached before is returned, so a failure after an earlier success still returns a
		// non-null map.
		try {
			List<FastLockerFileInfo> infoList = fastBackup.getAvailableFiles(product.getName(), sport.getName());
			if (infoList != null) {
				mapFileIdToFastLockerFileInfo = new HashMap<String, FastLockerFileInfo>();
				for (FastLockerFileInfo info : infoList) {
					mapFileIdToFastLockerFileInfo.put(info.getFileId(), info);
				}
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("fastlocker.could.not.retrieve"), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}

		return mapFileIdToFastLockerFileInfo;
	}

	/**
	 * Check for fileinfo availability
	 * @param fastBackup fast locker utilty
	 * @return fileinfo existence
	 */
	protected boolean hasFastLockerFileInfo(FastLockerApi fastBackup) {
		// True only when the listing yields at least one entry.
		if (getFastLockerFileInfoMap(fastBackup) == null) {
			return false;
		}
		return getFastLockerFileInfoMap(fastBackup).size() > 0;
	}

	/**
	 * Get fastlocker file info given a file id
	 * If fastlocker file info does not contain specified fileid, returns a new fastlocker file info
	 * @param fastBackup fast locker utilty
	 * @param fileId file id
	 * @return fastlocker file info
	 */
	protected FastLockerFileInfo getFastLockerFileInfo(FastLockerApi fastBackup, String fileId) {
		// Returns null when no listing is available.
		if (getFastLockerFileInfoMap(fastBackup) == null) {
			return null;
		}

		FastLockerFileInfo fileInfo = findFastLockerFileInfo(fileId);
		// An id missing from the listing means a warning and null for a load, but a newly built
		// info for a save.
		if (fileInfo == null) {
			// Check for 'Load' command, will not generate new fileinfo if no file info available for load operation
			if (backupCommand == BackupCommand.LOAD) {
				JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("fastlocker.no.information.exists"), getTitle(),
						JOptionPane.WARNING_MESSAGE);
				return null;
			}

			// Create a new one for fileid
			fileInfo = new FastLockerFileInfo();
			fileInfo.setProductName(product.getName());
			// The product id defaults to -1; only the two product constants checked here get 1 and
			// 2.
			int id = -1;
			if (product == Product.FASTDRAW) {
				id = 1;
			} else if (product == Product.FASTSCOUT){
				id = 2;
			}
			fileInfo.setProductId(id);
			// The sport id is the enum ordinal, so reordering the Sport constants changes the ids
			// written into new file infos.
			fileInfo.setSportId(sport.ordinal());
			fileInfo.setFileId(fileId);
		} else {
			// Copy the cached fileinfo
			fileInfo = new FastLockerFileInfo(fileInfo.toString());
		}

		return fileInfo;
	}

	/**
	 * Retrieve fastlocker file info from cached map
	 * @param fileId file id
	 * @return fastlocker file info
	 */
	private FastLockerFileInfo findFastLockerFileInfo(String fileId) {
		if (mapFileIdToFastLockerFileInfo != null && fileId != null) {
			return mapFileIdToFastLockerFileInfo.get(fileId);
		}

		return null;
	}

	/**
	 * Update file info content that is saved in cached map
	 * @param updatedFileInfo updated file info
	 */
	private void updateFastLockerFileInfoList(FastLockerFileInfo updatedFileInfo) {
		// Creates the map if no listing has been read, so a saved info is still cached.
		if (mapFileIdToFastLockerFileInfo == null) {
			mapFileIdToFastLockerFileInfo = new HashMap<String, FastLockerFileInfo>();
		}

		if (updatedFileInfo != null && updatedFileInfo.getFileId() != null) {
			// Replaces any entry with the same file id; an info without a file id is ignored.
			mapFileIdToFastLockerFileInfo.put(updatedFileInfo.getFileId(), updatedFileInfo);
		}
	}

	/**
	 * Inner class for backup utilities thread
	 */
	private class BackupThread extends Thread
	{
		/**
		 * Reads the dialog's backupCommand and fastLockerFileInfo when it runs, so both must be
		 * set before start.
		 */
		private IFastLockerApi fastBackup;
		/**
		 * Set to true only after the api reports success; the queued close passes it on as the
		 * dialog result.
		 */
		boolean actionResult = false;

		public BackupThread(IFastLockerApi fastBackup)
		{
			this.fastBackup = fastBackup;
		}

		public void run()
		{
			try {
				if (fastBackup != null) {
					FastLockerFileInfo temp;
					switch (backupCommand) {
						case SAVE:
							 // A non-null return replaces the cached entry for that id. A null
							 // return leaves the result false, but the dialog still closes.
							 if ((temp = fastBackup.save(fastLockerFileInfo)) != null) {
								updateFastLockerFileInfoList(temp);
								JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("fastlocker.complete"),
										getTitle(), JOptionPane.INFORMATION_MESSAGE);
								actionResult = true;
							}
							break;
						case LOAD:
							if (fastBackup.load(fastLockerFileInfo)) {
								JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("fastlocker.complete"),
										getTitle(), JOptionPane.INFORMATION_MESSAGE);
								actionResult = true;
							}
							break;
					}
				}
				// When no exception is thrown, the dialog is always closed on the event thread,
				// whether or not the action succeeded.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						closeDialog(actionResult);
					}
				});
			} catch (CancelledException e) {
				JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("fastlocker.cancelled"), getTitle(),
						JOptionPane.INFORMATION_MESSAGE);				
			} catch (Exception e) {
				// Shows the exception's message when there is one; otherwise shows the
				// could-not-connect text.
				if (e != null && e.getMessage() != null) {
					JOptionPane.showMessageDialog(getOwner(), e.getMessage(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("fastlocker.could.not.connect"), getTitle(),
							JOptionPane.INFORMATION_MESSAGE);
                }
				// IOExceptions are only shown to the user; any other exception also goes to the
				// unhandled exception handler.
				if (!(e instanceof IOException)) {
					UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
					uh.uncaughtException(e);
				}
				// Sets the cancel flag and closes the dialog with a false result.
				btnCancel.doClick();
			}
		}

	}

	/**
	 * Wraps a file info for the combo box, which displays each item's toString, here the file
	 * name.
	 */
	class FastLockerFileInfoItem {

		private FastLockerFileInfo fastLockerFileInfo;
		FastLockerFileInfoItem(FastLockerFileInfo fastLockerFileInfo) {
			this.fastLockerFileInfo = fastLockerFileInfo;
		}

		public FastLockerFileInfo getFastLockerFileInfo() {
			return fastLockerFileInfo;
		}

		@Override
		public String toString() {
			return fastLockerFileInfo.getFileName();
		}
	}
}

/*
 * Builds a modal tabbed dialog whose fields are loaded from the preferences node when it is
 * constructed and written back only by OK through save. Text fields and spinners are kept in
 * fields and stored one by one, while each boolean setting is a check box named after its
 * preference key, which save finds by walking the content pane. The constructor shows the dialog
 * itself, and because the dialog is modal, setVisible returns only after OK or cancel has disposed
 * it. The static helpers give a sport's default line thickness and install a stencil config
 * provider that reads the stored thickness each time it is asked.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The program settings over the FastDraw preferences node (the node of this package, see
 * ProgramSettings.getPreferences()). OK stores every field; cancel stores nothing. A new language
 * takes effect at the next start.
 */
@SuppressWarnings("serial")
public class ProgramSettingsDialog extends JDialog {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	/**
	 * Read from the bundle when the class loads, in the locale in effect at that moment.
	 */
	public static final String DEFAULT_PROPRIETARY_NOTICE = resourceBundle.getString("default.proprietary.notice");

	public static final String LOCALE = "general.locale";
	public static final String LINE_THICKNESS = "line.thickness";
	public static final String ALLOW_MULTI_PROJECTS = "general.allow.multi.projects";
	public static final String ALLOW_HASHPASS = "general.allow.hashpass";
	public static final String NATURAL_ORDER_SORTING = "use.natural.order.play.sorting";
	public static final String PRINT_APPLY_BUTTON = "print.apply.button";
	public static final String PDF_TEXT_AS_GRAPHICS = "print.pdfTextAsGraphics";
	public static final String REPORT_NOTICE = "report.notice";
	public static final String MYTEAM_NAME = "myteam.name";
	public static final String MYTEAM_LOGO = "myteam.logo";
	public static final String BACKUP_LOCATION = "backup.location";
	public static final String BACKUP_PERIOD = "backup.period";
	public static final String BACKUP_DISCARD_DAYS = "backup.discardDays";
	public static final String BACKUP_DISCARD_QTY = "backup.discardQty";
	public static final String BACKUP_FASTLOCKER_PERIOD = "backup.fastlocker.period";
	public static final String FASTSHARE_UPLOAD = "fastshare.upload";
	public static final String FASTSHARE_DOWNLOAD = "fastshare.download";
	public static final String FASTSHARE_MULTISHARE = "fastshare.multishare";
	public static final String FASTSHARE_ON_STARTUP = "fastshare.fastshareonstartup";
	public static final String FASTSHARE_ON_SHUTDOWN = "fastshare.fastshareonshutdown";
	public static final String EXPORT_TEAM_NAME = "export.teamName";
	public static final String EXPORT_SERIES_NAME = "export.seriesName";
	public static final String EXPORT_SEASON = "export.season";
	public static final String EXPORT_CATEGORY = "export.category";
	public static final String EXPORT_PLAY_NOTES = "export.playNotes";

	/** The languages the program has texts for; "" follows the system. */
	private static final String[] LOCALES = { "", "en", "es" };

	/**
	 * Field initializers run in declaration order and those below read prefs, so prefs must stay
	 * declared first.
	 */
	private final Preferences prefs = ProgramSettings.getPreferences();

	private final JComboBox<String> locale = new JComboBox<String>(LOCALES);
	/**
	 * The stored value must lie between 1 and 12, because SpinnerNumberModel rejects an initial
	 * value outside its bounds.
	 */
	private final JSpinner lineThickness = new JSpinner(new SpinnerNumberModel(
			prefs.getInt(LINE_THICKNESS, getDefaultLineThickness(Commons.getSport())), 1, 12, 1));
	private final JTextField notice = new JTextField(prefs.get(REPORT_NOTICE, DEFAULT_PROPRIETARY_NOTICE), 30);
	private final JTextField teamName = new JTextField(prefs.get(MYTEAM_NAME, ""), 30);
	private final JTextField teamLogo = new JTextField(prefs.get(MYTEAM_LOGO, ""), 30);
	private final JTextField backupLocation = new JTextField(prefs.get(BACKUP_LOCATION, ""), 30);
	private final JSpinner backupPeriod = intSpinner(BACKUP_PERIOD, 5);
	private final JSpinner discardDays = intSpinner(BACKUP_DISCARD_DAYS, 30);
	private final JSpinner discardQty = intSpinner(BACKUP_DISCARD_QTY, 30);
	private final JSpinner fastLockerPeriod = intSpinner(BACKUP_FASTLOCKER_PERIOD, 1);

	public ProgramSettingsDialog(Frame owner) {
		super(owner, resourceBundle.getString("program.settings"), true);
		// A stored code missing from LOCALES leaves the first entry, "", selected, since a
		// non-editable combo box ignores items that are not in its list.
		locale.setSelectedItem(prefs.get(LOCALE, ""));

		JTabbedPane tabs = new JTabbedPane();
		// Each pair is a bundle key for the label, or null for an empty label cell, followed by
		// its field; check boxes carry their own text and so get a null label.
		tabs.add(resourceBundle.getString("general"), form(
				"language", locale,
				"line.thickness", lineThickness,
				null, check(ALLOW_MULTI_PROJECTS, false),
				null, check(ALLOW_HASHPASS, false),
				null, check(NATURAL_ORDER_SORTING, false),
				null, check(PRINT_APPLY_BUTTON, false),
				null, check(PDF_TEXT_AS_GRAPHICS, false),
				"proprietary.notice", notice));
		tabs.add(resourceBundle.getString("my.team"), form(
				"team.name", teamName,
				"team.logo", teamLogo));
		tabs.add(resourceBundle.getString("backups"), form(
				"backup.folder", backupLocation,
				"backup.every.minutes", backupPeriod,
				"discard.backups.older.than.days", discardDays,
				"keep.at.most.backups", discardQty,
				"fastlocker.backup.every.days", fastLockerPeriod));
		tabs.add(resourceBundle.getString("fastshare"), form(
				null, check(FASTSHARE_UPLOAD, true),
				null, check(FASTSHARE_DOWNLOAD, true),
				null, check(FASTSHARE_MULTISHARE, false),
				null, check(FASTSHARE_ON_STARTUP, false),
				null, check(FASTSHARE_ON_SHUTDOWN, false)));
		tabs.add(resourceBundle.getString("export"), form(
				null, check(EXPORT_TEAM_NAME, true),
				null, check(EXPORT_SERIES_NAME, false),
				null, check(EXPORT_SEASON, false),
				null, check(EXPORT_CATEGORY, false),
				null, check(EXPORT_PLAY_NOTES, false)));

		JButton ok = new JButton(resourceBundle.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK stores everything and then closes; cancel only closes, leaving the node as it
				// was.
				save();
				dispose();
			}
		});
		JButton cancel = new JButton(resourceBundle.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter anywhere in the dialog triggers OK, so it saves as well.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private JSpinner intSpinner(String key, int def) {
		// Bounds are 0 to 9999, and a stored value outside them makes the model constructor throw;
		// def is used only when the key is absent, e.g. 5 minutes for the backup period.
		return new JSpinner(new SpinnerNumberModel(prefs.getInt(key, def), 0, 9999, 1));
	}

	/** A check box for a boolean preference, named by its key; OK stores it under that key. */
	private JCheckBox check(String key, boolean def) {
		// The key serves as the bundle key of the box's text and, through setName, as the
		// preference key that saveChecks writes.
		JCheckBox box = new JCheckBox(resourceBundle.getString(key), prefs.getBoolean(key, def));
		box.setName(key);
		return box;
	}

	/** A form of (label key or null, field) pairs, one per line. */
	private static JPanel form(Object... labelsAndFields) {
		// Rows 0 means any number of rows in two columns with 5-pixel gaps; cells fill row by row,
		// so each label and field pair forms one line.
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The arguments must come in pairs: an odd count sends labelsAndFields[i + 1] past the end
		// of the array.
		for (int i = 0; i < labelsAndFields.length; i += 2) {
			form.add(labelsAndFields[i] == null ? new JLabel() : new JLabel(resourceBundle.getString((String) labelsAndFields[i])));
			form.add((JComponent) labelsAndFields[i + 1]);
		}
		JPanel top = new JPanel(new BorderLayout());
		// Placing the grid at NORTH keeps its rows at their preferred height instead of stretching
		// them over the whole tab.
		top.add(form, BorderLayout.NORTH);
		return top;
	}

	private void save() {
		// The combo holds only LOCALES strings; an empty string stores the choice to follow the
		// system.
		prefs.put(LOCALE, (String) locale.getSelectedItem());
		// Spinners over an integer SpinnerNumberModel yield Integer values, so the casts hold.
		prefs.putInt(LINE_THICKNESS, (Integer) lineThickness.getValue());
		prefs.put(REPORT_NOTICE, notice.getText());
		prefs.put(MYTEAM_NAME, teamName.getText());
		prefs.put(MYTEAM_LOGO, teamLogo.getText());
		// A blank folder leaves any stored location unchanged instead of clearing it; a non-blank
		// one is stored trimmed.
		if (backupLocation.getText().trim().length() > 0) {
			prefs.put(BACKUP_LOCATION, backupLocation.getText().trim());
		}
		prefs.putInt(BACKUP_PERIOD, (Integer) backupPeriod.getValue());
		prefs.putInt(BACKUP_DISCARD_DAYS, (Integer) discardDays.getValue());
		prefs.putInt(BACKUP_DISCARD_QTY, (Integer) discardQty.getValue());
		prefs.putInt(BACKUP_FASTLOCKER_PERIOD, (Integer) fastLockerPeriod.getValue());
		// The walk also reaches check boxes on tabs not currently shown, since every tab's panel
		// is a child of the tabbed pane.
		saveChecks(getContentPane());
	}

	private void saveChecks(Container container) {
		for (Component c : container.getComponents()) {
			// Only boxes named by check are stored; an unnamed box is treated like any other
			// container and searched for children.
			if (c instanceof JCheckBox && c.getName() != null) {
				prefs.putBoolean(c.getName(), ((JCheckBox) c).isSelected());
			} else if (c instanceof Container) {
				saveChecks((Container) c);
			}
		}
	}

	/**
	 * The line thickness (in inches) stencils are drawn with when none is set: the larger fields
	 * get thicker lines.
	 */
	public static int getDefaultLineThickness(Sport sport) {
		// Without a sport the thinnest default, 2, applies.
		if (sport == null) {
			return 2;
		}
		// FOOTBALL and SOCCER share 6, and any sport not listed falls to 2.
		switch (sport) {
			case FOOTBALL:
			case SOCCER:
				return 6;
			case LACROSSE:
				return 5;
			case HOCKEY:
				return 3;
			default:
				return 2;
		}
	}

	/**
	 * Makes stencils draw with the line thickness of the settings, or the sport's default.
	 */
	public static void installStartupSettings(final Sport sport) {
		final Preferences prefs = ProgramSettings.getPreferences();
		// The lambda reads the preference on every call, so a thickness saved later through OK
		// takes effect without reinstalling, while the fallback stays bound to the sport passed
		// here.
		RenderProperties.setConfigProvider(
				() -> Stencil.Config.getInstance(prefs.getInt(LINE_THICKNESS, getDefaultLineThickness(sport))));
	}
}

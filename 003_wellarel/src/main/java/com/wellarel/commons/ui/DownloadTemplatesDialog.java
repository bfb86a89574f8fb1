/*
 * Shows a modal progress dialog while a worker thread streams a zip from remoteDirectory plus
 * zipFile and extracts it into the working directory. The constructor blocks in setVisible until
 * the dialog is disposed, either by Cancel or by the worker's completion callback on the event
 * thread, which then reports success or the exception text. A shared canceled flag stops
 * extraction between entries and suppresses the result message.
 */
package com.wellarel.commons.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that downloads a template zip file from the server and
 * unpacks it into the program folder (the working directory), restoring the
 * templates shipped with the program.
 */
public class DownloadTemplatesDialog extends JDialog {
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");

	/**
	 * Volatile because Cancel sets it on the event thread while the worker thread reads it between
	 * zip entries.
	 */
	private volatile boolean canceled;

	public DownloadTemplatesDialog(Frame owner, String title, final String remoteDirectory, final String zipFile) {
		super(owner, title, true);
		final JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		JPanel body = new JPanel(new BorderLayout(10, 10));
		body.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		body.add(new JLabel(MessageFormat.format(resourceBundle.getString("downloading.0"), zipFile)), BorderLayout.NORTH);
		body.add(bar, BorderLayout.CENTER);
		JPanel south = new JPanel();
		south.add(new JButton(new AbstractAction(resourceBundle.getString("cancel")) {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				dispose();
			}
		}));
		body.add(south, BorderLayout.SOUTH);
		setContentPane(body);
		// The window's close box does nothing, so Cancel is the only way to dismiss the dialog
		// before the download ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		new Thread("download templates") {
			public void run() {
				String error = null;
				try {
					// The URL is a plain concatenation, so remoteDirectory must end with a slash
					// for the result to name the file.
					unzip(new URL(remoteDirectory + zipFile).openStream(), new File(System.getProperty("user.dir")));
				} catch (Exception ex) {
					error = ex.toString();
				}
				final String message = error;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// After Cancel the dialog is already disposed, and no message is shown,
						// even if the download finished or failed.
						if (canceled)
							return;
						dispose();
						if (message == null)
							JOptionPane.showMessageDialog(getOwner(), resourceBundle.getString("templates.restored"),
									getTitle(), JOptionPane.INFORMATION_MESSAGE);
						else
							JOptionPane.showMessageDialog(getOwner(), MessageFormat.format(
									resourceBundle.getString("unable.to.download.templates.0"), message),
									getTitle(), JOptionPane.ERROR_MESSAGE);
					}
				});
			}
		}.start();
		setVisible(true);
	}

	private void unzip(InputStream in, File folder) throws Exception {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			// Cancel is checked only between entries, so an entry already being written is
			// completed first.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null && !canceled;) {
				File f = new File(folder, entry.getName());
				// Skips any entry whose resolved path falls outside the target folder, such as a
				// name with '..' segments. The separator suffix keeps a sibling folder whose name
				// merely starts with the same text from passing the prefix test.
				if (!f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
					continue;
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// A file entry may arrive before any entry for its folders, so parents are created
				// for each file.
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					// Existing files are overwritten. read returns -1 at the end of the current
					// entry, which ends this loop.
					for (int n; (n = zip.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			}
		} finally {
			// Closing the zip stream also closes the URL stream beneath it.
			zip.close();
		}
	}
}

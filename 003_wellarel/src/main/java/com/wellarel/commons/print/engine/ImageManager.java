package com.wellarel.commons.print.engine;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Team logos and player photos: names relative to the local image folder (./images), fetched
 * from the image server given to init when missing, and shown as cached, scaled icons.
 */
public class ImageManager
{
	/** Called back when an image asked for with prepImage can be shown (or never will). */
	public static abstract class ImageTask
	{
		protected final String imageName;

		public ImageTask (String imageName)
		{
			this.imageName = imageName;
		}

		/** deferred: the image had to be fetched first. */
		public abstract void imageReady (boolean deferred);

		/** True if path names the image this task is for. */
		public boolean samePath (String path)
		{
			return imageName != null && imageName.equals (path);
		}
	}

	private static Frame owner;
	private static String serverUrl;
	private static File folder = new File ("images");
	/**
	 * Cache, fetching and missing are only used under the ImageManager class lock.
	 */
	private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon> ();
	/** Names being fetched, with the tasks waiting for them; names the server did not have. */
	private static final Map<String, List<ImageTask>> fetching = new HashMap<String, List<ImageTask>> ();
	private static final Set<String> missing = new HashSet<String> ();

	public static void init (Frame owner, String serverUrl)
	{
		ImageManager.owner = owner;
		ImageManager.serverUrl = serverUrl;
	}

	/** The local file of an image name (or path), or null if there is none. */
	public static File getFile (String name)
	{
		if (name == null || name.trim ().length () == 0)
			return null;
		File f = new File (name);
		// An absolute path is used as is only if the file exists; otherwise the name is looked up
		// under the image folder.
		if (f.isAbsolute () && f.isFile ())
			return f;
		f = new File (folder, fixPath (name));
		return f.isFile () ? f : null;
	}

	/** The name with forward slashes and no leading slash. */
	public static String fixPath (String path)
	{
		if (path == null)
			return null;
		String p = path.trim ().replace ('\\', '/');
		while (p.startsWith ("/"))
			p = p.substring (1);
		return p;
	}

	public static String getTeamImagePath (String league, String team)
	{
		return new File (folder, "logos/" + league + "/" + team + ".png").getPath ();
	}

	public static String getPlayerImagePath (String league, String team, String player)
	{
		return new File (folder, "players/" + league + "/" + team + "/" + player + ".jpg").getPath ();
	}

	/** The local folder of a team's player photos. */
	public static String getTeamPlayerImagePath (String league, String team)
	{
		return new File (folder, "players/" + league + "/" + team).getPath ();
	}

	public static ImageIcon getImageIcon (String name)
	{
		return getImageIcon (name, 0);
	}

	/** The image scaled to fit size (0 for its own size), or null if it is not here. */
	public static synchronized ImageIcon getImageIcon (String name, int size)
	{
		File f = getFile (name);
		if (f == null)
			return null;
		// Each size gets its own entry, e.g. "images/logos/a.png@64" and "images/logos/a.png@0".
		String key = f.getPath () + "@" + size;
		ImageIcon icon = cache.get (key);
		if (icon == null)
		{
			icon = new ImageIcon (f.getPath ());
			// An unreadable file gives a width of -1; nothing is cached, so the next call tries
			// again.
			if (icon.getIconWidth () <= 0)
				return null;
			int w = icon.getIconWidth (), h = icon.getIconHeight ();
			// Images are only shrunk, never enlarged.
			if (size > 0 && (w > size || h > size))
			{
				// E.g. 200x100 with size 50 gives scale 0.25 and 50x25; Math.max keeps a thin side
				// at least 1 pixel.
				double scale = (double) size / Math.max (w, h);
				icon = new ImageIcon (icon.getImage ().getScaledInstance
					((int) Math.max (1, w * scale), (int) Math.max (1, h * scale), Image.SCALE_SMOOTH));
			}
			cache.put (key, icon);
		}
		return icon;
	}

	/** Fetches the image in the background if it is not here yet. */
	public static void register (String name)
	{
		if (name != null && !name.isEmpty () && getFile (name) == null)
			fetch (name, null);
	}

	/**
	 * Calls the task back at once and answers true if the image is here or never will be (no server,
	 * or the server did not have it); else fetches it, calls back when done and answers false.
	 */
	public static boolean prepImage (ImageTask task)
	{
		// In these cases the task is called back on the calling thread before this returns.
		if (getFile (task.imageName) != null || serverUrl == null || task.imageName == null || task.imageName.trim ().isEmpty ()
			|| !fetch (task.imageName, task))
		{
			task.imageReady (false);
			return true;
		}
		return false;
	}

	/**
	 * Fetches the name once while it is on its way, the task called back with deferred true if it
	 * came; false if the server did not have it (until clearCache) or no server is set.
	 */
	private static boolean fetch (final String name, final ImageTask task)
	{
		if (serverUrl == null)
			return false;
		synchronized (ImageManager.class)
		{
			if (missing.contains (name))
				return false;
			// Only the first caller for a name starts a download. Later callers only join the
			// waiting list. A register call without a task still makes the entry.
			boolean onItsWay = fetching.containsKey (name);
			List<ImageTask> waiting = fetching.computeIfAbsent (name, n -> new ArrayList<ImageTask> ());
			if (task != null)
				waiting.add (task);
			if (onItsWay)
				return true;
		}
		// The download runs outside the lock, so other names can be queued meanwhile.
		new Thread ("Image " + name)
		{
			public void run ()
			{
				boolean found = true;
				try
				{
					File target = new File (folder, fixPath (name));
					target.getParentFile ().mkdirs ();
					// serverUrl is joined directly to a path without a leading slash, so it needs
					// its own trailing slash.
					try (InputStream in = new URL (serverUrl + urlPath (name)).openStream ())
					{
						Files.copy (in, target.toPath (), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				catch (IOException e)
				{
					found = false;
				}
				final boolean deferred = found;
				List<ImageTask> waiting;
				synchronized (ImageManager.class)
				{
					// Removed under the lock: a later request finds either the file, the name in
					// missing, or no entry, and never waits on a finished fetch.
					waiting = fetching.remove (name);
					if (!found)
						missing.add (name);
				}
				// Callbacks run on the Swing event thread.
				for (ImageTask t : waiting)
					SwingUtilities.invokeLater (() -> t.imageReady (deferred));
			}
		}.start ();
		return true;
	}

	/** The name as a URL path: fixPath, with spaces and other characters a URL can't hold encoded. */
	private static String urlPath (String name) throws IOException
	{
		try
		{
			// E.g. "logos/a b.png" becomes "logos/a%20b.png".
			return new URI (null, null, fixPath (name), null).toASCIIString ();
		}
		catch (URISyntaxException e)
		{
			throw new IOException (e);
		}
	}

	public static boolean fileExistsOnServer (String baseUrl, String path)
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL (baseUrl + urlPath (path)).openConnection ();
			c.setRequestMethod ("HEAD");
			// Any status other than 200 counts as absent, and so does an I/O error.
			return c.getResponseCode () == HttpURLConnection.HTTP_OK;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static String browseImage (String title, String current)
	{
		return browseImage (title, current, false);
	}

	/**
	 * Lets the user pick an image; if cancelled, the current value, or with fullPath "" (no file).
	 * With fullPath the file's path is answered, else the file is copied into the image folder and
	 * its name there answered.
	 */
	public static String browseImage (String title, String current, boolean fullPath)
	{
		File start = getFile (current);
		JFileChooser chooser = new JFileChooser (start != null ? start.getParentFile ()
			: current != null && new File (current).isDirectory () ? new File (current) : null);
		chooser.setDialogTitle (title);
		if (chooser.showOpenDialog (owner) != JFileChooser.APPROVE_OPTION)
			return current == null || fullPath ? "" : current;
		File chosen = chooser.getSelectedFile ();
		if (fullPath)
			return chosen.getPath ();
		// Copied under logos/ with its own name, replacing a file of that name.
		String name = "logos/" + chosen.getName ();
		try
		{
			File target = new File (folder, name);
			target.getParentFile ().mkdirs ();
			Files.copy (chosen.toPath (), target.toPath (), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			// If the copy fails, the picked file's full path is answered instead.
			return chosen.getPath ();
		}
		// A file of that name may have changed, so cached icons are dropped.
		clearIcons ();
		return name;
	}

	private static synchronized void clearIcons ()
	{
		cache.clear ();
		// Cleared so names the server did not have are asked for again.
		missing.clear ();
	}

	/** Forgets all images fetched. */
	public static void clearCache ()
	{
		clearIcons ();
		// This removes the whole local image folder, including images copied in by browseImage.
		deleteDir (folder);
	}

	/** Forgets the fetched images under dir after the user agreed to the prompt. */
	public static void clearCache (String dir, String prompt)
	{
		if (JOptionPane.showConfirmDialog (owner, prompt, null, JOptionPane.OK_CANCEL_OPTION)
			!= JOptionPane.OK_OPTION)
			return;
		clearIcons ();
		deleteDir (new File (folder, fixPath (dir)));
	}

	/** Deletes a folder with all it holds; true if it is gone. */
	public static boolean deleteDir (File dir)
	{
		File[] files = dir.listFiles ();
		if (files != null)
			for (File f : files)
				deleteDir (f);
		// Also true when the folder never existed.
		return dir.delete () || !dir.exists ();
	}
}

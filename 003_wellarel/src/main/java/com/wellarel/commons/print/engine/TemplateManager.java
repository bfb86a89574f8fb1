/*
 * Finds, loads and caches printing layout templates kept as folders under a master templates
 * folder, and updates that tree from a downloaded zip archive. Each group subfolder becomes a
 * Template holding one Style per style subfolder, and a style's folder is what getLayoutTemplate
 * turns into a LayoutTemplate by parsing its template.xml. Names are resolved by getFile, which
 * searches from the template's own folder outward to the shared global and master folders. Parsed
 * templates are cached per template.xml file until that file, its base file or the requested page
 * size changes.
 */
package com.wellarel.commons.print.engine;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.simpleframework.xml.core.Persister;

public class TemplateManager implements TemplateResourceManager {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.print.Print");

	/**
	 * The missing-templates placeholder is compared by identity in getLayoutTemplate, so only this
	 * exact File object selects the error template.
	 */
	File masterTemplatesFolder, globalFolder, missingTemplatesPlaceholder;
	Class<? extends LayoutTemplate> templateClass;

	public TemplateManager(String templateHome, String masterFolder, Class<? extends LayoutTemplate> templateClass) {
		this.masterTemplatesFolder = new File(templateHome, masterFolder);
		this.globalFolder = new File(masterTemplatesFolder, "global");
		this.missingTemplatesPlaceholder = new File(masterTemplatesFolder, "Missing");
		this.templateClass = templateClass;
	}

	public File getMasterTemplatesFolder() {
		return masterTemplatesFolder;
	}

	public File getGlobalFolder() {
		return globalFolder;
	}

	/**
	 * Searches in this order: the given folder, its parent, the global folder, the master folder,
	 * then the name on its own. The first file that exists and is readable wins, otherwise the
	 * result is null. With a null folder the first two tries both resolve the name as given.
	 */
	public File getFile(String name, File folder) {
		File file = new File(folder, name);
		if (file.exists() && file.canRead()) {
			return file;
		}

		file = new File(folder == null ? null : folder.getParent(), name);
		if (file.exists() && file.canRead()) {
			return file;
		}

		file = new File(globalFolder, name);
		if (file.exists() && file.canRead()) {
			return file;
		}

		file = new File(masterTemplatesFolder, name);
		if (file.exists() && file.canRead()) {
			return file;
		}

		// Finally try the name as a path on its own.
		file = new File(name);
		if (file.exists() && file.canRead()) {
			return file;
		}

		return null;
	}

	@Override
	public InputStream getResource(String name, ResourceType type, LayoutTemplate template) throws IOException {
		File f = null;
		if (type == ResourceType.IMAGE) {
			f = ImageManager.getFile(name);
		}
		if (f == null) {
			f = getFile(name, template.getTemplateFolder());
		}

		if (f != null) {
			return new FileInputStream(f);
		}

		return null;
	}

	public Vector<String> getGlobalFonts() {
		Vector<String> list = new Vector<>();
		// list() returns null when the global folder is missing or unreadable, giving an empty
		// result.
		String[] names = getGlobalFolder().list();
		if (names == null) {
			return list;
		}
		for (String name : names) {
			// The extension test ignores case, so both "a.ttf" and "A.TTF" are included.
			if (name.toUpperCase().endsWith(".TTF")) {
				list.add(name);
			}
		}
		return list;
	}

	/**
	 * One style of a template, backed by its folder, with an optional preview image loaded from
	 * preview.png in that folder.
	 */
	public static class Style {
		private File dir;
		private ImageIcon preview;
		private Template template;

		public Style(File dir, Template template) {
			this.template = template;
			this.dir = dir;
			try {
				this.preview = new ImageIcon(new File(dir, "preview.png").getAbsolutePath());
				// Previews taller than 125 pixels are scaled to that height keeping the aspect
				// ratio, e.g. 200x250 becomes 100x125. Any failure is swallowed and leaves the
				// preview unscaled or unset.
				if (preview.getIconHeight() > 125) {
					this.preview = new ImageIcon(preview.getImage().getScaledInstance(
							(int) (preview.getIconWidth() * 125.0 / preview.getIconHeight()), 125, Image.SCALE_SMOOTH));
				}
			} catch (Exception ex) {
			}
		}

		@Override
		public String toString() {
			// Template.get matches styles on this string, so a lookup by name depends on which
			// product is licensed.
			if (License.getInstance().getProduct() == Product.FASTDRAW) {
				return getCompoundName();
			}
			return dir.getName();
		}

		public String getCompoundName() {
			// The style name is appended only when the template has more than one style, e.g.
			// "Report - Blue", but just "Report" for a single style.
			return template.getName() + (template.size() > 1 ? " - " + dir.getName() : "");
		}

		public String getName() {
			return dir.getName();
		}

		public File getDir() {
			return dir;
		}

		public ImageIcon getPreview() {
			return preview;
		}

		public Template getTemplate() {
			return template;
		}
	}

	/**
	 * A named group of styles; it extends Vector so the styles keep the order loadTemplates sorted
	 * them into.
	 */
	public static class Template extends Vector<Style> {
		private String name;

		public Template(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		public String getName() {
			return name;
		}

		public Style get(String name) {
			for (Style s : this) {
				if (s.toString().equals(name)) {
					return s;
				}
			}
			return null;
		}
	}

	/**
	 * Keeps the missing-templates dialog to one showing per manager even if loadTemplates is
	 * called again.
	 */
	boolean didError = false;

	public Vector<Template> loadTemplates() {
		String groups[] = masterTemplatesFolder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The global folder, one other reserved folder and hidden dot-entries are not
				// treated as template groups.
				return !"global".equals(name) && !"California".equals(name) && !name.startsWith(".");
			}
		});

		Vector<Template> templates = new Vector<>();
		if (groups != null) {
			Arrays.sort(groups);
			for (String group : groups) {
				File dir = new File(masterTemplatesFolder, group);

				Template sg = new Template(group);
				templates.add(sg);

				File[] styles = dir.listFiles();
				if (styles != null) {
					Arrays.sort(styles, new Comparator<File>() {
						@Override
						public int compare(File o1, File o2) {
							// Puts a folder named "Custom", in any case, after all others; the
							// rest sort alphabetically ignoring case.
							if ("Custom".equalsIgnoreCase(o1.getName())) {
								return 1;
							}
							if ("Custom".equalsIgnoreCase(o2.getName())) {
								return -1;
							}
							return o1.getName().compareToIgnoreCase(o2.getName());
						}
					});
					for (File style : styles) {
						// Plain files and hidden folders are skipped, so a group can end up with
						// no styles.
						if (style.isDirectory() && !style.getName().startsWith(".")) {
							sg.add(new Style(style, sg));
						}
					}
				}
			}
		} else {
			if (!didError) {
				JOptionPane
						.showMessageDialog(
								Commons.getAppFrame(),
								resourceBundle
										.getString("warning.the.printing.templates.are.missing.or.corrupted.please.contact.technical.support.for.assistance"),
								Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
				didError = true;
			}
			// When the master folder cannot be listed, a single placeholder template is returned
			// whose style folder makes getLayoutTemplate produce the error template.
			Template sg = new Template(resourceBundle.getString("missing.templates"));
			sg.add(new Style(missingTemplatesPlaceholder, sg));
			templates.add(sg);
		}

		return templates;
	}

	/**
	 * Builds a one-style Template for the given names without checking that the folder exists.
	 */
	public Style loadTemplateStyle(String templateName, String styleName) {
		File dir = new File(new File(masterTemplatesFolder, templateName), styleName);
		Template template = new Template(templateName);
		Style style = new Style(dir, template);
		template.add(style);
		return style;
	}

	public void addTemplateClassPackages(String... packages) {
		SchemaClassStrategy.addSchemaClassPackages(packages);
	}

	private static class CacheItem {
		long timestamp;
		long baseTimestamp;
		LayoutTemplate template;
		MediaSizeName pageSize;

		private CacheItem(LayoutTemplate template, long timestamp, long baseTimestamp, MediaSizeName pageSize) {
			this.baseTimestamp = baseTimestamp;
			this.template = template;
			this.timestamp = timestamp;
			this.pageSize = pageSize;
		}
	}

	private Map<File, CacheItem> templateCache = new HashMap<>();

	public LayoutTemplate getLayoutTemplate(String name, LayoutTemplate context) {
		// The name is resolved relative to the context template's folder; with no page size the
		// layout defaults to US Letter.
		return getLayoutTemplate(getFile(name, context == null ? null : context.getTemplateFolder()), null);
	}

	public LayoutTemplate getLayoutTemplate(File folder, MediaSizeName pageSize) {
		return getLayoutTemplate(folder, null, pageSize);
	}

	private static final int BUFFER_SIZE = 9000;

	/**
	 * When overrides is non-null it is parsed as the template XML in place of the folder's
	 * template.xml, and the result is neither read from nor stored in the cache.
	 */
	public LayoutTemplate getLayoutTemplate(File folder, String overrides, MediaSizeName pageSize) {
		if (folder == missingTemplatesPlaceholder) {
			try {
				return templateClass.newInstance().initErrorTemplate(resourceBundle.getString(
						"the.printing.templates.are.missing.or.corrupted.please.contact.technical.support.for.assistance"));
			} catch (Exception e) {
				JOptionPane
						.showMessageDialog(
								Commons.getAppFrame(),
								resourceBundle
										.getString("the.printing.templates.are.missing.or.corrupted.please.contact.technical.support.for.assistance1"),
								Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}

		File file = getFile("template.xml", folder);

		CacheItem cached = templateCache.get(file);
		// A cache hit also requires the same page size and, when the template names a base file,
		// that the base file's timestamp is unchanged.
		if (cached != null && overrides == null && cached.timestamp == file.lastModified()
				&& cached.pageSize == pageSize) {
			File base = cached.template.base == null ? null : getFile(cached.template.base, folder);
			if (base == null || cached.baseTimestamp == base.lastModified()) {
				return cached.template;
			}
		}

		Persister serializer = new Persister(new SchemaClassStrategy());
		try {
			LayoutTemplate layout = null;

			if (overrides != null) {
				layout = serializer.read(templateClass, overrides);
			} else {
				layout = serializer.read(templateClass, file);
			}

			// The base file is resolved relative to the same folder, and addTo lets the parsed
			// base add its content to this layout.
			File baseFile = layout.base == null ? null : getFile(layout.base, folder);
			if (baseFile != null) {
				LayoutTemplate base = serializer.read(templateClass, baseFile);
				base.addTo(layout);
			}

			MediaSize mediaSize = MediaSize.NA.LETTER;
			if (pageSize != null) {
				mediaSize = MediaSize.getMediaSizeForName(pageSize);
			}

			if (layout.pagewidth == null) {
				// Missing sizes come from the media size in points at 72 per inch, e.g. Letter 8.5
				// x 11 in gives 612 x 792.
				layout.pagewidth = Math.round(mediaSize.getX(MediaSize.INCH) * 72);
			}
			if (layout.pageheight == null) {
				layout.pageheight = Math.round(mediaSize.getY(MediaSize.INCH) * 72);
			}

			if (layout.topicgap == null) {
				layout.topicgap = 0;
			}
			if (layout.columngap == null) {
				layout.columngap = 0;
			}

			if (layout.orientation == null) {
				layout.orientation = "Portrait";
			}
			// Landscape swaps the two sizes, so Letter becomes 792 x 612.
			if ("Landscape".equalsIgnoreCase(layout.orientation)) {
				Integer hold = layout.pageheight;
				layout.pageheight = layout.pagewidth;
				layout.pagewidth = hold;
			}

			layout.setTemplateFolder(folder);
			layout.setTemplateManager(this);

			if (overrides == null) {
				// cache template for next time
				templateCache.put(file, new CacheItem(layout, file.lastModified(),
						baseFile == null ? 0 : baseFile.lastModified(), pageSize));
			}

			return layout;
		} catch (Exception e) {
			// Parse and processing errors are reported, then an error template carrying the
			// exception's class and message is returned; only if that also fails is a dialog shown
			// and null returned.
			new UnhandledExceptionHandler().uncaughtException(e);
			try {
				LayoutTemplate errorTemplate = templateClass.newInstance();
				errorTemplate.initErrorTemplate(MessageFormat.format(resourceBundle.getString("an.error.occurred.while.processing.the.template"),
						e.getClass().getName(), e.getMessage()));
				return errorTemplate;
			} catch (Exception e2) {
				JOptionPane
						.showMessageDialog(
								Commons.getAppFrame(),
								MessageFormat.format(resourceBundle.getString("exception.while.parsing.template.n.0.n.1"),e.getClass().getName(), e.getMessage()),
								Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
				new UnhandledExceptionHandler().uncaughtException(e2);
			}
		}

		return null;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Compares canonical paths so ".." and links are resolved first, e.g. "/t/../x" is not
		// inside "/t". The separator suffix stops "/tmpl2" from counting as inside "/tmpl".
		return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
	}

	/**
	 * Downloads the named archive from the given folder URL into the parent of the master folder,
	 * then extracts it there. The saved archive marks the update as done, so each archive name is
	 * fetched at most once.
	 */
	public void updateTemplates(String downloadFolderURL, String latestTemplatesZipName) {
		InputStream is = null;
		OutputStream fos = null;
		File parentFolder = masterTemplatesFolder.getParentFile();
		if (new File(parentFolder, "buildTemplatesZip.bat").exists()) {
			// skip when the template build script is present
			return;
		}
		File latestTemplatesZipFile = new File(parentFolder, latestTemplatesZipName);
		if (latestTemplatesZipFile.exists()) {
			// this archive has already been downloaded
			return;
		}
		try {
			// The name is appended directly, so the folder URL must end with its own separator.
			URL url = new URL(downloadFolderURL + latestTemplatesZipFile.getName());
			is = url.openStream();
			fos = new FileOutputStream(latestTemplatesZipFile);

			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
			}
			fos.flush();
			fos.close();

			is.close();

			ZipFile zipfile = new ZipFile(latestTemplatesZipFile);

			Enumeration enumeration = zipfile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry zipentry = (ZipEntry) enumeration.nextElement();
				// skip entries that would land outside the templates folder
				if (!isInsideFolder(parentFolder, new File(parentFolder, zipentry.getName()))) {
					continue;
				}
				if (zipentry.isDirectory()) {
					new File(parentFolder, zipentry.getName()).mkdirs();
				} else {
					File file = new File(parentFolder, zipentry.getName());
					file.getParentFile().mkdirs();
					is = new BufferedInputStream(zipfile.getInputStream(zipentry));
					// An existing file is deleted before extraction writes the new content.
					if (file.exists()) {
						file.delete();
					}
					BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
					while ((n = is.read(buf)) != -1) {
						dest.write(buf, 0, n);
					}
					dest.flush();
					dest.close();
					is.close();
				}
			}
		} catch (IOException e) {
			// Either stream may be null or already closed here, so each close is guarded
			// separately.
			try {
				is.close();
			} catch (Exception x) {
			}
			try {
				fos.close();
			} catch (Exception x) {
			}
			// Removing the partial archive lets a later call download it again.
			latestTemplatesZipFile.delete();
		}
	}
}

package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.print.engine.TemplateManager;
import com.wellarel.commons.print.engine.TemplateManager.Style;
import com.wellarel.commons.print.engine.TemplateManager.Template;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FDTemplateLibrary extends JPanel {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
	
	/**
	 * Resolved once when the class loads, so later changes to the override property or the stored
	 * home have no effect until restart.
	 */
	private static final String templateHome = resolveTemplateHome();


	private static final String PLAYBOOK_TEMPLATES = "Playbook Templates";

    /**
     * Static initializers run in source order, so templateHome is resolved before this manager is
     * built, and the directory deletions below run after it.
     */
    static TemplateManager templateManager = new TemplateManager(templateHome,
        PLAYBOOK_TEMPLATES , PlaybookTemplate.class); 

	/**
	 * Reloads the available styles into the selector, keeping the current selection if there is one.
	 */
	public void reloadTemplates()
	{
		styles = listStyles();
		// The reloaded styles are new objects, so the previous one is found by its compound name.
		int previous = selectedStyle == null ? -1 : styles.indexOf(getStyle(selectedStyle.getCompoundName()));
		styleSelector.removeAllItems();
		
		styleNames = getStyleNames(styles);
		for (String name : styleNames)
		{
			styleSelector.addItem(name);
		}
		
		if (previous >= 0) {
			styleSelector.setSelectedIndex(previous);
			selectedStyle = styles.get(previous);
		}
		else if (!styles.isEmpty()) {
			// Skipped if listStyles returned nothing, since index 0 then does not exist.
			styleSelector.setSelectedIndex(0);
			selectedStyle = styles.get(0);
		}
	}
	
	/**
	 * Runs once at class load, before any instance exists, so these directories are gone before
	 * the first listStyles call from an instance.
	 */
	static
	{
		// Delete these template directories if present; failures are reported, not thrown.
		try {
			File	playbookTemplates = new File(new File(templateHome), PLAYBOOK_TEMPLATES);
			com.wellarel.commons.util.FileUtil.delete(new File(playbookTemplates, "Side-by-Side (Left)"));	 //NOI18N
			com.wellarel.commons.util.FileUtil.delete(new File(new File(playbookTemplates,
					"Side-by-Side"), "Small Image"));	 //NOI18N
			com.wellarel.commons.util.FileUtil.delete(new File(new File(playbookTemplates,
					"Side-by-Side"), "Large Image"));	 //NOI18N
		} catch (Throwable e) {
			new UnhandledExceptionHandler().uncaughtException(e);
		}
	}

	static
	{
		templateManager.addTemplateClassPackages(new String[]{"com.wellarel.fastdraw.print.template"});   //NOI18N
	}

	private static String resolveTemplateHome()
	{
		// An explicit system property overrides the template directory
		String overrideHome = System.getProperty("fastdraw.template.home");  //NOI18N
		if (overrideHome != null) {
			return overrideHome;
		}

		String defaultHome = System.getProperty("user.dir");  //NOI18N
		String home;

		// Only when the application frame is a FastDrawGUI is the working directory taken as home
		// and stored, so other hosts reuse the last stored value and fall back to the working
		// directory if none was stored.
		if (com.wellarel.commons.Commons.getAppFrame() != null &&  //NOI18N
				com.wellarel.commons.Commons.getAppFrame() instanceof com.wellarel.fastdraw.FastDrawGUI)  //NOI18N
		{
			home = defaultHome;
			com.wellarel.fastdraw.ProgramSettings.getPreferences().put("fastdraw.home", home);  //NOI18N
		}
		else
		{
			home = com.wellarel.fastdraw.ProgramSettings.getPreferences().get("fastdraw.home", defaultHome);  //NOI18N
		}

		return home;
	}

	private Style selectedStyle = null;

	private JComboBox styleSelector;

	/**
	 * Field initializers run before the constructor body, so styles and styleNames are ready when
	 * the combo box is built.
	 */
	private Vector<Style> styles = listStyles();
	private Vector<String> styleNames = getStyleNames(styles);

	public FDTemplateLibrary()
	{
		super(new BorderLayout());

		styleSelector = new JComboBox(styleNames);
		// selectedStyle is always null here, because field initializers leave it null, so the
		// first style is always picked.
		if (selectedStyle != null)
		{
			styleSelector.setSelectedIndex(styles.indexOf(selectedStyle));
		}
		else if (!styles.isEmpty())
		{
			styleSelector.setSelectedIndex(0);
			// Skipped on an empty style list, same as reloadTemplates.
			selectedStyle = styles.get(0);
		}

		styleSelector.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// The combo box index is used directly as an index into styles, which is valid
					// only while the combo box items and styles keep the same order and length.
					selectedStyle = styles.get(styleSelector.getSelectedIndex());
				}
			}
		});
		
		this.addPropertyChangeListener("enabled", new PropertyChangeListener() {   //NOI18N
			public void propertyChange(PropertyChangeEvent evt) {
				styleSelector.setEnabled(isEnabled());
			}
		});

		add(styleSelector);
	}

	// utility methods start ///////////////////////////////////////////////////////////////

	private Vector<String> getStyleNames(Vector<Style> styles)
	{
		Vector<String> result = new Vector<String>(styles.size());

		for (Style style : styles)
		{
			String	name = style.getCompoundName();	 //NOI18N
			name = getDisplayName(name);
			result.add(name);
		}

		return result;
	}
	
	/**
	 * Returns the localized display name for the given style name, or the name
	 * itself if the resource bundle has no translation for it.
	 * @param name the style name
	 * @return the display name
	 */
	public static String getDisplayName(String name) {
		try {
			// Spaces become dots to form the bundle key, so a style named "Side by Side" looks up
			// "Side.by.Side"; a missing key leaves the name unchanged.
			name = resourceBundle.getString(name.replaceAll(" ", "."));  //NOI18N
		} catch (Exception e) {
		}
		// Interned so the display name matches the combo box entries built from the same names.
		return name.intern();
	}
	

	// utility methods end ///////////////////////////////////////////////////////////////

	private static Vector<Style> listStyles()
	{
		Vector<Template> templates = templateManager.loadTemplates();
		Vector <Style> styles = new Vector<Style>();
		for (Template template : templates)
		{
			// Each Template is added as a collection of its styles, so styles from all templates
			// end up in one flat list.
			styles.addAll(template);
		}
		return styles;
	}

	// Action listener code start ///////////////////////////////////////////////////////////////

	public void addActionListener(ActionListener l)
	{
		styleSelector.addActionListener(l);
	}

	public void removeActionListener(ActionListener l)
	{
		styleSelector.removeActionListener(l);
	}

	// Action listener code end ///////////////////////////////////////////////////////////////

	public String getSelectedItem()
	{
		// Returns the style's toString, which getTemplate then matches against compound names.
		return (styles.get(styleSelector.getSelectedIndex())).toString();
	}

	private Style getStyle(String name)
	{
		return getStyle(name, styles);
	}

	private static Style getStyle(String name, Vector<Style> styles)
	{
		for (Style style : styles)
		{
			if (style.getCompoundName().equals(name))
			{
				return style;
			}
		}
		return null;
	}

	public void setSelectedItem(String selected)
	{
		// Selection is by display name because the combo box holds display names; an unknown name
		// leaves no selection, so the first entry, if there is one, is chosen.
		styleSelector.setSelectedItem(getDisplayName(selected));
		if (styleSelector.getSelectedIndex() == -1 && !styles.isEmpty())
		{
			styleSelector.setSelectedIndex(0);
		}
	}

	/**
	 * @return a Template that can be used for laying out the frames of the project.
	 */
	public PlaybookTemplate getSelectedTemplate()
	{
		return getTemplate(getSelectedItem(), styles, PrintStyle.getPageSize());
	}
	
	/**
	 * Returns the layout template for the named style.
	 * @param styleName the compound name of the style
	 * @param pageSize  the papersize to print with
	 * @return  Template, or an error template if the style no longer exists
	 */
	public static PlaybookTemplate getTemplate(String styleName, MediaSizeName pageSize)
	{
		// Reloads the styles from disk on every call instead of using an instance's cached list.
		return getTemplate(styleName, listStyles(), pageSize);
	}

	private static PlaybookTemplate getTemplate(String styleName, Vector<Style> styles, MediaSizeName pageSize)
	{
		Style style = getStyle(styleName, styles);
		if (style != null) {
			return (PlaybookTemplate)(templateManager.getLayoutTemplate(style.getDir(), pageSize));
		} else {
			// A missing style gives an error template naming the style, not null, so callers
			// always receive a template.
			return new PlaybookTemplate().initErrorTemplate(MessageFormat.format(resourceBundle.getString("the.frame.layout.is.no.longer.available"), styleName));  //NOI18N
		}
	}

}

/*
 * Presents the playbook layout styles found on disk as a single combo box and maps the user's
 * choice back to a PlaybookTemplate. At class load the template home is resolved, the shared
 * TemplateManager is built on it, three fixed subfolders are deleted and the template class
 * package is registered. Statics run in textual order, so templateHome exists before the manager,
 * and the manager exists before the static block. Each instance flattens every loaded Template
 * into one Style list whose order matches the combo entries, and the combo index is used to read
 * that list. selectedStyle follows the combo through an item listener, and reloadTemplates
 * rebuilds both while trying to keep the current choice.
 */
package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.TemplateManager;
import com.wellarel.commons.print.engine.TemplateManager.Style;
import com.wellarel.commons.print.engine.TemplateManager.Template;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.ProgramSettings;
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

    /**
     * Keys are display names with spaces turned into dots, plus the text for the missing-layout
     * message.
     */
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.print.Print");

    private static final String templateHome = resolveTemplateHome();

    private static final String PLAYBOOK_TEMPLATES = "Playbook Templates";

    /**
     * Static and package-visible, so all instances and the static getTemplate read the same
     * template directory.
     */
    static TemplateManager templateManager = new TemplateManager(
            templateHome, PLAYBOOK_TEMPLATES,
            PlaybookTemplate.class);

    public void reloadTemplates() {
        // Replaced before the combo is refilled, because adding the first item to the emptied
        // combo selects it and fires the item listener, which indexes this list.
        styles = listStyles();
        // The reloaded styles are new objects, so the previous one is found by its compound name.
        int previous = selectedStyle == null ? -1 : styles.indexOf(getStyle(selectedStyle.getCompoundName()));

        styleSelector.removeAllItems();
        styleNames = getStyleNames(styles);
        for (String name : styleNames) {
            styleSelector.addItem(name);
        }

        if (previous >= 0) {
            styleSelector.setSelectedIndex(previous);
            selectedStyle = styles.get(previous);
        } else if (!styles.isEmpty()) {
            // Skipped if no styles were found, because index 0 does not exist in an empty combo.
            styleSelector.setSelectedIndex(0);
            selectedStyle = styles.get(0);
        }
    }

    /**
     * Resolve the template home directory.
     */
    private static String resolveTemplateHome() {
        String overrideHome = System.getProperty("fastdraw.template.home");

        // use defined style home directory, or default installation directory
        if (overrideHome != null) {
            return overrideHome;
        }

        // determine default home
        String defaultHome = System.getProperty("user.dir");
        // Inside the FastDraw main frame the working directory is used and stored as
        // fastdraw.home, so a later run outside that frame, which reads the preference below,
        // finds the same home.
        if (Commons.getAppFrame() != null && Commons.getAppFrame() instanceof FastDrawGUI) {
            // We're running in FastDraw - default is running directory.
            ProgramSettings.getPreferences().put("fastdraw.home", defaultHome);
            return defaultHome;
        }

        // determine default home
        return ProgramSettings.getPreferences().get("fastdraw.home", defaultHome);
    }

    /**
     * Delete specific template directories and register the template class package.
     */
    static {
        try {
            File playbookTemplates = new File(new File(templateHome), PLAYBOOK_TEMPLATES);
            FileUtil.delete(new File(playbookTemplates, "Side-by-Side (Left)"));
            FileUtil.delete(new File(new File(playbookTemplates, "Side-by-Side"), "Small Image"));
            FileUtil.delete(new File(new File(playbookTemplates, "Side-by-Side"), "Large Image"));
        } catch (Throwable e) {
            // Failures are reported and swallowed, so class loading and the package registration
            // below still go ahead.
            new UnhandledExceptionHandler().uncaughtException(e);
        }

        templateManager.addTemplateClassPackages("com.wellarel.fastdraw.print.template");
    }  // end static

    private Style selectedStyle = null;

    private JComboBox styleSelector;

    /**
     * Field initializers run before the constructor body, so the combo can be built from
     * styleNames.
     */
    private Vector<Style> styles = listStyles();
    private Vector<String> styleNames = getStyleNames(styles);

    public FDTemplateLibrary() {
        super(new BorderLayout());

        styleSelector = new JComboBox(styleNames);

        if (selectedStyle != null) {
            // selectedStyle is always null at this point, so the else branch runs; with no styles
            // nothing is selected.
            styleSelector.setSelectedIndex(styles.indexOf(selectedStyle));
        } else if (!styles.isEmpty()) {
            styleSelector.setSelectedIndex(0);
            selectedStyle = styles.get(0);
        }

        // Keeps selectedStyle on the style at the combo's index; only SELECTED events count, so
        // deselecting the old entry is ignored.
        styleSelector.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    selectedStyle = styles.get(styleSelector.getSelectedIndex());
                }
            }
        });

        // Mirrors setEnabled on the panel onto the combo, since disabling a JPanel does not
        // disable its children.
        addPropertyChangeListener("enabled", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                styleSelector.setEnabled(isEnabled());
            }
        });

        add(styleSelector);
    }      // end constructor

    private Vector<String> getStyleNames(Vector<Style> styles) {
        Vector<String> result = new Vector<String>(styles.size());
        for (Style style : styles) {
            // Names are added in the same order as styles, so combo index i names styles.get(i).
            String name = style.getCompoundName();
            name = getDisplayName(name);
            result.add(name);
        }
        return result;
    }

    /**
     * Example: a compound name "A B" is looked up as key "A.B"; if the key is missing, the lookup
     * throws and the original name is kept. The result is interned, so equal names share one
     * String instance.
     */
    public static String getDisplayName(String name) {
        try {
            name = resourceBundle.getString(name.replaceAll(" ", "."));
        } catch (Exception ignore) {
        }
        return name.intern();
    }

    /**
     * Each Template is a collection of Styles; they are appended template by template, giving one
     * flat list in load order.
     */
    private static Vector<Style> listStyles() {
        Vector<Template> templates = templateManager.loadTemplates();
        Vector<Style> styles = new Vector<Style>();
        for (Template template : templates) {
            styles.addAll(template);
        }
        return styles;
    }


    /**
     * Forwarded to the combo, so listeners hear every selection change made there, including
     * programmatic ones such as setSelectedItem.
     */
    public void addActionListener(ActionListener l) {
        styleSelector.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        styleSelector.removeActionListener(l);
    }

    public String getSelectedItem() {
        // Reads the style at the combo index, relying on styles and the combo entries sharing one
        // order.
        return styles.get(styleSelector.getSelectedIndex()).toString();
    }

    private Style getStyle(String name) {
        return getStyle(name, styles);
    }

    /**
     * Linear search by compound name; the first match wins and null means no match.
     */
    private static Style getStyle(String name, Vector<Style> styles) {
        for (Style style : styles) {
            if (style.getCompoundName().equals(name)) {
                return style;
            }
        }
        return null;
    }

    /**
     * The combo holds display names, so the given name is localized before matching; an unknown
     * name falls back to the first entry, if there is one.
     */
    public void setSelectedItem(String selected) {
        styleSelector.setSelectedItem(getDisplayName(selected));
        if (styleSelector.getSelectedIndex() == -1 && !styles.isEmpty()) {
            styleSelector.setSelectedIndex(0);
        }
    }

    public PlaybookTemplate getSelectedTemplate() {
        // Uses this instance's cached styles and the current page size from PrintStyle.
        return getTemplate(getSelectedItem(), styles, PrintStyle.getPageSize());
    }

    public static PlaybookTemplate getTemplate(String template, MediaSizeName pageSize) {
        // Reloads the styles from disk on each call, so no instance is needed.
        return getTemplate(template, listStyles(), pageSize);
    }

    private static PlaybookTemplate getTemplate(String template, Vector<Style> styles, MediaSizeName pageSize) {
        // A name with no matching style yields an error template whose message embeds that name,
        // so callers never get null.
        Style style = getStyle(template, styles);
        if (style != null) {
            return (PlaybookTemplate) templateManager.getLayoutTemplate(style.getDir(), pageSize);
        } else {
            return new PlaybookTemplate().initErrorTemplate(
                    MessageFormat.format(
                            resourceBundle.getString("the.frame.layout.is.no.longer.available"),
                            template));
        }
    }

}     // end class

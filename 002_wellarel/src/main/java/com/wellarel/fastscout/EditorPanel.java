package com.wellarel.fastscout;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.ui.editor.RichTextToolbar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.Date;
import java.util.UUID;

import javax.swing.JPanel;

/*
 * The editor panel contains both the richTextToolbar and a layered card panel with all
 * of the registered topics.
 */
@SuppressWarnings("serial")
public class EditorPanel extends JTitledPanel {
	/**
	 * Topic panels are cards keyed by name; only one shows at a time.
	 */
	CardLayout cardLayout = new CardLayout(0, 0);
	JInsetPanel centerPanel = new JInsetPanel(cardLayout);

	/**
	 * The toolbar is static, so every EditorPanel shares the single instance.
	 */
	public static final RichTextToolbar richTextToolbar = new RichTextToolbar();

	public static final String BLANK = "blank";

	public EditorPanel() {
		super("", new BorderLayout(4, 4));
		setInset(10);

		add(centerPanel, BorderLayout.CENTER);
		add(richTextToolbar, BorderLayout.NORTH);

		// The BLANK card is always present, so clear() and removeAll() can always show it.
		register(BLANK, new JPanel());
	}

	/*
	 * Register a topic and return an auto-generated UID.
	 */
	public String register(JPanel panel) {
		// A random UUID avoids clashing with other card names, including BLANK.
		String name = UUID.randomUUID().toString();
		register(name, panel);
		return name;
	}

	public void register(String name, JPanel panel) {
		centerPanel.add(panel, name);
	}

	public void clear() {
		show(BLANK);
	}

	/*
	 * Flush all topics
	 */
	@Override
	public void removeAll() {
		centerPanel.removeAll();
		// BLANK must be re-registered after flushing, or show(BLANK) would find no card.
		register(BLANK, new JPanel());
		show(BLANK);
	}

	public boolean contains(Component comp) {
		// This checks only direct children of this panel, not the cards inside centerPanel.
		for (Component c : getComponents())
			if (c == comp)
				return true;

		return false;
	}

	public void show(String name) {
		show(name, "");
	}

	/**
	 * Show the named card in the editor container using the provided topic name to
	 * construct a display title showing the file and topic name
	 *
	 * @param name  the target card name
	 * @param title the topic name
	 */
	public void show(String name, String title) {
		// Example title: "Topic Editor - Smith, 3/1/20, Offense". Without a title there is no
		// dash, and the scout and date still end in ", ".
		Document doc = MainApp.getCurrentDocument();
		StringBuilder sb = new StringBuilder("Topic Editor");
		if (title != null && title.trim().length() > 0)
			sb.append(" - ");

		if (doc != null) {
			String scout = doc.getName();
			Date date = doc.getDateValue(Constants.DATE);
			if (scout != null && scout.trim().length() > 0)
				sb.append(scout).append(", ");

			if (date != null)
				sb.append(FlexEditor.currentDateFormat.format(date)).append(", ");
		}
		sb.append(title);

		setName(sb.toString());
		// Showing an unregistered name leaves the current card in place.
		cardLayout.show(centerPanel, name);
		centerPanel.validate();
	}

	public void setActive(boolean active) {
		centerPanel.setVisible(active);
	}

	public boolean isActive() {
		return centerPanel.isVisible();
	}
}

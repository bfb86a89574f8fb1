/*
 * Hosts swappable editor views in a card layout under a shared rich text toolbar, and names the
 * panel after the selected document. Views are added under a name, which is a random one when the
 * caller gives none, and show switches to a view while rebuilding the panel name from the selected
 * document's scout and date. The blank card stands in whenever nothing should be edited. removeAll
 * drops every view but re-adds and shows the blank card, so show(BLANK) keeps working.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastscout.ui.editor.RichTextToolbar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.UUID;

import javax.swing.JPanel;

public class EditorPanel extends JTitledPanel {
	
	CardLayout cardLayout = new CardLayout(0, 0);
	JInsetPanel centerPanel = new JInsetPanel(cardLayout);
	
	/**
	 * Static, so one toolbar is shared by every EditorPanel; Swing lets a component have only one
	 * parent, so building a second instance moves the toolbar into it.
	 */
	public static final RichTextToolbar richTextToolbar = new RichTextToolbar();
	
	public static final String BLANK = "blank";
	
	public EditorPanel () {
		super("", new BorderLayout(4, 4));
		setInset(10);
		add(centerPanel, BorderLayout.CENTER);
		add(richTextToolbar, BorderLayout.NORTH);
		
		register(BLANK, new JPanel());
	}
	
    /**
     * Returns the random UUID name, which the caller must keep to show this panel later.
     */
    public String register(JPanel panel) {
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
    
    @Override
    public void removeAll() {
    	centerPanel.removeAll();
    	register(BLANK, new JPanel());
    	show(BLANK);
    }

    /**
     * Compares by identity only against this panel's own direct children, such as the card
     * container and the toolbar, not against the registered cards.
     */
    public boolean contains(Component comp) {
    	for (Component c : getComponents()) {
    		if (c == comp) {
    			return true;
    		}
    	}
    	return false;
    }

    public void show(String name) {
    	show(name, "");
    }
    
    /**
     * Example: title "Notes", scout "Lions" and date "9/1" build "Topic Editor - Lions, 9/1,
     * Notes"; scout or date entries that are null or blank are skipped.
     */
    public void show(String name, String title) {
    	// Now set the name. This takes the form of "Topic Editor - {Scout}, {Date}, {Topic}"
    	DataTree doc = ApplicationFrame.getDocumentLibrary().getSelectedDocumentData();
    	StringBuilder sb = new StringBuilder("Topic Editor");
    	if (title != null && title.trim().length() > 0) {
	    	sb.append(" - ");
    	}
    	if (doc != null) {
	    	String scout = doc.getString("scout");
	    	String date = doc.getString("date");
	    	if (scout != null && scout.trim().length() > 0) {
	    		sb.append(scout).append(", ");
	    	}
	    	if (date != null && date.trim().length() > 0) {
	    		sb.append(date).append(", ");
	    	}
    	}
    	sb.append(title);
    	setName(sb.toString());
        // CardLayout ignores a name that was never registered, so the current card stays showing.
        cardLayout.show(centerPanel, name);        
        // Revalidates so the newly shown card is laid out.
        centerPanel.validate();
    }

    /**
     * Hides or shows only the card area; the toolbar stays visible.
     */
    public void setActive(boolean active) {
    	centerPanel.setVisible(active);
    }

    public boolean isActive() {
    	return centerPanel.isVisible();
    }
}

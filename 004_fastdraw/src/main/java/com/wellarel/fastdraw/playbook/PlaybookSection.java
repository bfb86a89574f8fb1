package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.model.Stylable;
import com.ibm.icu.text.MessageFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.UUID;

/**
 * <code>Section</code> is a Section of a Playbook.
 * Open or closed folder that contains a collection
 * of Plays.
 *
 */
public class PlaybookSection implements Stylable, Iterable<Play>{

	/** Resource bundle */
	private static ResourceBundle resourceBundle = 
		ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");
	
	/** Tags */
	private static final String TITLE = "title";
	private static final String PLAYS = "plays";
	private static final String STYLE = "styleId";
	private static final String OPENED = "opened";
	
	/** Play references */
	private ArrayList<Play> plays = new ArrayList<Play>();

	private String uuid; // Section UUID
	
	/** Section print style */
	private PrintStyle style; ///< current style
	private String styleId;
	
	/** Chapter */
	private PlaybookChapter chapter;

	/**
	 * Sections start open. A saved section with no OPENED key also loads as open.
	 */
	private boolean opened = true;	
	
	private String title;
	
	public PlaybookSection(PlaybookChapter chapter) {
		this.chapter = chapter;
		// The default title is the "SectionName" pattern with an empty argument in place of its
		// first placeholder.
		setTitle(MessageFormat.format(
				resourceBundle.getString("SectionName"), new Object[]{""}));
		uuid = UUID.randomUUID().toString();
	}
	
	public PlaybookSection(String title, PlaybookChapter chapter) {
		this.chapter = chapter;
		setTitle(title);
		uuid = UUID.randomUUID().toString();
	}
	
	/**
	 * Constructor that loads a section from Playbook file
	 * @param chapter	the chapter this section belongs to
	 * @param data	the <code>DataTree</code> link of the section
	 * @param project	the Project this belongs to
	 */
	public PlaybookSection(PlaybookChapter chapter, DataTree data, Project project) {
		this.chapter = chapter;
		
		load(data, project);
	}

	@Override
	public Iterator<Play> iterator() {
		return plays.iterator();
	}
	
	/**
	 * Store the Playbook section data to the link DataTree. 
	 * Playbook section DataTree links are stored in the
	 * Playbook DataTree.
	 * @param data	the <code>DataTree</code> link of the section
	 */
	public void save(DataTree data) {
		// With no style set, the key is removed so a stale style id from an earlier save does not
		// survive in the tree.
		if (style != null) {
			data.put(STYLE, style.getId());
		} else {
			data.remove(STYLE);
		}
		data.put(OPENED, opened);
		
		// Only play UUIDs are saved, in list order. load rebuilds the list by looking each one up
		// in the project.
		String[] plays = new String[size()];
		for (int i=0; i < size(); i++) {
			plays[i] = get(i).getUUID();
		}
		data.put(PLAYS, plays);
		data.put(TITLE, getTitle());
	}
	
	/**
	 * Load the Playbook section data from the link DataTree. Plays that
	 * can't be found in the project are skipped.
	 * @param data	the <code>DataTree</code> link of the section
	 * @param project	the Project this belongs to
	 */
	public void load(DataTree data, Project project) {
		// The DataTree node name becomes the section UUID, so a loaded section keeps the id it was
		// saved under, while the other two constructors generate a fresh random one.
		uuid = data.getName();
		
		styleId = data.getString(STYLE, null);
		if (styleId != null) {
			// Here the style is resolved at once with the project passed in, because at load time
			// the chapter may not yet be linked to a playbook that can supply one.
			style = PrintStyle.getStyle(styleId, this, project);
		}

		opened = data.getBoolean(OPENED, true);
		
		// A missing key gives null and leaves the section empty. Play ids that no longer resolve
		// in the project are dropped silently, so the next save writes a shorter list.
		String[] playList = data.getStringArray(PLAYS);
		if (playList != null) {
			plays.ensureCapacity(playList.length);
			for (String playId : playList) {
				// This goes through chapter.getPlaybook().getProject() rather than the project
				// argument, so the chapter must already be attached to a playbook before load
				// runs.
				Play p = chapter.getPlaybook().getProject().getPlayByUUID(playId);
				if (p != null) {
					add(p);
				}
			}
		}
		
		// A missing title loads as an empty string, not as null.
		setTitle(data.getString(TITLE, ""));
	}
	
	/**
	 * This returns the live backing list, not a copy. Edits made through it change the section
	 * directly.
	 */
	public ArrayList<Play> getPlays() {
		return plays;
	}

	public PrintStyle getStyle() {
		// Can cache style if already loaded dynamically
		if (style == null && styleId != null) {
			style = PrintStyle.getStyle(styleId, this, 
					getParent().getPlaybook().getProject());
		}
		return style;
	}

	public void setStyle(PrintStyle style) {
		// The project is marked dirty only when the reference changes. Setting an equal but
		// distinct style object still counts as a change.
		if (style != this.style) chapter.getPlaybook().getProject().setDirty(true);
		this.style = style;
		// styleId is kept in step with style so that getStyleId and save agree after a change.
		styleId= (style == null) ? null : style.getId();
	}

	public String getStyleId() {
		return styleId;
	}
	
	public PlaybookChapter getChapter() {
		return chapter;
	}

	/**
	 * Get the chapter of the section
	 * @return the section chapter
	 */
	public PlaybookChapter getParent() {
		return chapter;
	}

	public void setChapter(PlaybookChapter chapter) {
		this.chapter = chapter;
	}

	public String getType() {
		// This returns a localized type name for display, read from the bundle key "section2".
		return resourceBundle.getString("section2");
	}
	
	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public String getUuid() {
		return uuid;
	}
	
	public String toString() {
		return getTitle();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Appends the specified element to the end of this List.
	 * 
	 * @param o
	 *            Element to be appended to this List.
	 * @return true
	 */
	public boolean add(Play o) {
		return plays.add(o);
	}

	/**
	 * Inserts the specified element at the specified position in this list.
	 * 
	 * @param index
	 *            Index at which the specified element is to be inserted.
	 * @param element
	 *            Element to be inserted.
	 */
	public void add(int index, Play element) {
		plays.add(index, element);
	}

	/**
	 * Appends all of the elements in the specified Collection to the end of
	 * this List, in the order that they are returned by the specified Collection's
	 * Iterator.
	 * 
	 * @param c
	 *            Collection whose elements are to be added to this List.
	 * @return true if any elements were added
	 */
	public boolean addAll(Collection<? extends Play> c) {
		return plays.addAll(c);
	}

	/**
	 * Inserts all the elements in the specified Collection into this List at the
	 * specified position. Shifts the element currently at that position (if any)
	 * and any subsequent elements to the right (increases their indices). The new
	 * elements will appear in the List in the order that they are returned by the
	 * specified Collection's iterator.
	 * 
	 * @param index
	 *            Index at which to insert the first Play from the specified collection.
	 * @param c
	 *            Collection whose elements are to be added to this List.
	 * @return true if any elements were added
	 */
	public boolean addAll(int index, Collection<? extends Play> c) {
		return plays.addAll(index, c);
	}

	/**
	 * Removes all of the elements from this List. The List will be empty when
	 * this call returns.
	 */
	public void clear() {
		plays.clear();
	}

	/**
	 * Returns true if this List contains the specified element.
	 * 
	 * @param elem
	 *            Object to be checked for containment in this List
	 * @return true if a matching element exists in this List
	 * @see #remove(Play)
	 */
	public boolean contains(Play elem) {
		return plays.contains(elem);
	}

	/**
	 * Returns the element at the specified index.
	 * 
	 * @param index
	 *            Index of element to be returned
	 * @return Element at specified index
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range [index &lt; 0 || index &gt;=
	 *             size()]
	 */
	public Play get(int index) {
		return plays.get(index);
	}

	/**
	 * Returns true if this List contains no elements.
	 */
	public boolean isEmpty() {
		return plays.isEmpty();
	}

	/**
	 * Removes the element at the specified index.
	 * 
	 * @param index
	 *            Index of element to be removed
	 * @return Element removed
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range [index &lt; 0 || index &gt;=
	 *             size()]
	 */
	public Play remove(int index) {
		return plays.remove(index);
	}

	/**
	 * Removes the first occurrence of the specified element from this List.
	 * 
	 * @param o
	 *            Element to be removed from this List, if present.
	 * @return true if the List contained the specified element
	 */
	public boolean remove(Play o) {
		return plays.remove(o);
	}

	/**
	 * Replaces the element at the specified position in this list with the
	 * specified element.
	 * 
	 * @param index
	 *            Index of element to be replaced
	 * @param element
	 *            Element to be stored at the specified position
	 * @return the element previously at the specified position
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range [index &lt; 0 || index &gt;=
	 *             size()]
	 */
	public Play set(int index, Play element) {
		return plays.set(index, element);
	}

	/**
	 * Get the list size.
	 * 
	 * @return the list's current size.
	 */
	public int size() {
		return plays.size();
	}
}

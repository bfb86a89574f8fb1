/*
 * Models one chapter of a playbook: an ordered list of sections with a title, an open flag, a uuid
 * and an optional print style. save writes each section to a child tree named by its uuid, plus an
 * ordered uuid array. load reads them back and also converts an older layout, in which the chapter
 * held a flat list of play UUIDs, into one untitled section. Title, uuid and style go through the
 * protected loadCommon and saveCommon. Equality is by identity.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.model.Stylable;
import com.ibm.icu.text.MessageFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class PlaybookChapter implements Stylable, Iterable<PlaybookSection> {

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");

    private ArrayList<PlaybookSection> sections = new ArrayList<PlaybookSection>();
    private String title = "";
    private String uuid;
    /**
     * null means the chapter has no style of its own; getStyle resolves it lazily from styleId.
     */
    protected PrintStyle style = null;
    private String styleId = null;
    private boolean opened = true;
    private Playbook playbook;
    
    protected static final String TITLE = "title";
    protected static final String OPENED = "opened";
    protected static final String PLAYS = "plays";
    protected static final String STYLE = "styleId";
    protected static final String SECTIONS = "sections";
    
    /**
     * A random uuid is assigned here; loadCommon replaces it with the tree node name.
     */
    public PlaybookChapter(Playbook playbook) {
        this.playbook = playbook;
        uuid = UUID.randomUUID().toString();
    }
    
    public PlaybookChapter(String title, Playbook playbook) {
        this(playbook);
        setTitle(title);
    }

    /**
     * Create a playbook chapter and loads from an XML dataTree.
     * 
     * @param data
     *            The XML dataTree to load from.
     * @param parent
     *            The parent playbook to use. 
     * @param source
     *            The project that the plays comes from.
     */

    public PlaybookChapter(DataTree data, Playbook parent, Project source) {
        // Chained so that a playbook and uuid exist before load overwrites the fields.
        this(parent);
        load(data, source);
    }

    public Iterator<PlaybookSection> iterator() {
        return getSections().iterator();
    }

    public void setTitle(String title) {
        this.title = title;

    }

    public String getTitle() {
        return title;
    }

    /**
     * Identity equality means contains, indexOf and remove(Object) in Playbook match only this
     * exact instance. Two chapters with equal titles stay distinct.
     */
    public boolean equals(Object o) {
        return o == this;
    }

    public String toString() {
        return getTitle();
    }

    public List<PlaybookSection> getSections() {
        return this.sections;
    }

    /**
     * Unlike Playbook.getStyle there is no default: it returns null when no id is stored.
     * Resolving needs getPlaybook() to be non-null.
     */
    public PrintStyle getStyle() {
        if (style == null && styleId != null) {
            style = PrintStyle.getStyle(styleId, this, getPlaybook().getProject());
        }
        return style;
    }

    /**
     * Marks the project dirty but does not touch the playbook's modified date; playbook must be
     * set.
     */
    public void setStyle(PrintStyle style) {
        if (style != this.style) {
            playbook.getProject().setDirty(true);
        }
        this.style = style;
        this.styleId = style == null ? null : style.getId();
    }

    public String getStyleId() {
        return styleId;
    }

    public Playbook getPlaybook() {
        return playbook;
    }

    public Playbook getParent() {
        return playbook;
    }

    public void setPlaybook(Playbook playbook) {
        this.playbook = playbook;
    }

    public String getType() {
        return resourceBundle.getString("chapter1");
    }

    // For ease of use, the following methods forward themselves to the sections list

    public void add(int index, PlaybookSection element) {
        // The back-reference is set before insertion; add(PlaybookSection) does the same.
        element.setChapter(this);
        sections.add(index, element);
    }

    public boolean add(PlaybookSection o) {
        o.setChapter(this);
        return sections.add(o);
    }

    public void clear() {
        sections.clear();
    }

    public boolean contains(Object elem) {
        return sections.contains(elem);
    }

    public PlaybookSection get(int index) {
        return sections.get(index);
    }

    public int indexOf(Object elem) {
        return sections.indexOf(elem);
    }

    public boolean isEmpty() {
        return sections.isEmpty();
    }

    public PlaybookSection remove(int index) {
        return sections.remove(index);
    }

    public boolean remove(Object o) {
        return sections.remove(o);
    }

    public Object[] toArray() {
        return sections.toArray();
    }

    public int size() {
        return sections.size();
    }

    public PlaybookSection set(int index, PlaybookSection element) {
        return sections.set(index, element);
    }

    /**
     * Load a playbook chapter from an xml dataTree.
     * 
     * @param data
     *            The xml dataTree to load from.
     * @param source
     *            The project that the plays comes from.
     */
    private void load(DataTree data, Project source) {
        // load common fields
        loadCommon(data, source);
        // A missing flag means opened.
        opened = data.getBoolean(OPENED, true);
        // load plays
        String[] plays = data.getStringArray(PLAYS);
        // load older format playbooks in sections format
        if (plays != null) {
            // Older layout: the plays key is removed, UUIDs not found in source are dropped, and
            // the remaining plays form one untitled section placed before any stored sections.
            data.remove(PLAYS);
            PlaybookSection section = new PlaybookSection("", this);
            for (String playId : plays) {
                Play p = source.getPlayByUUID(playId);
                if (p != null) {
                    section.add(p);
                }
            }
            sections.add(section);
        }
        // load sections
        String[] sectionList = data.getStringArray(SECTIONS);
        if (sectionList != null) {
            // i counts from 1 by position in the list. For example, an untitled third entry gets
            // the SectionName pattern with 3. The older-layout section is not counted and keeps
            // its empty title.
            sections.ensureCapacity(sectionList.length);
            int i = 0;
            for (String sectionId : sectionList) {
                i++;
                PlaybookSection section = new PlaybookSection(this, data.getDataTree(sectionId), source);
                sections.add(section);
                if (StringUtils.isEmpty(section.getTitle())) {
                    section.setTitle(MessageFormat.format(resourceBundle.getString("SectionName"), new Object[] { i }));
                }
            }
        }
    }
    
    /**
     * Plays and styles are resolved against source, not the playbook's project. A missing or empty
     * styleId leaves style unresolved.
     */
    protected void loadCommon(DataTree data, Project source) {
        uuid = data.getName();
        setTitle(data.getString(TITLE, ""));
        styleId = data.getString(STYLE);
        if (styleId != null && !styleId.equals("")) {
            style = PrintStyle.getStyle(styleId, this, source);
        }
    }

    /**
     * Save a playbook chapter into an xml dataTree.
     * 
     * @param data
     *            The xml dataTree to write in.
     */
    public void save(DataTree data) {
        // Common fields are written first; the section order is recorded last in the SECTIONS
        // array.
        saveCommon(data);
        data.put(OPENED, opened);
        // save sections, we create the branch
        String[] sectionList = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            String sectionId = sections.get(i).getUuid();
            sectionList[i] = sectionId;
            DataTree sectionData = data.putDataTree(sectionId);
            sections.get(i).save(sectionData);
        }
        data.put(SECTIONS, sectionList);
    }

    protected void saveCommon(DataTree data) {
        data.put(TITLE, getTitle());
        // When style is null the STYLE key is removed, so a cleared style does not survive from an
        // earlier save; Playbook.save leaves the key instead.
        if (style != null) {
            style.update();
            data.put(STYLE, style.getId());
        } else {
            data.remove(STYLE);
        }
    }
    
    public boolean isOpened() {
        return opened;
    }
    
    /**
     * Only stored and persisted here; no other effect is shown.
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
    }
    
    public String getUuid() {
        return uuid;
    }

}

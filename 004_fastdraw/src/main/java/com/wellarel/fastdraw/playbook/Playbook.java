/*
 * Holds a playbook, which is an ordered list of chapters, with its metadata: title, dates, season,
 * sort order, path and print style. The list operations on it are forwarded to that chapter list.
 * save writes the scalar fields and then each chapter into a child tree named by the chapter's
 * uuid, together with its class name and an ordered uuid array. load reverses this and builds each
 * chapter by reflection, and it also reads and discards an older numbered-children layout. copy
 * rebuilds a playbook inside another project, reusing plays found there by UUID or copying them
 * in. setModified stamps the date and marks both the archive flag and the project dirty.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.model.Stylable;
import com.ibm.icu.text.MessageFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

public class Playbook implements Stylable, Iterable<PlaybookChapter>, Comparable<Playbook> {

    /**
     * Used by toString and getType; PlaybookChapter loads the same bundle name.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");

    private String title = "";
    private ArrayList<PlaybookChapter> chapters = new ArrayList<PlaybookChapter>();
    private Date created = new Date();
    private Date modified = new Date();
    private String uuid;
    /**
     * Set to true by the constructor and by setModified(); save does not write it.
     */
    private boolean archive;
    private int season;
    private PrintStyle style;
    /**
     * Kept alongside style so that getStyle can resolve the style lazily when style is null;
     * setStyle keeps the two in step.
     */
    private String styleId;
    /**
     * Primary key in compareTo; persisted under the SORT key.
     */
    private int order = 0;
    private String path = "";
    private Project project;
    
    // datatree key
    private static final String TITLE = "title";
    private static final String CREATED = "created";
    private static final String MODIFIED = "modified";
    private static final String SEASON = "season";
    private static final String SORT = "sort";
    private static final String PATH = "path";
    /**
     * Only read by load for the older layout; save never writes it.
     */
    private static final String CHAPTER_COUNT = "chapterCount";
    private static final String CHAPTER_TYPE = "chapterType";
    private static final String CHAPTERS = "chapters";
    private static final String STYLE = "styleId";
    
    private static final String DEFAULT_STYLE = "defaultStyle";
    
    /**
     * project must be non-null, because getDefaultStyleId reads its data tree. Each new playbook
     * gets a random UUID and the project's current default style.
     */
    public Playbook(Project project) {
        uuid = UUID.randomUUID().toString();
        archive = true;
        this.project = project;
        styleId = getDefaultStyleId(project);
        style = PrintStyle.getStyle(styleId, this, project);
    }

    /**
     * Create a playbook and load the data from a XML dataTree.
     * 
     * @param data
     *            The xml datatree.
     */
    public Playbook(Project project, DataTree data) {
        // Runs the plain constructor first so that defaults exist; load then replaces uuid with
        // the tree's node name and overwrites the other fields present in the tree.
        this(project);
        load(data);
    }
    
    /**
     * Keeps identity (uuid), title, season and creation date, and stamps a fresh modified date.
     * Chapters, order, path and style are not taken from source; copy() supplies chapters and
     * style.
     */
    protected Playbook(Playbook source, Project project) {
        this(project);
        uuid = source.uuid;
        title = source.title;
        season = source.season;
        created = source.created;
        modified = new Date();
    }
    
    /**
     * Uses fresh maps, so plays and styles are not shared with any other copy call.
     */
    public static Playbook copy(Playbook source, Project sourceProject, Project targetProject, boolean preserveFastChapters) {
        return copy(source, sourceProject, targetProject, preserveFastChapters, new HashMap<Play, Play>(), new HashMap<String, String>());
    }
    
    /**
     * Passing the same playMap and styleMap across several calls lets plays and styles used by
     * many playbooks be resolved once. Plays are looked up first in playMap, then in targetProject
     * by UUID, and otherwise copied with new Play(play, targetProject) and added to the target.
     */
    public static Playbook copy(Playbook source, Project sourceProject, Project targetProject, boolean preserveFastChapters, Map<Play, Play> playMap, Map<String, String> styleMap) {
        Playbook copy = new Playbook(source, targetProject);
        copy.setStyle(PrintStyle.copyStyle(source.getStyle(), copy, styleMap, sourceProject, targetProject));
        for (PlaybookChapter chapter : source) {
            PlaybookChapter cCopy;
            if (chapter instanceof FastChapter && preserveFastChapters) {
               // Team, series and category are re-resolved by their toString() names through the
               // target project's sets, so the copy refers to the target's entries; a null
               // criterion stays null.
               cCopy = new FastChapter(copy, chapter.getTitle(), ((FastChapter)chapter).getTeam() == null ? null : targetProject.getTeamSet().add(((FastChapter)chapter).getTeam().toString()), 
                       ((FastChapter)chapter).getSeries() == null ? null : targetProject.getSeriesSet().add(((FastChapter)chapter).getSeries().toString()), 
                               ((FastChapter)chapter).getCategory() == null ? null : targetProject.getCategorySet().add(((FastChapter)chapter).getCategory().toString()), ((FastChapter)chapter).isBuildingBlock(),
                               ((FastChapter)chapter).getSort(), ((FastChapter)chapter).getSeason());
            } else {
               // Regular chapters, and fast chapters when preserveFastChapters is false, become
               // plain chapters whose sections and plays are copied below. A fast chapter is
               // therefore flattened into its current content.
               cCopy = new PlaybookChapter(chapter.getTitle(), copy); 
            }
            cCopy.setStyle(PrintStyle.copyStyle(chapter.getStyle(), cCopy, styleMap, sourceProject, targetProject));
            if (chapter instanceof FastChapter && preserveFastChapters) {
                // For a preserved fast chapter no sections are added to cCopy. This loop only
                // makes sure every play in its first section exists in the target project and is
                // recorded in playMap.
                for (Play play : chapter.get(0)) {
                    if (playMap.get(play) == null) {
                        Play existing = targetProject.getPlayByUUID(play.getUUID());
                        if (existing != null) {
                            playMap.put(play, existing);
                        } else {
                            Play pCopy = new Play(play, targetProject);
                            targetProject.addPlay(pCopy);
                            playMap.put(play, pCopy);
                        }
                    }
                }
            } else {
                // Each section is copied with its own style, and its plays keep their order inside
                // the new section.
                for (PlaybookSection section : chapter) {
                    PlaybookSection sCopy = new PlaybookSection(section.getTitle(), cCopy);
                    sCopy.setStyle(PrintStyle.copyStyle(section.getStyle(), sCopy, styleMap, sourceProject, targetProject));
                    for (Play play : section) {
                        Play pCopy = playMap.get(play);
                        if (pCopy == null) {
                            Play existing = targetProject.getPlayByUUID(play.getUUID());
                            if (existing != null) {
                                pCopy = existing;
                            } else {
                                pCopy = new Play(play, targetProject);
                                targetProject.addPlay(pCopy);
                                playMap.put(play, pCopy);
                            }
                        }
                        sCopy.add(pCopy);
                    }
                    cCopy.add(sCopy);
                }
            }
            copy.add(cCopy);
        }
        // The target's "styles" version is set to the source's version, or 0 if the source has no
        // styles tree. Nothing happens when the target has no styles tree.
        DataTree stylesDataTree = targetProject.getDatatree().getDataTree("styles");
        if (stylesDataTree != null) {
            int version = 0;
            DataTree currentStyles = sourceProject.getDatatree().getDataTree("styles");
            if (currentStyles != null) {
                version = currentStyles.getInteger("version", 0);
            }
            stylesDataTree.put("version", version);
        }
        return copy;
    }
    
    public Project getProject() {
        return project;
    }

    public String toString() {
       // The localized pattern receives title, chapter count and total play count.
       return MessageFormat.format(resourceBundle.getString("PlaybookDescription"), new Object[] { title, chapters.size(), getPlayCount() });
    }
    
    /**
     * Counts play entries over all sections, so a play listed in two sections counts twice.
     */
    public int getPlayCount() {
        int count = 0;
        for (PlaybookChapter pc : chapters) {
            for (PlaybookSection ps : pc.getSections()) {
                count += ps.getPlays().size();
            }
        }
        return count;
    }
    
    /**
     * Sums getUsedFrameCount over the same play entries as getPlayCount, duplicates included.
     */
    public int getFrameCount() {
        int count = 0;
        for (PlaybookChapter pc : chapters) {
            for (PlaybookSection ps : pc.getSections()) {
                for (Play pl : ps.getPlays()) {
                    count += pl.getUsedFrameCount();
                }
            }
        }
        return count;
    }
    
    /**
     * Case-insensitive title order; if comparing throws (for example on a null title), the pair
     * counts as equal. Collections.sort is stable, so equal titles keep their current order.
     */
    public void sort() {
        Collections.sort(chapters, new Comparator<PlaybookChapter>() {
           public int compare(PlaybookChapter bpc1, PlaybookChapter bpc2) {
              try {
                  return bpc1.getTitle().compareToIgnoreCase(bpc2.getTitle());
              } catch (Exception e) {
                  return 0;
              }
           }
            
        });
    }
    
    /**
     * Every chapter must be a FastChapter. A regular chapter throws ClassCastException while the
     * list is being built, before chapters is cleared, so the playbook is left unchanged in that
     * case.
     */
    public void sort(Comparator<FastChapter> comp) {
        List<FastChapter> fastchapters = new ArrayList<FastChapter>();
        for (PlaybookChapter pc : chapters) {
            fastchapters.add((FastChapter)pc);
        }
        Collections.sort(fastchapters, comp);
        chapters.clear();
        chapters.addAll(fastchapters);
    }
    
     /**
      * Returns a new list of the non-fast chapters in playbook order; changing it does not change
      * the playbook.
      */
     public ArrayList<PlaybookChapter> getRegularPlaybookChapters() {
        ArrayList<PlaybookChapter> regularChapters = new ArrayList<PlaybookChapter>(); 
        Iterator<PlaybookChapter> iterator = chapters.iterator();
        while (iterator.hasNext()) {
            PlaybookChapter playbookChapter = iterator.next();
            if (!(playbookChapter instanceof FastChapter)) {
                regularChapters.add(playbookChapter);
            }
        }
        return regularChapters;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    /**
     * Unlike setModified(Date), this also sets archive and marks the project dirty.
     */
    public void setModified() {
        modified = new Date();
        archive = true;
        project.setDirty(true);
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
    
    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }
    
    public int getOrder() {
        return order;
    }
    
    public void setOrder(int order) {
        this.order = order;
    }
    
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    /**
     * Resolves lazily: it uses the stored id if there is one, otherwise the project default. A
     * style cleared through setStyle(null) therefore reads back as the default.
     */
    public PrintStyle getStyle() {
        if (style == null) {
            if (styleId != null) {
                style = PrintStyle.getStyle(styleId, this, project);
            } else {
                style = PrintStyle.getDefaultStyle(project);
            }
        }
        return style;
    }

    public void setStyle(PrintStyle style) {
        // The check is by identity, so passing the instance already held does not mark the
        // playbook modified.
        if (style != this.style) {
            setModified();
        }
        this.style = style;
        this.styleId = style == null ? null : style.getId();
    }
    
    public String getStyleId() {
        return styleId;
    }
    
    /**
     * Playbooks are the root of the style hierarchy.
     */
    public Stylable getParent() {
        return null;
    }
    
    public String getType() {
        return resourceBundle.getString("playbook");
    }
    
    /**
     * Returns the live list; changes through it skip the back-reference that add() sets.
     */
    public ArrayList<PlaybookChapter> getChapters() {
        return chapters;
    }

    /**
     * Sets the chapter's back-reference before adding it, so the chapter's style lookup and dirty
     * marking reach this playbook.
     */
    public boolean add(PlaybookChapter o) {
        o.setPlaybook(this);
        return chapters.add(o);
    }

    public void clear() {
        chapters.clear();
    }

    public boolean contains(Object elem) {
        return chapters.contains(elem);
    }

    public void ensureCapacity(int minCapacity) {
        chapters.ensureCapacity(minCapacity);
    }

    public PlaybookChapter get(int index) {
        return chapters.get(index);
    }

    public int indexOf(Object elem) {
        return chapters.indexOf(elem);
    }

    public boolean isEmpty() {
        return chapters.isEmpty();
    }

    public PlaybookChapter set(int index, PlaybookChapter element) {
        return chapters.set(index, element);
    }

    public int size() {
        return chapters.size();
    }

    /**
     * Unlike add(PlaybookChapter), inserts first and sets the back-reference afterwards.
     */
    public void add(int index, PlaybookChapter element) {
        chapters.add(index, element);
        element.setPlaybook(this);
    }

    public PlaybookChapter remove(int index) {
        return chapters.remove(index);
    }

    public boolean remove(Object o) {
        return chapters.remove(o);
    }

    public Object[] toArray() {
        return chapters.toArray();
    }

    @Override
    public Iterator<PlaybookChapter> iterator() {
        return chapters.iterator();
    }

    /**
     * Save a playbook into xml datatree.
     * 
     * @param data
     *            The xml datatree to write in.
     */

    public void save(DataTree data) {
        // Scalar fields are written first; the chapter order is recorded last in the CHAPTERS
        // array.
        data.put(TITLE, title);
        data.put(CREATED, created);
        data.put(MODIFIED, modified);
        data.put(SEASON, season);
        data.put(SORT, order);
        data.put(PATH, path);
        // style.update() runs before the id is stored. When style is null no STYLE key is written,
        // and any earlier value stays in the tree.
        if (style != null) {
            style.update();
            data.put(STYLE, style.getId());
        }
        String[] chapterList = new String[chapters.size()];
        for (int i = 0; i < chapters.size(); i++) {
            PlaybookChapter chapter = chapters.get(i);
            // Each chapter gets a child tree named by its uuid, with its class name stored so that
            // loadChapter can rebuild the right type.
            DataTree chapterData = data.putDataTree(chapter.getUuid());
            chapterData.put(CHAPTER_TYPE, chapter.getClass().getName());
            chapter.save(chapterData);
            chapterList[i] = chapter.getUuid();
        }
        data.put(CHAPTERS, chapterList);
    }

    /**
     * Load a playbook from an xml datatree.
     * 
     * @param data
     *            The xml datatree to load from.
     */

    private void load(DataTree data) {
        // A playbook's identity is the name of its node in the tree.
        uuid = data.getName();
        title = data.getString(TITLE, "");
        created = data.getDate(CREATED, new Date());
        modified = data.getDate(MODIFIED, new Date());
        // Season must be read before path, because a missing path defaults to the label of the
        // loaded season.
        season = data.getInteger(SEASON, SeasonComboBox.getCurrentSeason());
        order = data.getInteger(SORT, 0);
        path = data.getString(PATH, SeasonComboBox.getLabel(season));
        styleId = data.getString(STYLE, getDefaultStyleId(project));
        style = PrintStyle.getStyle(styleId, this, project);
        // Older layout: chapterCount with children named "0", "1", and so on. For example, a count
        // of 2 loads "0" then "1". Each child is removed permanently and the count is dropped, so
        // the next save writes only the uuid layout.
        Integer chapters = data.getInteger(CHAPTER_COUNT);
        if (chapters != null) {
            for (int i = 0; i < chapters; i++) {
                loadChapter(data, Integer.toString(i));
                data.removePermanently(Integer.toString(i));
            }
            data.remove(CHAPTER_COUNT);
        }
        // Chapters listed in CHAPTERS are loaded after any older-layout chapters.
        String[] chapterList = data.getStringArray(CHAPTERS);
        if (chapterList != null) {
            for (String chapterId : chapterList) {
                loadChapter(data, chapterId);
            }
        }
    }
    
    /**
     * Builds the class named by CHAPTER_TYPE, or PlaybookChapter if it is absent, through its
     * (DataTree, Playbook, Project) constructor. Any failure, such as a missing child tree, an
     * unknown class or a missing constructor, goes to UnhandledExceptionHandler. That chapter is
     * skipped and loading continues.
     */
    private void loadChapter(DataTree data, String chapterId) {
        try {
            DataTree chapter = data.getDataTree(chapterId);
            Class type = Class.forName(chapter.getString(CHAPTER_TYPE, PlaybookChapter.class.getName()));
            // Adds to the list directly instead of through add(); the back-reference comes from
            // the constructor argument.
            chapters.add((PlaybookChapter)type.getConstructor(DataTree.class, Playbook.class, Project.class).newInstance(chapter, this, project));
        } catch (Exception ex) {
            new UnhandledExceptionHandler().uncaughtException(ex);
        }
    }
    
    
    /**
     * Creates a dummy playbook with one chapter and one section holding all plays. 
     * 
     * @param project Project the playbook belongs to
     * @param plays The list of plays to add.
     * @return A ready to use playbook. 
     */
    public static Playbook wrap(Project project, List<Play> plays, String name) {
        // Chapter and section titles are empty, and plays keep their list order. setModified at
        // the end marks the project dirty.
        Playbook playbook = new Playbook(project);
        playbook.setTitle(name);
        playbook.setSeason(SeasonComboBox.getCurrentSeason());
        PlaybookChapter chapter = new PlaybookChapter("", playbook);
        PlaybookSection section = new PlaybookSection("", chapter);
        chapter.add(section);
        for (Play p : plays) {
            section.add(p);
        }
        playbook.add(chapter);
        playbook.setModified();
        return playbook;
    }

    /**
     * Orders by the order field and then by title, ignoring case; for example, orders 1 and 3 give
     * -2.
     */
    public int compareTo(Playbook pb) {
        int orderDiff = this.order - pb.order;
        if (orderDiff == 0) {
            return title.compareToIgnoreCase(pb.title);
        } else {
            return orderDiff;
        }
    }
    
    /**
     * Stores the id in the current project's playbooks tree, which getDefaultStyleId reads when
     * new playbooks are created.
     */
    public static void setDefaultStyle(PrintStyle style) {
        getPlaybooksTree(Project.getCurrent()).put(DEFAULT_STYLE, style.getId());
    }
    
    public static DataTree getPlaybooksTree(Project project) {
        return project.getDatatree().putDataTree("playbooks");
    }
    
    public static PrintStyle getDefaultStyle() {
        String style = getDefaultStyleId(Project.getCurrent());
        return PrintStyle.getStyle(style, null, Project.getCurrent());
    }

    /**
     * Falls back to the id "default" when the playbooks tree has no DEFAULT_STYLE entry.
     */
    private static String getDefaultStyleId(Project project) {
        String style = getPlaybooksTree(project).getString(DEFAULT_STYLE);
        if (style == null) {
            style = "default";
        }
        return style;
    }
}

/*
 * Builds print pages for the playbooks whose UUIDs are listed under "playbookids" in the data
 * tree, looked up in the last FastDraw project, which is first made current. Each playbook found
 * is laid out by its own FastDrawPrinter, numbered to continue after the pages already produced. A
 * PlaybookLocation is built for each playbook's first page under the parent location. The parent
 * is then pointed at the first page overall. As a layout primitive it draws nothing and has zero
 * extent, and validate hands back itself only after validatePages has run.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.engine.PageSource;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.print.engine.FastDrawPrinter;
import com.wellarel.fastscout.fastdraw.ProjectManager;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

// Page source that lays out the selected FastDraw playbooks as their own pages
public class Playbooks extends Primitive implements PageSource {
    /**
     * When null, validatePages produces no pages.
     */
    private DataTree data = null;

    /**
     * Receives the first produced page, so it must be non-null whenever any playbook yields pages.
     */
    private Location parent;

    public Playbooks(DataTree data, Location parent) {
        this.data = data;
        this.parent = parent;
    }

    /* (non-Javadoc)
     * @see com.wellarel.commons.print.engine.PageSource#validatePages(int, java.awt.print.PageFormat)
     */
    public List<Page> validatePages(int startNumber, PageFormat pageFormat) {
        List<Page> pages = new ArrayList<Page>();

        if(data != null) {
            String[] playbookids = data.getStringArray("playbookids");
            Project fdProject = ProjectManager.getLastFastDrawProject();
            // Runs whenever data is present, before the UUID list or project is checked for null.
            Project.forceCurrent(fdProject);

            if(playbookids != null && fdProject != null) {
                for (String uuid: playbookids) {
                    Playbook book = fdProject.getPlaybookByUUID(uuid);

                    // UUIDs with no matching playbook are skipped and add no pages.
                    if(book != null) {
                        // Numbering continues across playbooks: with startNumber 5 and a first
                        // playbook of 3 pages, the second starts at 8.
                        FastDrawPrinter fdPrinter = new FastDrawPrinter(book, startNumber + pages.size());
                        fdPrinter.layoutPages(pageFormat);
                        // Relies on layout producing at least one page, since it reads index 0.
                        new PlaybookLocation(fdPrinter.getPages().get(0), parent, book, fdPrinter.getPlaybookLocation());

                        pages.addAll(fdPrinter.getPages());
                    }
                }
            }
        }
        if(pages.size()>0) {
            parent.setPage(pages.get(0));
        }
        // Set even when no pages were produced, so validate below then returns this primitive.
        validated = true;
        return pages;
    }

    public void render(Graphics2D g, LayoutTemplate template, int remainingWidth) {
    }

    public int getMaxX() {
        return 0;
    }

    public int getMaxY() {
        return 0;
    }

    protected void validateImpl(LayoutTemplate template, Resolver resolver, int remainingWidth) throws CancelledException {
        // nothing to do
    }


    public Primitive resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
        return this;
    }

    public Primitive.Validation<? extends Primitive> validate(int containerWidth, int containerHeight, boolean atTop, boolean canSplit) {
        return new Primitive.Validation(validated?this:null);
    }
}

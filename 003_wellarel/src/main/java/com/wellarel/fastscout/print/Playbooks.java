/*
 * Prints the playbooks listed in a topic's data as whole pages rather than as inline content.
 * validatePages reads the playbookids string array and looks up each id in the most recent drawing
 * project. Each playbook found is laid out by its own printer, and all resulting pages are
 * gathered in order. The inline layout methods do nothing and report zero size, and validate
 * yields this primitive only after validatePages has set the validated flag.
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

public class Playbooks extends Primitive implements PageSource {

    private DataTree data = null;
    private Location parent;

    public Playbooks(DataTree data, Location parent) {
        this.data = data;
        this.parent = parent;
    }

    /**
     * Lays out each referenced playbook and returns the resulting pages
     */
    public List<Page> validatePages(int startNumber, PageFormat pageFormat) {
        List<Page> pages = new ArrayList<Page>();

        if(data != null) {
            // Get playbookids array and get project
            String[] playbookids = data.getStringArray("playbookids");
            Project fdProject = ProjectManager.getLastFastDrawProject();
            Project.forceCurrent(fdProject);
            if(playbookids != null && fdProject != null) {
                for(String uuid : playbookids) {
                    Playbook book = fdProject.getPlaybookByUUID(uuid);
                    // Ids with no matching playbook in the project are skipped without any
                    // message.
                    if(book != null) {
                        // Numbering continues from the pages already gathered: with startNumber 5
                        // and a first playbook of 3 pages, the second playbook starts at 8.
                        FastDrawPrinter fdPrinter = new FastDrawPrinter(book,startNumber + pages.size());
                        fdPrinter.layoutPages(pageFormat);

                        PlaybookLocation location = new PlaybookLocation((Page) fdPrinter.getPages().get(0), parent, book, fdPrinter.getPlaybookLocation());
                        pages.addAll(fdPrinter.getPages());
                    }
                }
            }
        }

        // With no pages, the parent location's page is left as it was.
        if(pages.size() > 0) {
            parent.setPage(pages.get(0));
        }
        // Set even when no pages were produced, so validate still returns this primitive
        // afterwards.
        validated = true;
        return pages;
    }


    @Override
    public void render(Graphics2D g, LayoutTemplate template, int widthAvailable) {
    }

    @Override
    public int getMaxX() {
        return 0;
    }

    @Override
    public int getMaxY() {
        return 0;
    }

    @Override
    protected void validateImpl(LayoutTemplate template, Resolver resolver, int widthAvailable) throws CancelledException {
    }

    @Override
    public Primitive resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
        return this;
    }

    @Override
    public Primitive.Validation<? extends Primitive> validate(int widthAvailable, int heightAvailable, boolean splittable, boolean allowCondensing) {
        // Valid only once validatePages has run; the pages themselves come from validatePages
        return new Validation<Primitive>(validated ? this : null);
    }

}

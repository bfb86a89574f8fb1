/*
 * Shows the report topics and categories as a vertical icon list that the user drags from into a
 * report editor. refreshTopics parses the "topics.tree" string from Data.data into Topic entries
 * in display order, and painting, sizing and hit-testing all lay those entries out in 24-pixel
 * rows. A mouse press, or else the first drag event, maps a y position to an entry and prepares a
 * new cell for it. The drag-and-drop action then forwards that cell to the editor's checkDrag,
 * handleDrop and notifyDragOff, and clears the selection in cleanup.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.images.Images;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JComponent;

class ReportTopicTree extends JComponent implements DragAndDropPaintable {


    /**
     * Entries in display order; an entry's index is its row number, which updateSelected uses to
     * map a y position back to it.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();

    public ReportTopicTree(ReportEditor editor) {
        this.editor = editor;


        refreshTopics();

        // mouseMultiAdapter is declared below the constructor, but field initializers run before
        // the constructor body, so it is already set here.
        addMouseListener(mouseMultiAdapter);
        addMouseMotionListener(mouseMultiAdapter);

        // The double-brace initializer turns on drop-target notification, so componentDragged runs
        // on every drag move and not only on the drop.
        new DragAndDropAction(this, editor) {{
            setNotifyDropTargetDuringDrag(true);
        }

            // Only a topic picked by updateSelected is dropped; presses on categories, on empty
            // space, or made while the editor has no report leave selected null.
            protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                if (selected != null)
                    editor.handleDrop(newCell);
            }

            // Picks the entry under the drag start point if no press selected one, then asks the
            // editor to show where the cell would land.
            protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                if (selected == null)
                    updateSelected(dragY);
                if (selected != null)
                    editor.checkDrag(newCell, dropX, dropY);
            }

            protected void componentDraggedOffTarget() {
                if (selected != null)
                    editor.notifyDragOff();
            }

            @Override
            protected void cleanup() {
                super.cleanup();
                // Cleared after each drag, so a later drag selects again from its own start point.
                ReportTopicTree.this.selected = null;
            }
        };
    }

    private ReportEditor editor;

    /**
     * The entry being dragged, or null; set by updateSelected and cleared in cleanup.
     */
    private Topic selected = null;
    /**
     * The cell built for the selected topic and passed to the editor.
     */
    private TopicCell newCell = null;

    /**
     * Rebuilds the entries from lines such as "TOPIC <uuid>" and "CATEGORY <name>"; other lines
     * are ignored, and a missing tree string leaves the list empty.
     */
    void refreshTopics() {
        topics.clear();
        String topictree = Data.data.getString("topics.tree");

        if (topictree != null) {
            for (String line : topictree.split("\n")) {
                if (line.startsWith("TOPIC ")) {
                    String uuid = line.substring("TOPIC ".length());
                    // A leading '-' is dropped before the uuid is looked up.
                    if (uuid.length() > 0 && uuid.charAt(0) == '-') {
                        uuid = uuid.substring(1);
                    }
                    // A topic with no configured name is shown as "Unknown"; a uuid with no
                    // topic data is skipped.
                    if (Data.data.putDataTree("topics").getDataTree(uuid) != null) {
                        topics.add(new Topic(uuid, Data.data.putDataTree("topics").getDataTree(uuid).putDataTree("configuration").getString("name", "Unknown"), true));
                    }
                } else if (line.startsWith("CATEGORY ")) {
                    String categoryName = line.substring("CATEGORY ".length());
                    if (categoryName.length() > 0 && categoryName.charAt(0) == '-') {
                        categoryName = categoryName.substring(1);
                    }
                    // Categories carry no uuid and cannot be selected for dragging.
                    topics.add(new Topic(null, categoryName, false));
                }
            }
        }
        // Preferred size depends on the entry count and the widest name, so layout is redone as
        // well as the paint.
        revalidate();
        repaint();
    }


    static class Topic {
        String uuid;
        String name;
        boolean isTopic;
        boolean fullRow = false;
        boolean isPlaybook = false;

        Topic(String uuid, String name, boolean isTopic) {
            this.uuid = uuid;
            this.name = name;
            this.isTopic = isTopic;
            try {
                // A "PAGEBREAK" uuid gives a full row without a data lookup, so isPlaybook stays
                // false for it; otherwise fullRow is true only when the topic's "class" ends with
                // "PlaybookElement", and isPlaybook is set as a side effect of the same test.
                fullRow = "PAGEBREAK".equals(uuid) || uuid != null && (isPlaybook = Data.data.putDataTree("topics").getDataTree(uuid).getString("class", "").endsWith("PlaybookElement"));
            } catch (Exception e) {
                // Any failure while looking up the topic data marks the entry as a full row.
                fullRow = true;
            }
        }
    }


    /**
     * Widest entry name plus barwidth, capped at a third of the component width; recomputed on
     * every paint.
     */
    private int separator = 0;

    private Image categoryImage = Images.getImage("folder_19.png");
    private Image topicImage = Images.getImage("shapes_24.png");

    private static final int topicSpacing = 24;
    private static final int tab = 18;
    private static final int barwidth = 12;


    /**
     * Height is one 24-pixel row per entry plus the 12-pixel bar, the same as getTreeHeight; width
     * is the widest entry.
     */
    public Dimension calcPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        Dimension d = new Dimension(0, 0);
        for (Topic topic : topics) {
            d.width = Math.max(d.width, calcTopicWidth(topic, fm));
            d.height += topicSpacing;
        }
        d.height += barwidth;
        return d;
    }

    private int calcTopicWidth(Topic topic, FontMetrics fm) {
        int width = topic.isTopic ? topicImage.getWidth(null) : categoryImage.getWidth(null);
        int indentBy = topic.isTopic ? 0 : 1;
        // Icon width + text width + 36, plus 18 for categories; a 24-pixel icon with an 80-pixel
        // name gives 140 for a topic.
        return width + fm.stringWidth(topic.name) + 3 * topicSpacing / 2 + indentBy * tab;
    }

    private int getTreeHeight() {
        return topics.size() * topicSpacing + barwidth;
    }


    protected void paintComponent(Graphics g) {
        Rendering.push(g, Rendering.normalRenderingHints);

        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());

        int y = 0;
        g.setColor(Colors.text);
        {
            // Vertical trunk at x=16 that links the entries, drawn to the bottom and later cut
            // short under the last entry.
            g.drawLine(16, y + barwidth, 16, getHeight());
        }


        separator = 0;
        for (ReportTopicTree.Topic t : topics) {

            if (t.isTopic) {
                String name = t.name;
                g.drawLine(16, y + 20, 21, y + 20);
                g.drawImage(topicImage, topicSpacing - 1, y + 5, null);
                y += topicSpacing;
                g.drawString(name, 3 * topicSpacing / 2 + tab, y);

            } else {
                g.drawImage(categoryImage, tab / 2, y + 8, null);
                String name = t.name;
                y += topicSpacing;
                g.drawString(name, 36, y);
            }

            // The widest name seen so far, measured with the font being painted.
            separator = Math.max(separator, g.getFontMetrics().stringWidth(t.name));
        }
        {
            y += barwidth;
            g.setColor(Color.white);
            // Paints over the trunk in white from 16 pixels above the end of the list downward;
            // with 3 entries y is 84, so the erase starts at 68.
            g.drawLine(16, y - 16,
                    16, y + 2 * getHeight());
        }
        separator = Math.min(separator + barwidth, getWidth() / 3);
    }

    MouseMultiAdapter mouseMultiAdapter = new MouseMultiAdapter() {
        @Override
        public void mousePressed(MouseEvent evt) {
            ReportTopicTree.this.requestFocus();

            int y = evt.getY();
            updateSelected(y);
        }
    };

    /**
     * Maps a y position to an entry: (y - 12) / 24, so y=40 picks index 1; positions above the
     * 12-pixel bar or below the last row select nothing.
     */
    private void updateSelected(int y) {
        selected = null;
        if (y < barwidth || y >= getTreeHeight())
            return;

        selected = topics.get((y - barwidth) / topicSpacing);
        // Only topics can be dragged, and only while the editor has a report; a playbook topic
        // becomes a PlaybookCell, any other a TopicCell.
        if (!selected.isTopic || editor.getReport() == null)
            selected = null;
        if (selected != null) {
            if (selected.isPlaybook)
                newCell = new PlaybookCell(selected.uuid);
            else
                newCell = new TopicCell(selected.uuid, selected.name);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return calcPreferredSize();
    }

    public Dimension getPreferredContainerSize() {
        return new Dimension(200, getTreeHeight());
    }

    public Dimension getDragImageSize() {
        if (selected != null) {
            // Measures the selected name in the component's current font, so the drag image fits
            // the text drawn by paintDragImage.
            Rectangle2D bounds = getGraphics().getFont().getStringBounds(selected.name, ((Graphics2D) getGraphics()).getFontRenderContext());
            return new Dimension((int) bounds.getWidth(), (int) bounds.getHeight());
        }
        return new Dimension(0, 0);
    }

    public void paintDragImage(Graphics2D g) {
        if (selected != null)
            g.drawString(selected.name, 0, 0);
    }
}

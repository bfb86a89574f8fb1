/*
 * Shows the topics and categories of the current topic tree as a painted list, and lets a topic
 * row be dragged into the report editor. refreshTopics parses the tree text into Topic entries.
 * paintComponent draws one row per entry at a fixed 24-pixel pitch, and updateSelected maps a y
 * coordinate back to an entry using the same pitch and the 12-pixel bar offset. A press, or the
 * first drag event, selects a topic and builds a new TopicCell or PlaybookCell in newCell. The
 * drag action passes that cell to the editor's checkDrag and handleDrop, and cleanup clears the
 * selection afterwards.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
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

import org.apache.commons.lang.StringUtils;

class ReportTopicTree extends JComponent implements DragAndDropPaintable {

    /**
     * One painted row. A category header has isTopic false and a null uuid, so its fullRow and
     * isPlaybook stay false.
     */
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

            // Because of short-circuiting, isPlaybook is assigned only for a non-null uuid other
            // than "PAGEBREAK". Any exception, such as one from a null returned by getTopic, marks
            // the row as full-row.
            try {
                fullRow = "PAGEBREAK".equals(uuid)
                          ||
                          uuid != null && (isPlaybook = MainApp.getInstance().getTopicsManager().getTopic(uuid).getElementClass("").endsWith("PlaybookElement"));
            } catch( Exception e ) {
                fullRow = true;
            }
        }
    }

    /**
     * Rebuilt by refreshTopics. The list order must match the painted row order, because
     * updateSelected indexes it by row.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * The topic being dragged. It is null when the press missed a topic row, landed on a category,
     * or no report is open.
     */
    private Topic selected = null;
    /**
     * Replaced on every successful selection, so each drag hands the editor a fresh cell instance.
     */
    private TopicCell newCell = null;
    private ReportEditor editor;

    public ReportTopicTree(ReportEditor editor) {
        this.editor = editor;
        refreshTopics();
        addMouseListener(mouseMultiAdapter);
        addMouseMotionListener(mouseMultiAdapter);
        new DragAndDropAction(this, editor) {

            {
                // Asks for componentDragged calls while the drag is in progress, which feed the
                // editor's live checkDrag insertion feedback.
                setNotifyDropTargetDuringDrag(true);
            }
            @Override
            protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                if( selected != null )
                    editor.handleDrop(newCell);
            }

            @Override
            protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                // If nothing was selected by a press, the row under dragY is selected now.
                if( selected == null ) {
                    updateSelected(dragY);
                }
                if( selected != null )
                    editor.checkDrag(newCell, dropX, dropY);
            }

            @Override
            protected void componentDraggedOffTarget() {
                if( selected != null )
                    editor.notifyDragOff();
            }

            @Override
            protected void cleanup() {
                // Clearing the selection makes the next drag pick its row again.
                super.cleanup();
                selected = null;
            }
        };
    }

    /**
     * Each line of the form "TOPIC <uuid>" or "CATEGORY <name>" becomes one entry, and other lines
     * are ignored. For example, "TOPIC -abc" yields uuid "abc". When the tree text is empty, the
     * application's topic tree stores the current document's tree and the text is read again.
     */
    void refreshTopics() {
        topics.clear();
        String topictree = MainApp.getInstance().getTopicsManager().getTopicsTree();
        if( StringUtils.isEmpty(topictree) ) {
            ApplicationFrame.getTopicTree().setDocument(MainApp.getCurrentDocument());
            ApplicationFrame.getTopicTree().storeTree();
            topictree = MainApp.getInstance().getTopicsManager().getTopicsTree();
        }
        // The text can still be null after the store, in which case the list stays empty.
        if( topictree != null ) {
            String topicarray[] = topictree.split("\n");
            for( String line : topicarray ) {
                if( line.startsWith("TOPIC ") ) {
                    String uuid = line.substring("TOPIC ".length());
                    if( uuid.length() > 0 && uuid.charAt(0) == '-' )
                        uuid = uuid.substring(1);
                    // A uuid the topics manager does not know is skipped.
                    if( MainApp.getInstance().getTopicsManager().getTopic(uuid) != null )
                        topics.add(new Topic(uuid, MainApp.getInstance().getTopicsManager().getTopic(uuid).getConfigurationName("Unknown"), true));
                } else if( line.startsWith("CATEGORY ") ) {
                    String categoryName = line.substring("CATEGORY ".length());
                    if( categoryName.length() > 0 && categoryName.charAt(0) == '-' )
                        categoryName = categoryName.substring(1);
                    topics.add(new Topic(null, categoryName, false));
                }
            }
        }
        // The preferred size depends on the entry count, so the layout is redone as well as the
        // paint.
        revalidate();
        repaint();
    }

    /**
     * Recomputed on every paint as the widest name plus barwidth, capped at a third of the
     * component width.
     */
    private int separator = 0;
    private Image categoryImage = Images.getImage("folder_19.png");
    private Image topicImage = Images.getImage("shapes_24.png");
    /**
     * Row pitch shared by painting, hit-testing and the size calculations.
     */
    private static final int topicSpacing = 24;
    private static final int tab = 18;
    private static final int barwidth = 12;

    @Override
    public Dimension getPreferredSize() {
        return calcPreferredSize();
    }

    /**
     * For example, 3 entries give 3*24+12 = 84 pixels.
     */
    private int getTreeHeight() {
        return topics.size()*topicSpacing + barwidth;
    }

    /**
     * Each row's text baseline sits at the bottom of its 24-pixel slot. Topic rows get a short
     * branch from the vertical trunk at x=16 plus an icon. Category rows draw the folder icon over
     * the trunk, starting at x-8.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Rendering.push(g, Rendering.normalRenderingHints);
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        int y = 0;
        int x = 16;
        int branchXLength = 5;
        int branchYLength = 20;
        int imageGap = 0;
        int textGap = 5;
        g.setColor(Colors.text);
        g.drawLine(x, y + barwidth, x, getHeight());
        separator = 0;
        for( Topic t : topics ) {
            if( t.isTopic ) {
                g.drawLine(x, y + branchYLength, x + topicSpacing/4, y + branchYLength);
                g.drawImage(topicImage, x + topicSpacing/4, y + branchYLength - topicImage.getHeight(null)/2, null);
                String name = t.name;
                int i = x + branchXLength + topicImage.getWidth(null) + textGap + 1;
                y += topicSpacing;
                g.drawString(name, i, y);
            } else {
                g.drawImage(categoryImage, x - 8, y + categoryImage.getHeight(null)/2, null);
                String name = t.name;
                int i = x + topicImage.getWidth(null) + textGap + 1;
                y += topicSpacing;
                g.drawString(name, i, y);
            }
            separator = Math.max(separator, g.getFontMetrics().stringWidth(t.name));
        }
        // After n rows, y is n*24+12. The white line then erases the trunk from 16 pixels above
        // that point downward, so the trunk does not run past the last branch.
        y += barwidth;
        g.setColor(Color.white);
        g.drawLine(x, y - 16, x, y + 2*getHeight());
        separator += barwidth;
        separator = Math.min(separator, getWidth()/3);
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
     * Computes the index as (y - 12) / 24. For example, y=40 gives 28/24 = 1, which is the second
     * entry. A y outside [12, tree height) leaves nothing selected.
     */
    private void updateSelected(int y) {
        selected = null;
        if( y >= barwidth && y < getTreeHeight() ) {
            selected = topics.get((y - barwidth) / topicSpacing);
            if( !selected.isTopic || editor.getReport() == null )
                selected = null;
            if( selected != null ) {
                if( selected.isPlaybook )
                    newCell = new PlaybookCell(selected.uuid, MainApp.getInstance().getTopicsManager());
                else
                    newCell = new TopicCell(selected.uuid, selected.name);
            }
        }
    }

    /**
     * Measures the selected name in the component's current font. Nothing selected gives a 0 by 0
     * size.
     */
    public Dimension getDragImageSize() {
        if( selected != null ) {
            Rectangle2D bounds = getGraphics().getFont().getStringBounds(selected.name,
                                                                         ((Graphics2D)getGraphics()).getFontRenderContext());
            return new Dimension((int)bounds.getWidth(), (int)bounds.getHeight());
        } else
            return new Dimension(0, 0);
    }

    public void paintDragImage(Graphics2D g) {
        if( selected != null ) {
            g.drawString(selected.name, 0, 0);
        }
    }

    /**
     * The height matches getTreeHeight, and the width is that of the widest row.
     */
    public Dimension calcPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        Dimension d = new Dimension(0, 0);
        for( Topic topic : topics ) {
            d.width = Math.max(d.width, calcTopicWidth(topic, fm));
            d.height += topicSpacing;
        }
        d.height += barwidth;
        return d;
    }

    /**
     * For example, a topic whose name is 50 pixels wide gets the topic icon width plus 50+24+12. A
     * category row also adds the 18-pixel tab.
     */
    private int calcTopicWidth(Topic topic, FontMetrics fm) {
        int width = topic.isTopic?topicImage.getWidth(null):categoryImage.getWidth(null);
        int indentBy = topic.isTopic?0:1;
        width += fm.stringWidth(topic.name) + topicSpacing + topicSpacing/2;
        return width + indentBy * tab;
    }

    /**
     * A fixed width of 200 pixels, paired with the full tree height.
     */
    public Dimension getPreferredContainerSize() {
        return new Dimension(200, getTreeHeight());
    }

}

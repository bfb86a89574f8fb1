package com.wellarel.commons.ui.layout;

import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A specialized JSplitPane
 * 1. keeps the 'same' size divider (rel. to the panes' size) when resizing a parent (eg. until parent minimum size)
 * 2. responds to a double-click on the divider to collapse/restore
 * 3. offers a location relative to the total size (panes+divider) which go 
 *    from fully 'collapsed' to fully 'maximized' on it's collapse-side
 * 4. draws a grip in the divider that bullets the collapse direction
 * 5. remembers the relative divider location when collapsing for restore
 */

@SuppressWarnings("serial")
public class JSmartSplitPane extends JSplitPane {
    
    /**
     * A missing bundle or key fails here, while the class loads.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.ui.Ui");
    
    /** The left or top component of the split pane is to be 'collapsed' when clicking or relocating the divider  */
    public static final int COLLAPSE_LEFT = 0;

    /** The left or top component of the split pane is to be 'collapsed' when clicking or relocating the divider  */
    public static final int COLLAPSE_TOP = 0;

    /** The right or bottom component of the split pane is to be 'collapsed' when clicking or relocating the divider  */
    public static final int COLLAPSE_RIGHT = 1;

    /** The right or bottom component of the split pane is to be 'collapsed' when clicking or relocating the divider  */
    public static final int COLLAPSE_BOTTOM = 1;
    
    private static final String SHOW     = resourceBundle.getString("show");
    private static final String HIDE     = resourceBundle.getString("hide");
    private static final String MAXIMIZE = resourceBundle.getString("maximize");
    private static final String RESTORE  = resourceBundle.getString("restore");

    /**
     * Only COLLAPSE_LEFT (0) or COLLAPSE_RIGHT (1); the TOP and BOTTOM names share these values.
     */
    private int collapseDirection;
    
    private boolean collapsed;      // if it should be set collapsed (when it's not currently at the maximum location)
    /**
     * The remembered relative position, restored on every resize and whenever the pane is
     * uncollapsed.
     */
    private double  dividerLocationRel = 0.75; // 0 = 'collapsed', 1 = 'maximized' on it's collapse-side


    /**
     * Creates a standard horizontal JSmartSplitPane
     * @param collapseDirection The direction the split pane should collapse to maximize one of it's panes, by dragging, by clicking on the divider or by {@link #setCollapsed(boolean)}
     * @see #setCollapseDirection(int)
     */
    public JSmartSplitPane(int collapseDirection) {
        // This constructor adds no resize or mouse listeners, so the relative location is not kept
        // and clicks on the divider do nothing special.
        this.setContinuousLayout(true);
        this.setOneTouchExpandable(true);
        if (collapseDirection < 0 || collapseDirection > 1)
            throw new IllegalArgumentException();
        this.collapseDirection = collapseDirection;    
    }

    
    /**
     * Creates a new JSmartSplitPane
     * @param orientation JSplitPane.VERTICAL_SPLIT or JSplitPane.HORIZONTAL_SPLIT
     * @param collapseDirection The direction the split pane should collapse to maximize one of it's panes, by dragging, by clicking on the divider or by {@link #setCollapsed(boolean)}
     * @see #setCollapseDirection(int)
     */
    public JSmartSplitPane(int orientation, int collapseDirection) {
        // Adds only the parent-resize listener; the own-resize and divider mouse listeners are
        // added only by the four-argument constructor.
        super(orientation, true);
        this.setOneTouchExpandable(true);
        if (collapseDirection < 0 || collapseDirection > 1)
            throw new IllegalArgumentException();
        this.collapseDirection = collapseDirection;    
        
        addHierarchyBoundsListener(parentResizeListener);
    }


    /**
     * Creates a new JSmartSplitPane
     * @param newOrientation JSplitPane.VERTICAL_SPLIT or JSplitPane.HORIZONTAL_SPLIT
     * @param collapseDirection The direction the split pane should collapse to maximize one of it's panes, by dragging, by clicking on the divider or by {@link #setCollapsed(boolean)}
     * @param newLeftComponent The component that goes in the left (top) part of the splitpane
     * @param newRightComponent The component that goes in the right (bottom) part of the splitpane
     */
    public JSmartSplitPane(int newOrientation, int collapseDirection, Component newLeftComponent, Component newRightComponent) {
        super(newOrientation, true, newLeftComponent, newRightComponent);
        setCollapseDirection(collapseDirection);
        // One-touch buttons are turned off because the divider's own click and double-click toggle
        // collapse in this form.
        setOneTouchExpandable(false);
        
        addHierarchyBoundsListener(parentResizeListener);
        addComponentListener(resizeListener);
        ((BasicSplitPaneUI)getUI()).getDivider().addMouseListener(splitterMouseListener);
        ((BasicSplitPaneUI)getUI()).getDivider().addMouseMotionListener(splitterMouseListener);
    }


    /** Listen for drag, click and double-click events on the divider */
    private MouseMultiAdapter splitterMouseListener = new MouseMultiAdapter() {
        // set when the divider is pressed and cleared when it is dragged, so that a release
        // without a drag toggles the collapsed state
        boolean oneClick = false;  

        @Override
        public void mouseClicked(MouseEvent e) {
            // The toggle is deferred so it runs after the split pane's own handling of the event.
            if (e.getClickCount() == 2) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setCollapsed(! isCollapsed());
                    }
                });
            }
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            oneClick = true;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // A press and release with no location change counts as a click, and the flag keeps
            // one gesture from toggling twice.
            if (oneClick) {
                oneClick = false;
                // Workaround for not receiving a mouseclicked event on the divider when 
                // dragging away from the divider and releasing elsewhere.
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setCollapsed(! isCollapsed());
                        }
                    });
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Every drag that moves the divider updates the remembered relative location.
            double rel = checkDividerLocationRel();
            if (rel != dividerLocationRel) {
                dividerLocationRel = rel;
                if (oneClick) {
                    // Workaround for not receiving a mouseclicked event when dragging from 
                    // the collapsed state, dragging away into the splitpane area, then back 
                    // into the collapsed part of the splitpane (and of cource releasing it 
                    // in the collapsed area).
                    oneClick = false;
                    collapsed = false;
                    // force something to at least CHANGE so that when releasing it in the 
                    // collapsed part of the splitpane, something visible happens
                    repaint();
                }
            }
        }
    };

    /** Inner class for listening for parent component being resized */
    private HierarchyBoundsListener parentResizeListener = new HierarchyBoundsAdapter() {
        @Override
        public void ancestorResized(HierarchyEvent e) {
            // Reacts only when the direct parent changes, not to resizes further up.
            if (e.getChanged() == getParent()) {
                maintainDividerSize();
            }
        }
    };
    
    /** Inner class for listening for this component being resized */
    private ComponentListener resizeListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            maintainDividerSize();
        }
    };
    
    /**
     * Set the splitter divider location to match that of the last loaction that the user indicated to set the 
     * divider on, usually using the {@link #setDividerLocationRel(double)} method. If the divider has been 
     * collapsed using {@link #setCollapsed(boolean)} however, the collapsed state is kept.
     * @see #setCollapsed(boolean)
     */
    private void maintainDividerSize() {
        // Deferred so the divider is put back after JSplitPane's own resize layout, which would
        // otherwise overwrite it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (collapsed)
                    setCollapsed(true);
                else
                    setDividerLocationRel(dividerLocationRel);
                    
            }
        });
    }

    /**
     * Indicates if the splitpane is 'collapsed'; there's too little space available
     * for the panes as well as the divider in between, so in order to maximize the view 
     * of one of them all space is given over to one pane, while the other is set to minimum 
     * size. Said one pane is styled as 'collapsed'.
     */
    public boolean isCollapsed() {
        return collapsed;
    }
    
    /**
     * Check if the splitpane is 'collapsed' regardless of whether the divider is currently indicated as 
     * to be collapsed or not; there's too little space available for the panes as well as the divider
     * in between, so in order to maximize the view of one of them all space is given over to one pane, 
     * while the other is set to minimum size. Said one pane is styled as 'collapsed'.
     */
    private boolean checkCollapsed() {
        // Collapsed means the divider is past the minimum or maximum allowed location, not at
        // exactly 0 or the far end.
        if (collapseDirection == COLLAPSE_LEFT)
            return getDividerLocation() < getMinimumDividerLocation();
        else
            return getDividerLocation() > getMaximumDividerLocation();
    }
    
    /**
     * Indicates if the splitpane is 'maximized' or expanded; the divider is at it's maximum location, so
     * one of the panes is taking up all available space while the other pane is minimally sized
     */
    public boolean isMaximized() {
        if (collapseDirection == COLLAPSE_LEFT)
            return getDividerLocation() > getMaximumDividerLocation();
        else
            return getDividerLocation() < getMinimumDividerLocation();
    }

    /**
     * Indicate if the splitpane is 'collapsed'; there's too little space available
     * for the panes as well as the divider in between, so in order to maximize the view 
     * of one of them all space is given over to one pane, while the other is set to minimum 
     * size. Said one pane is styled as 'collapsed'.
     * @param collapsed true: move the divider to the collapse side; false: restore the memorized relative location.
     */
    public void setCollapsed(boolean collapsed) {
        // The flag is set before the divider moves, so setDividerLocationRel further down sees the
        // new state.
        this.collapsed = collapsed;
        if (! collapsed) {
            // Make sure the divider location is kept
            setDividerLocationRel(dividerLocationRel);
            
        } else if (collapseDirection == COLLAPSE_LEFT) {
            // Moving to the far edge takes the divider size off so the whole divider stays
            // visible.
            setDividerLocation(0);
        } else {
            if (getOrientation() == VERTICAL_SPLIT)
                setDividerLocation(getHeight() - getDividerSize());
            else
                setDividerLocation(getWidth() - getDividerSize());
        }
    }

    /**
     * Get the direction the split pane should grow to to maximize one of it's panes, by dragging, by clicking on the divider or by {@link #setCollapsed(boolean)}
     */
    public int getCollapseDirection() {
        return collapseDirection;
    }
    
    /**
     * Set the direction the split pane should grow to to maximize one of it's panes, by dragging, by clicking on the divider or by {@link #setCollapsed(boolean)}
     */
    public void setCollapseDirection(int collapseDirection) {
        if (collapseDirection != COLLAPSE_LEFT && collapseDirection != COLLAPSE_RIGHT)
            throw new IllegalArgumentException("Invalid collapse direction: " + collapseDirection);
        this.collapseDirection = collapseDirection;
    }
    
    /**
     * Calculate the divider location relative to the splitpanes' size (panes plus divider in between), so
     * that the next time the component is redrawn ({@link #setDividerLocationRel(double)}), 
     * it can be put in the same relative location.
     * @return The position, going from 0 at the 'collapsed' side to 1 at the 'maximized' side 
     *         (taken as a position rel. to the total panel size), capped at 1
     */
    private double checkDividerLocationRel() {
        // With zero size this falls back to 0 for a left collapse and 1 for a right collapse.
        double rel = collapseDirection;
        if (getOrientation() == VERTICAL_SPLIT) {
            if (getHeight() != 0)
                rel = (double) getDividerLocation() / (getHeight() - getDividerSize());
        } else {
            if (getWidth() != 0)
                rel = (double) getDividerLocation() / (getWidth() - getDividerSize());
        }
        // Values over 1 are capped, for example when the pane shrinks while the divider stays
        // where it was.
        if (rel > 1)
            rel = 1;
        return rel;
    }
    
    /**
     * Get the last memorized location for the divider relative to the splitpanes' size (panes plus divider in between), so
     * that the next time the component is redrawn (see {@link #setDividerLocationRel(double)}), 
     * it can be put in the same relative location.
     * @return The position, going from 0 at the 'collapsed' side to 1 at the 'maximized' side 
     *         (taken as a position rel. to the total panel size)
     */
    public double getDividerLocationRel() {
        return dividerLocationRel;
    }

    
    /**
     * Move and memorize the divider location relative to the splitpanes' size (panes plus divider in between).
     * A location relative to the total panel size goes from fully 'collapsed' to fully 'maximized' on it's collapse-side.
     * If the splitpane is collapsed, the divider is moved back to the collapse side.
     * @param rel A position, going from 0 at the 'collapsed' side to 1 at the 'maximized' side 
     *            (taken as a position rel. to the total panel size)
     */
    public void setDividerLocationRel(double rel) {
        // The value is stored even when the pane is too small to apply it, so the next resize can.
        dividerLocationRel = rel;
        if (getOrientation() == VERTICAL_SPLIT) {
            if (getHeight() > getDividerSize())
                setDividerLocation((int) (rel * (getHeight() - getDividerSize())));
        } else {
            if (getWidth() > getDividerSize())
                setDividerLocation((int) (rel * (getWidth() - getDividerSize())));
        }
        // make sure that after this method no movement is applied that would move the divider
        // back to where it was before this method was called
        if (collapsed)
            setCollapsed(true);
    }


    /**
     * Get the last known setting for the divider location relative to the splitpanes' size (panes plus divider in between), so
     * that the next time the component is redrawn (see {@link #setDividerLocationRel(double)}), 
     * it can be put in the same relative location.
     * @return The position, going from 0 at the 'collapsed' side to 1 at the 'maximized' side 
     *         (taken as a position rel. to the total panel size), capped at 1
     */
    public double getLastDividerLocationRel() {
        // Same calculation as checkDividerLocationRel, but for JSplitPane's last divider location.
        double rel = collapseDirection;
        if (getOrientation() == VERTICAL_SPLIT) {
            if (getHeight() != 0)
                rel = (double) getLastDividerLocation() / (getHeight() - getDividerSize());
        } else {
            if (getWidth() != 0)
                rel = (double) getLastDividerLocation() / (getWidth() - getDividerSize());
        }
        if (rel > 1)
            rel = 1;
        return rel;
    }

    
    /**
     * Set the last known location for the divider relative to the splitpanes' size (panes plus divider in between).
     * Nothing is set while the splitpane is not larger than the divider.
     * @param rel A position, going from 0 at the 'collapsed' side to 1 at the 'maximized' side 
     *            (taken as a position rel. to the total panel size)
     */
    public void setLastDividerLocationRel(double rel) {
        if (getOrientation() == VERTICAL_SPLIT) {
            if (getHeight() > getDividerSize())
                setLastDividerLocation((int) (rel * (getHeight() - getDividerSize())));
        } else {
            if (getWidth() > getDividerSize())
                setLastDividerLocation((int) (rel * (getWidth() - getDividerSize())));
        }
    }

    
    
    /** Draw an additional collapse-button in the divider */
    @Override
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);
        
        Rendering.push(g, Rendering.normalRenderingHints);

        Dimension dim = getSize();
        
        Polygon outline;
        Polygon arrow;
        
        if (getOrientation() == VERTICAL_SPLIT) {
            // vertical (not horizontal) split goes up-down (not left-right)
            int mid = (int)dim.getWidth() / 2;
            // The arrow points up or left while the pane is collapsed with a right collapse
            // direction, or expanded with a left one, and the other way otherwise.
            if (collapseDirection == COLLAPSE_RIGHT ? isCollapsed() : ! isCollapsed()) {
                outline = new Polygon(
                        new int[] {mid - getDividerSize() * 4 - 5, mid- getDividerSize() * 4, mid + getDividerSize() * 4, mid + getDividerSize() * 4 + 5},  // x points
                        new int[] {getDividerLocation() + getDividerSize() - 2, getDividerLocation() - 2, getDividerLocation() - 2, getDividerLocation() + getDividerSize() - 2}, // y points
                        4); // number of points
                arrow = new Polygon(
                        new int[] {mid - getDividerSize() / 3, mid, mid + getDividerSize() / 3},
                        new int[] {getDividerLocation() + getDividerSize() - 3, getDividerLocation(), getDividerLocation() + getDividerSize() - 3},
                        3);
            } else {
                outline = new Polygon(
                        new int[] {mid - getDividerSize() * 4, mid - getDividerSize() * 4 - 5, mid + getDividerSize() * 4 + 5, mid + getDividerSize() * 4},
                        new int[] {getDividerLocation() + getDividerSize() - 1, getDividerLocation() - 1, getDividerLocation() - 1, getDividerLocation() + getDividerSize() - 1},
                        4);
                arrow = new Polygon(
                        new int[] {mid - getDividerSize() / 3, mid, mid + getDividerSize() / 3},
                        new int[] {getDividerLocation() + 1, getDividerLocation() + getDividerSize() - 2, getDividerLocation() + 1},
                        3);
            }
            
        } else {
            // horizontal (not vertical) split goes left-right (not up-down)
            int mid = (int)dim.getHeight() / 2;
            if (collapseDirection == COLLAPSE_RIGHT ? isCollapsed() : ! isCollapsed()) {
                outline = new Polygon(
                        new int[] {getDividerLocation() + getDividerSize() - 2, getDividerLocation() - 2, getDividerLocation() - 2, getDividerLocation() + getDividerSize() - 2}, // x points
                        new int[] {mid - getDividerSize() * 4 - 5, mid - getDividerSize() * 4, mid + getDividerSize() * 4, mid + getDividerSize() * 4 + 5},  // y points
                        4); // number of points
                arrow = new Polygon(
                        new int[] {getDividerLocation() + getDividerSize() - 3, getDividerLocation(), getDividerLocation() + getDividerSize() - 3},
                        new int[] {mid - getDividerSize() / 3, mid, mid + getDividerSize() / 3},
                        3);
            } else {
                outline = new Polygon(
                        new int[] {getDividerLocation() + getDividerSize() - 1, getDividerLocation() - 1, getDividerLocation() - 1, getDividerLocation() + getDividerSize() - 1},
                        new int[] {mid - getDividerSize() * 4, mid - getDividerSize() * 4 - 5, mid + getDividerSize() * 4 + 5, mid + getDividerSize() * 4},
                        4);
                arrow = new Polygon(
                        new int[] {getDividerLocation() + 1, getDividerLocation() + getDividerSize() - 2, getDividerLocation() + 1},
                        new int[] {mid - getDividerSize() / 3, mid, mid + getDividerSize() / 3},
                        3);
            }
        }
        // The outline is filled with the background first so it covers the divider under the tab
        // before the border and arrow are drawn.
        g.setColor(getBackground());
        g.fillPolygon(outline);
        g.setColor(getForeground());
        g.drawPolygon(outline);
        g.fillPolygon(arrow);
                                                       
        // Puts back the rendering hints pushed above so later painting is not changed.
        Rendering.pop(g);
    }
}

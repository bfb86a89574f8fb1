/*
 * Lays out one frame renderer per frame of the current play in a centered grid and tracks the edit
 * mode used for fast add and fast motion. setCurrentPlay calls updateFrameComponents, which takes
 * renderers from a cache by frame position, binds each one to its frame and reapplies the zoom so
 * every renderer gets its preferred width. An editable component caches FrameEditor instances and
 * gives focus to the play's first frame; a read-only one uses plain renderers with a 2-pixel
 * border. Children can only be added internally, since addImpl is blocked. An optional hover
 * component is moved into whichever renderer the mouse enters.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.CenteredGridLayout;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.undo.RestoreManager;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * A display-oriented component which displays all the FrameComponents in a play.
 */
public class PlayComponent extends JComponent {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");

    /**
     * Fired when edit mode changes. Contains the old and new EditMode.
     */
    public static final String EDIT_MODE = "EditMode";

    /**
     * The current play we are editing
     */
    private Play currentPlay;

    /**
     * Fixed at construction; it decides which renderer class the cache creates.
     */
    private final boolean editable;
    private PlayEditor playEditor;

    /**
     * Zoom value in percent
     */
    private int zoom = 100;

    /**
     * Renderers reused across plays, one per frame index.
     */
    private List<FrameUIRenderer> frameRendererCache = new ArrayList<>();

    /**
     * Told about each newly selected play in setCurrentPlay.
     */
    private RestoreManager restoreManager = new RestoreManager();
    private EditMode mode;
    private boolean singleFrame;

    public enum EditMode {
        FAST_ADD,
        FAST_MOTION,
        GENERAL;

        public EditMode cycle(boolean back) {
            // Adding 3 before the modulo keeps the index non-negative: FAST_ADD going back gives
            // (0 - 1 + 3) % 3 = 2, GENERAL; GENERAL going forward gives 0, FAST_ADD. The 3 matches
            // the number of constants.
            return values()[((ordinal() + (back ? -1 : 1)) + 3) % 3];
        }
    }

    public PlayComponent(PlayEditor playEditor, boolean editable, boolean singleFrame) {
        mode = EditMode.GENERAL;
        this.playEditor = playEditor;
        this.editable = editable;
        this.singleFrame = singleFrame;

        setLayout(new CenteredGridLayout(3, 2, 1, 1));
        setAutoscrolls(true);
    }

    /**
     * Ensures that the renderer cache holds at least n renderers.
     */
    private void ensureFrameComponentCache(int n) {
        if (editable) {
            while (frameRendererCache.size() < n) {
                // The cache only grows, so after a shorter play the extra renderers remain cached
                // but are not added.
                FrameUIRenderer r = new FrameEditor(this);
                frameRendererCache.add(r);
                addHover(r);
            }
        } else {
            while (frameRendererCache.size() < n) {
                FrameUIRenderer r = new FrameUIRenderer();
                r.setBorderWidth(2);
                frameRendererCache.add(r);
                addHover(r);
            }
        }
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // Blocks outside callers from adding children; updateFrameComponents adds through
        // super.addImpl.
        throw new UnsupportedOperationException("");
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public EditMode getMode() {
        return mode;
    }

    public void setMode(EditMode mode) {
        // Reselecting the current mode fires no EDIT_MODE event.
        if (mode != this.mode) {
            EditMode old = this.mode;
            this.mode = mode;
            firePropertyChange(EDIT_MODE, old, mode);
        }
    }

    public Play getCurrentPlay() {
        return currentPlay;
    }

    public void setCurrentPlay(Play currentPlay) {
        // Compared by identity; passing the same play again only refreshes the layout and focus.
        boolean changed = currentPlay != this.currentPlay;
        this.currentPlay = currentPlay;

        if (changed) {
            setMode(EditMode.GENERAL);
            restoreManager.playSelected(currentPlay);
        }

        updateFrameComponents();
        if (editable && currentPlay != null && isShowing()) {
            if (changed) {
                // An empty play is passed to adjustFrameCount before get(0) reads its first frame.
                if (currentPlay.isEmpty())
                    currentPlay.adjustFrameCount();

                Frame frame = currentPlay.get(0);
                FrameEditor.setCurrent(frame);
                autoModeForFrame(frame);
            }
            // When the play is unchanged, the frame that was already current gets the focus again.
            FrameEditor.getCurrent().requestFocus();
        }
    }

    public boolean isSingleFrame() {
        return singleFrame;
    }

    public void autoModeForFrame(Frame frame) {
        // The mode is reset first, so a lower license, a hidden component or a frame that fails
        // both checks ends in GENERAL.
        setMode(EditMode.GENERAL);

        if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
            // only switch modes automatically while the component is showing
            if (!isShowing())
                return;

            FastAddSource faSource = Commons.getInstance(FastAddSource.class);

            // An empty frame takes priority for fast add; otherwise a frame with no routes goes to
            // fast motion if that is enabled.
            if (frame.isEmpty() && faSource.isFastAddEnabled()) {
                setMode(EditMode.FAST_ADD);
            } else if (frame.getRoutes().isEmpty() && getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled()) {
                setMode(EditMode.FAST_MOTION);
            }
        }
    }

    public void cycleMode(Frame frame, KeyEvent e) {
        EditMode next = getMode().cycle(e.isShiftDown());
        if (next == EditMode.FAST_ADD) {
            FastAddSource faSource = Commons.getInstance(FastAddSource.class);
            // When fast add is not possible, FAST_ADD is skipped once: going forward from GENERAL
            // lands on FAST_MOTION, and going back from FAST_MOTION lands on GENERAL.
            if (!faSource.canFastAdd(frame)) {
                next = next.cycle(e.isShiftDown());
            }
        }
        setMode(next);
    }

    public RestoreManager getRestoreManager() {
        return restoreManager;
    }

    public void setRestoreManager(RestoreManager restoreManager) {
        this.restoreManager = restoreManager;
    }

    public PlayEditor getPlayEditor() {
        return playEditor;
    }

    public void updateFrameComponents() {
        // Renderers are re-added in frame order from the cache, so frame i always uses cached
        // renderer i.
        removeAll();
        if (currentPlay == null) {
            revalidate();
            return;
        }

        final int size = currentPlay.size();
        ensureFrameComponentCache(size);

        final int cols = SportModule.getCurrent().getDefaultColumnCount();
        // Rounds up: 7 frames in 3 columns give 2 + 1 = 3 rows.
        int rows = size / cols + (size % cols == 0 ? 0 : 1);
        setLayout(new CenteredGridLayout(rows, cols, 1, 1));

        for (int i = 0; i < size; i++) {
            final Frame frame = currentPlay.get(i);

            // Labels are numbered from 1, so index 0 is formatted with 1.
            frame.setDefaultLabel(MessageFormat.format(resourceBundle.getString("frame.0"), i + 1));

            final FrameUIRenderer frameComp = frameRendererCache.get(i);
            // Calls the superclass directly to get around the addImpl override that throws.
            super.addImpl(frameComp, null, -1);
            frameComp.setFrame(frame);

            frameComp.invalidate();
        }
        // Reapplies the current zoom so the new frames get the preferred width.
        setZoom(getZoom());
        repaint();
    }

    /**
     * Discards all cached renderers, rebuilds them for the current play and
     * makes the editor of the previously current frame current again.
     */
    public void rebuildFrameComponents() {
        // The current frame is read before the cache is cleared so that its new editor can be
        // found by identity once the renderers are rebuilt.
        Frame frame = FrameEditor.getCurrent().getFrame();

        removeAll();
        frameRendererCache.clear();
        updateFrameComponents();
        FrameEditor frameEditor = (FrameEditor) getRendererFor(frame);
        FrameEditor.setCurrent(frameEditor);
        frameEditor.requestFocusInWindow();
    }

    /**
     * Returns the FrameUIRenderer that is rendering the given Frame, or null if
     * there is none.
     */
    public FrameUIRenderer getRendererFor(Frame frame) {
        for (Component c : getComponents()) {
            // Matches by identity and only among the children that are currently added.
            if (c instanceof FrameUIRenderer && ((FrameUIRenderer) c).getFrame() == frame) {
                return (FrameUIRenderer) c;
            }
        }

        return null;
    }

    /**
     * Returns the scale of the first frame editor, or 5.0 if it cannot be
     * determined.
     */
    public double getScale() {
        try {
            // Any exception, such as when there are no children or the first child is not a
            // FrameEditor, gives the fallback of 5.0.
            return ((FrameEditor) getComponent(0)).getScale();
        } catch (Exception e) {
            return 5.0;
        }
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Sets the zoom.
     * 
     * @param zoom zoom in percent
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;

        // For example, zoom 150 with a preferred frame width of 400 gives 600 pixels, truncated to
        // an int.
        double prefWidth = ((double) zoom) * getPreferredFrameWidth() / 100d;
        for (FrameUIRenderer frameRenderer : frameRendererCache) {
            frameRenderer.setPreferredWidth((int) prefWidth);
        }

        // The size is set right away and the parent is validated so that an enclosing scroll pane
        // sees the new extent without waiting for a later layout pass.
        Dimension d = getPreferredSize();
        setSize(d.width, d.height);
        revalidate();

        Container parent = getParent();
        if (parent != null) {
            parent.validate();
        }
    }

    private double getPreferredFrameWidth() {
        // Splits 8.5 inches of screen width among the default columns: at 96 dpi with 2 columns
        // that is 408 pixels. For other sports this is scaled by the visible share of the full
        // court, so a half court gives 204.
        double prefWidth = (8.5 * Toolkit.getDefaultToolkit().getScreenResolution()) / SportModule.getCurrent().getDefaultColumnCount();
        try {
            if (Project.getCurrent().getSport() != Sport.BASKETBALL) {
                prefWidth = prefWidth * currentPlay.getCourt().getVisibleRectangle().width / currentPlay.getCourt().getFullCourtRectangle().width;
            }
        } catch (Exception e) {
        }
        return prefWidth;
    }

    /**
     * Adjust the current zoom to encompass the whole play.
     * 
     * @param visible the size of the parent container. This is usually just some
     *                kind of viewport (why we offer it as an argument), but it
     *                could also be other things
     */
    public void zoomToFit(Dimension visible) {
        // With no frames there is nothing to measure, so the zoom stays as it is.
        if (getComponentCount() == 0) {
            return;
        }

        FrameUIRenderer firstFrame = (FrameUIRenderer) getComponent(0);

        // establish the constant preferred width, then measure ourselves
        firstFrame.setPreferredWidth((int) getPreferredFrameWidth());
        Dimension preferredSize = firstFrame.getPreferredSize();

        // The fit is measured against the first frame alone. For example, a 800 by 600 viewport
        // and a 400 by 500 frame give 2.0 and 1.2; the smaller one times 98 gives zoom 117.
        double xFit = visible.getWidth() / preferredSize.getWidth();
        double yFit = visible.getHeight() / preferredSize.getHeight();

        // leave a small margin around the drawing
        int newZoom = (int) (Math.min(xFit, yFit) * 98);
        setZoom(newZoom);

        // scroll the current frame into view
        if (FrameEditor.getCurrent() != null)
            scrollRectToVisible(FrameEditor.getCurrent().getBounds());
    }

    /**
     * Zero insets so the grid uses the whole component area.
     */
    public static final Insets insets = new Insets(0, 0, 0, 0);

    @Override
    public Insets getInsets() {
        return insets;
    }

    JComponent dragHighlight = null;
    boolean highlightLeftSide;

    public void setDragHighlight(JComponent dragHighlight, boolean highlightLeftSide) {
        this.dragHighlight = dragHighlight;
        this.highlightLeftSide = highlightLeftSide;

        // A null target clears the highlight; otherwise the target is scrolled into view.
        if (dragHighlight != null) {
            scrollRectToVisible(dragHighlight.getBounds());
        }
    }

    @Override
    protected void paintChildren(Graphics g) {
        // draw the drag highlight over the frame renderers
        super.paintChildren(g);

        if (dragHighlight != null) {
            g.setColor(Color.red);
            Rectangle r = dragHighlight.getBounds();

            // A 6-pixel red bar straddles the left edge (starting 4 pixels before it) or the right
            // edge (starting 3 pixels before it) to show which side a drop will land on.
            if (highlightLeftSide) {
                g.fillRect(r.x - 4, r.y, 6, r.height);
            } else {
                g.fillRect((int) r.getMaxX() - 3, r.y, 6, r.height);
            }
        }
    }

    /**
     * A single component that is moved between renderers as the mouse moves over them.
     */
    JComponent hover;
    Frame hoverFrame;

    public void addHover(JComponent hover) {
        this.hover = hover;

        // Every call adds another listener to each cached renderer; renderers created later get
        // theirs in ensureFrameComponentCache.
        for (FrameUIRenderer f : frameRendererCache) {
            addHover(f);
        }
    }

    private void addHover(FrameUIRenderer frameRenderer) {
        if (hover != null) {
            frameRenderer.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // When the hover has no parent yet, getParent returns null and the resulting
                    // exception is swallowed, so on the first entry the hover is simply added.
                    try {
                        Container c = hover.getParent();
                        // Entering the renderer that already holds the hover changes nothing.
                        if (c == frameRenderer)
                            return;
                        c.remove(hover);
                        c.repaint();
                    } catch (Exception ex) {
                    }
                    hoverFrame = frameRenderer.getFrame();
                    frameRenderer.add(hover, -1);
                    // A JComponent has no layout manager by default, so the hover is sized and
                    // placed by hand at the top left.
                    hover.setSize(hover.getPreferredSize());
                    hover.setLocation(0, 0);
                    frameRenderer.validate();
                    hover.repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            });
        }
    }

    /**
     * The frame of the renderer that last received the hover; null until the mouse first enters
     * one.
     */
    public Frame getHoverFrame() {
        return hoverFrame;
    }
}

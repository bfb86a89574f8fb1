/*
 * Interactive editor for one frame of a play: it paints the frame through its renderer base class
 * and turns mouse, keyboard, focus and drag-and-drop events into selection changes and stencil
 * edits. A nested list subclass holds the current selection and keeps the shared controlPoints
 * list up to date, which hit testing and overlay painting both read. Each edit first tells the
 * play component's restore manager what is about to change, then changes the frame and marks the
 * play modified. A static list of instances and a static current editor tie all editors together.
 * Focus and mode changes go through setCurrent and updateFrameEditorMode, which swaps the active
 * mouse and key listeners.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.RubberStampAction;
import com.wellarel.commons.ui.RubberStampTarget;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.undo.RestoreManager;
import com.wellarel.fastdraw.stencil.ControlPoint;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.YardLineStencil;
import com.wellarel.fastdraw.util.Clipboard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A component that renders and edits a Frame.  This class extends FrameUIRenderer and adds
 * editing capabilities and other component relationships: selection, keyboard and mouse
 * editing, edit modes and drag and drop of stencils and frames.
 */

public class FrameEditor extends FrameUIRenderer implements DragAndDropPaintable, RubberStampTarget {
    /**
     * Localized strings for the frame label dialog, loaded once per class from the Drawing bundle.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");

    /**
     * Internal class that keeps track of the current selection.  Can be either a series
     * of Stencils or a single ControlPoint, and can render itself.
     */
    private class SelectionSet extends ArrayList<Stencil> {
        /**
         * True after a ctrl or shift click, a lasso, select-all or a copied multiple selection. It
         * decides whether control points appear as live handles or as gray markers, and whether
         * mousePressed hit-tests handles at all.
         */
        boolean multipleSelection = false;

        /**
         * Applies the same pending offset, in frame coordinates, to every selected stencil. Drag
         * code sets it on each motion event and resets it to 0,0 once the move is committed.
         */
        public void setTemporaryTranslation(double tx, double ty) {
            for (Stencil s : this) {
                s.setTemporaryTranslation(tx, ty);
            }
        }

        /**
         * True when the first entry is a ControlPoint, which means a handle is being dragged
         * rather than whole stencils. On an empty list get(0) throws, and the catch turns that
         * into false.
         */
        public boolean isControlPoint() {
            try {
                return get(0) instanceof ControlPoint;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Commits an offset to every selected stencil and forwards the rectangle unchanged.
         * Callers pass the court's stencil rectangle, or null when stencils are detached for a
         * cross-frame drop.
         */
        public void move(double tx, double ty, Rectangle2D.Double visibleRectangle) {
            for (Stencil s : this) {
                s.move(tx, ty, visibleRectangle);
            }
        }

        /**
         * Returns the first entry, or null when the list is empty, using the same catch as
         * isControlPoint. For a single selection this is the primary stencil, and any routes
         * pulled in by setSelection come after it.
         */
        public Stencil getSelection() {
            try {
                return get(0);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Also empties the editor-wide controlPoints and resets the multiple flag, so no handles
         * remain after deselection. Methods that must keep the control points call super.clear()
         * instead.
         */
        @Override
        public void clear() {
            super.clear();
            controlPoints.clear();
            setMultipleSelection(false);
        }

        /**
         * Plain add is blocked so entries arrive only through the selection methods, which keep
         * controlPoints in step. Code inside this class uses super.add.
         */
        @Override
        public boolean add(Stencil o) {
            throw new UnsupportedOperationException("use addSelection");
        }

        /**
         * Indexed insertion is blocked for the same reason.
         */
        @Override
        public void add(int index, Stencil element) {
            throw new UnsupportedOperationException("use addSelection");
        }

        /**
         * Makes s the only primary selection and turns off multiple mode. A regular stencil
         * replaces all handles with its own live ones. A ControlPoint keeps the existing list, so
         * the stencil's other handles stay visible while one handle is dragged, and its own points
         * are appended. A PositionStencil also pulls in its routes from the frame, which get gray
         * markers only.
         */
        public void setSelection(Stencil s) {
            // A null argument leaves the selection untouched; callers that want to deselect use
            // clear().
            if (s == null) {
                return;
            }
            super.clear();
            setMultipleSelection(false);
            super.add(s);
            if (!(s instanceof ControlPoint)) {
                controlPoints.clear();
            }
            for (ControlPoint cp : s.getControlPoints(getFrame().getCourt().getOrientation())) {
                controlPoints.add(cp);
            }
            // Because of this, moving a selected position also moves its arrows, since every move
            // acts on the whole set.
            if (s instanceof PositionStencil) {
                List<Stencil> closestArrows = ((PositionStencil) s).getRoutes(getFrame());
                for (Stencil arrow : closestArrows) {
                    super.add(arrow);
                    addMultipleSelectionPoints(arrow);
                }
            }
        }

        /**
         * Toggles s in a multiple selection. On the first switch from single to multiple, the live
         * handles are replaced by gray markers for every existing entry. Example: with one route
         * selected, shift-clicking a position gives [route, position, its other routes], each with
         * gray markers.
         */
        public void addSelection(Stencil s) {
            if (s == null) {
                return;
            }
            // yard lines can't be selected
            if (s instanceof YardLineStencil) {
                return;
            }
            if (!isMultipleSelection()) {
                controlPoints.clear();
                for (Stencil c : this) {
                    addMultipleSelectionPoints(c);
                }
            }
            setMultipleSelection(true);
            // Adding an entry that is already selected deselects it. Routes that came in with a
            // position stay selected. Markers are not tracked per stencil, so they are all rebuilt
            // from the remaining entries.
            if (contains(s)) {
                remove(s);
                // rebuild control points
                controlPoints.clear();
                for (Stencil c : this) {
                    addMultipleSelectionPoints(c);
                }
            } else {
                super.add(s);
                addMultipleSelectionPoints(s);
                if (s instanceof PositionStencil) {
                    List<Stencil> closestArrows = ((PositionStencil) s).getRoutes(getFrame());
                    for (Stencil arrow : closestArrows) {
                        if (!contains(arrow)) {
                            super.add(arrow);
                            addMultipleSelectionPoints(arrow);
                        }
                    }
                }
            }
        }

        /**
         * Copies another editor's entries and multiple flag into this one when stencils are
         * dropped here. ArrayList.addAll does not go through the blocked add overrides. Control
         * points are regenerated for this editor's frame orientation.
         */
        public void setSelection(SelectionSet set) {
            super.clear();
            addAll(set);
            multipleSelection = set.multipleSelection;
            rebuildControlPoints();
        }

        /**
         * Selects every stencil in the frame except yard lines as a multiple selection; this backs
         * the Ctrl+A shortcut.
         */
        public void setSelection(Frame set) {
            super.clear();
            for (Stencil s : set) {
                if (!(s instanceof YardLineStencil)) {
                    super.add(s);
                }
            }
            multipleSelection = true;
            rebuildControlPoints();
        }

        /**
         * Adds light gray markers at each of s's control points. They are anonymous ControlPoint
         * subclasses whose move does nothing, so even if one is hit and selected, dragging it
         * cannot reshape the stencil.
         */
        private void addMultipleSelectionPoints(Stencil s) {
            for (ControlPoint cp : s.getControlPoints(getFrame().getCourt().getOrientation())) {
                controlPoints.add(new ControlPoint(s, cp.getX(), cp.getY(), Color.lightGray, false, 2.0d) {
                    public void move(double dx, double dy, Rectangle2D bounds) {
                    }
                });
            }
        }

        /**
         * Draws each selected stencil in its own color, or black when it has none; paintDragImage
         * uses it for the stencils being dragged. Stroke and color are set before every stencil,
         * so whatever one render call leaves on the Graphics2D does not affect the next.
         */
        public void render(Graphics2D g, RenderProperties props) {
            for (Stencil s : this) {
                g.setStroke(props.stencilConfig.getDefaultStroke());
                g.setColor(s.getColor() != null ? s.getColor() : Color.black);
                s.render(g, props);
            }
        }

        public boolean isMultipleSelection() {
            return multipleSelection;
        }

        public void setMultipleSelection(boolean multipleSelection) {
            this.multipleSelection = multipleSelection;
        }

        /**
         * Regenerates controlPoints from the current entries after a move or an adopted selection.
         * In multiple mode every entry gets gray markers. In single mode the first entry gets its
         * real, draggable handles, and any following entries, such as a position's routes, get
         * gray markers.
         */
        public void rebuildControlPoints() {
            controlPoints.clear();
            if (isMultipleSelection()) {
                for (Stencil s : this) {
                    addMultipleSelectionPoints(s);
                }
            } else {
                for (int i = 0; i < size(); i++) {
                    Stencil s = get(i);
                    if (i == 0) {
                        // use real control points on the first item
                        for (ControlPoint cp : s.getControlPoints(getFrame().getCourt().getOrientation())) {
                            controlPoints.add(cp);
                        }
                    } else {
                        addMultipleSelectionPoints(s);
                    }
                }
            }
        }
    }

    /**
     * The constructor appends every new editor here, and this file adds only FrameEditors, which
     * the cast in focusGained relies on. The list serves as the drop-target set for drags and as
     * the set of editors cleared when another editor gains focus.
     */
    private static ArrayList<JComponent> instances = new ArrayList<JComponent>();

    public static ArrayList<JComponent> getInstances() {
        return instances;
    }

    /**
     * The editor that last gained focus or was passed to setCurrent. updateFrameEditorMode lets
     * only this editor hold a mode other than general.
     */
    private static FrameEditor currentFrameEditor = null;

    public static FrameEditor getCurrent() {
        return currentFrameEditor;
    }

    /**
     * Looks up the editor showing f in the current play editor. A NullPointerException anywhere in
     * that lookup, for example when no play editor is open, is swallowed and leaves the current
     * editor unchanged.
     */
    public static void setCurrent(Frame f) {
        try {
            setCurrent(FastDrawController.currentPlayEditor().getFrameEditor(f));
        } catch (NullPointerException e) {
            // ignore if play not found
        }
    }

    /**
     * Switching editors first drops the previous one back to general mode, because only the
     * current editor may keep a special mode. The new editor then gets the play component's
     * automatic mode for its frame (only when the editor actually changed), is scrolled into view,
     * and has its frame reported to the restore manager. Passing null clears the current editor
     * after demoting the old one.
     */
    public static void setCurrent(FrameEditor frameEditor) {
        FrameEditor prev = currentFrameEditor;
        if (prev != null && prev != frameEditor) {
            prev.updateFrameEditorMode(prev.playComponent.getMode(), PlayComponent.EditMode.GENERAL);
        }
        currentFrameEditor = frameEditor;
        if (frameEditor != null) {
            // currentFrameEditor is already set at this point, so a NullPointerException in these
            // steps leaves the editor current but possibly not scrolled or reported.
            try {
                PlayComponent pc = frameEditor.playComponent;
                if (prev != frameEditor) {
                    pc.autoModeForFrame(frameEditor.getFrame());
                }
                pc.scrollRectToVisible(frameEditor.getBounds());
                pc.getRestoreManager().frameSelected(frameEditor.getFrame());
            } catch (NullPointerException e) {
                // ignore if not found
            }
        }
    }

    /**
     * The one selection of this editor. It is final, so the listeners below always work on the
     * same instance.
     */
    private final SelectionSet selections = new SelectionSet();
    /**
     * Handles painted by renderOverlay and hit-tested by findControlPoint. SelectionSet fills it,
     * and drag code clears it so no stale handles show while stencils move.
     */
    private final ArrayList<ControlPoint> controlPoints = new ArrayList<ControlPoint>();
    /**
     * Lasso in frame coordinates. It is non-null only between a press on empty space and the
     * matching release.
     */
    private Rectangle2D.Double selectionRectangle = null;
    /**
     * True while this whole frame is dragged to reorder the play. paintDragImage then draws the
     * full frame, and isBeingDragged reports it.
     */
    private boolean draggingFrame = false;
    private PlayComponent playComponent;
    /**
     * Handler for fast motion mode. It supplies that mode's listeners, part of the overlay, and
     * the line type popup.
     */
    private FastMotionHandler fastMotion;

    public FrameEditor(PlayComponent parent) {
        this(null, parent);
    }

    /**
     * Order matters here. playComponent must be set before setFrame, which reads it for labels and
     * auto mode. The first updateFrameEditorMode call has a null old mode, so it does not touch
     * fastMotion, which is created afterwards. Single-frame views get border width 5 and
     * multi-frame views 22.
     */
    public FrameEditor(Frame f, PlayComponent parent) {
        playComponent = parent;
        setFrame(f);
        instances.add(this);
        setBorderWidth(parent.isSingleFrame() ? 5 : 22);
        updateFrameEditorMode(null, PlayComponent.EditMode.GENERAL);
        this.addFocusListener(focusAdapter);
        playComponent.addPropertyChangeListener("EditMode", modeChangeListener);
        fastMotion = new FastMotionHandler(this, playComponent.getPlayEditor().getFastMotionPanel());
    }

    /**
     * Rebinds the editor to another frame. Labels are refreshed, the old frame's selection and
     * handles are dropped, and if this editor is current and the frame really changed, the play
     * component picks the automatic mode for it. With null, labels are left alone and only the
     * selection is cleared.
     */
    public void setFrame(Frame frame) {
        Frame prev = getFrame();
        super.setFrame(frame);
        updateFrameLabels(frame);
        selections.clear();
        if (frame != null && prev != frame && FrameEditor.getCurrent() == this) {
            playComponent.autoModeForFrame(frame);
        }
    }

    /**
     * Single-frame views show no outer label; multi-frame views show the frame label at the top
     * left. The height is recomputed afterwards because the label text may have changed.
     */
    private void updateFrameLabels(Frame frame) {
        if (frame != null) {
            if (playComponent.isSingleFrame()) {
                setOuterBottomLeft(null, null, null, null);
            } else {
                setOuterTopLeft(frame.getLabel(), 8, null, null);
            }
            computeHeight();
        }
    }

    /**
     * Repaints this FrameEditor and the thumbnail view of its Play.
     */

    public void repaint() {
        // Skipped entirely while no frame is bound. The play's thumbnail is repainted too, so it
        // follows edits. The catch covers a frame with no play or thumbnail.
        if (getFrame() != null) {
            super.repaint();
            try {
                getFrame().getPlay().getThumbnail().repaint();
            } catch (NullPointerException e) {
                // we aren't in a Play
            }
        }
    }

    /**
     * The focus outline is drawn only for the current editor, and never in single-frame views.
     */
    protected boolean isFocusRectanglePainted() {
        return !playComponent.isSingleFrame() && getCurrent() == this;
    }

    /**
     * The frame drag handle exists only in multi-frame views.
     */
    protected boolean isDragHandlePainted() {
        return !playComponent.isSingleFrame();
    }

    protected boolean isBeingDragged() {
        return draggingFrame;
    }

    public PlayComponent getPlayComponent() {
        return playComponent;
    }

    /**
     * Single-frame views show no description, so the call is ignored there.
     */
    public void setAlternateDescription() {
        if (!playComponent.isSingleFrame()) {
            super.setAlternateDescription();
        }
    }

    /**
     * Single-frame views clear the bottom-left text instead of showing the frame description.
     */
    public void setDescription(Frame frame) {
        if (playComponent.isSingleFrame()) {
            super.setOuterBottomLeft(null, null, null, null);
        }
        else {
            super.setDescription(frame);
        }
    }

    /**
     * Select a Stencil (or possibly null) as the current selection.  The control points of
     * the Stencil are shown as handles.
     *
     * @param s the currently selected Stencil
     */

    public void setSelectedStencil(Stencil s) {
        if (s == null) {
            selections.clear();
        }
        else {
            selections.setSelection(s);
        }
        // Focus is requested so arrow keys and shortcuts reach this editor. Through focusGained
        // this also makes it the current editor.
        requestFocus();
        repaint();
    }

    /**
     * Add a Stencil to the selection.
     */

    public void addSelectedStencil(Stencil s) {
        if (s == null) {
            return;
        }
        // Adding a stencil that is already selected toggles it off; addSelection ignores yard
        // lines.
        selections.addSelection(s);
        requestFocus();
        repaint();
    }

    /**
     * Exposes SelectionSet.rebuildControlPoints to callers outside this class.
     */
    public void rebuildControlPoints() {
        selections.rebuildControlPoints();
    }

    public boolean isFocusable() {
        return true;
    }

    /**
     * Gaining focus makes this editor current and clears the selection of every other editor, so
     * only one frame shows selection handles at a time. The play component is repainted so the
     * other frames update. Losing focus does not change the current editor; it only repaints.
     */
    FocusAdapter focusAdapter = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent focusEvent) {
            FrameEditor prev = getCurrent();
            if (prev != FrameEditor.this) {
                setCurrent(FrameEditor.this);
                for (JComponent c : instances) {
                    if (c != FrameEditor.this) {
                        ((FrameEditor)c).selections.clear();
                        c.repaint();
                    }
                }
                playComponent.repaint();
            }
        }

        @Override
        public void focusLost(FocusEvent focusEvent) {
            FrameEditor.this.repaint();
        }
    };

    /**
     * Key handling for general and fast add modes. With Ctrl, Alt or Meta held, arrows nudge by
     * ten screen pixels and letters run select-all, undo, redo, copy, paste, cut and mode cycling.
     * Without a modifier, arrows nudge by one pixel and Backspace or Delete removes the selection.
     * Once a frame is bound, every key event is consumed, even when no case matches.
     */
    private KeyAdapter keyAdapter = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            if (getFrame() == null) {
                return;
            }
            if (e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DOWN:
                        move(0, 1, true);
                        break;
                    case KeyEvent.VK_UP:
                        move(0, -1, true);
                        break;
                    case KeyEvent.VK_RIGHT:
                        move(1, 0, true);
                        break;
                    case KeyEvent.VK_LEFT:
                        move(-1, 0, true);
                        break;
                    case KeyEvent.VK_A:
                        // Select-all skips yard lines and makes a multiple selection, so handles
                        // appear only as gray markers.
                        selections.setSelection(getFrame());
                        FrameEditor.this.repaint();
                        break;
                    case KeyEvent.VK_Z:
                        // Undo and redo work on the whole play through the play component's
                        // restore manager.
                        getRestoreManager().doUndo(getFrame().getPlay());
                        break;
                    case KeyEvent.VK_Y:
                        getRestoreManager().doRedo(getFrame().getPlay());
                        break;
                    case KeyEvent.VK_C:
                        // Copy and cut do nothing during a handle drag or with no selection,
                        // because getSelectedStencils returns an empty array then.
                        if (getSelectedStencils().length > 0) {
                            Clipboard.copy(getSelectedStencils());
                        }
                        break;
                    case KeyEvent.VK_V:
                        if (Clipboard.hasStencils()) {
                            Clipboard.pasteStencils(getFrame());
                            getFrame().getPlay().setModified();
                            FrameEditor.this.repaint();
                        }
                        break;
                    case KeyEvent.VK_X:
                        if (getSelectedStencils().length > 0) {
                            Clipboard.copy(getSelectedStencils());
                            // Cut copies first, then deletes through deleteSelectedStencils, which
                            // records the removal for undo.
                            FrameEditor.this.deleteSelectedStencils();
                        }
                        break;
                    case KeyEvent.VK_TAB:
                        // The key event is passed along so the play component can read its
                        // modifiers.
                        getPlayComponent().cycleMode(getFrame(), e);
                        break;
                }
            } else {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_BACK_SPACE:
                    case KeyEvent.VK_DELETE:
                        FrameEditor.this.deleteSelectedStencils();
                        break;
                    case KeyEvent.VK_DOWN:
                        move(0, 1, false);
                        break;
                    case KeyEvent.VK_UP:
                        move(0, -1, false);
                        break;
                    case KeyEvent.VK_RIGHT:
                        move(1, 0, false);
                        break;
                    case KeyEvent.VK_LEFT:
                        move(-1, 0, false);
                        break;
                }
            }
            e.consume();
        }

        // Converts a screen-pixel nudge into frame units by dividing by the scale, so a keypress
        // moves the same distance on screen at any zoom. Example: at scale 4 a plain arrow moves
        // 0.25 frame units and a modified arrow 2.5. The restore manager is told before the move,
        // and handles are rebuilt afterwards so they follow the stencils.
        private void move(double x, double y, boolean ctrl) {
            if (ctrl) {
                x *= (10.0/getScale());
                y *= (10.0/getScale());
            } else {
                x *= (1.0/getScale());
                y *= (1.0/getScale());
            }
            getRestoreManager().modifyingStencils(getFrame(), selections);
            selections.move(x, y, getFrame().getCourt().getStencilRectangle());
            selections.rebuildControlPoints();
            getFrame().getPlay().setModified();
            repaint();
        }
    };

    KeyListener getGeneralKeyListener() {
        return keyAdapter;
    }

    /**
     * Return the MouseAdapter that we use to allow the Play to be modified.
     */

    public MouseMultiAdapter getGeneralMouseAdapter() {
        return generalMouseAdapter;
    }

    public RestoreManager getRestoreManager() {
        return playComponent.getRestoreManager();
    }


    private DragAndDropAction dragAndDropAction = null;

    /**
     * Mouse handling for general mode. A press records the start point and picks a handle, a
     * stencil or empty space. A drag then grows a lasso, previews a handle or stencil move through
     * temporary translations, hands stencils to a cross-frame drag, or drags the whole frame. The
     * release commits the move. lastButtonPressed pairs each release with its press, so
     * mixed-button sequences are ignored.
     */
    MouseMultiAdapter generalMouseAdapter = new MouseMultiAdapter() {
        // separate points for mouse (screen) and frame coordinates
        Point2D.Double mousePoint = new Point2D.Double();
        // Press position in frame coordinates; every drag offset is measured from it.
        Point2D.Double framePoint = new Point2D.Double();
        Point2D.Double mouseDragPoint = new Point2D.Double();
        // Current drag position in frame coordinates. Its value 0,0 also tells mouseReleased that
        // no drag happened, so it is reset after each commit.
        Point2D.Double frameDragPoint = new Point2D.Double();
        Rectangle2D.Double mouseRect = new Rectangle2D.Double();
        Rectangle2D.Double frameRect = new Rectangle2D.Double();
        // Restore-manager mark taken at the start of a stencil drag. The final move, or the
        // removal and re-add of a cross-frame drop, is rolled back to it as one undo step.
        RestoreManager.Mark dragUndoMark = null;
        // -1 while no button is held.
        int lastButtonPressed = -1;

        // Double-click edits. On a selected stencil it records the stencil for undo and starts the
        // stencil's own edit mode. With nothing selected in a multi-frame view, a click below the
        // court opens the description editor and a click in the strip above the court opens the
        // label dialog.
        public void mouseClicked(MouseEvent e) {
            if (getFrame() == null) {
                return;
            }
            if (e.getClickCount() == 2) {
                Stencil selectedStencil = getSelectedStencil();
                if (selectedStencil != null) {
                    getRestoreManager().modifyingStencils(getFrame(), Arrays.asList(selectedStencil));
                    selectedStencil.startEditMode(FrameEditor.this, e.getX(), e.getY());
                } else if (!playComponent.isSingleFrame()) {
                    // mousePoint holds the press location, since mousePressed runs before the
                    // click. The threshold in pixels is court length times scale, plus negative
                    // space, plus border. Example: length 100, scale 2, negative space 20, border
                    // 22 gives (100 + 20/2) * 2 + 22 = 242.
                    if (mousePoint.getY() > (getFrame().getCourt().getLength()+ getNegativeSpaceUsed()/getScale()) * getScale() + getBorderWidth()) {
                        FrameDescriptionEditor fde = new FrameDescriptionEditor();
                        fde.setText(getFrame().getDescription());
                        fde.setVisible(true);
                        if (fde.isOk()) {
                            getRestoreManager().modifyingFrame(getFrame());
                            getFrame().setDescription(fde.getText());
                            getFrame().getPlay().setModified();
                            setDescription(getFrame());
                            invalidate();
                            // These calls lay out the play component and play editor again, so the
                            // new description's size takes effect.
                            FastDrawController.currentPlayEditor().getPlayComponent().validate();
                            FastDrawController.currentPlayEditor().validate();
                            FastDrawController.currentPlayEditor().getPlayComponent().repaint();
                        }
                    } else if (mousePoint.getY() < getNegativeSpaceUsed() + getBorderWidth() && mousePoint.getY() >= getBorderWidth()) {
                        Object result = JOptionPane.showInputDialog(FrameEditor.this, resourceBundle.getString("edit.frame.label.clear.to.restore.default"), resourceBundle.getString("frame.label"), JOptionPane.PLAIN_MESSAGE, null, null, getFrame().getLabel());
                        // A cancelled dialog returns null and an unchanged label is ignored. Any
                        // other string, including an empty one, goes to setCustomLabel.
                        if (result != null && result instanceof String && !result.equals(getFrame().getLabel())) {
                            getRestoreManager().modifyingFrame(getFrame());
                            getFrame().setCustomLabel((String)result);
                            getFrame().getPlay().setModified();
                            updateFrameLabels(getFrame());
                            invalidate();
                            FastDrawController.currentPlayEditor().getPlayComponent().validate();
                            FastDrawController.currentPlayEditor().validate();
                            FastDrawController.currentPlayEditor().getPlayComponent().repaint();
                        }
                    }
                }
            }
        }

        // A press of another button while one is held is ignored. A repeated press of the same
        // button whose release was never seen is first completed through mouseReleased. A left
        // press also cancels any running drag-and-drop or rubber-stamp action. Exceptions go to
        // UnhandledExceptionHandler, so a failed hit test does not leave the listener throwing.
        public void mousePressed(MouseEvent e) {
            if (getFrame() == null) {
                return;
            }
            if (lastButtonPressed != -1) {
                if (lastButtonPressed != e.getButton()) {
                    return;
                }
                mouseReleased(e);
            }
            if (dragAndDropAction != null && e.getButton() == MouseEvent.BUTTON1) {
                dragAndDropAction.cancel();
                dragAndDropAction = null;
            }
            lastButtonPressed = e.getButton();
            selectionRectangle = null;
            try {
                // determine if a control point was selected.
                // Control points are in local coordinates and must be transformed
                mousePoint.setLocation(e.getX(), e.getY());
                inverseTransform(mousePoint, framePoint);

                // check if control point clicked
                getMouseRect(framePoint, mouseRect);
                // Handles are hit-tested only for a single selection. In a multiple selection the
                // gray markers cannot be grabbed, and the click falls through to stencil hit
                // testing.
                if (!selections.isMultipleSelection()) {
                    ControlPoint cp = findControlPoint(mouseRect);
                    if (cp != null) {
                        // The ControlPoint itself becomes the selection. setSelection keeps the
                        // stencil's other handles listed for ControlPoints.
                        setSelectedStencil(cp);
                        return;
                    }
                }

                // no control point selected, determine if something is underneath
                Stencil clickedStencil = getFrame().getStencilAt(mouseRect);
                if (clickedStencil == null) {
                    //  nothing clicked, clear selection and start selection rectangle
                    selections.clear();
                    // The lasso starts as a zero-size rectangle at the press point, and
                    // mouseDragged grows it.
                    selectionRectangle = new Rectangle2D.Double(framePoint.x, framePoint.y, 0, 0);
                    requestFocus();
                    FrameEditor.this.repaint();
                } else if (selections.isMultipleSelection() && selections.contains(clickedStencil)) {
                    // clicked on a stencil of the current multiple selection; keep the selection as it is
                } else if (!selections.isEmpty() && (e.isControlDown() || e.isShiftDown())) {
                    // something clicked, add it to the selection
                    addSelectedStencil(clickedStencil);
                } else {
                    // single selection
                    setSelectedStencil(clickedStencil);
                }
            } catch (Exception exc) {
                UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
                uh.uncaughtException(exc);
            }
            // The button state is reset before the menu opens, because the release may go to the
            // menu. A stale value would make the next press of another button be ignored.
            if (e.isPopupTrigger()) {
                lastButtonPressed = -1;
                new FrameEditorPopupMenu(FrameEditor.this).show(FrameEditor.this, e.getX(), e.getY());
            }
        }

        // Only the release of the recorded button is handled. Ending a lasso turns the gathered
        // stencils into a multiple selection, or leaves nothing selected. Otherwise a left release
        // commits the drag. A handle drag applies its final offset and reselects the owning
        // stencil. A stencil drag moves the selection by the press-to-release offset as one
        // undoable step.
        public void mouseReleased(MouseEvent e) {
            if (getFrame() == null) {
                return;
            }
            if (lastButtonPressed != e.getButton()) {
                return;
            }
            lastButtonPressed = -1;
            if (selectionRectangle != null) {
                selections.setMultipleSelection(!selections.isEmpty());
                selectionRectangle = null;
                repaint();
            } else if (e.getButton() == MouseEvent.BUTTON1) {
                // With no selection, or with frameDragPoint still at 0,0 because nothing was
                // dragged since the last commit, this was a plain click and there is nothing to
                // commit.
                if (selections.getSelection() == null || (frameDragPoint.getX() == 0 && frameDragPoint.getY() == 0)) {
                    return;
                }

                // a running drag and drop action handles the release itself
                if (dragAndDropAction != null) {
                    return;
                }

                // transform mouse point to local coordinates
                try {
                    mouseDragPoint.setLocation(e.getX(), e.getY());
                    inverseTransform(mouseDragPoint, frameDragPoint);

                    double tx = frameDragPoint.getX() - framePoint.getX();
                    double ty = frameDragPoint.getY() - framePoint.getY();

                    // The ControlPoint receives the final offset through setTemporaryTranslation.
                    // Its stencil is then reselected so its handles are regenerated; the undo
                    // record was made in mouseDragged.
                    if (selections.isControlPoint()) {
                        // ignore control points released outside the visible court
                        if (!getFrame().getCourt().getVisibleRectangle().contains(frameDragPoint)) {
                            return;
                        }
                        Stencil stencil = ((ControlPoint) selections.getSelection()).getStencil();
                        selections.setTemporaryTranslation(tx, ty);
                        setSelectedStencil(stencil);
                    } else {
                        // A zero offset records nothing. Otherwise the old positions are recorded,
                        // the offset is committed, the preview offset is reset to zero, and every
                        // action since dragUndoMark is rolled into one undo entry.
                        if (tx != 0 || ty != 0) {
                            getRestoreManager().modifyingStencils(getFrame(), selections);
                            selections.move(tx, ty, getFrame().getCourt().getStencilRectangle());
                            selections.setTemporaryTranslation(0, 0);
                            selections.rebuildControlPoints();
                            if (dragUndoMark != null) {
                                getRestoreManager().rollupActions(getFrame().getPlay(), dragUndoMark);
                            }
                        }
                        dragUndoMark = null;
                    }
                    // Reset so the next plain click is seen as no drag.
                    frameDragPoint.setLocation(0, 0);

                    getFrame().getPlay().setModified();
                    // repaint play library
                    if (FastDrawController.currentPlayLibrary() != null) {
                        FastDrawController.currentPlayLibrary().repaint();
                    }
                    FrameEditor.this.repaint();
                } catch (Exception exc) {
                    UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
                    uh.uncaughtException(exc);
                }
            }
            // Covers platforms that raise the popup on release rather than on press.
            if (e.isPopupTrigger()) {
                new FrameEditorPopupMenu(FrameEditor.this).show(FrameEditor.this, e.getX(), e.getY());
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        // Only left drags are handled, and not while a drag-and-drop action runs. A drag over the
        // frame's drag handle, with no handle selected, starts a frame drag instead. All other
        // offsets are measured from the press point in frame coordinates.
        public void mouseDragged(MouseEvent e) {
            if (getFrame() == null) {
                return;
            }
            if (dragAndDropAction != null) {
                return;
            }

            // only respond to button1 drags
            if (lastButtonPressed != MouseEvent.BUTTON1) {
                return;
            }

            if (!selections.isControlPoint() && isPointInDragHandle(e.getPoint())) {
                dragFrame(e);
                return;
            }

            try {
                // transform mouse point to local coordinates
                mouseDragPoint.setLocation(e.getX(), e.getY());
                inverseTransform(mouseDragPoint, frameDragPoint);

                double tx = frameDragPoint.getX() - framePoint.getX();
                double ty = frameDragPoint.getY() - framePoint.getY();

                // Each motion event rebuilds the lasso selection from scratch. Only stencils whose
                // bounding rectangle lies wholly inside the lasso are added, through addSelection,
                // so yard lines are skipped and positions bring their routes.
                if (selectionRectangle != null) {
                    selectionRectangle.setFrameFromDiagonal(framePoint.x, framePoint.y, frameDragPoint.x, frameDragPoint.y);
                    selections.clear();
                    selections.setMultipleSelection(true);
                    for (Stencil s : getFrame()) {
                        if (!selections.contains(s) && selectionRectangle.contains(s.getBoundingRectangle(getFrame().getCourt().getOrientation()))) {
                            selections.addSelection(s);
                        }
                    }
                } else if (selections.isControlPoint()) {
                    // keep the dragged control point inside the stencil rectangle
                    Rectangle2D.Double outer = getFrame().getCourt().getStencilRectangle();
                    // Clamping and then recomputing tx and ty keeps the preview inside the
                    // rectangle. Example: stencil rectangle x from 0 to 50, press at x 40, drag to
                    // x 70: frameDragPoint.x becomes 50 and tx is 10, not 30.
                    if (frameDragPoint.x < outer.x) frameDragPoint.x = outer.x;
                    if (frameDragPoint.x > outer.x + outer.width) frameDragPoint.x = outer.x + outer.width;
                    if (frameDragPoint.y < outer.y) frameDragPoint.y = outer.y;
                    if (frameDragPoint.y > outer.y + outer.height) frameDragPoint.y = outer.y + outer.height;
                    tx = frameDragPoint.getX() - framePoint.getX();
                    ty = frameDragPoint.getY() - framePoint.getY();
                    // controlPoints is cleared just below, so the restore manager is told only on
                    // the first motion event of a handle drag.
                    if (!controlPoints.isEmpty()) {
                        getRestoreManager().modifyingStencils(getFrame(), Arrays.asList(((ControlPoint) selections.getSelection()).getStencil()));
                    }
                    selections.setTemporaryTranslation(tx, ty);
                    controlPoints.clear();
                } else {
                    // The mark is taken once per stencil drag, on the first motion event.
                    if (dragUndoMark == null) {
                        dragUndoMark = getRestoreManager().mark(getFrame().getPlay());
                    }
                    // Only the primary entry's moved bounding box is tested. When it leaves the
                    // visible court, the stencils are lifted out for a cross-frame drag. The
                    // removal is recorded, the stencils are shifted by minus the press point so
                    // they sit relative to the grab point, and dragStencil takes over. The drop
                    // then offsets them by the drop point.
                    if (!getFrame().getCourt().getVisibleRectangle().contains(selections.getSelection().getTranslatedBoundingRectangle(getFrame().getCourt().getOrientation(), tx, ty))) {
                        getRestoreManager().removingStencils(getFrame(), selections);
                        selections.move(-framePoint.getX(), -framePoint.getY(), null);
                        selections.setTemporaryTranslation(0, 0);
                        for (Stencil s : selections) {
                            getFrame().remove(s);
                        }
                        dragStencil(e);
                    } else {
                        // Inside the court only the preview offset changes; mouseReleased commits
                        // it.
                        selections.setTemporaryTranslation(tx, ty);
                    }
                    // Handles stay hidden during the drag and are rebuilt on release.
                    controlPoints.clear();
                }
                FrameEditor.this.repaint();
            } catch (Exception exc) {
                UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
                uh.uncaughtException(exc);
            }
        }

        public void mouseMoved(MouseEvent e) {
            // A hand cursor marks the drag handle, under the same condition that starts a frame
            // drag in mouseDragged.
            if (!selections.isControlPoint() && isPointInDragHandle(e.getPoint())) {
                FrameEditor.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                FrameEditor.this.setCursor(Cursor.getDefaultCursor());
            }
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
        }

        // Starts a drag-and-drop of the lifted stencils across all editors. On a drop, the
        // target's inverse transform maps the drop point into that frame's coordinates. The
        // stencils are added to the target frame and recorded, then everything since dragUndoMark
        // is rolled into one step before the target adopts the selection. If the drag is
        // abandoned, the selection is cleared and the action released.
        public void dragStencil(MouseEvent dragEvent) {
            getFrame().getPlay().setModified();
            dragAndDropAction = new DragAndDropAction(FrameEditor.this, getInstances(), 1, dragEvent) {
                public void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    try {
                        mouseDragPoint.setLocation(dropX, dropY);
                        ((FrameEditor) dropTarget).inverseTransform(mouseDragPoint, frameDragPoint);
                        if (selections.getSelection() != null) {
                            selections.move(frameDragPoint.getX(), frameDragPoint.getY(), getFrame().getCourt().getStencilRectangle());
                            Frame targetFrame = ((FrameEditor) dropTarget).getFrame();
                            for (Stencil s : selections) {
                                targetFrame.add(s);
                            }
                            getRestoreManager().addedStencils(targetFrame, selections);
                            getRestoreManager().rollupActions(getFrame().getPlay(), dragUndoMark);
                            ((FrameEditor) dropTarget).setSelection(selections);
                        }
                        dragAndDropAction.dispose();
                        dragAndDropAction = null;
                        dragUndoMark = null;
                        dropTarget.requestFocus();
                    } catch (Exception e) {
                        new UnhandledExceptionHandler().uncaughtException(e);
                    }
                }

                public void dragAbandoned() {
                    setSelectedStencil(null);
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                }
            };
        }

        // Drags this whole frame to reorder it within its play. Dropping on another editor records
        // the play for undo, moves the frame, rebuilds the frame components and focuses the moved
        // frame's renderer. Dropping on itself only ends the drag. While dragging, the highlight
        // marks the same half of the target that the drop would use.
        public void dragFrame(MouseEvent dragEvent) {
            final Play play = getFrame().getPlay();
            play.setModified();
            draggingFrame = true;
            dragAndDropAction = new DragAndDropAction(FrameEditor.this, getInstances(), 1, dragEvent) {
                public void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    if (dropTarget != FrameEditor.this) {
                        getRestoreManager().modifyingPlay(play);
                        final Frame dropFrame = ((FrameEditor) dropTarget).getFrame();
                        // The left half inserts before the target frame and the right half after
                        // it. The index is read after removal. Example: frames [A,B,C], A dropped
                        // on the right half of C: removal gives [B,C], indexOf(C) is 1, and
                        // inserting at 2 gives [B,C,A].
                        if (dropX < dropTarget.getWidth()/2) {
                            play.remove(getFrame());
                            play.add(play.indexOf(dropFrame), getFrame());
                        } else {
                            play.remove(getFrame());
                            play.add(play.indexOf(dropFrame) + 1, getFrame());
                        }
                        FastDrawController.currentPlayEditor().getPlayComponent().updateFrameComponents();
                        FastDrawController.currentPlayEditor().getPlayComponent().getRendererFor(getFrame()).requestFocus();
                    }
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                    draggingFrame = false;
                    FastDrawController.currentPlayEditor().getPlayComponent().setDragHighlight(null, false);
                    FastDrawController.currentPlayEditor().getPlayComponent().repaint();
                }

                protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    FastDrawController.currentPlayEditor().getPlayComponent().setDragHighlight(dropTarget, dropX < dropTarget.getWidth()/2);
                    FastDrawController.currentPlayEditor().getPlayComponent().repaint();
                }

                protected void componentDraggedOffTarget() {
                    FastDrawController.currentPlayEditor().getPlayComponent().setDragHighlight(null, false);
                    FastDrawController.currentPlayEditor().getPlayComponent().repaint();
                }

                public void dragAbandoned() {
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                    draggingFrame = false;
                    FastDrawController.currentPlayEditor().getPlayComponent().setDragHighlight(null, false);
                    FastDrawController.currentPlayEditor().getPlayComponent().repaint();
                }
            };
            // Requests target notifications during the drag, which componentDragged and
            // componentDraggedOffTarget handle.
            dragAndDropAction.setNotifyDropTargetDuringDrag(true);
        }
    };

    /**
     * Return a small selection rectangle centered on the specified point.
     * Its size is fixed in screen pixels, so that it is reasonable at all scales.
     */

    public Rectangle2D getMouseRect(Point2D point, Rectangle2D rect) {
        if (rect == null) {
            rect = new Rectangle2D.Double();
        }
        double scale = getScale();
        // Example: at scale 3 the box is 2 frame units wide, 1 unit either side of the point,
        // which is 6 pixels on screen. A null rect yields a new rectangle; otherwise the given one
        // is filled in and returned.
        double box = 6 / (scale);
        rect.setRect(point.getX() - box / 2, point.getY() - box / 2, box, box);
        return rect;
    }

    /**
     * Find a control point that intersects the supplied rectangle
     */

    public ControlPoint findControlPoint(Rectangle2D rect) {
        for (ControlPoint cp : controlPoints) {
            if (cp.intersects(rect, getFrame().getCourt().getOrientation())) {
                return cp;
            }
        }
        return null;
    }

    /**
     * Follows the play component's EditMode property, so every editor swaps its listeners when the
     * mode changes.
     */
    private PropertyChangeListener modeChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            updateFrameEditorMode((PlayComponent.EditMode)evt.getOldValue(), (PlayComponent.EditMode)evt.getNewValue());
        }
    };

    /**
     * The listeners installed for the current mode are remembered so the next mode switch removes
     * exactly these.
     */
    private MouseListener currentMouseListener;

    private MouseMotionListener currentMouseMotionListener;

    private KeyListener currentKeyListener;

    /**
     * Swaps the installed listeners for a new edit mode. The old mode's pending work is cancelled,
     * the previous listeners are removed, and any editor other than the current one is forced to
     * general mode. Fast add installs only the key adapter, with no mouse listeners, and AWT
     * ignores the null listeners added then. Fast motion installs the handler's three listeners.
     */
    private void updateFrameEditorMode(PlayComponent.EditMode oldMode, PlayComponent.EditMode mode) {
        if (mode == oldMode)  {
            return;
        }
        // A non-general mode requires the play editor's advanced modes, and a missing play
        // component or play editor is rejected too.
        if (playComponent == null || playComponent.getPlayEditor() == null || (!playComponent.getPlayEditor().isAdvancedEditModes() && mode != PlayComponent.EditMode.GENERAL )) {
            throw new IllegalStateException("FrameEditor is in an unstable state; Play Editor must be rebuilt");
        }
        if (oldMode != null && playComponent.getPlayEditor().isAdvancedEditModes()) {
            switch (oldMode) {
                case FAST_ADD:
                    playComponent.getPlayEditor().getFastAddComponent().cancel();
                    break;
                case FAST_MOTION:
                    fastMotion.cancel();
                    break;
            }
        }
        if (currentMouseListener != null) {
            removeMouseListener(currentMouseListener);
        }
        if (currentMouseMotionListener != null) {
            removeMouseMotionListener(currentMouseMotionListener);
        }
        if (currentKeyListener != null) {
            removeKeyListener(currentKeyListener);
        }
        if (this != getCurrent()) {
            mode = PlayComponent.EditMode.GENERAL;
        }
        switch (mode) {
            case FAST_ADD:
                currentMouseListener = null;
                currentMouseMotionListener = null;
                currentKeyListener = keyAdapter;
                break;
            case FAST_MOTION:
                currentMouseListener = fastMotion.getMouseListener();
                currentMouseMotionListener = fastMotion.getMouseMotionListener();
                currentKeyListener = fastMotion.getKeyListener();
                break;
            case GENERAL:
                currentMouseListener = generalMouseAdapter;
                currentMouseMotionListener = generalMouseAdapter;
                currentKeyListener = keyAdapter;
                break;
        }
        addMouseListener(currentMouseListener);
        addMouseMotionListener(currentMouseMotionListener);
        addKeyListener(currentKeyListener);
    }

    //------- RubberStampTarget implementation -----------------------

    public void applyingRubberStamp(RubberStampAction action) {
        if (dragAndDropAction != null) {
            // in the middle of another dnd operation,
            // cancel it.
            dragAndDropAction.cancel();
            setSelectedStencil(null);
        }
        dragAndDropAction = action;
    }

    /**
     * Frees the slot without cancelling, because the stamp has already finished.
     */
    public void stampingCompleted() {
        // dnd operation has completed
        dragAndDropAction = null;
    }

    //----------------------------------------------------------------

    private void setSelection(SelectionSet selections) {
        this.selections.setSelection(selections);
    }

    /**
     * Records the whole frame for undo, then calls mirrorTopBottom on every stencil about the
     * sub-court's vertical center. The selection is dropped first so no handles stay at the old
     * positions.
     */
    public void mirrorVertical() {
        getRestoreManager().modifyingFrame(getFrame());
        setSelectedStencil(null);
        for (Stencil s : getFrame()) {
            s.mirrorTopBottom(getFrame().getCourt().getSubCourtRectangle().getCenterY(), getFrame().getCourt().getOrientation());
        }
        getFrame().getPlay().setModified();
        repaint();
    }

    /**
     * Same as mirrorVertical, but calls mirrorLeftRight about the sub-court's horizontal center.
     */
    public void mirrorHorizontal() {
        getRestoreManager().modifyingFrame(getFrame());
        setSelectedStencil(null);
        for (Stencil s : getFrame()) {
            s.mirrorLeftRight(getFrame().getCourt().getSubCourtRectangle().getCenterX(), getFrame().getCourt().getOrientation());
        }
        getFrame().getPlay().setModified();
        repaint();
    }

    /**
     * During a handle drag, the owning stencil is returned instead of the ControlPoint; otherwise
     * the first entry, or null.
     */
    public Stencil getSelectedStencil() {
        if (selections.isControlPoint()) {
            return ((ControlPoint) selections.getSelection()).getStencil();
        } else {
            return selections.getSelection();
        }
    }

    /**
     * Empty during a handle drag, so copy, cut and other callers never receive a ControlPoint.
     */
    public Stencil[] getSelectedStencils() {
        if (selections.isControlPoint() || selections.isEmpty()) {
            return new Stencil[0];
        } else {
            return selections.toArray(new Stencil[selections.size()]);
        }
    }

    /**
     * Records the selected entries for undo, removes each one from the frame, clears the selection
     * and repaints the thumbnail. Returns false, doing nothing, when the selection is empty.
     */
    public boolean deleteSelectedStencils() {
        if (!selections.isEmpty()) {
            getRestoreManager().removingStencils(getFrame(), selections);
            for (Stencil s : selections) {
                getFrame().remove(s);
            }
            setSelectedStencil(null);
            getFrame().getPlay().setModified();
            getFrame().getPlay().getThumbnail().repaint();
            return true;
        }
        return false;
    }

    public void showLineTypePopup(RouteStencil stencil) {
        fastMotion.showLineTypePopup(stencil);
    }

    /**
     * Replaces each selected route with a copy of the new type; when copyWithNewRouteType returns
     * null, that route stays as it is. Non-route entries and routes that were not replaced drop
     * out of the selection. Two or more replacements give a multiple selection; exactly one gives
     * a single selection with live handles. Returns whether anything was replaced.
     */
    public boolean changeSelectedStencilsRouteType(RouteStencil.RouteType newRouteType) {
        boolean result = false;
        ArrayList<RouteStencil> newStencils = new ArrayList<RouteStencil>();
        for (Stencil stencil : selections) {
            if (stencil instanceof RouteStencil) {
                RouteStencil newStencil = ((RouteStencil)stencil).copyWithNewRouteType(newRouteType);
                if (newStencil != null) {
                    getFrame().remove(stencil);
                    getFrame().add(newStencil);
                    newStencils.add(newStencil);
                    result = true;
                }
            }
        }
        if (result) {
            getFrame().getPlay().setModified();
            selections.clear();
            if (newStencils.size() > 1) {
                for (RouteStencil s : newStencils) {
                    selections.addSelection(s);
                }
            } else {
                selections.setSelection(newStencils.get(0));
            }
            repaint();
        }
        return result;
    }

    /**
     * Dotted stroke for the lasso. renderOverlay rebuilds it whenever the scale changes, so its
     * width of 1/scale frame units stays one screen pixel.
     */
    private static BasicStroke lassoStroke = new BasicStroke(ConversionToFeet.in(2.0f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1.0f, new float[] { 0.2f, 1.7f }, 0f);

    /**
     * Paints the handles, the lasso and fast motion's overlay on top of the frame, in that order.
     * The lasso is white on a filled background and black otherwise.
     */
    public void renderOverlay(Graphics2D g2d, RenderProperties props) {
        for (ControlPoint cp : controlPoints) {
            cp.render(g2d, props);
        }
        if (selectionRectangle != null) {
            g2d.setColor(props.fillColorBackground ? Color.white : Color.black);
            if (lassoStroke.getLineWidth() != (float)(1/props.scale)) {
                lassoStroke = new BasicStroke((float)(1/props.scale), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1.0f, new float[] { 0.2f, 1.7f }, 0f);
            }
            g2d.setStroke(lassoStroke);
            g2d.draw(selectionRectangle);
        }
        if (fastMotion != null) {
            fastMotion.paintOverlay(g2d, props);
        }
    }

    /**
     * A frame drag paints the whole frame. A stencil drag paints only the selection, scaled and,
     * for horizontal courts, turned a quarter turn, then restores the original transform. The
     * stencils were shifted relative to the grab point in mouseDragged, so they are drawn relative
     * to the image origin.
     */
    public void paintDragImage(Graphics2D g) {
        if (draggingFrame) {
            render(g, FastDrawController.currentPlayEditor().renderProps);
        }
        else {
            double scale = getScale();
            AffineTransform tr = g.getTransform();
            g.scale(scale, scale);
            if (selections.getSelection() != null) {
                try {
                    if (getFrame().getCourt().getOrientation() == Court.Orientation.Horizontal) {
                        g.rotate(-Math.PI / 2);
                    }
                } catch (Exception e) {
                    // ignore
                }
                selections.render(g, FastDrawController.currentPlayEditor().renderProps);
            }
            g.setTransform(tr);
        }
    }

    /**
     * The drag image is as large as this editor.
     */
    public Dimension getDragImageSize() {
        return getSize();
    }
}

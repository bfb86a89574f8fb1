package com.wellarel.fastdraw;

import static com.wellarel.fastdraw.FastDrawWindowTest.find;
import static com.wellarel.fastdraw.FastDrawWindowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.PlayComponent;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Behind the licence check: the test gives the License object an ADVANCED basketball licence in memory (FastAdd),
 * then FastDrawGUI.main builds the window (run under xvfb-run; one JVM per test class).
 */
public class FastAddStampTest {
    static FastDrawGUI gui;
    static FrameEditor court;

    @BeforeClass
    public static void start() throws Exception {
        FastDrawWindowTest.launch(Sport.BASKETBALL, "ADVANCED", FastDrawWindowTest.FOREVER);
        gui = FastDrawWindowTest.firstPlayThenWindow();
        TestUI.answer(UIManager.getString("OptionPane.okButtonText")); // first time using FastDraw
        SwingUtilities.invokeAndWait(() -> gui.getPlayLibrary().setSelectedPlay(FastDrawWindowTest.play("Play 1")));
        court = waitFor(() -> (FrameEditor) find(gui, FrameEditor.class, "FrameEditor"));
    }

    @After
    public void endFastAdd() throws Exception {
        // Each test switches FastAdd on, so the shared window goes back to general mode after
        // every test.
        SwingUtilities.invokeAndWait(() -> court.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL));
    }

    @Test
    public void stampingClickOnTheDragWindowStampsAPlayer() throws Exception {
        Point at = fastAddOnTheCourt();
        Window drag = dragWindowOver(at);
        int players = court.getFrame().size();
        // The press goes to the drag window, not the court, as a real click does while that window
        // sits under the pointer.
        press(drag, windowPoint(drag, at), at);
        assertEquals(players + 1, court.getFrame().size());
    }

    @Test
    public void stampingPressAfterTheDragWindowMovedOnStampsAtItsScreenPoint() throws Exception {
        Window drag = dragWindowOver(fastAddOnTheCourt());
        // a quick click: the press is taken on the window where it was, but reaches it after the move has moved it on
        Point to = new Point(drag.getX() + drag.getWidth() / 2 + 30, drag.getY() + drag.getHeight() / 2 + 20);
        // The window point is taken before the move. The press then carries the old window
        // coordinates with the new screen point.
        Point onWindow = windowPoint(drag, to);
        moveTo(to);
        press(drag, onWindow, to);
        // The expected spot is the screen point converted into court coordinates, then through the
        // court's inverse transform, on the event thread.
        Point2D expected = new Point2D.Double();
        SwingUtilities.invokeAndWait(() -> {
            Point p = new Point(to);
            SwingUtilities.convertPointFromScreen(p, court);
            try {
                court.inverseTransform(new Point2D.Double(p.x, p.y), expected);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The newest item is last in the frame. It must lie at the screen point, not at the point
        // the window coordinates would give after the move.
        assertEquals(expected, court.getFrame().get(court.getFrame().size() - 1).getStart());
    }

    @Test
    public void stampingPressOverTheCourtsClippedPartStampsNothing() throws Exception {
        PlayComponent play = court.getPlayComponent();
        int zoom = play.getZoom();
        // At 400% the court is larger than its view, so a vertical scroll bar covers part of it.
        SwingUtilities.invokeAndWait(() -> play.setZoom(400));
        try {
            JScrollBar bar = ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, court)).getVerticalScrollBar();
            Point at = waitFor(() -> bar.isShowing() ? new Point(bar.getWidth() / 2, bar.getHeight() / 2) : null);
            SwingUtilities.convertPointToScreen(at, bar);
            Point onCourt = windowPoint(court, at);
            // Precondition: the point is inside the court's bounds but outside its visible part.
            assertTrue(court.contains(onCourt) && !court.getVisibleRect().contains(onCourt));
            SwingUtilities.invokeAndWait(() -> play.setMode(PlayComponent.EditMode.FAST_ADD));
            moveTo(at);
            Window drag = dragWindowOver(at);
            int players = court.getFrame().size();
            press(drag, windowPoint(drag, at), at);
            assertEquals(players, court.getFrame().size());
        } finally {
            // Zoom is put back even on failure, so the other tests start at the same zoom.
            SwingUtilities.invokeAndWait(() -> play.setZoom(zoom));
        }
    }

    /** FastAdd on, and the pointer moved onto the middle of the court; returns that screen point. */
    static Point fastAddOnTheCourt() throws Exception {
        SwingUtilities.invokeAndWait(() -> court.getPlayComponent().setMode(PlayComponent.EditMode.FAST_ADD));
        Point at = new Point(court.getWidth() / 2, court.getHeight() / 2);
        SwingUtilities.convertPointToScreen(at, court);
        moveTo(at);
        return at;
    }

    /** The pointer moves to the screen point over the stamping glass pane; the drag window follows it. */
    static void moveTo(Point at) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component glass = gui.getRootPane().getGlassPane();
            Point p = new Point(at);
            SwingUtilities.convertPointFromScreen(p, glass);
            // Sent to the glass pane at the screen point converted into its coordinates, with no
            // modifiers and a click count of 0.
            glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false));
        });
    }

    /** The drag window under the screen point, so a click there lands on that window. */
    static Window dragWindowOver(Point at) throws Exception {
        // Waits, because the drag window may show only after the move has been handled.
        return waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JWindow && w.isShowing() && w.getBounds().contains(at))
                    return w;
            return null;
        });
    }

    static Point windowPoint(Component drag, Point screen) {
        Point p = new Point(screen);
        SwingUtilities.convertPointFromScreen(p, drag);
        return p;
    }

    /** A left press on the drag window at the point in it, taken at the screen point. */
    static void press(Window drag, Point onWindow, Point screen) throws Exception {
        // Carries both the point in the window and the screen point, which can differ once the
        // window has moved on.
        SwingUtilities.invokeAndWait(() -> drag.dispatchEvent(new MouseEvent(drag, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, onWindow.x, onWindow.y, screen.x, screen.y, 1, false, MouseEvent.BUTTON1)));
    }
}

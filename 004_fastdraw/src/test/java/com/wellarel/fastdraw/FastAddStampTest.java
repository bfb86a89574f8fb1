package com.wellarel.fastdraw;

import static com.wellarel.fastdraw.FastDrawWindowTest.find;
import static com.wellarel.fastdraw.FastDrawWindowTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.PlayComponent;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Behind the licence check: the test gives the License object an ADVANCED basketball licence in memory (FastAdd),
 * then FastDrawGUI.main builds the window (run under xvfb-run; one JVM per test class).
 */
public class FastAddStampTest {

    @Test
    public void stampingClickOnTheDragWindowStampsAPlayer() throws Exception {
        FastDrawWindowTest.launch(Sport.BASKETBALL, "ADVANCED", FastDrawWindowTest.FOREVER);
        FastDrawGUI gui = FastDrawWindowTest.firstPlayThenWindow();
        TestUI.answer(UIManager.getString("OptionPane.okButtonText")); // first time using FastDraw
        SwingUtilities.invokeAndWait(() -> gui.getPlayLibrary().setSelectedPlay(FastDrawWindowTest.play("Play 1")));
        FrameEditor court = waitFor(() -> (FrameEditor) find(gui, FrameEditor.class, "FrameEditor"));
        SwingUtilities.invokeAndWait(() -> court.getPlayComponent().setMode(PlayComponent.EditMode.FAST_ADD));

        // the pointer moves onto the court; the drag window follows it, so the click lands on that window
        Point at = new Point(court.getWidth() / 2, court.getHeight() / 2);
        SwingUtilities.convertPointToScreen(at, court);
        SwingUtilities.invokeAndWait(() -> {
            Component glass = gui.getRootPane().getGlassPane();
            Point p = new Point(at);
            SwingUtilities.convertPointFromScreen(p, glass);
            glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false));
        });
        Window drag = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JWindow && w.isShowing() && w.getBounds().contains(at))
                    return w;
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            Point p = new Point(at);
            SwingUtilities.convertPointFromScreen(p, drag);
            drag.dispatchEvent(new MouseEvent(drag, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                    p.x, p.y, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(1, court.getFrame().size());
        SwingUtilities.invokeAndWait(() -> court.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL));
    }
}

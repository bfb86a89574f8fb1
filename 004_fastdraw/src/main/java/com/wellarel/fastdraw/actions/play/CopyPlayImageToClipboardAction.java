/*
 * Lays the drawn frames of a play side by side in one off-screen image and copies it to the
 * clipboard. A first pass sizes every frame that will be drawn, sums the widths and keeps the
 * largest positive and negative space. A second pass repeats the same skipping and sizing, renders
 * each frame and moves right after each one. Both passes must treat frames the same way, or the
 * image size will not match what is drawn. Titles carry a position suffix when the play uses more
 * than one frame.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameRenderer;
import com.wellarel.fastdraw.drawing.Play;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.util.ResourceBundle;

public class CopyPlayImageToClipboardAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
    /**
     * Default column width when no width is given; FRAME_SPACING pixels follow every frame,
     * including the last one.
     */
    public static final int FRAME_WIDTH = 850;
    public static final int FRAME_SPACING = 10;

    /**
     * Width each frame is laid out to; the same value moves the graphics origin between frames.
     */
    private int desiredWidth;
    private RenderProperties renderProperties;
    Play play;

    public CopyPlayImageToClipboardAction(Play play, RenderProperties renderProperties) {
        this.play = play;
        this.desiredWidth = FRAME_WIDTH;
        this.renderProperties = renderProperties;
    }

    public CopyPlayImageToClipboardAction(Play play, int desiredWidth, RenderProperties renderProperties) {
        this.play = play;
        this.desiredWidth = desiredWidth;
        this.renderProperties = renderProperties;
    }

    protected void doAction() {
        FrameRenderer frameRenderer = new FrameRenderer();
        RenderProperties renderProps = renderProperties;
        if (renderProps == null) {
            renderProps = new RenderProperties();
        }
        int width = 0;
        float pos = 0;
        float neg = 0;
        // usedCount comes from the play and picks the title format; count is the one-based number
        // of the frame being laid out.
        int usedCount = play.getUsedFrameCount();
        int count = 0;
        for (int i = 0; i < play.size(); i++) {
            Frame frame = play.get(i);
            // the first frame is always drawn, later empty frames are skipped
            if ((i > 0) && (frame.isEmpty())) {
                continue;
            }
            count++;
            frameRenderer.setFrame(frame);
            // With one used frame the title is just the play name; otherwise the bundle's format
            // gets the name, the position and the total, for example 2 and 3.
            if (usedCount == 1) {
                frameRenderer.setTitle(play.getName());
            } else {
                frameRenderer.setTitle(String.format(resourceBundle.getString("s.d.of.d"), new Object[]{
                	play.getName(), Integer.valueOf(count), Integer.valueOf(usedCount)}));
            }
            frameRenderer.setTeamLabel(play);
            frameRenderer.setSize(desiredWidth, 1);
            frameRenderer.setPreferredWidth(desiredWidth);
            frameRenderer.setSize(frameRenderer.getPreferredSize());
            // Widths add up per frame, spacing included: three frames 850 wide give 3 * 860 = 2580
            // pixels.
            width += frameRenderer.getWidth() + FRAME_SPACING;
            // Maximums over all frames are kept so the largest space on each side fits, because
            // every frame shares one vertical offset.
            pos = Math.max(pos, frameRenderer.getPositiveSpaceUsed());
            neg = Math.max(neg, frameRenderer.getNegativeSpaceUsed());
        }
        // For pos 400.5 and neg 150.2 the height is (int) 552.7 = 552.
        int height = (int) (pos + neg + 2);
        Image imageBuffer = FastDrawController.getUI().getFrame().createImage(width, height);
        Graphics2D g = (Graphics2D) imageBuffer.getGraphics();
        g.setRenderingHints(Rendering.printingRenderingHints);
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.black);
        // The counter is reset so the second pass numbers its titles the same way as the first.
        count = 0;
        for (int i = 0; i < play.size(); i++) {
            Frame frame = play.get(i);
            if ((i > 0) && (frame.isEmpty())) {
                continue;
            }
            count++;
            frameRenderer.setFrame(frame);
            if (usedCount == 1) {
                frameRenderer.setTitle(play.getName());
            } else {
                frameRenderer.setTitle(String.format(resourceBundle.getString("s.d.of.d"), new Object[] {
                	play.getName(), Integer.valueOf(count), Integer.valueOf(usedCount)}));
            }
            frameRenderer.setTeamLabel(play);
            frameRenderer.setSize(desiredWidth, 1);
            frameRenderer.setPreferredWidth(desiredWidth);
            frameRenderer.setSize(frameRenderer.getPreferredSize());
            // The transform is saved and restored around render, so any change render makes to g
            // does not carry into the next frame's offset.
            AffineTransform t = g.getTransform();
            // Every frame gets the same shift of the largest negative space, so all frames line up
            // on one baseline.
            renderProps.yTranslation = neg;
            frameRenderer.render(g, renderProps);
            g.setTransform(t);
            // Each frame moves desiredWidth + FRAME_SPACING to the right, matching the width summed in the
            // first pass.
            g.translate(desiredWidth + FRAME_SPACING, 0);
        }
        g.dispose();
        GraphicsUtil.copyToClipboard(imageBuffer);
    }
}

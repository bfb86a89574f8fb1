/*
 * Renders one frame, titled with its play's name, into an off-screen image 850 pixels wide and
 * puts the image on the clipboard. The renderer is sized to the column width first, which fixes
 * its preferred size, and the positive and negative space it then reports sets the image height.
 * When no render properties are given, a new default instance is used.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

public class CopyFrameImageToClipboardAction extends Action {
    private Frame frame;
    private RenderProperties renderProperties;

    public CopyFrameImageToClipboardAction(Frame frame, RenderProperties renderProperties) {
        this.frame = frame;
        this.renderProperties = renderProperties;
    }

    protected void doAction() {
        int columnWidth = 850;
        FrameRenderer frameRenderer = new FrameRenderer();
        RenderProperties renderProps = renderProperties;
        if (renderProps == null) {
            renderProps = new RenderProperties();
        }
        frameRenderer.setFrame(frame);
        frameRenderer.setTitle(frame.getPlay().getName());
        frameRenderer.setTeamLabel(frame.getPlay());
        // The width is fixed first so that the preferred size read next belongs to an 850-wide
        // column.
        frameRenderer.setSize(columnWidth, 1);
        frameRenderer.setPreferredWidth(columnWidth);
        frameRenderer.setSize(frameRenderer.getPreferredSize());

        int width = frameRenderer.getWidth();
        float pos = frameRenderer.getPositiveSpaceUsed();
        float neg = frameRenderer.getNegativeSpaceUsed();

        // The height covers both space amounts plus 2 pixels: for 300.4 and 120.3 it is (int)
        // 422.7 = 422.
        int height = (int) (pos + neg + 2);
        Image imageBuffer = FastDrawController.getUI().getFrame().createImage(width, height);
        Graphics2D g = (Graphics2D) imageBuffer.getGraphics();
        g.setRenderingHints(Rendering.printingRenderingHints);
        // The image is filled white first so the copied picture has a solid background; drawing
        // then continues in black.
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.black);
        // The renderer is moved down by the negative space. When the caller supplied properties,
        // this writes into the caller's object.
        renderProps.yTranslation = neg;
        frameRenderer.render(g, renderProps);
        g.dispose();
        GraphicsUtil.copyToClipboard(imageBuffer);
    }

}

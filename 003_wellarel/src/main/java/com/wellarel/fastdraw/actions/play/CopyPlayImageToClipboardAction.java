/*
 * Renders a play's frames side by side into one image and puts that image on the system clipboard.
 * The first frame is always included, and a later frame only if it is not empty. A first pass runs
 * each frame through one shared FrameRenderer to total the width and find the tallest extents
 * above and below the baseline. A second pass sets the renderer up the same way and draws each
 * frame, shifting right after each one. The two loops must pick and configure frames identically
 * so the drawing fits the image measured for it.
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

/**
 * Renders the used frames of a play side by side into a single image of a given frame width
 * and places that image on the system clipboard.
 */
public class		CopyPlayImageToClipboardAction extends Action
{
	private static ResourceBundle
				resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

	/**
	 * Frame width used by the constructor that takes no explicit width.
	 */
	public static final int		FRAME_WIDTH = 850;
	/**
	 * Gap between neighbouring frames, added after every frame while measuring and taken off once
	 * after the loop.
	 */
	public static final int		FRAME_SPACING = 10;
	
	private			int			desiredWidth;
	private RenderProperties	renderProperties;
	
	Play		play;
	
	public			CopyPlayImageToClipboardAction(Play play, RenderProperties renderProperties)
	{
		super();
		this.play = play;
		
		desiredWidth = FRAME_WIDTH;
		this.renderProperties = renderProperties;
	}

	public			CopyPlayImageToClipboardAction(Play play, int desiredWidth, RenderProperties renderProperties)
	{
		super();
		this.play = play;
		
		this.desiredWidth = desiredWidth;
		this.renderProperties = renderProperties;
	}

	protected void			doAction()
	{
		// first determine how much space we'll use
		FrameRenderer		frameRenderer = new FrameRenderer();
		// A null argument falls back to default properties; a supplied object is written to later,
		// since its yTranslation is set before each render.
		RenderProperties	renderProps = (renderProperties == null)
				? new RenderProperties()
				: renderProperties;
		Image		imageBuffer;
		int			width = 0;
		float		pos = 0;
		float		neg = 0;
		int			usedCount = play.getUsedFrameCount();
		int			usedFrame = 0;
		
		for (int i = 0; i < play.size(); ++i)
		{
			Frame	frame = (Frame)play.get(i);
			
			// Frame 0 is kept even when empty, while later empty frames are skipped; the drawing
			// loop repeats this exact test so both passes number frames alike.
			if (i > 0 && frame.isEmpty())
				continue;
			++usedFrame;
			frameRenderer.setFrame(frame);
			// A single used frame is titled with the bare play name; otherwise the "s.d.of.d"
			// pattern receives the name, this frame's position among the used frames and the used
			// count, e.g. 2 and 3.
			if (usedCount == 1)
				frameRenderer.setTitle(play.getName());
			else
				frameRenderer.setTitle(String.format(resourceBundle.getString("s.d.of.d"), play.getName(),
						new Integer(usedFrame), new Integer(usedCount)));
			frameRenderer.setTeamLabel(play);
			// The width is fixed first and the preferred size applied afterwards, so the measured
			// width and space values belong to the layout at desiredWidth.
			frameRenderer.setSize(desiredWidth, 1);
			frameRenderer.setPreferredWidth(desiredWidth);
			frameRenderer.setSize(frameRenderer.getPreferredSize());
			width += frameRenderer.getWidth() + FRAME_SPACING;
			// Height is not summed per frame: the image takes the largest extent above and the
			// largest below across all frames, so every frame shares one baseline.
			pos = Math.max(pos, frameRenderer.getPositiveSpaceUsed());
			neg = Math.max(neg, frameRenderer.getNegativeSpaceUsed());
		}
		// Removes the trailing gap, e.g. three frames 850 wide give 3 * (850 + 10) - 10 = 2570.
		width -= FRAME_SPACING;
		// Two extra pixels of height; the cast truncates any fractional extent.
		int		height = (int)(pos + neg + 2);
		imageBuffer = FastDrawController.getUI().getFrame().createImage(width, height);
		Graphics2D		g = (Graphics2D)imageBuffer.getGraphics();
		
		g.setRenderingHints(Rendering.printingRenderingHints);
		g.setColor(Color.white);
		// Paints a white background before drawing frames in black.
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		
		usedFrame = 0;
		for (int i = 0; i < play.size(); ++i)
		{
			Frame	frame = (Frame)play.get(i);
			
			if (i > 0 && frame.isEmpty())
				continue;
			++usedFrame;

			frameRenderer.setFrame(frame);
			if (usedCount == 1)
				frameRenderer.setTitle(play.getName());
			else
				frameRenderer.setTitle(String.format(resourceBundle.getString("s.d.of.d"), play.getName(),
						new Integer(usedFrame), new Integer(usedCount)));
			frameRenderer.setTeamLabel(play);
			frameRenderer.setSize(desiredWidth, 1);
			frameRenderer.setPreferredWidth(desiredWidth);
			frameRenderer.setSize(frameRenderer.getPreferredSize());
			
			AffineTransform		t = g.getTransform();
			
			// Offsets every frame by the largest below-baseline extent so all frames line up
			// vertically.
			renderProps.yTranslation = neg;
			frameRenderer.render(g, renderProps);
			// Restores the transform as it was before render, then moves right by one frame width
			// plus the gap for the next frame.
			g.setTransform(t);
			g.translate(desiredWidth + FRAME_SPACING, 0);
		}
		// Graphics is released before the finished image is handed to the clipboard.
		g.dispose();
		GraphicsUtil.copyToClipboard(imageBuffer);
	}
}

/*
 * Every colour reaches the wrapped graphics through setColor, setPaint, setXORMode, setBackground
 * or a bgcolor argument, and each of these passes it through swap first. Drawing calls then
 * forward unchanged and use whatever colour the base already holds. The shared state is the base
 * graphics and the replacement, both set by setBase. setBase must run before any other call,
 * because each forwarding method dereferences base. Getters read back from the base, so they
 * report colours after any swap.
 */
package com.wellarel.fastdraw.stencil.svg;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that forwards every call to a base graphics, replacing one key colour by the
 * stencil colour wherever it is set as colour or paint. The SVGs are drawn with the key colour in
 * the parts that take the stencil colour.
 */
public class ColorSwapperGraphics extends Graphics2D {
	/**
	 * Only its RGB bits are compared, so a key colour given with any alpha matches the same hue at
	 * every opacity.
	 */
	private final Color colorToReplace;
	/**
	 * Null until setBase is called; nearly every override calls through it directly.
	 */
	private Graphics2D base;
	/**
	 * When null, swap returns every colour unchanged, so the wrapper draws exactly like its base.
	 */
	private Color replacement;

	public ColorSwapperGraphics(Color colorToReplace) {
		this.colorToReplace = colorToReplace;
	}

	/**
	 * Can be called again to point the same wrapper at another graphics and colour; the previous
	 * base is not disposed here.
	 */
	public void setBase(Graphics2D base, Color replacement) {
		this.base = base;
		this.replacement = replacement;
	}

	/** The key colour (alpha ignored) becomes the replacement with the original alpha. */
	private Color swap(Color c) {
		// Example: key 0x00FF00 and an incoming Color(0, 255, 0, 128) both mask to 0x00FF00, so
		// they match; Color(0, 254, 0) does not. A null colour falls through and is returned as
		// null.
		if (c != null && replacement != null && (c.getRGB() & 0xFFFFFF) == (colorToReplace.getRGB() & 0xFFFFFF)) {
			// The replacement's own alpha is dropped, so a half-transparent key part stays
			// half-transparent in the new colour.
			return new Color(replacement.getRed(), replacement.getGreen(), replacement.getBlue(), c.getAlpha());
		}
		return c;
	}

	@Override
	public Graphics create() {
		// The child keeps the same key and replacement but wraps its own copy from base.create(),
		// so transforms, clips and colours set on the child leave this wrapper's base as it was.
		ColorSwapperGraphics g = new ColorSwapperGraphics(colorToReplace);
		g.setBase((Graphics2D) base.create(), replacement);
		return g;
	}

	@Override
	public void setColor(Color c) {
		// Fills, strokes and text drawn afterwards use the swapped colour held by the base, which
		// is why the drawing methods below need no swap of their own.
		base.setColor(swap(c));
	}

	@Override
	public void setPaint(Paint paint) {
		// Only plain Color paints are checked; gradients and textures pass through untouched, even
		// when they contain the key colour.
		base.setPaint(paint instanceof Color ? swap((Color) paint) : paint);
	}

	@Override
	public void setXORMode(Color c1) {
		// The XOR alternation colour is swapped too, so XOR drawing alternates with the
		// replacement rather than the key.
		base.setXORMode(swap(c1));
	}

	@Override
	public Color getColor() {
		// This returns the colour after the swap: calling setColor with the key and then getColor
		// yields the replacement, not the key.
		return base.getColor();
	}

	@Override
	public Paint getPaint() {
		return base.getPaint();
	}

	@Override
	public void setPaintMode() {
		base.setPaintMode();
	}

	@Override
	public Font getFont() {
		return base.getFont();
	}

	@Override
	public void setFont(Font font) {
		base.setFont(font);
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return base.getFontMetrics(f);
	}

	@Override
	public Rectangle getClipBounds() {
		return base.getClipBounds();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		base.clipRect(x, y, width, height);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		base.setClip(x, y, width, height);
	}

	@Override
	public Shape getClip() {
		return base.getClip();
	}

	@Override
	public void setClip(Shape clip) {
		base.setClip(clip);
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		base.copyArea(x, y, width, height, dx, dy);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// Shape and line primitives forward unchanged; their colour was already swapped when it
		// was set on the base.
		base.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		base.fillRect(x, y, width, height);
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		base.clearRect(x, y, width, height);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		base.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		base.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		base.drawOval(x, y, width, height);
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		base.fillOval(x, y, width, height);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		base.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		base.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		base.drawPolyline(xPoints, yPoints, nPoints);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		base.drawPolygon(xPoints, yPoints, nPoints);
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		base.fillPolygon(xPoints, yPoints, nPoints);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// Image pixels are drawn as they are; the key colour inside an image is never replaced,
		// and only the bgcolor overloads below swap anything.
		return base.drawImage(img, x, y, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return base.drawImage(img, x, y, width, height, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		// The background fill of transparent image pixels gets the same substitution as setColor.
		return base.drawImage(img, x, y, swap(bgcolor), observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return base.drawImage(img, x, y, width, height, swap(bgcolor), observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return base.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		return base.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, swap(bgcolor), observer);
	}

	@Override
	public void dispose() {
		// Disposes the wrapped base; after this, drawing through the wrapper goes to a disposed
		// graphics unless setBase supplies a new one.
		base.dispose();
	}

	@Override
	public void draw(Shape s) {
		base.draw(s);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		return base.drawImage(img, xform, obs);
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		base.drawImage(img, op, x, y);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		base.drawRenderedImage(img, xform);
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		base.drawRenderableImage(img, xform);
	}

	@Override
	public void drawString(String str, int x, int y) {
		base.drawString(str, x, y);
	}

	@Override
	public void drawString(String str, float x, float y) {
		base.drawString(str, x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		base.drawString(iterator, x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		base.drawString(iterator, x, y);
	}

	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		base.drawGlyphVector(g, x, y);
	}

	@Override
	public void fill(Shape s) {
		base.fill(s);
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		// Hit testing forwards unchanged, since it depends only on geometry, transform and clip,
		// not on colour.
		return base.hit(rect, s, onStroke);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return base.getDeviceConfiguration();
	}

	@Override
	public void setComposite(Composite comp) {
		base.setComposite(comp);
	}

	@Override
	public void setStroke(Stroke s) {
		// Stroke, composite and hints forward unchanged, so line widths and alpha blending behave
		// exactly as on the base.
		base.setStroke(s);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		base.setRenderingHint(hintKey, hintValue);
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return base.getRenderingHint(hintKey);
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		base.setRenderingHints(hints);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		base.addRenderingHints(hints);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return base.getRenderingHints();
	}

	@Override
	public void translate(int x, int y) {
		base.translate(x, y);
	}

	@Override
	public void translate(double tx, double ty) {
		base.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		base.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		base.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		base.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy) {
		base.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform tx) {
		base.transform(tx);
	}

	@Override
	public void setTransform(AffineTransform tx) {
		// Transform changes act on the base directly, and the wrapper keeps no transform of its
		// own that could drift apart from it.
		base.setTransform(tx);
	}

	@Override
	public AffineTransform getTransform() {
		return base.getTransform();
	}

	@Override
	public Composite getComposite() {
		return base.getComposite();
	}

	@Override
	public void setBackground(Color color) {
		// Swapped so that clearRect, which fills with the background, also paints key-coloured
		// backgrounds in the replacement.
		base.setBackground(swap(color));
	}

	@Override
	public Color getBackground() {
		// Like getColor, this reports the background after the swap.
		return base.getBackground();
	}

	@Override
	public Stroke getStroke() {
		return base.getStroke();
	}

	@Override
	public void clip(Shape s) {
		base.clip(s);
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		// Text measurement uses the base's context, so string bounds match what drawString
		// produces on the base.
		return base.getFontRenderContext();
	}
}

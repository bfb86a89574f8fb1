/*
 * Parses one SVG resource with Batik, builds its graphics tree once in the constructor, and paints
 * the resulting canvas node scaled down and centered on the origin. The document factory is static
 * and shared by all painters, while each painter keeps its own bridge context and tree. Width and
 * height report the unscaled document size.
 */
package com.wellarel.fastdraw.stencil.svg;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.List;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.gvt.CanvasGraphicsNode;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.renderer.ConcreteImageRendererFactory;
import org.apache.batik.gvt.renderer.ImageRenderer;
import org.apache.batik.gvt.renderer.ImageRendererFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;

public class SVGPainter {
	private static final String xmlParser = XMLResourceDescriptor.getXMLParserClassName();
	private static final SAXSVGDocumentFactory documentFactory = new SAXSVGDocumentFactory(xmlParser);

	Document document;
	UserAgentAdapter userAgent = new UserAgentAdapter();
	BridgeContext ctx = new BridgeContext(userAgent);
	GVTBuilder builder = new GVTBuilder();
	CanvasGraphicsNode cgn;
	ImageRenderer renderer;
	private final float docWidth;
	private final float docHeight;

	public SVGPainter(SVG svg) {
		try {
			document = documentFactory.createSVGDocument(svg.getResource().
					toString());
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		ctx.setDynamicState(BridgeContext.DYNAMIC);

		GraphicsNode gvtRoot = builder.build(ctx, document);
		ImageRendererFactory rendererFactory = new ConcreteImageRendererFactory();
		renderer = rendererFactory.createDynamicImageRenderer();
		renderer.setDoubleBuffered(false);
		docWidth = (float) ctx.getDocumentSize().getWidth();
		docHeight = (float) ctx.getDocumentSize().getHeight();
		float scale = 0.10666667f;
		// The translate is applied before the scale, so a 60 by 60 document maps its center (30,
		// 30) to (0, 0) and its corner (60, 0) to (3.2, -3.2).
		AffineTransform pixelTransform =
				AffineTransform.getScaleInstance(scale, scale);
		// center the document on the origin
		pixelTransform.translate(-docWidth / 2, -docHeight / 2);
		cgn = getGraphicsNode(gvtRoot);
		cgn.setViewingTransform(pixelTransform);
	}

	/**
	 * Takes the root's first child only when it is a CanvasGraphicsNode and returns null
	 * otherwise; the constructor needs a non-null result to set the viewing transform.
	 */
	private CanvasGraphicsNode getGraphicsNode(GraphicsNode gn) {
		if (!(gn instanceof CompositeGraphicsNode)) {
			return null;
		}
		CompositeGraphicsNode cgn = (CompositeGraphicsNode) gn;
		List children = cgn.getChildren();
		if (children.size() == 0) {
			return null;
		}
		gn = (GraphicsNode) children.get(0);
		if (!(gn instanceof CanvasGraphicsNode)) {
			return null;
		}
		return (CanvasGraphicsNode) gn;
	}

	public void paint(Graphics2D g2d) {
		// Drawn through the viewing transform set in the constructor.
		cgn.paint(g2d);
	}

	public float getWidth() {
		return docWidth;
	}

	public float getHeight() {
		return docHeight;
	}
}

/*
 * Loads an SVG resource into a graphics tree once and paints it onto any Graphics2D. The
 * constructor parses the document through a parser factory shared by all painters and builds the
 * tree. It then attaches to the tree's first canvas node a transform that centres and scales the
 * drawing, and paint only replays that node.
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

public class SVGPainter
{
    /**
     * The parser name and document factory are static, so every painter reuses them.
     */
    private static final String xmlParser = XMLResourceDescriptor.getXMLParserClassName();
    private static final SAXSVGDocumentFactory df = new SAXSVGDocumentFactory(xmlParser);

    Document document;
    UserAgentAdapter userAgent = new UserAgentAdapter();
    BridgeContext ctx = new BridgeContext(userAgent);
    GVTBuilder builder = new GVTBuilder();
    CanvasGraphicsNode cgn;
    ImageRenderer renderer;

    public SVGPainter(SVG svg)
    {
        try {
            document = df.createSVGDocument(svg.getResource().toString());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        ctx.setDynamicState(BridgeContext.DYNAMIC);
        GraphicsNode gvtRoot = builder.build(ctx, document);

        ImageRendererFactory rendererFactory = new ConcreteImageRendererFactory();
        renderer = rendererFactory.createDynamicImageRenderer();
        renderer.setDoubleBuffered(false);

        // create a ratio alignment transform
        float docWidth = (float) ctx.getDocumentSize().getWidth();
        float docHeight = (float) ctx.getDocumentSize().getHeight();
        float scale = 0.10666667F;
        AffineTransform px = AffineTransform.getScaleInstance(scale, scale);
        // The translate applies before the scale, so the document centre lands on the origin: a
        // 100 by 100 document maps its point (50,50) to (0,0), and every other point is scaled
        // about it.
        px.translate(-docWidth/2, -docHeight/2);

        cgn = getGraphicsNode(gvtRoot);
        cgn.setViewingTransform(px);
    }

    /**
     * Returns the root's first child when it is a canvas node; it returns null when the root is
     * not composite, has no children, or its first child is of another kind.
     */
    private CanvasGraphicsNode getGraphicsNode(GraphicsNode gn)
    {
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

    public void paint(Graphics2D g2d)
    {
        // Paints through the stored canvas node, so its viewing transform is combined with
        // whatever transform the caller has set on the graphics.
        cgn.paint(g2d);
    }
}

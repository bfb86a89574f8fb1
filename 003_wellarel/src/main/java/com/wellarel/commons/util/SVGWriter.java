package com.wellarel.commons.util;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * A Graphics2D whose drawing is written to an SVG file on close.
 */
public class SVGWriter {
   private final File file;
   private final SVGGraphics2D graphics;

   public SVGWriter(File file) {
      this.file = file;
      Document document = GenericDOMImplementation.getDOMImplementation().createDocument("http://www.w3.org/2000/svg", "svg", null);
      graphics = new SVGGraphics2D(document);
   }

   public Graphics2D getGraphics() {
      return graphics;
   }

   public void close() throws IOException {
      try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
         graphics.stream(out, true);
      }
      graphics.dispose();
   }
}

/*
 * A layout template for playbooks that holds one primitive set for each kind of printed element:
 * topics, frames, plays, table of contents, covers, blank pages and coaching points. addTo merges
 * these sets into another template. getColor and getFont look ids up first in the resolver's
 * "style" object and otherwise fall back to the base template. addWatermarkToTemplate adds a
 * watermark font, color and centered text to the all-pages sets.
 */
package com.wellarel.fastdraw.print.template;

import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.Text;
import com.wellarel.fastdraw.print.model.PrintStyle;

import java.awt.Color;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class PlaybookTemplate extends LayoutTemplate {
  /**
   * The number of columns; "prompt" by default.
   */
  @Attribute(required = false)
  public String numColumns = "prompt";

  @Element(required = false)
  public PrimitiveSet thirdTopic = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet quarterTopic = new PrimitiveSet();

  /**
   * initErrorTemplate puts a PlayFrame here that uses the font id "msg".
   */
  @Element(required = false)
  public PrimitiveSet frameElement = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet playElement = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet tocElement = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet playbookCoverFirst = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet playbookCoverOther = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet chapterCoverFirst = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet chapterCoverOther = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet blankPage = new PrimitiveSet();

  @Element(required = false)
  public PrimitiveSet coachingPoints = new PrimitiveSet();

  // **************************************************************
  // Maintenance Operations
  // **************************************************************
  @Override
  public void addTo(LayoutTemplate tt) {
    // The target must be a PlaybookTemplate, or the cast fails; each set's primitives are appended
    // after the target's own.
    super.addTo(tt);
    PlaybookTemplate t = (PlaybookTemplate) tt;

    t.thirdTopic.primitives.addAll(thirdTopic.primitives);
    t.quarterTopic.primitives.addAll(quarterTopic.primitives);
    t.frameElement.primitives.addAll(frameElement.primitives);
    t.playElement.primitives.addAll(playElement.primitives);

    t.tocElement.primitives.addAll(tocElement.primitives);

    t.playbookCoverFirst.primitives.addAll(playbookCoverFirst.primitives);
    t.playbookCoverOther.primitives.addAll(playbookCoverOther.primitives);
    t.chapterCoverFirst.primitives.addAll(chapterCoverFirst.primitives);
    t.chapterCoverOther.primitives.addAll(chapterCoverOther.primitives);

    t.blankPage.primitives.addAll(blankPage.primitives);
    t.coachingPoints.primitives.addAll(coachingPoints.primitives);

    // The target keeps any numColumns it already has, and takes this template's value only while
    // it still has "prompt".
    if (t.numColumns.equals("prompt")) {
      t.numColumns = numColumns;
    }
  }

  @Override
  public PlaybookTemplate initErrorTemplate(String msg) {
    super.initErrorTemplate(msg);
    // Both error primitives sit at the origin, in the play and frame sets.
    playElement.add(new ContentBlock(0, 0));
    frameElement.add(new PlayFrame(0, 0, "msg"));
    return this;
  }

  @Override
  public Color getColor(String id, Resolver resolver) {
    // A style color with this id wins; without a resolver, id, style or matching color the base
    // template decides.
    if ((resolver != null) && (id != null)) {
      PrintStyle printStyle = (PrintStyle) resolver.getObject("style");
      if (printStyle != null) {
        com.wellarel.commons.print.template.Color font = printStyle.getColor(id,true);
        if (font != null) { return font.getColor(); }
      }
    }
    return super.getColor(id, resolver);
  }

  @Override
  public Font getFont(String id, Resolver resolver) {
    // Once a style object exists, its font result is returned as is, with no fall back to the base
    // template even when that result is null.
    if (resolver != null) {
      PrintStyle printStyle = (PrintStyle) resolver.getObject("style");
      if (printStyle != null) {
        return printStyle.getFont(id,true);
      }
    }
    return super.getFont(id,resolver);
  }

  /**
   * Adds the watermark text to all page sets, unless the watermark font
   * has already been added as the last font.
   */
  public void addWatermarkToTemplate(String watermarkMessage) {
    // Only the last font is checked, so repeated calls add the watermark once as long as no other
    // font is appended in between.
    boolean watermarkAdded =
      fonts.get(fonts.size()-1).id.equals("_watermark");

    if (!watermarkAdded) {
      Font font = new Font("_watermark", "Sans Serif", 42.0f);
      font.bold = true;
      fonts.add(font);
      colors.add(new com.wellarel.commons.print.template.Color("_watermark", "EEEEDD"));

      Text message = new Text(watermarkMessage, 72, 144,
                                                "_watermark");
      // With x at 72, a width of page width minus 144 leaves equal 72-unit margins on both sides.
      message.setWidth(pagewidth.intValue()-144);
      message.align = "center";
      message.color = "_watermark";
      // When getAllPagesById(null) gives null, an empty set is added so the loop below has at
      // least one set to receive the message.
      if (getAllPagesById(null) == null) {
        allPagesSets.add(new PrimitiveSet());
      }
      for (PrimitiveSet page : allPagesSets) {
        // The same Text instance is added to every all-pages set.
        page.add(message);
      }
    }
  }
}

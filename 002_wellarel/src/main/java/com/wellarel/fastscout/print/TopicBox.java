/*
 * Builds the printable box for one topic and splits it across pages. The full constructor looks up
 * the topic's element (creating one when the topic tree has none), records the header flag in the
 * element configuration, builds the box primitives, and puts the element's style primitive set
 * into the box's content block. When the document holds no data for the topic, the content is
 * replaced by a message saying the topic has not been set up. splitImpl divides only the content
 * block and rebuilds two boxes around the two halves, keeping the space the frame uses outside the
 * content unchanged.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.Box;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Text;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

/**
 * A box holding the printable content of a single topic; it can be split
 * across pages at its content block.
 */
public class TopicBox
        extends Box {
    ContentBlock contentBlock;
    PrimitiveSet sectionPrimitives;

    public TopicBox() {
        super();
    }

    public TopicBox(Page fdp, String topicUuid) throws Exception {
        page = fdp;
        // A uuid unknown to the topic tree still gets an element built from the uuid, so a label
        // is available.
        Element element = ApplicationFrame.getTopicTree().getElement(topicUuid);
        if (element == null) {
            element = Element.newInstance(topicUuid);
        }
        topicName = element.getLabel();
        cancelled = true;
    }

    @SuppressWarnings("unchecked")
    public TopicBox(FastScoutTemplate template, String namedSectionId, Boolean includeHeader, DataTree document, String topicUuid, int ncolumns) throws Exception {
        this.template = template;
        this.ncolumns = ncolumns;

        Element element = ApplicationFrame.getTopicTree().getElement(topicUuid);
        if (element == null) {
            element = Element.newInstance(topicUuid);
        }

        topicName = element.getLabel();
        configuration = element.getConfiguration();
        // The header flag is stored in the element configuration before createPrimitives runs.
        configuration.put("includeHeader", includeHeader);

        primitives = createPrimitives();

        try {
            // If the named section cannot be resolved, the element's default set (a null id) is
            // used instead.
            sectionPrimitives = element.getPrimitiveSet(template, namedSectionId).copy();
        } catch (Exception e) {
            sectionPrimitives = element.getPrimitiveSet(template, null).copy();
        }

        try {
            // A template without a content block is only reported on the console; the box keeps
            // the primitives createPrimitives built.
            LayoutTemplate.getContentBlock(primitives).primitives = sectionPrimitives;
        } catch (Exception e) {
            System.out.println("Missing content block");
        }

        content = document.getDataTree(topicUuid);

        // Existing topic data passes through the element's preRenderData before rendering.
        if (content != null) {
            content = element.preRenderData(content);
        } else {
            content = new DataTree();
            content.put("name", topicName + " (No Data)");

            try {
                // The section primitives are replaced by a fresh set holding only the explanatory
                // text. The name becomes the label with " (No Data)" appended.
                LayoutTemplate.getContentBlock(primitives).primitives = sectionPrimitives = new PrimitiveSet();
                sectionPrimitives.add(new Text("<html><p>This topic has not been set up in the current " +
                        Commons.getConfigValue("Document") +
                        ".</p><p>To set up this topic, it must be enabled in the Topic Library.</p>", 0, 0, "text"));
            } catch (Exception e) {
                System.out.println("Missing content block");
            }
        }
    }

    public PrimitiveSet getSectionPrimitives() {
        return sectionPrimitives;
    }

    public ContentBlock getContentBlock() {
        return contentBlock;
    }

    public void setContentBlock(ContentBlock contentBlock) {
        this.contentBlock = contentBlock;
    }

    protected Primitive.SplitResult<? extends TopicBox> splitImpl(int splitY, LayoutTemplate template, boolean atTop) {
        ContentBlock contentBlock = LayoutTemplate.getContentBlock(primitives);
        recomputeBounds();
        // The overhead is the part of the box height not taken up by the content primitives, such
        // as headers and frame. Example: a box 300 high with content 250 high has an overhead of
        // 50.
        int cbOverhead = getHeight() - contentBlock.primitives.getHeight();

        // The page split position is moved into content-block coordinates. Example: splitY 700,
        // box Y 500 and overhead 50 give 150 into the content.
        Primitive.SplitResult<? extends ContentBlock> split = contentBlock.split(splitY - getY() - cbOverhead, template, atTop);

        // When nothing of the content fits above the split: at the top of a page the whole box is
        // returned as the first part with no second part; elsewhere the single-argument result is
        // returned.
        if (split.getPart1() == null) {
            if (atTop) {
                return new Primitive.SplitResult<>(this, null);
            } else {
                return new Primitive.SplitResult<>(this);
            }
        } else if (split.getPart2() == null) {
            // When all of the content fits, the whole box is returned unsplit with no remainder.
            return new Primitive.SplitResult<>(this, null);
        }

        try {
            // The block is marked unvalidated while the copies are made. The finally clause sets
            // it back to validated even if copying throws.
            contentBlock.setValidated(false);
            TopicBox part1 = (TopicBox) (Object) copy();
            TopicBox part2 = (TopicBox) (Object) copy();

            ContentBlock part1cb = LayoutTemplate.getContentBlock(part1.primitives);
            ContentBlock part2cb = LayoutTemplate.getContentBlock(part2.primitives);

            part1cb.copyContentsFrom(split.getPart1());
            part2cb.copyContentsFrom(split.getPart2());

            part1cb.setValidated(true);
            part2cb.setValidated(true);

            // Each part's height is rebuilt as its content extent plus the same overhead. Part 2
            // starts at part 1's height, for example 200 when part 1's content reaches 150 with an
            // overhead of 50.
            part1.setHeight(part1cb.getMaxY() + cbOverhead);

            part2.setHeight(part2cb.getMaxY() + cbOverhead);
            part2.setY(part1.getHeight());

            return new Primitive.SplitResult<>(part1, part2);
        } finally {
            contentBlock.setValidated(true);
        }
    }
}

/*
 * Builds the printable box for one topic and splits it across pages. The main constructor looks up
 * the topic's element, copies the requested named section's primitives, with the default section
 * as a fallback, and puts them into the layout's content block. It then loads the topic's data
 * from the document, or substitutes a placeholder message when the document has none. splitImpl
 * divides only the content block, then rebuilds two copies of the box around the two halves,
 * keeping the header and frame overhead in each copy.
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

public class TopicBox extends Box {
	ContentBlock contentBlock;
	/**
	 * A copy of the chosen section's primitives, so the copy can be changed without touching the
	 * element's own set.
	 */
	PrimitiveSet sectionPrimitives;

	public TopicBox() {
	}

	public TopicBox(Page page, String topicUuid) throws Exception {
		this.page = page;
		Element element = ApplicationFrame.getTopicTree().getElement(topicUuid);
		if (element == null)
			element = Element.newInstance(topicUuid);
		topicName = element.getLabel();
		// This constructor only records the page and topic label, and marks the box cancelled
		// rather than building any content.
		cancelled = true;
	}

	public TopicBox(FastScoutTemplate template, String namedSectionId, Boolean includeHeader, DataTree document, String topicUuid, int ncolumns) throws Exception {
		this.template = template;
		this.ncolumns = ncolumns;

		Element element = ApplicationFrame.getTopicTree().getElement(topicUuid);
		if (element == null)
			element = Element.newInstance(topicUuid);
		topicName = element.getLabel();
		configuration = element.getConfiguration();
		// Puts the header flag into the element's configuration so the layout can show or hide the
		// topic header.
		configuration.put("includeHeader", includeHeader);

		primitives = createPrimitives();
		try {
			// If the named section cannot be resolved, the element's default section, the null id,
			// is used instead.
			sectionPrimitives = element.getPrimitiveSet(template, namedSectionId).copy();
		} catch (Exception e) {
			sectionPrimitives = element.getPrimitiveSet(template, null).copy();
		}
		try {
			LayoutTemplate.getContentBlock(primitives).primitives = sectionPrimitives;
		} catch (Exception e) {
			System.out.println("Missing content block");
		}

		content = document.getDataTree(topicUuid);
		// Element-specific preparation runs only on real data; the fallback branch below builds
		// its own content.
		if (content != null)
			content = element.preRenderData(content);
		else {
			content = new DataTree();
			content.put("name", topicName + " (No Data)");
			try {
				// Replaces the section's primitives with a single explanatory text, so a topic
				// with no data still prints a visible notice instead of failing.
				LayoutTemplate.getContentBlock(primitives).primitives = sectionPrimitives = new PrimitiveSet();
				sectionPrimitives.add(new Text("<html><p>This topic has not been set up in the current " + Commons.getConfigValue("Document") + ".</p>" +
						"<p>To set up this topic, it must be enabled in the Topic Library.</p>", 0, 0, "text"));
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

	protected SplitResult<? extends TopicBox> splitImpl(int splitY, LayoutTemplate template, boolean atTop) {
		ContentBlock contentBlock = LayoutTemplate.getContentBlock(primitives);

		recomputeBounds();
		// cbOverhead is everything in the box outside the content block, such as the header and
		// frame. Example: a box 300 tall whose content block is 250 tall has an overhead of 50.
		int cbOverhead = getHeight() - contentBlock.primitives.getHeight();

		// Converts the page split line into a position inside the content block. Example: with
		// splitY=300, box y=100 and overhead 50, the block is split at 150.
		SplitResult<? extends ContentBlock> split = contentBlock.split(splitY - getY() - cbOverhead, template, atTop);

		// When nothing fits above the line, the box is returned unsplit, and the two-argument form
		// is used only when atTop.
		if (split.getPart1() == null)
			return atTop ? new SplitResult<TopicBox>(this, null) : new SplitResult<TopicBox>(this);
		else if (split.getPart2() == null)
			return new SplitResult<TopicBox>(this, null);
		else {
			try {
				// The original block is marked invalid only while the two copies are made, and the
				// finally block marks it valid again even if copying throws.
				contentBlock.setValidated(false);

				TopicBox part1 = (TopicBox) copy();
				TopicBox part2 = (TopicBox) copy();

				ContentBlock part1cb = LayoutTemplate.getContentBlock(part1.primitives);
				ContentBlock part2cb = LayoutTemplate.getContentBlock(part2.primitives);

				part1cb.copyContentsFrom(split.getPart1());
				part2cb.copyContentsFrom(split.getPart2());

				part1cb.setValidated(true);
				part2cb.setValidated(true);

				// Each half is sized to its content plus the same overhead, and the second half
				// starts directly below the first.
				part1.setHeight(part1cb.getMaxY() + cbOverhead);
				part2.setHeight(part2cb.getMaxY() + cbOverhead);
				part2.setY(part1.getHeight());

				return new SplitResult<TopicBox>(part1, part2);
			} finally {
				contentBlock.setValidated(true);
			}
		}
	}
}

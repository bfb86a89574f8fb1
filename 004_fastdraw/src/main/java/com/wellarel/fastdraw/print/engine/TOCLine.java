/*
 * Builds one table-of-contents entry from the template's TOC element, resolving name, number and
 * level through the "toc" data tree while leaving the page number as a placeholder. Later calls to
 * setPageNumber and finalizePageNumber replace that placeholder with a real number or with
 * nothing. If the template has no text with "${toc.page}", or validation is cancelled, a plain
 * "number name" line in the first font is used instead.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.Text;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.util.ArrayList;
import java.util.List;

public class TOCLine extends ContentBlock {

	private Text tocPage;
	/**
	 * Marks where the page number goes during layout, because the target page is known only after
	 * pages are assigned.
	 */
	protected static final String PAGE_NUMBER_PLACEHOLDER = "[[@@@]]";

	TOCLine(PlaybookTemplate template, Resolver resolver, int width, String name, String number, int indexLevel) {
		primitives = template.tocElement.copy();
		// A width below 1 is taken as relative to the given width.
		if (this.width < 1)
			this.width = width - this.x + this.width;
		
		List<Text> tocPageList = new ArrayList<>();
		findAllTocPage(primitives, indexLevel, tocPageList);
		if (tocPageList.isEmpty()) {
			defaultTocLine(template, name, number, resolver);
			return;
		}

		DataTree tocData = resolver.getDataTree("toc");
		tocData.put("name", name);
		tocData.put("number", number);
		// The page value is the placeholder, so after validation the page text still carries a
		// marker that setPageNumber can find.
		tocData.put("page", PAGE_NUMBER_PLACEHOLDER);
		tocData.put("level", indexLevel);
		try {
			primitives.validate(template, resolver, width);

			this.height = primitives.getMaxY();
		}
		catch (CancelledException ex) {
			defaultTocLine(template, name, number, resolver);
		}
		// If several texts keep the placeholder, the loop leaves tocPage on the last one in
		// depth-first order.
		for (Text text : tocPageList) {
			if (text.content.contains(TOCLine.PAGE_NUMBER_PLACEHOLDER)) {
				tocPage = text;
			}
		}
	}
	
	void setPageNumber(int page) {
		if (tocPage != null)
			tocPage.setText(tocPage.content.replace(PAGE_NUMBER_PLACEHOLDER, Integer.toString(page)));			
	}
	
	void finalizePageNumber() {
		// Removes any page number placeholder that is still left in the text.
		if (tocPage != null)
			tocPage.setText(tocPage.content.replace(PAGE_NUMBER_PLACEHOLDER, ""));			
	}

	private void defaultTocLine(PlaybookTemplate template, String name, String number, Resolver resolver) {
		tocPage = new Text(String.format("%s %s", number, name), 0, 0, template.fonts.get(0).id);
		primitives = new PrimitiveSet();
		primitives.add(tocPage);
		// Height is twice the font size until validation succeeds, and stays so if it is
		// cancelled; a 10 pt font gives 20.
		this.height = (int) template.fonts.get(0).size * 2;
		try {
			primitives.validate(template, resolver, width);
			this.height = primitives.getMaxY();
		}
		catch (CancelledException ex) {
			// Keep the height derived from the font size.
		}
	}
	
	private Text findTocPage(PrimitiveSet primitives) {
		for (Primitive p : primitives.primitives) {
			if (p instanceof Text && ((Text) p).content.contains("${toc.page}"))
				return (Text) p;
			if (p instanceof PrimitiveSet) {
				return findTocPage((PrimitiveSet) p);
			}
		}
		return null;
	}
	
	/**
	 * Collects, depth first, every Text containing "${toc.page}", descending into nested sets.
	 */
	private List<Text> findAllTocPage(PrimitiveSet primitives, int level, List<Text> tocPageList ) {
		for (Primitive p : primitives.primitives) {
			if (p instanceof Text && ((Text) p).content.contains("${toc.page}"))
				tocPageList.add((Text)p);
			else if (p instanceof PrimitiveSet) {
				findAllTocPage((PrimitiveSet)p, level, tocPageList);
			}
		}
		return tocPageList;
	}
}

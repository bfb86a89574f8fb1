/*
 * Writes page numbers into TOC lines already laid out on cover pages. It walks the chapter,
 * section and play locations and takes TOC lines one after another from the pages' content blocks,
 * so the walk order must match the order in which the lines were placed. The cursor (currentPage,
 * primitives, primitiveIndex) is shared between calls, and each do...Cover method restarts it on
 * its own page.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.template.Primitive;

import java.util.ArrayList;
import java.util.List;

public class TocPageFiller {
	private ArrayList<Page> pages;
	private Page currentPage;
	private List<Primitive> primitives;
	private int primitiveIndex;
	/**
	 * Set by doPlaybookCover and doChapterCover; doSectionCover keeps whatever values they last
	 * had.
	 */
	private boolean includeSectionLine = true;
	private boolean includePlayLine = true;
	
	public TocPageFiller(ArrayList<Page> pages) {
		this.pages = pages;
	}
	
	public void doPlaybookCover(PlaybookLocation playbookLocation, boolean includeSectionLine, boolean includePlayLine) {
		currentPage = pages.get(0);
		// A null list makes getNextTOCLine restart at the first primitive of currentPage.
		primitives = null;
		this.includeSectionLine = includeSectionLine;
		this.includePlayLine = includePlayLine;
		for (Location location : playbookLocation.getChildren()) {
			if (location instanceof ChapterLocation) {
				ChapterLocation chapterLocation = ((ChapterLocation) location);
				TOCLine tocLine = getNextTOCLine();
				Page chapterPage = chapterLocation.getPage();
				if (chapterPage != null) {
					tocLine.setPageNumber(chapterPage.getPageNumber());
				}
				doChapter(chapterLocation);
			}
		}
	}
	
	public void doChapterCover (ChapterLocation chapterLocation, boolean includeSectionLine, boolean includePlayLine) {
		currentPage = chapterLocation.getPage();
		primitives = null;
		this.includeSectionLine = includeSectionLine;
		this.includePlayLine = includePlayLine;
		doChapter (chapterLocation);
	}
	
	public void doSectionCover(SectionLocation sectionLocation) {
		currentPage = sectionLocation.getPage();
		primitives = null;
		doSection (sectionLocation);
	}
	
	private void doChapter(ChapterLocation chapterLocation) {
		// With both flags off, a chapter gets only its own line.
		if (includeSectionLine || includePlayLine) {
			for (Location location : chapterLocation.getChildren()) {
				if (location instanceof SectionLocation) {
					SectionLocation sectionLocation = ((SectionLocation) location);
					if (includeSectionLine) {
						TOCLine tocLine = getNextTOCLine();
						Page sectionPage = sectionLocation.getPage();
						if (sectionPage != null) {
							tocLine.setPageNumber(sectionPage.getPageNumber());
						}
					}
					if (includePlayLine) {
						doSection (sectionLocation);
					}
				}
			}
		}
	}

	private void doSection(SectionLocation sectionLocation) {
		for (Location location : sectionLocation.getChildren()) {
			if (location instanceof PlayLocation) {
				doPlay((PlayLocation)location);
			}
		}		
	}

	private void doPlay(PlayLocation playLocation) {
		TOCLine tocLine = getNextTOCLine();
		Page playPage = playLocation.getPage();
		if (playPage != null) {
			tocLine.setPageNumber(playPage.getPageNumber());
		}
	}
	
	/**
	 * Advances the shared cursor to the next TOCLine and moves to later pages when a content block
	 * runs out; returns null when none remain.
	 */
	private TOCLine getNextTOCLine () {
		if (primitives == null) {
			primitives = currentPage.getCb().primitives.primitives;
			primitiveIndex = -1;
		}
		primitiveIndex++;
		if (primitiveIndex >= primitives.size()) {
			// Continue on the following page.
			currentPage = pages.get(currentPage.getPageNumber());
			primitives = currentPage.getCb().primitives.primitives;
			primitiveIndex = 0;
		}
		while (primitiveIndex < primitives.size()) {
			Primitive primitive = primitives.get(primitiveIndex);
			if (primitive instanceof TOCLine) {
				return (TOCLine) primitive;
			}
			primitiveIndex++;
			// Moves on only while a following page exists; otherwise the loop ends with null.
			if (primitiveIndex >= primitives.size() && currentPage.getPageNumber() < pages.size()) {
				// Continue on the following page.
				currentPage = pages.get(currentPage.getPageNumber());
				primitives = currentPage.getCb().primitives.primitives;
				primitiveIndex = 0;
			}
		}
		return null;
	}
}

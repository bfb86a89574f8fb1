/*
 * Lays out a playbook as printable pages: an optional playbook cover with a table of contents,
 * then for each chapter an optional blank padding page and an optional chapter cover with its own
 * contents, then each section's plays arranged as PlayBoxes in rows of columns. LayoutTask drives
 * the whole pass under the inherited lock, and layoutPlay and flushRow share mutable state: the
 * current page, the next free column, the pending row of boxes and the section location. Styles
 * are kept on a stack whose top non-null entry sets the resolver entries and the active template.
 * After layout, finalizeTOCs fills in contents page numbers, and the playbook, chapter, section
 * and play location tree maps plays, chapters and page points back to pages.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.ContinuationLocation;
import com.wellarel.commons.print.engine.TemplateManager;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.engine.Printer;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.ProgramSettingsDialog;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.print.model.PrintLiterals;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;
import com.lowagie.text.Document;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import sun.font.SunFontManager;

/**
 * Holds per-layout state, and layoutPages returns at once when pages already exist, so each
 * instance lays out its playbook only one time.
 */
public class FastDrawPrinter extends Printer {
	/**
	 * Localized strings for the progress window title and the trial watermark text.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.fastdraw.print.Print"); //$NON-NLS-1$
	private Playbook playbook;
	private Preferences preferences;

	/**
	 * Page now receiving content; each createNewPage call replaces it.
	 */
	private Page page;
	private Play currentPlay;
	/**
	 * Number given to the next page created: 1 by default, or the caller's start page.
	 */
	private int pageNumber;
	private int nColumns;
	/**
	 * Location node that new play locations join as children; cover and overflow pages also chain
	 * ContinuationLocations through it.
	 */
	private Location sectionLocation;
	/**
	 * colWidth is the width of one column after the gaps are taken out; col is the next free
	 * column index in the pending row.
	 */
	private int colWidth, col;
	/**
	 * Boxes built for the current row but not yet placed; flushRow places them on the page and
	 * clears the list.
	 */
	private ArrayList<PlayBox> rowBoxes;

	private PlaybookLocation playbookLocation;

	/**
	 * True while a section's first-row style is pushed on top of the section style; layoutPlay
	 * pops it once the first row is flushed.
	 */
	private boolean isFirstRowStyle;
	private boolean isPreview;

	private boolean trialModePrint;
	/**
	 * In trial mode, the first page that received a row; a row aimed at any other page ends layout
	 * in outputRow.
	 */
	private Page trialContent = null;
	private String watermark = null;
	private static final String TRIAL_WATERMARK_TEXT = resourceBundle.getString("sample.created.using.fastdraw"); //$NON-NLS-1$

	/**
	 * With no current project the resolver starts from an empty data tree.
	 */
	private FastDrawPrinter(LayoutTemplate template, Playbook playbook) {
		super(template, playbook.getTitle(), new Resolver(
				Project.getCurrent() == null ? new DataTree() : Project
						.getCurrent().getDatatree()));
		this.playbook = playbook;
		this.pageNumber = 1;
	}

	/**
	 * The template comes from the playbook's own style; a trial-mode watermark is added to the
	 * template only when layout ends.
	 */
	public FastDrawPrinter(Playbook playbook, Preferences prefs,
			boolean forPreview, boolean trialMode) {
		this(playbook.getStyle().getPlaybookTemplate(), playbook);
		this.preferences = prefs;
		this.isPreview = forPreview;
		this.trialModePrint = trialMode;
		if (trialMode)
			setWatermark(TRIAL_WATERMARK_TEXT);
	}

	/**
	 * Uses the program preferences, with no preview and no trial mode, and numbers pages from
	 * startPage instead of 1.
	 */
	public FastDrawPrinter(Playbook playbook, int startPage) {
		this(playbook, ProgramSettings.getPreferences(), false, false);
		this.pageNumber = startPage;
	}

	@Override
	public Frame getAppFrame() {
		return FastDrawController.getUI().getFrame();
	}

	@Override
	protected boolean useTextForPDF() {
		// Text stays real PDF text unless the "print.pdfTextAsGraphics" preference is set to true.
		return !preferences.getBoolean(
				"print.pdfTextAsGraphics", false); //$NON-NLS-1$
	}

	/**
	 * May hold null entries for chapters or sections without their own style, so every push has a
	 * matching pop, and currentStyle skips the nulls.
	 */
	private ArrayList<PrintStyle> styleStack = new ArrayList<PrintStyle>();

	/**
	 * A null is still pushed so the later pop stays balanced, but it leaves the active style
	 * unchanged; for PDF output the fonts of the newly active template are registered.
	 */
	private void pushStyle(PrintStyle style) {
		styleStack.add(style);
		if (style != null) {
			updateActiveStyle(style);
			if (isPDF())
				registerFontsForPdf(getTemplate());
		}
	}

	private void updateActiveStyle(PrintStyle style) {
		resolver.put("printing", style.getStyleData()); //$NON-NLS-1$
		resolver.put("style", style); //$NON-NLS-1$
		// Computed last, from a resolver that already holds the new "printing" and "style"
		// entries.
		resolver.put("field", style.getPrintFieldValues(resolver)); //$NON-NLS-1$
		this.template = style.getPlaybookTemplate();
	}

	private void popStyle() {
		// Removing from an empty stack throws; the active style is reapplied only when the removed
		// entry was non-null, since a null push changed nothing.
		PrintStyle removed = styleStack.remove(styleStack.size() - 1);
		if (removed != null)
			updateActiveStyle(currentStyle());
	}

	PrintStyle currentStyle() {
		for (int i = styleStack.size() - 1; i >= 0; --i)
			if (styleStack.get(i) != null)
				return styleStack.get(i);
		// With no non-null style on the stack, the current project's default style is used.
		return PrintStyle.getDefaultStyle(Project.getCurrent());
	}

	private int currentRowHeight() {
		// Splits the content height into equal row slots with a gap between them; for example, a
		// height of 700, a gap of 20 and 3 rows give (700 - 40) / 3 = 220. A rows value of 0
		// returns 0, which makes quantizeRowHeight leave heights unchanged.
		int rows = currentStyle().getRows();
		if (rows == 0)
			return 0;
		return (page.getCb().getHeight() - getTemplate().topicgap.intValue()
				* (rows - 1))
				/ rows;
	}

	public PlaybookTemplate currentTemplate() {
		return (PlaybookTemplate) getTemplate();
	}

	public void layoutPages(PageFormat pageFormat) {
		// Only the first caller creates the page list and goes on to lay out; later or concurrent
		// calls return at once.
		synchronized (this) {
			if (getPages() != null)
				return;
			pages = new ArrayList<Page>();
		}
		LayoutTask layoutTask = new LayoutTask();
		if (GraphicsEnvironment.isHeadless()) {
			try {
				// With no display the task runs on the calling thread and any failure is wrapped;
				// complete is not called on this path.
				layoutTask.run(null);
			} catch (Exception e) {
				throw new RuntimeException(
						"Exception occurred during page layout", e); //$NON-NLS-1$
			}
		} else {
			new ProgressWindow(
					resourceBundle.getString("formatting.playbook"), //$NON-NLS-1$
					true, layoutTask);
		}
	}

	private class LayoutTask implements ProgressWindow.TaskEx {
		@Override
		public void run(ProgressWindow.Status progress) throws Exception {
			getEventService().fire(new LayoutStarted(FastDrawPrinter.this));
			// The progress maximum matches the advance calls: one after the cover, one per
			// chapter, one per section and one per play. For example, 2 chapters with one section
			// of 3 plays each give 1 + 2 + 2 + 6 = 11.
			int size = 1;
			size += playbook.size();
			for (PlaybookChapter c : playbook.getChapters()) {
				size += c.size();
				for (PlaybookSection s : c.getSections())
					size += s.size();
			}
			if (progress != null)
				progress.setMax(size);
			// If another layout holds the lock, this run returns without laying out anything.
			if (!lock.tryLock())
				return;
			boolean bIncludeSectionsInToc = false;
			boolean bIncludePlaysInToc = false;
			try {
				page = null;
				int y = 0;
				rowBoxes = new ArrayList<PlayBox>();
				// These data trees are filled before the first style is pushed, because pushStyle
				// computes the field values from the resolver.
				resolver.getDataTree("playbook").put("name", playbook.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
				resolver.getDataTree("myteam").put("name", preferences.get("myteam.name", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				resolver.getDataTree("myteam").put("logo", preferences.get("myteam.logo", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				resolver.getDataTree("report").put( //$NON-NLS-1$
						"notice", //$NON-NLS-1$
						preferences.get("report.notice", //$NON-NLS-1$
								ProgramSettingsDialog.DEFAULT_PROPRIETARY_NOTICE));
				resolver.put("strings", new PrintLiterals()); //$NON-NLS-1$
				// Stays set for the whole pass and is reset to false on each of the three exit
				// paths below.
				RenderProperties.setRenderingForPDF(FastDrawPrinter.this
						.isPDF());
				PrintStyle playbookStyle = playbook.getStyle();
				FastDrawPrinter.this.pushStyle(playbookStyle);
				playbookLocation = new PlaybookLocation(playbook);
				bIncludeSectionsInToc = playbookStyle
						.hasPlaybookCoverIncludeSections();
				bIncludePlaysInToc = playbookStyle
						.hasPlaybookCoverIncludePlays();
				// Playbook cover contents: each line is checked against the content height, and a
				// line that would overflow opens a playbookCoverOther page whose
				// ContinuationLocation is chained to the previous one, with y back at 0.
				if (playbookStyle.hasPlaybookCover()) {
					createNewPage(currentTemplate().playbookCoverFirst);
					sectionLocation = new TOCLocation(page, playbookLocation);
					for (int chapterIndex = 0; chapterIndex < playbook.size(); chapterIndex++) {
						// Chapters sit at indent 0, sections at 1 when listed, and plays one level
						// deeper than their section level.
						int indentLevel = 0;
						TOCLine line = new TOCLine(currentTemplate(),
								FastDrawPrinter.this.resolver,
								FastDrawPrinter.this.page.getCb().width,
								FastDrawPrinter.this.playbook.get(chapterIndex)
										.getTitle(),
								createTocSequenceLabel(chapterIndex, -1, -1),
								indentLevel);
						if (y + line.height > page.getCb().height) {
							createNewPage(currentTemplate().playbookCoverOther);
							FastDrawPrinter.this.sectionLocation = new ContinuationLocation(
									page, sectionLocation);
							y = 0;
						}
						line.setY(y);
						page.add(line);
						y += line.height
								+ currentTemplate().topicgap.intValue();
						// Counts plays across all sections of the chapter, so with sections left
						// out play numbers run on through the chapter: after a 3-play section, the
						// next play is labelled "1.4".
						int totalPlayCount = 0;
						if (bIncludeSectionsInToc || bIncludePlaysInToc) {
							PlaybookChapter chapter = playbook
									.get(chapterIndex);
							if (bIncludeSectionsInToc)
								indentLevel++;
							for (int sectionIndex = 0; sectionIndex < chapter
									.size(); sectionIndex++) {
								PlaybookSection section = chapter
										.get(sectionIndex);
								if (bIncludeSectionsInToc) {
									TOCLine lineSection = new TOCLine(
											currentTemplate(),
											FastDrawPrinter.this.resolver,
											FastDrawPrinter.this.page
													.getCb().width, section
													.getTitle(),
											createTocSequenceLabel(
													chapterIndex,
													sectionIndex, -1),
											indentLevel);
									if (y + lineSection.height > page.getCb().height) {
										createNewPage(currentTemplate().playbookCoverOther);
										FastDrawPrinter.this.sectionLocation = new ContinuationLocation(
												page, sectionLocation);
										y = 0;
									}
									lineSection.setY(y);
									page.add(lineSection);
									y += lineSection.height
											+ currentTemplate().topicgap
													.intValue();
								}
								if (bIncludePlaysInToc) {
									ArrayList<Play> plays = section.getPlays();
									for (int playIndex = 0; playIndex < plays
											.size(); playIndex++) {
										totalPlayCount++;
										String seqLabel = createTocSequenceLabel(
												chapterIndex,
												bIncludeSectionsInToc ? sectionIndex
														: -1,
												bIncludeSectionsInToc ? playIndex
														: totalPlayCount - 1);
										TOCLine linePlay = new TOCLine(
												currentTemplate(),
												FastDrawPrinter.this.resolver,
												FastDrawPrinter.this.page
														.getCb().width, plays
														.get(playIndex)
														.getName(), seqLabel,
												indentLevel + 1);
										if (y + linePlay.height > page
												.getCb().height) {
											createNewPage(currentTemplate().playbookCoverOther);
											FastDrawPrinter.this.sectionLocation = new ContinuationLocation(
													page, sectionLocation);
											y = 0;
										}
										linePlay.setY(y);
										page.add(linePlay);
										y += linePlay.height
												+ currentTemplate().topicgap
														.intValue();
									}
								}
							}
						}
					}
				}

				if (progress != null)
					progress.advance();

				chapters: for (int chapterIndex = 0; chapterIndex < playbook.size(); ++chapterIndex) {
					final PlaybookChapter chapter = playbook.get(chapterIndex);
					// An odd page count adds a blank page, so the chapter starts at an odd
					// position in the page list (the 1st, 3rd, and so on).
					if (playbookStyle.hasOddCover()
							&& getPages().size() % 2 == 1) {
						createNewPage(currentTemplate().blankPage);
						sectionLocation = new ContinuationLocation(page,
								sectionLocation);
					}
					resolver.getDataTree("chapter").put("name", //$NON-NLS-1$ //$NON-NLS-2$
							chapter.getTitle());
					// Popped at the end of the chapter's loop body, after all its sections.
					pushStyle(chapter.getStyle());

					ChapterLocation chapterLocation = new ChapterLocation(
							playbookLocation, chapter);
					// When there is no chapter cover, the chapter's page is set later from its
					// first section page.
					if (playbookStyle.hasChapterCover()) {
						createNewPage(currentTemplate().chapterCoverFirst);
						chapterLocation.setPage(page);
						sectionLocation = new ChapterTOCLocation(page,
								chapterLocation);
						y = 0;
						// The chapter contents reuse the playbook-cover setting for including
						// sections, while plays are listed whether or not that setting is on.
						if (playbookStyle.hasChapterToc()) {
							int totalPlayCount = 0;
							for (int sectionIndex = 0; sectionIndex < chapter
									.size(); sectionIndex++) {
								PlaybookSection section = chapter
										.get(sectionIndex);
								int indentLevel = 0;
								if (bIncludeSectionsInToc) {
									TOCLine lineSection = new TOCLine(
											currentTemplate(),
											FastDrawPrinter.this.resolver,
											FastDrawPrinter.this.page
													.getCb().width, section
													.getTitle(),
											createTocSequenceLabel(
													chapterIndex,
													sectionIndex, -1),
											indentLevel);
									if (y + lineSection.height > page.getCb().height) {
										createNewPage(currentTemplate().chapterCoverOther);
										FastDrawPrinter.this.sectionLocation = new ContinuationLocation(
												page, sectionLocation);
										y = 0;
									}
									lineSection.setY(y);
									page.add(lineSection);
									y += lineSection.height
											+ currentTemplate().topicgap
													.intValue();
								}
								ArrayList<Play> plays = section.getPlays();
								if (bIncludeSectionsInToc) {
									indentLevel++;
								}
								for (int playIndex = 0; playIndex < plays
										.size(); playIndex++) {
									Play play = plays.get(playIndex);
									totalPlayCount++;
									String seqLabel = createTocSequenceLabel(
											chapterIndex,
											bIncludeSectionsInToc ? sectionIndex
													: -1,
											bIncludeSectionsInToc ? playIndex
													: totalPlayCount - 1);
									TOCLine line = new TOCLine(
											currentTemplate(),
											FastDrawPrinter.this.resolver,
											FastDrawPrinter.this.page
													.getCb().width, play
													.getName(), seqLabel,
											indentLevel);
									if (y + line.height > page.getCb().height) {
										createNewPage(currentTemplate().chapterCoverOther);
										sectionLocation = new ContinuationLocation(
												page, sectionLocation);
										y = 0;
									}
									line.setY(y);
									page.add(line);
									y += line.height
											+ currentTemplate().topicgap
													.intValue();
								}
							}
						}
					}

					if (progress != null)
						progress.advance();

					for (PlaybookSection sec : chapter.getSections()) {
						// Each section pushes its own style and, when that style names one, a
						// first-row style on top of it.
						pushStyle(sec.getStyle());
						if (currentStyle().getFirstRowStyle() != null) {
							pushStyle(currentStyle().getFirstRowStyle());
							isFirstRowStyle = true;
						}

						// The current play is set before the page is made, so the new page
						// resolves its fields against the section's first play, or against empty
						// values for an empty section.
						setCurrentPlay(sec.size() > 0 ? sec.get(0) : null);
						y = createNewPage();

						if (chapterLocation.getPage() == null)
							chapterLocation.setPage(page);
						sectionLocation = new SectionLocation(sec, page,
								chapterLocation);

						// Columns come from the style now on top, which is the first-row style
						// when one was pushed.
						updateColumns();
						col = 0;

						if (progress != null)
							progress.advance();

						for (Play play : sec.getPlays()) {
							y = layoutPlay(play, currentTemplate(), y,
									isPlayPerPage());
							if (progress != null) {
								progress.advance();
								// On cancel the pending row is still placed before leaving every
								// chapter loop.
								if (progress.isCanceled()) {
									flushRow(rowBoxes, y, currentTemplate(), true);
									break chapters;
								}
							}
						}

						// Places the last row and finishes the page; the first-row style is popped
						// here only if layoutPlay did not already pop it, and then the section
						// style is popped.
						flushRow(rowBoxes, y, currentTemplate(), true);
						finishDiagramPage();
						if (isFirstRowStyle) {
							popStyle();
							isFirstRowStyle = false;
						}
						popStyle();
					}
					popStyle();
				}

				// An empty playbook still yields one blank page.
				if (getPages().size() == 0) {
					setCurrentPlay(null);
					createNewPage();
				}
			} catch (CancelledException e) {
				if (getPages().size() > 0) {
					playbookLocation.setPage(getPages().get(0));
					finalizeTOCs();
				}
				if (watermark != null)
					((PlaybookTemplate) getTemplate())
							.addWatermarkToTemplate(watermark);
				RenderProperties.setRenderingForPDF(false);
				lock.unlock();
				return;
			} catch (Throwable e) {
				// Any other failure gets the same cleanup and is then rethrown.
				if (getPages().size() > 0) {
					playbookLocation.setPage(getPages().get(0));
					finalizeTOCs();
				}
				if (watermark != null)
					((PlaybookTemplate) getTemplate())
							.addWatermarkToTemplate(watermark);
				RenderProperties.setRenderingForPDF(false);
				lock.unlock();
				throw e;
			}

			if (getPages().size() > 0) {
				playbookLocation.setPage(getPages().get(0));
				finalizeTOCs();
			}
			if (watermark != null)
				((PlaybookTemplate) getTemplate())
						.addWatermarkToTemplate(watermark);
			RenderProperties.setRenderingForPDF(false);
			lock.unlock();
		}

		// always starts at 1
		private String createTocSequenceLabel(int chapterIndex, int sectionIndex, int playIndex){
			// Examples: (0, -1, -1) gives "1."; (0, 1, 0) gives "1.2.1"; (0, -1, 3) gives "1.4",
			// because no dot is added between the chapter dot and the play number when the section
			// is left out.
			String label = Integer.toString((chapterIndex + 1)) + "."; //$NON-NLS-1$
			boolean bAddDot = false;
			if (sectionIndex >= 0) {
				label += Integer.toString(sectionIndex + 1);
				bAddDot = true;
			}
			if (playIndex >= 0) {
				label += bAddDot ? "." : ""; //$NON-NLS-1$ //$NON-NLS-2$
				label += Integer.toString(playIndex + 1);
			}
			return label;
		}
		@Override
		public void complete() {
			// Reports the number of pages produced.
			getEventService().fire(
					new LayoutFinished(FastDrawPrinter.this, getPages().size()));
		}
	}

	private void finalizeTOCs() {
		// The style settings read here are those on the stack when layout ends. The chapter covers
		// pass the playbook-cover setting for sections and true for plays, matching what the
		// layout loop put on those pages.
		TocPageFiller tocPageFiller = new TocPageFiller(getPages());
		if (currentStyle().hasPlaybookCover())
			tocPageFiller.doPlaybookCover(playbookLocation, currentStyle()
					.hasPlaybookCoverIncludeSections(), currentStyle()
					.hasPlaybookCoverIncludePlays());
		if (currentStyle().hasChapterCover() && currentStyle().hasChapterToc()) {
			for (Location chapterLoc : playbookLocation.getChildren()) {
				if (chapterLoc instanceof ChapterLocation) {
					ChapterLocation chapterLocation = (ChapterLocation) chapterLoc;
					tocPageFiller.doChapterCover(chapterLocation, currentStyle()
							.hasPlaybookCoverIncludeSections(), true);
				}
			}
		}
		for (Page page : getPages()) {
			// Every TOCLine on every page is given its final page number.
			for (Primitive p : page.getCb().primitives.primitives) {
				// patch renumber contained TOCLines
				if (p instanceof TOCLine) {
					((TOCLine) p).finalizePageNumber();
				}
			}
		}
	}

	private void updateColumns() {
		// For example, a width of 600, a gap of 20 and 3 columns give (600 - 40) / 3 = 186; a
		// column count of 0 would divide by zero.
		nColumns = currentStyle().getColumns();
		colWidth = (page.getCb().width - currentTemplate().columngap.intValue()
				* (nColumns - 1)) / nColumns;
	}

	private int layoutPlay(Play play, PlaybookTemplate template, int y,
			boolean newPage) throws CancelledException {
		return layoutPlay(play, template, y, newPage, 1);
	}

	/**
	 * Starts at the 1-based firstFrame and returns the y after the play. Each pass of the outer
	 * loop builds one box holding as many frames as fit in the free columns, or several frame rows
	 * when plays go one per line.
	 */
	private int layoutPlay(Play play, PlaybookTemplate template, int y,
			boolean newPage, int firstFrame) throws CancelledException {
		DataTree playData = setCurrentPlay(play);
		ArrayList<com.wellarel.fastdraw.drawing.Frame> frames = play.getUsedFrames();
		boolean didFrames = false;
		// i is advanced by the inner frame loop
		for (int i = firstFrame - 1; i < frames.size();) {
			// A new row starts when a new page is asked for, when the row is full, when plays go
			// one per line and the row already holds something, or when orphan line control is on
			// and the play's total frame count will not fit in the rest of the row.
			if (newPage
					|| col >= nColumns
					|| (col > 0 && (isPlayPerLine() || (currentStyle()
							.hasOrphanLineControl() && col + frames.size() > nColumns)))) {
				// With blank frames on, the last box in the row is padded with blank frames to
				// fill the row before it is flushed.
				if (currentStyle().hasPrintBlankFrames() && rowBoxes.size() > 0
						&& col < nColumns) {
					PlayBox previousPlay = rowBoxes.get(rowBoxes.size() - 1);
					previousPlay.fillPlay(resolver, 0, currentRowHeight());
				}
				y = flushRow(rowBoxes, y, template, false);
				// A negative result means flushRow already laid this row's plays out again from a
				// new page. If this play already had a box in that row, it was laid out again too,
				// so its y is returned at once.
				if (y < 0) {
					y = -y;
					if (didFrames)
						return y;
				}
				// A new page is made only when the current page already holds content; y of 0
				// means it is still empty.
				if (newPage && y > 0)
					y = createNewPage();
				newPage = false;
			}

			PlayBox box = new PlayBox(this, play, playData, nColumns, col,
					colWidth);
			box.setX((colWidth + template.columngap.intValue()) * col);
			// The first box of a play laid out from frame 1 gets a PlayLocation under the section.
			// Later boxes continue the section's last child, which is that play's location.
			// sectionLocation must be a SectionLocation here.
			if (firstFrame == 1 && !didFrames)
				box.setLocation(new PlayLocation((SectionLocation) sectionLocation, play));
			else
				box.setLocation(new ContinuationLocation(null, sectionLocation
						.getLastChild()));
			// Set again because laying out other plays in flushRow may have left a different play
			// in the resolver.
			resolver.put("play", playData); //$NON-NLS-1$
			resolver.put("playObject", play); //$NON-NLS-1$

			for (; i < frames.size()
					&& (isPlayPerLine() && !isFirstRowStyle || col < nColumns); ++i) {
				if (col == nColumns && isPlayPerLine()) {
					box.newFrameRow();
					col = 0;
				}
				box.addFrame(frames.get(i), i + 1, currentStyle(), resolver,
						currentRowHeight());
				++col;
			}
			box.finalizeFrameRow();
			// The play is finished only in the box that holds its last frame.
			if (i == frames.size())
				box.finishPlay(resolver, currentStyle());
			boolean canceled = false;
			try {
				// The width covers the columns this box used: startCol 1 and col 3 with colWidth
				// 186 and a gap of 20 give 2 * 186 + 1 * 20 = 392. A CancelledException from
				// validate only drops this box.
				box.validate(
						template,
						resolver,
						isPlayPerLine() ? page.getCb().width
								: (col - box.startCol) * colWidth
										+ (col - box.startCol - 1)
										* template.columngap.intValue());
			} catch (CancelledException ex) {
				canceled = true;
			}
			if (!canceled && box.size() > 0) {
				if (isPlayPerLine() && currentStyle().hasPrintBlankFrames())
					box.fillPlay(resolver,
							isPlayPerPage() ? page.getCb().getHeight() : 0,
							currentRowHeight());
				rowBoxes.add(box);
			}

			// The first-row style covers a single row: that row is flushed at once, and the
			// section style with its template and columns takes over for the rest.
			if (isFirstRowStyle) {
				y = flushRow(rowBoxes, y, template, true);
				popStyle();
				template = currentTemplate();
				isFirstRowStyle = false;
				updateColumns();
			}
			didFrames = true;
		}
		// With one play per line, each play's last row is flushed so the next play starts on a
		// fresh row.
		if (isPlayPerLine())
			y = flushRow(rowBoxes, y, template, true);
		return y;
	}

	private void finishDiagramPage() {
		if (currentStyle().hasPrintBlankFrames())
			fillPageWithLastPlay();
		applyUniformScalingToPage();
		applyUniformScalingToPage();
	}

	private void applyUniformScalingToPage() {
		// All boxes on the page get one combined scale. The rows are then restacked from the top:
		// boxes that shared a y stay in one row, and each new row starts below the tallest
		// rescaled box of the row before it plus the gap. Boxes keep their height under scaling
		// when the style has a fixed row count.
		FrameElement.Scaling scale = new FrameElement.Scaling();
		for (Primitive p : page.getCb().getPrimitives())
			if (p instanceof PlayBox)
				scale.accumulate(((PlayBox) p).getScale());
		int rowHeight = 0;
		int y = 0;
		int oldY = 0;
		for (Primitive p : page.getCb().getPrimitives()) {
			if (p instanceof PlayBox) {
				if (p.getY() != oldY) {
					y += getTemplate().topicgap.intValue() + rowHeight;
					rowHeight = 0;
					oldY = p.getY();
				}
				p.setY(y);
				((PlayBox) p).setScale(scale, currentStyle().getRows() > 0);
				rowHeight = Math.max(rowHeight, p.getHeight());
			}
		}
	}

	DataTree setCurrentPlay(Play play) {
		this.currentPlay = play;
		DataTree playData;
		// The play's own data tree gets its display fields. A null play gets a new tree with empty
		// strings, so templates still resolve. In both cases the field values are recomputed
		// afterwards.
		if (play != null) {
			playData = play.getPlayData();
			playData.put("name", play.getName()); //$NON-NLS-1$
			playData.put("notes", play.getNotes()); //$NON-NLS-1$
			playData.put("series", play.getSeries().getText()); //$NON-NLS-1$
			playData.put("season", SeasonComboBox.getLabel(play.getSeason())); //$NON-NLS-1$
			playData.put("team", play.getTeam().getText()); //$NON-NLS-1$
			playData.put("category", play.getCategory() == null ? "" : play //$NON-NLS-1$
					.getCategory().getText());
		} else {
			playData = new DataTree();
			playData.put("name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			playData.put("notes", ""); //$NON-NLS-1$ //$NON-NLS-2$
			playData.put("series", ""); //$NON-NLS-1$ //$NON-NLS-2$
			playData.put("season", ""); //$NON-NLS-1$ //$NON-NLS-2$
			playData.put("team", ""); //$NON-NLS-1$ //$NON-NLS-2$
			playData.put("category", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		resolver.put("play", playData); //$NON-NLS-1$
		resolver.put("playObject", play); //$NON-NLS-1$
		resolver.put("field", currentStyle().getPrintFieldValues(resolver)); //$NON-NLS-1$
		return playData;
	}

	Play getCurrentPlay() {
		return this.currentPlay;
	}

	/**
	 * Places the pending row at y, starting new pages or splitting boxes when the row overflows,
	 * and returns the next y. A negative return means the row's plays were laid out again from a
	 * new page, and the caller negates it.
	 */
	private int flushRow(ArrayList<PlayBox> rowBoxes, int y,
			PlaybookTemplate template, boolean flushAll)
			throws CancelledException {
		int rowHeight = 0;
		if (rowBoxes.size() > 0) {
			// Scales are made uniform first. With a fixed row count, frame heights are snapped to
			// row slots and the scale is applied again while keeping those heights.
			applyUniformScalingToRow(rowBoxes, false);
			applyUniformScalingToRow(rowBoxes, false);
			if (currentStyle().getRows() > 0) {
				applyUniformFrameHeightToRow(rowBoxes);
				applyUniformScalingToRow(rowBoxes, true);
			}
			if (rowBoxes.size() > 1)
				rowHeight = applyUniformHeightToRow(rowBoxes);
			else
				rowHeight = rowBoxes.get(0).getHeight();

			while (y + rowHeight > page.getCb().height) {
				// Orphan control applies only when content is already above the row. One play per
				// line simply moves the row to a new page.
				if (y > 0 && currentStyle().hasOrphanControl()) {
					if (isPlayPerLine()) {
						finishDiagramPage();
						y = createNewPage();
						continue;
					} else {
						Play firstPlay = rowBoxes.get(0).getPlay();
						// When the row starts in the middle of a play and the page also holds
						// other plays, the row's plays are taken off this page and laid out again
						// from a new page.
						if (rowBoxes.get(0).getFrame(0).getIndex() > 1
								&& pageContainsOtherPlays(firstPlay)) {
							for (int i = rowBoxes.size() - 1; i >= 0; --i)
								removePlayFromPage(rowBoxes.get(i).getPlay());
							finishDiagramPage();
							ArrayList<Play> redoPlays = new ArrayList<Play>();
							for (PlayBox b : rowBoxes)
								redoPlays.add(b.getPlay());
							rowBoxes.clear();
							col = 0;
							boolean newPage = true;
							for (Play play : redoPlays) {
								y = layoutPlay(play, template, y, newPage);
								newPage = false;
							}
							if (flushAll)
								y = flushRow(rowBoxes, y, template, false);
							return -y;
						}
					}
				}

				int pos = page.getCb().height - y;
				// With less than 72 units of space left, or with multi-column rows below other
				// content, the whole row moves to a new page. Its first play is the current play
				// while that page is made, so headers show it.
				if (pos < 72 || !isPlayPerLine() && y > 0) {
					Play save = currentPlay;
					setCurrentPlay(rowBoxes.get(0).getPlay());
					finishDiagramPage();
					y = createNewPage();
					setCurrentPlay(save);
				} else {
					// Otherwise each box is split at the page bottom: the first part keeps the
					// box's location and goes into the remaining space, and the second part gets a
					// ContinuationLocation and stays pending.
					ArrayList<PlayBox> row1 = new ArrayList<PlayBox>();
					ArrayList<PlayBox> row2 = new ArrayList<PlayBox>();
					boolean framesRemain = false;
					int fullHeight = calcRowHeight(rowBoxes, true);
					for (PlayBox b : rowBoxes) {
						b.setY(y);
						Primitive.SplitResult<? extends PlayBox> split = b.split(
								page.getCb().height, template, y == 0);
						if (split.getPart1() != null) {
							framesRemain = true;
							row1.add(split.getPart1());
							split.getPart1().setLocation(b.getLocation());
							if (split.getPart2() != null)
								split.getPart2().setLocation(
										new ContinuationLocation(null, b
												.getLocation()));
						} else
							split.getPart2().setLocation(b.getLocation());
						if (split.getPart2() != null)
							row2.add(split.getPart2());
					}
					rowBoxes.clear();
					if (framesRemain)
						outputRow(row1, y, pos);
					for (PlayBox b : row2)
						if (b != null
								&& LayoutTemplate.getContentBlock(b.primitives).primitives
										.size() > 0)
							rowBoxes.add(b);
					// When nothing is left pending, the row ended on this page; the gap is not
					// added in this case.
					if (rowBoxes.size() == 0) {
						col = 0;
						return y + calcRowHeight(row1, true);
					}
					rowHeight = calcRowHeight(rowBoxes, true);
					// At the top of a page, if splitting did not reduce the row height, the loop
					// stops and the row is placed as it is, so the loop does not go on forever.
					if (y == 0 && rowHeight == fullHeight)
						break;
					Play save = currentPlay;
					setCurrentPlay(rowBoxes.get(0).getPlay());
					finishDiagramPage();
					y = createNewPage();
					// On one-play-per-page pages with blank frames, the carried-over box is padded
					// to the full page height.
					if (isPlayPerPage()
							&& currentStyle().hasPrintBlankFrames())
						rowBoxes.get(0).fillPlay(resolver,
								page.getCb().getHeight(), currentRowHeight());
					setCurrentPlay(save);
				}
			}
			outputRow(rowBoxes, y, rowHeight);
			if (rowHeight > 0)
				y += rowHeight + template.topicgap.intValue();
		}
		rowBoxes.clear();
		col = 0;
		return y;
	}

	/**
	 * For each frame row, the base height is the row's own height for a single box, or the tallest
	 * unquantized row for several boxes. Snapping 55% of it to slots gives an upper bound for
	 * scaling down. With a slot of 220 and a gap of 20, a 500-high row gives 275, which snaps to
	 * 460, and the row is scaled to 460. Snapping the result again then keeps 460.
	 */
	private void applyUniformFrameHeightToRow(ArrayList<PlayBox> rowBoxes) {
		int target = currentRowHeight();
		int boxRowHeight = calcRowHeight(rowBoxes, false);
		for (PlayBox b : rowBoxes) {
			for (int row = 0, rowHeight; row < b.getRowCount(); ++row) {
				if (rowBoxes.size() == 1)
					rowHeight = b.getRowHeight(row);
				else
					rowHeight = boxRowHeight;
				int h = quantizeRowHeight(rowHeight * 55 / 100, target,
						currentTemplate().topicgap);
				if (h > page.getCb().getHeight())
					h = page.getCb().getHeight();
				if (h < rowHeight) {
					b.scaleRow(row, h);
					rowHeight = b.getRowHeight(row);
				}
				h = quantizeRowHeight(rowHeight, target,
						currentTemplate().topicgap);
				if (h != rowHeight)
					b.setRowHeight(row, h);
			}
			b.recomputeBounds();
		}
	}

	private int applyUniformHeightToRow(ArrayList<PlayBox> rowBoxes) {
		// Every box gets the tallest box's height, snapped to whole slots.
		int rowHeight = calcRowHeight(rowBoxes, true);
		for (PlayBox b : rowBoxes)
			b.setHeight(rowHeight);
		return rowHeight;
	}

	private void applyUniformScalingToRow(ArrayList<PlayBox> rowBoxes,
			boolean preserveHeight) {
		// Combines every box's scale and applies the combined result back to each box.
		FrameElement.Scaling scale = new FrameElement.Scaling();
		for (PlayBox b : rowBoxes)
			scale.accumulate(b.getScale());
		for (PlayBox b : rowBoxes)
			b.setScale(scale, preserveHeight);
	}

	private void outputRow(ArrayList<PlayBox> rowBoxes, int y, int rowHeight)
			throws CancelledException {
		// In trial mode only the first page that receives a row may take content. A row for any
		// other page removes that page and throws, which LayoutTask treats as normal completion.
		if (this.trialModePrint) {
			if (trialContent == null) {
				trialContent = page;
			} else if (trialContent != page) {
				getPages().remove(page);
				throw new CancelledException();
			}
		}

		for (PlayBox b : rowBoxes) {
			b.setY(y);
			b.height = rowHeight;
			b.putOnPage(page);
			// if there were zero frames, don't close off the play either.
			if (b.size() > 0)
				b.getLocation().setPage(page);
		}
	}

	/**
	 * The tallest box's computed height, snapped to whole row slots when quantize is set.
	 */
	private int calcRowHeight(ArrayList<PlayBox> rowBoxes, boolean quantize) {
		int rowHeight = 0;
		for (PlayBox b : rowBoxes)
			rowHeight = Math.max(rowHeight,
					b.computeHeight(getTemplate(), resolver));
		if (quantize)
			rowHeight = quantizeRowHeight(rowHeight, currentRowHeight(),
					getTemplate().topicgap);
		return rowHeight;
	}

	protected int createNewPage() {
		// Only page 1 of a playbook with a cover is marked as the first cover page. The method
		// returns 0 as the new y, so callers write y = createNewPage().
		resolver.getDataTree("page").put("isNotFirstCoverPage",  //$NON-NLS-1$//$NON-NLS-2$
				pageNumber>1 || !currentStyle().hasPlaybookCover());
		getPages().add(
				page = new Page(pageNumber++, getTemplate(), resolver));
		return 0;
	}

	/**
	 * Same as createNewPage, but the page is built from the given primitive set, which is used for
	 * cover and blank pages.
	 */
	protected int createNewPage(PrimitiveSet pagePrimitives) {
		resolver.getDataTree("page").put("isNotFirstCoverPage",  //$NON-NLS-1$//$NON-NLS-2$
				pageNumber>1 || !currentStyle().hasPlaybookCover());
		getPages().add(
				page = new Page(pageNumber++, getTemplate(), resolver, null,
						pagePrimitives));
		return 0;
	}

	private boolean pageContainsOtherPlays(Play play) {
		// True when any PlayBox on the current page belongs to a different play.
		for (Primitive p : page.getCb().primitives.primitives)
			if (p instanceof PlayBox && ((PlayBox) p).getPlay() != play)
				return true;
		return false;
	}

	private void removePlayFromPage(Play play) {
		List<Primitive> primitives = page.getCb().primitives.primitives;
		// Walks backward from the last primitive, skipping anything that is not a PlayBox. It
		// removes trailing boxes of the play and stops at a box of another play or after removing
		// the play's frame-1 box. It then drops the section's last child, which is that play's
		// location.
		for (ListIterator<Primitive> iter = primitives.listIterator(primitives
				.size()); iter.hasPrevious();) {
			Primitive p = iter.previous();
			if (!(p instanceof PlayBox))
				continue;
			if (((PlayBox) p).getPlay() != play)
				break;
			iter.remove();
			if (((PlayBox) p).getFrame(0).getIndex() == 1)
				break;
		}
		sectionLocation
				.removeChild(sectionLocation.getLastChild());
	}

	private void fillPageWithLastPlay() {
		// Does nothing without blank frames, on an empty page, or when the last primitive is not a
		// PlayBox.
		if (!currentStyle().hasPrintBlankFrames()
				|| page.getCb().primitives.size() == 0)
			return;
		Primitive last = page.getCb().primitives
				.get(page.getCb().primitives.size() - 1);
		if (!(last instanceof PlayBox))
			return;
		PlayBox lastPlay = (PlayBox) last;
		// For multi-column rows, the last box's row is completed first. A new box for the same
		// play then starts below it and is padded down to the page bottom. The new box goes on the
		// page only if the padding added frames.
		if (!isPlayPerLine()) {
			lastPlay.fillPlay(resolver, 0, currentRowHeight());
			int y = lastPlay.getMaxY() + getTemplate().topicgap.intValue();
			lastPlay = new PlayBox(this, lastPlay.getPlay(), null, nColumns, 0,
					colWidth);
			lastPlay.setY(y);
		}
		int added = lastPlay.fillPlay(resolver,
				page.getCb().getHeight() - lastPlay.getY(), currentRowHeight());
		if (lastPlay != last && added > 0)
			lastPlay.putOnPage(page);
	}

	boolean isPlayPerLine() {
		// One play per page counts as one play per line as well.
		return currentStyle().isPlayPerLine()
				|| currentStyle().isPlayPerPage();
	}

	boolean isPlayPerPage() {
		return currentStyle().isPlayPerPage();
	}

	static int quantizeRowHeight(int rowHeight, int quanta, int gap) {
		// Snaps a height to a whole number of slots of height quanta joined by gaps, that is
		// quanta + (n - 1) * (quanta + gap). With a quanta of 220 and a gap of 20, heights up to
		// 240 give 220 and 241 gives 460. A quanta of 0 leaves the height unchanged.
		if (quanta > 0)
			return quanta + (rowHeight - 1) / (quanta + gap) * (quanta + gap);
		return rowHeight;
	}

	public Playbook getPlaybook() {
		return this.playbook;
	}

	public int getPageNumber(Play play) {
		// Searches the chapter, section and play levels of the location tree; a play that is not
		// found gives page 1.
		for (Location c : playbookLocation.getChildren())
			for (Location s : c.getChildren())
				for (Location p : s.getChildren())
					if (p instanceof PlayLocation) {
						PlayLocation playLocation = (PlayLocation) p;
						if (playLocation.getPlay() == play)
							return p.getPage().getPageNumber();
					}
		return 1;
	}

	public int getPageNumber(PlaybookChapter chapter) {
		// A chapter with no ChapterLocation gives page 1.
		for (Location c : playbookLocation.getChildren())
			if (c instanceof ChapterLocation) {
				ChapterLocation chapterLocation = (ChapterLocation) c;
				if (chapterLocation.getChapter() == chapter)
					return c.getPage().getPageNumber();
			}
		return 1;
	}

	public int getPageNumber(Location oldLocation) {
		return getLocation(oldLocation).getPage().getPageNumber();
	}

	@Override
	public Location getLocation(Location oldLocation) {
		// Maps a location from another layout onto this one. The parent is mapped first, and then
		// the matching child is looked for; when there is no match, the nearest mapped ancestor is
		// returned, or the playbook root.
		if (oldLocation == null || oldLocation instanceof PlaybookLocation) {
			return playbookLocation;
		}
		Location parent = oldLocation.getParent();
		Location newParent = getLocation(parent);
		if (newParent == null)
			return playbookLocation;
		Location match = newParent.findChild(oldLocation);
		if (match != null)
			return match;
		return newParent;
	}

	public Location getLocation(int page, Point p) {
		// The page argument is a 0-based index; out of range gives null.
		if (page >= 0 && page < getPages().size()) {
			Page pg = getPages().get(page);
			return getLocation(playbookLocation, pg, p);
		}
		return null;
	}

	public Location getLocation(Location loc, Page page, Point p) {
		// Depth first: a node whose primitive on this page contains the point wins before its
		// children are searched.
		if (loc.getPage() == page && loc.getPrimitive() != null) {
			Rectangle bounds = page.getBoundsOf(loc.getPrimitive());
			if (bounds != null && bounds.contains(p))
				return loc;
		}
		for (Location child : loc.getChildren()) {
			Location found = getLocation(child, page, p);
			if (found != null)
				return found;
		}
		return null;
	}

	public Location getToc() {
		return playbookLocation;
	}

	// Take a 1-based page number and return the location that corresponds to
	// it.
	public Location getTocLocation(int pageNo) {
		// Before layout there are no pages and the result is null; an out-of-range number gives
		// the playbook root. A page with no location of its own continues the previous page's
		// location, searched back recursively.
		if (this.getPages() == null)
			return null;
		if (pageNo > this.getPages().size() || pageNo < 1)
			return playbookLocation;
		Page page = this.getPages().get(pageNo - 1);
		Location location = page.getLocation();
		if (location == null)
			location = new ContinuationLocation(page,
					getTocLocation(pageNo - 1));
		return location;
	}

	public PlaybookLocation getPlaybookLocation() {
		return playbookLocation;
	}

	public static PrintStyle getStyleForLocation(Location location) {
		// Walks up the parents to the first FDLocation whose stylable has a style, and falls back
		// to the project default style.
		while (location != null) {
			if (location instanceof FDLocation) {
				FDLocation fdl = (FDLocation) location;
				PrintStyle found = fdl.getStylable().getStyle();
				if (found != null)
					return found;
			}
			location = location.getParent();
		}
		return PrintStyle.getDefaultStyle(Project.getCurrent());
	}

	@Override
	protected void registerFontsForPdf(LayoutTemplate template) {
		// Besides the template's fonts, the platform font folder and the template manager's global
		// folder are added to the font map.
		super.registerFontsForPdf(template);
		fontMap.insertDirectory(SunFontManager.getInstance()
				.getPlatformFontPath(true));
		fontMap.insertDirectory(((TemplateManager) template.getTemplateManager()).getGlobalFolder().getAbsolutePath());
	}

	public void setWatermark(String watermark) {
		// Takes effect only when a layout pass ends, when it is added to the active template.
		this.watermark = watermark;
	}

	@Override
	protected void addPdfMetadata(Document doc) {
		// The PDF creator is fixed, and the title is the playbook title.
		doc.addCreator("FastDraw"); //$NON-NLS-1$
		doc.addTitle(playbook.getTitle());
	}
}

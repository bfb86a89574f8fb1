/*
 * Writes a template.xml into a Master/Report/<style> folder under a temporary home, loads it
 * through TemplateManager, fills its ${...} references from a Resolver over a DataTree and prints
 * it to a PDF with RootedTemplatePrinter. PdfReader and PdfTextExtractor then check the page count
 * and the text of each page. The last test drives Renderer alone, to check how split treats the
 * top margin.
 */
package com.wellarel.commons.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.RootedTemplatePrinter;
import com.wellarel.commons.print.engine.TemplateManager;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.RootedTemplate;
import com.wellarel.commons.text.Renderer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A template with a title and a 40-row table, read from XML, laid out and written as a PDF. */
public class PdfLayoutTest
{
	/**
	 * Every page prints its number at the top and holds a 260 by 340 content block. The title and
	 * then the table flow through those blocks, so rows that do not fit move on to the next page.
	 */
	private static final String TEMPLATE =
		"<template pagewidth='300' pageheight='400' topicgap='6'>"
		+ "<font id='text' family='SansSerif' size='10'/>"
		+ "<font id='title' family='SansSerif' size='16' bold='true'/>"
		+ "<allPages><primitives>"
		+ "<text x='20' y='10' font='text'>Page ${page.number}</text>"
		+ "<contentBlock x='20' y='40' width='260' height='340'/>"
		+ "</primitives></allPages>"
		+ "<contents><primitives>"
		+ "<text font='title'>${report.title}</text>"
		+ "<table font='text' data='${report.table}'/>"
		+ "</primitives></contents>"
		+ "</template>";

	@Test
	public void tableFlowsOntoSecondPage () throws Exception
	{
		File home = Files.createTempDirectory ("templates").toFile ();
		File style = new File (home, "Master/Report/Plain");
		style.mkdirs ();
		Files.write (new File (style, "template.xml").toPath (), TEMPLATE.getBytes ("UTF-8"));
		RootedTemplate template = (RootedTemplate) new TemplateManager (home.getPath (), "Master",
			RootedTemplate.class).getLayoutTemplate (style, null);

		// The array holds the row count, then the column count, then the cells row by row: 2 + 40
		// * 2 = 82 entries, with row r at 2 + 2r and 3 + 2r, so row 40 sits at 80 and 81.
		String[] table = new String[2 + 40 * 2];
		table[0] = "40";
		table[1] = "2";
		for (int r = 0; r < 40; r++)
		{
			table[2 + 2 * r] = "Row " + (r + 1);
			table[3 + 2 * r] = "Player " + (r + 1);
		}
		Resolver resolver = new Resolver (new DataTree ());
		resolver.getDataTree ("report").put ("title", "Scouting Report");
		resolver.getDataTree ("report").put ("table", table);

		File pdf = new File (home, "report.pdf");
		RootedTemplatePrinter printer = new RootedTemplatePrinter (template, "Report", resolver);
		assertTrue (printer.printToPdf (pdf, null));

		PdfReader reader = new PdfReader (pdf.getPath ());
		// A title and forty 10-point rows overflow the 340-high block, so the content runs onto
		// exactly one more page.
		assertEquals (2, reader.getNumberOfPages ());
		PdfTextExtractor text = new PdfTextExtractor (reader);
		// Words are drawn one by one, so the extracted text has no spaces between them.
		String page1 = text.getTextFromPage (1).replaceAll ("\\s", "");
		String page2 = text.getTextFromPage (2).replaceAll ("\\s", "");
		assertTrue (page1, page1.startsWith ("Page1ScoutingReportRow1Player1"));
		assertTrue (page2, page2.contains ("Page2") && page2.contains ("Row40Player40"));
		// The title is not repeated on page 2, and the first row is not drawn there again.
		assertFalse (page2, page2.contains ("ScoutingReport") || page2.contains ("Row1Player1"));
		reader.close ();
	}

	@Test
	public void boldTitleInAFamilyWithOnlyARegularFace () throws Exception
	{
		File home = Files.createTempDirectory ("templates").toFile ();
		File style = new File (home, "Master/Report/Club");
		style.mkdirs ();
		// The title font now refers to a family that defines only a regular face, so bold is asked
		// of a family without one. The test only requires the title text to come out.
		Files.write (new File (style, "template.xml").toPath (), TEMPLATE
			.replace ("<font id='title' family='SansSerif'", "<fontfamily id='club' name='SansSerif' regular='Club.ttf'/><font id='title' family='club'")
			.getBytes ("UTF-8"));
		RootedTemplate template = (RootedTemplate) new TemplateManager (home.getPath (), "Master",
			RootedTemplate.class).getLayoutTemplate (style, null);
		Resolver resolver = new Resolver (new DataTree ());
		resolver.getDataTree ("report").put ("title", "Scouting Report");
		// One row of one column: row count 1, column count 1, then the single cell.
		resolver.getDataTree ("report").put ("table", new String[] { "1", "1", "Row 1" });

		File pdf = new File (home, "report.pdf");
		assertTrue (new RootedTemplatePrinter (template, "Report", resolver).printToPdf (pdf, null));
		PdfReader reader = new PdfReader (pdf.getPath ());
		assertTrue (new PdfTextExtractor (reader).getTextFromPage (1).replaceAll ("\\s", "").contains ("ScoutingReport"));
		reader.close ();
	}

	@Test
	public void splitLeavesTheTopMarginOfTheFirstPart () throws Exception
	{
		Renderer renderer = new Renderer ();
		renderer.setFont (new Font ("SansSerif", Font.PLAIN, 10));
		renderer.setMargins (new Insets (20, 0, 0, 0));
		renderer.setWidth (100);
		renderer.setHtml ("one two three four five six seven eight nine ten eleven twelve");
		// A height far above what the text needs lets the whole paragraph lay out as one part
		// before it is split.
		renderer.layout (Integer.MAX_VALUE / 2);
		float height = renderer.getHeight ();
		// A non-null result shows that half the height does cut the text into two parts.
		assertNotNull (renderer.split (height / 2));
		// laid out again, the first part starts below its top margin as before
		renderer.layout (Integer.MAX_VALUE / 2);
		assertEquals (height, renderer.getHeight (), 0.01f);
	}
}

/*
 * Lays a template out into Page objects and draws them to one of three outputs: a desktop printer
 * through PrinterJob, a folder of image files, or a PDF file through iText's Graphics2D bridge.
 * Each output entry point clears pages first. Pages are then built either by an explicit
 * layoutPages call or lazily by the first call to print(Graphics, PageFormat, int), which renders
 * one page per index. Subclasses supply the layout, the PDF text mode and the frame that owns
 * every dialog. Listeners can subscribe to layout-started and layout-finished sockets from a
 * shared event service.
 */
package com.wellarel.commons.print.engine;

import com.wellarel.commons.Commons;
import com.wellarel.commons.event.IEvent;
import com.wellarel.commons.event.IEventSocket;
import com.wellarel.commons.event.MultiEventService;
import com.wellarel.commons.print.template.Fontfamily;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.MissingDataException;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.ui.PrintImageDialog;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.install4j.api.Util;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.swing.JOptionPane;

/** Provides common printing functions for template engines. */

public abstract class Printer implements Printable
{
	/**
	 * Supplies every user-visible message; each dialog looks up its text by key.
	 */
	static private ResourceBundle resourceBundle =
		ResourceBundle.getBundle ("com.wellarel.commons.print.Print");

	/** The title that describes this printed output. Used in the name
	 * of the print job. */
	protected String title;
	/** The template for use for the current job. */
	protected LayoutTemplate template;
	/** The list of page instances populated after a call to layoutPages. */
	protected ArrayList<Page> pages = null;

	/**
	 * Guards page rendering in print; tryLock is used so a concurrent caller gets NO_SUCH_PAGE
	 * instead of waiting.
	 */
	protected Lock lock = new ReentrantLock ();
	protected Resolver resolver;
	/**
	 * Set to true only by the no-argument printToPdf; while false, registerFontsForPdf does
	 * nothing.
	 */
	protected boolean isPDF;

	/**
	 * Created fresh for each PDF run and set back to null after the document closes; registerFont
	 * adds template font folders to it so the PDF Graphics2D can map fonts.
	 */
	protected DefaultFontMapper fontMap;

	/** An event of a printer's layout. */
	public static abstract class PrinterEvent implements IEvent
	{
		/**
		 * The printer whose layout the event reports, handed to listeners through getPrinter.
		 */
		private final Printer printer;

		protected PrinterEvent (Printer printer)
		{
			this.printer = printer;
		}

		public Printer getPrinter ()
		{
			return printer;
		}
	}

	public static class LayoutStarted extends PrinterEvent
	{
		public LayoutStarted (Printer printer)
		{
			super (printer);
		}
	}

	public static class LayoutFinished extends PrinterEvent
	{
		/**
		 * Number of pages the finished layout produced.
		 */
		private final int pageCount;

		public LayoutFinished (Printer printer, int pageCount)
		{
			super (printer);
			this.pageCount = pageCount;
		}

		public int getPageCount ()
		{
			return pageCount;
		}
	}

	/**
	 * One service dispatches all PrinterEvent subtypes; the onLayout methods hand out per-type
	 * sockets from it.
	 */
	private final MultiEventService<PrinterEvent> eventService =
		new MultiEventService<PrinterEvent> (PrinterEvent.class);

	public MultiEventService<PrinterEvent> getEventService ()
	{
		return eventService;
	}

	public IEventSocket<LayoutStarted> onLayoutStarted ()
	{
		return eventService.getSocket (LayoutStarted.class);
	}

	public IEventSocket<LayoutFinished> onLayoutFinished ()
	{
		return eventService.getSocket (LayoutFinished.class);
	}

	/**
	 * Pages stay null until a layout runs.
	 */
	public Printer (LayoutTemplate template, String title, Resolver resolver)
	{
		this.template = template;
		this.title = title;
		this.resolver = resolver;
	}

	public LayoutTemplate getTemplate ()
	{
		return this.template;
	}

	/** Gets the pages instances produced by the printer. */
	public ArrayList<Page> getPages ()
	{
		return this.pages;
	}

	/** Prints the pages to paper. */
	public void printToPaper ()
	{
		// Clear pages to avoid problems if print and image output are called
		// alternately.
		pages = null;
		
		PageFormat format = new PageFormat ();
		Paper paper = new Paper ();
		// The comparison ignores case, and any other value, including null, gives portrait. For
		// landscape the paper gets swapped sides, e.g. a template 842 wide and 595 high gives
		// paper 595 by 842, which the LANDSCAPE orientation turns back to 842 by 595; the
		// imageable area covers the whole sheet, so there are no margins.
		if ("Landscape".equalsIgnoreCase (getTemplate ().orientation))
		{
			format.setOrientation (PageFormat.LANDSCAPE);
			paper.setSize (getTemplate ().pageheight, getTemplate ().pagewidth);
		    paper.setImageableArea (0.0, 0.0,
					   getTemplate ().pageheight, getTemplate ().pagewidth);
		}
		else
		{
			format.setOrientation (PageFormat.PORTRAIT);
			paper.setSize (getTemplate ().pagewidth, getTemplate ().pageheight);
		    paper.setImageableArea (0.0, 0.0,
					    getTemplate ().pagewidth, getTemplate ().pageheight);
		}
		format.setPaper (paper);

		// Get a PrinterJob
		PrinterJob job = PrinterJob.getPrinterJob ();

		// Tell the PrinterJob which Printable object to use.
		try
		{
			// Failures from setPrintable and setJobName are ignored, so the job goes ahead with
			// its defaults.
			job.setPrintable (this, format);
		}
		catch (Exception e)
		{
		}

		// Name the print job after the title.
		try
		{
			job.setJobName (this.title);
		}
		catch (Exception e)
		{
		}

		// Checks that at least one installed service accepts jobs before the print dialog is
		// shown; otherwise the user only sees a message.
		if (isPrinterAcceptingJobs ())
		{
	        // False when the user cancels, in which case nothing is printed.
	        boolean doPrint = job.printDialog ();
	        
			if (doPrint)
	        {
	            // job.print calls back into print for page indexes 0, 1, 2 and so on until it gets
	            // NO_SUCH_PAGE; the first callback lays out the pages because they were cleared
	            // above.
	            try 
	            {
	                // Actually do the printing!
	                job.print ();
	            }
	            // Show any errors that occurred into the log
	            catch (PrinterException e)
	            {
	            	// The failure is logged through the handler and also shown to the user with
	            	// the exception message.
	            	UnhandledExceptionHandler uh =
	            		new UnhandledExceptionHandler ();
	            	uh.uncaughtException (e);
	        		JOptionPane.showMessageDialog
	        			(getAppFrame (),
	        			 MessageFormat.format
	        			 	(resourceBundle.getString 
	        			 		("an.error.occured.while.printing.0"),
	                         e.getMessage ()),
	        			 Commons.getAppName (), JOptionPane.INFORMATION_MESSAGE);
	            }
	        }
		}
		else
		{
			String message = resourceBundle.getString
				("could.not.find.a.printer.accepting.the.printing.job");
			JOptionPane.showMessageDialog (getAppFrame (), message,
						       Commons.getAppName (),
						       JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private boolean isPrinterAcceptingJobs ()
	{
		// Null flavor and attributes ask for every service. The first service reporting
		// ACCEPTING_JOBS ends the search, and an empty or null result gives false.
		PrintService[] printers = PrintServiceLookup.lookupPrintServices (null, null);
		if (printers != null)
		{
			for (PrintService printer : printers)
			{
				PrintServiceAttributeSet psa = printer.getAttributes ();
		     
				// A service without this attribute returns null and is skipped.
				if (psa.get (PrinterIsAcceptingJobs.class)
					== PrinterIsAcceptingJobs.ACCEPTING_JOBS)
					return true;
			}
		}
		return false;
	}
	
	/** Prints the pages to image files. */
	public void printToImages ()
	{
		// Clear pages to avoid problems if print and image output are called
		// alternately.
		pages = null;

		// Check I have a template.
		if (getTemplate () == null)
		{
    		// Without a template, only a message is shown, before any dialog opens.
    		JOptionPane.showMessageDialog
    			(getAppFrame (),
    			 resourceBundle.getString ("please.select.a.template.first"),
    			 Commons.getAppName (), JOptionPane.INFORMATION_MESSAGE);
    		return;
		}
		
		// Create an image for each page.
		PrintImageDialog pid = new PrintImageDialog (getAppFrame (),
			getTemplate ());
		// A cancelled dialog ends the call without output.
		if (!pid.pressedOK)
			return;
		
		// Get a page format.
		PageFormat pf = pid.getPageFormat ();
		if (pf == null)
			return;
		
		// Create the folder in which to place images.
		File folder = new File (pid.getImageLocation (),
			filenameSafe (title));
		// The result is not checked. Images go into a subfolder named with filenameSafe(title),
		// e.g. "Q3: sales" becomes "Q3_ sales".
		folder.mkdirs ();
		
		try
		{
			// Lays out with the dialog's page format, so the drawing loop below finds pages
			// already set and print does not lay them out again.
			layoutPages (pf);
		}
		catch (MissingDataException e)
		{
			new UnhandledExceptionHandler ().uncaughtException (e);
			return;
		}
		
		// One buffer is reused for every page; each pass repaints it white so the previous page
		// does not show through.
		BufferedImage bim = new BufferedImage (pid.getImageWidth (),
			pid.getImageHeight (), BufferedImage.TYPE_3BYTE_BGR);

		try
		{			
			for (int i = 0; i < getPages ().size (); ++i)
			{
				Page page = getPages ().get (i);
			      
				Graphics2D g2d = bim.createGraphics ();
				g2d.setRenderingHints (Rendering.printingRenderingHints);
				g2d.setColor (Color.white);
				g2d.fillRect (0, 0, bim.getWidth (), bim.getHeight ());
				g2d.setColor (Color.black);

				// Maps template units onto image pixels. A template 595 wide drawn into a
				// 1190-pixel image gives an x factor of 2.0; x and y are scaled separately, so the
				// aspect ratio can change.
				g2d.scale (bim.getWidth () / (double) getTemplate ().pagewidth,
					bim.getHeight () / (double) getTemplate ().pageheight);

				print (g2d, pf, i);
				g2d.dispose ();
				
				// Names files by 1-based, three-digit page number with the format as extension,
				// e.g. index 0 in "png" gives "Page 001.png"; existing files of that name are
				// overwritten.
				ImageIO.write (bim, pid.getImageFormat (),
						new File (folder,
							String.format ("Page %03d.%s",
								i + 1, pid.getImageFormat ())));
			}
			
			JOptionPane.showMessageDialog (getAppFrame (),
				resourceBundle.getString ("images.saved"),
				Commons.getAppName (), JOptionPane.INFORMATION_MESSAGE);
		}
		catch (OutOfMemoryError err)
		{
			// A too-large image buffer is reported as a size problem rather than logged.
			System.gc ();		
			JOptionPane.showMessageDialog (getAppFrame (),
				resourceBundle.getString ("image.size.is.too.large.reduce.the.dimensions"),
				Commons.getAppName (), JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)
		{
			UnhandledExceptionHandler	uh = 
				new UnhandledExceptionHandler ();
			uh.uncaughtException (e);
    		JOptionPane.showMessageDialog (getAppFrame (),
    			MessageFormat.format
			 		(resourceBundle.getString 
			 			("an.error.occured.while.creating.images.0"),
                     e.getMessage ()),
    			Commons.getAppName (), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/** Prints the pages to a PDF file chosen by the user. */
	public void printToPdf ()
	{
		// Clear pages to avoid problems if print and image output are called
		// alternately.
		pages = null;
		// Enables template font registration in the overload called below.
		isPDF = true;

		final FileDialog fd =
			new FileDialog (getAppFrame (),
				resourceBundle.getString ("save.as.pdf"), FileDialog.SAVE);
		try
		{
			// Any failure of the home-folder lookup is ignored, and the dialog opens at its
			// default folder.
			fd.setDirectory (Util.getUserHome ());
		}
		catch (Throwable ex)
		{
		}
		fd.setFile (Printer.filenameSafe (this.title) + ".pdf");
		// Shows only names ending in .pdf, ignoring case.
		fd.setFilenameFilter (new FilenameFilter ()
		{
			public boolean accept (File dir, String name)
			{
				if (!name.toLowerCase ().endsWith (".pdf"))
			        return false;
			    return true;
			}
		});
		// FileDialog is modal, so this blocks until the user confirms or cancels.
		fd.setVisible (true);
		try
		{
			// Null means the user cancelled.
			if (fd.getFile () == null)
		        return;

		    String name = fd.getFile ();
		    // Adds the extension when it is missing: "report" becomes "report.pdf", while
		    // "Report.PDF" is kept as is.
		    if (!name.toLowerCase ().endsWith (".pdf"))
		        name += ".pdf";

		    final File pdfFile = new File (fd.getDirectory (), name);
		    // The progress window runs the overload with its status object; the success message
		    // appears only when that call returns true.
		    new ProgressWindow (resourceBundle.getString ("generating.pdf"),
		    		true, new ProgressWindow.Task ()
		    {
		    	public void run (ProgressWindow.Status progress)
		    		throws Exception
		    	{
		    		if (printToPdf (pdfFile, progress))
		    		{
		    			JOptionPane.showMessageDialog (getAppFrame (),
		    				resourceBundle.getString ("pdf.created"),
		    				Commons.getAppName (),
		    				JOptionPane.INFORMATION_MESSAGE);
		    		}
		    	}
		    });
		}
		catch (Exception e)
		{
			UnhandledExceptionHandler	uh =
				new UnhandledExceptionHandler ();
			uh.uncaughtException (e);
    		JOptionPane.showMessageDialog (getAppFrame (),
    			MessageFormat.format
			 		(resourceBundle.getString 
			 			("an.error.occured.while.creating.pdf.0"),
                     e.getMessage ()),
    			Commons.getAppName (), JOptionPane.INFORMATION_MESSAGE);
		}
		finally
		{
		    // Releases the dialog on every path, including the early return on cancel.
		    fd.dispose ();
		}
	}
	
	/** Prints the pages to the given PDF file. */
	public boolean printToPdf (File pdfFile, ProgressWindow.Status progress)
		throws DocumentException, PrinterException, MissingDataException
	{
		// Reports the template size with a zero origin, so layout sees the whole page as
		// printable, with no margins and no orientation swap.
		PageFormat pf = new PageFormat ()
		{
			public double getWidth ()
			{
				return getTemplate ().pagewidth;
			}
			public double getHeight ()
			{
				return getTemplate ().pageheight;
			}
			public double getImageableWidth ()
			{
				return getTemplate ().pagewidth;
			}
			public double getImageableHeight ()
			{
				return getTemplate ().pageheight;
			}
			public double getImageableX ()
			{
				return 0.0;
			}
			public double getImageableY ()
			{
				return 0.0;
			}
		};

		// A global Renderer setting, taken from the subclass and set back to false once the
		// document is closed.
		Renderer.setPdfRenderedAsText (useTextForPDF ());
		// System font folders are registered first; the template's own font files are then added
		// to FontFactory and to the new font map.
		FontFactory.registerDirectories ();
		this.fontMap = new DefaultFontMapper ();
		registerFontsForPdf (getTemplate ());

		layoutPages (pf);

		// Progress may be null when the caller has no window; the bar's maximum is the page count.
		if (progress != null)
			progress.setMax (getPages ().size ());

		FileOutputStream fos = null;
		try
		{
			// If the file cannot be opened, the user is told and false is returned, so the caller
			// shows no success message.
			fos = new FileOutputStream (pdfFile);
		}
		catch (FileNotFoundException e)
		{
			JOptionPane.showMessageDialog (getAppFrame (),
				MessageFormat.format
					(resourceBundle.getString
						("an.error.occured.while.creating.pdf.0"),
			e.getMessage ()),
				Commons.getAppName (),
				JOptionPane.YES_NO_OPTION);
			return false;
		}

		// Page size is the template size cut to whole units, with zero margins on every side.
		Document doc = new Document (new Rectangle
			((int) getTemplate ().pagewidth, (int) getTemplate ().pageheight),
			0.0f, 0.0f, 0.0f, 0.0f);

		PdfWriter writer = PdfWriter.getInstance (doc, fos);
		doc.open ();

		addPdfMetadata (doc);
		writer.createXmpMetadata ();

		// All pages draw into this one direct content; each page gets a fresh Graphics2D of
		// template size that uses the font map.
		PdfContentByte cb = writer.getDirectContent ();

        for (int i = 0; i < getPages ().size (); ++i)
		{
			doc.newPage ();

			Graphics2D g2d = cb.createGraphics
				(getTemplate ().pagewidth, getTemplate ().pageheight, fontMap);
			g2d.setRenderingHints (Rendering.printingRenderingHints);

			print (g2d, pf, i);
			g2d.dispose ();
			// Cancel is checked only after a page is drawn, so the current page is finished, the
			// document still closes with the pages done so far, and true is still returned.
			if (progress != null)
			{
				if (progress.isCanceled ())
					break;
				progress.advance ();
			}
		}

		// Close the document.
		doc.close ();
		Renderer.setPdfRenderedAsText (false);	
		this.fontMap = null;

		return true;
	}

	/** Names the PDF after the title and the program. */
	protected void addPdfMetadata (Document doc)
	{
		doc.addTitle (title);
		doc.addCreator (Commons.getAppName ());
	}

	/** The location of this layout that stands for one of an earlier layout. */
	public Location getLocation (Location oldLocation)
	{
		// The base printer returns the earlier location unchanged.
		return oldLocation;
	}
	
	/**
	 * Decides whether Renderer writes text into the PDF as text while a PDF is made.
	 */
	protected abstract boolean useTextForPDF ();
	
	protected void registerFontsForPdf (LayoutTemplate template)
	{
		if (!isPDF)
			return;

		// Registers all four styles of each family; registerFont skips null names.
		for (Fontfamily family: template.fontfamilies)
		{
			registerFont (template, family.regular);
			registerFont (template, family.bold);
			registerFont (template, family.italic);
			registerFont (template, family.bolditalic);
		}
	}

	private void registerFont (LayoutTemplate template, String font)
	{
		if (font == null)
			return;
		// Font files are resolved only through this package's TemplateManager; other managers are
		// skipped without notice.
		if (!(template.getTemplateManager () instanceof TemplateManager))
			return;
		File file = 
			((TemplateManager) template.
				getTemplateManager ()).getFile
					(font, template.getTemplateFolder ());
		if (file != null)
		{
			// FontFactory gets the file itself, and the font map gets its parent folder.
			FontFactory.register (file.getAbsolutePath ());
			fontMap.insertDirectory (file.getParent ());
		}
	}

	public boolean isPDF ()
	{
		return this.isPDF;
	}
	
	/** Lays out this printed output into pages. */
	public abstract void layoutPages (PageFormat pageFormat)
		throws MissingDataException;

	/**
	 * Set during print, so a nested call on the same thread returns NO_SUCH_PAGE; it is reset in
	 * the finally block.
	 */
	private boolean printing = false;
	
	public int print (Graphics graphics, PageFormat pageFormat, int pageIndex)
		throws PrinterException
	{
		if (printing)
			return Printable.NO_SUCH_PAGE;
		
		// A lazy layout happens before the lock is taken.
		try
		{
			printing = true;
	
			// If the pages have not been laid out yet, lay them out now.
			if (getPages () == null)
				layoutPages (pageFormat);
				
			if (!lock.tryLock ())
			{
				return Printable.NO_SUCH_PAGE;
			}
			
			try
			{
				// If layout left pages null, PAGE_EXISTS is returned without drawing anything.
				if (getPages () == null)
					return Printable.PAGE_EXISTS;
				
				// Check if we've gone too far.
				if (pageIndex >= getPages ().size () || pageIndex < 0)
					return Printable.NO_SUCH_PAGE;
					
				Page page = getPages ().get (pageIndex);
		
				// Draw the page.
				((Graphics2D) graphics).setRenderingHints
					(Rendering.printingRenderingHints);
				// Draws the page with the template's width as the available width.
				page.render ((Graphics2D) graphics, getTemplate (),
					getTemplate ().pagewidth);
				return Printable.PAGE_EXISTS;
			}
			finally
			{
				lock.unlock ();
			}
		}
		catch (MissingDataException e)
		{
			// Missing data during a lazy layout is logged and reported as no page, which ends a
			// PrinterJob run.
			new UnhandledExceptionHandler ().uncaughtException (e);
			return Printable.NO_SUCH_PAGE;
		}
		finally
		{
			printing = false;
		}
	}
	
	/** Strips out characters that might cause problems in use in filenames. */
	public static String filenameSafe (String s)
	{
		// Trims, then turns each listed character, dots included, into an underscore, e.g. " a/b.c
		// " becomes "a_b_c".
		return s.trim ().
			replace ('/', '_').
			replace ('\\', '_').
			replace ('?', '_').
			replace ('%', '_').
			replace ('*', '_').
			replace (':', '_').
			replace ('|', '_').
			replace ('"', '_').
			replace ('\'', '_').
			replace ('<', '_').
			replace ('>', '_').
			replace ('.', '_');
	}

	/**
	 * Owner of every dialog and message this printer shows.
	 */
	public abstract Frame getAppFrame ();
}

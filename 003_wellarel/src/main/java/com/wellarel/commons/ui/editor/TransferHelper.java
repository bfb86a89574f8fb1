/*
 * Static helper that decides whether clipboard or dragged content can be pasted into an editor
 * context and keeps the verdict in shared static fields that the getters read. Context 1 never
 * flags lists or tables; context 2 accepts list data and context 3 accepts table data.
 * checkTransferable caches by transferable identity and context, and for HTML it keeps the parsed
 * HtmlCleaner for the paste. Because the state is shared, the getters and getTransferString
 * reflect whichever check ran last, so they must follow one.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.util.TextReader;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ResourceBundle;

public class TransferHelper {
	private static ResourceBundle resourceBundle = ResourceBundle
		.getBundle("com.wellarel.commons.ui.Ui");
	private static Transferable lastTransfer;
	private static HtmlCleaner lastCleaner;
	private static int lastContext;
	private static boolean isList, isTable, isInternal, canPaste;
	
	/**
	 * Checks whether what is on the system clipboard fits the given context.
	 */
	public static boolean checkClipboard(int context) {
		Transferable contents;
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			contents = clipboard.getContents(null);
		} catch (Exception x) {
			return false;
		}
		return checkTransferable(contents, context);
	}
	
	/**
	 * Judges from the flavors alone, without reading data, so no transferable or cleaner is kept.
	 * Any text flavor makes the content pastable. Internal list flavors count only in context 2
	 * and internal table flavors only in context 3; for example, list flavors give true in context
	 * 2 and false in context 3.
	 */
	public static boolean checkFlavorsImportable(DataFlavor[] flavors, int context) {
		lastTransfer = null; lastCleaner = null; lastContext = context;
		canPaste = isList = isTable = isInternal = false;
		boolean isText = false;
		for (DataFlavor flavor : flavors) {
			if (
					flavor.isMimeTypeEqual("application/x-java-jvm-local-objectref") &&
					flavor.getRepresentationClass().getName().startsWith("com.wellarel")
			) {
				isInternal = true;
				isList = context != 1 && 
					RichTextList.ListTransfer.hasOurFlavor(flavors);
				isTable = context != 1 &&
					RichTextTable.TableTransfer.hasOurFlavor(flavors);
			} else if (
					flavor.equals(HtmlEditor.TextTransfer.htmlStringFlavor) ||
					flavor.equals(HtmlEditor.TextTransfer.textStringFlavor) ||
					flavor.equals(DataFlavor.stringFlavor)) {
				isText = true;
			}
		}
		canPaste = isText || isList && context==2 || 
					isTable && context==3;
		return canPaste;
	}
	
	/**
	 * Checks whether the given transferable is pastable into an editor context.
	 */
	public static boolean checkTransferable(Transferable contents, int context) {
		// If the same object (compared by identity) is checked again in the same context, the
		// previous verdict is returned without reading the data or parsing the HTML again. Null
		// contents are recorded first, so they are cached as not pastable.
		if (contents==lastTransfer && context==lastContext) return canPaste;
		lastTransfer = contents; lastCleaner = null; lastContext = context;
		canPaste = isList = isTable = isInternal = false;
		if (contents == null) return false;
		
		// Only the first flavor decides whether the content is internal.
		DataFlavor[] flavors = lastTransfer.getTransferDataFlavors();
		if (flavors!=null && flavors.length > 0 &&
				flavors[0].isMimeTypeEqual("application/x-java-jvm-local-objectref") &&
				flavors[0].getRepresentationClass().getName().startsWith("com.wellarel") 
		) {
			isInternal = true;
			isList = context != 1 && 
				RichTextList.ListTransfer.hasOurFlavor(flavors);
			isTable = context != 1 &&
				RichTextTable.TableTransfer.hasOurFlavor(flavors);			
		} else if (lastTransfer.isDataFlavorSupported(HtmlEditor.TextTransfer.htmlStringFlavor)) {
			try {
				// getTransferString reads lastTransfer, which has already been set above.
				String html = getTransferString(HtmlEditor.TextTransfer.htmlStringFlavor);
				lastCleaner = new HtmlCleaner(html, context);
			} catch (Exception ex) {
				// A read or parse failure is reported and the paste refused; lastCleaner stays
				// null.
				new UnhandledExceptionHandler().uncaughtException(ex);				
				return false;
			} 
			isTable = lastCleaner.getCountTable() > 0;
			isList = lastCleaner.getCountList() > 0;
			if (isTable || isList) {				
				if (isTable && isList) { 
					return false; // tables mixed with lists are not pasted
				} else if (lastCleaner.getCountP() > 0) {
					return false; // tables or lists mixed with paragraphs are not pasted
				}
			}
		} else if (!lastTransfer.isDataFlavorSupported(HtmlEditor.TextTransfer.textStringFlavor)
				&& !lastTransfer.isDataFlavorSupported(DataFlavor.stringFlavor)
		) {
			return false;
		} 
		// Plain text leaves both flags false and is accepted in any context. HTML with one list
		// and no paragraphs is accepted in context 1 or 2 but refused in context 3, because none
		// of the first three terms holds there and isList rules out the last.
		canPaste = isList && context==2 ||
				isTable && context==3 ||
				context==1 ||
				!isList && !isTable;
		return canPaste;
	}
	/**
	 * Retrieves the transfer data of the last transferable in the given flavor.
	 */
	public static String getTransferString(DataFlavor flavor) throws
			UnsupportedFlavorException, IOException {
		// Reads from the transferable of the last checkTransferable call; an unsupported flavor
		// throws.
		TextReader read = new TextReader(flavor.getReaderForText(lastTransfer));
		return read.readText();
	}
	
	public static boolean canPaste() {
		return canPaste;
	}
	public static boolean isInternal() {
		return isInternal;
	}
	public static boolean isList() {
		return isList;
	}
	public static boolean isTable() {
		return isTable;
	}
	/**
	 * Gets the HTML cleaner instance (when applicable) created for 
	 * pasting HTML into one of our components.
	 */
	public static HtmlCleaner getCleaner() {
		return lastCleaner;
	}
	public static Transferable getLastTransfer() {
		return lastTransfer;
	}
	
	/**
	 * Describes what the last check found, with tables taking priority over lists; returns an
	 * empty string when nothing can be pasted.
	 */
	public static String describePastable() {
		if (isTable) {
			return resourceBundle.getString("table.data");
		} else if (isList) {
			return resourceBundle.getString("list.items");
		} else if (canPaste) {
			return resourceBundle.getString("text");
		} else {
			return ""; 
		}
	}
}

package com.wellarel.fastscout;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeVisitor;

import java.io.File;
import java.io.IOException;

/*
 * This simple class examines a document file and "fixes" html notes.
 */
public class HtmlFixer {
	public static void main(String[] args) {
		// Takes the file path as the first argument; with no arguments this throws
		// ArrayIndexOutOfBoundsException.
		fixFile(new File(args[0]));
	}

	public static void fixFile(File file) {
		System.gc();
		try {
			DataTree tree = DataTree.read(file);
			String path = file.getAbsolutePath();
			// The original is kept as ".bak"; the renameTo result is not checked, so a failed
			// rename leaves no backup before the file is rewritten.
			file.renameTo(new File(path + ".bak"));
			// Only the DOCUMENTS subtree is rewritten.
			new HtmlFixerVisitor().walk(tree.getDataTree(Constants.DOCUMENTS));
			tree.write(new File(path));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private static class HtmlFixerVisitor extends DataTreeVisitor {
		protected String visitString(String value, String name) {
			// only affect values that contain an escaped "<html>"
			while (value.contains("&lt;html&gt;")) {
				value = value.replace("&#160;", " ").replace("&nbsp;", " ");
				// Tags are stripped before the entities are unescaped, so text that was escaped
				// becomes real angle brackets.
				value = value.replaceAll("<[^>]*>", "") // strip all the html tags
					.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "")
					.replace("&amp;", "&");

				value = value.trim();
			}
			return value;
		}
	}
}

/*
 * Base for table models over external stat sources that can be found again later from a stored
 * query string. Each importer has a guid. getDataSource records the importer's class name under
 * that guid in the "extern" subtree of Data.data. getImporter rebuilds an importer from that
 * record by reflection, through its DataTree constructor, and caches it by soft reference. getData
 * and describeData parse queries of the form getQueryFor produces, guid$row$col.
 */
package com.wellarel.fastscout.stats.extern;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public abstract class Importer extends AbstractTableModel {

	public static final String EXTERN = "extern";
	public static final String TYPE = "type";

	protected Importer() {
	}

	/**
	 * getImporter calls this constructor reflectively, so each subclass needs a public constructor
	 * taking a DataTree; the guid comes from the record's name.
	 */
	protected Importer(DataTree data) {
		guid = data.getName();
	}
	protected String guid;
	/**
	 * Soft references let cached importers be reclaimed; a cleared entry is rebuilt from its
	 * record on the next lookup.
	 */
	private static Map<String, Reference<Importer>> importerCache = new HashMap<String, Reference<Importer>>();

	/**
	 * Returns null when there is no record, the record has no type, or construction fails.
	 */
	public static Importer getImporter(String importerGUID) {
		Reference<Importer> impRef = importerCache.get(importerGUID);
		if (impRef != null && impRef.get() != null) {
			return impRef.get();
		}

		DataTree datasource = Data.data.putDataTree(EXTERN).getDataTree(importerGUID);
		if (datasource == null) {
			return null;
		}
		String type = datasource.getString(TYPE);
		if (type == null) {
			return null;
		}

		try {
			@SuppressWarnings("unchecked")
			Class<?extends Importer> impClass = (Class<? extends Importer>) Class.forName(type);
			Constructor<? extends Importer> construct = impClass.getConstructor(new Class[] { DataTree.class });
			try {
				// An exception thrown while constructing falls through to null without a report; a
				// missing class or constructor goes to the handler.
				Importer importer = construct.newInstance(datasource);
				if (importer != null) {
					importerCache.put(importerGUID, new SoftReference<Importer>(importer));
				}
				return importer;
			} catch (Exception ex) {
			}
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
		}

		return null;
	}

	/**
	 * For "abc$3$4" this looks up importer abc, opens it, and returns its value at row 3, column
	 * 4. Fewer than three tokens, an unknown importer, or non-numeric indexes give null.
	 * StringTokenizer skips empty tokens, so "abc$$3$4" parses the same way.
	 */
	public static String getData(String query) {
		StringTokenizer st = new StringTokenizer(query, "$");
		if (st.countTokens() < 3) {
			return null;
		}
		String queryGuid = st.nextToken();

		Importer importer = getImporter(queryGuid);
		if (importer == null) {
			return null;
		}

		try {
			// The source is opened on every call, before any value is read.
			importer.openDataSource();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
					"Cannot find '" + importer.describeDataSource()
					+ "'; stats from this file will not be updated.",
					Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
			// Replaces the cached entry so later lookups of this id get the placeholder instead of
			// warning again while the reference lives.
			importerCache.put(importer.getId(), new SoftReference<Importer>(
					new NullImporter(importer.describeDataSource())));
			return null;
		}

		try {
			int row = Integer.parseInt(st.nextToken());
			int col = Integer.parseInt(st.nextToken());
			return importer.getValueAt(row, col);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses the same way as getData but never opens the source; "abc$3$4" yields the description
	 * followed by "<br>row 3, col 4".
	 */
	public static String describeData(String query) {
		StringTokenizer st = new StringTokenizer(query, "$");
		if (st.countTokens() < 3) {
			return null;
		}
		String queryGuid = st.nextToken();

		Importer importer = getImporter(queryGuid);
		if (importer == null) {
			return null;
		}

		try {
			return importer.describeDataSource() + "<br>" + "row " + st.nextToken() + ", " + "col " + st.nextToken();
		} catch (Exception e) {
			return null;
		}
	}

	public abstract void storeDataSource();

	public abstract void openDataSource() throws Exception;

	/**
	 * An importer made without a record gets a random UUID on first use. Its class name is stamped
	 * into TYPE only once, so getImporter can rebuild it.
	 */
	protected DataTree getDataSource() {
		if (guid == null) {
			guid = UUID.randomUUID().toString();
		}

		DataTree result = Data.data.putDataTree(EXTERN).putDataTree(guid);
		if (result.getString(TYPE) == null) {
			result.put(TYPE, this.getClass().getName());
		}
		return result;
	}

	public abstract String describeDataSource();

	public abstract List<Wizard.Page> getWizardPages();

	public abstract String getValueAt(int rowIndex, int columnIndex);

	/**
	 * The format getData and describeData parse; guid is null until getDataSource or the DataTree
	 * constructor sets it.
	 */
	public String getQueryFor(int rowIndex, int columnIndex) {
		return guid + "$" + rowIndex + "$" + columnIndex;
	}

	public String getId() {
		return guid;
	}
}

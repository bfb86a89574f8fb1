/*
 * Provides an abstract table model for an external stat source, plus static helpers that turn
 * "guid$row$col" query strings back into cell values. getDataSource gives each importer a guid,
 * registers a DataTree for it with the query manager and records the concrete class name under
 * TYPE. getImporter reverses this: it finds the tree by guid and reflectively calls the subclass's
 * DataTree constructor. The result is cached behind a SoftReference, so it can be rebuilt after
 * collection. When getData cannot open a source, it warns once and caches a NullImporter under
 * that id.
 */
package com.wellarel.fastscout.stats.extern;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;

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

    protected Importer() {
    }

    /**
     * The guid comes from the stored tree's name. An importer built by the no-argument constructor
     * gets its guid later, from getDataSource.
     */
    protected Importer(DataTree data) {
        guid = data.getName();
    }
    /**
     * Soft references let cached importers and their loaded data be reclaimed under memory
     * pressure. A cleared entry just causes a rebuild on the next lookup.
     */
    private static Map<String, Reference<Importer>> importerCache = new HashMap<String, Reference<Importer>>();

    public static Importer getImporter(String importerGUID) {
        Reference<Importer> impRef = importerCache.get(importerGUID);
        if (impRef != null && impRef.get() != null) {
            return impRef.get();
        }
        DataTree datasource = MainApp.getInstance().getQueryManager().getExternGuid(importerGUID);
        if (datasource == null) {
            return null;
        }
        String type = datasource.getString(Importer.TYPE);
        if (type == null) {
            return null;
        }
        try {
            // TYPE holds a class name written by getDataSource. getConstructor finds only public
            // constructors, so each subclass needs a public constructor taking a DataTree.
            Class<? extends Importer> impClass = (Class<? extends Importer>) Class.forName(type);
            Constructor<? extends Importer> construct = impClass.getConstructor(DataTree.class);
            // Failures inside the subclass constructor are swallowed and give null. A missing
            // class or constructor goes to the unhandled-exception handler instead.
            try {
                Importer importer = construct.newInstance(datasource);
                if (importer != null) {
                    importerCache.put(importerGUID, new SoftReference<Importer>(importer));
                }
                return importer;
            } catch (Exception e) {
            }
            return null;
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            return null;
        }
    }

    public static String getData(String query) {
        // Splits on '$'; "abc$4$2" gives guid abc, row 4, column 2. Extra tokens are ignored, and
        // fewer than three give null.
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
            // The source is reopened on every call, so changes to the file show up in later reads.
            importer.openDataSource();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                    "Cannot find '" + importer.describeDataSource() + "'; stats from this file will not be updated.",
                    Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
            // The NullImporter opens without error and returns null values. While it stays cached,
            // later queries for this source return null without repeating the warning.
            importerCache.put(importer.getId(), new SoftReference<Importer>(new NullImporter(importer.describeDataSource())));
            return null;
        }
        try {
            // A non-numeric row or column, or any failure inside getValueAt, gives null rather
            // than an error.
            int row = Integer.parseInt(st.nextToken());
            int col = Integer.parseInt(st.nextToken());
            return importer.getValueAt(row, col);
        } catch (Exception e) {
            return null;
        }
    }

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
            // Produces text such as "<description><br>row 4, col 2" for the guid$row$col query.
            return importer.describeDataSource() + "<br>row " + st.nextToken() + ", col " + st.nextToken();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * EXTERN names the attribute that ImportDataWizard puts on linked values. TYPE is the key
     * under which the importer's class name is stored.
     */
    public static final String EXTERN = "extern";
    public static final String TYPE = "type";
    protected String guid;

    public abstract void storeDataSource();

    public abstract void openDataSource() throws Exception;

    /**
     * Creates a random guid on first use, so an importer made by the no-argument constructor
     * becomes addressable once it stores its source.
     */
    protected DataTree getDataSource() {
        if (guid == null) {
            guid = UUID.randomUUID().toString();
        }
        DataTree result = MainApp.getInstance().getQueryManager().addExternGuid(guid);
        // TYPE is written only when absent, so an existing entry keeps its recorded class.
        if (result.getString(TYPE) == null) {
            result.put(TYPE, getClass().getName());
        }
        return result;
    }

    public abstract String describeDataSource();

    public abstract List<Wizard.Page> getWizardPages();

    @Override
    public abstract String getValueAt(int rowIndex, int columnIndex);

    // Query format: guid$row$column
    public String getQueryFor(int rowIndex, int columnIndex) {
        // Produces exactly the string that getData and describeData split on '$'.
        return guid + "$" + rowIndex + "$" + columnIndex;
    }

    public String getId() {
        return guid;
    }
}

/*
 * Static shortcuts to one java.util.prefs node for this package, so callers read and write
 * settings by key without holding the node. The node is created on first use, and getNode is
 * synchronized so concurrent first calls share one node. Each typed getter returns its default
 * when the key is absent or its stored text can't be read as that type. Writes may reach the
 * backing store later; flush forces them out.
 */
package com.wellarel.fastscout;

import java.util.prefs.BackingStoreException;

/**
 * The program's settings: the user preferences node of this package, which ProgramSettingsDialog
 * and the other classes of the package share.
 */
public class Preferences {

    private static java.util.prefs.Preferences node;

    public static synchronized java.util.prefs.Preferences getNode() {
        // Created lazily; every later call returns this same node.
        if (node == null)
            node = java.util.prefs.Preferences.userNodeForPackage(Preferences.class);
        return node;
    }

    public static String get(String key, String def) {
        return getNode().get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getNode().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return getNode().getInt(key, def);
    }

    public static double getDouble(String key, double def) {
        return getNode().getDouble(key, def);
    }

    public static void put(String key, String value) {
        getNode().put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        getNode().putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        getNode().putInt(key, value);
    }

    public static void putDouble(String key, double value) {
        getNode().putDouble(key, value);
    }

    public static void flush() {
        try {
            getNode().flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }
}

package com.wellarel.fastscout.flexfields;

import java.util.ArrayList;
import java.util.List;

import com.wellarel.fastscout.Preferences;

/**
 * A field shown for every document of a project. Type 0 is text, 1 a list, 2 a date and 3 a team;
 * the list names the StatsManager list the choices come from.
 */
public class FlexField {

    public static final int TEXT = 0;
    public static final int LIST = 1;
    public static final int DATE = 2;
    public static final int TEAM = 3;

    /**
     * isRequired matches these labels exactly, case included.
     */
    private static final String[] REQUIRED = {
        "scout", "league", "season", "team", "date", "preparedBy", "conference", "statSeason"
    };

    private String label;
    private int type;
    private String list;
    private boolean visible;

    public FlexField(String label, int type, String list, boolean visible) {
        this.label = label;
        this.type = type;
        // A null list becomes "", so it encodes as an empty column.
        this.list = list == null ? "" : list;
        this.visible = visible;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDisplayLabel() {
        return FlexEditor.upCase(label);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The fields every project has; only the others may be renamed or dropped.
     */
    public boolean isRequired() {
        for (String r : REQUIRED)
            if (r.equals(label))
                return true;
        return false;
    }

    /**
     * The value last chosen for this field in a new document, or def if none was saved.
     */
    public Object getLastValue(Object def) {
        // Kept in the shared preferences by label, so every project with a field of the same label
        // shares one value.
        String value = Preferences.get(lastValueKey(), null);
        return value != null ? value : def;
    }

    void setLastValue(Object value) {
        // Only strings are saved. Any other value leaves the previous one in place.
        if (value instanceof String)
            Preferences.put(lastValueKey(), (String) value);
    }

    private String lastValueKey() {
        // For example "flexfield.last.scout".
        return "flexfield.last." + label;
    }

    /**
     * One field per line: label, type, list and visibility separated by tabs.
     */
    public static String encodeFlexFields(List<FlexField> flexFields) {
        // Labels and lists must not contain tabs or newlines, because these separate columns and
        // lines. For example: "scout\t0\t\ttrue\n".
        StringBuilder sb = new StringBuilder();
        for (FlexField f : flexFields)
            sb.append(f.label).append('\t').append(f.type).append('\t').append(f.list).append('\t')
                .append(f.visible).append('\n');
        return sb.toString();
    }

    public static ArrayList<FlexField> decodeFlexFields(String encoded) {
        ArrayList<FlexField> fields = new ArrayList<FlexField>();
        if (encoded == null)
            return fields;
        for (String line : encoded.split("\n")) {
            // The -1 limit keeps trailing empty columns, so such a line still has four parts.
            String[] parts = line.split("\t", -1);
            // Short lines and blank lines are skipped.
            if (parts.length < 4)
                continue;
            // A non-numeric type throws NumberFormatException. Visibility is true only for "true",
            // in any case.
            fields.add(new FlexField(parts[0], Integer.parseInt(parts[1]), parts[2],
                Boolean.parseBoolean(parts[3])));
        }
        return fields;
    }
}

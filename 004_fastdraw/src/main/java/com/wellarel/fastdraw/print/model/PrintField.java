/*
 * Base for print slots whose content the user picks from a list of field definitions. A subclass
 * supplies its fixed definitions, and getFieldList appends the current project's visible flex
 * fields. evaluate looks up the chosen id and asks that definition for its text from a Resolver.
 */
package com.wellarel.fastdraw.print.model;

import com.wellarel.commons.print.template.Resolver;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;

import java.util.Arrays;
import java.util.Vector;

public abstract class PrintField {
    public static final String FIELD_NONE = "<none>";
    protected String key;
    protected String friendlyName;

    public PrintField(String key, String friendlyName) {
        this.key = key;
        this.friendlyName = friendlyName;
    }

    public String getKey() {
        return key;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public abstract Vector<FieldDefinition> getDefinitionsList();

    /**
     * Copies the fixed array so appended flex fields never change it; with no current project the
     * list holds only the fixed entries.
     */
    protected static Vector<FieldDefinition> getFieldList(FieldDefinition[] fields) {
        Vector<FieldDefinition> fieldList = new Vector<FieldDefinition>(Arrays.asList(fields));
        if (Project.getCurrent() != null) {
            for (FlexField f : Project.getCurrent().flexfields) {
                if (f.isVisible()) {
                    fieldList.add(new FlexFieldField(f));
                }
            }
        }
        return fieldList;
    }

    public abstract FieldDefinition getItem(String id);

    /**
     * Linear search by id; an id with no match, such as the slot of a flex field that is no longer
     * visible, returns the first entry instead of null.
     */
    protected static FieldDefinition getItem(Vector<FieldDefinition> defList, String id) {
        for (FieldDefinition f : defList) {
            if (id.equals(f.getId())) {
                return f;
            }
        }
        return defList.get(0);
    }

    public String evaluate(Resolver resolver, String id) {
        return getItem(id).evaluate(resolver);
    }

    public abstract static class FieldDefinition {
        String name;
        String id;

        FieldDefinition(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public abstract String evaluate(Resolver resolver);
    }

    static class DataTreeField extends FieldDefinition {

        @Override
        public String evaluate(Resolver resolver) {
            return resolver.getString(id);
        }

        DataTreeField(String id, String name) {
            super(id, name);
        }
    }

    static class FlexFieldField extends FieldDefinition {
        FlexField field;

        @Override
        public String evaluate(Resolver resolver) {
            // A missing play object or any failure while reading it gives an empty string rather
            // than an error.
            try {
                Play play = (Play) resolver.getObject("playObject");
                if (play == null) {
                    return "";
                }
                return play.getField(field.getSlot());
            } catch (Exception e) {
                return "";
            }
        }

        FlexFieldField(FlexField field) {
            // The id is the slot number as text, so slot 3 is stored and matched as "3".
            super(Integer.toString(field.getSlot()), field.getLabel());
            this.field = field;
        }
    }
}

/*
 * Defines the values that can fill a page-level print slot: nothing, playbook name, chapter name,
 * and the play's name, team, series and season, plus visible flex fields of the current project.
 * It works like the frame field list, with each id used as the Resolver key.
 */
package com.wellarel.fastdraw.print.model;

import com.wellarel.commons.print.template.Resolver;

import java.util.ResourceBundle;
import java.util.Vector;

public class PageField extends PrintField {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
    public static final String PLAYBOOK_NAME = "playbook.name";
    public static final String CHAPTER_NAME = "chapter.name";

    /**
     * The first entry is the fallback for unknown ids and evaluates to an empty string.
     */
    static final FieldDefinition[] pageFields = {
        new FieldDefinition(FIELD_NONE, "") {

            @Override
            public String evaluate(Resolver resolver) {
                return "";
            }
        },
        new DataTreeField(PLAYBOOK_NAME, resourceBundle.getString("playbook.title")),
        new DataTreeField(CHAPTER_NAME, resourceBundle.getString("chapter.title")),
        new DataTreeField("play.name", resourceBundle.getString("play.name")),
        new DataTreeField("play.team", resourceBundle.getString("team")),
        new DataTreeField("play.series", resourceBundle.getString("series")),
        new DataTreeField("play.season", resourceBundle.getString("season")),
    };

    static Vector<FieldDefinition> fields = getFieldList(pageFields);

    public PageField(String key, String friendlyName) {
        super(key, friendlyName);
    }

    @Override
    public Vector<FieldDefinition> getDefinitionsList() {
        // Replaces the shared list so getItem sees the current flex fields.
        return fields = getFieldList(pageFields);
    }

    @Override
    public FieldDefinition getItem(String id) {
        return getItem(fields, id);
    }
}

/*
 * Defines the values that can fill a per-frame print slot: nothing, play name, team, series,
 * season, notes, the frame label, and any visible flex fields of the current project. Each choice
 * is a FieldDefinition whose id is looked up in the Resolver at print time, with its label read
 * from the Print bundle.
 */
package com.wellarel.fastdraw.print.model;

import com.wellarel.commons.print.template.Resolver;

import java.util.ResourceBundle;
import java.util.Vector;

public class FrameField extends PrintField {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
    public static final String PLAY_NAME = "play.name";
    public static final String PLAY_TEAM = "play.team";
    public static final String PLAY_SERIES = "play.series";
    public static final String PLAY_SEASON = "play.season";
    public static final String PLAY_NOTES = "play.notes";
    public static final String FRAME_LABEL = "frame.label";

    /**
     * Order matters: the first entry is the fallback that getItem returns for unknown ids, and it
     * always evaluates to an empty string.
     */
    static final FieldDefinition[] standardFields = {
                                                        new FieldDefinition(FIELD_NONE, "") {

                                                            @Override
                                                            public String evaluate(Resolver resolver) {
                                                                return "";
                                                            }
                                                        },
                                                        new DataTreeField(PLAY_NAME, resourceBundle.getString(PLAY_NAME)),
                                                        new DataTreeField(PLAY_TEAM, resourceBundle.getString("team")),
                                                        new DataTreeField(PLAY_SERIES, resourceBundle.getString("series")),
                                                        new DataTreeField(PLAY_SEASON, resourceBundle.getString("season")),
                                                        new DataTreeField(PLAY_NOTES, resourceBundle.getString(PLAY_NOTES)),
                                                        new DataTreeField(FRAME_LABEL, resourceBundle.getString(FRAME_LABEL)),
                                                    };

    /**
     * Built once at class load from whatever project is current at that point; getDefinitionsList
     * replaces it.
     */
    static Vector<FieldDefinition> fields = getFieldList(standardFields);

    public FrameField(String key, String friendlyName) {
        super(key, friendlyName);
    }

    @Override
    public Vector<FieldDefinition> getDefinitionsList() {
        // Rebuilds and stores the shared list, so later getItem calls on any FrameField see the
        // current project's visible flex fields.
        return fields = getFieldList(standardFields);
    }

    @Override
    public FieldDefinition getItem(String id) {
        return getItem(fields, id);
    }
}

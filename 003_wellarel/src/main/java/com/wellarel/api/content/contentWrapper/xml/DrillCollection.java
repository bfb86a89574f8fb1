/*
 * Holds one named group of drills inside a practice, read and written as XML by Simple XML: the
 * scalar fields become attributes and the drills become a child element list of UserContentWrapper
 * entries. Instances come either from the no-argument constructor, which Simple XML uses before
 * filling fields on read, or from the full constructor; the getters and setters only expose the
 * fields.
 */
package com.wellarel.api.content.contentWrapper.xml;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class DrillCollection {

    @Attribute
    int id;

    @Attribute
    String name;

    @Attribute
    int duration;

    /**
     * Stored apart from drills, so nothing in this class keeps it equal to the list size.
     */
    @Attribute
    int numDrills;

    @Attribute(required = false)
    String description;

    @Attribute
    int practiceId;

    @Attribute
    int index;

    /**
     * Optional: when the attribute is missing on read, the initializer leaves false in place.
     */
    @Attribute(required = false)
    boolean isDefault = false;

    /**
     * Required list element; the constructor and setDrills replace this list with the caller's
     * collection instead of filling it, so a null argument is stored as null.
     */
    @ElementList
    Collection<UserContentWrapper> drills = new ArrayList<>();

    public DrillCollection() {
    }

    public DrillCollection(int id, String name, int duration, int numDrills, String description, int practiceId, int index, boolean isDefault, Collection<UserContentWrapper> drills) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.numDrills = numDrills;
        this.description = description;
        this.practiceId = practiceId;
        this.index = index;
        this.isDefault = isDefault;
        this.drills = drills;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getNumDrills() {
        return numDrills;
    }

    public void setNumDrills(int numDrills) {
        this.numDrills = numDrills;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPracticeId() {
        return practiceId;
    }

    public void setPracticeId(int practiceId) {
        this.practiceId = practiceId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }


    public Collection<UserContentWrapper> getDrills() {
        return drills;
    }

    public void setDrills(Collection<UserContentWrapper> drills) {
        this.drills = drills;
    }
}

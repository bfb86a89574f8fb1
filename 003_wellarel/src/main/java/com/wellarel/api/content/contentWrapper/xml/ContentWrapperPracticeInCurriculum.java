/*
 * Extends the practice XML model with a position and an optional note, for a practice placed
 * inside a curriculum; Simple XML maps both fields as attributes alongside those the parent class
 * maps.
 */
package com.wellarel.api.content.contentWrapper.xml;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;

public class ContentWrapperPracticeInCurriculum extends ContentWrapperPractice {

    /**
     * Required attribute: a document without index fails to read, since an int has no absent
     * value.
     */
    @Attribute
    int index;

    @Attribute(required = false)
    String note;

    public ContentWrapperPracticeInCurriculum() {
    }

    /**
     * Passes the first seventeen arguments to the parent in the same order and keeps only index
     * and note here.
     */
    public ContentWrapperPracticeInCurriculum(String id, String name, String summary, String description, String imageUrl, String videoUrl, int itemCount, String publisherId, Date modifed_at, Date created_at, List<String> sports, String contentSourceId, Collection<UserContentWrapper> drills, Collection<PracticeMessage> messages, int duration, int drillCount, Collection<DrillCollection> drillCollections, int index, String note) {
        super(id, name, summary, description, imageUrl, videoUrl, itemCount, publisherId, modifed_at, created_at, sports, contentSourceId, drills, messages, duration, drillCount, drillCollections);
        this.index = index;
        this.note = note;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;

    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}

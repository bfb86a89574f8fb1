/*
 * Practice wrapper that extends the base content fields. It adds the practice's drills as
 * UserContentWrapper entries, PracticeMessage objects, a duration, a drill count and drill
 * collections. The constructor fixes the wrapper type to Item and builds the one-entry source list
 * from contentSourceId. getMessage gives index access to the messages.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ContentWrapperPractice
    extends ContentWrapper
{
    public ContentWrapperPractice()
    {
    }

    public ContentWrapperPractice(String id, String name, String summary, String description, String imageUrl,
        String videoUrl, int itemCount, String publisherId, Date modifed_at, Date created_at, List<String> sports,
        String contentSourceId, Collection<UserContentWrapper> drills, Collection<PracticeMessage> messages,
        int duration, int drillCount, Collection<DrillCollection> drillCollections)
    {
        super(id, name, summary, description, imageUrl, videoUrl, itemCount, publisherId, modifed_at, created_at,
            ContentDefines.ContentWrapperType.Item, sports, contentSourceAsList(new ContentSource(ContentDefines.ContentType.Drill, contentSourceId)));
        this.drills = drills;
        this.messages = messages;
        this.duration = duration;
        this.drillCount = drillCount;
        this.drillCollections = drillCollections;
    }

    /**
     * Starts empty, so the empty constructor leaves it non-null. The full constructor swaps in the
     * caller's collection by reference.
     */
    @ElementList
    private Collection<UserContentWrapper> drills = new ArrayList<UserContentWrapper>();

    public Collection<UserContentWrapper> getDrills()
    {
        return drills;
    }

    public void setDrills(Collection<UserContentWrapper> drills)
    {
        this.drills = drills;
    }

    @ElementList
    private Collection<PracticeMessage> messages = new ArrayList<PracticeMessage>();

    public Collection<PracticeMessage> getMessages()
    {
        return messages;
    }

    /**
     * Returns null instead of throwing when messages is null or the index is past the end. With
     * three messages, index 2 passes the check 2 <= 2 and returns the last one, while index 3
     * fails 3 <= 2 and returns null.
     */
    public PracticeMessage getMessage(int index)
    {
        PracticeMessage practiceMessage = null;

        if((messages != null) && (index <= messages.size() - 1))
        {
            practiceMessage = ((ArrayList<PracticeMessage>) messages).get(index);
        }
        return practiceMessage;
    }

    public void setMessages(Collection<PracticeMessage> messages)
    {
        this.messages = messages;
    }

    /**
     * Required int attribute, so reading fails without it.
     */
    @Attribute
    private int duration;

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * Stored as given and not computed from the size of drills, so the two can differ.
     */
    @Attribute
    private int drillCount;

    public int getDrillCount()
    {
        return drillCount;
    }

    public void setDrillCount(int drillCount)
    {
        this.drillCount = drillCount;
    }

    /**
     * Same as drills: empty by default, replaced by reference in the full constructor, and
     * required as an element list.
     */
    @ElementList
    private Collection<DrillCollection> drillCollections = new ArrayList<DrillCollection>();

    public Collection<DrillCollection> getDrillCollections()
    {
        return drillCollections;
    }

    public void setDrillCollections(Collection<DrillCollection> drillCollections)
    {
        this.drillCollections = drillCollections;
    }
}

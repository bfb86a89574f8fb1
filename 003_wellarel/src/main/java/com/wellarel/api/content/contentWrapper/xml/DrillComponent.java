/*
 * Describes one step of a drill as an XML element for Simple XML: id, index and title are required
 * attributes, the text and media links are optional attributes, and the diagram links form an
 * optional nested list of strings. The fields are private, and Simple XML still reads and writes
 * them through the annotations. The accessors only expose them.
 */
package com.wellarel.api.content.contentWrapper.xml;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class DrillComponent {

    @Attribute
    private int id;

    /**
     * Position among sibling components; nothing in this class checks it for gaps or duplicates.
     */
    @Attribute
    private int index;

    @Attribute
    private String title;

    @Attribute(required = false)
    private String text;

    @Attribute(required = false)
    private String videoUrl;

    @Attribute(required = false)
    private String videoThumbnailURL;

    @Attribute(required = false)
    private String imageUrl;

    /**
     * Optional list: a document without it still reads. The constructor and setter replace this
     * list with the caller's collection, which can be null.
     */
    @ElementList(required = false)
    private Collection<String> diagramURLs = new ArrayList<>();

    public DrillComponent() {
    }

    /**
     * Argument order follows the field declarations exactly; several adjacent Strings mean a
     * swapped call still compiles.
     */
    public DrillComponent(int id, int index, String title, String text, String videoUrl, String videoThumbnailURL, String imageUrl, Collection<String> diagramURLs) {
        this.id = id;
        this.index = index;
        this.title = title;
        this.text = text;
        this.videoUrl = videoUrl;
        this.videoThumbnailURL = videoThumbnailURL;
        this.imageUrl = imageUrl;
        this.diagramURLs = diagramURLs;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoThumbnailURL() {
        return videoThumbnailURL;
    }

    public void setVideoThumbnailURL(String videoThumbnailURL) {
        this.videoThumbnailURL = videoThumbnailURL;
    }

    public Collection<String> getDiagramURLs() {
        return diagramURLs;
    }

    public void setDiagramURLs(Collection<String> diagramURLs) {
        this.diagramURLs = diagramURLs;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

package com.wellarel.api.contentStore.xml;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * POJO containing FastDraw content from the WellaRel Portal.
 */
@Root(strict = false)
public class FastDrawContent extends ContentSummary {

    /**
     * Needed by the Simple XML framework; it chains to the protected ContentSummary constructor.
     */
    @SuppressWarnings("unused")
    protected FastDrawContent() {
    }

    /**
     * Creates a <code>FastDrawContent</code> which contains FastDraw content data.
     *
     * @param id            The content's ID
     * @param name          The content's name
     * @param provider      The content's provider
     * @param feed          The type of feed the content was published under
     * @param published     The date the content was published on
     * @param image         The content's thumbnail image
     * @param flags         Any flags set on the content
     * @param summary       A summary of the content's purpose
     * @param tagline       The content's tagline
     * @param videoHtml     The HTML used to embed the content's video, if any
     * @param tags          List of <code>Tag</code> containing the tags applied to this content
     * @param frames        List of <code>FastDrawFrame</code> containing the frames that comprise the
     *                      content
     */
    public FastDrawContent(int id,
                           String name,
                           String provider,
                           int feed,
                           Date published,
                           String image,
                           String flags,
                           String summary,
                           String tagline,
                           String videoHtml,
                           List<Tag> tags,
                           List<FastDrawFrame> frames) {
        // The nine summary fields go to the parent, so the same required and optional attribute
        // rules apply to this content.
        super(id, name, provider, feed, published, image, flags, summary, tagline);
        this.videoHtml = videoHtml;
        this.tags = tags;
        this.frames = frames;
    }

    /**
     * Optional; null when the content has no embedded video.
     */
    @Element(required = false)
    private String videoHtml;

    /**
     * A wrapped list, unlike the inline lists in the listing classes; optional, so it stays null
     * when absent.
     */
    @ElementList(required = false)
    private List<Tag> tags;

    /**
     * Required; parsing fails if the frames element is missing, though it may hold no entries.
     */
    @ElementList
    private List<FastDrawFrame> frames;

    /**
     * Returns the video HTML for the content.
     *
     * @return String containing the video HTML
     */
    public String getVideoHtml() {
        return videoHtml;
    }

    /**
     * Returns the tags applied to this content.
     *
     * @return List of <code>Tag</code> representing the tags applied to this content
     */
    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Returns the frames that comprise the content.
     *
     * @return List of <code>FastDrawFrame</code> representing the frames that comprise the content.
     */
    public List<FastDrawFrame> getFrames() {
        return frames;
    }
}

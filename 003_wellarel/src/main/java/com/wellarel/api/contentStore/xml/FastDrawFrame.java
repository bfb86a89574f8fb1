package com.wellarel.api.contentStore.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * POJO containing FastDraw frame data.
 */
@Root(strict = false)
public class FastDrawFrame {

    /**
     * Needed by the Simple XML framework for reflective construction.
     */
    @SuppressWarnings("unused")
    private FastDrawFrame() {
    }

    /**
     * Creates a <code>FastDrawFrame</code> to contain frame data for the specified content.
     *
     * @param label       The frame label
     * @param image       The URL of the frame image
     * @param description The frame description
     */
    public FastDrawFrame(String label,
                         String image,
                         String description) {
        this.label = label;
        this.image = image;
        this.description = description;
    }

    /**
     * Optional attribute that stays null when absent; image is a required child element.
     */
    @Attribute(required = false)
    private String label;

    @Element
    private String image;

    @Element(required = false)
    private String description;

    /**
     * Returns the label for the frame.
     *
     * @return String containing the label for the frame
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the URL of the frame image.
     *
     * @return String containing the frame image's URL
     */
    public String getImage() {
        return image;
    }

    /**
     * Returns the frame's description.
     *
     * @return String containing the frame's description
     */
    public String getDescription() {
        return description;
    }
}

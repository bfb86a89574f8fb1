package com.wellarel.api.contentStore.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * POJO containing data for a section of the WellaRel Portal's content store.
 */
@Root(strict = false)
public class StoreSection {

    /**
     * Needed by the Simple XML framework for reflective construction.
     */
    private StoreSection() {
    }

    /**
     * Creates a <code>StoreSection</code> to contain section data for the content store overview.
     *
     * @param title         The section's title
     * @param type          The section's type
     * @param backgroundURL The URL to the section's background image
     * @param itemType      The section's item type
     * @param seeAllAction  The action to take when the "See All" button is clicked
     * @param listing       The listing of items to include in the section
     */
    public StoreSection(String title,
                        String type,
                        String backgroundURL,
                        String itemType,
                        String seeAllAction,
                        PaginatedResponse listing) {
        this.title = title;
        this.type = type;
        this.backgroundURL = backgroundURL;
        this.itemType = itemType;
        this.seeAllAction = seeAllAction;
        this.listing = listing;
    }

    @Attribute
    private String title;

    @Attribute
    private String type;

    /**
     * The only optional attribute here; the rest are required, so parsing fails if any of them is
     * missing.
     */
    @Attribute(required = false)
    private String backgroundURL;

    @Attribute
    private String itemType;

    @Attribute
    private String seeAllAction;

    /**
     * Declared as the abstract PaginatedResponse, so a concrete listing type has to be resolved
     * when it is read.
     */
    @Element
    private PaginatedResponse listing;

    /**
     * Returns the section's title.
     *
     * @return String containing the section's title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the section's type.
     *
     * @return String containing the section's type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the URL to the section's background image, if it has one.
     *
     * @return String containing the URL to the section's background image
     */
    public String getBackgroundURL() {
        return backgroundURL;
    }

    /**
     * Returns the section's item type.
     *
     * @return String containing the section's item type
     */
    public String getItemType() {
        return itemType;
    }

    /**
     * Returns the action to take when the user clicks the "See All" button for the section.
     *
     * @return String containing the "See All" action for the section
     */
    public String getSeeAllAction() {
        return seeAllAction;
    }

    /**
     * Returns the listing of content from the section.
     *
     * @return <code>PaginatedResponse</code> containing the listing of content for the section
     */
    public PaginatedResponse getListing() {
        return listing;
    }
}

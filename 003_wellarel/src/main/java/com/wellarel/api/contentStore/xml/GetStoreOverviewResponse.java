package com.wellarel.api.contentStore.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * POJO containing summary data for the WellaRel Portal's content store.
 */
@Root(strict = false)
public class GetStoreOverviewResponse {

    /**
     * Needed by the Simple XML framework for reflective construction; the fields stay null until
     * parsing fills them.
     */
    private GetStoreOverviewResponse() {
    }

    /**
     * Creates a <code>GetStoreOverviewResponse</code> to contain portal content store data.
     *
     * @param sections      List of <code>StoreSection</code> objects representing the sections of the store
     * @param tagCategories List of <code>TagCategory</code> objects containing the tag categories available for filtering
     */
    public GetStoreOverviewResponse(List<StoreSection> sections,
                                    List<TagCategory> tagCategories) {
        this.sections = sections;
        this.tagCategories = tagCategories;
    }

    /**
     * Value representative of a "standard" category.
     */
    public static final String STANDARD = "standard";

    /**
     * Required wrapped list; a response without a sections element fails parsing.
     */
    @ElementList
    private List<StoreSection> sections;

    /**
     * Optional; null when the overview has no tag categories.
     */
    @ElementList(required = false)
    private List<TagCategory> tagCategories;

    /**
     * Returns the sections of the store.
     *
     * @return List of <code>StoreSection</code> representing the sections of the store
     */
    public List<StoreSection> getSections() {
        return sections;
    }

    /**
     * Returns the tag categories available for filtering.
     *
     * @return List of <code>TagCategory</code> containing the available tag categories
     */
    public List<TagCategory> getTagCategories() {
        return tagCategories;
    }

}

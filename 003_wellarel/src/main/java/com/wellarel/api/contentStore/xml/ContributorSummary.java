package com.wellarel.api.contentStore.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * POJO containing summary data for contributors.
 */
@Root(strict = false)
public class ContributorSummary {

    /**
     * Needed by the Simple XML framework for reflective construction.
     */
    @SuppressWarnings("unused")
    private ContributorSummary() {
    }

    /**
     * Creates a <code>ContributorSummary</code> to contain summary data for the specified contributor.
     *
     * @param id          The contributor's ID
     * @param name        The contributor's name
     * @param org         The contributor's organization
     * @param headshotUrl The URL of the contributor's headshot
     * @param flags       Any flags set on the contributor
     */
    public ContributorSummary(String id,
                              String name,
                              String org,
                              String headshotUrl,
                              String flags) {
        this.id = id;
        this.name = name;
        // The constructor parameter org maps to the organization attribute.
        this.organization = org;
        this.headshotUrl = headshotUrl;
        this.flags = flags;
    }

    /**
     * The ID is a String here, unlike the int ID on ContentSummary.
     */
    @Attribute
    private String id;

    @Attribute
    private String name;

    /**
     * Required attribute, so an absent organization fails parsing; headshotUrl and flags may be
     * absent and then stay null.
     */
    @Attribute
    private String organization;

    @Attribute(required = false)
    private String headshotUrl;

    @Attribute(required = false)
    private String flags;

    /**
     * Returns the contributor's ID.
     *
     * @return String containing the contributor's ID
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the contributor's name.
     *
     * @return String containing the contributor's name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the contributor's organization.
     *
     * @return String containing the contributor's organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Returns the URL for the contributor's headshot.
     *
     * @return String containing the URL for the contributor's headshot
     */
    public String getHeadshotUrl() {
        return headshotUrl;
    }

    /**
     * Returns any flags set on the contributor.
     *
     * @return String containing flags set on the contributor
     */
    public String getFlags() {
        return flags;
    }
}

package com.wellarel.api.contentStore.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * POJO describing a listing of contributors from the WellaRel Portal.
 */
@Root(strict = false)
public class ContributorListing extends PaginatedResponse {

    /**
     * Optional; set when the portal returns a message in place of, or as well as, a listing.
     */
    @Attribute(required = false)
    private String message;

    /**
     * Inline entries named ContributorSummary with no wrapper element; it stays null when there
     * are none.
     */
    @ElementList(inline = true, entry = "ContributorSummary", type = ContributorSummary.class, required = false)
    private List<ContributorSummary> contributors;

    /**
     * Needed by the Simple XML framework for reflective construction.
     */
    @SuppressWarnings("unused")
    private ContributorListing() {
    }

    /**
     * Creates a <code>ContributorListing</code> describing an error or other message returned from the
     * WellaRel Portal.
     * 
     * @param message The message to include in the listing
     */
    public ContributorListing(String message) {
        // Paging fields and contributors stay null on this path.
        this.message = message;
    }

    /**
     * Creates a <code>ContributorListing</code> describing a listing of contributors returned from the
     * WellaRel Portal.
     *
     * @param totalCount   The total number of records available from the listing
     * @param nextStart    The starting point from which to fetch the next collection of items from
     * @param contributors List of <code>ContributorSummary</code> containing the contributors returned from the listing
     */
    public ContributorListing(Integer totalCount,
                              Integer nextStart,
                              List<ContributorSummary> contributors) {
        super(totalCount, nextStart);
        // The list is stored as given, not copied.
        this.contributors = contributors;
    }

    /**
     * Returns any message that may have been included with the response.
     * 
     * @return String containing the response message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the list of contributor summaries returned in the response.
     *
     * @return List of <code>ContributorSummary</code> containing the contributor summaries returned in the response
     */
    public List<ContributorSummary> getContributors() {
        return contributors;
    }
}

/*
 * Reads per-account message counts and an optional status. createInboxStatusMap then pairs the
 * counts with the caller's accounts by e-mail.
 */
package com.wellarel.api.service.fasttrade.xml;

import com.wellarel.api.service.StatusResponse;
import com.wellarel.commons.trade.IFastTradeUser;
import com.wellarel.commons.trade.xml.InboxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetInboxStatusResponse {

    @Element(required = false)
    private StatusResponse statusResponse;

    @ElementList(inline = true, entry = "inboxStatus", required = false)
    private List<InboxStatus> inboxStatus;

    public StatusResponse getStatusResponse() {
        return statusResponse;
    }

    public List<InboxStatus> getInboxStatus() {
        return inboxStatus;
    }

    /**
     * Maps each given account to its waiting message count; accounts the server did not list are left out.
     */
    public Map<IFastTradeUser, Integer> createInboxStatusMap(List<IFastTradeUser> users) {
        // Scans every server entry against every account and compares the e-mail text exactly. For
        // example, with accounts a@x and b@x and the server listing a@x with 3, the result is {a@x
        // account: 3} and b@x is absent. A repeated server e-mail overwrites the earlier count,
        // and each account's getEmail must not be null.
        Map<IFastTradeUser, Integer> result = new HashMap<IFastTradeUser, Integer>();
        // This is null when the answer had no inboxStatus elements, and the map is then returned
        // empty.
        if (inboxStatus != null) {
            for (InboxStatus status : inboxStatus) {
                for (IFastTradeUser user : users) {
                    if (user.getEmail().equals(status.getEmail())) {
                        result.put(user, status.getMessageCount());
                    }
                }
            }
        }
        return result;
    }
}

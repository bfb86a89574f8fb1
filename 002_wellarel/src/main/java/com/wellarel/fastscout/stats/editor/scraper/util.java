package com.wellarel.fastscout.stats.editor.scraper;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Helpers of the scrapers: logging, page loading and the US state test.
 */
public class util 
{
    /**
     * The fifty states plus DC. Matching is exact, so only upper-case codes match.
     */
    private static final Set<String> STATES = new HashSet<String>(Arrays.asList(
        "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA",
        "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM",
        "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA",
        "WV", "WI", "WY"));

    public static void log(String message)
    {
        System.out.println(message);
    }

    /**
     * @return the parsed page, or null when it cannot be loaded
     */
    public static Document getdoc(String url)
    {
        try
        {
            // Waits up to 30 seconds (30000 ms) for the page.
            return Jsoup.connect(url).timeout(30000).get();
        }
        catch (Exception e)
        {
            log(String.format("Cannot load\t%s\t%s", url, e.getMessage()));
            return null;
        }
    }

    public static Document getdoc(URL url)
    {
        return getdoc(url.toString());
    }

    /**
     * @param abbreviation an upper-case postal abbreviation such as "NY"
     */
    public static boolean isState(String abbreviation)
    {
        // Null or lower-case input gives false.
        return STATES.contains(abbreviation);
    }
}

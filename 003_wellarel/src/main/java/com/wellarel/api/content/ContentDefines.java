/*
 * Holds fixed feed identifiers and enums that pair each constant with a stored numeric code read
 * through getValue; ContentType and ContentFeedFrequency also map a code back to a constant by
 * scanning values() in declaration order.
 */
package com.wellarel.api.content;

public class ContentDefines {

    /**
     * Fixed identifiers for the POTW feed, kept as plain strings and not checked here.
     */
    public static final String POTW_FEEDID = "d9545952-0316-11e3-a8ad-12313d2f6eb8";
    public static final String POTW_FEED_TAG = "POTW-FEED";
    public static final String POTW_FEED_PUBLISHERID = "b559018fdbcf0011a692d461013e052f";

    public enum ContentType {
        None (0),
        Diagram(1),
        Drill(2),
        Practice(3),
        Curriculum(4),
        Feed(5);

        private final int val;
        private ContentType(int val) {
            this.val = val;
        }
        public int getValue() { return val; }

        // Falls back to None when no constant has the given value
        public static ContentType getByValue(int val) {
            // Starting from None means a code such as 9 or -1 returns None, and so does 0 itself,
            // so callers cannot tell an unknown code from an explicit None.
            ContentType result = None;

            // Codes are unique, so the scan meets at most one match: 4 returns Curriculum.
            for (ContentType contentType : ContentType.values()) {
                if (contentType.getValue() == val) {
                    result = contentType;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Has no getByValue, so codes can be read with getValue but not converted back.
     */
    public enum ContentWrapperType {
        Unknown (0),
        Item(1),
        Feed(2);

        private final int val;
        private ContentWrapperType(int val) {
            this.val = val;
        }
        public int getValue() { return val; }

    }

    public enum ContentFeedFrequency {
        None (0),
        Daily(1),
        Weekly(2),
        Biweekly(3),
        Monthly(4),
        Annually(5),
        /**
         * AdHoc breaks the 0 to 5 run with code 100, so getByValue(100) returns AdHoc while
         * getByValue(6) falls back to None.
         */
        AdHoc(100);

        private final int val;
        private ContentFeedFrequency(int val) {
            this.val = val;
        }
        public int getValue() { return val; }

        // Falls back to None when no constant has the given value
        public static ContentFeedFrequency getByValue(int val) {
            ContentFeedFrequency result = None;

            for (ContentFeedFrequency v : ContentFeedFrequency.values()) {
                if (v.getValue() == val) {
                    result = v;
                    break;
                }
            }

            return result;
        }
    }

    public enum SubscriptionStatus {
        None (0),
        Active(1),
        Expired(2);

        private final int val;
        private SubscriptionStatus(int val) {
            this.val = val;
        }
        public int getValue() { return val; }

    }

    /**
     * Codes start at 1 with no zero constant, and there is no reverse lookup.
     */
    public enum ContentAccessGrantEntityType {
        Individual (1),
        Team(2),
        Organization(3);

        private final int val;
        private ContentAccessGrantEntityType(int val) {
            this.val = val;
        }
        public int getValue() { return val; }
    }

    /**
     * Codes step by 10 from Team onward and None sits highest at 100, unlike the other enums where
     * None is 0; Individual keeps 1.
     */
    public enum ContentAccessGrant {
        Individual (1),
        Team(10),
        Organization(20),
        Registered(30),
        Universal_Shell(40),
        Universal(50),
        Preview(60),
        None(100);

        private final int val;
        private ContentAccessGrant(int val) {
            this.val = val;
        }
        public int getValue() { return val; }
    }

    /**
     * Each value is a price held as a double that matches the constant's name: p2_99 carries 2.99
     * and p_0 carries 0.00.
     */
    public enum ContentPriceTiers {
        p_0 (0.00),
        p_99 (0.99),
        p1_99 (1.99),
        p2_99 (2.99),
        p3_99 (3.99),
        p4_99 (4.99),
        p5_99 (5.99),
        p6_99 (6.99),
        p7_99 (7.99),
        p8_99 (8.99),
        p9_99 (9.99),
        p10_99 (10.99);

        private final double val;
        private ContentPriceTiers(double val) {
            this.val = val;
        }
        public double getValue() { return val; }
    }

    /**
     * Codes start at 3 apart from None at 0, and there is no reverse lookup.
     */
    public enum ContentKnownFeeds {
        None (0),
        Library(3),
        UserSubmitted(4),
        PlayOfTheWeek(5),
        Premium(6);

        private final int val;
        private ContentKnownFeeds(int val) {
            this.val = val;
        }
        public int getValue() { return val; }

    }
}

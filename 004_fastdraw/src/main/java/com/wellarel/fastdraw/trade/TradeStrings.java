package com.wellarel.fastdraw.trade;

import java.util.ResourceBundle;

public class TradeStrings
{
    /**
     * Loaded once when the class loads; a missing bundle fails the class load.
     */
    private static ResourceBundle TradeStrings = java.util.ResourceBundle.getBundle("com.wellarel.fastdraw.trade.Trade");

    /**
     * Static access to trade strings value.
     *
     * @param key Key
     * @return value.
     */
    static public String getString(String key)
    {
        return TradeStrings.getString(key);
    }

    /**
     * Resolved when the class is initialised, from the bundle loaded just above.
     */
    protected static final String SETUP_FASTTRADE_ACCOUNT =
            com.wellarel.fastdraw.trade.TradeStrings.getString("setup.fasttrade.account");
}

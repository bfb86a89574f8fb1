/*
 * Describes one purchase request: the user id, the product SKU as text, the purchase source and
 * opaque purchase data, all carried as strings and exposed through getters marked
 * @RequestParameter, with getAction naming the operation. The nested ProductSKU enum lists the
 * known products with their numeric value, price and transaction type, and getBySKU maps SKU text
 * back to one of those constants.
 */
package com.wellarel.api.license.client.request;

import com.wellarel.api.transaction.client.TransactionType;
import com.wellarel.api.webapi.RequestObject;

public class FastDrawTabletPurchaseRequest extends AbstractClientRequest
{
    public static final String FASTDRAW_TABLET_PURCHASE_REQUEST = "fastdraw-tablet-purchase-request";
    public static final String FASTDRAW_TABLET_SEASONPASS_EXPIRATION_DATE = "2014-04-01";

    private String userId;
    /**
     * Kept as the raw SKU text, not as a ProductSKU; ProductSKU.getBySKU converts it and returns
     * null when the text matches no product.
     */
    private String purchaseSKU;

    private String purchaseSource;
    private String purchaseData;

    public enum ProductSKU
    {
        FASTDRAW_SUITE(1, "FASTDRAW-SUITE", "FastDraw Basic Suite", 99.99f, TransactionType.ProductPurchase),
        FASTDRAW_TABLET_SEASONPASS(2, "FASTDRAW-TABLET-SEASONPASS", "FastDraw Tablet Season Pass", 50.00f, TransactionType.ProductPurchase),
        PREMIUM_SUBSCRIPTION(3, "PREMIUM-SUBSCRIPTION", "1 Month Premium Subscription", 3.99f, TransactionType.ContentSubscription);

        private final int val;
        private final String sku;
        private final String description;
        private final float price;
        private final TransactionType transactionType;

        /**
         * The name argument is stored in the description field.
         */
        ProductSKU(int value, String sku, String name, float price, TransactionType transactionType)
        {
            this.val = value;
            this.sku = sku;
            this.description = name;
            this.price = price;
            this.transactionType = transactionType;
        }

        public int getValue()
        {
            return this.val;
        }

        public float getPrice()
        {
            return price;
        }

        public TransactionType getTransactionType()
        {
            return this.transactionType;
        }
        
        /**
         * A linear scan with a case-insensitive match, so "fastdraw-suite" yields FASTDRAW_SUITE;
         * an unknown or null sku yields null, since equalsIgnoreCase(null) is false.
         */
        public static ProductSKU getBySKU(String sku)
        {
            for (ProductSKU p : ProductSKU.values())
                if (p.sku.equalsIgnoreCase(sku)) return p;
            return null;
        }
    }

    /**
     * Leaves every field null; the setters fill them afterwards.
     */
    public FastDrawTabletPurchaseRequest()
    {
    }

    /**
     * Arguments go straight into the fields with no checks, so nulls are kept as given.
     */
    public FastDrawTabletPurchaseRequest(String userID, String purchaseSKU, String purchaseSource, String purchaseData)
    {
        this.userId = userID;
        this.purchaseSKU = purchaseSKU;
        this.purchaseSource = purchaseSource;
        this.purchaseData = purchaseData;
    }

    /**
     * Returns the fixed action name whatever the fields hold.
     */
    @Override
    @RequestParameter
    public String getAction()
    {
        return FASTDRAW_TABLET_PURCHASE_REQUEST;
    }

    @RequestParameter
    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    @RequestParameter
    public String getPurchaseSource()
    {
        return purchaseSource;
    }

    public void setPurchaseSource(String purchaseSource)
    {
        this.purchaseSource = purchaseSource;
    }

    @RequestParameter
    public String getPurchaseSKU()
    {
        return purchaseSKU;
    }

    public void setPurchaseSKU(String purchaseSKU)
    {
        this.purchaseSKU = purchaseSKU;
    }

    @RequestParameter
    public String getPurchaseData()
    {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData)
    {
        this.purchaseData = purchaseData;
    }
}

package com.wellarel.api.store.request;

import com.wellarel.api.identity.request.AbstractUserRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * A request to submit a cart to the store.
 */
@SuppressWarnings("WeakerAccess")
public class SubmitCartRequest extends AbstractUserRequest {

    /**
     * userId is held here and sent as its own parameter, apart from anything in the parent class.
     */
    private String userId;

    private String cartReferenceId;

    private String accountSalesforceId;

    private String encryptedPaymentInfo;

    private String newAccountName;

    private String newAccountOrganizationType;

    /**
     * Creates an empty SubmitCartRequest.
     */
    @SuppressWarnings("unused")
    public SubmitCartRequest() {
    }

    /**
     * Creates a new SubmitCartRequest.
     *
     * @param userId                      The user id submitting the cart.
     * @param cartReferenceId             The reference id that identifies the cart.
     * @param accountSalesforceId         The user's current account.
     * @param newAccountName              The name of the account if a new account is being added for this purchase, or null if it isn't
     * @param newAccountOrganizationType  The organization type of the account if a new account is being added for this purchase, or null if it isn't
     * @param encryptedPaymentInfo        The payment information for the cart.
     */
    public SubmitCartRequest(String userId,
                             String cartReferenceId,
                             String accountSalesforceId,
                             String newAccountName,
                             String newAccountOrganizationType,
                             String encryptedPaymentInfo) {
        this.userId = userId;
        this.cartReferenceId = cartReferenceId;
        this.accountSalesforceId = accountSalesforceId;
        // The payment value is passed through as given, and nothing here encrypts or checks it.
        this.encryptedPaymentInfo = encryptedPaymentInfo;
        // Null for both of these means no new account is being created for this purchase.
        this.newAccountName = newAccountName;
        this.newAccountOrganizationType = newAccountOrganizationType;
    }

    /**
     * @return <code>String</code> The user id submitting the cart.
     */
    @RequestObject.RequestParameter
    public String getUserId() {
        return userId;
    }

    /**
     * Set the user id submitting the cart.
     *
     * @param userId The user id submitting the cart.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return <code>String</code> The reference id of the cart that is to be submitted.
     */
    @RequestObject.RequestParameter
    public String getCartReferenceId() {
        return cartReferenceId;
    }

    /**
     * Set the reference id of the cart that is to be submitted.
     *
     * @param cartReferenceId The reference id of the cart that is to be submitted.
     */
    public void setCartReferenceId(String cartReferenceId) {
        this.cartReferenceId = cartReferenceId;
    }

    /**
     * @return <code>String</code> The user's current account.
     */
    @RequestObject.RequestParameter
    public String getAccountSalesforceId() {
        return accountSalesforceId;
    }

    /**
     * Set the user's current account.
     *
     * @param accountSalesforceId The user's current account.
     */
    public void setAccountSalesforceId(String accountSalesforceId) {
        this.accountSalesforceId = accountSalesforceId;
    }

    /**
     * @return <code>String</code> The payment information for the cart.
     */
    @RequestObject.RequestParameter
    public String getEncryptedPaymentInfo() {
        return encryptedPaymentInfo;
    }

    /**
     * Set the payment information for the cart.
     *
     * @param encryptedPaymentInfo The payment information for the cart.
     */
    public void setEncryptedPaymentInfo(String encryptedPaymentInfo) {
        this.encryptedPaymentInfo = encryptedPaymentInfo;
    }

    /**
     * @return <code>String</code> The name of the account if a new account is being added for this purchase, or null if it isn't
     */
    @RequestObject.RequestParameter
    public String getNewAccountName() {
        return newAccountName;
    }

    /**
     * Set the name of the account if a new account is being added for this purchase, or null if it isn't
     *
     * @param newAccountName The name of the account if a new account is being added for this purchase, or null if it isn't
     */
    public void setNewAccountName(String newAccountName) {
        this.newAccountName = newAccountName;
    }

    /**
     * @return <code>String</code> The organization type of the account if a new account is being added for this
     * purchase, or null if it isn't
     */
    @RequestObject.RequestParameter
    public String getNewAccountOrganizationType() {
        return newAccountOrganizationType;
    }

    /**
     * Set the organization type of the account if a new account is being added for this purchase, or null if it isn't
     *
     * @param newAccountOrganizationType The organization type of the account if a new account is being added for this
     *            purchase, or null if it isn't
     */
    public void setNewAccountOrganizationType(String newAccountOrganizationType) {
        this.newAccountOrganizationType = newAccountOrganizationType;
    }

    /**
     * The action for this request.
     */
    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        // The action name is held in a public constant so other code can match on "submit-cart"
        // without repeating the literal.
        return SUBMIT_CART;
    }

    /**
     * This constant is the action string sent with every SubmitCartRequest.
     */
    public static final String SUBMIT_CART = "submit-cart";

}

package com.wellarel.api.store;

import com.wellarel.api.identity.xml.CreateUserResponse;
import com.wellarel.api.license.LicenseAPISignatureConfig;
import com.wellarel.api.license.activation.request.StatusCheckRequest;
import com.wellarel.api.store.request.CreateNewStoreUserRequest;
import com.wellarel.api.store.request.GetAccountRenewalItemsRequest;
import com.wellarel.api.store.request.GetUserRenewalInfoFromAppRequest;
import com.wellarel.api.store.request.GetUserRenewalInfoRequest;
import com.wellarel.api.store.request.ModifyStoreUserPasswordRequest;
import com.wellarel.api.store.request.SubmitCartRequest;
import com.wellarel.api.store.xml.AccountRenewalItems;
import com.wellarel.api.store.xml.CartSubmissionResult;
import com.wellarel.api.store.xml.NewAccountInfo;
import com.wellarel.api.store.xml.UserRenewalInfo;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.SignatureConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Date;
import java.util.Locale;

/**
 * Client class for the Store API. You can use this class to (for example) get renewal information for a user,
 * create a user, or submit a cart to the store.
 */
public class StoreClient extends AbstractAPIClient {

    /**
     * This field is not final, and initConnectors reads it when connectors are set up, so a change
     * only affects clients initialised afterwards.
     */
    public static String API_VERSION = "1.0";

    public static final String STORE_API_ENDPOINT = "/store";

    /**
     * Create a new StoreClient, using the given host and a given application id and application key.
     *
     * @param sslHost The host to connect to.
     * @param appId   The application id valid for the given application key.
     * @param appKey  The application key.
     * @throws GeneralSecurityException
     */
    public StoreClient(String sslHost, String appId, String appKey) throws GeneralSecurityException {
        super(sslHost, appId, appKey);
    }

    /**
     * The store API signs its requests with the license API signature scheme, using the
     * application id and key.
     */
    @Override
    protected SignatureConfig createSignatureConfig(String appId, Key appKeyValue) {
        return new LicenseAPISignatureConfig(appId, appKeyValue);
    }

    @Override
    protected void initConnectors() throws GeneralSecurityException {
        // All store requests go to the /store endpoint at API_VERSION.
        initConnectors(STORE_API_ENDPOINT, API_VERSION);
    }

    /**
     * Doesn't do anything, but can be used to verify that the client is able to communicate with the service,
     * or that the keys match up.
     * @param locale The locale to use for the status check request.
     * @return a String representation of the result of the StatusCheckRequest.
     * @throws IOException
     */
    public String statusCheck(Locale locale) throws IOException {
        // Throws NullPointerException for a null locale. The locale is sent as its toString form,
        // for example "en_US".
        StatusCheckRequest request = new StatusCheckRequest(locale.toString());
        return connector.get(request, String.class);
    }

    /**
     * Gets renewal information for the user identified by userId.
     *
     * @param userId The user id to search with.
     * @return the renewal information for the user.
     * @throws IOException
     */
    public UserRenewalInfo getUserRenewalInfo(String userId) throws IOException {
        GetUserRenewalInfoRequest request = new GetUserRenewalInfoRequest(userId);
        return connector.get(request, UserRenewalInfo.class);
    }

    /**
     * Looks up renewal information by login credentials rather than by user id. The request is
     * sent with GET.
     */
    public UserRenewalInfo getUserRenewalInfo(String email, String password) throws IOException {
        GetUserRenewalInfoRequest request = new GetUserRenewalInfoRequest(email, password);
        return connector.get(request, UserRenewalInfo.class);
    }

    /**
     * The second argument selects the account whose renewal information is wanted for this user.
     */
    public UserRenewalInfo getUserRenewalFromAppInfo(String userId, String accountSalesforceId) throws IOException {
        GetUserRenewalInfoFromAppRequest request = new GetUserRenewalInfoFromAppRequest(userId, accountSalesforceId);
        return connector.get(request, UserRenewalInfo.class);
    }

    public AccountRenewalItems getAccountRenewalItems(String salesforceId) throws IOException {
        GetAccountRenewalItemsRequest request = new GetAccountRenewalItemsRequest(salesforceId);
        return connector.get(request, AccountRenewalItems.class);
    }

    public CartSubmissionResult submitCart(String userId,
                                           String cartReferenceId,
                                           String accountSalesforceId,
                                           NewAccountInfo newAccountInfo,
                                           String encryptedPaymentInfo) throws IOException {
        // A null newAccountInfo sends null for both the new account name and the organization
        // type. That signals that no new account is being added with this purchase.
        SubmitCartRequest request = new SubmitCartRequest(userId,
                cartReferenceId,
                accountSalesforceId,
                newAccountInfo == null ? null : newAccountInfo.getAccountName(),
                newAccountInfo == null ? null : newAccountInfo.getOrganizationType(),
                encryptedPaymentInfo);

        // Cart submission is sent with POST, unlike the lookups above, which use GET.
        return connector.post(request, CartSubmissionResult.class);
    }

    /**
     * Gets the date associated with the last response from the Store service.
     */
    public Date getLastResponseTimestamp() {
        // Reflects only the most recent call made through this client's connector.
        return connector.getLastResponseDate();
    }

    public CreateUserResponse createUser(String email, String firstName, String lastName,
                                         String password) throws IOException {
        CreateNewStoreUserRequest request = new CreateNewStoreUserRequest(email, firstName, lastName, password);
        return connector.post(request, CreateUserResponse.class);
    }

    /**
     * The result is boxed, so callers should check for null before unboxing it.
     */
    public Boolean modifyPassword(String userId, String password) throws IOException {
        ModifyStoreUserPasswordRequest request = new ModifyStoreUserPasswordRequest(userId, password);
        return connector.post(request, Boolean.class);
    }
}

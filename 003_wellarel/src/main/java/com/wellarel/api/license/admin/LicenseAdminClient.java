package com.wellarel.api.license.admin;

import com.wellarel.api.license.LicenseAPISignatureConfig;
import com.wellarel.api.license.admin.request.AccountDetailRequest;
import com.wellarel.api.license.admin.request.AccountUserDetailRequest;
import com.wellarel.api.license.admin.request.AddAccountRequest;
import com.wellarel.api.license.admin.request.AddAccountUserRequest;
import com.wellarel.api.license.admin.request.AddAccountUserRolesRequest;
import com.wellarel.api.license.admin.request.AddLicensedProductRequest;
import com.wellarel.api.license.admin.request.AddLicensedProductSeatRequest;
import com.wellarel.api.license.admin.request.GetSentMessageRequest;
import com.wellarel.api.license.admin.request.ListAccountRolesRequest;
import com.wellarel.api.license.admin.request.ListAccountUsersRequest;
import com.wellarel.api.license.admin.request.ListLicensedProductSeatsRequest;
import com.wellarel.api.license.admin.request.ListLicensedProductsRequest;
import com.wellarel.api.license.admin.request.ListRolePermissionsRequest;
import com.wellarel.api.license.admin.request.ListSeatActivationsRequest;
import com.wellarel.api.license.admin.request.ListSentMessagesToUserRequest;
import com.wellarel.api.license.admin.request.ListUserAccountsRequest;
import com.wellarel.api.license.admin.request.ListUserAccountsSFRequest;
import com.wellarel.api.license.admin.request.ListUserRolesRequest;
import com.wellarel.api.license.admin.request.ListUserSeatsRequest;
import com.wellarel.api.license.admin.request.ModifyAccountRequest;
import com.wellarel.api.license.admin.request.ModifyAccountUserRequest;
import com.wellarel.api.license.admin.request.ModifyLicensedProductSeatRequest;
import com.wellarel.api.license.admin.request.RemoveAccountUserRequest;
import com.wellarel.api.license.admin.request.RemoveAccountUserRolesRequest;
import com.wellarel.api.license.admin.request.RemoveLicensedProductSeatRequest;
import com.wellarel.api.license.admin.request.RemoveSeatActivationRequest;
import com.wellarel.api.license.admin.request.SendActivationKeyRequest;
import com.wellarel.api.license.admin.request.TransferLicensedProductSeatRequest;
import com.wellarel.api.license.admin.xml.AccountDetail;
import com.wellarel.api.license.admin.xml.AccountUser;
import com.wellarel.api.license.admin.xml.AccountUserList;
import com.wellarel.api.license.admin.xml.LicensedProduct;
import com.wellarel.api.license.admin.xml.LicensedProductSeat;
import com.wellarel.api.license.admin.xml.LicensedProductSeatList;
import com.wellarel.api.license.admin.xml.LicensedProductsList;
import com.wellarel.api.license.admin.xml.PermissionList;
import com.wellarel.api.license.admin.xml.RoleList;
import com.wellarel.api.license.admin.xml.SeatActivationList;
import com.wellarel.api.license.admin.xml.SentMessageList;
import com.wellarel.api.messaging.SentMessage;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.SignatureConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Date;
import java.util.List;

/**
 * This class is the main point of entry for the admin side of the License web service.
 */
public class LicenseAdminClient extends AbstractAPIClient {
	/**
	 * Path segment handed to initConnectors, so every admin request is routed under this endpoint
	 * rather than the base URI root.
	 */
	public static final String ADMIN_API_ENDPOINT = "/admin";
	/**
	 * Passed alongside the endpoint when the connectors are built; changing it changes which API
	 * version every request in this client targets.
	 */
	public static final String API_VERSION = "1.0";

	/**
	 * The key string is handed to the superclass, which turns it into a Key and then calls
	 * createSignatureConfig and initConnectors; a GeneralSecurityException from that setup escapes
	 * here.
	 */
	public LicenseAdminClient(String baseURI, String appId, String privateKey) throws GeneralSecurityException {
		super(baseURI, appId, privateKey);
	}

	/**
	 * Requests from this client are signed with the license-specific signature configuration
	 * instead of whatever the superclass would otherwise use.
	 */
	@Override
	protected SignatureConfig createSignatureConfig(String appId, Key privateKey) {
		return new LicenseAPISignatureConfig(appId, privateKey);
	}

	/**
	 * Binds the shared connector to the admin endpoint and version, which all methods below depend
	 * on through the connector field.
	 */
	@Override
	protected void initConnectors() throws GeneralSecurityException {
		initConnectors(ADMIN_API_ENDPOINT, API_VERSION);
	}

	/**
	 * Returns detailed information for specified account.
	 * 
	 * @param accountId
	 *            the account ID to look up.
	 * @return {@link AccountDetail}
	 * @throws Exception
	 */
	public AccountDetail getAccountDetail(int accountId) throws Exception {
		return connector.get(new AccountDetailRequest(accountId), AccountDetail.class);
	}

	/**
	 * Same lookup as the int overload, but keyed by the external SalesForce identifier, so the
	 * request carries that id instead of a numeric account id.
	 */
	public AccountDetail getAccountDetail(String salesForceId) throws Exception {
		return connector.get(new AccountDetailRequest(salesForceId), AccountDetail.class);
	}

	/**
	 * Returns {@link AccountUser} object from the ID specified
	 * 
	 * @param accountUserId
	 *            the {@link AccountUser} id to be retrieved
	 * @return {@link AccountUser}
	 * @throws Exception
	 */
	public AccountUser getAccountUserDetail(String accountUserId) throws Exception {
		return connector.get(new AccountUserDetailRequest(accountUserId), AccountUser.class);
	}

	/**
	 * Creates a new account
	 * 
	 * @param accountName
	 *            account name as a string
	 * @param organizationName
	 *            optional organization name as a string
	 * @return {@link AccountUser} when creating the account the logged in user
	 *         is the owner of the account
	 * @throws IOException
	 */
	public AccountUser addAccount(String accountName, String salesForceId, String organizationName) throws IOException {
		// The salesForceId argument is accepted but never passed to the request, so the account is
		// created without it; callers needing it must build an AddAccountRequest and call
		// setSalesForceId.
		return connector.post(new AddAccountRequest(accountName, organizationName), AccountUser.class);
	}

	/**
	 * Associates the given user as a viewer for the specified account. You can
	 * associate users who are already part of the accounts, so most likely this
	 * method will be used to associate a user to another account.
	 * 
	 * @param accountId
	 *            account ID to associate the given user as a viewer
	 * @param userId
	 *            user which will be added as a viewer for account specified
	 * @return {@link AccountUser}
	 * @throws IOException
	 * 
	 */
	public AccountUser addAccountUser(int accountId,  String userId) throws IOException {
		// The user id is a String while the account id is an int; the returned AccountUser
		// describes the new account-user relationship.
		return connector.post(new AddAccountUserRequest(accountId,  userId), AccountUser.class);
	}

	/**
	 * Adds a role to an {@link AccountUser}
	 * 
	 * @param accountUserId
	 *            the {@link AccountUser} to add the role
	 * @param roleId
	 *            the role ID to add
	 * @return {@link RoleList} with the current role list for the given
	 *         {@link AccountUser}, otherwise an {@link APIException} is thrown
	 *         with the exception specifics - like an already assigned role
	 * @throws IOException
	 */
	public RoleList addAccountUserRole(String accountUserId, int roleId) throws IOException {
		// Single-role form of addAccountUserRoles; both build an AddAccountUserRolesRequest and
		// return the full role list after the change.
		return connector.post(new AddAccountUserRolesRequest(accountUserId, roleId), RoleList.class);
	}

	/**
	 * Adds a role to an {@link AccountUser}
	 * 
	 * @param accountUserId
	 *            the {@link AccountUser} to add the role
	 * @param roles
	 *            to add the role
	 * @return {@link RoleList} with the current role list for the given
	 *         {@link AccountUser}, otherwise an {@link APIException} is thrown
	 *         with the exception specifics - like an already assigned role
	 * @throws IOException
	 */
	public RoleList addAccountUserRoles(String accountUserId, List<Integer> roles) throws IOException {
		// The whole list goes in one request, so the server sees every role together and the
		// returned RoleList reflects all of them.
		return connector.post(new AddAccountUserRolesRequest(accountUserId, roles), RoleList.class);
	}

	/**
	 * Adds an association to a licensed product seat for the given user. So
	 * this generates a seat in the account for the given user.
	 * 
	 * @param licensedProductId
	 *            licensed product id
	 * @param quantity
	 *            quantity for the new seat
	 * @param userId
	 *            userId who will be associated with the seat
	 * @return {@link LicensedProductSeat} object with the new seat information
	 * @throws IOException
	 */
	public LicensedProductSeat addLicensedProductSeat(int licensedProductId,  String userId, int quantity)
			throws IOException {
		// Argument order here is product, user, quantity, which differs from the javadoc order;
		// the request constructor takes them in this same order.
		return connector.post(new AddLicensedProductSeatRequest(licensedProductId, userId, quantity),
				LicensedProductSeat.class);
	}

	/**
	 * Creates a new licensed product for this account
	 * 
	 * @param productName
	 * @param sportName
	 * @param featureLevel
	 * @param seatQty
	 * @param expirationDate
	 * @return {@link LicensedProduct}
	 * @throws IOException
	 */
	public LicensedProduct addLicensedProduct(int accountId, String productName, String sportName, String featureLevel,
			int seatQty, Date expirationDate) throws IOException {
		// The product is created for the given accountId, not for the account of the signed-in
		// user.
		return connector.post(new AddLicensedProductRequest(accountId, productName, sportName, featureLevel, seatQty,
				expirationDate), LicensedProduct.class);
	}

	/**
	 * Transfers the seat specified to another account user.
	 * 
	 * @param sourceLicensedSeatId
	 *            licensed product seat id that will be transferred, qty for
	 *            more seats can be specified not the whole seat is necessarily
	 *            transferred
	 * @param transferToAccountUserId
	 *            account user associated to the target seat
	 * @param qty
	 *            how many seats to transfer, useful for multi seats
	 * @return {@link LicensedProductSeat}
	 * @throws IOException
	 */
	public LicensedProductSeat transferLicensedProductSeat(int sourceLicensedSeatId, String transferToAccountUserId,
			int qty) throws IOException {
		// qty may be less than the seat's full quantity, in which case only part of the source
		// seat moves to the target account user.
		return connector.post(
				new TransferLicensedProductSeatRequest(sourceLicensedSeatId, transferToAccountUserId, qty),
				LicensedProductSeat.class);
	}

	/**
	 * Sends an e-mail to the user instructing the user on how to get an
	 * activation key for the specified seat (which probably belongs to another
	 * user)
	 * 
	 * @param licensedProductSeatId
	 *            licensed product seat id that needs to send activation key
	 *            instructions
	 * @param activationKeyTargetEmail
	 *            the user who will receive instructions on how to get an
	 *            activation key
	 * @throws IOException
	 */
	public void sendActivationKey(int licensedProductSeatId, String activationKeyTargetEmail) throws IOException {
		// Fire-and-forget post: no response type is requested, so nothing from the server is
		// returned to the caller.
		connector.post(new SendActivationKeyRequest(licensedProductSeatId, activationKeyTargetEmail));
	}

	/**
	 * Lists all roles available for a user in a particular account. A role
	 * determines what this user can do on this account
	 * 
	 * @param accountId
	 *            the account ID to get the role list
	 * @return the set of roles for this account for the currently logged in
	 *         user
	 * @throws Exception
	 */
	public RoleList listAccountRoles(int accountId) throws Exception {
		// Roles are scoped to the account; the result is the roles for the currently signed-in
		// user there.
		return connector.get(new ListAccountRolesRequest(accountId), RoleList.class);
	}

	/**
	 * Lists the current roles associated to an user account
	 * 
	 * @param accountUserId
	 * @return role list
	 * @throws Exception
	 */
	public RoleList listUserRoles(String accountUserId) throws Exception {
		// Unlike listAccountRoles, this takes an account-user id string and lists the roles
		// already assigned to that relationship.
		return connector.get(new ListUserRolesRequest(accountUserId), RoleList.class);
	}

	/**
	 * Lists all users (actually account user relationship) for the specified
	 * account only those that are currently active are listed.
	 * 
	 * @param accountId
	 *            account ID to list all associated users
	 * @return {@link AccountUser}
	 */
	public AccountUserList listAccountUsers(int accountId) throws Exception {
		// Passes false so only active account users are listed; use the two-argument overload to
		// include inactive ones.
		return connector.get(new ListAccountUsersRequest(accountId, false), AccountUserList.class);
	}

	/**
	 * Allows to retrieve (active) users or all users
	 * 
	 * @param accountId
	 *            the account Id
	 * @param retrieveAll
	 *            show all users, or just the active
	 */
	public AccountUserList listAccountUsers(int accountId, boolean retrieveAll) throws Exception {
		// retrieveAll true lists every account user of the account, false limits the list to
		// active ones.
		return connector.get(new ListAccountUsersRequest(accountId, retrieveAll), AccountUserList.class);
	}

	/**
	 * Lists allocated seats for particular licensed product
	 * 
	 * @param licensedProductId
	 *            licensed product for which we want a seat list
	 * 
	 * @return {@link LicensedProductSeatList}
	 */
	public LicensedProductSeatList listLicensedProductSeats(int licensedProductId) throws Exception {
		// Lists seats for one licensed product, not for a user; see listUserSeats for the per-user
		// view.
		return connector.get(new ListLicensedProductSeatsRequest(licensedProductId), LicensedProductSeatList.class);
	}

	/**
	 * Lists all licensed product for accounts the given user is associated
	 * 
	 * @param accountId
	 *            to get the licensed products (actually the products filtered
	 *            belong to the same account of the account user but the account
	 *            user id is what defines who is allowed to see the results)
	 * @param includeExpiredProducts
	 *            weather or not to include expired product licenses
	 * @return {@link LicensedProduct}
	 * @throws Exception
	 * 
	 *
	 */
	public LicensedProductsList listLicensedProducts(int accountId, boolean includeExpiredProducts) throws Exception {
		// includeExpiredProducts false leaves expired product licenses out of the list.
		return connector.get(new ListLicensedProductsRequest(accountId, includeExpiredProducts),
				LicensedProductsList.class);
	}

	/**
	 * List the permissions/features allowed for this role by ID.
	 * 
	 * @param roleId
	 *            the role ID to retrieve the permission list.
	 * @return {@link PermissionList}
	 * @throws Exception
	 */
	public PermissionList listRolePermissions(int roleId) throws Exception {
		// Permissions are looked up by role id alone, independent of any account.
		return connector.get(new ListRolePermissionsRequest(roleId), PermissionList.class);
	}

	/**
	 * This request returns the list of seat activations for that account user
	 * 
	 * @param accountUserId
	 *            the account user id for which we want to check for current
	 *            activations
	 * @return {@link SeatActivationList}
	 * @throws Exception
	 */
	public SeatActivationList listSeatActivations(int accountUserId, boolean allSeats) throws Exception {
		// Takes an int account-user id, whereas most other account-user calls in this client take
		// a String id.
		return connector.get(new ListSeatActivationsRequest(accountUserId, allSeats), SeatActivationList.class);
	}

	/**
	 * Lists all accounts that the given account user is associated to.
	 * 
	 * @param userIdentity
	 *            identifies the user to be search for associated accounts
	 * @return {@link AccountUserList}
	 * @throws Exception
	 */
	public AccountUserList listUserAccounts(String userIdentity) throws Exception {
		// Looks up accounts by a user identity string and returns the account-user relationships
		// found.
		return connector.get(new ListUserAccountsRequest(userIdentity), AccountUserList.class);
	}

	
	/**
	 * Same as listUserAccounts but uses the SF variant of the request; both return an
	 * AccountUserList.
	 */
	public AccountUserList listUserAccountsSF(String userIdentity) throws Exception {
		return connector.get(new ListUserAccountsSFRequest(userIdentity), AccountUserList.class);
	}

	/**
	 * List all licensed product seats related to the specified user
	 * 
	 * @param accountUserId
	 *            the user whose seats are listed
	 * @return {@link LicensedProductSeatList}
	 * @throws Exception
	 * 
	 */
	public LicensedProductSeatList listUserSeats(String accountUserId) throws Exception {
		// Uses the single-argument request, so no sport or product filter is applied and expired
		// seats are left out because that constructor passes false.
		return connector.get(new ListUserSeatsRequest(accountUserId), LicensedProductSeatList.class);
	}

	/**
	 * Updates account name and organization name based on the account ID. If
	 * the user does not own the specified account user is not allowed to modify
	 * it.
	 * 
	 * @param accountId
	 *            the account ID to be updated
	 * @param accountName
	 *            the new account name
	 * @param organizationName
	 *            the new organization name
	 * @return {@link AccountDetail}
	 * @throws IOException
	 */
	public AccountDetail modifyAccount(int accountId, String accountName, String organizationName) throws IOException {
		// Both names are sent as given; the server rejects the change if the signed-in user does
		// not own the account.
		return connector.post(new ModifyAccountRequest(accountId, accountName, organizationName), AccountDetail.class);
	}

	/**
	 * Modifies the details of the {@link AccountUser}
	 * 
	 * 
	 * @param accountUserId
	 *            which {@link AccountUser} is being modified
	 * @param startDate
	 *            new {@link AccountUser} start date
	 * @param expirationDate
	 *            new {@link AccountUser} expiration date
	 * @param active
	 *            new account user active flag
	 * @return the modified account user in case of success
	 * @throws IOException
	 */
	public AccountUser modifyAccountUser(String accountUserId, 
			Date startDate,  Date expirationDate,  boolean active)
			throws IOException {
		// All four fields are sent together, so passing an unchanged value is required for
		// anything the caller does not mean to alter.
		return connector.post(
				new ModifyAccountUserRequest(accountUserId, startDate, expirationDate, active), AccountUser.class);
	}

	/**
	 * Modifies the logged in user seats, either increasing or decreasing seat
	 * qty, optionally regenerating the key and optionally revoking all
	 * activations for this seat.
	 * 
	 * @param licensedProductSeatId
	 *            identifies the user seat to be modified
	 * @param newQuantity
	 *            how many seats this LicensedProductSeat will have after this
	 *            call
	 * @param regenKey
	 *            whether or not to regenerate the key for this user seat
	 * @param revokeActivations
	 *            whether or not revoke all activations for this user seat
	 * @return {@link LicensedProductSeat}
	 * @throws IOException
	 */
	public LicensedProductSeat modifyLicensedProductSeat(int licensedProductSeatId, int newQuantity,
			boolean regenKey, boolean revokeActivations) throws IOException {
		// newQuantity is the absolute seat count after the call, not an increment or decrement.
		return connector.post(new ModifyLicensedProductSeatRequest(licensedProductSeatId, newQuantity,
				regenKey, revokeActivations), LicensedProductSeat.class);
	}

	/**
	 * Removes an user role from an {@link AccountUser}
	 * 
	 * @param accountUserId
	 *            the {@link AccountUser} that will get the role removed
	 * @param roleId
	 *            the role to remove
	 * @return {@link RoleList} with the current list of roles for that
	 *         {@link AccountUser} or an {@link APIException} if something goes
	 *         wrong, like the last role cannot be removed
	 * @throws IOException
	 */
	public RoleList removeAccountUserRole(String accountUserId, int roleId) throws IOException {
		// Single-role form of removeAccountUserRoles; the server may refuse to remove the last
		// remaining role.
		return connector.post(new RemoveAccountUserRolesRequest(accountUserId, roleId), RoleList.class);
	}

	/**
	 * Removes an user role from an {@link AccountUser}
	 * 
	 * @param accountUserId {@link AccountUser}
	 * @param roles
	 *            the list of roles to remove
	 * @return {@link RoleList} with the current list of roles for that
	 *         {@link AccountUser} or an {@link APIException} if something goes
	 *         wrong, like the last role cannot be removed
	 * @throws IOException
	 */
	public RoleList removeAccountUserRoles(String accountUserId, List<Integer> roles) throws IOException {
		// All listed roles are removed in one request, and the returned RoleList shows what
		// remains.
		return connector.post(new RemoveAccountUserRolesRequest(accountUserId, roles), RoleList.class);
	}

	/**
	 * Removes the specified seat
	 * 
	 * @param licensedProductSeatId
	 *            the id identifying the seat
	 * @param licensedProductId
	 *            licensed product the seat belongs to
	 * @return {@link LicensedProductSeatList} with all current seats allocated
	 *         after the removal
	 * @throws IOException
	 */
	public LicensedProductSeatList removeLicensedProductSeat(int licensedProductSeatId, int licensedProductId)
			throws IOException {
		// The seat is identified together with its licensed product, and the reply lists the seats
		// still allocated to that product.
		return connector.post(new RemoveLicensedProductSeatRequest(licensedProductSeatId, licensedProductId),
				LicensedProductSeatList.class);
	}

	/**
	 * Removes the specified activation
	 * 
	 * @param seatActivationId
	 *            activation ID to be removed
	 * @param licensedSeatId
	 *            the seat ID
	 * 
	 * @return {@link SeatActivationList}
	 * @throws IOException
	 */
	public SeatActivationList removeSeatActivation(String seatActivationId, int licensedSeatId) throws IOException {
		// The activation id is a String while the seat id is an int; the reply lists the seat's
		// remaining activations.
		return connector.post(new RemoveSeatActivationRequest(seatActivationId, licensedSeatId),
				SeatActivationList.class);
	}

	/**
	 * Removes the specified account user from the specified account
	 * 
	 * @param accountUserId
	 *            the account user id s to be deleted
	 * @return {@link AccountUserList} with the new list without the account
	 *         user
	 * @throws IOException
	 */
	public AccountUserList removeAccountUser(String accountUserId) throws IOException {
		// Only the account-user id is needed since it already identifies both the user and the
		// account.
		return connector.post(new RemoveAccountUserRequest(accountUserId), AccountUserList.class);
	}

	/**
	 * Retrieves a list of {@link SentMessage}
	 * 
	 * @param userId
	 *            the userId to which messages to retrieve
	 * @param includeBody
	 *            whether or not to include the message bodies
	 * @return {@link SentMessageList}
	 * @throws IOException
	 */
	public SentMessageList listMessagesSentToUser(String userId, boolean includeBody) throws IOException {
		// This listing uses post rather than get, unlike the other list methods in this client.
		return connector.post(new ListSentMessagesToUserRequest(userId, includeBody),
				SentMessageList.class);
	}

	/**
	 * Returns message for the specified ID.
	 * 
	 * @param messageId
	 *            the message ID to get
	 * @return {@link SentMessage}
	 * @throws IOException
	 */
	public SentMessage getMessage(int messageId) throws IOException {
		// Also sent as a post; the reply is mapped directly to SentMessage rather than a list
		// wrapper.
		return connector.post(new GetSentMessageRequest(messageId), SentMessage.class);
	}
}

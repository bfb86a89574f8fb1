/*
 * Sends client support calls (FastLocker file listing, upload and download, e-mail login, e-mail
 * validation and adding an address) to the license server's client endpoint. Construction reads
 * the server name from the license manager and the activation id and secret from the current
 * license and passes them to the base client. The two protected overrides give that base class the
 * endpoint path and version and the activation-based signature config. Each public method builds
 * one request object and posts it through the inherited connector, naming the response class to
 * parse, except the download, which uses a stream handler instead.
 */
package com.wellarel.api.license.client;

import com.wellarel.api.identity.xml.ValidateContactResponse;
import com.wellarel.api.license.ActivationSignatureConfig;
import com.wellarel.api.license.ProgressBarEntityWrapper;
import com.wellarel.api.license.client.request.AddEmailRequest;
import com.wellarel.api.license.client.request.FastLockerAvailableFilesRequest;
import com.wellarel.api.license.client.request.FastLockerGetFileRequest;
import com.wellarel.api.license.client.request.FastLockerSaveFileRequest;
import com.wellarel.api.license.client.request.LoginViaEmailRequest;
import com.wellarel.api.license.client.request.ValidateEmailConfirmationRequest;
import com.wellarel.api.license.client.request.ValidateEmailRequest;
import com.wellarel.api.license.client.xml.AddEmailResponse;
import com.wellarel.api.license.client.xml.AuthenticatedUserDetails;
import com.wellarel.api.license.client.xml.FastLockerAvailableFilesResponse;
import com.wellarel.api.license.client.xml.FastLockerGetFileResponse;
import com.wellarel.api.license.client.xml.FastLockerSaveFileResponse;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.SignatureConfig;
import com.wellarel.commons.http.SmartStreamResponseHandler;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.util.MutableBoolean;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.swing.JProgressBar;

/**
 * Client support services of the license server (FastLocker files, support login, e-mail
 * addresses), signed with the activation of the current license.
 */
public class ClientSupportAPI extends AbstractAPIClient {

	private static final String CLIENT_API_ENDPOINT = "/client";

	public static final String API_VERSION = "1.0";

	/**
	 * Takes the server from the license manager and the activation id and secret from the
	 * current license.
	 */
	public ClientSupportAPI() throws GeneralSecurityException {
		// The singletons are read once here, so a license or server change after construction is
		// not seen by this instance.
		super(LicenseManager.getInstance().getServerName(), License.getInstance().getActivationId(),
				License.getInstance().getSecret());
	}

	@Override
	protected void initConnectors() throws GeneralSecurityException {
		// Binds the connectors to the "/client" path and version "1.0".
		initConnectors(CLIENT_API_ENDPOINT, API_VERSION);
	}

	@Override
	protected SignatureConfig createSignatureConfig(String activationId, Key key) {
		// Signing uses the activation id and key handed in by the base class.
		return new ActivationSignatureConfig(activationId, key);
	}

	public FastLockerAvailableFilesResponse getAvailableFastLockerFiles(String productName, String sport)
			throws IOException {
		return connector.post(new FastLockerAvailableFilesRequest(productName, sport),
				FastLockerAvailableFilesResponse.class);
	}

	/**
	 * Shows the upload on the bar when both bar and cancel flag are given.
	 */
	public FastLockerSaveFileResponse saveFastLockerFile(FastLockerSaveFileRequest request, JProgressBar bar,
			MutableBoolean cancelled) throws IOException {
		// Progress is shown only when both are non-null; with only one of them, the plain post
		// below is used and neither is touched.
		if (bar != null && cancelled != null) {
			// The request is turned into an HTTP entity by the connector and then wrapped with the
			// bar and cancel flag before posting.
			return connector.post(new ProgressBarEntityWrapper(connector.getHttpEntity(request), bar, cancelled),
					FastLockerSaveFileResponse.class);
		}
		return connector.post(request, FastLockerSaveFileResponse.class);
	}

	/**
	 * The answer is a length-prefixed stream; its bytes are returned as stored, not inflated.
	 */
	public FastLockerGetFileResponse getFastLockerFile(FastLockerGetFileRequest request, JProgressBar bar,
			MutableBoolean cancelled) throws IOException {
		// bar and cancelled go to the handler as given, so null values are not filtered out here,
		// unlike the upload.
		return new FastLockerGetFileResponse(connector.post(request, new SmartStreamResponseHandler(bar, cancelled,
				false)));
	}

	public AuthenticatedUserDetails loginViaEmail(String email, String password, String permission,
			String productVersion, String osName) throws IOException {
		return connector.post(new LoginViaEmailRequest(email, password, permission, productVersion, osName),
				AuthenticatedUserDetails.class);
	}

	public ValidateContactResponse validateEmail(String email) throws IOException {
		return connector.post(new ValidateEmailRequest(email), ValidateContactResponse.class);
	}

	public ValidateContactResponse validateEmailConfirmation(String email, String validationSessionId, String code,
			String sourceUserId) throws IOException {
		return connector.post(new ValidateEmailConfirmationRequest(email, validationSessionId, code, sourceUserId),
				ValidateContactResponse.class);
	}

	public AddEmailResponse addEmail(String email) throws IOException {
		return connector.post(new AddEmailRequest(email), AddEmailResponse.class);
	}
}

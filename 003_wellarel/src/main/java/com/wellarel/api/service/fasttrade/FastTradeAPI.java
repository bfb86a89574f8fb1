/*
 * Implements the fast trade client on top of AbstractAPIClient, bound to the "/fasttrade" endpoint
 * at API version "1.0" and signed with an ActivationSignatureConfig. Each operation posts its
 * request through the inherited connector and turns an IOException into a FastTradeException with
 * a localized message, after first passing the IOException to UnhandledExceptionHandler. The send,
 * post and update operations compress the request data and reset its size before posting. Several
 * operations also check the status in the response and turn INVALID or error statuses into
 * exceptions.
 */
package com.wellarel.api.service.fasttrade;

import com.wellarel.api.license.ActivationSignatureConfig;
import com.wellarel.api.service.Status;
import com.wellarel.api.service.fasttrade.request.GetFastTradeRequest;
import com.wellarel.api.service.fasttrade.request.GetInboxEntriesRequest;
import com.wellarel.api.service.fasttrade.request.GetInboxStatusRequest;
import com.wellarel.api.service.fasttrade.request.PostNewTradeRequest;
import com.wellarel.api.service.fasttrade.request.ResendTradeRequest;
import com.wellarel.api.service.fasttrade.request.SendNewTradeRequest;
import com.wellarel.api.service.fasttrade.request.UpdateFastTradeRequest;
import com.wellarel.api.service.fasttrade.xml.GetFastTradeResponse;
import com.wellarel.api.service.fasttrade.xml.GetInboxEntriesResponse;
import com.wellarel.api.service.fasttrade.xml.GetInboxStatusResponse;
import com.wellarel.api.service.fasttrade.xml.PostNewTradeResponse;
import com.wellarel.api.service.fasttrade.xml.ResendTradeResponse;
import com.wellarel.api.service.fasttrade.xml.SendNewTradeResponse;
import com.wellarel.api.service.fasttrade.xml.UpdateFastTradeResponse;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.SignatureConfig;
import com.wellarel.commons.http.SmartStreamResponseHandler;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.InvalidAccountException;
import com.wellarel.commons.util.ByteArray;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class FastTradeAPI extends AbstractAPIClient implements IFastTradeAPI {

	/**
	 * Loaded once when the class is initialized. Every key used below must exist in this bundle,
	 * or getString throws MissingResourceException instead of the intended FastTradeException.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.trade.Trade");

	private static final String FASTTRADE_API_ENDPOINT = "/fasttrade";

	public static final String API_VERSION = "1.0";

	/**
	 * Instantiates a new fast trade api which uses the local license key configuration to attempt to connect to the trade server.
	 * 
	 * @throws GeneralSecurityException
	 *             any SSL exception.
	 */
	public FastTradeAPI() throws GeneralSecurityException {
		// Takes the server name, activation id and secret from the LicenseManager and License
		// singletons, so these must be ready before this constructor runs.
		super(LicenseManager.getInstance().getServerName(), License.getInstance().getActivationId(), License.getInstance().getSecret());
	}

	public FastTradeAPI(String url, String activationId, String key) throws GeneralSecurityException {
		super(url, activationId, key);
	}

	@Override
	protected void initConnectors() throws GeneralSecurityException {
		// Create the connectors according to the urls needed.
		initConnectors(FASTTRADE_API_ENDPOINT, API_VERSION);
	}

	@Override
	protected SignatureConfig createSignatureConfig(String activationId, Key key) {
		return new ActivationSignatureConfig(activationId, key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GetFastTradeResponse getFastTrade(GetFastTradeRequest request) throws FastTradeException {
		byte[] data = null;
		try {
			// The response body is kept as raw bytes and wrapped together with the request's
			// DataFormat below; no status is checked here.
			data = connector.post(request, new SmartStreamResponseHandler(null, null, true));
		} catch (IOException ioe) {
			// The IOException is reported first and then replaced by a message-only
			// FastTradeException, so the caller does not receive the original cause.
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("could.not.download.fasttrade"));
		}

		return new GetFastTradeResponse(data, request.getFormatData());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SendNewTradeResponse sendNewTrade(SendNewTradeRequest request) throws FastTradeException, InvalidAccountException {
		try {
			// Compression has to happen before the size is set, so that the size matches the bytes
			// actually sent. For example, a 10,000-byte payload that compresses to 2,000 bytes is
			// sent with a size of 2000.
			request.setData(ByteArray.compress(request.getData()));
			request.setSize(request.getData().length);

			SendNewTradeResponse response = connector.postSmartEntity(request, SendNewTradeResponse.class);
			// Only INVALID is turned into an exception, carrying the request's email. Any other
			// status, including an error, is returned to the caller inside the response.
			if (response.getStatusResponse().getStatus() == Status.INVALID) {
				throw new InvalidAccountException(request.getEmail());
			}

			return response;
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("an.unknown.error.occurred.sending.fasttrade"));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PostNewTradeResponse postNewTrade(PostNewTradeRequest request) throws FastTradeException, InvalidAccountException {
		try {
			// Same compress-then-resize order as sendNewTrade, so the size matches the compressed
			// bytes.
			request.setData(ByteArray.compress(request.getData()));
			request.setSize(request.getData().length);

			PostNewTradeResponse response = connector.postSmartEntity(request, PostNewTradeResponse.class);
			if (response.getStatusResponse().getStatus() == Status.INVALID) {
				throw new InvalidAccountException(request.getEmail());
			}

			return response;
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("an.unknown.error.occurred.sending.fasttrade"));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResendTradeResponse resendTrade(ResendTradeRequest request) throws FastTradeException, IOException {
		// Unlike the other operations, an IOException is not caught or reported here; it passes
		// straight to the caller, and the response status is not checked.
		return connector.post(request, ResendTradeResponse.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GetInboxStatusResponse getInboxStatus(GetInboxStatusRequest request) throws FastTradeException {
		GetInboxStatusResponse response = null;
		try {
			response = connector.post(request, GetInboxStatusResponse.class);
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("an.error.occurred.checking.fasttrade.status"));
		}

		// Checked outside the try block, so every status other than OK, INVALID included, ends in
		// the same FastTradeException message as a network failure.
		Status status = response.getStatusResponse().getStatus();
		if (status != Status.OK) {
			throw new FastTradeException(resourceBundle.getString("an.error.occurred.checking.fasttrade.status"));
		}

		return response;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GetInboxEntriesResponse getInboxEntries(GetInboxEntriesRequest request) throws FastTradeException, InvalidAccountException {
		GetInboxEntriesResponse response = null;
		try {
			response = connector.post(request, GetInboxEntriesResponse.class);

			Status status = response.getStatusResponse().getStatus();
			// ERROR and INVALID are told apart here. MessageFormat puts the request's email in as
			// argument 0 of the error message, while INVALID becomes an InvalidAccountException.
			// Any other status returns the response.
			if (status == Status.ERROR) {
				throw new FastTradeException(MessageFormat.format(resourceBundle.getString("an.error.occurred.trying.to.retrieve.the.inbox.for.0"),
						request.getEmail()));
			} else if (status == Status.INVALID) {
				throw new InvalidAccountException(request.getEmail());
			}
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(MessageFormat.format(resourceBundle.getString("an.error.occurred.trying.to.retrieve.the.inbox.for.0"),
					request.getEmail()));
		}

		return response;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UpdateFastTradeResponse updateFastTrade(UpdateFastTradeRequest request) throws FastTradeException {
		try {
			// Compresses the data and resets the size as the other uploads do, but returns the
			// server response without checking its status.
			request.setData(ByteArray.compress(request.getData()));
			request.setSize(request.getData().length);

			return connector.postSmartEntity(request, UpdateFastTradeResponse.class);
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("an.unknown.error.occurred.sending.fasttrade"));
		}
	}
}

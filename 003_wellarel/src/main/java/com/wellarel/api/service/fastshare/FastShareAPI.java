/*
 * Client for the FastShare service, built on AbstractAPIClient: the constructors pass a server
 * name and credentials up, initConnectors binds the connector to the /fastshare endpoint at API
 * version 1.0, and requests are signed through an ActivationSignatureConfig. Each public call
 * posts a request object through the shared connector; the one-argument forms of getLatestVersion,
 * postChanges and getFileInfo delegate to overloads with no progress bar. When both a JProgressBar
 * and a MutableBoolean are given, the request is first turned into an HttpEntity, which is usually
 * wrapped in a ProgressBarEntityWrapper before posting. getLatestVersion builds its response
 * locally from the raw downloaded bytes.
 */
package com.wellarel.api.service.fastshare;

import com.wellarel.api.license.ActivationSignatureConfig;
import com.wellarel.api.license.ProgressBarEntityWrapper;
import com.wellarel.api.service.fastshare.request.CheckMergeStatusRequest;
import com.wellarel.api.service.fastshare.request.GetFileInfoRequest;
import com.wellarel.api.service.fastshare.request.GetLatestVersionRequest;
import com.wellarel.api.service.fastshare.request.InitFastShareFileRequest;
import com.wellarel.api.service.fastshare.request.ListFastShareFilesRequest;
import com.wellarel.api.service.fastshare.request.ListSubProjectFilesRequest;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.CheckMergeStatusResponse;
import com.wellarel.api.service.fastshare.xml.GetFileInfoResponse;
import com.wellarel.api.service.fastshare.xml.GetLatestVersionResponse;
import com.wellarel.api.service.fastshare.xml.ListFastShareFilesResponse;
import com.wellarel.api.service.fastshare.xml.ListSubProjectFilesResponse;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.SignatureConfig;
import com.wellarel.commons.http.SmartStreamResponseHandler;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.util.ByteArray;
import com.wellarel.commons.util.MutableBoolean;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.swing.JProgressBar;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;

public class FastShareAPI extends AbstractAPIClient implements IFastShareAPI
{
    private static final String FASTSHARE_API_ENDPOINT = "/fastshare";
    public static final String API_VERSION = "1.0";

    /**
     * Reads the server name from the LicenseManager singleton and the activation id and secret
     * from the License singleton, taking whatever they hold when this constructor runs.
     */
    public FastShareAPI() throws GeneralSecurityException
    {
        super(LicenseManager.getInstance().getServerName(), License.getInstance().getActivationId(),
                License.getInstance().getSecret());
    }

    public FastShareAPI(String serverName, String login, String password) throws GeneralSecurityException
    {
        super(serverName, login, password);
    }

    @Override
    protected void initConnectors() throws GeneralSecurityException
    {
        initConnectors(FASTSHARE_API_ENDPOINT, API_VERSION);
    }

    @Override
    protected SignatureConfig createSignatureConfig(String login, Key secret)
    {
        // Signing for this client uses an ActivationSignatureConfig built from the given login and
        // key.
        return new ActivationSignatureConfig(login, secret);
    }

    /**
     * Declared to throw Exception, wider than the IOException of the overload it calls.
     */
    public GetLatestVersionResponse getLatestVersion(GetLatestVersionRequest request) throws Exception
    {
        return getLatestVersion(request, null, null, null);
    }

    public PostChangesResponse postChanges(PostChangesRequest request) throws IOException
    {
        return postChanges(request, null, null, null);
    }

    public CheckMergeStatusResponse checkMergeStatus(CheckMergeStatusRequest request) throws IOException
    {
        return connector.post(request, CheckMergeStatusResponse.class);
    }

    public GetFileInfoResponse getFileInfo(GetFileInfoRequest request) throws IOException
    {
        return getFileInfo(request, null, null, null);
    }

    public ListFastShareFilesResponse listFastShareFiles(ListFastShareFilesRequest request) throws IOException
    {
        return connector.post(request, ListFastShareFilesResponse.class);
    }

    /**
     * Registers a new FastShare file; the answer holds the file info with the server's unique id.
     */
    public GetFileInfoResponse initFastShareFile(InitFastShareFileRequest request) throws IOException
    {
        return connector.post(request, GetFileInfoResponse.class);
    }

    public ListSubProjectFilesResponse listSubProjectFiles(ListSubProjectFilesRequest request) throws IOException
    {
        return connector.post(request, ListSubProjectFilesResponse.class);
    }

    /**
     * As the four-argument form, and also writes the downloaded bytes to target when one is given.
     */
    public GetLatestVersionResponse getLatestVersion(GetLatestVersionRequest request, JProgressBar bar,
            final MutableBoolean done, File target, String message) throws IOException
    {
        GetLatestVersionResponse response = getLatestVersion(request, bar, done, message);
        // The file is written only when a target is given and data came back; FileUtils creates
        // missing parent folders and replaces an existing file.
        if (target != null && response.getData() != null)
        {
            FileUtils.writeByteArrayToFile(target, response.getData());
        }
        return response;
    }

    public GetLatestVersionResponse getLatestVersion(GetLatestVersionRequest request, JProgressBar bar,
            final MutableBoolean done, String message) throws IOException
    {
        byte[] data = null;

        // Progress is shown only when bar and done are both non-null; with either missing the
        // plain path runs and message is ignored.
        if (bar != null && done != null)
        {
            HttpEntity httpEntity = null;
            // Without a message the entity is posted unwrapped, though the response handler still
            // receives bar and done.
            if (message != null)
            {
                HttpEntity entity = connector.getHttpEntity(request);
                httpEntity = new ProgressBarEntityWrapper(entity, bar, done, message);
            }
            else
            {
                httpEntity = connector.getHttpEntity(request);
            }

            data = connector.post(httpEntity, new SmartStreamResponseHandler(bar, done, true));
        }
        else
        {
            data = connector.post(request, new SmartStreamResponseHandler(null, null, true));
        }

        // The response is assembled here rather than parsed: file UID and format are copied from
        // the request and the data is the raw response bytes, so a request for file X yields a
        // response with UID X and whatever bytes the server sent.
        GetLatestVersionResponse response = new GetLatestVersionResponse();
        response.setFileUID(request.getFileUID());
        response.setFormat(request.getFormatData());
        response.setData(data);

        return response;
    }

    public GetFileInfoResponse getFileInfo(GetFileInfoRequest request, JProgressBar bar, final MutableBoolean done,
            String waitingForReplyString) throws IOException
    {
        // Unlike getLatestVersion, the entity is always wrapped once bar and done are present,
        // even when waitingForReplyString is null.
        if (bar != null && done != null)
        {
            HttpEntity entity = connector.getHttpEntity(request);
            HttpEntity progressWrapper = new ProgressBarEntityWrapper(entity, bar, done, waitingForReplyString);

            return connector.post(progressWrapper, GetFileInfoResponse.class);
        }

        return connector.post(request, GetFileInfoResponse.class);
    }

    public PostChangesResponse postChanges(PostChangesRequest request, JProgressBar bar, final MutableBoolean done,
            String waitingForReplyString) throws IOException
    {
        // The request is changed in place: its data becomes the compressed bytes and its size
        // their count, so each call compresses whatever data the request currently holds, and a
        // reused request is compressed again.
        request.setData(ByteArray.compress(request.getData()));
        request.setSize(request.getData().length);

        if (bar != null && done != null)
        {
            HttpEntity entity = connector.getHttpEntity(request);
            HttpEntity progressWrapper = new ProgressBarEntityWrapper(entity, bar, done, waitingForReplyString);

            return connector.post(progressWrapper, PostChangesResponse.class);
        }

        return connector.post(request, PostChangesResponse.class);
    }
}

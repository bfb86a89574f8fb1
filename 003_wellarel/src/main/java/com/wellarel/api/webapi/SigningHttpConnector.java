package com.wellarel.api.webapi;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Connector for plain URLs: the query parameters of each URL are signed as described in
 * {@link AbstractAPIConnector} and the id and signature parameters are appended to the query.
 */
public class SigningHttpConnector extends AbstractHttpConnector 
{
    private final SignatureConfig sigInfo;

    public SigningHttpConnector(SignatureConfig sigInfo) 
    {
        this.sigInfo = sigInfo;
    }

    public String get(String url) throws IOException 
    {
        // Reads the answer as text.
        return get(url, new PersisterResponseHandler<String>(String.class));
    }

    public <T> T get(String url, ResponseHandler<T> handler) throws IOException 
    {
        HttpGet get = new HttpGet(url);
        signURI(get);
        return httpClient.execute(get, handler);
    }

    public String post(HttpPost post) throws IOException 
    {
        signURI(post);
        return httpClient.execute(post, new PersisterResponseHandler<String>(String.class));
    }

    private void signURI(HttpRequestBase request) throws IOException 
    {
        // The URL's existing query is parsed into the parameters to sign. Values are decoded, so
        // the signature covers raw values.
        List<NameValuePair> params = new ArrayList<NameValuePair>(URLEncodedUtils.parse(request.getURI(), StandardCharsets.UTF_8));
        sign(sigInfo, params);
        try 
        {
            // setParameters replaces the whole query with the signed list and encodes it again.
            URI uri = new URIBuilder(request.getURI()).setParameters(params).build();
            request.setURI(uri);
        } 
        catch (URISyntaxException e) 
        {
            throw new IOException(e);
        }
    }

    /**
     * Adds the id parameter and the signature to the parameters. The signature is
     * Base64(MAC(key, canonical)), canonical being all parameters sorted by name, each
     * "name=value" (not URL-encoded), joined with "&". Without a key nothing is added.
     *
     * @param config signature config, or null
     * @param params parameters to sign; the list is extended
     * @throws IOException if the MAC cannot be computed
     */
    public static void sign(SignatureConfig config, List<NameValuePair> params) throws IOException 
    {
        if (config == null || config.getKey() == null) 
        {
            return;
        }
        // Added before sorting, so the id is covered by the signature.
        params.add(new BasicNameValuePair(config.getIdParameterName(), config.getIdParameterValue()));
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        // The sort is stable: parameters with the same name keep their given order, e.g. tag=b
        // then tag=a stays that way.
        sorted.sort(Comparator.comparing(NameValuePair::getName));
        StringBuilder canonical = new StringBuilder();
        for (NameValuePair pair : sorted) 
        {
            if (canonical.length() > 0) 
            {
                canonical.append('&');
            }
            // A null value is signed as "name=". For example, action=x and appId=7 give the
            // canonical text "action=x&appId=7".
            canonical.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
        }
        try 
        {
            Mac mac = Mac.getInstance(config.getAlgorithm());
            mac.init(config.getKey());
            byte[] signature = mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8));
            // Added after the MAC is computed, so the signature is not part of its own input.
            params.add(new BasicNameValuePair(config.getSignatureName(), Base64.getEncoder().encodeToString(signature)));
        } 
        catch (GeneralSecurityException e) 
        {
            throw new IOException("Couldn't sign the request", e);
        }
    }
}

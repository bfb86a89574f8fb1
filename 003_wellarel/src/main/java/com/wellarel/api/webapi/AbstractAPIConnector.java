package com.wellarel.api.webapi;

import java.beans.Introspector;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends request objects to the server and reads the answers.
 * <p/>
 * Wire format: a request is an HTTP form POST (or a GET with a query string) to the base URL
 * composed by {@link #composeBaseURL(RequestObject)}. The parameters come from the request's
 * getters annotated {@link RequestObject.RequestParameter} (named by the annotation's name or the
 * bean property name; "action" from getAction(); collections as repeated parameters, map entries
 * as repeated "key=value" values, byte arrays Base64 encoded, enums by name; null values left
 * out), plus "apiVer" where the connector has one, plus the id parameter of the server's
 * {@link SignatureConfig} (appId/activationId) and the signature parameter
 * Base64(HmacSHA256(key, canonical)), canonical being all other parameters sorted by name, each
 * "name=value", joined with "&" (values not URL-encoded), see
 * {@link SigningHttpConnector#sign(SignatureConfig, List)}.
 * <p/>
 * Answers: HTTP 200 is read with the simple-xml Persister into the response class (or returned as
 * the raw body for String); 400 and above except 404 raise HttpResponseException; else null.
 */
public abstract class AbstractAPIConnector extends AbstractHttpConnector 
{
    private static final String GET_PREFIX = "get";

    private static final String IS_PREFIX = "is";

    private static final String ACTION_METHOD = "getAction";

    private final ServerConnector server;

    public AbstractAPIConnector(ServerConnector server) 
    {
        this.server = server;
    }

    public ServerConnector getServer() 
    {
        return server;
    }

    /**
     * Returns the server base URL without a trailing slash.
     *
     * @param ro the request
     * @return base URL
     * @throws APIException if no server URL is set
     */
    protected StringBuilder composeBaseURL(RequestObject ro) throws APIException 
    {
        // A null URL fails here. A URL that is only blanks passes and trims down to an empty base.
        if (server.getBaseURL() == null) 
        {
            throw new APIException("No server URL");
        }
        StringBuilder url = new StringBuilder(server.getBaseURL().trim());
        while (url.length() > 0 && url.charAt(url.length() - 1) == '/') 
        {
            url.setLength(url.length() - 1);
        }
        return url;
    }

    /**
     * Reads the request parameters from the annotated getters of the request.
     *
     * @param ro the request object containing request parameters
     * @return list of request parameters
     */
    protected List<BasicNameValuePair> getRequestParameters(RequestObject ro) 
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        Method[] methods = ro.getClass().getMethods();
        // getMethods() has no fixed order. Sorting by name makes the parameter order repeatable;
        // the signature sorts again by itself.
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) 
        {
            RequestObject.RequestParameter annotation = method.getAnnotation(RequestObject.RequestParameter.class);
            // Skips bridge methods, which would repeat a covariant getter's parameter. Also skips
            // methods with arguments, and unannotated methods other than getAction.
            if (method.isBridge() || method.getParameterTypes().length != 0
                    || (annotation == null && !ACTION_METHOD.equals(method.getName()))) 
            {
                continue;
            }
            // An empty annotation name falls back to the property name: getSalesforceId gives
            // "salesforceId", isPaid gives "paid", getAction gives "action".
            String name = annotation != null && annotation.name().length() > 0 ? annotation.name() : propertyName(method.getName());
            Object value;
            try 
            {
                // Lets public getters of non-public request classes be invoked.
                method.setAccessible(true);
                value = method.invoke(ro);
            } 
            catch (Exception e) 
            {
                // Any failure to read a getter, including one the getter throws itself, aborts the
                // request with an unchecked exception.
                throw new IllegalStateException("Couldn't read request parameter " + name, e);
            }
            // A collection gives one parameter per item, all under the same name. An empty
            // collection gives none.
            if (value instanceof Collection) 
            {
                for (Object item : (Collection<?>) value) 
                {
                    params.add(new BasicNameValuePair(name, toParameterValue(item)));
                }
            } 
            else if (value instanceof Map) 
            {
                // Each map entry becomes one value "key=value" under the parameter name, e.g.
                // {a=1, b=2} gives name=a=1 and name=b=2. The order follows the map's iteration.
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) 
                {
                    params.add(new BasicNameValuePair(name, entry.getKey() + "=" + toParameterValue(entry.getValue())));
                }
            } 
            else if (value != null) 
            {
                // Null values are left out, whether the parameter is required or optional.
                params.add(new BasicNameValuePair(name, toParameterValue(value)));
            }
        }
        return params;
    }

    /**
     * Introspector.decapitalize keeps a leading run of capitals: getURL gives "URL", while
     * getUserId gives "userId".
     */
    private static String propertyName(String getter) 
    {
        if (getter.startsWith(GET_PREFIX)) 
        {
            return Introspector.decapitalize(getter.substring(GET_PREFIX.length()));
        }
        if (getter.startsWith(IS_PREFIX)) 
        {
            return Introspector.decapitalize(getter.substring(IS_PREFIX.length()));
        }
        return getter;
    }

    /**
     * A null item or map value becomes the text "null", through String.valueOf.
     */
    private static String toParameterValue(Object value) 
    {
        if (value instanceof byte[]) 
        {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof Enum) 
        {
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }

    /**
     * Returns the request parameters with the id and signature parameters added.
     */
    protected List<NameValuePair> getSignedParameters(RequestObject ro) throws IOException 
    {
        // Copied because sign() extends the list with the id and signature parameters.
        List<NameValuePair> params = new ArrayList<NameValuePair>(getRequestParameters(ro));
        // With no config or no key, the parameters go out unsigned.
        SigningHttpConnector.sign(server.getSignatureConfig(), params);
        return params;
    }

    private String getURL(RequestObject ro) throws IOException 
    {
        try 
        {
            return composeBaseURL(ro).toString();
        } 
        catch (APIException e) 
        {
            // Wrapped so that every send method throws only IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    public String get(RequestObject ro) throws IOException 
    {
        return get(ro, String.class);
    }

    public <T> T get(RequestObject ro, Class<T> type) throws IOException 
    {
        return get(ro, new PersisterResponseHandler<T>(type));
    }

    public <T> T get(RequestObject ro, ResponseHandler<T> handler) throws IOException 
    {
        // The parameters are signed on their raw values and only then URL-encoded as UTF-8. An
        // empty parameter list adds no "?".
        String query = URLEncodedUtils.format(getSignedParameters(ro), StandardCharsets.UTF_8);
        HttpGet get = new HttpGet(getURL(ro) + (query.isEmpty() ? "" : "?" + query));
        return httpClient.execute(get, handler);
    }

    /**
     * Returns the signed form entity of the request, to be sent with post(HttpEntity, ...).
     */
    public HttpEntity getHttpEntity(RequestObject ro) throws IOException 
    {
        // Each call signs again, so every entity carries its own signature.
        return new UrlEncodedFormEntity(getSignedParameters(ro), StandardCharsets.UTF_8);
    }

    public void post(RequestObject ro) throws IOException 
    {
        post(ro, String.class);
    }

    /**
     * Same as post(ro): the answer is read as text and dropped.
     */
    public void send(RequestObject ro) throws IOException 
    {
        post(ro);
    }

    public <T> T post(RequestObject ro, Class<T> type) throws IOException 
    {
        return post(ro, new PersisterResponseHandler<T>(type));
    }

    public <T> T post(RequestObject ro, ResponseHandler<T> handler) throws IOException 
    {
        return post(getURL(ro), getHttpEntity(ro), handler);
    }

    public <T> T post(HttpEntity entity, Class<T> type) throws IOException 
    {
        return post(entity, new PersisterResponseHandler<T>(type));
    }

    /**
     * Posts an entity made by getHttpEntity (possibly wrapped) to the connector's URL.
     */
    public <T> T post(HttpEntity entity, ResponseHandler<T> handler) throws IOException 
    {
        // composeBaseURL receives a null request here, so any override must accept null.
        return post(getURL(null), entity, handler);
    }

    /**
     * Posts a request whose data the caller has already compressed; the data travels as its
     * Base64 form parameter like every byte array.
     */
    public <T> T postSmartEntity(RequestObject ro, Class<T> type) throws IOException 
    {
        return post(ro, type);
    }

    private <T> T post(String url, HttpEntity entity, ResponseHandler<T> handler) throws IOException 
    {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        // The handler decides how the status and body become the result.
        return httpClient.execute(post, handler);
    }
}

package com.wellarel.api.webapi;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.simpleframework.xml.core.Persister;

/**
 * Base HTTP connector built on the Apache HttpClient library. Subclasses can override
 * constructClient() and initialClientParams() to perform further customization,
 * and can reuse the given HttpClient and ResponseHandler implementation.
 * <p/>
 */
public class AbstractHttpConnector 
{

    /**
     * The HTTP client.
     */
    protected final HttpClient httpClient;

    /**
     * Logger for the class.
     */
    protected final Logger log = Logger.getLogger(getClass().getName());

    /**
     * Date header value from the most recent response, or null if not set.
     */
    private Date lastResponseDate;

    /**
     * Constructs the HTTP client, then calls configureClient(DefaultHttpClient) to perform additional configuration.
     *
     */
    public AbstractHttpConnector() 
    {
        // Both hooks run from this constructor, so an override runs before any subclass field
        // initialisers. httpClient is assigned only after configuration has finished.
        DefaultHttpClient client = constructClient();
        configureClient(client);
        this.httpClient = client;
    }

    /**
     * Creates a new instance of a DefaultHttpClient using
     * a newly created ClientConnectionManager (obtained via
     * {@link #createConnectionManager()}) and the HttpParams
     * returned via {@link #initialClientParams()}.
     *
     * @return a new DefaultHttpClient instance
     */
    protected DefaultHttpClient constructClient() 
    {
        return new DefaultHttpClient(createConnectionManager(), initialClientParams());
    }

    /**
     * Creates a new connection manager.
     * Use this hook method to override the manager used
     * while building the httpclient (via constructClient()).
     *
     * @return a new ClientConnectionManager
     */
    protected ClientConnectionManager createConnectionManager() 
    {
        // A pooling manager lets the single client be used by several threads at once.
        return new PoolingClientConnectionManager();
    }

    /**
     * Early stage of HttpClient configuration.
     * By default, configures a proxy if the http.proxyHost system property is not empty.
     *
     * If the "trustAll" system property is not empty then the 
     * client will not validate server certificates.
     * 
     * @param client newly constructed HttpClient
     */
    protected void configureClient(DefaultHttpClient client) 
    {
        // Route through the proxy when one is configured
        if (!StringUtils.isEmpty(System.getProperty("http.proxyHost"))) 
        {
            setupClientForProxy(client);
        }
        
        // If this property is set then all certs will validate.
        if (!StringUtils.isEmpty(System.getProperty("trustAll"))) 
        {
        	try 
        	{
				System.err.println("Installing trust-all socket factory");
				Scheme trustingScheme = new Scheme("https", 443, createTrustAllSocketFactory());
				client.getConnectionManager().getSchemeRegistry().register(trustingScheme);
			} 
        	catch (NoSuchAlgorithmException e) 
        	{
				e.printStackTrace();
			} 
        	catch (KeyManagementException e)
        	{
				e.printStackTrace();
			}
        }
    }

    /**
     * Configures the client to use a proxy server. This is called only if system property
     * http.proxyHost is not empty.
     *
     * <p/>Looks for the "https.proxyCertificate" setting, which can have the certificate text OR
     * a path. If that doesn't exist then it will install the default validating SSL socket factory.
     * 
     * @param client HttpClient to be configured for proxy
     */
    private void setupClientForProxy(DefaultHttpClient client) 
    {
        String proxy = System.getProperty("http.proxyHost");
        // A missing port becomes -1, which HttpHost reads as the scheme's default port. A
        // non-numeric value throws NumberFormatException and the constructor fails.
        Integer proxyPort = Integer.valueOf(System.getProperty("http.proxyPort", "-1"));
        String proxyUser = System.getProperty("http.proxyUser");
        String proxyPassword = System.getProperty("http.proxyPassword");
        String proxyCertificate = System.getProperty("https.proxyCertificate");

        client.getParams().setParameter("http.route.default-proxy", new HttpHost(proxy, proxyPort));

        // Configure the client to use a proxy with credentials if a userName is available.
        if (proxyUser != null) 
        {
            AuthScope userScope = new AuthScope(proxy, proxyPort);
            Credentials credentials;
            if (proxyPassword != null) 
            {
                credentials = new UsernamePasswordCredentials(proxyUser, proxyPassword);
            } 
            else 
            {
                // The single-argument form splits the value at ':', so http.proxyUser may carry
                // both user and password.
                credentials = new UsernamePasswordCredentials(proxyUser);
            }
            client.getCredentialsProvider().setCredentials(userScope, credentials);

            // NTLM credentials are registered in addition to the basic ones, under a scope limited
            // to the NTLM scheme.
            if (getProxyDomain() != null) 
            {
                // proxyPassword may still be null at this point.
                credentials = new NTCredentials(proxyUser, proxyPassword, getWorkstation(), getProxyDomain());
                AuthScope scope = new AuthScope(proxy, proxyPort, null, "NTLM");
                client.getCredentialsProvider().setCredentials(scope, credentials);
            }
        }

        SSLSocketFactory socketFactory = null;
        try 
        {
            if (proxyCertificate != null) 
            {
                // Proxy certificate
                InputStream in = null;
                X509Certificate cert;

                try 
                {
                    // Values under 1000 characters are taken as a file path, longer ones as the
                    // certificate text itself. A short path such as "/etc/proxy.pem" opens a file,
                    // while a full encoded certificate is far longer.
                    if (proxyCertificate.length() < 1000) 
                    {
                        in = new FileInputStream(proxyCertificate);
                    } 
                    else 
                    {
                        in = new ByteArrayInputStream(proxyCertificate.getBytes("US-ASCII"));
                    }
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    cert = (X509Certificate) cf.generateCertificate(in);
                } 
                finally 
                {
                    IOUtils.closeQuietly(in);
                }

                // Trust store
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store; setCertificateEntry throws unless the
                // store has been loaded first.
                trustStore.load(null);
                trustStore.setCertificateEntry("proxy-cert", cert);
                socketFactory = new SSLSocketFactory(trustStore);
            } 
            else 
            {
                // Default certificate and host name validation
                socketFactory = SSLSocketFactory.getSocketFactory();
            }
        } 
        catch (Exception e) 
        {
            // Any failure leaves socketFactory null, so the https scheme already in the registry
            // stays in place.
            log.log(Level.SEVERE, "Couldn't configure proxy trust", e);
        }

        if (socketFactory != null) 
        {
            // Registering under "https" replaces the scheme previously registered for that name.
            Scheme scheme = new Scheme("https", 443, socketFactory);
            client.getConnectionManager().getSchemeRegistry().register(scheme);
        }
    }

    private SSLSocketFactory createTrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException 
    {
        SSLContext ctx = SSLContext.getInstance("TLS");
        X509TrustManager tm = new X509TrustManager() 
            {
                public void checkClientTrusted(X509Certificate[] xcs, String string)
                        throws CertificateException 
                	{
                    // do nothing
                	}

                public void checkServerTrusted(X509Certificate[] xcs, String string)
                        throws CertificateException 
                 {
                    // do nothing
                }

                public X509Certificate[] getAcceptedIssuers() 
                {
                    return null;
                }
            };
        ctx.init(null, new TrustManager[]{tm}, null);
        SSLSocketFactory ssf = new SSLSocketFactory(ctx, new X509HostnameVerifier() 
                                                    {
			        				                public void verify(String host, SSLSocket ssl)
			        				                        throws IOException 
			        				                {
			        				                    // Do nothing
			        				                }
			
			        				                public void verify(String host, X509Certificate cert)
			        				                        throws SSLException 
			        				                 {
			        				                    // Do nothing
			        				                }
			
			        				                public void verify(String host, String[] cns, String[] subjectAlts)
			        				                        throws SSLException 
			        				                {
			        				                    // Do nothing
			        				                }
			
			        				                public boolean verify(String s, SSLSession sslSession) 
			        				                {
			        				                    return true;
			        				                }
			        				            });
        return ssf;
    }

    /**
     * For proxy configuration, the workstation that contacts the proxy.
     * On Windows, this will use the COMPUTERNAME environment variable.
     * Otherwise it returns "WellaRel-Client".
     *
     * @return non-empty string
     */
    private String getWorkstation() 
    {
        // COMPUTERNAME is normally set only on Windows; elsewhere the fixed name is used.
        String result = System.getenv("COMPUTERNAME");
        if (result == null) 
        {
            result = "WellaRel-Client";
        }

        return result;
    }

    /**
     * Hook method for a Windows-based proxy domain, if different than the user's.
     *
     * @return the Http proxy domain, or null
     */
    private String getProxyDomain() 
    {
        String result = System.getProperty("http.proxyDomain");
        // If no domain is supplied, but we're on Windows, attempt
        // to guess the domain as the user's domain.
        if (result == null) 
        {
            // When USERDOMAIN equals COMPUTERNAME the account is local to the machine, so no
            // domain is returned and no NTLM credentials are registered.
            if ((System.getenv("USERDOMAIN") != null) &&
                    !System.getenv("USERDOMAIN").equalsIgnoreCase(System.getenv("COMPUTERNAME"))) 
            {
                result = System.getenv("USERDOMAIN");
            }
        }

        return result;
    }

    /**
     * Creates the initial parameters to be assigned
     * to the DefaultHttpClient created by constructClient().
     * The default setDefaultHttpParams command is called
     * (which populates the returned params with default values).
     *
     * @return a new set of HttpClient parameters
     */
    protected HttpParams initialClientParams() 
    {
        BasicHttpParams params = new BasicHttpParams();
        // Fills in the library defaults; subclasses overriding this should keep that call or set
        // the same values themselves.
        DefaultHttpClient.setDefaultHttpParams(params);
        return params;
    }

    /**
     * Returns the "Date" header of the most recent response.
     *
     * @return date from the most recent response, or null if
     *         no successful response carried a parseable Date header
     */
    public Date getLastResponseDate() 
    {
        return lastResponseDate;
    }

    /**
     * Getter for the HttpClient used to make API calls.
     *
     * @return the client used to make API calls
     */
    protected HttpClient getHttpClient() 
    {
        return httpClient;
    }

    /**
     * The response handler uses the class type provided to deserialize a successful (200) response into the
     * object type. Status codes of 400 and above, other than 404, raise an HttpResponseException; any other
     * status yields null.
     *
     * @param <T> the generic type to be returned
     */
    protected class PersisterResponseHandler<T> implements ResponseHandler<T> 
    {

        private Class<T> oType;

        private final Logger log = Logger
                .getLogger(getClass().getName());

        public PersisterResponseHandler(Class<T> oType) 
        {
            this.oType = oType;
        }

        public T handleResponse(final HttpResponse httpResponse) throws IOException 
        {

            int status = httpResponse.getStatusLine().getStatusCode();

            if (status != 200) 
            {
                // A 404 yields null so callers can treat it as "not found" instead of an error.
                // Other non-200 codes below 400 also yield null.
                if ((status >= 400) && (status != 404)) 
                {
                    throw new HttpResponseException(status, String.format("Received status code %d", status));
                }
                return null;
            }

            // remember the server's Date header
            if (httpResponse.getFirstHeader("Date") != null) 
            {
                String date = httpResponse.getFirstHeader("Date").getValue();
                try 
                {
                    // A new formatter per response, because SimpleDateFormat is not thread-safe.
                    // The English locale matches the English day and month names in HTTP dates.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", new Locale(
                            "en"));
                    Date responseDate = dateFormatter.parse(date);
                    // Locks the outer connector, since responses may be handled on several threads
                    // at once.
                    synchronized (AbstractHttpConnector.this) 
                    {
                        AbstractHttpConnector.this.lastResponseDate = responseDate;
                    }
                } 
                catch (ParseException e) 
                {
                    // A bad Date header is logged and leaves the previous value unchanged.
                    log.log(Level.SEVERE, String.format("Couldn't parse Date header '%s'", date), e);
                }

            }

            HttpEntity responseBody = httpResponse.getEntity();

            if (responseBody != null) 
            {

                // retrieve a serialization object
                Persister persister = new Persister();

                // attempt to deserialize the response into the object
                String response = null;
                try 
                {
                    // The whole body is read into a string first so it can be logged at FINER
                    // before deserializing.
                    response = IOUtils.toString(responseBody.getContent());
                    log.finer(String.format("API Response:\n%s", response));

                    // if the class type is a String, return the response without deserializing into an object.
                    return oType.equals(String.class)
                            ? (T) response
                            : persister.read(oType, response);
                } 
                catch (IOException ioe) 
                {
                    // pass any IO exceptions upstream
                    throw ioe;
                } 
                catch (Exception e) 
                {
                    // log any deserialization failure and rethrow it as an IO exception
                    String message = String.format("Couldn't construct response object of type %s", oType
                            .getCanonicalName());
                    log.log(Level.SEVERE, message, e);
                    // Deserialization failures surface as IOException to fit the handleResponse
                    // signature.
                    throw new IOException(message);
                }
            }

            // A 200 response with no entity also yields null.
            return null;
        }
    }
}

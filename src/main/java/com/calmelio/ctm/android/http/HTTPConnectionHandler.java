package com.calmelio.ctm.android.http;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.calmelio.ctm.android.call.IProxyInfo;
import com.calmelio.ctm.android.http.AbstractHTTPRequest.Method;
import com.calmelio.ctm.encryption.BlowfishImpl;
import com.calmelio.ctm.util.Guid;
import com.calmelio.ctm.util.NetworkHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A handler for HTTP connections.
 */
public class HTTPConnectionHandler {
	/** The cookie manager for accepting/managing cookies */
	private final static CookieManager cookieManager;
	
	static {
		cookieManager = new CookieManager();
		// ACCEPT_ALL stores cookies from any host, including hosts reached through redirects.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		// Installing the manager as the process-wide default makes every HttpURLConnection in the
		// app store and send these cookies, not just the ones this handler opens.
		CookieHandler.setDefault(cookieManager);
	}
	
	/**
	 * Also holds proxy credentials, keyed as "proxyusr:" and "proxypwd:" followed by the proxy
	 * address.
	 */
	private final SharedPreferences settings;

	/** The TS of the request last sent */
	private final AtomicLong lastRequestTS = new AtomicLong(0);	
	
	/** Blowfish encryption key */
	private String encryptionKey;
	/** Blowfish encryptor */
	private BlowfishImpl encryptor;
	
	/** The HTTP base URL for sending requests */
	private String baseUrl;
	
	/** The Proxy-Authorization header for the next request */
	private String proxyAuthHeader;
	
	private String userAgent;
	
	/**
	 * Guards baseUrl, userAgent, customSSLSocketFactory, encryptionKey and encryptor.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * Non-null only after trustHostCertificate. setBaseURL clears it, so accepted certificates
	 * stop applying until trustHostCertificate is called again.
	 */
	private TLSSocketFactory customSSLSocketFactory;
	
	/** The server certificates that the user accepted */
	private final Set<Certificate> trustedCertificates = new CopyOnWriteArraySet<Certificate>();
	
	/**
	 * Constructs a HTTP handler without a base URL.
	 */
	public HTTPConnectionHandler(final SharedPreferences settings) {
		this.settings = settings;
	}
	
	/**
	 * Adds a cookie to this connection handler
	 * @param name
	 * @param value
	 */
	public void addCookie (final String name, final String value) throws Exception {
		lock.writeLock().lock();
		try {
			// baseUrl must already be set, because new URI(null) throws NullPointerException.
			addCookie(name, value, new URI (baseUrl));
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Returns the base URL string.
	 * @return String, base URL.
	 */
	public String getBaseURL() {
		lock.readLock().lock();
		try {
			return baseUrl;
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Returns the TS of the last sent request.
	 * @return long
	 */
	public long getLastRequestTS() {
		return lastRequestTS.get();
	}
	
	/**
	 * Returns the current session ID for this HTTP connection handler. A session ID will be generated if missing and "createIfAbsent" is set to true.
	 * @param createIfAbsent
	 * @return String, ID or null.
	 */
	public String getSessionID(final boolean createIfAbsent) throws Exception {
		lock.readLock().lock();
		try {
			// A server-issued JSESSIONID wins over one made here. The local one is recognised by
			// the "clientGenerated" comment that addCookie writes.
			final URI uri = new URI (baseUrl);
            HttpCookie serverGenerated = null;
            HttpCookie clientGenerated = null;
			for (HttpCookie cookie : cookieManager.getCookieStore().get(uri)) {
				if (cookie.getName().equals("JSESSIONID")) {
                    if ("clientGenerated".equals(cookie.getComment())) {
                        clientGenerated = cookie;
                    } else {
                        serverGenerated = cookie;
                    }
				}
			}
			if (serverGenerated != null) {
                // Remove client generated cookie if such exist and return server's one
                if (clientGenerated != null) {
                    removeCookie(clientGenerated.getName(), clientGenerated.getValue(), clientGenerated.getPath(), uri);
                }
				return serverGenerated.getValue();
			} else if (clientGenerated != null) {
                return clientGenerated.getValue();
            }
		} finally {
			lock.readLock().unlock();
		}
		// A read lock cannot be upgraded, so it is released first. Another thread may have created
		// the cookie in the gap, which the loop below checks for.
		if (createIfAbsent) {
			lock.writeLock().lock();
			try {
				final URI uri = new URI (baseUrl);
				for (HttpCookie cookie : cookieManager.getCookieStore().get(uri)) {
					if (cookie.getName().equals("JSESSIONID")) {
						return cookie.getValue();
					}
				}

				final String newSessionID = new Guid().toHexString();
				addCookie ("JSESSIONID", newSessionID, uri);
				return newSessionID;
			} finally {
				lock.writeLock().unlock();
			}
		}
		return null;
	}
	
	public String getUserAgent() {
		lock.readLock().lock();
		try {
			return userAgent;
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Removes the cookie from this connection handler
	 * @param name
	 * @throws Exception
	 */
	public void removeCookie (final String name) throws Exception {
		lock.writeLock().lock();
		try {
			final URI uri = new URI (baseUrl);
			ArrayList<HttpCookie> toRemove = null;
			// Matches are collected first and expired in a second pass, so the store is not
			// written to while its result is being iterated.
			for (HttpCookie cookie : cookieManager.getCookieStore().get(uri)) {
				if (cookie.getName().equals(name)) {
					if (toRemove == null) {
						toRemove = new ArrayList<HttpCookie> (1);
					}
					toRemove.add(cookie);
				}
			}
			if (toRemove != null) {
				for (HttpCookie cookie : toRemove) {
					removeCookie(name, cookie.getValue(), cookie.getPath(), uri);
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Sets the base URL for the HTTP client service handler. 
	 * @param _baseUrl
	 */
	public void setBaseURL (final String _baseUrl) {
		lock.writeLock().lock();
		try {
			baseUrl = _baseUrl;
			customSSLSocketFactory = null;
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Manually sets a session ID for the connection handler. A cookie is created accordingly inside the cookie manager.
	 * @param sessionID
	 */
	public void setSessionID (final String sessionID) throws Exception {
		lock.writeLock().lock();
		try {
			final URI uri = new URI (baseUrl);
			addCookie("JSESSIONID", sessionID, uri);
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	public void setUserAgent(final String _userAgent) {
		lock.writeLock().lock();
		try {
			userAgent = _userAgent;
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Sends a HTTP request. The request must have all the information required for sending this request (URI, parameters, etc.)
	 * @param request
	 * @return RESPONSE response.
	 * @throws Exception
	 */
	public <REQUEST extends AbstractHTTPRequest, RESPONSE extends AbstractHTTPResponse> RESPONSE sendRequest (final REQUEST request) throws Exception {
		return sendRequest (request, 0);
	}
	
	/**
	 * Sends a HTTP request. The request must have all the information required for sending this request (URI, parameters, etc.)
	 * @param request
	 * @param attemps
	 * @return RESPONSE response.
	 * @throws Exception
	 */
	private <REQUEST extends AbstractHTTPRequest, RESPONSE extends AbstractHTTPResponse> RESPONSE sendRequest (final REQUEST request, final int attemps) throws Exception
	{
		// take a snapshot of base URL
		lock.readLock().lock();
		// All fields are copied under one read lock, so a concurrent setBaseURL cannot mix values
		// from two servers within one request.
		String theBaseUrl, theUserAgent;
		TLSSocketFactory theCustomSSLSocketFactory;
		boolean trustsAcceptedCertificates;
		try {
			theBaseUrl = baseUrl;
			theUserAgent = userAgent;
			theCustomSSLSocketFactory = customSSLSocketFactory;
			// Only a factory built by trustHostCertificate trusts user-accepted certificates.
			// Otherwise a fresh factory with default trust is used, only to fix the TLS versions.
			trustsAcceptedCertificates = theCustomSSLSocketFactory != null;
			if (theCustomSSLSocketFactory == null) {
				theCustomSSLSocketFactory = new TLSSocketFactory(null);
			}
		} finally {
			lock.readLock().unlock();
		}
		
		if (theBaseUrl == null) {
			throw new MalformedURLException ("Server URL is null");
		}
		
		// build URL
		final StringBuilder url = new StringBuilder(theBaseUrl);
		String requestUrlPath = request.getPath ();
		if (requestUrlPath != null) {
			url.append(requestUrlPath);
		}
		final Method httpMethod = request.getMethod();

		// build the parameter string once, used both for the request and the log
		final String requestParameters = buildRequestParameters (request.getParameters());
		// GET carries the parameters in the query string; POST sends them as the body.
		if (httpMethod == Method.GET && requestParameters != null) {
			url.append('?');
			url.append(requestParameters);
		}
		
		// For POST a copy with the parameters appended is logged, while url itself stays without
		// them.
		StringBuilder debugUrl = url;
		if (httpMethod == Method.POST && requestParameters != null) {
			debugUrl = new StringBuilder(url);
			debugUrl.append('?');
			debugUrl.append(requestParameters);
		}
		Log.i("sendRequest", debugUrl.toString());
		
		// open connection (this does not connect, just builds it...)
		final URL urlObj = new URL (url.toString());
		// openConnection only builds the connection; nothing is sent until connect or
		// getOutputStream.
		final HttpURLConnection connection = (HttpURLConnection)urlObj.openConnection();
		
		// If this is secure connection use the custom socket factory
		if (connection instanceof HttpsURLConnection && theCustomSSLSocketFactory != null) {
			((HttpsURLConnection) connection).setSSLSocketFactory(theCustomSSLSocketFactory);
			// Delegates to the platform default verifier, so the hostname check still applies when
			// the custom factory is used.
			if (trustsAcceptedCertificates) {
				((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
			}
		}
		
		try	{
			
			// set user agent, if available
			if (theUserAgent != null)
			{
				connection.addRequestProperty("User-Agent", theUserAgent);
			}
			
			// add all optional headers
			final Map<String, List<String>> headers = request.getHeaders();
			
			if (headers != null)
			{
				for (final Entry<String, List<String>> entry : headers.entrySet())
				{
					final String name = entry.getKey();
					final List<String> values = entry.getValue();
					if ((values != null) && (values.size() > 0))
					{
						for (final String value : values)
						{
							connection.addRequestProperty(name, value);
						}
					}
					else
					{
						// A header with a null or empty value list is still sent once, with a null
						// value.
						connection.addRequestProperty(name, null);
					}
				}
			}

			// This value is set by addProxyAuthorizationHeader just before a retry and cleared in
			// the finally block, so it applies to exactly one send.
			if (proxyAuthHeader != null) {
				connection.addRequestProperty("Proxy-Authorization", proxyAuthHeader);			
			}
			
			// The response class needs an accessible no-arg constructor; a failure here becomes
			// the RuntimeException below.
			final RESPONSE response = (RESPONSE)request.getResponseClass().newInstance();
			
			// connect
			try {				
				if ((httpMethod == Method.POST) && 
					(requestParameters != null)) 
				{
					// With output enabled HttpURLConnection sends a POST, and opening the output
					// stream connects, so connect() is only needed in the else branch.
					connection.setDoOutput(true);
					final BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
					try	{
						out.write(requestParameters.getBytes(request.getCharset()));
						out.flush();
					} finally {
						try {
							out.close();
						} catch (IOException ignore) {}
					}
				} else {
					connection.connect();
				}
	
				// connected - check response
				response.setHeaders(connection.getHeaderFields());
				final int responseCode = connection.getResponseCode();
				response.setHTTPResponseCode(responseCode);
				switch (responseCode) {
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_MOVED_PERM:
                    // http status codes 307 and 308 are correspondingly accurate analogs (307 for 302 and 308 for 301) but they will be used only when supported
				case 307:
				case 308:
					final String relocationURL = response.getHeader ("Location");
					// get the base URL
					final int qMarkPos = relocationURL.indexOf('?');
					final String newBaseUrl = (qMarkPos != -1 ? relocationURL.substring (0, qMarkPos) : relocationURL);
					// check if the base URL includes the path
					final String baseUrl = (newBaseUrl.endsWith (requestUrlPath) ? newBaseUrl.substring (0, newBaseUrl.length () - requestUrlPath.length ()) : newBaseUrl);	
					//setting the new base (server) URL
					setBaseURL (baseUrl);
					//making the same call on the new base URL
					return sendRequest (request);
				case HttpURLConnection.HTTP_OK:
					final InputStream in = connection.getInputStream();
					try {
						response.processResponseData(in, connection.getContentLength());
					} finally {
						try {
							in.close();
						} catch (IOException ignore) {}
					}
					// Only a 200 response updates the timestamp.
					lastRequestTS.set(System.currentTimeMillis());
					return response;
				case HttpURLConnection.HTTP_PROXY_AUTH:
					// Allows at most two retries (attempts 0 and 1), each with credentials taken
					// from the settings.
					if (attemps < 2 && addProxyAuthorizationHeader(request.getPath(), response.getHeader("Proxy-Authenticate"))) {
						connection.disconnect();
						// retry with the proxy authorization header
						return sendRequest(request, attemps + 1);
					}
					break;
				}
				// any unhandled reaction reaches here...
				response.setHTTPResponseMessage(connection.getResponseMessage());
			} catch (IOException e) {
				final String msg = e.getMessage();
				// Some stacks throw an IOException instead of returning 407, so the message text
				// is matched to handle it as a 407.
				if (msg != null && msg.contains("authenticate") && msg.contains("proxy")) {
					response.setHTTPResponseCode(HttpURLConnection.HTTP_PROXY_AUTH);
					response.setHTTPResponseMessage(msg);
					if (attemps < 2 && addProxyAuthorizationHeader(request.getPath(), response.getHeader("Proxy-Authenticate"))) {
						connection.disconnect();
						// retry with the proxy authorization header
						return sendRequest(request, attemps + 1);
					}
				} else {
					throw e;
				}
			} catch (NullPointerException e) {
				// Rethrown as an IOException so callers handle it like any other network failure.
				throw new IOException("Caught NullPointerException from HTTP stack, possible due to malformed server address", e);
			}
			return response;
			
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Could not instantiate response class", e);
		} catch (InstantiationException e) {
			throw new RuntimeException("Could not instantiate response class", e);
		} finally {
			// clear temporary proxy authentication
			if (proxyAuthHeader != null) {
				// Cleared after every send so proxy credentials never carry over to an unrelated
				// request.
				proxyAuthHeader = null;
			}
			connection.disconnect();
		}
	}
	
	/**
	 * This function allows this connection handler to trust a host certificate that the user accepted (e.g. self-signed).
	 */
	public void trustHostCertificate(Certificate certificate) throws Exception {
		// The certificate is added before the factory check because an existing trust manager
		// reads this set live, so no rebuild is needed.
		trustedCertificates.add(certificate);
		lock.readLock().lock();
		try {
			if (customSSLSocketFactory != null) {
				return;
			}
		} finally {
			lock.readLock().unlock();
		}
		lock.writeLock().lock();
		try {
			// Re-checked under the write lock, since another thread may have created the factory
			// after the read lock was released.
			if (customSSLSocketFactory == null) {
				customSSLSocketFactory = new TLSSocketFactory(new TrustManager[] { 
						new X509TrustManager() {
							@Override
							public X509Certificate[] getAcceptedIssuers() {
								return new X509Certificate[0];
							}
							@Override
							public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
								// Only the leaf certificate, chain[0], is matched against the
								// accepted set; a null or empty chain is rejected.
								if (chain == null || chain.length == 0 || !trustedCertificates.contains(chain[0])) {
									throw new CertificateException("The server's certificate is not the one accepted");
								}
							}
							@Override
							public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
						}
				});
			}
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	* Adds a cookie.
	*
	* @param name
	* @param value
	* @param uri The URI to store the cookie for
	*/
	private void addCookie (final String name, final String value, final URI uri) throws Exception {
		final List<String> headerList = new ArrayList<String> (1);
		final String path = uri.getPath ();
		final StringTokenizer tokenizer = new StringTokenizer (path, "/");
		// Uses the first path segment when there are two or more, so "/app/api" gives "/app/";
		// "/app" stays "/app". The comment marks the cookie for getSessionID.
		headerList.add(name + "=" + value + "; Path=" + (tokenizer.countTokens () > 1 ? ("/" + tokenizer.nextToken () + "/") : path) + "; Comment=clientGenerated");

		final Map<String, List<String>> headerMap = new HashMap<String,List<String>> (1, 1f); 
		headerMap.put("Set-Cookie", headerList);
		// Fed in as a Set-Cookie header so the manager parses and stores it as if the server had
		// sent it.
		cookieManager.put(uri, headerMap);
	}
	
	/**
	 * Removes a cookie.
	 * @param name
	 * @param value
	 * @param path
	 * @param uri The URI for which the cookie is set.
	 */
	private void removeCookie (final String name, final String value, final String path, final URI uri) throws Exception {
		final List<String> headerList = new ArrayList<String> (1);
		// An expiry in the past makes the manager drop the cookie. The path must match the stored
		// cookie's path; a null path falls back to the URI's path.
		headerList.add(name + "=" + value + "; Expires=Thu, 01-Jan-1970 00:00:10 GMT; Path=" + (path == null ? uri.getPath() : path));
		final Map<String, List<String>> headerMap = new HashMap<String,List<String>>(1, 1f); 
		headerMap.put("Set-Cookie", headerList);
		cookieManager.put(uri, headerMap);
	}
	
	/**
	 * This function translates a parameter list to a proper HTTP query string.
	 * @param parameters
	 * @return String, a URI formatted string.
	 */
	private String buildRequestParameters(final List<HTTPParameter> parameters) throws Exception {
		// Produces name or name=value pairs joined by '&', so [a=1, b with a null value] gives
		// "a=1&b". A null or empty list gives null, which means no '?' and no POST body.
		if (parameters != null) {
			final StringBuilder sb = new StringBuilder();
			for (HTTPParameter param : parameters) {
				sb.append(param.name);
				if (param.value != null) {
					sb.append('=');
					if (param.needsEncryption) {
						// The key is the session ID, so encrypting any parameter creates a
						// JSESSIONID if none exists.
						final String encryptionKey = getSessionID(true);
						BlowfishImpl encryptor = null;
						// The encryptor is cached per key and rebuilt only when the session ID
						// changes, with a double check under the write lock.
						lock.readLock().lock();
						try {
							if (encryptionKey.equals(this.encryptionKey)) {
								encryptor = this.encryptor;
							}
						} finally {
							lock.readLock().unlock();
						}
						if (encryptor == null) {
							lock.writeLock().lock();
							try {
								if (!encryptionKey.equals(this.encryptionKey)) {
									this.encryptor = new BlowfishImpl (encryptionKey);
									this.encryptionKey = encryptionKey;
									encryptor = this.encryptor;
								} else {
									encryptor = this.encryptor;
								}
							} finally {
								lock.writeLock().unlock();
							}
						}
						sb.append(encryptor.encrypt(param.value));
					} else {
						sb.append(param.value);
					}
				}
				sb.append('&');
			}
			if (sb.length() > 0) {
				return sb.substring(0, sb.length() - 1);
			}
		}
		return null;
	}

	/**
	 * Add Proxy-Authorization header if proxy info is available.
	 *
	 * @return <code>true</code> header was added, <code>false</code> if proxy info not available
	 */
	private boolean addProxyAuthorizationHeader (String uri, String proxyAuthenticate) {
		// The first proxy with both a user and a password stored wins. The stored password is
		// Blowfish-encrypted with the user name as key.
		final IProxyInfo[] proxies = NetworkHelper.buildProxyList (uri, false, settings);
		for (IProxyInfo proxy : proxies) {
			final String proxyAddress = proxy.getAddress();
			final String proxyUser = settings.getString ("proxyusr:" + proxyAddress, "");
			final String proxyPassword = settings.getString ("proxypwd:" + proxyAddress, "");
			if (proxyUser.length() > 0 && proxyPassword.length() > 0) {
				// A header is built only for a Basic challenge or when there is no challenge, but
				// true is returned either way.
				if (proxyAuthenticate == null || proxyAuthenticate.startsWith("Basic")) {
					try {
						// NO_WRAP keeps the Base64 text on one line, as a header value requires.
						proxyAuthHeader = "Basic " + Base64.encodeToString((proxyUser + ":" + BlowfishImpl.decrypt(proxyUser, proxyPassword)).getBytes("UTF-8"), Base64.NO_WRAP);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		}
		return false;
	}
}

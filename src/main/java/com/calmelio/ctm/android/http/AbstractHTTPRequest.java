package com.calmelio.ctm.android.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base HTTP request (either GET or POST supported).<br/>
 * Derive from this class in order to create a custom HTTP GET/POST request with
 * this library.
 */
public abstract class AbstractHTTPRequest {
	
	/**
	 * HTTP method
	 */
	public static enum Method {
		/**
		 * GET
		 */
		GET,
		/**
		 * POST
		 */
		POST
	}
	
	private final Method method;
	private final String charset;
	private final String requestURI;
	/**
	 * Created lazily on the first added header, so it stays null for requests without headers.
	 */
	private Map<String, List<String>> headers;
	private List<HTTPParameter> parameters;
	
	/**
	 * Build a new HTTP request
	 * 
	 * @param method
	 *            see {@link Method}
	 * @param requestURI
	 *            URI path to request
	 */
	protected AbstractHTTPRequest(Method method, String requestURI) {
		this.method = method;
		this.charset = "UTF-8"; // default
		this.requestURI = requestURI;
	}
	
	/**
	 * Build a new HTTP request
	 * 
	 * @param method
	 *            see {@link Method}
	 * @param charset
	 *            charset to use in URL-encoding; if null, UTF-8 is used
	 * @param requestURI
	 *            URI path to request
	 * @throws UnsupportedEncodingException
	 *             if the specified charset isn't supported by this system
	 */
	protected AbstractHTTPRequest(Method method, String charset, String requestURI) throws UnsupportedEncodingException {
		this.method = method;
		// A null charset falls back to UTF-8.
		this.charset = (charset == null) ? "UTF-8" : charset;
		this.requestURI = requestURI;
		// check if charset is valid:
		URLEncoder.encode("test", this.charset);
	}
	
	/**
	 * Adds a custom header to the HTTP request
	 * 
	 * @param name
	 * @param value
	 */
	protected final void addHeader(String name, String value) {
		
		// Several values may be kept per header name, in the order they were added.
		List<String> values = null;
		
		if (headers != null) {
			values = headers.get(name);
		} else {
			headers = new HashMap<String, List<String>>();
		}
		
		if (value != null) {
			if (values == null) {
				values = new ArrayList<String>();
				headers.put(name, values);
			}
			values.add(value);
		} else {
			if (!headers.containsKey(name)) {
				headers.put(name, null);
			}
		}
	}
	
	/**
	 * Add a cleartext parameter.
	 * 
	 * @param name
	 *            param name
	 * @param value
	 *            param value
	 */
	protected final void addParameter(String name, String value) {
		addParameter(name, value, false, false);
	}
	
	/**
	 * Add a parameter.
	 * 
	 * @param name
	 *            param name
	 * @param value
	 *            param value
	 * @param encode
	 *            if true, the parameter will be URL-encoded
	 * @param hidden
	 *            whether the parameter is marked as hidden
	 */
	protected final void addParameter(String name, String value, boolean encode, boolean hidden) {
		
		if (parameters == null) {
			parameters = new ArrayList<HTTPParameter>();
		}
		
		// Only encoded parameters use the charset; plain ones are stored as given.
		if (encode) {
			try {
				parameters.add(new HTTPParameter(name, URLEncoder.encode(value, charset), hidden));
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default encoding if the charset is rejected.
				parameters.add(new HTTPParameter(name, URLEncoder.encode(value), hidden));
			}
		} else {
			parameters.add(new HTTPParameter(name, value, hidden));
		}
		
	}
	
	protected String getCharset() {
		return charset;
	}
	
	protected Map<String, List<String>> getHeaders() {
		return headers;
	}
	
	protected Method getMethod() {
		return method;
	}
	
	protected List<HTTPParameter> getParameters() {
		return parameters;
	}
	
	protected String getPath() {
		return requestURI;
	}
	
	/**
	 * The response type this request is parsed into.
	 */
	protected abstract <T extends AbstractHTTPResponse> Class<T> getResponseClass();
	
}

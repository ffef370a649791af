package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Searches the directory for contacts; "maxresults" is always sent.
 */
public class SearchContactsRequest extends AbstractHTTPRequest {
	/**
	 * @param filter the string to filter contacts by, can be null
	 * @param maxResults the maximum number of contacts to return; 25 is used if not positive
	 */
	public SearchContactsRequest(String filter, int maxResults) {
		super(Method.POST, "mw");
		addParameter("command", "directory.searchcontacts");
		
		if (filter != null)
			addParameter("filter", filter);
		
		// For example maxResults 0 or -3 sends "25", while 10 sends "10".
		addParameter("maxresults", maxResults > 0 ? String.valueOf(maxResults) : "25");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)SearchContactsResponse.class;
	}
}

package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

/**
 * Represents a LoginModerator response.
 */
public class LoginModeratorResponse extends AbstractXMLResponse {
}

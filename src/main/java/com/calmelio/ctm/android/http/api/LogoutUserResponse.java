package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

/**
 * Represents a LogoutUser response.
 */
public class LogoutUserResponse extends AbstractXMLResponse {
}

package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

/**
 * Reply type for the conference drag and drop; it adds nothing to the inherited XML parsing.
 */
public class DragAndDropResponse extends AbstractXMLResponse {

}

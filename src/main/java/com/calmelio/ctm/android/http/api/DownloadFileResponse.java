package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractByteArrayResponse;

/**
 * Reply type for file downloads; it uses its byte-array base unchanged.
 */
public class DownloadFileResponse extends AbstractByteArrayResponse {

}

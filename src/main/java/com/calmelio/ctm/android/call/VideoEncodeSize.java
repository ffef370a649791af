/*
 * Encode size choices, Automatic first; the constants carry no dimensions.
 */
package com.calmelio.ctm.android.call;

public enum VideoEncodeSize
  {
  Automatic,
  QCIF,
  CIF,
  W144p,
  W288p,
  W352p,
  W480p,
  W540p,
  W576p,
  W720p,
  W270p,
  }

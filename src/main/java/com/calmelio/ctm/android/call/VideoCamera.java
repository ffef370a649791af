/*
 * Maps the two camera choices to the platform CameraInfo facing constants, stored in facing.
 */
package com.calmelio.ctm.android.call;

import android.hardware.Camera.CameraInfo;

public enum VideoCamera
  {
  Back (CameraInfo.CAMERA_FACING_BACK),
  Front (CameraInfo.CAMERA_FACING_FRONT);

  public final int facing;

  private VideoCamera(int facing)
    {
    this.facing = facing;
    }
  }

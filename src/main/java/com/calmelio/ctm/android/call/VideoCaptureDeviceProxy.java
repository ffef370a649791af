/*
 * Receives camera frames, their rotation and the capture format; also extends Destroyable.
 */
package com.calmelio.ctm.android.call;

public interface VideoCaptureDeviceProxy extends Destroyable
  {
  void setVideoDeviceRotation (int rotation);
  void handleVideoFrame(byte[] frame);
  void setVideoCaptureFormat (int size, int width, int height, int framerate);
  }

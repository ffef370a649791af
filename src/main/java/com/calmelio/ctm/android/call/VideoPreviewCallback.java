/*
 * Connects an Android Camera to a preview surface and forwards each preview frame to a
 * VideoCaptureDeviceProxy. The surface callbacks drive the lifecycle: surfaceCreated attaches the
 * display, surfaceChanged starts the preview and registers for buffered frames, and
 * surfaceDestroyed stops it. setRotation turns the display rotation into a capture rotation for
 * the proxy and a display orientation for the camera. Frame delivery runs under the read lock, and
 * release, rotation and the surface callbacks take the write lock, so the camera and proxy are
 * never cleared in the middle of a frame.
 */
package com.calmelio.ctm.android.call;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VideoPreviewCallback implements SurfaceHolder.Callback, PreviewCallback
{
  /**
   * Fair mode grants the lock roughly in arrival order, so a steady stream of frame readers cannot
   * keep release or setRotation waiting indefinitely.
   */
  private final ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock(true);
  private final Lock m_readLock = m_lock.readLock();
  private final Lock m_writeLock = m_lock.writeLock();

  private Camera m_camera;
  private VideoCaptureDeviceProxy m_proxy;
  private int m_cameraFacing = -1;
  private int m_cameraOrientation = 0;
  /**
   * Tracks whether this object started the preview, so a repeated start or stop call does nothing
   * and returns false.
   */
  private boolean m_cameraPreviewStarted = false;

  public VideoPreviewCallback(Camera camera, CameraInfo cameraInfo, VideoCaptureDeviceProxy proxy)
  {
    m_camera = camera;
    m_cameraFacing = cameraInfo.facing;
    m_cameraOrientation = cameraInfo.orientation;
    m_proxy = proxy;
  }

  public boolean startPreview()
  {
    boolean success = false;

    // Returns true only on the change from stopped to started; the flag is set even with no
    // camera, so a later stopPreview still returns true.
    if (m_cameraPreviewStarted == false)
    {
      if (m_camera != null)
      {
        m_camera.startPreview();
        // With the buffered callback, frames arrive only in buffers queued through
        // addCallbackBuffer, which onPreviewFrame re-queues after each frame.
        m_camera.setPreviewCallbackWithBuffer(this);
      }

      m_cameraPreviewStarted = true;
      success = true;
    }

    return success;
  }

  public boolean stopPreview()
  {
    boolean success = false;

    if (m_cameraPreviewStarted)
    {
      if (m_camera != null)
      {
        m_camera.stopPreview();
      }

      m_cameraPreviewStarted = false;
      success = true;
    }

    return success;
  }

  public void release()
  {
    m_writeLock.lock();

    try
    {
      try
      {
        stopPreview();
      }
      catch (Throwable t)
      {
        Log.e("VideoPreviewCallback", "failed to stop preview of camera", t);
      }

      if (m_camera != null)
      {
        m_camera.release();
      }
    }
    catch (Throwable t)
    {
      Log.e("VideoPreviewCallback", "failed to release camera", t);
    }
    finally
    {
      // Cleared in finally even if stopping or releasing threw, so later callbacks see null and
      // skip the camera and proxy; a second release call then does nothing harmful.
      m_camera = null;
      m_proxy = null;
      m_writeLock.unlock();
    }
  }

  /**
   * Call this when the orientation of the device is changed
   * 
   * @param rotation
   *          The current Display rotation
   */
  public void setRotation(int rotation)
  {
    m_writeLock.lock();

    try
    {
      int degrees = 0;

      switch (rotation)
      {
        case Surface.ROTATION_90:
          degrees = 90;
          break;

        case Surface.ROTATION_180:
          degrees = 180;
          break;

        case Surface.ROTATION_270:
          degrees = 270;
          break;

        // Any value other than the three rotations above is treated as 0 degrees.
        default:
        case Surface.ROTATION_0:
          degrees = 0;
          break;
      }

      // on older platforms the preview is stopped and restarted around the display orientation change
      boolean startPreview = false;      

      try
      {
        int result;
        int displayOrientation;

        // This value is used to rotate the image
        if (m_cameraFacing == CameraInfo.CAMERA_FACING_FRONT)
        {
          // Front camera: add the device rotation, then negate it for the display. For example,
          // orientation 270 with rotation 90 gives result 0 and display 0, and with rotation 0
          // gives result 270 and display 90.
          result = (m_cameraOrientation + degrees) % 360;
          displayOrientation = (360 - result) % 360;
        }
        else
        {
          // Back camera: subtract device rotation. E.g. orientation 90, rotation 90 gives
          // (90+360-90)%360 = 0; rotation 0 gives 90. The 360 term keeps the value non-negative.
          result = (m_cameraOrientation + 360 - degrees) % 360;
          displayOrientation = result;
        }

        if (m_proxy != null)
        {
          // The proxy receives the capture rotation, not the display orientation; for the back
          // camera the two values are equal.
          m_proxy.setVideoDeviceRotation(result);
        }

        // This value is used to set the correct orientation of the preview screen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
          // stopPreview returns true only if the preview was running, so the preview is restarted
          // below only in that case.
          startPreview = stopPreview();
        }

        if (m_camera != null)
        {
          m_camera.setDisplayOrientation(displayOrientation);
        }

        if (startPreview)
        {
          startPreview();
        }
      }
      catch (Throwable t)
      {
        Log.e("VideoPreviewCallback", "failed to set display orientation of camera", t);
      }
    }
    finally
    {
      m_writeLock.unlock();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    m_writeLock.lock();

    try
    {
      if (m_camera != null)
      {
        // Attaches the surface first; surfaceChanged follows and starts the preview on it.
        m_camera.setPreviewDisplay(holder);
      }
    }
    catch (Throwable t)
    {
      Log.e("VideoPreviewCallback", "failed to set preview display of camera", t);
    }
    finally
    {
      m_writeLock.unlock();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    m_writeLock.lock();

    try
    {
      // Because starting is idempotent, later size or format changes leave a running preview
      // untouched.
      startPreview();
    }
    catch (Throwable t)
    {
      Log.e("VideoPreviewCallback", "failed to start preview of camera", t);
    }
    finally
    {
      m_writeLock.unlock();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    m_writeLock.lock();

    try
    {
      stopPreview();
    }
    catch (Throwable t)
    {
      Log.e("VideoPreviewCallback", "failed to stop preview of camera", t);
    }
    finally
    {
      m_writeLock.unlock();
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera)
  {
    // Read lock only: frames may be handled alongside each other, but never while a write-locked
    // method clears or reconfigures the camera.
    m_readLock.lock();

    try
    {
      if (m_proxy != null)
      {
        m_proxy.handleVideoFrame(data);
      }

      if (m_camera != null)
      {
        // Returns the buffer to the camera's queue after the proxy has used it, so any reference
        // the proxy keeps to the array will see it overwritten by a later frame.
        m_camera.addCallbackBuffer(data);
      }
    }
    catch (Throwable t)
    {
      Log.e("VideoPreviewCallback", "failed to preview frame from camera", t);
    }
    finally
    {
      m_readLock.unlock();
    }
  }
}

/*
 * Known video frame dimensions, each with a display label, plus a lookup that turns a VideoSize's
 * width and height into that label or falls back to the size's own toString.
 */
package com.calmelio.ctm.android.call;

public enum VideoDecodeSize
  {
  NULL(0, 0, "-"),
  WQCIF(256, 144, "WQCIF"),
  W240p(416, 240, "240p"), 
  W270p(480, 272, "270p"),
  W288p(512, 288, "288p"),
  W352p(624, 352, "352p"),
  W448p(768, 448, "448p"),
  W480p(848, 480, "480p"),
  W540p(960, 544, "540p"),
  W576p(1024, 576, "576p"),
  W720p(1280, 720, "720p"),
  /**
   * The height is 1088, not 1080, so a 1920x1080 VideoSize finds no match and is shown by its
   * toString.
   */
  W1080p(1920, 1088, "1080p"),
  QVGA(320, 240, "QVGA"),
  VGA(640, 480, "VGA"),
  WVGA(800, 480, "WVGA"),
  SVGA(800, 600, "SVGA"),
  XGA(1024, 768, "XGA"),
  WXGA(1280, 768, "WXGA"),
  SXGA(1280, 1024, "SXGA"),
  SQCIF(128, 96, "SQCIF"),
  QCIF(176, 144, "QCIF"),
  CIF(352, 288, "CIF"),
  /**
   * Shares the label CIF with a different size, so both 352x288 and 352x272 display as CIF.
   */
  CIFx(352, 272, "CIF"),
  CIF2H(704, 288, "2CIFH"),
  CIF2V(352, 576, "2CIFV"),
  CIF3(704, 432, "3CIF"),
  CIF4(704, 576, "4CIF"),
  CIF16(1408, 1152, "16CIF"),
  SIF(352, 240, "SIF"),
  SIF4(704, 480, "4SIF");
  
  private int m_width;
  private int m_height;
  private String m_name;
  
  private VideoDecodeSize(int width, int height, String name)
    {
    m_width = width;
    m_height = height;
    m_name = name;
    }
  
  public int getWidth()
    {
    return m_width;
    }
  
  public int getHeight()
    {
    return m_height;
    }
  
  public String getName()
    {
    return m_name;
    }
  
  public static String getNameForVideoSize(VideoSize vs)
    {
    int width = vs.getWidth();
    int height = vs.getHeight();
    
    // Linear scan in declaration order where the first exact width-and-height match wins; for
    // example, 640x480 gives VGA and 0x0 gives -.
    for (VideoDecodeSize videoDecodeSize : VideoDecodeSize.values())
      {
      if (videoDecodeSize.m_width == width && videoDecodeSize.m_height == height)
        return videoDecodeSize.getName();
      }

    return vs.toString();
    }
  }

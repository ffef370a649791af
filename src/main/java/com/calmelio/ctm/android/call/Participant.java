/*
 * Holds one call participant's identity and state: an identifier, a display name, a string
 * property map given at construction, and boolean media and role flags. The flags start false and
 * change only through the setters. Name and the FECC flag are seeded from the map once, in the
 * constructor, while Fake and Local are read from the map on every call. Readers use the
 * IParticipant getters, and code in this package pushes updates through the public setters of this
 * package-private class.
 */
package com.calmelio.ctm.android.call;

import android.util.Log;

import java.util.Map;

class Participant implements IParticipant
  {
  /**
   * The capability and activity flags below stay false until the matching setter is called, and
   * nothing in this class derives one flag from another.
   */
  private boolean m_hasAudioSink;
  private boolean m_hasAudioSrc;
  private boolean m_hasContentSink;
  private boolean m_hasContentSrc;
  private boolean m_hasVideoSink;
  private boolean m_hasVideoSrc;
  private boolean m_isChatCapable;
  private boolean m_isFeccCapable;
  private boolean m_isLecturing;
  private boolean m_isModerating;
  private boolean m_isPresenting;
  private boolean m_isReceivingAudio;
  private boolean m_isReceivingContent;
  private boolean m_isReceivingVideo;
  private boolean m_isRequesting;
  private boolean m_isSendingAudio;
  private boolean m_isSendingContent;
  private boolean m_isSendingVideo;
  private boolean m_isSpeaking;
  /**
   * Independent of m_isSendingAudio and m_isSendingVideo, because each setter changes exactly one
   * flag.
   */
  private boolean m_isAudioMutedAtServer;
  private boolean m_isVideoMutedAtServer;
  private String m_cuid;
  private String m_name;
  /**
   * Kept by reference, not copied: getProperties hands out this same map and setName writes into
   * it, so the map must accept put and a change made by any holder is seen by all.
   */
  private Map<String, String> m_properties;

  public Participant(String cuid, Map<String, String> properties)
    {
    m_cuid = cuid;
    // A map with no Name key leaves the name null, so toString then returns null and the finalize
    // log shows the text "null".
    m_name = properties.get("Name");
    m_properties = properties;
    // Read only once here, so a later change to the IsFECCEnabled entry in the map is not
    // reflected; after construction only setIsFeccCapable changes this flag.
    m_isFeccCapable = getPropertyAsBoolean("IsFECCEnabled");
    }

  @Override
  protected void finalize () throws Throwable
    {
    super.finalize();
    // Runs when the garbage collector finalizes the object, on the finalizer thread, and traces
    // when a participant is actually released.
    Log.v("Call", "finalized Participant '" + getName () + "'");
    }

  @Override
  public String toString ()
    {
    return getName();
    }

  @Override
  public String getCUID()
    {
    return m_cuid;
    }

  @Override
  public String getName()
    {
    return m_name;
    }

  @Override
  public Map<String, String> getProperties()
    {
    return m_properties;
    }

  private boolean getPropertyAsBoolean (String name)
    {
    // Only the exact, case-sensitive string True yields true; a missing key, other casing such as
    // true, or any other text yields false. For example, Fake=True gives true and Fake=yes gives
    // false.
    boolean result = false;
    String property = m_properties.get(name);
    if (property != null)
      result = property.equals("True");
    return result;
    }

  @Override
  public boolean isFake()
    {
    // Read from the map on each call, so putting a Fake entry into the shared map takes effect at
    // once.
    return getPropertyAsBoolean("Fake");
    }

  @Override
  public boolean isLocal()
    {
    return getPropertyAsBoolean("Local");
    }

  @Override
  public boolean hasAudioSink()
    {
    return m_hasAudioSink;
    }

  @Override
  public boolean hasAudioSrc()
    {
    return m_hasAudioSrc;
    }

  @Override
  public boolean hasVideoSink()
    {
    return m_hasVideoSink;
    }

  @Override
  public boolean hasVideoSrc()
    {
    return m_hasVideoSrc;
    }

  @Override
  public boolean hasContentSink()
    {
    return m_hasContentSink;
    }

  @Override
  public boolean hasContentSrc()
    {
    return m_hasContentSrc;
    }

  @Override
  public boolean isChatCapable()
    {
    return m_isChatCapable;
    }

  @Override
  public boolean isFeccCapable()
    {
    return m_isFeccCapable;
    }

  @Override
  public boolean isSpeaking()
    {
    return m_isSpeaking;
    }

  @Override
  public boolean isLecturing()
    {
    return m_isLecturing;
    }

  @Override
  public boolean isModerating()
    {
    return m_isModerating;
    }

  @Override
  public boolean isPresenting()
    {
    return m_isPresenting;
    }

  @Override
  public boolean isRequesting()
    {
    return m_isRequesting;
    }

  @Override
  public boolean isReceivingAudio()
    {
    return m_isReceivingAudio;
    }

  @Override
  public boolean isReceivingVideo()
    {
    return m_isReceivingVideo;
    }

  @Override
  public boolean isReceivingContent()
    {
    return m_isReceivingContent;
    }

  @Override
  public boolean isSendingAudio()
    {
    return m_isSendingAudio;
    }

  @Override
  public boolean isSendingVideo()
    {
    return m_isSendingVideo;
    }

  @Override
  public boolean isSendingContent()
    {
    return m_isSendingContent;
    }
  @Override
  public boolean isAudioMutedAtServer()
    {
    return m_isAudioMutedAtServer;
    }
  @Override
  public boolean isVideoMutedAtServer()
    {
    return m_isVideoMutedAtServer;
    }

  public void setName(String name)
    {
    // Updates both the field and the map entry, so getName and getProperties().get("Name") stay in
    // agreement.
    m_name = name;
    m_properties.put("Name", name);
    }

  public void setHasAudioSink(boolean hasAudioSink)
    {
    m_hasAudioSink = hasAudioSink;
    }

  public void setHasAudioSrc(boolean hasAudioSrc)
    {
    m_hasAudioSrc = hasAudioSrc;
    }

  public void setHasVideoSink(boolean hasVideoSink)
    {
    m_hasVideoSink = hasVideoSink;
    }

  public void setHasVideoSrc(boolean hasVideoSrc)
    {
    m_hasVideoSrc = hasVideoSrc;
    }

  public void setHasContentSink(boolean hasContentSink)
    {
    m_hasContentSink = hasContentSink;
    }

  public void setHasContentSrc(boolean hasContentSrc)
    {
    m_hasContentSrc = hasContentSrc;
    }

  public void setIsChatCapable(boolean isChatCapable)
    {
    m_isChatCapable = isChatCapable;
    }

  public void setIsFeccCapable(boolean isFeccCapable)
    {
    m_isFeccCapable = isFeccCapable;
    }

  public void setIsSpeaking(boolean isSpeaking)
    {
    m_isSpeaking = isSpeaking;
    }

  public void setIsLecturing(boolean isLecturing)
    {
    m_isLecturing = isLecturing;
    }

  public void setIsModerating(boolean isModerating)
    {
    m_isModerating = isModerating;
    }

  public void setIsPresenting(boolean isPresenting)
    {
    m_isPresenting = isPresenting;
    }

  public void setIsRequesting(boolean isRequesting)
    {
    m_isRequesting = isRequesting;
    }

  public void setIsReceivingAudio(boolean isReceivingAudio)
    {
    m_isReceivingAudio = isReceivingAudio;
    }

  public void setIsReceivingVideo(boolean isReceivingVideo)
    {
    m_isReceivingVideo = isReceivingVideo;
    }

  public void setIsReceivingContent(boolean isReceivingContent)
    {
    m_isReceivingContent = isReceivingContent;
    }

  public void setIsSendingAudio(boolean isSendingAudio)
    {
    m_isSendingAudio = isSendingAudio;
    }

  public void setIsSendingVideo(boolean isSendingVideo)
    {
    m_isSendingVideo = isSendingVideo;
    }

  public void setIsSendingContent(boolean isSendingContent)
    {
    m_isSendingContent = isSendingContent;
    }
  public void setIsAudioMutedAtServer(boolean isAudioMutedAtServer)
    {
    m_isAudioMutedAtServer = isAudioMutedAtServer;
    }
  public void setIsVideoMutedAtServer(boolean isVideoMutedAtServer)
    {
    m_isVideoMutedAtServer = isVideoMutedAtServer;
    }
  }

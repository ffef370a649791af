/*
 * Tablet meeting-options panel with its own options menu turned off.
 */
package com.calmelio.ctm.android.client.tablet;

public class MeetingOptionsFragment extends com.calmelio.ctm.android.client.MeetingOptionsFragment
{
    public MeetingOptionsFragment()
    {
        hasOptionsMenu = false;
    }
}

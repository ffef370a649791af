/*
 * Tablet participants panel with its own options menu turned off.
 */
package com.calmelio.ctm.android.client.tablet;

public class ParticipantsFragment extends com.calmelio.ctm.android.client.ParticipantsFragment
{
    public ParticipantsFragment()
    {
        hasOptionsMenu = false;
    }
}

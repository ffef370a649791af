/*
 * Builds the slider layer and the call adapter behind their interface types, so callers get
 * SliderLayer and ICallAdapter objects without naming the CUDT classes. Both methods are static
 * and construct a new object on every call; nothing is cached or shared between calls.
 */
package com.calmelio.ctm.android.meeting;

import android.graphics.Bitmap;

import com.calmelio.ctm.android.call.ICallAdapter;
import com.calmelio.ctm.android.call.IProxyInfo;
import com.calmelio.ctm.android.call.gui.SliderLayer;
import com.calmelio.ctm.android.cudt.CUDTCallAdapter;
import com.calmelio.ctm.android.cudt.CUDTSliderLayer;

public class Factory
{
    /**
     * The private constructor keeps the class from being instantiated, since it offers only static
     * creation methods.
     */
    private Factory()
    {
    }

    /**
     * Passes the nine bitmaps, the thumbnail size and the density unchanged and in the same order to
     * CUDTSliderLayer, so they must be given in exactly this order.
     */
    public static SliderLayer createSliderLayer(final Bitmap sliderPageLayerBackground, final Bitmap sliderButtonLeftTile,
                                                final Bitmap sliderButtonRightTile, final Bitmap sliderButtonActionTile,
                                                final Bitmap bustleLayerForegroundBitmap, final Bitmap bustleLayerBackgroundBitmap,
                                                final Bitmap liveLayerDefaultBitmap, final Bitmap liveOverlayBitmap,
                                                final Bitmap replayOverlayBitmap, final int thumbWidth, final int thumbHeight, final float density)
    {
        return new CUDTSliderLayer(sliderPageLayerBackground, sliderButtonLeftTile, sliderButtonRightTile, sliderButtonActionTile,
                                   bustleLayerForegroundBitmap, bustleLayerBackgroundBitmap, liveLayerDefaultBitmap, liveOverlayBitmap,
                                   replayOverlayBitmap, thumbWidth, thumbHeight, density);
    }

    /**
     * All eight arguments go positionally to CUDTCallAdapter, so the two Kbps limits and the MTU
     * size must stay in this order; no value is checked here.
     */
    public static ICallAdapter createCallAdapter(final String server, final String conferenceID, final String participantID, final String participantName,
                                                 final int maxTxKbps, final int maxRxKbps, final int mtuSize,
                                                 final IProxyInfo[] proxyList)
    {
        return new CUDTCallAdapter(server, conferenceID, participantID, participantName, maxTxKbps, maxRxKbps, mtuSize, proxyList);
    }
}

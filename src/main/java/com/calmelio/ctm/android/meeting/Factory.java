package com.calmelio.ctm.android.meeting;

import android.graphics.Bitmap;

import com.calmelio.ctm.android.call.ICallAdapter;
import com.calmelio.ctm.android.call.IProxyInfo;
import com.calmelio.ctm.android.call.gui.SliderLayer;
import com.calmelio.ctm.android.cudt.CUDTCallAdapter;
import com.calmelio.ctm.android.cudt.CUDTSliderLayer;

/**
 * Static entry point that hides the CUDT implementations behind the SliderLayer and ICallAdapter
 * types; it is never instantiated.
 */
public class Factory
{
    private Factory()
    {
    }

    /**
     * Passes the nine bitmaps, the size and the aspect ratio unchanged and in the same order to
     * CUDTSliderLayer, so they must be given in exactly this order.
     */
    public static SliderLayer createSliderLayer(final Bitmap matteBitmap, final Bitmap audioPane1Bitmap,
                                                final Bitmap audioPane2Bitmap, final Bitmap audioPane3Bitmap,
                                                final Bitmap audioPane4Bitmap, final Bitmap leftButtonPressedBitmap,
                                                final Bitmap leftButtonBitmap, final Bitmap rightButtonPressedBitmap,
                                                final Bitmap rightButtonBitmap, final int width, final int height, final float aspectRatio)
    {
        return new CUDTSliderLayer(matteBitmap, audioPane1Bitmap, audioPane2Bitmap, audioPane3Bitmap, audioPane4Bitmap,
                                   leftButtonPressedBitmap, leftButtonBitmap, rightButtonPressedBitmap, rightButtonBitmap,
                                   width, height, aspectRatio);
    }

    /**
     * Every call returns a new CUDTCallAdapter built from the arguments as given.
     */
    public static ICallAdapter createCallAdapter(final String media, final String userId, final String userName, final String userType,
                                                 final int bridgeOffset, final int endPointOffset, final int sessionOffset,
                                                 final IProxyInfo[] proxies)
    {
        return new CUDTCallAdapter(media, userId, userName, userType, bridgeOffset, endPointOffset, sessionOffset, proxies);
    }
}

/*
 * Inflates the PIN entry dialog with the controller as listener. Each time it resumes, it passes
 * the controller's current XT and its PIN-failed flag to the view.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.R;

public class InputPinXTFragment extends AbstractAirPairFragment<PinXTView> {
    @Override
    protected PinXTView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PinXTView pinXTView = (PinXTView) inflater.inflate(R.layout.pin_xt, container, false);
        pinXTView.setAirPairUIListener(getController());
        return pinXTView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AirPairXT xt = getController().getXT();
        if (xt != null) {
            view.setXT(xt, getController().isPinFailed());
        } else {
            // Without an XT the view is not updated and only a warning is logged.
            Log.w("AirPair", "InputPinXTFragment onResume AirPairManager.getConnectedXT() return null");
        }
    }

    @Override
    protected AbstractViewController<PinXTView> createViewController() {
        return null; // this view does not need any controller as it has no special logic
    }
}

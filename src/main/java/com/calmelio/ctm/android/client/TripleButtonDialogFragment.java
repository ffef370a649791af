/*
 * Shows a three-button dialog with no title and no view controller. Subclasses fill in the view
 * through the initDialogView hook, which runs after the view's own init.
 */
package com.calmelio.ctm.android.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calmelio.ctm.android.client.views.TripleButtonDialogView;

@SuppressLint("NewApi")
public class TripleButtonDialogFragment extends AbstractDialogFragment<TripleButtonDialogView> {

    public TripleButtonDialogFragment() {
        setStyle(STYLE_NO_TITLE, R.style.NotificationDialog_Holo);
    }

    @Override
    protected TripleButtonDialogView createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final TripleButtonDialogView triplebuttondialog = (TripleButtonDialogView) inflater.inflate(R.layout.triple_button_dialog, container, false);
        triplebuttondialog.init();
        // Runs after init, so a subclass receives a prepared view.
        initDialogView(this, triplebuttondialog);
        return triplebuttondialog;
    }

    @Override
    protected void setOrientation(final int orientation) {
        super.setOrientation(orientation);

        // Only a fragment shown as a real dialog has its top margin zeroed; as an overlay the
        // margin is left as it was set.
        if (getDialog() != null) {
            // remove top margin for actual dialogs (they are not overlay views)
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.view.getLayoutParams();
            layoutParams.topMargin = 0;
            this.view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Empty by default; a subclass overrides it to fill in the dialog.
     */
    public void initDialogView(final TripleButtonDialogFragment tripleButtonDialog, final TripleButtonDialogView tripleButtonDialogView) {
        // can be implemented by subclasses
    }

    @Override
    protected AbstractViewController<TripleButtonDialogView> createViewController() {
        // This dialog has no view controller.
        return null;
    }

}

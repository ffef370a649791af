/*
 * Full-size overlay that inflates a poster layout over the app's background bitmap the first time
 * showPoster() is called. Text and top margin may be set before that; they are kept in fields and
 * applied at inflation, or applied at once if the poster already exists. Later show and hide calls
 * only change visibility, and init() and cleanup() do nothing.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.graphics.BackgroundDrawable;

public class PosterView extends FrameLayout implements IControlledView {

    private String text;
    private View poster;
    private int posterTopMargin;

    public PosterView (Context context) {
        super(context);
        // Only this constructor fills the parent in code; the XML constructors take their layout
        // params from the attributes.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    public PosterView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Before the poster is inflated the text is only stored; showPoster() applies it when it
     * inflates the layout.
     */
    public void setText(String text){
        if(poster != null) {
            TextView posterText = (TextView) poster.findViewById(R.id.posterText);
            posterText.setText(text);
        }
        else {
            this.text = text;
        }
    }

    public void setPosterTopMargin(int margin){
        posterTopMargin = margin;
        if(poster != null){
            updatePosterTopMargin();
        }
    }

    private void updatePosterTopMargin(){
        ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();
        // The margin is applied only when the layout params support margins; otherwise the call
        // has no effect.
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            marginLayoutParams.topMargin = posterTopMargin;
            poster.setLayoutParams ( layoutParams );
        }
    }

    public void showPoster(){
        if(poster == null){
            MobileApp mobileApp = (MobileApp) getContext().getApplicationContext();

            Bitmap background = mobileApp.getBackgroundBitmap();

            // With a non-null root, View.inflate adds the layout to this view and returns this
            // view, so poster refers to this PosterView itself and the background, margin and
            // visibility calls act on the whole view.
            poster = View.inflate(getContext(), R.layout.poster, this);
            poster.setBackgroundDrawable(new BackgroundDrawable(background));

            // A margin of zero or less is not applied at inflation.
            if(posterTopMargin > 0) {
                updatePosterTopMargin();
            }

            if(text != null){
                TextView posterText = (TextView) poster.findViewById(R.id.posterText);
                posterText.setText(text);
            }
        }
        else {
            poster.setVisibility(View.VISIBLE);
        }
    }

    public void hidePoster(){
        if(poster != null){
            poster.setVisibility(View.GONE);
        }
    }


    @Override
    public void init() {

    }

    @Override
    public void cleanup() {
    }
}

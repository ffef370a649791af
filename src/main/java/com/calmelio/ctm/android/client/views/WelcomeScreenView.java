/*
 * Welcome container that paints the application-wide background bitmap and holds a ViewFlipper
 * whose pages are added by callers. setup runs from both constructors. init must be called before
 * addViewToViewFlipper or swapViews, since both use the flipper field.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.graphics.BackgroundDrawable;

public class WelcomeScreenView extends RelativeLayout implements IControlledView {

	private ViewFlipper vf;

	public WelcomeScreenView(Context context) {
		super(context);
		setup();
	}

	public WelcomeScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		Bitmap bg = ((MobileApp) getContext().getApplicationContext()).getBackgroundBitmap();
		setBackgroundDrawable(new BackgroundDrawable(bg));
	}

	@Override
	public void init() {
		this.vf = (ViewFlipper) findViewById(R.id.vf);

	}

	@Override
	public void cleanup() {
	}
	
	public void addViewToViewFlipper(View view){
		this.vf.addView(view);
	}
	
	public void swapViews(){
    	 this.vf.showNext();
    	 // Focus moves to the second child only when it is the page now on screen, so flipping
    	 // back to the first page leaves focus where it is.
    	 if(this.vf.getChildAt(1).isShown()){
    		 this.vf.getChildAt(1).requestFocus();
    	 }
	}

}

package com.calmelio.ctm.android.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.gui.DisplayMetricsHelper;

/**
 * An edit text that force the hint to be separated from the edit text font size.
 * The hint size can be configured with the CustomHint styleable attribute.
 */
public class EditTextWithCustomHint extends EditText {

	private CharSequence hint;
	private boolean isInitialized;
	float textSize;
	float hintSize;
	
	public EditTextWithCustomHint(Context context) {
		super(context);
		determineHintSize(context,null);
		
	}

	public EditTextWithCustomHint(Context context, AttributeSet attrs) {
		super(context, attrs);
		determineHintSize(context,attrs);
	}

	public EditTextWithCustomHint(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		determineHintSize(context,attrs);
	}
	
	
	
	/**
	 * Runs once, on the first layout, when the measured height and text size are known.
	 */
	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom){
		if(!this.isInitialized){
			ViewGroup.LayoutParams params = this.getLayoutParams();
			// Pins the height to the first measured value so changing the text size does not
			// resize the field.
			params.height = this.getHeight();
			this.setLayoutParams(params);
			this.textSize = this.getTextSize();
			// Text already in the field keeps the normal size; only an empty field shows the hint size.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.length() == 0 ? this.hintSize : this.textSize);
			this.setHint(this.hint);
			this.addTextChangedListener(new TextWatcher() {				
								
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
					// Text is about to be typed into an empty field, so switch back to the normal
					// size.
					if(s.length() == 0){
						setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);					
					}
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The field became empty and the hint shows again, so use the hint size.
					if(s.length() == 0){
						setTextSize(TypedValue.COMPLEX_UNIT_PX,hintSize);					
					}
					
				}
			});
			this.isInitialized = true;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	
	private void determineHintSize(Context context, AttributeSet attributeSet){		
		this.hint = this.getHint(); 
		// Keeps the original hint aside and clears it; it is restored on the first layout.
		this.setHint(""); // Clears the hint for the initial calculations 
		
		if(attributeSet !=  null){
			TypedArray styledAttrs =  context.obtainStyledAttributes(attributeSet, R.styleable.CustomHint);
			this.hintSize = styledAttrs.getDimension(0, 0);
			styledAttrs.recycle();
		}
		
		// With no attribute, or a zero value, the default is 16 dp, e.g. 32 px at density 2.0.
		if(0 == this.hintSize){
			this.hintSize = 16.0F * new DisplayMetricsHelper(context).getDensity();
		}
	}
	
}

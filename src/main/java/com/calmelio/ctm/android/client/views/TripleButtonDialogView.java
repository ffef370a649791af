/*
 * Dialog body with a title, a message and three buttons. init looks up the child views once, and
 * the setters then fill them in. init must run before setButton, setTitle or setMessage, because
 * until then the view fields are null. A button is shown only when it is given a click listener
 * and is hidden otherwise.
 */
package com.calmelio.ctm.android.client.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.ui.BoundedRelativeLayout;

@SuppressLint("NewApi")
public class TripleButtonDialogView extends BoundedRelativeLayout implements IControlledView {

	private TextView titleView;
	private TextView messageView;
	private Button[] buttons = new Button[3];
	
	public enum ButtonType {
		BUTTON1, 
		BUTTON2, 
		BUTTON3
	}
	
	
	public TripleButtonDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TripleButtonDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TripleButtonDialogView(Context context) {
		super(context);
	}
	
	@Override
	public void init() {
		this.titleView = (TextView) findViewById(R.id.titleText);
		this.messageView = (TextView) findViewById(R.id.messageText);
		this.buttons[0] = (Button) findViewById(R.id.button1);				
		this.buttons[1] = (Button) findViewById(R.id.button2);
		this.buttons[2] = (Button) findViewById(R.id.button3);
	}
	
	
	@Override
	public void cleanup() {
		
	}
	
	
	public void setButton(ButtonType type, int textResId, View.OnClickListener listener){		
		// The enum ordinal picks the array slot, so BUTTON1 to BUTTON3 map to buttons[0] to
		// buttons[2]. A fourth constant would run past the three slots.
		Button butt  = this.buttons[type.ordinal()];	
		if(listener != null){
			butt.setText(textResId);
			butt.setOnClickListener(listener);
			butt.setVisibility(VISIBLE);
		}						
		else{
			// With no listener, the button is taken out of the layout (GONE) and leaves no empty
			// space.
			butt.setVisibility(GONE);
		}
	}
	
	
	public void setTitle(String title){
		this.titleView.setText(title);
		this.titleView.setVisibility(View.VISIBLE);
	}
	
	
	public void setMessage(String message){
		this.messageView.setText(message);
		this.messageView.setVisibility(View.VISIBLE);
	}
	
}

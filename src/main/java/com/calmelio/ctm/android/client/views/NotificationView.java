/*
 * Shows a title and a message and reports touches as a dismiss request to one listener. init must
 * run before setTitle or setText, which write into the views it looks up.
 */
package com.calmelio.ctm.android.client.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.R;

public class NotificationView extends LinearLayout implements IControlledView
{
	public interface Listener
	{
		public void onDismiss();
	}
	
	private Listener listener;
	private TextView notificationTitle;
	private TextView notificationText;
	
	/**
	 * TargetApi(11) marks this constructor, which calls the three-argument LinearLayout
	 * constructor.
	 */
	@TargetApi(11)
	public NotificationView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	public NotificationView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public NotificationView( Context context )
	{
		super( context );
	}
	
	@Override
	public void init()
	{
		notificationTitle = (TextView) findViewById( R.id.notificationTitle );
		notificationText = (TextView) findViewById( R.id.notificationText );
	}
	
	@Override
	public void cleanup()
	{
		
	}
	
	/**
	 * Any touch calls onDismiss. Returning false declines the gesture, so after the down event the
	 * view normally receives no further events from it, and onDismiss runs once per touch.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( listener != null )
		{
			listener.onDismiss();
		}
		return false;
	}
	
	public void setListener( Listener listener )
	{
		this.listener = listener;
	}
	
	public void setText( String text )
	{
		notificationText.setText( text );
	}
	
	public void setTitle( String title )
	{
		notificationTitle.setText( title );
	}
}

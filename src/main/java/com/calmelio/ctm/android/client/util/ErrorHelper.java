/*
 * Builds and shows the app's modal alert and error dialogs. showError(Context, Throwable, ...)
 * maps an exception to a string resource by calling its getCode method through reflection and
 * looking up a field of the generated R.string class. Certificate failures wrapped in an
 * SSLException go to showSSLCertificateError; everything else reaches the resource-based
 * showError, which builds the dialog. The certificate and proxy dialogs call the application's
 * meeting controller to trust a certificate or register proxy credentials, then run the caller's
 * trustHostCert runnable; dialogClose runs when the user gives up. Failures of show are caught in
 * all but the proxy dialog.
 */
package com.calmelio.ctm.android.client.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.http.HTTPException;
import com.calmelio.ctm.android.http.HTTPProxyAuthenticationException;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;

//--------------------------------------------------------------------------------------------------------------------------------
public final class ErrorHelper
{
	//-------------------------------------------------------------------------
	public static final AlertDialog showAlert( final Context context, final int titleId, final int messageId, final Runnable positiveButtonRunnable, final Runnable negativeButtonRunnable, final Object... args )
	{
		// Uses the Yes and No labels and a neutral id of 0, so the full overload adds no neutral
		// button.
		return showAlert( context, titleId, messageId, positiveButtonRunnable, R.string.str_yes, negativeButtonRunnable, R.string.str_no, 0, args );
	}

	//-------------------------------------------------------------------------
	public static final AlertDialog showAlert( final Context context, final int titleId, final int messageId, final Runnable positiveButtonRunnable, final int positiveButtonTextId, final Runnable negativeButtonRunnable, final int negativeButtonTextId, final Object... args )
	{
		// Passes 0 as the neutral text id, so no neutral button is added; the varargs are
		// forwarded unchanged as format arguments.
		return showAlert( context, titleId, messageId, positiveButtonRunnable, positiveButtonTextId, negativeButtonRunnable, negativeButtonTextId, 0, args );
	}

	//-------------------------------------------------------------------------
	public static final AlertDialog showAlert( final Context context, final int titleId, final int messageId, final Runnable positiveButtonRunnable, final int positiveButtonTextId, final Runnable negativeButtonRunnable, final int negativeButtonTextId, final int neutralButtonTextId, final Object... args )
	{
		// Returns the shown dialog, or null when show throws. The message is formatted only when
		// at least one argument is passed.
		final Builder alert = new Builder( context );

		// A title id of 0 gives a dialog with no title, unlike showError, which falls back to a
		// generic title.
		if( 0 != titleId )
		{
			alert.setTitle( titleId );
		}

		String strMessage = context.getString( messageId );
		if( strMessage != null && args != null && args.length > 0 )
		{
			strMessage = String.format( strMessage, args );
		}
		alert.setMessage( strMessage );
		// Back presses and outside taps do not close the dialog, so a button is the only way out.
		alert.setCancelable( false );

		// Without a positive runnable there is no positive button at all, which gives a notice
		// with only the negative button.
		if( null != positiveButtonRunnable )
		{
			alert.setPositiveButton( positiveButtonTextId, new OnClickListener(){
				@Override
				public void onClick( final DialogInterface dialog, final int which )
				{
					positiveButtonRunnable.run();
				}
			} );
		}

		// The negative button is always present and dismisses the dialog even when its runnable is
		// null.
		alert.setNegativeButton( negativeButtonTextId, new OnClickListener(){
			@Override
			public void onClick( final DialogInterface dialog, final int which )
			{
				if( null != negativeButtonRunnable )
				{
					negativeButtonRunnable.run();
				}
			}
		} );

		// The neutral button only dismisses the dialog and runs no callback.
		if( 0 != neutralButtonTextId )
		{
			alert.setNeutralButton( neutralButtonTextId, new OnClickListener(){
				@Override
				public void onClick( final DialogInterface dialog, final int which )
				{
					dialog.dismiss();
				}
			} );
		}

		// Any Throwable from show yields null, so callers must allow for a null return.
		try
		{
			return alert.show();
		}
		catch( final Throwable error )
		{
			return null;
		}
	}

	//-------------------------------------------------------------------------
	public static final void showError( final Context context, final int titleId, final int messageId, final Runnable onClose, final String details, final Object... args )
	{
		// Shows a non-cancelable error dialog with a single OK button. A zero or unknown title or
		// message id falls back to generic error strings. When details is non-null, a long press
		// on the message appends the details below it.
		final Resources res = context.getResources();

		String title = null;
		if( 0 != titleId )
		{
			try
			{
				title = res.getString( titleId );
			}
			catch( final NotFoundException ignore )
			{
			}
		}
		if( null == title )
		{
			title = res.getString( R.string.str_error );
		}

		String message = null;
		try
		{
			if( 0 != messageId )
			{
				// The appended newline means a resolved message and its long-press details end up
				// separated by a blank line. The generic fallback text has no such newline.
				message = res.getString( messageId ) + '\n';
				if( null != args && args.length > 0 )
				{
					// Only NotFoundException is caught here, so a format error still propagates.
					// For example, text "Code %s" with args (404) becomes "Code 404" plus the
					// newline.
					message = String.format( message, args );
				}
			}
		}
		catch( final NotFoundException ignore )
		{
		}
		if( null == message )
		{
			message = res.getString( R.string.str_error_while_performing_operation );
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );
		builder.setTitle( title );
		builder.setMessage( message );
		// A null listener still dismisses the dialog on OK, which fires the dismiss listener
		// attached below.
		builder.setPositiveButton(R.string.str_ok, null );

		// The dialog is created explicitly so the same instance can take a dismiss listener and be
		// searched for its message view after show.
		final AlertDialog dialog = builder.create();
		try
		{
			dialog.show();
		}
		catch( final Throwable ignore )
		{
		}

		// The dismiss listener is attached after show and runs onClose once the user presses OK.
		if( null != onClose )
		{
			dialog.setOnDismissListener( new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss( final DialogInterface dialog )
				{
					onClose.run();
				}
			} );
		}

		if( null != details )
		{
			// The message view is looked up only after show, when the dialog's content has been
			// built. If it is not found, the details are never offered.
			final TextView messageView = (TextView)dialog.findViewById( android.R.id.message );
			if( null != messageView )
			{
				final String msg = message;
				// Only the long press does anything. It replaces the text with the message plus
				// the details, then removes the touch listener, so the details are added once and
				// later touches reach the view normally.
				final GestureDetector detector = new GestureDetector( new GestureDetector.OnGestureListener(){
					@Override
					public boolean onDown( final MotionEvent event )
					{
						return false;
					}
					@Override
					public boolean onFling( final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY )
					{
						return false;
					}
					@Override
					public void onLongPress( final MotionEvent event )
					{
						messageView.setText( msg + '\n' + details );
						messageView.setOnTouchListener( null );
					}
					@Override
					public boolean onScroll( final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY )
					{
						return false;
					}
					@Override
					public void onShowPress( final MotionEvent event )
					{
					}
					@Override
					public boolean onSingleTapUp( final MotionEvent event )
					{
						return false;
					}
				} );
				// Every touch is fed to the detector and reported as handled, so the view's own
				// touch handling is bypassed until the long press.
				messageView.setOnTouchListener( new View.OnTouchListener(){
					@Override
					public boolean onTouch( final View view, final MotionEvent event )
					{
						detector.onTouchEvent( event );
						return true;
					}
				} );
			}
		}
	}

	//-------------------------------------------------------------------------
	public static final void showError( final Context context, final Throwable error )
	{
		// Shows the error with no retry or close callbacks and the generic default text.
		showError( context, error, null, null, 0 );
	}

	//-------------------------------------------------------------------------
	public static final void showError( final Context context, final Throwable error, final Runnable trustHostCert, final Runnable dialogClose, final int defaultErrorTextId )
	{
		// Picks the dialog in this order: a string resource named after the error code; the
		// certificate dialog for an SSLException whose direct cause is a CertificateException; a
		// server-unreachable message for IOException or HTTPException; then defaultErrorTextId, or
		// a generic message when that is 0.
		do
		{
			Object errorCode = null;
			int messageId = 0;
			boolean formatMessage = true;

			try
			{
				final Class<?> clazz = error.getClass();
				// Any exception type with a public no-argument getCode method takes part. If that
				// method or the matching R.string field is missing, including when error is null,
				// the exception is swallowed and messageId stays 0.
				errorCode = clazz.getMethod( "getCode" ).invoke( error );

				String messageName = null;
				if( errorCode instanceof Integer )
				{
					final int code = (Integer)errorCode;
					// A minus sign cannot appear in a field name, so -5 maps to str_error_minus5
					// while 404 maps to str_error_404.
					if( code < 0 )
					{
						messageName = "str_error_minus" + Math.abs( code );
					}
					else
					{
						messageName = "str_error_" + code;
						// For code 1080 the message is shown without format arguments and without
						// long-press details.
						if( 1080 == code )
						{
							formatMessage = false;
						}
					}
				}
				else
				{
					// Non-integer codes use their string form, so a code AUTH maps to
					// str_error_AUTH.
					messageName = "str_error_" + errorCode;
				}
				messageId = R.string.class.getField( messageName ).getInt( null );
			}
			catch( final Throwable ignore )
			{
			}

			if( 0 == messageId )
			{
				//check SSL certificate error
				CertificateException certException = null;
				if( error instanceof SSLException )
				{
					// Only the immediate cause is checked; a CertificateException nested deeper is
					// not detected here.
					final Throwable innerError = error.getCause();
					if( null != innerError && innerError instanceof CertificateException )
					{
						certException = (CertificateException)innerError;
					}
				}
				if( null != certException ) //SSL certificate error
				{
					showSSLCertificateError( context, certException, trustHostCert, dialogClose );
					// The certificate dialog takes the place of the error dialog entirely.
					return;
				}

				//check connection error
				final boolean httpIOException = error instanceof IOException || error instanceof HTTPException;
				if( httpIOException )
				{
					messageId = R.string.str_error_server_unreachable;
				}
				else
				{
					messageId = 0 == defaultErrorTextId ? R.string.str_error_while_performing_operation : defaultErrorTextId;
				}
			}

			if( formatMessage )
			{
				// The code is passed as the single format argument, and the exception's toString
				// becomes the long-press details.
				showError( context, R.string.str_error, messageId, dialogClose, null != error ? error.toString() : null, errorCode );
			}
			else
			{
				showError( context, R.string.str_error, messageId, dialogClose, null );
			}
		}
		while( false );
	}

	//-------------------------------------------------------------------------
	public static final void showSSLCertificateError( final Context context, final CertificateException certException, final Runnable trustHostCert, final Runnable dialogClose )
	{
		//extract certificate
		Certificate cert = null;
		// Walks the cause chain, starting with the exception itself, to the first
		// CertPathValidatorException and takes the first certificate in its path. The search stops
		// there even when the path is empty, leaving cert null.
		Throwable error = certException;

		while( error != null )
		{
			if( error instanceof CertPathValidatorException )
			{
				final CertPathValidatorException cpve = (CertPathValidatorException)error;
				final CertPath certPath = cpve.getCertPath();
				if( null != certPath )
				{
					final List< ? extends Certificate> certs = certPath.getCertificates();
					if( null != certs && certs.size() > 0 )
					{
						cert = certs.get( 0 );
					}
				}
				break;
			}
			error = error.getCause();
		}

		// Effectively final copy for the Continue listener. It may be null and is then passed to
		// trustHostCertificate as is.
		final Certificate shownCert = cert;
		final Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );

		final Resources res = context.getResources();
		builder.setTitle( res.getString( R.string.str_securitywarning ) );
		String commonName = null;
		if( cert != null )
		{
			if( cert instanceof X509Certificate )
			{
				final X509Certificate x509 = (X509Certificate)cert;
				// Extracts the CN value from the subject name. For "CN=server1, O=Org", the text
				// after CN= is cut at the first comma, semicolon or whitespace, giving server1.
				final Principal subjectDN = x509.getSubjectDN();
				if( null != subjectDN )
				{
					commonName = subjectDN.getName();
					int nFrom = commonName.indexOf( "CN=" );
					if( nFrom < 0 )
					{
						// Falls back to a case-insensitive search, so a lower-case cn= is found as
						// well.
						nFrom = commonName.toUpperCase().indexOf( "CN=" );
					}
					if( nFrom >= 0 )
					{
						commonName = commonName.substring( nFrom + 3 );
						final StringTokenizer tokens = new StringTokenizer( commonName, ",; \t\r\n" );
						commonName = tokens.nextToken().trim();
					}
				}
			}
		}
		// A missing certificate, a non-X.509 certificate and a subject without a CN all show the
		// unknown text.
		if( null == commonName )
		{
			commonName = res.getString( R.string.str_unknown );
		}

		// validCertificateOnly is read from the private preferences named after the package and
		// defaults to false.
		final SharedPreferences prefs = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
		final boolean bValidCertOnly = prefs.getBoolean( "validCertificateOnly", false );
		// The message and the Continue button are set only when invalid certificates may be
		// accepted. Otherwise the dialog has just the title and Cancel.
		if( false == bValidCertOnly )
		{
			builder.setMessage( String.format( res.getString( R.string.str_servercertificateproblem ), commonName ) );

			builder.setPositiveButton( R.string.str_continue, new OnClickListener(){
				@Override
				public void onClick( final DialogInterface dialog, final int which )
				{
					// If trusting the certificate or running trustHostCert throws, the error is
					// logged, dialogClose runs, and a generic error dialog follows.
					try
					{
						( (MobileApp)context.getApplicationContext() ).getMeetingController().trustHostCertificate( shownCert );

						if( null != trustHostCert )
						{
							trustHostCert.run();
						}
					}
					catch( final Throwable error )
					{
						Log.e( "ErrorHelper", "Error while trusting server certificate", error );
						if( null != dialogClose )
						{
							dialogClose.run();
						}
						showError( context, error );
					}
				}
			} );
		}

		// Cancel only runs dialogClose; nothing is trusted.
		builder.setNegativeButton( R.string.str_cancel, new OnClickListener(){
			@Override
			public void onClick( final DialogInterface dialog, final int which )
			{
				if( null != dialogClose )
				{
					dialogClose.run();
				}
			}
		} );

		try
		{
			builder.show();
		}
		catch( final Throwable ignore )
		{
		}
	}

	//-------------------------------------------------------------------------
	public static final void showProxyAuthenticationError(final Context context, final HTTPProxyAuthenticationException error, final Runnable trustHostCert, final Runnable dialogClose)
	{
		// Asks for a proxy user name and password. Unlike the other dialogs this one is
		// cancelable, and the Cancel button calls cancel(), so both a back press and Cancel reach
		// the cancel listener and run dialogClose.
		final Builder builder = new AlertDialog.Builder( context );

		builder.setTitle(R.string.str_ProxyAuthentication);
		builder.setMessage(R.string.str_ProxyAuthenticationCredentials);
		
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel( final DialogInterface dialog )
			{
				if( null != dialogClose )
				{
					dialogClose.run();
				}
			}
		});
		
		final LinearLayout input = new LinearLayout(context);
		input.setOrientation(LinearLayout.VERTICAL);

		final EditText usrTxt = new EditText(context);
		usrTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		usrTxt.setHint(R.string.str_username);
		input.addView(usrTxt); // Notice this is an add method

		final EditText pwdTxt = new EditText(context);
		pwdTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdTxt.setHint(R.string.str_password);
		input.addView(pwdTxt); // Another add method

		builder.setView(input); // Again this is a set method, not add
		
		// Registers the typed credentials for the authentication scheme carried by the exception,
		// then runs trustHostCert so the caller can carry on.
		builder.setPositiveButton(R.string.str_continue, new OnClickListener(){
			@Override
			public void onClick( final DialogInterface dialog, final int which )
			{
				( (MobileApp)context.getApplicationContext() ).getMeetingController().addProxyAuthenticator(error.getProxyAuthenticateScheme(), usrTxt.getText().toString(), pwdTxt.getText().toString(), true);
				if( null != trustHostCert )
				{
					trustHostCert.run();
				}
			}
		});
		
		builder.setNegativeButton(R.string.str_cancel, new OnClickListener(){
			@Override
			public void onClick( final DialogInterface dialog, final int which )
			{
				dialog.cancel();
			}
		});
		
		final AlertDialog alertDialog = builder.create();
		
		// Requests the soft keyboard once the dialog is on screen, using the input layout as the
		// target view.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	        @Override
	        public void onShow(DialogInterface dialog) {
	            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	        }
	    });
		
		alertDialog.show();

		
		// Dialog buttons exist only after show, so Continue is fetched and disabled here. The text
		// watchers below enable it only while both fields are non-empty.
		final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setEnabled(false);

		usrTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged( final Editable s )
			{
				// Checks the other field too: typing a user name while the password is empty keeps
				// Continue disabled.
				if( s.length() > 0 )
				{
					button.setEnabled( pwdTxt.getText().length() > 0 );
				}
				else
				{
					usrTxt.setHint( R.string.str_username );
					button.setEnabled( false );
				}
			}

			@Override
			public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after )
			{
			}

			@Override
			public void onTextChanged( final CharSequence s, final int start, final int before, final int count )
			{
			}
		});

		pwdTxt.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged( final Editable s )
			{
				if( s.length() > 0 )
				{
					button.setEnabled( usrTxt.getText().length() > 0 );
				}
				else
				{
					pwdTxt.setHint( R.string.str_password );
					button.setEnabled( false );
				}
			}

			@Override
			public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after )
			{
			}

			@Override
			public void onTextChanged( final CharSequence s, final int start, final int before, final int count )
			{
			}
		});
}

	//-------------------------------------------------------------------------
	//no instances
	private ErrorHelper()
	{
	}
}
//--------------------------------------------------------------------------------------------------------------------------------

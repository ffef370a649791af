package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.ConnectionInfoView;
import com.calmelio.ctm.android.client.views.WelcomeScreenView;
import com.calmelio.ctm.android.client.views.WelcomeView;
import com.calmelio.ctm.android.http.HTTPException;
import com.calmelio.ctm.android.http.HTTPProxyAuthenticationException;
import com.calmelio.ctm.android.meeting.Helper;
import com.calmelio.ctm.android.meeting.IFile;
import com.calmelio.ctm.android.meeting.IServerVersion;
import com.calmelio.ctm.android.meeting.IUser;
import com.calmelio.ctm.android.meeting.MeetingException;
import com.calmelio.ctm.android.meeting.events.ConnectionEventListener;
import com.calmelio.ctm.encryption.BlowfishImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Controls the behavior of the views that are presented when the application starts.
 */
public class WelcomeScreenViewController extends AbstractViewController<WelcomeScreenView> implements WelcomeView.Listener, ConnectionInfoView.Listener, ConnectionEventListener {

	WelcomeView welcomeView;
	ConnectionInfoView connectionInfoView;
	protected String deploymentName;
	private String url;
	private String userName;
	private String password;
	SharedPreferences settings;
	String meetingID;
	String displayName;
	private boolean isConnectionInfoView;
	protected boolean isHandlingURL;

	/**
	 * Splash image file name used on phones by {@link #updateSplashScreenImage(String)}.
	 */
	static final String SPLASH_IMAGE = "splash_720x1280.png";

	/**
	 * Landscape tablet splash image file name used by {@link #updateSplashScreenImage(String)}.
	 */
	static final String HD_TABLET_SPLASH_IMAGE = "splash_1280x800.png";

	/**
	 * Portrait tablet splash image file name used by {@link #updateSplashScreenImage(String)}.
	 */
	static final String PORTRAIT_HD_TABLET_SPLASH_IMAGE = "splash_800x1280.png";

	/**
	 * Constructor.
	 * 
	 * @param activity the associated activity
	 */
	public WelcomeScreenViewController(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreateView(WelcomeScreenView view) {
		super.onCreateView(view);
		settings = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		meetingController.addConnectionEventListener(this);
	}

	/**
	 * Initializes the welcome view, restores the last meeting ID (unless an external URL is handled)
	 * and adds the view to the view flipper.
	 */
	public void addWelcomeView(WelcomeView welcomeView) {
		this.welcomeView = welcomeView;
		this.welcomeView.init();
		this.welcomeView.setListener(this);
		if (!isHandlingURL) {
			this.welcomeView.updateMeetingID(settings.getString("meetingID", ""));
		}
		this.view.addViewToViewFlipper(this.welcomeView);
	}

	/**
	 * @param connectionInfoView the connection details view
	 */
	public void addConnectionInfoView(ConnectionInfoView connectionInfoView) {
		this.connectionInfoView = connectionInfoView;
		this.connectionInfoView.init();
		this.connectionInfoView.setListener(this);
		if (settings == null) {
			settings = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		}
		if (settings.getBoolean("disableAuthentication", false)) {
			this.connectionInfoView.hideCredentials();
		}
		if (settings.getBoolean("hideInfoButton", false)) {
			this.connectionInfoView.hideInfoButton();
		}
		this.view.addViewToViewFlipper(this.connectionInfoView);
		initialize(false);
	}

	@Override
	public void onRestart() {
		// An activity launched to handle an external URL is single-use; when it comes back to the
		// foreground it is closed instead of being reinitialized.
		if (isHandlingURL) {
			finish();
		} else {
			if (welcomeView != null) {
				welcomeView.resetConnectButtons();
			}
			initialize(true);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes other than OK and CANCELED carry an error; for those two the welcome
		// screen stays as it is.
		if (Activity.RESULT_OK == resultCode || Activity.RESULT_CANCELED == resultCode) {
			return;
		}
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Throwable error = (Throwable) extras.getSerializable("Error");
				if (error != null) {
					// Network and HTTP failures, and meeting error code 1080, send the user back
					// to the connection info view so the server settings can be corrected.
					if (error instanceof IOException || (error instanceof HTTPException)) {
						swapViews();
					} else if (error instanceof MeetingException) {
						int errorCode = ((MeetingException) error).getCode();
						if (1080 == errorCode) {
							swapViews();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles external calls to launch the application, (e.g. http://host.example/webApp?ID=123).
	 * 
	 * @param dataString URL string obtained by the application from an external source
	 */
	public void handleURL(final String dataString) {
		url = dataString;
		isHandlingURL = true;
	}

	/**
	 * Attempts to start a call to the given meeting reference.
	 * 
	 * @param meetingID reference to a meeting - conference name or conference identifier
	 */
	@Override
	public void onConnectClicked(String meetingID) {
		if (meetingID != null && meetingID.length() > 0) {
			startConnectingActivity(meetingID);
		} else {
			ErrorHelper.showError(activity, R.string.str_error, R.string.str_no_meeting_id, new Runnable() {
				@Override
				public void run() {
					if (welcomeView != null) {
						welcomeView.requestFocusForMeetingID();
					}
				}
			}, null);
		}
	}

	@Override
	public void onVirtualRoomClicked() {
		startConnectingActivity(null);
	}

	/**
	 * Swaps back to the previous view if a server address has already been saved.
	 */
	@Override
	public boolean onCancelClicked() {
		String savedURL = settings.getString("webappURL", "");
		if (!savedURL.isEmpty()) {
			swapViews();
			return true;
		}
		return false;
	}

	/**
	 * Stores user preferences, logs in or out depending on the deployment and credentials,
	 * and swaps the input view.
	 * 
	 * @param serverAddressInput address string as entered by the user
	 * @param loginname string the user entered
	 * @param pwd string the user entered
	 */
	@Override
	public void onDoneClicked(String serverAddressInput, final String loginname, final String pwd) {
		final String serverAddress;
		if (serverAddressInput != null) {
			serverAddress = serverAddressInput.replace(" ", "");
		} else {
			serverAddress = null;
		}
		if (serverAddress != null && serverAddress.length() > 0) {
			// Compares against the saved address so the web-app URL and the splash image are only
			// refreshed when the user actually entered a different server.
			final boolean isNewUrl = !serverAddress.equals(settings.getString("webappURL", ""));
			if (isNewUrl) {
				meetingController.setWebAppURL(serverAddress);
			}
			SharedPreferences.Editor editor = settings.edit();
			this.url = serverAddress;
			editor.putString("webappURL", serverAddress);
			userName = loginname;
			editor.putString("username", loginname);
			password = pwd;
			// An empty password is stored as an empty string rather than encrypted, which lets
			// initialize() skip decryption when the stored value has length zero.
			if (password.length() > 0) {
				// The login name is passed as the key, so the stored password can only be
				// decrypted with the same user name; initialize() reads both back in that pairing.
				editor.putString("password", BlowfishImpl.encrypt(loginname, password));
			} else {
				editor.putString("password", "");
			}
			editor.commit();

			welcomeView.enableVirtualRoomButton(false);
			welcomeView.enableConnectButton(!url.isEmpty());

			final Runnable onSuccess = new Runnable() {
				@Override
				public void run() {
					swapViews();
					if (isNewUrl) {
						updateSplashScreenImage(serverAddress);
					}
				}
			};
			// The deployment name is only known after the server version arrives, so the login or
			// logout decision waits for that task.
			getServerVersion(new Runnable() {
				@Override
				public void run() {
					// On an "XTD" deployment no login is attempted; any existing session is ended
					// and the views are swapped directly.
					if (deploymentName.equals("XTD")) {
						ensureLogout();
					} else {
						if (!loginname.isEmpty()) {
							welcomeView.hideVirtualRoomButton(false);
							// Returns here because processLogin runs onSuccess itself once the
							// login completes; falling through would swap the views twice.
							processLogin(loginname, pwd, onSuccess, null, true);
							return;
						} else {
							welcomeView.hideVirtualRoomButton(true);
							ensureLogout();
						}
					}
					onSuccess.run();
				}
			}, null);
		} else {
			ErrorHelper.showError(activity, R.string.str_error_invalid_address_title, R.string.str_error_invalid_address_message, null, null);
		}
	}

	/**
	 * Opens the information page of the app.
	 */
	@Override
	public void onInfoClicked() {
		try {
			Uri uri = Uri.parse(activity.getString(R.string.info_url));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (Throwable e) {
			ErrorHelper.showError(activity, e);
		}
	}

	/**
	 * Finishes this activity.
	 */
	void finish() {
		if (isHandlingURL) {
			// Handling an external URL may have pointed the meeting controller at another server,
			// so the saved address is restored before finishing.
			meetingController.setWebAppURL(settings.getString("webappURL", ""));
		}
		activity.finish();
	}

	/**
	 * Gets the server version.
	 */
	void getServerVersion(final Runnable onSuccess, final Runnable onFailure) {
		new AsyncTaskHelper.ManagedTask<Void, Void, IServerVersion>(this) {

			Throwable error;

			@Override
			protected IServerVersion doTaskInBackground(Void... params) {
				try {
					return meetingController.getServerVersion();
				} catch (Throwable t) {
					error = t;
					return null;
				}
			}

			@Override
			protected void onResult(IServerVersion serverVersion) {
				// onResult runs after doTaskInBackground, and error is set only when the
				// background call throws, so a null error means serverVersion holds the result.
				if (error == null) {
					deploymentName = serverVersion.getDeploymentName();
					welcomeView.setDeploymentName(deploymentName);
					// Server details reached through an external URL are not persisted, so the
					// user's saved deployment stays unchanged.
					if (!isHandlingURL) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("deploymentName", deploymentName);
						editor.commit();
					}
					if (onSuccess != null) {
						onSuccess.run();
					}
				} else {
					// The retry reissues the same request with the original callbacks, so a
					// certificate or proxy dialog can repeat the whole operation.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							getServerVersion(onSuccess, onFailure);
						}
					};
					Log.e("WelcomeScreenViewController", "Error while retrieving server version", error);
					onAsyncTaskFailed(error, runnable, onFailure, true);
				}
			}
		}.execute();
	}

	/**
	 * Process the URL request
	 * 
	 * @param serverAddress - server address
	 * @param login - user login
	 * @param pwd - password
	 * @param matchingUrls - when urls are equal
	 * @param validateCertificate - whether the server version must be retrieved before logging in
	 */
	void processExternalURLRequest(final String serverAddress, final String login, final String pwd, boolean matchingUrls, final boolean validateCertificate) {
		Runnable onFailure = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		final Runnable onStartConnectingActivity = new Runnable() {
			@Override
			public void run() {
				startConnectingActivity(meetingID);
				// The splash image is refreshed only when the external URL matches the saved
				// server, which is the server the cached image belongs to.
				if (matchingUrls) {
					updateSplashScreenImage(serverAddress);
				}
			}
		};

		final Runnable loginThenConnect = new Runnable() {
			@Override
			public void run() {
				// Connects without logging in when the deployment is "XTD" or no login name is
				// saved.
				if (deploymentName.equals("XTD") || login.isEmpty()) {
					onStartConnectingActivity.run();
				} else {
					processLogin(login, pwd, onStartConnectingActivity, onFailure, true);
				}
			}
		};
		if (matchingUrls) {
			if (validateCertificate) {
				getServerVersion(loginThenConnect, onFailure);
			} else {
				loginThenConnect.run();
			}
		} else {
			// A different server is used for this launch only: the saved credentials belong to the
			// other server, so the connection is made without logging in.
			meetingController.setWebAppURL(url);
			getServerVersion(onStartConnectingActivity, onFailure);
		}
	}

	/**
	 * Performs the login operation.
	 * 
	 * @param login - user login
	 * @param pwd - password
	 * @param onSuccess - callback for successful completion
	 * @param onFailure - callback for failure
	 * @param showError - show an error message if the operation fails
	 */
	void processLogin(final String login, final String pwd, final Runnable onSuccess, final Runnable onFailure, final boolean showError) {
		// When an external URL is handled, displayName may already hold the NICKNAME parameter and
		// must survive the login; otherwise it is cleared so the server's display name is used.
		if (!isHandlingURL) {
			displayName = null;
		}
		new AsyncTaskHelper.ManagedTask<Void, Void, IUser>(this) {

			Throwable error;

			@Override
			protected IUser doTaskInBackground(Void... params) {
				try {
					return meetingController.loginUser(login, pwd);
				} catch (Throwable t) {
					error = t;
					return null;
				}
			}

			@Override
			protected void onResult(IUser result) {
				if (error == null) {
					welcomeView.enableVirtualRoomButton(true);
					// A display name that is already set, such as a URL nickname, takes precedence
					// over the one returned by the server.
					if (displayName == null || displayName.isEmpty()) {
						displayName = result.getDisplayName();
					}
					if (onSuccess != null) {
						onSuccess.run();
					}
				} else {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							processLogin(login, pwd, onSuccess, onFailure, showError);
						}
					};
					Log.e("WelcomeScreenViewController", "Error while logging user", error);
					onAsyncTaskFailed(error, runnable, onFailure, showError);
				}
			}
		}.execute();
	}

	/*
	 * Handles the failure of the asynchronous task.
	 * 
	 * @param error - exception
	 * @param onRetry - callback for retry
	 * @param onFailure - callback for failure
	 * @param showError - show an error message if the operation fails
	 */
	/* package */void onAsyncTaskFailed(Throwable error, Runnable onRetry, Runnable onFailure, boolean showError) {
		CertificateException certEx = null;
		// A certificate problem arrives as an SSLException whose cause is a CertificateException;
		// that case always gets its own dialog with a retry, even when showError is false.
		if (error instanceof SSLException) {
			Throwable cause = error.getCause();
			if (cause != null && cause instanceof CertificateException) {
				certEx = (CertificateException) cause;
			}
		}
		if (certEx != null) {
			ErrorHelper.showSSLCertificateError(activity, certEx, onRetry, onFailure);
		} else if (showError) {
			if (error instanceof HTTPProxyAuthenticationException) {
				ErrorHelper.showProxyAuthenticationError(activity, (HTTPProxyAuthenticationException) error, onRetry, onFailure);
			} else {
				// Generic errors offer no retry; only onFailure runs after the message is
				// dismissed.
				ErrorHelper.showError(activity, error, null, onFailure, 0);
			}
		} else if (onFailure != null) {
			onFailure.run();
		}
	}

	/* package */void startConnectingActivity(String meetingID) {
		Intent intent = CompatibilityHelper.createConnectingActivityIntent(activity);

		boolean useDialNumber = meetingID != null && meetingID.length() > 0;
		if (useDialNumber) {
			intent.putExtra(ConnectingViewController.EXTRA_DIAL_NUMBER, meetingID);
		}

		// Name priority is the saved participant name, then the display name from login or the
		// URL, then the default string resource.
		String participantName = settings.getString("participantName", "");
		if (participantName.isEmpty()) {
			if (displayName != null && !displayName.isEmpty()) {
				participantName = displayName;
			} else {
				participantName = activity.getString(R.string.str_SCOPIAmobileuser);
			}
		}
		intent.putExtra(ConnectingViewController.EXTRA_PARTICIPANT_NAME, participantName);
		intent.putExtra(ConnectingViewController.EXTRA_DEPLOYMENT_NAME, deploymentName);

		// The last meeting ID is remembered only for IDs the user typed, never for IDs taken from
		// an external URL.
		if (!isHandlingURL && useDialNumber) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("meetingID", meetingID);
			editor.commit();
		}

		activity.startActivityForResult(intent, 0);
	}

	/*
	 * Swaps the welcome screen and the connection info view.
	 */
	/* package */void swapViews() {
		view.swapViews();
		// Tracks which of the two views is visible so initialize() knows whether a swap is needed
		// to show the connection info view.
		isConnectionInfoView = !isConnectionInfoView;
	}

	/*
	 * Ensures that the user is logged out.
	 */
	protected void ensureLogout() {
		meetingController.logoutUser();
		displayName = null;
	}

	/*
	 * Loads the base URL and the user credentials from internal preferences (if they were previously stored).<br/>
	 * The {@link #welcomeView} handling differs depending on whether an external URL is being handled.
	 * 
	 * @param onRestart whether this is called when the activity restarts
	 */
	private void initialize(boolean onRestart) {
		final String serverAddress = settings.getString("webappURL", "");
		final String login = settings.getString("username", "");
		String encPwd = settings.getString("password", "");
		final String pwd;
		if (encPwd.length() > 0) {
			pwd = BlowfishImpl.decrypt(login, encPwd);
		} else {
			pwd = "";
		}
		this.deploymentName = settings.getString("deploymentName", "");
		this.welcomeView.setDeploymentName(this.deploymentName);

		if (isHandlingURL) {
			welcomeView.hideVirtualRoomButton(true);
			// "scopia" is the web app name used when none has been saved.
			final String webAppName = settings.getString("webApp", "scopia");
			try {
				// Parameter names are matched without regard to case; if a name repeats, the last
				// occurrence wins. A link without "://" (host[:port]/path?query) is read as a network
				// path, so that a port is not taken for a scheme.
				List<NameValuePair> queryParameters = URLEncodedUtils.parse(new URI(this.url.contains("://") ? this.url : "//" + this.url), "UTF-8");
				for (NameValuePair param : queryParameters) {
					if (param.getName().equalsIgnoreCase("ID")) {
						this.meetingID = param.getValue();
					} else if (param.getName().equalsIgnoreCase("NICKNAME")) {
						this.displayName = param.getValue();
					}
				}

				// Without an ID parameter there is nothing to join, so the activity finishes after
				// the error is acknowledged.
				if (meetingID == null) {
					final String errorMessage = "Meeting ID is not specified";
					Log.e("WelcomeScreenViewController", "No meeting ID while lauching application from external URL");
					ErrorHelper.showError(activity, R.string.str_error, R.string.str_error_while_performing_operation, new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, errorMessage);
					return;
				}
				welcomeView.updateMeetingID(meetingID);
				// this.url is replaced by the web-app URL built from the external link, and that
				// value is then compared with the saved address.
				this.url = Helper.buildWebAppURL(this.url, webAppName, false);
			} catch (URISyntaxException e) {
				Log.e("WelcomeScreenViewController", "Parsing error while lauching application from external URL", e);
				ErrorHelper.showError(activity, e, null, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, R.string.str_error_while_performing_operation);
				return;
			}

			proceedWithExtenalURLRequest(this.url, serverAddress, login, pwd, webAppName);

		} else {
			// this.url starts as null, so the first call always counts as a change and pushes the
			// saved address to the views and the controller.
			boolean isServerAddressChanged = !serverAddress.equals(this.url);
			if (isServerAddressChanged) {
				this.url = serverAddress;
				connectionInfoView.updateServerAddress(this.url);
				meetingController.setWebAppURL(this.url);
				displayName = null;
			}

			boolean isCredentialsChanged = !login.equals(userName) || !pwd.equals(password);
			if (isCredentialsChanged) {
				userName = login;
				connectionInfoView.updateLoginName(userName);

				password = pwd;
				connectionInfoView.updatePassword(password);
				displayName = null;
			}

			if (serverAddress.length() > 0) {
				// Credentials changed on the same server require the old session to be ended; if
				// the server changed, the session belonged to another server.
				if (isCredentialsChanged && !isServerAddressChanged) {
					ensureLogout();
				}
				String urlToLowerCase = serverAddress.toLowerCase(Locale.US);

				// The connection counts as HTTPS if the address says so explicitly, or if it has
				// no scheme and the preferHTTPS setting is on.
				boolean isHTTPS = urlToLowerCase.startsWith("https") || (!urlToLowerCase.startsWith("http") && settings.getBoolean("preferHTTPS", false));

				final Runnable onFailure = new Runnable() {
					@Override
					public void run() {
						swapViews();
					}
				};
				final Runnable onSuccess = new Runnable() {
					@Override
					public void run() {
						if (isServerAddressChanged) {
							updateSplashScreenImage(serverAddress);
						}
					}
				};

				final Runnable loginAndSwap = new Runnable() {
					@Override
					public void run() {
						if (deploymentName.equals("XTD")) {
							ensureLogout();
						} else {
							if (login.isEmpty()) {
								welcomeView.hideVirtualRoomButton(true);
							} else {
								welcomeView.hideVirtualRoomButton(false);
								// On restart, login is repeated only if the server or credentials
								// changed; errors are shown only on restart, so a failure at first
								// start silently swaps to the info view.
								if (isServerAddressChanged || isCredentialsChanged || !onRestart) {
									processLogin(login, pwd, onSuccess, onFailure, onRestart);
									return;
								}
							}
						}
						onSuccess.run();
					}
				};

				// The server version is fetched before login whenever HTTPS is used, so
				// certificate problems appear early, or on restart when settings changed;
				// otherwise the saved deployment name is used.
				if (isHTTPS || onRestart && (isServerAddressChanged || isCredentialsChanged)) {
					getServerVersion(loginAndSwap, onFailure);
				} else {
					loginAndSwap.run();
				}
			} else {
				// With no saved server there is nothing to connect to, so the connection info view
				// is shown.
				if (!isConnectionInfoView) {
					swapViews();
				}
			}
		}
	}

	/*
	 * Compares the external URL with the saved one in the background and continues processing the request.
	 */
	private void proceedWithExtenalURLRequest(final String serverAddress, final String savedURL, final String login, final String pwd, final String webAppName) {
		String urlToLowerCase = serverAddress.toLowerCase(Locale.US);
		final boolean preferHTTPS = settings.getBoolean("preferHTTPS", false);
		boolean validateCertificate = urlToLowerCase.startsWith("https") || preferHTTPS && !urlToLowerCase.startsWith("http");
		// Without a saved URL the addresses cannot match, so the background comparison is skipped.
		if (savedURL.length() > 0) {
			new AsyncTaskHelper.ManagedTask<Void, Void, Boolean>(this) {
				@Override
				protected Boolean doTaskInBackground(Void... params) {
					try {
						URL externalUrl = new URL(Helper.buildWebAppURL(serverAddress, webAppName, preferHTTPS));
						URL mobileAppUrl = new URL(Helper.buildWebAppURL(savedURL, webAppName, preferHTTPS));
						// URL.sameFile compares the URLs while ignoring the fragment; any
						// exception while building them counts as a mismatch.
						return Boolean.valueOf(externalUrl.sameFile(mobileAppUrl));
					} catch (Throwable t) {
						return Boolean.FALSE;
					}
				}

				@Override
				protected void onResult(Boolean result) {
					processExternalURLRequest(savedURL, login, pwd, result.booleanValue(), validateCertificate);
				}
			}.execute();
		} else {
			processExternalURLRequest(savedURL, login, pwd, false, validateCertificate);
		}
	}

	/**
	 * Downloads and updates a cached version of the splash screen image according to the user's device type (tablet or not).
	 * 
	 * @param baseWebappURL base URL for the web application
	 */
	protected void updateSplashScreenImage(String baseWebappURL) {
		boolean isTablet = MobileApp.isRunningOnTablet();
		if (isTablet) {
			// Tablets cache both orientations, so each of the two images is downloaded separately.
			updateSplashScreenImage(baseWebappURL, HD_TABLET_SPLASH_IMAGE);
			updateSplashScreenImage(baseWebappURL, PORTRAIT_HD_TABLET_SPLASH_IMAGE);
		} else {
			updateSplashScreenImage(baseWebappURL, SPLASH_IMAGE);
		}
	}

	private void updateSplashScreenImage(final String baseWebappURL, final String splashFileName) {
		String lastModifiedKey = "lastModifiedOf:" + splashFileName;
		final String cachedLastModified = settings.getString(lastModifiedKey, "");

		new AsyncTaskHelper.LowPriorityManagedTask<String, Void, String>(this) {
			Throwable error;

			@Override
			protected String doTaskInBackground(String... params) {
				FileOutputStream fos = null;
				try {
					IFile file;
					try {
						// The cached Last-Modified value is passed along; a null result means the
						// cached image is still current and its timestamp is kept.
						file = meetingController.downloadFile(params[0], cachedLastModified);
						if (file == null) {
							return cachedLastModified;
						}
						fos = activity.openFileOutput(splashFileName, Context.MODE_PRIVATE);
						fos.write(file.getByteArray());
						// The returned Last-Modified value is saved in onResult and sent with the
						// next download request.
						return file.getLastModified();
					} catch (Throwable t) {
						error = t;
					}
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
				return null;
			}

			@Override
			protected void onResult(String result) {
				SharedPreferences.Editor editor = settings.edit();
				if (error == null) {
					editor.putString("cachedSplashURL", Helper.buildWebAppURL(baseWebappURL, settings.getString("webApp", "scopia"), settings.getBoolean("preferHTTPS", false)));
					editor.putString("lastModifiedOf:" + splashFileName, result);
				} else {
					// After any failure the cache entries and the file are removed, so a partly
					// written image is never used later.
					editor.remove("cachedSplashURL");
					editor.remove("lastModifiedOf:" + splashFileName);
					final File imageFile = activity.getFileStreamPath(splashFileName);
					if (imageFile.exists()) {
						imageFile.delete();
					}
					if (error instanceof HTTPException) {
						// A 404 only means the server has no branding image; the cache is still
						// cleared but nothing is logged.
						if (404 == ((HTTPException) error).getCode()) {
							/* splash screen image isn't present on the server - ignore this error and don't pollute logs */
							error = null;
						}
					}
					if (error != null) {
						Log.e("WelcomeScreenController", "Error while downloading splash screen image", error);
					}
				}
				editor.commit();
			}
		}.execute("branding/img/" + splashFileName);
	}

	/*
	 * Shows an alert when the connection was lost with call error code 8.
	 * 
	 * @param callError - call error
	 */
	@Override
	public void onDisconnected(CallError callError) {
		// Only call error code 8 shows the alert; other disconnects are ignored here.
		if (callError != null && 8 == callError.getCode()) {
			ErrorHelper.showAlert(activity, 0, R.string.str_error_minus735, null, 0, null, R.string.str_ok);
		}
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onConnectionRetry(Integer attemptsNumber, Integer maxAttempts) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (meetingController != null) {
			meetingController.removeConnectionEventListener(this);
		}
	}
}

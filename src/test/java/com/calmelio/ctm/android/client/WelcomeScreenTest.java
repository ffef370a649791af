/*
 * Checks the welcome screen's server and sign-in flow against the test server. It covers the
 * address check, the splash image cached from the server, sign-in with the password kept
 * encrypted, untrusted certificates, proxy credentials, launch links, and how the deployment
 * decides the buttons. Helpers fill the server form, preset credentials, read the server's session
 * list and edit a Preferences entry, and many steps wait with waitUntil for the screen or server
 * to change.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.calmelio.ctm.encryption.BlowfishImpl;
import com.calmelio.ctm.stubs.server.StandInServer;

public class WelcomeScreenTest extends AppTest {

	private boolean says(int stringId) {
		// Compares with the app's own text for a string resource, so the check follows the
		// resources rather than fixed wording.
		return host.describe().contains(RuntimeEnvironment.getApplication().getString(stringId));
	}

	private void fillForm(String address, String login, String password) {
		host.type("serverAddressField", address);
		host.type("loginField", login);
		host.type("passwordField", password);
		host.tap("doneButton");
	}

	private void signInAs(String login, String password) {
		// Presets the login and its Blowfish-encrypted password as the app stores them, then
		// starts and waits until the server lists a session for that login.
		prefs().edit().putString("username", login).putString("password", BlowfishImpl.encrypt(login, password)).commit();
		startWithServer();
		waitUntil(() -> signedIn(server, login));
	}

	private static boolean signedIn(StandInServer server, String login) {
		// The tab before the login and the newline after it keep one login from matching inside a
		// longer one in the session list.
		return server.control("action=sessions").contains("\t" + login + "\n");
	}

	/** Types a new value into the Preferences entry with that title. */
	private void editPreference(String entry, String value) {
		host.tap(entry);
		host.type("edit", value);
		host.tap("OK");
	}

	@Test
	public void serverFormChecksTheServerVersion() {
		start();
		host.tap("doneButton");
		assertTrue(says(R.string.str_error_invalid_address_message));
		host.tap("OK");
		// Port 1 on the local host is expected to be unreachable, so the form must stay open after
		// the error.
		fillForm("127.0.0.1:1", "", "");
		waitUntil(() -> says(R.string.str_error_server_unreachable));
		host.tap("OK");
		assertTrue(isShown("doneButton"));
		fillForm(server.getAddress(), "", "");
		waitUntil(() -> isShown("connectButton"));
		// A server form without a login leaves the VR button hidden; deploymentName records the
		// deployment the server reported.
		assertFalse(isShown("connectVRButton"));
		assertEquals("STD", prefs().getString("deploymentName", null));
	}

	@Test
	public void serversSplashIsShownAtTheNextStartAndTheBundledOneWithoutIt() {
		start();
		fillForm(server.getAddress(), "", "");
		// The restart waits until cachedSplashURL is set, so the server's splash is already
		// cached.
		waitUntil(() -> prefs().contains("cachedSplashURL"));
		start();
		// The blue channel of the top-left pixel is compared with a tolerance of 16 to tell the
		// server's image from the bundled one.
		assertEquals(0xA0, Color.blue(colorAt("splashView", 0, 0)), 16); // stubs/splash.png: #1E5AA0
		// Deleting the cached file makes the next start fall back to the bundled splash even
		// though the preference is still set.
		RuntimeEnvironment.getApplication().getFileStreamPath("splash_720x1280.png").delete();
		start();
		assertEquals(0x33, Color.blue(colorAt("splashView", 0, 0)), 16); // res/drawable-nodpi/splash.png: #1C2833
	}

	@Test
	public void signInKeepsTheEncryptedPasswordForTheNextStart() throws Exception {
		start();
		fillForm(server.getAddress(), "ann", "wrong");
		waitUntil(() -> says(R.string.str_error_1080));
		host.tap("OK");
		assertTrue(isShown("doneButton"));
		host.type("passwordField", "ann-pass");
		host.tap("doneButton");
		waitUntil(() -> isShown("connectVRButton"));
		assertTrue(signedIn(server, "ann"));
		// The stored password must differ from the plain text because it is kept encrypted.
		assertNotEquals("ann-pass", prefs().getString("password", ""));
		host.back();
		// Back from the welcome screen closes the app and leaves no top activity.
		assertNull(host.top());
		int port = server.getPort();
		server.stop();
		// The server is restarted on the same port with the same seed, so the saved address still
		// reaches it and the new session must come from the stored credentials.
		server = StandInServer.start(Paths.get("stubs/seed.xml"), port);
		start();
		waitUntil(() -> signedIn(server, "ann") && isShown("connectVRButton"));
	}

	@Test
	public void touchOnTheSplashOpensOneWelcomeScreen() {
		start();
		fillForm(server.getAddress(), "", "");
		waitUntil(() -> prefs().contains("cachedSplashURL"));
		host.back();
		start();
		host.tap("splashView");
		// After a tap on the splash and three seconds, one back press must close the app, so only
		// one welcome screen was opened.
		host.waitFor(Duration.ofSeconds(3));
		host.back();
		assertNull(host.top());
	}

	@Test
	public void emptyLoginSignsOut() {
		signInAs("ann", "ann-pass");
		host.tap("menu_preferences_item");
		host.tap("Sign in");
		// An empty user name must end the session on the server and hide the VR button once
		// Preferences is left.
		editPreference("User name", "");
		host.back();
		host.back();
		waitUntil(() -> !signedIn(server, "ann") && !isShown("connectVRButton"));
	}

	@Test
	public void untrustedCertificateAsksBeforeGoingOn() throws Exception {
		// startTls returns the port of a TLS listener whose certificate the app warns about before
		// going on.
		String address = "https://127.0.0.1:" + server.startTls();
		start();
		fillForm(address, "", "");
		waitUntil(() -> says(R.string.str_securitywarning));
		assertTrue(host.describe().contains("The certificate of 127.0.0.1 is"));
		host.tap("Cancel");
		assertTrue(host.dialogs().isEmpty());
		assertTrue(isShown("doneButton"));
		// With validCertificateOnly set the warning offers no Continue; clearing it brings
		// Continue back.
		prefs().edit().putBoolean("validCertificateOnly", true).commit();
		host.tap("doneButton");
		waitUntil(() -> says(R.string.str_securitywarning));
		assertFalse(isShown("Continue"));
		host.tap("Cancel");
		prefs().edit().putBoolean("validCertificateOnly", false).commit();
		host.tap("doneButton");
		waitUntil(() -> says(R.string.str_securitywarning));
		host.tap("Continue");
		waitUntil(() -> isShown("connectButton"));
		assertEquals("STD", prefs().getString("deploymentName", null));
	}

	@Test
	public void proxyCredentialsAreAskedForAndStored() throws Exception {
		int port = server.startProxy("pat", "secret");
		// the stand-in as the device's system proxy, loopback not exempted
		String[] keys = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts" };
		String[] values = { "127.0.0.1", String.valueOf(port), "127.0.0.1", String.valueOf(port), "" };
		for (int i = 0; i < keys.length; i++) {
			// System properties are JVM-wide, so the finally block clears them to keep later tests
			// off the proxy.
			System.setProperty(keys[i], values[i]);
		}
		try {
			start();
			fillForm(server.getAddress(), "", "");
			waitUntil(() -> says(R.string.str_ProxyAuthenticationCredentials));
			// Continue stays disabled until both the user name and the password are filled.
			assertFalse(host.find("Continue").isEnabled());
			host.type("User name", "pat");
			assertFalse(host.find("Continue").isEnabled());
			host.type("Password", "secret");
			host.tap("Continue");
			waitUntil(() -> isShown("connectButton"));
			// Proxy credentials are stored per proxy host, with the password encrypted using the
			// user name as key.
			assertEquals("pat", prefs().getString("proxyusr:127.0.0.1", null));
			assertEquals("secret", BlowfishImpl.decrypt("pat", prefs().getString("proxypwd:127.0.0.1", null)));
		} finally {
			for (String key : keys) {
				System.clearProperty(key);
			}
		}
	}

	@Test
	public void infoButtonOpensTheInfoPage() {
		start();
		host.tap("infoButton");
		// host.external records intents sent outside the app; the info button must send one VIEW
		// intent for info_url.
		Intent intent = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_url), intent.getDataString());
	}

	@Test
	public void changedServerAndLoginInPreferencesAreUsedOnReturn() throws Exception {
		signInAs("ann", "ann-pass");
		host.tap("menu_preferences_item");
		host.tap("Sign in");
		editPreference("User name", "dan");
		editPreference("Password", "dan-pass");
		host.back();
		assertTrue(host.describe().contains("summary: dan\n"));
		host.back();
		waitUntil(() -> signedIn(server, "dan"));
		assertTrue(isShown("connectVRButton"));
		// The new password is stored encrypted under the new login, never as plain text.
		assertEquals("dan-pass", BlowfishImpl.decrypt("dan", prefs().getString("password", "")));
		assertNotEquals("dan-pass", prefs().getString("password", ""));
		// A second server checks that a changed address is used on return, and the finally block
		// stops it even when an assertion fails.
		StandInServer other = StandInServer.start("stubs/seed.xml");
		try {
			host.tap("menu_preferences_item");
			editPreference("Server address", other.getAddress());
			host.back();
			waitUntil(() -> signedIn(other, "dan"));
			assertTrue(isShown("connectVRButton"));
		} finally {
			other.stop();
		}
	}

	@Test
	public void launchLinkWithoutMeetingIdEndsWithAnError() {
		// A meet: link whose path names no meeting must end in the generic error, and OK then
		// closes the app.
		host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse("meet:" + server.getAddress() + "/x?NICKNAME=Bob")));
		assertTrue(says(R.string.str_error_while_performing_operation));
		host.tap("OK");
		assertNull(host.top());
	}

	@Test
	public void xtDeploymentShowsOnlyTheXtButtonAndDoesNotSignIn() {
		start();
		// The /xtd path selects a deployment with only the XT button; settle lets any sign-in
		// attempt run before checking that none was made.
		fillForm(server.getAddress() + "/xtd", "ann", "ann-pass");
		waitUntil(() -> isShown("connectXTButton"));
		assertFalse(isShown("connectButton"));
		assertFalse(isShown("connectVRButton"));
		host.settle();
		assertFalse(signedIn(server, "ann"));
	}
}

/*
 * The start: stands in for the device's launcher. It runs the app under Robolectric (its host here), starts
 * SplashScreenActivity as the launcher or a link would, follows the screens the app opens, and for each screen
 * prints its texts and writes a PNG under target/screens/. Commands read from standard input act as the user.
 * Run by stubs/start (see README).
 */
package com.calmelio.ctm.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.calmelio.ctm.android.client.SplashScreenActivity;
import com.calmelio.ctm.stubs.server.StandInServer;

public class Start {
	static final String HELP = "commands: tap [<n>x] <id|text>, longtap <id|text>, type <id|\"hint\"> <text>, menu <id|title>, back, "
			+ "launch (after the app has closed), wait <seconds>, show, control <query> (the stand-in server's other side), quit; "
			+ "press|doubletap <id> <x> <y>, drag <id> <x1> <y1> <x2> <y2> (points as fractions of the view), scroll <id>, "
			+ "rotate land|port, home, return, headset in|out, focus lost|gained, lowmemory; "
			+ "@server and @tls stand for the stand-in server's addresses";
	static final String USAGE = "usage: stubs/start [--tablet] [--server] [--tls] [--proxy <user>:<password>|open] "
			+ "[--link meet:<address|@server>/x?ID=<meeting>&NICKNAME=<name>]";

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--tablet")) {
				System.setProperty("start.tablet", "true");
			} else if (args[i].equals("--server") || args[i].equals("--tls")) {
				System.setProperty("start" + args[i].replace("--", "."), "true");
			} else if ((args[i].equals("--link") || args[i].equals("--proxy")) && i + 1 < args.length) {
				System.setProperty("start" + args[i].replace("--", "."), args[++i]);
			} else {
				System.out.println(USAGE);
				System.exit(2);
			}
		}
		Class<?> device = Boolean.getBoolean("start.tablet") ? Tablet.class : Phone.class;
		Result result = new JUnitCore().run(Request.method(device, "run"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Phone {
		@Test
		public void run() throws Exception {
			Start.run();
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public static class Tablet {
		@Test
		public void run() throws Exception {
			Start.run();
		}
	}

	static void run() throws Exception {
		StandInServer server = null;
		String proxy = System.getProperty("start.proxy");
		if (Boolean.getBoolean("start.server") || Boolean.getBoolean("start.tls") || proxy != null) {
			server = StandInServer.start("stubs/seed.xml");
			System.out.println("stand-in server: " + server.getAddress());
			if (Boolean.getBoolean("start.tls")) {
				System.out.println("stand-in server over TLS: https://127.0.0.1:" + server.startTls());
			}
			if (proxy != null) {
				int colon = proxy.indexOf(':');
				int port = colon < 0 ? server.startProxy(null, null) : server.startProxy(proxy.substring(0, colon), proxy.substring(colon + 1));
				// as a device's system proxy: for both schemes, loopback not exempted
				for (String scheme : new String[] { "http", "https" }) {
					System.setProperty(scheme + ".proxyHost", "127.0.0.1");
					System.setProperty(scheme + ".proxyPort", String.valueOf(port));
				}
				System.setProperty("http.nonProxyHosts", "");
				System.out.println("system HTTP proxy (the stand-in): 127.0.0.1:" + port);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
		String link = System.getProperty("start.link");
		if (link != null) {
			link = server != null ? link.replace("@server", server.getAddress()) : link;
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
		} else {
			intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		Host host = new Host();
		host.launch(intent);
		File screens = new File("target/screens");
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line = "show";
		int shownExternal = 0;
		do {
			if (server != null && line.contains("@")) {
				line = line.replace("@server", server.getAddress());
				line = line.contains("@tls") ? line.replace("@tls", "https://127.0.0.1:" + server.startTls()) : line;
			}
			String[] words = line.trim().split("\\s+", 3);
			try {
				if (words[0].equals("tap") && words.length > 2 && words[1].matches("[2-9]x")) {
					host.tap(words[2], words[1].charAt(0) - '0');
				} else if (words[0].equals("tap")) {
					host.tap(line.trim().substring(4));
				} else if (words[0].equals("longtap")) {
					host.longTap(line.trim().substring(8));
				} else if (words[0].equals("type") && line.trim().matches("type\\s+\"[^\"]+\".*")) {
					String[] quoted = line.trim().split("\"", 3);
					host.type(quoted[1], quoted[2].trim());
				} else if (words[0].equals("type")) {
					host.type(words[1], words.length > 2 ? words[2] : "");
				} else if (words[0].equals("menu")) {
					host.menu(line.trim().substring(5));
				} else if (words[0].equals("back")) {
					host.back();
				} else if (words[0].equals("control") && server != null) {
					System.out.println(server.control(line.trim().substring(8)));
				} else if (words[0].equals("launch") && host.top() == null) {
					host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
							.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
				} else if (words[0].matches("press|doubletap|drag")) {
					String[] a = line.trim().split("\\s+");
					float[] f = new float[a.length - 2];
					for (int i = 0; i < f.length; i++) {
						f[i] = Float.parseFloat(a[i + 2]);
					}
					if (words[0].equals("press")) {
						host.press(a[1], f[0], f[1]);
					} else if (words[0].equals("doubletap")) {
						host.doubleTap(a[1], f[0], f[1]);
					} else {
						host.drag(a[1], f[0], f[1], f[2], f[3]);
					}
				} else if (words[0].equals("scroll")) {
					host.scroll(words[1]);
				} else if (words[0].equals("rotate")) {
					host.rotate(words[1].equals("land"));
				} else if (words[0].equals("home")) {
					host.home();
				} else if (words[0].equals("return")) {
					host.returnToApp();
				} else if (words[0].equals("headset")) {
					host.headset(words[1].equals("in"));
				} else if (words[0].equals("focus")) {
					host.audioFocus(words[1].equals("lost") ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN);
				} else if (words[0].equals("lowmemory")) {
					host.lowMemory();
				} else if (words[0].equals("wait")) {
					host.waitFor(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
				} else if (!words[0].equals("show") && !words[0].isEmpty()) {
					System.out.println(HELP);
					continue;
				}
			} catch (RuntimeException e) {
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				System.out.println("! " + e + (cause == e ? "" : "\n! caused by " + cause));
			}
			if (host.top() == null) {
				System.out.println("== the app has closed (launch starts it again from the launcher)");
			} else {
				System.out.print(host.describe());
				while (shownExternal < host.external.size()) {
					System.out.println("  (for another app: " + host.external.get(shownExternal++) + ")");
				}
				System.out.println("  (screenshot " + host.screenshot(screens) + ")");
			}
			System.out.print("> ");
			System.out.flush();
		} while ((line = in.readLine()) != null && !line.trim().equals("quit"));
	}
}

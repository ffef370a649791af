/*
 * Stand-in for the device and its system: under Robolectric, startActivity only records the intent, so this
 * host builds each activity that the app starts, hands results back to the activity that asked for them,
 * lets time pass on the main looper, and gives a user's (or a test's) view of the screen: its texts, a tap,
 * touches, typing, the menu, Back and a PNG screenshot. As the device it has two cameras, gives SurfaceViews
 * their surface and plays rotation, Home and return, headset plugs, audio focus changes and low memory.
 */
package com.calmelio.ctm.stubs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;


public class Host {
	private static final Duration STEP = Duration.ofMillis(50);

	/** One activity on the back stack, with the intent and request code that started it. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	/** The surfaces given to SurfaceViews, with their sizes. */
	private final Map<SurfaceView, int[]> surfaces = new WeakHashMap<SurfaceView, int[]>();
	/** Intents for other apps (browser, mail), which the host does not open. */
	public final List<Intent> external = new ArrayList<Intent>();
	private int screenNumber;
	private boolean camerasGiven;

	/** Starts the given activity as the launcher would, and lets the app settle. */
	public Activity launch(Intent intent) {
		if (!camerasGiven) { // the device's cameras, unless the test gave it others
			cameras(Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK);
		}
		start(intent, -1);
		settle();
		return top();
	}

	/** Gives the device cameras of these facings, and no others (Robolectric has none, and keeps them across tests). */
	public void cameras(int... facings) {
		camerasGiven = true;
		ShadowCamera.clearCameraInfo();
		for (int facing : facings) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		if (!stack.isEmpty()) {
			// The old top is paused and stopped before the new activity is created; on a device
			// the new one is created and resumed before the old one stops.
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Entry entry = new Entry(Robolectric.buildActivity(type, intent), intent, requestCode);
			stack.add(entry);
			entry.controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets real and main-looper time pass for the given span, following the activities the app starts. */
	public void waitFor(Duration span) {
		for (long left = span.toMillis(); left > 0; left -= STEP.toMillis()) {
			step();
		}
	}

	/** Lets time pass until the main thread and the background tasks have been idle for half a second (at most 15 s). */
	public void settle() {
		long quiet = 0;
		for (long spent = 0; quiet < 500 && spent < 15000; spent += STEP.toMillis()) {
			quiet = step() ? 0 : quiet + STEP.toMillis();
		}
	}

	/** @return whether anything ran or changed */
	private boolean step() {
		ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || background.getActiveCount() > 0 || !background.getQueue().isEmpty();
		try {
			Thread.sleep(STEP.toMillis());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(STEP);
		boolean changed = follow();
		if (top() != null) {
			surfaces(top().getWindow().getDecorView());
		}
		return changed || busy;
	}

	/** The window system gives each shown SurfaceView its surface, and tells it when the size changes. */
	private void surfaces(View view) {
		// A surface is never destroyed here, even when its view hides or goes away; on a device
		// the window system calls surfaceDestroyed.
		if (view instanceof SurfaceView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
			FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			int[] size = surfaces.get(view);
			if (size == null) {
				for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					callback.surfaceCreated(holder);
				}
			}
			if (size == null || size[0] != view.getWidth() || size[1] != view.getHeight()) {
				surfaces.put((SurfaceView) view, new int[] { view.getWidth(), view.getHeight() });
				holder.emitSurfaceChanged(PixelFormat.RGB_888, view.getWidth(), view.getHeight());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Builds the activities that the app has started and unwinds the finished ones. */
	private boolean follow() {
		boolean changed = false;
		IntentForResult next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() != null) {
				start(next.intent, next.requestCode);
			} else {
				external.add(next.intent);
			}
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.controller.get().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			// The finished activity is destroyed before the one under it restarts; on a device the
			// one under it resumes first, and the finished one stops and is destroyed after.
			entry.controller.pause().stop().destroy();
			changed = true;
			if (i > 0 && entry.requestCode >= 0) {
				Activity parent = stack.get(i - 1).controller.get();
				shadowOf(parent).receiveResult(entry.intent, shadowOf(entry.controller.get()).getResultCode(),
						shadowOf(entry.controller.get()).getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				stack.get(stack.size() - 1).controller.restart().start().resume();
			}
		}
		return changed;
	}

	/** The user turns the phone: the window manager tells its rotation watchers, the top activity gets the new configuration. */
	public void rotate(boolean landscape) {
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		int rotation = landscape ? Surface.ROTATION_90 : Surface.ROTATION_0;
		shadowOf(((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
				.setRotation(rotation);
		stack.get(stack.size() - 1).controller.configurationChange();
		ShadowWindowManager.rotate(rotation);
		settle();
	}

	/** The user presses Home: the top activity goes to the background. */
	public void home() {
		stack.get(stack.size() - 1).controller.pause().stop().saveInstanceState(new Bundle());
		settle();
	}

	/** The user returns to the app (from the recent apps or its notification). */
	public void returnToApp() {
		stack.get(stack.size() - 1).controller.restart().start().resume();
		settle();
	}

	/** A headset is plugged in or out: the system's sticky broadcast. */
	public void headset(boolean plugged) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
		settle();
	}

	/** Another app takes or gives back the audio focus (an AudioManager.AUDIOFOCUS_* change) of the app's last request. */
	public void audioFocus(int change) {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
		settle();
	}

	/** The system runs low on memory: the app and its activities are told. */
	public void lowMemory() {
		RuntimeEnvironment.getApplication().onLowMemory();
		for (Entry entry : stack) {
			entry.controller.get().onLowMemory();
		}
		settle();
	}

	/** The dialogs now showing, oldest first. */
	public List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				showing.add(dialog);
			}
		}
		return showing;
	}

	/** The views a user sees: the top dialog's if one shows, else the top activity's. */
	public View screen() {
		List<Dialog> showing = dialogs();
		return showing.isEmpty() ? top().getWindow().getDecorView() : showing.get(showing.size() - 1).getWindow().getDecorView();
	}

	/**
	 * Finds a shown view by its id's name, by its text, by its text tag (e.g. a geometry button), by its class's simple
	 * name (a field without id) or an empty field by its hint; "<text> > <name>" finds it in the list row that shows
	 * that text; "<name>/2" is the third child of the view so named.
	 */
	public View find(String name) {
		if (name.matches(".+/\\d+")) {
			int slash = name.lastIndexOf('/');
			return ((ViewGroup) find(name.substring(0, slash))).getChildAt(Integer.parseInt(name.substring(slash + 1)));
		}
		int in = name.indexOf(" > ");
		if (in > 0) {
			View row = find(name.substring(0, in));
			while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
				row = (View) row.getParent();
			}
			View found = find(row, name.substring(in + 3));
			if (found == null) {
				throw new IllegalArgumentException("No view \"" + name.substring(in + 3) + "\" in the row of \"" + name.substring(0, in) + "\"");
			}
			return found;
		}
		View found = find(screen(), name);
		if (found == null && !dialogs().isEmpty()) {
			found = find(top().getWindow().getDecorView(), name);
		}
		if (found == null) {
			found = scrollTo(screen(), name);
		}
		if (found == null) {
			throw new IllegalArgumentException("No view named or showing \"" + name + "\"");
		}
		return found;
	}

	/** Scrolls the screen's lists, as a user would, until a row shows the view; null if none does. */
	private View scrollTo(View view, String name) {
		if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < list.getCount(); i += Math.max(1, list.getChildCount() - 1)) {
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idleFor(STEP);
				View found = find(list, name);
				if (found != null) {
					return found;
				}
			}
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = scrollTo(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, String name) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (name.equals(idName(view)) || (view instanceof TextView && name.equals(((TextView) view).getText().toString()))
				|| name.equals(view.getTag()) || name.equals(view.getClass().getSimpleName())
				|| (view instanceof EditText && ((EditText) view).length() == 0 && name.equals(String.valueOf(((EditText) view).getHint())))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID || view.getId() >>> 24 == 0) { // no id, or one made in code (no package)
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Taps a view: in a list, the clickable part of the row that holds it, or the row; a label, the clickable view (such
	 * as a tab) that holds it; a view that takes no click gets a touch at its centre.
	 */
	public void tap(String name) {
		tap(name, 1);
	}

	/** Taps as often as given in quick succession (e.g. a triple tap). */
	public void tap(String name, int times) {
		for (int i = 0; i < times; i++) {
			View view = find(name);
			View row = view;
			while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
				row = (View) row.getParent();
			}
			View target = view;
			while (target != row && !target.isClickable()) {
				target = (View) target.getParent();
			}
			if (row.getParent() instanceof AdapterView && !target.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			} else if (!target.isClickable()) {
				touch(view, 0, 0.5f, 0.5f);
			} else if (target.isEnabled()) { // a disabled view ignores the touch
				target.performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
	}

	/** Presses a view for long, or the list row that holds it. */
	public void longTap(String name) {
		View view = find(name);
		View row = view;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView && !view.isLongClickable()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		} else if (view.isLongClickable()) {
			view.performLongClick();
		} else {
			touch(view, ViewConfiguration.getLongPressTimeout() + STEP.toMillis(), 0.5f, 0.5f);
		}
		settle();
	}

	/** Presses a finger on a view for long, at a point given as fractions of its width and height. */
	public void press(String name, float x, float y) {
		touch(find(name), ViewConfiguration.getLongPressTimeout() + STEP.toMillis(), x, y);
		settle();
	}

	/** Taps a view twice in quick succession, at a point given as fractions of its width and height. */
	public void doubleTap(String name, float x, float y) {
		View view = find(name);
		touch(view, 0, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(view, 0, x, y);
		settle();
	}

	/** Drags a finger across a view from one point to another, given as fractions of its width and height. */
	public void drag(String name, float x1, float y1, float x2, float y2) {
		touch(find(name), 0, x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, x2, y2);
		settle();
	}

	/**
	 * A finger on the view, through its window: down at the first point, held, moved through the others, then up.
	 * Points are fractions of the view's width and height.
	 */
	private void touch(View view, long hold, float... points) {
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < points.length; i += 2) {
			x = at[0] + points[i] * view.getWidth();
			y = at[1] + points[i + 1] * view.getHeight();
			send(root, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
			if (i == 0 && hold > 0) {
				waitFor(Duration.ofMillis(hold));
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(STEP);
			}
		}
		send(root, down, MotionEvent.ACTION_UP, x, y);
	}

	private static void send(View root, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Swipes up on a list or a scroll view: its content moves up by its height. */
	public void scroll(String name) {
		View view = find(name);
		if (view instanceof AbsListView) {
			((AbsListView) view).scrollListBy(view.getHeight());
		} else {
			view.scrollBy(0, view.getHeight());
		}
		settle();
	}

	public void type(String name, String text) {
		View view = find(name);
		view.requestFocus();
		((EditText) view).setText(text);
		settle();
	}

	/** Chooses an item of the top activity's options menu by its id's name or its title. */
	public void menu(String name) {
		Activity activity = top();
		MenuItem item = menuItem(name);
		// The item is chosen even when it is disabled, unlike on a device, where a disabled menu
		// item cannot be chosen.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
	}

	/** The top activity's visible options menu item so named (id name or title). */
	public MenuItem menuItem(String name) {
		Menu menu = optionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && (name.equals(String.valueOf(item.getTitle()))
					|| name.equals(top().getResources().getResourceEntryName(item.getItemId())))) {
				return item;
			}
		}
		throw new IllegalArgumentException("No menu item \"" + name + "\"");
	}

	/** The top activity's options menu; the window's when the activity made it without Activity.onCreateOptionsMenu. */
	private Menu optionsMenu() {
		Menu menu = shadowOf(top()).getOptionsMenu();
		if (menu == null) {
			Object panel = ReflectionHelpers.callInstanceMethod(top().getWindow(), "getPanelState",
					ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ReflectionHelpers.ClassParameter.from(boolean.class, false));
			menu = panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
		}
		return menu;
	}

	public void back() {
		List<Dialog> showing = dialogs();
		if (!showing.isEmpty()) {
			// the Back key goes to the dialog's focused view first, as on a device
			Dialog dialog = showing.get(showing.size() - 1);
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			// Without a dialog, onBackPressed is called directly, not through a key event to the
			// focused view as on a device.
			top().onBackPressed();
		}
		settle();
	}

	/** The texts a user sees now, one "id: text" line each, with the top activity's name and its menu. */
	public String describe() {
		StringBuilder text = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
		texts(top().getWindow().getDecorView(), text);
		Menu menu = optionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				text.append("  [menu] ").append(menu.getItem(i).getTitle()).append('\n');
			}
		}
		for (Dialog dialog : dialogs()) {
			text.append("-- dialog\n");
			texts(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			boolean hint = textView.getText().length() == 0;
			CharSequence shown = hint ? textView.getHint() : textView.getText();
			if (shown != null && shown.length() > 0) {
				String id = idName(view);
				text.append("  ").append(id == null ? "" : id + ": ").append(shown.toString().replace('\n', ' '))
						.append(hint ? " (hint)" : "").append(view.isEnabled() ? "" : " (disabled)").append('\n');
			}
		} else if (view.isClickable() && idName(view) != null) {
			text.append("  ").append(idName(view)).append(" [button]").append('\n');
		}
		if (view.isClickable() && idName(view) == null && view.getTag() instanceof String) {
			text.append("  ").append(view.getTag()).append(" [button]").append(view.isSelected() ? " (selected)" : "").append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), text);
			}
		}
	}

	/** Writes what the screen shows, dialogs drawn centred over the activity, as a PNG file in the folder. */
	public File screenshot(File folder) throws Exception {
		View decor = top().getWindow().getDecorView();
		int width = Math.max(decor.getWidth(), 1);
		int height = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		for (Dialog dialog : dialogs()) {
			View view = dialog.getWindow().getDecorView();
			canvas.drawColor(0x80000000);
			canvas.save();
			canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
			view.draw(canvas);
			canvas.restore();
		}
		folder.mkdirs();
		File file = new File(folder, String.format("%02d-%s.png", ++screenNumber, top().getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}

/*
 * Stand-in for the device and its system: under Robolectric, startActivity only records the intent, so this
 * host builds each activity that the app starts, hands results back to the activity that asked for them,
 * lets time pass on the main looper, and gives a user's (or a test's) view of the screen: its texts, a tap,
 * typing, the menu, Back and a PNG screenshot.
 */
package com.calmelio.ctm.stubs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
	/** Intents for other apps (browser, mail), which the host does not open. */
	public final List<Intent> external = new ArrayList<Intent>();
	private int screenNumber;

	/** Starts the given activity as the launcher would, and lets the app settle. */
	public Activity launch(Intent intent) {
		start(intent, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		if (!stack.isEmpty()) {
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

	/** Lets time pass until nothing has happened on the main thread for half a second (at most 15 s). */
	public void settle() {
		long quiet = 0;
		for (long spent = 0; quiet < 500 && spent < 15000; spent += STEP.toMillis()) {
			quiet = step() ? 0 : quiet + STEP.toMillis();
		}
	}

	/** @return whether anything ran or changed */
	private boolean step() {
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		try {
			Thread.sleep(STEP.toMillis());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(STEP);
		return follow() || busy;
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

	/** Finds a shown view by its id's name, by its text, or by the hint of an empty field. */
	public View find(String name) {
		View found = find(screen(), name);
		if (found == null && !dialogs().isEmpty()) {
			found = find(top().getWindow().getDecorView(), name);
		}
		if (found == null) {
			throw new IllegalArgumentException("No view named or showing \"" + name + "\"");
		}
		return found;
	}

	private static View find(View view, String name) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (name.equals(idName(view)) || (view instanceof TextView && name.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof EditText && ((EditText) view).getText().length() == 0 && name.equals(String.valueOf(((EditText) view).getHint()))) {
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
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Taps a view, or the list row that holds it. */
	public void tap(String name) {
		View view = find(name);
		View row = view;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView && !view.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			// a finger on a label lands on the clickable view that holds it (e.g. an action bar tab)
			while (!view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			view.performClick();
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
		} else {
			view.performLongClick();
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
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
	}

	private MenuItem menuItem(String name) {
		Menu menu = shadowOf(top()).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && (name.equals(String.valueOf(item.getTitle()))
					|| name.equals(top().getResources().getResourceEntryName(item.getItemId())))) {
				return item;
			}
		}
		throw new IllegalArgumentException("No menu item \"" + name + "\"");
	}

	public void back() {
		List<Dialog> showing = dialogs();
		if (!showing.isEmpty()) {
			showing.get(showing.size() - 1).onBackPressed();
		} else {
			top().onBackPressed();
		}
		settle();
	}

	/** The texts a user sees now, one "id: text" line each, with the top activity's name and its menu. */
	public String describe() {
		StringBuilder text = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
		texts(top().getWindow().getDecorView(), text);
		Menu menu = shadowOf(top()).getOptionsMenu();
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

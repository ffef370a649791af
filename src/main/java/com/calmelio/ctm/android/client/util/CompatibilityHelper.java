package com.calmelio.ctm.android.client.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.tablet.MeetingContainer;
import com.calmelio.ctm.android.support.v4.client.MeetingTabContainer;
import com.calmelio.ctm.android.support.v4.client.WelcomeScreenActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class provides support for some functions which need to be called
 * differently for different versions of the Android operating system and/or
 * different layouts (phone or tablet).
 * 
 */

public final class CompatibilityHelper {

	private static AbstractHelper helper;

	public static final Intent createCancelNotificationActivityIntent (Context context) {
		return helper.createCancelNotificationActivityIntent(context);
	}

	public static final Intent createConnectingActivityIntent (Context context) {
		return helper.createConnectingActivityIntent(context);
	}

	public static final Intent createMeetingTabActivityIntent (Context context) {
		return helper.createMeetingTabActivityIntent(context);
	}

	public static final Intent createWelcomeScreenActivityIntent (Context context) {
		return helper.createWelcomeScreenActivityIntent(context);
	}

	/**
	 * Creates a fragment into the content area of the activity and attaches
	 * a tag named after the fragment's class name to it; a name without a
	 * package gets the client package prepended. If a fragment with such a tag
	 * already exists in the activity, it will be shown.
	 * 
	 * @param activity activity to show the fragment for
	 * @param name class name of the fragment
	 * @param arguments arguments to pass to the fragment
	 */

	public static final void showFragment (Activity activity, String name, Bundle arguments) {
		helper.showFragment(activity, name, arguments);
	}

	/**
	 * Creates a fragment into the container view with specified id. If a
	 * fragment with such a tag already exists in the activity, it will be
	 * shown.
	 * 
	 * @param activity activity to show the fragment for
	 * @param containerViewId the parent fragment id
	 * @param name class name of the fragment
	 * @param arguments arguments to pass to the fragment
	 */

	public static final void showFragment (Activity activity, int containerViewId, String name, Bundle arguments) {
		helper.showFragment(activity, containerViewId, name, arguments);
	}

	/**
	 * Does the same thing as the method that takes only one fragment name,
	 * but also hides the previous fragment that is passed into it.
	 * 
	 * @param activity activity to show the fragment for
	 * @param name class name of the fragment
	 * @param previousName the name of the fragment that should be hidden
	 * @param arguments arguments to pass to the fragment
	 */

	public static final void showFragment (Activity activity, String name, String previousName, Bundle arguments) {
		helper.showFragment(activity, name, previousName, arguments);
	}

	/**
	 * Hides the fragment with specified name if it is shown.
	 */

	public static final void hideFragment (Activity activity, String name) {
		helper.hideFragment(activity, name);
	}

	/**
	 * Removes the fragment with specified name if it exists.
	 */

	public static void removeFragment (Activity activity, String name) {
		helper.removeFragment(activity, name);
	}

	/**
	 * Removes the fragment with specified name and container view id if it exists
	 */

	public static void removeFragment (Activity activity, int containerViewId, String name) {
		helper.removeFragment(activity, containerViewId, name);
	}

	/**
	 * Invalidates the options menu of the activity; does nothing on the
	 * support library path.
	 */

	public static void invalidateOptionsMenu (Activity activity) {
		helper.invalidateOptionsMenu(activity);
	}

	private CompatibilityHelper() {
		// no instances
	}

	static {
		// The choice is made once, when the class loads; before Honeycomb only the support library
		// fragments exist, so the V4 variant is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			helper = new V4Helper();
		}
		else if (MobileApp.isRunningOnTablet()) {
			helper = new TabletHelper();
		}
		else {
			helper = new Helper();
		}
	}

	private static abstract class AbstractHelper {
		
		abstract Intent createCancelNotificationActivityIntent (Context context);

		abstract Intent createConnectingActivityIntent (Context context);

		abstract Intent createMeetingTabActivityIntent (Context context);

		abstract Intent createWelcomeScreenActivityIntent (Context context);

		abstract void showFragment (Activity activity, String name, Bundle arguments);

		abstract void showFragment (Activity activity, int containerViewId, String name, Bundle arguments);

		abstract void showFragment (Activity activity, String name, String previousName, Bundle arguments);

		abstract void hideFragment (Activity activity, String name);

		abstract void removeFragment (Activity activity, String name);

		abstract void removeFragment (Activity activity, int containerViewId, String name);

		abstract void invalidateOptionsMenu (Activity activity);
		
	}

	private static class Helper extends AbstractHelper {
		
		Helper() { }

		@Override
		Intent createCancelNotificationActivityIntent (Context context) {
			return new Intent(context, com.calmelio.ctm.android.client.CancelNotificationActivity.class);
		}

		@Override
		Intent createConnectingActivityIntent (Context context) {
			return new Intent(context, com.calmelio.ctm.android.client.ConnectingActivity.class);
		}

		@Override
		Intent createMeetingTabActivityIntent (Context context) {
			return new Intent(context, com.calmelio.ctm.android.client.MeetingTabContainer.class);
		}

		@Override
		Intent createWelcomeScreenActivityIntent (Context context) {
			return new Intent(context, WelcomeScreenActivity.class);
		}

		@Override
		void showFragment (Activity activity, String name, Bundle arguments) {
			showFragment(activity, true, android.R.id.content, name, arguments);
		}

		@Override
		void showFragment (Activity activity, int containerViewId, String name, Bundle arguments) {
			showFragment(activity, false, containerViewId, name, arguments);
		}

		@Override
		void showFragment (Activity activity, String name, String previousName, Bundle arguments) {
			showFragment(activity, true, android.R.id.content, name, previousName, arguments);
		}

		@Override
		void hideFragment (Activity activity, String name) {
			android.app.FragmentManager fm = activity.getFragmentManager();
			android.app.Fragment fragment = fm.findFragmentByTag(normalizeClassName(name));
			
			if (fragment != null) {
				android.app.FragmentTransaction trn = fm.beginTransaction();
				trn.hide(fragment);
				trn.commit();
				fm.executePendingTransactions();
				
				if (fragment.isResumed()) {
					fragment.onPause();
				}
			}
		}

		@Override
		void removeFragment (Activity activity, String name) {
			removeFragment(activity, android.R.id.content, name);
		}

		@Override
		void removeFragment (Activity activity, int containerViewId, String name) {
			android.app.FragmentManager fm = activity.getFragmentManager();
			android.app.Fragment fragment = fm.findFragmentByTag(normalizeClassName(name));
			
			if (fragment != null) {
				android.app.FragmentTransaction trn = fm.beginTransaction();
				trn.remove(fragment);
				trn.commit();
				fm.executePendingTransactions();
			}
		}

		@Override
		void invalidateOptionsMenu (Activity activity) {
			activity.invalidateOptionsMenu();
		}
		
		String normalizeClassName (String name) {
			// A bare class name is treated as belonging to the client package, and the result is
			// also used as the fragment tag.
			return (name.indexOf('.') < 0) ? "com.calmelio.ctm.android.client." + name : name /* full name */;
		}

		void showFragment (Activity activity, boolean closePreviousFragment, int containerViewId, String name, Bundle arguments) {
			android.app.FragmentManager fm = activity.getFragmentManager();
			android.app.FragmentTransaction trn = fm.beginTransaction();
			
			String fragmentTag = normalizeClassName(name);
			boolean resumeFragment = true;
			android.app.Fragment fragment = fm.findFragmentByTag(fragmentTag);
			
			if (fragment == null) {
				fragment = android.app.Fragment.instantiate(activity, fragmentTag, arguments);
				// A new DialogFragment shows itself through the manager instead of being added to
				// the container; only the content-area overloads take this path.
				if (closePreviousFragment && (fragment instanceof android.app.DialogFragment)) {
					((android.app.DialogFragment)fragment).show(fm, fragmentTag);
				}
				else {
					trn.add(containerViewId, fragment, fragmentTag);
				}
				resumeFragment = false; // a new fragment gets resumed by the manager
			}
			else {
				// A hidden fragment was paused by hand when it was hidden.
				resumeFragment = fragment.isHidden();
				trn.show(fragment);
			}
			
			trn.commit();
			// Pending work is run at once so that isResumed below reflects the committed state.
			fm.executePendingTransactions();
			
			// Showing a hidden fragment does not resume it, and the manager still reports it
			// resumed, so a fragment that was hidden is resumed by hand.
			if (resumeFragment && fragment.isResumed()) {
				fragment.onResume();
			}
			return;
		}

		private void showFragment (Activity activity, boolean closePreviousFragment, int containerViewId, String name, String previousName, Bundle arguments) {
			android.app.FragmentManager fm = activity.getFragmentManager();
			android.app.FragmentTransaction trn = fm.beginTransaction();
			
			/*
			 * Looking for the previous fragment and hiding it within the same
			 * transaction if it is currently visible.
			 */
			
			boolean pauseFragment = false;
			android.app.Fragment previous = null;
			if (previousName != null) {
				previous = fm.findFragmentByTag(normalizeClassName(previousName));
				if ((previous != null) && !previous.isHidden()) {
					trn.hide(previous);
					pauseFragment = true;
				}
			}
			
			/*
			 * The resume flag is set in case we find that current
			 * fragment exists already and is hidden.
			 */
			
			String fragmentTag = normalizeClassName(name);
			boolean resumeFragment = true;
			android.app.Fragment fragment = fm.findFragmentByTag(fragmentTag);
			
			if (fragment == null) {
				fragment = android.app.Fragment.instantiate(activity, fragmentTag, arguments);
				if (closePreviousFragment && (fragment instanceof android.app.DialogFragment)) {
					((android.app.DialogFragment)fragment).show(fm, fragmentTag);
				}
				else {
					trn.add(containerViewId, fragment, fragmentTag);
				}
				resumeFragment = false; // a new fragment gets resumed by the manager
			}
			else {
				// A hidden fragment was paused by hand when it was hidden.
				resumeFragment = fragment.isHidden();
				trn.show(fragment);
			}
			
			trn.commit();
			fm.executePendingTransactions();
			
			/*
			 * Hiding/showing does not pause/resume fragments, so this is done
			 * here manually.
			 */
			
			if ((previous != null) && pauseFragment && previous.isResumed()) {
				previous.onPause();
			}
			if (resumeFragment && fragment.isResumed()) {
				fragment.onResume();
			}
		}
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class TabletHelper extends Helper {
		
		/**
		 * Tags of fragments added side by side through the previous-name overload, so they can be
		 * cleared when a new root fragment is shown.
		 */
		private final Set<String> tags = new HashSet<String>(6, 1);
		
		TabletHelper() { }

		@Override
		Intent createMeetingTabActivityIntent (Context context) {
			return new Intent(context, MeetingContainer.class);
		}

		@Override
		void showFragment (Activity activity, String name, Bundle arguments) {
			android.app.FragmentManager fm = activity.getFragmentManager();
			android.app.FragmentTransaction trn = fm.beginTransaction();
			
			String fragmentTag = normalizeClassName(name);
			/*
			 * In case if no fragment is in the back stack yet, this means that
			 * we need to clear the activity first and then make our fragment be
			 * the only thing shown.
			 */
			
			if (fm.getBackStackEntryCount() == 0) {
				
				/*
				 * Removes all fragments that were added side by side.
				 */
				
				Iterator<String> it = tags.iterator();
				
				while (it.hasNext()) {
					String tag = it.next();
					android.app.Fragment fragment = fm.findFragmentByTag(tag);
					
					if (fragment != null) {
						trn.remove(fragment);
					}
				}
				
				/*
				 * Current fragment also might exist already...
				 */
				
				android.app.Fragment fragment = fm.findFragmentByTag(fragmentTag);
				if (fragment == null) {
					fragment = android.app.Fragment.instantiate(activity, fragmentTag, arguments);
				}
				
				trn.add(R.id.fragmentContainer, fragment, fragmentTag);
			}
			
			/* Otherwise the fragment replaces the one in the container... */
			
			else {
				android.app.Fragment fragment = fm.findFragmentByTag(fragmentTag);
				if (fragment == null) {
					fragment = android.app.Fragment.instantiate(activity, fragmentTag, arguments);
				}
				
				// With entries on the back stack the container content is replaced; either way the
				// step is put on the back stack under the fragment tag.
				trn.replace(R.id.fragmentContainer, fragment, fragmentTag);
			}

			trn.addToBackStack(fragmentTag);
			trn.commit();
			fm.executePendingTransactions();
		}

		@Override
		void showFragment (Activity activity, String name, String previousName, Bundle arguments) {
			android.app.FragmentManager fm = activity.getFragmentManager();
			android.app.FragmentTransaction trn = fm.beginTransaction();
			
			/*
			 * Besides hiding the previous fragment, the back stack is popped
			 * when the previous fragment is one of the side by side fragments.
			 */
			
			boolean pauseFragment = false;
			android.app.Fragment previous = null;
			if (previousName != null) {
				String previousTag = normalizeClassName(previousName);
				previous = fm.findFragmentByTag(previousTag);
				if ((previous != null) && !previous.isHidden()) {
					// When the previous fragment is a side by side one, the whole back stack is
					// popped at once, before the hide is committed.
					if (tags.contains(previousTag) && (fm.getBackStackEntryCount() > 0)) {
						fm.popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					trn.hide(previous);
					pauseFragment = true;
				}
			}
			
			boolean resumeFragment = false;
			String fragmentTag = normalizeClassName(name);
			android.app.Fragment fragment = fm.findFragmentByTag(fragmentTag);
			if (fragment == null) {
				fragment = android.app.Fragment.instantiate(activity, fragmentTag, arguments);
				trn.add(R.id.fragmentContainer, fragment, fragmentTag);
				// Only newly created fragments are recorded as side by side.
				tags.add(fragmentTag);
			}
			else {
				trn.show(fragment);
				resumeFragment = true;
			}
			
			trn.commit();
			fm.executePendingTransactions();
			
			// Unlike the phone variant, the tablet variant pauses and resumes without first
			// checking isResumed.
			if ((previous != null) && pauseFragment) {
				previous.onPause();
			}
			if (resumeFragment) {
				fragment.onResume();
			}
		}

		@Override
		void hideFragment (Activity activity, String name) {
			android.app.FragmentManager fm = activity.getFragmentManager();
			String fragmentTag = normalizeClassName(name);
			android.app.Fragment fragment = fm.findFragmentByTag(fragmentTag);
			
			if ((fragment != null) && !fragment.isHidden()) {
				
				if (tags.contains(fragmentTag) && (fm.getBackStackEntryCount() > 0)) {
					fm.popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				
				android.app.FragmentTransaction trn = fm.beginTransaction();
				trn.hide(fragment);
				trn.commit();
				fm.executePendingTransactions();
				
				if (fragment.isResumed()) {
					fragment.onPause();
				}
			}
		}

		@Override
		void removeFragment (Activity activity, String name) {
			android.app.FragmentManager fm = activity.getFragmentManager();
			String fragmentTag = normalizeClassName(name);
			android.app.Fragment fragment = fm.findFragmentByTag(fragmentTag);
			
			if (fragment != null) {
				boolean commitTransaction = true;
				int count = fm.getBackStackEntryCount();
				// For a fragment that is not side by side, popping the back stack up to its own
				// entry removes it, so no separate remove transaction is run; popBackStack is
				// asynchronous here.
				if (count != 0) {
					if (tags.contains(fragmentTag)) {
						fm.popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					else {
						fm.popBackStack(fragmentTag, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
						commitTransaction = false;
					}
				}
				
				if (commitTransaction) {
					android.app.FragmentTransaction trn = fm.beginTransaction();
					trn.remove(fragment);
					trn.commit();
					fm.executePendingTransactions();
				}
			}
			// The tag is dropped even when no fragment was found, so the set never keeps tags of
			// fragments that are gone.
			tags.remove(fragmentTag);
		}

		@Override
		void removeFragment (Activity activity, int containerViewId, String name) {
			// Only the shared fragment container is handled by the back stack logic; other
			// containers get a plain remove.
			if (containerViewId != R.id.fragmentContainer) {
				android.app.FragmentManager fm = activity.getFragmentManager();
				android.app.Fragment fragment = fm.findFragmentByTag(normalizeClassName(name));
				
				if (fragment != null) {
					android.app.FragmentTransaction trn = fm.beginTransaction();
					trn.remove(fragment);
					trn.commit();
					fm.executePendingTransactions();
				}
			}
			else {
				removeFragment(activity, name);
			}
			return;
		}
		
	}

	private static class V4Helper extends AbstractHelper {
		
		V4Helper () { }

		@Override
		Intent createCancelNotificationActivityIntent (Context context) {
			return new Intent(context, com.calmelio.ctm.android.client.CancelNotificationActivity.class);
		}

		@Override
		Intent createConnectingActivityIntent (Context context) {
			return new Intent(context, com.calmelio.ctm.android.client.ConnectingActivity.class);
		}

		@Override
		Intent createMeetingTabActivityIntent (Context context) {
			return new Intent(context, MeetingTabContainer.class);
		}

		@Override
		Intent createWelcomeScreenActivityIntent (Context context) {
			return new Intent(context, WelcomeScreenActivity.class);
		}

		@Override
		void showFragment (Activity activity, int containerViewId, String name, Bundle arguments) {
			showFragment(activity, false, containerViewId, name, arguments);
		}

		@Override
		void showFragment (Activity activity, String name, String previousName, Bundle arguments) {
			/* ignored: not supported on V4 layer */
		}

		@Override
		void showFragment (Activity activity, String name, Bundle arguments) {
			/* ignored: not supported on V4 layer */
		}

		@Override
		void hideFragment (Activity activity, String name) {
			// Activities on this path must be FragmentActivity instances, or this cast throws.
			FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(normalizeClassName(name));
			
			if (fragment != null) {
				FragmentTransaction trn = fm.beginTransaction();
				trn.hide(fragment);
				trn.commit();
				fm.executePendingTransactions();
				
				if (fragment.isResumed()) {
					fragment.onPause();
				}
			}
		}

		@Override
		void removeFragment (Activity activity, String name) {
			/* ignored: not supported on V4 layer */
		}

		@Override
		void removeFragment (Activity activity, int containerViewId, String name) {
			FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(normalizeClassName(name));
			
			if (fragment != null) {
				FragmentTransaction trn = fm.beginTransaction();
				trn.remove(fragment);
				trn.commit();
				fm.executePendingTransactions();
			}
		}

		@Override
		void invalidateOptionsMenu (Activity activity) {
			/* ignored: not supported on V4 layer */
		}
		
		String normalizeClassName (String name) {
			// Same rule as the phone variant, but bare names resolve into the support library
			// client package.
			return (name.indexOf('.') < 0) ? "com.calmelio.ctm.android.support.v4.client." + name : name /* full name */;
		}
		
		private void showFragment (Activity activity, boolean closePreviousFragment, int containerViewId, String name, Bundle arguments) {
			FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
			FragmentTransaction trn = fm.beginTransaction();
			
			String fragmentTag = normalizeClassName(name);
			boolean resumeFragment = true;
			Fragment fragment = fm.findFragmentByTag(fragmentTag);
			
			if (fragment == null) {
				fragment = Fragment.instantiate(activity, fragmentTag, arguments);
				if (closePreviousFragment && (fragment instanceof DialogFragment)) {
					((DialogFragment)fragment).show(fm, fragmentTag);
				}
				else {
					trn.add(containerViewId, fragment, fragmentTag);
				}
				resumeFragment = false; // a new fragment gets resumed by the manager
			}
			else {
				// A hidden fragment was paused by hand when it was hidden.
				resumeFragment = fragment.isHidden();
				trn.show(fragment);
			}
			
			trn.commit();
			fm.executePendingTransactions();
			
			if (resumeFragment && fragment.isResumed()) {
				fragment.onResume();
			}
			return;
		}

		private void showFragment (Activity activity, boolean closePreviousFragment, int containerViewId, String name, String previousName, Bundle arguments) {
			FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
			FragmentTransaction trn = fm.beginTransaction();
			
			/*
			 * Looking for the previous fragment and hiding it within the same
			 * transaction if it is currently visible.
			 */
			
			boolean pauseFragment = false;
			Fragment previous = null;
			if (previousName != null) {
				previous = fm.findFragmentByTag(normalizeClassName(previousName));
				if ((previous != null) && !previous.isHidden()) {
					trn.hide(previous);
					pauseFragment = true;
				}
			}
			
			/*
			 * The resume flag is set in case we find that current
			 * fragment exists already and is hidden.
			 */
			
			String fragmentTag = normalizeClassName(name);
			boolean resumeFragment = true;
			Fragment fragment = fm.findFragmentByTag(fragmentTag);
			
			if (fragment == null) {
				fragment = Fragment.instantiate(activity, fragmentTag, arguments);
				if (closePreviousFragment && (fragment instanceof DialogFragment)) {
					((DialogFragment)fragment).show(fm, fragmentTag);
				}
				else {
					trn.add(containerViewId, fragment, fragmentTag);
				}
				resumeFragment = false; // a new fragment gets resumed by the manager
			}
			else {
				// A hidden fragment was paused by hand when it was hidden.
				resumeFragment = fragment.isHidden();
				trn.show(fragment);
			}
			
			trn.commit();
			fm.executePendingTransactions();
			
			/*
			 * Hiding/showing does not pause/resume fragments, so this is done
			 * here manually.
			 */
			
			if ((previous != null) && pauseFragment && previous.isResumed()) {
				previous.onPause();
			}
			if (resumeFragment && fragment.isResumed()) {
				fragment.onResume();
			}
		}
		
	}
	
}

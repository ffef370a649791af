package com.calmelio.ctm.android.client.util;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An AsyncTaskHelper implementation. This class keeps track of AsyncTasks so
 * that they can be cancelled on explicit request of the caller. Whenever a
 * ManagedTask is instantiated, it registers itself with an owner object and
 * when it is finished, it unregisters itself. If the owner calls
 * AsyncTaskHelper#cancelTasks(Object), all running tasks related to this
 * object get cancelled.
 * 
 */
public final class AsyncTaskHelper {

	/**
	 * Created lazily on the first registration; maps each task to its owner, so one owner may hold
	 * many tasks.
	 */
	private static HashMap<AsyncTask<?, ?, ?>, Object> managedTasks;

	/**
	 * Adds newly created task to the manager
	 * 
	 * @param task a task being just created
	 * @param object an object that manager will identify the task with
	 */

	public static void addTask (AsyncTask<?, ?, ?> task, Object object) {
		if (managedTasks == null) {
			managedTasks = new HashMap<AsyncTask<?, ?, ?>, Object>(1, 1);
		}
		managedTasks.put(task, object);
	}

	/**
	 * Removes the task
	 */

	public static void removeTask (AsyncTask<?, ?, ?> task) {
		if (managedTasks != null) {
			managedTasks.remove(task);
		}
	}

	/**
	 * Cancels all tasks associated with calling object
	 * 
	 * @param object the object that tasks are associated with
	 */

	public static void cancelTasks (Object object) {
		if (managedTasks != null) {
			Iterator<Map.Entry<AsyncTask<?, ?, ?>, Object>> it = managedTasks.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<AsyncTask<?, ?, ?>, Object> entry = it.next();
				// Owners are matched with equals, so a null owner registered here would make this
				// call throw.
				if (entry.getValue().equals(object)) {
					entry.getKey().cancel(true);
					// Removing through the iterator keeps the loop valid while entries are dropped
					// from the map being walked.
					it.remove();
				}
			}
		}
	}

	/**
	 * Task managed by AsyncTaskHelper. It can be cancelled through its owner
	 * object when it is not needed anymore.
	 * 
	 * @param <Params>
	 * @param <Progress>
	 * @param <Result>
	 */

	public static abstract class ManagedTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

		private final int threadPriority;

		/**
		 * Creates new ManagedTask associated with the given object.
		 */

		public ManagedTask (Object holder) {
			this(holder, -1);
		}

		/**
		 * This constructor allows to specify the desired thread priority
		 * that may increase/decrease the task's waiting time.
		 * 
		 * @param holder the object that the task is associated with
		 * @param threadPriority Linux thread priority, from -20 to 19
		 */

		public ManagedTask (Object holder, int threadPriority) {
			// The one-argument constructor passes -1, which lies inside the allowed range, so it
			// never throws here.
			if ((threadPriority < -20) || (threadPriority > android.os.Process.THREAD_PRIORITY_LOWEST)) {
				throw new IllegalArgumentException("Thread priority is out of range: " + threadPriority + " (must be from -20 to "
						+ android.os.Process.THREAD_PRIORITY_LOWEST + ')');
			}

			this.threadPriority = threadPriority;

			// Registration happens in the constructor, so a task is tracked as soon as it exists,
			// even before execute is called.
			addTask(this, holder);
		}

		@Override
		protected final void onCancelled () {
			// Unregistering here covers cancellation that did not go through cancelTasks, which
			// has already removed its own entries.
			removeTask(this);
			onCancel();
		}

		@Override
		protected final Result doInBackground (Params... params) {
			// The priority is applied to the worker thread at the start of every run, because
			// pooled threads keep whatever priority the previous task left.
			android.os.Process.setThreadPriority(threadPriority);
			return doTaskInBackground(params);
		}

		@Override
		protected final void onPostExecute (Result result) {
			// The result callback runs only after the task has left the registry, so cancelTasks
			// called from onResult no longer reaches this task.
			removeTask(this);
			onResult(result);
		}

		/**
		 * Task logic goes here
		 */

		protected abstract Result doTaskInBackground (Params... params);

		/**
		 * This method gets called when task gets cancelled
		 */

		protected void onCancel () {
			// nothing to do here
		}

		/**
		 * A callback that indicates that task has just finished and we are
		 * about to process its result.
		 * 
		 * @param result task result represented by its result type attribute
		 */

		protected abstract void onResult (Result result);

	}

	/**
	 * A managed task that runs its background work with background thread
	 * priority.
	 * 
	 * @param <Params>
	 * @param <Progress>
	 * @param <Result>
	 */

	public static abstract class LowPriorityManagedTask<Params, Progress, Result> extends ManagedTask<Params, Progress, Result> {

		public LowPriorityManagedTask (Object holder) {
			super(holder, android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}

	}

	private AsyncTaskHelper () {
		// no instances
	}

}

/*
 * Tracks open activities in one static stack reached through a lazily created singleton, so every
 * caller of getInstance shares the same list. Activities are added with pushActivity. The finish
 * methods drop them from the list and call finish on them. getMusicContentActivity searches the
 * list for the music pager activity.
 */
package com.galsaza.app;

import android.app.Activity;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Stack;

public class ActivityStack {
	private ActivityStack() {

	}

	/**
	 * Static and created only on the first push, so every other method checks it for null before
	 * use.
	 */
	private static Stack activityStack;

	private static ActivityStack instance;

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/**
	 * add Activity
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack();
		}
		activityStack.add(activity);
	}

	/**
	 * finish Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			if (activityStack != null && activityStack.size() > 0) {
				// The activity is removed first and then finished even when it was never pushed,
				// so finishing works for untracked activities too.
				if (activityStack.contains(activity)) {
					activityStack.remove(activity);
				}
			}
			activity.finish();
		}
	}

	/**
	 * finish Activity
	 */
	public void finishActivityByClass(Class<?> cls) {
		if (activityStack != null) {
			// Only the first entry whose class is exactly cls is finished; subclasses do not match
			// because getClass().equals is used.
			for (int i = 0; i < activityStack.size(); i++) {
				Activity activity = (Activity) activityStack.get(i);
				if (activity != null && activity.getClass().equals(cls)) {
					finishActivity(activity);
					return;
				}
			}
		}

	}

	/**
	 * finish all Activities
	 */
	public void finishAll() {
		if (activityStack != null) {
			// The size is read once, and the loop only calls finish without removing anything, so
			// the indices stay valid until clear empties the list.
			for (int i = 0, size = activityStack.size(); i < size; i++) {
				if (null != activityStack.get(i)) {
					((Activity) activityStack.get(i)).finish();
				}
			}
			activityStack.clear();
		}
	}

	/**
	 * finish all Activities but the given one, which stays on the stack
	 */
	public void finishAllExcept(Activity keep) {
		if (activityStack != null) {
			// Walks from the top down so that remove(i) shifts only entries already visited. For
			// example, with size 3 and keep at index 1, index 2 and then index 0 are removed, and
			// the kept activity stays.
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = (Activity) activityStack.get(i);
				if (activity != keep) {
					if (activity != null) {
						activity.finish();
					}
					activityStack.remove(i);
				}
			}
		}
	}

	/**
	 * get MusicContentPagersActivity
	 *
	 * @return MusicContentPagersActivity
	 */
	public MusicContentPagersActivity getMusicContentActivity() {
		if (activityStack == null) {
			return null;
		}
		for (int i = 0; i < activityStack.size(); i++) {
			Activity activity = (Activity) activityStack.get(i);
			if (activity != null && activity.getClass().equals(MusicContentPagersActivity.class)) {
				return (MusicContentPagersActivity) activity;
			}
		}
		return null;
	}

}

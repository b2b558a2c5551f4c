// Stand-in for the SmartAds event bus: listeners registered per event name get the events
// posted to that name. Used by the SmartAds stand-in to answer its show calls.
package com.gazeus.smartads;

import java.util.ArrayList;
import java.util.HashMap;

public class AdManagerEvents {

	public interface AdManagerEventsListener {
		void onPostedEvent(String eventName, HashMap<String, Object> params);
	}

	private static final HashMap<String, ArrayList<AdManagerEventsListener>> listeners =
			new HashMap<String, ArrayList<AdManagerEventsListener>>();

	/**
	 * Registering the same listener again for the same event has no further effect.
	 */
	public static synchronized void registerListener(AdManagerEventsListener listener, String eventName) {
		ArrayList<AdManagerEventsListener> list = listeners.get(eventName);
		if (list == null) {
			list = new ArrayList<AdManagerEventsListener>();
			listeners.put(eventName, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public static synchronized void unregisterListener(AdManagerEventsListener listener, String eventName) {
		ArrayList<AdManagerEventsListener> list = listeners.get(eventName);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * Calls every listener of the event on the calling thread. A listener may unregister itself
	 * while being called.
	 */
	public static void postEvent(String eventName, HashMap<String, Object> params) {
		ArrayList<AdManagerEventsListener> receivers;
		synchronized (AdManagerEvents.class) {
			ArrayList<AdManagerEventsListener> list = listeners.get(eventName);
			if (list == null) {
				return;
			}
			receivers = new ArrayList<AdManagerEventsListener>(list);
		}
		for (AdManagerEventsListener listener : receivers) {
			listener.onPostedEvent(eventName, params);
		}
	}
}

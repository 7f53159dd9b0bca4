/*
 * Turns a loggable event info object into an Event and stores it. Each Event gets a generated id,
 * the current ISO date string, the caller's context and a type name built from the info object's
 * class. The Event goes to SqliteEventStore, which inserts it on a background thread. When the
 * static flag is set, the event is also written as JSON to the verbose Android log.
 */
package com.dalnotix.android.analytics;

import android.content.Context;
import android.util.Log;

import com.dalnotix.api.DateHelper;
import com.dalnotix.commons.EventIdGenerator;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;

import com.google.gson.Gson;

public class ContextEventLogger implements EventLogger {
	

	/**
	 * App package name, used as the prefix for every event type this instance builds.
	 */
	private final String mPrefix;
	private final SqliteEventStore mStore;
	
	private static final String TAG = "f";
	/**
	 * When true, every logged event is also serialized with Gson and written to the verbose log.
	 */
	private static boolean sLogging = true;
	
	public ContextEventLogger(SqliteEventStore store, Context context) {
		mStore = store;
		mPrefix = context.getPackageName();
	}
	
	public String eventTypeFromClassName(Object instance) {
		return eventTypeFromClassName(instance, mPrefix);
	}
	
	@Override
	public void logEvent(EventInfo.Loggable eventInfo) {
		logEvent(eventInfo, null);
	}
	
	/**
	 * eventTypeFromClassName takes the simple class name of an object (without any part up to a '$') and prefixes it
	 * with the given package name.
	 */
	public static String eventTypeFromClassName(Object instance, String packageName) {
		String simpleClassName = instance.getClass().getSimpleName();
		if (simpleClassName.contains("$")) {
			// Keeps only what follows the first '$', so "Outer$Inner" with package "com.app"
			// becomes "com.app.Inner", and "A$B$C" keeps "B$C".
			simpleClassName = simpleClassName.substring(simpleClassName.indexOf('$') + 1);
		}
		return packageName + "." + simpleClassName;
	}
	
	@Override
	public void logEvent(EventInfo.Loggable eventInfo, Event.Context context) {
		String eventType = eventTypeFromClassName(eventInfo);
		Event event = new Event(eventType);
		event.s9id = EventIdGenerator.generate();
		event.datetime = DateHelper.currentDateIsoString();
		event.eventInfo =  eventInfo;
		event.context = context;
		
		// Queues the insert without waiting, so the event may not be in the database yet when this
		// returns.
		mStore.add(event);

		if (sLogging) {
			Gson s = new Gson();
			Log.v(TAG, "Logged event: " + s.toJson(event));
		}
	}
}

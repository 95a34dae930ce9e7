/*
 * Stand-in for the native engine "game" (C++ and Lua, not here and not rebuilt): the shadows beside
 * this file take each native method's call and record it here, in order, with its arguments and
 * the thread it came on, and log one line per call. The engine computes nothing and calls nothing
 * back.
 */
package com.minelor.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Engine {
	public static final class Call {
		public final String name;
		public final List<Object> args;
		public final String thread;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = Arrays.asList(args);
			this.thread = Thread.currentThread().getName();
		}

		@Override
		public String toString() {
			StringBuilder text = new StringBuilder(name);
			for (Object arg : args) {
				text.append(' ').append(arg instanceof byte[] ? ((byte[]) arg).length + " bytes" : arg);
			}
			return text.toString();
		}
	}

	/** Every call the engine received, in order. */
	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	static void record(String name, Object... args) {
		Call call = new Call(name, args);
		calls.add(call);
		Log.i("engine", call.toString());
	}
}

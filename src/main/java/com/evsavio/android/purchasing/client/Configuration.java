/*
 * Compile-time debug switch, set to false.
 */
package com.evsavio.android.purchasing.client;

public class Configuration {
	public static final boolean DEBUG = false;
}

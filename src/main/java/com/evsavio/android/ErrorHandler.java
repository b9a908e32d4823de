/*
 * Callback contract that passes a caught Throwable to one implementation-defined handler.
 */
package com.evsavio.android;

public interface ErrorHandler {
	public void handleError(Throwable t);
}

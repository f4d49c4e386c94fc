/*
 * Stand-in for the Facebook SDK 3.x SessionState (a sign-in service, not rebuilt here):
 * the states the stand-in Session moves through.
 */
package com.facebook;

/**
 * Only two of the SDK's states, so no opening, token-updated or failed-login state is ever
 * reported.
 */
public enum SessionState {
	CLOSED, OPENED
}

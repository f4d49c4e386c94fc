/*
 * Stand-in for the Facebook SDK 3.x GraphUser (a sign-in service, not rebuilt here):
 * the user fields the app reads.
 */
package com.facebook.model;

import java.util.Map;

/**
 * Has only these getters and does not extend GraphObject as the SDK's interface does.
 */
public interface GraphUser {
	String getId();

	String getName();

	String getBirthday();

	Map<String, Object> asMap();
}

/*
 * Stand-in for the Facebook SDK 3.x Response (a sign-in service, not rebuilt here):
 * handed to request callbacks, carries nothing.
 */
package com.facebook;

/**
 * Carries no graph object or error, unlike the SDK's Response.
 */
public class Response {
}

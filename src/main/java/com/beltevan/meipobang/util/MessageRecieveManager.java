/*
 * Holds the two action name strings for the update-succeeded and update-failed outcomes.
 */
package com.beltevan.meipobang.util;

public class MessageRecieveManager {
	public static final String UPDATE_SUCCESS_ACTION = "UpdateVersionService.UPDATE_SUCCESS_ACTION";
	public static final String UPDATE_FAIL_ACTION = "UpdateVersionService.UPDATE_FAIL_ACTION";

}

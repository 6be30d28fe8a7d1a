/*
 * Shared login state for every screen; "0", empty and false mean logged out until LoginActivity
 * fills them.
 */
package com.dalrivo.dili.action;

/** The logged-in student, kept while the app runs. */
public class Memory {
	public static String studentID = "0";
	public static String ctrlCode = "";
	public static boolean isLogin = false;
}

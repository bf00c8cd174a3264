package com.fenvozo.stovesdkcore;

/** Switches the game sets before it opens a screen. */
public class StoveConfig {
	/** Shows developer toasts and lets a debugger inspect the SDK's web views. */
	public static boolean STOVE_FLAG_SHOW_LOG = false;
	/** Lets a debugger inspect the SDK's web views. */
	public static boolean STOVE_FLAG_HELP_LOG = false;
}

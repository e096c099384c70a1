package com.zaltatia.playerinterface;

import android.media.AudioManager;

/**
 * Player state shared by the player activity, its video view and the controller.
 */
public class Config {
	public static boolean gIsConnectNetwork = true;
	public static boolean gIsPrepared = false;
	public static boolean gIsLoading = false;
	public static boolean gIsLoaded = false;
	public static boolean gIsStreamMedia = false;
	public static String gMovieName;
	public static AudioManager globalAudioManager;
}

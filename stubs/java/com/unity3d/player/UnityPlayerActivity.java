/*
 * Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerActivity), which ships
 * with Unity and is not served by any package registry. It only creates the player view; the
 * subclass shows it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
	}
}

/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which ships with
 * Unity and is not served by any package registry. It renders nothing: it is a plain view that
 * the activity shows, with only the members this project calls, and it prints each message sent
 * to the game's scripts so that a run shows what reaches the game.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	/** The player's settings; none are set, so callers get their defaults. */
	public Bundle getSettings() {
		return settings;
	}

	public View getView() {
		return this;
	}

	public void configurationChanged(Configuration newConfig) {
		requestLayout();
	}

	/** Sends text to method of the game object; here the message is printed. */
	public static void UnitySendMessage(String gameObject, String method, String text) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + text + ")");
	}
}

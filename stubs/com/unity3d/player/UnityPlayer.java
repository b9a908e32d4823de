/*
 * STAND-IN: Unity's player class (com.unity3d.player.UnityPlayer), part of the Unity engine, which
 * is not rebuilt here. The host sets currentActivity; UnitySendMessage keeps each message in order,
 * as "object.method(parameter)", and prints it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
	public static Activity currentActivity;

	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	public static void UnitySendMessage(String object, String method, String parameter) {
		String message = object + "." + method + "(" + parameter + ")";
		messages.add(message);
		System.out.println("UnitySendMessage " + message);
	}
}

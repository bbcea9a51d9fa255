// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): the game's surface is a
// plain empty view, currentActivity is the Activity that hosts it, and UnitySendMessage prints
// one line per message and keeps the messages for tests.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each message as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * Unlike Unity, where this native call runs the named method on the named GameObject, no game
     * code is reached.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
        messages.add(new String[] {gameObject, method, message});
    }
}

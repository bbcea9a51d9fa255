// Stand-in for Unity's main Activity (com.unity3d.player.UnityPlayerActivity): it shows the
// player's surface and makes itself UnityPlayer.currentActivity. The lifecycle methods stay
// Activity's own, so subclasses override them as usual.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}

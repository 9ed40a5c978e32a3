// Stand-in for Unity's player: Unity is not rebuilt here. The game sets currentActivity to its
// running activity before it calls the plug-in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}

// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: the members
// the live viewer calls. The view that shows a player's video; it renders nothing here.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.Player;

public class PlayerView extends AspectRatioFrameLayout {
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}

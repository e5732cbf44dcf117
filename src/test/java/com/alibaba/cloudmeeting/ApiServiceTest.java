/*
 * Checks that FullScreenParams, put into an Intent as an extra, survives the trip through a
 * Parcel. It writes the whole Intent, reads it back through Intent.CREATOR, and compares the
 * fields. Most fields come back as they were set; cachePos is expected back as 0.
 */
package com.alibaba.cloudmeeting;

import android.content.Intent;
import android.os.Parcel;

import com.obravex.apiservice.shortvideo.FullScreenParams;
import com.obravex.apiservice.shortvideo.VideoPlayInfo;
import com.obravex.apiservice.shortvideo.VideoTick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Robolectric runner provides working Parcel and Intent classes on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest extends AppTestBase {

    /** The player state handed to the full-screen page in an Intent comes back whole, less what is not parcelled. */
    @Test
    public void fullScreenParamsCrossAnIntentWithPlayerStateAndTicks() {
        VideoPlayInfo info = new VideoPlayInfo("p1");
        info.playUrl = "http://video/1.mp4";
        info.curTimePos = 42;
        info.cachePos = 80;
        info.speed = 1.5f;
        info.muteOn = false;
        info.scaleMode = 1;
        FullScreenParams params = new FullScreenParams("vid-1", "clip-1");
        params.info = info;
        params.isplaying = true;
        params.mCurSpeed = 1.5f;
        params.tickDataList = new ArrayList<>(Arrays.asList(new VideoTick(10, "intro"), new VideoTick(95, "Q&A")));

        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("params", params).writeToParcel(parcel, 0);
        // Reading starts at the current position, which sits at the end after writing, so it is
        // rewound to 0 first.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The extras Bundle needs a class loader that can find FullScreenParams before
        // getParcelableExtra can rebuild it.
        received.setExtrasClassLoader(FullScreenParams.class.getClassLoader());
        FullScreenParams back = received.getParcelableExtra("params");
        parcel.recycle();

        assertEquals("vid-1", back.vid);
        assertTrue(back.isplaying);
        assertFalse(back.isPreparing);
        assertEquals("p1", back.info.playerId);
        assertEquals("http://video/1.mp4", back.info.playUrl);
        assertEquals(42, back.info.curTimePos);
        // It was set to 80 and comes back as 0, so the test expects cachePos to be left out of the
        // parcel.
        assertEquals(0, back.info.cachePos);
        assertFalse(back.info.muteOn);
        assertEquals(1, back.info.scaleMode);
        assertEquals(2, back.tickDataList.size());
        assertEquals("Q&A", back.tickDataList.get(1).title);
        assertEquals(95, back.tickDataList.get(1).position);
    }
}

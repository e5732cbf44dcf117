package com.alibaba.cloudmeeting;

import com.obravex.security.SecurityBox;
import com.obravex.security.SecurityEncrypt;
import com.obravex.security.SecurityStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The security box as MyApplication's init chain sets it up, over the SecurityGuard stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends AppTestBase {

    /** Stored values survive a restart */
    @Test
    public void storedValuesSurviveARestart() {
        SecurityStorage storage = SecurityBox.getInstance().getStorage();
        assertTrue(storage.putString("token", "abc"));
        assertTrue(storage.putBoolean("agreed", true));
        assertTrue(storage.putLong("since", 42L));

        // the next start's init chain sets the box up anew
        SecurityBox.getInstance().init(RuntimeEnvironment.getApplication());
        storage = SecurityBox.getInstance().getStorage();
        assertEquals("abc", storage.getString("token"));
        assertTrue(storage.getBoolean("agreed"));
        assertEquals(42L, storage.getLong("since"));
        storage.removeString("token");
        assertNull(storage.getString("token"));
    }

    /** Encryption round-trips under a named key */
    @Test
    public void encryptionRoundTrips() {
        SecurityEncrypt encrypt = SecurityBox.getInstance().getEncrypt();
        byte[] plain = "meeting 42".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = encrypt.encrypt(16, "api_sk", plain);
        assertFalse(Arrays.equals(plain, cipher));
        assertArrayEquals(plain, encrypt.decrypt(16, "api_sk", cipher));
        // an algorithm the box doesn't know is taken as 16
        assertArrayEquals(plain, encrypt.decrypt(7, "api_sk", cipher));
        assertNull(encrypt.decrypt(16, "other", cipher));
        assertNull(encrypt.encrypt(16, "", plain));
    }
}

/*
 * Exercises the app's shared libraries against the base class's stub server and in-memory sinks:
 * gateway HTTP timing written to AppMonitor.RECORDS, persistent storage and the SqlLruCache,
 * tracker and log events, Fresco image fetching, file and image uploads, and the recorder screen.
 * Because the sinks and the server's request log keep growing across calls, tests note a size or
 * count before acting and look only at what was added after. Storage is reset before every test by
 * clearing StorageManager's static instance, and the same reset plays the part of a process
 * restart inside a test. Upload tests go through helpers that store the app key and secret and
 * register the same pair with the stub upload API.
 */
package com.alibaba.cloudmeeting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudmeeting.utils.IServerTimeApi;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.model.Log;
import com.alibaba.fastjson.JSON;
import com.obravex.common.track.MonitorLogger;
import com.obravex.common.track.Tracker;
import com.obravex.h5.plugin.impl.recorder.RecorderActivity;
import com.obravex.imgcache.ui.RetryableDraweeWrapperView;
import com.obravex.network.Network;
import com.obravex.security.SecurityBox;
import com.obravex.storage.PrimaryStorage;
import com.obravex.storage.StorageManager;
import com.obravex.storage.sqlcache.SqlLruCache;
import com.obravex.tools.upload.entities.LoadImgResEntity;
import com.obravex.tools.upload.entities.UploadEntity;
import com.obravex.tools.upload.entities.UploadImgParam;
import com.obravex.tools.upload.service.UploadService;
import com.obravex.tools.upload.service.UploadServiceFatory;
import com.obravex.tools.upload.service.UploadImgService;
import com.zhihu.matisse.Matisse;
import com.ut.mini.UTTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import stubserver.UploadApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared libraries: HTTP client, storage, monitoring, images and upload. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest extends AppTestBase {

    /**
     * The application context used for storage, cache files, permissions and the upload service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A call on the app's gateway network is timed by the client's event listener into AppMonitor. */
    @Test
    public void gatewayCallIsTimedIntoAppMonitor() throws Exception {
        // Marks where this call's records begin, so records from earlier calls are ignored.
        int before = AppMonitor.RECORDS.size();
        // blockingFirst waits for the HTTP answer, but the timing record can arrive later, which
        // is why the test waits for it.
        Network.getRetrofit("Auth").create(IServerTimeApi.class).getServerTime().blockingFirst();
        await(() -> statAfter(before, "/tenantInfo/getServerTime") != null);
        Map<String, String> stat = statAfter(before, "/tenantInfo/getServerTime");
        assertEquals("gatewayPref", stat.get("module"));
        assertEquals("200", stat.get("d.code"));
        assertEquals("127.0.0.1", stat.get("d.host"));
        // The port must be the stub server's, proving that the record describes this request.
        assertEquals(String.valueOf(server.port()), stat.get("d.port"));
        assertNotNull(stat.get("m.totalTime"));
    }

    /**
     * Returns the first "network" record for the URL among those appended from index `from` on, or
     * null if there is none yet.
     */
    private static Map<String, String> statAfter(int from, String url) {
        // Holds the list's monitor while walking the subList view of it.
        synchronized (AppMonitor.RECORDS) {
            for (Map<String, String> r : AppMonitor.RECORDS.subList(from, AppMonitor.RECORDS.size())) {
                if ("network".equals(r.get("point")) && url.equals(r.get("d.url"))) return r;
            }
        }
        return null;
    }

    /** Values and cache entries outlive the process; the cache keeps at most its rows per category. */
    @Test
    public void storedValuesAndCacheEntriesSurviveARestart() throws Exception {
        StorageManager storage = StorageManager.getInstance(app);
        // Both values are written within one transaction begun and ended on the primary storage.
        storage.getPrimaryStorage().beginTransaction().putString("guestName", "Ann").putInt("tips", 3).endTransaction();
        SqlLruCache<ArrayList<String>> cache = storage.getCache("live_home_list_cache");
        // A new ArrayList is needed because the cache's value type is ArrayList<String>, which
        // singletonList is not.
        cache.put("page1", new ArrayList<>(Collections.singletonList("Weekly sync")));

        // After the singleton is cleared, getInstance builds a new manager, which must read the
        // values back from disk.
        restartStorage();
        StorageManager restarted = StorageManager.getInstance(app);
        PrimaryStorage primary = restarted.getPrimaryStorage();
        assertEquals("Ann", primary.getString("guestName", null));
        assertEquals(3, primary.getInt("tips", 0));
        SqlLruCache<ArrayList<String>> reread = restarted.getCache("live_home_list_cache");
        assertEquals(Collections.singletonList("Weekly sync"), reread.get("page1"));
        // A key that was never put reads as null.
        assertNull(reread.get("page2"));
    }

    /** Rule: at 50 rows a category drops its 25 oldest before the next entry goes in. */
    @Test
    public void fullCacheCategoryDropsItsOldestHalf() throws Exception {
        SqlLruCache<String> cache = StorageManager.getInstance(app).getCache("gifts");
        // The loop puts 51 entries, gift0 to gift50. The 51st put finds 50 rows and drops the 25
        // oldest, gift0 to gift24, which leaves gift25 to gift50.
        for (int i = 0; i <= 50; i++) {
            cache.put("gift" + i, "Gift " + i);
            // Spaces the puts apart in time so their age order is unambiguous.
            android.os.SystemClock.sleep(2);
        }
        restartStorage();
        SqlLruCache<String> reread = StorageManager.getInstance(app).getCache("gifts");
        assertNull(reread.get("gift24"));
        assertEquals("Gift 25", reread.get("gift25"));
        assertEquals("Gift 50", reread.get("gift50"));
    }

    /** The storage singleton of this test's process (it holds the context it was first given). */
    @Before
    public void newStorage() throws Exception {
        restartStorage();
    }

    /**
     * Clears StorageManager's static instance so the next getInstance builds a fresh manager.
     */
    private static void restartStorage() throws Exception {
        Field instance = StorageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, null);
    }

    /** A UT event and an SLS failure reach their sinks with the fields the code fills. */
    @Test
    public void eventsReachUtAndSlsWithTheirFields() throws Exception {
        Tracker.trackEvent("Tracker", "PageRestoreStateError", Collections.singletonMap("activity", "MainActivity"));
        // The newest hit is the one just tracked.
        Map<String, String> hit = UTTracker.HITS.get(UTTracker.HITS.size() - 1);
        assertEquals("Tracker", hit.get("_page"));
        // The name joins page and event with an underscore: "Tracker" and "PageRestoreStateError"
        // give "Tracker_PageRestoreStateError".
        assertEquals("Tracker_PageRestoreStateError", hit.get("_name"));
        assertEquals("MainActivity", hit.get("activity"));

        int before = LOGClient.POSTED.size();
        // The trailing arguments are key/value pairs: "bizType", "2" becomes the LogContent JSON
        // {"bizType":"2"}.
        MonitorLogger.logFail("Login", "LoginFail", "1003", "Wrong code", "bizType", "2");
        // The first log of the first group posted after `before` is the one from this call.
        Log log = LOGClient.POSTED.get(before).logGroup.logs.get(0);
        assertEquals("Login", log.content.get("Module"));
        assertEquals("error", log.content.get("level"));
        assertEquals("1003", log.content.get("ErrorCode"));
        assertEquals("Wrong code", log.content.get("ErrorMsg"));
        assertEquals("{\"bizType\":\"2\"}", log.content.get("LogContent"));
        assertEquals("Android", log.content.get("OsType"));
    }

    /** A 1×1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /** A cover given by URL is fetched from the server through the Fresco pipeline. */
    @Test
    public void coverImageIsFetchedFromItsUrl() throws Exception {
        // Decoded once and served as the body of every request for the cover path.
        byte[] png = android.util.Base64.decode(PNG, android.util.Base64.DEFAULT);
        server.page("/covers/weekly.png", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        });
        // a screen shows the cover as it is created
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        RetryableDraweeWrapperView cover = new RetryableDraweeWrapperView(screen.get());
        screen.get().setContentView(cover);
        cover.setImageURI(Uri.parse(server.baseUrl() + "covers/weekly.png"));
        screen.start().resume().visible();
        // Robolectric leaves the window's visibility GONE, so the pass a device makes when the
        // window shows (which makes Fresco submit the request) is made here
        cover.onVisibilityAggregated(true);
        // (decoding it needs Fresco's native memory, which the JVM lacks)
        await(() -> server.lastRequest("/covers/weekly.png") != null);
        assertEquals("GET", server.lastRequest("/covers/weekly.png").method);
    }

    /** The upload service gets a token with the stored app key, then uploads the file with it. */
    @Test
    public void fileIsUploadedWithAFreshToken() throws Exception {
        File file = uploadable("minutes.txt", "Minutes of the weekly sync");
        List<UploadEntity> done = upload(file);
        assertEquals("minutes.txt", done.get(0).getName());
        // The server looks the stored file up by the id the upload returned, and its bytes must
        // match what was written.
        UploadApi.StoredFile stored = server.upload().file(done.get(0).getId());
        assertArrayEquals("Minutes of the weekly sync".getBytes(StandardCharsets.UTF_8), stored.content);
        StubServer.Call token = server.lastRequest("/rest/1.0/token");
        // The token request must carry the app key stored by `uploadable` as its appKey query
        // parameter.
        assertEquals("meeting-app", StubServer.queryParams(token.query).get("appKey"));
    }

    /** Rule: a token the server no longer takes is renewed once and the file sent again. */
    @Test
    public void rejectedTokenIsRenewedAndTheFileSentAgain() throws Exception {
        // The first upload gets a token; expiring tokens afterwards makes the server refuse that
        // token on the next upload.
        upload(uploadable("agenda.txt", "Agenda"));
        server.upload().expireTokens();
        // Request counts are taken here so that only the second upload's requests are counted.
        long tokensBefore = count("/rest/1.0/token"), uploadsBefore = count("/rest/2.2/file");

        List<UploadEntity> done = upload(uploadable("notes.txt", "Notes"));
        assertEquals("notes.txt", done.get(0).getName());
        assertEquals(tokensBefore + 1, count("/rest/1.0/token"));
        // Two file posts: the one refused with the old token and the retry with the renewed one.
        assertEquals(uploadsBefore + 2, count("/rest/2.2/file"));
    }

    /**
     * Counts every request the stub server has seen on the path, across all tests that share it.
     */
    private static long count(String path) {
        return server.requests().stream().filter(c -> c.path.equals(path)).count();
    }

    /** From a pick: the album's image is compressed and uploaded, and the result names the stored file. */
    @Test
    public void pickedImageIsCompressedAndUploaded() throws Exception {
        // Created through `uploadable` to seed the keys, then overwritten with the PNG's bytes.
        File photo = uploadable("holiday.png", "");
        Files.write(photo.toPath(), android.util.Base64.decode(PNG, android.util.Base64.DEFAULT));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<LoadImgResEntity> result = new AtomicReference<>();
        UploadImgParam param = JSON.parseObject("{\"upload\": true}", UploadImgParam.class);
        // initLoadImg shows a chooser on the screen; the callback keeps only the image result.
        new UploadImgService().initLoadImg(screen, null, param, (type, file, img) -> result.set(img));

        clickText(screen.getWindow().getDecorView(), "Choose from album");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The album picker is asked for at most one image.
        assertEquals(1, picker.intent.getIntExtra("max_selectable", 0));
        // The picker's answer carries the photo's path under Matisse's selection-path extra.
        Intent picked = new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH,
                new ArrayList<>(Collections.singletonList(photo.getPath())));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        await(() -> result.get() != null);
        assertTrue(result.get().toString(), result.get().isUploadedSuccess());
        // The stored name is the compressed copy's: "compress" plus the base name plus ".jpg", so
        // holiday.png becomes compressholiday.jpg.
        assertEquals("compressholiday.jpg", server.upload().file(result.get().getUploadedImageID()).name);
    }

    /**
     * Searches depth first and stops at the first matching view whose performClick returns true;
     * if a match's click returns false, the search goes on.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The H5 recorder screen, declared in the manifest, opens from its Intent ready to record. */
    @Test
    public void recorderOpensFromItsIntent() {
        Intent intent = new Intent(app, RecorderActivity.class).putExtra("duration", 60);
        // A non-null resolution shows that the manifest declares the activity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        Activity screen = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
        assertEquals("00:00", ((TextView) screen.findViewById(com.obravex.h5.plugin.extension.R.id.time_tv)).getText().toString());
        assertEquals("Tap to start recording",
                ((TextView) screen.findViewById(com.obravex.h5.plugin.extension.R.id.tips_tv)).getText().toString());
    }

    /** The app's upload key and secret as stored in the security box, and a file to upload. */
    private File uploadable(String name, String text) throws Exception {
        // Stores the key and secret under the names the upload service reads them by.
        SecurityBox.getInstance().getStorage().putString("django_appkey", "meeting-app");
        SecurityBox.getInstance().getStorage().putString("diango_secrect", "s3cret");
        // Registers the same pair with the stub upload API so its token requests are accepted.
        server.upload().app("meeting-app", "s3cret");
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private List<UploadEntity> upload(File file) throws Exception {
        // Holds either the entity list or "code msg", so a failed upload shows its code and
        // message in the assertion below.
        AtomicReference<Object> result = new AtomicReference<>();
        UploadServiceFatory.getService(app).uploadFile(file, new UploadService.UploadCallback() {
            @Override
            public void onResult(ArrayList<UploadEntity> entities) {
                result.set(entities);
            }

            @Override
            public void onError(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        await(() -> result.get() != null);
        // Anything other than a List means onError was called.
        assertTrue(String.valueOf(result.get()), result.get() instanceof List);
        @SuppressWarnings("unchecked")
        List<UploadEntity> entities = (List<UploadEntity>) result.get();
        return entities;
    }
}

// Part of the stand-in server for the app's backend (stubs/server): the app module, the upgrade
// check of the app's IUpgradeApi (com.alibaba.cloudmeeting.upgrade) and the download of the
// package it names. A release is published with release(); the check compares the version the
// app sends (appVersion, "1.0.5_13086072") with the latest release, number by number. Also the
// server's clock (IServerTimeApi).
package stubserver;

import com.google.gson.JsonObject;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

import static stubserver.StubServer.obj;

public final class AppApi {
    private static final String PACKAGE = "/appModule/package";

    /** One published version of the app and its package. */
    static final class Release {
        final String version, title, description;
        final boolean force;
        final byte[] apk;

        Release(String version, boolean force, String title, String description, byte[] apk) {
            this.version = version;
            this.force = force;
            this.title = title;
            this.description = description;
            this.apk = apk;
        }
    }

    private final StubServer server;
    private volatile Release latest;

    AppApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.api("/appModule/checkUpgradeRelease", this::checkUpgradeRelease);
        server.api("/tenantInfo/getServerTime", c -> obj("serverTimeMillis", String.valueOf(System.currentTimeMillis())));
        server.page(PACKAGE, ex -> {
            Release r = latest;
            String asked = StubServer.queryParams(ex.getRequestURI().getRawQuery()).get("version");
            if (r == null || !r.version.equals(asked)) {
                StubServer.send(ex, 404, "text/plain; charset=utf-8", "No such package");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, r.apk.length);
            ex.getResponseBody().write(r.apk);
        });
    }

    /** Publishes a version; later checks from older apps are told to upgrade to it. */
    public void release(String version, boolean force, String title, String description, byte[] apk) {
        latest = new Release(version, force, title, description, apk);
    }

    /** Pulls the latest release: no app is offered an upgrade until the next one. */
    public void withdraw() {
        latest = null;
    }

    private JsonObject checkUpgradeRelease(Call c) throws ApiError {
        String current = c.require("appVersion");
        Release r = latest;
        boolean newer = r != null && compare(r.version, current) > 0;
        if (!newer) return obj("upgradeReleaseInfo", obj("needUpgrade", false, "curAppModuleVersion", current));
        return obj("upgradeReleaseInfo", obj("needUpgrade", true, "isForceUpgrade", r.force ? 1 : 0,
                "curAppModuleVersion", r.version, "titleName", r.title, "appModuleDesc", r.description,
                "appModulePackagePath", server.baseUrl() + PACKAGE.substring(1) + "?version=" + r.version,
                "appModulePackageSize", r.apk.length));
    }

    /** Compares versions such as "1.0.5_13086072" part by part, numbers as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("[._-]"), y = b.split("[._-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("[0-9]{1,18}") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("[0-9]{1,18}") ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}

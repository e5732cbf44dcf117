// Part of the stand-in server for the app's backend (stubs/server): the settings module, the
// feedback form of the app's FeedbackActivity (com.alibaba.cloudmeeting.setting). Each feedback is
// kept with the account of the signed-in device that sent it. (The nickname change and the
// trusted-device removal of the Mine tab are account paths and live in LoginApi.)
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;
import stubserver.StubServer.Errors;

import static stubserver.StubServer.obj;

public final class ProfileApi {
    /** questionType: 0 suggestion, 1 problem, 2 feature request. */
    private static final int CATEGORIES = 3;

    /** One feedback as the server keeps it. */
    public static final class Feedback {
        public final long id;
        public final String account, email, mobile, appType, versionType, subject, content;
        public final int category;

        Feedback(long id, String account, Call c, String content, int category) {
            this.id = id;
            this.account = account;
            this.email = c.field("email");
            this.mobile = c.field("mobile");
            this.appType = c.field("appType");
            this.versionType = c.field("versionType");
            this.subject = c.field("subject");
            this.content = content;
            this.category = category;
        }
    }

    private final StubServer server;
    private final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);

    ProfileApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.api("/feedback/addFeedback", this::addFeedback);
    }

    /** The feedback received so far, oldest first. */
    public List<Feedback> feedback() { return new ArrayList<>(feedback); }

    private JsonObject addFeedback(Call c) throws ApiError {
        String content = c.require("context");
        int category;
        try {
            category = Integer.parseInt(c.require("questionType"));
        } catch (NumberFormatException e) {
            category = -1;
        }
        if (category < 0 || category >= CATEGORIES) throw new ApiError(Errors.BAD_VALUE, "Unknown feedback category");
        String account = c.device != null ? c.device.user.account : c.field("account");
        Feedback f = new Feedback(nextId.getAndIncrement(), account, c, content, category);
        feedback.add(f);
        return obj("feedbackId", f.id);
    }
}

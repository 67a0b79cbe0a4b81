// Stand-in for the AbleCloud cloud behind the SDK (not served): accounts, bindings, subscriptions, cloud
// services and the robots, all in memory, seeded from the "ablecloud" section of the start file.
package standin.ablecloud;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACClassDataMgr;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserDevice;
import com.accloud.service.ACUserInfo;
import com.accloud.service.ACDeviceMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Unlike the AbleCloud service, which is a remote server, all accounts, bindings, subscriptions
 * and robots here live in process memory, so nothing outlasts the process, and the first get or a
 * seed builds the state afresh.
 */
public final class Cloud {
    static final String TAG = "AbleCloud";

    // Error codes the app tests (ToastUtils, LoginActivity, RegisterActivity2, AddActivity) ...
    public static final int TIMEOUT = 1993, CODE_TOO_OFTEN = 3004, NO_ACCOUNT = 3501, WRONG_PASSWORD = 3504,
            OFFLINE = 3807;
    // ... and the stand-in's own codes for the other failures.
    public static final int BAD_REQUEST = 3000, NOT_SIGNED_IN = 3502, ACCOUNT_EXISTS = 3505, WRONG_CODE = 3506,
            NO_DEVICE = 3808, NOT_ALLOWED = 3809;

    /** A robot in link mode needs this long to join the Wi-Fi. */
    static final int LINK_MS = 3000;

    private static Cloud instance;
    private static Handler main;

    private static final class User {
        final long id;
        final String email;
        String password;

        User(long id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private User session;
    private long nextUserId = 1001;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeSent = new HashMap<>();
    private final Random random = new Random();

    private final List<Robot> robots = new ArrayList<>();
    private long nextDeviceId = 1;

    private final Set<Long> propertySubs = new HashSet<>();
    private final List<ACDeviceDataMgr.PropertyReceiver> propertyReceivers = new ArrayList<>();
    private final Set<Long> cleanSubs = new HashSet<>();
    private final List<ACClassDataMgr.ClassDataReceiver> dataReceivers = new ArrayList<>();

    /** The cloud; on first use it is seeded from the file named by the system property standin.file. */
    public static synchronized Cloud get() {
        if (instance == null) {
            try {
                seed(standin.StartFile.text());
            } catch (Exception e) {
                Log.e(TAG, "cannot read start file " + System.getProperty("standin.file"), e);
                if (instance == null) instance = new Cloud();
            }
        }
        return instance;
    }

    /** Replaces all state with the "ablecloud" section of a start file's text (none: empty). */
    public static synchronized void seed(String startFile) {
        instance = new Cloud();
        if (startFile == null || startFile.isEmpty()) return;
        try {
            JSONObject section = new JSONObject(startFile).optJSONObject("ablecloud");
            if (section != null) instance.load(section);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- delivery: every call is answered later on the main looper ----

    public interface Work<T> {
        T run() throws ACException;
    }

    public interface Task {
        void run() throws ACException;
    }

    static Handler main() {
        if (main == null || main.getLooper() != Looper.getMainLooper()) main = new Handler(Looper.getMainLooper());
        return main;
    }

    static void later(Runnable r, long delayMs) {
        main().postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        main().removeCallbacks(r);
    }

    /**
     * The work runs on the main looper with no network round trip, so the callback comes on a
     * later pass of that looper rather than after a reply from the remote cloud.
     */
    public static <T> void call(PayloadCallback<T> callback, Work<T> work) {
        main().post(() -> {
            T result;
            try {
                result = work.run();
            } catch (ACException e) {
                callback.error(e);
                return;
            }
            callback.success(result);
        });
    }

    public static void call(VoidCallback callback, Task task) {
        main().post(() -> {
            try {
                task.run();
            } catch (ACException e) {
                callback.error(e);
                return;
            }
            callback.success();
        });
    }

    // ---- start file and driver / test methods ----

    /** Adds the users, robots and signed-in session of an "ablecloud" section. */
    private void load(JSONObject section) throws JSONException {
        JSONArray us = section.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            addUser(u.getString("email"), u.getString("password"), u.optLong("id", 0));
        }
        JSONArray rs = section.optJSONArray("robots");
        for (int i = 0; rs != null && i < rs.length(); i++) addRobot(rs.getJSONObject(i));
        if (section.has("session")) session = users.get(key(section.getString("session")));
    }

    public long addUser(String email, String password, long id) {
        User u = new User(id > 0 ? id : nextUserId, email, password);
        nextUserId = Math.max(nextUserId, u.id + 1);
        users.put(key(email), u);
        return u.id;
    }

    public Robot addRobot(JSONObject o) throws JSONException {
        Robot r = new Robot(this, o, nextDeviceId);
        nextDeviceId = Math.max(nextDeviceId, r.deviceId + 1);
        r.owner = userRef(o.opt("owner"));
        if (r.owner != 0) r.users.add(r.owner);
        JSONArray us = o.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            long id = userRef(us.get(i));
            if (id != 0) r.users.add(id);
        }
        robots.add(r);
        r.wake();
        if (o.has("hotspot")) {
            try {
                ApRobot.open(r, o.getString("hotspot"));
            } catch (java.io.IOException e) {
                Log.e(TAG, "robot " + r.physicalDeviceId + " cannot open its access point", e);
            }
        }
        return r;
    }

    /** The robot with this physical id, or null. */
    public Robot robot(String physicalDeviceId) {
        for (Robot r : robots) if (r.physicalDeviceId.equals(physicalDeviceId)) return r;
        return null;
    }

    /** The robot reports values (error_info, battery_level, online, linking), as the device would. */
    public boolean report(String physicalDeviceId, JSONObject values) {
        Robot r = robot(physicalDeviceId);
        if (r == null) return false;
        r.report(values);
        return true;
    }

    /** The last verification code "mailed" to this address, or null. */
    public String verifyCode(String email) {
        return codes.get(key(email));
    }

    private long userRef(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        User u = o instanceof String ? users.get(key((String) o)) : null;
        return u == null ? 0 : u.id;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    // ---- accounts ----

    public Boolean accountExists(String account) {
        return users.containsKey(key(account));
    }

    public void sendVerifyCode(String account) throws ACException {
        long now = SystemClock.elapsedRealtime();
        Long last = codeSent.get(key(account));
        if (last != null && now - last < 60000) throw new ACException(CODE_TOO_OFTEN, "a code was sent less than a minute ago");
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(key(account), code);
        codeSent.put(key(account), now);
        // The code is only written to the log and is not mailed; verifyCode reads it back for a
        // test.
        Log.i(TAG, "Mail to " + account + ": your verification code is " + code);
    }

    public Boolean checkVerifyCode(String account, String code) {
        return code != null && code.equals(codes.get(key(account)));
    }

    public ACUserInfo register(String email, String password, String code) throws ACException {
        if (users.containsKey(key(email))) throw new ACException(ACCOUNT_EXISTS, "account already exists");
        if (!checkVerifyCode(email, code)) throw new ACException(WRONG_CODE, "wrong verification code");
        codes.remove(key(email));
        addUser(email, password, 0);
        session = users.get(key(email));
        return new ACUserInfo();
    }

    public ACUserInfo resetPassword(String account, String password, String code) throws ACException {
        User u = users.get(key(account));
        if (u == null) throw new ACException(NO_ACCOUNT, "no such account");
        if (!checkVerifyCode(account, code)) throw new ACException(WRONG_CODE, "wrong verification code");
        codes.remove(key(account));
        u.password = password;
        session = u;
        return new ACUserInfo();
    }

    public ACUserInfo login(String account, String password) throws ACException {
        User u = users.get(key(account));
        if (u == null) throw new ACException(NO_ACCOUNT, "no such account");
        if (!u.password.equals(password)) throw new ACException(WRONG_PASSWORD, "wrong password");
        session = u;
        return new ACUserInfo();
    }

    public long userId() {
        return session == null ? 0 : session.id;
    }

    private User signedIn() throws ACException {
        if (session == null) throw new ACException(NOT_SIGNED_IN, "not signed in");
        return session;
    }

    // ---- robots and bindings ----

    private Robot robotP(String physicalDeviceId) throws ACException {
        Robot r = robot(physicalDeviceId);
        if (r == null) throw new ACException(NO_DEVICE, "no robot " + physicalDeviceId);
        return r;
    }

    private Robot robotD(long deviceId) throws ACException {
        for (Robot r : robots) if (r.deviceId == deviceId) return r;
        throw new ACException(NO_DEVICE, "no robot with device id " + deviceId);
    }

    public ACUserDevice bind(String physicalDeviceId, String name) throws ACException {
        User u = signedIn();
        Robot r = robotP(physicalDeviceId);
        if (!r.online) throw new ACException(OFFLINE, "robot offline");
        if (r.owner != 0 && !r.users.contains(u.id)) throw new ACException(NOT_ALLOWED, "robot bound to another account");
        if (r.owner == 0) r.owner = u.id;
        r.users.add(u.id);
        if (name != null && !name.isEmpty()) r.name = name;
        return r.userDevice();
    }

    /** Nothing in the app makes an AbleCloud share code, so none is known. */
    public ACUserDevice bindWithShareCode(String shareCode) throws ACException {
        signedIn();
        throw new ACException(NOT_ALLOWED, "unknown share code");
    }

    public Boolean isBound(String physicalDeviceId) throws ACException {
        signedIn();
        Robot r = robot(physicalDeviceId);
        return r != null && !r.users.isEmpty();
    }

    public List<ACUserDevice> listDevices() throws ACException {
        User u = signedIn();
        List<ACUserDevice> list = new ArrayList<>();
        for (Robot r : robots) if (r.users.contains(u.id)) list.add(r.userDevice());
        return list;
    }

    public void changeName(long deviceId, String name) throws ACException {
        User u = signedIn();
        Robot r = robotD(deviceId);
        if (!r.users.contains(u.id)) throw new ACException(NOT_ALLOWED, "robot not bound to this account");
        r.name = name;
    }

    public ACDeviceMsg sendToDevice(String physicalDeviceId, ACDeviceMsg msg) throws ACException {
        Robot r = robotP(physicalDeviceId);
        if (!r.online) throw new ACException(OFFLINE, "robot offline");
        return r.answer(msg);
    }

    // ---- smart-link ----

    /** Starts linking; returns the pending task, which calls done and then the callback. */
    public Runnable startLink(String ssid, int timeoutMs, PayloadCallback<ACDeviceBind> callback, Runnable done) {
        Robot waiting = null;
        for (Robot r : robots) if (r.linking) { waiting = r; break; }
        // No Wi-Fi credentials are broadcast here. The first robot marked linking joins only when
        // the SSID is non-empty and timeoutMs is at least LINK_MS; otherwise the timeout error
        // fires after timeoutMs. For example, timeoutMs 60000 with a linking robot succeeds after
        // 3000 ms, while timeoutMs 2000 fails after 2000 ms.
        final Robot joins = ssid == null || ssid.isEmpty() || timeoutMs < LINK_MS ? null : waiting;
        Runnable task = () -> {
            done.run();
            if (joins != null && joins.linking) {
                joins.linking = false;
                joins.online = true;
                Log.i(TAG, "robot " + joins.physicalDeviceId + " joined Wi-Fi " + ssid);
                callback.success(new ACDeviceBind(joins.physicalDeviceId));
            } else {
                callback.error(new ACException(TIMEOUT, "no robot joined " + ssid));
            }
        };
        later(task, joins != null ? LINK_MS : timeoutMs);
        return task;
    }

    // ---- properties and class data ----

    public void subscribeProperty(long deviceId) throws ACException {
        robotD(deviceId);
        propertySubs.add(deviceId);
    }

    public void registerPropertyReceiver(ACDeviceDataMgr.PropertyReceiver receiver) {
        if (receiver != null && !propertyReceivers.contains(receiver)) propertyReceivers.add(receiver);
    }

    public void unregisterPropertyReceiver(ACDeviceDataMgr.PropertyReceiver receiver) {
        propertyReceivers.remove(receiver);
    }

    public String currentProperty(long deviceId) throws ACException {
        return robotD(deviceId).properties().toString();
    }

    void pushProperties(Robot r) {
        if (!propertySubs.contains(r.deviceId)) return;
        String json = r.properties().toString();
        for (ACDeviceDataMgr.PropertyReceiver pr : new ArrayList<>(propertyReceivers)) {
            main().post(() -> pr.onPropertyReceive(r.subdomain, r.deviceId, json));
        }
    }

    public void subscribeClass(String className, Map<String, Object> params) throws ACException {
        Object id = params == null ? null : params.get("device_id");
        if (!"clean_realtime".equals(className) || !(id instanceof Number)) {
            throw new ACException(BAD_REQUEST, "cannot subscribe " + className + " " + params);
        }
        cleanSubs.add(robotD(((Number) id).longValue()).deviceId);
    }

    public void unsubscribeClass(String className, Map<String, Object> params) {
        Object id = params == null ? null : params.get("device_id");
        if (id instanceof Number) cleanSubs.remove(((Number) id).longValue());
    }

    public void registerDataReceiver(ACClassDataMgr.ClassDataReceiver receiver) {
        if (receiver != null && !dataReceivers.contains(receiver)) dataReceivers.add(receiver);
    }

    public void unregisterDataReceiver(ACClassDataMgr.ClassDataReceiver receiver) {
        dataReceivers.remove(receiver);
    }

    void pushClean(Robot r, String cleanData) {
        if (!cleanSubs.contains(r.deviceId)) return;
        String json;
        try {
            json = new JSONObject().put("device_id", r.deviceId).put("clean_data", cleanData).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (ACClassDataMgr.ClassDataReceiver dr : new ArrayList<>(dataReceivers)) {
            main().post(() -> dr.onReceive("clean_realtime", 1, json));
        }
    }

    // ---- cloud services ----

    public ACMsg service(ACMsg req) throws ACException {
        Robot r = robotD(req.getLong("device_id"));
        ACMsg out = new ACMsg();
        switch (String.valueOf(req.getName())) {
            case "searchCleanRealTimeMore": {
                // Pages of 1000 track packets of the current (or last) run, page 1 first.
                int page = Math.max(1, req.getInt("pageNo"));
                List<String> packets = r.run == null ? new ArrayList<>() : r.run.packets;
                ArrayList<ACObject> data = new ArrayList<>();
                for (int i = (page - 1) * 1000; i < Math.min(packets.size(), page * 1000); i++) {
                    ACObject o = new ACObject();
                    o.put("device_id", r.deviceId);
                    o.put("clean_data", packets.get(i));
                    data.add(o);
                }
                out.put("data", data);
                break;
            }
            case "searchCleanRealTime":
                Maps.slam(r.run, out);
                break;
            case "searchCleanHistory":
                out.put("data", new ArrayList<>(r.history));
                break;
            default:
                throw new ACException(BAD_REQUEST, "no service method " + req.getName());
        }
        return out;
    }

    // ---- OTA ----

    public ACOTAUpgradeInfo checkUpdate(long deviceId) throws ACException {
        Robot r = robotD(deviceId);
        // The newest version comes from the robot's seeded newVersion, or else its current
        // version, and no update server is asked.
        return new ACOTAUpgradeInfo(r.version, r.newVersion != null ? r.newVersion : r.version);
    }

    public void confirmUpdate(long deviceId, String targetVersion) throws ACException {
        robotD(deviceId).confirmUpdate(targetVersion);
    }
}

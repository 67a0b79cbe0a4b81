// Stand-in for the Aliyun IoT cloud and its OpenAccount service (not reachable here).
package standin.aliyun;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

// Accounts, the signed-in session, robots with properties, timelines, events and firmware, share
// codes, feedback and pairing, all in memory, optionally seeded from the start file named by
// -Dstandin.file.
public final class Cloud {
    private static final String TAG = "StandinCloud";

    /** One answer: code 200 on success, else another code and a message; data is org.json. */
    public static final class Reply {
        public final int code;
        public final String message;
        public final Object data;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Account {
        String email, password, name;
    }

    private static final class Robot {
        String iotId, productKey, deviceName, nickName = "", productName = "", owner, token;
        final Set<String> shared = new LinkedHashSet<>();
        boolean online = true;
        /** identifier -> {"value","time"} */
        final JSONObject props = new JSONObject();
        /** identifier -> [{"timestamp","data"}], oldest first */
        final Map<String, List<JSONObject>> timeline = new HashMap<>();
        /** newest first */
        final List<JSONObject> events = new ArrayList<>();
        String fwCurrent = "1.0.0", fwTarget = "1.0.0";
        int fwStep = -1;
        boolean fwDownloaded;
        long lastTime;
    }

    private static Application app;
    private static boolean loaded;
    /**
     * Accounts, robots, share codes and feedback live only in these static fields in this stub, so
     * they are lost when the process ends, unlike the Aliyun cloud, which keeps them on its
     * servers.
     */
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Robot> robots = new LinkedHashMap<>();
    private static final Map<String, JSONArray> shareCodes = new HashMap<>();
    private static final List<JSONObject> topics = new ArrayList<>();
    private static final List<JSONObject> waiting = new ArrayList<>();
    private static final Map<String, String> mailCodes = new HashMap<>();
    /** When the last code went to each address (uptime ms). */
    private static final Map<String, Long> mailSent = new HashMap<>();
    private static final List<String[]> pushes = new ArrayList<>();
    private static final Random random = new Random();
    private static boolean pairingSilent;
    private static String session;
    private static boolean tokenValid;
    private static long topicSeq = 1000;

    private static final List<IMobileDownstreamListener> downstream = new CopyOnWriteArrayList<>();
    private static final List<IMobileConnectListener> connect = new CopyOnWriteArrayList<>();
    private static IoTTokenInvalidListener tokenListener, credentialListener;

    private Cloud() {
    }

    // ---- for the start driver and tests ----

    /** Replaces all state (and forgets every listener) with the "aliyun" section of a start file. */
    public static synchronized void seed(String startFileJson) {
        loaded = true;
        accounts.clear();
        robots.clear();
        shareCodes.clear();
        topics.clear();
        waiting.clear();
        mailCodes.clear();
        mailSent.clear();
        downstream.clear();
        connect.clear();
        tokenListener = credentialListener = null;
        pairingSilent = false;
        session = null;
        JSONObject root = TextUtils.isEmpty(startFileJson) ? null : JSON.parseObject(startFileJson);
        JSONObject s = root == null ? null : root.getJSONObject("aliyun");
        if (s != null) {
            for (Object o : array(s, "accounts")) {
                JSONObject a = (JSONObject) o;
                addAccount(a.getString("email"), a.getString("password"), a.getString("name"));
            }
            for (Object o : array(s, "robots")) {
                JSONObject j = (JSONObject) o;
                Robot r = newRobot(j.getString("iotId"), j.getString("productKey"),
                        j.getString("deviceName") != null ? j.getString("deviceName") : j.getString("iotId"));
                if (j.containsKey("nickName")) r.nickName = j.getString("nickName");
                if (j.containsKey("productName")) r.productName = j.getString("productName");
                r.owner = key(j.getString("owner"));
                for (Object e : array(j, "shared")) r.shared.add(key((String) e));
                r.online = !Boolean.FALSE.equals(j.getBoolean("online"));
                JSONObject fw = j.getJSONObject("firmware");
                if (fw != null) {
                    r.fwCurrent = fw.getString("current");
                    r.fwTarget = fw.containsKey("target") ? fw.getString("target") : r.fwCurrent;
                    r.fwDownloaded = fw.getBooleanValue("downloaded");
                }
                store(r, otaInfo(r), false);
                if (j.getJSONObject("properties") != null) store(r, j.getJSONObject("properties"), false);
            }
            for (Object o : array(s, "waiting")) waiting.add((JSONObject) o);
            pairingSilent = s.getBooleanValue("pairingSilent");
            if (accounts.containsKey(key(s.getString("session")))) session = key(s.getString("session"));
        }
        tokenValid = session != null;
        pushes.clear();
    }

    /** The robot reports property values, e.g. {"WorkMode":6}: stored, kept in the timeline, pushed. */
    public static synchronized void report(String iotId, String jsonItems) {
        ensure();
        Robot r = robot(iotId);
        r.online = true;
        store(r, JSON.parseObject(jsonItems), true);
        flush();
    }

    /** The robot raises an "Error" event, e.g. {"ErrorCode":3}: stored and pushed. */
    public static synchronized void event(String iotId, String json) {
        ensure();
        Robot r = robot(iotId);
        long t = tick(r);
        JSONObject value = JSON.parseObject(json);
        JSONObject e = new JSONObject();
        e.put("identifier", "Error");
        e.put("eventBody", value);
        e.put("time", t);
        r.events.add(0, e);
        JSONObject push = new JSONObject();
        push.put("iotId", r.iotId);
        push.put("identifier", "Error");
        push.put("value", value);
        push.put("time", t);
        queuePush(r, "/thing/events", push);
        flush();
    }

    /** The session's IoT token expires: requests answer 401 and the token-invalid listeners hear it. */
    public static synchronized void invalidateToken() {
        ensure();
        tokenValid = false;
        notifyTokenInvalid();
    }

    /** With the switch on, a robot waiting to be paired never joins the cloud. */
    public static synchronized void setPairingSilent(boolean silent) {
        ensure();
        pairingSilent = silent;
    }

    /** Customer service answers a feedback topic (shown as the other side of the conversation). */
    public static synchronized void replyFeedback(long topicId, String content) {
        ensure();
        for (JSONObject t : topics) {
            if (t.getLongValue("id") == topicId) addReply(t, 2, content);
        }
    }

    // ---- for the SDK stand-ins ----

    public static synchronized void attach(Application application) {
        app = application;
        ensure();
    }

    public static synchronized Application app() {
        return app;
    }

    /** Delivers on the main thread a frame (16 ms) later, as over a network: after the screen has drawn and has focus. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 16);
    }

    /** Answers one API call; the answer goes to {@code answer} first, then any pushes it causes. */
    public static synchronized void call(String path, Map<String, Object> params, Consumer<Reply> answer) {
        ensure();
        Reply reply;
        if (session == null || !tokenValid) {
            reply = new Reply(401, "Not signed in or the IoT token is invalid", new org.json.JSONObject());
            notifyTokenInvalid();
        } else {
            try {
                JSONObject p = params == null ? new JSONObject() : (JSONObject) norm(params);
                reply = new Reply(200, "success", out(answer(path == null ? "" : path, p)));
            } catch (Failure f) {
                pushes.clear();
                reply = new Reply(f.code, f.getMessage(), new org.json.JSONObject());
            } catch (RuntimeException e) {
                pushes.clear();
                reply = new Reply(400, "Bad request: " + e, new org.json.JSONObject());
            }
        }
        Log.d(TAG, path + " " + params + " -> " + reply.code + " " + reply.message);
        answer.accept(reply);
        flush();
    }

    /** Returns null on success, else the message to show. */
    public static synchronized String signIn(String email, String password) {
        ensure();
        Account a = accounts.get(key(email));
        if (a == null) return "No account with this e-mail address";
        if (!a.password.equals(password)) return "Wrong password";
        session = key(email);
        tokenValid = true;
        notifyConnect();
        return null;
    }

    public static synchronized void signOut() {
        ensure();
        session = null;
        tokenValid = false;
        notifyConnect();
    }

    public static synchronized boolean signedIn() {
        ensure();
        return session != null;
    }

    /** {e-mail, display name, identity id} of the signed-in account, or null. */
    public static synchronized String[] user() {
        ensure();
        Account a = session == null ? null : accounts.get(session);
        return a == null ? null : new String[]{a.email, a.name,
                UUID.nameUUIDFromBytes(a.email.getBytes(StandardCharsets.UTF_8)).toString()};
    }

    public static synchronized boolean setDisplayName(String name) {
        ensure();
        Account a = session == null ? null : accounts.get(session);
        if (a == null || TextUtils.isEmpty(name)) return false;
        a.name = name;
        return true;
    }

    /** OpenAccount requests: code 1 is success. data is an org.json object. */
    public static synchronized Reply rpc(String target, Map<String, Object> params) {
        ensure();
        JSONObject p = (JSONObject) norm(params);
        String email = p.getString("email") == null ? "" : p.getString("email").trim();
        org.json.JSONObject data = new org.json.JSONObject();
        try {
            data.put("email", email);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        boolean exists = accounts.containsKey(key(email));
        if (email.isEmpty()) return new Reply(0, "Please enter your e-mail address", data);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) return new Reply(7000, "Invalid e-mail address", data);
        switch (target) {
            case "sendEmailTokenRequest": {
                String action = p.getString("actionType");
                boolean register = "sdk_email_activation".equals(action);
                if (register && exists) return new Reply(7001, "This e-mail address is already registered", data);
                if (!register && !exists) return new Reply(7002, "No account with this e-mail address", data);
                // Risk control: another code within a minute needs the slider check; its page gives
                // back csessionid, nctoken and sig.
                Long last = mailSent.get(key(email));
                // The slider result is only checked for being non-empty in this stub; Aliyun's
                // risk control verifies csessionid, nctoken and sig on its side.
                boolean checked = !TextUtils.isEmpty(p.getString("csessionid")) && !TextUtils.isEmpty(p.getString("nctoken"))
                        && !TextUtils.isEmpty(p.getString("sig"));
                if (last != null && android.os.SystemClock.uptimeMillis() - last < 60000 && !checked) {
                    try {
                        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                        data.put("smsCheckTrustToken", id);
                        data.put("checkCodeResult", new org.json.JSONObject().put("checkCodeId", id));
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    return new Reply(26053, "Please slide to verify", data);
                }
                mailSent.put(key(email), android.os.SystemClock.uptimeMillis());
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                mailCodes.put(action + ":" + key(email), code);
                // The verification code goes to the log in this stub instead of being e-mailed, as
                // OpenAccount does.
                Log.i("StandinMail", "To " + email + ": your verification code is " + code);
                return new Reply(1, "Verification code sent to " + email, data);
            }
            case "registerByEmailRequest":
            case "resetPasswordByEmailRequest": {
                boolean register = target.startsWith("register");
                String action = register ? "sdk_email_activation" : "sdk_email_reset_password";
                String code = mailCodes.get(action + ":" + key(email));
                if (register && exists) return new Reply(7001, "This e-mail address is already registered", data);
                if (!register && !exists) return new Reply(7002, "No account with this e-mail address", data);
                if (code == null || !code.equals(p.getString("code"))) return new Reply(7003, "Wrong verification code", data);
                if (TextUtils.isEmpty(p.getString("password"))) return new Reply(7004, "Please enter a password", data);
                mailCodes.remove(action + ":" + key(email));
                if (register) {
                    addAccount(email, p.getString("password"), email.substring(0, email.indexOf('@')));
                } else {
                    accounts.get(key(email)).password = p.getString("password");
                }
                return new Reply(1, register ? "Account created" : "Password changed", data);
            }
            default:
                return new Reply(404, "Unknown request " + target, data);
        }
    }

    /** Robots waiting to be paired, each {productKey, deviceName, id}. */
    public static synchronized List<String[]> waitingRobots() {
        ensure();
        List<String[]> list = new ArrayList<>();
        for (JSONObject w : waiting) list.add(new String[]{w.getString("productKey"), w.getString("deviceName"), w.getString("id")});
        return list;
    }

    /** The waiting robot with this id gets the Wi-Fi and joins the cloud: {deviceName, token}, or null. */
    public static synchronized String[] join(String productKey, String id, String ssid) {
        ensure();
        if (pairingSilent || TextUtils.isEmpty(ssid)) return null;
        for (Iterator<JSONObject> it = waiting.iterator(); it.hasNext(); ) {
            JSONObject w = it.next();
            if (w.getString("id").equals(id) && w.getString("productKey").equals(productKey)) {
                it.remove();
                String dn = w.getString("deviceName");
                Robot r = robot(productKey, dn);
                if (r == null) {
                    r = newRobot("iot-" + dn, productKey, dn);
                    store(r, otaInfo(r), false);
                }
                r.online = true;
                r.token = Long.toHexString(random.nextLong());
                if (w.getJSONObject("properties") != null) store(r, w.getJSONObject("properties"), false);
                return new String[]{dn, r.token};
            }
        }
        return null;
    }

    /** {iotId if bound to the signed-in account else null, bind token}, or null if the robot is unknown. */
    public static synchronized String[] deviceToken(String productKey, String deviceName) {
        ensure();
        Robot r = robot(productKey, deviceName);
        if (r == null) return null;
        return new String[]{session != null && session.equals(r.owner) ? r.iotId : null, r.token};
    }

    public static synchronized MobileConnectState connectState() {
        ensure();
        return session != null ? MobileConnectState.CONNECTED : MobileConnectState.DISCONNECTED;
    }

    public static void listen(IMobileDownstreamListener l, boolean add) {
        if (add && !downstream.contains(l)) downstream.add(l);
        if (!add) downstream.remove(l);
    }

    public static void listenConnect(IMobileConnectListener l, boolean add) {
        if (add && !connect.contains(l)) connect.add(l);
        if (!add) connect.remove(l);
    }

    public static synchronized void setTokenListener(boolean credentialList, IoTTokenInvalidListener l) {
        if (credentialList) credentialListener = l;
        else tokenListener = l;
    }

    // ---- API paths ----

    private static Object answer(String path, JSONObject p) {
        switch (path) {
            case "/thing/properties/get":
                return JSON.parse(bound(p).props.toJSONString());
            case "/thing/properties/set":
                return setProperties(p);
            case "/thing/events/get":
                return new JSONArray(new ArrayList<Object>(bound(p).events));
            case "/living/device/property/timeline/get":
            case "/thing/property/timeline/get":
                return timeline(p);
            case "/uc/listBindingByAccount":
                return bindings();
            case "/uc/unbindAccountAndDev": {
                Robot r = bound(p);
                if (session.equals(r.owner)) {
                    r.owner = null;
                    r.shared.clear();
                } else {
                    r.shared.remove(session);
                }
                return new JSONObject();
            }
            case "/uc/setDeviceNickName":
                bound(p).nickName = need(p, "nickName");
                return new JSONObject();
            case "/uc/generateShareQrCode":
                return shareCode(p);
            case "/uc/scanBindByShareQrCode": {
                JSONArray ids = shareCodes.get(need(p, "qrKey"));
                if (ids == null) throw new Failure(404, "Share code not found");
                for (Object id : ids) {
                    Robot r = robot((String) id);
                    if (r.owner != null && !session.equals(r.owner)) r.shared.add(session);
                }
                return new JSONObject();
            }
            case "/living/device/reset": {
                Robot r = owned(need(p, "iotId"));
                r.owner = null;
                r.shared.clear();
                r.token = null;
                return new JSONObject();
            }
            case "/awss/token/user/bind":
                return bind(p);
            case "account/unregister":
                return unregister();
            case "/thing/ota/info/queryByUser": {
                Robot r = bound(p);
                JSONObject o = new JSONObject();
                o.put("iotId", r.iotId);
                o.put("currentVersion", r.fwCurrent);
                o.put("version", r.fwTarget);
                return o;
            }
            case "/thing/ota/batchUpgradeByUser":
                for (Object id : p.getJSONArray("iotIds")) {
                    Robot r = bound(String.valueOf(id));
                    if (r.fwTarget.equals(r.fwCurrent)) throw new Failure(404, "No new firmware for " + id);
                    r.fwStep = 0;
                    r.fwDownloaded = false;
                }
                return new JSONObject();
            case "/thing/ota/progress/getByUser":
                return otaProgress(p);
            case "/feedback/add":
                return addFeedback(p);
            case "/feedbacklist/querybyuid":
                return feedbackList(p);
            case "/feedback/getbytopicId": {
                JSONObject t = topic(p.getLongValue("feedbackTopicId"));
                JSONObject o = strip(t);
                List<Object> replies = new ArrayList<Object>(t.getJSONArray("replies"));
                Collections.reverse(replies);
                o.put("feedBackReplyList", new JSONArray(replies));
                return o;
            }
            case "/feedback/reply/add":
                addReply(topic(p.getLongValue("topicid")), p.getIntValue("type"), need(p, "content"));
                return new JSONObject();
            default:
                throw new Failure(404, "Unknown API path " + path);
        }
    }

    private static Object setProperties(JSONObject p) {
        Robot r = bound(p);
        if (!r.online) throw new Failure(9201, "The device is offline");
        JSONObject items = p.getJSONObject("items");
        if (items == null || items.isEmpty()) throw new Failure(400, "No items to set");
        JSONObject slots = savedMaps(r, items);
        store(r, roomCommands(r, items), true);
        if (!slots.isEmpty()) store(r, slots, true);
        // installing: WorkMode 14 on a robot that has downloaded newer firmware
        if (Integer.valueOf(14).equals(items.getInteger("WorkMode")) && r.fwDownloaded && !r.fwTarget.equals(r.fwCurrent)) {
            r.fwCurrent = r.fwTarget;
            r.fwDownloaded = false;
            r.fwStep = 100;
            store(r, otaInfo(r), true);
        }
        // W450: an enabled clean area starts zone cleaning (WorkMode 19)
        JSONObject area = items.getJSONObject("CleanAreaDataW450");
        if (area != null && area.getIntValue("Enable") == 1) {
            JSONObject mode = new JSONObject();
            mode.put("WorkMode", 19);
            store(r, mode, true);
        }
        return new JSONObject();
    }

    /**
     * A room command ("AddRoomDoor" or "DeleteRoomDoor" with ModifyResult 0) is carried out by the
     * robot, which reports it back with its result: 1 when one of its saved maps has that MapId, else 2.
     */
    private static JSONObject roomCommands(Robot r, JSONObject items) {
        JSONObject out = items;
        for (String k : new String[]{"AddRoomDoor", "DeleteRoomDoor"}) {
            JSONObject cmd = items.get(k) instanceof JSONObject ? items.getJSONObject(k) : null;
            if (cmd == null || cmd.getIntValue("ModifyResult") != 0) continue;
            boolean saved = false;
            for (int i = 1; i <= 3; i++) {
                JSONObject slot = r.props.getJSONObject("SaveMapDataInfo" + i);
                Object v = slot == null ? null : slot.get("value");
                if (v instanceof JSONObject && ((JSONObject) v).getLongValue("MapId") == cmd.getLongValue("MapId")) saved = true;
            }
            JSONObject done = (JSONObject) cmd.clone();
            done.put("ModifyResult", saved ? 1 : 2);
            if (out == items) out = (JSONObject) items.clone();
            out.put(k, done);
        }
        return out;
    }

    /**
     * X901: a SaveMap that puts the current map (its SelectedMapId) into a slot is carried out by the
     * robot, which stores that map as the slot's SaveMapDataX9_n {MapId, MapData1}: its RealMapData
     * pages made since the map began, the first whole and the others without their 8-byte header, as
     * a map's pages are joined. Returns those items, none when no slot newly holds it or it has no pages.
     */
    private static JSONObject savedMaps(Robot r, JSONObject items) {
        JSONObject out = new JSONObject();
        JSONObject save = items.getJSONObject("SaveMap");
        int id = save == null ? 0 : save.getIntValue("SelectedMapId");
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        for (int n = 1; n <= 9 && id != 0; n++) {
            JSONObject page = r.props.getJSONObject("RealMapData_" + n);
            page = page == null ? null : page.getJSONObject("value");
            if (page == null || page.getLongValue("UpdateTime") <= id) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int k = 1; k <= 8; k++) {
                if (!TextUtils.isEmpty(page.getString("MapData" + k))) bytes.writeBytes(Base64.decode(page.getString("MapData" + k), Base64.DEFAULT));
            }
            int header = map.size() > 0 ? 8 : 0;
            map.write(bytes.toByteArray(), header, bytes.size() - header);
        }
        if (map.size() == 0) return out;
        JSONObject old = r.props.getJSONObject("SaveMap");
        byte[] was = Base64.decode(old == null ? "" : old.getJSONObject("value").getString("SaveMapId"), Base64.DEFAULT);
        byte[] now = Base64.decode(save.getString("SaveMapId"), Base64.DEFAULT);
        for (int i = 0; i + 4 <= now.length; i += 4) {
            if (ByteBuffer.wrap(now).getInt(i) != id || i + 4 <= was.length && ByteBuffer.wrap(was).getInt(i) == id) continue;
            JSONObject slot = new JSONObject();
            slot.put("MapId", id);
            slot.put("MapData1", Base64.encodeToString(map.toByteArray(), Base64.NO_WRAP));
            out.put("SaveMapDataX9_" + (i / 4 + 1), slot);
        }
        return out;
    }

    private static Object timeline(JSONObject p) {
        Robot r = bound(p);
        long start = p.containsKey("start") ? p.getLongValue("start") : 0;
        long end = p.containsKey("end") ? p.getLongValue("end") : Long.MAX_VALUE;
        int limit = p.containsKey("limit") ? p.getIntValue("limit") : p.containsKey("pageSize") ? p.getIntValue("pageSize") : 200;
        boolean asc = p.containsKey("order") ? "asc".equalsIgnoreCase(p.getString("order")) : p.getBooleanValue("ordered");
        List<JSONObject> all = new ArrayList<>();
        List<JSONObject> kept = r.timeline.get(need(p, "identifier"));
        if (kept != null) {
            for (JSONObject e : kept) {
                long t = e.getLongValue("timestamp");
                if (t >= start && t <= end) all.add(e);
            }
        }
        if (!asc) Collections.reverse(all);
        JSONObject o = new JSONObject();
        o.put("items", new JSONArray(new ArrayList<Object>(all.subList(0, Math.min(all.size(), Math.max(limit, 0))))));
        return o;
    }

    private static Object bindings() {
        JSONArray list = new JSONArray();
        for (Robot r : robots.values()) {
            if (!boundToSession(r)) continue;
            JSONObject o = new JSONObject();
            o.put("iotId", r.iotId);
            o.put("deviceName", r.deviceName);
            o.put("nickName", r.nickName);
            o.put("productKey", r.productKey);
            o.put("productName", r.productName);
            o.put("owned", session.equals(r.owner) ? 1 : 0);
            o.put("status", r.online ? 1 : 3);
            list.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("data", list);
        o.put("total", list.size());
        return o;
    }

    private static Object shareCode(JSONObject p) {
        JSONArray ids = p.getJSONArray("iotIdList");
        if (ids == null || ids.isEmpty()) throw new Failure(400, "No device to share");
        for (Object id : ids) {
            owned(String.valueOf(id));
        }
        String code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        shareCodes.put(code, ids);
        JSONObject o = new JSONObject();
        o.put("qrKey", code);
        return o;
    }

    private static Object bind(JSONObject p) {
        Robot r = robot(need(p, "productKey"), need(p, "deviceName"));
        if (r == null) throw new Failure(404, "Device not found");
        if (r.token == null || !r.token.equals(p.getString("token"))) throw new Failure(400, "The bind token is invalid");
        if (r.owner != null && !session.equals(r.owner)) throw new Failure(409, "The device is bound to another account");
        r.owner = session;
        r.shared.remove(session);
        r.token = null;
        return r.iotId;
    }

    private static Object unregister() {
        accounts.remove(session);
        for (Robot r : robots.values()) {
            if (session.equals(r.owner)) {
                r.owner = null;
                r.shared.clear();
            }
            r.shared.remove(session);
        }
        session = null;
        tokenValid = false;
        notifyConnect();
        return new JSONObject();
    }

    private static Object otaProgress(JSONObject p) {
        Robot r = bound(p);
        if (r.fwStep < 0) throw new Failure(404, "No firmware upgrade in progress");
        if (!r.fwDownloaded && !r.fwTarget.equals(r.fwCurrent)) {
            r.fwStep = Math.min(100, r.fwStep + 25);
            r.fwDownloaded = r.fwStep == 100;
            store(r, otaInfo(r), true);
        }
        JSONObject o = new JSONObject();
        o.put("iotId", r.iotId);
        o.put("version", r.fwTarget);
        o.put("step", r.fwStep);
        o.put("upgradeStatus", r.fwStep == 100 ? 2 : 1);
        o.put("success", true);
        o.put("needConfirm", false);
        return o;
    }

    private static Object addFeedback(JSONObject p) {
        long now = System.currentTimeMillis();
        JSONObject t = new JSONObject();
        for (String k : new String[]{"mobileSystem", "mobileModel", "appVersion", "productKey", "iotId",
                "devicename", "type", "content", "contact", "topic"}) {
            t.put(k, p.get(k));
        }
        t.put("id", ++topicSeq);
        t.put("account", session);
        t.put("gmtCreate", now);
        t.put("replies", new JSONArray());
        topics.add(t);
        addReply(t, 1, need(p, "content"));
        return new JSONObject();
    }

    private static Object feedbackList(JSONObject p) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject t : topics) {
            if (session.equals(t.getString("account"))) mine.add(strip(t));
        }
        Collections.sort(mine, (a, b) -> Long.compare(b.getLongValue("gmtModified"), a.getLongValue("gmtModified")));
        int size = p.containsKey("pageSize") ? Math.max(1, p.getIntValue("pageSize")) : 20;
        int from = Math.min(mine.size(), Math.max(0, p.getIntValue("pageNo") - 1) * size);
        JSONObject o = new JSONObject();
        o.put("data", new JSONArray(new ArrayList<Object>(mine.subList(from, Math.min(mine.size(), from + size)))));
        o.put("total", mine.size());
        return o;
    }

    // ---- helpers ----

    private static void ensure() {
        if (loaded) return;
        try {
            seed(standin.StartFile.text());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read standin.file " + System.getProperty("standin.file"), e);
        }
    }

    private static JSONArray array(JSONObject o, String k) {
        JSONArray a = o.getJSONArray(k);
        return a == null ? new JSONArray() : a;
    }

    private static String key(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.US);
    }

    private static void addAccount(String email, String password, String name) {
        Account a = new Account();
        a.email = email.trim();
        a.password = password == null ? "" : password;
        a.name = name;
        accounts.put(key(email), a);
    }

    private static Robot newRobot(String iotId, String productKey, String deviceName) {
        Robot r = new Robot();
        r.iotId = iotId;
        r.productKey = productKey;
        r.deviceName = deviceName;
        robots.put(iotId, r);
        return r;
    }

    private static Robot robot(String iotId) {
        Robot r = iotId == null ? null : robots.get(iotId);
        if (r == null) throw new Failure(404, "Device not found: " + iotId);
        return r;
    }

    private static Robot robot(String productKey, String deviceName) {
        for (Robot r : robots.values()) {
            if (r.productKey.equals(productKey) && r.deviceName.equals(deviceName)) return r;
        }
        return null;
    }

    /** The robot named by "iotId", bound (owned or shared) to the signed-in account. */
    private static Robot bound(JSONObject p) {
        return bound(need(p, "iotId"));
    }

    private static Robot bound(String iotId) {
        Robot r = robot(iotId);
        if (!boundToSession(r)) throw new Failure(403, "The device is not bound to this account");
        return r;
    }

    private static boolean boundToSession(Robot r) {
        return session != null && (session.equals(r.owner) || r.shared.contains(session));
    }

    private static Robot owned(String iotId) {
        Robot r = bound(iotId);
        if (!session.equals(r.owner)) throw new Failure(403, "Only the owner may do this");
        return r;
    }

    private static String need(JSONObject p, String k) {
        String v = p.getString(k);
        if (v == null) throw new Failure(400, "Missing parameter " + k);
        return v;
    }

    private static JSONObject topic(long id) {
        for (JSONObject t : topics) {
            if (t.getLongValue("id") == id && session.equals(t.getString("account"))) return t;
        }
        throw new Failure(404, "Feedback topic not found: " + id);
    }

    private static JSONObject strip(JSONObject t) {
        JSONObject o = (JSONObject) t.clone();
        o.remove("replies");
        o.remove("account");
        return o;
    }

    private static void addReply(JSONObject t, int type, String content) {
        long now = System.currentTimeMillis();
        JSONObject r = new JSONObject();
        r.put("type", type);
        r.put("content", content);
        r.put("gmtCreate", now);
        t.getJSONArray("replies").add(r);
        t.put("lastFeedback", content);
        t.put("gmtModified", now);
    }

    private static long tick(Robot r) {
        r.lastTime = Math.max(System.currentTimeMillis(), r.lastTime + 1);
        return r.lastTime;
    }

    /** Stores each item as a property, appends it to its timeline and (if asked) pushes them all. */
    private static void store(Robot r, JSONObject items, boolean push) {
        JSONObject pushed = new JSONObject();
        for (Map.Entry<String, Object> e : items.entrySet()) {
            long t = tick(r);
            JSONObject v = new JSONObject();
            v.put("value", e.getValue());
            v.put("time", t);
            r.props.put(e.getKey(), v);
            pushed.put(e.getKey(), v);
            JSONObject entry = new JSONObject();
            entry.put("timestamp", t);
            entry.put("data", e.getValue());
            List<JSONObject> line = r.timeline.get(e.getKey());
            if (line == null) r.timeline.put(e.getKey(), line = new ArrayList<>());
            line.add(entry);
        }
        if (push) {
            JSONObject data = new JSONObject();
            data.put("iotId", r.iotId);
            data.put("items", pushed);
            queuePush(r, "/thing/properties", data);
        }
    }

    private static JSONObject otaInfo(Robot r) {
        JSONObject v = new JSONObject();
        v.put("UpdateState", r.fwDownloaded && !r.fwTarget.equals(r.fwCurrent) ? 1 : 0);
        v.put("UpdateProgess", Math.max(r.fwStep, 0));
        v.put("CurrentVer", version(r.fwCurrent));
        v.put("TargetVer", version(r.fwTarget));
        JSONObject o = new JSONObject();
        o.put("OTAInfo", v);
        return o;
    }

    /** "1.2.3" (or "V1.2.3") as 0x010203, the robot's packed form. */
    private static int version(String s) {
        String[] parts = s.replaceAll("[^0-9.]", "").split("\\.");
        int v = 0;
        for (int i = 0; i < 3; i++) {
            v = (v << 8) | (i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) & 0xFF : 0);
        }
        return v;
    }

    private static void queuePush(Robot r, String method, JSONObject data) {
        if (boundToSession(r)) {
            pushes.add(new String[]{method, data.toJSONString()});
        }
    }

    private static void flush() {
        for (String[] p : pushes) {
            post(() -> {
                for (IMobileDownstreamListener l : downstream) {
                    if (l.shouldHandle(p[0])) l.onCommand(p[0], p[1]);
                }
            });
        }
        pushes.clear();
    }

    private static void notifyTokenInvalid() {
        for (IoTTokenInvalidListener l : new IoTTokenInvalidListener[]{tokenListener, credentialListener}) {
            if (l != null) post(l::onIoTTokenInvalid);
        }
    }

    private static void notifyConnect() {
        MobileConnectState state = session != null ? MobileConnectState.CONNECTED : MobileConnectState.DISCONNECTED;
        for (IMobileConnectListener l : connect) post(() -> l.onConnectStateChange(state));
    }

    /** Request params as fastjson values (maps, lists, beans and org.json values alike). */
    private static Object norm(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean || o instanceof String) return o;
        if (o instanceof CharSequence) return o.toString();
        if (o instanceof org.json.JSONObject || o instanceof org.json.JSONArray) return JSON.parse(o.toString());
        if (o instanceof Map) {
            JSONObject j = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.put(String.valueOf(e.getKey()), norm(e.getValue()));
            return j;
        }
        if (o instanceof Collection || o.getClass().isArray()) {
            JSONArray a = new JSONArray();
            if (o instanceof Collection) {
                for (Object e : (Collection<?>) o) a.add(norm(e));
            } else {
                for (int i = 0; i < Array.getLength(o); i++) a.add(norm(Array.get(o, i)));
            }
            return a;
        }
        return JSON.toJSON(o);
    }

    /** A fastjson answer as the org.json value the app's callers expect. */
    private static Object out(Object o) {
        try {
            if (o instanceof JSONObject) return new org.json.JSONObject(((JSONObject) o).toJSONString());
            if (o instanceof JSONArray) return new org.json.JSONArray(((JSONArray) o).toJSONString());
            return o;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

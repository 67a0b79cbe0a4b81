// Stand-in for an AbleCloud robot vacuum (the device): its state, its answers to the binary device
// messages, and its cleaning runs (track, area, time, battery) in a rectangular room with the dock at (0, 0).
package standin.ablecloud;

import android.util.Base64;
import android.util.Log;

import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Robot {
    // Work patterns: 1 sleep, 2 standby, 3 random, 4 along the wall, 5 spot, 6 planned, 8 back to the dock,
    // 9 charging, 10 remote control, 12 paused.
    static final int STANDBY = 2, RANDOM = 3, ALONG_WALL = 4, SPOT = 5, PLANNED = 6, RECHARGE = 8, CHARGING = 9,
            FIND = 11, PAUSED = 12;
    // Start reasons: 1 from the app. Stop reasons: 1 done, 2 stopped from the app, 4 low battery (as the records screens read them).
    static final int START_APP = 1, STOP_DONE = 1, STOP_APP = 2, STOP_LOW_BATTERY = 4;
    /** Area of one track cell in hundredths of a square metre (a 0.3 m x 0.3 m cell). */
    static final int CELL_AREA = 9;
    private static final int[][] DIRS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    private final Cloud cloud;
    public final long deviceId;
    public final String physicalDeviceId;
    String subdomain;
    String name;
    long owner;
    final Set<Long> users = new LinkedHashSet<>();
    boolean online, linking;

    int status, battery, error, maxMode, mopForce, carpet, language, sideBrush, voice, light, sweepingMode, upload;
    byte[] schedule = new byte[50];
    String version, newVersion;
    int otaProgress = -1;
    final int roomW, roomH;
    int x, y;
    /** The current cleaning run, or the last one. */
    Run run;
    final List<ACObject> history = new ArrayList<>();
    private boolean ticking;
    private int chargeTicks;

    static final class Run {
        final int mode, startReason;
        final long startTime = System.currentTimeMillis();
        final List<int[]> path;
        int next, seconds;
        boolean active = true;
        final Set<Long> cleaned = new LinkedHashSet<>(), walls = new LinkedHashSet<>();
        final List<String> packets = new ArrayList<>();

        Run(int mode, int startReason, List<int[]> path) {
            this.mode = mode;
            this.startReason = startReason;
            this.path = path;
        }

        int area() {
            return Math.min(65535, cleaned.size() * CELL_AREA);
        }
    }

    Robot(Cloud cloud, JSONObject o, long defaultId) throws JSONException {
        this.cloud = cloud;
        deviceId = o.optLong("deviceId", defaultId);
        physicalDeviceId = o.getString("physicalDeviceId");
        subdomain = o.optString("subdomain", "");
        name = o.optString("name", "");
        online = o.optBoolean("online", true);
        linking = o.optBoolean("linking", false);
        status = o.optInt("work_pattern", STANDBY);
        battery = o.optInt("battery_level", 100);
        error = o.optInt("error_info", 0);
        maxMode = o.optInt("vacuum_cleaning", 0);
        mopForce = o.optInt("cleaning_cleaning", 1);
        carpet = o.optInt("carpet_setting", 0);
        language = o.optInt("language", 2);
        sideBrush = o.optInt("side_brush_setting", 1);
        voice = o.optInt("voice_mode", 1);
        light = o.optInt("light_mode", 1);
        sweepingMode = o.optInt("sweeping_mode", 1);
        version = o.optString("version", "1.0.0");
        newVersion = o.optString("newVersion", null);
        JSONArray room = o.optJSONArray("room");
        roomW = room == null ? 20 : room.getInt(0);
        roomH = room == null ? 14 : room.getInt(1);
        clearSchedule();
        if (cleaning()) run = new Run(status, START_APP, path(status));
    }

    public String getName() {
        return name;
    }

    public long getOwner() {
        return owner;
    }

    ACUserDevice userDevice() {
        return new ACUserDevice(deviceId, physicalDeviceId, name, online ? 1 : 0);
    }

    /** The properties as the cloud pushes them (snake_case JSON, read into entity.PropertyInfo). */
    public JSONObject properties() {
        boolean haveSchedule = false;
        for (int i = 2; i < 50; i += 5) haveSchedule |= schedule[i] != 0;
        try {
            JSONObject o = new JSONObject()
                    .put("work_pattern", status).put("battery_level", battery).put("error_info", error)
                    .put("vacuum_cleaning", maxMode).put("cleaning_cleaning", mopForce)
                    .put("sweeping_mode", sweepingMode).put("carpet_setting", carpet)
                    .put("side_brush_setting", sideBrush).put("voice_mode", voice).put("light_mode", light)
                    .put("have_schedule", haveSchedule ? 1 : 0)
                    .put("schedule_setting", Base64.encodeToString(schedule, Base64.NO_WRAP))
                    .put("current_ver", version).put("target_ver", newVersion != null ? newVersion : version);
            if (otaProgress >= 0) o.put("update_progress", otaProgress);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void report(JSONObject v) {
        error = v.optInt("error_info", error);
        battery = v.optInt("battery_level", battery);
        online = v.optBoolean("online", online);
        linking = v.optBoolean("linking", linking);
        cloud.pushProperties(this);
        wake();
    }

    // ---- binary device messages ----

    ACDeviceMsg answer(ACDeviceMsg msg) throws ACException {
        int code = msg.getCode();
        byte[] c = msg.getContent() == null ? new byte[0] : msg.getContent();
        if (c.length == 0) throw new ACException(Cloud.BAD_REQUEST, "message " + code + " without content");
        byte[] out;
        switch (code) {
            case 0x41: // status: pattern, carpet, language, max suction, mop force, battery, voice, light, error
                out = bytes(status, carpet, language, maxMode, mopForce, battery, voice, light, error);
                break;
            case 0x42: // schedule table: 10 slots of (number, on, week, hour, minute)
                out = schedule.clone();
                break;
            case 0x46: // work mode
                out = bytes(setMode(c[0]));
                break;
            case 0x47: // carpet boost / room mode
                carpet = c[0];
                out = bytes(carpet);
                break;
            case 0x48: // max suction, and the mop force when given
                maxMode = c[0];
                if (c.length > 1) mopForce = c[1];
                out = bytes(maxMode, mopForce);
                break;
            case 0x4A: // write the whole table (50 bytes) or one slot (5 bytes, slot number first)
                if (c.length == 50) {
                    schedule = c.clone();
                } else if (c.length == 5 && c[0] >= 1 && c[0] <= 10) {
                    System.arraycopy(c, 0, schedule, (c[0] - 1) * 5, 5);
                } else {
                    throw new ACException(Cloud.BAD_REQUEST, "bad schedule of " + c.length + " bytes");
                }
                out = schedule.clone();
                break;
            case 0x4C: // clock
                // The clock bytes are only logged and echoed back in this stub; the robot keeps no
                // time from them, whereas the real robot sets its clock.
                Log.i(Cloud.TAG, "robot " + physicalDeviceId + " clock set to " + Arrays.toString(c));
                out = c.clone();
                break;
            case 0x4D: // live map upload on / off
                upload = c[0];
                out = bytes(upload);
                break;
            case 0x4E: // voice prompts, light
                voice = c[0];
                if (c.length > 1) light = c[1];
                out = bytes(voice, light);
                break;
            case 0x4F: // factory reset
                factoryReset();
                out = bytes(1);
                break;
            case 0x50: // mop force
                mopForce = c[0];
                out = bytes(mopForce);
                break;
            case 0x51: // find me
                // This stub only logs the beep, where the real robot sounds its buzzer to be
                // found.
                Log.i(Cloud.TAG, "robot " + physicalDeviceId + " beeps");
                out = bytes(1);
                break;
            case 0x5B: // voice language
                language = c[0];
                out = bytes(language);
                break;
            case 0x5C: // side brush speed
                sideBrush = c[0];
                out = bytes(sideBrush);
                break;
            default:
                throw new ACException(Cloud.TIMEOUT, "robot does not answer message " + code);
        }
        if (code != 0x41 && code != 0x42 && code != 0x4C && code != 0x4D && code != 0x51) cloud.pushProperties(this);
        wake();
        return new ACDeviceMsg(code, out);
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private boolean cleaning() {
        return status == RANDOM || status == ALONG_WALL || status == SPOT || status == PLANNED;
    }

    /** Applies a requested work pattern and returns the pattern the robot is in afterwards. */
    private int setMode(int m) {
        if (m == FIND) {
            // As with message 0x51, finding the robot only writes a log line in this stub instead
            // of making the robot beep.
            Log.i(Cloud.TAG, "robot " + physicalDeviceId + " beeps");
        } else if (status == CHARGING && (m == SPOT || m == RECHARGE)) {
            // already on the dock
        } else if (m == RANDOM || m == ALONG_WALL || m == SPOT || m == PLANNED) {
            if (!(status == PAUSED && run != null && run.active && run.mode == m)) {
                if (run != null && run.active) finish(STOP_APP);
                run = new Run(m, START_APP, path(m));
            }
            status = m;
        } else if (m == PAUSED) {
            if (cleaning()) status = PAUSED;
        } else {
            if (run != null && run.active) finish(STOP_APP);
            status = m;
        }
        return status;
    }

    private void factoryReset() {
        if (run != null && run.active) finish(STOP_APP);
        status = STANDBY;
        maxMode = carpet = upload = 0;
        mopForce = sideBrush = voice = light = 1;
        language = 2;
        clearSchedule();
        name = "";
        owner = 0;
        users.clear();
        history.clear();
    }

    private void clearSchedule() {
        schedule = new byte[50];
        for (int i = 0; i < 10; i++) schedule[i * 5] = (byte) (i + 1);
    }

    // ---- OTA ----

    void confirmUpdate(String target) throws ACException {
        if (!online) throw new ACException(Cloud.OFFLINE, "robot offline");
        if (otaProgress >= 0 && otaProgress < 100) return;
        if (newVersion == null || !newVersion.equals(target)) {
            throw new ACException(Cloud.BAD_REQUEST, "no firmware " + target + " for this robot");
        }
        otaProgress = 0;
        cloud.pushProperties(this);
        wake();
    }

    // ---- time: one tick a second on the main looper while the robot has something to do ----

    private boolean busy() {
        return online && ((cleaning() && error == 0 && run != null && run.active) || status == RECHARGE
                || (status == CHARGING && battery < 100) || (otaProgress >= 0 && otaProgress < 100));
    }

    void wake() {
        if (!ticking && busy()) {
            ticking = true;
            Cloud.later(this::tick, 1000);
        }
    }

    private void tick() {
        ticking = false;
        if (!busy()) return;
        boolean changed = false;
        if (otaProgress >= 0 && otaProgress < 100) {
            otaProgress = otaProgress < 90 ? otaProgress + 10 : otaProgress < 99 ? 99 : 100;
            if (otaProgress == 100) {
                version = newVersion;
                newVersion = null;
            }
            changed = true;
        }
        if (cleaning() && error == 0 && run != null && run.active) {
            changed |= step();
        } else if (status == RECHARGE) {
            if (x != 0) x -= Integer.signum(x);
            else if (y != 0) y -= Integer.signum(y);
            if (x == 0 && y == 0) {
                status = CHARGING;
                chargeTicks = 0;
                changed = true;
            }
        } else if (status == CHARGING && battery < 100 && ++chargeTicks % 6 == 0) {
            battery++;
            changed = true;
        }
        if (changed) cloud.pushProperties(this);
        wake();
    }

    /** Moves one cell along the run's path and sends the track packet; true when a property changed. */
    private boolean step() {
        int[] p = run.path.get(run.next++);
        x = p[0];
        y = p[1];
        run.seconds++;
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        if (run.packets.isEmpty()) record(rec, 0, 0, 4); // clear the old map
        run.cleaned.add(key(x, y));
        for (int[] d : DIRS) {
            int wx = x + d[0], wy = y + d[1];
            if (!inRoom(wx, wy) && run.walls.add(key(wx, wy))) record(rec, wx, wy, 1);
        }
        record(rec, x, y, 0);
        byte[] body = rec.toByteArray();
        byte[] packet = new byte[4 + body.length];
        int area = run.area(), secs = Math.min(65535, run.seconds);
        packet[0] = (byte) (area >> 8);
        packet[1] = (byte) area;
        packet[2] = (byte) (secs >> 8);
        packet[3] = (byte) secs;
        System.arraycopy(body, 0, packet, 4, body.length);
        String data = Base64.encodeToString(packet, Base64.NO_WRAP);
        run.packets.add(data);
        cloud.pushClean(this, data);

        boolean changed = false;
        if (run.seconds % 30 == 0 && battery > 0) {
            battery--;
            changed = true;
        }
        if (battery <= 15) {
            finish(STOP_LOW_BATTERY);
            status = RECHARGE;
            changed = true;
        } else if (run.next >= run.path.size()) {
            finish(STOP_DONE);
            status = run.mode == SPOT ? STANDBY : RECHARGE;
            changed = true;
        }
        return changed;
    }

    private static void record(ByteArrayOutputStream out, int x, int y, int flag) {
        out.write(x >> 8);
        out.write(x);
        out.write(y >> 8);
        out.write(y);
        out.write(flag);
    }

    /** Ends the run and files it in the history, with the map packs in this robot's format. */
    private void finish(int stopReason) {
        run.active = false;
        ACObject rec = new ACObject();
        rec.put("start_time", run.startTime);
        rec.put("work_time", run.seconds);
        rec.put("clean_area", Math.round(run.area() / 100f)); // whole square metres, as the records list shows them
        rec.put("start_reason", run.startReason);
        rec.put("stop_reason", stopReason);
        rec.put("map_data", "ilifex800".equals(subdomain) ? Maps.history800(run, stopReason) : Maps.history790(run));
        history.add(rec);
    }

    // ---- the room: x from -roomW/2, y from -(roomH-1) up to 0 (the dock's row) ----

    int x0() {
        return -(roomW / 2);
    }

    boolean inRoom(int px, int py) {
        return px >= x0() && px < x0() + roomW && py <= 0 && py > -roomH;
    }

    static long key(int px, int py) {
        return ((long) px << 32) ^ (py & 0xFFFFFFFFL);
    }

    /** The cells a run in mode m visits, from the robot's place. */
    private List<int[]> path(int m) {
        List<int[]> p = new ArrayList<>();
        int x0 = x0(), x1 = x0 + roomW - 1, y0 = -(roomH - 1), y1 = 0;
        int cx = Math.max(x0, Math.min(x1, x)), cy = Math.max(y0, Math.min(y1, y));
        if (m == PLANNED) { // back and forth, row by row, from the dock's row
            walk(p, cx, cy, x0, y1);
            for (int r = 0; r < roomH; r++) {
                for (int i = 0; i < roomW; i++) p.add(new int[]{r % 2 == 0 ? x0 + i : x1 - i, y1 - r});
            }
        } else if (m == ALONG_WALL) {
            walk(p, cx, cy, x0, y1);
            walk(p, x0, y1, x1, y1);
            walk(p, x1, y1, x1, y0);
            walk(p, x1, y0, x0, y0);
            walk(p, x0, y0, x0, y1);
        } else if (m == SPOT) { // a 5 x 5 square round the robot
            for (int dy = -2; dy <= 2; dy++) {
                for (int i = 0; i < 5; i++) {
                    int px = cx + ((dy & 1) == 0 ? i - 2 : 2 - i), py = cy + dy;
                    if (inRoom(px, py)) p.add(new int[]{px, py});
                }
            }
            int[] last = p.get(p.size() - 1);
            walk(p, last[0], last[1], cx, cy);
        } else { // random: straight lines, a new direction at a wall or now and then
            Random rnd = new Random(deviceId * 31 + history.size());
            int[] d = DIRS[1];
            for (int i = 0, px = cx, py = cy; i < roomW * roomH; i++) {
                while (!inRoom(px + d[0], py + d[1]) || rnd.nextInt(10) == 0) d = DIRS[rnd.nextInt(4)];
                px += d[0];
                py += d[1];
                p.add(new int[]{px, py});
            }
        }
        if (p.isEmpty()) p.add(new int[]{cx, cy});
        return p;
    }

    private static void walk(List<int[]> p, int fx, int fy, int tx, int ty) {
        while (fx != tx) p.add(new int[]{fx += Integer.signum(tx - fx), fy});
        while (fy != ty) p.add(new int[]{fx, fy += Integer.signum(ty - fy)});
    }
}

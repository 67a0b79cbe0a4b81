// Stand-in for the AbleCloud cloud's map building (not served): the slam map of "searchCleanRealTime" and the
// history map packs of "searchCleanHistory", computed from a robot's recorded run (cleaned cells and walls).
package standin.ablecloud;

import android.util.Base64;

import com.accloud.service.ACMsg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

final class Maps {
    private static final int SLAM = 1500;

    /** 2 cleaned, 1 wall, 0 unknown. */
    private static int cell(Robot.Run run, int x, int y) {
        long k = Robot.key(x, y);
        return run.cleaned.contains(k) ? 2 : run.walls.contains(k) ? 1 : 0;
    }

    /** {xMin, xMax, yMin, yMax} of the cleaned cells and walls. */
    private static int[] bounds(Robot.Run run) {
        int[] b = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (Iterable<Long> set : new Iterable[]{run.cleaned, run.walls}) {
            for (long k : set) {
                int x = (int) (k >> 32), y = (int) k;
                b[0] = Math.min(b[0], x);
                b[1] = Math.max(b[1], x);
                b[2] = Math.min(b[2], y);
                b[3] = Math.max(b[3], y);
            }
        }
        return b;
    }

    /**
     * 1500 x 1500 cells, row-major runs of (type u8, length u16): 1 wall, 2 floor, 3 unknown. Cell (x, y) is
     * column 750 - x, row 750 - y, so ui.MapView draws it the way the live track is drawn.
     */
    static void slam(Robot.Run run, ACMsg out) {
        if (run == null || run.cleaned.isEmpty()) {
            out.put("slam_map", "");
            return;
        }
        int[] b = bounds(run);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int type = -1, len = 0;
        for (int row = 0; row < SLAM; row++) {
            for (int col = 0; col < SLAM; col++) {
                int x = 750 - col, y = 750 - row, t = 3;
                if (x >= b[0] && x <= b[1] && y >= b[2] && y <= b[3]) {
                    int c = cell(run, x, y);
                    t = c == 0 ? 3 : c == 1 ? 1 : 2;
                }
                if (t != type || len == 0xFFFF) {
                    if (len > 0) triplet(o, type, len);
                    type = t;
                    len = 0;
                }
                len++;
            }
        }
        triplet(o, type, len);
        out.put("slam_map", Base64.encodeToString(o.toByteArray(), Base64.NO_WRAP));
        out.put("slam_x_min", 750 - b[1]);
        out.put("slam_x_max", 750 - b[0]);
        out.put("slam_y_min", 750 - b[3]);
        out.put("slam_y_max", 750 - b[2]);
    }

    private static void triplet(ByteArrayOutputStream o, int type, int len) {
        o.write(type);
        o.write(len >> 8);
        o.write(len);
    }

    /**
     * HistoryDetailActivity_790's packs: u16 cells per line, then (value u8, count u8) pairs, value 0 unknown,
     * 1 wall, 2 cleaned; line i holds x = xMin + i, line group g holds y = yMax - g. Each pack repeats the
     * header.
     */
    static ArrayList<String> history790(Robot.Run run) {
        if (run.cleaned.isEmpty()) return new ArrayList<>();
        int[] b = bounds(run);
        int lineCount = b[1] - b[0] + 1;
        List<Integer> cells = new ArrayList<>();
        for (int y = b[3]; y >= b[2]; y--) {
            for (int x = b[0]; x <= b[1]; x++) cells.add(cell(run, x, y));
        }
        return packs(cells, new byte[]{(byte) (lineCount >> 8), (byte) lineCount}, 255, 400, false);
    }

    /**
     * HistoryDetailActivity_800's packs: start and stop reason, kind 1, absX s16, absY s16 (0), rowWid (the
     * x after the last column, overlapping absY's low byte), two spare bytes, then (type, count, 0) triplets,
     * type 0 unknown, 2 cleaned, 3 wall; rows run from yMin down, cells from absX to rowWid - 1.
     */
    static ArrayList<String> history800(Robot.Run run, int stopReason) {
        if (run.cleaned.isEmpty()) return new ArrayList<>();
        int[] b = bounds(run);
        int rowWid = b[1] + 1;
        byte[] header = {(byte) run.startReason, (byte) stopReason, 1, (byte) (b[0] >> 8), (byte) b[0], 0, 0,
                (byte) rowWid, 0, 0};
        List<Integer> cells = new ArrayList<>();
        for (int y = b[2]; y <= b[3]; y++) {
            for (int x = b[0]; x <= b[1]; x++) {
                int c = cell(run, x, y);
                cells.add(c == 2 ? 2 : c == 1 ? 3 : c);
            }
        }
        return packs(cells, header, 127, 300, true);
    }

    /**
     * The cells run-length coded as (value, count) entries, (value, count, 0) when padded, counts up to
     * maxCount; at most perPack entries a pack, each pack after the header.
     */
    private static ArrayList<String> packs(List<Integer> cells, byte[] header, int maxCount, int perPack, boolean pad) {
        ArrayList<String> packs = new ArrayList<>();
        ByteArrayOutputStream o = null;
        int entries = 0;
        for (int i = 0; i < cells.size(); ) {
            int value = cells.get(i), count = 1;
            while (i + count < cells.size() && cells.get(i + count) == value && count < maxCount) count++;
            i += count;
            if (o == null || entries == perPack) {
                if (o != null) packs.add(Base64.encodeToString(o.toByteArray(), Base64.NO_WRAP));
                o = new ByteArrayOutputStream();
                o.write(header, 0, header.length);
                entries = 0;
            }
            o.write(value);
            o.write(count);
            if (pad) o.write(0);
            entries++;
        }
        packs.add(Base64.encodeToString(o.toByteArray(), Base64.NO_WRAP));
        return packs;
    }
}

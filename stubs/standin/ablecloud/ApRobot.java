// Stand-in for an AbleCloud robot waiting in access-point mode (the device): a TCP server on this machine,
// where it points the app's robot.ap.host / robot.ap.port setting, that takes the home Wi-Fi and joins it.
package standin.ablecloud;

import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The app sends {"SSID","PSW"} AES-encrypted with "KEY_PREFIX" and the last 6 hex digits of the hotspot's
// BSSID; the robot answers {"DEVICE_ID"} encrypted with its fixed reply key, goes online in the cloud and
// leaves access-point mode at the app's {"ACK":"OK"}.
public final class ApRobot implements Runnable {
    private static final String KEY_PREFIX = "KEY_PREFIX", REPLY_KEY = "YOUR_AES_KEY";
    private static ApRobot current;
    private final Robot robot;
    private final String key;
    private final ServerSocket server;

    /** The robot waits with a hotspot of this BSSID; one robot waits at a time. */
    static synchronized void open(Robot robot, String bssid) throws IOException {
        if (current != null) current.server.close();
        current = new ApRobot(robot, bssid);
        System.setProperty("robot.ap.host", "127.0.0.1");
        System.setProperty("robot.ap.port", String.valueOf(current.server.getLocalPort()));
        Thread t = new Thread(current, "ap-robot " + robot.physicalDeviceId);
        t.setDaemon(true);
        t.start();
    }

    private ApRobot(Robot robot, String bssid) throws IOException {
        this.robot = robot;
        String hex = bssid.replace(":", "").toUpperCase(Locale.ROOT);
        key = KEY_PREFIX + hex.substring(hex.length() - 6);
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                if (pair(s)) server.close();
            } catch (IOException e) {
                if (!server.isClosed()) Log.w(Cloud.TAG, "access point: " + e);
            }
        }
    }

    /** One exchange with the app; true once the robot has the Wi-Fi and the app's ACK. */
    private boolean pair(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        byte[] buffer = new byte[1024];
        boolean joined = false;
        for (int n; (n = in.read(buffer)) != -1; ) {
            JSONObject msg;
            try {
                byte[] plain = crypt(Cipher.DECRYPT_MODE, key, Base64.decode(new String(buffer, 0, n, StandardCharsets.UTF_8), Base64.DEFAULT));
                msg = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.w(Cloud.TAG, "access point cannot read the message: " + e);
                continue;
            }
            String ssid = msg.optString("SSID");
            if (!joined && !ssid.isEmpty()) {
                try {
                    String reply = new JSONObject().put("DEVICE_ID", robot.physicalDeviceId).toString();
                    s.getOutputStream().write(Base64.encode(crypt(Cipher.ENCRYPT_MODE, REPLY_KEY, reply.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                joined = true;
                Cloud.later(() -> {
                    robot.online = true;
                    Log.i(Cloud.TAG, "robot " + robot.physicalDeviceId + " joined Wi-Fi " + ssid);
                }, 0);
            } else if (joined && "OK".equals(msg.optString("ACK"))) {
                return true;
            }
        }
        return false;
    }

    /** AES/CBC/PKCS5 with the key padded with spaces to 16 bytes and an IV of 16 spaces. */
    private static byte[] crypt(int mode, String key, byte[] data) throws Exception {
        String k = String.format(Locale.ROOT, "%-16s", key);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("                ".getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }
}

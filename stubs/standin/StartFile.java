// Part of the stand-ins: the start file that seeds both stand-in clouds (README, "Start file").
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The start file named by the system property standin.file. */
public final class StartFile {
    private StartFile() {
    }

    /** Its text, or null when no file is named. */
    public static String text() throws IOException {
        String path = System.getProperty("standin.file");
        return path == null || path.isEmpty() ? null : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}

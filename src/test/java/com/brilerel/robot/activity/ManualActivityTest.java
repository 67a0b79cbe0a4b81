/*
 * Checks the manual screen's download. The manual.url system property points the app at a local
 * HttpServer on a free port; the server records each requested path and answers with a tiny
 * two-page PDF. The failing tests point at port 1 on loopback, which they expect to refuse, and
 * check the error toast and that the loading dialog still closes. stop clears the property and
 * stops the server after each test, so a later test inherits neither.
 */
package com.brilerel.robot.activity;

import com.brilerel.robot.AppDriver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user manual, downloaded from the address set by -Dmanual.url. */
@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    /**
     * Stays null in the failing tests, which start no server; stop checks for that.
     */
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("manual.url");
        if (server != null) server.stop(0);
    }

    @Test
    public void theManualIsDownloadedAndShown() throws Exception {
        List<String> asked = new ArrayList<>();
        // Two Page objects. ISO_8859_1 maps each character to one byte, so the length sent matches
        // the text.
        byte[] pdf = "%PDF-1.4\n1 0 obj <</Type /Page>> endobj\n2 0 obj <</Type /Page>> endobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        // Port 0 lets the system choose a free port; the URL reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // The exact byte count is declared before the body is written; close ends the
            // exchange.
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.start();
        System.setProperty("manual.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/manual.pdf");
        // Reuses FeedBackActivityTest's seed, which reaches the feedback screen.
        AppDriver.seed(FeedBackActivityTest.START);
        phone.launch();
        phone.act("back");
        phone.act("tap rl_personal");
        phone.act("tap rl_feedback");
        phone.act("tap tv_model");
        // The manual is reached through personal, feedback and model. The wait gives the download
        // time to finish before the texts are read.
        String shown = phone.act("tap bt_manual") + phone.act("wait 1000") + phone.act("texts");
        // Exactly one request was made, for the path in the property.
        assertEquals("[/manual.pdf]", asked.toString());
        // the loading dialog closes when the pages are counted
        assertTrue(shown, shown.endsWith("> ManualActivity\n-: <\n-: User manual\n> ManualActivity\n"));
        // A successful download shows no toast at all, error or otherwise.
        assertFalse(shown, shown.contains("toast"));
    }

    @Test
    public void aFailedDownloadSaysSo() {
        System.setProperty("manual.url", "http://127.0.0.1:1/manual.pdf");
        AppDriver.seed(FeedBackActivityTest.START);
        phone.launch();
        // Opens the screen directly, skipping the navigation of the first test.
        String shown = phone.act("open ManualActivity") + phone.act("wait 1000");
        assertTrue(shown, shown.contains("toast: error\n"));
    }

    @Test
    public void aFailedDownloadClosesTheLoadingDialog() {
        System.setProperty("manual.url", "http://127.0.0.1:1/manual.pdf");
        AppDriver.seed(FeedBackActivityTest.START);
        phone.launch();
        String shown = phone.act("open ManualActivity") + phone.act("wait 1000") + phone.act("texts");
        // Ends like the successful case: the dialog has closed and only the back arrow and title
        // remain.
        assertTrue(shown, shown.endsWith("> ManualActivity\n-: <\n-: User manual\n> ManualActivity\n"));
    }
}

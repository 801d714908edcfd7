/*
 * Base for Robolectric tests that drive MainAct and watch the engine through standard output.
 * captureEngine wraps System.out so that each printed line is also kept in engine, awaitEngine
 * polls that list, and serve starts a local HttpServer whose requests land in requests for
 * nextRequest. Before each test, captureEngine also resets statics in Purchasing and
 * GUserSDKGames, since they outlive an activity within the same JVM. release undoes the capture
 * and stops the activity and the server. start must run before any helper that uses act.
 */
package com.tortara;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortara.aow.MainAct;
import com.tortara.platform.GUserSDKGames;
import com.tortara.platform.Purchasing;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts MainAct as the host does and reads what the engine stand-in printed ("engine: …" lines,
 * which calls queued for the GL thread print later), with a local HTTP server for the game's servers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Synchronized because lines arrive from other threads; iterating still needs its lock, as
     * awaitEngine and engineGot take.
     */
    protected final List<String> engine = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by the server's handler threads and drained by nextRequest.
     */
    protected final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    protected final Context app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainAct> controller;
    protected MainAct act;
    private PrintStream mOut;
    private HttpServer mServer;

    @Before
    public void captureEngine() throws Exception {
        mOut = System.out;
        // Only the println(String) override records lines; the autoflush stream still passes each
        // one to the real console.
        System.setOut(new PrintStream(mOut, true) {
            @Override
            public void println(String line) {
                engine.add(line);
                super.println(line);
            }
        });
        // Statics of a process that starts anew.
        Purchasing.onDestroy();
        Purchasing.helpisok = false;
        // Reached by reflection because the field is private; it is set back to 0 so each test
        // starts from the same value.
        Field gamesInit = GUserSDKGames.class.getDeclaredField("m_nGoogleGameInit");
        gamesInit.setAccessible(true);
        gamesInit.setInt(null, 0);
    }

    @After
    public void release() {
        // Pause then stop mirrors leaving the app before the next test builds a new activity.
        if (controller != null)
            controller.pause().stop();
        if (mServer != null)
            mServer.stop(0);
        System.setOut(mOut);
    }

    protected MainAct start() {
        // setup drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainAct.class).setup();
        act = controller.get();
        // Runs what the activity posted to the main looper during setup.
        idle();
        return act;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the engine line that holds the text. */
    protected String awaitEngine(String text) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about five seconds, before failing with every line seen.
        for (int i = 0; i < 100; i++) {
            synchronized (engine) {
                for (String line : engine)
                    if (line.contains(text))
                        return line;
            }
            Thread.sleep(50);
        }
        fail("the engine never got " + text + "; it got " + engine);
        // Never reached, since fail throws; the compiler still needs a return.
        return null;
    }

    protected boolean engineGot(String text) {
        synchronized (engine) {
            for (String line : engine)
                if (line.contains(text))
                    return true;
        }
        return false;
    }

    /** A local server that answers every request with the reply; each request body goes to requests. */
    protected String serve(final byte[] reply) throws IOException {
        if (mServer != null)
            mServer.stop(0);
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // Each entry holds "METHOD URI" on its first line and the decoded body after it, for
            // example "GET /game.apk" followed by an empty body.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body.toString("UTF-8"));
            // The length is sent up front, so the reply goes out as exactly these bytes.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    protected String serve(String reply) throws IOException {
        return serve(reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the screen that was started for result, through MainAct as the system does. */
    protected Intent answer(int resultCode, Intent data) {
        // Takes the oldest started-for-result entry, so repeated calls answer screens in the order
        // they were started.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        act.onActivityResult(started.requestCode, resultCode, data);
        idle();
        return started.intent;
    }

    protected String nextRequest() throws InterruptedException {
        // Waits at most five seconds; null means nothing arrived in that time.
        String request = requests.poll(5, TimeUnit.SECONDS);
        if (request == null)
            fail("no request reached the local server");
        return request;
    }
}

package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.gleesdk.apiwrapper.login.Login;
import com.dravitia.gleesdk.view.BindDialog;
import com.dravitia.gleesdk.view.LoadingDialog;
import com.dravitia.gleesdk.view.LoginDialog;
import com.dravitia.gleesdk.view.LoginingDialog;
import com.dravitia.gleesdk.view.UserCenterDialog;
import com.dravitia.gleesdk.view.UserInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

/**
 * Starts the app from the manifest for each test, with the game-server stand-in on its port, and
 * collects what the app hands to the script (and what the server prints).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final AppDriver app = new AppDriver();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startApp() {
        try {
            GameServer.start(18080);
        } catch (IOException alreadyRunning) {
            // started for an earlier test
        }
        stdout = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        app.start();
    }

    @After
    public void stopApp() throws Exception {
        app.controller.pause().stop().destroy();
        System.setOut(stdout);
        // a new process starts in login mode, and the dialogs are singletons of the activity that made them
        Login.isBind = false;
        for (Class<?> c : new Class<?>[]{LoginDialog.class, BindDialog.class, LoadingDialog.class, LoginingDialog.class,
                UserCenterDialog.class, UserInfoDialog.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Everything printed so far: the scripts the app evaluated and the server's log lines. */
    protected String printed() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs script lines written with ' for ". */
    protected void play(String... lines) throws Exception {
        for (String line : lines) {
            app.run(line.replace('\'', '"'));
        }
    }

    /** The text as it stands in a printed script, where a JSON payload's quotes are escaped. */
    protected static String escaped(String s) {
        return s.replace("'", "\\\"");
    }

    protected String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    protected static String log(String tag) {
        StringBuilder b = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(l -> b.append(l.msg).append('\n'));
        return b.toString();
    }

    /** The payload of the nth answer to this callback id. */
    protected JSONObject answer(int id, int nth) {
        return JSON.parseObject((String) JSON.parse(printed().split("onCallback\\(" + id + ",")[nth].split("\\)\n")[0]));
    }

    /** Runs the lines, then lets up to 5 s pass until the text is printed. */
    protected void expect(String text, String... lines) throws Exception {
        for (String line : lines) {
            app.run(line);
        }
        for (int i = 0; i < 100 && !printed().contains(text); i++) {
            Thread.sleep(50);
            app.settle();
        }
        assertTrue("expected " + text + " in:\n" + printed(), printed().contains(text));
    }
}

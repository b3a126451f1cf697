/*
 * Base for the Robolectric tests. Before each test it clears TabManager's static instance. Its
 * helpers start MainSlidingTabsActivity through setup, drain the main looper, poll a condition
 * while worker threads finish, and find views, pager pages and texts. It can also answer one HTTP
 * request from a raw socket. Robolectric runs queued main-looper work only when idled, so start
 * and click both idle before they return.
 */
package net.melsafen.graveyard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import net.melsafen.graveyard.activity.MainSlidingTabsActivity;
import net.melsafen.graveyard.fragment.BaseFragment;
import net.melsafen.graveyard.pager.TabManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app's activity as the launcher does, with the process-wide tab list of an earlier
 * test dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MainSlidingTabsActivity> controller;
    protected MainSlidingTabsActivity activity;

    @Before
    public void dropTabs() throws Exception {
        // Reflection needs the field to be named instance; if it is renamed, every test fails here
        // with NoSuchFieldException.
        Field instance = TabManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the receiver, as the field is static.
        instance.set(null, null);
    }

    protected MainSlidingTabsActivity start() {
        // setup runs create, start, postCreate, resume and visible in order, as a normal launch
        // would.
        controller = Robolectric.buildActivity(MainSlidingTabsActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; the condition is checked after each idle and before the deadline,
        // so a result on the last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The short sleep gives worker threads time to post results before the next idle.
            Thread.sleep(10);
        }
    }

    /**
     * Answers one connection on 127.0.0.1 with the given bytes, then keeps it open until the
     * client closes it (hold) or closes it at once. Port 0 takes a free port.
     */
    protected static ServerSocket serveOnce(int port, final byte[] reply, final boolean hold) throws IOException {
        final ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // accept throws once the test closes the returned server socket, and the empty catch
            // ends the thread quietly.
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                int last = 0;
                // last keeps the four latest bytes; after the header's closing CR LF CR LF it
                // equals 0x0d0a0d0a and the loop stops, so the reply is written after the request
                // head is read and any request body is left unread.
                for (int c; (c = in.read()) != -1 && (last = (last << 8) | c) != 0x0d0a0d0a; )
                    ;
                socket.getOutputStream().write(reply);
                socket.getOutputStream().flush();
                // With hold, the thread waits for end of stream, so the socket closes only after
                // the client closes its side.
                while (hold && in.read() != -1)
                    ;
            } catch (IOException e) {
            }
        }).start();
        return server;
    }

    protected static byte[] httpReply(String status, int length, byte[] body) {
        // Content-Length is written as given, not taken from body, so it can differ from the bytes
        // that follow.
        byte[] head = ("HTTP/1.1 " + status + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII);
        // copyOf pads head with zeros up to the full size, and arraycopy then fills that tail with
        // the body.
        byte[] reply = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, reply, head.length, body.length);
        return reply;
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    /** The view of the tab at the given position, which the pager must have built. */
    protected View page(int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments the pager has created are in the list, so a tab never built ends in
            // the AssertionError below.
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).getSavedIndex() == index)
                return fragment.getView();
        }
        throw new AssertionError("no page " + index);
    }

    protected ViewPager pager() {
        return (ViewPager) view(R.id.viewpager);
    }

    protected static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}

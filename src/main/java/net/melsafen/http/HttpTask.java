/*
 * Reads a GET response body into the request's buffer on a thread that start creates, and tells
 * the listener of each event. The ended flag lets exactly one of COMPLETED, FAILED and STOPPED
 * through, from whichever thread reaches end first. cancel reports STOPPED on its caller's thread
 * and sets cancelled. The read loop sees cancelled at its next check and stops, and the COMPLETED
 * that follows is dropped by end.
 */
package net.melsafen.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one request on its own thread: STARTED, PROGRESS while the length is known, then one of
 * COMPLETED, FAILED (no connection, or a status other than 2xx) and STOPPED, which cancel()
 * reports at once with what had arrived.
 */
public class HttpTask implements RequestController, Runnable {

    private final HttpRequest request;
    private final HttpListener listener;
    private volatile boolean cancelled;
    private final AtomicBoolean ended = new AtomicBoolean();

    public HttpTask(HttpRequest request, HttpListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void start() {
        new Thread(this).start();
    }

    @Override
    public void cancel() {
        cancelled = true;
        end(HttpResult.STOPPED);
    }

    private void end(HttpResult result) {
        // compareAndSet makes this safe against cancel and run racing to report.
        if (ended.compareAndSet(false, true))
            listener.onRequestEvent(request, result);
    }

    @Override
    public void run() {
        listener.onRequestEvent(request, HttpResult.STARTED);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
            int status = connection.getResponseCode();
            if (status / 100 != 2)
                throw new IOException("HTTP status " + status);
            // getContentLength returns -1 when the length is unknown, and then no PROGRESS is
            // sent.
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int total = 0;
            int n;
            // cancelled is checked before each read, so a read that is already blocking finishes
            // first.
            while (!cancelled && (n = in.read(buffer)) != -1) {
                request.data.write(buffer, 0, n);
                total += n;
                if (length > 0 && !cancelled) {
                    // Long math avoids int overflow: 30,000,000 bytes times 100 exceeds the int
                    // range. With length 2000 and total 500 the result is 25.
                    HttpResult.PROGRESS.progress = (int) (total * 100L / length);
                    listener.onRequestEvent(request, HttpResult.PROGRESS);
                }
            }
            in.close();
            end(HttpResult.COMPLETED);
        } catch (IOException e) {
            end(HttpResult.FAILED);
        }
    }
}

/*
 * Sends an HttpRequest synchronously on the caller's thread through HttpURLConnection. The
 * request's headers are copied and its params are written as a UTF-8 form body, then the status
 * decides which ResponseCode the listener gets. A 2xx status copies the body into the stream given
 * to writeTo and reports SUCCESS. Any other status, or an IOException, sets errorMessage and
 * reports ERROR, and statusCode keeps its old value when the failure comes before a status is
 * read. A disabled request returns with no callback.
 */
package net.melsafen.amaroidsdk.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes the request there and then on the calling thread; a request that is not enabled is not
 * sent.
 */
public class HttpRequestTask implements RequestTask {

    private final HttpRequest request;
    private final ResponseListener listener;

    public HttpRequestTask(HttpRequest request, ResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void execute() {
        if (!request.enabled)
            return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, FormParam> param : request.params.entrySet()) {
                    if (form.length() > 0)
                        form.append('&');
                    // Only each FormParam's value is sent, and pairs follow the map's iteration
                    // order; keys a and b with values "x y" and 1 give a=x+y&b=1.
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue().value, "UTF-8"));
                }
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they gave.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = connection.getOutputStream();
                os.write(form.toString().getBytes("UTF-8"));
                os.close();
            }
            request.statusCode = connection.getResponseCode();
            // Integer division keeps 200 to 299 as success; a 304 or 404 reports ERROR without
            // reading a body.
            if (request.statusCode / 100 != 2) {
                request.errorMessage = "HTTP status " + request.statusCode;
                listener.onResponse(request, ResponseCode.ERROR);
                return;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                request.output.write(buffer, 0, n);
            in.close();
            listener.onResponse(request, ResponseCode.SUCCESS);
        } catch (IOException e) {
            request.errorMessage = e.toString();
            listener.onResponse(request, ResponseCode.ERROR);
        }
    }
}

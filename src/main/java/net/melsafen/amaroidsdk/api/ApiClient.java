/*
 * Sends analytics data to a web service and turns each reply into a response object. A send method
 * fills a request DTO and calls request(). request() serializes the DTO with a shared Gson into
 * the form field "param", posts it with an accountId header, collects the reply bytes in memory
 * and parses them into the requested class. An empty reply, an HTTP error or a parse error comes
 * back as a fresh instance of that class carrying an error code, so callers check the code instead
 * of catching.
 */
package net.melsafen.amaroidsdk.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.melsafen.amaroidsdk.exception.ApiException;
import net.melsafen.amaroidsdk.http.FormParam;
import net.melsafen.amaroidsdk.http.HttpRequest;
import net.melsafen.amaroidsdk.http.HttpRequestTask;
import net.melsafen.amaroidsdk.http.RequestTask;
import net.melsafen.amaroidsdk.http.ResponseCode;
import net.melsafen.amaroidsdk.http.ResponseListener;
import net.melsafen.amaroidsdk.dto.ReqEvent;
import net.melsafen.amaroidsdk.dto.ReqSession;
import net.melsafen.amaroidsdk.dto.SonSession;
import net.melsafen.amaroidsdk.dto.SonSuccess;

public class ApiClient {

    /**
     * Single shared instance, created by the first getInstance call; the private constructor keeps
     * other code from making more.
     */
    private static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    private ApiClient() {

    }

    /**
     * Builds a POST to wsurl + path and runs it. A null object sends no form parameters; otherwise
     * the object's JSON travels in the one field "param". The output stream is handed to writeTo,
     * and request() treats whatever ends up in it as the reply body.
     */
    private void writeRequest(String wsurl, String path, Object object, OutputStream os, String accountId) throws ApiException {
        HashMap<String, FormParam> map = null;
        if (object != null) {
            map = new HashMap<String, FormParam>();
            map.put("param", new FormParam(null, getGson().toJson(object)));
        }
        final HttpRequest request = new HttpRequest(wsurl + path, map, HttpRequest.HttpMethod.POST);
        request.headers = new HashMap<String, String>();
        request.headers.put("accountId", accountId);
        request.writeTo(os);

        request.enabled = isEnabled();

        // An ERROR response is turned into a RuntimeException so that it reaches the catch around
        // execute below.
        RequestTask requestTask = new HttpRequestTask(request, new ResponseListener() {

            @Override
            public void onResponse(HttpRequest httpRequest, ResponseCode responseCode) {
                if (ResponseCode.ERROR.equals(responseCode)) {
                    throw new RuntimeException(httpRequest.errorMessage);
                }
            }
        });

        // Any failure during execute becomes an ApiException holding the HTTP status, or 98 when
        // no status was recorded; e.g. a 500 reply gives code 500, and a request that never got a
        // status gives 98.
        try {
            requestTask.execute();
        } catch (Exception e) {
            throw new ApiException(request.statusCode == 0 ? 98 : request.statusCode);
        }
    }

    /**
     * Collects the reply in memory; an ApiException from writeRequest passes straight through to
     * request().
     */
    private byte[] requestBytes(String wsurl, String path, Object object, String accountId) throws ApiException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeRequest(wsurl, path, object, baos, accountId);
        return baos.toByteArray();
    }

    // JSON classes

    private static SimpleDateFormat dateFormat;

    /**
     * Lazily built formatter shared by both Date adapters; Locale.US keeps the formatted digits
     * independent of the device locale.
     */
    private static SimpleDateFormat getDateFormat() {
        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        return dateFormat;
    }

    private static Gson gson;

    /**
     * Builds the Gson once, with one Date adapter per direction: text that does not match the
     * format is read as a null Date instead of an error, and a null Date is written as null.
     */
    private static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonbuilder = new GsonBuilder();

            gsonbuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    try {
                        return getDateFormat().parse(json.getAsString());
                    } catch (ParseException e) {
                        return null;
                    }
                }
            });
            gsonbuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
                    return date == null ? null : new JsonPrimitive(getDateFormat().format(date));
                }
            });
            gson = gsonbuilder.create();
        }
        return gson;
    }
    // request senders

    public Object request(String wsurl, String functionName, Object req, @SuppressWarnings("rawtypes") Class rspClass, String accountId) {

        // rspText stays null if the UTF-8 decode fails, which then takes the same code-99 path as
        // an empty reply.
        String rspText = null;
        try {
            byte[] responseBytes = requestBytes(wsurl, functionName, req, accountId);
            try {
                rspText = new String(responseBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            // An empty reply returns a blank rspClass instance with error code 99. rspClass needs
            // a no-argument constructor and must cast to SonSuccess, or the error is rethrown as a
            // RuntimeException. That RuntimeException is caught by the Throwable branch below,
            // which tries the same instantiation once more.
            if (rspText == null || rspText.length() == 0) {
                try {
                    SonSuccess rsp = (SonSuccess) rspClass.newInstance();
                    rsp.setErrorCode(99);
                    return rsp;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            Object s = getGson().fromJson(rspText, rspClass);
            return s;
        } catch (ApiException e) {
            try {
                SonSuccess rsp = (SonSuccess) rspClass.newInstance();
                rsp.setErrorCode(e.getErrorCode());
                return rsp;

            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        } catch (Throwable t) {
            Log.e("Analytics", "JsonSyntaxException and other unknown exception", t);
            try {
                SonSuccess rsp = (SonSuccess) rspClass.newInstance();
                rsp.setErrorCode(99);
                return rsp;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Copies every argument onto a ReqSession, widening versionCode to long, and posts it to the
     * session endpoint with the reply parsed as SonSession.
     */
    public SonSession sendSession(String packageName, String versionName, int versionCode, String tag, String tag2, String tag3, String hostBrand, String hostModel,
                                  Integer hostApiLevel, String hostLayout, Integer hostDensity, Long hostFeatureMask, Long hostNativeMask, String deviceIdent, String imei, String accountId) {
        ReqSession req = new ReqSession();
        req.setPackageName(packageName);
        req.setVersionName(versionName);
        req.setVersionCode((long) versionCode);
        req.setTag(tag);
        req.setTag2(tag2);
        req.setTag3(tag3);
        req.setHostBrand(hostBrand);
        req.setHostModel(hostModel);
        req.setHostLayout(hostLayout);
        req.setHostApiLevel(hostApiLevel);
        req.setHostDensity(hostDensity);
        req.setHostFeatureMask(hostFeatureMask);
        req.setHostNativeMask(hostNativeMask);
        req.setDeviceIdent(deviceIdent);
        req.setImei(imei);
        return (SonSession) request("https://ws.analytics.example/", "ws/analytics/session", req, SonSession.class, accountId);
    }

    /**
     * Posts a ReqEvent of type "PageView" for the given session to the event endpoint.
     */
    public SonSuccess sendPageView(Long sessionId, String pageName, String accountId) {
        ReqEvent req = new ReqEvent();
        req.setType("PageView");
        req.setSessionId(sessionId);
        req.setPageName(pageName);
        return (SonSuccess) request("https://ws.analytics.example/", "ws/analytics/event", req, SonSuccess.class, accountId);
    }

    /**
     * Always true here; writeRequest copies it into each request's enabled flag.
     */
    public boolean isEnabled() {
        return true;
    }

}

/*
 * Provides a two-way message bridge between native code and a WebView's JavaScript. Native-to-JS
 * calls take an id from a shared counter and store their callback under it. JS replies through
 * dispatchJsCallResult, which removes the callback by that id and runs it once. JS-to-native calls
 * go through performNativeMethod, which looks up a BridgedMethod registered by name and returns
 * its result as JSON. The maps are concurrent because @JavascriptInterface methods are called on a
 * WebView thread other than the one that registers methods and issues calls.
 */
package com.dalnotix.android.jsbridge;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JsBridge {
    static final String TAG = "a";

    /**
     * Each entry stays until JS reports a result carrying its id, so unanswered calls keep their
     * callbacks.
     */
    Map<Integer, JsCallback> mCallbackMap;
    /**
     * Shared by both outgoing call paths, so ids stay unique across them; getAndAdd returns the
     * old value, so the first id is 0.
     */
    AtomicInteger mCounter;
    Map<String, BridgedMethod> mBridgeMethodMap;

    WebView mWebView;

    public interface JsCallback {
        void onComplete(Object result);
    }

    public JsBridge(WebView webView) {
        mWebView = webView;
        mCounter = new AtomicInteger();
        mCallbackMap = new ConcurrentHashMap<>();
        mBridgeMethodMap = new ConcurrentHashMap<>();
    }

    public void callReaderjs(String jsMethod, Object[] arguments, JsCallback callback) {
        // An id is consumed even without a callback, because JS still receives one; a reply to it
        // later finds no entry and is dropped.
        int callbackID = mCounter.getAndAdd(1);
        if (callback != null) {
            mCallbackMap.put(callbackID, callback);
        }

        StringBuilder builder = new StringBuilder();
        // With the counter at 7, callReaderjs("scrollTo", new Object[]{3, "a"}, cb) evaluates
        // System.androidTrigger("7","scrollTo",3,"a").
        builder.append("System.androidTrigger(\"");
        builder.append(callbackID);
        builder.append("\",\"");
        builder.append(jsMethod);
        builder.append("\"");

        if (arguments != null && arguments.length > 0) {
            builder.append(",");
            // serializeNulls keeps null fields inside argument objects as explicit nulls instead
            // of dropping their keys.
            Gson jsonSerializer = new GsonBuilder().serializeNulls().create();
            int lastIndex = arguments.length - 1;
            for (int i = 0; i < arguments.length; i++) {
                builder.append(jsonSerializer.toJson(arguments[i]));
                if (i != lastIndex) {
                    builder.append(",");
                }
            }
        }
        builder.append(")");
        callJavaScript(builder.toString());
    }

    public boolean hasPendingCallbacksForReaderJsCalls() {
        // True while at least one outgoing call is still waiting for its reply.
        return !mCallbackMap.isEmpty();
    }

    @JavascriptInterface
    public String performNativeMethod(String set) {
        Gson rawSerializer = new Gson();
        // Expects JSON shaped like {"method":"name","arguments":[...]}. An unknown method name or
        // a null result sends null back to JS.
        BridgeRequest request = rawSerializer.fromJson(set, BridgeRequest.class);
        final BridgedMethod method = mBridgeMethodMap.get(request.method);
        Object response = null;
        if (method != null) {
            // Plain Gson turns untyped JSON numbers into Double and objects into maps, so bridged
            // methods receive arguments in those forms.
            response = method.call(request.arguments);
        }

        if (response != null) {
            return rawSerializer.toJson(response);
        }
        return null;
    }

    @JavascriptInterface
    public void logMessage(String message) {
        LogUtils.logDebug(TAG, message);
    }

    @JavascriptInterface
    public void dispatchJsCallResult(String json) {
        Gson jsonSerializer = new Gson();
        final JsCallResult result = jsonSerializer.fromJson(json, JsCallResult.class);

        // Replies with no identifier cannot be matched to a callback and are ignored.
        if (result.identifier == null || result.identifier.length() == 0) {
            return;
        }

        int callbackIdentifier;

        try {
            // The identifier arrives as a string because callJavaScript writes it quoted; a
            // non-numeric value is ignored.
            callbackIdentifier = Integer.parseInt(result.identifier);
        } catch (NumberFormatException e) {
            return;
        }
        // remove, not get, so a second reply with the same id finds nothing and the callback runs
        // only once.
        JsCallback callback = mCallbackMap.remove(callbackIdentifier);
        if (callback != null) {
            callback.onComplete(result.result);
        }
    }

    public void registerBridgedMethod(String name, BridgedMethod method) {
        mBridgeMethodMap.put(name, method);
    }

    public void unregisterBridgedMethod(String name) {
        mBridgeMethodMap.remove(name);
    }

    public void callJavaScript(String js) {
        // The evaluation result is discarded; replies arrive only through dispatchJsCallResult.
        // WebView requires this call on its UI thread.
        mWebView.evaluateJavascript(js, null);
    }

    public void callJavaScript(String caller, String json, JsCallback callback) {
        int callbackID = mCounter.getAndAdd(1);
        if (callback != null) {
            mCallbackMap.put(callbackID, callback);
        }

        StringBuilder builder = new StringBuilder();
        // caller is emitted as raw script ahead of the result object.
        if (caller != null) {
            builder.append(caller);
        }

        // A missing payload becomes an empty string literal so that the object literal stays valid
        // JavaScript.
        if (json == null || json.length() <= 0) {
            json = "\"\"";
        }
        // With id 3, no caller and json {"a":1}, this builds var result = {identifier:"3",
        // result:{"a":1}}; and passes it to s9android.dispatchJsCallResult, which expects this
        // bridge under that name in the page.
        builder.append("var result = {identifier:\"").append(callbackID).append("\", result:").append(json).append("};");
        builder.append("s9android.dispatchJsCallResult(JSON.stringify(result));");

        callJavaScript(builder.toString());
    }

    static class BridgeRequest {
        String method;
        List<Object> arguments;
    }

    static class JsCallResult{
        String identifier;
        Object result;
        String method;
    }

    /**
     * A missing key or a non-number gives 0; intValue truncates, so 12.7 becomes 12.
     */
    public static int getIntFromMap(Map map, String key) {
        final Object valueObj = map.get(key);
        if (!(valueObj instanceof Number)) {
            return 0;
        }

        return ((Number)valueObj).intValue();
    }

    public static Rect getRectFromJsObject(Object jsObject, DisplayMetrics displayMetrics) {
        // Anything that is not a map yields an empty 0,0,0,0 rectangle.
        if (!(jsObject instanceof Map))
            return new Rect();

        final Map jsRect = (Map)jsObject;
        int left = (int)DisplayUtils.dpToPx(getIntFromMap(jsRect, "x"), displayMetrics);
        int top = (int)DisplayUtils.dpToPx(getIntFromMap(jsRect, "y"), displayMetrics);
        // Right and bottom add the separately converted and truncated width and height to the
        // converted left and top.
        int right = left + (int)DisplayUtils.dpToPx(getIntFromMap(jsRect, "width"), displayMetrics);
        int bottom = top + (int)DisplayUtils.dpToPx(getIntFromMap(jsRect, "height"), displayMetrics);

        return new Rect(left, top, right, bottom);
    }

    public interface BridgedMethod  {
        Object call(List<Object> arguments);
    }
}

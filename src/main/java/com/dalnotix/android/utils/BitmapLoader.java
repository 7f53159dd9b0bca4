package com.dalnotix.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import app.image2.AssetLoader;
import app.image2.BlurLoader;
import app.image2.DiskCacheLoader;
import app.image2.FileLoader;
import app.image2.ImageRequest;
import app.image2.NetworkLoader;
import app.image2.ResizeLoader;
import app.image2.ScaleLoader;
import api.service.DalnotixApiClient;
import com.dalnotix.android.utils.BitmapUtils.BitmapLruCache;
import com.dalnotix.android.content.ContentBundle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements a multi-level bitmap cache: first check {@link BitmapLruCache}, then check {@link
 * com.jakewharton.disklrucache.DiskLruCache} cache, then load from network. This offers performance of an in-memory LRU
 * cache, the persistence of a disk cache, and the correctness of network.
 *
 * <p>Supports {@link LoadToken#cancel2()}, which cancels the bitmap task only if no other clients are
 * attached. Clients attach through {@link #submitTask(ImageRequest, BitmapCallback, String)}.</p>
 */
public class BitmapLoader {
    public static final String TAG = "i";

    Context context;
    com.jakewharton.disklrucache.DiskLruCache diskCache;
    /**
     * Running tasks keyed by request.toString(), so equal requests share one fetch.
     */
    private final Map<String, BitmapTask> pending;
    private final DalnotixApiClient connectionFactory;
    private final FileCache loader;
    private final BitmapLruCache memoryCache;

    //never more than 4 threads running at any given time
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Interface to receive delivery of a fetched bitmap. Passed in from client, kept by {@link
     * LoadToken}.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
        void onFailure();
    }

    /**
     * Async task that fetches bitmap in doInBackground() and delivers it in onPostExecute().
     * Populates memory cache before delivering, and is responsible for removing itself from {@link
     * #pending} map.
     */
    private class BitmapTask extends AsyncTask<ImageRequest, Void, Bitmap> {
        private final ImageRequest request;
        private final ExecutorService executor;
        private final Set<LoadToken> tokens;
        private String key;

        // true only when delivering bitmap, don't let new tokens, or remove, until async task is finished
        private boolean delivering = false;

        BitmapTask(ImageRequest request, ExecutorService executor) {
            this.request = request;
            this.executor = executor;
            this.tokens = new HashSet<>();
            // The task registers itself on construction, so later submits with the same request
            // string join it.
            pending.put(request.toString(), this);
        }

        void addToken(LoadToken token) {
            synchronized (tokens) {
                // Callbacks run inside deliver while holding this reentrant lock. Adding or
                // removing tokens from a callback throws instead of changing the set
                // mid-iteration.
                if (delivering) {
                    throw new RuntimeException("Attempted to add token in onBitmap()!");
                }
                tokens.add(token);
            }
        }

        @Override
        protected Bitmap doInBackground(ImageRequest... params) {
            return fetchBitmap(params);
        }

        protected Bitmap fetchBitmap(ImageRequest... params) {
            try {
                // Any exception from the request chain becomes null, which deliver reports as a
                // failure.
                return (Bitmap) params[0].call();
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "Error fetching bitmap...", e);
                return null;
            }
        }

        void start() {
            // Once the executor is shut down, the task never runs and no callback is called.
            if (!executor.isShutdown()) {
                executeOnExecutor(this.executor, request);
            }
        }

        protected void deliver(Bitmap bitmap) {
            synchronized (tokens) {
                delivering = true;
                // Dropped before the callbacks, so a callback that asks for the same request again
                // starts a fresh task.
                pending.remove(request.toString());

                // failure?
                if (bitmap == null) {
                    for (LoadToken token : tokens) {
                        if (token.callback != null)
                            token.callback.onFailure();
                    }
                } else {
                    // The cache is filled before callbacks. A callback that reloads the same key
                    // gets a memory hit and never reaches addToken.
                    memoryCache.put(key, bitmap);

                    for (LoadToken token : tokens) {
                        if (token.callback != null)
                            token.callback.onBitmap(bitmap);
                    }
                }

                delivering = false;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliver(bitmap);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task is dropped so its request string can start over. onPostExecute does
            // not run after cancel.
            pending.remove(request.toString());
        }

        /**
         * Removes the token. If this is the last token, cancels the task, removes it from the map,
         * and aborts the request.
         */
        void removeToken(LoadToken token) {
            synchronized (tokens) {
                if (delivering) {
                    throw new RuntimeException("Attempted to remove token in onBitmap()!");
                }
                tokens.remove(token);
            }

            // When the last token leaves, the request is aborted and the task is cancelled with
            // interruption.
            if (tokens.size() == 0) {
                request.abort();
                cancel(true);
            }
        }

        void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * Allows clients to attach callbacks to a running BitmapTask, optionally cancelling.
     */
    public static class LoadToken {
        BitmapCallback callback;
        BitmapTask task;

        LoadToken(BitmapCallback callback, BitmapTask task) {
            this.callback = callback;
            this.task = task;
        }

        /**
         * Nulling the callback first keeps deliver from calling this client.
         */
        public void cancel2() {
            this.callback = null;
            task.removeToken(this);
        }
    }

    public BitmapLoader(Context context, DalnotixApiClient connectionFactory, FileCache loader) {
        this.context = context;
        this.pending = new HashMap<>();
        this.connectionFactory = connectionFactory;
        this.loader = loader;

        // getMemoryClass is in megabytes. A class of 256 gives 32 × 1048576 = 33554432. Integer
        // division comes first, so 20 gives 2 × 1048576.
        int mem = ( (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) ).getMemoryClass();
        this.memoryCache = new BitmapLruCache(mem / 8 * (1024 * 1024));

        // The disk cache opens on the pool, so diskCache stays null until that task runs. Loaders
        // built earlier capture the null value.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                openDiskCacheWith(context);
            }
        });

        LogUtils.logVerbose(TAG, "Initialized with DiskCache size: 134217728.");
    }

    /**
     * Attempts to load bitmap from memory cache. If bitmap is found in cache, delivers it with the
     * provided callback and returns true. If not found, returns false.
     *
     * <p>
     * This is a convecience when the client wants AsyncTask behavior (synchronous, but in the
     * background), but memory cache speed (i.e., no 'flicker' when there is a cache hit).
     */
    private boolean loadFromMemory(String key, BitmapCallback callback) {
        // try and send from memory right away
        Bitmap memory = memoryCache.get(key);
        boolean found = memory != null;

        if (found) {
            callback.onBitmap(memory);
        }

        return found;
    }

    private void openDiskCache() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // On either failure, the error is only logged and diskCache keeps its previous value.
            diskCache = com.jakewharton.disklrucache.DiskLruCache.open(
                    new File(context.getCacheDir(), "thumbnails"), info.versionCode, 1, 134217728L);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logVerboseWithThrowable(TAG, "Cannot open DiskLruCache", e);
        } catch (IOException e) {
            LogUtils.logVerboseWithThrowable(TAG, "Cannot' open DiskLruCache", e);
        }
    }

    private void openDiskCacheWith(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            diskCache = com.jakewharton.disklrucache.DiskLruCache.open(
                    new File(context.getCacheDir(), "thumbnails"), info.versionCode, 1, 134217728L);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logVerboseWithThrowable(TAG, "Cannot open DiskLruCache", e);
        } catch (IOException e) {
            LogUtils.logVerboseWithThrowable(TAG, "Cannot' open DiskLruCache", e);
        }
    }

    /**
     * diskCache must be non-null. Reopening runs on the pool afterwards. Returns false only when
     * delete() throws IOException.
     */
    public boolean clearDiskCache() {
        boolean success = true;
        try {
            diskCache.delete();
            if (!executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        openDiskCache();
                    }
                });
            }

        } catch (IOException e) {
            LogUtils.logErrorWithThrowable(BitmapLoader.TAG, "Could not delete disk cache!", e);
            success = false;
        }

        return success;
    }

    /**
     * Loads a bitmap from url with given max bounds, rounding the corners when radius is positive.
     */
    public LoadToken loadRoundedRadius(
            String url, int maxWidth, int maxHeight, int radius, DisplayMetrics metrics, BitmapCallback callback) {
        NetworkLoader raw = new NetworkLoader(url, connectionFactory);
        AssetLoader asset = new AssetLoader(raw, loader);
        ResizeLoader resize = new ResizeLoader(asset, maxWidth, maxHeight, metrics);
        ScaleLoader scale = null;
        String prefix = null;

        if (radius > 0) {
            scale = new ScaleLoader(resize, radius, metrics);
            prefix = "round-" + String.valueOf(radius);
        }

        // With radius 0, the prefix is null and the resized image is cached unrounded.
        DiskCacheLoader diskCache = new DiskCacheLoader(scale != null ? scale : resize, prefix, maxWidth, maxHeight, this.diskCache);
        String key = diskCache.toString();

        // On a memory hit the callback runs synchronously and null is returned, so callers must
        // handle a null token.
        if (loadFromMemory(key, callback)) {
            return null;
        }

        return submitTask(diskCache, callback, key);
    }

    /**
     * Loads a bitmap from url with given max bounds, without rounded corners.
     */
    public LoadToken loadUnrounded(String url, int maxWidth, int maxHeight, DisplayMetrics metrics,
            BitmapCallback callback) {
        return loadRoundedRadius(url, maxWidth, maxHeight, 0, metrics, callback);
    }

    /**
     * Loads a bitmap from given content with given max bounds and a corner radius of 4.
     */
    public LoadToken loadRoundedContent(String key, int maxWidth, int maxHeight, ContentBundle bundle,
            DisplayMetrics metrics, BitmapCallback callback) {
        return loadRoundedContentRadius(key, maxWidth, maxHeight, 4, bundle, metrics, callback);
    }

    /**
     * Loads a bitmap from given content with given max bounds, rounding the corners when radius
     * is positive.
     */
    public LoadToken loadRoundedContentRadius(String key, int maxWidth, int maxHeight, int radius,
            ContentBundle bundle, DisplayMetrics metrics, BitmapCallback callback) {
        FileLoader raw = new FileLoader(key, bundle);
        ResizeLoader resize = new ResizeLoader(raw, maxWidth, maxHeight, metrics);
        ScaleLoader scale = radius > 0 ? new ScaleLoader(resize, radius, metrics) : null;
        // The prefix carries the bundle title and radius. Radius 0 still yields a "round-…-0"
        // prefix.
        DiskCacheLoader diskCache = new DiskCacheLoader(scale != null ? scale : resize, "round-" + bundle.getTitle() + "-" + radius, maxWidth, maxHeight, this.diskCache);
        String diskKey = diskCache.toString();

        if (loadFromMemory(diskKey, callback)) {
            return null;
        }

        return submitTask(diskCache, callback, diskKey);
    }

    /**
     * Loads a bitmap from given Url with given max bounds and a corner radius of 2.
     */
    public LoadToken loadRounded(String url, int maxWidth, int maxHeight, DisplayMetrics metrics,
            BitmapCallback callback) {
        NetworkLoader raw = new NetworkLoader(url, connectionFactory);
        AssetLoader diskLoader = new AssetLoader(raw, loader);
        ResizeLoader resizeLoader = new ResizeLoader(diskLoader, maxWidth, maxHeight, metrics);
        ScaleLoader scaleLoader = new ScaleLoader(resizeLoader, 2, metrics);

        DiskCacheLoader diskCache = new DiskCacheLoader(scaleLoader, "rounded", maxWidth, maxHeight, this.diskCache);
        String key = diskCache.toString();

        if (loadFromMemory(key, callback)) {
            return null;
        }

        return submitTask(diskCache, callback, key);
    }

    /**
     * Loads a bitmap from given Url with given max bounds and a corner radius of 2.
     * Uses an asset loader which supports reading asset paths.
     */
    public LoadToken loadRoundedPreview(String url, int maxWidth, int maxHeight, DisplayMetrics metrics,
            BitmapCallback callback) {
        NetworkLoader raw = new NetworkLoader(url, connectionFactory);
        AssetLoader diskLoader = new AssetLoader(raw, loader);
        ResizeLoader resizeLoader = new ResizeLoader(diskLoader, maxWidth, maxHeight, metrics);
        ScaleLoader scaleLoader = new ScaleLoader(resizeLoader, 2, metrics);

        // Built exactly as in loadRounded, so equal inputs give the same keys in both.
        DiskCacheLoader diskCache = new DiskCacheLoader(scaleLoader, "rounded", maxWidth, maxHeight, this.diskCache);
        String key = diskCache.toString();

        if (loadFromMemory(key, callback)) {
            return null;
        }

        return submitTask(diskCache, callback, key);
    }

    /**
     * Loads a bitmap from url and blurs it.
     */
    public LoadToken loadBlurred(String url, int maxWidth, int maxHeight, int radius,
            DisplayMetrics metrics, BitmapCallback callback) {
        NetworkLoader raw = new NetworkLoader(url, connectionFactory);
        AssetLoader asset = new AssetLoader(raw, loader);
        ResizeLoader resize = new ResizeLoader(asset, maxWidth, maxHeight, metrics);
        BlurLoader blur = new BlurLoader(resize, radius, context);
        DiskCacheLoader diskCache = new DiskCacheLoader(blur, "blurred-", this.diskCache);
        String key = diskCache.toString();

        if (loadFromMemory(key, callback)) {
            return null;
        }

        return submitTask(diskCache, callback, key);
    }

    /**
     * Submits a bitmap loading task for execution. If a request with the same type and url is
     * already running, attaches client and callback to it instead.
     */
    public LoadToken submitTask(ImageRequest loader, BitmapCallback callback, String key) {
        LoadToken token;

        // Tasks are matched by the loader's toString. The memory cache uses the separate key
        // argument.
        BitmapTask task = pending.get(loader.toString());
        // A cancelled task can still be in pending; it is replaced rather than joined.
        if (task == null || task.isCancelled()) {
            task = new BitmapTask(loader, executor);
            token = new LoadToken(callback, task);
            // The token is added before start, so deliver always sees the first client.
            task.addToken(token);
            task.setKey(key);
            task.start();
        }
        else {
            token = new LoadToken(callback, task);
            task.addToken(token);
        }

        return token;
    }

    public void clearMemory() {
        memoryCache.evictAll();
    }
}

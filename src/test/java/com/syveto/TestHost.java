/*
 * Prepares each test's process and waits for it to go quiet. start brings up the backend and
 * installs the providers, and waitFor pumps the main looper until a condition holds. settle calls
 * waitFor with a condition that sums open Fuel tasks, AndroidNetworking's OkHttp calls, Picasso's
 * pending pictures and the backend's own count. prefs gives the MyPrefs file that the app and the
 * tests share.
 */
package com.syveto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.androidnetworking.common.ANRequest;
import com.github.kittinunf.fuel.core.FuelManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.syveto.backend.Backend;

import coil.util.CoilContentProvider;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/** The host's part of a run: the backend stand-in, and the manifest's providers that Robolectric does not install. */
public final class TestHost {
    /** Fuel's requests under way: each task sends one request and hands its reply to the main looper. */
    private static final AtomicInteger FUEL_REQUESTS = new AtomicInteger();
    /**
     * No core threads and a SynchronousQueue: each request gets its own thread at once and is
     * never queued, and idle threads end after 60 seconds.
     */
    private static final ThreadPoolExecutor FUEL = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
        @Override
        public void execute(Runnable task) {
            // Counted before the task is handed over, so settle cannot see zero between submission
            // and start.
            FUEL_REQUESTS.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            // afterExecute runs on the worker after the task ends, even when it throws, so the
            // count always falls back.
            FUEL_REQUESTS.decrementAndGet();
        }
    };

    private TestHost() {
    }

    public static void start() throws Exception {
        Backend.start();
        Backend.reset();
        // Clearing Firebase's instances lets the init provider create the default app again in
        // each test.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.syveto.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(CoilContentProvider.class);
        // Fuel runs on the counted executor so that settle sees its requests.
        FuelManager.Companion.getInstance().setExecutorService(FUEL);
    }

    /**
     * Runs the main looper until every request that the screens started is answered and its reply has run: Fuel's and
     * AndroidNetworking's calls from their start until their reply is posted, Picasso's pictures until they reach their
     * views, any other client's (uploads, QR codes, receipts) while the backend stand-in holds it. A test calls it before
     * it leaves a screen, and when it ends.
     */
    public static void settle() {
        // Reads ANRequest's private shared client by reflection to count its running and queued
        // calls.
        Dispatcher calls = ReflectionHelpers.<OkHttpClient>getStaticField(ANRequest.class, "DEFAULT_CLIENT").dispatcher();
        Map<?, ?> pictures = ReflectionHelpers.getField(Picasso.get(), "targetToAction");
        IntSupplier backend = Backend.requests();
        waitFor(() -> {
            // Picasso hands loaded pictures to the main thread in batches, 200 ms apart on the (paused) clock
            if (!pictures.isEmpty()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return FUEL_REQUESTS.get() + calls.runningCallsCount() + calls.queuedCallsCount() + pictures.size() + backend.getAsInt() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Sets a 15 second wall-clock deadline; each round runs the main looper's due tasks,
        // checks the condition, then sleeps 20 ms so replies from other threads can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

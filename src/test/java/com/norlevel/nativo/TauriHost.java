/*
 * Builds, in order, a Robolectric activity, a FrameLayout holding a WebView, and a loaded
 * NorleVelPlugin whose events are collected as text. Tests then drive everything through call and
 * idle. call looks up a public command method by name, invokes it reflectively with an Invoke
 * whose callback records the answer as text, and pumps the main looper until that answer arrives.
 * The constructor also resets process-wide state: the keystore provider and the print job list.
 */
package com.norlevel.nativo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.tauri.annotation.Command;
import app.tauri.plugin.Invoke;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import keystore.AndroidKeyStore;

import org.robolectric.Robolectric;

/**
 * Does the Tauri app's part for the example and the tests: its launcher activity holding a
 * WebView, the plug-in created and loaded, its events heard, and commands invoked as the page
 * does.
 */
final class TauriHost {
    final Activity activity;
    final FrameLayout parent;
    final WebView webView;
    final NorleVelPlugin plugin;
    /** Each event as "name json", in order. */
    final List<String> events = new CopyOnWriteArrayList<>();

    TauriHost(Intent launch) {
        // Security.addProvider ignores a provider whose name is already installed, so the old one
        // is removed first to let the new instance take its place.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStore());
        // The job list is static, so it is cleared to keep out jobs from an earlier host.
        PrintSpoolerShadow.JOBS.clear();
        activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        ComponentName launcher = activity.getComponentName();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity under MAIN and LAUNCHER lets a launch-intent lookup for this
        // package resolve to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        parent = new FrameLayout(activity);
        webView = new WebView(activity);
        parent.addView(webView);
        activity.setContentView(parent);
        plugin = new NorleVelPlugin(activity);
        plugin.addListener((name, data) -> events.add(name + " " + data));
        plugin.load(webView);
        // Runs whatever load posted to the main looper before any test acts.
        idle();
    }

    TauriHost() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    /** Answers "resolved [json]" or "rejected message", waiting briefly for a late answer. */
    String call(String command, String json) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        Invoke invoke = new Invoke(json, (data, error) -> answer.set(
            error != null ? "rejected " + error : data == null ? "resolved" : "resolved " + data));
        Method method = NorleVelPlugin.class.getMethod(command, Invoke.class);
        // getMethod finds only public methods, and the annotation check keeps other public methods
        // from being called as commands.
        if (!method.isAnnotationPresent(Command.class)) {
            throw new NoSuchMethodException(command + " is not a command");
        }
        try {
            method.invoke(plugin, invoke);
        } catch (InvocationTargetException e) {
            // When a command throws, its cause's message is handed on; String.valueOf turns a null
            // message into the text null.
            invoke.b(String.valueOf(e.getCause().getMessage()));
        }
        // Up to 100 rounds of idling plus a 20 ms sleep allow about two seconds for an answer from
        // another thread. If none arrives in that time, null is returned.
        for (int i = 0; answer.get() == null && i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
        return answer.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

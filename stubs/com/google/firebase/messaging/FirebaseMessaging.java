// Stand-in for the FCM client's FirebaseMessaging (FCM is a server that can't be had here): one
// instance, its executor, and a random token made once per process in place of registration.
package com.google.firebase.messaging;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.xr;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public final Executor f = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "push-client");
        thread.setDaemon(true);
        return thread;
    });
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance(xr app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized String blockingGetToken() {
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return token;
    }
}

/*
 * Base for the app's Robolectric tests. Before each test it signs out, makes purchases fail, turns
 * on denied reads and deletes every Users and Posts document, so each test starts empty. Static
 * helpers tap views and then briefly run the main looper, read the latest toast and the next
 * started intent, and open that intent as a real activity. signedInUser creates and signs in an
 * account with a Users document, and user reads that document back.
 */
package com.raldavex.yoclem.addnow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What the app's tests share: a signed-out user, an empty store that answers every read and an
 * unpaid billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /** The email of the account that signedInUser made last; its password is "secret1". */
    String email;

    @Before
    public void emptyBackend() {
        FirebaseAuth.getInstance().signOut();
        Purchases.setStorePaysForTesting(false);
        firestore.setReadsDeniedForTesting();
        // Both collections are emptied so documents from one test never show up in another test's
        // feed or user lookups.
        for (String collection : new String[] {"Users", "Posts"}) {
            for (DocumentSnapshot document : firestore.collection(collection).get().getResult()) {
                firestore.collection(collection).document(document.getId()).delete();
            }
        }
    }

    static void idle() {
        // Runs main-looper work due within 50 ms: enough for posted callbacks, but not for longer
        // delayed work such as countdowns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the view as a user would: it must be shown and enabled. */
    static void click(Activity activity, int id) {
        shadowOf((View) activity.findViewById(id)).checkedPerformClick();
        // Idling afterwards means work the click handler posted has run before the caller asserts.
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextIntent() {
        // Each call removes one recorded intent, so two calls read two different starts; null once
        // none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Passing the intent gives the new activity the same extras the app sent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static String newEmail() {
        // A random UUID keeps every email unique across tests and calls.
        return UUID.randomUUID() + "@mail.test";
    }

    /** Signs in a new account whose Users document holds the given fields (null ones left out). */
    String signedInUser(String pseudo, String age, String gender) {
        email = newEmail();
        // Creating the account also signs it in, which the next line relies on to read the uid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        if (pseudo != null) user.put("pseudo", pseudo);
        if (age != null) user.put("age", age);
        if (gender != null) user.put("gender", gender);
        firestore.collection("Users").document(uid).set(user);
        return uid;
    }

    Map<String, Object> user(String uid) {
        // Fields missing from the document come back as null in the map.
        DocumentSnapshot document = firestore.collection("Users").document(uid).get().getResult();
        Map<String, Object> fields = new HashMap<>();
        for (String field : new String[] {"pseudo", "age", "gender"}) {
            fields.put(field, document.getString(field));
        }
        fields.put("isPremium", document.getBoolean("isPremium"));
        return fields;
    }

    /** The first view of that type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // Checks root itself first, so a matching root wins over its children.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

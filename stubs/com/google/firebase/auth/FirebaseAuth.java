/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: email and
 * password accounts are kept in memory for the life of the process.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    final Map<String, FirebaseUser> accountsByEmail = new HashMap<>();
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Refuses an email that an account already uses; otherwise signs the new user in. */
    public Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        // Any email and password are accepted here; Firebase rejects malformed emails and
        // passwords under six characters.
        if (accountsByEmail.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use"));
        }
        FirebaseUser user = new FirebaseUser(this, email, password);
        accountsByEmail.put(email, user);
        currentUser = user;
        return Tasks.forResult(user);
    }

    public Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accountsByEmail.get(email);
        // Firebase fails with FirebaseAuthInvalidUserException or
        // FirebaseAuthInvalidCredentialsException, not IllegalArgumentException.
        if (user == null || !user.password.equals(password)) {
            return Tasks.forException(new IllegalArgumentException("The email or the password is wrong"));
        }
        currentUser = user;
        return Tasks.forResult(user);
    }

    public void signOut() {
        currentUser = null;
    }
}

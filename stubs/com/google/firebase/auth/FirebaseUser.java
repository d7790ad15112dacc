/*
 * Stand-in for Firebase Authentication's user (see FirebaseAuth). f() is the name under which the
 * app deletes the account.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private final String email;
    final String password;

    FirebaseUser(FirebaseAuth auth, String email, String password) {
        this.auth = auth;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    /** Deletes the account, which also signs it out. */
    public Task<Void> f() {
        // Deletion here always succeeds at once; Firebase can refuse it until the user has signed
        // in recently.
        auth.accountsByEmail.remove(email);
        if (auth.currentUser == this) {
            auth.currentUser = null;
        }
        return Tasks.forResult(null);
    }
}

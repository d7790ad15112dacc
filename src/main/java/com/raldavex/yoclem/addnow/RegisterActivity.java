/*
 * Creates an email/password account in FirebaseAuth, stores the chosen username in the user's
 * Firestore "Users" document, and moves on to SetupProfileActivity. The register button runs the
 * field checks in a fixed order and stops at the first that fails, each with its own toast. On a
 * successful sign-up it logs analytics events, resets the saved timer values in the "prefs"
 * SharedPreferences, and starts the document write without waiting for it. A user who is already
 * signed in is sent straight to MainFeed.
 */
package com.raldavex.yoclem.addnow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity {
    private Button  goToLoginButton;
    private Button registerButton;
    private FirebaseAuth firebaseAuth;
    private TextInputLayout snapLayout;
    private TextInputLayout mailLayout;
    private TextInputLayout passwordLayout;
    private EditText mailEditText;
    private EditText snapEditText;
    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseFirestore firestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getBaseContext());
        goToLoginButton = findViewById(R.id.btn_gotologin);
        registerButton = findViewById(R.id.btn_register);
        snapLayout = findViewById(R.id.input_snap);
        mailLayout = findViewById(R.id.input_mail);
        passwordLayout = findViewById(R.id.input_password);
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        mailEditText = findViewById(R.id.mailEditText);
        snapEditText = findViewById(R.id.snapEditText);

        goToLoginButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity (new Intent (RegisterActivity.this, LoginActivity.class));
            }
        });


        mailEditText.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
        // The username field uses the same email-address input variation as the mail field.
        snapEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );

        registerButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //FIREBASE ANALYTICS
                    firebaseAnalytics.logEvent("click_btn_register",null);
                    final String mail = mailLayout.getEditText().getText().toString().trim();
                    final String password = passwordLayout.getEditText().getText().toString().trim();
                    // All three values are trimmed first, so surrounding spaces never reach the
                    // checks or Firebase; only inner spaces can trip the username space check.
                    final String snap = snapLayout.getEditText().getText().toString().trim();

                    // Username rules come before the email and password rules, so with both
                    // username and email empty only the username toast appears. The length bounds
                    // are inclusive: "abc" and a 15-character name pass, while "ab" and a
                    // 16-character name fail.
                    if (TextUtils.isEmpty(snap) || snap.contains(" ")) {
                        Toast.makeText(getBaseContext(),
                                "Username can't be empty or contains spaces",
                                Toast.LENGTH_SHORT).show();
                        return;

                    } else if (snap.length() > 15) {
                        Toast.makeText(getBaseContext(),
                                "Username can't contains more than 15 chars",
                                Toast.LENGTH_SHORT).show();
                        return;

                    } else if (snap.length() < 3) {
                        Toast.makeText(getBaseContext(),
                                "Username should be more than 3 chars",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }else if (TextUtils.isEmpty(mail)) {
                        Toast.makeText(getBaseContext(),
                                "Please add your email",
                                Toast.LENGTH_SHORT).show();
                        return;

                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(getBaseContext(),
                                "Please add your password",
                                Toast.LENGTH_SHORT).show();
                        return;

                    } else if (password.length() < 6) {
                        // A password of "12345" is stopped here before any network call; "123456"
                        // goes on to Firebase.
                        Toast.makeText(getBaseContext(),
                                "Please choose a 6+ chars password",
                                Toast.LENGTH_SHORT).show();
                        return;

                    }

                    // The listener is tied to this activity, so it is dropped if the activity
                    // stops before the account call returns.
                    firebaseAuth.createUserWithEmailAndPassword(mail, password)
                            .addOnCompleteListener(RegisterActivity.this, new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    // Every failure reported by Firebase shows the same toast,
                                    // whatever the cause.
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(getBaseContext(), "Failed Authentication", Toast.LENGTH_SHORT).show();
                                    } else {

                                        // Two events are logged: a custom one, and the standard
                                        // sign-up event with its method set to "Email".
                                        firebaseAnalytics.logEvent("user_registered_success",null);

                                        Bundle params = new Bundle();
                                        params.putString("method", "Email");
                                        firebaseAnalytics.logEvent("sign_up", params);

                                        //AddNow TIMER NUL
                                            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                                            // Each key gets its own editor and apply, so the four
                                            // writes are committed separately. Afterwards the
                                            // three stored times are 0 and timerRunning is false.
                                            prefs.edit().putLong("startTimeInMillis", 0).apply();
                                            prefs.edit().putLong("millisLeft", 0).apply();
                                            prefs.edit().putBoolean("timerRunning", false).apply();
                                            prefs.edit().putLong("endTime", 0).apply();

                                        //FIRESTORE CREATE PSEUDO DOC
                                        Map<String, Object> data = new HashMap<>();
                                        data.put("pseudo",snap);
                                        // getCurrentUser is non-null here because a successful
                                        // account creation signs the user in. With no merge
                                        // options, set replaces the whole document, so it starts
                                        // with only "pseudo".
                                        Task<Void> writeTask = firestore.collection("Users")
                                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .set(data);
                                        // The listener does nothing and the next lines run at
                                        // once, so SetupProfileActivity can open before this write
                                        // has finished.
                                        writeTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                                                     @Override
                                                     public void onComplete(@NonNull Task<Void> task) {
                                                     }
                                                 }
                                        );
                                        Intent intent = new Intent(RegisterActivity.this, SetupProfileActivity.class);
                                        startActivity(intent);
                                        // finish removes the register screen, so Back from profile
                                        // setup does not return to it.
                                        finish();
                                    }
                                }
                            });
                }
        });
        // This check runs after the listeners are set; for a signed-in user the screen finishes at
        // once, before any of them can run.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(this,MainFeed.class));
            finish();
        }
    }
}

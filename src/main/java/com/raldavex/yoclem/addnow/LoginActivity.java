/*
 * Signs a user in with email and password through FirebaseAuth and sends them to MainFeed, or to
 * RegisterActivity on request. onCreate wires the views, goes straight to MainFeed when a user is
 * already signed in, and otherwise waits for the login button. The click handler checks that both
 * fields are non-empty before calling Firebase. Its completion callback either shows an error
 * toast, or logs a "login" analytics event and replaces this screen with the feed.
 */
package com.raldavex.yoclem.addnow;

import android.content.Intent;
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

public class LoginActivity extends AppCompatActivity {
    private Button goToRegisterButton;
    private Button loginButton;
    private TextInputLayout mailLayout;
    private TextInputLayout passwordLayout;
    private EditText mailEditText;
    private FirebaseAuth firebaseAuth;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        goToRegisterButton = findViewById(R.id.btn_gotoregister);
        firebaseAuth = FirebaseAuth.getInstance();
        loginButton = findViewById(R.id.btn_login);
        mailLayout = findViewById(R.id.input_mail);
        passwordLayout = findViewById(R.id.input_password);
        mailEditText = findViewById(R.id.login_Edit_mail);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getBaseContext());
        mailEditText.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        goToRegisterButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity (new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        // This check runs after the register listener is set. Finishing here removes the login
        // screen from the back stack, so Back from the feed does not return to it.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(LoginActivity.this,MainFeed.class));
            finish();
        }

        loginButton.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values are trimmed, so an entry of only spaces counts as empty, and
                        // leading or trailing spaces in the password are never sent to Firebase.
                        final String mail = mailLayout.getEditText().getText().toString().trim();
                        final String password = passwordLayout.getEditText().getText().toString().trim();
                        if (TextUtils.isEmpty(mail)) {
                            Toast.makeText(getApplicationContext(),
                                    "Add your email",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(getApplicationContext(),
                                    "Add your password",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }


                        // Passing LoginActivity.this ties the listener to this activity, so it is
                        // removed when the activity stops and a late result shows nothing.
                        firebaseAuth.signInWithEmailAndPassword(mail, password)
                                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {
                                        if(!task.isSuccessful()) {
                                            // Firebase only reports that sign-in failed, and the
                                            // local length check picks the message: a failure with
                                            // "abc" shows "Password too short", while one with
                                            // "abcdef" shows "Failed Authentication".
                                            if(password.length() < 6) {
                                                Toast.makeText(LoginActivity.this,"Password too short",Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(LoginActivity.this,"Failed Authentication",Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            //FIREBASE ANALYTICS
                                            Bundle params = new Bundle();
                                            params.putString("method", "Email");
                                            // Logs the standard login event with its method
                                            // parameter set to "Email".
                                            firebaseAnalytics.logEvent("login", params);
                                            Intent intent = new Intent(LoginActivity.this, MainFeed.class);
                                            startActivity(intent);
                                            // finish drops the login screen, so Back from MainFeed
                                            // does not come here.
                                            finish();
                                        }
                                    }
                                });

                    }
                });


    }
}

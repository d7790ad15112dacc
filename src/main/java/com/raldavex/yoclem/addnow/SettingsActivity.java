/*
 * Builds the settings screen, where each row's click handler opens the profile editor, opens a web
 * page, shows the dialog built in onCreate, signs the user out, or deletes the account. Text
 * handed back by that dialog's callback is passed on as an email draft through a chooser. Signing
 * out clears the FirebaseAuth session and opens SplashScreenActivity.
 */
package com.raldavex.yoclem.addnow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.b.a.g_2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;

public class SettingsActivity extends AppCompatActivity {

    private View profileView, addUsView, rateUsView,logoutView,deleteAccountView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        profileView = findViewById(R.id.view_profile);
        addUsView = findViewById(R.id.view_addus);
        rateUsView = findViewById(R.id.view_rateus);
        logoutView = findViewById(R.id.view_logout);
        deleteAccountView = findViewById(R.id.view_deleteaccount);
         deleteAccountView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                // A deleted account leaves no user to delete, so a second tap does nothing.
                if (FirebaseAuth.getInstance().getCurrentUser() != null)
                     new MainFeed().deleteAccount().addOnSuccessListener(new OnSuccessListener<Void>() {
                         @Override
                         public void onSuccess(Void unused) {
                             // Shown only once the account is deleted.
                             Toast.makeText(getBaseContext(),"Account Deleted. You can logout",Toast.LENGTH_SHORT).show();
                         }
                     });
             }
         });

        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), ProfileActivity.class);
                startActivity(intent);
            }
        });

        addUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on an https address lets the system choose which app opens it.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.snapchat.com/add/sampleuser")));
            }
        });

        //MATERIAL RATING
        g_2.c_2 builder = new g_2.c_2(this);
        builder.C(4.0f);
        builder.B(new g_2.c_2.a_2() {
            @Override
            public void a(String userMessage) {
                // The text passed to this callback is echoed in a toast and then used as the body
                // of the email draft.
                Toast.makeText(SettingsActivity.this, "Message : "+userMessage, Toast.LENGTH_SHORT).show();
                Intent i = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type narrows the chooser to apps that declare they handle
                // email.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "AddNow RateUs Feedback");
                i.putExtra(Intent.EXTRA_TEXT, userMessage);

                // The catch turns an ActivityNotFoundException from startActivity into a toast
                // instead of a crash.
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Created once here and reused on every tap of the row.
        final g_2 ratingDialog = builder.z();
        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.show();
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signOut clears the current user, so later getCurrentUser checks on the login and
                // register screens return null.
                FirebaseAuth.getInstance().signOut();

                Intent intent = new Intent(getBaseContext(), SplashScreenActivity.class);
                // This screen is not finished, so it stays beneath the splash screen.
                startActivity(intent);
            }
        });
    }
}

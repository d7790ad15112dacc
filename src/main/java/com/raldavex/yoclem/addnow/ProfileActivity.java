/*
 * Shows and edits the signed-in user's profile, which is stored in the Firestore "Users" document
 * keyed by their uid. onCreate reads that document to fill in the gender toggle, the name and the
 * age, and it enables Save only after the gender and name reads succeed. The name is changed
 * through a dialog that writes only to the on-screen label, and the gender toggle sets genderCode.
 * Save then merges the label text and the chosen gender into the same document, leaving other
 * fields such as "age" untouched.
 */
package com.raldavex.yoclem.addnow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity {

/**
 * profileNameView is the source of the name that Save writes; the dialog changes this label, not
 * the document.
 */
private TextView menChoice,womenChoice, profileNameView,ageView;
    private View menBackground,womenBackground,profileView;
    private Button saveButton;
    private FirebaseFirestore firestore;
    /**
     * 1 means "man" and 0 means "woman". It starts at 0, so saving a profile with no stored gender
     * before a side is tapped writes "woman".
     */
    int genderCode;
    /**
     * The dialog is built once in onCreate and reused on every tap of the profile row, so
     * usernameEdit keeps the last text typed.
     */
    private AlertDialog usernameDialog;
    private EditText usernameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        firestore = FirebaseFirestore.getInstance();
        menChoice = findViewById(R.id.choice_men2);
        womenChoice = findViewById(R.id.choice_women2);
        menBackground = findViewById(R.id.men_background2);
        womenBackground = findViewById(R.id.background_women2);
        profileNameView = findViewById(R.id.tv_myprofile);
        profileView = findViewById(R.id.view_profile);
        ageView = findViewById(R.id.tv_age);
        saveButton = findViewById(R.id.btn_save);

        //REQUEST ON FIREBASE EVENT THAT RETRIEVE GENDER ON ENTER APP, SET VISIBILITY
        Task <DocumentSnapshot> genderTask = firestore.collection("Users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get();
        // Three separate reads of the same document follow. Their callbacks can finish in any
        // order. Each runs on failure too, and then leaves its view as it is.
        genderTask.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                DocumentSnapshot document = task.getResult();
                String genderString = document.getString("gender");

                // getString gives null when the field or the document is missing. Any value other
                // than "man" or "woman" also changes nothing, so genderCode stays 0.
                if (genderString != null)
                    if (genderString.equals("man") ) {
                        menBackground.setVisibility(View.VISIBLE);
                        womenBackground.setVisibility(View.INVISIBLE);
                        menChoice.setTextColor(getResources().getColor(R.color.white));
                        womenChoice.setTextColor(getResources().getColor(R.color.black));
                        // These values match the Save handler's mapping, so a stored "man" is
                        // written back as "man" unless the user taps the other side.
                        genderCode = 1 ;
                    } else
                        if (genderString.equals("woman") ) {
                        menBackground.setVisibility(View.INVISIBLE);
                        womenBackground.setVisibility(View.VISIBLE);
                        menChoice.setTextColor(getResources().getColor(R.color.black));
                        womenChoice.setTextColor(getResources().getColor(R.color.white));
                            genderCode = 0 ;
                        }

                    }
                });


        //REQUEST ON FIRESTORE
        Task <DocumentSnapshot> pseudoTask = firestore.collection("Users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get();
        pseudoTask.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                DocumentSnapshot document = task.getResult();
                // name is null when "pseudo" is missing. setText(null) shows an empty label, and
                // Save would then write an empty string.
                String name = document.getString("pseudo");
                if ( profileNameView != null) {
                    profileNameView.setText(name);
                }
            }
        });


        Task <DocumentSnapshot> ageTask = firestore.collection("Users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get();
        ageTask.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                DocumentSnapshot document = task.getResult();
                String age = document.getString("age");
                if ( ageView != null && age != null) {
                    // "21" shows as "🎉 21yo"; a missing "age" leaves the label empty.
                    ageView.setText("🎉 " + age + "yo");
                }
            }
        });

        // Save stays off until the stored gender and name are shown, so it can't write the
        // defaults over them.
        saveButton.setEnabled(false);
        // whenAll succeeds only if both reads succeed; if either fails, Save stays disabled for
        // the life of this screen. The age read is not included, so it never holds up saving.
        Tasks.whenAll(genderTask, pseudoTask).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                saveButton.setEnabled(true);
            }
        });

        //POPUP
        usernameDialog = new AlertDialog.Builder(this).create();
        usernameEdit = new EditText(this);
        usernameDialog.setTitle("New Snapchat");
        usernameDialog.setView(usernameEdit);
        // Accepts a trimmed name of 3 to 15 characters with no spaces. "ab" and "my name" get a
        // toast, while "snapuser" is shown in the label. The dialog closes in both cases.
        usernameDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(usernameEdit.getText().toString().trim()) || usernameEdit.getText().toString().contains(" ")
                        || usernameEdit.getText().toString().length() > 15 || usernameEdit.getText().toString().length() < 3 ) {
                    Toast.makeText(ProfileActivity.this, "Your username cannot be empty or contains spaces", Toast.LENGTH_SHORT).show();
                }else {
                    // Only the label changes here; nothing reaches Firestore until Save is
                    // pressed.
                    profileNameView.setText(usernameEdit.getText().toString().trim());

                }
            }
        });
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameDialog.show();
            }
        });

        //MATERIAL SWITCH GENDER
        menChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same four view changes as the stored "man" case, so a tap and a
                // read leave the toggle looking the same.
                menBackground.setVisibility(View.VISIBLE);
                womenBackground.setVisibility(View.INVISIBLE);
               menChoice.setTextColor(getResources().getColor(R.color.white));
                womenChoice.setTextColor(getResources().getColor(R.color.black));
                    // Save reads genderCode, not the views, to decide the stored value.
                    genderCode = 1 ;
            }

        });

        womenChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menBackground.setVisibility(View.INVISIBLE);
                womenBackground.setVisibility(View.VISIBLE);
                menChoice.setTextColor(getResources().getColor(R.color.black));
                womenChoice.setTextColor(getResources().getColor(R.color.white));
                genderCode =0 ;

            }

        });

        //MATERIAL SAVE GENDER
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (usernameEdit.getText().equals("")) {
                    Toast.makeText(getBaseContext(),"Please add your Snapchat Username",Toast.LENGTH_SHORT).show();
                } else {
                    // Only 0 and 1 are ever assigned, so exactly one branch runs. The two branches
                    // differ only in the gender string.
                    if (genderCode == 1) {
                        Map<String, Object> data = new HashMap<>();
                        // Takes the name from the label, which holds either the stored name or the
                        // dialog's last accepted entry.
                        data.put("pseudo", profileNameView.getText().toString());
                        data.put("gender","man");
                        // The merge updates only "pseudo" and "gender", so an "age" set elsewhere
                        // survives; a plain set would replace the whole document.
                        Task<Void> writeTask = firestore.collection("Users")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .set(data, SetOptions.merge());
                        writeTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                                     @Override
                                     public void onComplete(@NonNull Task<Void> task) {
                                         // Runs whether or not the write succeeded, so it says
                                         // saved only for a successful one.
                                         if (task.isSuccessful()) {
                                             Toast.makeText(ProfileActivity.this,"Changes Saved",Toast.LENGTH_SHORT).show();
                                         }
                                     }
                                 }
                        );
                    } else if (genderCode == 0) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("pseudo", profileNameView.getText().toString());
                        data.put("gender","woman");
                        Task<Void> writeTask = firestore.collection("Users")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .set(data, SetOptions.merge());
                        writeTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                                     @Override
                                     public void onComplete(@NonNull Task<Void> task) {
                                         if (task.isSuccessful()) {
                                             Toast.makeText(ProfileActivity.this,"Changes Saved",Toast.LENGTH_SHORT).show();
                                         }
                                     }
                                 }
                        );
                    }

                }

             }

        });

    }
}

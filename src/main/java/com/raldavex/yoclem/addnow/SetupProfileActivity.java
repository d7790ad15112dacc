/*
 * Profile setup screen where the user picks a gender and a birth date, then saves both to their
 * Firestore user document and moves on to MainFeed. The date picker's callback computes the age
 * and writes it into ageText, and the send handler reads that text back. So the label doubles as
 * the stored age, and an empty label blocks sending. selectedGender carries the toggle choice from
 * the two choice handlers to the send handler, and back is ignored, so sending is the only way
 * forward.
 */
package com.raldavex.yoclem.addnow;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SetupProfileActivity extends AppCompatActivity {

    private TextView menChoice, womenChoice, birthdayLabel, ageText;
    private View menBackground, womenBackground, birthdayView;
    private Button sendButton;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    private FirebaseAnalytics analytics;

    private FirebaseFirestore firestore;

    /**
     * 1 means man and 0 means woman, matching how the send handler maps them to stored strings.
     */
    int selectedGender;

    /**
     * Whole years between the given epoch millis and today: the year difference, minus one if this
     * year's birthday has not come yet. For example, born 10 June 2000 and checked on 1 March 2020
     * gives 20, and March is before June, so the result is 19.
     */
    int calculateAge(long date) {
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(date);

        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DATE) < dob.get(Calendar.DATE))) { age--; }
        
        return age;
    }

    /**
     * Without a call to super, the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // disable the back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_profile);

        menChoice = findViewById(R.id.choice_men);
        womenChoice = findViewById(R.id.choice_women);
        menBackground = findViewById(R.id.men_background);
        womenBackground = findViewById(R.id.background_women);
        birthdayView = findViewById(R.id.birthday);
        birthdayLabel = findViewById(R.id.birthday_label);
        sendButton = findViewById(R.id.btn_send_setup);
        // Starts as man, so sending without tapping a choice stores man.
        selectedGender = 1;
        ageText = findViewById(R.id.tv_age);

        firestore = FirebaseFirestore.getInstance();

        analytics = FirebaseAnalytics.getInstance(getBaseContext());
        analytics.logEvent("screen_setuprofile_open", null);

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // dateSetListener is read here at click time, by which point onCreate has already
                // assigned it below.
                DatePickerDialog dialog = new DatePickerDialog(SetupProfileActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener, year, month, day);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(4));
                // latest selectable birthday is roughly 15 years before today
                dialog.getDatePicker().setMaxDate(cal.getTimeInMillis() - 480000000000L);
                dialog.show();
            }
        });

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // getInstance starts from the current moment, so only year, month and day are
                // replaced; month is zero-based, as the picker gives it.
                Calendar birthday = Calendar.getInstance();
                birthday.set(Calendar.YEAR, year);
                birthday.set(Calendar.MONTH, month);
                birthday.set(Calendar.DATE, day);

                // month+1 is evaluated before the string concatenation, turning the zero-based
                // month into a calendar one: picking 5 March 2001 gives month 2 and the label
                // 3/5/2001.
                String date = month+1 + "/" + day + "/" + year;
                birthdayLabel.setText(date);

                // This text is the age value that the send handler later saves.
                ageText.setText(Integer.toString(calculateAge(birthday.getTimeInMillis())));
            }
        };

        menChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the man choice and dims the other; the women handler below mirrors
                // this.
                menBackground.setVisibility(View.VISIBLE);
                womenBackground.setVisibility(View.INVISIBLE);
                menChoice.setTextColor(getResources().getColor(R.color.white));
                womenChoice.setTextColor(getResources().getColor(R.color.black));
                selectedGender = 1;
            }
        });

        womenChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menBackground.setVisibility(View.INVISIBLE);
                womenBackground.setVisibility(View.VISIBLE);
                menChoice.setTextColor(getResources().getColor(R.color.black));
                womenChoice.setTextColor(getResources().getColor(R.color.white));
                selectedGender = 0;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check below stops sending while the age label is still empty.
                String age = (String) ageText.getText();

                if (age.equals("")){
                    Toast.makeText(getBaseContext(), "Choose your birthdate", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedGender == 1) {
                    Map<String, Object> user = new HashMap<>();
                    user.put("age", age);
                    user.put("gender", "man");

                    // The merge writes only age and gender and keeps any other fields already in
                    // the user's document; age is stored as the label's string. A signed-in user
                    // is needed for getUid, and the completion listener is empty, so the screen
                    // moves on without waiting for the write.
                    firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(user, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });

                    analytics.logEvent("click_btn_finishsetup_success", null);

                    startActivity(new Intent(SetupProfileActivity.this, MainFeed.class));
                    // Finishing removes this screen from the back stack, so back from MainFeed
                    // does not return here.
                    finish();

                } else if (selectedGender == 0) {
                    // Same write as the man branch, with gender set to woman.
                    Map<String, Object> user = new HashMap<>();
                    user.put("age", age);
                    user.put("gender", "woman");

                    firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(user, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });

                    startActivity(new Intent(SetupProfileActivity.this, MainFeed.class));
                    finish();
                }
            }
        });
    }
}

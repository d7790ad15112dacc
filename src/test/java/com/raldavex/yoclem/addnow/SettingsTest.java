/*
 * Drives the settings screen, reached by tapping MainFeed's settings image, and the profile
 * screen. The tests check which activity or intent each entry starts, the low-rating feedback
 * path, account deletion, and what profile edits write. Every test first signs a user in with the
 * inherited signedInUser. Results are then read from the started intents, the last toast and the
 * stored user document.
 */
package com.raldavex.yoclem.addnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings entries and editing the profile. */
public class SettingsTest extends AppCase {

    /**
     * Opens settings as a user would: idle() lets MainFeed's posted work finish before the tap,
     * and next() yields the SettingsActivity that the tap started.
     */
    private static SettingsActivity settings() {
        MainFeed feed = Robolectric.buildActivity(MainFeed.class).setup().get();
        idle();
        click(feed, R.id.settings_image);
        return next(SettingsActivity.class);
    }

    @Test
    public void settingsEntriesOpenTheirPages() {
        signedInUser("me", "20", "man");
        SettingsActivity settings = settings();

        click(settings, R.id.view_profile);
        next(ProfileActivity.class);
        click(settings, R.id.view_addus);
        assertEquals("https://www.snapchat.com/add/sampleuser", nextIntent().getDataString());

        // Logout must both clear the signed-in user and lead back to the splash screen.
        click(settings, R.id.view_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        next(SplashScreenActivity.class);
    }

    @Test
    public void lowRatingFeedbackGoesToAMail() {
        signedInUser("me", "20", "man");
        SettingsActivity settings = settings();
        click(settings, R.id.view_rateus);
        // The rating dialog is g_2, built in code without ids, so its views are found by type; it
        // holds one RatingBar, one EditText and one Button.
        Dialog rating = ShadowDialog.getLatestDialog();
        View content = rating.getWindow().getDecorView();
        EditText feedback = find(content, EditText.class);
        assertEquals(View.GONE, feedback.getVisibility());

        // Two stars is under the threshold the app gives the dialog, so the field and Send appear;
        // a rating at or over the threshold would dismiss the dialog instead.
        find(content, RatingBar.class).setRating(2);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.setText("Too many ads");
        // Send dismisses the dialog and hands the text to the app, which shows it in a toast and
        // opens a mail chooser.
        find(content, Button.class).performClick();
        idle();

        assertEquals("Message : Too many ads", toast());
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Too many ads", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deletingTheAccountStopsItsSignIn() {
        signedInUser("me", "20", "man");
        SettingsActivity settings = settings();

        click(settings, R.id.view_deleteaccount);
        assertEquals("Account Deleted. You can logout", toast());
        // The sign-in check runs after a second tap on the already deleted account; the stub's f()
        // removed the email, so the sign-in task fails at once.
        click(settings, R.id.view_deleteaccount);
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful());
    }

    /**
     * Opened directly rather than through settings; idle() lets the profile read's listeners,
     * which run on the main thread, fill the views.
     */
    private static ProfileActivity profile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        return profile;
    }

    private static void rename(ProfileActivity profile, String name) {
        click(profile, R.id.view_profile);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void profileShowsAndSavesPseudoAndGender() {
        String uid = signedInUser("alice_snap", "21", "man");
        ProfileActivity profile = profile();
        TextView name = profile.findViewById(R.id.tv_myprofile);
        assertEquals("alice_snap", name.getText().toString());
        assertEquals("\uD83C\uDF89 21yo", ((TextView) profile.findViewById(R.id.tv_age)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.men_background2).getVisibility());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.background_women2).getVisibility());

        // Renaming only changes the shown name; the stored user changes only when btn_save is
        // tapped.
        rename(profile, "bob_snap");
        assertEquals("bob_snap", name.getText().toString());
        click(profile, R.id.choice_women2);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.background_women2).getVisibility());
        click(profile, R.id.btn_save);

        assertEquals("Changes Saved", toast());
        assertEquals("bob_snap", user(uid).get("pseudo"));
        assertEquals("woman", user(uid).get("gender"));
        assertEquals("21", user(uid).get("age"));
    }

    @Test
    public void unreadProfileIsNotSavedOver() {
        signedInUser("alice_snap", "21", "man");
        // Reads of Users are denied after sign-in, so the profile read fails and save must stay
        // disabled rather than write defaults over the stored profile.
        firestore.setReadsDeniedForTesting("Users");
        assertFalse(profile().findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void usernameDialogTakesThreeToFifteenCharactersWithoutSpaces() {
        signedInUser("alice_snap", "21", "woman");
        ProfileActivity profile = profile();
        TextView name = profile.findViewById(R.id.tv_myprofile);
        // Empty, blank, an inner space, two characters and sixteen characters are all refused with
        // the same toast and leave the shown name unchanged; 3 and 15 characters are the accepted
        // bounds.
        String[] refused = {"", "   ", "bob snap", "ab", "abcdefghijklmnop"};
        for (String username : refused) {
            rename(profile, username);
            assertEquals("Your username cannot be empty or contains spaces", toast());
            assertEquals("alice_snap", name.getText().toString());
        }
        String[] accepted = {"abc", "abcdefghijklmno"};
        for (String username : accepted) {
            rename(profile, username);
            assertEquals(username, name.getText().toString());
        }
    }
}

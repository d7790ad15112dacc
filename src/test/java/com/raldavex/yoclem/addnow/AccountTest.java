/*
 * Robolectric tests that follow sign-up from the splash screen through registration or login to
 * profile setup, checking toasts, started intents, stored preferences and Users documents. Each
 * screen is built with setup(), and the screen it launches is opened with next(), which asserts
 * its class, so tests follow the app's own hand-offs. registerScreen declines the offer on a fresh
 * splash, and register fills all three fields and taps register. AppCase resets auth, billing and
 * the store before each test.
 */
package com.raldavex.yoclem.addnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;

/** The VIP offer, registering, logging in and setting up the profile. */
public class AccountTest extends AppCase {

    /**
     * Builds a fresh splash screen through create, start and resume, so every call gives a new one
     * with no shared state.
     */
    private static SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * Reaches registration as a user would: by tapping decline on the splash screen and opening
     * the screen it starts.
     */
    private static RegisterActivity registerScreen() {
        click(splash(), R.id.tvDeclineSub);
        return next(RegisterActivity.class);
    }

    /**
     * Every field is set before each tap, so an empty string clears whatever an earlier case left
     * behind.
     */
    private static void register(RegisterActivity screen, String username, String email, String password) {
        type(screen, R.id.snapEditText, username);
        type(screen, R.id.mailEditText, email);
        password(screen).setText(password);
        click(screen, R.id.btn_register);
    }

    /**
     * The password box is the edit text inside a TextInputLayout, so it is reached through the
     * layout; the login and register screens share this id.
     */
    static TextView password(android.app.Activity screen) {
        return ((TextInputLayout) screen.findViewById(R.id.input_password)).getEditText();
    }

    @Test
    public void vipOfferIsRefusedUnpaidAndGrantedOnlyWhenPaid() {
        SplashScreenActivity splash = splash();
        SharedPreferences subs = splash.getSharedPreferences("subs", 0);

        // While unpaid the purchase fails: only the error toast appears, no "subs" preference is
        // written and no screen is started.
        click(splash, R.id.btn_splashscreen);
        assertEquals("Ooops, Error...", toast());
        assertFalse(subs.contains("subs"));
        assertNull(nextIntent());

        // Once the store pays, the same tap stores subs=true and moves on to registration.
        Purchases.setStorePaysForTesting(true);
        click(splash, R.id.btn_splashscreen);
        assertTrue(subs.getBoolean("subs", false));
        next(RegisterActivity.class);
    }

    @Test
    public void registrationRulesAreCheckedInOrder() {
        RegisterActivity screen = registerScreen();
        // Rows are username, email, password and expected toast. Because later fields are left
        // empty, each toast also shows the order of the checks: a 16-char name trips the length
        // rule before the empty email is reached, and "ab" trips the 3-char rule before it.
        String[][] cases = {
                {"", "a@mail.test", "secret1", "Username can't be empty or contains spaces"},
                {"a b", "a@mail.test", "secret1", "Username can't be empty or contains spaces"},
                {"abcdefghijklmnop", "", "", "Username can't contains more than 15 chars"},
                {"ab", "", "", "Username should be more than 3 chars"},
                {"abc", "", "", "Please add your email"},
                {"abc", "a@mail.test", "", "Please add your password"},
                {"abc", "a@mail.test", "12345", "Please choose a 6+ chars password"},
        };
        for (String[] c : cases) {
            register(screen, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // No case reaches account creation, so nobody is signed in and no screen is opened.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextIntent());
    }

    @Test
    public void registeringCreatesTheAccountAndItsUser() {
        RegisterActivity screen = registerScreen();
        SharedPreferences timer = screen.getSharedPreferences("prefs", 0);
        // Seeds a running countdown so the test can see registration reset it to stopped with 0 ms
        // left.
        timer.edit().putBoolean("timerRunning", true).putLong("millisLeft", 5000).commit();
        String email = newEmail();

        register(screen, "snapper", email, "secret1");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("snapper", user(uid).get("pseudo"));
        assertFalse(timer.getBoolean("timerRunning", true));
        assertEquals(0, timer.getLong("millisLeft", -1));
        next(SetupProfileActivity.class);

        // Signing out and reusing the same email makes account creation fail, which surfaces as
        // the authentication failure toast.
        FirebaseAuth.getInstance().signOut();
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(again, "other", email, "secret2");
        assertEquals("Failed Authentication", toast());

        click(again, R.id.btn_gotologin);
        next(LoginActivity.class);
    }

    @Test
    public void loggingInChecksFieldsAndCredentials() {
        String email = newEmail();
        // Creating the account also signs it in, so it is signed out again; otherwise the screens
        // would jump straight to the feed.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        click(registerScreen(), R.id.btn_gotologin);
        LoginActivity login = next(LoginActivity.class);
        TextView password = password(login);
        // Rows are email, password and expected toast: empty fields first, then a 3-char password,
        // then a wrong password and an unknown email, which are reported the same way.
        String[][] cases = {
                {"", "secret1", "Add your email"},
                {email, "", "Add your password"},
                {email, "abc", "Password too short"},
                {email, "secret2", "Failed Authentication"},
                {"nobody@mail.test", "secret1", "Failed Authentication"},
        };
        for (String[] c : cases) {
            type(login, R.id.login_Edit_mail, c[0]);
            password.setText(c[1]);
            click(login, R.id.btn_login);
            assertEquals(c[2], toast());
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        click(login, R.id.btn_gotoregister);
        next(RegisterActivity.class);

        type(login, R.id.login_Edit_mail, email);
        password.setText("secret1");
        click(login, R.id.btn_login);
        assertEquals(MainFeed.class.getName(), nextIntent().getComponent().getClassName());
        boolean logged = false;
        // Every log item is scanned, so other analytics lines logged around the login event don't
        // affect the check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged |= item.msg.equals("event login Bundle[{method=Email}]");
        }
        assertTrue(logged);
    }

    @Test
    public void signedInUserGoesStraightToTheFeed() {
        signedInUser("snapper", "20", "man");
        // Each entry screen, built while signed in, must start the feed right away.
        Class<?>[] screens = {SplashScreenActivity.class, LoginActivity.class, RegisterActivity.class};
        for (Class<?> screen : screens) {
            Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup();
            assertEquals(MainFeed.class.getName(), nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void settingUpTheProfileStoresAgeAndGender() {
        String uid = signedInUser("snapper", null, null);
        SetupProfileActivity setup = Robolectric.buildActivity(SetupProfileActivity.class).setup().get();

        click(setup, R.id.btn_send_setup);
        assertEquals("Choose your birthdate", toast());

        click(setup, R.id.birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 5 is June. The expected age uses Period, so the check holds on
        // any run date.
        picker.updateDate(2000, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("6/15/2000", ((TextView) setup.findViewById(R.id.birthday_label)).getText().toString());
        String age = String.valueOf(Period.between(LocalDate.of(2000, 6, 15), LocalDate.now()).getYears());
        assertEquals(age, ((TextView) setup.findViewById(R.id.tv_age)).getText().toString());

        // Back is swallowed during setup, so the activity does not finish.
        setup.onBackPressed();
        assertFalse(setup.isFinishing());

        click(setup, R.id.choice_women);
        click(setup, R.id.btn_send_setup);
        assertEquals("snapper", user(uid).get("pseudo"));
        assertEquals(age, user(uid).get("age"));
        assertEquals("woman", user(uid).get("gender"));
        next(MainFeed.class);
    }

    @Test
    public void ageDropsByOneUntilTheBirthday() {
        SetupProfileActivity setup = Robolectric.buildActivity(SetupProfileActivity.class).setup().get();
        // A birthday exactly 20 years ago gives 20; one day later it has not come yet this year,
        // so 19; a month after that, still 19.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        assertEquals(20, setup.calculateAge(birthday.getTimeInMillis()));
        birthday.add(Calendar.DATE, 1);
        assertEquals(19, setup.calculateAge(birthday.getTimeInMillis()));
        birthday.add(Calendar.MONTH, 1);
        assertEquals(19, setup.calculateAge(birthday.getTimeInMillis()));
    }
}

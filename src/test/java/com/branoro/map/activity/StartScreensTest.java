/*
 * Runs the start flows from the launcher against the StubServer that StartScreens starts on a free
 * port: the splash routing, the sign-in checks and language switch, forgotten and changed
 * passwords, and the gesture lock. Each test opens screens from the intents the app started
 * (nextStarted), types and taps as a user would, and then checks the latest toast, the next action
 * and whether the screen finished. Checks made on the device show their toast at once, so those
 * tests read the latest toast directly. Replies that come from the server arrive later, so those
 * tests wait with toastShown or idleUntil.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.PatternBean_;
import com.branoro.bean.SettingBean_;
import com.branoro.common.constans.IntentConstants;
import com.branoro.map.R;
import com.branoro.widget.lock.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The start jobs from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private StartScreens screens;

    @Before
    public void start() throws Exception {
        // Each test gets a new server, fresh singleton beans and a re-created application.
        screens = new StartScreens(0);
    }

    @After
    public void stop() {
        // Waits for the app's background work before the server stops, so that a sync cut off here
        // cannot block the next test's sync.
        screens.stop();
    }

    @Test
    public void startRoutesToSignInWithoutUserThenHomeOnceSignedIn() throws Exception {
        Intent launcher = screens.launcher();
        // The manifest's launcher is the generated SplashActivity_.
        assertEquals(SplashActivity_.class.getName(), launcher.getComponent().getClassName());
        screens.open(launcher);
        // With no user signed in, the splash starts the sign-in action.
        Intent next = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_LoginActivity, next.getAction());
        assertEquals(LoginActivity_.class.getName(), screens.resolve(next).getComponent().getClassName());

        LoginActivity login = screens.open(next);
        // signIn leaves out the module screen that the sync opens by itself, so the next started
        // screen is the home.
        screens.signIn(login, "alice", "alice123");
        assertEquals(IntentConstants.INTENT_ACTION_MainActivity, screens.nextStarted().getAction());

        // A second launch, with the user now signed in, goes straight to the home, and the intent
        // carries from=splash.
        screens.open(screens.launcher());
        Intent home = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_MainActivity, home.getAction());
        assertEquals("splash", home.getStringExtra("from"));
    }

    @Test
    public void signInRefusesEmptyAndShortInputAndShowsTheServersMessage() throws Exception {
        LoginActivity login = screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity));
        // The three local checks are empty account, empty password and a 3-character password;
        // each shows its toast on the click, and none starts a screen.
        screens.signIn(login, "", "");
        assertEquals(login.getString(R.string.login_username_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        screens.signIn(login, "alice", "");
        assertEquals(login.getString(R.string.login_password_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        screens.signIn(login, "alice", "abc");
        assertEquals(login.getString(R.string.login_password_short), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screens.app).getNextStartedActivity());

        // A wrong password is refused by the server, whose message arrives later; the sign-in
        // screen stays open.
        screens.signIn(login, "alice", "wrong-password");
        assertTrue(screens.toastShown("Wrong user name or password"));
        assertNull(shadowOf(screens.app).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // The language button opens a dialog; picking the Chinese entry finishes this screen and
        // starts the sign-in action again.
        login.findViewById(R.id.login_language).performClick();
        screens.idle(200);
        ArrayList<View> chinese = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(chinese, "中文", View.FIND_VIEWS_WITH_TEXT);
        chinese.get(0).performClick();
        Intent again = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_LoginActivity, again.getAction());
        assertTrue(login.isFinishing());
        LoginActivity zh = screens.open(again);
        // The reopened screen and its empty-input toast now use the Chinese strings.
        assertEquals("登录", ((TextView) zh.findViewById(R.id.login)).getText().toString());
        screens.signIn(zh, "", "");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotAndChangedPasswordsFollowTheirRulesThenSignInAgain() throws Exception {
        ForgetPasswordActivity forget = screens.open(new Intent(IntentConstants.INTENT_ACTION_ForgetPasswordActivity));
        EditText user = (EditText) forget.findViewById(R.id.retrieve_pwd_username);
        EditText card = (EditText) forget.findViewById(R.id.retrieve_pwd_cardno);
        EditText mobile = (EditText) forget.findViewById(R.id.retrieve_pwd_mobile);
        View commit = forget.findViewById(R.id.pwd_modify_commit);
        user.setText("alice");
        // With only the account filled in, the toast is the card field's own hint, asking for the
        // first empty field.
        commit.performClick();
        assertEquals(card.getHint().toString(), ShadowToast.getTextOfLatestToast());
        card.setText("440101199001010099");
        mobile.setText("13800000001");
        commit.performClick();
        // A mismatch shows two toasts, the server's message and then tips_retrieve_pwd_failed; the
        // commit button is enabled again only after the reply.
        assertTrue(screens.toastShown("User name, card number and mobile do not match"));
        assertTrue(screens.toastShown(forget.getString(R.string.tips_retrieve_pwd_failed)));
        assertTrue(screens.idleUntil(() -> commit.isEnabled()));
        // With the card number the server accepts, the reset succeeds and the screen finishes.
        card.setText("440101199001010011");
        commit.performClick();
        assertTrue(screens.toastShown(forget.getString(R.string.tips_retrieve_pwd_success)));
        assertTrue(forget.isFinishing());

        screens.signIn(screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)), "bob", "bob123");
        assertEquals(IntentConstants.INTENT_ACTION_MainActivity, screens.nextStarted().getAction());
        ResetPasswordActivity reset = screens.open(new Intent(IntentConstants.INTENT_ACTION_ResetPasswordActivity));
        // Each row holds old password, new, repeated new and expected toast: a 5-character new
        // password, repeats that differ, and a new password equal to the old one. Strings are read
        // through the finished forget screen, which still resolves resources.
        String[][] refused = {
                {"bob123", "bob12", "bob12", forget.getString(R.string.pwd_modify_two_pwd_too_little)},
                {"bob123", "bob4567", "bob4568", forget.getString(R.string.pwd_modify_two_pwd_not_match)},
                {"bob123", "bob123", "bob123", forget.getString(R.string.pwd_modify_new_old_pwd_can_not_be_same)},
        };
        for (String[] c : refused) {
            changePassword(reset, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password passes the local checks and is refused by the server; the test
        // waits for the button to come back before the next try.
        changePassword(reset, "bob999", "bob4567", "bob4567");
        assertTrue(screens.toastShown("The old password is wrong"));
        assertTrue(screens.idleUntil(() -> reset.findViewById(R.id.pwd_modify_commit).isEnabled()));
        // A successful change signs the user out: the sign-in action starts and no signed-in user
        // remains, and then the new password works.
        changePassword(reset, "bob123", "bob4567", "bob4567");
        assertTrue(screens.toastShown(forget.getString(R.string.tips_update_pwd_success)));
        assertEquals(IntentConstants.INTENT_ACTION_LoginActivity, screens.nextStarted().getAction());
        assertTrue(screens.idleUntil(() -> !MapApplication_.getInstance().hasLoginUsers()));

        screens.signIn(screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)), "bob", "bob4567");
        assertEquals(IntentConstants.INTENT_ACTION_MainActivity, screens.nextStarted().getAction());
    }

    /**
     * No looper turn follows the click, so the local refusals' toasts can be read right after it.
     */
    private static void changePassword(ResetPasswordActivity reset, String old, String fresh, String again) {
        ((EditText) reset.findViewById(R.id.old_password)).setText(old);
        ((EditText) reset.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) reset.findViewById(R.id.new_password_again)).setText(again);
        reset.findViewById(R.id.pwd_modify_commit).performClick();
    }

    @Test
    public void gestureLockIsStoredAfterThePasswordThenAskedFiveTimesBeforeSignOut() throws Exception {
        screens.signIn(screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)), "alice", "alice123");
        assertEquals(IntentConstants.INTENT_ACTION_MainActivity, screens.nextStarted().getAction());

        // The lock screen opens with a password dialog; a wrong password shows tips_auth_fail and
        // finishes the screen.
        SetLockActivity refused = screens.open(new Intent(IntentConstants.INTENT_ACTION_SetLockActivity));
        answerPassword("alice999");
        assertEquals(refused.getString(R.string.tips_auth_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        SetLockActivity set = screens.open(new Intent(IntentConstants.INTENT_ACTION_SetLockActivity));
        answerPassword("alice123");
        assertFalse(set.isFinishing());
        LockPatternView view = (LockPatternView) set.findViewById(R.id.lock_view);
        // Two dots are too short a pattern and get lock_set_pwd_error; the 600 ms turns let the
        // view finish before the next stroke.
        screens.draw(view, 0, 4);
        assertEquals(set.getString(R.string.lock_set_pwd_error), ShadowToast.getTextOfLatestToast());
        screens.idle(600);
        // The same four-dot pattern drawn twice (top row, then the middle of the right column) is
        // stored and the screen finishes.
        screens.draw(view, 0, 1, 2, 5);
        screens.idle(600);
        screens.draw(view, 0, 1, 2, 5);
        assertTrue(screens.idleUntil(set::isFinishing));

        // With a lock stored, this call returns true and starts the unlock action.
        assertTrue(PatternBean_.getInstance_(screens.app).checkAndStartUnlockActivity(name -> false));
        Intent asked = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_SettingUnlockActivity, asked.getAction());
        SettingUnlockActivity unlock = screens.open(asked);
        // The right pattern finishes the unlock screen and sets isCheckLock.
        screens.draw((LockPatternView) unlock.findViewById(R.id.lock_view), 0, 1, 2, 5);
        assertTrue(unlock.isFinishing());
        assertTrue(MapApplication_.getInstance().isCheckLock());

        // The same intent is opened again; each wrong three-dot stroke counts down the tries left,
        // from 4 to 1.
        unlock = screens.open(asked);
        TextView tips = (TextView) unlock.findViewById(R.id.unlock_tips);
        for (int left = 4; left >= 1; left--) {
            screens.draw((LockPatternView) unlock.findViewById(R.id.lock_view), 0, 3, 6);
            assertEquals(String.format(unlock.getString(R.string.lock_input_error_msg), left), tips.getText().toString());
            screens.idle(600);
        }
        screens.draw((LockPatternView) unlock.findViewById(R.id.lock_view), 0, 3, 6);
        AlertDialog tooMany = ShadowAlertDialog.getLatestAlertDialog();
        // The fifth wrong stroke shows a dialog that back does not close.
        tooMany.onBackPressed(); // the dialog stays: OK alone goes on
        assertTrue(tooMany.isShowing());
        // OK signs the user out, starts the sign-in action and turns the pattern lock off in the
        // settings.
        tooMany.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(IntentConstants.INTENT_ACTION_LoginActivity, screens.nextStarted().getAction());
        assertTrue(screens.idleUntil(() -> !MapApplication_.getInstance().hasLoginUsers()));
        assertFalse(SettingBean_.getInstance_(screens.app).isLockPatternEnable());
    }

    /** Types the account password into the dialog the gesture-lock screen opens with. */
    private void answerPassword(String password) throws Exception {
        // The latest alert dialog is the password dialog the lock screen opened with.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.idle(100);
    }
}

/*
 * Drives GPGLib on a Robolectric activity whose account manager holds one Google-type device
 * account, so sign-in, achievements, scores, screens and saves run through the sign-in and games
 * classes. Each listener callback is appended to results as one line of text, and the tests
 * compare the whole list, which checks both which callbacks fire and their order. Helpers build a
 * configured instance, sign it in, and then clear results so that each test sees only the
 * callbacks of its own steps. Sign-in is remembered per application context, so a later instance
 * in the same test signs in without the picker.
 */
package com.briviria.gpglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GPGLibTest {
    /**
     * The device account that setUp registers and chooseAccount picks; the player name expected
     * later is the part before the at sign.
     */
    private static final String ACCOUNT = "alice@gmail.com";

    /**
     * Callbacks in arrival order, as "kind success text", so an empty achievements list shows as
     * "achievements " with a trailing space.
     */
    private final List<String> results = new ArrayList<String>();
    private final IGPGListener listener = new IGPGListener() {
        @Override
        public void onSignInResult(boolean isSuccess, String message) {
            results.add("signIn " + isSuccess + " " + message);
        }

        @Override
        public void onRequestAuthCodeResult(boolean isSuccess, String authCode) {
            results.add("authCode " + isSuccess + " " + authCode);
        }

        @Override
        public void onGetAchievementResult(String achievements) {
            results.add("achievements " + achievements);
        }

        @Override
        public void onReadDataResult(boolean isSuccess, String data) {
            results.add("read " + isSuccess + " " + data);
        }

        @Override
        public void onWriteDataResult(boolean isSuccess, String message) {
            results.add("write " + isSuccess + " " + message);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start the sign-in
        // picker for a result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sign-in client looks up accounts of type com.google; without this one, both the
        // picker result and silent sign-in fail with "Sign-in required".
        shadowOf(AccountManager.get(activity)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    private GPGLib configured(boolean isCloudSaveOn) {
        GPGLib gpg = new GPGLib();
        // Server auth code is on with client id "web-client", which is where the expected code
        // "web-client/<account>/offline" gets its prefix.
        gpg.configure(activity, listener, isCloudSaveOn, true, "web-client");
        return gpg;
    }

    /** Chooses the device account on the sign-in screen, whose result the host forwards. */
    private void chooseAccount(GPGLib gpg, ShadowActivity.IntentForResult picker) {
        // The picker's own request code is passed back because onActivityResult ignores any other
        // code; the account name extra is what the sign-in reads.
        gpg.onActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
    }

    /** Signs in, choosing the device account where the sign-in screen shows. */
    private GPGLib signedIn(boolean isCloudSaveOn) {
        GPGLib gpg = configured(isCloudSaveOn);
        gpg.signIn();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Null when silent sign-in already succeeded because the application context had a
        // signed-in account, as with a second instance in the same test.
        if (picker != null) {
            chooseAccount(gpg, picker);
        }
        // Drops the sign-in and the initial achievements callbacks, so that tests assert only
        // their own.
        results.clear();
        return gpg;
    }

    @Test
    public void signInThroughThePickerThenSilently() {
        GPGLib gpg = configured(false);
        assertNull(gpg.getPlayerId());
        gpg.signIn();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data fails with "No account was chosen" and reports signIn
        // false; the same picker can still be answered afterwards.
        gpg.onActivityResult(picker.requestCode, Activity.RESULT_CANCELED, null);
        chooseAccount(gpg, picker);
        // A successful sign-in reports "Connected" and then loads the achievements, an empty list
        // here because none were defined.
        assertEquals(Arrays.asList("signIn false No account was chosen", "signIn true Connected", "achievements "), results);
        assertTrue(gpg.isSignedIn());
        assertEquals(ACCOUNT, gpg.getPlayerId());
        assertEquals("alice", gpg.getPlayerName());

        GPGLib again = configured(false);
        // A fresh instance finds the remembered account, so no picker is started.
        again.signIn();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(ACCOUNT, again.getPlayerId());
    }

    @Test
    public void requestServerAuthCodeReportsTheAccountsCode() {
        GPGLib gpg = signedIn(false);
        // Rebuilds the client to ask for a code with offline access and signs in again silently;
        // the code arrives between the sign-in and achievements callbacks and ends in "/offline"
        // because the flag is true.
        gpg.requestServerAuthCode(true);
        assertEquals(Arrays.asList("signIn true Connected", "authCode true web-client/" + ACCOUNT + "/offline", "achievements "),
                results);
    }

    @Test
    public void signOutClearsTheClientsAndTheAccount() {
        GPGLib gpg = signedIn(true);
        // Sign-out must drop all three games clients, and the next signIn shows the picker because
        // the remembered account was removed.
        gpg.signOut();
        assertFalse(gpg.isSignedIn());
        assertNull(gpg._achvClient);
        assertNull(gpg._ldrbClient);
        assertNull(gpg._saveClient);
        gpg.signIn();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void getAchievementsListsEveryAchievement() {
        Games.defineAchievement(activity, "first", 0);
        Games.defineAchievement(activity, "second", 10);
        Games.defineAchievement(activity, "third", 0);
        GPGLib gpg = signedIn(false);
        gpg.submitAchievement("second", 50);
        gpg.getAchievements();
        // The achievements come back in no fixed order here, so the comma-joined list is split and
        // sorted before comparing.
        List<String> listed = Arrays.asList(results.get(0).substring("achievements ".length()).split(","));
        listed.sort(null);
        assertEquals(Arrays.asList("first:0", "second:50", "third:0"), listed);
    }

    @Test
    public void submitAchievementUnlocksOrSetsStepsOnTheServer() {
        Games.defineAchievement(activity, "standard", 0);
        Games.defineAchievement(activity, "incremental", 10);
        GPGLib gpg = signedIn(false);
        // 50 leaves a standard achievement locked and sends nothing; 100 unlocks it.
        gpg.submitAchievement("standard", 50);
        gpg.submitAchievement("standard", 100);
        gpg.submitAchievement("incremental", 30);
        // Defined after sign-in, so it is not in the loaded map; the submit falls back to a new
        // locked standard GPGAchievement, which 100 unlocks.
        Games.defineAchievement(activity, "never_loaded", 0);
        gpg.submitAchievement("never_loaded", 100);
        // Signing out and back in with a new instance reloads from the server, so the expected
        // list shows what each submit actually sent rather than the local copies.
        gpg.signOut();
        signedIn(false).getAchievements();
        assertEquals(Arrays.asList("achievements standard:100,incremental:30,never_loaded:100"), results);
    }

    @Test
    public void achievementPercentageChangesTheServerOnlyWhenItMovesUp() {
        // A standard achievement that was never loaded: 99 is below 100, so nothing changes; 100
        // unlocks it; a repeat returns false because it is already unlocked.
        GPGAchievement standard = new GPGAchievement();
        assertFalse(standard.setPercentage(99));
        assertTrue(standard.setPercentage(100));
        assertFalse(standard.setPercentage(100));
        GPGAchievement incremental = new GPGAchievement(new Achievement("steps", 8, 2));
        assertFalse(incremental.IsStandardType());
        // 8 total steps * 50 / 100 = 4 steps, more than it held, so the call returns true; 50
        // again gives 4, which is not more, and 25 gives 2, so both return false.
        assertTrue(incremental.setPercentage(50));
        assertEquals(4, incremental.CurrentStep());
        assertFalse(incremental.setPercentage(50));
        assertFalse(incremental.setPercentage(25));
        // 4 * 100 / 8 = 50 percent.
        assertEquals("steps:50", incremental.AchievementString("steps"));
    }

    @Test
    public void submitScoreReachesTheLeaderboard() {
        GPGLib gpg = signedIn(false);
        gpg.submitScore("board", 300);
        // The score reaches the leaderboard client as its best score for that id.
        assertEquals(Long.valueOf(300), gpg._ldrbClient.getBestScore("board"));
    }

    @Test
    public void showScreensStartWithRequestCode5001OrToastTheFailure() {
        GPGLib gpg = signedIn(false);
        gpg.showAchievement();
        gpg.showLeaderboard();
        gpg.showLeaderboard("board");
        for (int i = 0; i < 3; i++) {
            // Each of the three screens is started for a result with request code 5001, and they
            // are read in the order they were started.
            assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        }
        // Signs out through the sign-in client only, so GPGLib keeps its games clients but the
        // account is gone; the achievements screen then starts nothing and its error text is
        // toasted.
        gpg._signInClient.signOut();
        gpg.showAchievement();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Sign-in required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeThenReadASave() {
        GPGLib cloudSaveOff = signedIn(false);
        // The second instance signs in silently on the remembered account, and its signedIn clears
        // the callbacks of the first, so results starts empty.
        GPGLib gpg = signedIn(true);
        gpg.writeData("slot", "level=3");
        gpg.readData("slot");
        // A second write to the same slot replaces the first, as the next read returns level=4.
        gpg.writeData("slot", "level=4");
        gpg.readData("slot");
        // An instance with cloud save off fails with CloudSaveDisabled; one that is configured but
        // never signed in fails with SignInRequired.
        cloudSaveOff.readData("slot");
        configured(true).readData("slot");
        assertEquals(Arrays.asList("write true slot save success!", "read true level=3", "write true slot save success!",
                "read true level=4", "read false CloudSaveDisabled",
                "read false SignInRequired"), results);
    }
}

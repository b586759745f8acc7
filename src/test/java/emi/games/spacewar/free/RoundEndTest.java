/*
 * Robolectric tests that drive the round-result and match-end screens through their ad step and
 * check what each one hands to the next screen. The result helper reuses the game intent built for
 * GameActivity, adds a round winner and opens ResultActivity. afterAd checks that the screen's
 * button stays hidden until the main looper runs the pending ad callbacks, and that a dialog is
 * showing afterwards. The tests then press the full-version dialog buttons, the next-round button
 * and the end-game button, and check the intents those presses start.
 */
package emi.games.spacewar.free;

import static emi.games.spacewar.free.GameActivityTest.game;
import static emi.games.spacewar.free.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RoundEndTest {

    private static ResultActivity result(String type, String winner) {
        // setClass keeps the extras built by game, so the 3, 1 and 0 passed here are the rounds
        // and scores that nextRoundKeepsSettingsAndTheLoserStarts expects back on the next-round
        // intent.
        Intent intent = game(type, 3, 1, 0, true).setClass(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("round_win", winner);
        return afterAd(ResultActivity.class, intent, R.id.next_round);
    }

    /** The ad stand-in loads, opens and closes; then the full-version dialog and the button show. */
    private static <T extends Activity> T afterAd(Class<T> cls, Intent intent, int button) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        // Only create has run at this point, so no posted ad-loaded callback has fired yet and the
        // button must still be hidden.
        assertEquals(View.INVISIBLE, controller.get().findViewById(button).getVisibility());
        controller.start().resume().visible();
        // Runs the tasks posted to the main looper, which include the ad-loaded callback; without
        // this step the visibility and dialog checks below would fail.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, controller.get().findViewById(button).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return controller.get();
    }

    @Test
    public void roundResultShowsScoresAdAndFullVersionDialog() {
        ResultActivity activity = result("TEO_PALYER", "Ann");
        String text = ((TextView) activity.findViewById(R.id.tvWinner)).getText().toString();
        assertTrue(text.contains("Round won by Ann"));
        assertTrue(text.contains("Ann: 1"));
        assertTrue(text.contains("Bob: 0"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing Yes must open the market page for the full version and dismiss the dialog.
        assertTrue(dialog.findViewById(R.id.btnSi).performClick());
        assertEquals("market://details?id=emi.games.spacewar", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // A fresh activity gives a new latest dialog, so the No path is tested on an untouched
        // dialog.
        result("TEO_PALYER", "Ann");
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btnNo).performClick());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nextRoundKeepsSettingsAndTheLoserStarts() {
        ResultActivity activity = result("TEO_PALYER", "Ann");
        click(activity, R.id.next_round);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // Each default is chosen so that a missing extra fails the assertion, for example -1 for
        // the ints and true for isP1Start.
        assertEquals(1, next.getIntExtra("point1", -1));
        assertEquals(0, next.getIntExtra("point2", -1));
        assertEquals(3, next.getIntExtra("rounds", -1));
        assertEquals(8, next.getIntExtra("Wild", -1));
        assertEquals(R.drawable.avatar6, next.getIntExtra("resPlayer2", -1));
        assertEquals("EASY", next.getStringExtra("level"));
        // Ann won, so player 1 does not start; the loser opens the next round.
        assertFalse(next.getBooleanExtra("isP1Start", true));
        assertTrue(activity.isFinishing());

        activity = result("TEO_PALYER", "Bob");
        click(activity, R.id.next_round);
        // Bob won, so player 1 starts.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isP1Start", false));

        activity = result("TRAINING", "Player1");
        click(activity, R.id.next_round);
        // In TRAINING, player 1 starts the next round even after winning it.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isP1Start", false));
    }

    @Test
    public void matchEndReturnsToTheMenuWithoutTheGuide() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndGameActivity.class).putExtra("winner", "Ann");
        EndGameActivity activity = afterAd(EndGameActivity.class, intent, R.id.btEndGame);
        assertTrue(((TextView) activity.findViewById(R.id.tvWinner)).getText().toString().endsWith(" Ann"));
        // The dialog is closed first so the end-game button is clicked with nothing over it.
        ShadowDialog.getLatestDialog().dismiss();
        click(activity, R.id.btEndGame);
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertTrue(menu.getBooleanExtra("fromGame", false));
        assertTrue(activity.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        // A menu opened with fromGame true has no guide view but does show the game list.
        assertNull(main.findViewById(R.id.ivGuide));
        assertNotNull(main.findViewById(R.id.all_game));
    }
}

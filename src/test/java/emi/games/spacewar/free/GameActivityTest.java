/*
 * Drives GameActivity under Robolectric with no real GL thread. start builds the resumed activity
 * and then calls the renderer's surface callbacks by hand, place moves the ships and planets to
 * fixed spots, fire sets the bars and taps the button, and fly draws frames until the level's shot
 * ends. idle advances the main looper so the activity's 50 ms turn polling and delayed computer
 * shot run. Private state is read through reflection, and ShadowDeletes records GL deletions so
 * freed resources can be checked.
 */
package emi.games.spacewar.free;

import static emi.games.spacewar.free.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * A point 200000 units below the ships' height, used to park planets away from the shots.
     */
    private static final Vector2 FAR = new Vector2(0, -200000);

    @Before
    public void media() {
        // Gives every media source a 1000 ms length and no preparation delay, so the level's sound
        // players can be prepared and started under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Builds the same extras that onCreate reads; the player 2 nick is Computer only for TRAINING.
     */
    static Intent game(String type, int rounds, int point1, int point2, boolean isP1Start) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra("Wild", 8);
        intent.putExtra("numPlanets", 3);
        intent.putExtra("resPlayer", R.drawable.avatar1);
        intent.putExtra("resWeapon", R.drawable.weapon1);
        intent.putExtra("resPlayer2", R.drawable.avatar6);
        intent.putExtra("resWeapon2", R.drawable.weapon2);
        intent.putExtra("rounds", rounds);
        intent.putExtra("level", "EASY");
        intent.putExtra("type", type);
        intent.putExtra("nick1", "Ann");
        intent.putExtra("nick2", type.equals("TRAINING") ? "Computer" : "Bob");
        intent.putExtra("point1", point1);
        intent.putExtra("point2", point2);
        intent.putExtra("isP1Start", isP1Start);
        return intent;
    }

    /** Starts the screen and does the GL thread's part: surface created and sized. */
    private static GameActivity start(Intent intent) {
        // setup runs create, start and resume, so watchShot is already posted on the paused main
        // looper.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        activity.renderer.onSurfaceCreated(null, null);
        // Sets a 1280 x 720 surface; the GL arguments are null because no real GL context exists.
        activity.renderer.onSurfaceChanged(null, 1280, 720);
        return activity;
    }

    /** Ships facing each other at the same height, planets out of the way but the first. */
    private static Level place(GameActivity activity, Vector2 planet) {
        Level level = activity.renderer.GetLevel();
        level.posPlayer1 = new Vector2(40000, 0);
        level.posPlayer2 = new Vector2(-40000, 0);
        // Every planet is parked at FAR before the first one is moved to the given spot.
        for (int i = 0; i < level.posPlanet.size(); i++)
            level.posPlanet.set(i, FAR);
        level.posPlanet.set(0, planet);
        level.planet[0].iW = 8000;
        return level;
    }

    private static void fire(GameActivity activity, int aim, int power) {
        // The angle goes first: its listener pushes the aim to the level for the current player
        // before the tap reads the power.
        activity.sbAngle.setProgress(aim);
        activity.sbPower.setProgress(power);
        // performClick returns true whenever a click listener ran, even if the button's guard
        // ignored the tap.
        assertTrue(activity.btFire.performClick());
    }

    /** Draws frames about 10 ms apart, as the GL thread would, while the shot lasts. */
    private static void fly(GameActivity activity) throws InterruptedException {
        Level level = activity.renderer.GetLevel();
        // Capped at 3000 frames, about 30 s, so a shot that never ends fails the assertion below
        // instead of hanging.
        for (int i = 0; i < 3000 && level.IsInShot(); i++) {
            Thread.sleep(10);
            activity.renderer.onDrawFrame(null);
        }
        assertFalse(level.IsInShot());
    }

    private static void idle(long ms) {
        // The main looper is paused in these tests, so posted runnables only run when time is
        // advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Object field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    static Vector2 missile(Level level) throws Exception {
        return (Vector2) field(level, "posMissile");
    }

    /** Records the GL names that the app deletes. */
    @Implements(GLES20.class)
    public static class ShadowDeletes extends ShadowGLES20 {
        /**
         * Static lists, so they hold every name recorded since the class was loaded; the tests
         * only check that a name is contained.
         */
        static final List<Integer> programs = new ArrayList<>();
        static final List<Integer> textures = new ArrayList<>();

        @Implementation
        protected static void glDeleteProgram(int program) {
            programs.add(program);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] names, int offset) {
            for (int i = 0; i < n; i++)
                textures.add(names[offset + i]);
        }
    }

    @Test
    public void menuStartLoadsTheLevel() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        MainActivity menu = MainActivityTest.menu();
        click(menu, R.id.all_game);
        click(menu, R.id.bt2Player);
        click(menu, R.id.btNext);
        click(menu, R.id.btNext);
        click(menu, R.id.rbMedium);
        click(menu, R.id.btStart);

        // The menu's started intent is replayed into the game screen, and one drawn frame then
        // loads the level.
        GameActivity activity = start(shadowOf(menu).getNextStartedActivity());
        activity.renderer.onDrawFrame(null);
        Level level = activity.renderer.GetLevel();
        assertTrue(level.bIsLoadedLevel);
        // Medium difficulty gives five planets, and with no typed nick both players keep their
        // default names.
        assertEquals(5, level.planet.length);
        assertEquals(8000, level.player1.iW);
        assertEquals(8000, level.player2.iW);
        assertEquals(2000, level.weaponP1.iW);
        assertEquals(2000, level.weaponP2.iW);
        assertEquals("Player 1", level.textPlayer1.sText);
        assertEquals("Player 2", level.textPlayer2.sText);
    }

    @Test
    @Config(shadows = ShadowDeletes.class)
    public void shotFallsDriftsAndPlanetHitPassesTheTurn() throws Exception {
        // Player 1 at x 40000 fires level at power 100 toward a planet at (25000, 3500) of width
        // 8000.
        GameActivity activity = start(game("TEO_PALYER", 3, 0, 0, true));
        Level level = place(activity, new Vector2(25000, 3500));
        fire(activity, 90, 100);
        Thread.sleep(10);
        activity.renderer.onDrawFrame(null);
        Thread.sleep(10);
        activity.renderer.onDrawFrame(null);
        // After two frames the missile has moved toward smaller x and is still below the planet's
        // height.
        assertTrue(missile(level).x < 40000);
        assertTrue(missile(level).y < 3500);
        fly(activity);
        ParticleSystem burst = level.ps;
        assertNotNull(burst);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(level.mpExpSmall).getState());
        assertEquals(Level.STATE_ROUND.GAMING, level.getState());
        // 100 ms lets watchShot poll twice and pass the turn after the planet hit.
        idle(100);
        assertFalse(activity.bIsP1Turn);

        // Player 2 fires straight up: only the wind moves it sideways.
        level.posPlanet.set(0, FAR);
        // The planet is moved away first so this shot meets nothing.
        fire(activity, 180, 100);
        assertFalse(level.bIsPlayer1);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(10);
            activity.renderer.onDrawFrame(null);
        }
        assertTrue(missile(level).x > -40000);
        assertTrue(missile(level).y > 3500);

        // Once the burst is over its program and texture are freed.
        for (int i = 0; i < 200 && level.ps != null; i++) {
            Thread.sleep(10);
            activity.renderer.onDrawFrame(null);
        }
        assertTrue(ShadowDeletes.programs.contains((Integer) field(burst, "mProgramObject")));
        assertTrue(ShadowDeletes.textures.contains((Integer) field(burst, "mTextureId")));
    }

    /** How far a level shot has gone after about 300 ms of frames drawn frameMs apart, per ms². */
    private static double drift(int frameMs) throws Exception {
        GameActivity activity = start(game("TEO_PALYER", 3, 0, 0, true));
        Level level = place(activity, FAR);
        long start = System.currentTimeMillis(), t;
        fire(activity, 90, 100);
        do {
            Thread.sleep(frameMs);
            activity.renderer.onDrawFrame(null);
            t = System.currentTimeMillis() - start;
        } while (t < 300);
        // Under constant acceleration the displacement grows as t squared, so dividing by t * t
        // evens out runs that stop at slightly different times past 300 ms.
        return (40000 - missile(level).x) / ((double) t * t);
    }

    @Test
    public void shotPathDoesNotDependOnTheFrameRate() throws Exception {
        // Frames 10 ms and 40 ms apart must give drifts within about a third of each other; 0.75
        // and 1.33 are near reciprocals.
        double ratio = drift(10) / drift(40);
        assertTrue(String.valueOf(ratio), ratio > 0.75 && ratio < 1.33);
    }

    @Test
    public void shipHitOpensResultThenTheDecidingRoundEndsTheMatch() throws Exception {
        // Best of three from 0-0, with player 2 placed in the level shot's path at (33000, 3500).
        GameActivity activity = start(game("TEO_PALYER", 3, 0, 0, true));
        Level level = place(activity, FAR);
        level.posPlayer2 = new Vector2(33000, 3500);
        fire(activity, 90, 100);
        fly(activity);
        assertEquals(Level.STATE_ROUND.WIN_PLAYER1, level.getState());
        idle(100);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Ann", result.getStringExtra("round_win"));
        assertEquals(1, result.getIntExtra("point1", -1));
        assertEquals(0, result.getIntExtra("point2", -1));
        // rounds reaches the result screen through the extras copied from the game.
        assertEquals(3, result.getIntExtra("rounds", -1));
        assertTrue(activity.isFinishing());

        // The second game is at 1-1, with player 2 shooting first at player 1 placed at (-33000,
        // 3500); a second win gives 2 * 2 > 3 and ends the match.
        activity = start(game("TEO_PALYER", 3, 1, 1, false));
        level = place(activity, FAR);
        level.posPlayer1 = new Vector2(-33000, 3500);
        fire(activity, 90, 100);
        fly(activity);
        idle(100);
        Intent end = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndGameActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("Bob", end.getStringExtra("winner"));
    }

    @Test
    public void computerFiresByItselfAndCorrectsItsSpeed() throws Exception {
        // One training round: player 1's planet hit hands the turn to the computer, whose shot is
        // posted one second later.
        GameActivity activity = start(game("TRAINING", 1, 0, 0, true));
        Level level = place(activity, new Vector2(25000, 3500));
        fire(activity, 90, 100);
        fly(activity);
        level.posPlanet.set(0, FAR);
        idle(100);
        assertFalse(level.IsInShot());
        activity.iComputerSpeed = 30;
        // A tap during the computer's turn is refused, so no shot starts.
        activity.btFire.performClick();
        assertFalse(level.IsInShot());

        // 1100 ms covers the 1000 ms delay of the computer's shot.
        idle(1100);
        assertTrue(level.IsInShot());
        assertFalse(level.bIsPlayer1);
        fly(activity);
        idle(100);
        assertTrue(level.GetPosMissileEnd().x < 0);
        // With a landing at negative x, 30 - round(x / 4000) is above 30; x = -20000, for example,
        // gives 35.
        assertTrue(activity.iComputerSpeed > 30);
        assertTrue(activity.bIsP1Turn);

        // After player 1 hits a planet again, the computer's next landing is recorded anew.
        float firstEnd = level.GetPosMissileEnd().x;
        level.posPlanet.set(0, new Vector2(25000, 3500));
        fire(activity, 90, 100);
        fly(activity);
        level.posPlanet.set(0, FAR);
        // A slower speed than the first computer shot, so that its landing clearly differs from
        // firstEnd.
        activity.iComputerSpeed = 20;
        // 1200 ms covers the polling that passes the turn plus the one second delay.
        idle(1200);
        fly(activity);
        assertTrue(level.GetPosMissileEnd().x < firstEnd - 1000);
    }

    @Test
    public void effectOffPlaysNoExplosion() throws Exception {
        Properties prop = new Properties();
        prop.setProperty("effect", "false");
        // Written to the cache file that onCreate reads, before the activity is built.
        prop.store(new FileOutputStream(RuntimeEnvironment.getApplication().getCacheDir() + "/SpaceWar.properties"), null);
        GameActivity activity = start(game("TEO_PALYER", 3, 0, 0, true));
        Level level = place(activity, new Vector2(25000, 3500));
        fire(activity, 90, 100);
        fly(activity);
        assertNotNull(level.ps);
        // The particle burst still appears, but the small explosion sound is not started.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(level.mpExpSmall).getState());
    }
}

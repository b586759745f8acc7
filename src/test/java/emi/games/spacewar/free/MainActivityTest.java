/*
 * Checks the menu activity under Robolectric by tapping views by id. click asserts that a listener
 * ran, pick asks a grid's adapter for a fresh cell and taps it, background reads which drawable
 * resource an ImageView's background came from, and saved reloads the settings file from the cache
 * directory. menu builds the activity and leaves the first screen with btExit to reach the main
 * menu, which the other tests and GameActivityTest start from. The tests cover the guide, the
 * music service, the settings, navigation and the extras handed to GameActivity for two-player and
 * training games.
 */
package emi.games.spacewar.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileInputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before each test so the app sees them as held.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    static void pick(Activity activity, int grid, int position) {
        GridView gv = activity.findViewById(grid);
        // A null convertView makes getView build a new, unattached ImageView; tapping it still
        // runs the adapter's listener and updates the activity's pick.
        gv.getAdapter().getView(position, null, gv).performClick();
    }

    static int background(Activity activity, int id) {
        // getCreatedFromResId gives the resource id the background drawable was loaded from, which
        // the adapter sets through setBackgroundResource.
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    private Properties saved() throws Exception {
        Properties prop = new Properties();
        prop.load(new FileInputStream(app.getCacheDir() + "/SpaceWar.properties"));
        return prop;
    }

    static MainActivity menu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh start opens on the guide screen; btExit closes it and the assertion checks that
        // the main menu is shown.
        click(activity, R.id.btExit);
        assertNotNull(activity.findViewById(R.id.all_game));
        return activity;
    }

    @Test
    public void launcherFirstStartShowsGuideAndStartsMusic() throws Exception {
        // The launcher intent from the manifest resolves to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(R.drawable.guide_eng, background(activity, R.id.ivGuide));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ((CheckBox) activity.findViewById(R.id.cbShow)).setChecked(false);
        // Unticking the show box and leaving the guide saves show_guide=false, so a new activity
        // opens straight on the menu.
        click(activity, R.id.btExit);
        assertEquals("false", saved().getProperty("show_guide"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.findViewById(R.id.ivGuide));
        assertNotNull(again.findViewById(R.id.all_game));
    }

    /**
     * The it qualifier switches the locale, which picks the Italian guide image.
     */
    @Test
    @Config(qualifiers = "it")
    public void italianLocaleShowsItalianGuide() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.guide_ita, background(activity, R.id.ivGuide));
    }

    @Test
    public void musicServicePlaysTheLoop() {
        // Robolectric's player needs media info before it can be prepared: a 1000 ms length and no
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1 after create.
        MusicService service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get();
        assertEquals(R.raw.loop, shadowOf(service.mediaPlayer).getSourceResId());
        assertTrue(service.mediaPlayer.isPlaying());
        assertTrue(service.mediaPlayer.isLooping());
        // A second start keeps the service sticky, so the system restarts it after a kill.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void settingsSaveMusicAndEffectAndOpenGuideAndCredits() throws Exception {
        MainActivity activity = menu();
        // Clears the start from launch so that the later check sees only the start caused by
        // saving.
        shadowOf(app).clearStartedServices();
        click(activity, R.id.options);
        CheckBox music = activity.findViewById(R.id.cbMusic);
        CheckBox effect = activity.findViewById(R.id.cbEffect);
        // Both boxes start ticked when no setting has been saved.
        assertTrue(music.isChecked());
        assertTrue(effect.isChecked());
        music.setChecked(false);
        effect.setChecked(false);
        click(activity, R.id.btSave);
        assertEquals("false", saved().getProperty("music"));
        assertEquals("false", saved().getProperty("effect"));
        // Turning music off and saving stops the music service.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        click(activity, R.id.options);
        music = activity.findViewById(R.id.cbMusic);
        // Reopening the settings shows the saved values.
        assertFalse(music.isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbEffect)).isChecked());
        music.setChecked(true);
        click(activity, R.id.btSave);
        assertEquals("true", saved().getProperty("music"));
        // Turning music back on and saving starts the service again.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        click(activity, R.id.options);
        // Guide and credits open from the settings, and btExit closes each one and returns to the
        // menu.
        click(activity, R.id.btGuide);
        assertNotNull(activity.findViewById(R.id.ivGuide));
        click(activity, R.id.btExit);
        click(activity, R.id.options);
        click(activity, R.id.btCredits);
        click(activity, R.id.btExit);
        assertNotNull(activity.findViewById(R.id.all_game));
    }

    @Test
    public void backFromSubScreenReturnsToMenu() {
        MainActivity activity = menu();
        click(activity, R.id.all_game);
        // Back on the new-game screen returns to the menu instead of finishing the activity.
        activity.onBackPressed();
        assertNotNull(activity.findViewById(R.id.all_game));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newGameMenuOpensOnlineScreenAndExits() {
        MainActivity activity = menu();
        click(activity, R.id.all_game);
        click(activity, R.id.btOnline);
        // btTraining belongs to the new-game screen, so its absence shows that the online screen
        // replaced it.
        assertNull(activity.findViewById(R.id.btTraining));
        click(activity, R.id.btExit);
        click(activity, R.id.all_game);
        click(activity, R.id.btExit);
        assertNotNull(activity.findViewById(R.id.all_game));
    }

    @Test
    public void twoPlayersPickAndStartTheGame() {
        MainActivity activity = menu();
        click(activity, R.id.all_game);
        click(activity, R.id.bt2Player);
        assertEquals("Player 1", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Grid positions are 0-based: position 2 is avatar3 and 1 is weapon2; later, 3 is avatar4
        // and 2 is weapon3.
        pick(activity, R.id.gridPlayer, 2);
        pick(activity, R.id.gridWeapon, 1);
        assertEquals(R.drawable.avatar3, background(activity, R.id.ivCurrentPlayer));
        assertEquals(R.drawable.weapon2, background(activity, R.id.ivCurrentWeapon));
        click(activity, R.id.btNext);

        assertEquals("Player 2", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        pick(activity, R.id.gridPlayer, 3);
        pick(activity, R.id.gridWeapon, 2);
        ((EditText) activity.findViewById(R.id.etNick)).setText("Bob");
        click(activity, R.id.btNext);

        // Hard with four rounds gives 7 planets and a Wild value of magnitude 6 to 8, while player
        // 1's empty nick becomes Player 1.
        click(activity, R.id.rbHard);
        click(activity, R.id.rbFour);
        click(activity, R.id.btStart);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals(R.drawable.avatar3, extras.getInt("resPlayer"));
        assertEquals(R.drawable.weapon2, extras.getInt("resWeapon"));
        assertEquals(R.drawable.avatar4, extras.getInt("resPlayer2"));
        assertEquals(R.drawable.weapon3, extras.getInt("resWeapon2"));
        assertEquals("Player 1", extras.getString("nick1"));
        assertEquals("Bob", extras.getString("nick2"));
        assertEquals("TEO_PALYER", extras.getString("type"));
        assertEquals("HARD", extras.getString("level"));
        assertEquals(4, extras.getInt("rounds"));
        assertEquals(7, extras.getInt("numPlanets"));
        assertTrue(Math.abs(extras.getInt("Wild")) >= 6 && Math.abs(extras.getInt("Wild")) <= 8);
        assertTrue(extras.getBoolean("isP1Start"));
        // The menu finishes once the game has started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondPlayerWithoutNickIsPlayer2AndEasyIsCalm() {
        MainActivity activity = menu();
        click(activity, R.id.all_game);
        click(activity, R.id.bt2Player);
        pick(activity, R.id.gridPlayer, 2);
        pick(activity, R.id.gridWeapon, 1);
        click(activity, R.id.btNext);
        click(activity, R.id.btNext);
        click(activity, R.id.btStart);
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        // Player 2 tapped nothing and gets the avatar and weapon that the previews showed.
        assertEquals(R.drawable.avatar3, extras.getInt("resPlayer"));
        assertEquals(R.drawable.avatar1, extras.getInt("resPlayer2"));
        assertEquals(R.drawable.weapon1, extras.getInt("resWeapon2"));
        assertEquals("Player 2", extras.getString("nick2"));
        // With nothing chosen, the defaults are EASY, one round, three planets and Wild 0.
        assertEquals("EASY", extras.getString("level"));
        assertEquals(1, extras.getInt("rounds"));
        assertEquals(3, extras.getInt("numPlanets"));
        assertEquals(0, extras.getInt("Wild"));
    }

    @Test
    public void trainingStartsAgainstTheComputer() {
        MainActivity activity = menu();
        click(activity, R.id.all_game);
        click(activity, R.id.bt2Player);
        // Picks weapon3 on the two-player screen and leaves it, to check that the training screen
        // starts from weapon1 again.
        pick(activity, R.id.gridWeapon, 2);
        click(activity, R.id.btExit);
        click(activity, R.id.all_game);
        click(activity, R.id.btTraining);
        // Position 4 is avatar5; medium gives five planets and a Wild magnitude of 3.
        pick(activity, R.id.gridPlayer, 4);
        click(activity, R.id.rbMedium);
        click(activity, R.id.rbFive);
        click(activity, R.id.btStart);
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals("TRAINING", extras.getString("type"));
        assertEquals("Computer", extras.getString("nick2"));
        assertEquals(R.drawable.avatar5, extras.getInt("resPlayer"));
        // The weapon picked on the two-player screen before is not carried over.
        assertEquals(R.drawable.weapon1, extras.getInt("resWeapon"));
        assertEquals("MEDIUM", extras.getString("level"));
        assertEquals(5, extras.getInt("rounds"));
        assertEquals(5, extras.getInt("numPlanets"));
        assertEquals(3, Math.abs(extras.getInt("Wild")));
    }
}

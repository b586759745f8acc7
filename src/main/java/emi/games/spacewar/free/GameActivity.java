/*
 * Runs one round of the game on top of a GLSurfaceView: onCreate reads the settings file and the
 * match extras, builds the renderer, and lays the angle bar, power bar and fire button over the GL
 * view. A fire tap hands the shot to the renderer's level and sets bShotInFlight. While the screen
 * is resumed, watchShot calls CheckTurn every 50 ms on the main looper; CheckTurn ends the round
 * or flips the turn and, in training, schedules the computer's shot. EndRound opens the round
 * result or the match end and closes this screen.
 */
package emi.games.spacewar.free;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The game screen: the GL view runs the level, and the strip at the bottom that the renderer's
 * viewport leaves free holds the aim, the power and the fire button. Turns alternate after each
 * shot; in training the computer plays player 2.
 */
public class GameActivity extends AppCompatActivity {
    /**
     * Top of the power bar, and the upper bound kept on the computer's adjusted speed.
     */
    static final int MAX_SPEED = 200;
    static final int COMPUTER_ANGLE = 45;

    GLSurfaceView glView;
    MyGLRenderer renderer;
    boolean bEffect;
    boolean bIsP1Turn;
    /**
     * Speed of the computer's next shot; CheckTurn adjusts it after each landing of its missile
     * and keeps it within 1..MAX_SPEED.
     */
    int iComputerSpeed = 70;

    private Bundle datos;
    private String nick1, nick2;
    private int point1, point2, rounds;
    private MainActivity.GAME_TYPE type;
    /**
     * Set when a shot is started from here and cleared by CheckTurn once the level no longer
     * reports a shot, so each landing is handled once and a second fire is refused in between.
     */
    private boolean bShotInFlight = false;
    /**
     * Latched by EndRound so that later polls leave the finished round alone.
     */
    private boolean bRoundEnd = false;

    SeekBar sbAngle, sbPower;
    Button btFire;
    // Aim (90 is level, above it points up) and power of each player, restored on their turn.
    private final int[] iAim = {135, 135};
    private final int[] iPower = {70, 70};

    /**
     * Bound to the main looper, so both runnables run on the UI thread and may touch the seek
     * bars.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable watchShot = new Runnable() {
        @Override
        public void run() {
            CheckTurn();
            // Reposts itself, so polling goes on every 50 ms until onPause removes it.
            handler.postDelayed(this, 50);
        }
    };
    private final Runnable computerShot = new Runnable() {
        @Override
        public void run() {
            renderer.GetLevel().setPlayerShoot(COMPUTER_ANGLE, iComputerSpeed, false);
            bShotInFlight = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(getCacheDir().getAbsolutePath() + "/SpaceWar.properties")) {
            prop.load(in);
        } catch (IOException ignored) {
        }
        // Effects stay on when the file is missing, unreadable or lacks the key; only the value
        // false, in any letter case, turns them off.
        bEffect = !prop.getProperty("effect", "true").equalsIgnoreCase("false");

        // The extras are kept whole so EndRound can hand the same match setup on to the result
        // screen.
        datos = getIntent().getExtras();
        nick1 = datos.getString("nick1");
        nick2 = datos.getString("nick2");
        point1 = datos.getInt("point1");
        point2 = datos.getInt("point2");
        rounds = datos.getInt("rounds");
        // type and level must be exact constant names of their enums, because valueOf throws on
        // any other string.
        type = MainActivity.GAME_TYPE.valueOf(datos.getString("type"));
        bIsP1Turn = datos.getBoolean("isP1Start");

        renderer = new MyGLRenderer(this, datos.getInt("numPlanets"), datos.getInt("Wild"),
                datos.getInt("resPlayer"), datos.getInt("resWeapon"), datos.getInt("resPlayer2"), datos.getInt("resWeapon2"),
                type, MainActivity.DIFFICULT.valueOf(datos.getString("level")), rounds, nick1, nick2);
        // Both ships start aimed from the default 135: player 1 gets 90 - 135 = -45 and player 2
        // gets 135 - 90 = 45, the same sign rule the angle bar's listener uses.
        renderer.GetLevel().updateAngle(90 - iAim[0], true);
        renderer.GetLevel().updateAngle(iAim[1] - 90, false);

        glView = new GLSurfaceView(this);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);

        sbAngle = new SeekBar(this);
        sbAngle.setMax(180);
        // The bar runs 0..180 with 90 level, and each bar starts at the stored value of whoever
        // plays first.
        sbAngle.setProgress(iAim[bIsP1Turn ? 0 : 1]);
        sbAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Player 1 aims up with negative angles, player 2 with positive ones.
                iAim[bIsP1Turn ? 0 : 1] = progress;
                renderer.GetLevel().updateAngle(bIsP1Turn ? 90 - progress : progress - 90, bIsP1Turn);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbPower = new SeekBar(this);
        sbPower.setMax(MAX_SPEED);
        sbPower.setProgress(iPower[bIsP1Turn ? 0 : 1]);

        btFire = new Button(this);
        btFire.setText("Fire");
        btFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Level level = renderer.GetLevel();
                // A tap counts only once the level is loaded, while no shot is in the level or
                // still waiting for CheckTurn, and never on the computer's turn.
                if (level.bIsLoadedLevel && !level.IsInShot() && !bShotInFlight && !IsComputerTurn()) {
                    // The power is stored so it returns to the bar when this player's turn comes
                    // back; the angle was already stored through the bar's listener.
                    iPower[bIsP1Turn ? 0 : 1] = sbPower.getProgress();
                    level.setPlayerShoot(sbPower.getProgress(), bIsP1Turn);
                    bShotInFlight = true;
                }
            }
        });

        LinearLayout controls = new LinearLayout(this);
        controls.addView(sbAngle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        controls.addView(sbPower, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        controls.addView(btFire);

        FrameLayout root = new FrameLayout(this);
        root.addView(glView);
        // The control strip is 120 px high and pinned to the bottom, over the GL view.
        root.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120, Gravity.BOTTOM));
        setContentView(root);
    }

    private boolean IsComputerTurn() {
        return type == MainActivity.GAME_TYPE.TRAINING && !bIsP1Turn;
    }

    /**
     * Polled on the main thread: ends the round once the level reports a win, and passes the turn
     * when a shot has come down without hitting a ship.
     */
    private void CheckTurn() {
        Level level = renderer.GetLevel();
        boolean bInShot = level.IsInShot();
        Level.STATE_ROUND state = level.getState();
        // Nothing happens until the level has a state, nor after EndRound has run.
        if (state == null || bRoundEnd)
            return;
        if (state != Level.STATE_ROUND.GAMING) {
            // Any state other than GAMING ends the round; only WIN_PLAYER1 credits player 1, and
            // every other end state credits player 2.
            EndRound(state == Level.STATE_ROUND.WIN_PLAYER1);
        } else if (bShotInFlight && !bInShot) {
            bShotInFlight = false;
            if (IsComputerTurn()) {
                // Where the computer's missile came down, relative to player 1: short gives a
                // faster next shot, long a slower one.
                Vector2 end = level.GetPosMissileEnd();
                // Example: a landing at x = 20000 gives round(5.0) = 5, so a speed of 70 becomes
                // 65; at x = -20000 it becomes 75. The result is clamped to 1..200.
                iComputerSpeed = Math.max(1, Math.min(MAX_SPEED, iComputerSpeed - Math.round(end.x / 4000)));
            }
            // The turn flips before the bars are reset, so the angle listener fired by setProgress
            // writes into the new player's slot and not over the old player's aim.
            bIsP1Turn = !bIsP1Turn;
            sbPower.setProgress(iPower[bIsP1Turn ? 0 : 1]);
            sbAngle.setProgress(iAim[bIsP1Turn ? 0 : 1]);
            // Once the turn passes to the computer, its shot is posted one second later; until
            // then IsComputerTurn makes the fire button refuse taps.
            if (IsComputerTurn())
                handler.postDelayed(computerShot, 1000);
        }
    }

    private void EndRound(boolean bIsWinP1) {
        // Set first so that watchShot polls arriving before finish takes effect return at once.
        bRoundEnd = true;
        String winner;
        int iWins;
        if (bIsWinP1) {
            winner = nick1;
            iWins = ++point1;
        } else {
            winner = nick2;
            iWins = ++point2;
        }

        Intent intent;
        // More than half of the rounds wins the match: with 3 rounds a second win gives 4 > 3 and
        // ends it, while with 4 rounds 2 wins give 4 > 4, false, so a third win is needed.
        if (iWins * 2 > rounds) {
            intent = new Intent(this, EndGameActivity.class);
            intent.putExtra("winner", winner);
        } else {
            intent = new Intent(this, ResultActivity.class);
            // Copies every original extra, then overwrites the scores with the updated ones.
            intent.putExtras(datos);
            intent.putExtra("point1", point1);
            intent.putExtra("point2", point2);
            intent.putExtra("round_win", winner);
        }
        startActivity(intent);
        // finish closes the game screen, so the next screen replaces it rather than stacking on
        // top.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
        handler.post(watchShot);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the GL view's drawing and the polling; onResume restarts both.
        glView.onPause();
        handler.removeCallbacks(watchShot);
    }

    /**
     * The back key is swallowed because super is not called, so a round cannot be left with it.
     */
    @Override
    public void onBackPressed() {
    }
}

/*
 * Renders the game with OpenGL ES 2.0 for a GLSurfaceView, holding the match settings until the GL
 * surface exists. The constructor stores the settings and creates the Level. onSurfaceCreated sets
 * the fixed GL state and reserves texture names. onSurfaceChanged sets the viewport and
 * projection, then loads the level once with the stored settings. onDrawFrame builds the view and
 * combined matrix and draws only while the level's round state is GAMING; the state field then
 * picks whether the level is drawn or the frame is left cleared.
 */
package emi.games.spacewar.free;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {
    enum STATE_GAME {
        IN_GAME,
        END_LEVEL,
        END_GAME
    }

    GameActivity context;
    public STATE_GAME state;
    int iW, iH;
    int iWind;
    int iNumPlanets;
    /**
     * Filled with 100 GL texture names in onSurfaceCreated; until then every entry is 0.
     */
    int textures[] = new int[100];
    private Level level;
    private int iResPlayer1, iResWeapon1, iResPlayer2, iResWeapon2;
    private MainActivity.GAME_TYPE type;
    private MainActivity.DIFFICULT difficulty;
    int iRounds;
    ParticleSystem ps;

    /**
     * Store the combined model-view-projection matrix passed to the level when drawing.
     */
    private final float[] mMVPMatrix = new float[16];

    /**
     * Store the projection matrix. This is used to project the scene onto a 2D viewport.
     */
    public final float[] mProjectionMatrix = new float[16];

    /**
     * Store the view matrix. This can be thought of as our camera. This matrix transforms world space to eye space;
     * it positions things relative to our eye.
     */
    private final float[] mViewMatrix = new float[16];

    public MyGLRenderer(GameActivity context, int iNumPlanets, int iWind, int iResPlayer1, int iResWeapon1, int iResPlayer2, int iResWeapon2, MainActivity.GAME_TYPE type, MainActivity.DIFFICULT difficulty, int iRounds, String sNick1, String sNick2) {
        this.iNumPlanets = iNumPlanets;
        this.iWind = iWind;
        this.context = context;
        // The Level is built before any GL context exists; its GL loading happens later in
        // onSurfaceChanged.
        level = new Level(context, this, sNick1, sNick2);
        state = STATE_GAME.IN_GAME;
        this.iResPlayer1 = iResPlayer1;
        this.iResWeapon1 = iResWeapon1;
        this.iResPlayer2 = iResPlayer2;
        this.iResWeapon2 = iResWeapon2;
        this.type = type;
        this.difficulty = difficulty;
        this.iRounds = iRounds;
    }

    public synchronized Level GetLevel() {
        return level;
    }

    /**
     * Issues GLES20 calls, so it must run on the GL thread with a current context; the compiled
     * shader handle is returned for the caller to attach and link.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        iW = width;
        iH = height;
        // Leaves a 50 px margin left and right and 120 px at the bottom; for 1920x1080 the
        // viewport starts at (50,120) with size 1820x960, so it still reaches the top edge.
        GLES20.glViewport(50, 120, width - 100, height - 120);
        // Half-width 17777.777 over half-height 10000 gives a 16:9 ratio (about 1.778), with depth
        // clipped between 1 and 5.
        Matrix.frustumM(mProjectionMatrix, 0, -17777.777f, 17777.777f, -10000.0f, 10000.0f, 1.0f, 5.0f);

        // Guarded by the level's flag, so a later surface change does not reload the levels once
        // the flag is set.
        if (!GetLevel().bIsLoadedLevel) {
            GetLevel().LoadLevels(width, height, iNumPlanets, iWind, iResPlayer1, iResWeapon1, iResPlayer2, iResWeapon2, type, difficulty, iRounds);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glGenTextures(100, textures, 0);
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GLES20.GL_FASTEST);
        GLES20.glClearColor(0, 0, 0, 1);
        // LEQUAL with a clear depth of 1.0 lets a fragment at the same depth as an earlier one
        // still pass.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glDepthMask(true);
        GLES20.glClearDepthf(1.0f);

    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Outside GAMING the frame is neither cleared nor drawn.
        if (GetLevel().getState() == Level.STATE_ROUND.GAMING) {
            // Eye at z=-3 looking at the origin with y up; geometry at z=0 is 3 units away, inside
            // the 1 to 5 depth range set by the frustum.
            Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
            drawPlaying();
        }
    }

    public void drawPlaying() {
        // Cleared before the switch, so END_GAME and END_LEVEL show an empty black frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        switch (state) {
            case IN_GAME:
                GetLevel().DrawLevel(mMVPMatrix);
                break;
            case END_GAME:
                break;
        }

    }

}

/*
 * Runs one round of a two-player artillery game in OpenGL ES 2.0. LoadLevels places random planets
 * and both ships and must run before DrawLevel, which uses the textures and positions it makes.
 * Each setPlayerShoot overload turns an aim angle and speed into a missile velocity. DrawLevel,
 * called once per frame, draws the scene, moves the missile and calls CheckCollision.
 * CheckCollision starts an explosion and sets a win flag, and DrawLevel turns that flag into a
 * STATE_ROUND value only once the explosion animation has finished.
 */
package emi.games.spacewar.free;

import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.Random;

public class Level {

    /**
     * Multiplier from degrees to radians; for example, 180 * DEGTORAD is about 3.1416, the value
     * fed to cos and sin in setPlayerShoot.
     */
    static final float DEGTORAD = 0.017453205f;

    /**
     * A shot's step on each frame is sized for frames of 1/60 s; a longer or shorter frame moves
     * it in proportion, so the path does not depend on the frame rate.
     */
    static final double FRAME_MS = 1000 / 60.0;

    /**
     * LoadLevels sets these only when it is given a non-zero value, so a zero argument keeps the
     * previous size.
     */
    int iW, iH;
    /**
     * LoadLevels takes these in order when there are at most three planets; otherwise each planet
     * picks one at random, so repeats can occur.
     */
    int[] iResPlanet = new int[]{R.drawable.planet1,R.drawable.planet2,R.drawable.planet3};
    private String sNick1, sNick2;

    /**
     * True while a missile is in flight: set by setPlayerShoot and cleared on a planet hit, when
     * the missile falls below -31000, or when a win is settled.
     */
    private boolean bIsShoot = false;
    public boolean bIsLoadedLevel = false;
    public boolean bIsPlayer1 = true;
    /**
     * Used as a horizontal acceleration in DrawLevel's position update, in the same way that
     * gravity acts vertically.
     */
    private int iWind;

    TexturedSquare level;
    TexturedSquare player1;
    TexturedSquare player2;
    TexturedSquare weaponFollower;
    private int iNumPlanets;
    TexturedSquare[] planet;
    TexturedSquare weaponP1, weaponP2;
    TexturedSquare textPlayer1, textPlayer2;

    TexturedSquare angleLineP1,angleLineP2;

    private float gravity = 9.8f;

    /**
     * mTick is the clock time of the shot in ms; Tock is the elapsed ms at the last position
     * update, so each frame can get its own time delta.
     */
    private long mTick,Tock;
    /**
     * Spin of the missile sprite in degrees, raised by 5 on each drawn frame and kept in 0..359 by
     * the modulo.
     */
    private int angleMissile;
    private boolean bIsLeft = false;
    /**
     * Stays null until the first shot, which is why CheckCollision and DrawLevel test it.
     */
    private Vector2 posMissile = null;
    /**
     * Replaced by LoadLevels, filled by DrawLevel and handed out as the same object by
     * GetPosMissileEnd, so callers see later writes.
     */
    private Vector2 fPosMissileEnd;
    private Vector2 velMissile = null;
    private boolean bExplode = true;
    Random r = null;
    /**
     * Makes the landing offset in fPosMissileEnd be written at most once per shot.
     */
    private boolean bIsCapturePos = false;
    /**
     * Aim angles in degrees; they rotate the aim arrows in DrawLevel and give the launch direction
     * in setPlayerShoot.
     */
    private float iAngleP1 = 0;
    private float iAngleP2 = 0;

    private float iSpeedP1, iSpeedP2;
    /**
     * Supplies the bEffect switch that decides whether explosion sounds play.
     */
    GameActivity context;
    ArrayList<Vector2> posPlanet;
    Vector2 posPlayer1, posPlayer2;
    private STATE_ROUND state;

    public synchronized STATE_ROUND getState() {
        return state;
    }

    public synchronized boolean IsInShot() {
        return bIsShoot;
    }

    MainActivity.GAME_TYPE type;
    MediaPlayer mpExpSmall,mpExpPlayer;

    /**
     * Explosion effect made by CheckCollision; DrawLevel draws it until its animation ends, then
     * releases it and sets it to null.
     */
    ParticleSystem ps;

    /**
     * Both ends are inclusive: nextInt(max - min + 1) + min, so (0, 2) gives 0, 1 or 2. The
     * generator is made on first use, seeded from the clock, and equal bounds throw.
     */
    private int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        if(r == null)
            r = new Random(System.currentTimeMillis());

        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * bIsP true selects player 1's angle, false player 2's.
     */
    public void updateAngle(float iAngle, boolean bIsP){
        if(bIsP){
            iAngleP1 = iAngle;

        }
        else{
            iAngleP2 = iAngle;
        }

    }

    /**
     * Only sets up the explosion sounds; no texture or position exists until LoadLevels is called.
     */
    public Level(GameActivity context,MyGLRenderer parent,String sNick1, String sNick2){
        this.parent = parent;
        this.context = context;
        this.sNick1 = sNick1;
        this.sNick2 = sNick2;
        mpExpSmall = MediaPlayer.create(context, R.raw.explosion_small);
        mpExpSmall.setVolume(100,100);
        mpExpPlayer = MediaPlayer.create(context, R.raw.explosion_player);
        mpExpPlayer.setVolume(100,100);

    }

    MyGLRenderer parent;
    public synchronized Vector2 GetPosMissileEnd(){
        return fPosMissileEnd;
    }

    boolean bIsWinP1,bIsWinP2;

    /**
     * Builds a fresh round: it clears both win flags, sets state to GAMING and makes all textures.
     * Planets are squares 8000 to 15000 wide. difficult sets their spread: EASY gives x in ±15000
     * and y in ±30000, MEDIUM gives ±15000 and ±20000, and any other value gives ±20000 on both
     * axes. Player 1 gets x from 30000 to 50000 and player 2 the negated range, both with y from
     * -24000 to 10000.
     */
    public void LoadLevels(int iWidth, int iHeight,int iNumPlanets, int iWind,
                           int iResPlayer1, int iResWeapon1,int iResPlayer2, int iResWeapon2, MainActivity.GAME_TYPE type_,
                           MainActivity.DIFFICULT difficult,int iRounds) {
        this.iNumPlanets = iNumPlanets;
        fPosMissileEnd = new Vector2();
        bIsWinP1 = bIsWinP2 = false;

        if(iWidth != 0)
            iW = iWidth;
        if(iHeight != 0)
            iH = iHeight;

        this.iWind = iWind;

        planet = new TexturedSquare[iNumPlanets];
        posPlanet = new ArrayList<Vector2>();

        int _iW,_iH;
        for(int i = 0; i < iNumPlanets;i++){
            // Width equals height, and CheckCollision uses half the width as the hit radius, so
            // from 4000 to 7500.
            _iW = _iH = getRandomNumberInRange(8000, 15000);
            int iR;
            // With two planets, for example, they get planet1 and planet2 in that order.
            if(iNumPlanets <= iResPlanet.length){
                iR = iResPlanet[i];
            }
            else {
                iR = iResPlanet[getRandomNumberInRange(0, iResPlanet.length - 1)];
            }
            planet[i] = new TexturedSquare(context, _iW, _iH, iR);

            if(difficult == MainActivity.DIFFICULT.EASY)
                posPlanet.add(new Vector2(getRandomNumberInRange(-15000, 15000), getRandomNumberInRange(-30000, 30000)));
            else if (difficult == MainActivity.DIFFICULT.MEDIUM)
                posPlanet.add(new Vector2(getRandomNumberInRange(-15000, 15000), getRandomNumberInRange(-20000, 20000)));
            else
                posPlanet.add(new Vector2(getRandomNumberInRange(-20000, 20000), getRandomNumberInRange(-20000, 20000)));

        }

        posPlayer1 = new Vector2(getRandomNumberInRange(30000,50000),getRandomNumberInRange(-24000, 10000));
        posPlayer2 = new Vector2(-getRandomNumberInRange(30000,50000),getRandomNumberInRange(-24000, 10000));

        level = new TexturedSquare(context, 120000, 80000, R.drawable.background2);
        player1 = new TexturedSquare(context, 8000, 5000, iResPlayer1);
        player2 = new TexturedSquare(context, 8000, 5000, iResPlayer2);
        weaponP1 = new TexturedSquare(context, 2000, 2000, iResWeapon1);
        weaponP2 = new TexturedSquare(context, 2000, 2000, iResWeapon2);

        weaponFollower =  new TexturedSquare(context,3000, 3000, R.drawable.follower);

        // These carry no texture resource; DrawLevel draws them with the nick strings.
        textPlayer1 = new TexturedSquare(context, 3000, 3000);
        textPlayer2 = new TexturedSquare(context, 3000, 3000);
        state = STATE_ROUND.GAMING;
        type = type_;

        bIsLoadedLevel = true;
        //angle LINE
        angleLineP1 = new TexturedSquare(context, 10000, 3000, R.drawable.arrow);
        angleLineP2 = new TexturedSquare(context, 10000, 3000, R.drawable.arrow);
    }

    void SetLevel(int iIndex)
    {

    }

    /**
     * Player 1's angle is truncated to an int. A positive angle becomes 360 minus itself, then 180
     * is added to the absolute value. For -30 at speed 100 that gives 210 degrees, so velMissile
     * is about (-86.6, -50), and DrawLevel moves it left and, since it subtracts y velocity,
     * upward. Player 2 instead remaps negative angles, and DrawLevel negates x for player 2 so
     * that shot heads right. The missile starts 3500 above the ship, where the aim arrow is drawn.
     */
    public void setPlayerShoot(int iSpeed, boolean bWho) {
        bIsShoot = true;
        if(bWho){ //player1
            int iAngle = (int)iAngleP1;
            if(iAngle>0){
                iAngle = 360 - Math.abs(iAngle);
            }

            iAngle = Math.abs(iAngle) + 180;
            double iAngleResult = iAngle * (double) DEGTORAD;
            iSpeedP1 = iSpeed;
            velMissile = new Vector2((float)(iSpeedP1* Math.cos(iAngleResult)), (float) (iSpeedP1* Math.sin(iAngleResult)));
            posMissile = new Vector2(posPlayer1.x,posPlayer1.y + 3500);
        }
        else{ //player2

            int iAngle = (int)iAngleP2;
            if(iAngle< 0){
                iAngle = 360 - Math.abs(iAngle);
            }

            iAngle = Math.abs(iAngle) + 180;
            double iAngleResult = iAngle * (double) DEGTORAD;
            iSpeedP2 = iSpeed;

            velMissile = new Vector2((float)(iSpeedP2* Math.cos(iAngleResult)), (float) (iSpeedP2* Math.sin(iAngleResult)));
            posMissile = new Vector2(posPlayer2.x,posPlayer2.y + 3500);
        }

        bIsPlayer1 = bWho;
        mTick = System.currentTimeMillis();
        Tock = 0;
        angleMissile = 0;
    }

    // always fires from player 2's position with the given angle
    public void setPlayerShoot(int iAngle, int iSpeed, boolean player) {
        bIsShoot = true;
        iAngleP2 = Math.abs(iAngle);
        iAngle = Math.abs(iAngle)+180;
        double iAngleResult = iAngle * (double) DEGTORAD;
        iSpeedP2 = iSpeed;

        velMissile = new Vector2((float)(iSpeedP2* Math.cos(iAngleResult)), (float) (iSpeedP2* Math.sin(iAngleResult)));
        bIsPlayer1 = player;
        posMissile = new Vector2(posPlayer2.x,posPlayer2.y + 3500);
        bIsCapturePos = false;

        mTick = System.currentTimeMillis();
        Tock = 0;
        angleMissile = 0;
    }

    /**
     * Planets are tested first as circles. A planet hit ends the shot, starts an explosion at the
     * missile and returns false. Then only the opponent's box is tested, with strict bounds: for a
     * ship 8000x5000 at (-40000, 0), x must lie strictly in (-44000, -36000) and y in (-2500,
     * 2500). A ship hit sets that shooter's win flag and returns true, leaving bIsShoot for
     * DrawLevel to clear.
     */
    private boolean CheckCollision(boolean bShotByP1) {
        if(posMissile == null)
            return false;

        for(int i = 0; i < posPlanet.size();i++) {
            if (Math.sqrt(Math.pow(posMissile.x - posPlanet.get(i).x, 2) + Math
                    .pow(posMissile.y - posPlanet.get(i).y, 2)) <= planet[i].iW/2.0f) {

                bIsShoot = false;
                ps = new ParticleSystem(context,posMissile);
                if (context.bEffect)
                    mpExpSmall.start();
                return false;
            }
        }

        if(bShotByP1){
            if((posMissile.x < posPlayer2.x + player2.iW/2.0f && posMissile.x > posPlayer2.x - player2.iW/2.0f) &&
                    (posMissile.y < posPlayer2.y + player2.iH/2.0f && posMissile.y > posPlayer2.y - player2.iH/2.0f)){

                ps = new ParticleSystem(context,posPlayer2);
                if (context.bEffect)
                    mpExpPlayer.start();

                bIsWinP1 = true;
                return true;
            }

        }
        else{
            if((posMissile.x < posPlayer1.x + player1.iW/2.0f && posMissile.x > posPlayer1.x - player1.iW/2.0f) &&
                    (posMissile.y < posPlayer1.y + player1.iH/2.0f && posMissile.y > posPlayer1.y - player1.iH/2.0f)){
                ps = new ParticleSystem(context,posPlayer1);
                if (context.bEffect)
                    mpExpPlayer.start();
                bIsWinP2 = true;
                return true;
            }
        }

        return false;
    }

    /**
     * The caller passes the combined view and projection matrix. Each sprite's matrix is that
     * matrix times the sprite's model matrix, translated to its world position. Once a win flag is
     * set, the losing ship, its arrow and its name are no longer drawn, and the missile stops
     * moving.
     */
    public void DrawLevel(float[] vPMatrix) {

        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);


        // One scratch matrix serves every sprite, since each draw rebuilds it from vPMatrix first.
        float mCurrentMatrix[] = new float[16];
        level.draw(vPMatrix);

        for(int i = 0; i < iNumPlanets;i++){

            Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, planet[i].mModelMatrix, 0);
            Matrix.translateM(mCurrentMatrix, 0,posPlanet.get(i).x,posPlanet.get(i).y,0);
            planet[i].draw(mCurrentMatrix);

        }

        if(!bIsWinP2){
            Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, player1.mModelMatrix, 0);
            Matrix.translateM(mCurrentMatrix, 0,posPlayer1.x,posPlayer1.y,0);
            player1.draw(mCurrentMatrix);

            Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, angleLineP1.mModelMatrix, 0);
            Matrix.translateM(mCurrentMatrix, 0,posPlayer1.x,posPlayer1.y + 3500,0);
            Matrix.rotateM(mCurrentMatrix, 0, iAngleP1, 0, 0, 1.0f);
            angleLineP1.draw(mCurrentMatrix);

            //player text 1
            Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, textPlayer1.mModelMatrix, 0);
            Matrix.translateM(mCurrentMatrix, 0,posPlayer1.x,posPlayer1.y - player1.iH/2.0f - 2000,0);
            // Stretches the name label, wider in x than in y.
            Matrix.scaleM(mCurrentMatrix, 0, 2.5f, 2.0f, 2.0f);
            textPlayer1.draw(mCurrentMatrix,sNick1);
        }

        if(!bIsWinP1){
            Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, player2.mModelMatrix, 0);
            Matrix.translateM(mCurrentMatrix, 0,posPlayer2.x,posPlayer2.y,0);
            player2.draw(mCurrentMatrix);

            Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, angleLineP2.mModelMatrix, 0);
            Matrix.translateM(mCurrentMatrix, 0,posPlayer2.x,posPlayer2.y + 3500,0);
            // Adding 180 flips player 2's arrow to face the opposite way from player 1's for the
            // same angle.
            Matrix.rotateM(mCurrentMatrix, 0, 180+iAngleP2, 0, 0, 1.0f);
            angleLineP2.draw(mCurrentMatrix);

            //player text 2
            Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, textPlayer2.mModelMatrix, 0);
            Matrix.translateM(mCurrentMatrix, 0,posPlayer2.x,posPlayer2.y - player2.iH/2.0f - 2000,0);
            Matrix.scaleM(mCurrentMatrix, 0, 2.5f, 2.0f, 2.0f);
            textPlayer2.draw(mCurrentMatrix,sNick2);
        }

        if(!bIsWinP1 && !bIsWinP2){

            if (bIsShoot && posMissile != null) {
                if (bIsPlayer1) {
                    Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, weaponP1.mModelMatrix, 0);
                    Matrix.translateM(mCurrentMatrix, 0, posMissile.x, posMissile.y, 0);

                    // A missile below -31000 ends the shot with no explosion.
                    if (posMissile.y < -31000) {
                        bIsShoot = false;
                        bIsCapturePos = false;
                    } else {
                        angleMissile += 5;
                        Matrix.rotateM(mCurrentMatrix, 0, angleMissile, 0, 0, 1.0f);
                        angleMissile%=360;
                        weaponP1.draw(mCurrentMatrix);

                        // Tock is the total time since the shot. Time is scaled so 250 ms counts as
                        // 1 unit. With Tock = 500, t = 2, so on a 1/60 s frame x grows by
                        // vx*2 + iWind*0.5*4. Gravity pulls y down by 9.8*0.5*4 = 19.6 on the same
                        // frame.
                        long lTock = System.currentTimeMillis() - mTick;
                        // dFrames is the number of 1/60 s frames since the last update: a 33 ms
                        // frame gives about 2, doubling the step.
                        double dFrames = (lTock - Tock) / FRAME_MS;
                        Tock = lTock;
                        posMissile.x = (float) (posMissile.x + (velMissile.x * (Tock / 500.0) * 2 + iWind * 0.5 * Math.pow((Tock * 2.0) / 500.0, 2)) * dFrames);

                        posMissile.y = (float) (posMissile.y - (velMissile.y * (Tock / 500.0) * 2 + gravity * 0.5 * Math.pow((Tock * 2.0) / 500.0, 2)) * dFrames);
                        // Runs after the move, so a hit is judged at the new position.
                        CheckCollision(bIsPlayer1);
                    }
                } else {
                    Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, weaponP2.mModelMatrix, 0);
                    Matrix.translateM(mCurrentMatrix, 0, posMissile.x, posMissile.y, 0);

                    if (posMissile.y < -31000) {
                        bIsShoot = false;
                    } else {
                        angleMissile += 5;
                        // Negated so player 2's missile spins the other way.
                        Matrix.rotateM(mCurrentMatrix, 0, -angleMissile, 0, 0, 1.0f);
                        angleMissile%=360;
                        weaponP2.draw(mCurrentMatrix);

                        long lTock = System.currentTimeMillis() - mTick;
                        double dFrames = (lTock - Tock) / FRAME_MS;
                        Tock = lTock;
                        // x velocity is negated because player 2's angle formula yields the same
                        // directions as player 1's; negating sends the shot toward player 1 on the
                        // right.
                        posMissile.x = (float) (posMissile.x + (-velMissile.x * (Tock / 500.0) * 2 + iWind * 0.5 * Math.pow((Tock * 2.0) / 500.0, 2)) * dFrames);

                        posMissile.y = (float) (posMissile.y - (velMissile.y * (Tock / 500.0) * 2 + gravity * 0.5 * Math.pow((Tock * 2.0) / 500.0, 2)) * dFrames);
                        CheckCollision(bIsPlayer1);
                    }
                }

                // Off-screen marker: above 30000 it is pinned to y 30000 with x clamped to ±53000,
                // so a missile at (60000, 35000) puts it at (53000, 30000). Past ±53000 sideways
                // it sits at the edge at the missile's height.
                if(posMissile.y > 30000){
                    Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, weaponFollower.mModelMatrix, 0);
                    if(posMissile.x > 53000)
                        Matrix.translateM(mCurrentMatrix, 0, 53000, 30000, 0);
                    else if(posMissile.x < -53000 )
                        Matrix.translateM(mCurrentMatrix, 0, -53000, 30000, 0);
                    else
                        Matrix.translateM(mCurrentMatrix, 0, posMissile.x, 30000, 0);
                    weaponFollower.draw(mCurrentMatrix);
                }
                else if(posMissile.x > 53000 || posMissile.x < -53000 ) {
                    Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, weaponFollower.mModelMatrix, 0);
                    if(posMissile.x > 53000)
                        Matrix.translateM(mCurrentMatrix, 0, 53000, posMissile.y, 0);
                    else
                        Matrix.translateM(mCurrentMatrix, 0, -53000, posMissile.y, 0);
                    weaponFollower.draw(mCurrentMatrix);
                }
                // For player 2's shots, this records once per shot where the missile first drops
                // below player 1's height, as an x offset from player 1. bIsCapturePos is cleared
                // when the computer fires and when a player 1 shot leaves the bottom.
                if (!bIsPlayer1 && posMissile.y < posPlayer1.y && !bIsCapturePos) {
                    bIsCapturePos = true;
                    fPosMissileEnd.x = posMissile.x - posPlayer1.x;
                    fPosMissileEnd.y = posMissile.y;
                }

            }
        }

        // While the explosion runs, the win state is held back, so getState reports a winner only
        // after the animation ends.
        if(ps != null && !ps.bIsFinischedAnim){
            Matrix.multiplyMM(mCurrentMatrix, 0, vPMatrix, 0, ps.mModelMatrix, 0);
            Matrix.translateM(mCurrentMatrix, 0, -10000, 0, 0);
            ps.onDrawFrame(mCurrentMatrix);
        }
        else{
            if(bIsWinP1){
                state = STATE_ROUND.WIN_PLAYER1;
                bIsShoot = false;
            }
            else if(bIsWinP2){
                state = STATE_ROUND.WIN_PLAYER2;
                bIsShoot = false;
            }
            if (ps != null)
                ps.release();
            ps = null;
        }

        // Turns off the blending enabled at the start of the frame.
        GLES20.glDisable(GLES20.GL_BLEND);

    }

    /**
     * GAMING is set by LoadLevels; the win values are set only by DrawLevel.
     */
    enum STATE_ROUND{
        GAMING,WIN_PLAYER1,WIN_PLAYER2
    }
}

/*
 * Draws a short burst of 1000 textured point sprites around a game position. The constructor links
 * the shaders, looks up their locations, fills interleaved per-particle data with random
 * lifetimes, directions and start offsets, copies it into a direct buffer and loads the smoke
 * texture. Each onDrawFrame makes the program current, sets the matrix, calls update to advance
 * time and set uniforms, then binds the attribute pointers and draws points with additive
 * blending. bIsFinischedAnim turns true once 800 ms have passed since the first drawn frame, and
 * release frees the GL objects. All of it issues GL calls, so construction and drawing belong on
 * the GL thread.
 */
package emi.games.spacewar.free;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class ParticleSystem {
    private final int NUM_PARTICLES = 1000;
    /**
     * Floats per particle: lifetime, end (direction) x,y,z, start x,y,z, giving a 28-byte stride.
     */
    private final int PARTICLE_SIZE = 7;
    public float[] mModelMatrix = new float[16];

    // Additional member variables
    private FloatBuffer mParticles;
    private int mProgramObject;
    private int mTextureId;

    // Uniform locations
    private int mMVPMatrixHandle;
    private int mTimeLoc;
    private int mColorLoc;
    private int mCenterPositionLoc;
    private int mSamplerLoc;

    // Attribute locations
    private int mLifetimeLoc;
    private int mStartPositionLoc;
    private int mEndPositionLoc;

    // Particle vertex data
    private final float[] mParticleData = new float[NUM_PARTICLES * PARTICLE_SIZE];

    /**
     * 0 until the first update, which sets it and mAnimTime to the same moment.
     */
    private long mLastTime;
    
    /**
     * Time of the first drawn frame; the 800 ms completion check counts from here.
     */
    private long mAnimTime;
    public boolean bIsFinischedAnim = false;

    /**
     * Seconds since the burst last restarted; the shader uses it for both movement and fade.
     */
    private float mTime;

    /**
     * Game-space position, scaled into the shader's center uniform in update.
     */
    private Vector2 pos;

    /**
     * Each particle moves as start + u_time*end + center; once u_time passes its lifetime it is
     * sent far outside clip space. v_lifetime falls from 1 to 0 and the point size is 40*v^2
     * pixels, so lifetime 0.5 at u_time 0.25 gives v=0.5 and a 10 px point.
     */
    String vShaderStr =
            "uniform mat4 uMVPMatrix;                             \n" +
                    "uniform float u_time;                                \n" +
                    "uniform vec3 u_centerPosition;                       \n" +
                    "attribute float a_lifetime;                          \n" +
                    "attribute vec3 a_startPosition;                      \n" +
                    "attribute vec3 a_endPosition;                        \n" +
                    "varying float v_lifetime;                            \n" +
                    "void main()                                          \n" +
                    "{                                                    \n" +
                    "  if ( u_time <= a_lifetime )                        \n" +
                    "  {                                                  \n" +
                    "    gl_Position.xyz = (a_startPosition +              \n" +
                    "                      (u_time * a_endPosition));      \n" +
                    "    gl_Position.xyz += u_centerPosition;             \n" +
                    "    gl_Position.w = 1.0;                             \n" +
                    "  }                                                  \n" +
                    "  else                                               \n" +
                    "     gl_Position = vec4( -1000, -1000, 0, 0 );       \n" +
                    "  v_lifetime = 1.0 - ( u_time / a_lifetime );        \n" +
                    "  v_lifetime = clamp ( v_lifetime, 0.0, 1.0 );       \n" +
                    "  gl_PointSize = ( v_lifetime * v_lifetime ) * 40.0; \n" +
                    "}";

    /**
     * Samples the texture across the point sprite with gl_PointCoord, tints it by u_color and
     * scales alpha by the remaining life.
     */
    String fShaderStr =
            "precision mediump float;                             \n" +
                    "uniform vec4 u_color;                                \n" +
                    "varying float v_lifetime;                            \n" +
                    "uniform sampler2D s_texture;                         \n" +
                    "void main()                                          \n" +
                    "{                                                    \n" +
                    "  vec4 texColor;                                     \n" +
                    "  texColor = texture2D( s_texture, gl_PointCoord );  \n" +
                    "  gl_FragColor = vec4( u_color ) * texColor;         \n" +
                    "  gl_FragColor.a *= v_lifetime;                      \n" +
                    "}                                                    \n";

    public ParticleSystem ( GameActivity context, Vector2 _pos ) {
        // Must come first, because every location lookup below needs the linked program.
        linkShaderCode();
        
        pos = _pos;

        // Get the attribute and uniform locations
        mLifetimeLoc = GLES20.glGetAttribLocation(mProgramObject, "a_lifetime");
        mStartPositionLoc = GLES20.glGetAttribLocation(mProgramObject, "a_startPosition");
        mEndPositionLoc =GLES20.glGetAttribLocation(mProgramObject, "a_endPosition");
        mTimeLoc = GLES20.glGetUniformLocation(mProgramObject, "u_time");
        mCenterPositionLoc = GLES20.glGetUniformLocation(mProgramObject, "u_centerPosition");
        mColorLoc = GLES20.glGetUniformLocation(mProgramObject, "u_color");
        mSamplerLoc = GLES20.glGetUniformLocation(mProgramObject, "s_texture");

        // Get our uniform locations
       mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "uMVPMatrix");

        // Fetch attribute location
        mLifetimeLoc = GLES20.glGetAttribLocation(mProgramObject, "a_lifetime");

        
        Random mRand = new Random();
        for (int i = 0; i < NUM_PARTICLES; ++i) {
            final int index = i * PARTICLE_SIZE;

            // Lifetime is from 0.0 to 1.0
            final float particle_lifetime = 1.0f;

            // Lifetime
            float alpha = mRand.nextFloat();
            // Lifetimes lie in [0,1) seconds, so every particle expires before the burst restarts
            // at u_time 1.0.
            mParticleData[index] = particle_lifetime * alpha;

            // End Position
            alpha = mRand.nextFloat() * 2.0f - 1.0f;
            // Each end component lies in [-1,1); the shader multiplies it by u_time, so it acts as
            // a velocity.
            mParticleData[index + 1] = alpha;
            alpha = mRand.nextFloat() * 2.0f - 1.0f;
            mParticleData[index + 2] = alpha;
            alpha = mRand.nextFloat() * 2.0f - 1.0f;
            mParticleData[index + 3] = alpha;
            
            // Start Position
            alpha = mRand.nextFloat() * 0.25f - 0.125f;
            // Start offsets lie within plus or minus 0.125 on each axis around the center.
            mParticleData[index + 4] = alpha;
            alpha = mRand.nextFloat() * 0.25f - 0.125f;
            mParticleData[index + 5] = alpha;
            alpha = mRand.nextFloat() * 0.25f - 0.125f;
            mParticleData[index + 6] = alpha;


        }

        // 7000 floats (28000 bytes) in native order; the position is reset to 0 so GL reads from
        // the first record.
        mParticles = ByteBuffer.allocateDirect(mParticleData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mParticles.put(mParticleData).position(0);

        // Time is initially 1.0 to allow particle system to start
        mTime = 1.0f;

        // Load the texture
        mTextureId = MyTexture.loadGLTextureFromResource( R.drawable.smoke, context, true);

        // Kept as identity; nothing in this class changes or uses it.
        Matrix.setIdentityM(mModelMatrix, 0);
    }
    
    private void linkShaderCode () {
        // prepare shaders and OpenGL program
        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vShaderStr);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fShaderStr);

        mProgramObject = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(mProgramObject, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgramObject, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgramObject);                  // creates OpenGL program executables
        // The attached shaders are freed with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /**
     * Frees the program and the texture once the burst is over; it is not drawn again.
     */
    public void release() {
        GLES20.glDeleteProgram(mProgramObject);
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
    }

    private void update() {
        // Seeding both times on the first call gives an elapsed time of 0 for the first frame.
        if (mLastTime == 0) {
            mLastTime = System.currentTimeMillis();
            mAnimTime = System.currentTimeMillis();
        }


        // Compute an elapsed time and convert to seconds
        long curTime = System.currentTimeMillis();
        long elapsedTime = curTime - mLastTime;
        // Milliseconds to seconds; 33 ms becomes 0.033.
        float fElapsedTime = (float) elapsedTime / 1000.0f;
        mLastTime = curTime;

        // Update particle system time
        mTime += fElapsedTime;

        // When a second has accumulated, time restarts at 0 and the burst repeats from a new
        // center.
        if (mTime >= 1.0f) {
            // Get a new center position
            Random mRand = new Random();
            float[] centerPos = new float[3];
            float[] color = {1.0f, 0.0f, 0.0f, 0.5f};

            // Reset time
            mTime = 0.0f;
            // Game coordinates are scaled to shader space, with x negated; a position of (11000,
            // 6000) gives (-0.2, 0.2), and z is random in [-0.5, 0.5).
            centerPos[0] = -(pos.x) / 55000f;
            centerPos[1] = (pos.y) / 30000f;
            centerPos[2] = mRand.nextFloat() * 1.0f - 0.5f;

            // glUniform writes to the program in use, so this relies on onDrawFrame calling
            // glUseProgram first; the values persist in the program until the next restart.
            GLES20.glUniform3f(mCenterPositionLoc, centerPos[0], centerPos[1], centerPos[2]);
            GLES20.glUniform4f(mColorLoc, color[0], color[1], color[2], color[3]);
        }

        // Only raises the flag; drawing continues for as long as the caller keeps calling
        // onDrawFrame.
        if (curTime - mAnimTime > 800L)
            bIsFinischedAnim = true;

        // Load uniform time variable
        GLES20.glUniform1f(mTimeLoc, mTime);
    }

    public void onDrawFrame(float[] mvMatrix) {
        // Use the program object
        GLES20.glUseProgram(mProgramObject);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvMatrix, 0);

        // Update time
        update();

        // Load vertex attributes
        GLES20.glEnableVertexAttribArray(mLifetimeLoc);
        GLES20.glEnableVertexAttribArray(mEndPositionLoc);
        GLES20.glEnableVertexAttribArray(mStartPositionLoc);
        // The buffer position sets each attribute's first float: lifetime at 0, end at 1 to 3,
        // start at 4 to 6, each stepping 28 bytes per particle.
        mParticles.position(0);
        GLES20.glVertexAttribPointer(mLifetimeLoc, 1, GLES20.GL_FLOAT, false, PARTICLE_SIZE * 4, mParticles);
        mParticles.position(1);
        GLES20.glVertexAttribPointer(mEndPositionLoc, 3, GLES20.GL_FLOAT, false, PARTICLE_SIZE * 4, mParticles);
        mParticles.position(4);
        GLES20.glVertexAttribPointer(mStartPositionLoc, 3, GLES20.GL_FLOAT, false, PARTICLE_SIZE * 4, mParticles);

        // Blend particles
        GLES20.glEnable(GLES20.GL_BLEND);
        // SRC_ALPHA with ONE adds colors, so overlapping particles brighten; blending stays
        // enabled for whatever is drawn next.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        // Bind the texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);

        // Sampler unit 0 matches the GL_TEXTURE0 unit activated above.
        GLES20.glUniform1i(mSamplerLoc, 0);

        // Draw the particles
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, NUM_PARTICLES);

        // Disabling the arrays keeps later draws with other programs from reading these
        // client-side pointers.
        GLES20.glDisableVertexAttribArray ( mStartPositionLoc );
        GLES20.glDisableVertexAttribArray ( mEndPositionLoc );
        GLES20.glDisableVertexAttribArray ( mLifetimeLoc );
    }
}

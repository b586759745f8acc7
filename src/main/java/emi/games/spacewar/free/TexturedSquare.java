/*
 * Draws an axis-aligned w x h rectangle centred on the origin as a two-triangle strip, using its
 * own small shader program and sampling one texture through texture unit 0. The geometry and
 * program are built once in the constructor. The texture comes from a drawable, or from draw(mvp,
 * text), which redraws the text into a fresh bitmap texture only when the string changes and then
 * falls through to the plain draw.
 */
package emi.games.spacewar.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A w x h quad centred on the origin, drawn with one texture: a drawable, or a text that is turned
 * into a texture when it changes. Must be built and drawn on the GL thread.
 */
public class TexturedSquare {
    /**
     * Kept as given; the vertices are fixed in the constructor, so changing these later does not
     * resize what is drawn.
     */
    public int iW, iH;
    /**
     * Starts as identity; draw does not apply it and uses only the matrix passed in.
     */
    public float[] mModelMatrix = new float[16];

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private int mProgram;
    private int mTextureId;
    /**
     * Last text turned into a texture; it is null at first, so the first text draw always builds
     * one.
     */
    String sText;

    private final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;                  \n" +
                    "attribute vec4 vPosition;                 \n" +
                    "attribute vec2 aTexCoord;                 \n" +
                    "varying vec2 vTexCoord;                   \n" +
                    "void main() {                             \n" +
                    "  gl_Position = uMVPMatrix * vPosition;   \n" +
                    "  vTexCoord = aTexCoord;                  \n" +
                    "}";

    private final String fragmentShaderCode =
            "precision mediump float;                      \n" +
                    "uniform sampler2D s_texture;                  \n" +
                    "varying vec2 vTexCoord;                       \n" +
                    "void main() {                                 \n" +
                    "  gl_FragColor = texture2D(s_texture, vTexCoord); \n" +
                    "}";

    public TexturedSquare(GameActivity context, int w, int h, int drawable) {
        this(context, w, h);
        mTextureId = MyTexture.loadGLTextureFromResource(drawable, context, true);
    }

    public TexturedSquare(GameActivity context, int w, int h) {
        iW = w;
        iH = h;
        // The camera looks down +z, which mirrors x on screen, so u runs from +x to -x to keep
        // images and text the right way round.
        float[] vertices = {-w / 2.0f, h / 2.0f, 0, -w / 2.0f, -h / 2.0f, 0, w / 2.0f, h / 2.0f, 0, w / 2.0f, -h / 2.0f, 0};
        // The vertex order is top-left, bottom-left, top-right, bottom-right, which the triangle
        // strip joins into two triangles; v = 0 sits at the top so bitmaps appear upright.
        float[] texCoords = {1, 0, 1, 1, 0, 0, 0, 1};
        // Each float takes 4 bytes in a direct, native-order buffer, as GL client arrays require;
        // position(0) rewinds after put so GL reads from the first value.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoords).position(0);

        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);

        Matrix.setIdentityM(mModelMatrix, 0);
    }

    public void draw(float[] mvpMatrix, String text) {
        // text must be non-null because equals is called on it; an unchanged string reuses the
        // current texture.
        if (!text.equals(sText)) {
            sText = text;
            // Name 0 means no texture yet, so nothing is deleted the first time.
            if (mTextureId != 0)
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(40);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centred horizontally at x = 128 with the 40 px text's baseline at 142,
            // which puts the glyphs near the middle of the 256 x 256 bitmap.
            new Canvas(bitmap).drawText(text, 128, 142, paint);
            mTextureId = MyTexture.loadGLTextureFromBitmap(bitmap);
            // The bitmap is recycled right after the load call, so the texture has to be made from
            // it within that call.
            bitmap.recycle();
        }
        draw(mvpMatrix);
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);

        int positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        // The stride is 3 * 4 = 12 bytes for xyz floats; the texture coordinates below use 2 * 4 =
        // 8.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

        int texCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        // The sampler is bound to unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "s_texture"), 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The attribute arrays are turned off again so they do not stay enabled for later draws
        // with other programs.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }
}

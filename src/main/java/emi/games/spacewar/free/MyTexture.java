/*
 * Uploads images as GL textures by two paths. loadJpgFromRes decodes a resource bitmap, repacks
 * its pixels into RGBA bytes and uploads them into a texture name the caller supplies, with linear
 * filtering, keeping that name. The static loadGLTextureFromResource draws a drawable into a
 * power-of-two ARGB_4444 bitmap and uploads it through GLUtils into a newly generated name, with
 * nearest filtering. getNextHighestPO2 computes the power-of-two sizes.
 */
package emi.games.spacewar.free;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class MyTexture {
    private Bitmap mBitmap;
    /**
     * Stays -1 until loadJpgFromRes has run.
     */
    private int mTextureId = -1;


    MyTexture() {

    }

    public int GetTextureID() {
        return mTextureId;
    }

    public void loadJpgFromRes(final int resourceId, final Context context, int textureObjectId) {
        // Read in the resource
        mBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

        // The decoded bitmap stays referenced in mBitmap after the upload.
        mTextureId = loadJPGTexture(mBitmap, false, textureObjectId);
    }

    public int loadJPGTexture(final Bitmap bitmap, boolean resample, int id) {
        // Four bytes per pixel; big-endian order makes each int written below land in memory as R,
        // G, B, A bytes, matching GL_RGBA with GL_UNSIGNED_BYTE.
        ByteBuffer buf = ByteBuffer.allocateDirect(4 * bitmap.getHeight() * bitmap.getWidth());
        buf.order(ByteOrder.BIG_ENDIAN);
        IntBuffer intBuf = buf.asIntBuffer();
        for (int y = bitmap.getHeight() - 1; y > -1; y--)
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Since y runs from height-1 down to 0, the row read is 0 first and height-1 last;
                // with height 4, y=3 reads row 0 and y=0 reads row 3, so rows keep their
                // top-to-bottom order.
                int pix = bitmap.getPixel(x, bitmap.getHeight() - y - 1);
                int pix1 = (pix >> 16) & 0xFF;
                int pix2 = (pix >> 8) & 0xFF;
                int pix3 = pix & 0xFF;
                // Source alpha is dropped and replaced by 0xff; pixel 0x80112233 becomes int
                // 0x112233FF, stored as bytes 11 22 33 FF.
                intBuf.put((pix3 << 8) | (pix2 << 16) | (pix1 << 24) | 0xff);
            }
        intBuf.position(0);
        buf.position(0);

        // bind the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        // Set filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        return id;
    }


    /**
     * Helper function to load a texture from a resource.
     */
    public static int loadGLTextureFromResource(final int id, final Context context, final boolean strechToPowerOf2) {
        Resources res = context.getResources();
        final Drawable drawable = res.getDrawable(id);
        final float scale = res.getDisplayMetrics().density;

        // Intrinsic size divided by screen density; 96 px intrinsic at density 2.0 gives 48.
        final int width = (int) (drawable.getIntrinsicWidth() / scale);
        final int height = (int) (drawable.getIntrinsicHeight() / scale);

        final int newwidth = getNextHighestPO2(width);
        final int newheight = getNextHighestPO2(height);

        // Stretching fills the whole power-of-two bitmap; otherwise the drawable sits at the
        // top-left at its own size and the rest stays transparent from eraseColor.
        if (strechToPowerOf2)
            drawable.setBounds(0, 0, newwidth, newheight);
        else
            drawable.setBounds(0, 0, width, height);

        final Bitmap bitmap = Bitmap.createBitmap(newwidth, newheight, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap);
        bitmap.eraseColor(0x00000000);

        drawable.draw(canvas);

        final int textureId = loadGLTextureFromBitmap(bitmap);
        // texImage2D has already copied the pixels to GL, so the bitmap can be recycled here.
        bitmap.recycle();

        return textureId;
    }

    /**
     * Helper function to load a texture from a bitmap.
     */
    public static int loadGLTextureFromBitmap(final Bitmap bitmap) {
        final int[] textureNames = new int[1];
        // Each call creates a new texture name that the caller owns and must delete, as
        // ParticleSystem.release does.
        GLES20.glGenTextures(1, textureNames, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[0]);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        return textureNames[0];
    }

    /**
     * Copies the highest set bit of n-1 into every lower bit, then adds 1; n=48 gives 47 (101111),
     * then 63, then 64, and n=64 stays 64, n=1 gives 1, and n=0 makes m all ones and returns 0.
     */
    public static int getNextHighestPO2(final int n) {
        long m = n - 1;
        m |= m >> 1;
        m |= m >> 2;
        m |= m >> 4;
        m |= m >> 8;
        m |= m >> 16;
        m |= m >> 32;
        m += 1;
        return (int) m;
    }
}

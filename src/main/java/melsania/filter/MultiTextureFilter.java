/*
 * Supplies a fragment shader with extra bitmaps as textures, in addition to the filter's main
 * input. The constructor keeps the bitmaps and fills a buffer of second texture coordinates.
 * onInit locates uniform inputImageTexture(i+2) for bitmap i, marks every slot NO_TEXTURE and
 * queues the upload through runOnDraw. Before each draw, bitmap i is bound to texture unit 3+i and
 * the coordinates from vertexBuffer feed inputTextureCoordinate2. onDestroy deletes the textures
 * and resets the slots.
 */
package melsania.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class MultiTextureFilter extends GPUImageFilter {
    /**
     * A shader that declares no strength uniform gets location -1, and GL ignores values set at
     * that location.
     */
    private int strengthLocation;

    public int textureCoordinate2Location;
    /**
     * This is indexed by bitmap: entry i holds the location of sampler inputImageTexture(i+2), so
     * bitmap 0 is inputImageTexture2.
     */
    public int[] textureHandles;
    /**
     * This stays null until onInit runs, which is why onDestroy checks it.
     */
    public int[] textureIds;
    private Bitmap[] bitmaps;
    private int textureCount;

    private float strength = 0.85f;

    private ByteBuffer vertexBuffer;

    public MultiTextureFilter(String fragmentShader, Bitmap... bitmap) {
        super(

                "attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n"
                        + "attribute vec4 inputTextureCoordinate2;\n"
                        + " \n"
                        + "varying vec2 textureCoordinate;\n"
                        + "varying vec2 textureCoordinate2;\n"
                        + " \n"
                        + "void main()\n" + "{\n"
                        + "    gl_Position = position;\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                        + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
                        + "}", fragmentShader);

        // Fills vertexBuffer here so onDrawArraysPre() never finds it null.
        setRotation(Rotation.NORMAL, false, false);
        // The bitmaps are copied into this filter's own array, but the Bitmap objects themselves
        // are shared. With no bitmaps, textureCount is 0 and every per-texture loop does nothing.
        textureCount = bitmap.length;
        bitmaps = new Bitmap[textureCount];
        for (int i = 0; i < textureCount; i++) {
            bitmaps[i] = bitmap[i];
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(),"strength");
        textureCoordinate2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        textureHandles = new int[textureCount];
        for (int i = 0; i < textureCount; i++) {
            textureHandles[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture"+ (i + 2));
        }
        textureIds = new int[textureCount];
        for (int i = 0; i < textureCount; i++) {
            // NO_TEXTURE marks a slot that is not yet uploaded; loadBitmapTextures uploads only those
            // slots.
            textureIds[i] = OpenGlUtils.NO_TEXTURE;
        }
        // Uploads are queued, not done here: runOnDraw defers them to the next draw, where the GL
        // context is current.
        GLES20.glEnableVertexAttribArray(textureCoordinate2Location);
        loadBitmapTextures();
    }

    /**
     * The stored value is kept so that onInitialized can push it again after the program is built.
     */
    public void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthLocation, this.strength);
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold 8 floats, which is an x,y pair for each of the four corners.
        // glVertexAttribPointer needs a direct buffer in native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        // The float view has its own position, so the byte buffer kept below still starts at
        // position 0.
        floatBuffer.put(textureCords).flip();
        vertexBuffer = byteBuffer;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the default strength of 0.85, or any value set earlier, once the program and
        // location exist.
        setStrength(strength);
    }

    @Override
    public void onDestroy() {
        // Resetting the slots to NO_TEXTURE lets a later loadBitmapTextures upload them again.
        if(textureIds != null) {
            GLES20.glDeleteTextures(textureCount, textureIds, 0);
            for (int i = 0; i < textureCount; i++) {
                textureIds[i] = OpenGlUtils.NO_TEXTURE;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(textureCoordinate2Location);
        for (int i = 0; i < textureCount; i++) {
            // The texture unit (GL_TEXTURE3 + i) and the sampler value (i + 3) must match, or the
            // sampler reads the wrong unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glUniform1i(textureHandles[i], i + 3);
        }
        // This rewinds the buffer before each draw, because GL reads the attribute data starting
        // at the buffer's current position.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinate2Location, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    }

    public void loadBitmapTextures() {
        if(bitmaps != null) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < textureCount; i++) {
                        Bitmap bitmap = bitmaps[i];
                        // Only empty slots are uploaded, so calling this again skips textures that
                        // are already loaded.
                        if (textureIds[i] == OpenGlUtils.NO_TEXTURE) {
                            // A null or recycled bitmap ends the whole pass, leaving this slot and
                            // all later ones at NO_TEXTURE.
                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }
                            // Activating unit 3+i first makes loadTexture's bind land on the same
                            // unit that onDrawArraysPre uses.
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                            textureIds[i] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                        }
                    }
                }
            });
        }
    }
}

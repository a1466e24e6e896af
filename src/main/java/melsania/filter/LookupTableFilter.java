/*
 * A two-input GPUImage filter: the first texture is the image and the second is the colour table.
 * The intensity is fixed at construction and uploaded as a uniform after the program links.
 */
package melsania.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Maps each colour through the lookup table set with setBitmap: a 512x512 image of 8x8 tiles of
 * 64x64 cells, where blue picks the tile (the two nearest tiles are blended) and red and green the
 * cell. intensity mixes the mapped colour over the input: 0 keeps the input, 1 is the table's.
 */
public class LookupTableFilter extends GPUImageTwoInputFilter {
    /**
     * Example: blue 0.5 gives 31.5, so tile 31 (row 3, column 7) and tile 32 (row 4, column 0) are
     * each looked up and blended half and half; tiles are 0.125 = 64/512 wide, and red 1.0 lands
     * at (0.5 + 63) / 512 inside a tile, the centre of its last texel column.
     */
    private static final String LOOKUP_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + " varying highp vec2 textureCoordinate2;\n"
            + "\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform sampler2D inputImageTexture2;\n"
            + " uniform lowp float intensity;\n"
            + "\n"
            + " void main()\n"
            + " {\n"
            + "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float blue = textureColor.b * 63.0;\n"
            + "    highp vec2 tile1;\n"
            + "    tile1.y = floor(floor(blue) / 8.0);\n"
            + "    tile1.x = floor(blue) - tile1.y * 8.0;\n"
            + "    highp vec2 tile2;\n"
            + "    tile2.y = floor(ceil(blue) / 8.0);\n"
            + "    tile2.x = ceil(blue) - tile2.y * 8.0;\n"
            // The centre of the cell: half a texel in, then 63 texels across the tile.
            + "    highp vec2 cell = vec2(0.5 / 512.0) + (63.0 / 512.0) * textureColor.rg;\n"
            + "    lowp vec4 mapped1 = texture2D(inputImageTexture2, tile1 * 0.125 + cell);\n"
            + "    lowp vec4 mapped2 = texture2D(inputImageTexture2, tile2 * 0.125 + cell);\n"
            + "    lowp vec4 mapped = mix(mapped1, mapped2, fract(blue));\n"
            + "    gl_FragColor = mix(textureColor, vec4(mapped.rgb, textureColor.a), intensity);\n"
            + " }";

    /**
     * Found in onInit, after the program is linked.
     */
    private int intensityLocation;
    private float intensity;

    public LookupTableFilter(float intensity) {
        super(LOOKUP_FRAGMENT_SHADER);
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // GLSL mix does not clamp its weight, so an intensity outside 0 to 1 pushes past the input
        // or past the table colour.
        setFloat(intensityLocation, intensity);
    }
}

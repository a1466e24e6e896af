/*
 * A single-pass GPUImage filter using the stock vertex shader and a fragment shader that writes
 * one grey value per pixel and passes alpha through.
 */
package melsania.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Makes the brightness map that the beauty filter blurs and soft-lights over the original: each
 * pixel becomes its inverted luminance (BT.601 weights), so dark areas are light in the map and
 * are lifted by the blend while bright areas are held back.
 */
public class BinmapFixFilter extends GPUImageFilter {
    /**
     * White gives 0 and black gives 1; pure red, with luminance 0.299, becomes 0.701 in every
     * channel.
     */
    private static final String BINMAP_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "\n"
            + " uniform sampler2D inputImageTexture;\n"
            + "\n"
            + " void main()\n"
            + " {\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luminance = dot(textureColor.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(vec3(1.0 - luminance), textureColor.a);\n"
            + " }";

    public BinmapFixFilter() {
        super(NO_FILTER_VERTEX_SHADER, BINMAP_FRAGMENT_SHADER);
    }
}

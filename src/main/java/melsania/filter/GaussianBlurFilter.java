/*
 * Blurs the image along one axis with a Gaussian kernel written into generated shader source, then
 * mixes the blur over the original pixel by mixturePercent. Range, sigma and direction are fixed
 * in the constructor when the shader is built, so changing them needs a new instance. onInit looks
 * up the three uniforms. onInitialized uploads texel sizes taken from the given width and height,
 * along with the mix amount.
 */
package melsania.filter;

import android.opengl.GLES20;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GaussianBlurFilter extends GPUImageFilter {

    private int width;
    private int height;

    private int texelWidthLocation;
    private int texelHeightLocation;
    private int mixtureLocation;

    private float texelWidthOffset;
    private float texelHeightOffset;
    private float mixturePercent;

    /**
     * The width and height are used only to compute texel offsets, not read from the actual input.
     * mix_in is the weight of the blurred color against the original.
     */
    @SuppressWarnings("SameParameterValue")
    public GaussianBlurFilter(int range, float sigma, int inputwidth,
                              int inputheight, int direction, float mix_in) {
        super("attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + " \n"
                + "varying vec2 textureCoordinate;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}", buildBlurShader(range,sigma, direction));
        this.width = inputwidth;
        this.height = inputheight;
        this.mixturePercent = mix_in;
    }

    // Builds a one-direction blur shader with normalized Gaussian weights
    // (direction 0: horizontal, 1: vertical).
    private static String buildBlurShader(int range,float sigma, int direction) {
        // There is one weight per tap from -range to +range, so range 20 gives 41 taps.
        int count = range * 2 + 1;
        double[] weights = new double[count];
        // This is the Gaussian's leading factor 1/(sigma*sqrt(2*pi)). The normalization below
        // cancels it, so only the relative weights matter.
        double rightsearch = 1.0 / sigma / Math.sqrt(Math.PI * 2);
        double allsum = 0;
        for (int i = -range; i <= range; i++) {
            weights[i + range] = rightsearch
                    * Math.exp(-i * i / 2.0 / sigma / sigma);
            allsum = allsum + weights[i + range];
        }

        // Dividing by the sum makes the weights add to 1, which keeps a flat area at the same
        // brightness. For range 1 and sigma 1, the raw weights 0.607, 1, 0.607 (sum 2.213) become
        // 0.274, 0.452, 0.274.
        for (int i = -range; i <= range; i++) {
            weights[i + range] = weights[i + range] / allsum;
        }

        String outputshader = " varying mediump vec2 textureCoordinate;\n"
                + " \n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform mediump float texelWidthOffset;\n"
                + " uniform mediump float texelHeightOffset;\n"
                + "\n"
                + " uniform lowp float mixturePercent;\n"
                + "     \n"
                + "     void main()\n"
                + "     {\n"
                + "     mediump vec4 sumX = vec4(0.0);\n"
                + "     lowp vec4 nowdata=texture2D(inputImageTexture, textureCoordinate);\n"
                + "     mediump vec4 dataX;\n";

        for (int i = -range; i <= range; i++) {

            // A direction other than 0 or 1 emits no taps, so sumX stays zero in the shader.
            if (direction == 0) {
                // Locale.ROOT forces a '.' decimal separator, which GLSL float literals require.
                // Offsets are written with two decimals and weights with six, so tap i samples i
                // texels away.
                outputshader = outputshader
                        + String.format(Locale.ROOT, "    dataX = texture2D(inputImageTexture, "
                        + "textureCoordinate" + "-vec2(%.2f*texelWidthOffset,0.0)"
                        + ");\n    sumX += dataX*%f;\n", 1.0f * i,
                        weights[i + range]);
            } else if (direction == 1) {
                outputshader = outputshader
                        + String.format(Locale.ROOT, "    dataX = texture2D(inputImageTexture, "
                        + "textureCoordinate" + "-vec2(0.0,%.2f*texelHeightOffset)"
                        + ");\n    sumX += dataX*%f;\n", 1.0f * i,
                        weights[i + range]);
            }
        }
        // The blurred rgb is clamped to 0..1 and mixed over the original by mixturePercent, while
        // the original alpha is kept.
        outputshader = outputshader
                + "    sumX = clamp(sumX,0.0,1.0);\n"
                + "\t lowp vec4 blurColor = vec4(sumX.rgb,1.0);\n"
                + "    gl_FragColor=vec4(mix(nowdata.rgb, blurColor.rgb, blurColor.a * mixturePercent), nowdata.a)"
                + ";" + "}\n";
        return outputshader;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.texelWidthLocation = GLES20.glGetUniformLocation(getProgram(),
                "texelWidthOffset");
        this.texelHeightLocation = GLES20.glGetUniformLocation(getProgram(),
                "texelHeightOffset");
        this.mixtureLocation = GLES20.glGetUniformLocation(getProgram(),
                "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateTexelOffsets();
    }

    /**
     * The texel size is 1/width and 1/height, so width 360 gives about 0.00278 per tap step. This
     * relies on onInit having set the three locations first.
     */
    public void updateTexelOffsets() {
        this.texelWidthOffset = 1f / width;
        this.texelHeightOffset = 1f / height;
        setFloat(this.texelWidthLocation, this.texelWidthOffset);
        setFloat(this.texelHeightLocation, this.texelHeightOffset);
        setFloat(this.mixtureLocation, this.mixturePercent);
    }
}

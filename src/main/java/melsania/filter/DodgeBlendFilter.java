/*
 * A GPUImage filter whose fragment shader dodges the image against itself. The mix strength is
 * fixed at construction and uploaded as a uniform once the program exists.
 */
package melsania.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Colour-dodges the image with itself, base / (1 - base), which brightens and opens the light
 * tones; mix is the share of the dodged colour in the output, so 0 keeps the input.
 */
public class DodgeBlendFilter extends GPUImageFilter {
    /**
     * Example: a channel of 0.25 dodges to 0.25 / 0.75, about 0.33, and any channel at 0.5 or
     * above clips to 1.0; with mix 0.5 the 0.25 channel ends near 0.29.
     */
    private static final String DODGE_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform lowp float mixturePercent;\n"
            + "\n"
            + " void main()\n"
            + " {\n"
            + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            // The divisor is kept above zero, so white stays white instead of dividing by zero.
            + "    mediump vec3 dodge = min(base.rgb / max(vec3(1.0) - base.rgb, vec3(0.001)), vec3(1.0));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, dodge, mixturePercent), base.a);\n"
            + " }";

    /**
     * Found in onInit, after the base class has linked the program.
     */
    private int mixtureLocation;
    private float mix;

    public DodgeBlendFilter(float mix) {
        super(NO_FILTER_VERTEX_SHADER, DODGE_FRAGMENT_SHADER);
        this.mix = mix;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.mixtureLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Set after onInit has found the location, so the value reaches the linked program; with
        // no setter, mix stays as constructed.
        setFloat(mixtureLocation, mix);
    }
}

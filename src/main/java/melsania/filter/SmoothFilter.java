/*
 * Builds the fragment shader text at construction with the radius baked in as a constant, so
 * radius cannot change afterwards. width, height, factor and smooth are uploaded as uniforms once
 * the program is linked. Each pixel averages itself with 4 × radius neighbours on its row and
 * column, not a full square window, which keeps the cost linear in radius.
 */
package melsania.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin smoothing: an edge-preserving (bilateral) blur whose taps run radius steps out along both
 * axes. A tap's weight falls with its distance and with how far its colour is from the centre's,
 * so edges and features stay sharp while even areas are smoothed. factor stretches the step in
 * texels (width and height give the texel size), and smooth mixes the result over the input:
 * 0 keeps the input.
 */
public class SmoothFilter extends GPUImageFilter {

    /**
     * The image size in pixels; the texel steps are factor divided by these, so both must be
     * positive for a meaningful step.
     */
    private int width;
    private int height;
    private float smooth;
    private float factor;

    private int texelWidthLocation;
    private int texelHeightLocation;
    private int smoothLocation;

    /**
     * radius only shapes the shader source and is not stored; the other arguments are kept for
     * onInitialized.
     */
    public SmoothFilter(int width, int height, float smooth, int radius, float factor) {
        super(NO_FILTER_VERTEX_SHADER, buildSmoothShader(radius));
        this.width = width;
        this.height = height;
        this.smooth = smooth;
        this.factor = factor;
    }

    // radius 13 gives 4 * 13 + 1 = 53 texture reads per pixel.
    private static String buildSmoothShader(int radius) {
        // The loop bound is a compile-time constant, as GLSL ES loops need, so each radius
        // compiles its own program. sum and weightSum are shader globals that accumulate updates;
        // main resets them for each pixel, counting the centre at weight 1. With radius 13, i = 1
        // gets a spatial weight of about 0.988 and i = 13 gets exp(-2), about 0.135. A colour
        // difference of 0.1 in each channel gives 0.03 / 0.02, so its colour weight is exp(-1.5),
        // about 0.22.
        return "precision highp float;\n"
                + " varying vec2 textureCoordinate;\n"
                + "\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform float texelWidthOffset;\n"
                + " uniform float texelHeightOffset;\n"
                + " uniform float smoothDegree;\n"
                + "\n"
                + " const int radius = " + radius + ";\n"
                + "\n"
                + " vec3 sum;\n"
                + " float weightSum;\n"
                + "\n"
                // The colour weight halves at a colour distance of about 0.12.
                + " void accumulate(vec2 coordinate, vec3 centre, float spatial)\n"
                + " {\n"
                + "    vec3 color = texture2D(inputImageTexture, coordinate).rgb;\n"
                + "    vec3 diff = color - centre;\n"
                + "    float weight = spatial * exp(-dot(diff, diff) / 0.02);\n"
                + "    sum += color * weight;\n"
                + "    weightSum += weight;\n"
                + " }\n"
                + "\n"
                + " void main()\n"
                + " {\n"
                + "    vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    sum = centre.rgb;\n"
                + "    weightSum = 1.0;\n"
                + "    for (int i = 1; i <= radius; i++) {\n"
                // A Gaussian fall-off whose sigma is half the radius.
                + "        float spatial = exp(-2.0 * float(i * i) / float(radius * radius));\n"
                + "        vec2 dx = vec2(float(i) * texelWidthOffset, 0.0);\n"
                + "        vec2 dy = vec2(0.0, float(i) * texelHeightOffset);\n"
                + "        accumulate(textureCoordinate + dx, centre.rgb, spatial);\n"
                + "        accumulate(textureCoordinate - dx, centre.rgb, spatial);\n"
                + "        accumulate(textureCoordinate + dy, centre.rgb, spatial);\n"
                + "        accumulate(textureCoordinate - dy, centre.rgb, spatial);\n"
                + "    }\n"
                + "    gl_FragColor = vec4(mix(centre.rgb, sum / weightSum, smoothDegree), centre.a);\n"
                + " }";
    }

    @Override
    public void onInit() {
        super.onInit();
        // All three locations are looked up after the base class links the program; onInitialized
        // depends on them.
        this.texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        this.texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        this.smoothLocation = GLES20.glGetUniformLocation(getProgram(), "smoothDegree");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // One step is factor texels: width 720 and factor 1.3 give about 0.0018.
        setFloat(texelWidthLocation, factor / width);
        // Height gets its own step, so a non-square image still moves factor texels vertically:
        // factor 1.3 over 1280 rows is about 0.001.
        setFloat(texelHeightLocation, factor / height);
        // smooth is a plain mix weight with no clamp, so values above 1 overshoot past the
        // filtered colour.
        setFloat(smoothLocation, smooth);
    }
}

/*
 * Blends the input image with a second image using soft-light arithmetic on the GPU, then mixes
 * that result back into the second image by intensity. setBitmap provides the second texture.
 * onInitialized sets intensity as uniform mixturePercent once the program exists.
 */
package melsania.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class SoftLightFilter extends GPUImageTwoInputFilter {
	private boolean recycleBitmap;
	private float intensity;

	public SoftLightFilter(float intensity) {
		// base is read from inputImageTexture2 and gaussian from inputImageTexture. The overlay is
		// 2*g*b where 2*b < base alpha, and ga*ba - 2(ba-b)(ga-g) otherwise. With both alphas at 1
		// and g at 0.5, b 0.25 gives 0.25 and b 0.75 gives 0.75. The output rgb blends from base
		// toward the soft-light result, and its alpha is taken from base, the second texture.
		super(

				"attribute vec4 position;\n"
						+ "attribute vec4 inputTextureCoordinate;\n"
						+ " \n"
						+ "varying vec2 textureCoordinate;\n"
						+ " \n"
						+ "void main()\n"
						+ "{\n"
						+ "    gl_Position = position;\n"
						+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
						+ "}",

				"precision mediump float;\n"
						+ " varying mediump vec2 textureCoordinate;\n"
						+ " varying mediump vec2 textureCoordinate2;\n"
						+ " \n"
						+ " uniform sampler2D inputImageTexture;    //origin image\n"
						+ " uniform sampler2D inputImageTexture2;   //gaussian blur image\n"
						+ " \n"
						+ " uniform float mixturePercent;\n"

						+ " float blendfun(float base_in,float gaussian_in,float base_a,float gaussian_a) {\n"
						+ "     mediump float ra;\n"
						+ "     if (2.0 * base_in < base_a) {\n"
						+ "         ra = 2.0 * gaussian_in * base_in; "
						+ "    } else {\n"
						+ "         ra = gaussian_a * base_a - 2.0 * (base_a - base_in) * (gaussian_a - gaussian_in);\n"
						+ "     }\n" + "   return ra;\n" + " }\n"

						+ " \n"
						+ " void main()\n"
						+ " {\n"
						+ "     mediump vec4 base = texture2D(inputImageTexture2, textureCoordinate);\n"
						+ "     mediump vec4 gaussian = texture2D(inputImageTexture, textureCoordinate);\n"
						+ "     \n"
						+ "     mediump float ra = blendfun(base.r,gaussian.r,base.a,gaussian.a);\n"
						+ "     mediump float ga = blendfun(base.g,gaussian.g,base.a,gaussian.a);\n"
						+ "     mediump float ba = blendfun(base.b,gaussian.b,base.a,gaussian.a);\n"
						+ "     \n"
						+ "     mediump vec4 overlay = vec4(ra, ga, ba, 1.0);\n"
						+ "     overlay = clamp(overlay,0.0, 1.0);\n"
						+ "     \n"
						+ "     float alphaDivisor = base.a + step(base.a, 0.0); // Protect against a divide-by-zero blacking out things in the output\n"
						+ "     mediump vec4 softlight = base * (overlay.a * (base / alphaDivisor) + (2.0 * overlay * (1.0 - (base / alphaDivisor)))) + overlay * (1.0 - base.a) + base * (1.0 - overlay.a);\n"
						+ "     \n"
						+ "     gl_FragColor = vec4(mix(base.rgb, softlight.rgb, softlight.a * mixturePercent), base.a);\n"
						+ " }");
        // Intensity is held here until onInitialized, because the uniform cannot be set before the
        // program is built.
        this.intensity = intensity;
    }


    public void setBitmap(final Bitmap bitmap,boolean recycleBitmap) {
        super.setBitmap(bitmap);
        this.recycleBitmap = recycleBitmap;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The location is queried on each call instead of being cached, and it depends on the
        // program created in onInit.
        setFloat(GLES20.glGetUniformLocation(getProgram(), "mixturePercent"), intensity);
    }

}

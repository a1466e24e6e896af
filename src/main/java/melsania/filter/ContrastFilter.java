/*
 * Remaps each color channel of the input image through a table held in a second texture, which is
 * decoded from a drawable resource. The constructor hands that bitmap to MultiTextureFilter, which
 * binds it as inputImageTexture2. onInit then finds the contrast uniform and sets it from the
 * stored value.
 */
package melsania.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

public class ContrastFilter extends MultiTextureFilter {
	/**
	 * Each channel value is the table's x coordinate, and the row is (contrast + 150) / 300. For
	 * example, contrast 15 reads row 165/300 = 0.55. A contrast of exactly 0 skips the table and
	 * outputs the sampled color unchanged.
	 */
	private static final String CONTRAST_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
			+ " varying highp vec2 textureCoordinate2;\n"
			+ "\n"
			+ " uniform sampler2D inputImageTexture;\n"
			+ " uniform sampler2D inputImageTexture2;\n"
			+ " uniform int contrast;\n"
			+ " \n"
			+ " void main()\n"
			+ " {\n"
			+ "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    if(contrast==0)    { gl_FragColor = textureColor;}\n"
			+ "    else\n"
			+ "    {\n"
			+ "       highp float contrastIndex;\n"
			+ "       contrastIndex = float(contrast);\n"
			+ "       contrastIndex = (contrastIndex+150.0)/300.0;\n"
			+ "       highp vec2 maprIdx = vec2(textureColor.r,contrastIndex);\n"
			+ "       highp vec2 mapgIdx = vec2(textureColor.g,contrastIndex);\n"
			+ "       highp vec2 mapbIdx = vec2(textureColor.b,contrastIndex);\n"
			+ "       mediump vec4 textureColor2r = texture2D(inputImageTexture2, maprIdx);\n"
			+ "       mediump vec4 textureColor2g = texture2D(inputImageTexture2, mapgIdx);\n"
			+ "       mediump vec4 textureColor2b = texture2D(inputImageTexture2, mapbIdx);\n"
			+ "       gl_FragColor = vec4(textureColor2r.r,textureColor2g.g,textureColor2b.b,1.0);\n"
			+ "    }\n" + " }";

	private int contrastLocation;
	private int contrast;

	public ContrastFilter(Context context, int contrast, int contrastID) {
		super(CONTRAST_FRAGMENT_SHADER, BitmapFactory.decodeResource(context
				.getResources(), contrastID));

		this.contrast = contrast;
	}

	@Override
	public void onInit() {
		super.onInit();
		this.contrastLocation = GLES20.glGetUniformLocation(getProgram(),
				"contrast");
		// This needs contrastLocation from the line above, so it must follow the uniform lookup
		// that comes after super.onInit() creates the program.
		setInteger(contrastLocation, contrast);
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
	}
}

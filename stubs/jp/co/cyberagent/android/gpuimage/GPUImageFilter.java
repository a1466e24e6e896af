// Plain stand-in for GPUImage's GPUImageFilter (a GL renderer; GPUImage 1.x is not served).
// A filter keeps its shaders and parameters. There is no GL here, so nothing is compiled or
// drawn: the hooks that subclasses extend have no work of their own and no uniform is written.
package jp.co.cyberagent.android.gpuimage;

import java.util.LinkedList;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    // Work queued for the GL thread; with no renderer it is never run.
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public void onDestroy() {
    }

    protected void onDrawArraysPre() {
    }

    // No program is ever linked.
    public int getProgram() {
        return 0;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * The location and value are ignored here; in GPUImage, setInteger and setFloat queue a
     * glUniform call through runOnDraw.
     */
    protected void setInteger(int location, int intValue) {
    }

    protected void setFloat(int location, float floatValue) {
    }
}

// Plain stand-in for GPUImage's GPUImageToneCurveFilter (a GL renderer): it keeps the curves read
// from a Photoshop curve (.acv) stream: a version, a curve count, then per curve a point count and
// (output, input) pairs, all 16-bit big-endian, 0..255. Nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    // The composite curve first, then red, green and blue when present.
    private final List<PointF[]> curves = new ArrayList<>();

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort();
            int count = in.readShort();
            curves.clear();
            for (int i = 0; i < count; i++) {
                PointF[] points = new PointF[in.readShort()];
                for (int j = 0; j < points.length; j++) {
                    float y = in.readShort() / 255f;
                    points[j] = new PointF(in.readShort() / 255f, y);
                }
                curves.add(points);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a curve file", e);
        }
    }
}

// Plain stand-in for GPUImage's Rotation (a GL renderer's texture rotations): the one the code uses.
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL
}

/*
 * Rotates a view in 3D about its X or Y axis as the animation runs, optionally moving it along the
 * camera's Z axis at the same time. initialize creates the Camera that applyTransformation uses,
 * so it must run before any frame is computed.
 */
package com.xxx.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation {

    /**
     * Axis codes read by applyTransformation. Any other value applies no rotation, only the depth
     * translation.
     */
    public static final int ROTATE_X_AXIS = 1;

    public static final int ROTATE_Y_AXIS = 0;
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    /**
     * When false, the view starts at depth and moves to 0; when true, it starts at 0 and moves to
     * depth.
     */
    private final boolean reverse;
    private final int axis;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees,
            float centerX, float centerY, float depthZ, boolean reverse, int axis) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depthZ;
        this.reverse = reverse;
        this.axis = axis;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolated time. For 90 to 0 degrees, a time of 0.25 gives 90 - 90 * 0.25 =
        // 67.5 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float centerX = this.centerX;
        float centerY = this.centerY;
        Camera camera = this.camera;

        Matrix matrix = t.getMatrix();

        // save and restore stop the translate and rotate from piling up across frames, since the
        // same Camera is reused on every call.
        camera.save();
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        switch (axis) {
            case ROTATE_Y_AXIS:
                camera.rotateY(degrees);
                break;
            case ROTATE_X_AXIS:
                camera.rotateX(degrees);
                break;
            default:
                break;
        }
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting the center to the origin before the camera matrix, and back after it, makes the
        // rotation pivot on (centerX, centerY) instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}

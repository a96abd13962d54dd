package app.animation;

import android.graphics.PointF;

import java.util.Collections;
import java.util.List;

import app.value.Keyframe;
import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.PathKeyframeAnimation;
import app.keyframe.PointKeyframeAnimation;

public class PathValue implements AnimatableValue {
    private final List keyframes;

    /**
     * Chooses by the first keyframe only, so an empty list throws IndexOutOfBoundsException; a
     * static first keyframe gets a point animation.
     */
    public BaseKeyframeAnimation createAnimation() {
        if (((Keyframe) this.keyframes.get(0)).isStatic()) {
            return new PointKeyframeAnimation(this.keyframes);
        }
        return new PathKeyframeAnimation(this.keyframes);
    }

    /**
     * Default is one immutable keyframe at the origin.
     */
    public PathValue() {
        this.keyframes = Collections.singletonList(new Keyframe(new PointF(0.0f, 0.0f)));
    }

    public PathValue(List list) {
        this.keyframes = list;
    }
}

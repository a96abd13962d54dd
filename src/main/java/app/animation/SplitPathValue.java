/*
 * Position given as separate x and y float values. Each one builds its own float animation, and
 * the two animations are combined into a SplitPathKeyframeAnimation, so x and y can follow
 * different keyframes.
 */
package app.animation;

import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.SplitPathKeyframeAnimation;

public class SplitPathValue implements AnimatableValue {
    private final FloatValue xValue;
    private final FloatValue yValue;

    public SplitPathValue(FloatValue floatValue, FloatValue floatValue2) {
        this.xValue = floatValue;
        this.yValue = floatValue2;
    }

    public BaseKeyframeAnimation createAnimation() {
        return new SplitPathKeyframeAnimation(this.xValue.createAnimation(), this.yValue.createAnimation());
    }
}

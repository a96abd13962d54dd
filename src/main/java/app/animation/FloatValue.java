/*
 * Keyframed float value that builds a FloatKeyframeAnimation over its keyframe list.
 */
package app.animation;

import java.util.List;

import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.FloatKeyframeAnimation;

public class FloatValue extends BaseAnimatableValue {
    /**
     * Package-private default: one static keyframe holding 0.
     */
    FloatValue() {
        super(Float.valueOf(0.0f));
    }

    public BaseKeyframeAnimation createAnimation() {
        return new FloatKeyframeAnimation(this.keyframes);
    }

    public FloatValue(List list) {
        super(list);
    }
}

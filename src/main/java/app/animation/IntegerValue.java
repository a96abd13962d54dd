/*
 * Keyframed integer value that builds an IntegerKeyframeAnimation over its keyframe list.
 */
package app.animation;

import java.util.List;

import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.IntegerKeyframeAnimation;

public class IntegerValue extends BaseAnimatableValue {
    public IntegerValue() {
        // The default is one static keyframe of 100, used as the opacity default in
        // AnimatableTransform.
        super((Integer) 100);
    }

    public IntegerValue(List list) {
        super(list);
    }

    public BaseKeyframeAnimation createAnimation() {
        return new IntegerKeyframeAnimation(this.keyframes);
    }
}

/*
 * Keyframed rotation value that builds a RotationKeyframeAnimation over the stored keyframe list.
 */
package app.animation;

import java.util.List;

import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.RotationKeyframeAnimation;

public class RotationValue extends BaseAnimatableValue {
    public RotationValue(List list) {
        super(list);
    }

    public BaseKeyframeAnimation createAnimation() {
        return new RotationKeyframeAnimation(this.keyframes);
    }
}

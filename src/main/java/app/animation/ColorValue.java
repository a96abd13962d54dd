/*
 * Keyframed color value whose animation is a ColorKeyframeAnimation over the stored keyframe list.
 */
package app.animation;

import java.util.List;

import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.ColorKeyframeAnimation;

public class ColorValue extends BaseAnimatableValue {
    public ColorValue(List list) {
        super(list);
    }

    public BaseKeyframeAnimation createAnimation() {
        return new ColorKeyframeAnimation(this.keyframes);
    }
}

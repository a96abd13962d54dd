/*
 * Keyframed point value that always builds a PointKeyframeAnimation over its keyframes, unlike
 * PathValue, which chooses by its first keyframe.
 */
package app.animation;

import java.util.List;

import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.PointKeyframeAnimation;

public class PointValue extends BaseAnimatableValue {
    public PointValue(List list) {
        super(list);
    }

    public BaseKeyframeAnimation createAnimation() {
        return new PointKeyframeAnimation(this.keyframes);
    }
}

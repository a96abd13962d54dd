/*
 * Keyframed text value; createAnimation narrows its return type to TextKeyframeAnimation, so
 * callers need no cast.
 */
package app.animation;

import java.util.List;

import app.keyframe.TextKeyframeAnimation;

public class TextValue extends BaseAnimatableValue {
    public TextValue(List list) {
        super(list);
    }

    public TextKeyframeAnimation createAnimation() {
        return new TextKeyframeAnimation(this.keyframes);
    }
}

package app.animation;

import java.util.List;

import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.ShapeKeyframeAnimation;

public class ShapeValue extends BaseAnimatableValue {
    public ShapeValue(List list) {
        super(list);
    }

    /**
     * Always a shape animation, unlike PathValue, which checks the first keyframe.
     */
    public BaseKeyframeAnimation createAnimation() {
        return new ShapeKeyframeAnimation(this.keyframes);
    }
}

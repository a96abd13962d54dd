/*
 * Keyframed scale value that builds a ScaleKeyframeAnimation. It accepts a keyframe list, or a
 * single ScaleXY kept as one static keyframe.
 */
package app.animation;

import java.util.List;

import app.value.ScaleXY;
import app.keyframe.BaseKeyframeAnimation;
import app.keyframe.ScaleKeyframeAnimation;

public class ScaleValue extends BaseAnimatableValue {
    /**
     * The default scale is 1 on both axes.
     */
    ScaleValue() {
        this(new ScaleXY(1.0f, 1.0f));
    }

    public BaseKeyframeAnimation createAnimation() {
        return new ScaleKeyframeAnimation(this.keyframes);
    }

    public ScaleValue(ScaleXY scaleXY) {
        super((Object) scaleXY);
    }

    public ScaleValue(List list) {
        super(list);
    }
}

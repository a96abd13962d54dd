/*
 * Common contract for keyframed values that build their own keyframe animation.
 */
package app.animation;

import app.keyframe.BaseKeyframeAnimation;

public interface AnimatableValue {
    BaseKeyframeAnimation createAnimation();
}

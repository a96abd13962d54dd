/*
 * Holds the seven animatable parts of a layer transform (anchor point, position, scale, rotation,
 * opacity, skew and skew angle) and hands itself to a TransformKeyframeAnimation, which reads them
 * through the getters. The fields are final and set once by the constructor, and the no-argument
 * form fills each one with a single static default keyframe.
 */
package app.animation;

import app.model.TransformModel;
import app.layer.FrameInfo;
import app.composition.LottieComposition;
import app.content.Content;
import app.keyframe.TransformKeyframeAnimation;

public class AnimatableTransform implements TransformModel {
    private final PathValue anchorPoint;
    private final AnimatableValue position;
    private final ScaleValue scale;
    private final FloatValue skew;
    private final IntegerValue opacity;
    private final FloatValue rotation;
    private final FloatValue skewAngle;

    @Override
    public Content toContent(LottieComposition lottieComposition, FrameInfo frameInfo) {
        return null;
    }

    public AnimatableTransform() {
        // Defaults are anchor and position at point (0, 0), scale (1, 1), rotation 0, opacity 100,
        // skew 0 and skew angle 0.
        this(new PathValue(), new PathValue(), new ScaleValue(), new FloatValue(), new IntegerValue(), new FloatValue(), new FloatValue());
    }

    public TransformKeyframeAnimation createAnimator() {
        return new TransformKeyframeAnimation(this);
    }

    public PathValue getAnchorPoint() {
        return this.anchorPoint;
    }

    public FloatValue getSkewAngle() {
        return this.skewAngle;
    }

    public IntegerValue getOpacity() {
        return this.opacity;
    }

    public AnimatableValue getPosition() {
        return this.position;
    }

    public FloatValue getRotation() {
        return this.rotation;
    }

    public ScaleValue getScale() {
        return this.scale;
    }

    public FloatValue getSkew() {
        return this.skew;
    }

    /**
     * Arguments map by position, not by the order the fields are declared in: the fourth is
     * rotation, the fifth opacity, the sixth skew and the seventh skew angle.
     */
    public AnimatableTransform(PathValue pathValue, AnimatableValue animatableValue, ScaleValue scaleValue, FloatValue floatValue, IntegerValue integerValue, FloatValue floatValue2, FloatValue floatValue3) {
        this.anchorPoint = pathValue;
        this.position = animatableValue;
        this.scale = scaleValue;
        this.rotation = floatValue;
        this.opacity = integerValue;
        this.skew = floatValue2;
        this.skewAngle = floatValue3;
    }
}

/*
 * Shared base that keeps a keyframe list for the concrete value classes, which pass it to their
 * animation type; a single object is wrapped as one keyframe. toString prints "values=" and the
 * keyframes, or nothing for an empty list.
 */
package app.animation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.value.Keyframe;

abstract class BaseAnimatableValue implements AnimatableValue {
    final List keyframes;

    BaseAnimatableValue(List list) {
        this.keyframes = list;
    }

    BaseAnimatableValue(Object obj) {
        this(Collections.singletonList(new Keyframe(obj)));
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!this.keyframes.isEmpty()) {
            sb.append("values=");
            sb.append(Arrays.toString(this.keyframes.toArray()));
        }
        return sb.toString();
    }
}

/*
 * Plain holder of two color values and two float values, public, final and read directly, with no
 * behavior. For each pair the constructor takes the end value before the start value.
 */
package app.animation;

public class SplitValues {
    public final ColorValue xEnd;
    public final ColorValue xStart;
    public final FloatValue yEnd;
    public final FloatValue yStart;

    public SplitValues(ColorValue colorValue, ColorValue colorValue2, FloatValue floatValue, FloatValue floatValue2) {
        this.xEnd = colorValue;
        this.xStart = colorValue2;
        this.yEnd = floatValue;
        this.yStart = floatValue2;
    }
}

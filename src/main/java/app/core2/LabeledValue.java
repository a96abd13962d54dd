/*
 * Pairs a string resource, resolved to text when constructed, with an int value.
 */
package app.core2;

public class LabeledValue {
    public String label;
    public int value;

    public LabeledValue(int labelResId, int value) {
        this.label = Strings.getString(labelResId);
        this.value = value;
    }
}

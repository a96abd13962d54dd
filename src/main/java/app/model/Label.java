/*
 * Immutable text with a raw list of tags, built through LabelBuilder, where the text defaults to
 * empty and the tags to an empty list.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Label {
    private static final Label DEFAULT = newBuilder().build();
    private final String text;
    private final List tags;

    Label(String text, List tags) {
        this.text = text;
        this.tags = tags;
    }

    public static LabelBuilder newBuilder() {
        return new LabelBuilder();
    }

    public List getTags() {
        return this.tags;
    }

    public String getText() {
        return this.text;
    }

    public static final class LabelBuilder {
        private String text = "";
        private List tags = new ArrayList();

        LabelBuilder() {
        }

        public Label build() {
            // Wraps the current tags list as unmodifiable but does not copy it, so a list passed
            // to setTags and changed later also changes the built Label. A null list passed to
            // setTags makes build throw.
            return new Label(this.text, Collections.unmodifiableList(this.tags));
        }

        public LabelBuilder setTags(List tags) {
            this.tags = tags;
            return this;
        }

        public LabelBuilder setText(String text) {
            this.text = text;
            return this;
        }
    }
}

/*
 * Immutable message value holding a window Bounds, a list of Label items, a Header and a name. It
 * is assembled with EnvelopeBuilder and turned into bytes by MessageEncoder. A window or header
 * that is never set stays null, while the name defaults to an empty string and the item list
 * starts empty.
 */
package app.model;

import app.encoding.MessageEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Envelope {
    private static final Envelope DEFAULT = newBuilder().build();
    private final Bounds window;
    private final List<Label> items;
    private final Header header;
    private final String name;

    Envelope(Bounds window, List<Label> items, Header header, String name) {
        this.window = window;
        this.items = items;
        this.header = header;
        this.name = name;
    }

    public static EnvelopeBuilder newBuilder() {
        return new EnvelopeBuilder();
    }

    public String getName() {
        return this.name;
    }

    public Header getHeader() {
        return this.header;
    }

    public List<Label> getItems() {
        return this.items;
    }

    public Bounds getWindow() {
        return this.window;
    }

    /**
     * Encoding is left wholly to MessageEncoder, which receives this entire envelope.
     */
    public byte[] toBytes() {
        return MessageEncoder.encode(this);
    }

    public static final class EnvelopeBuilder {
        private Bounds window = null;
        private List<Label> items = new ArrayList();
        private Header header = null;
        private String name = "";

        EnvelopeBuilder() {
        }

        /**
         * Items keep the order they are added in and may repeat.
         */
        public EnvelopeBuilder addItem(Label item) {
            this.items.add(item);
            return this;
        }

        public Envelope build() {
            // The list is wrapped, not copied: items added to this builder after build also appear
            // in envelopes already built, though getItems callers cannot modify it.
            return new Envelope(this.window, Collections.unmodifiableList(this.items), this.header, this.name);
        }

        public EnvelopeBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public EnvelopeBuilder setHeader(Header header) {
            this.header = header;
            return this;
        }

        public EnvelopeBuilder setWindow(Bounds window) {
            this.window = window;
            return this;
        }
    }
}

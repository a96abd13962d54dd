package app.model;

/**
 * Immutable holder of a single Span, built through HeaderBuilder; the span stays null unless
 * setSpan was called.
 */
public final class Header {
    private static final Header DEFAULT = newBuilder().build();
    private final Span span;

    Header(Span span) {
        this.span = span;
    }

    public static HeaderBuilder newBuilder() {
        return new HeaderBuilder();
    }

    public Span getSpan() {
        return this.span;
    }

    public static final class HeaderBuilder {
        private Span span = null;

        HeaderBuilder() {
        }

        /**
         * Each build yields a new Header that shares the builder's current Span instance.
         */
        public Header build() {
            return new Header(this.span);
        }

        public HeaderBuilder setSpan(Span span) {
            this.span = span;
            return this;
        }
    }
}

/*
 * Immutable pair of long start and end values, built through SpanBuilder, with both defaulting to
 * 0. Nothing checks that start is at most end.
 */
package app.model;

public final class Span {
    private static final Span DEFAULT = newBuilder().build();
    private final long end;
    private final long start;

    Span(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public static SpanBuilder newBuilder() {
        return new SpanBuilder();
    }

    public long getStart() {
        return this.start;
    }

    public long getEnd() {
        return this.end;
    }

    public static final class SpanBuilder {
        private long end = 0;
        private long start = 0;

        SpanBuilder() {
        }

        /**
         * Arguments are passed in constructor order, start then end, matching the getters.
         */
        public Span build() {
            return new Span(this.start, this.end);
        }

        public SpanBuilder setStart(long start) {
            this.start = start;
            return this;
        }

        public SpanBuilder setEnd(long end) {
            this.end = end;
            return this;
        }
    }
}

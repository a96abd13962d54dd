// Stand-in for the Fyber SDK's RequestError.
package z1;

/** A failed Fyber request. */
public class RequestError {
    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

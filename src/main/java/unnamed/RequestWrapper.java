package unnamed;

/**
 * Adds nothing to si4; the constructor only passes the message on.
 */
public final class RequestWrapper extends si4 {

    public RequestWrapper(rk4 message) {
        super(message);
    }

}

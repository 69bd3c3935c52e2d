package standin.scvserver;

/** Stand-in for the SCV server: part of its API services, on the server's state. */
public class PrivilegePart {
    private final ScvState state;

    public PrivilegePart(ScvState state) {
        this.state = state;
    }
}

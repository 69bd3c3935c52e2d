package standin.scvserver;

/** Stand-in for the SCV server: part of its API services, on the server's state. */
public class GuestPart {
    private final ScvState state;

    public GuestPart(ScvState state) {
        this.state = state;
    }
}

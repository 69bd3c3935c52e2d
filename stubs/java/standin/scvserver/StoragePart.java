package standin.scvserver;

/** Stand-in for the SCV server: part of its API services, on the server's state. */
public class StoragePart {
    private final ScvState state;

    public StoragePart(ScvState state) {
        this.state = state;
    }
}

package standin.scvserver;

/** Stand-in for the SCV server: part of its API services, on the server's state. */
public class BackupPart {
    private final ScvState state;

    public BackupPart(ScvState state) {
        this.state = state;
    }
}

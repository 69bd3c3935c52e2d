package standin.scvserver;

/** Stand-in for the SCV server: part of its API services, on the server's state. */
public class ReportPart {
    private final ScvState state;

    public ReportPart(ScvState state) {
        this.state = state;
    }

    public String getVersion() {
        return state.version;
    }
}

package standin.scvserver;

/** Stand-in for the SCV server: part of its API services, on the server's state. */
public class PolicyGroupPart {
    private final ScvState state;

    public PolicyGroupPart(ScvState state) {
        this.state = state;
    }
}

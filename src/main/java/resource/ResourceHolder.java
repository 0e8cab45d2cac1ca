package resource;

/**
 * Holds a decoded or transformed resource of type Z.
 */
public interface ResourceHolder<Z> {
}

package listeners;

/** A change listener the effect tool accepts and does not call. */
public interface ChangeListener {
}

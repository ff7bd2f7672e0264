package warmup;

/**
 * Called once as the frame list is set up. What it prepared beforehand is not known from its
 * caller; it has nothing to prepare here.
 */
public class ResourceWarmer {
    public static void warmUp() {
    }
}

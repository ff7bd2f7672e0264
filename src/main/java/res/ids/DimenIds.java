package res.ids;

/**
 * Generated resource id constants; each decimal value equals the aapt hex above it.
 */
public final class DimenIds {
    
    // aapt resource value: 0x7f07007f
    public static final int padding = 2131165311;
}

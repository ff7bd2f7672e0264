package res.ids;

/**
 * Style id constant; its decimal value matches the aapt hex noted above.
 */
public final class StyleIds {
    
    // aapt resource value: 0x7f120073
    public static final int dialogTheme = 2131886195;
}

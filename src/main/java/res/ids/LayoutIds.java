package res.ids;

/**
 * Layout ids skip from 0x7f0d0043 to 0x7f0d0045, so values are not consecutive.
 */
public final class LayoutIds {
    
    // aapt resource value: 0x7f0d0042
    public static final int firstLayout = 2131558466;
    
    // aapt resource value: 0x7f0d0043
    public static final int secondLayout = 2131558467;
    
    // aapt resource value: 0x7f0d0045
    public static final int thirdLayout = 2131558469;
}

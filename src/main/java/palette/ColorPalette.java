package palette;

/** The colours offered for recolouring a sticker (hair colour), in list order after "none". */
public class ColorPalette {
    public static int[] colors = {
            0xFF1B1B1B, 0xFF4E342E, 0xFF795548, 0xFFA1887F, 0xFFD7B56D, 0xFFF5DEB3,
            0xFFB71C1C, 0xFFE53935, 0xFFFF7043, 0xFFFFA000, 0xFFFDD835, 0xFF7CB342,
            0xFF00897B, 0xFF039BE5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60, 0xFFF48FB1,
            0xFFB0BEC5, 0xFFFFFFFF};
}

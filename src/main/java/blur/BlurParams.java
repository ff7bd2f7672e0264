package blur;

/**
 * What BlurProcessor makes: a copy of the source at width x height, blurred with radius level
 * (0 or less leaves it sharp).
 */
public class BlurParams {
    public int width;
    public int height;
    public int level;
}

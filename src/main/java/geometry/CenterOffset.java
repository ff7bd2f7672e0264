package geometry;

public class CenterOffset {
    /**
     * Offset that centres an artwork of size artSize, drawn at scale, in an area of size areaSize
     * starting at start: the space left over is shared out by divisor (2 centres it).
     */
    public static float compute(float scale, float artSize, float areaSize, float divisor, float start) {
        return (areaSize - artSize * scale) / divisor + start;
    }
}

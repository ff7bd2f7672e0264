package filterparam;

/** Which colour filter a FilterItem applies: 0 is none, the others are FilterItem's presets. */
public class FilterParam {
    public int type;

    public FilterParam(int type) {
        this.type = type;
    }
}

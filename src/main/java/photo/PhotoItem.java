package photo;

import android.content.Context;

/**
 * A tile of the photo chooser: one photo of an album, or (cover) an album's cover carrying the
 * album name and its photo count. selectedCount is how many times the photo is in the tray.
 */
public class PhotoItem {
    private final String name;
    private final int count;
    private final long id;
    private final int orientation;
    private int selectedCount;

    public PhotoItem(Context context, String name, int count, boolean cover, long id, int orientation) {
        this.name = name;
        this.count = count;
        this.id = id;
        this.orientation = orientation;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    @Override
    public String toString() {
        return name;
    }
}

package album;

import java.util.ArrayList;
import java.util.List;

import photo.PhotoItem;

/**
 * One album: a MediaStore bucket in the photo chooser (bucketId, name, its photo ids and
 * orientations, newest first), or the folder of the app's saved pictures (paths).
 */
public class AlbumInfo {
    public int bucketId;
    public String name;
    public long firstId;
    public List<Long> photoIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<PhotoItem> photos = new ArrayList<>();
    public List<String> paths = new ArrayList<>();
    /** What the saved-pictures grid shows for each entry of paths (the picture files' paths). */
    public List<String> items = new ArrayList<>();
}

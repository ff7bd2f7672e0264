package media;

import android.app.Activity;

import java.util.ArrayList;

import album.AlbumInfo;
import model.PhotoItem;
import repository.AlbumRepository;

/** The app's saved pictures as a photo list. */
public class BitmapScaler {

    /** The saved pictures (the folder AlbumRepository reads), newest first; empty when there are none. */
    public static ArrayList<PhotoItem> loadPhotos(Activity activity) {
        ArrayList<PhotoItem> photos = new ArrayList<>();
        for (AlbumInfo album : AlbumRepository.getAlbums(activity)) {
            for (String path : album.paths)
                photos.add(new PhotoItem(path));
        }
        return photos;
    }
}

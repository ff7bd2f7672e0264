package repository;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import album.AlbumInfo;
import beauty.picshop.filters.selfie.R;

/**
 * The pictures the app saved: the image files of its folder on external storage (R.string.directory),
 * newest first.
 */
public class AlbumRepository {

    /** One album of the saved pictures, or an empty list when there are none; never null. */
    @SuppressWarnings("deprecation")
    public static List<AlbumInfo> getAlbums(Activity activity) {
        List<AlbumInfo> albums = new ArrayList<>();
        String name = activity.getString(R.string.directory);
        File[] files = new File(Environment.getExternalStorageDirectory(), name).listFiles(file -> {
            String fileName = file.getName().toLowerCase();
            return file.isFile() && (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg"));
        });
        if (files == null || files.length == 0) {
            return albums;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        AlbumInfo album = new AlbumInfo();
        album.name = name;
        for (File file : files) {
            album.paths.add(file.getAbsolutePath());
        }
        album.items = album.paths;
        albums.add(album);
        return albums;
    }
}

package model;

import android.graphics.Bitmap;

/**
 * One sticker, pack thumbnail or frame in a list. type tells where the image is: 0 a resource
 * (imageResId) or a file (imagePath), 1 online (url), 2 a downloaded file (localPath, url as
 * fallback), 3 an asset path, 4 a row that shows nothing.
 */
public class StickerItem {
    public int imageResId = -1;
    private int type;
    private String imagePath = "";
    private String name = "";
    private String url = "";
    private String localPath = "";
    private String color = "";
    private int stickerCount;
    private boolean premium;
    private Bitmap bitmap;

    /** An item made from a bitmap in memory (setBitmap); the caller sets its type. */
    public StickerItem() {
    }

    /** A bundled item: a resource id, or -1 and an asset path. */
    public StickerItem(int imageResId, String imagePath) {
        this.imageResId = imageResId;
        this.imagePath = imagePath;
        this.type = 3;
    }

    /** A file on disk, with its name, url and placeholder colour. */
    public StickerItem(String imagePath, String name, String url, String color) {
        this.imagePath = imagePath;
        this.name = name;
        this.url = url;
        this.color = color;
        this.type = 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    public boolean isPremium() {
        return premium;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

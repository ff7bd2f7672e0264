package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;

import beauty.picshop.filters.selfie.R;

/** Small helpers shared by the screens: files, images and tab styling. */
public class AppUtils {

    /** The folder sub + name under the app's files dir, made if missing. */
    public static File getDirectory(Context context, String sub, String name) {
        File dir = new File(context.getFilesDir(), sub + name);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * The editor's name for the same folder as getDirectory.
     */
    public static File getStorageDir(Context context, String sub, String name) {
        return getDirectory(context, sub, name);
    }

    /**
     * Converts value in the given TypedValue unit (1 = dp) to pixels.
     */
    public static int calculateSize(Context context, int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /** A downloaded pack's folder name: not empty and not hidden. */
    public static boolean isValidName(String name) {
        return name != null && !name.isEmpty() && !name.startsWith(".");
    }

    /** A downloaded pack is whole when it holds at least one image. */
    public static boolean isValidFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return false;
        for (File file : files) {
            if (file.isFile() && isImageFile(file.getName()))
                return true;
        }
        return false;
    }

    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    public static void deleteFolder(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteFolder(child.getAbsolutePath());
        }
        file.delete();
    }

    /** The longer side of a saved image: the screen's longer side, at least defaultMax. */
    public static int getMaxImageSize(Context context, int defaultMax) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return Math.max(defaultMax, Math.max(width, height));
    }

    /** A sticker blur bar's progress (0..100) as a blur radius in pixels (0..25). */
    public static float progressToBlurRadius(int progress) {
        return progress / 4f;
    }

    /** The blur bar's progress for a sticker blur radius: the inverse of progressToBlurRadius. */
    public static int toProgress(int blurRadius) {
        return blurRadius * 4;
    }

    /** Told when the editor puts a frame on the photo; this build keeps no frame statistics. */
    public static void onFrameChanged(Context context) {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Colours of a tool's tab row: grey tabs, the selected one in the app's red. */
    public static void setupTabLayout(TabLayout tabLayout, Context activity) {
        int red = ContextCompat.getColor(activity, R.color.red_main);
        tabLayout.setTabTextColors(Color.GRAY, red);
        tabLayout.setSelectedTabIndicatorColor(red);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /** An opacity slider: 0 to 255, starting opaque, in the app's red. */
    public static void initSeekBar(Activity activity, SeekBar seekBar) {
        seekBar.setMax(255);
        seekBar.setProgress(255);
        ColorStateList red = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red_main));
        seekBar.setProgressTintList(red);
        seekBar.setThumbTintList(red);
    }

    /**
     * The longest side the editor works at: value (in the TypedValue unit, 1 = dp) in pixels, but
     * no more than a square ARGB_8888 image filling an eighth of the heap.
     */
    public static int calculateMaxSize(Context context, int unit, float value) {
        int memoryLimit = (int) Math.sqrt(Runtime.getRuntime().maxMemory() / 8 / 4);
        return Math.min(calculateSize(context, unit, value), memoryLimit);
    }

    /**
     * The step the launchers run just before they open the editor. This build has nothing to set
     * up there: the editor reads all it needs from its intent.
     */
    public static void prepareEditor(Activity activity) {
    }

    /** The EXIF orientation tag of the file (ExifInterface.ORIENTATION_*; NORMAL when it has none). */
    public static int getExifOrientation(String path) throws IOException {
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    /** Turns the bitmap read from path upright for its EXIF orientation; upright ones come back as they are. */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A copy 500 px wide (the smallest width the editors work at), the shape kept. */
    public static Bitmap enlarge(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, 500, Math.round(bitmap.getHeight() * 500f / bitmap.getWidth()), true);
    }

    /** A copy 1500 px wide (the largest width the editors work at), the shape kept. */
    public static Bitmap scaleDown(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, 1500, Math.round(bitmap.getHeight() * 1500f / bitmap.getWidth()), true);
    }

    /** Opens the store page of packageName: the store app, or its web page when there is none. */
    public static void openPlayStore(String packageName, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** The file fileName in the folder getDirectory(context, sub, name); the same file on every call. */
    public static File createImageFile(String fileName, Context context, String sub, String name) {
        return new File(getDirectory(context, sub, name), fileName);
    }

    /**
     * A uri another app can write or read the file through: the app's FileProvider uri, or the
     * plain file uri when fileScheme is true.
     */
    public static Uri getFileUri(Context context, File file, boolean fileScheme) {
        if (fileScheme)
            return Uri.fromFile(file);
        return FileProvider.getUriForFile(context, context.getPackageName() + context.getString(R.string.file_provider_name), file);
    }
}

/*
 * Builds one pager page that shows a sticker pack as a four-column grid and hands a tapped sticker
 * to the host activity. A factory stores the pack folder and whether it lives in the assets in the
 * fragment arguments. listStickers reads them back to list the folder, and onCreateView feeds that
 * list to a StickerAdapter. Pages must be made through fromFilePath or fromAssetPath, because
 * every later step calls requireArguments, which throws when no arguments were set.
 */
package page;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import beauty.picshop.filters.selfie.R;
import callback.EditorCallback;
import model.StickerItem;
import ui.sticker.StickerAdapter;

/** A pager page: the stickers of one pack folder, in the assets or on disk, in a grid. */
public class StickerPaths extends Fragment {

    /**
     * folder is a path on the device's file system, and each sticker's path becomes the file's
     * absolute path.
     */
    public static StickerPaths fromFilePath(String folder) {
        return create(folder, false);
    }

    public static StickerPaths fromAssetPath(String folder) {
        return create(folder, true);
    }

    /**
     * Arguments are kept by the fragment manager when the page is recreated, so the folder and its
     * source outlive a fresh instance.
     */
    private static StickerPaths create(String folder, boolean asset) {
        StickerPaths page = new StickerPaths();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        args.putBoolean("asset", asset);
        page.setArguments(args);
        return page;
    }

    /** The stickers of the folder, in listing order. */
    List<StickerItem> listStickers() {
        String folder = requireArguments().getString("folder");
        List<StickerItem> items = new ArrayList<>();
        // Asset names come back bare, so each path is rebuilt as folder/name, relative to the
        // assets root. An IOException is only logged, and the items added before it are kept.
        if (requireArguments().getBoolean("asset")) {
            AssetManager assets = requireContext().getAssets();
            try {
                for (String name : assets.list(folder))
                    items.add(new StickerItem(-1, folder + "/" + name));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File[] files = new File(folder).listFiles();
            // listFiles gives null when the folder is missing or is not a directory, and the page
            // then shows an empty grid.
            if (files != null)
                for (File file : files)
                    items.add(new StickerItem(file.getAbsolutePath(), file.getName(), "", ""));
        }
        return items;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.ufragment_sticker_page, container, false);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        StickerAdapter adapter = new StickerAdapter(listStickers(), requireContext(), R.layout.uitem_sticker_thumb);
        // A tap hands the sticker to the editor in the form its onItemAdded reads: type 0 an
        // asset path, type 2 a downloaded file (localPath).
        adapter.setItemClickListener((item, position) -> {
            // A host that doesn't implement EditorCallback makes taps do nothing.
            if (!(getActivity() instanceof EditorCallback))
                return;
            // A new item is built instead of passing the adapter's own, so setting its type and
            // local path leaves the grid's list untouched.
            StickerItem pick = new StickerItem(item.getPath(), item.getName(), "", "");
            if (!requireArguments().getBoolean("asset")) {
                pick.setType(2);
                pick.setLocalPath(item.getPath());
            }
            ((EditorCallback) getActivity()).onItemAdded(pick, pick.getType());
        });
        grid.setAdapter(adapter);
        return grid;
    }
}

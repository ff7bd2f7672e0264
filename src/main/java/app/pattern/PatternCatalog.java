package app.pattern;

import android.content.Context;

import beauty.picshop.filters.selfie.R;

import model.FrameItem;
import utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PatternCatalog {

  /**
   * Eight icons. Entries from index 2 on carry the g1 to g6 names used by patternGroups.
   */
  public static final int[] defaultIcons = {R.drawable.uno_pattern, R.drawable.uic_color_pen,
      R.drawable.upattern_icon_g1, R.drawable.upattern_icon_g2, R.drawable.upattern_icon_g3,
      R.drawable.upattern_icon_g4, R.drawable.upattern_icon_g5, R.drawable.upattern_icon_g6 };

  /**
   * Six groups; the first holds 16 drawables and the others 12 each. Inner arrays need not be the
   * same length.
   */
  public static final int[][] patternGroups = {
      {
          R.drawable.upattern_g1_01, R.drawable.upattern_g1_02, R.drawable.upattern_g1_03,
          R.drawable.upattern_g1_04, R.drawable.upattern_g1_05, R.drawable.upattern_g1_06,
          R.drawable.upattern_g1_07, R.drawable.upattern_g1_08, R.drawable.upattern_g1_09,
          R.drawable.upattern_g1_10, R.drawable.upattern_g1_11, R.drawable.upattern_g1_12,
          R.drawable.upattern_g1_13, R.drawable.upattern_g1_14, R.drawable.upattern_g1_15,
          R.drawable.upattern_g1_16
      }, {
        R.drawable.upattern_g2_01, R.drawable.upattern_g2_02, R.drawable.upattern_g2_03,
        R.drawable.upattern_g2_04, R.drawable.upattern_g2_05, R.drawable.upattern_g2_06,
        R.drawable.upattern_g2_07, R.drawable.upattern_g2_08, R.drawable.upattern_g2_09,
        R.drawable.upattern_g2_10, R.drawable.upattern_g2_11, R.drawable.upattern_g2_12,
    }, {
        R.drawable.upattern_g3_01, R.drawable.upattern_g3_02, R.drawable.upattern_g3_03,
        R.drawable.upattern_g3_04, R.drawable.upattern_g3_05, R.drawable.upattern_g3_06,
        R.drawable.upattern_g3_07, R.drawable.upattern_g3_08, R.drawable.upattern_g3_09,
        R.drawable.upattern_g3_10, R.drawable.upattern_g3_11, R.drawable.upattern_g3_12,
    }, {
        R.drawable.upattern_g4_01, R.drawable.upattern_g4_02, R.drawable.upattern_g4_03,
        R.drawable.upattern_g4_04, R.drawable.upattern_g4_05, R.drawable.upattern_g4_06,
        R.drawable.upattern_g4_07, R.drawable.upattern_g4_08, R.drawable.upattern_g4_09,
        R.drawable.upattern_g4_10, R.drawable.upattern_g4_11, R.drawable.upattern_g4_12,
    }, {
        R.drawable.upattern_g5_01, R.drawable.upattern_g5_02, R.drawable.upattern_g5_03,
        R.drawable.upattern_g5_04, R.drawable.upattern_g5_05, R.drawable.upattern_g5_06,
        R.drawable.upattern_g5_07, R.drawable.upattern_g5_08, R.drawable.upattern_g5_09,
        R.drawable.upattern_g5_10, R.drawable.upattern_g5_11, R.drawable.upattern_g5_12,
    }, {
        R.drawable.upattern_g6_01, R.drawable.upattern_g6_02, R.drawable.upattern_g6_03,
        R.drawable.upattern_g6_04, R.drawable.upattern_g6_05, R.drawable.upattern_g6_06,
        R.drawable.upattern_g6_07, R.drawable.upattern_g6_08, R.drawable.upattern_g6_09,
        R.drawable.upattern_g6_10, R.drawable.upattern_g6_11, R.drawable.upattern_g6_12,
    }
  };

  // One item per built-in icon, in declaration order.
  public static ArrayList<FrameItem> getDefaultPatterns(Context context) {
    ArrayList<FrameItem> frameItemList = new ArrayList<FrameItem>();
    frameItemList.add(new FrameItem(defaultIcons[0]));
    frameItemList.add(new FrameItem(defaultIcons[1]));
    // Starts at 2 because indices 0 and 1 were added above; starting lower would add them twice.
    for (int i = 2; i < defaultIcons.length; i++) {
      frameItemList.add(new FrameItem(defaultIcons[i]));
    }
    return frameItemList;
  }

  // Lists the accepted files of a folder, sorted by path.
  public static ArrayList<FrameItem> loadPatternsFromDir(String dir, String ext) {
    ArrayList<FrameItem> frameItems = new ArrayList<FrameItem>();
    File[] filesInFolder = (new File(dir)).listFiles();
    // listFiles returns null when the path is not a readable directory, so a missing, unreadable
    // or empty folder yields an empty list rather than an error.
    if (filesInFolder != null && filesInFolder.length > 0) {
      // listFiles gives no fixed order; sorting by File's path comparison keeps the list order the
      // same between calls.
      Arrays.sort(filesInFolder);
      for (int i = 0; i < filesInFolder.length; i++) {
        String fileName = filesInFolder[i].getName();
        // Only the name is checked, so a subfolder with an accepted name is listed too.
        if (!AppUtils.isSupportedFile(fileName)) continue;
        FrameItem frameItem = new FrameItem(filesInFolder[i].getAbsolutePath(), ext, false);
        frameItems.add(frameItem);
      }
    }
    return frameItems;
  }
}

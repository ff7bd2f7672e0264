package res.ids;

import beauty.picshop.filters.selfie.R;

/**
 * View ids of the update dialog layout (LayoutIds.thirdLayout).
 */
public final class ViewIds {

    public static final int imageId = R.id.img_update_dialog;

    public static final int titleId = R.id.txt_update_title;

    public static final int infoId = R.id.txt_update_info;

    public static final int messageId = R.id.txt_update_message;
}

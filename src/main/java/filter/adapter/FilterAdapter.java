/*
 * Builds the thumbnail list of an image-filter picker: each row shows the current photo thumbnail
 * with one filter or texture image blended over it. onBindViewHolder picks a decoder by
 * filterType, and the decoder loads the position's image from BlendConfig and sets the blend mode
 * on the shared paint. onBindViewHolder then sets that paint's alpha, and blendBitmaps draws with
 * it. Selection lives in selectedPosition and selectedView and is changed through onClick or
 * selectItem. Both report to selectListener, which must be set before either runs, and both need
 * the RecyclerView captured in onAttachedToRecyclerView.
 */
package filter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.filters.selfie.R;

import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BlendConfig;

import imaging.BitmapScaler;

@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> implements View.OnClickListener {

	/**
	 * 10 decodes BlendConfig.filterImages with decodeFilter, 20 decodes BlendConfig.textureImages
	 * with decodeAndRotate.
	 */
	private int filterType;
	/**
	 * Shared between the decoders, onBindViewHolder and blendBitmaps, so each bind must set its
	 * xfermode and alpha before blending.
	 */
	private Paint paint;
	int normalBackground;
	int selectedBackground;
	private PorterDuffXfermode xfermode;
	private Context context;
	View selectedView;
	RecyclerView recyclerView;
	private Bitmap thumbnail;
	/**
	 * When locked is true, positions greater than this count are treated as locked, so with 3
	 * positions 0 to 3 stay unlocked.
	 */
	public int freeCount = 1000;
	boolean locked = false;
	private int selectedPosition;
	/**
	 * Only the length is used, as the item count; the images themselves come from the BlendConfig
	 * arrays, indexed by position.
	 */
	public int[] items;
	OnItemClickListener clickListener;
	OnSelectListener selectListener;

	public interface OnSelectListener {
		void onSelect(int position);
	}

	public void setSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * Works only for a row that is currently laid out; otherwise only the position is stored and
	 * reported, and the row is highlighted when it is next bound.
	 */
	public void selectItem(int position) {
		if (selectedView != null)
			selectedView.setBackgroundResource(normalBackground);
		RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
		selectedView = holder != null ? holder.itemView : null;
		if (selectedView != null)
			selectedView.setBackgroundResource(selectedBackground);
		setSelectedPosition(position);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}


	/**
	 * Position 2 maps to 2, and decodeAndRotate then clears the xfermode, so that overlay is drawn
	 * plainly; every other position maps to 1, which is SCREEN.
	 */
	private int blendModeFor(int n) {
		return (n != 2) ? 1 : 2;
	}

	public static class FilterViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;

		public FilterViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.filter_image);
		}

		public void bindBitmap(Bitmap bitmap, boolean locked, Context context) {
			imageView.setImageBitmap(bitmap);
		}

		public void bindListener(OnItemClickListener clickListener) {

		}
	}

	public FilterAdapter(Bitmap bitmap, int[] items, OnItemClickListener clickListener, int normalBackground, int selectedBackground,
	                     int freeCount, boolean locked, Context context, int filterType) {
		this.items = items;
		this.clickListener = clickListener;
		this.normalBackground = normalBackground;
		this.selectedBackground = selectedBackground;
		this.freeCount = freeCount;
		this.locked = locked;
		// The 100x100 thumbnail is the base for every row and fixes the size each decoded overlay
		// is scaled to.
		this.thumbnail = BitmapScaler.resize(bitmap, 100, 100);
		this.context = context;
		this.filterType = filterType;
		this.paint = new Paint();
		this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
		this.paint.setFilterBitmap(true);
		this.paint.setXfermode(this.xfermode);
		Math.min(bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * base sets the output size. overlay is scaled by the larger ratio so it
	 * covers the base. A 100x100 base over a 50x80 overlay gives ratios 2 and 1.25, so the overlay
	 * becomes 100x160 and is cropped.
	 */
	public Bitmap blendBitmaps(Bitmap overlay, Bitmap base) {
		Bitmap createBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
		Matrix matrix = new Matrix();
		float scaleX = ((float) base.getWidth()) / ((float) overlay.getWidth());
		float scaleY = ((float) base.getHeight()) / ((float) overlay.getHeight());
		matrix.reset();
		Canvas canvas = new Canvas(createBitmap);
		matrix.postScale(Math.max(scaleX, scaleY), Math.max(scaleX, scaleY));
		// The base is drawn without a paint; only the overlay uses the shared paint, so its
		// xfermode and alpha decide how it mixes with the base.
		canvas.drawBitmap(base, 0.0f, 0.0f, null);
		// The matrix only scales and never translates, so any part of the overlay beyond the base
		// is cut off at the right or bottom edge.
		canvas.drawBitmap(overlay, matrix, this.paint);
		return createBitmap;
	}

	public Bitmap decodeAndRotate(int n, Context context, int[] paramArrayOfInt) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// On low available memory the image decodes at sample size 2, which halves each dimension
		// and so quarters the pixel count.
		if (BlendConfig.availableMemory() > 1024.0D * 10000.0D) {
			options.inSampleSize = 1;
		} else {
			options.inSampleSize = 2;
		}

		// An out-of-range position leaves the bitmap null, but the xfermode below is still
		// updated.
		if (n > -1 && n < paramArrayOfInt.length) {
			Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), paramArrayOfInt[n], options);
			// Rotate so the orientation matches the thumbnail
			if ((this.thumbnail.getHeight() > this.thumbnail.getWidth() && bitmap2.getHeight() < bitmap2.getWidth())
					|| (this.thumbnail.getHeight() < this.thumbnail.getWidth() && bitmap2.getHeight() > bitmap2.getWidth())) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90.0F);
				bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
			}

			// Non-ARGB_8888 images are copied to ARGB_8888 first, so every overlay is scaled in a
			// config that has an alpha channel.
			if (bitmap2.getConfig() != Bitmap.Config.ARGB_8888) {
				Bitmap bitmap3 = bitmap2.copy(Bitmap.Config.ARGB_8888, false);
				bitmap = Bitmap.createScaledBitmap(bitmap3, this.thumbnail.getWidth(), this.thumbnail.getHeight(), true);
				if (bitmap != bitmap2) {
					bitmap2.recycle();
				}
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap2, this.thumbnail.getWidth(), this.thumbnail.getHeight(), true);
			}
		}

		int blendMode = this.blendModeFor(n);
		PorterDuffXfermode porterDuffXfermode = null;
		PorterDuff.Mode mode = null;
		if (blendMode != 0) {
			mode = PorterDuff.Mode.SCREEN;
		} else {
			mode = PorterDuff.Mode.OVERLAY;
		}

		porterDuffXfermode = new PorterDuffXfermode(mode);
		if (blendMode == 2) {
			porterDuffXfermode = null;
		}
		this.paint.setXfermode(porterDuffXfermode);
		return bitmap;
	}

	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	public Bitmap decodeFilter(int n, Context context, int[] paramArrayOfInt) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		if (BlendConfig.availableMemory() > 1024.0D * 10000.0D) {
			options.inSampleSize = 1;
		} else {
			options.inSampleSize = 2;
		}

		Bitmap scaledBitmap = null;
		if (n > -1 && n < paramArrayOfInt.length) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), paramArrayOfInt[n], options);
			if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				Bitmap bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				scaledBitmap = Bitmap.createScaledBitmap(bitmap2, this.thumbnail.getWidth(), this.thumbnail.getHeight(), true);
				if (scaledBitmap != bitmap) {
					bitmap.recycle();
				}
			} else {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, this.thumbnail.getWidth(), this.thumbnail.getHeight(), true);
			}
		}

		// A multiplyMode entry gives MULTIPLY; an overlayMode entry gives OVERLAY on SDK levels
		// above 10 and MULTIPLY otherwise; any other entry keeps SCREEN.
		PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
		if (BlendConfig.blendModes[n] == BlendConfig.multiplyMode) {
			mode = PorterDuff.Mode.MULTIPLY;
		} else if (BlendConfig.blendModes[n] == BlendConfig.overlayMode && Build.VERSION.SDK_INT > 10) {
			mode = PorterDuff.Mode.OVERLAY;
		} else if (BlendConfig.blendModes[n] == BlendConfig.overlayMode && Build.VERSION.SDK_INT <= 10) {
			mode = PorterDuff.Mode.MULTIPLY;
		}

		this.paint.setXfermode(new PorterDuffXfermode(mode));
		return scaledBitmap;
	}

	@Override
	public void onBindViewHolder(FilterViewHolder holder, int n)
	{
		// This row-local flag follows the freeCount rule and is handed to the holder.
		boolean locked = this.locked && n > this.freeCount;
		Bitmap filterBitmap = null;
		if(this.filterType == 10) {
			filterBitmap = this.decodeFilter(n, context, BlendConfig.filterImages);
		}

		if(this.filterType == 20) {
			filterBitmap = this.decodeAndRotate(n, context, BlendConfig.textureImages);
		}

		// Alpha 0 hides the overlay, so position 0 shows the bare thumbnail; every other position
		// draws its overlay fully opaque in the chosen mode.
		if(n == 0) {
			this.paint.setAlpha(0);
		} else {
			this.paint.setAlpha(255);
		}

		holder.bindBitmap(this.blendBitmaps(filterBitmap, this.thumbnail), locked, context);
		if (this.selectedPosition == n) {
			holder.itemView.setBackgroundResource(this.selectedBackground);
		} else {
			// Unselected rows get this colour, not normalBackground, which selectItem uses
			// instead.
			holder.itemView.setBackgroundResource(R.color.main_title_background);
		}
	}

	@Override
	public FilterViewHolder onCreateViewHolder(ViewGroup parent, int n) {
		// Inflating without a parent is what the class-level lint suppression covers.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uitem_filter_fragment, null);
		FilterViewHolder filterViewHolder = new FilterViewHolder(view);
		filterViewHolder.bindListener(this.clickListener);
		// The adapter listens to every row and resolves the position at click time, so a recycled
		// view always reports the row it is showing now.
		view.setOnClickListener(this);
		return filterViewHolder;
	}

	@Override
	public int getItemCount() {
		return this.items.length;
	}

	public void setThumbnail(Bitmap bitmap) {
		this.thumbnail = BitmapScaler.resize(bitmap, 100, 100);
		// Every row rebinds, because each one is blended onto the thumbnail.
		this.notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// Throws if no select listener has been set.
		this.selectListener.onSelect(position);
	}

	@Override
	public void onClick(View v) {
		RecyclerView.ViewHolder holder;
		int position = recyclerView.getChildLayoutPosition(v);
		// Clicking the row that is already selected does nothing, and no listener fires.
		if (position == selectedPosition) return;

		holder = recyclerView.findViewHolderForLayoutPosition(selectedPosition);
		if(holder != null) {
			View view = holder.itemView;
			if(view != null) {
				view.setBackgroundResource(R.color.main_title_background);
			}
		}
		// A rebind of the old position brings back its unselected background even when its view
		// has scrolled off and been recycled.
		this.notifyItemChanged(this.selectedPosition);

		// Both branches do the same steps: store the position, notify selectListener, highlight
		// the clicked view, remember it and notify clickListener.
		if (selectedView != null) {
			selectedPosition = position;
			selectListener.onSelect(position);
			v.setBackgroundResource(selectedBackground);
			selectedView = v;
			clickListener.onItemClick(position);
		} else {
			selectedPosition = position;
			selectListener.onSelect(position);
			v.setBackgroundResource(selectedBackground);
			selectedView = v;
			clickListener.onItemClick(position);
		}
	}



	public interface OnItemClickListener {

		void onItemClick(int position);

	}

}

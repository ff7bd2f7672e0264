/*
 * Opens the photo chooser fragment under the tag "GalleryFragmentTag". The first call creates and
 * adds it with a selection listener, and later calls only show the existing one. When photos are
 * picked, the listener packs them into an Intent for CollageArtActivity, starts it for a result
 * and hides the chooser. Closing the chooser also hides it. The find helpers look up fragments by
 * their tags.
 */
package app.gallery;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.safedk.android.utils.Logger;

import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BuyPremiumDialog;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CollageArtActivity;

import gallery.chooser.GalleryChooserFragment;

public class GalleryLauncher
{
  public static GalleryChooserFragment showGallery(final FragmentActivity activity, int container, boolean shapeMode)
  {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    // An existing fragment is only shown again and keeps the listener it got on creation; this
    // call's shapeMode does not replace it.
    GalleryChooserFragment galleryFragment = (GalleryChooserFragment) fragmentManager.findFragmentByTag("GalleryFragmentTag");
    if (galleryFragment == null) {
      galleryFragment = new GalleryChooserFragment();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(container, galleryFragment, "GalleryFragmentTag");
      // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a change can be
      // lost if the activity state is restored.
      transaction.commitAllowingStateLoss();
      final GalleryChooserFragment chooserFragment = galleryFragment;
      // The commit only schedules the transaction, so the listener is attached to the same
      // instance that the transaction will add.
      galleryFragment.setSelectionListener(createGalleryListener(activity, chooserFragment, shapeMode));
    }
    else {
      activity.getSupportFragmentManager().beginTransaction().show(galleryFragment).commitAllowingStateLoss();
    }
    return galleryFragment;
  }

  public static GalleryChooserFragment.SelectionListener createGalleryListener(final FragmentActivity activity, final GalleryChooserFragment chooserFragment, final boolean shapeMode)
  {
    return new GalleryChooserFragment.SelectionListener() {
      @Override
      public void onClose() {
        activity.getSupportFragmentManager().beginTransaction().hide(chooserFragment).commitAllowingStateLoss();
      }

      @Override
      public void onPhotosSelected(long[] photoIdList, int[] orientationList,
                    boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
        Intent intent = new Intent(activity, CollageArtActivity.class);
        intent.putExtra("photo_id_list", photoIdList);
        intent.putExtra("photo_orientation_list", orientationList);
        intent.putExtra("is_scrap_book", isScrapBook);
        intent.putExtra("is_shape", isShape);
        intent.putExtra("is_square_collage", isSquareCollage);
        // Request code 404 is what the activity's onActivityResult receives when
        // CollageArtActivity finishes; the chooser is hidden right after the launch.
        startActivityForResultLogged(activity, intent, 404);
        activity.getSupportFragmentManager().beginTransaction().hide(chooserFragment).commitAllowingStateLoss();
      }
    };
  }

  // Logs the call through SafeDK before starting the activity.
  public static void startActivityForResultLogged(FragmentActivity activity, Intent intent, int requestCode)
  {
    // The log line is written before the null check, so a null intent is still logged but starts
    // nothing.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
    if (intent == null) {
      return;
    }
    activity.startActivityForResult(intent, requestCode);
  }

  public static BuyPremiumDialog findPremiumDialog(FragmentActivity activity)
  {
    // Returns null when no fragment has this tag, and the cast throws ClassCastException if the
    // tag belongs to a fragment of another type.
    return (BuyPremiumDialog) activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment");
  }

  public static GalleryChooserFragment findGallery(FragmentActivity activity)
  {
    return (GalleryChooserFragment) activity.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
  }
}

/*
 * Gates photo picking, camera opening and several gallery and fragment screens of a
 * BaseMainActivity behind Android runtime permissions. Each static request method checks its own
 * permission set with PermissionUtils.hasSelfPermissions and either calls the matching host method
 * at once or stores a callback that replays that call, then asks the system with
 * ActivityCompat.requestPermissions and a fixed request code. The host later hands the code and
 * grant results to dispatchResult, which runs the stored callback's grant only when the results
 * count as granted, and clears the field either way. The pending fields are static, so every
 * caller shares them and each code holds at most one pending callback.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Turns a permission-gated action into either an immediate call or a deferred callback. The
 * deferred callback is parked in a static field keyed by the request code passed to
 * ActivityCompat.requestPermissions. Each request method and its case in dispatchResult must agree
 * on that code, or the grant result runs the wrong action or none. The callbacks are the
 * library's GrantableRequest: grant() runs the action; proceed() and cancel() belong to a
 * rationale step these requests never show, so they do nothing.
 */
final class PermissionRequester {
    /**
     * Each set is built once when the class loads, and the array is passed as is to PermissionUtils.hasSelfPermissions and
     * requestPermissions. The sets are kept apart per request even where contents match, so one
     * request's set can change without touching the others.
     */
    private static final String[] storageRwPermissions = getStorageRwPermissions();
    /**
     * Holds READ_EXTERNAL_STORAGE alone and backs requestReadStorage, so that prompt asks for a
     * single permission; the flag and target read sets below hold the same one entry and back
     * requestReadFlags and requestReadTarget.
     */
    private static final String[] storageReadPermissions = getStorageReadPermissions();
    private static final String[] storageRwFlagPermissions = getStorageRwFlagPermissions();
    private static final String[] storageReadFlagPermissions = getStorageReadFlagPermissions();
    private static final String[] storageRwTargetPermissions = getStorageRwTargetPermissions();
    private static final String[] storageReadTargetPermissions = getStorageReadTargetPermissions();
    /**
     * Holds the same two storage permissions as the other read/write sets and is the set
     * requestCameraReadWrite checks; no camera permission appears in any set here.
     */
    private static final String[] storageRwMainPermissions = getStorageRwMainPermissions();
    /**
     * The two camera sets differ: this one holds READ_MEDIA_IMAGES for requestCameraImages, while
     * the next holds READ_EXTERNAL_STORAGE for requestCameraRead, so the two camera paths check
     * and prompt for different permissions.
     */
    private static final String[] cameraImagesPermissions = getCameraImagesPermissions();
    private static final String[] cameraReadPermissions = getCameraReadPermissions();
    /**
     * These three sets each hold only READ_MEDIA_IMAGES and back requestImages, requestMediaFlags
     * and requestMediaTarget respectively.
     */
    private static final String[] mediaImagesPermissions = getMediaImagesPermissions();
    private static final String[] mediaFlagPermissions = getMediaFlagPermissions();
    private static final String[] mediaTargetPermissions = getMediaTargetPermissions();

    /**
     * Each of these numbered fields is read and then set to null by the dispatchResult case whose
     * code equals its suffix; requestReadWriteStorage fills pendingAction9 before prompting with
     * code 9.
     */
    private static GrantableRequest pendingAction1;
    private static GrantableRequest pendingAction2;
    private static GrantableRequest pendingAction3;
    private static GrantableRequest pendingAction4;
    private static GrantableRequest pendingAction5;
    private static GrantableRequest pendingAction6;
    private static GrantableRequest pendingAction7;
    private static GrantableRequest pendingAction8;
    private static GrantableRequest pendingAction9;

    /**
     * Pending callbacks for codes 10 to 20; declaration order does not follow code order. Mapping:
     * images 10, read 11, storage flags 12, media flags 13, read flags 14, read/write target 15,
     * media target 16, read target 17, camera read/write 18, camera images 19, camera read 20.
     */
    private static GrantableRequest pendingImagesCallback;
    private static GrantableRequest pendingReadCallback;
    private static GrantableRequest pendingCameraReadWriteCallback;
    private static GrantableRequest pendingStorageFlagsCallback;
    private static GrantableRequest pendingMediaFlagsCallback;
    private static GrantableRequest pendingReadFlagsCallback;
    private static GrantableRequest pendingReadWriteTargetCallback;
    private static GrantableRequest pendingMediaTargetCallback;
    private static GrantableRequest pendingReadTargetCallback;
    private static GrantableRequest pendingCameraImagesCallback;
    private static GrantableRequest pendingCameraReadCallback;

    /**
     * Builds a new array on every call; because each field calls its getter once, every field owns
     * a distinct array even where two sets list the same permissions.
     */
    private static String[] getStorageRwPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    private static String[] getStorageReadPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE"
        };
    }

    private static String[] getStorageRwFlagPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    private static String[] getStorageReadFlagPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE"
        };
    }

    private static String[] getStorageRwTargetPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    private static String[] getStorageReadTargetPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE"
        };
    }

    private static String[] getStorageRwMainPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    private static String[] getCameraImagesPermissions() {
        return new String[]{"android.permission.READ_MEDIA_IMAGES"};
    }

    private static String[] getCameraReadPermissions() {
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    }

    private static String[] getMediaImagesPermissions() {
        return new String[]{"android.permission.READ_MEDIA_IMAGES"};
    }

    private static String[] getMediaFlagPermissions() {
        return new String[]{"android.permission.READ_MEDIA_IMAGES"};
    }

    private static String[] getMediaTargetPermissions() {
        return new String[]{"android.permission.READ_MEDIA_IMAGES"};
    }

    // Runs the action waiting on the given request code if all permissions were granted, then clears it.
    static void dispatchResult(@NonNull BaseMainActivity host, int requestCode, int[] grantResults) {
        // Each code from 9 to 20 comes from one request method below; for example requestImages
        // stores an ImagesPermissionCallback with code 10, so a granted result for 10 reaches
        // pickPhotoForEdit with the request code and activity captured at prompt time.
        switch (requestCode) {
            case 0:
                // Code 0 has no stored callback: a grant calls host.noOp directly, and since
                // nothing is pending there is nothing to clear.
                if (PermissionUtils.verifyPermissions(grantResults)) host.noOp();
                break;
            case 1:
                // Both tests matter: a denied result skips grant, and a null field, meaning no
                // request is pending or the result was already handled, skips it too, so a
                // repeated or stray result for this code does nothing.
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction1 != null) pendingAction1.grant();
                // The field is cleared outside the if, so a denial also discards the pending
                // action; every case below follows the same rule, and trying again means calling
                // the request method anew, which stores a fresh callback.
                pendingAction1 = null;
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction2 != null) pendingAction2.grant();
                pendingAction2 = null;
                break;
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction3 != null) pendingAction3.grant();
                pendingAction3 = null;
                break;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction4 != null) pendingAction4.grant();
                pendingAction4 = null;
                break;
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction5 != null) pendingAction5.grant();
                pendingAction5 = null;
                break;
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction6 != null) pendingAction6.grant();
                pendingAction6 = null;
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction7 != null) pendingAction7.grant();
                pendingAction7 = null;
                break;
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction8 != null) pendingAction8.grant();
                pendingAction8 = null;
                break;
            case 9:
                // Pairs with requestReadWriteStorage: a grant resumes pickPhotoForResult with the
                // arguments saved when the prompt was raised.
                if (PermissionUtils.verifyPermissions(grantResults) && pendingAction9 != null) pendingAction9.grant();
                pendingAction9 = null;
                break;
            case 10:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingImagesCallback != null) pendingImagesCallback.grant();
                pendingImagesCallback = null;
                break;
            case 11:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingReadCallback != null) pendingReadCallback.grant();
                pendingReadCallback = null;
                break;
            case 12:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingStorageFlagsCallback != null) pendingStorageFlagsCallback.grant();
                pendingStorageFlagsCallback = null;
                break;
            case 13:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingMediaFlagsCallback != null) pendingMediaFlagsCallback.grant();
                pendingMediaFlagsCallback = null;
                break;
            case 14:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingReadFlagsCallback != null) pendingReadFlagsCallback.grant();
                pendingReadFlagsCallback = null;
                break;
            case 15:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingReadWriteTargetCallback != null) pendingReadWriteTargetCallback.grant();
                pendingReadWriteTargetCallback = null;
                break;
            case 16:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingMediaTargetCallback != null) pendingMediaTargetCallback.grant();
                pendingMediaTargetCallback = null;
                break;
            case 17:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingReadTargetCallback != null) pendingReadTargetCallback.grant();
                pendingReadTargetCallback = null;
                break;
            case 18:
                // Code 18 is read from pendingCameraReadWriteCallback, the field
                // requestCameraReadWrite fills, even though that field is declared third among the
                // callbacks.
                if (PermissionUtils.verifyPermissions(grantResults) && pendingCameraReadWriteCallback != null) pendingCameraReadWriteCallback.grant();
                pendingCameraReadWriteCallback = null;
                break;
            case 19:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingCameraImagesCallback != null) pendingCameraImagesCallback.grant();
                pendingCameraImagesCallback = null;
                break;
            case 20:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingCameraReadCallback != null) pendingCameraReadCallback.grant();
                pendingCameraReadCallback = null;
                break;
            // An unknown code changes no field, so any callback stored under another code stays
            // pending until its own result arrives.
            default:
                break;
        }
    }

    /**
     * Replays pickPhotoForResult with the requestCode and activity captured when
     * requestReadWriteStorage had to prompt; stored in pendingAction9.
     */
    private static final class ReadWriteStorageCallback implements GrantableRequest {
        /**
         * The host is held weakly: if it has been collected before the answer comes back, grant
         * returns without acting rather than reviving it.
         */
        private final WeakReference<BaseMainActivity> hostRef;
        private final int requestCode;
        /**
         * Unlike the host, the activity argument is held strongly, and stays reachable through the
         * static field until dispatchResult clears it.
         */
        private final Activity activity;

        private ReadWriteStorageCallback(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            // A cleared reference yields null here; returning early keeps the next line from
            // calling a method on null.
            if (host == null) return;
            host.pickPhotoForResult(requestCode, activity);
        }
    }

    /**
     * Replays pickPhotoForCrop for requestReadStorage; stored in pendingReadCallback and resumed
     * under code 11.
     */
    private static final class ReadStorageCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final int requestCode;
        private final Activity activity;

        private ReadStorageCallback(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.pickPhotoForCrop(requestCode, activity);
        }
    }

    /**
     * Replays pickPhotoForEdit for requestImages; stored in pendingImagesCallback and resumed
     * under code 10.
     */
    private static final class ImagesPermissionCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final int requestCode;
        private final Activity activity;

        private ImagesPermissionCallback(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.pickPhotoForEdit(requestCode, activity);
        }
    }

    /**
     * Replays showSelfieFragment for requestStorageFlags, passing the three booleans in the order
     * they were received; resumed under code 12.
     */
    private static final class StorageFlagsCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        /**
         * The target is a second BaseMainActivity reference held strongly, apart from the weak
         * host; it may be the same object as the host or another one, and grant passes it through
         * unchanged.
         */
        private final BaseMainActivity target;
        private final boolean flag1;
        private final boolean flag2;
        private final boolean flag3;

        private StorageFlagsCallback(@NonNull BaseMainActivity host, BaseMainActivity target, boolean flag1, boolean flag2, boolean flag3) {
            this.hostRef = new WeakReference<>(host);
            this.target = target;
            this.flag1 = flag1;
            this.flag2 = flag2;
            this.flag3 = flag3;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.showSelfieFragment(target, flag1, flag2, flag3);
        }
    }

    /**
     * Replays showFrameFragment for requestMediaFlags with the saved target and flags; resumed
     * under code 13.
     */
    private static final class MediaFlagsCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final BaseMainActivity target;
        private final boolean flag1;
        private final boolean flag2;
        private final boolean flag3;

        private MediaFlagsCallback(@NonNull BaseMainActivity host, BaseMainActivity target, boolean flag1, boolean flag2, boolean flag3) {
            this.hostRef = new WeakReference<>(host);
            this.target = target;
            this.flag1 = flag1;
            this.flag2 = flag2;
            this.flag3 = flag3;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.showFrameFragment(target, flag1, flag2, flag3);
        }
    }

    /**
     * Replays showStickerFragment for requestReadFlags with the saved target and flags; resumed
     * under code 14.
     */
    private static final class ReadStorageFlagsCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final BaseMainActivity target;
        private final boolean flag1;
        private final boolean flag2;
        private final boolean flag3;

        private ReadStorageFlagsCallback(@NonNull BaseMainActivity host, BaseMainActivity target, boolean flag1, boolean flag2, boolean flag3) {
            this.hostRef = new WeakReference<>(host);
            this.target = target;
            this.flag1 = flag1;
            this.flag2 = flag2;
            this.flag3 = flag3;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.showStickerFragment(target, flag1, flag2, flag3);
        }
    }

    /**
     * Replays showMainGalleryPreview for requestMediaTarget; it keeps only the target, with no
     * flags or request code, and is resumed under code 16.
     */
    private static final class MediaTargetCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final BaseMainActivity target;

        private MediaTargetCallback(@NonNull BaseMainActivity host, BaseMainActivity target) {
            this.hostRef = new WeakReference<>(host);
            this.target = target;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.showMainGalleryPreview(target);
        }
    }

    /**
     * Replays showMainGalleryEdit for requestReadTarget; resumed under code 17.
     */
    private static final class ReadTargetCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final BaseMainActivity target;

        private ReadTargetCallback(@NonNull BaseMainActivity host, BaseMainActivity target) {
            this.hostRef = new WeakReference<>(host);
            this.target = target;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.showMainGalleryEdit(target);
        }
    }

    /**
     * Replays showMainGallery for requestReadWriteTarget; resumed under code 15.
     */
    private static final class ReadWriteTargetCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final BaseMainActivity target;

        private ReadWriteTargetCallback(@NonNull BaseMainActivity host, BaseMainActivity target) {
            this.hostRef = new WeakReference<>(host);
            this.target = target;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.showMainGallery(target);
        }
    }

    /**
     * Runs pickPhotoForResult at once when PermissionUtils.hasSelfPermissions accepts the host and permission set. Otherwise
     * it parks the same call and asks the system, and dispatchResult resumes it under code 9.
     */
    static void requestReadWriteStorage(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
        String[] permissions = storageRwPermissions;
        // The host serves as the Context for the check; when it passes, the action runs inside
        // this call and no pending field is touched.
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.pickPhotoForResult(requestCode, activity);
        } else {
            pendingAction9 = new ReadWriteStorageCallback(host, requestCode, activity);
            // The answer arrives later; until dispatchResult is called with code 9, pendingAction9
            // holds the callback, and a second call before then replaces it.
            ActivityCompat.requestPermissions(host, permissions, 9);
        }
    }

    /**
     * Checks READ_EXTERNAL_STORAGE only; when held, pickPhotoForCrop runs inside this call,
     * otherwise the call is stored and a granted result for code 11 resumes it.
     */
    static void requestReadStorage(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
        String[] permissions = storageReadPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.pickPhotoForCrop(requestCode, activity);
        } else {
            // Overwrites any earlier pending read request, so if two calls come before one answer,
            // only the second call's requestCode and activity are replayed.
            pendingReadCallback = new ReadStorageCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 11);
        }
    }

    /**
     * Checks READ_MEDIA_IMAGES only; runs pickPhotoForEdit at once when held, otherwise stores it
     * and prompts with code 10.
     */
    static void requestImages(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
        String[] permissions = mediaImagesPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.pickPhotoForEdit(requestCode, activity);
        } else {
            pendingImagesCallback = new ImagesPermissionCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 10);
        }
    }

    /**
     * Checks the read/write storage set; runs showSelfieFragment at once when both are held,
     * otherwise stores the target and flags and prompts with code 12.
     */
    static void requestStorageFlags(@NonNull BaseMainActivity host, BaseMainActivity target, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = storageRwFlagPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.showSelfieFragment(target, flag1, flag2, flag3);
        } else {
            pendingStorageFlagsCallback = new StorageFlagsCallback(host, target, flag1, flag2, flag3);
            ActivityCompat.requestPermissions(host, permissions, 12);
        }
    }

    /**
     * Checks READ_MEDIA_IMAGES; runs showFrameFragment at once or stores it and prompts with code
     * 13, keeping the flags in the same order.
     */
    static void requestMediaFlags(@NonNull BaseMainActivity host, BaseMainActivity target, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = mediaFlagPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.showFrameFragment(target, flag1, flag2, flag3);
        } else {
            pendingMediaFlagsCallback = new MediaFlagsCallback(host, target, flag1, flag2, flag3);
            ActivityCompat.requestPermissions(host, permissions, 13);
        }
    }

    /**
     * Checks READ_EXTERNAL_STORAGE alone; runs showStickerFragment at once or stores it and
     * prompts with code 14.
     */
    static void requestReadFlags(@NonNull BaseMainActivity host, BaseMainActivity target, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = storageReadFlagPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.showStickerFragment(target, flag1, flag2, flag3);
        } else {
            pendingReadFlagsCallback = new ReadStorageFlagsCallback(host, target, flag1, flag2, flag3);
            ActivityCompat.requestPermissions(host, permissions, 14);
        }
    }

    /**
     * Checks READ_MEDIA_IMAGES; runs showMainGalleryPreview at once or stores it and prompts with
     * code 16.
     */
    static void requestMediaTarget(@NonNull BaseMainActivity host, BaseMainActivity target) {
        String[] permissions = mediaTargetPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.showMainGalleryPreview(target);
        } else {
            pendingMediaTargetCallback = new MediaTargetCallback(host, target);
            ActivityCompat.requestPermissions(host, permissions, 16);
        }
    }

    /**
     * Checks READ_EXTERNAL_STORAGE; runs showMainGalleryEdit at once or stores it and prompts with
     * code 17.
     */
    static void requestReadTarget(@NonNull BaseMainActivity host, BaseMainActivity target) {
        String[] permissions = storageReadTargetPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.showMainGalleryEdit(target);
        } else {
            pendingReadTargetCallback = new ReadTargetCallback(host, target);
            ActivityCompat.requestPermissions(host, permissions, 17);
        }
    }

    /**
     * Same pattern with the read/write set, showMainGallery and code 15. The callback goes into
     * pendingReadWriteTargetCallback, which case 15 reads.
     */
    static void requestReadWriteTarget(@NonNull BaseMainActivity host, BaseMainActivity target) {
        String[] permissions = storageRwTargetPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.showMainGallery(target);
        } else {
            pendingReadWriteTargetCallback = new ReadWriteTargetCallback(host, target);
            ActivityCompat.requestPermissions(host, permissions, 15);
        }
    }

    /**
     * Replays openCameraForCrop for requestCameraRead; stored in pendingCameraReadCallback and
     * resumed under code 20.
     */
    private static final class CameraReadCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final int requestCode;
        private final Activity activity;

        private CameraReadCallback(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.openCameraForCrop(requestCode, activity);
        }
    }

    /**
     * Replays openCameraForResult for requestCameraReadWrite; stored in
     * pendingCameraReadWriteCallback and resumed under code 18.
     */
    private static final class CameraReadWriteCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final int requestCode;
        private final Activity activity;

        private CameraReadWriteCallback(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.openCameraForResult(requestCode, activity);
        }
    }

    /**
     * Replays openCameraForEdit for requestCameraImages; stored in pendingCameraImagesCallback and
     * resumed under code 19.
     */
    private static final class CameraImagesCallback implements GrantableRequest {
        private final WeakReference<BaseMainActivity> hostRef;
        private final int requestCode;
        private final Activity activity;

        private CameraImagesCallback(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            BaseMainActivity host = hostRef.get();
            if (host == null) return;
            host.openCameraForEdit(requestCode, activity);
        }
    }

    /**
     * Checks READ_MEDIA_IMAGES, not a camera permission; runs openCameraForEdit at once when held,
     * otherwise stores it and prompts with code 19.
     */
    static void requestCameraImages(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
        String[] permissions = cameraImagesPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.openCameraForEdit(requestCode, activity);
        } else {
            pendingCameraImagesCallback = new CameraImagesCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 19);
        }
    }

    /**
     * Checks READ_EXTERNAL_STORAGE; runs openCameraForCrop at once when held, otherwise stores it
     * and prompts with code 20.
     */
    static void requestCameraRead(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
        String[] permissions = cameraReadPermissions;
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.openCameraForCrop(requestCode, activity);
        } else {
            pendingCameraReadCallback = new CameraReadCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 20);
        }
    }

    /**
     * Same pattern with the read/write set, openCameraForResult and code 18. The callback goes
     * into pendingCameraReadWriteCallback, which case 18 reads.
     */
    static void requestCameraReadWrite(@NonNull BaseMainActivity host, int requestCode, Activity activity) {
        // Uses storageRwMainPermissions, which lists the same two storage permissions as the other
        // read/write sets, so a grant needs both read and write storage.
        String[] permissions = storageRwMainPermissions;

        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.openCameraForResult(requestCode, activity);
        } else {
            pendingCameraReadWriteCallback = new CameraReadWriteCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 18);
        }
    }
}

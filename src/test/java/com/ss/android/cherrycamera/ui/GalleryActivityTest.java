/*
 * Drives GalleryActivity over three photo rows written before each test: red 60x80 JPEGs in the
 * backup folder with taken_time 1000-1002. Each row has labels label0-label2 and the same
 * three-effect list with effect 1 selected. launch opens the gallery through GalleryActivity.start
 * and the intent it fires. waitFor then pumps the main looper until pages are decoded and the
 * filter strip is filled. The tests work the page text, full-screen tap, original button, filter
 * edit mode, delete, share and picker, asserting on view fields and on PhotoManager's rows.
 */
package com.ss.android.cherrycamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.model.PhotoEntry;
import com.ss.android.cherrycamera.photo.CameraSettings;
import com.ss.android.cherrycamera.photo.PhotoManager;
import com.ss.android.cherrycamera.util.SocialAppPackages;
import com.ss.android.cherrycamera.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** GalleryActivity as MainActivity opens it, over three saved photos (newest first: 2, 1, 0). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class GalleryActivityTest {
    /**
     * Index 0 is the original (id "0"), 1 raises contrast and 2 lowers saturation; rows start on
     * 1, so the edit tests switch between 1 and 2.
     */
    private static final String EFFECTS = "[{\"id\":\"0\",\"name\":\"Original\"},{\"name\":\"Warm\",\"contrast\":1.2},"
            + "{\"name\":\"Cool\",\"saturation\":0.5}]";
    /**
     * Left pointing at the last row written, taken_time 1002, which getAllPhotos returns first.
     */
    private PhotoEntry newest;
    private GalleryActivity activity;

    @Before
    public void savePhotos() throws Exception {
        // Created here; the filter test removes its own export because this folder outlives a
        // test.
        StorageUtils.getDefaultCameraDirectory().mkdirs();
        for (int i = 0; i < 3; i++) {
            newest = new PhotoEntry();
            // A new PhotoEntry per pass, so save inserts three rows rather than updating one.
            newest.path = writeJpeg(new File(StorageUtils.getBackupDirectory(), "IMG_" + i + ".jpg"), Color.RED);
            newest.taken_time = 1000L + i;
            newest.label = "label" + i;
            newest.effect_data = EFFECTS;
            newest.effect_index = 1;
            newest.save();
        }
    }

    private static String writeJpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    private void launch() throws Exception {
        Activity main = Robolectric.setupActivity(Activity.class);
        GalleryActivity.start(main);
        // getNextStartedActivity returns the intent GalleryActivity.start fired, so the gallery
        // gets whatever extras start puts in it.
        activity = Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Pages decoded and the filter strip of the current photo filled.
        waitFor(() -> activity.mRecyclerView.getChildCount() == 3 && activity.mViewPager.getChildAt(0).getTag() != null);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds, each advancing the looper clock 20 ms and sleeping 10 ms of real time
        // so background decoding can finish; then the final check fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private void click(View view) throws Exception {
        view.performClick();
        // Advancing 100 ms lets click handlers and short posted work, such as showing a dialog,
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and up use the same timestamps, so a DOWN followed by an UP reads as a short tap at
        // the view's centre.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void showsPageNumbersLabelAndDebugText() throws Exception {
        CameraSettings.from(RuntimeEnvironment.getApplication()).setDebug(true);
        // A label response with one entry, description cat and score 0.9, which the gallery
        // formats into the bracketed line checked below.
        newest.debug_msg = "{\"engine\":\"google\",\"result\":{\"responses\":[{\"labelAnnotations\":"
                + "[{\"description\":\"cat\",\"score\":\"0.9\",\"mid\":\"/m/1\"}]}]}}";
        newest.save();
        launch();
        // Page numbers count from 1: the current one is "1" and the total is shown as "/3".
        assertEquals("1", text(R.id.current_number_text));
        assertEquals("/3", text(R.id.total_number_text));
        // label2 belongs to newest, the first page, because rows come back newest first.
        assertEquals("#label2", text(R.id.label_text));
        assertEquals("#label2\n[cat] 0.9\n", text(R.id.debug_text));

        // Page 2 is label1's row, which has no debug_msg, so the debug text hides even though
        // debug stays on.
        activity.mViewPager.setCurrentItem(1);
        assertEquals("2", text(R.id.current_number_text));
        assertEquals("#label1", text(R.id.label_text));
        assertEquals(View.GONE, activity.mDebugText.getVisibility());
    }

    @Test
    public void tapTogglesFullScreen() throws Exception {
        launch();
        View photo = activity.mViewPager.getChildAt(0).findViewById(R.id.photo_view);
        touch(photo, MotionEvent.ACTION_DOWN);
        touch(photo, MotionEvent.ACTION_UP);
        // Advancing 500 ms passes the double-tap wait, so the tap is handled as a single one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One tap hides both bars and the label; the second tap below shows them again.
        assertEquals(View.GONE, activity.mTopBar.getVisibility());
        assertEquals(View.GONE, activity.mBottomBar.getVisibility());
        assertEquals(View.GONE, activity.mLabelText.getVisibility());

        touch(photo, MotionEvent.ACTION_DOWN);
        touch(photo, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.mTopBar.getVisibility());
        assertEquals(View.VISIBLE, activity.mLabelText.getVisibility());
    }

    @Test
    public void pressingOriginalShowsTheOriginal() throws Exception {
        // The export is blue and the photo red, so red on the cover image proves it shows the
        // original.
        newest.export_path = writeJpeg(PhotoManager.getInstance().getExportFile(newest), Color.BLUE);
        newest.save();
        launch();
        touch(activity.mOriginalBtn, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, activity.mCoverImage.getVisibility());
        Bitmap shown = ((BitmapDrawable) activity.mCoverImage.getDrawable()).getBitmap();
        // Sample at the centre of the 60x80 image: red above 200 with blue below 60 holds only for
        // the red original.
        assertTrue(Color.red(shown.getPixel(30, 40)) > 200 && Color.blue(shown.getPixel(30, 40)) < 60);

        // Releasing the button hides the cover again.
        touch(activity.mOriginalBtn, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, activity.mCoverImage.getVisibility());
        assertEquals(View.VISIBLE, activity.mImageBackground.getVisibility());
    }

    @Test
    public void filterEntersEditModeCancelRestoresConfirmExports() throws Exception {
        launch();
        // Child 2 of the strip is the saturation effect; choosing it enters edit mode with a
        // preview in mGPUImageView.
        click(activity.mRecyclerView.getChildAt(2));
        assertEquals(View.VISIBLE, activity.mGPUImageView.getVisibility());
        assertTrue(activity.mRecyclerView.getChildAt(2).isSelected());

        // Cancel leaves edit mode and returns the selection to the row's stored index 1.
        click(activity.findViewById(R.id.cancel));
        assertEquals(View.GONE, activity.mGPUImageView.getVisibility());
        assertTrue(activity.mRecyclerView.getChildAt(1).isSelected());

        click(activity.mRecyclerView.getChildAt(2));
        // Confirm stores effect_index 2 and writes the export off the main thread, so the wait is
        // for edit mode to close.
        click(activity.findViewById(R.id.confirm));
        waitFor(() -> activity.mGPUImageView.getVisibility() == View.GONE);
        PhotoEntry saved = PhotoManager.getInstance().getAllPhotos().get(0);
        assertEquals(2, saved.effect_index);
        assertNotNull(BitmapFactory.decodeFile(saved.export_path));

        // An export that cannot be written leaves edit mode and shows nothing as saved.
        File export = new File(saved.export_path);
        // A directory under the export's name makes the next export write fail.
        assertTrue(export.delete() && export.mkdir());
        View page = activity.mViewPager.getChildAt(0).findViewById(R.id.photo_view);
        Drawable shown = ((PhotoView) page).getDrawable();
        click(activity.mRecyclerView.getChildAt(1));
        click(activity.findViewById(R.id.confirm));
        waitFor(() -> activity.mGPUImageView.getVisibility() == View.GONE);
        // The page keeps the same drawable object, so no failed export was loaded in its place.
        assertSame(shown, ((PhotoView) page).getDrawable());
        export.delete(); // the camera folder outlives the test
    }

    @Test
    public void deleteAsksThenRemovesThePhoto() throws Exception {
        launch();
        // Delete only asks; the row count stays at 3 until the positive button is pressed.
        click(activity.findViewById(R.id.delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(3, PhotoManager.getInstance().getAllPhotos().size());

        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        List<PhotoEntry> left = PhotoManager.getInstance().getAllPhotos();
        assertEquals(2, left.size());
        // The newest row went first, so label1 is now on top and the deleted photo's file is gone
        // from disk.
        assertEquals("label1", left.get(0).label);
        assertFalse(new File(newest.path).exists());
        assertEquals("/2", text(R.id.total_number_text));

        // Deleting the last photo closes the gallery.
        for (int i = 0; i < 2; i++) {
            click(activity.findViewById(R.id.delete));
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        assertTrue(PhotoManager.getInstance().getAllPhotos().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "+fr")
    public void shareOpensChooserOrPopup() throws Exception {
        launch();
        // Read before sharing so it records the app's French text as it stood beforehand.
        String french = activity.getString(android.R.string.cancel);
        // Without the listed social package installed, share opens the system chooser and the
        // popup stays hidden.
        click(activity.findViewById(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(activity.findViewById(R.id.share_items).isShown());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = SocialAppPackages.whatsAppPackage;
        // Installing the package named by SocialAppPackages.whatsAppPackage makes share show the
        // popup, here with two items.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        click(activity.findViewById(R.id.share));
        ViewGroup items = activity.findViewById(R.id.share_items);
        assertTrue(items.isShown());
        assertEquals(2, items.getChildCount());
        click(items.getChildAt(0));
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, and it
        // targets that package.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SocialAppPackages.whatsAppPackage, send.getPackage());
        // The shared stream is the original photo's file, not an export.
        assertEquals(new File(newest.path).toURI().getPath(),
                ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The English app name that analytics looks up leaves the app's own language as it was.
        assertEquals("Annuler", french);
        assertEquals(french, activity.getString(android.R.string.cancel));
    }

    @Test
    public void pickerListsPhotosAndJumpsToThePickedOne() throws Exception {
        launch();
        click(activity.findViewById(R.id.pick));
        // The picker is looked up in its container through the support fragment manager.
        PickerFragment picker = (PickerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.picker_fragment_content);
        RecyclerView grid = picker.mRecyclerView;
        // One grid cell per stored photo.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Back closes the open picker, not the gallery; the button shows it again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isHidden());
        assertFalse(activity.isFinishing());
        click(activity.findViewById(R.id.pick));
        assertFalse(picker.isHidden());

        // Position 2 is the oldest row, so the gallery jumps to page 3 with label0 and closes the
        // picker.
        click(grid.findViewHolderForAdapterPosition(2).itemView);
        assertTrue(picker.isHidden());
        assertEquals("3", text(R.id.current_number_text));
        assertEquals("#label0", text(R.id.label_text));
    }
}

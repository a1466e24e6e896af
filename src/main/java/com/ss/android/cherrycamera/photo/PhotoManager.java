/*
 * Turns a camera capture into a stored photo plus an effect render, in three stages. SaveImageTask
 * runs on a two-thread save pool: it rotates, mirrors and crops the JPEG, writes it with its EXIF
 * and stores a PhotoEntry. While the file is still being written, it starts RetrieveEffectTask,
 * which sends a thumbnail to the server for a scene and an effect list, or falls back to a
 * built-in list, and then waits on a semaphore for the write to finish. ApplyEffectTask renders
 * the chosen effect through one shared GPUImage, saves the entry again, and on the main thread
 * calls the listener and rescans the files. pendingSaves counts captures that are in flight.
 * initialize must run before anything else, because it creates the context, the handler, the pools
 * and the GPUImage.
 */
package com.ss.android.cherrycamera.photo;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.b.ApiResponse;
import com.bytedance.frameworks.baselib.network.http.TimeoutConfig;
import com.bytedance.c.d.ApiFactory;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.ss.android.cherrycamera.ApiConfig;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.net.CherryCamApi;
import com.ss.android.cherrycamera.util.Analytics;
import com.ss.android.cherrycamera.util.BitmapUtils;
import com.ss.android.cherrycamera.util.CameraSizeUtils;
import com.ss.android.cherrycamera.util.EffectFilterFactory;
import com.ss.android.cherrycamera.util.ExifUtils;
import com.ss.android.cherrycamera.util.StorageUtils;
import com.ss.android.cherrycamera.model.EffectEntry;
import com.ss.android.cherrycamera.model.GetEffectResponse;
import com.ss.android.cherrycamera.model.GetFilterRequestBody;
import com.ss.android.cherrycamera.model.GetLookupTableRequestBody;
import com.ss.android.cherrycamera.model.GetLookupTableResponse;
import com.ss.android.cherrycamera.model.PhotoEntry;
import com.ss.android.cherrycamera.model.PhotoEntry_Table;
import com.ss.android.cherrycamera.model.ResponseData;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import melsania.util.BitmapDecodeUtils;

public class PhotoManager {

    private static final String TAG = "PhotoManager";

    private Context context;
    /**
     * Two threads with a queue of 5, so a sixth waiting capture is refused; isSaveQueueFull tests
     * the same size.
     */
    private ThreadPoolExecutor saveExecutor;
    /**
     * Runs the server fetches: 5 core threads, growing to 8 only after 30 fetches are already
     * queued.
     */
    private ThreadPoolExecutor effectExecutor;
    private Handler mainHandler;
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static PhotoManager instance;
    /**
     * One renderer shared by every ApplyEffectTask; effectLock keeps its use to one task at a
     * time.
     */
    private jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;

    /**
     * Serialises the database writes: the entry saves and the lookup-table stores.
     */
    private static final Object saveLock = new Object();
    /**
     * Held for the whole decode, render and export of one capture.
     */
    private static final Object effectLock = new Object();
    /**
     * Counts captures from SaveImageTask.onPreExecute until ApplyEffectTask.finishApply, so it
     * covers the effect step as well as the file write. A refused task, or a capture that fails
     * before the fetch starts, is uncounted where it ends.
     */
    private int pendingSaves;

    /**
     * Has no use until initialize has supplied a context.
     */
    public static PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    /**
     * Third stage; startApply runs it on AsyncTask's shared pool, not on effectExecutor.
     */
    private  class ApplyEffectTask extends AsyncTask<EffectTaskParams, Void, EffectTaskParams> {

        @Override
        protected EffectTaskParams  doInBackground(EffectTaskParams... args) {
            return applyEffect(args);
        }

        @Override
        protected void onPostExecute(EffectTaskParams result) {
            finishApply(result);
        }

        /**
         * Renders effects[effect_index] on a copy decoded from the saved photo, writes it as the
         * export, records it and saves the entry. The method returns the same params object, which
         * then goes to finishApply.
         */
        protected EffectTaskParams applyEffect(EffectTaskParams[] args) {
            long startAt = System.currentTimeMillis();
            EffectTaskParams task = args[0];
            PhotoEntry entry = task.entry;

            Log.d(TAG, "ApplyEffectTask[" + entry.id + "]>>");
            try {

                List<EffectEntry> effects = entry.getEffects();
                // A null list, or an index past its end, skips rendering and leaves export_path
                // null.
                if (effects != null && entry.effect_index < effects.size()) {
                    synchronized (effectLock) {
                        // The saved full-size file is decoded again, with the crop width and
                        // height as the target size.
                        Bitmap smallBitmap = BitmapDecodeUtils.decodeSampledBitmap(entry.path, task.cropWidth, task.cropHeight);
                        EffectEntry item = effects.get(entry.effect_index);
                        jp.co.cyberagent.android.gpuimage.GPUImageFilter filter = EffectFilterFactory.createEffectFilter(context, item, smallBitmap);
                        // Bitmap, filter, render and deleteImage() must stay in this order inside the lock.
                        // Otherwise another task could swap the shared gpuImage state mid-render.
                        gpuImage.setImage(smallBitmap);
                        gpuImage.setFilter(filter);
                        Bitmap filterBitmap = gpuImage.getBitmapWithFilterApplied();

                        File outputFile = getExportFile(entry);
                        // Throwing here skips setting export_path, so no media record is made for
                        // a missing file.
                        if (!BitmapUtils.saveBitmap(filterBitmap, outputFile.getAbsolutePath(), 90)) {
                            throw new IOException("export not written: " + outputFile);
                        }
                        entry.export_path = outputFile.getAbsolutePath();
                        Log.e(TAG, "ApplyEffectTask origin=" + entry.path + ", final=" + outputFile.getPath());
                        task.stats.put("effect_name", item.name);
                        gpuImage.deleteImage();
                        smallBitmap.recycle();
                        filterBitmap.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // export_path stays null when no effect was rendered or rendering threw, and then no
            // media record is inserted. From Android 10 the media store refuses a record that names
            // its file, so there the scan in finishApply registers the export instead.
            if (entry.export_path != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                entry.export_uri = insertMediaRecord(entry.export_path);
            }

            // The entry is saved even when rendering failed, so the gallery still lists the plain
            // photo; a capture that was never written has no path and is not stored.
            if (entry.path != null) {
                synchronized (saveLock) {
                    entry.save();
                }
            }

            // apply_duration measures this stage only; total_duration starts at task.startTime,
            // set in saveImage before the fetch began, so it also covers the fetch and the wait
            // for the file.
            long duration = System.currentTimeMillis() - startAt;

            task.stats.put("apply_duration", duration);
            task.stats.put("total_duration", (System.currentTimeMillis() - task.startTime));

            // One scan_result event per capture, carrying the keys written by all three stages
            // into the shared stats map.
            Analytics.logEvent("scan_result", task.stats);

            Log.d(TAG, "ApplyEffectTask[" + entry.id + "]<< cost=" + (duration) + "ms" );

            return task;
        }

        /**
         * Runs on the main thread as onPostExecute, where every capture that reached the fetch
         * is uncounted.
         */
        protected void finishApply(EffectTaskParams task) {
            pendingSaves--;
            if (task.listener != null) {
                task.listener.onPhotoSaved(task.entry);
            }

            if (task.entry != null) {
                // Rescans the original and the export, so the media store learns of both paths.
                scanMedia(task.entry);
            }
        }

    }

    /**
     * Second stage, run on effectExecutor; it overlaps the file write of SaveImageTask.
     */
    private  class RetrieveEffectTask extends AsyncTask<EffectTaskParams, Void, EffectTaskParams> {

        @Override
        protected EffectTaskParams  doInBackground(EffectTaskParams... args) {
            return retrieveEffect(args);
        }

        @Override
        protected void onPostExecute(EffectTaskParams result) {
            startApply(result);
        }

        protected EffectTaskParams retrieveEffect(EffectTaskParams[] args) {

            EffectTaskParams task = args[0];
            PhotoEntry entry = task.entry;

            Log.d(TAG, "RetrieveEffectTask[" + entry.id + "] >>");
            long start = System.currentTimeMillis();
            // Returns null on success, or a short error code such as not_match, error_timeout or
            // lookup_table_failed.
            String error = fetchFilterFromServer(entry, task.thumbnail, task.stats);
            Log.d(TAG, "retrieveFilterFromServer" + " " + error);

            boolean success = TextUtils.isEmpty(error);
            task.stats.put("success", success);
            if (success) {
                task.stats.put("scene", entry.scene);
                task.stats.put("label", entry.label);
            } else {
                // Every failure, including a reply without effects, falls back to the built-in
                // list, so the apply stage still has an effect to render.
                applyDefaultEffects(entry);
                task.stats.put("error", error);
                if(CameraSettings.from(context).isDebug()){
                    // This runs on a worker thread, so the toast is posted to the main thread.
                    mainHandler.post(() ->
                            Toast.makeText(context.getApplicationContext(), "Error Message: " + error, Toast.LENGTH_SHORT).show()
                    );
                }
            }

            // wait until the full-size image has been written
            try {
                // The semaphore starts with no permits and saveImage releases it once, after the
                // write or on failure. An interrupt is ignored and the stage goes on without
                // waiting.
                task.ready.acquire();
            } catch (InterruptedException ignore) {
            }

            // The thumbnail was needed only for the request.
            task.thumbnail.recycle();
            task.thumbnail = null;
            long duration = System.currentTimeMillis() - start;
            // start was taken before the fetch, so network_duration also includes the wait on the
            // semaphore; the value is stored as an int.
            task.stats.put("network_duration", (int) duration);

            Log.d(TAG, "RetrieveEffectTask[" + entry.id + "]<< cost=" + (System.currentTimeMillis() - start) + "ms" );


            return task;
        }

        /**
         * Runs on the main thread as onPostExecute.
         */
        protected void startApply(EffectTaskParams task) {
            ApplyEffectTask applyEffectTask = new ApplyEffectTask();
            applyEffectTask.executeOnExecutor(THREAD_POOL_EXECUTOR, task);
        }

    }

    public void initialize(Context context) {
        // The application context is kept, so a passed Activity is not held.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this.context);
        saveExecutor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(5));
        effectExecutor = new ThreadPoolExecutor(5, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(30));
    }

    /**
     * data holds the JPEG bytes, which are decoded and also used as the EXIF source. rotation is
     * applied in degrees and decides the portrait or landscape tag. rawRotation is only recorded.
     * aspect 3 asks for a square crop.
     */
    public static class CaptureData {
        public byte[] data;
        public int rotation;
        public int rawRotation;
        public boolean isFront;
        public int aspect;
    }

    /**
     * Deletes the database row. If an export uri exists, it deletes that media record and then any
     * record whose DATA column equals export_path. The final rescan refreshes the store for both
     * paths.
     */
    public void removePhoto(PhotoEntry entry) {
        Log.d(TAG, "removePhoto " + entry.path + ", " + entry.export_path + ", " + entry.export_uri);
        entry.delete();

        if (entry.export_uri != null) {
            int ret = context.getContentResolver().delete(Uri.parse(entry.export_uri), null, null);
            Log.d(TAG, "delete " + entry.export_uri + " ret=" + ret);

            ret = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{entry.export_path});
            Log.d(TAG, "delete ret=" + ret);
        }
        scanMedia(entry);
    }

    /**
     * Returns false only when submitting the task throws, for example when both save threads are
     * busy and 5 tasks are queued. Failures after that reach the callback instead.
     */
    public boolean savePhoto(CaptureData captureData, int cropWidth, int cropHeight, PhotoSavedListener callback) {
        boolean ret = true;
        try {
            SaveImageTask task = new SaveImageTask(callback, cropWidth, cropHeight);
            task.executeOnExecutor(saveExecutor, captureData);
        } catch (Exception e) {
            ret = false;
            // onPreExecute already counted the refused task.
            pendingSaves--;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Fills the scene, label, debug message and effect list on the entry from the server reply and
     * returns null, or returns an error code and leaves the effect list unset. Every request has
     * 5-second connect, read and write timeouts.
     */
    private String fetchFilterFromServer(PhotoEntry entry, Bitmap thumbnail, Map<String, Object> stats) {
        String errMsg;
        try {
            GetFilterRequestBody request = new GetFilterRequestBody(thumbnail);
            Log.v(TAG, "request bitmap w*h=" + thumbnail.getWidth() + "x" + thumbnail.getHeight() + ", image size= " + request.image.content.length() + " bytes");
            TimeoutConfig opt = new TimeoutConfig();
            opt.connectTimeout = 5000;
            opt.readTimeout = 5000;
            opt.writeTimeout = 5000;

            CherryCamApi api = ApiFactory.create(ApiFactory.toBaseUrl(ApiConfig.getBaseUrl(context)), CherryCamApi.class);
            ApiResponse response = api.getEffect(request, opt).execute();
            Log.v(TAG, "response=" + response.isSuccessful() + ", code=" +response.code());
            if (response.isSuccessful()) {
                GetEffectResponse effect = (GetEffectResponse) ((ResponseData) response.body()).data;
                entry.debug_msg = ((ResponseData) response.body()).debug;
                entry.scene = effect.scene;
                entry.label = effect.label;
                // Set for any successful reply, even one that then yields not_match.
                entry.server_scanned = true;
                if (effect.effects != null && effect.effects.size() > 0) {
                    Log.v(TAG, "get response scene = " + effect.scene +", f_index=" + effect.effect_index + ", filter size=" + ((effect.effects != null) ? effect.effects.size(): 0));
                    // Allows up to three download attempts: retry goes 3 to 2 to 1 to 0, and the
                    // third failure returns lookup_table_failed.
                    int retry = 3;
                    // Measured from the first attempt, so lt_duration includes any failed
                    // attempts.
                    long start = System.currentTimeMillis();
                    do {
                        try {
                            Log.d(TAG, "retrieveLookupTable >> , retry=" + retry);
                            boolean downloaded = downloadLookupTables(effect.effects);
                            Log.d(TAG, "retrieveLookupTable = " + downloaded);
                            long duration = System.currentTimeMillis() - start;
                            // false means no table was missing locally, so nothing was fetched.
                            if (downloaded) {
                                stats.put("lt_action", "download");
                                stats.put("lt_duration", duration);
                                Log.d(TAG, "download lookup table cost" + (duration));
                            } else {
                                stats.put("lt_action", "local");
                            }
                            break;
                        } catch (Exception e) {
                            if (--retry == 0) {
                                errMsg = "lookup_table_failed";
                                stats.put("lt_action", "download_error");
                                return errMsg;
                            }
                        }
                    } while(true);
                    // Index 0 becomes the unfiltered entry, so the server's index shifts by one.
                    // For example, 5 effects with effect_index 2 become 6 entries with index 3,
                    // which is still the server's third effect.
                    effect.effects.add(0, originalEffect());
                    entry.effect_data = new Gson().toJson(effect.effects);
                    entry.effect_index = effect.effect_index + 1;
                    errMsg = null;
                } else {
                    errMsg = "not_match";
                }
            } else {
                errMsg = "error_" + response.code();
            }
        } catch (SocketTimeoutException e) {
            errMsg = "error_timeout";
            e.printStackTrace();
        } catch (Exception e) {
            errMsg = "error_" + e.toString();
            e.printStackTrace();
        }
        return errMsg;

    }

    /**
     * Keeps the base name of the saved photo and appends _xcam.jpg, placed in the default camera
     * directory: IMG_x.jpg becomes IMG_x_xcam.jpg. A name without a dot makes substring throw.
     */
    public File getExportFile(PhotoEntry entry) {
        File photo = new File(entry.path);
        String fileName = photo.getName();
        String baseName = fileName.substring(0, fileName.lastIndexOf("."));
        String ext = ".jpg";
        String newName = baseName + "_xcam" + ext;
        return new File(StorageUtils.getDefaultCameraDirectory(), newName);
    }

    private File createOutputFile() {
        // Names carry the capture time down to the millisecond field and go to the backup
        // directory.
        String format = new SimpleDateFormat("yyyyMMdd_HHmmss_S", Locale.US).format(new Date());
        return new File(StorageUtils.getBackupDirectory(), "IMG_" + format + ".jpg");
    }

    /**
     * Records the file by its path in the DATA column and returns the new uri as a string.
     */
    private String insertMediaRecord(String file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, file);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();
    }

    /**
     * Asks the server only for the tables that are not stored locally. It returns true after
     * storing them and false when none were missing. An IOException or a runtime failure goes to
     * the retry loop of the caller.
     */
    private boolean downloadLookupTables(List<EffectEntry> effects) throws IOException {
        GetLookupTableRequestBody request = new GetLookupTableRequestBody();
        request.lts = new ArrayList<EffectEntry.LookupTable>();
        List<EffectEntry.LookupTable> unsavedLookupTables = LookupTableHelper.findUnsavedLookupTables(effects);
        if (unsavedLookupTables != null && unsavedLookupTables.size() > 0) {
            request.lts = unsavedLookupTables;
            TimeoutConfig opt = new TimeoutConfig();
            opt.connectTimeout = 5000;
            opt.readTimeout = 5000;
            opt.writeTimeout = 5000;
            CherryCamApi api = ApiFactory.create(ApiFactory.toBaseUrl(ApiConfig.getBaseUrl(context)), CherryCamApi.class);
            ResponseData response = api.getLookupTable(request, opt).execute().body();
            // Stores the tables under saveLock, so they do not interleave with the entry saves.
            synchronized (saveLock) {
                GetLookupTableResponse ltData = (GetLookupTableResponse) response.data;
                for (EffectEntry.LookupTable lookup : ltData.lookup_tables) {
                    LookupTableHelper.getOrSaveLookupTable(lookup);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Twelve entries: the unfiltered one first, then eleven asset lookups. Index 1 selects Breeze.
     */
    private void applyDefaultEffects(PhotoEntry entry) {
        List<EffectEntry> defaultEffects = new ArrayList<>();
        defaultEffects.add(originalEffect());
        defaultEffects.add(EffectEntry.builder().name("Breeze").lookupAsset("Breeze.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Cream").lookupAsset("Cream.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Gingham").lookupAsset("Gingham.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Defoliation").lookupAsset("Defoliation.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Loose").lookupAsset("Loose.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Yellow").lookupAsset("Yellow.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Glare").lookupAsset("Glare.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Basic").lookupAsset("Basic.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Haze").lookupAsset("Hazy.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Slumber").lookupAsset("Slumber.jpg").build());
        defaultEffects.add(EffectEntry.builder().name("Inkwell").lookupAsset("Inkwell.jpg").build());
        entry.effect_data = new Gson().toJson(defaultEffects);
        entry.effect_index = 1;
    }

    /**
     * Has the id "0", a localized name and no lookup table.
     */
    private EffectEntry originalEffect() {
        EffectEntry entry = new EffectEntry();
        entry.name = context.getString(R.string.original);
        entry.id = "0";
        return entry;
    }

    /**
     * Newest first; the query runs on the calling thread.
     */
    public List<PhotoEntry> getAllPhotos() {
        return SQLite.select()
                .from(PhotoEntry.class)
                .orderBy(PhotoEntry_Table.taken_time, false)
                .queryList();
    }

    /**
     * Skips null or empty paths and does nothing when both are empty. The scan runs asynchronously
     * and its callback ignores the result.
     */
    public void scanMedia(PhotoEntry entry) {
        List<String> scanList = new ArrayList<>();
        if (!TextUtils.isEmpty(entry.path)) {
            scanList.add(entry.path);
        }

        if (!TextUtils.isEmpty(entry.export_path)) {
            scanList.add(entry.export_path);
        }

        if (scanList.size() > 0) {
            String[] scannedList = scanList.toArray(new String[0]);
            MediaScannerConnection.scanFile(context, scannedList, null, (path, uri) -> {

            });
        }
    }

    /**
     * Called after an edit is exported: the rescan lets the media store learn of the new file.
     */
    public void notifyPhotoChanged(PhotoEntry entry) {
        scanMedia(entry);
    }

    public interface PhotoSavedListener {
        void onPhotoSaved(PhotoEntry entry);
    }

    /**
     * First stage, run on saveExecutor.
     */
    private class SaveImageTask extends  AsyncTask<CaptureData, Void, PhotoEntry> {

        final PhotoSavedListener callback;
        final int cropWidth;
        final int cropHeight;

        SaveImageTask(PhotoSavedListener callback, int cropWidth, int cropHeight) {
            this.callback = callback;
            this.cropWidth = cropWidth ;
            this.cropHeight = cropHeight;
        }

        @Override
        protected PhotoEntry  doInBackground(CaptureData... args) {
            return saveImage(args);
        }

        @Override
        protected void onPreExecute() {
            pendingSaves++;
        }

        protected PhotoEntry saveImage(CaptureData[] args) {
            PhotoEntry entry = new PhotoEntry();
            EffectTaskParams task = new EffectTaskParams();
            try {
                Log.d(TAG, "SaveImageTask>>");
                long startAt = System.currentTimeMillis();

                CaptureData captureData = args[0];
                // Decodes the full JPEG; bytes that cannot be decoded give null, and the exception
                // that follows is caught below.
                Bitmap bitmapOriginal = BitmapFactory.decodeByteArray(captureData.data, 0, captureData.data.length);
                long colT1 = System.currentTimeMillis();
                Log.d(TAG, "saving picture size " + bitmapOriginal.getWidth() + "x" + bitmapOriginal.getHeight() + ", image rotate=" + captureData.rotation + ", is_front="+ captureData.isFront);

                File outputFile = createOutputFile();

                Matrix matrix = new Matrix();
                // Rotates first and then mirrors front-camera shots across the vertical axis, so
                // the mirror applies to the already rotated frame.
                matrix.postRotate(captureData.rotation);
                if (captureData.isFront) {
                    matrix.postScale(-1, 1);
                }
                Bitmap rotated = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(),
                        bitmapOriginal.getHeight(), matrix, true);
                // createBitmap can return its source unchanged, so the original is recycled only
                // when a new bitmap was made.
                if (rotated != bitmapOriginal) {
                    bitmapOriginal.recycle();
                }

                // aspect ratio 3 is 1:1
                if (captureData.aspect == 3) {
                    Bitmap square = BitmapUtils.cropToSquare(rotated);
                    rotated.recycle();
                    rotated = square;
                }

                Log.d(TAG, "SaveImageTask 2");
                task.entry = entry;
                task.listener = callback;
                task.cropWidth = cropWidth;
                task.cropHeight = cropHeight;
                // A 256 by 256 cover-scaled copy that is sent to the server.
                task.thumbnail = BitmapUtils.scaleToCover(rotated, 256, 256);
                task.ready = new Semaphore(0);
                task.startTime = System.currentTimeMillis();
                task.stats = new HashMap<>();
                // The task is started from the main thread and before the write, so the network
                // fetch runs during the file write.
                mainHandler.post(() -> {
                    RetrieveEffectTask retrieveEffectTask = new RetrieveEffectTask();
                    retrieveEffectTask.executeOnExecutor(effectExecutor, task);
                });

                Log.d(TAG, "SaveImageTask 3");
                long colT2 = System.currentTimeMillis();
                if (!BitmapUtils.saveBitmap(rotated, outputFile.getAbsolutePath(), 90)) {
                    throw new IOException("photo not written: " + outputFile);
                }
                long colT3 = System.currentTimeMillis();
                // Copies the EXIF from the captured bytes into the written file.
                ExifUtils.copyExif(new android.support.media.ExifInterface(new BufferedInputStream(new ByteArrayInputStream(captureData.data))),
                         new android.support.media.ExifInterface(outputFile.getAbsolutePath()), false);
                long colT4 = System.currentTimeMillis();
                Log.d(TAG, "SaveImageTask 33");
                entry.path = outputFile.getAbsolutePath();
                entry.taken_time = System.currentTimeMillis();
                entry.src_rotation = captureData.rotation;
                entry.src_raw_rotation = captureData.rawRotation;
                entry.is_front = captureData.isFront;
                // First save of the entry, taken under saveLock; applyEffect saves it again with
                // its effect fields.
                synchronized (saveLock) {
                    entry.save();
                }
                long colT5 = System.currentTimeMillis();

                Map<String, Object> params = new HashMap<>();
                params.put("aspect", CameraSizeUtils.getAspectRatioName(captureData.aspect));
                params.put("is_front", captureData.isFront);
                params.put("rotation", String.valueOf(captureData.rotation));
                params.put("raw_rotation", captureData.rawRotation);
                // 90 and 270 degrees count as portrait, and every other rotation as landscape.
                params.put("orientation", (captureData.rotation == 90 || captureData.rotation == 270) ? "portrait" : "landscape");
                params.put("size", rotated.getWidth() + "x" + rotated.getHeight());
                Analytics.logEvent("press_shutter", params);

                params = new HashMap<>();
                params.put("decode", colT1 - startAt);
                // colT1 and colT2 bracket the rotation, the crop, the thumbnail and the posting of
                // the fetch, so "matrix" covers all of these.
                params.put("matrix", colT2 - colT1);
                params.put("file", colT3 - colT2);
                params.put("exif", colT4 - colT3);
                params.put("db", colT5 - colT4);
                params.put("total", colT5 - startAt);

                StringBuilder str = new StringBuilder();
                for (String key: params.keySet()) {
                    // Every value in this map is a long difference, so the unboxing cast holds.
                    str.append(key).append(":").append((long)params.get(key)).append(",");
                }
                Analytics.logEvent("save_time_profiling", params);
                Log.v(TAG, "time profiling: " + str.toString());

                Log.d(TAG, "SaveImageTask 4");
                // Put before the release, as the resumed RetrieveEffectTask writes the same map.
                task.stats.put("file_duration", colT5 - startAt);
                task.ready.release();

                Log.d(TAG, "SaveImageTask[" + entry.id + "] << total cost=" +(System.currentTimeMillis() - startAt) + "ms");

                // Recycled only on success; the rotated bitmap is already written by this point.
                rotated.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                if (task.ready != null) {
                    // The fetch already waits for this file: let it go on, and the apply stage ends
                    // the capture without storing it.
                    task.ready.release();
                } else {
                    // Nothing was started, so the capture ends here.
                    mainHandler.post(() -> {
                        pendingSaves--;
                        if (callback != null) {
                            callback.onPhotoSaved(entry);
                        }
                    });
                }
            }
            return entry;
        }
    }

    public boolean isSaveQueueFull() {
        // Five is the queue capacity set in initialize; once the queue holds 5, the next savePhoto
        // is refused.
        int size = saveExecutor.getQueue().size();
        Log.d(TAG, "mSaveImageExecutor queueSize = " + size);
        return size >= 5;
    }

    /**
     * One instance is carried through all three stages. The save thread writes stats before it
     * releases ready, and the fetch and apply threads write it afterwards, so the semaphore orders
     * the writes to the shared map.
     */
    private static class EffectTaskParams {
        PhotoEntry entry;
        PhotoSavedListener listener;
        int cropWidth;
        int cropHeight;
        Bitmap thumbnail;
        Semaphore ready;
        long startTime;
        Map<String, Object> stats;
    }

    public boolean isSaving() {
        // True from onPreExecute until finishApply, or until the posted decrement on an early
        // failure.
        return pendingSaves > 0;
    }


}

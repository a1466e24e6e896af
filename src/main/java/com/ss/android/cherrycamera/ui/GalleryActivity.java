/*
 * Runs a full-screen photo gallery: a pager shows each saved photo, and a horizontal strip below
 * it offers effect filters that can be previewed and saved over the photo. Each page change calls
 * refreshUi, which records the page and its scroll direction, snapshots the filter strip, and
 * reloads the full original bitmap through Glide. When that bitmap arrives, refreshFilterList
 * resets the effect list and starts a ThumbnailTask, whose finished thumbnails refresh the strip
 * and slide it in. Picking a different filter enters edit mode, where a GPUImageView renders the
 * original with the filter. Confirming runs SaveFilterTask, which exports the filtered image and
 * reloads the page.
 */
package com.ss.android.cherrycamera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.bytedance.common.logging.Logger;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.model.EffectEntry;
import com.ss.android.cherrycamera.model.GoogleVision;
import com.ss.android.cherrycamera.model.PhotoEntry;
import com.ss.android.cherrycamera.photo.CameraSettings;
import com.ss.android.cherrycamera.photo.PhotoManager;
import com.ss.android.cherrycamera.util.Analytics;
import com.ss.android.cherrycamera.util.BitmapUtils;
import com.ss.android.cherrycamera.util.CameraSizeUtils;
import com.ss.android.cherrycamera.util.DisplayUtils;
import com.ss.android.cherrycamera.util.EffectFilterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONObject;

public class GalleryActivity extends AnalyticsActivity implements PickerFragment.OnPickListener {

    private static final String TAG = "GalleryActivity";

    @BindView(R.id.image_layout)
    View mImageLayout;

    @BindView(R.id.image_background)
    View mImageBackground;

    @BindView(R.id.cover_image)
    ImageView mCoverImage;

    @BindView(R.id.top_bar)
    View mTopBar;

    @BindView(R.id.bottom_bar)
    View mBottomBar;

    @BindView(R.id.top_bar_edit)
    View mEditTopBar;

    @BindView(R.id.original)
    View mOriginalBtn;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.recycler_view_anim_snapshot)
    ImageView mRecyclerSnapshot;

    @BindView(R.id.current_number_text)
    TextView mCurrentNumberText;

    @BindView(R.id.total_number_text)
    TextView mTotalNumberText;

    @BindView(R.id.label_text)
    TextView mLabelText;

    @BindView(R.id.debug_text)
    TextView mDebugText;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.gpu_image_view)
    GPUImageView mGPUImageView;

    @BindView(R.id.share_popup_stub)
    ViewStub mSharePopupStub;

    /**
     * Pixel height of the top bar, read once in onCreate; it is used as the top margin of 4:3
     * images and in the bottom bar height.
     */
    private int topBarHeight;

    private List<PhotoEntry> photos = new ArrayList<>();
    /**
     * Created in onCreate before setPhotos, because refreshUi and the page lookups read its count.
     */
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Pager index last handled by updateCurrentPhoto; its old value is compared with the new one
     * to derive pageDirection.
     */
    private int currentPage;
    private PhotoEntry currentPhoto;
    /**
     * True when the current photo's aspect type is 2; it selects the bar styling and the filter
     * name colour list.
     */
    private boolean isWideLayout;
    private boolean isFullScreen;
    /**
     * Height of the blank strip that padBitmap adds, as a fraction of image width, so the strip
     * scales with each bitmap's own width.
     */
    private float bottomHeightRatio;

    /**
     * Full-size bitmap of the current photo from loadOriginal; it stays null until Glide delivers
     * it, and the original-compare touch does nothing while it is null.
     */
    private Bitmap originalBitmap;

    /**
     * Square copy of originalBitmap at filter thumbnail size; it feeds every thumbnail filter and
     * is shown in any strip item whose filtered thumbnail is not cached yet.
     */
    private Bitmap thumbnailSource;
    /**
     * One Glide target reused across pages, so clearing it cancels the previous photo's pending
     * load before a new one starts.
     */
    private SimpleTarget<Bitmap> originalTarget;

    // ThumbnailTasks fill it from pool threads while the UI thread reads it.
    private Map<EffectEntry, Bitmap> thumbnailCache = Collections.synchronizedMap(new HashMap<>());
    private Point screenSize;

    private List<EffectEntry> effects = new ArrayList<>();
    private boolean inEditMode;
    private SharePopupView sharePopup;
    /**
     * -1, 0 or 1 for the last page move; a move by exactly one page animates the filter strip, and
     * anything else swaps it without animation.
     */
    private int pageDirection;

    /**
     * Bitmaps of the current page as loaded into the pager, or null while that page has not
     * finished loading.
     */
    private DecodedPhoto currentDecoded;
    /**
     * Index into effects of the highlighted filter; it starts at the photo's saved effect_index
     * and is set back to it when editing is cancelled.
     */
    private int selectedFilterIndex;

    /**
     * A single tap on any page shows or hides the bars.
     */
    OnPhotoTapListener photoTapListener = (view, x, y) -> toggleFullScreen();

    /**
     * Binds filter strip items: the position goes into the view tag so the shared click listener
     * can read which filter was tapped.
     */
    RecyclerView.Adapter<FilterViewHolder> filterAdapter = new RecyclerView.Adapter<FilterViewHolder>() {
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.filter_item, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            // The selected state drives both the item's background state and the bold name below.
            holder.itemView.setSelected(selectedFilterIndex == position);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(filterClickListener);

            EffectEntry effect = effects.get(position);
            Bitmap thumbnail = thumbnailCache.get(effect);
            Drawable image = holder.imageView.getDrawable();
            if (thumbnail != null) {
                // The bitmap is set only when the item does not already show this exact thumbnail,
                // which avoids redrawing items that are rebound with unchanged data.
                if (image == null || (image instanceof BitmapDrawable && !((BitmapDrawable)image).getBitmap().equals(thumbnail))) {
                    holder.imageView.setImageBitmap(thumbnail);
                }
            } else {
                // Until ThumbnailTask caches this effect, the unfiltered thumbnail source is shown
                // as a placeholder.
                holder.imageView.setImageBitmap(thumbnailSource);
            }
            holder.nameText.setText(effect.name);
            if (holder.itemView.isSelected()) {
                holder.nameText.setTypeface(null, Typeface.BOLD);
            } else {
                holder.nameText.setTypeface(null, Typeface.NORMAL);
            }
            // Wide-layout photos use a separate colour state list so the names stay readable
            // against the differently styled bars.
            holder.nameText.setTextColor(isWideLayout ? getResources().getColorStateList(R.color.filter_name_r) : getResources().getColorStateList(R.color.filter_name));
        }

        @Override
        public int getItemCount() {
            return effects.size();
        }
    };

    /**
     * Handles a tap on a filter item: it switches edit mode on for a new choice, moves the
     * highlight, applies the filter and keeps neighbours visible.
     */
    private View.OnClickListener filterClickListener = view -> {
        int newIndex = (int) view.getTag();
        // Tapping the already selected filter outside edit mode only re-applies it and does not
        // open the editor.
        if (newIndex != selectedFilterIndex && !inEditMode) {
            enterEditMode();
        }
        // The old position is redrawn before the index changes and the new one after, so the
        // highlight moves from one item to the other.
        filterAdapter.notifyItemChanged(selectedFilterIndex);
        selectedFilterIndex = newIndex;
        applyCurrentFilter();
        filterAdapter.notifyItemChanged(selectedFilterIndex);

        LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        Logger.info(TAG, "mOnFilterItemClick " + newIndex + ", first=" + lm.findFirstVisibleItemPosition() + ", last=" + lm.findLastVisibleItemPosition());
        // Keep the neighbour of the selected item in view
        if (selectedFilterIndex > 0 && selectedFilterIndex - 1 < lm.findFirstVisibleItemPosition()) {
            mRecyclerView.scrollToPosition(selectedFilterIndex - 1);
        } else if (selectedFilterIndex < filterAdapter.getItemCount() - 1 && selectedFilterIndex + 1 > lm.findLastVisibleItemPosition()) {
            mRecyclerView.scrollToPosition(selectedFilterIndex + 1);
        }
        // Analytics failures are caught so a logging error cannot break filter selection.
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("position", selectedFilterIndex);
            data.put("name", effects.get(selectedFilterIndex).name);
            Analytics.logEvent("effect_choose", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Loads a page's display image at screen size and, when ready, pads it and stores both bitmaps
     * in the page view's tag, which is how updateCurrentPhoto and enterEditMode later find the
     * current page.
     */
    private void loadPhoto(int position, View v, String path) {
        PhotoView photoView = v.findViewById(R.id.photo_view);
        Glide
                .with(this)
                .load(path)
                .asBitmap()
                .dontAnimate()
                .dontTransform()
                .signature(new StringSignature(String.valueOf(new File(path).lastModified())))
                .into(new SimpleTarget<Bitmap>(screenSize.x, screenSize.y) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        Logger.info(TAG, "photo[" + position + "] " + path + " load ready " + resource.getWidth() + "x" + resource.getHeight());
                        Bitmap withBottom = padBitmap(resource);
                        v.setTag(new DecodedPhoto(position, resource, withBottom));
                        photoView.setImageBitmap(withBottom);
                    }
                });
    }

    /**
     * Opens the gallery from another activity; it needs no extras because the photo list comes
     * from PhotoManager.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sizes and places the image container for the original bitmap according to its aspect type.
     */
    private void layoutImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] wantSize = CameraSizeUtils.computeFitSize(screenSize.x, screenSize.y, width, height);

        int ratioType = CameraSizeUtils.getAspectRatioType(width, height);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mImageLayout.getLayoutParams();
        // Type 2 fills the computed fit size and sits at the top with no margin.
        if (ratioType == 2) {
            lp.width = wantSize[0];
            lp.height = wantSize[1];
            lp.topMargin = 0;
        } else if (ratioType == 1) {
            lp.width = wantSize[0];
            lp.height = (int) (wantSize[0] * (4.0 / 3));
            lp.topMargin = topBarHeight;
        } else {
            // Any other type is scaled to cover the fit box and centred in the 4:3 area, for
            // example a 3000x3000 image with a 1080x1080 fit box scales by 0.36 to 1080x1080 and
            // gets a margin of topBarHeight plus (1440 - 1080) / 2 = 180.
            float ratio = Math.max((float) wantSize[0] / width, (float) wantSize[1] / height);
            lp.width = (int) (ratio * width);
            lp.height = (int) (ratio * height);
            lp.topMargin = (int) (topBarHeight + (wantSize[0] * (4.0 / 3) - lp.height) / 2);
        }
        mImageLayout.setLayoutParams(lp);

    }

    /**
     * Replaces the pager's data and refreshes the chrome for whatever page is current.
     */
    private void setPhotos(List<PhotoEntry> photos) {
        this.photos = photos;
        pagerAdapter.notifyDataSetChanged();
        refreshUi();
    }

    // Adds blank space below images that are not taller than 4:3
    private Bitmap padBitmap(Bitmap bitmap) {
        // A height-to-width ratio below about 1.383 counts as not taller than 4:3; for example
        // 3000x4000 (1.333) is padded, while 1080x1920 (1.778) is returned unchanged.
        boolean isPortrait = (float) bitmap.getHeight() / bitmap.getWidth() - 0.05 < 4.0 / 3;
        if (isPortrait) {
            // For example, with bottomHeightRatio 0.389 a 3000-pixel-wide image gains about 1166
            // rows, drawn under the original at the top.
            int newHeight = (int) (bitmap.getHeight() + bottomHeightRatio * bitmap.getWidth());
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), newHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            return newBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Jumps without animation, and ignores positions past the end of the list.
     */
    private void scrollToPage(int position) {
        if (position < pagerAdapter.getCount()) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Removes the photo from the list and from PhotoManager, then finishes the activity if none
     * are left.
     */
    private void deletePhoto(int position) {
        int newPos = position == photos.size() ? position - 1 : position;

        PhotoEntry entry = photos.remove(position);
        PhotoManager.getInstance().removePhoto(entry);
        Analytics.logEvent("gallery", "action", "delete");
        if (photos.size() == 0) {
            mViewPager.setAdapter(null);
            finish();
        } else {
            // Detaching and reattaching the adapter makes the pager rebuild every page, because a
            // plain notifyDataSetChanged would keep pages bound to their old positions.
            mViewPager.setAdapter(null);
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setCurrentItem(newPos, false);
            refreshUi();
        }
    }

    /**
     * Runs on every page selection and after deletes; the order matters, since the snapshot must
     * be drawn before loadOriginal's callback rebuilds the filter strip.
     */
    private void refreshUi() {
        // With an empty list there is no current photo to read, so everything is skipped.
        if (pagerAdapter.getCount() == 0) {
            return;
        }
        updateCurrentPhoto();

        takeRecyclerSnapshot();
        updatePageNumber();
        loadOriginal();
        updateBarSelection();
        updateLabel();
    }

    /**
     * Shows the photo's label and, in debug mode, the label scores stored in its debug message.
     */
    @SuppressLint("SetTextI18n")
    private void updateLabel() {
        if (CameraSettings.from(this).isDebug() && !TextUtils.isEmpty(currentPhoto.debug_msg)) {
            mDebugText.setVisibility(View.VISIBLE);
            // Any parse failure is only printed, leaving the debug text as it was.
            try {
                JSONObject debugJson = new JSONObject(currentPhoto.debug_msg);
                String engine = debugJson.optString("engine");
                // Only results from the "google" engine are turned into text, using the first
                // response's label annotations.
                if (engine.equals("google")) {
                    JSONObject json = debugJson.getJSONObject("result");
                    GoogleVision.GVResponses gvResponses = new Gson().fromJson(json.toString(), GoogleVision.GVResponses.class);

                    StringBuilder builder = new StringBuilder();
                    builder.append("#").append(currentPhoto.label).append("\n");
                    for (GoogleVision.LabelAnnotation lab : gvResponses.responses.get(0).labelAnnotations) {
                        builder.append("[").append(lab.description).append("] ").append(lab.score).append("\n");
                    }
                    mDebugText.setText(builder.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Full-screen mode keeps the debug text hidden even when it has content.
            mDebugText.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        } else {
            mDebugText.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(currentPhoto.label)) {
            mLabelText.setVisibility(View.GONE);
        } else {
            mLabelText.setText("#" + currentPhoto.label);
            mLabelText.setVisibility(isFullScreen ? View.GONE: View.VISIBLE);
        }
        // Aspect type 3 gets dark text with a light shadow, the other types light text with a dark
        // shadow.
        if (computeAspectType() == 3) {
            mLabelText.setTextColor(Color.BLACK);
            mLabelText.setShadowLayer(1.0f, 0, 1.0f, Color.WHITE);
        } else {
            mLabelText.setTextColor(Color.WHITE);
            mLabelText.setShadowLayer(1.0f, 0, 1.0f, Color.BLACK);
        }
    }

    /**
     * Freezes the filter strip into an image before its contents change, so animateRecycler can
     * slide the old strip out while the new one slides in.
     */
    private void takeRecyclerSnapshot() {
        if (pageDirection != 0) {
            int viewWidth = mRecyclerView.getWidth();
            int viewHeight = mRecyclerView.getHeight();
            // A strip that has not been laid out has zero size and cannot be drawn into a bitmap,
            // so nothing is captured.
            if (viewWidth != 0 && viewHeight != 0) {
                Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The strip is made visible just for the draw call, then hidden behind the
                // snapshot until the animation starts.
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.draw(canvas);
                mRecyclerSnapshot.setImageBitmap(bitmap);
                mRecyclerSnapshot.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Slides the new strip in and the snapshot out in the direction of the page move; the snapshot
     * is hidden when the incoming animation ends.
     */
    private void animateRecycler() {
        if (pageDirection > 0) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_move_left);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mRecyclerSnapshot.setVisibility(View.GONE);
                }
            });
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.startAnimation(animation);
            mRecyclerSnapshot.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_move_left));
        } else if (pageDirection < 0) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_move_right);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mRecyclerSnapshot.setVisibility(View.GONE);
                }
            });
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.startAnimation(animation);
            mRecyclerSnapshot.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_move_right));
        } else {
            mRecyclerSnapshot.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the pager's current page into currentPage, currentPhoto and currentDecoded, and
     * derives pageDirection from the previous page.
     */
    private void updateCurrentPhoto() {
        int oldPage = currentPage;
        currentPage = mViewPager.getCurrentItem();
        currentPhoto = photos.get(currentPage);
        Logger.info(TAG, "updateUI current pos = " + currentPage + ", photo id=" + currentPhoto.id);

        // This finds the page view whose tag has the current position. The tag is set only once
        // that page's bitmap has loaded. Until then nothing is found and `currentDecoded` is
        // cleared, so the aspect type is read from the file.
        View v = mViewPager.findViewWithTag(new DecodedPhoto(currentPage));
        if (v != null) {
            currentDecoded = (DecodedPhoto) v.getTag();
        } else {
            currentDecoded = null;
            Logger.warn(TAG, "mCurrentDecodedData not ready");
        }

        // For example, moving from page 3 to page 4 gives 1 and from 3 to 2 gives -1; a jump from
        // 3 to 7 gives 0.
        if (currentPage == oldPage - 1) {
            pageDirection = -1;
        } else if (currentPage == oldPage + 1) {
            pageDirection = 1;
        } else {
            pageDirection = 0;
        }
    }

    @SuppressLint("SetTextI18n")
    private void updatePageNumber() {
        // Shown as one-based, so page index 0 reads as "1" next to "/total".
        mCurrentNumberText.setText(String.valueOf(currentPage + 1));
        mTotalNumberText.setText("/" + pagerAdapter.getCount());
    }

    /**
     * Starts loading the current photo's original image; originalBitmap is cleared first so
     * touches and edits cannot use the previous photo's bitmap while the new one loads.
     */
    private void loadOriginal() {
        if (currentPhoto != null) {
            originalBitmap = null;
            if (originalTarget == null) {
                originalTarget = new SimpleTarget<Bitmap>(screenSize.x, screenSize.y) {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        Logger.info(TAG, "onOriginalBitmapLoaded " + resource.getWidth() + "x" + resource.getHeight());
                        originalBitmap = resource;
                        refreshFilterList();
                        layoutImage(resource);
                    }
                };
            } else {
                // Cancels a load still pending for the previous page, so its result cannot arrive
                // after the new photo's.
                Glide.clear(originalTarget);
            }
            String path = currentPhoto.getOriginImagePath();
            // A photo with no original path keeps originalBitmap null, so the filter strip is not
            // rebuilt for it.
            if (path != null) {
                Log.d(TAG, "updateOriginalBitmap: " + currentPhoto.id);
                Glide.with(this)
                        .load(path)
                        .asBitmap()
                        .dontAnimate()
                        .signature(new StringSignature(String.valueOf(new File(path).lastModified())))
                        .into(originalTarget);
            }
        }
    }

    private void updateBarSelection() {
        isWideLayout = (computeAspectType() == 2);
        if (isWideLayout) {
            mBottomBar.setSelected(true);
            mTopBar.setSelected(true);
        } else {
            mTopBar.setSelected(false);
            mBottomBar.setSelected(false);
        }
    }

    @OnClick
    void onBack() {
        onBackPressed();
    }

    /**
     * Back closes things in order: a nested picker level first, then edit mode, then the share
     * popup, and only then the activity.
     */
    @Override
    public void onBackPressed() {
        PickerFragment fragment = findPickerFragment();
        if (fragment != null && !fragment.isRoot()) {
            fragment.requestCancel();
        } else if (inEditMode) {
            onEditCancel();
        } else if (sharePopup != null && sharePopup.getVisibility() == View.VISIBLE) {
            sharePopup.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets the filter strip for the current photo: new thumbnail source, its effect list and
     * saved selection, then starts thumbnail rendering.
     */
    private void refreshFilterList() {
        // Both dimensions use the item image width, so the source is a square cropped to cover
        // that size.
        thumbnailSource = BitmapUtils.scaleToCover(originalBitmap,
                getResources().getDimensionPixelSize(R.dimen.filter_item_image_width),
                getResources().getDimensionPixelSize(R.dimen.filter_item_image_width));
        effects = currentPhoto.getEffects();
        selectedFilterIndex = currentPhoto.effect_index;
        // The strip scrolls back to its start, which the early refresh in ThumbnailTask then shows
        // with the slide animation.
        mRecyclerView.scrollToPosition(0);
        filterAdapter.notifyDataSetChanged();
        new ThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Uses the decoded bitmap when available, otherwise reads only the image bounds from disk
    private int computeAspectType() {
        int aspectType;
        if (currentDecoded != null && currentDecoded.decodedBitmap != null) {
            aspectType = CameraSizeUtils.getAspectRatioType(currentDecoded.decodedBitmap.getWidth(), currentDecoded.decodedBitmap.getHeight());
        } else {
            if (photos.size() > 0) {
                int index = mViewPager.getCurrentItem();
                // The pager can report -1 before it has laid out any page, so the first photo is
                // used then.
                if (index < 0) {
                    index = 0;
                }
                PhotoEntry photo = photos.get(index);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the image bounds are read, so no pixels are decoded for this check.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photo.getDisplayImagePath(), options);
                aspectType = CameraSizeUtils.getAspectRatioType(options.outWidth, options.outHeight);
            } else {
                aspectType = 1;
            }
        }
        return aspectType;
    }

    /**
     * Sets up the pager, sizes the bottom bar from the screen, configures the filter strip and
     * loads the photo list last, since setPhotos needs the adapter and screen size already in
     * place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);

        pagerAdapter = new PhotoPagerAdapter();
        mViewPager.setAdapter(pagerAdapter);
        // Only page selection matters here; each selection rebuilds the UI for the new page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshUi();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);

        Point realSize = DisplayUtils.getRealSize(this);
        screenSize = DisplayUtils.getDisplaySize(this);
        // The bottom bar takes what is left below a 4:3 image and the top bar, for example 2160 -
        // 1440 - 150 = 570 on a 1080x2160 screen with a 150-pixel top bar.
        int barHeight = (int) (screenSize.y - screenSize.x * (4.0 / 3) - topBarHeight);
        ViewGroup.LayoutParams lp = mBottomBar.getLayoutParams();
        lp.height = barHeight;
        mBottomBar.setLayoutParams(lp);
        mBottomBar.setPadding(0, 0, 0, realSize.y);

        Logger.info(TAG, "mBottomBar height=" + barHeight);
        int imageHeight = (int) (screenSize.x * (4.0 / 3));
        // The pad height subtracts the top bar twice, for example 2160 - 1440 - 300 = 420, giving
        // a ratio of 420 / 1080, about 0.389.
        int bottomHeight = screenSize.y - imageHeight - topBarHeight * 2;
        bottomHeightRatio = bottomHeight / (float) screenSize.x;
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration());
        mRecyclerView.setLayoutManager(layout);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(filterAdapter);

        photos = PhotoManager.getInstance().getAllPhotos();
        setPhotos(photos);
        Analytics.logEvent("gallery", "action", "enter");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The share popup is inflated from its stub on first use and reused afterwards; it is shown
     * before it gets the image.
     */
    @OnClick
    void onShareClick() {
        if (sharePopup == null) {
            sharePopup = (SharePopupView) mSharePopupStub.inflate();
        }
        sharePopup.show();
        sharePopup.setShareImage(currentPhoto);
        Analytics.logEvent("gallery", "action", "share");
    }

    /**
     * While the compare button is held, the unfiltered original covers the image, and on release
     * the previous view comes back.
     */
    @OnTouch
    boolean onOriginalTouch(View view, MotionEvent event) {
        if (currentPhoto != null && originalBitmap != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                Logger.info(TAG, "setting original " + originalBitmap.getWidth() + "x" + originalBitmap.getHeight());
                mCoverImage.setImageBitmap(originalBitmap);
                mCoverImage.setVisibility(View.VISIBLE);
                // In edit mode the filtered GPU view is hidden, otherwise the pager background, so
                // the cover image alone is visible.
                if (inEditMode) {
                    mGPUImageView.setVisibility(View.GONE);
                } else {
                    mImageBackground.setVisibility(View.GONE);
                }
                Analytics.logEvent("gallery", "action", "original");
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mCoverImage.setVisibility(View.GONE);
                if (inEditMode) {
                    mGPUImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageBackground.setVisibility(View.VISIBLE);
                }
            }
        }
        // The event is always consumed so the button keeps receiving the move and up events of the
        // same gesture.
        return true;
    }

    @OnClick
    void onEditCancel() {
        exitEditMode();
        if (selectedFilterIndex != currentPhoto.effect_index) {
            selectedFilterIndex = currentPhoto.effect_index;
            filterAdapter.notifyDataSetChanged();
        }
        Analytics.logEvent("effect_edit", "action", "cancel");
    }

    @OnClick
    void onEditConfirm() {
        new SaveFilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Analytics.logEvent("effect_edit", "action", "confirm");
    }

    /**
     * Asks for confirmation before deleting; the position is captured when the dialog opens, not
     * when it is confirmed.
     */
    @OnClick
    void onDelete() {
        int position = mViewPager.getCurrentItem();
        if (position >= 0 && position < photos.size()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.delete_this_photo)
                    .setPositiveButton(R.string.delete, (dialogInterface, which) -> deletePhoto(position))
                    .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                    .show();
            DisplayUtils.setDialogStyle(getWindow(), dialog);
        }
    }

    /**
     * Shows the album picker, creating it on first use and otherwise handing the existing one the
     * current list and showing it again.
     */
    @OnClick
    void onPickBtnClick() {
        PickerFragment pickerFragment = findPickerFragment();
        if (pickerFragment == null) {
            PickerFragment frag = new PickerFragment();
            frag.setPhotos(photos);
            getSupportFragmentManager()
                    .beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down)
                    .add(R.id.picker_fragment_content, frag, null)
                    .commitAllowingStateLoss();
        } else {
            pickerFragment.setPhotos(photos);
            getSupportFragmentManager()
                    .beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down)
                    .show(pickerFragment)
                    .commit();
        }
        Analytics.logEvent("gallery", "action", "album");
    }

    /**
     * Called by the picker when it is dismissed; a negative position means nothing was picked, so
     * the gallery stays on its page.
     */
    @Override
    public void onItemSelected(int position) {
        PickerFragment pickerFragment = findPickerFragment();
        getSupportFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down)
                .hide(pickerFragment)
                .commit();

        if (position >= 0) {
            scrollToPage(position);
            Analytics.logEvent("gallery", "action", "album_pick");
        }
    }

    /**
     * On regaining focus, the system UI flags are re-applied and the bottom bar's padding is
     * cleared.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            DisplayUtils.applySystemUiFlags(getWindow(), false, false);
            mBottomBar.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Looks up the current page's decoded bitmaps through the page view's tag, matching on
     * position through DecodedPhoto.equals.
     */
    private GalleryActivity.DecodedPhoto findCurrentDecoded() {
        View v = mViewPager.findViewWithTag(new DecodedPhoto(currentPage));
        return v != null ? (DecodedPhoto) v.getTag() : null;
    }

    private PickerFragment findPickerFragment() {
        return (PickerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.picker_fragment_content);
    }

    /**
     * Switches between normal and full-screen viewing, animating the background between the panel
     * gray and black over 200 ms.
     */
    private void toggleFullScreen() {
        isFullScreen = !isFullScreen;
        if (isFullScreen) {
            ValueAnimator animator = ArgbAnimator.Companion
                    .ofArgb(getResources().getColor(R.color.gray_panel), Color.BLACK)
                    .setDuration(200);
            animator.addUpdateListener(animation -> mImageBackground.setBackgroundColor((Integer) animation.getAnimatedValue()));
            animator.start();

            // Entering full screen hides all chrome at once, without animation.
            mTopBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            mOriginalBtn.setVisibility(View.GONE);
            mLabelText.setVisibility(View.GONE);
        } else {
            ValueAnimator animator = ArgbAnimator.Companion
                    .ofArgb(Color.BLACK, getResources().getColor(R.color.gray_panel))
                    .setDuration(200);
            animator.addUpdateListener(animation -> mImageBackground.setBackgroundColor((Integer) animation.getAnimatedValue()));
            // The original button and label reappear only after the background has faded back to
            // gray; a photo with no label keeps it hidden.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mOriginalBtn.setVisibility(View.VISIBLE);
                    mLabelText.setVisibility(TextUtils.isEmpty(currentPhoto.label) ? View.GONE : View.VISIBLE);
                }
            });
            animator.start();

            mTopBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            Animation fadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            fadeInAnim.setDuration(150);
            fadeInAnim.setStartOffset(150);
            // The fade-in waits 150 ms, halfway through the colour change, and fillBefore keeps
            // the bars transparent during that wait instead of flashing in.
            fadeInAnim.setFillBefore(true);

            mTopBar.startAnimation(fadeInAnim);
            mBottomBar.startAnimation(fadeInAnim);
            Analytics.logEvent("gallery", "action", "full_screen");
        }

    }

    /**
     * Builds a filter for the selected effect from the original bitmap and hands it to the GPU
     * view.
     */
    private void applyCurrentFilter() {
        mGPUImageView.setFilter(EffectFilterFactory.createEffectFilter(this, effects.get(selectedFilterIndex), originalBitmap));
    }

    /**
     * Switches to filter editing; it needs the current page's decoded bitmap and returns without
     * changing anything if that page has not loaded yet.
     */
    private void enterEditMode() {
        DecodedPhoto current = findCurrentDecoded();
        if (current == null) {
            Analytics.logEvent("exception", "function", "enterEditMode");
            Log.e(TAG, "enterEditMode findCurrentDecodedPhotoData null!!!");
            return;
        }
        inEditMode = true;
        mImageBackground.setVisibility(View.GONE);
        mTopBar.setVisibility(View.GONE);

        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        out.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mEditTopBar.setVisibility(View.VISIBLE);
                mEditTopBar.startAnimation(AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.slide_in_down));
            }
        });
        mTopBar.startAnimation(out);

        // The decoded bitmap covers the image while the GPU view takes the original, hiding the
        // moment before the GPU view has drawn.
        mCoverImage.setVisibility(View.VISIBLE);
        mCoverImage.setImageBitmap(current.decodedBitmap);
        mGPUImageView.setVisibility(View.VISIBLE);
        mGPUImageView.setImage(originalBitmap);
        // After 50 ms the GPU view is stretched to fill its parent and the cover is removed.
        mGPUImageView.postDelayed(() -> {
            ViewGroup.LayoutParams lp = mGPUImageView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mGPUImageView.setLayoutParams(lp);
            mCoverImage.setVisibility(View.GONE);
        }, 50);
        Analytics.logEvent("effect_edit", "action", "enter");
    }

    /**
     * Leaves filter editing: the GPU view's image is released and hidden, and the normal top bar
     * slides back in once the edit bar has slid out.
     */
    private void exitEditMode() {
        inEditMode = false;
        mGPUImageView.getGPUImage().deleteImage();
        mGPUImageView.setVisibility(View.GONE);
        mEditTopBar.setVisibility(View.GONE);

        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        out.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mTopBar.setVisibility(View.VISIBLE);
                mTopBar.startAnimation(AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.slide_in_down));
            }
        });
        mEditTopBar.startAnimation(out);
        mImageBackground.setVisibility(View.VISIBLE);
        mOriginalBtn.setVisibility(View.VISIBLE);
    }

    private static class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameText;

        private FilterViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image);
            nameText = v.findViewById(R.id.name);
        }
    }

    /**
     * The first filter item gets the long left gap and all others the short one; every item gets
     * the short gap on its right.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int space;
            if (parent.getChildAdapterPosition(view) == 0) {
                space = getResources().getDimensionPixelOffset(R.dimen.filter_item_space_long);
            } else {
                space = getResources().getDimensionPixelOffset(R.dimen.filter_item_space_short);
            }
            int right = getResources().getDimensionPixelOffset(R.dimen.filter_item_space_short);
            outRect.set(space, 0, right, 0);
        }
    }

    /**
     * Pages are built straight from photos, so the list must be changed only as deletePhoto and
     * setPhotos do.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Logger.info(TAG, "instantiateItem " + position);
            // Each page view is inflated without a parent and added to the container below with
            // match-parent size.
            View v = getLayoutInflater().inflate(R.layout.gallery_photoview_item, null);
            final PhotoView photoView = v.findViewById(R.id.photo_view);
            photoView.setOnPhotoTapListener(photoTapListener);

            // Zooming past 1.01 switches to full screen, but zooming back out does not leave it.
            photoView.setOnScaleChangeListener((scale, focusX, focusY) -> {
                if (scale > 1.01) {
                    if (!isFullScreen) {
                        toggleFullScreen();
                    }
                }
            });

            PhotoEntry entry = photos.get(position);
            loadPhoto(position, v, entry.getDisplayImagePath());
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the tag makes sure a removed page can no longer match the current position
            // in findViewWithTag.
            View v = (View) object;
            v.setTag(null);
            container.removeView(v);
        }
    }

    /**
     * Captures the filtered image at the original bitmap's size, writes it as JPEG to the photo's
     * export file, and saves the photo's selected effect.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveFilterTask extends AsyncTask<Void, Void, Void> {
        private Bitmap resultBitmap;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                resultBitmap = mGPUImageView.capture(originalBitmap.getWidth(), originalBitmap.getHeight());
                File file;
                // The export path is created on the first save and reused after that, so saving
                // again overwrites the same file.
                if (TextUtils.isEmpty(currentPhoto.export_path)) {
                    file = PhotoManager.getInstance().getExportFile(currentPhoto);
                    currentPhoto.export_path = file.getAbsolutePath();
                } else {
                    file = new File(currentPhoto.export_path);
                }
                // The entry is saved before the image is written, so the new effect index is
                // stored even if writing the file then fails.
                currentPhoto.effect_index = selectedFilterIndex;
                currentPhoto.save();
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 90 JPEG; a false result from compress is turned into an exception so it
                // goes down the failure path.
                boolean written = resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                if (!written) {
                    throw new IOException("export not written: " + file);
                }
                PhotoManager.getInstance().notifyPhotoChanged(currentPhoto);

                Map<String, Object> data = new HashMap<>();
                data.put("position", selectedFilterIndex);
                data.put("name", effects.get(selectedFilterIndex).name);
                Analytics.logEvent("effect_save", data);
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was exported, so nothing is shown as saved.
                resultBitmap = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            exitEditMode();
            if (resultBitmap == null) {
                return;
            }

            View v = mViewPager.findViewWithTag(new DecodedPhoto(currentPage));
            Bitmap withBottom = padBitmap(resultBitmap);
            // The page's tag is replaced right away, so editing again before the reload finishes
            // starts from the saved result.
            v.setTag(new DecodedPhoto(currentPage, resultBitmap, withBottom));
            PhotoView photoView = v.findViewById(R.id.photo_view);
            photoView.setImageBitmap(withBottom);
            loadPhoto(currentPage, v, currentPhoto.getDisplayImagePath());
            loadOriginal();
        }
    }

    /**
     * Tag object of a loaded page view; a copy with only a position is used as a search key, since
     * equals compares position alone.
     */
    private class DecodedPhoto {
        int position;
        Bitmap decodedBitmap;
        /**
         * Holds the padded bitmap that the PhotoView displays, while decodedBitmap is the unpadded
         * image.
         */
        Bitmap thumbBitmap;

        DecodedPhoto(int position) {
            this.position = position;
        }

        DecodedPhoto(int position, Bitmap decodedBitmap, Bitmap thumbBitmap) {
            this.position = position;
            this.decodedBitmap = decodedBitmap;
            this.thumbBitmap = thumbBitmap;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof DecodedPhoto && ((DecodedPhoto) other).position == this.position;
        }
    }

    /**
     * Renders one thumbnail per effect from thumbnailSource on a pool thread and stores each in
     * thumbnailCache for the strip.
     */
    @SuppressLint("StaticFieldLeak")
    private class ThumbnailTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set once the early refresh has been posted, so onPostExecute does not refresh a second
         * time.
         */
        boolean thumbsReady = false;
        int processedCount = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            // The cache is emptied first so thumbnails of the previous photo's effects are not
            // shown for this one.
            thumbnailCache.clear();

            // A copy of the list is used because effects may be replaced on the UI thread while
            // this runs, and results are matched to entries by index.
            final List<EffectEntry> theEffects = new ArrayList<>(effects);
            final List<GPUImageFilter> filters = new ArrayList<>();
            for (int i = 0; i < theEffects.size(); i++) {
                EffectEntry entry = theEffects.get(i);
                GPUImageFilter filter = EffectFilterFactory.createEffectFilter(GalleryActivity.this, entry, thumbnailSource);
                filters.add(filter);
            }

            // Results are taken to arrive in filter order, so processedCount maps each bitmap to
            // its entry.
            GPUImage.getBitmapForMultipleFilters(thumbnailSource, filters, bitmap -> {
                EffectEntry entry = theEffects.get(processedCount);
                thumbnailCache.put(entry, bitmap);
                processedCount++;
                // Refresh the list early once the first five thumbnails are ready
                if (processedCount == 5) {
                    thumbsReady = true;
                    // The refresh is posted because the adapter and views must be touched on the
                    // UI thread; later thumbnails are shown the next time their items are bound.
                    mRecyclerView.post(ThumbnailTask.this::refreshAfterThumbs);
                }
            });
            return null;
        }

        private void refreshAfterThumbs() {
            filterAdapter.notifyDataSetChanged();
            animateRecycler();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!thumbsReady) {
                refreshAfterThumbs();
            }
        }
    }
}

/*
 * Shows a list of photos as a four-column grid of square thumbnails and reports the tapped
 * position to the host, or -1 on cancel. onCreateView inflates and binds the layout, sizes the
 * squares from the display width and grid spacing, and adds a spacing decoration. setPhotos swaps
 * in a new list and refreshes the adapter. Selections reach the host through OnPickListener only
 * when the attaching context implements it. Each item view stores its position as a tag, which the
 * shared click listener reads back.
 */
package com.ss.android.cherrycamera.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.bytedance.common.logging.Logger;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.util.DisplayUtils;
import com.ss.android.cherrycamera.model.PhotoEntry;
import com.ss.android.cherrycamera.widget.CameraBaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickerFragment extends CameraBaseFragment {

    /**
     * Starts empty so the adapter reports zero items before setPhotos; setPhotos replaces this
     * reference with the caller's list, which is then what is shown.
     */
    private List<PhotoEntry> photos = new ArrayList<>();
    /**
     * Null unless the attaching context implements OnPickListener; every callback checks it first.
     */
    private OnPickListener listener;

    RecyclerView.Adapter<PhotoViewHolder> adapter = new RecyclerView.Adapter<PhotoViewHolder>() {
        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            bindPhoto(holder, position);
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPhotoViewHolder(parent, viewType);
        }

        public void bindPhoto(PhotoViewHolder holder, int position) {
            PhotoEntry photoEntry = photos.get(position);
            String photoPath = photoEntry.getDisplayImagePath();
            // The signature is the file's last-modified time, so Glide reloads a thumbnail after
            // the file at the same path is rewritten instead of serving its cached image; a
            // missing file gives 0.
            Glide.with(PickerFragment.this).
                    load(photoPath).
                    signature(new StringSignature(String.valueOf(new File(photoPath).lastModified()))).
                    into(holder.thumbnail);
            // The position is stored as a boxed Integer tag and set again on every bind, because
            // holders are recycled across positions.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.photo_picker_item, parent, false);
            // Uses itemSquareSize, which onCreateView sets before the view is returned and laid
            // out.
            view.setLayoutParams(new ViewGroup.LayoutParams(itemSquareSize, itemSquareSize));
            return new PhotoViewHolder(view);
        }
    };

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private int itemSquareSize;

    @SuppressWarnings("unused")
    public void requestCancel() {
        onCancelClick();
    }

    @Override
    protected void show() {

    }

    @Override
    protected void hide() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picker, container, false);
        ButterKnife.bind(this, view);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        Point point = DisplayUtils.getDisplaySize(getContext());
        int gridSpacing = getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
        // Four columns leave five gaps, the two outer edges plus three between. For example, a
        // 1080 px width with 8 px spacing gives (1080 - 40) / 4 = 260 px squares; integer division
        // drops any remainder.
        itemSquareSize = (point.x - gridSpacing * 5) / 4;
        Logger.debug("PickerFragment", "grid spacing = " + gridSpacing + ", mItemSquareSize=" + itemSquareSize);
        // includeEdge true matches the five-gap width computed above.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, gridSpacing, true));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this interface the fragment still shows photos but reports nothing.
        if (context instanceof OnPickListener) {
            listener = (OnPickListener) context;
        }
    }

    @SuppressWarnings("unchecked")
    public void setPhotos(List<PhotoEntry> photos) {
        this.photos = photos;
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.cancel)
    /* package */ void onCancelClick() {
        if (listener != null) {
            // -1 tells the listener that no photo was chosen.
            listener.onItemSelected(-1);
        }
        // hide() is empty in this class, so cancelling only notifies the listener.
        hide();
    }

    private View.OnClickListener itemClickListener = (v) -> {
        // Reads back the Integer tag set in bindPhoto.
        int pos = (int) v.getTag();
        if (listener != null) {
          listener.onItemSelected(pos);
        }
    };

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        private PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
        }
    }

    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount, spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childPosition = parent.getChildLayoutPosition(view);
            int column = childPosition % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing while every row gets bottom spacing, so each
                // gap between rows is s.
                if (childPosition < spanCount) {
                    // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges the outer sides get 0 and inner gaps still sum to s; for example
                // column 0 gets 0/6 and column 1 gets 2/4 with s=8.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (childPosition >= spanCount) { //index 0 is the first
                    outRect.top = spacing;
                }
            }
        }
    }

    public interface OnPickListener {
        void onItemSelected(int position);
    }

}

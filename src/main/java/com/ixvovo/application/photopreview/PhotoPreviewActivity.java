/*
 * Pages through the photo list held by InitCameraDataInstance with a ViewPager, while a horizontal
 * RecyclerView strip marks the photo on show. Both stay in step through showPhoto, which sets
 * mCurrentPosition; the strip, the title and the delete and share buttons all read that field.
 * Deleting goes through DeleteFiledialog, whose result comes back to mHandler. In compare mode
 * mHandler is registered with MainFrameHandleInstance as the camera handler from onCreate until
 * onDestroy.
 */
package com.ixvovo.application.photopreview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.photopreview.view.ThumbViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows the saved photos (InitCameraDataInstance's photo list) one at a time with a thumbnail strip.
 * In compare mode the live camera picture sits beside the photo.
 */
public class PhotoPreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private ImageView mLiveView;
    private RecyclerView mThumbView;
    private TextView mTopTitle;

    private LinkedList<FileNode> mPhotoArray;
    /**
     * Index of the photo on show; written only by showPhoto and read by the thumbnail binding,
     * delete and share.
     */
    private int mCurrentPosition;
    private boolean mIsCompare;
    private PagerAdapter mPagerAdapter;
    private ThumbAdapter mThumbAdapter;

    /**
     * 120 carries a live camera frame (compare mode); 3 is DeleteFiledialog's result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 120:
                    // For what 120, msg.obj is the frame Bitmap, shown as is.
                    mLiveView.setImageBitmap((Bitmap) msg.obj);
                    break;
                case InitCameraDataInstance.INIT_CAMERA_DELETE_DATA:
                    // For the delete result, obj is a Boolean telling whether the file was
                    // deleted.
                    if ((Boolean) msg.obj) {
                        // 文件管理界面返回时重新加载
                        InitCameraDataInstance.getInstance().setmIsPhotoViewChange(true);
                        UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, PhotoPreviewActivity.this));
                    } else {
                        UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, PhotoPreviewActivity.this));
                    }
                    // With no photos left there is no page to show, so the screen closes before
                    // any index into the list.
                    if (mPhotoArray.size() == 0) {
                        finish();
                        break;
                    }
                    // getItemPosition returns POSITION_NONE, so this rebuilds every page from the
                    // current list.
                    mPagerAdapter.notifyDataSetChanged();
                    // Clamps to the new last index: deleting the fifth of five at position 4
                    // leaves four photos, so min(4, 3) = 3.
                    int position = Math.min(mCurrentPosition, mPhotoArray.size() - 1);
                    mViewPager.setCurrentItem(position, false);
                    // Called directly because setCurrentItem to the index already shown, as after
                    // deleting a middle photo, does not raise onPageSelected.
                    showPhoto(position);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mViewPager = (ViewPager) findViewById(R.id.photo_preview_pager);
        mLiveView = (ImageView) findViewById(R.id.photo_preview_live);
        mThumbView = (RecyclerView) findViewById(R.id.photo_preview_thumbs);
        findViewById(R.id.app_topbar_left_image).setOnClickListener(this);
        findViewById(R.id.photo_preview_delete).setOnClickListener(this);
        findViewById(R.id.photo_preview_share).setOnClickListener(this);

        mPhotoArray = InitCameraDataInstance.getInstance().getFilePhototArray();
        // A negative extra is raised to 0.
        mCurrentPosition = Math.max(0, getIntent().getIntExtra(Constant.FILENODE_OPEN_POSITION, 0));
        mIsCompare = getIntent().getBooleanExtra(Constant.PHOTO_VIEW_COMPARE, false);

        mThumbAdapter = new ThumbAdapter();
        mThumbView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mThumbView.setAdapter(mThumbAdapter);

        mPagerAdapter = new PhotoPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // Set before the listener is added, so the start page is shown by the explicit showPhoto
        // call below, not by onPageSelected.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhoto(position);
            }
        });
        showPhoto(mCurrentPosition);

        // 对比模式：相机的实时画面显示在照片旁边，不提供删除和分享
        if (mIsCompare) {
            mLiveView.setVisibility(View.VISIBLE);
            findViewById(R.id.photo_preview_bottom).setVisibility(View.GONE);
            // From here the camera's frames come to mHandler as what 120 and fill mLiveView;
            // onDestroy clears the registration.
            MainFrameHandleInstance.getInstance().setmCameraHandler(mHandler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The homepage gets its frames back.
        if (mIsCompare) {
            MainFrameHandleInstance.getInstance().setmCameraHandler(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;
            case R.id.photo_preview_delete:
                // A one-item list, since both the dialog and the share helper take lists.
                List<FileNode> deleteArray = new ArrayList<FileNode>();
                deleteArray.add(mPhotoArray.get(mCurrentPosition));
                // The dialog reports back through mHandler with INIT_CAMERA_DELETE_DATA, where the
                // pager and strip are refreshed.
                DeleteFiledialog deleteFiledialog = new DeleteFiledialog(this, mHandler, deleteArray, R.style.wdDialog);
                deleteFiledialog.show();
                deleteFiledialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.photo_preview_share:
                List<FileNode> shareArray = new ArrayList<FileNode>();
                shareArray.add(mPhotoArray.get(mCurrentPosition));
                FileUtil.shareMultipleFile(shareArray, this);
                break;
            default:
                break;
        }
    }

    /**
     * Single place that changes the shown photo: updates the index, the title and the strip, and
     * scrolls the strip so the current thumbnail is visible.
     */
    private void showPhoto(int position) {
        mCurrentPosition = position;
        mTopTitle.setText(mPhotoArray.get(position).getmFileName());
        // Rebinds every thumbnail, since both the old and the new current item must switch between
        // big and small images.
        mThumbAdapter.notifyDataSetChanged();
        mThumbView.scrollToPosition(position);
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPhotoArray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView per page, filled by Glide from the file path; destroyItem removes it
            // from the pager again.
            ImageView imageView = new ImageView(PhotoPreviewActivity.this);
            Glide.with(PhotoPreviewActivity.this).load(mPhotoArray.get(position).getmFilePath()).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // After a delete every page is made again.
            return POSITION_NONE;
        }
    }

    /**
     * The photo on show takes the big thumbnail, the others the small one; a tap shows that photo.
     */
    private class ThumbAdapter extends RecyclerView.Adapter<ThumbViewHolder> {
        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbViewHolder(LayoutInflater.from(PhotoPreviewActivity.this).inflate(R.layout.photo_preview_thumb_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ThumbViewHolder holder, final int position) {
            // Depends on mCurrentPosition, which is why showPhoto rebinds the whole strip.
            boolean isCurrent = position == mCurrentPosition;
            holder.ivBig.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            holder.iv.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
            // Glide loads into whichever image view is visible for this row.
            Glide.with(PhotoPreviewActivity.this).load(mPhotoArray.get(position).getmFilePath()).into(isCurrent ? holder.ivBig : holder.iv);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; its onPageSelected then calls showPhoto. Tapping the
                    // thumbnail already shown changes nothing.
                    mViewPager.setCurrentItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPhotoArray.size();
        }
    }
}

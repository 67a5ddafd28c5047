/*
 * Shows the camera's saved photos and videos either in a date-grouped grid with sticky headers or
 * in a plain grid, and lets the user open, select, delete or share them. Loading runs on a worker
 * thread through the InitCameraDataInstance singleton. That singleton holds the file list, the
 * selected list and the per-node selection flags, which this activity and both adapters share.
 * Results come back as messages to mHandler, which makes every UI change on the main thread. In
 * edit mode a click toggles a file's selection instead of opening it, and each change is followed
 * by two messages that refresh the title count and the delete and share buttons. Delete and share
 * first request the selected nodes asynchronously and act only when INIT_CAMERA_GET_SELECT_DATA
 * arrives.
 */
package com.ixvovo.application.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.adapter.CameraDataShowDetailAdapter;
import com.ixvovo.application.filemanager.adapter.CameraDataShowGridAdapter;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.homepage.HomepageRotationOffetActivity;
import com.ixvovo.application.homepage.HomepageWiFi2CameraActivity;
import com.ixvovo.application.homepage.HomepageWiFi4CameraActivity;
import com.ixvovo.application.homepage.HomepageWiFiCameraActivity;
import com.ixvovo.application.homepage.HomepageYiPCOTGCameraActivity;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersGridView;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class FileShowManagerActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    // 获取所有选中的文件后删除
    private int GET_SELECT_ALL_DELETE = 0;
    // 获取所有选中的文件后分享
    private int GET_SELECT_ALL_SHARE = 1;

    private RelativeLayout mBottomLayout;
    private ImageView mTopEdit;
    private ImageView mTopCamera;
    private TextView mLeftSelect;
    private TextView mRightCancel;
    private ImageView mChangeShow;
    private TextView mTopTitle;
    private LinearLayout mBottomDelete;
    private LinearLayout mBottomShare;

    /**
     * Both adapters are built together in showContentView, and only when the file list is
     * non-empty, so every use checks both for null first.
     */
    protected CameraDataShowDetailAdapter mCameraDataShowDetailAdapter;      // 时间轴适配器
    protected CameraDataShowGridAdapter mCameraDataShowGridAdapter;         // 网格式适配器

    /**
     * The two views share the same nodes; changeShowMode makes exactly one of them visible for the
     * two known mode constants.
     */
    protected StickyGridHeadersGridView mTimeGridview;
    protected GridView mGridview;

    protected LinearLayout mNoDataSaved;
    protected TextView mNoDataSavedText;
    private SpUtils spUtils;

    // 当前显示的类型
    private int mCurrentShowMode; 

    // 是否是编辑模式
    private boolean isEditMode = false; 

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * The worker threads in initCameraData and selecOrUnselectAll, the adapters, the delete dialog
     * and the singleton post here, and every view change happens on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT:
                    // 更新顶部的title
                    int fileSelectNum = InitCameraDataInstance.getInstance().getAllSelectedFileNode().size();
                    // The localized title is a format string filled with the current selection
                    // count read from the singleton.
                    mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select,FileShowManagerActivity.this), fileSelectNum));

                    // 更新图片或者视频是否选中
                   if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
                        // Both adapters are refreshed, not just the visible one, so switching
                        // views afterwards still shows the current selection marks.
                        mCameraDataShowDetailAdapter.notifyDataSetChanged();  // 界面更新
                        mCameraDataShowGridAdapter.notifyDataSetChanged();  // 界面更新
                    }
                    break;
                case InitCameraDataInstance.INIT_CAMERA_GET_SELECT_DATA:
                    // 获取选中的所有的路径
                    List<FileNode> allSelectedFileNode = (List<FileNode>) msg.obj;
                    // arg1 carries the code that onClick passed to getAllSelectedFileNode, so the
                    // same reply message leads either to deletion or to sharing.
                    if (msg.arg1 == GET_SELECT_ALL_DELETE) {         // 删除
                        deleteFile(allSelectedFileNode);
                    } else if (msg.arg1 == GET_SELECT_ALL_SHARE) {   // 分享单个或者多个图片，或者分享单个视频
                        shareFile(allSelectedFileNode);
                    }

                    break;
                case InitCameraDataInstance.INIT_CAMERA_DELETE_DATA:
                    // 更新ui
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false); // 删除完毕，关闭中间的进度条
                    // msg.obj is unboxed to a primitive boolean, so this case expects a non-null
                    // Boolean result.
                    boolean isDeleteSuccful = (Boolean) msg.obj;
                    // On success and on failure alike, two follow-up messages below refresh the
                    // title count and the bottom buttons, because the selection has changed.
                    if (isDeleteSuccful) {
                        UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, FileShowManagerActivity.this));
                        // Read after deletion, so its size is the number of files that remain;
                        // zero switches the screen to the no-content hint.
                        List<FileNode> fileArray = InitCameraDataInstance.getInstance().getFileArray();

                        // 如果所有的数据都删除了，显示没有数据的页面
                        if (fileArray.size() == 0) {
                            // 删除完毕，页面显示“无内容”
                            mNoDataSaved.setVisibility(View.VISIBLE);
                        }

                    } else {
                        UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, FileShowManagerActivity.this));
                    }

                    // 更新顶部Title
                    mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT);
                    // 更新底部按钮显示
                    mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS);
                    break;
                case InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS:
                    // 更新底部按钮显示
                    List<FileNode> fileSelectArray = InitCameraDataInstance.getInstance().getFileSelectArray();
                    // 判定是否已经选择了图片和视频  false表示图片和视频同时被选中
                    boolean isSingleType = true;
                    // isSingleType stays true unless both a video (type 2) and a photo (type 1)
                    // are seen. The loop stops early once both are found. Example: [photo, video]
                    // gives isSingleType false and share is disabled; [video] or [photo, photo]
                    // leaves isSingleType true.
                    boolean isSelectPhoto = false;
                    boolean isSelectVideo = false;

                    // Types are compared by number only: 2 counts as video and 1 as photo, and any
                    // other type changes neither flag.
                    for (FileNode fileNode : fileSelectArray) {
                        if (fileNode.getmFileType() == 2 && !isSelectVideo) {
                            isSelectVideo = true;
                        } else if (fileNode.getmFileType() == 1 && !isSelectPhoto) {
                            isSelectPhoto = true;
                        }

                        if (isSelectVideo && isSelectPhoto) {
                            isSingleType = false;
                            break;
                        }
                    }

                    // There are three states. With none selected, both buttons are off. With a mix
                    // of photos and videos, only delete is on. Otherwise both are on. isSingleType
                    // can only be false with two or more items, so a single selection always
                    // allows sharing.
                    if (fileSelectArray.size() == 0) {   // 没有文件被选择，禁用“删除”“分享”
                        // setSelected only changes the drawable state of the button; setEnabled is
                        // what actually blocks the click that would start a delete or share.
                        mBottomDelete.setSelected(false);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(false);
                        mBottomShare.setEnabled(false);
                    } else if (fileSelectArray.size() > 1 && !isSingleType) {  // 图片和视频同时被选中，不能分享
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(false);
                    } else {
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(true);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(true);
                    }
                    break;
                case InitCameraDataInstance.INIT_CAMERA_DATA_FINISH:
                    // Reached once the worker thread in initCameraData has loaded the data and
                    // picked the header days.
                    showContentView();
                    break;
                case InitCameraDataInstance.INIT_CAMERA_START_DELETE_DATA:
                    // The shared center dialog is rebuilt here with the deleting text before it is
                    // shown, replacing the loading text set in initData.
                    MainFrameHandleInstance.getInstance().initCenterProgressDialog(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Edit_Deleteing,FileShowManagerActivity.this),Z_TYPE.ELASTIC_BALL);// 初始化正在删除进度条
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(true); // 显示正在删除进度条
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created and registered in registerBoadcastReceiverHandle from onCreate, and unregistered in
     * onDestroy.
     */
    private DeviceInsertRegisterReceiver mDeviceInsertRegisterReceiver = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_manager);

        // Stored first so the singleton's dialogs and navigation have this activity as their
        // context during the setup calls below.
        MainFrameHandleInstance.getInstance().setCurrentContext(this);   // 保存当前的上下文

        // The orientation is requested before the layout is populated; initView uses the same
        // phone flag to pick the column counts.
        setPhoneOrLand();   // 设置屏幕是横屏还是竖屏

        registerBoadcastReceiverHandle();  // 注册广播，监听设备插入

        initView();
        // Must follow initView: changeShowMode and the progress dialog setup use the views found
        // there, and initListener comes last so clicks are attached only to views that already
        // exist.
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is reset before the reload starts, so one preview change triggers exactly one
        // reload.
        boolean mIsPhotoViewChange = InitCameraDataInstance.getInstance().ismIsPhotoViewChange();

        // 如果fileNode被打开预览过，则重新创建一个线程初始化，否则，那文件预览界面删除了文件，重新加载资源，显示的的内容和实际的不服
        if (mIsPhotoViewChange) {
            // 重置为false
            InitCameraDataInstance.getInstance().setmIsPhotoViewChange(false);
            // Rebuilds the lists on a worker thread, because files may have been deleted from the
            // preview screen while this activity was stopped.
            initCameraData();
        } else {   // 否则直接刷新界面
            // On the first start the adapters are still null because loading has not finished, so
            // nothing is refreshed here.
            if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
                mCameraDataShowDetailAdapter.notifyDataSetChanged();  // 时间轴界面更新
                mCameraDataShowGridAdapter.notifyDataSetChanged();    // 网格数据更新
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isComsume;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed, so the system never finishes the activity directly;
                // existFileManager decides whether to leave edit mode, finish or go to the init
                // screen.
                existFileManager();
                isComsume = true;
                break;
            default:
                isComsume = super.onKeyDown(keyCode, event);
                break;
        }
        return isComsume;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate; the receiver field is set there before any
        // view work runs.
        unregisterReceiver(mDeviceInsertRegisterReceiver);
    }

    private void initView() {
        mTopCamera = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mTopEdit = (ImageView) findViewById(R.id.app_topbar_right_image);
        mLeftSelect = (TextView) findViewById(R.id.app_topbar_left_text);
        mRightCancel = (TextView) findViewById(R.id.app_topbar_right_text);
        mChangeShow = (ImageView) findViewById(R.id.file_manager_tool_change_show);
        mBottomLayout = (RelativeLayout) findViewById(R.id.file_manager_bottom);
        mBottomDelete = (LinearLayout) findViewById(R.id.file_bottom_delete);
        mBottomShare = (LinearLayout) findViewById(R.id.file_bottom_share);
        // Normal-mode title; joinEditMode swaps it for the selection-count format and exitEditMode
        // restores it.
        mTopTitle.setText(Strings.getString(R.string.File_Show_Manager_Title, this));

        mTopCamera.setVisibility(View.VISIBLE);
        mTopEdit.setVisibility(View.VISIBLE);

        mTopCamera.setImageResource(R.drawable.ic_camera_icon);
        mTopEdit.setImageResource(R.drawable.ic_file_edit);

        // 没有数据时显示的提示
        mNoDataSaved = (LinearLayout) findViewById(R.id.file_manager_no_data_saved);
        mNoDataSavedText = (TextView) findViewById(R.id.file_manager_no_data_saved_text);
        mNoDataSavedText.setText(Strings.getString(R.string.File_Manager_No_Data_Saved, this));
        mBottomDelete.setEnabled(false);
        mBottomShare.setEnabled(false);

        mTimeGridview = (StickyGridHeadersGridView) findViewById(R.id.file_manager_tool_time_line);
        mGridview = (GridView) findViewById(R.id.file_manager_tool_grid);

        // Phone layout gives 4 columns to each view. Otherwise the timeline gets 11 and the plain
        // grid 12.
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {      // 竖屏,一行放四个图片
            mTimeGridview.setNumColumns(4);
            mGridview.setNumColumns(4);
        } else {                                    // 横屏,一行放更多图片
            mTimeGridview.setNumColumns(11);
            mGridview.setNumColumns(12); 
        }
    }

    private void initData() {
        // 初始化文件加载的提示
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Strings.getString(R.string.App_CenterProgress_Loading, this),
                Z_TYPE.ELASTIC_BALL);

        spUtils = new SpUtils(this);
        // Restores the mode saved by the last changeShowMode call; 0 is used when nothing is
        // stored, and changeShowMode(int) shows neither view when the value matches neither
        // constant.
        int status = spUtils.getInt(Constant.LAST_SHOW_MODE, 0);
        changeShowMode(status);

        // Runs after the progress dialog is initialised above, because initCameraData shows that
        // dialog immediately.
        initCameraData();   // 开启线程初始化数据

    }

    private void initListener() {
        mTopCamera.setOnClickListener(this);
        mTopEdit.setOnClickListener(this);
        mRightCancel.setOnClickListener(this);
        mLeftSelect.setOnClickListener(this);
        mChangeShow.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mTimeGridview.setOnItemClickListener(this);
        mGridview.setOnItemClickListener(this);
    }

    private void initCameraData() {
        // 显示加载进度条
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);

        // Loading, then header-day selection, then the FINISH message run strictly in this order
        // on one thread, so showContentView always sees the completed lists.
        new Thread() {
            @Override
            public void run() {
                // The handler is passed in so the singleton can post its own progress or result
                // messages during loading.
                InitCameraDataInstance.getInstance().initCamerData(mHandler);
                InitCameraDataInstance.getInstance().selectHeadIdDay();
                // 数据加载完毕，通知显示内容
                mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_FINISH);
            }
        }.start();
    }


    private void showContentView() {
        // 数据加载完毕，关闭进度条
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);

        // Both lists come from the singleton and are handed to the adapters, which keeps the
        // adapters and onItemClick reading the same node objects.
        List<FileNode> fileArray = InitCameraDataInstance.getInstance().getFileArray();
        LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays = InitCameraDataInstance.getInstance().getTimeTagArrays();
        if (fileArray.size() == 0) {
            // 显示“库中没有图片视频”
            mNoDataSaved.setVisibility(View.VISIBLE);
        } else {
            // 创建时间轴显示的适配器
            mCameraDataShowDetailAdapter = new CameraDataShowDetailAdapter(this, fileArray, mTimeGridview, mHandler, timeTagArrays, true);
            // The timeline adapter also gets the grouped map and the grid view itself, while the
            // plain adapter gets only the flat list; both get mHandler for selection messages.
            mTimeGridview.setAdapter(mCameraDataShowDetailAdapter);
            // 创建网格显示的适配器
            mCameraDataShowGridAdapter = new CameraDataShowGridAdapter(FileShowManagerActivity.this, mHandler, fileArray,false);
            mGridview.setAdapter(mCameraDataShowGridAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id is one of the views wired in initListener; clicks on any other view fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.file_manager_tool_change_show:   // 切换显示
                changeShowMode();
                break;
            case R.id.app_topbar_left_image:           // 返回图片,返回主页面
                existFileManager();
                break;
            case R.id.app_topbar_left_text:            // 全选
                selecOrUnselectAll();
                break;
            // The edit icon and the cancel text are never visible together (joinEditMode hides one
            // and shows the other), so the shared branch acts as enter or leave depending on
            // isEditMode.
            case R.id.app_topbar_right_image:          // 编辑
            case R.id.app_topbar_right_text:           // 取消
                if (isEditMode) {         // 是编辑模式
                    exitEditMode();
                } else {                  // 正常模式
                    joinEditMode();
                }
                break;
            case R.id.file_bottom_delete:              // 删除
                // The selected nodes are not read directly here: the singleton gathers them and
                // replies with INIT_CAMERA_GET_SELECT_DATA, whose arg1 is this code.
                InitCameraDataInstance.getInstance().getAllSelectedFileNode(mHandler, GET_SELECT_ALL_DELETE);
                break;
            case R.id.file_bottom_share:               // 分享
                InitCameraDataInstance.getInstance().getAllSelectedFileNode(mHandler, GET_SELECT_ALL_SHARE);

                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the flat file array for clicks from either grid.
        FileNode fileNode = InitCameraDataInstance.getInstance().getFileArray().get(position);
        if (!isEditMode) {           // 正常模式,点击查看fileNode
            fileOpenHandler(fileNode);
        } else {
            // 编辑模式,点击选中该条图片fileNode
            if (fileNode.ismFileIsSelected()) {
                // The node's flag and the singleton's select list are updated together so the
                // adapters and the bottom-button check see the same selection.
                fileNode.setmFileIsSelected(false);
                // 标记取消后，从选中列表中移除
                InitCameraDataInstance.getInstance().removeSelectArray(fileNode);
            } else {   // 未选中
                fileNode.setmFileIsSelected(true);
                // 选中后，加入选中列表
                InitCameraDataInstance.getInstance().addSelectArray(fileNode);
            }

            //更新顶部Title
            mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT);
            //更新底部按钮显示
            mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS);
        }
    }

    /**
     * 退出文件管理
     */
    private void existFileManager() {
        // In edit mode, back or the camera icon only leaves edit mode; a second press is needed to
        // leave the screen.
        if (isEditMode) {   // 如果当前是编辑模式
            exitEditMode();         // 退出编辑
        } else {
            // Only when the device is offline is the navigation target checked; online, the
            // activity simply finishes.
            if (!Constant.DEVICE_IS_ONLINE) {             // 设备不在线
                if (!UtilTools.isAppOnForeground(FileShowManagerActivity.this, HomepageWiFiCameraActivity.class) 
                        && !UtilTools.isAppOnForeground(FileShowManagerActivity.this, HomepageWiFi2CameraActivity.class)
                        && !UtilTools.isAppOnForeground(FileShowManagerActivity.this, HomepageWiFi4CameraActivity.class)
                        && !UtilTools.isAppOnForeground(FileShowManagerActivity.this, HomepageYiPCOTGCameraActivity.class)
                        && !UtilTools.isAppOnForeground(FileShowManagerActivity.this, HomepageRotationOffetActivity.class)) {
                    // Used when UtilTools.isAppOnForeground reports false for all five home-page
                    // activity classes; if any one reports true, the activity just finishes
                    // instead.
                    MainFrameHandleInstance.getInstance().showInitActivity(FileShowManagerActivity.this, false);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * 删除选中的文件
     */
    private void deleteFile(List<FileNode> allSelectedFileNode) {
        // An empty selection gives a toast instead of a dialog. The dialog gets mHandler so it can
        // report the start and the result of the deletion.
        if (allSelectedFileNode.size() != 0) {
            DeleteFiledialog deleteFiledialog = new DeleteFiledialog(this, mHandler, allSelectedFileNode, R.style.wdDialog);
            deleteFiledialog.show();
            // Outside touches do not close the dialog, so it goes away only through its own
            // controls.
            deleteFiledialog.setCanceledOnTouchOutside(false);
        } else {
            UtilTools.showToast(this, Strings.getString(R.string.File_Manager_No_Select_File,this));
        }

    }

    /**
     * 分享视频或者多个图片
     */
    private void shareFile(List<FileNode> allSelectedFileNode) {
        // Only the first node's type is checked. The bottom-button rule disables sharing for mixed
        // selections, so here it stands for the whole list. Example: [video] goes to
        // shareVideoFile, and [photo, photo] goes to shareMultipleFile.
        if (allSelectedFileNode.size() > 0 && allSelectedFileNode.get(0).getmFileType() == 2) {   // 分享视频
            FileUtil.shareVideoFile(allSelectedFileNode, this);
        } else if (allSelectedFileNode.size() >= 1) {                // 分享多个图片

            // Reached for any non-empty list whose first node is not a video; an empty list falls
            // through to the toast.
            FileUtil.shareMultipleFile(allSelectedFileNode, this);
        } else {
            UtilTools.showToast(this, Strings.getString(R.string.File_Manager_No_Select_File,this));
        }
    }

    /**
     * 查看一个fileNode，分为图片和视频
     */
    private void fileOpenHandler(FileNode fileNode) {
        Bundle bundle = new Bundle();
        Log.d("devtag","fileNode.getmFileType(): "+fileNode.getmFileType());
        // The bundle position is the node's index in the photo-only or video-only list, not in the
        // mixed list. Types other than 1 and 2 open nothing.
        if (fileNode.getmFileType() == 1) {                  // 照片
            LinkedList<FileNode> filePhototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
            // indexOf returns -1 when the node is not in the photo list, and that value is passed
            // on unchanged.
            int index = filePhototArray.indexOf(fileNode);
            bundle.putInt(Constant.FILENODE_OPEN_POSITION, index);
            bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, false);
            MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(this, bundle);
        } else if (fileNode.getmFileType() == 2) {           // 视频
            ArrayList<FileNode> fileVideotArray = InitCameraDataInstance.getInstance().getFileVideoArray();
            int index = fileVideotArray.indexOf(fileNode);
            bundle.putInt(Constant.FILENODE_OPEN_POSITION, index);
            MainFrameHandleInstance.getInstance().showVideoPlayerActivity(this, bundle);
        }
    }

    /**
     * 全选或取消全选
     */
    private void selecOrUnselectAll() {
        // The current label decides the action. Example: while it reads the localized "select
        // all", everything gets selected and the label turns to "unselect all"; the next click
        // clears the selection and restores the label.
        boolean isSelectAll;
        // 如果原来是没有全部选中
        if (mLeftSelect.getText().toString().equals(Strings.getString(R.string.File_Manager_Edit_Select_All,              // 是否全部选中
                this))) {
            isSelectAll = true;
            // 切换文字为“取消全选”
            mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Unselect_All, this));
        } else {
            isSelectAll = false;
            // 切换文字为“全选”
            mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All, this));
        }

        // A final copy is needed so the anonymous thread can read the chosen value.
        final boolean selectAll = isSelectAll;

        // 开启线程更新选中状态
        new Thread() {
            @Override
            public void run() {
                // Selection flags change on the worker thread, and the two messages sent
                // afterwards refresh the title and the buttons on the main thread.
                InitCameraDataInstance.getInstance().setCameraDataIsSelectAll(selectAll);
                //更新顶部Title
                mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT);
                //更新底部按钮显示
                mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS);
            }
        }.start();
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        // topbar退出编辑模式
        mTopTitle.setText(Strings.getString(R.string.File_Show_Manager_Title, this));
        // The title is reset directly rather than through a message, so it shows the normal title
        // right away while the selection is cleared in the background.
        isEditMode = false;

        // 隐藏底部操作工具条
        mBottomLayout.setVisibility(View.GONE);

        mTopEdit.setVisibility(View.VISIBLE);
        mTopCamera.setVisibility(View.VISIBLE);
        mLeftSelect.setVisibility(View.GONE);
        mRightCancel.setVisibility(View.GONE);

        // 退出编辑模式,grid的item不可以选择
        if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
            // Both adapters stop showing selection state; they are null only if loading has not
            // finished or the list was empty.
            mCameraDataShowDetailAdapter.setIsEditMode(false);
            mCameraDataShowGridAdapter.setIsEditMode(false); 
        }

        // 把FilesNode节点里面的选中状态都变为未选中
        new Thread() {
            @Override
            public void run() {
                // Clears every node's flag off the main thread; no refresh message is sent,
                // because the normal-mode title and hidden bottom bar do not show the selection.
                InitCameraDataInstance.getInstance().setCameraDataIsSelectAll(false);
            }
        }.start();
    }

    /**
     * 进入编辑模式
     */
    private void joinEditMode() {
        // topbar进入编辑模式
        mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select, this), "0"));
        // The title starts at a count of zero, since exitEditMode cleared all selections.
        isEditMode = true;

        // 显示底部操作条
        mBottomLayout.setVisibility(View.VISIBLE);

        mTopEdit.setVisibility(View.GONE);
        mTopCamera.setVisibility(View.GONE);
        mLeftSelect.setVisibility(View.VISIBLE);
        mRightCancel.setVisibility(View.VISIBLE);
        // The label is reset on each entry, so the first select-all click in a new edit session
        // always selects everything.
        mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All, this));
        mRightCancel.setText(Strings.getString(R.string.App_Button_Cancel, this));
        // 进入编辑模式,grid的item状态发生变化，都可以选中
        if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
            mCameraDataShowDetailAdapter.setIsEditMode(true);
            mCameraDataShowGridAdapter.setIsEditMode(true); 
        }
    }


    /**
     * 修改显示模式为时间轴或者九宫格
     */
    private void changeShowMode() {
        // Toggles between the two known modes only; if the current value is neither, the click
        // changes nothing.
        if (mCurrentShowMode == Constant.SHOW_MODE_TIME) {
            // 切换网格模式
            changeShowMode(Constant.SHOW_MODE_GRID);
        } else if (mCurrentShowMode == Constant.SHOW_MODE_GRID) {
            // 切换时间轴模式
            changeShowMode(Constant.SHOW_MODE_TIME);
        }

    }

    /**
     * 切换显示模式
     */
    private void changeShowMode(int showMode) {
        // The mode is saved to SpUtils on every change, including the restore in initData, so the
        // next onCreate opens in the same view.
        mCurrentShowMode = showMode;
        spUtils.putInt(Constant.LAST_SHOW_MODE, showMode);
        if (showMode == Constant.SHOW_MODE_TIME) {
            mChangeShow.setImageResource(R.drawable.ic_show_time_line);
            mTimeGridview.setVisibility(View.VISIBLE);
            mGridview.setVisibility(View.GONE);
        } else if (showMode == Constant.SHOW_MODE_GRID) {
            mChangeShow.setImageResource(R.drawable.ic_show_grid);
            mTimeGridview.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 通过是否是手机版本，设置相应的屏幕方向
     */
    private void setPhoneOrLand() {
        // The same phone flag also decides the column counts in initView, so orientation and
        // layout stay consistent.
        boolean isPhoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        if (isPhoneVersion) {                                   // 竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {                                                // 横屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 注册广播跳转
     */
    public void registerBoadcastReceiverHandle() {
        // Both custom actions go to one receiver; registration happens in onCreate and is undone
        // in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceInsert");
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        mDeviceInsertRegisterReceiver = new DeviceInsertRegisterReceiver();
        registerReceiver(mDeviceInsertRegisterReceiver, intentFilter);
    }

    private class DeviceInsertRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string alone picks the reaction; the intent extras are not read.
            String actionCode = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + actionCode);
            // The filter matches only the registered actions, so the action is never null here.
            switch (actionCode) {
                // An insert broadcast closes this screen without going through existFileManager,
                // so edit mode is not exited first.
                case "DeviceInsert":                             // 接收设备插入广播，关闭当前界面
                    finish();
                    break;
                case "DeviceStatusChangeNotifyReflash":              // 设备状态变化，跳转到InitActivity界面
                    // A status change opens the init screen with this activity as context, and
                    // this activity itself is not finished here.
                    MainFrameHandleInstance.getInstance().showInitActivity(FileShowManagerActivity.this, false);
                    break;
                default:
                    break;
            }
        }
    }
}

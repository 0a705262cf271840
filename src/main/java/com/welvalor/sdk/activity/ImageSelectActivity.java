/*
 * Lets the user pick local JPEG or PNG images in single or multi mode, and returns them to the
 * caller as a parcelable ImageItem list under EXTRA_SELECT_RESULT. onCreate reads the launch
 * extras into the adapter, wires the buttons, then checks storage permissions. Once they are
 * granted, a CursorLoader queries the media store and loadImages fills the adapter. Each tap comes
 * back through onImageSelected, which toggles the item in selectedItems and refreshes the commit
 * counter and preview paths. In single mode the first tap ends the activity with that result; in
 * multi mode the commit button does.
 */
package com.welvalor.sdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.adapter.ImageSelectAdapter;
import com.welvalor.sdk.app.FeedbackBaseActivity;
import com.welvalor.sdk.image.loader.ImageLoader;
import com.welvalor.sdk.model.ImageItem;
import com.welvalor.sdk.widget.ImageViewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 图片选择
 *
 */
public class ImageSelectActivity extends FeedbackBaseActivity implements ImageSelectAdapter.OnImageSelectListener, EasyPermissions.PermissionCallbacks{

    /** 返回结果 **/
    public static final String EXTRA_SELECT_RESULT = "select_result";
    /** 原先已选列表 **/
    public static final String EXTRA_ORIGIN_LIST = "origin_list";

    private static final int DEFAULT_SELECT_MODE = 0;

    /** 单选 **/
    public static final int SELECT_MODE_SINGLE = 0;
    /** 多选 **/
    public static final int SELECT_MODE_MULTI = 1;

    /** 默认选择图片张数 **/
    public static final int DEFAULT_MAX_SELECT_COUNT = 4;
    /** 最多选择图片张数 **/
    public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
    /** 选择图片触发模式 **/
    public static final String EXTRA_SELECT_COUNT_MODE= "select_count_mode";
    /** 图片照相机入口 **/
    public static final String EXTRA_SHOW_CAMERA = "show_camera";

    /** 已选的结果图片 **/
    private ArrayList<ImageItem> selectedItems = new ArrayList<ImageItem>();

    /** 已选的结果图片 本地文件路径 **/
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /** 展示相机 **/
    private boolean showCamera = false;

    /** 选择模式 **/
    private int selectMode = SELECT_MODE_MULTI;

    /** 最大选择数 **/
    private int maxSelectCount = DEFAULT_MAX_SELECT_COUNT;

    /** 图片GridView **/
    private GridView gridView;
    /** image adapter **/
    private ImageSelectAdapter imageAdapter;

    /** 完成提交按钮 **/
    private TextView commitView;
    /** 预览按钮 **/
    private TextView previewView;

    /**
     * Request code shared by requestPermissions, the AfterPermissionGranted annotation and the
     * check in onPermissionsGranted; all three must match for the loader to start after a grant.
     */
    private final int permissionRequestCode = 2017;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_image_select);

        FeedbackConfig config = FeedbackConfig.getInstance();
        // The translucent status bar and title padding are applied only when the shared
        // FeedbackConfig is enabled.
        if(config.isEnabled()){
            setupTranslucentStatusBar();
            setClipPaddingView(findViewById(R.id.feedback_title));
        }

        ImageLoader.getInstance().init(this);

        // Order matters: initData creates imageAdapter and fills selectedItems, which initViews
        // then binds to the grid and counts for the commit button; loadViewData comes last because
        // its loader callback writes into that adapter.
        initData();
        initViews(savedInstanceState);
        loadViewData();
    }

    /**
     * init data
     */
    private void initData(){
        ArrayList<ImageItem> originList = null;
        Intent startIntent = getIntent();
        if(startIntent != null){
            showCamera = startIntent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);// default is false

            selectMode = startIntent.getIntExtra(EXTRA_SELECT_COUNT_MODE, SELECT_MODE_MULTI); // default is multi

            // No range check is made here; the value goes straight to the adapter as its limit and
            // into the commit button text.
            maxSelectCount = startIntent.getIntExtra(EXTRA_MAX_SELECT_COUNT, DEFAULT_MAX_SELECT_COUNT);

            // Null when the caller set no origin list, which leaves the selection empty.
            originList = startIntent.getParcelableArrayListExtra(EXTRA_ORIGIN_LIST);
        }

        // showCamera is kept by the adapter, and onImageSelected asks isShowCamera later to decide
        // whether position 0 is the camera cell.
        imageAdapter =  new ImageSelectAdapter(this, showCamera, 3);
        imageAdapter.setListener(this);
        imageAdapter.setMaxSelection(maxSelectCount);
        // Checkboxes appear only for the multi constant; single mode or any other value hides
        // them.
        imageAdapter.setShowCheckbox(selectMode == SELECT_MODE_MULTI ? true: false);
        // A non-empty origin list preselects its items, so the commit counter starts at their
        // count and the adapter shows them checked. The adapter is also handed them as images until
        // loadImages calls setImages with query rows.
        if(originList != null && originList.size() > 0){
            selectedItems.clear();
            selectedItems.addAll(originList);
            imageAdapter.setSelectedImages(originList);
            imageAdapter.setImages(originList);
        }
    }

    /**
     * init views
     */
    private void initViews(Bundle savedInstanceState){
        commitView = findViewById(R.id.feedback_select_image_commit);
        previewView = findViewById(R.id.feedback_preview_text);
        gridView = findViewById(R.id.feedback_select_image_grid_view);
        gridView.setAdapter(imageAdapter);
        findViewById(R.id.feedback_select_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only multi mode needs commit and preview controls; in single mode toggleItem returns the
        // result on the first tap, so both are hidden.
        if(selectMode == SELECT_MODE_MULTI){
            updateCommitButton();

            commitView.setVisibility(View.VISIBLE);
            commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection finishes as RESULT_CANCELED with no data, so this button
                    // never returns an empty list.
                    if(selectedItems != null && selectedItems.size() > 0){
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra(EXTRA_SELECT_RESULT, selectedItems);
                        setResult(RESULT_OK, intent);
                    }else{
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });

            previewView.setVisibility(View.VISIBLE);
            updatePreviewButton();
            if(selectedPaths == null){
                previewView.setEnabled(false);
            }else{
                // The listener holds this selectedPaths list itself; refreshSelectedPaths clears
                // and refills that same list, so later taps preview the current selection.
                previewView.setOnClickListener(new PreviewClickListener(this, selectedPaths, 0));
            }
        }else{
            commitView.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // If loadViewData also runs again through its annotation after the grant, initLoader with
        // the same id 0 reuses the existing loader instead of starting a second query.
        if (requestCode == permissionRequestCode) {
            getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial, whatever the request code, closes the picker, since no images can be listed
        // without storage access.
        finish();
    }

    @AfterPermissionGranted(permissionRequestCode)
    private void loadViewData(){
        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        } else {
            EasyPermissions.requestPermissions(this, "该功能正常使用，需要访问您设备上的照片、媒体内容和文件！", permissionRequestCode, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Column order matters: onCreateLoader and loadImages address columns by index into this
        // array (0 path, 1 name, 2 date added, 3 MIME type, 4 size).
        private final String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns._ID
        };

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            loadImages(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if(id == 0){
                // The selection keeps rows with size above zero whose MIME type is image/jpeg or
                // image/png, newest first by date added; the two ? placeholders take the two types
                // in order.
                return new CursorLoader(ImageSelectActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        projection[4] + ">0 AND (" + projection[3] + "=? OR " + projection[3] + "=?)",
                        new String[]{"image/jpeg", "image/png"},
                        projection[2] + " DESC");
            }
            // initLoader is only called with id 0, so other ids get no loader.
            return null;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        private boolean isValidFile(String path){
            return !TextUtils.isEmpty(path) && (new File(path)).exists();
        }

        public void loadImages(Loader<Cursor> loader, Cursor cursor){
            // A null or empty cursor leaves the adapter untouched, so an origin list set in
            // initData stays displayed.
            if(cursor != null && cursor.getCount() > 0){
                List<ImageItem> images = new ArrayList<ImageItem>();
                cursor.moveToFirst();

                String path = "";
                String name = "";
                long date = 0;
                do{
                    path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    date = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));

                    // Rows whose file no longer exists on disk, or that lack a display name, are
                    // dropped, so the grid only offers paths that exist.
                    if(isValidFile(path) && !TextUtils.isEmpty(name)){
                        images.add(new ImageItem(path, name, date, null));
                    }
                }while (cursor.moveToNext());

                // Replaces the adapter's whole image list in one call, after every row has been
                // read.
                imageAdapter.setImages(images);
            }
        }
    };

    private void openCamera(){
    }

    /**
     * In multi mode a tap adds an absent item or removes a present one, matched through contains
     * and so through ImageItem's equals. In single mode the item is appended and the activity
     * finishes at once with RESULT_OK. A mode value other than the two constants changes nothing.
     */
    private void toggleItem(ImageItem item){
        if(item == null){
            return;
        }
        if(selectMode == SELECT_MODE_MULTI){
            if(selectedItems.contains(item)){
                selectedItems.remove(item);
            }else{
                selectedItems.add(item);
            }
        }else if(selectMode == SELECT_MODE_SINGLE){
            selectedItems.add(item);
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_SELECT_RESULT, selectedItems);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * update commit button
     */
    private void updateCommitButton(){
        if(selectMode != SELECT_MODE_SINGLE){
            String format = getString(R.string.feedback_select_image_commit_text);
            if(selectedItems != null){
                int selectedCnt = selectedItems.size();
                // Example: with 2 of 4 selected, the format receives (2, 4).
                commitView.setText(String.format(Locale.getDefault(), format, selectedCnt, maxSelectCount));
                // With nothing selected the button is disabled, so an empty commit cannot be
                // tapped.
                if(selectedCnt == 0){
                    commitView.setEnabled(false);
                }else{
                    commitView.setEnabled(true);
                }
            }else{
                commitView.setText(String.format(Locale.getDefault(), format, 0, maxSelectCount));
                commitView.setEnabled(false);
            }
        }
    }

    /**
     * update preview button
     */
    private void updatePreviewButton(){
        // With nothing selected only the enabled flag changes; selectedPaths keeps its last
        // contents, but the disabled button cannot open them.
        if(selectedItems == null || selectedItems.size() <= 0){
            previewView.setEnabled(false);
        }else{
            previewView.setEnabled(true);
            refreshSelectedPaths();
        }
    }

    private void refreshSelectedPaths(){
        if(selectedItems != null){
            selectedPaths.clear();
            for (ImageItem item: selectedItems) {
                String path = item.getPath();
                if(!TextUtils.isEmpty(path)){
                    selectedPaths.add(Uri.fromFile(new File(path)).toString());
                }
            }
        }
    }

    @Override
    public void onImageSelected(int position, ImageItem item) {
        // When the adapter shows a camera cell it takes position 0, so only that position calls
        // openCamera and image cells start at 1.
        if(imageAdapter.isShowCamera()){
            if(position == 0){
                openCamera();
            }else{
                toggleItem(item);
                // The buttons are refreshed after every toggle, so the counter and preview paths
                // follow selectedItems.
                updateCommitButton();
                updatePreviewButton();
            }
        }else{
            toggleItem(item);
            updateCommitButton();
            updatePreviewButton();
        }
    }

    @Override
    public void onSelectLimitReached() {
        // Listener callback from ImageSelectAdapter, which was given maxSelectCount in initData;
        // the tip is formatted with that same limit.
        showCommitMessage(String.format(Locale.getDefault(), getString(R.string.feedback_select_tips_text), maxSelectCount));
    }

    /**
     * Opens an ImageViewDialog over the path list, starting at the position fixed at construction;
     * taps while the list is empty do nothing.
     */
    private class PreviewClickListener implements View.OnClickListener{

        private List<String> imagePaths;
        private int position;
        private Context context;

        PreviewClickListener(Context context, List<String> imagePaths, int position){
            this.imagePaths = imagePaths;
            this.position = position;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if(imagePaths != null && imagePaths.size() > 0){
                ImageViewDialog dialog = new ImageViewDialog(context);
                dialog.setImageUrls(imagePaths);
                dialog.setShowPosition(position);
                dialog.display();

            }
        }
    }
}

/*
 * Runs the feedback screen: a form sits in the list header above a paged list of feedback entries
 * fetched through FeedbackApi, and a successful submit clears that list and reloads it from the
 * first page. Picked images pass through uploadImages() on a worker thread, then MSG_UPLOAD_DONE,
 * uploadPendingImages() and onUploadResult(), and each change is drawn by refreshImageViews()
 * after a debounced MSG_UPDATE_IMAGES. selectedImages and its ImageItem objects are the state all
 * these steps share. Submission waits until no image is pending or uploading, then sends only the
 * server ids of uploaded images.
 */
package com.welvalor.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.adapter.FeedbackListAdapter;
import com.welvalor.sdk.api.FeedbackApi;
import com.welvalor.sdk.app.FeedbackBaseActivity;
import com.welvalor.sdk.image.loader.ImageLoader;
import com.welvalor.sdk.image.options.DisplayOptions;
import com.welvalor.sdk.model.FeedbackItem;
import com.welvalor.sdk.model.FeedbackPage;
import com.welvalor.sdk.model.ImageItem;
import com.welvalor.sdk.model.UploadResult;
import com.welvalor.sdk.util.AppUtil;
import com.welvalor.sdk.util.ImageFileUtil;
import com.welvalor.sdk.volley.client.HttpClient;
import com.welvalor.sdk.widget.DropDownListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 意见反馈主界面
 */
public class FeedbackMainActivity extends FeedbackBaseActivity {
    /**
     * 上一个界面
     */
    public static final String EXTRA_FROM = "extra_from";
    /**
     * 上一个界面提供的备注信息
     */
    public static final String EXTRA_MEMO = "extra_memo";
    /**
     * 最多可选择图片张数
     */
    private static final int maxImageCount = 4;
    /**
     * 反馈内容最大输入长度
     */
    private static final int maxContentLength = 200;
    /**
     * 图片上传消息
     */
    private static final int MSG_UPDATE_IMAGES = 0x2001;
    /**
     * 图片上传完毕消息
     */
    private static final int MSG_UPLOAD_DONE = 0x2002;
    /**
     * 图片压缩后的最大宽度
     */
    private static final int thumbnailWidth = 600;
    /**
     * 图片压缩后的最大高度
     */
    private static final int thumbnailHeight = 600;
    /*反馈每页的最大条数*/
    private static final int PAGE_SIZE = 30;
    /*反馈列表加载任务ID*/
    private static final long TASK_LOAD_LIST = 0x1001;
    /*反馈内容提交任务ID*/
    private static final long TASK_SUBMIT = 0x1002;
    /*图片选择界面请求ID*/
    private static final int REQUEST_PICK_IMAGES = 0x1002;
    /**
     * 反馈列表控件
     */
    private DropDownListView listView;
    /**
     * 内容左侧剩余字数提示控件
     */
    private TextView leftTipsView;
    /**
     * 反馈内容输入控件
     */
    private EditText contentEdit;
    /**
     * 已上传的图片计数控件
     */
    private TextView uploadCountView;
    /**
     * 联系方式输入控件
     */
    private EditText contactEdit;
    /**
     * 微信号码TextView
     */
    private TextView wechatNumberView;
    /**
     * 联系我们布局控件
     */
    private View contactLayout;
    /**
     * 提交反馈按钮
     */
    private View commitButton;
    /**
     * 微信和QQ中间的分隔线
     */
    private View dividerView;
    /**
     * QQ号码TextView
     */
    private TextView qqNumberView;
    /**
     * 反馈内容列表
     */
    private List<FeedbackItem> feedbackItems;
    /**
     * 下一页的页码
     */
    private int nextPage;
    /**
     * 反馈内容列表适配器
     */
    private FeedbackListAdapter listAdapter;
    /**
     * 已由用户选择的图片列表
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * 图片控件列表
     */
    private ArrayList<View> imageViews;
    /**
     * 反馈配置参数
     */
    private FeedbackConfig settings;
    /**
     * 上一界面提供的备注信息
     */
    private String memo;
    /**
     * 上一个界面的ID
     */
    private String from;
    /**
     * 系统提供的QQ号码
     */
    private String qqNumber;
    /**
     * 系统提供的微信号码
     */
    private String wechatNumber;
    /**
     * 调起客服会话所用的参数
     */
    private String qqChatKey;
    /**
     * 处理图片选择事件
     */
    private View.OnClickListener addImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The slots attach this listener only to the slot right after the last image, so it
            // can be reached only while fewer than maxImageCount images are selected.
            openImagePicker();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_main);

        // 如果设置透明状态栏 则显示一个占位布局
        if (FeedbackConfig.getInstance().isEnabled()) {
            setupTranslucentStatusBar();
            setClipPaddingView(findViewById(R.id.feedback_title_top_layout));
        }

        // The HTTP client must be set up before loadFeedbacks() below sends its first request, and
        // the image loader before refreshImageViews() can display a picked image.
        HttpClient.init(this);
        ImageLoader.getInstance().init(this);
        // initData() must run before initViews(), because bindHeaderViews() reads settings, fills
        // imageViews and sizes the slots from selectedImages, all created there; initViews() must
        // in turn precede loadFeedbacks(), which calls listView.onBottomComplete().
        initData();
        initViews(savedInstanceState);
        loadFeedbacks();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // MSG_UPDATE_IMAGES only redraws the slots; MSG_UPLOAD_DONE, sent by the compression
        // thread, also starts the uploads on this thread before redrawing so the new progress
        // shows.
        switch (msg.what) {
            case MSG_UPDATE_IMAGES:
                refreshImageViews(false);
                break;
            case MSG_UPLOAD_DONE:
                uploadPendingImages();
                refreshImageViews(false);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化需要的数据
     */
    protected void initData() {
        // nextPage 0 with an empty list is the one combination that loadFeedbacks() lets through
        // as a first-page request.
        nextPage = 0;
        feedbackItems = new ArrayList<>();
        // The adapter is built on the same list object that later pages are appended to and that
        // resetForm() clears.
        listAdapter = new FeedbackListAdapter(this, feedbackItems);
        // Entries on this screen show user names; the mine screen turns this off.
        listAdapter.setShowUserName(true);
        selectedImages = new ArrayList<>();
        imageViews = new ArrayList<>();
        settings = FeedbackConfig.getInstance();

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras stay null when absent and are then passed as null to the submit call.
            from = intent.getStringExtra(EXTRA_FROM);
            memo = intent.getStringExtra(EXTRA_MEMO);
        }

        // The config's contact: the QQ number, the WeChat number and the argument for openQQChat.
        // An empty value hides that contact entry.
        qqNumber = settings.getQqNumber();
        wechatNumber = settings.getWechatNumber();
        qqChatKey = settings.getQqChatKey();
    }

    /**
     * 控制器初始化
     */
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.feedback_top_title_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.feedback_top_title_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMineActivity();
            }
        });

        listView = findViewById(R.id.feedback_content_drop_down_list_view);
        // The form is inflated without a parent and added as a list header, so it scrolls together
        // with the feedback entries.
        View headerView = getLayoutInflater().inflate(R.layout.feedback_main_header_view, null);
        bindHeaderViews(headerView);

        listView.setDropDownStyle(false);
        listView.setOnBottomStyle(true);
        // With auto-load off, more pages load only when the footer is tapped and the bottom
        // listener below runs.
        listView.setAutoLoadOnBottom(false);
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);
        listView.setFooterDefaultText(getString(R.string.feedback_load_more_data));
        listView.setFooterNoMoreText(getString(R.string.feedback_no_more_data));
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBottomBegin() puts the footer in its loading state; every path out of
                // loadFeedbacks() ends it with onBottomComplete(), except onCancel().
                listView.onBottomBegin();
                loadFeedbacks();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the keyboard and takes focus from the field being
                // edited.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    AppUtil.hideSoftInput(FeedbackMainActivity.this, focusedView);
                    focusedView.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 加载意见反馈列表
     */
    protected void loadFeedbacks() {
        // Offline, no request is made; the footer is reset and a message is shown.
        if (!AppUtil.isNetworkAvailable(this)) {
            listView.onBottomComplete();
            showCommitMessage(getString(R.string.feedback_network_disabled));
            return;
        } else if (nextPage == 0 && feedbackItems != null && feedbackItems.size() > 0) {
            // applyFeedbackPage() copies the server's next page number into nextPage, so nextPage
            // back at 0 while entries are loaded is read as the end of the list; only the first
            // load, or one after resetForm(), passes with 0.
            showCommitMessage(getString(R.string.feedback_no_more_data_text));
            listView.onBottomComplete();
            return;
        }
        // The task id is sent with the request and checked in the callbacks, so only responses to
        // this list request are applied.
        FeedbackApi.getFeedbackList(this, nextPage, PAGE_SIZE, TASK_LOAD_LIST, new HttpClient.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(String result, Map<String, String> headers, String url, long id) {
                if (TASK_LOAD_LIST == id) {
                    listView.onBottomComplete();
                    FeedbackPage page = FeedbackPage.parse(result);
                    applyFeedbackPage(page);
                }
            }

            @Override
            public void onError(String exception, String url, long id) {
                if (TASK_LOAD_LIST == id) {
                    listView.onBottomComplete();
                }
            }
        });
    }

    /**
     * 应用已经加载的反馈数据
     *
     * @param page 加载的数据
     */
    private void applyFeedbackPage(FeedbackPage page) {
        // Entries are appended, never replaced, and nextPage moves only when a page brings items;
        // an empty successful page only shows the no-more message, and a null or failed page
        // changes nothing.
        if (page != null && page.isSuccess()) {
            if (page.getItems() != null && page.getItems().size() > 0) {
                feedbackItems.addAll(page.getItems());
                nextPage = page.getNextPage();
                if (listAdapter != null) {
                    // updateItems() receives feedbackItems itself, the same list the adapter was
                    // built with.
                    listAdapter.updateItems(feedbackItems);
                }
            } else {
                showCommitMessage(getString(R.string.feedback_no_more_data_text));
            }
        }
    }

    /**
     * 构造反馈内容控件视图集合
     *
     * @param headerView 内容视图
     */
    private void bindHeaderViews(View headerView) {
        leftTipsView = headerView.findViewById(R.id.feedback_content_left_tips_text_view);
        contentEdit = headerView.findViewById(R.id.feedback_content_edit_text);
        uploadCountView = headerView.findViewById(R.id.feedback_pictures_upload_count_text_view);

        contactEdit = headerView.findViewById(R.id.feedback_contact_edit_text);
        wechatNumberView = headerView.findViewById(R.id.feedback_contact_wechat_number_text_view);
        contactLayout = headerView.findViewById(R.id.feedback_contact_us_layout);
        dividerView = headerView.findViewById(R.id.feedback_contact_divider_view);
        qqNumberView = headerView.findViewById(R.id.feedback_contact_qq_number_text_view);

        commitButton = headerView.findViewById(R.id.commit_button);

        // The input hint is the configured title, or else a resource text filled with
        // settings.getPageSize(), the value submitFeedback() also uses as the minimum length.
        if (!TextUtils.isEmpty(settings.getTitle())) {
            contentEdit.setHint(settings.getTitle());
        } else {
            String contentHint = getString(R.string.feedback_edit_hint_q_and_a_text, settings.getPageSize());
            contentEdit.setHint(contentHint);
        }
        // A configured customer id replaces the contact field's hint; otherwise the layout's hint
        // stays.
        if (!TextUtils.isEmpty(settings.getCustomerId())) {
            contactEdit.setHint(settings.getCustomerId());
        }
        updateContactViews();
        // The counter starts at the full allowance of 200 characters.
        updateContentCount(maxContentLength);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining count is maxContentLength minus the current length: 15 typed
                // characters leave 185, and an empty field shows 200.
                int leftLength = maxContentLength;
                if (!TextUtils.isEmpty(s)) {
                    leftLength = maxContentLength - s.length();
                }
                updateContentCount(leftLength);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        // The four slots are stored in display order and refreshImageViews() maps slot i to
        // selectedImages.get(i); they must be in the list before the count and slots are first
        // drawn below.
        imageViews.add(headerView.findViewById(R.id.feedback_show_image_item_1));
        imageViews.add(headerView.findViewById(R.id.feedback_show_image_item_2));
        imageViews.add(headerView.findViewById(R.id.feedback_show_image_item_3));
        imageViews.add(headerView.findViewById(R.id.feedback_show_image_item_4));
        updateImageCount();
        refreshImageViews(false);
    }

    /**
     * 设置QQ和微信布局
     */
    private void updateContactViews() {
        // The contact block is hidden when neither number is set; the divider shows only when both
        // are, and each entry appears only when its own number is set.
        if (TextUtils.isEmpty(qqNumber) && TextUtils.isEmpty(wechatNumber)) {
            contactLayout.setVisibility(View.GONE);
        } else {
            contactLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(wechatNumber) || TextUtils.isEmpty(qqNumber)) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(wechatNumber)) {
                contactLayout.findViewById(R.id.feedback_wechat_contact_layout).setVisibility(View.VISIBLE);
                wechatNumberView.setText(wechatNumber);
                contactLayout.findViewById(R.id.feedback_wechat_contact_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The WeChat entry copies its number to the clipboard and confirms with a
                        // message.
                        AppUtil.copyToClipboard(FeedbackMainActivity.this, wechatNumber);
                        showCommitMessage(getString(R.string.feedback_clipboard_text));
                    }
                });
            } else {
                contactLayout.findViewById(R.id.feedback_wechat_contact_layout).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(qqNumber)) {
                contactLayout.findViewById(R.id.feedback_qq_contact_layout).setVisibility(View.VISIBLE);
                qqNumberView.setText(qqNumber);
                contactLayout.findViewById(R.id.feedback_qq_contact_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 优先调起客服会话，失败则复制QQ号码
                        if (!AppUtil.openQQChat(FeedbackMainActivity.this, qqChatKey)) {
                            AppUtil.copyToClipboard(FeedbackMainActivity.this, qqNumber);
                            showCommitMessage(getString(R.string.feedback_clipboard_text));
                        }
                    }
                });
            } else {
                contactLayout.findViewById(R.id.feedback_qq_contact_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 启动到选择图片界面
     */
    public void openImagePicker() {
        // The picker opens in multi-select mode without the camera, capped at four images, and is
        // given the current selection as its origin list.
        ImageSelectBuilder builder = ImageSelectBuilder.newBuilder();
        builder.setShowCamera(false);
        builder.setMaxSelectCount(maxImageCount);
        builder.setMultiMode();
        if (selectedImages != null && selectedImages.size() > 0) {
            builder.setOriginList(selectedImages);
        }
        // The result arrives in onActivityResult() under REQUEST_PICK_IMAGES.
        builder.start(this, REQUEST_PICK_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with at least one image changes anything; a cancel or an empty
        // result keeps the current selection.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGES) {
            // 获取到用户选择的图片
            ArrayList<ImageItem> images = data.getParcelableArrayListExtra(ImageSelectActivity.EXTRA_SELECT_RESULT);
            if (images != null && images.size() > 0) {
                if (selectedImages != null && selectedImages.size() > 0) {
                    for (ImageItem item : images) {
                        // indexOf() matches by ImageItem equality; a picked image that was already
                        // selected has that old entry's data copied into it via copyFrom() before
                        // the new list replaces the old one.
                        int index = selectedImages.indexOf(item);
                        if (index >= 0) {
                            item.copyFrom(selectedImages.get(index));
                        }
                    }
                    // The picker's list becomes the selection outright, so images unchecked in the
                    // picker drop out and their server ids are no longer joined on submit.
                    selectedImages = images;
                } else {
                    selectedImages = images;
                }
                updateImageCount();
                // uploadImages() compresses only items that report isPending().
                uploadImages();
            }
        }
    }

    /**
     * 异步压缩待上传的图片，完成后通知开始上传
     */
    private void uploadImages() {
        // Compression runs off the main thread, on a copy of the list that the main thread may
        // change meanwhile. Results come back through MSG_UPLOAD_DONE, and the upload itself starts
        // from the message handler.
        final List<ImageItem> images = new ArrayList<>(selectedImages);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 本地压缩图片
                for (ImageItem item : images) {
                    // Pending items are compressed to fit 600 by 600; when compression returns
                    // null the compressed path stays unset, and uploadPendingImages() then sends
                    // the original file.
                    if (item.isPending()) {
                        File compressedFile = ImageFileUtil.compressImage(FeedbackMainActivity.this, item.getPath(), thumbnailWidth, thumbnailHeight);
                        if (compressedFile != null) {
                            // The copied list holds the same ImageItem objects as selectedImages,
                            // so this path is seen by uploadPendingImages() on the main thread.
                            item.setCompressedPath(compressedFile.getAbsolutePath());
                        }
                    }
                }
                // Sent even when nothing was pending, so the slots are redrawn after every pick.
                sendEmptyMessage(MSG_UPLOAD_DONE);
            }
        }).start();
    }

    /**
     * 刷新用户图片列表控件
     *
     * @param clearTasks true则不重新加载图片
     */
    private void refreshImageViews(boolean clearTasks) {
        // Slot i shows image i when i is below the count, shows the add button when i equals it,
        // and is hidden otherwise: with 2 images slots 0 and 1 show them, slot 2 adds and slot 3
        // is hidden; with 4 images there is no add slot.
        if (imageViews != null && imageViews.size() > 0) {
            int imageCount = selectedImages == null ? 0 : selectedImages.size();
            for (int i = 0; i < imageViews.size(); i++) {
                bindImageItem(imageViews.get(i), i, imageCount, clearTasks);
            }
        }
    }

    /**
     * 将图片或操作绑定到指定的视图中
     *
     * @param view       图片控件
     * @param pos        选中图片的索引号
     * @param imageCount 选择的图片数
     * @param clearTask  此值为true时不加载图片内容
     */
    private void bindImageItem(View view, int pos, int imageCount, boolean clearTask) {
        if (view != null && view instanceof ViewGroup) {
            ImageView imageView = view.findViewById(R.id.feedback_show_image_image);
            ProgressBar progressBar = view.findViewById(R.id.feedback_show_image_progress);
            View closeButton = view.findViewById(R.id.feedback_show_image_close);

            if (pos < imageCount) {
                view.setVisibility(View.VISIBLE);
                // An image slot clears any add listener left from when this slot was the add
                // button.
                imageView.setOnClickListener(null);
                ImageItem item = selectedImages.get(pos);

                // The remove listener is keyed by image id, not position, so it still finds the
                // right item after an earlier image is removed and the list shifts.
                closeButton.setOnClickListener(new RemoveImageListener(item.getId()));

                // clearTask only skips loading the picture from the original file path; the
                // progress and close states below are updated either way.
                if (!clearTask) {
                    DisplayOptions options = new DisplayOptions();
                    options.placeholderResId = R.drawable.feedback_empty_default_image;
                    options.errorResId = R.drawable.feedback_empty_default_image;
                    ImageLoader.getInstance().displayImage(imageView, Uri.fromFile(new File(item.getPath())).toString(), options);
                }

                // While an item is pending or uploading its close button is hidden, so it cannot
                // be removed mid-upload, and the bar shows its progress; an uploaded item shows
                // the close button; any other state shows the close button over the placeholder
                // picture.
                if (item.isPending() || item.isUploading()) {
                    progressBar.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(item.getProgress());
                } else if (item.isUploaded()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.feedback_empty_default_image);
                }
            } else if (pos == imageCount) {
                // This slot is the add button, reached only while fewer than four images are
                // selected.
                view.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.feedback_add_image_default);
                progressBar.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(addImageListener);
                closeButton.setOnClickListener(null);
            } else {
                // Slots after the add button are INVISIBLE rather than GONE, so they still take
                // their space in the row.
                view.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(null);
                closeButton.setOnClickListener(null);
            }
        }
    }

    /**
     * 图片删除处理
     */
    class RemoveImageListener implements View.OnClickListener {
        private long imageId;

        public RemoveImageListener(long id) {
            imageId = id;
        }

        @Override
        public void onClick(View v) {
            // removeImage() looks the id up again at click time; an id no longer selected only
            // refreshes the count.
            removeImage(imageId);
        }
    }

    /**
     * 上传图片到服务器
     */
    private void uploadPendingImages() {
        // Runs on the main thread, from MSG_UPLOAD_DONE after compression finished.
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : selectedImages) {
                if (item.isPending()) {
                    item.setState(1);
                    // Progress is set to 15 before the request so the bar is not empty while
                    // waiting; the callbacks then set 100 or 0.
                    item.setProgress(15);
                    // The compressed file is sent when compression produced one, otherwise the
                    // original path.
                    String imagePath = item.getCompressedPath();
                    if (TextUtils.isEmpty(imagePath)) {
                        imagePath = item.getPath();
                    }
                    // item.getId() goes with the request, and the id handed back to the callbacks
                    // is matched against item ids in onUploadResult().
                    FeedbackApi.uploadImage(this, imagePath, item.getId(), new HttpClient.Callback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess(String result, Map<String, String> headers, String url, long id) {
                            // A parsed success stores getData() as text as the server id; a failed
                            // response and an error are both reported as null.
                            UploadResult ret = UploadResult.parse(result);
                            if (ret != null && ret.isSuccess()) {
                                onUploadResult(id, String.valueOf(ret.getData()));
                            } else {
                                onUploadResult(id, null);
                            }
                        }

                        @Override
                        public void onError(String exception, String url, long id) {
                            onUploadResult(id, null);
                        }
                    });
                }
            }
        }
    }

    /**
     * 处理图片上传结果
     *
     * @param fileId 图片ID
     * @param serverId 上传成功后服务器返回的图片标识
     */
    private void onUploadResult(long fileId, String serverId) {
        // An image removed before its response arrives has no matching item, so the result changes
        // nothing.
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : selectedImages) {
                if (item.getId() == fileId) {
                    // An empty serverId marks failure. Progress is reset to 0 and the state is set
                    // to the one that bindImageItem() draws with the placeholder.
                    if (TextUtils.isEmpty(serverId)) {
                        item.setProgress(0);
                        item.setState(3);
                    } else {
                        item.setServerId(serverId);
                        item.setProgress(100);
                        item.setState(2);
                    }
                    // 清除压缩后的临时图片
                    AppUtil.deleteFile(item.getCompressedPath());
                    // The compressed copy is deleted after either outcome, and clearing the path
                    // leaves the item pointing only at its original file.
                    item.setCompressedPath(null);
                    // Several uploads finishing close together collapse into one redraw through
                    // scheduleRefresh().
                    scheduleRefresh();
                    break;
                }
            }
        }
    }

    /**
     * 删除指定的图片
     *
     * @param imageId 图片ID
     */
    private void removeImage(long imageId) {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : selectedImages) {
                if (item.getId() == imageId) {
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator never advances after the change and no
                    // ConcurrentModificationException arises.
                    selectedImages.remove(item);
                    scheduleRefresh();
                    break;
                }
            }
            // The count text is refreshed even when no item matched.
            updateImageCount();
        }
    }

    /**
     * 延迟500毫秒之后刷新图片列表 此方法通常用于图片上传，压缩后，删除指定图片后刷新列表
     */
    private void scheduleRefresh() {
        // 先取消之前的 之后在添加
        removeMessages(MSG_UPDATE_IMAGES);
        // Any queued refresh is dropped first, so calls less than 500 ms apart lead to one redraw
        // 500 ms after the last of them.
        sendEmptyMessageDelayed(MSG_UPDATE_IMAGES, 500);
    }

    /**
     * 统计计数器
     */
    private void updateImageCount() {
        if (uploadCountView != null) {
            int count = selectedImages == null ? 0 : selectedImages.size();
            String tips = getString(R.string.feedback_pictures_count_text);
            // The format receives the selected count and the maximum, for example 3 and 4.
            uploadCountView.setText(String.format(Locale.getDefault(), tips, count, maxImageCount));
        }
    }

    /**
     * 判断图片是否正在上传/压缩
     */
    private boolean hasUploadingImages() {
        // A pending item is still being compressed or waiting to upload; either this or an upload
        // in progress blocks submitFeedback().
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : selectedImages) {
                if (item.isPending() || item.isUploading()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 将已选中的图片ID用逗号分割拼接成一个字符串
     */
    private String joinImageIds() {
        // With no images the result is an empty string. Otherwise server ids are joined by commas,
        // for example "a,b"; images whose upload failed have no server id and are left out.
        String imageIds = "";
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : selectedImages) {
                if (TextUtils.isEmpty(item.getServerId())) {
                    continue;
                }
                if (TextUtils.isEmpty(imageIds)) {
                    imageIds += item.getServerId();
                } else {
                    imageIds += "," + item.getServerId();
                }
            }
        }
        return imageIds;
    }

    /**
     * 提交反馈内容
     */
    private void submitFeedback() {
        // Submission is refused while any image is pending or uploading, so joinImageIds() sees
        // only finished results.
        if (hasUploadingImages()) {
            showCommitMessage(getString(R.string.feedback_uploading_images_tips_text));
            return;
        }
        String content = contentEdit.getText().toString();
        // The empty check runs on the untrimmed text; the trimmed text is then compared with the
        // minimum length.
        if (TextUtils.isEmpty(content)) {
            showCommitMessage(getString(R.string.feedback_commit_empty_content_tips_text));
        } else {
            content = content.trim();
            // The minimum comes from settings.getPageSize(), capped at 200: a value of 10 needs at
            // least 10 trimmed characters, and a value of 250 is cut to 200.
            int minLength = settings.getPageSize();
            if (minLength > maxContentLength) {
                minLength = maxContentLength;
            }
            if (content.length() < minLength) {
                String tips = getString(R.string.feedback_commit_less_content_tips_text);
                showCommitMessage(String.format(Locale.getDefault(), tips, minLength));
            } else {
                // The contact is optional; a non-empty value is trimmed, an empty one is sent as
                // it is.
                String contact = contactEdit.getText().toString();
                if (!TextUtils.isEmpty(contact)) {
                    contact = contact.trim();
                }

                String imageIds = joinImageIds();
                // Content, contact, memo, the joined image ids and the origin from the intent go
                // out as one request under TASK_SUBMIT.
                FeedbackApi.submitFeedback(this, TASK_SUBMIT, content, contact, memo, imageIds, from, new HttpClient.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(String result, Map<String, String> headers, String url, long id) {
                        UploadResult uploadResult = UploadResult.parse(result);
                        // Only a parsed success resets the form; otherwise the server's message,
                        // if any, is shown, and onSubmitFailed() falls back to the generic text.
                        if (uploadResult != null && uploadResult.isSuccess()) {
                            onSubmitSuccess();
                        } else {
                            onSubmitFailed(uploadResult != null ? uploadResult.getMessage() : null);
                        }
                    }

                    @Override
                    public void onError(String exception, String url, long id) {
                        onSubmitFailed(null);
                    }
                });
            }
        }
    }

    /**
     * 重置提交表单，用于提交成功后
     */
    private void resetForm() {
        // Clearing feedbackItems and setting nextPage to 0 lets the following loadFeedbacks() get
        // past its end-of-list check and fetch from the first page again. The list is told at once,
        // as it shows feedbackItems itself.
        if (selectedImages != null) {
            // Clearing selectedImages here is what makes refreshImageViews(true) below show only
            // the add slot, since the image count becomes 0.
            selectedImages.clear();
        }
        if (feedbackItems != null) {
            feedbackItems.clear();
            listAdapter.updateItems(feedbackItems);
        }
        nextPage = 0;
        // Setting empty text fires the TextWatcher, which puts the remaining count back to 200.
        contentEdit.setText("");
        contactEdit.setText("");
        updateImageCount();
        refreshImageViews(true);
    }

    /**
     * 提交成功后
     */
    private void onSubmitSuccess() {
        // The reset must come first, because loadFeedbacks() requests again only when nextPage is
        // 0 and the list is empty; this way the list reloads from the first page.
        resetForm();
        loadFeedbacks();
        showCommitMessage(getString(R.string.feedback_commit_content_success_tips));
    }

    /**
     * 提交反馈失败
     *
     * @param error 失败原因
     */
    private void onSubmitFailed(String error) {
        // A null or empty server message falls back to the generic failure text.
        if (TextUtils.isEmpty(error)) {
            error = getString(R.string.feedback_commit_content_failed_text);
        }
        showCommitMessage(error);
    }

    /**
     * 统计提交表单时输入剩余的字总数
     */
    private void updateContentCount(int leftNumber) {
        if (leftTipsView != null) {
            // The number's color is read from the theme attribute feedbackContentLeftNumberColor.
            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(R.attr.feedbackContentLeftNumberColor, value, true);
            int colorValue = value.data;
            String number = String.valueOf(leftNumber);
            String tips = String.format(Locale.getDefault(), getString(R.string.feedback_q_and_a_content_tips_html_text), number);
            // The span covers the first place the number's digits appear in the formatted text;
            // with 185 left it colors those three characters.
            int start = tips.indexOf(number);
            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorValue);
            builder.setSpan(colorSpan, start, start + number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            leftTipsView.setText(builder);
        }
    }

    /**
     * 跳转到我的反馈界面
     */
    private void openMineActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, FeedbackMineActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

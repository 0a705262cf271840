/*
 * Backs a grid for picking local images, with an optional camera tile at position 0 that shifts
 * every image one slot later. Tile size is fixed at construction as screen width divided by the
 * column count. Tapping an image adds it to or removes it from selectedImages; additions beyond
 * maxSelection are refused and reported to the listener. The check mark and mask are redrawn on
 * each change. Thumbnails load from file paths through the package ImageLoader, and an error
 * drawable is shown when the file does not exist.
 */
package com.welvalor.sdk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.activity.ImageSelectActivity;
import com.welvalor.sdk.image.loader.ImageLoader;
import com.welvalor.sdk.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends BaseAdapter
{

    /**
     * Computed once in the constructor; for example, a 1080 px wide screen with 3 columns gives
     * 360. A columnNum of 0 makes the integer division throw ArithmeticException.
     */
    final int                    imageSize;
    private boolean              showCamera     = true;
    private boolean              showCheckbox   = true;
    /**
     * Starts at ImageSelectActivity.DEFAULT_MAX_SELECT_COUNT until setMaxSelection changes it.
     */
    private int                  maxSelection;
    private Context              context;
    private LayoutInflater       inflater;
    private List<ImageItem>      images         = new ArrayList<>();
    /**
     * Membership is tested with contains and remove, so it depends on ImageItem's equals.
     */
    private List<ImageItem>      selectedImages = new ArrayList<>();
    private OnImageSelectListener listener;

    /**
     * 图片被选中接口
     *
     */
    public interface OnImageSelectListener
    {
        /**
         * Called when a tap tries to add an image while the selection is already at maxSelection.
         */
        void onSelectLimitReached();

        /**
         * Called after every successful change, whether the image was added or removed, with the
         * adapter position.
         */
        void onImageSelected(int position, ImageItem item);
    }

    // ViewType
    private static final int TYPE_CAMERA = 0;
    /**
     * The two values here match the count returned by getViewTypeCount.
     */
    private static final int TYPE_IMAGE  = 1;

    public ImageSelectAdapter(Context context, boolean showCamera, int columnNum)
    {
        maxSelection = ImageSelectActivity.DEFAULT_MAX_SELECT_COUNT;
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        // API 13 and later read the width through Display.getSize; older versions use the older
        // getWidth call.
        int width = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ?
                getScreenSizeV13(wm) : wm.getDefaultDisplay().getWidth();
        imageSize = width / columnNum;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int getScreenSizeV13(WindowManager wm)
    {
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return outSize.x;
    }

    public void setListener(OnImageSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * 设置选中上限
     *
     */
    public void setMaxSelection(int maxSelection)
    {
        this.maxSelection = maxSelection;
    }

    /**
     * 设置是否显示复选框
     *
     */
    public void setShowCheckbox(boolean showCheckbox)
    {
        this.showCheckbox = showCheckbox;
    }

    public void setShowCamera(boolean show)
    {
        // Skips the refresh when the value does not change.
        if(showCamera == show){
            return;
        }

        showCamera = show;
        notifyDataSetChanged();
    }

    public boolean isShowCamera()
    {
        return showCamera;
    }

    /**
     * 设置选中的图片列表
     *
     */
    public void setSelectedImages(ArrayList<ImageItem> images)
    {
        // A null argument keeps the current selection. Otherwise the items are copied into the
        // adapter's own list, but no refresh is triggered, so check marks update only when rows
        // are next bound.
        if(images == null) {
            return;
        }

        selectedImages.clear();
        selectedImages.addAll(images);
    }

    public void setImages(List<ImageItem> images){
        // A non-empty list is held by reference. A null or empty one clears the list currently
        // held, which is the caller's own list if one was passed in earlier.
        if(images != null && images.size() > 0){
            this.images = images;
        }
        else{
            this.images.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The camera tile exists only at position 0 and only while showCamera is true.
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getCount()
    {
        return showCamera ? images.size() + 1 : images.size();
    }

    public ImageItem getImageAt(int position)
    {
        // With the camera shown, position 0 gives null and position 3 gives images[2]; without it,
        // positions map one to one.
        return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getImageAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View resultView;
        // 如果是相机项
        if(getItemViewType(position) == TYPE_CAMERA){
            resultView = inflater.inflate(R.layout.feedback_select_image_item_camera, parent, false);
            return resultView;
        }
        final SelectImageViewHolder holder;
        if(convertView == null){
            resultView = inflater.inflate(R.layout.feedback_select_image_item_image, parent, false);
            holder = new SelectImageViewHolder(resultView);
        }
        else{
            resultView = convertView;
            holder = (SelectImageViewHolder)resultView.getTag();
        }
        // A recycled view with no holder tag is returned unbound.
        if(holder != null){
            bindImage(holder, position, getImageAt(position));
        }
        return resultView;
    }

    private void bindImage(final SelectImageViewHolder holder, final int pos, final ImageItem item)
    {
        // A null item leaves the recycled view as it was.
        if(item == null){
            return;
        }

        // 初始化选择框
        updateCheckState(holder, item);

        // 处理选中与取消选中
        holder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A repeat tap removes the image, and removal is always allowed. The limit is
                // checked only when adding: with a limit of 3 and 3 already chosen, tapping a
                // fourth image calls onSelectLimitReached and changes nothing.
                if(selectedImages.contains(item)){
                    selectedImages.remove(item);
                }
                else{
                    // 判断数量
                    if(selectedImages.size() >= maxSelection) {
                        if(listener != null){
                            listener.onSelectLimitReached();
                        }
                        return;
                    }
                    selectedImages.add(item);
                }
                // 更新显示
                updateCheckState(holder, item);
                if(listener != null){
                    listener.onImageSelected(pos, item);
                }
            }
        });

        // The path is turned into a file URI for the loader only if the file exists on disk.
        File imageFile = new File(item.getPath());
        if(imageFile.exists()) {
            // 显示图片
            ImageLoader.getInstance().display(holder.imageView, Uri.fromFile(imageFile).toString());
        }
        else {
            holder.imageView.setImageResource(R.drawable.feedback_select_image_default_error);
        }
    }

    private void updateCheckState(SelectImageViewHolder holder, ImageItem item){
        // The mask's visibility changes only while checkboxes are shown; with checkboxes off, only
        // the check view is hidden.
        if(showCheckbox){
            holder.checkView.setVisibility(View.VISIBLE);
            if(selectedImages.contains(item)){
                holder.checkView.setImageResource(R.drawable.feedback_select_image_check_selected);
                holder.maskView.setVisibility(View.VISIBLE);
            }
            else{
                holder.checkView.setImageResource(R.drawable.feedback_select_image_check_unselected);
                holder.maskView.setVisibility(View.GONE);
            }
        }
        else{
            holder.checkView.setVisibility(View.GONE);
        }
    }

    class SelectImageViewHolder
    {
        FrameLayout itemLayout;
        ImageView imageView;
        ImageView checkView;
        View maskView;

        SelectImageViewHolder(View view)
        {
            itemLayout = view.findViewById(R.id.select_item_layout);
            imageView = view.findViewById(R.id.feedback_select_item_image_view);
            checkView = view.findViewById(R.id.feedback_select_item_image_check);
            maskView = view.findViewById(R.id.feedback_select_item_image_mask);
            // The holder attaches itself as the view's tag so getView can recover it when the view
            // is recycled.
            view.setTag(this);
        }

    }
}

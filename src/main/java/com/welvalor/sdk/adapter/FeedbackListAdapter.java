/*
 * Renders feedback entries as list rows, each with an optional user name, a publish time, the
 * content, up to four thumbnails and an optional reply block. getView inflates a row or reuses a
 * recycled one, caching its child views in a holder kept as the view's tag. bindItem fills the
 * row, and bindPictures loads thumbnails through the shared HttpClient image loader. Tapping a
 * thumbnail opens ImageShowActivity on the large-picture list at that thumbnail's index. The item
 * list is held by reference, and showUserName applies to every row.
 */
package com.welvalor.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.activity.ImageShowActivity;
import com.welvalor.sdk.model.FeedbackItem;
import com.welvalor.sdk.volley.client.HttpClient;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter
{
    /**
     * Used both to inflate rows and to start the image preview activity.
     */
    private Context context;
    /**
     * Held by reference, so if the caller changes this list it must call updateItems or
     * notifyDataSetChanged.
     */
    private List<FeedbackItem> items;
    private boolean showUserName;

    public FeedbackListAdapter(Context context, List<FeedbackItem> items) {
        this.context = context;
        this.items = items;
        showUserName = true;
    }

    public void updateItems(List<FeedbackItem> items){
        // A null argument keeps the current list but still triggers a refresh.
        if(items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setShowUserName(boolean show)
    {
        showUserName = show;
    }

    @Override
    public int getCount()
    {
        // With a null list the adapter reports zero rows, so getView is never asked for one.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions return null here instead of throwing.
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }
    

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FeedbackItemViewHolder holder = null;

        if(convertView == null){
            holder = new FeedbackItemViewHolder();

            // Inflated without a parent, so the layout root's layout_ attributes are not applied.
            convertView = View.inflate(context, R.layout.feedback_list_item_layout, null);
            holder.userNameView = convertView.findViewById(R.id.feedback_item_user_name_text_view);
            holder.publishTimeView = convertView.findViewById(R.id.feedback_item_publish_time_text_view);
            holder.contentView = convertView.findViewById(R.id.feedback_item_feedback_content_text_view);
            holder.picturesLayout = convertView.findViewById(R.id.feedback_item_feedback_pictures_layout);
            holder.picture1View = convertView.findViewById(R.id.feedback_item_feedback_picture_1);
            holder.picture2View = convertView.findViewById(R.id.feedback_item_feedback_picture_2);
            holder.picture3View = convertView.findViewById(R.id.feedback_item_feedback_picture_3);
            holder.picture4View = convertView.findViewById(R.id.feedback_item_feedback_picture_4);
            holder.replyLayout = convertView.findViewById(R.id.feedback_item_feedback_reply_layout);
            holder.replyNameView = convertView.findViewById(R.id.feedback_item_reply_name_text_view);
            holder.replyTimeView = convertView.findViewById(R.id.feedback_item_reply_time_text_view);
            holder.replyContentView = convertView.findViewById(R.id.feedback_item_reply_content_text_view);

            // Storing the holder on the view lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        }
        else{
            holder = (FeedbackItemViewHolder)convertView.getTag();
        }

        // Reads the list directly instead of calling getItem, relying on getCount to keep position
        // in range.
        bindItem(holder, items.get(position));

        return convertView;
    }

    private void bindItem(FeedbackItemViewHolder holder, FeedbackItem item){
        if(holder == null || item == null){
            return;
        }

        // Both branches set the visibility, because a recycled row may still carry the previous
        // row's state.
        if(TextUtils.isEmpty(item.getUserName()) || !showUserName){
            holder.userNameView.setVisibility(View.GONE);
        }
        else {
            holder.userNameView.setText(item.getUserName());
            holder.userNameView.setVisibility(View.VISIBLE);
        }

        holder.publishTimeView.setText(item.getPublishTime());
        holder.contentView.setText(item.getContent());

        // Thumbnails come from pictureUrls, while taps open bigPictureUrls at the same index.
        ArrayList<String> pictures = item.getPictureUrls();
        ArrayList<String> bigPictures = item.getLargePictureUrls();
        if(pictures != null && pictures.size() > 0){
            holder.picturesLayout.setVisibility(View.VISIBLE);
            bindPictures(holder, pictures, bigPictures);
        }
        else{
            holder.picturesLayout.setVisibility(View.GONE);
        }

        // 回复
        if(!TextUtils.isEmpty(item.getReplyContent())){
            // The block depends only on the reply content; the reply name and time are set even
            // when they are empty.
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyNameView.setText(item.getReplyName());
            holder.replyTimeView.setText(item.getReplyTime());
            holder.replyContentView.setText(item.getReplyContent());
        }
        else{
            holder.replyLayout.setVisibility(View.GONE);
        }
    }

    private void bindPictures(FeedbackItemViewHolder holder, ArrayList<String> pictureUrls, ArrayList<String> bigPictureUrls){
        if(holder == null || pictureUrls == null || pictureUrls.size() <= 0){
            return;
        }

        // All four slots are reset first so a recycled row shows no leftover thumbnails. INVISIBLE
        // rather than GONE keeps each slot's space in the layout.
        holder.picture1View.setVisibility(View.INVISIBLE);
        holder.picture2View.setVisibility(View.INVISIBLE);
        holder.picture3View.setVisibility(View.INVISIBLE);
        holder.picture4View.setVisibility(View.INVISIBLE);

        // Each listener captures the large-picture list and a fixed slot index at bind time.
        holder.picture1View.setOnClickListener(new ImagePreviewListener(bigPictureUrls, 0));
        holder.picture2View.setOnClickListener(new ImagePreviewListener(bigPictureUrls, 1));
        holder.picture3View.setOnClickListener(new ImagePreviewListener(bigPictureUrls, 2));
        holder.picture4View.setOnClickListener(new ImagePreviewListener(bigPictureUrls, 3));

        // At most four slots are filled: with 6 URLs, slots 1 to 4 get the first four and the rest
        // are ignored; with 2 URLs, slots 3 and 4 stay invisible.
        for(int i = 0; i < pictureUrls.size() && i < 4; ++i){
            switch (i) {
                case 0:
                    holder.picture1View.setVisibility(View.VISIBLE);
                    // Volley's NetworkImageView shows this drawable while the image loads and when
                    // the URL is empty.
                    holder.picture1View.setDefaultImageResId(R.drawable.feedback_empty_default_image);
                    holder.picture1View.setImageUrl(pictureUrls.get(i), HttpClient.getInstance().getImageLoader());
                    break;
                case 1:
                    holder.picture2View.setVisibility(View.VISIBLE);
                    holder.picture2View.setDefaultImageResId(R.drawable.feedback_empty_default_image);
                    holder.picture2View.setImageUrl(pictureUrls.get(i), HttpClient.getInstance().getImageLoader());
                    break;
                case 2:
                    holder.picture3View.setVisibility(View.VISIBLE);
                    holder.picture3View.setDefaultImageResId(R.drawable.feedback_empty_default_image);
                    holder.picture3View.setImageUrl(pictureUrls.get(i), HttpClient.getInstance().getImageLoader());
                    break;
                case 3:
                    holder.picture4View.setVisibility(View.VISIBLE);
                    holder.picture4View.setDefaultImageResId(R.drawable.feedback_empty_default_image);
                    holder.picture4View.setImageUrl(pictureUrls.get(i), HttpClient.getInstance().getImageLoader());
                    break;
            }
        }
    }

    /**
     * Caches the row's child views so binding does not repeat view lookups.
     */
    private class FeedbackItemViewHolder{
        public TextView userNameView;
        public TextView publishTimeView;

        public TextView contentView;

        public View picturesLayout;
        public NetworkImageView picture1View;
        public NetworkImageView picture2View;
        public NetworkImageView picture3View;
        public NetworkImageView picture4View;

        public View replyLayout;
        public TextView replyNameView;
        public TextView replyTimeView;
        public TextView replyContentView;
    }

    /**
     * Opens the full-size preview for one thumbnail slot.
     */
    private class ImagePreviewListener implements View.OnClickListener
    {
        private ArrayList<String> pictureUrls;
        private int index;

        ImagePreviewListener(ArrayList<String> pictureUrls, int index){
            this.pictureUrls = pictureUrls;
            this.index = index;
        }
        @Override
        public void onClick(View v)
        {
            // A tap does nothing when the large-picture list is null or empty.
            if(pictureUrls != null && pictureUrls.size() > 0) {
                ImageShowActivity.start(context, pictureUrls, index);
            }
        }
    }
}

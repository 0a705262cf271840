/*
 * Backs a list of coin records with paging. Callers fill it with setRecords for a fresh first page
 * and appendRecords for each following page. getView reuses row views through ViewHolder and, when
 * the last row is bound while scrolling forward, calls the OnLoadMoreListener so the caller can
 * fetch and append the next page.
 */
package com.ellania.user.coinrecord;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.app.GameApplication;
import com.ellania.bean.CoinRecords;

import java.util.ArrayList;
import java.util.List;

public class CoinRecordAdapter extends BaseAdapter {
    /**
     * The adapter's own list; callers' lists are copied in, so later changes to them do not affect
     * what is shown.
     */
    private List<CoinRecords.CoinRecord> records = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener listener;

    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setRecords(List<CoinRecords.CoinRecord> records) {
        // A null argument leaves the list empty, and the view still refreshes.
        this.records.clear();
        if (null != records) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void appendRecords(List<CoinRecords.CoinRecord> records) {
        // Null or empty pages add nothing, but notifyDataSetChanged still runs.
        if (null != records && records.size() > 0) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    public CoinRecords.CoinRecord getRecord(int position) {
        // Out-of-range positions give null instead of throwing; with 3 records, position 3 or -1
        // returns null.
        return getCount() > 0 && position >= 0 && position < getCount() ? records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as a tag, so lookups happen only when a
        // row is first inflated.
        if (null == convertView) {
            convertView = LayoutInflater.from(GameApplication.getAppContext()).inflate(R.layout.coin_record_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.dateView = convertView.findViewById(R.id.tv_date);
            holder.coinsView = convertView.findViewById(R.id.tv_coins_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Indexes the list directly, so position must be within getCount().
        CoinRecords.CoinRecord record = records.get(position);
        if (null != record) {
            try {

                holder.nameView.setText(record.getName());
                holder.dateView.setText(record.getTime());
                holder.coinsView.setText(record.getCoin());
                if (record.getCoin().startsWith("-")) {
                    holder.coinsView.setTextColor(Color.parseColor(""));
                } else {
                    holder.coinsView.setTextColor(Color.parseColor(""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // reaching the last row while scrolling down asks for the next page
        if (position == getCount() - 1 && position > lastPosition && null != listener) {
            listener.onLoadMore();
        }

        // Recorded after the check so that rebinding the same last row does not request another
        // page.
        lastPosition = position;


        return convertView;
    }

    /**
     * Starts at 0: with 20 rows, binding position 19 after 18 fires onLoadMore once, but with a
     * single row position 0 is never greater than 0, so no request is made.
     */
    private int lastPosition;

    public static class ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView coinsView;
    }
}

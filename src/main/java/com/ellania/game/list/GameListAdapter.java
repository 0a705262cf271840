/*
 * Feeds a RecyclerView from one list of GameBean rows, where each bean's showType picks the row
 * kind: banner, title, game or a trailing more row. Banner images are kept apart in the banners
 * field and redrawn with notifyItemChanged(0), so the banner row is expected at position 0.
 * Tapping a game row stores the game in GameCacheManager, then either downloads it through
 * GameFileHelper while showing the row's load view, or launches it. The games list is shared with
 * the caller by reference, and the caller must notify the adapter after changing it.
 */
package com.ellania.game.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.app.GameApplication;
import com.ellania.bean.BannerBean;
import com.ellania.bean.GameBean;
import com.ellania.game.cache.GameCacheManager;
import com.ellania.game.storage.GameFileHelper;
import com.ellania.game.view.GameLoadView;
import com.ellania.game.view.banner.BannerLayout;
import com.ellania.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 游戏中心列表Adapter
 */

public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Row kinds; getItemViewType returns a bean's showType directly, so these must match the
     * values the beans carry.
     */
    public static final int ITEM_BANNER = 0;
    public static final int ITEM_TITLE = 1;
    public static final int ITEM_GAME = 2;
    public static final int ITEM_MORE = 3;


    private Activity activity;

    /**
     * Held by reference, not copied; setGames and the more-item helpers change data without
     * notifying, so the caller must call a notify method afterwards.
     */
    private List<GameBean> games;
    private LayoutInflater inflater;
    private List<BannerBean> banners;

    public GameListAdapter(Activity activity, List<GameBean> games)
    {
        this.games = games;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    public List<GameBean> getGames()
    {
        return games;
    }

    public boolean isGameItem(int position)
    {
        if (games != null && position >= 0 && position < games.size())
        {
            return games.get(position).getShowType() == ITEM_GAME;
        }
        return false;

    }

    public void setGames(List<GameBean> games)
    {
        this.games = games;
    }

    /**
     * Works on the list passed in, which may differ from games, and removes the last element only
     * when it is the more placeholder.
     */
    public void removeMoreItem(List<GameBean> games)
    {
        if (games != null && games.size() > 0)
        {
            if (games.get(games.size() - 1).getShowType() == ITEM_MORE)
            {
                games.remove(games.size() - 1);
            }
        }
    }
    /**
     * Appends a blank bean marked as more; a null or empty list stays unchanged, and each call
     * adds another more row.
     */
    public void addMoreItem(List<GameBean> games)
    {
        if (games != null && games.size() > 0)
        {
            GameBean moreItem = new GameBean();
            moreItem.setShowType(ITEM_MORE);
            games.add(moreItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        // Any viewType other than banner, title or more, including unknown values, gets the game
        // row layout.
        if (viewType == ITEM_BANNER) {
            View view = inflater.inflate(R.layout.item_banner, parent, false);
            holder = new BannerViewHolder(view);
        } else if (viewType == ITEM_TITLE) {
            View view = inflater.inflate(R.layout.item_game_center_title, parent, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == ITEM_MORE) {
            View view = inflater.inflate(R.layout.item_game_center_more, parent, false);
            holder = new MoreViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_one_game, parent, false);
            holder = new GameViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Only banner and game rows bind data; title and more rows show fixed layouts, and a null
        // bean leaves the recycled view as it was.
        if (games != null && position >= 0 && position < games.size())
        {
            final GameBean game = games.get(position);
            if (game != null)
            {
                if (holder instanceof BannerViewHolder)
                {
                    ((BannerViewHolder) holder).bind(game);
                }
                else if (holder instanceof GameViewHolder)
                {
                    ((GameViewHolder) holder).bind(game);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        if (games != null && position >= 0 && position < games.size())
        {
            return games.get(position).getShowType();
        }
        // Out-of-range positions fall back to a game row, matching the default branch in
        // onCreateViewHolder.
        return ITEM_GAME;
    }

    @Override
    public int getItemCount()
    {
        return games != null ? games.size() : 0;
    }

    /**
     * Description: banner
     */
    public void setBanners(List<BannerBean> banners)
    {
        // Copies into the adapter's own list so later caller changes do not leak in; a null or
        // empty argument keeps the previous banners but still refreshes position 0.
        if (banners != null && banners.size() > 0)
        {
            if (this.banners == null)
            {
                this.banners = new ArrayList<>();
            }
            else
            {
                this.banners.clear();
            }
            this.banners.addAll(banners);
        }
        notifyItemChanged(0);
    }



    /**
     * Description: 游戏Item Holder
     */
    class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView picture;
        TextView nameView;
        TextView playNumberView;
        View onlineView;
        GameLoadView loadView;

        /**
         * Bean last bound to this holder; startGame reads it when the row is tapped.
         */
        GameBean game;

        public GameViewHolder(View itemView)
        {
            super(itemView);
            picture = itemView.findViewById(R.id.game_pic);
            nameView = itemView.findViewById(R.id.game_name);
            playNumberView = itemView.findViewById(R.id.game_play_number);
            onlineView = itemView.findViewById(R.id.ll_sonn_online);
            loadView = itemView.findViewById(R.id.loading_game_view);
            // The row itself starts the game; the two child listeners below have empty bodies but
            // make those views clickable, so taps on them are consumed and never reach the row
            // listener.
            itemView.setOnClickListener(this);
            //在线
            onlineView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
            loadView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });
        }

        public void bind(GameBean game)
        {
            this.game = game;
            nameView.setText(game.getTitle());

            // A null player count hides the label; any other value, even an empty one, is shown
            // with the 人在玩 suffix.
            String playNumber = game.getPlayer_num();
            if (playNumber == null)
            {
                playNumberView.setVisibility(View.GONE);
            }
            else
            {
                playNumberView.setVisibility(View.VISIBLE);
                playNumberView.setText(playNumber + "人在玩");
            }

            //没有图标地址时使用默认值
            String url = game.getPic();
            // An empty picture URL is replaced by a non-empty string and passed to the loader with
            // R.drawable.icon_default as placeholder.
            if (TextUtils.isEmpty(url))
            {
                url = "default";
            }
            ImageLoader.getInstance(GameApplication.getAppContext()).loadWithPlaceholder(picture, url, R.drawable.icon_default);

            // Status "1" hides the online view; every other value, null included, shows it.
            if ("1".equals(game.getStatus()))
            {
                onlineView.setVisibility(View.GONE);
            }
            else
            {
                onlineView.setVisibility(View.VISIBLE);
            }
            // Holders are recycled, so the load view shown during an earlier download is hidden
            // again on every bind.
            loadView.setVisibility(View.GONE);
        }


        @Override
        public void onClick(View v)
        {
            // Logs a generic click event before startGame logs the per-game event.
            AnalyticsHelper.onEvent("GAMEDJ");
            startGame();
        }

        /**
         * Description: 开始游戏
         */
        private void startGame()
        {
            // Returns early when the activity is gone, so no download or launch starts against a
            // finishing activity.
            if (activity == null || activity.isFinishing())
            {
                return;
            }
            if (game == null || loadView == null)
            {
                return;
            }
            // Cache game
            GameCacheManager.getInstance().setCurrentGame(game);
            // The game is cached just above because the download check below reads the cached
            // game, so that order matters; the analytics call is wrapped so an exception there
            // does not stop the launch.
            try
            {
                AnalyticsHelper.onEvent(String.format("click_game_gamelist_%s", game.getTitle_en()));
            }
            catch (Exception e)
            {
                ThrowableExtension.printStackTrace(e);
            }
            //  Check if downloaded
            if (!GameCacheManager.getInstance().isCurrentGameDownloaded(activity) &&
                    !TextUtils.isEmpty(game.getDown_url()))
            {
                // Downloads only when the local file is absent and a download URL exists, showing
                // the load view while GameFileHelper works.
                loadView.setVisibility(View.VISIBLE);
                GameFileHelper.downloadAndLaunch(activity, game, loadView);
            }
            else
            {
                // Also reached when the file is missing but down_url is empty, so launchGame is
                // called without a local file in that case.
                GameFileHelper.launchGame(activity, game);
            }
        }
    }

    /**
     * Description: banner
     */
    class BannerViewHolder extends RecyclerView.ViewHolder
    {
        BannerLayout banner;
        ImageView defaultImage;

        public BannerViewHolder(View itemView)
        {
            super(itemView);
            banner = itemView.findViewById(R.id.center_banner);
            defaultImage = itemView.findViewById(R.id.default_banner_view);
        }

        public void bind(GameBean gameBean)
        {
            // The bound bean is ignored; content comes from the adapter-level banners set by
            // setBanners, with the default image shown when there are none.
            if (banners == null || banners.size() == 0)
            {
                //无banner 加载默认的图片
                defaultImage.setVisibility(View.VISIBLE);
                banner.setVisibility(View.GONE);
            }
            else
            {
                // 加载服务端的图片
                banner.setVisibility(View.VISIBLE);
                banner.setBanners(banners);
                defaultImage.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Description: title
     */
    class TitleViewHolder extends RecyclerView.ViewHolder
    {
        public TitleViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Description: more
     */
    class MoreViewHolder extends RecyclerView.ViewHolder
    {
        ImageView background;

        public MoreViewHolder(View itemView)
        {
            super(itemView);
            background = itemView.findViewById(R.id.game_center_more_bg);
            // Loaded once in the constructor since this row has no per-item data; game_item_more
            // serves as both image and placeholder, with corner value 10.
            ImageLoader.getInstance(GameApplication.getAppContext()).loadDrawableRounded(background, R.drawable.game_item_more,
                    R.drawable.game_item_more, 10);
        }
    }
}

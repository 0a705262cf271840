/*
 * Builds the game-centre screen as one RecyclerView whose first two rows are a banner and a title,
 * followed by games fetched from the server. The view is inflated once and kept in rootView, so
 * returning to the fragment reuses it without loading again. BannerLoader reports back through
 * onBannersLoaded, which feeds the banner row. loadGames appends game rows on its own, so either
 * request may finish first.
 */
package com.ellania.game.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.R;
import com.ellania.api.GameApi;
import com.ellania.api.callback.JsonCallback;
import com.ellania.base.BaseFragment;
import com.ellania.bean.BannerBean;
import com.ellania.bean.CommonResponse;
import com.ellania.bean.GameBean;
import com.ellania.game.list.GameListAdapter;
import com.ellania.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中心：banner、标题、游戏列表、更多
 */
public class GameCenterFragment extends BaseFragment implements BannerLoader.BannerCallback {

    private View rootView;
    private GameListAdapter adapter;
    private BannerLoader bannerLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list and starts both loads only on first creation; later calls return the
        // cached view with its data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game_center, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_game_center);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            List<GameBean> rows = new ArrayList<>();
            // These placeholder rows carry only a showType, so the adapter can draw the banner and
            // the title above the games.
            rows.add(row(GameListAdapter.ITEM_BANNER));
            rows.add(row(GameListAdapter.ITEM_TITLE));
            adapter = new GameListAdapter(activity, rows);
            recyclerView.setAdapter(adapter);
            bannerLoader = new BannerLoader(this);
            bannerLoader.load();
            loadGames();
        }
        return rootView;
    }

    private static GameBean row(int showType) {
        GameBean row = new GameBean();
        row.setShowType(showType);
        return row;
    }

    private void loadGames() {
        GameApi.loadGameList(new JsonCallback<CommonResponse<List<GameBean>>>() {
            @Override
            public void onSuccess(CommonResponse<List<GameBean>> response) {
                // A null reply or a reply without data leaves only the banner and title rows.
                if (response == null || response.getData() == null) {
                    return;
                }
                List<GameBean> rows = adapter.getGames();
                for (GameBean game : response.getData()) {
                    // Server games are marked ITEM_GAME whatever showType they arrived with.
                    game.setShowType(GameListAdapter.ITEM_GAME);
                    rows.add(game);
                }
                adapter.addMoreItem(rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The toast needs an attached context, so it is skipped once the fragment is no
                // longer added.
                if (isAdded()) {
                    CustomToast.showCenteredToast(activity, R.string.tips_net_retry);
                }
            }
        });
    }

    @Override
    public void onBannersLoaded(List<BannerBean> banners) {
        adapter.setBanners(banners);
    }
}

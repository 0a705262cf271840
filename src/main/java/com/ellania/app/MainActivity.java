/*
 * The home screen with four tabs. Each tab is a fragment created on first use and afterwards only
 * shown or hidden. showTab is the single place that switches tabs: it marks the buttons, then adds
 * or shows the chosen fragment and hides the others in one transaction. Each fragment is tagged
 * with its tab number so a re-created activity can find it. Tab numbers run 1 to 4 and index the
 * arrays as number - 1. A RefreshCoinEvent refreshes the tabs and replays a parked popup.
 */
package com.ellania.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.analytics.EventIds;
import com.ellania.constants.AppConstants;
import com.ellania.active.ActiveFragment;
import com.ellania.base.BaseFragment;
import com.ellania.event.RefreshCoinEvent;
import com.ellania.game.view.GameCenterFragment;
import com.ellania.gold.view.GoldenBeanMallFragment;
import com.ellania.mine.MineFragment;
import com.ellania.update.UpdateManager;
import com.ellania.user.UserManager;
import com.ellania.user.dialog.GiftDialog;
import com.ellania.user.dialog.SignInDialog;
import com.ellania.utils.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    // Jump types of AppConstants.IntentKeys.MAIN_JUMP_TYPE, one per tab.
    public static final int TAB_GAME = 1;
    public static final int TAB_ACTIVITY = 2;
    public static final int TAB_MALL = 3;
    public static final int TAB_MINE = 4;

    /**
     * TAB_IDS and TAB_EVENTS are parallel arrays. Index i is tab number i + 1, so their order must
     * follow TAB_GAME to TAB_MINE.
     */
    private static final int[] TAB_IDS = {R.id.tab_game, R.id.tab_activity, R.id.tab_mall, R.id.tab_mine};
    private static final String[] TAB_EVENTS = {EventIds.CLICK_TAB_GAME, EventIds.CLICK_TAB_ACTIVITY,
            EventIds.CLICK_TAB_MALL, EventIds.CLICK_TAB_MINE};

    /**
     * Each tab's fragment once created; null until that tab is first shown.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    /**
     * Stays 0 until the first showTab, so that call is never skipped as a repeat.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Without the extra, the game tab opens. A value outside 1 to 4 makes showTab do nothing,
        // so no tab is shown.
        int tab = getIntent().getIntExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, TAB_GAME);
        if (savedInstanceState != null) {
            // Re-created: take back the tabs that the fragment manager restored, and the one shown.
            for (int i = 0; i < tabs.length; i++) {
                // Tags are tab numbers as strings, for example "3" for the mall, so index i looks
                // up tag i + 1.
                tabs[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i + 1));
                if (tabs[i] != null && !tabs[i].isHidden()) {
                    // The last visible restored fragment overrides the intent's jump type.
                    // currentTab is 0 again here, so showTab will not skip it.
                    tab = i + 1;
                }
            }
        }
        showTab(tab);
        EventBusUtil.registerIfAbsent(this);
        UpdateManager.getInstance().setShowToast(false).checkUpdate(this);
        // The start-up chain: the newbie gift or the sign-in dialog; closing it checks the popups.
        if (savedInstanceState == null) {
            // Only on a fresh start, so re-creation, for example after rotation, does not show the
            // dialog again.
            if (UserManager.getInstance().isSendAllowed()) {
                GiftDialog.create(this).show();
            } else {
                SignInDialog.create(this).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches an activity being destroyed.
        EventBusUtil.unregisterIfPresent(this);
        super.onDestroy();
    }

    /** The user's info was refreshed (after a login): the tabs show it, and a popup parked for the login is replayed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCoin(RefreshCoinEvent event) {
        // Tabs not yet created are null and fail the instanceof test, so only existing
        // BaseFragment tabs are told.
        for (Fragment tab : tabs) {
            if (tab instanceof BaseFragment) {
                ((BaseFragment) tab).onLoadingDismissed();
            }
        }
        UserManager manager = UserManager.getInstance();
        // A parked popup is replayed once. The flag is cleared before activeClick, so a later
        // refresh does not repeat it.
        if (manager.isPopupShown() && manager.getPopup() != null) {
            manager.setPopupShown(false);
            manager.getPopup().activeClick();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. A new intent without the jump extra leaves the shown
        // tab unchanged.
        setIntent(intent);
        if (intent.hasExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE)) {
            showTab(intent.getIntExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, TAB_GAME));
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped button's index gives tab index + 1; for example, the third button opens
        // TAB_MALL. The analytics event is sent even if that tab is already showing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                AnalyticsHelper.onEvent(TAB_EVENTS[i]);
                showTab(i + 1);
            }
        }
    }

    public void showTab(int tab) {
        // Out-of-range numbers and the tab already shown return at once, so repeated taps commit
        // no transaction.
        if (tab < TAB_GAME || tab > TAB_MINE || tab == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == tab - 1;
            findViewById(TAB_IDS[i]).setSelected(selected);
            // On the first visit the fragment is created and added with its tab number as tag.
            // Later visits only show it, so the tab keeps its state.
            if (selected && tabs[i] == null) {
                tabs[i] = newTab(tab);
                transaction.add(R.id.main_content, tabs[i], String.valueOf(tab));
            } else if (selected) {
                transaction.show(tabs[i]);
            } else if (tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        // Allowing state loss lets showTab run after state is saved, for example from onNewIntent.
        // Such a change may be lost if the activity is re-created.
        transaction.commitAllowingStateLoss();
        currentTab = tab;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Any number other than 2, 3 or 4 gives the game centre. Since showTab passes only 1 to 4, the
     * default serves TAB_GAME.
     */
    private Fragment newTab(int tab) {
        switch (tab) {
            case TAB_ACTIVITY:
                return new ActiveFragment();
            case TAB_MALL:
                return new GoldenBeanMallFragment();
            case TAB_MINE:
                return new MineFragment();
            default:
                return new GameCenterFragment();
        }
    }
}

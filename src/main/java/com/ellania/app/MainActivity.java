package com.ellania.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ellania.R;
import com.ellania.constants.AppConstants;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    // Jump types of AppConstants.IntentKeys.MAIN_JUMP_TYPE, one per tab.
    public static final int TAB_GAME = 1;
    public static final int TAB_ACTIVITY = 2;
    public static final int TAB_MALL = 3;
    public static final int TAB_MINE = 4;

    private static final int[] TAB_IDS = {R.id.tab_game, R.id.tab_activity, R.id.tab_mall, R.id.tab_mine};

    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(getIntent().getIntExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, TAB_GAME));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE)) {
            showTab(intent.getIntExtra(AppConstants.IntentKeys.MAIN_JUMP_TYPE, TAB_GAME));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i + 1);
            }
        }
    }

    public void showTab(int tab) {
        if (tab < TAB_GAME || tab > TAB_MINE || tab == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == tab - 1;
            findViewById(TAB_IDS[i]).setSelected(selected);
            if (selected && tabs[i] == null) {
                tabs[i] = newTab(tab);
                transaction.add(R.id.main_content, tabs[i]);
            } else if (selected) {
                transaction.show(tabs[i]);
            } else if (tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commitAllowingStateLoss();
        currentTab = tab;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private Fragment newTab(int tab) {
        switch (tab) {
            default:
                // Each tab's own fragment joins when its part is in the build.
                return new Fragment();
        }
    }
}

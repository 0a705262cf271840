/*
 * Shows a centred, screen-wide popup with one image and a cancel control, and saves the current
 * day of the year each time one is built through create. Callers build it with create, hand it a
 * drawable and a PopupBean, then show it. onCreate inflates the layout, and initViews binds the
 * image and both click handlers. Tapping the image runs the bean's activeClick when the bean has a
 * non-empty href. Either tap logs an analytics event and dismisses the dialog.
 */
package com.ellania.game.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.ellania.R;
import com.ellania.analytics.AnalyticsHelper;
import com.ellania.bean.PopupBean;
import com.ellania.constants.AppConstants;
import com.ellania.utils.DisplayUtils;
import com.ellania.utils.PreferenceUtils;
import com.ellania.view.BaseDialog;

import java.util.Calendar;

public class ActivePopupDialog extends BaseDialog implements View.OnClickListener {

	private ImageView activeImage;
	private ImageView cancelButton;
	private View contentView;
    private Drawable drawable;
    private PopupBean popup;

    private ActivePopupDialog(Context context) {
        this(context, R.style.GetGiftDialog);
        this.context = context;
    }

    private ActivePopupDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static ActivePopupDialog create(Context context) {
    	// Remember the day of the year on which the popup was created
    	PreferenceUtils.putInt(AppConstants.PrefKeys.ACTIVE_POPUP_DAY, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        return new ActivePopupDialog(context);
    }

    @Override
    protected LayoutParams createLayoutParams() {
    	int width = DisplayUtils.screenWidth();
        return new LayoutParams(width, LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.dialog_active_popup, null);
        setContentView(contentView, createLayoutParams());
        try {
        	// A failure to set the gravity is printed and ignored, so the views are still bound.
        	getWindow().setGravity(Gravity.CENTER);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        initViews();
    }
    
    private void initViews() {
    	activeImage = findViewById(R.id.active_img);
        cancelButton = findViewById(R.id.cancel);
    	// The drawable is read only here, so setDrawable has to be called before the dialog is
    	// first shown; a later call leaves the image unchanged.
    	if (drawable != null) {
    		activeImage.setImageDrawable(drawable);
    	}
    	activeImage.setOnClickListener(this);
    	cancelButton.setOnClickListener(this);
    }
    
    /**
     * The bean is read only at click time, so it can be set before or after showing; if it is left
     * null, an image tap just dismisses the dialog.
     */
    public void setPopup(PopupBean popup) {
		this.popup = popup;
	}
    
    public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_img:
			AnalyticsHelper.onEvent("");
			try {
				if (popup != null && !TextUtils.isEmpty(popup.getHref())) {
					popup.activeClick();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			dismiss();
			break;
			
			case R.id.cancel:
				AnalyticsHelper.onEvent("");
				dismiss();
				break;
				
				default:
					break;
		}
	}
}

/*
 * Lets the user replace the avatar by picking a picture from any app that serves image content.
 * The chosen content is copied byte for byte to one fixed file in the cache folder, and that path
 * goes to the upload. Each new pick overwrites the previous copy.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Changes the avatar: the system picker chooses a picture, which is copied to the cache folder and
 * uploaded with UserAccountUtils.uploadAvatar.
 */
public class ChangeAvatorActivity extends ImmersiveActivity {

    /**
     * Only a result with this code is treated as a picked picture.
     */
    private static final int REQUEST_PICK_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_avatar_belongto_uc2345);
        findViewById(R.id.ll_content).setBackgroundColor(UserSdk.getInstance().getPageBackgroundColor());
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("更换头像");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button pickButton = findViewById(R.id.btn_pick);
        pickButton.setBackgroundDrawable(createButtonBackground(UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor()));
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PICTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request or a reply without a Uri ends here with no
        // message.
        if (requestCode != REQUEST_PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picker answers with a content Uri; uploadAvatar takes a file path.
        File file = new File(getCacheDir(), "avatar_upload");
        // Both streams close whatever happens. openInputStream may return null; the
        // NullPointerException from read then falls into the RuntimeException branch, as does a
        // SecurityException when access is denied.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException | RuntimeException e) {
            ToastUtils.showShort("读取图片失败");
            return;
        }
        // Runs only after the copy has finished and both streams are closed.
        UserAccountUtils.uploadAvatar(this, file.getPath());
    }
}

package com.norvafen.viemo;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.common.util.CommonUtils;
import com.common.widget.dialog.DialogUtils;

import sed.ve.provediodownloadr.R;

public class BaseActivity extends FragmentActivity {

    /**
     * Hide the soft keyboard of this activity's window
     */
    public void hideSoftInput() {
        CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
    }

    /**
     * Ask for a rating; Yes opens the app's store page
     */
    public void showRateDialog() {
        DialogUtils.createConfirmDialog(this, R.mipmap.ic_launcher,
                R.string.title_rate,
                R.string.yes_rate,
                R.string.no_rate,
                R.string.descript_rate, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Back with nothing left to go back to: leave the app
     */
    public void handleBackKey() {
        finish();
    }
}

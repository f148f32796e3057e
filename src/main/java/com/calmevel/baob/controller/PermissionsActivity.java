package com.calmevel.baob.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.calmevel.baob.R;
import com.calmevel.baob.utils.ToastUtil;

/**
 * 权限获取页面. Asks for the given runtime permissions once and finishes with resultCode
 * PERMISSIONS_GRANTED when all are granted, PERMISSIONS_DENIED (the caller then closes) otherwise.
 */
public class PermissionsActivity extends BaseActivity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "intent_permissions";

    /**
     * True until the system dialog has been asked for. onResume runs again when that dialog
     * closes, and must not ask twice.
     */
    private boolean isRequireCheck;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            isRequireCheck = false;
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty result means the request was cancelled, which counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            setResult(PERMISSIONS_GRANTED);
        } else {
            ToastUtil.show(R.string.permissions_denied);
            setResult(PERMISSIONS_DENIED);
        }
        finish();
    }
}

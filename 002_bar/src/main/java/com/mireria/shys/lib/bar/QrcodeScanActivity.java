/*
 * Scans any barcode type through a ZBar camera view, or takes typed text from a dialog, and
 * returns the first result to the caller as extra "extra_result_bar_code" with RESULT_OK. onCreate
 * binds the views and wires the delegate and the input dialog. onStart restarts the camera and
 * spotting each time the screen becomes visible, and onStop releases the camera. Both input paths
 * go through onSuccess, which delivers only once.
 */
package com.mireria.shys.lib.bar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.jetbrains.annotations.Nullable;

public class QrcodeScanActivity extends Activity implements QRCodeView.Delegate {
    private ZBarView mViewZbar;
    private TextView mTvInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);

        mViewZbar = findViewById(R.id.view_zbar);
        mTvInput = findViewById(R.id.tv_input);
        initData();
    }

    private void initData() {//初始化数据
        mViewZbar.setDelegate(this);
        // Places the scan box relative to the vertical centre. For example, on a 1920 px screen at
        // density 3 the offset is 960 - 210 - 378 = 372 px.
        mViewZbar.getScanBoxView().setTopOffset(getScreenHeight() / 2 - dp2px(70) - dp2px(126));
        mTvInput.setOnClickListener(v -> {//打开输入界面
            EditText inputEditText = new EditText(this);
            // Confirm passes the trimmed text to onSuccess, even when it is empty. Cancel only
            // closes the dialog.
            new MaterialAlertDialogBuilder(QrcodeScanActivity.this)
                    .setView(inputEditText)
                    .setTitle("手动输入")
                    .setPositiveButton("确定", (dialog, which) -> onSuccess(inputEditText.getEditableText().toString().trim()))
                    .setNegativeButton("取消", null)
                    .show();
        });
    }

    public boolean isLightOn() {
        return mIsLightOn;
    }

    /**
     * Records the last openLight or closeLight call; it is not read back from the camera.
     */
    private boolean mIsLightOn = false;//是否打开闪光灯

    protected void closeLight() {//关闭闪光灯
        mViewZbar.closeFlashlight();
        mIsLightOn = false;
    }

    protected void openLight() {//打开闪光灯
        mViewZbar.openFlashlight();
        mIsLightOn = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mViewZbar.startCamera();
        mViewZbar.changeToScanQRCodeStyle();
        mViewZbar.setType(BarcodeType.ALL, null);
        // Detection starts only after the camera is running and the style and type are set, and it
        // repeats on every onStart.
        mViewZbar.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Releases the camera before the activity stops so other apps can open it.
        mViewZbar.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mViewZbar.onDestroy();
        super.onDestroy();
    }

    /**
     * Set on the first result so that later scan callbacks or dialog confirms do nothing.
     */
    private boolean mScanSuccess = false;//是否扫描成功

    @Override
    public void onScanQRCodeSuccess(String result) {//扫描成功
        onSuccess(result);
    }

    private void onSuccess(String result) {
        if (mScanSuccess) {
            return;
        }
        mScanSuccess = true;
        Intent intent = new Intent();
        intent.putExtra(BarManager.EXTRA_RESULT_BAR_CODE, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {//打开相机错误
        Toast.makeText(this, "打开相机出错", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * 获取屏幕高度
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }

        Point point = new Point();
        // getRealSize includes the system bars; the older getSize excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    /**
     * dp转px
     */
    private int dp2px(final float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adds 0.5 so the cast rounds to the nearest pixel; for example, 70 dp at density 3 gives
        // 210.
        return (int) (dpValue * scale + 0.5f);
    }
}

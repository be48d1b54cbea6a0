/*
 * Launch activity that initialises the analytics, union and ad SDKs, then gates entry to
 * SplashActivity on runtime permissions. Below API 23 it moves on straight away; otherwise it
 * collects each of five permissions not yet granted and requests them in one batch. The permission
 * result either moves on or sends the user to the app's system settings page, judged only on
 * phone-state and storage access. Moving on always waits one second, then starts SplashActivity
 * and finishes this activity.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

public class ApplyPermissions extends Activity {
    /**
     * Matched in onRequestPermissionsResult to recognise the batch sent by
     * checkAndRequestPermissions.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Filled by checkAndRequestPermissions with the still-missing permissions, in the order they
     * are checked.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDKs are initialised against the Application before any permission check, so they
        // start even if the user later denies access.
        UMConfigure.init(this.getApplication(), "YOUR_UMENG_APP_KEY", "vivo", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        VivoUnionSDK.initSdk(this.getApplication(), "YOUR_VIVO_APP_ID",false);

        VivoAdManager.getInstance().init(this.getApplication(), "YOUR_VIVO_AD_MEDIA_ID");
        VOpenLog.setEnableLog(true);

        // Runtime permissions exist from API 23 (M); older devices grant them at install, so no
        // request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DoNextAct();

            Log.i("Apply","======  API < 23 " + Build.VERSION.SDK_INT );
        } else {
            checkAndRequestPermissions();

            Log.i("Apply","======  API >= 23 " + Build.VERSION.SDK_INT );
        }
    }

    private void DoNextAct() {
        //延时显示app主界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent();
                mainIntent.setClass(ApplyPermissions.this, SplashActivity.class);
                ApplyPermissions.this.startActivity(mainIntent);
                // Finishing removes this gate from the back stack, so Back from the splash does
                // not return here.
                ApplyPermissions.this.finish();
            }
        }, 1000);
    }

    private void checkAndRequestPermissions() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // 所有权限均已满足时直接进入下一界面，否则申请缺少的权限
        if (mNeedRequestPMSList.size() == 0) {
            DoNextAct();
        } else {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);

            ActivityCompat.requestPermissions(this,
                    permissions,
                    REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // grantResults is not read; the decision re-queries the current permission state instead.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            //判断是否拥有基本的权限：
            if (hasNecessaryPMSGranted()) {
                DoNextAct();
            } else {
                Toast.makeText(this, "应用缺少SDK运行必须的READ_PHONE_STATE、WRITE_EXTERNAL_STORAGE两个权限！请点击\"应用权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

                // Opens this package's details page in system settings and finishes, so the user
                // must relaunch after granting.
                Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appDetailsIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(appDetailsIntent);
                finish();
            }
        }
    }

    /**
     * 判断是否已拥有必须权限
     */
    private boolean hasNecessaryPMSGranted() {
        // Returns true only when both checks report PERMISSION_GRANTED.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }
}

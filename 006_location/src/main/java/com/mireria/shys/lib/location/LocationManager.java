/*
 * Wraps an AMap location client in a process-wide singleton that keeps the latest successful fix
 * and passes each callback on to registered listeners. Callers get the instance with getInstance
 * and must call init once; init creates the listener list and the client, applies the options and
 * starts locating. After that, start, stop and destroy drive the client. A callback with error
 * code 0 is stored with the current time, and one with accuracy below 100 also stops updates.
 * Failed or null callbacks reach listeners as null, and the static getters fall back to 0 or an
 * empty string before any fix.
 */
package com.mireria.shys.lib.location;

import android.app.Application;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局监听位置变化对象
 */

public class LocationManager implements AMapLocationListener {
    private static final String TAG = LocationManager.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile LocationManager sInstance = null;

    private AMapLocationClient mMapLocationClient;
    private List<OnLocationChangeListener> mOnLocationChangeListeners;

    @Nullable
    private AMapLocation mNewestLocation;
    /**
     * Wall-clock milliseconds taken when a fix is stored, not the fix's own time; 0 until the
     * first stored fix.
     */
    private long mLastUpdateTime;

    private LocationManager() {

    }

    public static LocationManager getInstance() {
        if (sInstance == null) {
            synchronized (LocationManager.class) {
                // The second check inside the lock stops two threads that both passed the outer
                // check from creating two instances.
                if (sInstance == null) {
                    sInstance = new LocationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only init sets this. After destroy, getInstance builds a fresh instance whose flag starts
     * false again.
     */
    private boolean mInitialized = false;
    public void init(Application application, boolean useGps) {
        if (mInitialized) {
            throw new IllegalStateException("LocationManager只能初始化一次");
        }

        // The list exists only from here on, so register and unregister calls made before init do
        // nothing because of their null checks.
        mOnLocationChangeListeners = new ArrayList<>();
        //初始化定位
        mMapLocationClient = new AMapLocationClient(application);
        //设置定位回调监听
        mMapLocationClient.setLocationListener(this);
        // The listener is attached before the client starts, so the first callbacks already reach
        // onLocationChanged.
        setupLocationOption(useGps);

        mInitialized = true;
    }

    /**
     * Sets the location and its update time; onLocationChanged stores each fix through here.
     */
    public void setNewestLocation(@Nullable AMapLocation location) {
        mNewestLocation = location;
        mLastUpdateTime = System.currentTimeMillis();
    }

    /**
     * 获取位置刷新时间
     *
     * @return newest location update time
     */
    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    @Nullable
    public static AMapLocation getNewestLocation() {
        return getInstance().mNewestLocation;
    }

    public static double getLatitude() {
        // Callers get 0 here, and an empty address below, while no successful fix has been stored.
        if (getNewestLocation() == null) {
            return 0;
        } else {
            return getNewestLocation().getLatitude();
        }
    }

    public static double getLongitude() {
        if (getNewestLocation() == null) {
            return 0;
        } else {
            return getNewestLocation().getLongitude();
        }
    }

    public static String getAddress() {
        if (getNewestLocation() == null) {
            return "";
        } else {
            return getNewestLocation().getAddress();
        }
    }

    /**
     * 重新初始化定位信息
     */
    private void setupLocationOption(boolean useGps) {
        mMapLocationClient.setLocationOption(getOption(useGps));
        // Stopping and then starting restarts the client under the option just set.
        mMapLocationClient.stopLocation();
        mMapLocationClient.startLocation();
    }

    private AMapLocationClientOption getOption(boolean useGps) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        option.setMockEnable(false);
        option.setHttpTimeOut(20000);
        option.setLocationCacheEnable(true);
        option.setSensorEnable(true);

        // The flag chooses only the mode: false uses Hight_Accuracy and true uses Device_Sensors.
        // Both modes poll every 1000 ms.
        if (!useGps) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(1000);
        } else {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            option.setInterval(1000);
        }
        return option;
    }

    /**
     * 开启定位
     */
    public void start() {
        mMapLocationClient.startLocation();
    }

    public void registerLocationChangeListener(OnLocationChangeListener listener) {
        if (mOnLocationChangeListeners != null
                && !mOnLocationChangeListeners.contains(listener)) {
            mOnLocationChangeListeners.add(listener);
        }
    }

    public void unRegisterLocationChangeListener(OnLocationChangeListener listener) {
        if (mOnLocationChangeListeners != null) {
            mOnLocationChangeListeners.remove(listener);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                setNewestLocation(aMapLocation);
                // Example: a fix with accuracy 35 is stored, stops updates and is still delivered
                // to listeners; with accuracy 150, updates keep running.
                if (aMapLocation.getAccuracy() < 100) {
                    stop();
                }
                for (OnLocationChangeListener listener : mOnLocationChangeListeners) {
                    listener.onLocationChange(aMapLocation);
                }
            } else {
                // A non-zero error code leaves the stored fix and its time unchanged; listeners
                // only receive null.
                for (OnLocationChangeListener listener : mOnLocationChangeListeners) {
                    listener.onLocationChange(null);
                }
            }
        } else {
            for (OnLocationChangeListener listener : mOnLocationChangeListeners) {
                listener.onLocationChange(null);
            }
        }
    }

    public void stop() {
        mMapLocationClient.stopLocation();
    }

    public void destroy() {
        stop();
        mMapLocationClient.unRegisterLocationListener(this);

        // Listeners are cleared and the singleton reference dropped before the client is destroyed
        // last.
        mOnLocationChangeListeners.clear();
        sInstance = null;
        mMapLocationClient.onDestroy();
    }

    /**
     * 位置监听
     */
    public interface OnLocationChangeListener {
        /**
         * 位置更改
         *
         * @param aMapLocation 最新位置，定位失败时为 null
         */
        void onLocationChange(@Nullable AMapLocation aMapLocation);
    }
}

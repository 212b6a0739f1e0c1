package com.syrenex.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lib.base.core.log.LogUtils;

/**
 * 获取OAID/VAID/AAID设备标识，结果在主线程回调
 */

public class OaidHelper implements IIdentifierListener {

    /**
     * The callback is called at most once per initOaid call, and always on the main thread.
     */
    private OaidCallback callback;
    /**
     * Reset by initOaid. The first success, error or timeout sets it, and later results are
     * dropped.
     */
    private boolean isDone = false;
    private Handler handler;
    private boolean initialized = false;
    private boolean debugMode = true;
    private final Object lock = new Object();

    public interface OaidCallback {
        void onSuccess(String oaid, String vaid, String aaid, boolean limited);

        void onError(int code, String error);
    }

    public OaidHelper(OaidCallback callback){
        // Loads a native library before any identifier SDK call is made through this instance.
        System.loadLibrary("nllvm1632808251147706677");
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 协助方法：加载证书
     * 读取Assets里面PEM证书内容
     * 提供给MdidSdkHelper.InitCert方法需要
     *
     * @return pem证书文件内容字符串
     */
    public static String readAssetFile(Context context, String assetFileName) {
        // Each line is re-joined with '\n', so the returned text always ends in a newline. An
        // IOException returns "" and is logged, not thrown.
        try {
            InputStream is = context.getAssets().open(assetFileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e("oaid", "loadPemFromAssetFile failed");
        }
        return "";
    }

    private void notifyError(final int code, final String error){
        // This fast path skips the lock once a result has been delivered. The check is repeated
        // inside the lock so two racing callers cannot both notify.
        if(isDone){
            return;
        }

        synchronized (lock) {
            if(!isDone){
                isDone = true;
                if(callback != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(code, error);
                        }
                    });

                }
            }
        }
    }

    private void notifySuccess(final String oaid, final String vaid, final String aaid, final boolean limited) {
        if (isDone){
            return;
        }

        synchronized (lock) {
            if (!isDone) {
                isDone = true;
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(oaid, vaid, aaid, limited);
                        }
                    });

                }
            }
        }
    }

    public void initOaid(Context context){
        // A new request reopens the one-shot gate, so a stale result from an earlier timeout can
        // no longer block it.
        isDone = false;
        // The certificate is read from the asset "<packageName>.cert.pem". It is retried on each
        // call until InitCert succeeds.
        if(!initialized){
            //通过证书初始化sdk
            String cert = readAssetFile(context, context.getPackageName() + ".cert.pem");
            initialized =  MdidSdkHelper.InitCert(context, cert);
            if(!initialized) {
                Log.w("oaid", "getDeviceIds: cert init failed");
            }
        }

        // This timeout reports code 3 after 3000 ms. It is harmless if onSupport or an InitSdk
        // error has already set isDone. An earlier call's pending timeout is removed first, so it
        // cannot end this request.
        handler.removeCallbacksAndMessages(lock);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                notifyError(3, "OAID获取超时,请稍后重试");
            }
        }, lock, SystemClock.uptimeMillis() + 3 * 1000);

        try {
            //通过调用sdk主函数，获取返回值
            int errCode = MdidSdkHelper.InitSdk(context, this.debugMode, this);

            // Only these return codes are treated as failures. Any other code waits for onSupport
            // or the timeout. Error codes: 0 unsupported, 1 config, 2 call failed, 5 certificate,
            // 4 exception, 3 timeout.
            switch (errCode) {
                case 1008611:    //设备不支持
                case 1008612:
                    this.notifyError(0, "设备不支持获取OAID");
                    break;
                case 1008613:    //加载配置文件出错
                    this.notifyError(1, "OAID加载配置文件失败");
                    break;
                case 1008615:    //sdk调用出错
                    this.notifyError(2, "OAID接口调用失败");
                    break;
                case 1008616:
                    this.notifyError(5, "OAID证书错误");
                    break;

                default:
                    break;
            }
        }catch (Exception e){
            this.notifyError(4, "OAID获取发生异常错误");
        }
    }

    @Override
    public void onSupport(IdSupplier ids) {
        // A null supplier is ignored, so the request ends only through the timeout.
        if (ids == null) {
            return;
        }

        LogUtils.d("oaid", "onSupport: ids: \n" + this.getDeviceIds(ids));
        // An unsupported device maps to the same code 0 as the InitSdk unsupported codes.
        if(ids.isSupported()){
            notifySuccess(ids.getOAID(), ids.getVAID(), ids.getAAID(), ids.isLimited());
        }else{
            notifyError(0, "设备不支持获取OAID");
        }
    }

    private String getDeviceIds(IdSupplier supplier) {
        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(supplier.isSupported() ? "true" : "false").append("\n");
        builder.append("limit: ").append(supplier.isLimited() ? "true" : "false").append("\n");
        builder.append("OAID: ").append(supplier.getOAID()).append("\n");
        builder.append("VAID: ").append(supplier.getVAID()).append("\n");
        builder.append("AAID: ").append(supplier.getAAID()).append("\n");
        return builder.toString();
    }
}

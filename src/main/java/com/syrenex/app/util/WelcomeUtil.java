package com.syrenex.app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.syrenex.app.data.model.tagLoginData;
import com.syrenex.app.data.model.tagWelcomeData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import lib.base.core.image.ImageLoader;
import lib.base.core.log.LogUtils;
import lib.base.core.util.JsonUtils;
import lib.base.core.util.PrefsHelper;

public class WelcomeUtil {
    private static long welcomeStartTime = 0L;
    private static long welcomeDuration = 0L;

    /**
     * Returns 0 when nothing was shown, since both fields start at 0. For example, a 3000 ms stay
     * with 1200 ms elapsed returns 1800.
     */
    public static long getRemainingWelcomeTime() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - welcomeStartTime > welcomeDuration) {
            return 0L;
        }
        return welcomeDuration - (nowTime - welcomeStartTime);
    }

    public static void showWelcomePic(final LottieAnimationView view) {
        String cfgStr = PrefsHelper.getInstance().getString("WelcomeCofig","");
        try {
            if (!TextUtils.isEmpty(cfgStr)) {
                tagLoginData config = JsonUtils.fromJson(new JSONObject(cfgStr),tagLoginData.class);
                if(config != null){
                    List<tagWelcomeData.WelcomeConfig> dataList = config.welcomeCfgList;
                    int size = dataList != null ? dataList.size() : 0;
                    boolean showed = false;
                    // The saved index is the item after the last one shown, so each launch rotates
                    // to the next entry. A value above the list size restarts at 0.
                    int index = PrefsHelper.getInstance().getInt("welcome_pic_index",0);
                    if(index > size){
                        index = 0;
                    }

                    // This first pass scans from the saved index to the end. The second pass wraps
                    // around from 0 up to that index, so every entry is tried once.
                    for(int i = index;i < size; i++){
                        tagWelcomeData.WelcomeConfig item = dataList.get(i);
                        long time = System.currentTimeMillis()/1000;
                        LogUtils.d("tag", "welcome pic time:" + time);
                        // beginTime and endTime are compared in seconds, while stay is in seconds
                        // and converted to milliseconds.
                        if(time>= item.beginTime && time <= item.endTime) {
                            if (showWelcomeItem(item.url, view)) {
                                welcomeDuration = item.stay*1000; //毫秒
                                welcomeStartTime = System.currentTimeMillis();
                                // Storing i + 1 makes the next launch start after this entry.
                                PrefsHelper.getInstance().putInt("welcome_pic_index", i + 1);
                                showed = true;
                                break;
                            }
                        }
                    }

                    if(!showed){
                        for(int i = 0;i < index;i++){
                            tagWelcomeData.WelcomeConfig item = dataList.get(i);
                            long time = System.currentTimeMillis()/1000;
                            LogUtils.d("tag","welcome pic time:"+time);
                            if(time>= item.beginTime && time <= item.endTime) {
                                if (showWelcomeItem(item.url, view)) {
                                    welcomeDuration = item.stay*1000; //毫秒
                                    welcomeStartTime = System.currentTimeMillis();
                                    PrefsHelper.getInstance().putInt("welcome_pic_index",i+1);
                                    showed = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static boolean showWelcomeItem(String url, final LottieAnimationView view){
        LogUtils.d("tag","show welcome url:"+url);

        // A ".json" URL is played as a Lottie animation from the downloaded file. Any other URL is
        // shown as a cached bitmap. An entry without a url shows nothing.
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        if(url.endsWith(".json")) {
            File file = ImageLoader.getFile(url);
            if (file == null || !file.exists()) {
                return false;
            }
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            // True is returned once the stream opens, even though the composition loads
            // asynchronously and may still fail.
            LottieCompositionFactory.fromJsonInputStream(fs, url).addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition composition) {
                    view.setComposition(composition);
                    view.playAnimation();
                }
            });

        }else{
            Bitmap bitmap = ImageLoader.getBitmap(url);
            if(bitmap != null && view != null) {
                view.setImageBitmap(bitmap);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                return false;
            }
        }

        return true;
    }

    public static void saveWelcomeConfig(String cfgStr, List<tagWelcomeData.WelcomeConfig> welcomeCfgList) {
        LogUtils.d("WelcomeUtil","save welcomeConfig:" + cfgStr);
        // An empty or null list clears the stored config so no welcome image is shown. Otherwise
        // each non-empty url is pre-cached, which lets showWelcomeItem find it offline later.
        if(welcomeCfgList != null && welcomeCfgList.size()>0){
            PrefsHelper.getInstance().putString("WelcomeCofig", cfgStr);
            for (tagWelcomeData.WelcomeConfig item : welcomeCfgList) {
                String url = item.url;
                if(!TextUtils.isEmpty(url)){
                    if(url.endsWith(".json")){
                        if(!ImageLoader.isFileCached(url)){
                            LogUtils.d("tag","load welcome pic："+url);
                            ImageLoader.downloadFile(url,"");
                        }else{
                           LogUtils.d("tag","welcome pic exist:"+url);
                        }
                    }else{
                        if(!ImageLoader.isImageCached(url)){
                            LogUtils.d("tag","load welcome pic："+url);
                            ImageLoader.loadImage(url);
                        }else{
                            LogUtils.d("tag","welcome pic exist:"+url);
                        }
                    }
                }
            }
        }else{
            PrefsHelper.getInstance().putString("WelcomeCofig","");
        }

    }
}

package com.syrenex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.xyouxi.cltf.R;

/**
 * 自定义activity过渡动画类
 */

public class ActivityTransitions {

	/**
	 * 关闭Activity
	 */
	public static void closeActivity(Activity activity, int animType) {
		// The exit animation is applied right after finish(); the entering screen gets 0, meaning
		// no animation.
		activity.finish();
		int animResId = getAnimRes(animType, false);
		activity.overridePendingTransition(0, animResId);
	}

	/**
	 * 跳转到对应的Activity
	 *
	 * @param animType 自定义的动画类型
	 */
	public static void startActivityWithAnim(Activity activity, Class<?> clazz,
                                             int animType, Bundle bundle) {
		// The chosen animType is also put into the extras as "animType", so the started screen can
		// call closeActivity with the same type and play the matching exit.
		Intent intent = new Intent();
		intent.setClass(activity, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// 将动画传递给接收的Activity
		intent.putExtra("animType", animType);
		activity.startActivity(intent);
		// 获取指定的Activity动画资源ID
		int animResId = getAnimRes(animType, true);
		// The new screen animates in while the current one holds still with activity_ani_stay.
		activity.overridePendingTransition(animResId,
				R.anim.activity_ani_stay);
	}

	/**
	 * 根据自定义的动画类型获取对应的动画资源ID
	 *
	 * @param animType 自定义的动画类型
	 * @return 动画资源ID
	 */
	public static int getAnimRes(int animType, boolean isOpenAnim) {
		// Type 1 slides from the right, type 2 moves between bottom and top, and any other value
		// falls back to zoom in or out.
		int animResId = R.anim.activity_zoom_in;
		switch (animType) {
			case 1: {
				if (isOpenAnim) {
					animResId = R.anim.activity_ani_right_get_into;
				} else {
					animResId = R.anim.activity_ani_right_get_out;
				}
				break;
			}
			case 2: {
				if (isOpenAnim) {
					animResId = R.anim.aty_bom_to_top;
				} else {
					animResId = R.anim.aty_top_to_bom;
				}
				break;
			}
			default: {
				if (isOpenAnim) {
					animResId = R.anim.activity_zoom_in;
				} else {
					animResId = R.anim.activity_zoom_out;
				}
				break;
			}
		}
		return animResId;
	}
}

/*
 * Shares the app's web page link to WeChat, either to a chat or to the timeline, through a
 * full-screen popup offering both choices. showPopupWindow stores the title and description for
 * the share and then shows the popup. A tap on either option dismisses the popup and calls
 * shareFriend or shareCircle. Each of these builds a page message with a 150x150 logo thumbnail
 * and sends it through the api registered in the constructor.
 */
package com.fenrolin.manyou.utils.dialogutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.utils.ResourceUtil;
import com.fenrolin.manyou.utils.Util;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Registers the app id with the WeChat SDK on construction. The click listener dismisses
 * popupWindow, so showPopupWindow must run before any click arrives.
 */
public class ShareUtils {

	/**
	 * Null until the first showPopupWindow call, and replaced on each later call, so the click
	 * listener always dismisses the most recent popup.
	 */
	PopupWindow popupWindow;
	private IWXAPI api;
	private Activity activity;
	/**
	 * One scene targets the chat session and the other the timeline. They differ only in
	 * req.scene.
	 */
	private int mSessionScene = SendMessageToWX.Req.WXSceneSession;// 分享方式
	private int mTimelineScene = SendMessageToWX.Req.WXSceneTimeline;
	private String titles,contents;

	public ShareUtils(Activity activity) {
		this.activity = activity;
		regToWx();
	}

	private void regToWx() {

		// The app id comes from a string resource and the same value is passed to registerApp, so
		// the two must stay the same resource.
		api = WXAPIFactory.createWXAPI(activity, ResourceUtil.getVal(activity, R.string.wx_id), true);
		// 将该app注册到微信
		api.registerApp(ResourceUtil.getVal(activity, R.string.wx_id));
	}

	// 分享好友
	public void shareFriend() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = ResourceUtil.getVal(activity,R.string.share_url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// An unset or empty title or description falls back to the built-in text. titles and
		// contents are set only by showPopupWindow.
		if (ExampleUtil.isEmpty(titles)){
			msg.title = "漫游3D街景-看看家乡 看看世界";
		}else {
			msg.title = titles;
		}

		if (ExampleUtil.isEmpty(contents)){
			msg.description = "720°全景地图看家乡 看世界";
		}else {
			msg.description = contents;
		}



		Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_logo);
		// The scaled copy is made before the original is recycled; recycling thumb first would
		// leave createScaledBitmap reading a recycled bitmap.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
		thumb.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Produces "webpage" followed by the current millisecond count, so requests sent in
		// different milliseconds get distinct transaction ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = mSessionScene; // 会话
		api.sendReq(req);
	}


	// 分享朋友圈
	public void shareCircle() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = ResourceUtil.getVal(activity,R.string.share_url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (ExampleUtil.isEmpty(titles)){
			msg.title = "漫游3D街景-看看家乡 看看世界";
		}else {
			msg.title = titles;
		}

		if (ExampleUtil.isEmpty(contents)){
			msg.description = "720°全景地图看家乡 看世界";
		}else {
			msg.description = contents;
		}

		Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_logo);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
		thumb.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = mTimelineScene; // 朋友圈
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type yields only the millisecond count, with no prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void showPopupWindow(Activity context, String titles, String contents) {
		this.titles = titles;
		this.contents = contents;
		View rv = View.inflate(context, R.layout.activity_main, null);
		View view = View.inflate(context, R.layout.pop_share_lay, null);
		RelativeLayout dialogLay = view.findViewById(R.id.dialog_lay);
		TextView friendTv = view.findViewById(R.id.share_friend_tv);
		TextView circleTv = view.findViewById(R.id.share_ciycle_tv);

		popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with setOutsideTouchable so that touches outside
		// the content can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = context.getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// The height is overridden with the screen height in pixels from the display metrics,
		// replacing the MATCH_PARENT passed to the constructor.
		popupWindow.setHeight(metrics.heightPixels);
		popupWindow.setAnimationStyle(R.style.pop_shop_anim);

		popupWindow.showAtLocation(rv, Gravity.BOTTOM, 0, 0);

		// The listeners are attached after the popup is shown. A tap on dialogLay, the backdrop,
		// closes the popup without sharing anything.
		friendTv.setOnClickListener(click);
		circleTv.setOnClickListener(click);
		dialogLay.setOnClickListener(click);
	}


	/**
	 * One listener serves all three views and tells them apart by id. For both share options the
	 * popup is dismissed before the request is sent, and any other id is ignored.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.share_friend_tv:
					popupWindow.dismiss();
					shareFriend();
					break;
				case R.id.share_ciycle_tv:
					popupWindow.dismiss();
					shareCircle();
					break;

				case R.id.dialog_lay:
					popupWindow.dismiss();
					break;

				default:
					break;
			}
		}
	};
}

/*
 * Shows a news article in the web view from WebViewActivity and adds a share action built on the
 * Umeng social SDK. The share text, link, image and title come from overridable getters that read
 * the NewsResult passed in EXTRA_NEWS. prepareShareContent loads that item and then sets up the
 * controller for Sina, Tencent Weibo, WeChat and WeChat Moments before the share panel opens.
 * onActivityResult forwards SSO login results to the matching handler.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.util.TaskUtil;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class DetailActivity extends WebViewActivity {

	public static final String EXTRA_NEWS = "News";
	
    public static Intent getJumpIntent(Context context, NewsResult response) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("Link", response.link);
        intent.putExtra(EXTRA_NEWS, response);
        return intent;
    }
	
	/**
	 * Stays null until the share action runs prepareShareContent, so the share getters depend on
	 * that call having happened.
	 */
	private NewsResult mNewsResponse;

	/**
	 * One controller per instance, created from the "com.umeng.share" descriptor; it holds both
	 * the share content and the SSO handlers that onActivityResult looks up.
	 */
	protected UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	protected String getShareTitle() {
		return mNewsResponse.title;
	}

	protected String getShareLink() {
		return mNewsResponse.link;
	}

	protected UMImage getShareThumbnail() {
		return new UMImage(this, mNewsResponse.thumbnail);
	}

	/**
	 * Fills the share_content string with the title and link through the getters, so subclass
	 * overrides apply; in CommentActivity the title can be empty.
	 */
	protected String getShareContent() {
		return getString(R.string.share_content, getShareTitle(),
				getShareLink());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		// CommentActivity overrides this method without calling it, so menu_detail is not inflated
		// there.
		return super.onCreateOptionsMenu(menu);
	}

	private void prepareShareContent() {
		// The item is read here, not in onCreate, and has to be set before the getters below run.
		mNewsResponse = (NewsResult) getIntent().getSerializableExtra(EXTRA_NEWS);
		
		String url = getShareLink();
		String title = getShareTitle();
		UMImage image = getShareThumbnail();
		String content = getShareContent();
		mController.setShareContent(content);
		mController.setShareImage(image);

		SocializeConfig config = mController.getConfig();

		// Registers SSO for Sina and Tencent Weibo, so onActivityResult can route their login
		// results.
		config.setSsoHandler(new SinaSsoHandler());
		config.setSsoHandler(new TencentWBSsoHandler());

		UMWXHandler wxHandler = new UMWXHandler(this,
				"YOUR_WEIXIN_APP_ID");
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTargetUrl(url);
		weixinContent.setTitle(title);
		weixinContent.setShareContent(content);
		weixinContent.setShareImage(image);
		mController.setShareMedia(weixinContent);

		// A second WeChat handler, marked setToCircle, serves Moments with its own share content,
		// separate from the chat handler above.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent wxCircleMedia = new CircleShareContent();
		wxCircleMedia.setTargetUrl(url);
		wxCircleMedia.setShareContent(content);
		wxCircleMedia.setShareImage(image);
		wxCircleMedia.setTitle(title);
		mController.setShareMedia(wxCircleMedia);

		// Hides the unwanted platforms and orders the rest: Sina, Tencent Weibo, WeChat, then
		// Moments.
		config.removePlatform(SHARE_MEDIA.EMAIL, SHARE_MEDIA.QQ,
				SHARE_MEDIA.SMS, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.QZONE);

		config.setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			// The content is rebuilt on every tap, so it reflects the current title, for example
			// after CommentActivity's detail has loaded.
			prepareShareContent();
			mController.openShare(this, false);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); /**
															 * 使用SSO授权必须添加如下代码
															 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Only request codes that match a registered SSO handler are forwarded; other results go
		// no further here.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When this TaskUtil check on the package name returns false, HomeActivity is opened as
		// this screen is destroyed.
		if (!TaskUtil.isTaskRunningExceptCurrentActivity(this,
				getPackageName())) {
			startActivity(HomeActivity.getJumpIntent(this));
		}
	}

}

// Stand-in for the Umeng share SDK: sends nothing. open() shows no board and chooses the first
// platform of the display list; share() reports a successful share of a configured platform.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private ShareBoardlistener mBoardListener;
    private SHARE_MEDIA mPlatform;
    private String mText, mTitle, mTargetUrl;
    private UMImage mImage;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public void open() {
        if (mDisplayList.length == 0) {
            return;
        }
        SHARE_MEDIA chosen = mDisplayList[0];
        if (mBoardListener != null) {
            mBoardListener.onclick(new SnsPlatform(chosen), chosen);
        } else {
            setPlatform(chosen).share();
        }
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        Log.i("ShareAction", mActivity.getClass().getSimpleName() + " shares to " + mPlatform + ": " + mTitle + " / "
                + mText + " / " + mTargetUrl + " / " + mImage);
        if (mListener == null) {
            return;
        }
        if (PlatformConfig.isConfigured(mPlatform)) {
            mListener.onResult(mPlatform);
        } else {
            mListener.onError(mPlatform, new IllegalStateException("no app key for " + mPlatform));
        }
    }
}

/*
 * Handles a tap on a featured article's video icon: it first records a tracking event under the
 * activity's channel name and the article id, when there is a channel name. On Wi-Fi it then
 * starts the video player straight away; otherwise it passes a VideoLoginCallback to
 * AppUtils.ensureMobileDataAllowed, and the player is started from that callback. The URL, title
 * and thumbnail are fixed when the row is bound.
 */
package rthk.news.controller.article;

import android.view.View;

import rthk.news.model.article.ArticlesData;
import rthk.news.util.AppUtils;

class ArticleVideoClickListener implements View.OnClickListener {
    final ArticleListActivity.NormalModeAdapter adapter;
    final ArticlesData item;
    final String androidUrl;
    final String title;
    final String thumbnail;
    final ArticleListActivity activity;

    ArticleVideoClickListener(ArticleListActivity.NormalModeAdapter adapter, ArticlesData item, String androidUrl, String title, String thumbnail, ArticleListActivity activity){
        this.adapter = adapter;
        this.item=item;
        this.androidUrl=androidUrl;
        this.title=title;
        this.thumbnail=thumbnail;
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // tracking event for video news
        if (activity.channelName != null && !activity.channelName.equals("")) {
            // The tracked path uses "cnca" for Chinese and "enca" otherwise, under video_news,
            // followed by the channel name and the article id.
            if (AppUtils.getLanguage(activity).equals("zh"))
                AppUtils.trackUserEvent("Multimedia_videonews", "Multimedia_videonews", "/page/cnca/video_news/" + activity.channelName + "/" + item.getId());
            else
                AppUtils.trackUserEvent("Multimedia_videonews", "Multimedia_videonews", "/page/enca/video_news/" + activity.channelName + "/" + item.getId());
        }

        if (AppUtils.isWifiConnected(activity)) {
            AppUtils.startVideoPlayer(activity, androidUrl, title, false, "", thumbnail);
        } else {
            // not on wifi: the callback starts the player once mobile data use is accepted
            AppUtils.ensureMobileDataAllowed(activity, new VideoLoginCallback(this));
        }
    }
}

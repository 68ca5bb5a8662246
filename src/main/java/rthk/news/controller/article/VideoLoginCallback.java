/*
 * When mobile data use is allowed, starts the video player with the URL, title and thumbnail held
 * by the click listener that created this callback.
 */
package rthk.news.controller.article;

import rthk.news.callback.ActionCallback;
import rthk.news.util.AppUtils;

class VideoLoginCallback implements ActionCallback {
    final ArticleVideoClickListener listener;

    VideoLoginCallback(ArticleVideoClickListener listener){

        this.listener = listener;
    }
    @Override
    public void onAction() {
        AppUtils.startVideoPlayer(listener.activity, listener.androidUrl, listener.title, false, "", listener.thumbnail);
    }
}

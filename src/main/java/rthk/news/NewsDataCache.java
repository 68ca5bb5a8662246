/*
 * Process-wide holder for the most recently loaded articles, weather data, traffic news and
 * episode detail. getInstance lazily creates one shared instance on its first call. Each field is
 * a plain slot that stays null until its setter is called and then keeps the last value set, with
 * no expiry and no copying.
 */
package rthk.news;


import rthk.news.model.article.Articles;
import rthk.news.model.episode.EpisodeDetail;
import rthk.news.model.traffic.TrafficNews;
import rthk.news.model.weather.BasicWeather;
import rthk.news.model.weather.LocalWeatherForecast;
import rthk.news.model.weather.SeveralDaysWeatherForecast;

public class NewsDataCache {
    /**
     * Assigned by the first getInstance call. The public constructor can still create separate
     * instances, and those do not share these slots.
     */
    private static NewsDataCache instance;

    private Articles articles = null;
    private BasicWeather basicWeather = null;
    private LocalWeatherForecast localWeatherForecast = null;
    private SeveralDaysWeatherForecast severalDaysWeatherForecast;
    private TrafficNews trafficNews = null;
    private EpisodeDetail episodeDetail = null;

    public NewsDataCache() {
    }

    public static NewsDataCache getInstance() {
        if (instance == null) {
            instance = new NewsDataCache();
        }

        return instance;
    }

    /**
     * Returns whatever was stored last, or null if nothing has been set yet, so callers must
     * handle null.
     */
    public Articles getArticles() {
        return articles;
    }

    public BasicWeather getBasicWeather() {
        return basicWeather;
    }

    public LocalWeatherForecast getLocalWeatherForecast() {
        return localWeatherForecast;
    }

    public SeveralDaysWeatherForecast getSeveralDaysWeatherForecast() {
        return severalDaysWeatherForecast;
    }

    public TrafficNews getTrafficNews() {
        return trafficNews;
    }

    public EpisodeDetail getEpisodeDetail() {
        return episodeDetail;
    }

    public void setArticles(Articles articles) {
        this.articles = articles;
    }

    public void setBasicWeather(BasicWeather basicWeather) {
        this.basicWeather = basicWeather;
    }

    public void setLocalWeatherForecast(LocalWeatherForecast localWeatherForecast) {
        this.localWeatherForecast = localWeatherForecast;
    }

    public void setSeveralDaysWeatherForecast(SeveralDaysWeatherForecast severalDaysWeatherForecast) {
        this.severalDaysWeatherForecast = severalDaysWeatherForecast;
    }

    public void setTrafficNews(TrafficNews trafficNews) {
        this.trafficNews = trafficNews;
    }

    public void setEpisodeDetail(EpisodeDetail episodeDetail) {
        this.episodeDetail = episodeDetail;
    }
}

/*
 * Declares the Retrofit GET endpoints the app calls for the top list, the stream guide, the
 * current broadcast, the frequency list and the app config. Each method returns nothing and passes
 * the parsed body or the error to its Callback.
 */
package elronex.view.api;

import java.util.List;

import model.AppConfig;
import model.Frequency;
import model.NowPlaying;
import model.StreamGuide;
import model.TopItem;

import retrofit.Callback;
import retrofit.http.GET;

public interface ApiListener
{
    @GET("/mobile.service.example/api/toplist")
    void getTops(Callback <List<TopItem>> callback);

    @GET("/mobile.service.example/api/guide")
    void getStreams(Callback <StreamGuide> callback);

    @GET("/api.service.example/broadcast")
    void getProgramInfo(Callback <NowPlaying> callback);

    @GET("/mobile.service.example/api/frequencies")
    void getFrequencies(Callback <List<Frequency>> frequencies);

    @GET("/api.service.example")
    void getAppConfig(Callback <AppConfig> callback);
}

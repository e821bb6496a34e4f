package app.api;

import retrofit.Endpoint;
import retrofit.RestAdapter;

/**
 * Holds the one RestAdapter shared by every API call; its endpoint reads the "api.url" system
 * property on each request, so the server address can change without rebuilding the adapter.
 */
public class ApiClient {
    private static final RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(new Endpoint() {
                @Override
                public String getUrl() {
                    // Falls back to the local API server when the property is not set.
                    return System.getProperty("api.url", "http://localhost:8080");
                }

                @Override
                public String getName() {
                    return "api";
                }
            })
            .build();

    public static RestAdapter getClient() {
        return restAdapter;
    }
}

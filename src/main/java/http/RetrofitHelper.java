/*
 * Caches one Retrofit with a Gson converter and rebuilds it whenever ApiUrls.baseUrl no longer
 * matches the cached base.
 */
package http;

import api.constants.ApiUrls;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** One Retrofit for the current ApiUrls.baseUrl (built again when the base changes). */
public class RetrofitHelper {
    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        // A runtime change of ApiUrls.baseUrl is picked up on the next call. Being synchronized,
        // two threads cannot build and swap instances at once.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(ApiUrls.baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiUrls.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}

/*
 * Asks a fixed lookup host, separate from RemoteService's configurable base URL, which server
 * location belongs to a login. The asynchronous reply carries op, location and location_name, and
 * the service runs without the database cookie store.
 */
package com.norlanix.wangpu.model;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ServerDetectionService {

    final static String SERVER_LOCATION_URL = "/location_detection";

    @GET(SERVER_LOCATION_URL)
    void getServerLocation(@Query("login") String login,
                           Callback<ServerLocation> callback);

    class ServerLocation {
        public String op;
        public String location;
        public String location_name;
    }


    class Builder {
        private static String BASE_URL = "http://location.example";

        public static ServerDetectionService createService() {
            RestAdapter restAdapter = new RestAdapter.Builder().setServer(BASE_URL).build();
            return restAdapter.create(ServerDetectionService.class);
        }
    }
}

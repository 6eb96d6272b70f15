/*
 * Shows a pull-to-refresh grid of nearby post thumbnails fetched from a JSON web service, and
 * opens a detail fragment for a tapped post. Each request runs in the getNearByPost AsyncTask: its
 * background step calls PostToGetNearbyPost to POST user, location and paging fields, and its
 * onPostExecute parses the returned array into parallel image-URL and post-id lists. The static
 * flags isGetNewPost and nrow_older, and the static array_post_id, are shared between the UI
 * callbacks and the static request builder, so a flag must be set before the task executes.
 * Pulling down prepends newer posts, and scrolling near the end appends older ones. A failed parse
 * with nothing shown yet reveals a tappable retry image.
 */
package com.sylavio.tick;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sylavio.adapter.GridViewAdapter;
import com.sylavio.adapter.MatchListAdapter;
import com.sylavio.classes.TickUserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import brilador.MainClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchPhotoFragment extends Fragment{

    TickUserSessionManager tickSession;
    MainClass mainObj;
    static final String TAG = "MatchPhotoFragment";
    ListView listView;
    MatchListAdapter adapter;
    GridViewAdapter gridAdapter;
    RelativeLayout match_top_layout;

    /**
     * Request fields read by the static PostToGetNearbyPost; user_id and user_guid are overwritten
     * from the session in onCreateView when its JSON parses.
     */
    static String app_id = "123";
    static String app_key = "123";
    static String user_id = "sample_user";
    static String post_id = "sample_user";
    static String longitude = "0";
    static String latitude = "0";
    static String user_guid = "";
    /**
     * Parallel lists: index i of grid_image is the thumbnail URL for the post whose id is at index
     * i of list_post_id.
     */
    List grid_image = new ArrayList();
    List list_post_id = new ArrayList();
    /**
     * Static, so these counters and the refresh flag are shared by every instance and survive view
     * recreation.
     */
    static int nrow_new = 0;
    static int nrow_older = 0;
    static boolean isGetNewPost = false;
    //GridView Declare
    private PullToRefreshGridView gridView;
    String thumbnail[];
    /**
     * Rebuilt from list_post_id after each response; item clicks and refresh requests index into
     * it.
     */
    static String[] array_post_id;

    FragmentTransaction trans;

    int myLastVisiblePos;
    Fragment fragobj;

    /**
     * Guards the first load so a later onCreateView on the same instance does not fetch or reset
     * paging again.
     */
    boolean fragmentAlreadyLoaded = false;

    ProgressBar pb_loading;
    ImageView img_no_connection;

    /**
     * scrollMore lets only one older-posts request run at a time; it is cleared when a request
     * starts and set again when the response arrives.
     */
    boolean isInMatchFragment = true;
    boolean scrollMore = true;
    int get_nearby_counter = 0;
    int backCounter = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState){
        View rootView = inflater.inflate(R.layout.tick_fragment_match_photo, container, false);

        Log.i("MatchFragment is onStart", "Start MatchFragment");

        // Locks this activity to portrait while the fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        tickSession = new TickUserSessionManager(getActivity());
        mainObj = new MainClass();

        HashMap<String, String> user = tickSession.getUserDetails();

        // Start parse user information
        try {
            // The session's "name" entry holds a JSON string; if it is missing or malformed, the
            // catch leaves the previous static values, such as "sample_user" and "".
            JSONObject objUser  = new JSONObject(user.get("name"));
            user_guid           = objUser.getString("user_guid");
            user_id             = objUser.getString("email");

            Log.d("user guild in MatchPhotoFragment", user_guid + "");
            Log.d("user emial in MatchPhotoFragment", user_id + "");

        } catch (Exception e){
            // Nothing has to be done here in this case
        }
        // End parse user information

        pb_loading = (ProgressBar)rootView.findViewById(R.id.pb_no_connection);
        img_no_connection = (ImageView)rootView.findViewById(R.id.img_no_connection);
        // Tapping the retry image starts a fresh fetch, swapping the image for the spinner until
        // onPostExecute hides it.
        img_no_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNearByPost GetNearByPost = new getNearByPost();
                GetNearByPost.execute("http://service.example" + "/tick-get-nearby-post");
                img_no_connection.setVisibility(View.INVISIBLE);
                pb_loading.setVisibility(View.VISIBLE);
            }
        });

        // Fetches and resets paging only on a fresh creation, not when restoring saved state.
        if (saveInstanceState == null) {
            if (fragmentAlreadyLoaded == false){
                fragmentAlreadyLoaded = true;
                nrow_older = 0;
                nrow_new = 0;
                // Without a connection, no request is made and the retry image is offered instead.
                if (mainObj.checkNetworkConnection(getActivity(), false) == true){
                    getNearByPost GetNearByPost = new getNearByPost();
                    GetNearByPost.execute("http://service.example" + "/tick-get-nearby-post");
                    pb_loading.setVisibility(View.VISIBLE);
                } else {
                    img_no_connection.setVisibility(View.VISIBLE);
                }
            }
        }

        match_top_layout = (RelativeLayout)rootView.findViewById(R.id.match_toplayout);

        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.grid_view);
        // Reattaching the existing adapter keeps earlier results when the view is rebuilt.
        if (gridAdapter != null) // a new view of this fragment shows the posts already loaded
            gridView.setAdapter(gridAdapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Must be set before execute, because PostToGetNearbyPost reads it on the
                // background thread to choose the refresh request form.
                isGetNewPost = true;
                new getNearByPost().execute("http://service.example" + "/tick-get-nearby-post");
            }
        });

        myLastVisiblePos = 0;

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View v, int position, long id){
                fragobj = new MatchPhotoDetailFragment();
                Bundle bundle = new Bundle();
                // Position matches the thumbnail index because thumbnail and array_post_id are
                // built from the parallel lists in the same order.
                bundle.putString("post_id", array_post_id[position]);
                fragobj.setArguments(bundle);
                trans = getActivity().getSupportFragmentManager().beginTransaction();
                // Uses add rather than replace, so the detail fragment is layered over this one in
                // root_frame_match.
                trans.add(R.id.root_frame_match, fragobj);
                trans.commit();
            }
        });
        get_nearby_counter = 0;
        return rootView;
    }

    /**
     * Only logs visibility changes, and only while the fragment's view is currently visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible()){
            if(!isVisibleToUser) {
                Log.i("Fragment is invisible", "INVISIBLE");
            } else {
                Log.i("Fragment is visible", "VISIBLE");
            }
        }
    }

    // To get nearby post via http post
    private class getNearByPost extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... urls) {
            Log.d("Url ",urls[0] + "");
            return PostToGetNearbyPost(urls[0]);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            // result is never null here; on any request failure it is an empty string, which fails
            // to parse and lands in the catch.
            Log.i("Return NearByPost result :", result);
            // Reset before parsing so a refresh response does not leave older-post loading
            // blocked.
            scrollMore = true;
            pb_loading.setVisibility(View.INVISIBLE);
            try {
                JSONArray json_array = new JSONArray(result);
                // Refresh branch: each post is inserted at index 0, so the response order is
                // reversed; for [A, B, status] the list begins B, A, then the earlier posts.
                if (isGetNewPost == true){

                    gridView.onRefreshComplete();

                    isGetNewPost = false;

                    // Stops one short of the end so the final array entry is not treated as a
                    // post.
                    for (int x = 0; x < json_array.length()-1; x++){
                        grid_image.add(0, "http://service.example" + "/uploads/tick/" + json_array.getJSONObject(x).getString("image_url"));
                        list_post_id.add(0, json_array.getJSONObject(x).getString("post_id"));

                    }
                }
                else {
                    // Advances the paging counter that the next request sends as nrow.
                    nrow_older = nrow_older + 1;
                    scrollMore = json_array.length() > 1; // only the status: no older posts, so scrolling asks no more
                    for (int x = 0; x < json_array.length()-1; x++){
                        grid_image.add("http://service.example" + "/uploads/tick/" + json_array.getJSONObject(x).getString("image_url"));
                        list_post_id.add(json_array.getJSONObject(x).getString("post_id"));
                    }

                }

                // Both arrays are recreated in full from the lists on every response, not just the
                // new entries.
                thumbnail = new String[grid_image.size()];
                thumbnail = (String[])grid_image.toArray(thumbnail);

                array_post_id = new String[list_post_id.size()];
                array_post_id = (String[])list_post_id.toArray(array_post_id);

                if (gridAdapter == null){
                    // The task can finish after the fragment is detached, when getActivity() is
                    // null; then no adapter is created.
                    if(getActivity() != null){
                        gridAdapter = new GridViewAdapter(getActivity(), thumbnail);
                        gridView.setAdapter(gridAdapter);
                    }
                }
                else{
                    gridAdapter.updateGridData(getActivity(), thumbnail);
                }

                // Installed again after every successful response, replacing the previous
                // listener.
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Fires once fewer than about nine items remain below the view: with 30
                        // items, 18 first and 3 visible, 21 >= 21 triggers a load.
                        if(firstVisibleItem + visibleItemCount >= totalItemCount - 9){
                            // Clearing the flag before execute stops repeated scroll events from
                            // starting parallel requests.
                            if (scrollMore == true){
                                scrollMore = false;
                                getNearByPost GetNearByPost = new getNearByPost();
                                GetNearByPost.execute("http://service.example" + "/tick-get-nearby-post");
                            }

                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                // the request failed: end a pull, and offer the retry image while nothing is shown
                gridView.onRefreshComplete();
                // Clears the refresh flag so the next request is built as an older-posts page
                // again.
                isGetNewPost = false;
                if (gridAdapter == null)
                    img_no_connection.setVisibility(View.VISIBLE);
            }
        }
    }

    // To get nearby post via http post
    public static String PostToGetNearbyPost(String url){
        // Runs on the AsyncTask background thread; any exception is logged and leaves result as
        // the empty string.
        InputStream inputStream = null;
        String result = "";
        try{
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            //make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            String json = "";

            //build jsonObject
            JSONObject jsonObject = new JSONObject();
            // accumulate on a new key behaves like put, so each field appears once.
            jsonObject.accumulate("app_id", app_id);
            jsonObject.accumulate("app_key", app_key);
            jsonObject.accumulate("user_id", user_id);
            jsonObject.accumulate("post_id", post_id);
            jsonObject.accumulate("longitude", longitude);
            jsonObject.accumulate("latitude", latitude);
            jsonObject.accumulate("user_guid", user_guid);
            // A refresh sends the first post id, which is the newest after the prepends in
            // onPostExecute; otherwise "0" with the page counter requests older posts.
            if (isGetNewPost == true){
                jsonObject.accumulate("nrow", nrow_older + "");
                jsonObject.accumulate("last_post_id",array_post_id[0]);
                Log.d("Last Post id is ", array_post_id[0]);
                Log.d("Last nrow ", nrow_older+"");
            } else {
                // nrow is sent as a string built from the counter, for example "2" after two
                // older-post pages.
                jsonObject.accumulate("nrow", nrow_older + "");
                jsonObject.accumulate("last_post_id","0");
                Log.d("Last Post id is ", "0");
                Log.d("Last nrow ", nrow_older+"");
            }

            Log.v("user id from MatchFragment is : ",user_id);
            Log.v("nrow from MatchFragment is : ", nrow_older+"");
            //convert JSONObject to JSON to String
            json = jsonObject.toString();
            //set json to StringEntity
            StringEntity se = new StringEntity(json);
            //set httpPost Entity
            httpPost.setEntity(se);
            //set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            //execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);
            //receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            //convert inputStream to string
            if (inputStream != null){
                // Only when the entity yields a stream is the body read; otherwise a non-JSON
                // message is returned and rejected by the caller's parse.
                result = convertInputStreamToString(inputStream);
                Log.d("create url with json data :", "success");
            } else{
                result = "Did not work!";
            }
            return result;
        }catch (Exception e){
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Reads the whole body line by line into one string and closes the stream.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine strips line terminators, so lines are joined with nothing between them, which
        // keeps JSON valid but merges any multi-line text.
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }
}

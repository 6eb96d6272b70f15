/*
 * Shows the signed-in user's matches in a pull-to-refresh list and loads them page by page from a
 * JSON POST endpoint. onCreateView reads the user's guid and email from the stored session, then
 * starts a getMatches task with mat_id "0" for the first page. A pull asks for rows newer than the
 * first held id (opt ">"), and scrolling to the end asks for rows older than the last one (opt
 * "<"). Each finished task inserts the rows into the parallel list_* lists at the top or the
 * bottom, copies them into the arrays that LikeAdapter reads, and clears isRequesting so that
 * another request can start. Tapping a row's picture opens a detail fragment, and tapping its
 * other icon opens a chat.
 */
package com.sylavio.tick;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylavio.classes.NoneProgressBarImageLoader;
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
import org.json.JSONObject;

public class LikeFragment extends Fragment {

    ImageView img_no_connection;
    MainClass mainObj;

    NoneProgressBarImageLoader noneProgressImageLoader;

    TickUserSessionManager tickSession;

    static final String TAG = "Like Fragment";

    /**
     * Sent in every request body by getMatchesFromSever, together with the user fields below.
     */
    static String app_id = "123";
    static String app_key = "123";

    /**
     * Static and filled from the session in onCreateView; if the stored JSON can't be read they
     * keep what they held before, which starts as empty strings.
     */
    static String user_id = "";
    static String user_guid = "";

    /**
     * Direction sent with any non-zero mat_id: ">" for newer rows on a pull and "<" for older rows
     * on a scroll. It is read on the background thread when the request is built and again in
     * onPostExecute to choose where rows go, so it is set before each task is executed.
     */
    static String opt = ">";

    /**
     * Id the retry button requests from; set to "0" in onCreateView and on a failed first load,
     * otherwise to the mat_id of the last row of the latest successful response.
     */
    static String mat_id = "0";

    static String post_id ="";

    /**
     * Snapshots of the list_* lists, rebuilt after each successful response; LikeAdapter reads all
     * of them at the same position, so they stay the same length, and they are null until the
     * first successful response.
     */
    String[] return_mat_id;
    String[] mat_date;
    String[] mat_user_name;
    String[] mat_user_guid;
    String[] mat_fdate;
    String[] pro_img_url;
    String[] fbk_id;
    String[] mat_post_count;

    TextView tvNoMatch;
    ProgressBar pb_loading;

    PullToRefreshListView listView;

    String[] liker_name = {"Mr. ABCDEFGHIJKLMNOPQ"};
    /**
     * A single count whose value getView applies to every row's badge.
     */
    int[] sms_number = new int[1];
    int[] img_liker = {R.drawable.icon_default_match_2};

    /**
     * Parallel lists where index i in each belongs to the same match; rows from pulls are inserted
     * at the front and rows from scrolling at the back, so get(0) feeds a pull and the last
     * element feeds a scroll load.
     */
    List<String> list_mat_id = new ArrayList<String>();
    List<String> list_mat_date = new ArrayList<String>();
    List<String> list_mat_user_name = new ArrayList<String>();
    List<String> list_mat_user_guid = new ArrayList<String>();
    List<String> list_mat_fdate = new ArrayList<String>();
    List<String> list_pro_img_url = new ArrayList<String>();
    List<String> list_fbk_id = new ArrayList<String>();
    List<String> list_mat_post_count = new ArrayList<String>();


    LikeAdapter adapter;

    DisplayImageOptions option;

    boolean fragmentAlreadyLoaded = false;

    boolean goToMatch = false;

    /**
     * True from the moment a getMatches is constructed until its onPostExecute ends; pull and
     * scroll don't start another request while it is set.
     */
    boolean isRequesting = false;

    boolean loadingMore = false;

    /**
     * Gates scroll loading: set true after a 200, false after any failure, and false after a 412
     * or 408 that answered a scroll, while those statuses after a pull leave it unchanged.
     */
    boolean isListHasMoreItem = true;

    /**
     * Cleared when a scroll load starts and set again when any response arrives, so the repeated
     * onScroll calls at the end of the list start only one request.
     */
    boolean scrollMore = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tick_fragment_like, container, false);

        tickSession = new TickUserSessionManager(getActivity());

        mainObj = new MainClass();

        noneProgressImageLoader = new NoneProgressBarImageLoader(getActivity());

        // The blank drawable is shown while loading, for an empty URI and on failure; images are
        // cached in memory and on disk.
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.blank_img)
                .showImageForEmptyUri(R.drawable.blank_img)
                .showImageOnFail(R.drawable.blank_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);


        // The session's "name" entry holds a JSON string; its email is sent as user_id.
        HashMap<String, String> user = tickSession.getUserDetails();

        try {
            Log.i("Home Fragment",""+user.get("name"));
            JSONObject json = new JSONObject(user.get("name"));

            user_guid = json.getString("user_guid");
            user_id = json.getString("email");
            Log.d("user guild in Like Fragment",""+user_guid);
            Log.d("user emial in Like Fragment",""+user_id);

        } catch (Exception e) {
            // no valid stored user: the request fields keep their previous values
        }


        // Each new view starts from the first page: "0" makes getMatchesFromSever leave out opt.
        mat_id = "0";

        img_no_connection = (ImageView) rootView.findViewById(R.id.img_no_connection);
        // Retry after a failed first load: shows the spinner and requests again from mat_id, which
        // the failure path set to "0" when it showed this image.
        img_no_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_loading.setVisibility(View.VISIBLE);
                img_no_connection.setVisibility(View.INVISIBLE);

                new getMatches(mat_id).execute("http://api.example" + "/tick-get-matches");
            }
        });
        pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_no_connection);

        Log.w("Like Fragmentfirst time running", "fffffffff");
        Log.w("Like Fragmentfirst time running", "fffffffff " + mat_id);


        // The task's onPostExecute runs on the UI thread after onCreateView returns, so listView
        // and tvNoMatch, assigned further down, are set by the time it uses them.
        if(mainObj.checkNetworkConnection(getActivity(),false)){
            new getMatches(mat_id).execute("http://api.example" + "/tick-get-matches");
            pb_loading.setVisibility(View.VISIBLE);
        }else{
            img_no_connection.setVisibility(View.VISIBLE);
        }

        if (savedInstanceState == null) {
            if (!fragmentAlreadyLoaded) {
                fragmentAlreadyLoaded = true;
                Log.w("Like Fragmentfirst time running", "load only one time");
            }
        }

        // Find the ListView resource.
        listView = (PullToRefreshListView) rootView.findViewById(R.id.like_listview);

        // A pull asks for rows newer than the first held id, or for the first page when nothing is
        // held; while another request runs nothing starts, and the indicator is cleared by that
        // request's onRefreshComplete.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                tvNoMatch.setVisibility(View.INVISIBLE);

                if(!isRequesting){
                    opt = ">";
                    if(!list_mat_id.isEmpty())
                        new getMatches(list_mat_id.get(0)).execute("http://api.example" + "/tick-get-matches");
                    else
                        new getMatches("0").execute("http://api.example" + "/tick-get-matches");
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Equal counts mean the last row is at least partly on screen, e.g. rows 5 to 9
                // visible out of 10 gives 5 + 5 = 10.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {

                    // The adapter only exists after a successful response, so older pages are
                    // asked for only once a first page has loaded, no request is running and the
                    // end hasn't been reached.
                    if(!loadingMore && !isRequesting && adapter != null && isListHasMoreItem && scrollMore) {
                        scrollMore = false;
                        opt = "<";
                        new getMatches(list_mat_id.get(list_mat_id.size() - 1)).execute("http://api.example" + "/tick-get-matches");

                    }

                }
            }
        });

        registerForContextMenu(listView);

        tvNoMatch = (TextView)rootView.findViewById(R.id.tv_no_match);
        return rootView;
    }

    /**
     * Reads the fragment's arrays directly, so the row count follows return_mat_id, which
     * onPostExecute replaces before notifyDataSetChanged.
     */
    class LikeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return return_mat_id.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the layout and attach a holder through setTag; recycled rows take
            // the holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.tick_like_list_item, null);
                holder = new ViewHolder(convertView);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A stored URL equal to this bare profile folder counts as no uploaded picture; the
            // row then uses a picture URL built from fbk_id when it is longer than three
            // characters, else a default drawable.
            if(!pro_img_url[position].equals("http://api.example" + "/uploads/tick/profile/")){
                ImageLoader.getInstance().displayImage(pro_img_url[position], holder.img_liker, option);

            }else {

                if(fbk_id[position].length() > 3) {
                    String profile_picture_url = "https://graph.facebook.com/" + fbk_id[position] + "/picture?type=large";
                    Log.i("facebook profile pic url is : ", profile_picture_url);
                    noneProgressImageLoader.DisplayImage(profile_picture_url, holder.img_liker);
                    ImageLoader.getInstance().displayImage(profile_picture_url, holder.img_liker, option);
                }else {
                    holder.img_liker.setImageResource(R.drawable.icon_default_match_1);
                }
            }

            holder.tv_name.setText(mat_user_name[position]);
            // One badge rule for every row: 0 hides it, 150 shows "99" on the icon_pus background
            // and 5 shows "5" on icon_sms_num.
            if(sms_number[0] == 0){
                holder.tv_sms_num.setVisibility(View.INVISIBLE);
            }else if(sms_number[0] > 99){
                holder.tv_sms_num.setBackgroundResource(R.drawable.icon_pus);
                holder.tv_sms_num.setText("99");
            }else{
                holder.tv_sms_num.setText(""+sms_number[0]);
                holder.tv_sms_num.setBackgroundResource(R.drawable.icon_sms_num);
            }

            // Listeners are set on each bind, replacing those of a recycled row, so a click uses
            // the row's current position; the detail fragment is added into root_frame_like on top
            // of the list.
            holder.img_liker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMatch = true;
                    ((Tick)getActivity()).setUserDetai(true);
                    
                    Fragment fragobj = new MatchActivityDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mat_user_guid", mat_user_guid[position]);
                    bundle.putString("mat_user_pro", pro_img_url[position]);
                    bundle.putString("mat_user_name", mat_user_name[position]);
                    bundle.putString("mat_post_count", mat_post_count[position]);
                    bundle.putString("fragment", "Like");
                    fragobj.setArguments(bundle);

                    FragmentTransaction trans =  getActivity().getSupportFragmentManager().beginTransaction();
                    trans.hide(new MatchPhotoFragment());
                    trans.add(R.id.root_frame_like, fragobj, "LikeUserDetailFragment");
                    trans.commit();
                }
            });

            holder.img_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the chat with this match's guid, picture URL and name as extras.
                    Intent intent = new Intent(getActivity(),ChatActivity.class);
                    intent.putExtra("sender_guid",mat_user_guid[position]);
                    intent.putExtra("mat_user_pro",pro_img_url[position]);
                    intent.putExtra("mat_user_name",mat_user_name[position]);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView img_liker,img_user;
            TextView tv_name,tv_sms_num;

            public ViewHolder(View view) {
                img_liker = (ImageView) view.findViewById(R.id.like_user);
                img_user = (ImageView) view.findViewById(R.id.like_add);
                tv_name = (TextView) view.findViewById(R.id.like_follower);
                tv_sms_num = (TextView) view.findViewById(R.id.tv_like_sms_num);

                view.setTag(this);
            }
        }
    }

    /**
     * Runs one request: the response is a JSON array whose element 0 carries the status and whose
     * later elements are rows. A 200 adds the rows, 412 shows the no-match text when nothing is
     * listed yet, and any other status leaves the lists as they are.
     */
    private class getMatches extends AsyncTask<String, Void, String> {

        String mat_id;
        public getMatches(String mat_id) {
            this.mat_id = mat_id;
            // Set here rather than in doInBackground so that the flag is already up when the next
            // scroll or pull event checks it.
            isRequesting = true; // on the UI thread, before another request can start
        }

        @Override
        protected String doInBackground(String... urls) {

            Log.d("Url ",""+ urls[0]);
            return getMatchesFromSever(urls[0],mat_id);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("Like Fragment get matches return result : ", result);
            // Spinner, refresh indicator and scrollMore are reset before parsing so that they are
            // cleared even when parsing throws.
            pb_loading.setVisibility(View.INVISIBLE);
            listView.onRefreshComplete();
            scrollMore = true;
            try {
                tvNoMatch.setVisibility(View.INVISIBLE);
                JSONArray jArray = new JSONArray(result);

                String status = jArray.getJSONObject(0).getString("status");
                Log.d("Like Fragment status","status is "+ status);
                if(status.equals("200")) {

                    isListHasMoreItem = true;
                    // Example: a pull returning rows A and B puts A at index 0 and B at 1, above
                    // the old rows and in response order; a scroll appends A and then B at the
                    // end.
                    for (int i = 1; i < jArray.length(); i++) {
                        // newer matches of a pull go to the top, older ones at the end
                        int at = opt.equals(">") ? i - 1 : list_mat_id.size();
                        list_mat_id.add(at, jArray.getJSONObject(i).getString("mat_id"));
                        list_mat_date.add(at, jArray.getJSONObject(i).getString("mat_date"));
                        list_mat_user_name.add(at, jArray.getJSONObject(i).getString("mat_user_name"));
                        list_mat_user_guid.add(at, jArray.getJSONObject(i).getString("mat_user_guid"));
                        list_mat_fdate.add(at, jArray.getJSONObject(i).getString("fdate"));

                        list_pro_img_url.add(at, "http://api.example" + "/uploads/tick/" + jArray.getJSONObject(i).getString("pro_image_url"));

                        list_fbk_id.add(at, jArray.getJSONObject(i).getString("fbk_id"));
                        list_mat_post_count.add(at, jArray.getJSONObject(i).getString("mat_post_count"));
                    }
                    // Array snapshots are rebuilt from the lists after every insert so the adapter
                    // sees all rows at once.
                    return_mat_id = list_mat_id.toArray(new String[list_mat_id.size()]);
                    mat_date = list_mat_date.toArray(new String[list_mat_date.size()]);
                    mat_user_name = list_mat_user_name.toArray(new String[list_mat_user_name.size()]);
                    mat_user_guid = list_mat_user_guid.toArray(new String[list_mat_user_guid.size()]);
                    mat_fdate = list_mat_fdate.toArray(new String[list_mat_fdate.size()]);
                    pro_img_url = list_pro_img_url.toArray(new String[list_pro_img_url.size()]);
                    fbk_id = list_fbk_id.toArray(new String[list_fbk_id.size()]);
                    mat_post_count = list_mat_post_count.toArray(new String[list_mat_post_count.size()]);

                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }else if(getActivity() != null) {
                        adapter = new LikeAdapter();
                        listView.setAdapter(adapter);
                    }

                    mat_id = jArray.getJSONObject(jArray.length() - 1).getString("mat_id");
                    Log.w("Like Fragment", " mat id is : " + mat_id);
                }else if(status.equals("412")){
                    if(adapter == null)
                        tvNoMatch.setVisibility(View.VISIBLE);
                    isListHasMoreItem = opt.equals(">") && isListHasMoreItem;
                }else if(status.equals("408")){
                    // nothing newer on a pull leaves the older pages to load
                    isListHasMoreItem = opt.equals(">") && isListHasMoreItem;
                }


                isRequesting = false;

            }catch (Exception e) {
                // exception when return null.
                Log.v("Exception ",""+e);
                // An empty result from a failed request makes the JSONArray constructor throw;
                // with nothing listed yet the next retry starts from the first page, and scroll
                // loading stops in every case.
                if(adapter == null){
                    mat_id = "0";
                    img_no_connection.setVisibility(View.VISIBLE);
                }
                isRequesting = false;
                isListHasMoreItem = false;
            }

        }
    }


    //get Match series
    public static String getMatchesFromSever(String urls, String match_id) {
        // Builds the JSON body from the static fields, posts it and returns the body text; it
        // returns "" if anything throws and "Did not work!" if the entity has no content. It runs
        // on the task's background thread.
        InputStream inputStream = null;
        String result = "";
        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(urls); // create http post to url using urls

            String json = "";

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("app_id", app_id);
            jsonObject.accumulate("app_key", app_key);
            jsonObject.accumulate("user_id", user_id);
            jsonObject.accumulate("user_guid", user_guid);
            jsonObject.accumulate("post_id", post_id);
            jsonObject.accumulate("mat_id", match_id);
            //When mat id =0, there is no opt.
            if(!match_id.equals("0")){
                jsonObject.accumulate("opt", opt);
                Log.i("Like Fragment opt ", opt);
            }

            Log.i("Like Fragment user id is ", user_id);
            Log.i("Like Fragment user guid is ", user_guid);
            Log.i("Like Fragment post_id ", post_id);
            Log.i("Like Fragment mat_id ", match_id);

            /**** Convert jsonObject into String ****/
            json = jsonObject.toString();

            // 4. convert JSON to String
            StringEntity se = new StringEntity(json);

            // 5. set json to StringEntity
            httpPost.setEntity(se);

            // 6. set httpPost Header
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputStream to string
            if(inputStream != null){
                result = convertInputStreamToString(inputStream);
                Log.d("create url with json data :", "success");
            }else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }

        // 11. return result
        return result;
    }

    /**
     * Joins the lines without their separators and decodes with the platform default charset, e.g.
     * "[{" and "}]" on two lines become "[{}]".
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }
}

/*
 * Shows one post in detail and lets the signed-in user like it. onCreateView reads the user from
 * the session, takes post_id from the fragment arguments and starts getSelectedPost. That task
 * sends a JSON POST on a background thread and, back on the UI thread, copies the reply into
 * fields and views. A like tap flips the liked flag and count locally at once, then likePost sends
 * the request; a reply whose match is "1" opens matchDialog, which leads into chat. The comment
 * and chat intents read fields filled by the first reply, so they carry empty strings until it
 * arrives.
 */
package com.sylavio.tick;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylavio.classes.ImageLoader;
import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.classes.TickUserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import brilador.MainClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post data lives in instance fields, while user_id and user_guid are static, so every instance
 * sends the identity read by whichever instance last ran onCreateView.
 */
public class MatchPhotoDetailFragment extends Fragment {

    MainClass mainObj;
    TickUserSessionManager tickSession;
    NoneProgressBarImageLoader noneProgressBarImageLoader;
    ImageLoader imageLoader;
    View rootView;
    static final String TAG = "MatchPhotoDetailFragment";
    String img_profile="";
    Fragment fragobj;
    ImageView img_selected,img_like,img_commend,img_user,img_back,img_report;
    TextView tv_username,tv_hour,tv_des,tv_likes;
    ProgressBar progess_bar;
    Runnable updater;
    String sender_guid="";

    public MatchPhotoDetailFragment() {
    }

    private Handler myHandler = new Handler();


    /**
     * Sent unchanged as app_id and app_key in both request bodies.
     */
    static String app_id="123";
    static String app_key="123";
    static String user_id="";
    static String password="123456";
    // this post's own, so each open detail likes and shows its own post
    String like_post_id="";
    String longitude="";
    String latitude="";
    /**
     * Used when the fragment has no arguments; with a bundle it becomes the bundle's value, which
     * Bundle.getString returns as null when the key is absent.
     */
    String post_id="2";
    String user_name="";
    String post_date="";
    String description="";
    String liked="";
    static String user_guid="";
    String fdate="";
    String fbk_id="";
    /**
     * Starts from the reply's count and then moves by one per like tap.
     */
    int likes=0;
    static boolean fragmentAlreadyLoaded=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.tick_fragment_match_photo_detail, container, false);
        fragobj = new MatchPhotoDetailFragment();
        imageLoader = new ImageLoader(getActivity());
        noneProgressBarImageLoader=new NoneProgressBarImageLoader(getActivity());
        mainObj= new MainClass();

        /** get user info from session */
        tickSession= new TickUserSessionManager(getActivity());
        // The session keeps the user as a JSON string under "name"; if it is missing or unparsable
        // the empty catch keeps the static values, which may still come from an earlier instance.
        HashMap<String, String> user= tickSession.getUserDetails();
        try {
            JSONObject objUser = new JSONObject(user.get("name"));
            user_guid=objUser.getString("user_guid");
            user_id=objUser.getString("email");
            Log.d("user guild in MatchPhotoDetailFragment",""+ user_guid);
            Log.d("user emial in MatchPhotoDetailFragment",""+ user_id);
        }catch(Exception e){
        }



        // getArguments is null when the fragment was created without setArguments.
        Bundle bundle = this.getArguments();
        if(bundle!=null){
            post_id=bundle.getString("post_id");
        }
        // Starting the task before the views are found still works: onPostExecute is queued on the
        // UI thread, which is busy running this method, so the view fields are set before it runs.
        getSelectedPost getPost = new getSelectedPost();
        getPost.execute(new String[]{"http://server.example" + "/tick-get-post"});
        Log.i("sssss", "zzzzz");

        /** assign img view */
        img_selected=(ImageView)rootView.findViewById(R.id.img_post);
        img_like=(ImageView)rootView.findViewById(R.id.img_like);
        img_commend=(ImageView)rootView.findViewById(R.id.img_comment);
        img_user=(ImageView)rootView.findViewById(R.id.img_user);

        /** assign user info view **/
        tv_username=(TextView)rootView.findViewById(R.id.tv_user_name);
        tv_hour=(TextView)rootView.findViewById(R.id.tv_hour);
        tv_des=(TextView)rootView.findViewById(R.id.tv_status);
        tv_likes=(TextView)rootView.findViewById(R.id.tv_likecount);
        /** assign bar **/
        progess_bar=(ProgressBar)rootView.findViewById(R.id.progress_bar);

        /** button **/
        img_back=(ImageView)rootView.findViewById(R.id.img_back_matchdetail);


        // Only hides the view; the fragment stays added, so a task that finishes later still
        // passes the isAdded checks and updates it.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().setVisibility(View.GONE);
            }});

        /** Comment btn listening **/
        img_commend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // description and fdate are empty strings if the post reply has not arrived or
                // failed.
                Intent i=new Intent(getActivity(),CommentActivity.class);
                i.putExtra("post_id",post_id);
                i.putExtra("comment_status", description);
                i.putExtra("post_duration", fdate);
                getActivity().startActivity(i);

            }
        });


        /** like btn listener **/
        img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles on the string flag, e.g. liked "0" with likes 4 turns the icon active,
                // sets liked "1" and shows "5 likes"; tapping again returns to "4 likes".
                if (liked.equals("1")) {
                    img_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
                    liked = "0";
                    likes--;
                    tv_likes.setText(likes + " likes");
                }
                else {
                    img_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_act));
                    liked = "1";
                    likes++;
                    tv_likes.setText(likes + " likes");
                }
                // Sent after every tap, whichever way it toggled; the reply never resets the flag,
                // icon or count, it only decides whether to show the match dialog.
                likePost likepost = new likePost();
                likepost.execute(new String[]{"http://server.example" +"/tick-like-post"});

            }
        });

        return rootView;
    }
    /**
     * Same effect as the back button: the view is hidden, not removed.
     */
    public void Exit(){
        getView().setVisibility(View.GONE);
    }


    /**
     * Runs on the background thread. It returns the whole reply body as one string, "Did not
     * work!" when the entity has no stream, and "" when anything throws, since result is only set
     * after a successful read.
     */
    public String PostToGetSelectedPostFromGrid(String url) {
        String result = "";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObj = new JSONObject();
            // On a fresh object each key is added once, so accumulate stores a plain value just as
            // put would.
            jsonObj.accumulate("app_id", app_id);
            jsonObj.accumulate("app_key", app_key);
            jsonObj.accumulate("user_id", user_id);
            jsonObj.accumulate("post_id",post_id);
            jsonObj.accumulate("user_guid",user_guid);
            Log.d("MatchPhotoDetailFragment user id is : ",user_id);
            Log.d("MatchPhotoDetailFragment post id is : ",post_id);
            // 4. convert JSONObject to JSON to String
            String json = jsonObj.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            // 6. set httpPost Header
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // 7. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("create url with json data :", "success");
            }

            else {
                result = "Did not work!";
            }


        } catch (Exception e) {
            // The error is only logged; the caller then gets "" and its JSON parse fails.
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }



        return result;
    }


    /** dialog **/
    public void matchDialog() {
        // requestWindowFeature must come before setContentView, otherwise Android throws when the
        // feature is requested after content is set.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tick_dialog_match);

        // Alpha 100 out of 255 gives a translucent black backdrop behind the dialog content.
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(100);
        dialog.getWindow().setBackgroundDrawable(d);

        ImageView d_img_mat =(ImageView)dialog.findViewById(R.id.img_mat);
        ImageView d_img_user =(ImageView)dialog.findViewById(R.id.img_user);
        Button btn_message=(Button)dialog.findViewById(R.id.btn_sms);

        btn_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i=new Intent(getActivity(),ChatActivity.class);
                i.putExtra("sender_guid",sender_guid);
                i.putExtra("mat_user_pro",img_profile);
                i.putExtra("mat_user_name",user_name);
                getActivity().startActivity(i);

            }
        });
        // When the reply's img_profile is exactly "profile/", the built URL equals this bare
        // folder and is treated as no uploaded picture. The fallback is then the Facebook picture
        // for fbk_id if it is longer than 3 characters, and otherwise a bundled drawable.
        if(!img_profile.equals("http://server.example/uploads/tick/profile/")){
            noneProgressBarImageLoader.DisplayImage(img_profile,d_img_user);
        }else if(fbk_id.length()>3){
            String fbk_profile="https://graph.facebook.com/"+fbk_id+"/picture?type=large";
            Log.i("facebook profile pic url is : ",fbk_profile);
            noneProgressBarImageLoader.DisplayImage(fbk_profile,d_img_user);
        }else {
            d_img_user.setImageResource(R.drawable.icon_default_match_1);
        }
        // The second picture is the signed-in user's own, from getProfilePicture.
        noneProgressBarImageLoader.DisplayImage(getProfilePicture(),d_img_mat);
        dialog.show();
    }
    /**
     * Builds the same kind of body as PostToGetSelectedPostFromGrid, adding the coordinates loaded
     * with the post. Exceptions are swallowed silently, so a failed request yields "".
     */
    public String LikeAPost(String url) {
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObj = new JSONObject();
            jsonObj.accumulate("app_id", app_id);
            jsonObj.accumulate("app_key", app_key);
            jsonObj.accumulate("user_id", user_id);
            jsonObj.accumulate("post_id",post_id);
            jsonObj.accumulate("longitude",longitude);
            jsonObj.accumulate("latitude",latitude);
            jsonObj.accumulate("user_guid",user_guid);
            Log.i("User id is : ",user_id);
            Log.i("Post id is : ",post_id);
            // 4. convert JSONObject to JSON to String
            String json = jsonObj.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            // 6. set httpPost Header
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // 7. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("create url with json data :", "success");
            }
            else {
                result = "Did not work!";
            }

        } catch (Exception e) {
        }
        return result;
    }
    private class likePost extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            Log.d("Url ",""+ url[0]);
            // LikeAPost blocks on the network, so it must stay in doInBackground.
            return LikeAPost(url[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            Log.i("Like Post Return Result : ",result);
            // A removed fragment has no activity, and matchDialog needs one for the Dialog, the
            // resources and startActivity.
            if (!isAdded())
                return; // the screen is gone: no dialog

            try {
                // getString throws JSONException for a missing key, so an empty or partial reply
                // skips the match check and only prints the stack trace.
                JSONObject objData = new JSONObject(result);
                // read to make sure the response carries these keys
                objData.getString("status");
                objData.getString("unlike");
                String match_return= objData.getString("match");



                // Only the exact string "1" opens the dialog.
                if(match_return.equals("1")){
                    matchDialog();
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            Log.d("Return Newer result :",result);
        }
    }


    /**
     * Picks the image in order: the stored profile URL when it is non-empty, then the Facebook
     * picture for the stored Facebook id when the session says Facebook login, then a fixed
     * Facebook picture URL.
     */
    public String getProfilePicture() {
        String user_image_profile = tickSession.getUserImageProfileUrl();
        String image_url = "";

        // get profile image from facebook_data or data response
        if (!user_image_profile.equals("")) {
            image_url = tickSession.getUserImageProfileUrl();
        } else if (tickSession.getIsFacebookLogin()) {
            image_url = "https://graph.facebook.com/" + tickSession.getFacebookUserId() + "/picture?type=large";
        } else {
            image_url = "https://graph.facebook.com/100000000000000/picture?type=large";
        }

        return image_url;
    }
    /**
     * Lines are joined with no separator, so the line breaks are dropped, which does not change a
     * JSON reply. InputStreamReader uses the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null){
            result += line;}

        /* Close Stream */
        if(null!=inputStream){
            // Closing the underlying stream is enough here; the readers only wrap it and hold no
            // other resource.
            inputStream.close();
        }

        return result;
    }
    /**
     * get post detail
     */
    private class getSelectedPost extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            Log.d("Url ",""+ url[0]);
            // Runs off the UI thread; the string it returns is handed to onPostExecute on the UI
            // thread.
            return PostToGetSelectedPostFromGrid(url[0]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            Log.i("Return getPost result :",result);
            // Without this, a reply arriving after the fragment is removed would call getResources
            // on a detached fragment, which throws.
            if (!isAdded())
                return; // the screen is gone: nothing to show
            try {
                // for jsonobject
                JSONObject objData = new JSONObject(result);
                // The fields are copied in order before status is checked, and each getString
                // throws on a missing key. A reply lacking, say, fbk_id therefore updates the
                // earlier fields, leaves the later ones as they were and skips all view updates.
                String status = objData.getString("status");
                String image_url ="http://server.example" + "/uploads/tick/"+ objData.getString("image_url");
                img_profile ="http://server.example" + "/uploads/tick/" + objData.getString("img_profile");
                fdate= objData.getString("fdate");
                user_name = objData.getString("user_name");
                post_date = objData.getString("post_date");
                description= objData.getString("description");
                liked=objData.getString("liked");
                // org.json's getInt also accepts a numeric string such as "5", but throws for
                // anything non-numeric.
                likes=objData.getInt("likes");
                latitude=objData.getString("latitude");
                longitude=objData.getString("longitude");
                like_post_id=objData.getString("post_id");
                sender_guid=objData.getString("user_guid");
                fbk_id=objData.getString("fbk_id");

                Log.d("user name is :",user_name);
                Log.d("Post date is : ",post_date);
                Log.d("Description is , ",description);
                Log.d("liek or not is : ",liked);
                Log.d("number of like is :",""+likes);

                // Views are filled only for status "200"; any other status still leaves the fields
                // above updated for the comment, like and chat actions.
                if(status.equals("200")){
                    Log.w("get post url image is : ",image_url);
                    tv_username.setText(user_name);
                    tv_hour.setText(fdate);
                    tv_des.setText(description);
                    tv_likes.setText(likes + "");

                    // The same three-way choice as in matchDialog, applied to the post author's
                    // avatar.
                    if(!img_profile.equals("http://server.example/uploads/tick/profile/")){
                        noneProgressBarImageLoader.DisplayImage(img_profile,img_user);
                    }else if(fbk_id.length()>3){
                        String fbk_profile="https://graph.facebook.com/"+fbk_id+"/picture?type=large";
                        Log.i("facebook profile pic url is : ",fbk_profile);
                        noneProgressBarImageLoader.DisplayImage(fbk_profile,img_user);
                    }else {
                        img_user.setImageResource(R.drawable.icon_default_match_1);
                    }
                    /** post img **/
                    imageLoader.DisplayImage(image_url, img_selected,progess_bar);

                    // Only the active icon is set here; for any other value the icon is left as
                    // inflated.
                    if(liked.equals("1")){
                        // Change like img into like unlike
                        img_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_act));
                    }

                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

    }
    /**
     * Both lifecycle overrides only log around the superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("MatchFragment is onResume", "MatchPhotoDetailFragment");
    }
    @Override
    public void onPause() {

        super.onPause();
        Log.i("MatchFragment is onPause", "MatchPhotoDetailFragment");
    }
}

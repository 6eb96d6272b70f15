/*
 * Shows the signed-in user's own posted pictures in a pull-to-refresh grid, loaded page by page
 * from a server. onCreateView reads the user's guid and email from the session into static request
 * fields, starts the first load if the network is up (otherwise it shows a retry image), and wires
 * three triggers: tapping a cell opens a detail fragment, pulling down asks relative to the first
 * loaded post id with ">", and scrolling to the end asks relative to the last id with "<". Each
 * load is a getOwnerPost task: it posts a JSON body in the background, then on the UI thread
 * merges the returned items into two parallel lists and pushes a snapshot to the grid adapter. The
 * flags isRequesting, scrollMore and isGridHasMoreItem, together with the static post_id/opt
 * cursor, are shared by these triggers and keep the loads from overlapping.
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
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class MyPictureFragment extends Fragment {
	static final String TAG = "MyPictureFragment";
	 PullToRefreshGridView gridView;
	 MainClass mainObj;
	 /**
	  * Kept index-aligned with list_post_id: position i in both lists is the same post, so every
	  * insert must touch both lists at the same index.
	  */
	 List<String> list_grid_image = new ArrayList<String>();
	 List<String> list_post_id = new ArrayList<String>();
	 GridViewAdapter gridAdapter ;
	 /**
	  * Array copies of the two lists, rebuilt after each parseable response; the grid click reads
	  * array_post_id by cell position.
	  */
	 static String[] thumbnail,array_post_id;
	 /**
	  * Static because the static PostToOwnerPost reads them directly; user_id and user_guid are
	  * overwritten from the session in onCreateView.
	  */
	 static String app_id = "123";
	 static String app_key = "123";
	 static String user_id = "demo_user";
	 /**
	  * Cursor sent as post_id; "0" with an empty opt is the first-load request.
	  */
	 static String post_id = "0";
	 static String longitude = "0";
	 static String latitude = "0";
	 static String user_guid = "";
	 TextView tvNoItem;
	 ImageView img_no_connection;
	 ProgressBar pb_loading;
	 Fragment fragobj;
	 FragmentTransaction trans;
	 MatchListAdapter adapter;
	 View rootView;
	 int index = 0;
	 int backCounter = 0;
	 int myLastVisiblePos = 0;
	 boolean fragmentAlreadyLoaded = false;
	 boolean isPull = false;
	 /**
	  * Cleared when an end-of-list load starts and set again in onPostExecute, so reaching the end
	  * only triggers one load until that response arrives.
	  */
	 boolean scrollMore = true;
	 /**
	  * Cleared by some server statuses to stop further end-of-list loads; set again on a "200"
	  * response.
	  */
	 boolean isGridHasMoreItem = true;
	 boolean isRequesting = false;
	 
	 int get_nearby_counter = 0;
	 TickUserSessionManager tickSession;
	 
	 /**
	  * Reset to 0 before a fresh or retried load and incremented once per response.
	  */
	 static int nrow = 0;
	 static String opt = "";
	 
	 static boolean isVisible = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.tick_fragment_my_picture,
				container, false);
		 Log.i("MatchFragment is onStart","Start MatchFragment");
		 getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 tickSession = new TickUserSessionManager(getActivity());
		 mainObj = new MainClass();
		 
		 HashMap<String , String> user = tickSession.getUserDetails();
		 // The session's "name" entry holds a JSON string with user_guid and email; any failure is
		 // swallowed, leaving the previous static values in place.
		 try{
			 JSONObject jsonObj = new JSONObject(user.get("name"));
			 user_guid = jsonObj.getString("user_guid");
			 user_id = jsonObj.getString("email");
			 Log.d("user guild in MyPictureFragment",""+user_guid);
			 Log.d("user emial in MyPictureFragment",""+user_id);

		 }catch(Exception e){}
		 
		 // Static fields outlive the fragment, so the cursor is reset here so that a new view
		 // starts with the first-load request.
		 get_nearby_counter = 0;
		 post_id="0";
		 opt = "";
		 
		 img_no_connection = (ImageView)rootView.findViewById(R.id.img_no_connection);
		 // Retry after a failed load: it resends the current cursor. pb_loading is assigned below
		 // but before any click can run.
		 img_no_connection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nrow = 0;
				pb_loading.setVisibility(View.VISIBLE);
				img_no_connection.setVisibility(View.INVISIBLE);
			 
					new getOwnerPost(post_id, opt).execute("http://server.example"+"/tick-get-owner-post2");

			}
		});
		 
		 
		 pb_loading = (ProgressBar)rootView.findViewById(R.id.pb_no_connection);
		 
		 // Loads only on a fresh creation, and only once per instance because of
		 // fragmentAlreadyLoaded; a restored or re-created view relies on the state it already
		 // has.
		 if(savedInstanceState == null){
			 if( fragmentAlreadyLoaded == false){
				 fragmentAlreadyLoaded = true;
				 nrow = 0;
				 if(mainObj.checkNetworkConnection(getActivity(), false)){
					 
						new getOwnerPost(post_id, opt).execute("http://server.example"+"/tick-get-owner-post2");
						pb_loading.setVisibility(View.VISIBLE);

				 }else{// if has no connection
					 img_no_connection.setVisibility(View.VISIBLE);
					 
				 }
			 }
		 }
		 

		 gridView = (PullToRefreshGridView)rootView.findViewById(R.id.my_pic_grid);
		 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		 // The cell position indexes array_post_id, which matches the adapter's thumbnail array
		 // because both are built from the same aligned lists. The detail fragment is added into
		 // the root_frame_people container with the origin tag "MyPicture".
		 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		 
		 Bundle data = new Bundle();
		 data.putString("post_id", array_post_id[position]);
		data.putString("fragment", "MyPicture");
		 
		 fragobj = new MatchPhotoDetailFragment(); 
		 fragobj.setArguments(data);

		 trans = getActivity().getSupportFragmentManager().beginTransaction(); 
		   
		 trans.hide(new MatchFragment());
		 trans.add(R.id.root_frame_people, fragobj, "MyPicturePhotoDetail");
		 trans.commit();
		 
		 ((Tick) getActivity()).setPhotoDetai(true);
		 
		 }
		 });
		 
		 gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			 @Override
			    public void onRefresh(PullToRefreshBase refreshView) {
				 	// If nothing is loaded yet, post_id and opt keep their previous values.
				 	// Otherwise, ">" with the first id asks for items that onPostExecute puts at
				 	// the front.
				 	isPull = true;
					if(!list_post_id.isEmpty()){
						post_id = list_post_id.get(0);
						    opt = ">";
					 }
					 // A pull that arrives while another request is running sends nothing.
					 if(isRequesting == false){
						 new getOwnerPost(post_id, opt).execute("http://server.example"+"/tick-get-owner-post2");
					 }
			        
			    }
		 });
		 gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
		        @Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {
		        	 
		        }

		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		        	
		        
		        	// True once the last visible cell reaches the end, e.g. first 6 + 9 visible >=
		        	// 15 total. An empty grid also satisfies 0 + 0 >= 0, so the adapter and
		        	// non-empty-list checks below stop that case from firing.
		        	if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
		        		index = firstVisibleItem;
		        		isPull = false;
		       
		        			if(gridAdapter != null){
		        				Log.v("getOwnerPost", "GridView item count is "+list_grid_image.size());
		        				if( isRequesting == false && isGridHasMoreItem && scrollMore && !list_post_id.isEmpty()){
		        					isPull = false;
		        					Log.v("getOwnerPost", "GridView Pull Refresh");
		        					 scrollMore = false;
		        					 opt = "<";
		      						 // "<" with the last loaded id; onPostExecute appends these
		      						 // results at the end.
		      						 post_id = list_post_id.get(list_post_id.size()-1);
		      					    new getOwnerPost(post_id, opt).execute("http://server.example"+"/tick-get-owner-post2");
		        				}
		        			}
		        	}// End if last item is visible

		        }

		    });
		 
		                        
		 tvNoItem = (TextView)rootView.findViewById(R.id.tv_no_item);
		 return rootView;
	}



/**
 * Sends one JSON object built from the static user and location fields plus the given cursor, with
 * JSON Accept/Content-type headers, and returns the whole response body as one string. Any
 * exception is logged and "" is returned, and a null content stream yields "Did not work!".
 * Neither result parses as a JSON array, so both reach the catch in onPostExecute.
 */
public static String PostToOwnerPost(String url , String postId , String postOpt){

     String result = "";
     try {
         HttpClient httpclient = new DefaultHttpClient();
         HttpPost  httppost = new HttpPost(url);
         
         JSONObject item = new JSONObject();
			item.accumulate("app_id", app_id);
			item.accumulate("app_key", app_key);
			item.accumulate("user_id", user_id);
			item.accumulate("post_id", postId);
			item.accumulate("longitude", longitude);
			item.accumulate("latitude", latitude);
			item.accumulate("user_guid", user_guid);
			item.accumulate("opt", postOpt);
		
			Log.v("user id from MatchFragment is : ", user_id);
			Log.v("getOwnerPost  : " , "Post_id is "+post_id);
			Log.v("getOwnerPost  : " , "OPT "+opt);
			String jsonString = item.toString();
			StringEntity se = new StringEntity(jsonString);

			httppost.setEntity(se);

			/* Set headers */
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");


         // Execute HTTP Post Request
         HttpResponse response = httpclient.execute(httppost);
         InputStream inputStream = response.getEntity().getContent();

         // convert inputstream to string
         if(inputStream != null){
             result = convertInputStreamToString(inputStream);
               Log.d("create url with json data :" ,"success");
           }
         else{
             result = "Did not work!";
         }

    } catch (Exception e) {
       Log.d("InputStream", "" + e.getLocalizedMessage());
    }

     return result;
}



/**
 * Joins the lines without their line breaks. That does not affect a JSON body, but it changes any
 * multi-line text.
 */
private static String convertInputStreamToString(InputStream inputStream) throws IOException{
    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
     String result = "";
     String line = "";
     while((line = bufferedReader.readLine()) != null)
         result += line;

    inputStream.close();
     return result;

}



	 /**
	  * One request per instance. The constructor runs on the calling thread, doInBackground runs
	  * off the UI thread, and onPostExecute runs back on the UI thread, where it touches the views
	  * and shared lists.
	  */
	 private class getOwnerPost extends AsyncTask<String, Void, String>{

		 			String postId, postOpt;

	        
	        	public getOwnerPost(String post_id, String opt){
	        		this.postId = post_id;
	        		this.postOpt = opt;
	        		isRequesting = true; // on the UI thread, before another request can start
	        	}
	            @Override
	             protected String doInBackground(String... urls) {
	            	  Log.d("Url ", ""+urls[0]);
	                 return PostToOwnerPost(urls[0], postId, postOpt);
	              }
	            // onPostExecute displays the results of the AsyncTask.
	            @SuppressLint("NewApi")
	            @Override
	            protected void onPostExecute(String result) {

	                 Log.i("getOwnerPost result :" , result);
	                 // This bookkeeping runs before parsing, so even a failed response ends the
	                 // pull animation, hides the spinner and re-enables end-of-list loading.
	                 pb_loading.setVisibility(View.INVISIBLE);
	                 nrow++;
	                 scrollMore = true;
	           		 gridView.onRefreshComplete();
	           		 tvNoItem.setVisibility(View.INVISIBLE);
	                 isRequesting = false;
	                 try {
							// Expected layout: element 0 carries "status", and elements 1 and
							// onward each carry "image_url" and "post_id".
							JSONArray jsonArr = new JSONArray(result);
							String status = jsonArr.getJSONObject(0).getString("status");
							Log.i("getOnwerPost status : ",""+status);
						
							
							
	                	 	if(status.equals("200")){
	                	 		isGridHasMoreItem = true;
	                	 		if(postOpt.equals(">")){ // this request's own opt: a scroll meanwhile clears isPull
		                	 		// Inserting at i - 1 keeps the server's order at the front:
		                	 		// response [status, A, B] into [X, Y] gives [A, B, X, Y].
		                	 		for(int i = 1; i < jsonArr.length(); i++){
		      		            	  list_grid_image.add(i - 1 , "http://server.example"+"/uploads/tick/"+ jsonArr.getJSONObject(i).getString("image_url"));
		      		            	  list_post_id.add(i - 1 , jsonArr.getJSONObject(i).getString("post_id"));
		      		              }
	                	 		}else{
	                	 			// Any opt other than ">" (the "<" or empty first-load request)
	                	 			// appends in server order.
	                	 			for(int i = 1; i < jsonArr.length(); i++){
	                	 				 list_grid_image.add("http://server.example"+"/uploads/tick/"+ jsonArr.getJSONObject(i).getString("image_url"));
	                	 				 list_post_id.add(jsonArr.getJSONObject(i).getString("post_id"));
			                	 	
	                	 			}
	                	 		}
	                	 	}else if(status.equals("411")){
	                	 		// This status stops end-of-list loading and shows the no-item
	                	 		// text, which was hidden above.
	                	 		isGridHasMoreItem = false;
	                	 		tvNoItem.setVisibility(View.VISIBLE);
	                	 		
	                	 	}else if(status.equals("408")){
	                	 		// This status stops end-of-list loading only for "<" or first-load
	                	 		// requests; after a pull the flag is left as it was.
	                	 		if(!postOpt.equals(">")){
	                	 			isGridHasMoreItem = false;
	                	 			
	                	 		}
	                	 	}
	                	 	thumbnail = list_grid_image.toArray(new String[list_grid_image.size()]);
			       			array_post_id = list_post_id.toArray(new String[list_post_id.size()]);
			       			 
			       			 // The adapter is created on the first parseable response, and only
			       			 // while the fragment is attached to an activity. Later responses
			       			 // replace its data with the new snapshot.
			       			 if(gridAdapter == null){
	    			       	     if(getActivity() != null){
	    			       	    	gridAdapter = new GridViewAdapter(getActivity(), thumbnail);
	    			       	    	gridView.setAdapter(gridAdapter);
	    			       	     }	
	    			       	 }else{
	    			       		 gridAdapter.updateGridData(getActivity(), thumbnail);
	    			       	 }
	                	 		
	                	 	
                 } catch ( JSONException e) {
					e.printStackTrace();
					
					// The retry image appears only if the grid has never been populated; an
					// existing grid keeps its items.
					if(gridAdapter == null){
						Log.v("getOwnerPost Catch Exception", "Here");
	     			 
	     			 img_no_connection.setVisibility(View.VISIBLE);
	     		 }
					
					isRequesting = false;
				}
	           }
	        }// End getOwnerPost

	 @Override 
	 public void onResume(){
		 super.onResume();
		 Log.i("MatchFragment is onResume", "MyPictureFragment");
	

	 }
	 
	 @Override
		public void onPause(){
		 super.onPause();
			Log.i("MatchFragment is onPause", "MatchFragment");

			
		}
	 
	


}// End MyPictureFragment Class

/*
 * Shows the user's notifications in a pull-to-refresh list, fetched by JSON POST requests in a
 * background task. Pulling down asks for rows beyond the top cursor (`new_noti_id` with opt ">").
 * Reaching the bottom asks for rows beyond the bottom cursor (`old_noti_id` with opt "<"). Each
 * successful response is merged into the parallel `list_*` lists, which are then copied into
 * parallel String arrays that the adapter and click handlers index by row. The static request
 * fields are shared by the static `getNoti` and the instance code. Tapping a row opens a comment
 * or chat screen, and tapping a profile image adds a detail fragment.
 */
package com.sylavio.tick;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MatchActivityFragment extends Fragment{
	
	PullToRefreshListView listView;
	NoneProgressBarImageLoader noneProgressBarImageLoader;
	MainClass mainObj;
	ImageView img_no_connection;
	Fragment fragobj;
	static final String TAG = "Match Activity ";
	/**
	 * Parallel snapshots indexed by row: entry i of every array describes the same notification.
	 * All of them are rebuilt from the lists after each status 200 response, so they are null
	 * until the first successful load.
	 */
	String[] command,msg,noti_user_guid,media_id,url,noti_date,
	 notification_id,post_description,post_fdate,pro_url,noti_user_name,fbk_id,noti_post_count,noti_idd;
	
	/**
	 * These are static so that the static `getNoti` can read them from the background thread. They
	 * are therefore shared by every instance of this fragment.
	 */
	static String user_guid = "";
	static String app_id = "123";
	static String app_key = "123";
	static String user_id = "demo_user";
	/**
	 * Paging cursors sent as noti_id. The value "0" makes `getNoti` send no opt, which requests a
	 * first page.
	 */
	static String old_noti_id;
	static String new_noti_id;
	/**
	 * Chooses the cursor for the next request. It must be set before the task is executed, because
	 * `getNoti` reads it on the worker thread.
	 */
	static boolean isPull;
	static String opt="";
	
	FragmentTransaction trans;
	
	 /**
	  * The lists accumulate rows across all loads and are the source the arrays are rebuilt from.
	  * Pulled rows are inserted at the front and paged rows appended at the end.
	  */
	 List list_command = new ArrayList();
	 List list_msg = new ArrayList();
	 List list_noti_user_guid = new ArrayList();
	 List list_media_id = new ArrayList();
	 List list_url = new ArrayList();
	 List list_noti_date = new ArrayList();
	 List list_notification_id = new ArrayList();
	 List list_post_description = new ArrayList();
	 List list_post_fdate = new ArrayList();
	 List list_pro_url = new ArrayList();
	 List list_noti_user_name = new ArrayList();
	 List list_fbk_id = new ArrayList();
	 List list_noti_post_count = new ArrayList();
	 List list_noti_id = new ArrayList();
	 
	MatchActDetailAdapter adapter;
	
	int list_item = 0;
     int loadTenMore = 0; 
     boolean loadingMore = false; 
     /**
      * Starts true. It is cleared when a load-more request is issued, which blocks further
      * scroll-triggered loads.
      */
     boolean scrollMore = true;
   
	//////////////// ProgressBar
     ProgressBar pb_loading;
     
     ///////////// Image Loader
     DisplayImageOptions option;
     
     /**
      * The first request runs only once per fragment instance, even if the view is recreated, and
      * only when there is no saved state.
      */
     boolean fragmentAlreadyLoaded = false;
 	TickUserSessionManager tickSession;
 	
	
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.tick_fragment_match_activity, container, false);
		
		tickSession = new TickUserSessionManager(getActivity());
		mainObj = new MainClass();
		
		noneProgressBarImageLoader=new NoneProgressBarImageLoader(getActivity());	
		// Every image request uses the blank drawable while loading, for empty URIs and on
		// failure. Results are cached in memory and on disk.
		option = new DisplayImageOptions.Builder()
	       .showImageOnLoading(R.drawable.blank_img) 
	       .showImageForEmptyUri(R.drawable.blank_img) 
	       .showImageOnFail(R.drawable.blank_img) 
	       .cacheInMemory(true) 
	       .cacheOnDisk(true) 
	       .considerExifParams(true) 
	       .build();
		/////////////////////// Image Loader configuration ///////////////////////
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
	    // Universal Image Loader keeps a single instance, and every image request below goes
	    // through `ImageLoader.getInstance()`.
	    ImageLoader.getInstance().init(config);
	  
	    
	       // get user data from session
		HashMap<String, String> user = tickSession.getUserDetails();
		// The session's "name" entry holds a JSON string carrying `user_guid` and email. If
		// parsing fails, the exception is swallowed and the static fields keep their previous
		// values.
		try{
		Log.i(TAG, "" + user.get("name"));
		JSONObject jobj = new JSONObject(user.get("name"));
		user_guid = jobj.getString("user_guid");
		user_id = jobj.getString("email");

		Log.d("user guild in Match Activity " , "" + user_guid);
		Log.d("user emial in Match Activity " , "" + user_id);
		}catch(Exception e){
		}	
		
		// Each new view starts from the first page, so both cursors are reset to "0" and the next
		// request is a load-more.
		old_noti_id = "0";
		new_noti_id = "0";
		isPull = false ;
		
		/// initialize progressBar
		pb_loading = (ProgressBar)rootView.findViewById(R.id.pb_no_connection);
		
		// ///////////////////// Initialize Pull to Refresh List //////////
		listView = (PullToRefreshListView) rootView.findViewById(R.id.match_activity_listview);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() 
		 {
		            @Override
		            public void onRefresh(PullToRefreshBase refreshView) 
		            {
		            	
		            	if(adapter != null && noti_idd.length > 0)
		            	{
		            		isPull = true;
		            		// The next request asks for notifications newer than the top row. This
		            		// runs only when rows are shown, because noti_idd is filled before
		            		// the adapter is created. Otherwise the refresh sends old_noti_id
		            		// instead.
		            		new_noti_id =  noti_idd[0] ;
		            		
		            	}
		                
		                new getNotification().execute(mainObj.baseUrl + "/tick-get-notifications");
		               
		            }
		        });
		
		/// Adding Load More ///////////////////////////////
		listView.setOnScrollListener(new AbsListView.OnScrollListener() 
		 {
		            @Override
		            public void onScrollStateChanged(AbsListView view, int scrollState) 
		            {

		            }

		            @Override
		            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		            {
		                // Example: firstVisibleItem 5, visibleItemCount 4 and totalItemCount 9
		                // give 9 == 9, meaning the last item is on screen and a load may start.
		                int lastInScreen = firstVisibleItem + visibleItemCount; 
		                
		                if((lastInScreen == totalItemCount) && !(loadingMore)) 
		                { 
		                	list_item = totalItemCount-1;
		                	if(adapter != null && scrollMore){
		                		// Only once rows are shown: onCreateView asks for the first page.
		                		// Cleared before the request so that repeated onScroll calls at
		                		// the bottom start only one load. It is set back to true on a 200
		                		// or 408 status, or on a parse failure. Any other status leaves it
		                		// false, so scrolling fires no further load until a later response
		                		// resets it.
		                		scrollMore = false;
		                		new getNotification().execute(mainObj.baseUrl + "/tick-get-notifications");
		                	}
		                   
		                 
		                } 
		            }

		 });

		// here we call registerForContextMenu
		registerForContextMenu(listView);
		// setOnClickListener in listView
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) 
		    {
		    	// The arrays are read at position - 1, so position 1 maps to array row 0. Rows
		    	// whose command is not comment, like or message do nothing.
		    	if(command[position-1].equals("comment") || command[position-1].equals("like"))
		    	{
		    		Intent intent = new Intent(getActivity(),CommentActivity.class);
		    		intent.putExtra("comment_status",post_description[position-1]);
		    		intent.putExtra("post_duration",post_fdate[position-1]);
		    		intent.putExtra("post_id",media_id[position-1]);
		    		getActivity().startActivity(intent);
		    	}
		    	else if(command[position-1].equals("message"))
		    	{
		    		Intent intent = new Intent(getActivity(),ChatActivity.class);
		    		intent.putExtra("sender_guid",noti_user_guid[position-1]);
		    		intent.putExtra("mat_user_pro",pro_url[position-1]);
		    		intent.putExtra("mat_user_name",noti_user_name[position-1]);
		    		getActivity().startActivity(intent);
		    	}
			
		    } // onItemClick()
		 }); // setOnItemClickListener
		img_no_connection = (ImageView)rootView.findViewById(R.id.img_no_connection);
		img_no_connection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					img_no_connection.setVisibility(View.INVISIBLE);
					pb_loading.setVisibility(View.VISIBLE);
					new getNotification().execute(mainObj.baseUrl + "/tick-get-notifications");					
				}
			});

		// check active network connection
				if(savedInstanceState == null && !fragmentAlreadyLoaded){
					// The progress bar is shown after the task starts. On the UI thread, the
					// task's `onPostExecute` cannot run before this method returns.
					fragmentAlreadyLoaded = true;
				if(mainObj.checkNetworkConnection(getActivity(), false)){
			
					new getNotification().execute(mainObj.baseUrl + "/tick-get-notifications");
					pb_loading.setVisibility(View.VISIBLE);	
				}else{
					// no Connection 
					img_no_connection.setVisibility(View.VISIBLE);
				}
				}
		return rootView;
	}
	
	/**
	 * Builds a JSON body with the credentials and one cursor, posts it, and returns the response
	 * body as a string. Any exception is logged and swallowed, so the result stays "" and the JSON
	 * parse in `onPostExecute` fails.
	 */
	public static String getNoti(String url) {
		String result = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			JSONObject json = new JSONObject();
			json.accumulate("app_id", app_id);
			json.accumulate("app_key", app_key);
			json.accumulate("user_id", user_id);
			json.accumulate("user_guid", user_guid);
			
			// Example: with `new_noti_id` "57", the body gets noti_id "57" and opt ">". With "0",
			// only noti_id is sent.
			if(isPull)
			{
				json.accumulate("noti_id", new_noti_id);
				
				if(!new_noti_id.equals("0")){
					
					json.accumulate("opt", ">" );
				}
				
				Log.i("user id is : " + TAG, user_id);
				Log.i("user guiid is : " + TAG, user_guid);
				Log.i("New Noti id  is : " + TAG, new_noti_id + "");
				Log.i("opt  is : " + TAG, opt + "");
			}
			else{
				
				json.accumulate("noti_id", old_noti_id);
				
				// The "<" option is added only after a page has set `old_noti_id`. The first
				// request sends noti_id "0" alone.
				if(!old_noti_id.equals("0")){
					
					json.accumulate("opt", "<");
				}
				
				Log.i("user id is : " + TAG, user_id);
				Log.i("user guiid is : " + TAG, user_guid);
				Log.i("Old Noti id  is : " + TAG, old_noti_id + "");
				
			}
			
			// convert JSONObject to JSON to String
			String json_string = json.toString();
			// Set json to StringEntity
			StringEntity se = new StringEntity(json_string);
			// sets the post request as the resulting string
			httpPost.setEntity(se);
			// sets a request header so the page receving the request will know
			// what to do with it
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			// Handles what is returned from the page
			HttpResponse httpResponse = client.execute(httpPost);
			// The body is read regardless of HTTP status. Any status the server reports is carried
			// inside the JSON, not taken from the response line.
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			} else
				result = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}
	
/**
 * Joins the lines without separators. This is harmless for JSON, which needs no line breaks
 * between tokens.
 */
private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		return result;
		
	}

/**
 * Every load goes through this task: `doInBackground` runs `getNoti` off the UI thread, and
 * `onPostExecute` merges the rows and updates the list on the UI thread.
 */
private class getNotification extends AsyncTask<String, Void, String> 
 {
		
  @Override
  protected String doInBackground(String... urls) 
  {
   Log.d("Url ", "" + urls[0]);
   
   // Only the first URL is used.
   return getNoti(urls[0]);
  }
  
	  
  @Override
  protected void onPreExecute() 
  {
    super.onPreExecute();
    
    
  }
  
 
  // onPostExecute displays the results of the AsyncTask.
  @Override
  protected void onPostExecute(String result) {
    Log.i("Return Notification  result :" + TAG, result);
    // The spinner and the pull animation stop for every response, including failures, before the
    // result is parsed.
    pb_loading.setVisibility(View.INVISIBLE);
    listView.onRefreshComplete();
   
    
    try {
        // A non-JSON or empty body throws here, and so does an empty array at the status lookup.
        // Both end in the catch block below.
        JSONArray jsonArray = new JSONArray(result);
        // the last element of the response carries the status
        String status = jsonArray.getJSONObject(jsonArray.length() - 1).getString("status");
       
        Log.d("Status is ", "" + status);
        Log.i("jsonArray length " +TAG, "" + jsonArray.length());

        
        // Only status 200 changes the lists. Status 408 only resets the flags.
        if (status.equals("200"))
        { 
        	scrollMore = true;
        	
        	if(isPull)
        	{
        		Log.i(" " + TAG, "Pull Refresh");
        		isPull = false;
        		
        		// newer notifications go to the top of the list
        		for(int i = 0; i < jsonArray.length() - 1; i++)
        	    {
        			// The last data row sits at length - 2. Example: a 3-element response has rows
        			// 0 and 1 plus the status at 2, so the loop runs twice and the cursor takes
        			// row 1's noti_id.
        			new_noti_id = jsonArray.getJSONObject(jsonArray.length() - 2).getString("noti_id");
        			
        			// Inserting at i rather than 0 keeps the response order within the new block,
        			// all of it above the existing rows.
        			list_noti_id.add(i,jsonArray.getJSONObject(i).getString("noti_id"));
        			list_command.add(i,jsonArray.getJSONObject(i).getString("command"));
        			list_msg.add(i,jsonArray.getJSONObject(i).getString("msg")); 
        			list_noti_user_guid.add(i, jsonArray.getJSONObject(i).getString("user_guid"));
        			list_media_id.add(i, jsonArray.getJSONObject(i).getString("media_id"));
        			list_url.add(i,mainObj.baseUrl + "/uploads/tick/" + jsonArray.getJSONObject(i).getString("url"));
        			list_noti_date.add(i, jsonArray.getJSONObject(i).getString("noti_date"));
        			list_notification_id.add(i,jsonArray.getJSONObject(i).getString("noti_id"));
        			list_post_description.add(i,jsonArray.getJSONObject(i).getString("post_description"));
        			list_post_fdate.add(i,jsonArray.getJSONObject(i).getString("fdate"));
        			list_pro_url.add(i,mainObj.baseUrl + "/uploads/tick/" + jsonArray.getJSONObject(i).getString("pro_url"));
        			list_noti_user_name.add(i,jsonArray.getJSONObject(i).getString("user_name"));
        			list_fbk_id.add(i,jsonArray.getJSONObject(i).getString("fbk_id"));
        			list_noti_post_count.add(i,jsonArray.getJSONObject(i).getString("post_count"));
        				
        	    }
        		
        	}
        	else{
        		// older notifications are appended at the end
        		for(int i = 0; i < jsonArray.length() - 1; i++)
        	    {
        			// The bottom cursor becomes the last data row of this page. The next load-more
        			// sends it with opt "<".
        			old_noti_id = jsonArray.getJSONObject(jsonArray.length() - 2).getString("noti_id");
        			
        			list_noti_id.add(jsonArray.getJSONObject(i).getString("noti_id"));
        			list_command.add(jsonArray.getJSONObject(i).getString("command"));
        			list_msg.add(jsonArray.getJSONObject(i).getString("msg")); 
        			list_noti_user_guid.add(jsonArray.getJSONObject(i).getString("user_guid"));
        			list_media_id.add(jsonArray.getJSONObject(i).getString("media_id"));
        			list_url.add(mainObj.baseUrl + "/uploads/tick/" + jsonArray.getJSONObject(i).getString("url"));
        			list_noti_date.add(jsonArray.getJSONObject(i).getString("noti_date"));
        			list_notification_id.add(jsonArray.getJSONObject(i).getString("noti_id"));
        			list_post_description.add(jsonArray.getJSONObject(i).getString("post_description"));
        			list_post_fdate.add(jsonArray.getJSONObject(i).getString("fdate"));
        			list_pro_url.add(mainObj.baseUrl + "/uploads/tick/" + jsonArray.getJSONObject(i).getString("pro_url"));
        			list_noti_user_name.add(jsonArray.getJSONObject(i).getString("user_name"));
        			list_fbk_id.add(jsonArray.getJSONObject(i).getString("fbk_id"));
        			list_noti_post_count.add(jsonArray.getJSONObject(i).getString("post_count"));
        				
        	    }
        	}
        	
        	// `toArray` is given an array of exactly the list's size, so it fills and returns that
        	// same array. The cast is needed because the lists are raw types.
        	command = new String[list_command.size()];
        	command = (String[]) list_command.toArray(command);
        	
        	msg = new String[list_msg.size()];
        	msg = (String[]) list_msg.toArray(msg);
        	
        	noti_user_guid = new String[list_noti_user_guid.size()];
        	noti_user_guid = (String[]) list_noti_user_guid.toArray(noti_user_guid);
        	
        	media_id = new String[list_media_id.size()];
        	media_id = (String[]) list_media_id.toArray(media_id);
        	
        	url = new String[list_url.size()];
        	url = (String[]) list_url.toArray(url);
    
        	noti_date = new String[list_noti_date.size()];
        	noti_date = (String[]) list_noti_date.toArray(noti_date);
        	
        	notification_id = new String[list_notification_id.size()];
        	notification_id = (String[]) list_notification_id.toArray(notification_id);
        	
        	post_description = new String[list_post_description.size()];
        	post_description = (String[]) list_post_description.toArray(post_description);
        	
        	post_fdate = new String[list_post_fdate.size()];
        	post_fdate = (String[]) list_post_fdate.toArray(post_fdate);
        	
        	pro_url = new String[list_pro_url.size()];
        	pro_url = (String[]) list_pro_url.toArray(pro_url);
        	
        	noti_user_name = new String[list_noti_user_name.size()];
        	noti_user_name = (String[]) list_noti_user_name.toArray(noti_user_name);
        	
        	fbk_id = new String[list_fbk_id.size()];
        	fbk_id = (String[]) list_fbk_id.toArray(fbk_id);
        	
        	noti_post_count = new String[list_noti_post_count.size()];
        	noti_post_count = (String[]) list_noti_post_count.toArray(noti_post_count);
        	
        	// `onRefresh` reads `noti_idd[0]`, the top row, as the cursor for the next pull.
        	noti_idd = new String[list_noti_id.size()];
        	noti_idd = (String[]) list_noti_id.toArray(noti_idd);
        
           // The adapter is created once, on the first successful load, and only while the
           // fragment is attached. Later loads only notify it, because its methods read the outer
           // arrays directly.
           if(adapter == null)
           {
				if(getActivity()!= null){
				adapter = new MatchActDetailAdapter();
				listView.setAdapter(adapter);
				}
			}
            else
            	adapter.notifyDataSetChanged();	
        }
        else if(status.equals("408"))
        {
        	// The list and cursors stay as they were, and both flags allow the next pull or scroll
        	// to retry.
        	isPull = false;
        	scrollMore = true;
        	
        }
        
    }
    catch (JSONException e) 
    {
      e.printStackTrace();   
      // The retry icon is shown only if nothing has been displayed yet. A failure after rows are
      // shown leaves them in place.
      if(adapter== null)
      img_no_connection.setVisibility(View.VISIBLE);
     scrollMore = true;
     isPull = false; // a failed pull leaves the next load-more asking for older rows
    }
      
  }
 }
/**
 * Inner class that reads the outer fragment's parallel arrays and fields, so it sees each rebuilt
 * snapshot without being recreated.
 */
class MatchActDetailAdapter extends BaseAdapter
{

		  @Override
		  public int getViewTypeCount() 
		  {
		   // There are three view types, so a recycled row is reused only for positions with the
		   // same remainder mod 3. All of them still inflate the same layout.
		   return 3 ;
		  }

		  @Override
		  public int getItemViewType(int position) 
		  {
		   return position % 3;
		  }

		  @Override
		  public int getCount() 
		  {
		    // Row count comes from `msg`. It is non-null because the adapter is built only after
		    // the arrays are filled.
		    return  msg.length;
		  }

		  @Override
		  public Object getItem(int position) 
		  {
		    return null;
		  }

		  @Override
		  public long getItemId(int position) 
		  {
		    return position;
		  }

		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent) 
		  {
		    View v = convertView;

		    if (v == null) 
		    {
		      v = View.inflate(getActivity(), R.layout.tick_match_activity_list_item, null);
		      // The ViewHolder constructor stores itself as the view's tag, which is why `getTag`
		      // below returns it without an explicit assignment.
		      new ViewHolder(v);

		    }
		    
		    final ViewHolder holder = (ViewHolder) v.getTag();
		    holder.position = position; // a load finishing after the row is recycled leaves it
		    holder.tv_name.setText(msg[position]);
		    
		    // Images are requested at a size of 80 by 80 and delivered to the listener rather than
		    // bound to a view. The holder is set by hand, guarded by the position check.
		    ImageSize imz = new ImageSize(80,80); 
	         ImageLoader.getInstance().loadImage(url[position],imz, option, new SimpleImageLoadingListener() {

	          @Override
	          public void onLoadingStarted(String imageUri, View view) {
	              
	        	  // The URL equals the bare upload prefix when the response's url field added
	        	  // nothing. In that case, no loader icon is set, but the request is still made.
	        	  if(!(url[position].equals(mainObj.baseUrl + "/uploads/tick/")))

	        		  holder.img_post.setImageResource(R.drawable.icon_loader);
	          }  

	   
	          @Override
	          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if(holder.position == position)
	            holder.img_post.setImageBitmap(loadedImage);
	          }

	         });
		 
	         // A profile image is fetched from the upload folder only when `pro_url` has more than
	         // the bare prefix. Otherwise the fallback below is used.
	         if(!(pro_url[position].equals(mainObj.baseUrl + "/uploads/tick/")))
	         {	
	         ImageLoader.getInstance().loadImage(pro_url[position], imz, option, new SimpleImageLoadingListener() {

		          @Override
		          public void onLoadingStarted(String imageUri, View view) {
		              
		        	  
		        	holder.img_matcher.setImageResource(R.drawable.icon_default_match_1);
		          }  

		   
		          @Override
		          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		            if(holder.position == position)
		            holder.img_matcher.setImageBitmap(loadedImage);
		          }

		         });
	         }
	         else
	         {
	             // no uploaded profile photo: fall back to the Facebook picture if there is an id
	             if(fbk_id[position].length() > 3)
	             {
	            	 
	            	 // Builds the Graph API picture URL for this id, requesting the large size.
	            	 String fbk_url = "https://graph.facebook.com/" + fbk_id[position] + "/picture"+"?type=large";
	            	 Log.i("facebook profile pic url is : ", fbk_url);
	            	 ImageLoader.getInstance().loadImage(fbk_url, imz, option, new SimpleImageLoadingListener() {

				          @Override
				          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				        	  if(holder.position == position)
				        	  holder.img_matcher.setImageBitmap(loadedImage);
				          }

				         });
	            
	             }
	             else
	             {
			        	// With no upload and an id of three characters or fewer, the default match
			        	// icon is shown.
			        	holder.img_matcher.setImageResource(R.drawable.icon_default_match_1);
	             }

	         }
		    
			  // A new listener is attached on every bind, so it captures the current position.
			  holder.img_matcher.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The host activity is cast to `Tick`, so this adapter works only inside
						// that activity. The detail fragment receives the user guid, profile URL,
						// name and post count of the tapped row.
						listView.onRefreshComplete();
						
						((Tick)getActivity()).setUserDetai(true);
						 fragobj=new MatchActivityDetailFragment();
						
						Bundle bundle=new Bundle();
						bundle.putString("mat_user_guid", noti_user_guid[position]);
						bundle.putString("mat_user_pro", pro_url[position]);
						bundle.putString("mat_user_name", noti_user_name[position]);
						bundle.putString("mat_post_count", noti_post_count[position]);
						bundle.putString("fragment", "Match");
						fragobj.setArguments(bundle);
						
						// The detail fragment is added on top in `root_frame_match` under a tag,
						// rather than replacing the current content.
						FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
						trans.hide(new MatchPhotoFragment());
						trans.add(R.id.root_frame_match, fragobj,"ActivityUserDetailFragment");
						trans.commit();
					
					}
				});

		    return v;
		  }

		  /**
		   * Caches the three child views of a row. `position` records the row last bound, which
		   * the image listeners compare before setting a bitmap.
		   */
		  class ViewHolder 
		  {
			
		    ImageView img_matcher, img_post;
		    TextView tv_name;
		    int position;

		    public ViewHolder(View v) {
		        img_matcher = (ImageView) v.findViewById(R.id.match_user);
		        img_post = (ImageView) v.findViewById(R.id.match_add);
		        tv_name = (TextView) v.findViewById(R.id.match_follower);
		        v.setTag(this);
		    }
		  }
		}

}

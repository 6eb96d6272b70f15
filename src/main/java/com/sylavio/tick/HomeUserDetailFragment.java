/*
 * Shows one user's profile header and a paged grid of that user's post thumbnails, loading each
 * page by posting JSON to a server from a background task. onCreateView fills the header from the
 * fragment arguments and, on a fresh creation, starts the first getOwnerPost request with nrow at
 * 0. Each parsed reply advances nrow, appends image URLs and post ids to two parallel lists, and
 * rebuilds the arrays behind the grid adapter. The first replies chain further requests at once,
 * after which more pages load only when the grid is scrolled near its end. Tapping a cell opens
 * MatchPhotoDetailFragment for the post at that position.
 */
package com.sylavio.tick;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavio.adapter.MatchActDetailGridViewAdapter;
import com.sylavio.classes.MyListener;
import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.classes.TickUserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public class HomeUserDetailFragment extends Fragment implements MyListener{
	
	ImageView img_back,img_mat_pro;
	Button btn_match;
	TextView tv_mat_user,tv_mat_user_name,tv_mat_post_count;
	Fragment fragobj;
	NoneProgressBarImageLoader noneProgressBarImageLoader;
	MainClass mainObj;
	FragmentTransaction trans;
	Runnable updater;
	/**
	 * Invoked by the match button only when non-null; nothing in this class assigns it.
	 */
	TestInterface mCallBack;
	TickUserSessionManager tickSession;
	public interface TestInterface{
		public void callBack(String result);
	}
	
	GridView gridView;
	/**
	 * Grows across every page and is never cleared, so the grid shows all pages loaded so far;
	 * index i here matches index i of list_post_id because both are filled in the same loop.
	 */
	List grid_image =new ArrayList();
	List list_post_id =new ArrayList();
	String[] img_matcher;
	/**
	 * Snapshot of grid_image rebuilt after each page and handed whole to the adapter.
	 */
	String[] thumbnail;
	String[] array_post_id;
	MatchActDetailGridViewAdapter adapter;

	String mat_user_pro="",mat_user_name="",mat_post_count="";
	String fragment = "";
	static String app_id = "YOUR_APP_ID"; 
	static String app_key = "YOUR_APP_KEY";
	static String user_id = "demo_user";
	static String post_id = "demo_user";
	static String longitude = "0";
	static String latitude = "0";
	String user_guid = "";
	/**
	 * Page number sent as nrow in each request; it is only increased after a reply parses as a
	 * JSON array.
	 */
	int nrow=0;
	static boolean isVisible = false;
	/**
	 * Guards scroll paging so only one request is in flight; onScroll clears it and onPostExecute
	 * sets it again.
	 */
	boolean scrollMore = true;
	/**
	 * Instance flag, so a view rebuilt on the same fragment object does not start a second
	 * first-page load.
	 */
	boolean fragmentAlreadyLoaded = false;
	
	/**
	 * Counts requests chained straight from onPostExecute; with a limit of 3, the first request
	 * plus three chained ones fetch pages 0 to 3 before scroll paging starts.
	 */
	int get_nearby_counter = 0;
	private Handler myHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tick_fragment_match_activity_detail, container, false);
		tickSession = new TickUserSessionManager(getActivity());
		mainObj = new MainClass();
		noneProgressBarImageLoader = new NoneProgressBarImageLoader(getActivity());
		
		Bundle matcher_detail = getArguments();
		
		if(matcher_detail!=null)
		{
			// Sent as user_guid in every page request, selecting whose posts are listed.
			user_guid = matcher_detail.getString("mat_user_guid");
			mat_user_pro =matcher_detail.getString("mat_user_pro");
			mat_user_name = matcher_detail.getString("mat_user_name");
			mat_post_count = matcher_detail.getString("mat_post_count");
			fragment = matcher_detail.getString("fragment");
			Log.i("Mat user guid",user_guid);
			Log.i("mat_user_pro",mat_user_pro);
		}
		
		tv_mat_user=(TextView)rootView.findViewById(R.id.tv_match_name);
		tv_mat_user.setText(mat_user_name);
		tv_mat_user_name=(TextView)rootView.findViewById(R.id.tv_matcher_name);
		tv_mat_user_name.setText(mat_user_name);
		tv_mat_post_count=(TextView)rootView.findViewById(R.id.tv_matcher_post);
		tv_mat_post_count.setText(mat_post_count);
		
		img_mat_pro=(ImageView)rootView.findViewById(R.id.img_matcher);
		noneProgressBarImageLoader.DisplayImage(mat_user_pro, img_mat_pro);
		
		img_back = (ImageView)rootView.findViewById(R.id.img_match_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides this fragment's view in place rather than removing the fragment.
				getView().setVisibility(View.GONE);
			}
		});	
		btn_match = (Button)rootView.findViewById(R.id.btn_match);
		btn_match.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				matchDialog();
				if (mCallBack != null)
					mCallBack.callBack("222222");
				
			}
		});
		
		if(savedInstanceState == null){
			if(fragmentAlreadyLoaded ==false){
				fragmentAlreadyLoaded = true;
				// Paging restarts from 0 on each fresh creation.
				nrow=0;
				new getOwnerPost().execute("http://mobileads.example"+"/tick-get-owner-post");
			}
		}
		
		gridView=(GridView)rootView.findViewById(R.id.matcher_gridview);
		gridView.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				fragobj = new MatchPhotoDetailFragment();
				Bundle args = new Bundle();
				// Position maps straight into array_post_id because it holds the ids in the same
				// order as the thumbnails.
				args.putString("post_id", array_post_id[position]);
				fragobj.setArguments(args);
				
				trans = getActivity().getSupportFragmentManager().beginTransaction();
				// Adds the detail fragment over the current content of root_frame_home; there is
				// no addToBackStack call.
				trans.add(R.id.root_frame_home, fragobj);
				trans.commit();
			}
		});
		
		return rootView;
	}

	public void matchDialog(){
	    final Dialog dialog = new Dialog(getActivity());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.tick_dialog_match);	    
	  
	    ColorDrawable d = new ColorDrawable(Color.BLACK);
	    d.setAlpha(100);
	    dialog.getWindow().setBackgroundDrawable(d);
	    dialog.show();
	 }
	
	/**
	 * Runs on the background thread; any exception is logged and an empty string is returned,
	 * which then fails JSON parsing in onPostExecute.
	 */
	public String PostToOwnerPost(String url) {

		InputStream inputStream = null;
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("post_id", post_id);
			jsonObject.accumulate("longitude", longitude);
			jsonObject.accumulate("latitude", latitude);
			// Reads the shared nrow at send time, so the page requested depends on how many
			// replies have parsed.
			jsonObject.accumulate("nrow", nrow+"");
			jsonObject.accumulate("user_guid", user_guid);

			Log.v("user id from MatchFragment is : ", user_id);
			Log.v("nrow from MatchFragment is : ", nrow+"");

			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			
			HttpResponse httpResponse = httpclient.execute(httpPost);

			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Lines are joined without separators, which leaves JSON text intact since line breaks are
	 * only whitespace there.
	 */
	private static String convertInputStreamToString(InputStream inputStream)throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";

		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;
	}

	private class getOwnerPost extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			Log.d("Url ", urls[0] + "");
			return PostToOwnerPost(urls[0]);
		}

		@SuppressLint("NewApi") 
		@Override
		protected void onPostExecute(String result) {
			
			Log.i("Return getOwnerPost result :", result);
			// Reset before parsing, so even a failed reply lets scrolling trigger another try.
			scrollMore = true;
			try {
				JSONArray jsonarray = new JSONArray(result);
				// nrow counts parsed pages and is sent as the page number of the next request.
				nrow =nrow+1;
				
				for(int i = 0; i<jsonarray.length()-1;i++){
					grid_image.add("http://mobileads.example"+"/uploads/tick/"+jsonarray.getJSONObject(i).getString("image_url"));
					list_post_id.add(jsonarray.getJSONObject(i).getString("post_id"));
				}
				
				thumbnail = (String[]) grid_image.toArray(new String[grid_image.size()]);
				array_post_id = (String[]) list_post_id.toArray(new String[list_post_id.size()]);
				
				// Preload a few pages, then load more only when scrolling near the end
				if(get_nearby_counter<3){
					get_nearby_counter = get_nearby_counter+1;
					new getOwnerPost().execute("http://mobileads.example"+"/tick-get-owner-post");
					isVisible = true;
				}else{
					gridView.setOnScrollListener(new OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							
							// Fires when the last visible cell is within three of the end: with 20
							// items, first visible 12 and 6 visible, 18 >= 17 starts a load.
							if((firstVisibleItem+visibleItemCount)>=(totalItemCount-3) && scrollMore==true){
								scrollMore = false;
								new getOwnerPost().execute("http://mobileads.example"+"/tick-get-owner-post");
							}
						}
					});
				}
					
				// The adapter is created once, and only while the fragment is attached to an
				// activity; later pages pass the whole rebuilt array to updateGridData.
				if(adapter==null) 
				{
					if (getActivity() != null) {
						adapter = new MatchActDetailGridViewAdapter(getActivity(),thumbnail);
						gridView.setAdapter(adapter);
					}
				} 
				else 
				{
					adapter.updateGridData(getActivity(),thumbnail);
				}	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void callBack(String result) {
		// Implements MyListener by showing the received text as a short toast.
		Toast.makeText(getActivity(), ""+result, Toast.LENGTH_SHORT).show();
		
	}

	public void test(){
		Toast.makeText(getActivity(), "zzzzz", Toast.LENGTH_SHORT).show();
		getView().setVisibility(View.GONE); 
	}

}

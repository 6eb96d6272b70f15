/*
 * Shows a chat with one other user and keeps it refreshed from the server. onCreate takes the
 * signed-in user's email and guid from the session and the partner's guid, name and picture from
 * the intent extras. It then starts a loop that runs getMessages every 30 seconds. Sending appends
 * the typed text locally, redraws the list and posts the text through sendMessage. Both tasks
 * build their JSON from the class's static fields; getMessages also moves get_message_state and
 * msg_id forward, and these shape the next poll request. The rows live in three parallel lists
 * that are copied to arrays and passed to ChatListAdapter by setChatListAdapter.
 */
package com.sylavio.tick;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavio.adapter.ChatListAdapter;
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

public class ChatActivity extends ActionBarActivity {
	
	TickUserSessionManager tickSession;
	NoneProgressBarImageLoader noneProgressBarImageLoader;
	
	TextView tv_mat_user_name;
	
	ImageView img_mat_pro;
	ImageView img_back;
	ImageView img_send;
	
	ListView listView;
	
	EditText et_msg;
	
	/**
	 * Array copies of the three lists below, rebuilt before each setChatListAdapter call; index i
	 * of each array describes the same row.
	 */
	String sender_msg[];
	String receiver_msg[];
	String img_mat[];
	
	/**
	 * Every row the code adds puts exactly one entry in each of these lists, so the indexes stay
	 * aligned; an empty string in the sender or receiver list marks the side the row does not
	 * belong to.
	 */
	List list_sender_msg = new ArrayList();
	List list_receiver_msg = new ArrayList();
	List list_img_mat = new ArrayList();
	String mat_user_pro = "",mat_user_name = "";
	
	ChatListAdapter adapter;
	MainClass mainObj;
	
	/**
	 * Static, so values outlive a single activity and are read by the static request methods on
	 * background threads. The state is "1" until the first poll returns status "200" and "2" after
	 * it; getMsg also handles "0", but nothing shown sets it.
	 */
	static String get_message_state = "1";
	static String app_id ="";
	static String app_key ="";
	static String user_id ="";
	static String receiver_id = "receiver@mail.example";
	static String msg="";
	static String user_guid ="";
	static String receiver_guid = "";
	
	static String opt = ">";
	/**
	 * Message id sent with each poll; getMessages moves it forward after each successful response.
	 */
	static String msg_id = "0";
	
	Runnable updater;

	private Handler myHandler = new Handler();
	
	/**
	 * isExit stops updater from rescheduling once the activity is destroyed. isFromSever stays
	 * true until the first send; after that, messages the server returns from this user are
	 * skipped, because sending already added them locally.
	 */
	boolean isExit = false;
	boolean isFromSever = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_chat);
		getSupportActionBar().hide();
		
		tickSession = new TickUserSessionManager(getApplicationContext());
		mainObj = new MainClass();
		
		noneProgressBarImageLoader = new NoneProgressBarImageLoader(getBaseContext());
		
		listView = (ListView)findViewById(R.id.chat_listview);
		
		// The "name" entry holds a JSON string containing user_guid; if it fails to parse,
		// user_guid keeps its previous static value.
		HashMap<String, String> user = tickSession.getUserDetails();
		
		// get user email id
		user_id = user.get("email");
		
		// get user guid
		try {
			JSONObject pro_obj = new JSONObject(user.get("name"));
			user_guid = pro_obj.getString("user_guid");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d("user id is ",user_id+"");
		Log.d("user guid is ",user_guid+"");
		
		// Both are reset here because static fields keep values from an earlier ChatActivity, and
		// a reopened chat must start again with the full first load.
		msg_id = "0";
		
		get_message_state = "1";
		
		Bundle extras = getIntent().getExtras();
        // Without extras, receiver_guid keeps whatever static value it held before.
        if (extras != null) {
        	
        	receiver_guid = extras.getString("sender_guid");
        	mat_user_pro = extras.getString("mat_user_pro");
        	mat_user_name = extras.getString("mat_user_name");
        	
            Log.d("Media is is ", receiver_guid);
        }
        
        
        tv_mat_user_name = (TextView)findViewById(R.id.tv_chatter_name);
    	tv_mat_user_name.setText(mat_user_name);
        
        img_mat_pro = (ImageView)findViewById(R.id.img_chatter);
        noneProgressBarImageLoader.DisplayImage(mat_user_pro,img_mat_pro);
        
        img_back = (ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        et_msg =(EditText)findViewById(R.id.et_message);
        
        img_send = (ImageView)findViewById(R.id.img_sent_message);
        img_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isFromSever = false;
				
				msg = et_msg.getText().toString();
				
				// Empty input is ignored: nothing is added and no request is made.
				if(!msg.equals("")){
					list_sender_msg.add(msg);
					list_receiver_msg.add("");
					list_img_mat.add("");
					
					sender_msg = (String[])list_sender_msg.toArray(new String[list_sender_msg.size()]);
					receiver_msg = (String[])list_receiver_msg.toArray(new String[list_receiver_msg.size()]);
					img_mat = (String[])list_img_mat.toArray(new String[list_img_mat.size()]);
					
					setChatListAdapter();
					
					// The new sendMessage copies msg in its field initializer on the UI thread, so
					// the text it posts is fixed when it is created.
					new sendMessage().execute("http://api.example"+"/tick-send-message");
				}
				
			}
		});
        
		
	    // updater runs once straight away and then posts itself again 30000 ms after each run,
	    // until isExit is true.
	    updater = new Runnable()
	    {
	       @Override
	       public void run() {
	    	   if(!isExit){
	    		   new getMessages().execute("http://api.example"+"/tick-get-messages");
	    		   myHandler.postDelayed(this,30000);
	    	   }
	       }

	   };
	   
	   // need for get message auto update
	   myHandler.post(updater);
		
	}

	/**
	 * The adapter is created on the first call and updated on later ones. Because both send and
	 * poll call this method, the input box is also cleared after every poll refresh.
	 */
	public void setChatListAdapter(){
		if(adapter == null){
			adapter = new ChatListAdapter(ChatActivity.this, sender_msg, receiver_msg,img_mat);
			listView.setAdapter(adapter);
		}else{
			adapter.updateData(sender_msg, receiver_msg,img_mat);
		}	
		listView.setSelection(listView.getLastVisiblePosition());
		et_msg.setText("");
	}
	
	/**
	 * Posts the app keys, the sender and receiver ids and guids, and the message text as JSON. It
	 * returns the response body, "Did not work!" if the entity has no stream, or "" if any
	 * exception is thrown. It runs from sendMessage's background thread.
	 */
	public static String addMessageToServer(String URL, String msg) {
		InputStream inputStream = null;
		String result = "";
		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(URL);

			String json = "";

			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();

			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("receiver_id", receiver_id);
			jsonObject.accumulate("receiver_guid", receiver_guid);
			jsonObject.accumulate("msg", msg);
			
			Log.i("User id is ", user_id);
			Log.i("User guid is ", user_guid);
			Log.i("Receiver id is  ", receiver_id);
			Log.i("Message ", msg);

			json = jsonObject.toString();

			// 4. set json to StringEntity
			StringEntity se = new StringEntity(json);

			// 5. set entity to httpPost
			httpPost.setEntity(se);

			// 6. set httpPost Header
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// 7. Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
				
			}
			else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		// 11. return result
		return result;
	}
	
	// for get messages
	public static String getMsg(String URL) {
		InputStream inputStream = null;
		String result = "";
		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
						
			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(URL);

			String json = "";

			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();

			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("sender_guid", receiver_guid);
			jsonObject.accumulate("msg_id", msg_id);
			
			// State "2" adds opt ">" and state "0" adds "<". The first load (state "1") sends no
			// opt, so it is defined by msg_id "0" alone.
			if(get_message_state.equals("2")){
				jsonObject.accumulate("opt",">");
			}else if(get_message_state.equals("0")){
				jsonObject.accumulate("opt","<");
			}

			Log.i("user id is ", user_id);
			Log.i("user guid is ", user_guid + "");
			Log.i("sender guid is ", receiver_guid + "");
			// 4. convert JSONObject to JSON to String
			json = jsonObject.toString();

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json);

			// 6. set entity to httpPost
			httpPost.setEntity(se);

			// 7. Set some headers to inform server about the type of the
			// content
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// 8.Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				
				Log.d("create url with json data :", "success");
			} else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		// 11. return result
		return result;
	}

	/**
	 * Lines are joined with no separators, so line breaks in the body are dropped. The stream is
	 * closed only if reading finishes without an exception.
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
	
	@Override
    protected void onDestroy()
    {
        // An updater post that is already queued still runs once, finds isExit set and does not
        // reschedule.
        isExit = true;
        super.onDestroy();
    }
	
	private class sendMessage extends AsyncTask<String, Integer, String> {
		/**
		 * Field initializers run when the task is constructed, which is before execute.
		 */
		String text = msg; // this message's own text, taken when it is sent

		@Override
		protected String doInBackground(String... strURL) {
			Log.d("Url ", strURL[0] + "");

			return addMessageToServer(strURL[0], text);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}
		

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Log.i("Progress is : ", "... " + progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The status is only logged. An empty or non-JSON result throws a JSONException, which
			// is caught here.
			Log.d("Return New Post result :", result);
				try {
					
					JSONObject jsonObject = new JSONObject(result);
					
					String success = jsonObject.getString("status");

					if (success.equals("200")) 
					{
						Log.d("send message to server ","success");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

		}
	}
	
	private class getMessages extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strURL) {
			Log.d("Url ", strURL[0] + "");

			return getMsg(strURL[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("Return get-messages  result :"+get_message_state,result);	

				try{
					// The response is expected to hold message objects followed by one status
					// object. An empty array makes index -1 throw, and the catch below swallows
					// it.
					JSONArray jsonArray = new JSONArray(result);
					// the last element carries the response status
					JSONObject json_last_state =jsonArray.getJSONObject(jsonArray.length()-1);
					String status = json_last_state.getString("status");
					
					Log.w("get message state", get_message_state);
					Log.w("status "+get_message_state,status);
					Log.w("json array length "+get_message_state,jsonArray.length() + "");
					
					if(status.equals("200")){	
						// First load: walks from the second-to-last element down to index 0, so
						// rows are added in reverse of server order. msg_id is taken from element
						// 0 on each pass. Example: 3 messages plus status gives length 4, so i =
						// 2, 1, 0 and msg_id = element 0's id.
						if(get_message_state.equals("1")){
							get_message_state = "2";
							
							for(int i= jsonArray.length()-2;i >= 0 ; i--){
								msg_id = jsonArray.getJSONObject(0).getString("msg_id");
								String sender_guid = jsonArray.getJSONObject(i).getString("msg_sender_guid");
								
								if(sender_guid.equals(user_guid)){
									if(isFromSever){
										list_receiver_msg.add("");
										// Picture addresses are built by appending pro_image_url
										// to a fixed uploads path.
										list_img_mat.add("http://api.example"+"/uploads/tick/"+jsonArray.getJSONObject(i).getString("pro_image_url"));
										list_sender_msg.add(jsonArray.getJSONObject(i).getString("msg_text"));
									}
								}else {
									list_img_mat.add("http://api.example"+"/uploads/tick/"+jsonArray.getJSONObject(i).getString("pro_image_url"));
									list_receiver_msg.add(jsonArray.getJSONObject(i).getString("msg_text"));
									list_sender_msg.add("");
								}
								Log.i("MMMMSSSSGGG",msg_id+"");
							}
							
						}else{
							// Later polls: walk in server order from 0 to length-2, and take
							// msg_id from the last message. Example: length 3 gives i = 0, 1 and
							// msg_id from index 1.
							for(int i= 0; i < (jsonArray.length() -1); i++){
								msg_id = jsonArray.getJSONObject(jsonArray.length()-2).getString("msg_id");
								
								String sender_guid = jsonArray.getJSONObject(i).getString("msg_sender_guid");
								if(sender_guid.equals(user_guid)){
									if(isFromSever){
										list_receiver_msg.add("");
										list_img_mat.add("http://api.example"+"/uploads/tick/"+jsonArray.getJSONObject(i).getString("pro_image_url"));
										list_sender_msg.add(jsonArray.getJSONObject(i).getString("msg_text"));
									}
								}else{
									list_img_mat.add("http://api.example"+"/uploads/tick/"+jsonArray.getJSONObject(i).getString("pro_image_url"));
									list_receiver_msg.add(jsonArray.getJSONObject(i).getString("msg_text"));
									list_sender_msg.add("");
								}		
							}
						}
					}
									
					// The arrays are rebuilt even when the status is not "200", so existing rows
					// are shown again.
					sender_msg = (String[])list_sender_msg.toArray(new String[list_sender_msg.size()]);
					receiver_msg = (String[])list_receiver_msg.toArray(new String[list_receiver_msg.size()]);
					img_mat = (String[])list_img_mat.toArray(new String[list_img_mat.size()]);

					// When there are no rows yet, img_mat[0] throws; the catch skips
					// setChatListAdapter, so the list stays empty.
					Log.d("sfsdfsadf",img_mat[0] +"");
					
					setChatListAdapter();
				}catch(Exception e){
				}
				
		}
	}
}

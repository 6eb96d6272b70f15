/*
 * Lets the user take a photo or pick one from the gallery, then posts it with a description to the
 * add-post service. onActivityResult turns either kind of result into the picture bitmap,
 * shrinking it when the result comes as a uri, and the post button refuses to send without a
 * picture. The addPost task encodes the picture as Base64 JPEG on the main thread. It then sends
 * the picture with the user's ids and last known location from a background thread. On status
 * "200" it clears the form, sets the session's user-post flag and asks Tick to go back to Home.
 */
package com.sylavio.tick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sylavio.classes.TickUserSessionManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import brilador.GPSTracker;
import brilador.MainClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The Camera tab: take or pick a picture, write a description and post it. After the post the
 * pager goes back to Home, which refreshes the feed.
 */
public class CameraFragment extends Fragment {

	static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;
	/**
	 * These fields are static and shared by every instance of this fragment. user_id and user_guid
	 * are overwritten on each view creation, and the location on each post.
	 */
	static String app_id = "123";
	static String app_key = "123";
	static String user_id = "";
	static String user_guid = "";
	static String latitude = "0";
	static String longitude = "0";

	MainClass mainObj;
	TickUserSessionManager tickSession;
	ImageView img_camera_post;
	EditText et_description;
	Button btn_camera, btn_gallery, btn_post;
	Bitmap picture;
	private ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tick_fragment_camera, container, false);
		mainObj = new MainClass();
		tickSession = new TickUserSessionManager(getActivity());
		HashMap<String, String> user = tickSession.getUserDetails();
		try {
			// The user JSON is stored under "name" and its "email" field serves as user_id; if the
			// read fails, both keep their previous values.
			JSONObject jsonObject = new JSONObject(user.get("name"));
			user_guid = jsonObject.getString("user_guid");
			user_id = jsonObject.getString("email");
		} catch (Exception e) {
		}

		img_camera_post = (ImageView) rootView.findViewById(R.id.img_camera_post);
		et_description = (EditText) rootView.findViewById(R.id.et_camera_description);
		btn_camera = (Button) rootView.findViewById(R.id.btn_camera);
		btn_gallery = (Button) rootView.findViewById(R.id.btn_gallery);
		btn_post = (Button) rootView.findViewById(R.id.btn_camera_post);

		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});

		btn_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		});

		btn_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// picture stays null until onActivityResult reads one, and it becomes null again
				// after a successful post.
				if (picture == null) {
					Toast.makeText(getActivity(), "Please take or choose a picture!", Toast.LENGTH_LONG).show();
				} else {
					new addPost().execute(mainObj.web_service_server1 + "/tick-add-post");
				}
			}
		});
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker, or a result with no intent, leaves the current picture
		// unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		try {
			// Both request codes take this path: the branch depends only on whether the result
			// carries a uri.
			Uri uri = data.getData();
			if (uri != null) {
				// a picked or full-size picture: read it at no more than about 1024 pixels a side
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = getActivity().getContentResolver().openInputStream(uri);
				// With inJustDecodeBounds set, only the size is read and the stream is used up, so
				// it is reopened for the real decode.
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inSampleSize = 1;
				// The sample size doubles until the longer side divided by it is 1024 or less. A
				// 4000 x 3000 picture gives 4000, 2000, then 1000, so inSampleSize ends at 4 and
				// the bitmap is about 1000 x 750.
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				in = getActivity().getContentResolver().openInputStream(uri);
				picture = BitmapFactory.decodeStream(in, null, options);
				in.close();
			} else {
				// the camera's picture in the result
				picture = (Bitmap) data.getExtras().get("data");
			}
			img_camera_post.setImageBitmap(picture);
		} catch (Exception e) {
			// Any failure to read the picture is logged and reported in a toast, and the fragment
			// keeps running.
			Log.d("Cannot read the picture", "" + e);
			Toast.makeText(getActivity(), "Cannot read the picture!", Toast.LENGTH_LONG).show();
		}
	}

	public String PostToAddPost(String url, String description, String image) {
		// Stays empty when any step throws, and addPost then reports that the post failed.
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("description", description);
			jsonObject.accumulate("latitude", latitude);
			jsonObject.accumulate("longitude", longitude);
			// The whole picture goes into the JSON body as one Base64 line.
			jsonObject.accumulate("image", image);
			StringEntity se = new StringEntity(jsonObject.toString());

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// This blocks on the network, which is why addPost calls it from doInBackground.
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = mainObj.convertInputStreamToString(inputStream);
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}

	/** Request to add a post */
	private class addPost extends AsyncTask<String, Void, String> {
		String description, image;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread, where the views can be read; the compression
			// and encoding below also run there, before the background step starts.
			description = et_description.getText().toString();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// NO_WRAP keeps the Base64 text on one line inside the JSON value.
			image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
			GPSTracker gps = new GPSTracker(getActivity().getApplicationContext());
			// Uses the last known location, or 0 when the device has none.
			latitude = "" + gps.getLatitude();
			longitude = "" + gps.getLongitude();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Posting. Please wait...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled by the user and stays up until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return PostToAddPost(urls[0], description, image);
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.d("Add post result", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The status is compared as text. Any other status, an empty result or unreadable
				// JSON falls through to the failure toast.
				if (jsonObject.getString("status").equals("200")) {
					Toast.makeText(getActivity(), "Posted!", Toast.LENGTH_LONG).show();
					picture = null;
					img_camera_post.setImageResource(R.drawable.blank_img);
					et_description.setText("");
					tickSession.setIsUserPost(true);
					((Tick) getActivity()).backToHome(true);
					// Returning here keeps the failure toast below from showing.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(getActivity(), "Could not post!", Toast.LENGTH_LONG).show();
		}
	}
}

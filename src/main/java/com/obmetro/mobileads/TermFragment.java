/*
 * Shows the terms and conditions page in a JavaScript-enabled WebView and keeps a blocking
 * progress dialog up while the page loads. The fragment handles the back key itself by swapping in
 * HomeFragment.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brilador.UserSessionManager;

@SuppressLint("NewApi")
public class TermFragment extends Fragment {

	UserSessionManager session;
	WebView webView;
	ProgressDialog progressDiaglog;
	
	public TermFragment(){}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_term, container, false);
		session = new UserSessionManager(getActivity());
		// The root view must be focusable and hold focus, or the key listener never receives the
		// back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
		@Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

             // ACTION_DOWN falls through and returns false, so only the release triggers the swap,
             // once per press.
             if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) { // once, on release
                // back key returns to the home screen
                ((MainActivity) getActivity()).setActionBarTitle("Welcome "+session.getUserName());

                   // The cast above requires the host activity to be MainActivity, and
                   // HomeFragment then takes this fragment's place in frame_container.
                   Fragment fragment = new HomeFragment();
                   FragmentManager fragmentManager = getFragmentManager();
                   fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

                return true;

            }
             else return false;
         }
    });
		
		progressDiaglog  = new ProgressDialog(getActivity());
		webView= (WebView)rootView.findViewById(R.id.wv_condition);
		
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
			
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDiaglog.setMessage("Loading, Please wait...");
				progressDiaglog.setIndeterminate(false);
				// Because the dialog cannot be cancelled, it stays up until onPageFinished
				// dismisses it.
				progressDiaglog.setCancelable(false);
				progressDiaglog.show();
				
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDiaglog.dismiss();
			}
		});
        
        
        webView.loadUrl("http://terms-host.example/conditions/Terms&Conditions.html");
		
        
		return rootView;
	}
	
	


}

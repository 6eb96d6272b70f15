/*
 * Shows a remote page inside the fragment's layout with JavaScript enabled, and covers each page
 * load with a modal progress dialog. The WebViewClient opens the dialog when a page starts and
 * closes it when that page finishes, so links followed inside the view also bring it up.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brilador.UserSessionManager;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class AboutFragment extends Fragment {
	ProgressDialog progressDiaglog;
	UserSessionManager session;
	WebView webView;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.fragment_about,container, false);
		session = new UserSessionManager(getActivity());
		progressDiaglog = new ProgressDialog(getActivity());
		webView = (WebView) rootView.findViewById(R.id.wv_about);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() { 
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);			
				// The single dialog is reused for every load, and since it is not cancelable it
				// blocks the screen until onPageFinished dismisses it.
				progressDiaglog.setMessage("Loading, Please wait...");
				progressDiaglog.setIndeterminate(false);
				progressDiaglog.setCancelable(false);
				progressDiaglog.show();
			}
			
			@Override			
			public void onPageFinished(WebView view, String url) {				
				super.onPageFinished(view, url);
				progressDiaglog.dismiss();	
		     }
			
		});
		webView.loadUrl("http://company.example/conditions/aboutus.html");
		return rootView;
	}
}

/*
 * Builds the home tab: shortcut buttons and a WebView banner carousel. On view creation it looks
 * up views, wires clicks, then requests the banner list and configures the WebView. ParseJson
 * fills bannerList and starts a thread that saves each banner image to external storage, records
 * the paths in imageNames, and posts message 0. The handler then loads a local page and registers
 * JsInterface. Through that bridge the page reads the image paths and reports clicks by index,
 * which open the banner and report the click to the server.
 */
package com.garbedor.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.entity.BannerEntity;
import com.garbedor.utils.HttpConnectUtil;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	
	private View homeFragment;
	private Context mContext = null;
	private WebView webView;
	
	private LinearLayout signBtn;
	private LinearLayout wifiBtn;
	private LinearLayout newsBtn;
	private LinearLayout dljyBtn;
	private LinearLayout wzcxBtn;
	private LinearLayout tczhBtn;
	private LinearLayout wdjyBtn;

	/**
	 * Filled in reply order. The index the page passes to imageClick selects from this list, and
	 * that index also names the saved image file.
	 */
	private List<BannerEntity> bannerList;

	/**
	 * Built on the download thread. It is complete before message 0 loads the page that calls
	 * getImagePath.
	 */
	private  List<String> imageNames;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		homeFragment = inflater.inflate(R.layout.home, container, false);
		
		init();
		// This must run before Event and loadWebView, which both use the fields it sets.
		findViewById();
		Event();
		loadWebView();
		return homeFragment;
	}
	
	private void init() {}
	
	private void loadWebView(){
		// The list is created before the request is queued, so ParseJson can append to it when the
		// reply arrives.
		bannerList = new ArrayList<BannerEntity>();
		bannerAction();
		// The banner reply arrives later on the main thread, so the WebView is configured before
		// loadUrl is called.
		initWebView();
	}
	
	private void findViewById() {
		signBtn = (LinearLayout) homeFragment.findViewById(R.id.signBtn);
		webView= (WebView) homeFragment.findViewById(R.id.webView);
		wifiBtn = (LinearLayout) homeFragment.findViewById(R.id.wifiBtn);
		newsBtn = (LinearLayout) homeFragment.findViewById(R.id.newsBtn);
		dljyBtn= (LinearLayout) homeFragment.findViewById(R.id.dljyBtn);
		wzcxBtn = (LinearLayout) homeFragment.findViewById(R.id.wzcxBtn);
		tczhBtn = (LinearLayout) homeFragment.findViewById(R.id.tczhBtn);
		wdjyBtn = (LinearLayout) homeFragment.findViewById(R.id.wdjyBtn);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webView = (WebView) homeFragment.findViewById(R.id.webView);
		
		WebSettings webseting = webView.getSettings();
		webseting.setDomStorageEnabled(true);
		// The app cache limit is 1024 * 1024 * 8 = 8,388,608 bytes (8 MB), kept in a private
		// "cache" directory.
		webseting.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = mContext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCachePath);
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webseting.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());

	}
	
	@SuppressLint("JavascriptInterface")
	private void loadUrl(String bannerUrl) {
		webView.loadUrl(bannerUrl);
		// Exposes JsInterface to page scripts under the name AndroidWebView.
		webView.addJavascriptInterface(new JsInterface(mContext), "AndroidWebView");
	}
	
	/**
	 * Created on the main thread with the fragment, so message 0 from the download thread calls
	 * loadUrl on the thread that owns the WebView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				loadUrl("file:///android_asset/html/banner.html");
				break;
			default:
				break;
			}
		}
	};
	
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			mContext = context; 
		}

		/**
		 * Returns the local banner image paths, comma separated
		 * **/
		@JavascriptInterface
		public String getImagePath() {
			// Copies the paths and strips the brackets from List.toString. For example, two paths
			// become "/x/0.jpg, /x/1.jpg", joined by a comma and a space. No images gives "".
			List<String> imageList = new ArrayList<String>();
			for (int i = 0; i < imageNames.size(); i++) {
				imageList.add(imageNames.get(i));
			}
			return imageList.toString().replace("[", "").replace("]", "");
		}

		/**
		 * Handles a click on a banner image
		 * **/
		@JavascriptInterface
		public void imageClick(String number) {
			// An empty argument is ignored. Any other value is parsed as an index into bannerList,
			// so a non-number or out-of-range value throws.
			if (number.length() == 0) {
				return;
			}
			BannerEntity info = bannerList.get(Integer.parseInt(number));
			if (info.getType().equals("1")) {// external link, opened in the browser
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(info.getBannerUrl());
				intent.setData(content_url);
				startActivity(intent);
			} else {// shown in an in-app page
				Intent intent = new Intent(mContext,
						BannerAdvertisementActivity.class);
				intent.putExtra("title", info.getTitle());
				// In-app banners carry a relative URL, which is prefixed with the fixed server
				// address.
				intent.putExtra("bannerUrl", "http://www.app-server.example"
						+ info.getBannerUrl());
				startActivity(intent);
			}
			// The click is reported after the page opens, for both banner types.
			clickCountAction(info.getBannerId());

		}
	}
	
	/*******************************
	 * Reports a banner click
	 ********************************/
	private void clickCountAction(String aid) {
		Map<String, String> map = new HashMap<String, String>();
		// aid is the banner id taken from the "aid" field of the banner reply.
		map.put("aid", aid);

		NormalPostRequest myRequest = new NormalPostRequest(
				"/advertupdateNum.action",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject arg0) {

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
					}
				}, map);
		MainApplication.requestQueue.add(myRequest);
		MainApplication.requestQueue.start();
	}
	
	/*******************************
	 * Click listeners
	 ********************************/
	private void Event() {
		signBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				signUpAction();
			}
		});
		
		wifiBtn.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ConnectActivity.class);
				intent.putExtra("type", "normal");
				startActivity(intent);
			}
		});;
		
		newsBtn.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsActivity.class);
				startActivity(intent);
			}
		});
		
		dljyBtn.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LipeiActivity.class);
				startActivity(intent);
			}
		});
		
		wzcxBtn.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				ToastUtils.Short(mContext, "\u6b64\u529f\u80fd\u6682\u672a\u5f00\u901a!");
			}
		});;
		
		tczhBtn.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TczhActivity.class);
				startActivity(intent);
			}
		});
		
		wdjyBtn.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyFillListActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/*******************************
     * Daily sign-in
     ********************************/
    private void signUpAction() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", MainApplication.userId);
        NormalPostRequest myRequest = new NormalPostRequest("/usersigndk.action", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject arg0) {
                try {
                    JSONObject object = arg0.getJSONObject("sign");
                    String msg = object.getString("msg");
                    // A msg other than "success" shows a different toast but still opens
                    // MySignActivity. Only a parse failure or a network error keeps the user here.
                    if (msg.equals("success")) {
                        ToastUtils.Short(mContext, "\u7b7e\u5230\u6210\u529f!");
                        startActivity(new Intent(mContext, MySignActivity.class));
                    } else {
                        ToastUtils.Short(mContext, "\u60a8\u5df2\u6210\u529f\u7b7e\u5230!");
                        startActivity(new Intent(mContext, MySignActivity.class));
                    }
                } catch (Exception e) {
                    ToastUtils.Short(mContext, "\u7b7e\u5230\u5931\u8d25\u8bf7\u91cd\u8bd5!");
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                ToastUtils.Short(mContext, "\u7b7e\u5230\u5931\u8d25\u8bf7\u91cd\u8bd5!");
            }
        }, map);
        // Sets a 20000 ms timeout with one retry and backoff multiplier 1.0. Volley grows the
        // timeout by itself on retry, so the second attempt gets 40000 ms.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		MainApplication.requestQueue.add(myRequest);
        MainApplication.requestQueue.start();
    }

	/*******************************
	 * Loads the banner ads
	 ********************************/
	private void bannerAction() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", "1");

		NormalPostRequest myRequest = new NormalPostRequest(
				"/adadvertviewApp.action",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject arg0) {
						ParseJson(arg0);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
					}
				}, map);
		MainApplication.requestQueue.add(myRequest);
		MainApplication.requestQueue.start();
	}

	private void ParseJson(JSONObject json) {
		System.out.println("json:" + json);
		try {
			// Each element of "advert" must supply pic, url, aid, title and type. The image URL is
			// the fixed server address plus pic.
			JSONArray array = json.getJSONArray("advert");

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				BannerEntity info = new BannerEntity();

				info.setImageUrl("http://www.app-server.example"
						+ object.getString("pic"));
				info.setBannerUrl(object.getString("url"));
				info.setBannerId(object.getString("aid"));
				info.setTitle(object.getString("title"));
				info.setType(object.getString("type"));

				bannerList.add(info);
			}
		} catch (Exception e) {

		}
		// The download thread starts even if parsing failed part-way, so the page still loads with
		// whatever entries were added, possibly none.
		new Thread(){
			public void run(){
				downLoadBannerImage(bannerList);
			}
		}.start();
	}
	
	/*******************************
	 * Downloads the banner images to external storage
	 ********************************/
	private void downLoadBannerImage(List<BannerEntity> bannerList) {
		// A new list is built on each run, with one path per banner.
		imageNames = new ArrayList<String>();

		for (int i = 0; i < bannerList.size(); i++) {
			String bannerImage = bannerList.get(i).getImageUrl();
			// Files are named by position, so entry 2 becomes "2.jpg" and matches index 2 in
			// bannerList.
			String fileName = i + ".jpg";

			// The path is added before the download, so a failed or non-200 download still leaves
			// its path in the list.
			imageNames.add(Environment.getExternalStorageDirectory()
					+ "/ShengDao/data/banner/" + fileName);
			try {
				HttpURLConnection connect = HttpConnectUtil.connect(
						bannerImage, "GET");
				if (connect.getResponseCode() == 200) {
					HttpConnectUtil.saveIntentImage(connect.getInputStream(),
							Environment.getExternalStorageDirectory()
									+ "/ShengDao/data/banner/", fileName);
				}
				// Each connection is closed after its attempt, and an exception only skips to the
				// next banner.
				connect.disconnect();
			} catch (Exception e) {

			}
		}

		// Posted once, after every banner has been tried, so the page sees a complete imageNames
		// list.
		handler.sendEmptyMessage(0);
	}
}

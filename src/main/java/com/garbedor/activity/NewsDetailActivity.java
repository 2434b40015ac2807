/*
 * Shows one news article in a WebView, with its like count and a list of comments. init reads the
 * "newsId" extra and fetches the article's page path, like count and comments; the page loads at
 * once, but comments stay in commentList until the page finishes. One second after each page
 * finish, handler message 0 binds commentList to a new adapter and resizes the list so it shows
 * every row. Liking posts to the up-vote endpoint and raises the shown count on success. A comment
 * of at most 50 characters is posted and added locally, and message 1 refreshes the list when the
 * server confirms it.
 */
package com.garbedor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.CommentItemAdapter;
import com.garbedor.compont.CustomProgress;
import com.garbedor.entity.CommentItem;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class NewsDetailActivity extends RoboActivity {
	@InjectView(R.id.webView)
	WebView webView;
	@InjectView(R.id.commentBtn)
	Button commentBtn; // 添加评论按钮
	@InjectView(R.id.zanBtn)
	Button zanBtn; // 点赞按钮
	/**
	 * Holds the article's like count from "znum"; zanAction increments it locally rather than
	 * reloading it.
	 */
	@InjectView(R.id.number)
	TextView number;
	@InjectView(R.id.commentList)
	ListView commentListView; // 评论列表
	private CommentItemAdapter adapter; // 评论列表适配器
	/**
	 * It starts empty so the dialog can add to it before any data arrives. newsAction replaces it
	 * with a new list, and handler case 0 wraps whichever list is current at that moment.
	 */
	private List<CommentItem> commentList = new ArrayList<CommentItem>(); // 评论列表数据
	/**
	 * It is made visible only when the page has finished and the comments are bound.
	 */
	@InjectView(R.id.tempLayout)
	LinearLayout tempLayout; // 临时遮盖层
	/**
	 * The comment most recently added locally from the dialog.
	 */
	private CommentItem item;
	@InjectView(R.id.backBtn)
	LinearLayout backbtn;
	@InjectView(R.id.title)
	TextView title;
	private Context mContext;
	private CustomProgress progress;
	private String newsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("新闻详情");
		progress = new CustomProgress(mContext);

		Intent intent = getIntent();
		newsId = intent.getStringExtra("newsId");

		newsAction();
	}

	private void newsAction() {
		progress.show(mContext, "数据加载中...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", newsId);
		Request<JSONObject> request = new NormalPostRequest("/msg_news_show.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String url = response.getString("url");
							// The page starts loading before the comments are parsed; the adapter
							// is built only after the page finishes, so it sees the parsed list.
							initWebView("http://www.newsapp.example/" + url);
							JSONArray arr = response.getJSONArray("comment");
							// If "comment" is missing, getJSONArray throws first and the count is
							// never set.
							number.setText(response.getString("znum"));
							commentList = new ArrayList<CommentItem>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.getJSONObject(i);
								CommentItem item = new CommentItem();
								item.setContent(object.getString("content"));
								item.setDate(object.getString("ctime"));
								item.setZnum(object.getString("znum"));
								item.setName(object.getString("nicename"));
								item.setPic(object.getString("pic"));
								commentList.add(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after success or a JSON failure, so the dialog never stays open
						// after a reply.
						progress.Dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.Dismiss();
					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	private void zanAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", newsId);
		params.put("uid", MainApplication.userId);
		Request<JSONObject> request = new NormalPostRequest("/msg_news_doUp.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("status").equals("success")) {
								ToastUtils.Short(mContext, "点赞成功!");
								// The count is read back from the label; for example "12" becomes
								// 13. Text that is not a number throws, and the exception is
								// swallowed after the success toast has already been shown.
								int count = Integer.parseInt(number.getText()
										+ "");
								count++;
								number.setText(count + "");
							} else {
								// Any status other than "success" is reported as a repeat like.
								ToastUtils.Short(mContext, "您已经点过赞啦!");
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					// Network errors on a like give no feedback.
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	/**
	 * Sends the news id as "nid", the user id and the raw comment text.
	 */
	private void commetAction(String comment) {

		progress.show(mContext, "评论提交中...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("nid", newsId);
		params.put("uid", MainApplication.userId);
		params.put("content", comment);
		Request<JSONObject> request = new NormalPostRequest(
				"/msg_news_comment_save.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("status").equals("success")) {
								ToastUtils.Short(mContext, "评论成功!");
								// Message 1 tells the adapter about the item the dialog has
								// already added to commentList.
								handler.sendEmptyMessage(1);
							} else {
								ToastUtils.Short(mContext, "评论失败，请重试!");
							}
						} catch (Exception e) {
						}
						progress.Dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						progress.Dismiss();
					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		// JavaScript is enabled for the loaded page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this same WebView, and returning true marks the navigation as
				// handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each page finish, including after an in-view navigation, starts a thread that
				// waits 1000 ms and then sends message 0. The handler was created on the main
				// thread, so the view work runs there.
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}
				}.start();
			}

		});
	}

	private void Event() {
		zanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zanAction();
			}
		});
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputCommentDialog();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 页面加载完毕的Handler 0：加载完毕 1：刷新列表数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Rebuilds the adapter from the current commentList and sizes the list to its
				// contents.
				tempLayout.setVisibility(View.VISIBLE);
				adapter = new CommentItemAdapter(mContext, commentList);
				commentListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(commentListView);
				break;
			case 1:
				// adapter is null if a comment succeeds before the page has finished; the new item
				// then appears when case 0 builds the adapter.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				setListViewHeightBasedOnChildren(commentListView);
				break;
			}
		}
	};

	private void inputCommentDialog() {
		final EditText commentEdit = new EditText(this);
		commentEdit.setFocusable(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("新闻评论").setIcon(R.drawable.logo).setView(commentEdit)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("发布", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String comment = commentEdit.getText().toString();
				// Lengths up to and including 50 are accepted, and an empty comment is accepted
				// too.
				if (comment.length() > 50) {
					ToastUtils.Short(mContext, "评论内容不能超过50字！");
				} else {
					// 向服务器提交评论内容
					commetAction(comment);
					// 更新评论列表
					item = new CommentItem();
					item.setName(MainApplication.nikeName);
					item.setDate(TimeUtils.getNormalDataTime2());
					item.setContent(comment);
					// Uses the literal "self" instead of a server image path for this item's pic.
					item.setPic("self");
					commentList.add(item);
				}
			}
		});
		builder.show();

	}

	/**
	 * The list gets a fixed height equal to its full content. For example, three rows of 80 px
	 * with a 2 px divider give 240 + 2*2 = 244. With no adapter it returns unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}

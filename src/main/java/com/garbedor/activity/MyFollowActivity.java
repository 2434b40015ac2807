/*
 * Shows the signed-in user's followed goods and followed people in two tabs, and lets a long press
 * unfollow an entry. onCreate sets the title, wires the listeners and fetches the goods tab, while
 * the people tab is fetched on its first selection. Each fetch posts MainApplication.userId with
 * fixed paging values through NormalPostRequest on the shared MainApplication.requestQueue, then
 * parses the JSON into a list backing a newly built adapter. A long press opens a confirm dialog
 * whose OK button posts a delete and, on a "success" msg, drops that row and refreshes. The two
 * lists and adapters are the shared state, and a null adapter marks a tab that has not loaded yet.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.FollowMeItemAdapter;
import com.garbedor.adapter.MyFollowGoodsAdapter;
import com.garbedor.entity.FollowMeEntity;
import com.garbedor.entity.TczhItem;
import com.garbedor.utils.NormalPostRequest;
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

public class MyFollowActivity extends RoboActivity{
	
	@InjectView(R.id.backBtn)
	LinearLayout backBtn; 

	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.followGoods)
	LinearLayout followGoodsBtn;
	
	@InjectView(R.id.followPerson)
	LinearLayout followPersonBtn;
	
	@InjectView(R.id.personFlag)
	TextView personFlag;
	
	@InjectView(R.id.goodsFlag)
	TextView goodsFlag;
	
	@InjectView(R.id.personText)
	TextView personText;
	
	@InjectView(R.id.goodsText)
	TextView goodsText;
	
	@InjectView(R.id.personListView)
	ListView personListView;
	
	@InjectView(R.id.goodsListView)
	GridView goodsListView;
	
	/**
	 * Rows for the people tab, rebuilt on each parse and indexed by the ListView's positions.
	 */
	private List<FollowMeEntity> personList;
	
	/**
	 * Rows for the goods grid, rebuilt on each parse and indexed by the GridView's positions.
	 */
	private List<TczhItem> goodsList;
	
	private Context mContext = null;
	
	/**
	 * Stays null until a people response parses fully, and the tab listener uses that null to
	 * decide whether to fetch.
	 */
	private FollowMeItemAdapter personAdapter = null;
	
	/**
	 * Stays null until a goods response parses fully, and the goods tab listener refetches while
	 * it is null.
	 */
	private MyFollowGoodsAdapter goodsAdapter = null;
	
	/**
	 * Holds whichever confirm dialog was opened last, so the button handlers dismiss the current
	 * one.
	 */
	private AlertDialog alertDialog;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_my_follow); 
        // init runs first so mContext is set before any listener or response handler reads it.
        init();
        Event();
        // Only the goods tab is fetched up front; the people tab waits for its button.
        goodsLoadData();
    }  
	
	private void init(){
		mContext = MyFollowActivity.this;
		title.setText("我关注的");
	}
	
	/*
	 * 商品数据加载
	 */
	private void goodsLoadData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		map.put("page", "20");
		map.put("pagenum", "1");
		Request<JSONObject> jsonRequest = new NormalPostRequest(
				"/ufgview.action", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ParseGoodsJson(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, map);
		// Volley timeout of 20000 ms, one retry and a backoff multiplier of 1.0, so the retry also
		// waits 20 s.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				1,
				1.0F));
		MainApplication.requestQueue.add(jsonRequest);
		MainApplication.requestQueue.start();
	}
	
	/*
	 * 商品展示赋值
	 */
	private void ParseGoodsJson(JSONObject json) {
		try {
			// Each element needs every key read below; a missing one makes getString throw into
			// the catch.
			JSONArray goods = json.getJSONArray("goods");
			// A fresh list replaces the old one, so on a mid-loop failure it keeps only the rows
			// parsed before it, while the adapter is not replaced.
			goodsList = new ArrayList<TczhItem>();
			for (int i = 0; i < goods.length(); i++) {
				JSONObject item = goods.getJSONObject(i);
				TczhItem resultItem = new TczhItem();
				resultItem.setId(item.getString("id"));
				resultItem.setUid(item.getString("uid"));
				resultItem.setDate(item.getString("ddate"));
				resultItem.setTitle(item.getString("title"));
				resultItem.setImage(item.getString("pics"));
				// The price is prefixed with the yuan sign, so "12.5" is stored as "￥12.5".
				resultItem.setPrice("￥" + item.getString("price"));
				goodsList.add(resultItem);
			}
			goodsAdapter = new MyFollowGoodsAdapter(mContext, goodsList);
			goodsListView.setAdapter(goodsAdapter);
			goodsAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A failed parse leaves goodsAdapter unchanged, so while it is still null a later
			// goods tab click fetches again.
			ToastUtils.Short(mContext, "数据加载失败，请重试!");
		}
	}
	
	
	
	/*
	 * 关注人数据加载
	 */
	private void personLoadData() {
		// Same paging parameters as the goods fetch, but no retry policy is set, so Volley's
		// default applies.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		map.put("page", "20");
		map.put("pagenum", "1");
		Request<JSONObject> jsonRequest = new NormalPostRequest(
				"/ufpselect.action", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ParsePersonJson(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, map);
		MainApplication.requestQueue.add(jsonRequest);
		MainApplication.requestQueue.start();
	}
	
	/*
	 * 关注人展示赋值
	 */
	private void ParsePersonJson(JSONObject json) {
		try {
			// Reads the array under the key spelled "peopol", as the server response is parsed
			// here.
			JSONArray peopol = json.getJSONArray("peopol");
			personList = new ArrayList<FollowMeEntity>();
			for (int i = 0; i < peopol.length(); i++) {
				JSONObject item = peopol.getJSONObject(i);
				FollowMeEntity resultItem = new FollowMeEntity();
				resultItem.setId(item.getString("id"));
				resultItem.setMotto(item.getString("sign"));
				resultItem.setNikeName(item.getString("nicename"));
				resultItem.setImage(item.getString("pic"));
				// Every parsed entry gets follow flag "1".
				resultItem.setFollowFlag("1");
				personList.add(resultItem);
			}
			personAdapter = new FollowMeItemAdapter(mContext, personList);
			personListView.setAdapter(personAdapter);
			personAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	/**
	 * uid is the entry's id, sent to the server as folid. position is the entry's index in
	 * personList, used to drop the row on success.
	 */
	private void alertPersonFollowCancel(final String uid, final int position){
		alertDialog = new AlertDialog.Builder(mContext).create();
		// The custom layout is set only after show(), since AlertDialog installs its own content
		// when first shown and would replace a layout set earlier.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		
		View cancel = alertDialog.getWindow().findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		View ok = alertDialog.getWindow().findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first closes the dialog whatever the request result turns out to be.
				alertDialog.dismiss();
				personFollowCancelAction(uid, position);
			}
		});
		TextView alertMessage = (TextView) alertDialog.getWindow().findViewById(R.id.alertMessage);
		alertMessage.setText(R.string.person_cancel);
	}
	
	/**
	 * goodsId is the goods entry's id. position is its index in goodsList.
	 */
	private void alertGoodsFollowCancel(final String goodsId, final int position){
		// Same dialog flow as the people version, but with the goods message and the goods delete
		// action.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		
		View cancel = alertDialog.getWindow().findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		View ok = alertDialog.getWindow().findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				goodsFollowCancelAction(goodsId, position);
			}
		});
		TextView alertMessage = (TextView) alertDialog.getWindow().findViewById(R.id.alertMessage);
		alertMessage.setText(R.string.goods_cancel);
	}
	
	private void personFollowCancelAction(final String uid, final int position) {
		// Posts the current user as uid and the unfollowed person's id as folid.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		map.put("folid", uid);
		Request<JSONObject> jsonRequest = new NormalPostRequest(
				"/ufpDelete.action", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Success is read from UserFollowPeople.msg; any other msg value shows
							// the failure toast.
							JSONObject result = response.getJSONObject("UserFollowPeople");
							if(result.getString("msg").equals("success")){
								// position is an int, so remove(int) drops the entry at that index, not
								// a matching value.
								personList.remove(position);
								personAdapter.notifyDataSetChanged();
								ToastUtils.Short(mContext, "取消关注成功!");
							}
							else {
								ToastUtils.Short(mContext, "取消关注失败，请重试!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after either branch, including after a JSONException.
						System.out.println("person:" + response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtils.Short(mContext, "取消关注失败，请重试!");
					}
				}, map);
		MainApplication.requestQueue.add(jsonRequest);
		MainApplication.requestQueue.start();
	}
	
	private void goodsFollowCancelAction(final String goodsId, final int position) {
		// Posts the current user as uid and the goods id as folid, the same parameter name the
		// people delete uses.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		map.put("folid", goodsId);
		Request<JSONObject> jsonRequest = new NormalPostRequest(
				"/ufgdelete.action", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Success is read from UserFollowgoods.msg; parse errors here are
							// swallowed without a toast.
							JSONObject result = response.getJSONObject("UserFollowgoods");
							if(result.getString("msg").equals("success")){
								// Removes by index, the position captured at long-press time, then
								// refreshes the grid.
								goodsList.remove(position);
								goodsAdapter.notifyDataSetChanged();
								ToastUtils.Short(mContext, "取消关注成功!");
							}
							else {
								ToastUtils.Short(mContext, "取消关注失败，请重试!");
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtils.Short(mContext, "取消关注失败，请重试!");
					}
				}, map);
		MainApplication.requestQueue.add(jsonRequest);
		MainApplication.requestQueue.start();
	}
	
	private void Event(){
		personListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position from the ListView indexes personList directly, since the adapter
				// was built from that list.
				String uid = personList.get(position).getId();
				alertPersonFollowCancel(uid, position);
				// Returning false leaves the long press unconsumed; this ListView has no
				// item-click listener here.
				return false;
			}
		});
		
		goodsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				String goodsId = goodsList.get(position).getId();
				alertGoodsFollowCancel(goodsId, position);
				// Returning true consumes the long press, so the item-click handler below does not
				// also open the detail page on release.
				return true;
			}
		});
		
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes both the goods id and its owner's uid to the detail screen.
				TczhItem resultItem = goodsList.get(position);
				Intent intent = new Intent(mContext, TczhDetailActivity.class);  
				intent.putExtra("id", resultItem.getId());
				intent.putExtra("uid", resultItem.getUid());
				startActivity(intent);
			}
		});
		
		followGoodsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Highlights the goods tab's flag and text and resets the people tab to white and
				// the plain font color.
				goodsFlag.setBackgroundColor(getResources().getColor(R.color.blue_font));
				goodsText.setTextColor(getResources().getColor(R.color.blue_font));
				
				personFlag.setBackgroundColor(getResources().getColor(R.color.white));
				personText.setTextColor(getResources().getColor(R.color.font_color));
				
				goodsListView.setVisibility(View.VISIBLE);
				personListView.setVisibility(View.GONE);
				
				// A non-null adapter means goods already loaded, so switching back does not
				// refetch.
				if(goodsAdapter == null) {
					goodsLoadData();
				}	
			}
		});
		
		followPersonBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the goods tab: highlights people, resets goods and swaps which list is
				// visible.
				goodsFlag.setBackgroundColor(getResources().getColor(R.color.white));
				goodsText.setTextColor(getResources().getColor(R.color.font_color));
				
				personFlag.setBackgroundColor(getResources().getColor(R.color.blue_font));
				personText.setTextColor(getResources().getColor(R.color.blue_font));
				
				goodsListView.setVisibility(View.GONE);
				personListView.setVisibility(View.VISIBLE);
				
				// Fetches people only until one response has parsed and created personAdapter.
				if(personAdapter == null) {
					personLoadData();
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

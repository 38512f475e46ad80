/*
 * Shows the contacts linked to the current member's car, and lets the user inspect, add or delete
 * them. loadContacts sends memberId and frameNumber with a newly signed authorization header. It
 * then rebuilds the contacts list from connectList and redraws the adapter. It runs in onCreate,
 * in onRestart and after each successful delete. Tapping a role "1" row only shows a toast, while
 * other rows open JurisdictionActivity. The delete button asks for confirmation before calling the
 * delete endpoint with that row's connect id.
 */
package com.ixlarex.xddiandong.acrivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.CarContactAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.CarContact;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车联系人
 */
public class CarContactActivity extends BaseActivity {

	@Bind(R.id.title)                   TextView title;
	@Bind(R.id.liseView)            ListView mLiseView;

	CarContactAdapter contactAdapter;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place, and each
	 * change needs notifyDataSetChanged before it shows.
	 */
	private List<CarContact>  contacts = new ArrayList<>();

	@OnClick(R.id.add_contact)
	void add_contact(){
		// Opens the add screen while the list holds 0 to 5 entries; at 6 or more only the toast
		// appears.
		if (contacts.size() <=5) {
			Intent intent = new Intent(this,AddContactActivity.class);
			startActivity(intent);
		}else {
			ToastUtils.showToast(this,"至多添加5个");
		}
	
	}





	@OnClick(R.id.title_left)
	void left(){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_contact);
		// Must follow setContentView: title and mLiseView stay null until this call fills them.
		ButterKnife.bind(this);

		title.setText("用车联系人");
		contactAdapter = new CarContactAdapter(this,contacts);
		mLiseView.setAdapter(contactAdapter);
		loadContacts();
		mLiseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Role "1" marks the car's owner, whose permissions are not opened for editing.
				if (contacts.get(position).getRole().equals("1")) {
					ToastUtils.showToast(CarContactActivity.this,"您是该车车主");
				}else {
					// Role, connect id, phone and the six permissions go to JurisdictionActivity
					// under the keys "role", "CONNECT_ID", "phone" and the permission names.
					Intent intent = new Intent(CarContactActivity.this,JurisdictionActivity.class);
					intent.putExtra("role",contacts.get(position).getRole());
					intent.putExtra("CONNECT_ID",contacts.get(position).getCONNECT_ID());
					intent.putExtra("phone",contacts.get(position).getPhone());
					intent.putExtra("BOOT",contacts.get(position).getBOOT());
					intent.putExtra("SEAT",contacts.get(position).getSEAT());
					intent.putExtra("POWER",contacts.get(position).getPOWER());
					intent.putExtra("LOCATION",contacts.get(position).getLOCATION());
					intent.putExtra("TRAIL",contacts.get(position).getTRAIL());
					intent.putExtra("PROTECT",contacts.get(position).getPROTECT());
					startActivity(intent);
				}
			}
		});

		contactAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.delete:
					// Reads the row position from the tag stored under R.id.delete on the clicked
					// view; the cast unboxes it, so a missing tag throws.
					final int position = (int) v.getTag(R.id.delete);
					AlertDialog.Builder dialog = new AlertDialog.Builder(CarContactActivity.this);
					dialog.setTitle("温馨提示");
					dialog.setMessage("是否要删除用车人");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is resolved when the user confirms, so if a reload
							// changed contacts while the dialog was open, this reads the new list
							// at that index.
							deleteContact(contacts.get(position).getCONNECT_ID());
						}
					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog.show();
				}
			}
		});
	}

	private void deleteContact(String connect_ID) {
		// The header is re-signed on the shared HttpClient before every request rather than once
		// per screen.
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.request(ApiUrls.DELETE_CONTACT,buildDeleteParams(connect_ID),new HttpCallbacks.ResponseCallback() {
			@Override
			public void onFailure(HttpResponse httpResponse, Exception e) {
				Toast.makeText(getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String json) {
				System.out.println("删除用车人:"+json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					// On result "1" the whole list is fetched again rather than the row being
					// removed locally; any other result only shows the server's message.
					if (jsonObject.getString("result").equals("1")) {
						ToastUtils.showToast(CarContactActivity.this,jsonObject.getString("message"));
						loadContacts();
					} else {
						ToastUtils.showToast(CarContactActivity.this,jsonObject.getString("message"));
					}
				              } catch (JSONException e) {
					// A reply that is not JSON, or lacks result or message, is only logged; the
					// user sees nothing.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Identifies the contact by connectId, scoped by the memberId and frameNumber held in
	 * MyApplication's static fields.
	 */
	public Map<String,String> buildDeleteParams(String connect_id){
		Map<String,String> params = new HashMap<>();
		params.put("MEMBER_ID", MyApplication.memberId);
		params.put("frameNumber", MyApplication.frameNumber);
		params.put("connectId",connect_id);
		return params;
	}



	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads when the screen comes back into view, e.g. after AddContactActivity or
		// JurisdictionActivity, so their changes appear.
		loadContacts();
	}


	private void loadContacts() {
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.request(ApiUrls.CONTACT_LIST,buildListParams(),new HttpCallbacks.ResponseCallback() {
			@Override
			public void onFailure(HttpResponse httpResponse, Exception e) {
				Toast.makeText(getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String json) {
				System.out.println("联系人列表:"+json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					String result = jsonObject.getString("result");
					if (result.equals("1")) {
						JSONArray jsonArray = jsonObject.getJSONArray("connectList");
						// The clear happens only after connectList was found. If a later entry
						// lacks a key, the JSONException leaves the list partly filled and the
						// adapter is not notified.
						contacts.clear();
						for (int i = 0; i < jsonArray.length() ; i++) {
							JSONObject contactJson = jsonArray.getJSONObject(i);
							CarContact contact = new CarContact();
							contact.setPhone(contactJson.getString("phone"));
							contact.setRole(contactJson.getString("role"));
							contact.setCONNECT_ID(contactJson.getString("connectId"));
							contact.setBOOT(contactJson.getString("BOOT"));
							contact.setSEAT(contactJson.getString("SEAT"));
							contact.setPOWER(contactJson.getString("POWER"));
							contact.setLOCATION(contactJson.getString("LOCATION"));
							contact.setTRAIL(contactJson.getString("TRAIL"));
							contact.setPROTECT(contactJson.getString("PROTECT"));
							contacts.add(contact);
						}
					  contactAdapter.notifyDataSetChanged();
					}else  if (result.equals("2")) {
						finish();
						ToastUtils.showToast(CarContactActivity.this,jsonObject.getString("message"));
					}else {
						ToastUtils.showToast(CarContactActivity.this,jsonObject.getString("message"));
					}
				              } catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Uses the key memberId, while buildDeleteParams sends the same value as MEMBER_ID.
	 */
	public Map<String,String> buildListParams(){
		Map<String,String> params = new HashMap<>();
		params.put("memberId", MyApplication.memberId);
		params.put("frameNumber", MyApplication.frameNumber);
		return params;
	}

	
}

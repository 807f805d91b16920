/*
 * Lists the areas under one province and city and reports the user's pick. initDatas reads the
 * area JSON on a background thread and looks up the array stored under the key passed in the city
 * argument. It then fills the list on the UI thread. A tap joins that key and the chosen area,
 * posts the result on the default EventBus tagged UserAddAdress and finishes the host activity.
 */
package com.zalmenia.buytime_android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.AddressListAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示地区的列表视图的fragment
 *
 */

public class AreaFragment extends Fragment
implements AdapterView.OnItemClickListener{

	private static final String TAG = "AreaFragment";
	public static int RESULT_CODE = 6;
	//这个是listView,用来显示地区信息的控件
	private ListView mAreaListView;
	//用于读取地区数据的文件工具对象
	private FileUtils mFileUtils;
	/**
	 * 这个变量，主要用于在AreaListView视图中OnItem点击事件中动态地获取所点对应
	 * 地区的父目录省市地区，用于返回时传递数据之用
	 */

	private String mProvinceAndCity;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFileUtils = new FileUtils(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.address_list_layout, container, false);
		initView(rootView);
		initDatas();
		return rootView;
	}
	private void initView(View view){
		mAreaListView = (ListView)view.findViewById(R.id.lvProvinceList);
		mAreaListView.setOnItemClickListener(this);
	}

	/**
	 * 获取指定地区的集合
	 */
	private void initDatas(){
		new AsyncTask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... params) {
				try {
					List<String> list =	new ArrayList<String>();
					JSONObject jsonObject = mFileUtils.getAreaJsonObject();
					// The fragment must be created with a city argument. If the argument or the
					// key is missing, the lookup throws, the task returns null and the list stays
					// empty.
					mProvinceAndCity = getArguments().getString("city");
					JSONArray jsonArray = jsonObject.getJSONArray(mProvinceAndCity);
					int jsonArraySize = jsonArray.length();
					for (int i = 0; i < jsonArraySize; i++) {
						list.add(jsonArray.getString(i));
					}
					return list;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<String> result) {
				// The list is filled only here, so a tap can happen only after mProvinceAndCity
				// has been set in the background task.
				if (result != null) {
					mAreaListView.setAdapter(new AddressListAdapter(getActivity(), result));
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With mProvinceAndCity as P and the tapped item as X, the address is P-X.
		String address = mProvinceAndCity + "-" + parent.getItemAtPosition(position);
		EventBean userEventBean = new EventBean();
		userEventBean.setTag("UserAddAdress");
		userEventBean.setContent(address);
		//发布事件，让在注册的地方来根据TAG接收
		EventBus.getDefault().post(userEventBean);
		getActivity().finish();
	}
}

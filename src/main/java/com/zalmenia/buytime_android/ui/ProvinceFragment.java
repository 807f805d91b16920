/*
 * Shows the list of province names as the first step of picking an address. The names are read
 * from a JSON array through FileUtils in a background AsyncTask and handed to an
 * AddressListAdapter. Tapping a name replaces the flAddressContainer content with a CityFragment
 * that receives the chosen name.
 */
package com.zalmenia.buytime_android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.AddressListAdapter;
import com.zalmenia.buytime_android.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 省份显示类
 */
public class ProvinceFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "ProvinceFragment";
    private ListView mProvinceListView;
    private FileUtils mFileUtils;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FileUtils is built here, before onCreateView runs, so the background task started from
        // the view can use it.
        mFileUtils = new FileUtils(getActivity());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.address_list_layout,container,false);
        initView(mView);
        // initDatas runs on every view creation, so coming back to this fragment from the back
        // stack reads the province data again.
        initDatas();

        return mView;
    }

    private void initView(View mView) {
        mProvinceListView = (ListView) mView.findViewById(R.id.lvProvinceList);
        mProvinceListView.setOnItemClickListener(this);
    }

    private void initDatas() {
        new AsyncTask<Void,Void,List<String>>(){
            @Override
            protected List<String> doInBackground(Void... params) {
                try {
                    List<String> mProvinceList = new ArrayList<>();
                    JSONArray mJSONArray = mFileUtils.getProvinceJsonArray();
                    int provinceSize = mJSONArray.length();
                    for(int i = 0 ;i < provinceSize ;i ++){
                        // Each array element is read as a string, so a two-element array yields a
                        // two-item list in the same order.
                        mProvinceList.add(mJSONArray.getString(i));
                    }
                    return mProvinceList;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure returns null rather than a partial list; onPostExecute then sets
                    // no adapter, which leaves the list empty.
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<String> provinceLit) {
                if(provinceLit!= null){
                    // The adapter is set here on the main thread, because views must not be
                    // touched from doInBackground.
                    mProvinceListView.setAdapter(new AddressListAdapter(getActivity(),provinceLit));
                }
                super.onPostExecute(provinceLit);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment cityFragment = new CityFragment();
        // Items are plain strings because the adapter was built from the list of province names.
        String mProvince = (String) parent.getItemAtPosition(position);
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // replace goes through the fragment manager of the host activity, so flAddressContainer
        // must exist in that activity's layout.
        mFragmentTransaction.replace(R.id.flAddressContainer,cityFragment);
        Bundle mDurBundle = new Bundle();
        mDurBundle.putString("province",mProvince);//将省份名称传递给cityFragment,方便区分城市归属
        cityFragment.setArguments(mDurBundle);
        mFragmentTransaction.addToBackStack("");//加入回退栈，返回时回到省份列表
        mFragmentTransaction.commit();

    }
}

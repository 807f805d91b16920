/*
 * Shows the cities of one province as a list and, when a city is tapped, swaps in an AreaFragment
 * for it. The province name comes from the fragment arguments under "province" and is used as the
 * key into the city JSON loaded by FileUtils. Loading runs on a background AsyncTask started from
 * onCreateView, and the resulting names are bound to the list in onPostExecute. The province read
 * during loading is kept in a field so the click handler can pass "province-city" on to the next
 * fragment.
 */
package com.zalmenia.buytime_android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import org.json.JSONObject;

/**
 * @Description: 城市
 **/
public class CityFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "CityFragment";
    private ListView mCityListView;
    private FileUtils mFileUtils;
    private String mProvince;// 从参数中传递过来的省份

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before onCreateView, where initDatas first needs it.
        mFileUtils = new FileUtils(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View root = inflater.inflate(R.layout.address_list_layout, container, false);
        initView(root);
        this.initDatas();
        return root;
    }

    private void initView(View pRoot) {
        mCityListView = (ListView) pRoot.findViewById(R.id.lvProvinceList);
        mCityListView.setOnItemClickListener(this);
    }

    private void initDatas() {
        // Reading and parsing the city file happens off the main thread; only onPostExecute
        // touches the ListView.
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> provinces;
                try {
                    provinces = new ArrayList<String>();
                    JSONObject jsonObject = mFileUtils.getCityJsonObject();
                    Bundle args = getArguments();
                    // Stored in the field that onItemClick later joins with the tapped city, so a
                    // click only makes sense once this task has run.
                    mProvince = args.getString("province");
                    // The city JSON maps each province name to an array of city names; a missing
                    // key or missing arguments throws here and is caught below.
                    JSONArray parent = jsonObject.getJSONArray(mProvince);
                    for (int i = 0; i < parent.length(); i++) {
                        provinces.add(parent.getString(i));
                    }
                    return provinces;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure yields null, and onPostExecute then leaves the list without an
                    // adapter, so the screen stays empty.
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<String> result) {
                if (result != null) {
                    mCityListView.setAdapter(new AddressListAdapter(getActivity(), result));
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        Fragment pAreaFragment = new AreaFragment();
        String pCity = (String) parent.getItemAtPosition(pos);
        FragmentTransaction pFragmentTransaction = getFragmentManager().beginTransaction();
        pFragmentTransaction.replace(R.id.flAddressContainer, pAreaFragment);
        // 将provice和city一起传过去
        Bundle pBundle = new Bundle();
        // For province "A" and tapped city "B" the value is "A-B".
        pBundle.putString("city", mProvince + "-" + pCity);
        pAreaFragment.setArguments(pBundle);
        // Adding to the back stack lets the back button return from the area list to this city
        // list instead of leaving the container.
        pFragmentTransaction.addToBackStack("");// 这时候我们需要开启回退栈
        pFragmentTransaction.commit();
    }
}

/*
 * Hosts the address-adding screen, setting its title and back handling and placing a
 * ProvinceFragment into flAddressContainer.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalmenia.buytime_android.R;

/**
 * 添加常用地址
 * 
 */
public class AddressListFragmentActivity extends BaseFragmentActivity {

    private static final String TAG = "AddUserAddressFragmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_add_address_layout);
        appCommonedBack();
        setTitleAndRightShare("添加地址", false);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // replace removes any fragment already in the container. Because it runs in every
        // onCreate, a recreated activity also starts again from the province list.
        FragmentTransaction _Transaction = getSupportFragmentManager().beginTransaction();
        _Transaction.replace(R.id.flAddressContainer, new ProvinceFragment());
        _Transaction.commit();
    }
}

/*
 * Lets the user pick a city and returns the choice through setResult. loadData reads the caller's
 * extras, shows the passed current location, and parses location.json from assets with Gson. It
 * flattens the provinces into cityItems, which back a pinned-header list. Tapping the
 * current-location row returns that text with isFromSDK true; tapping a city returns the chosen
 * entry with isFromSDK false. Both replies reuse the incoming intent and its extras bundle.
 */
package com.bridenix.pipe.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.main.adapter.CityListAdapter;
import com.bridenix.pipe.main.module.City;
import com.bridenix.pipe.main.module.Location;
import com.bridenix.pipe.main.module.Province;
import com.bridenix.pipe.main.module.ZSLItemEntity;
import com.bridenix.pipe.main.view.ZSLPinnedHeaderListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：定位页面
 *
 */
public class ZSLLocationActivity extends ZSLBaseActivity {
    /**
     * 当前的位置
     */
    private TextView currentLocationText;
    /**
     * 当前位置按钮
     */
    private LinearLayout locationLayout;
    /**
     * 城市列表项
     */
    private List<ZSLItemEntity> cityItems;
    /**
     * 活动跳转
     */
    private Intent intent;
    /**
     * 传递的数据
     */
    private Bundle extras;

    @Override
    protected void initView() {
        setTitleBar(3, "选择城市", R.mipmap.close_activity);
        setContentView(R.layout.activity_select);
        currentLocationText = (TextView) findViewById(R.id.current_location_show);
        locationLayout = (LinearLayout) findViewById(R.id.location_lin);
    }

    @Override
    protected void onViewClick(View v) {
        LogUtil.log("你好", "点击了按钮00");
        switch (v.getId()) {
            case R.id.location_lin:
                LogUtil.log("你好", "点击了按钮");
                // Values are only added when the caller sent extras; otherwise the unchanged
                // incoming intent is still returned with RESULT_OK.
                if (extras != null) {
                    extras.putBoolean("isFromSDK", true);
                    //传递数据
                    extras.putString("city", currentLocationText.getText().toString());
                    intent.putExtras(extras);
                }
                setResult(RESULT_OK, intent);
                //销毁
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEvents() {
        locationLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        //传递过来的值
        intent = getIntent();
        // The incoming intent is kept so both result paths can send it back. current_location is
        // optional, and without it the label keeps its layout text.
        extras = intent.getExtras();
        if (extras != null) {
            //获取要显示的位置
            String currentLoction = extras.getString("current_location");
            if (currentLoction != null) {
                //设置字符串
                currentLocationText.setText(currentLoction);
            }
        }

        String content = readAssetFile("location.json");
        Gson gson = new Gson();
        // A null content means the asset could not be read, in which case no list is built and
        // cityItems stays null.
        if (content != null) {
            Location location = gson.fromJson(content, Location.class);
            //获取省份
            List<Province> listProvince = location.getProvince();
            LogUtil.log("你好", "所有的位置信息" + location.toString());
            buildCityItems(listProvince);
            initCityList();
        }
    }

    /**
     * 构造城市列表
     *
     * @param provinces 省份列表
     */
    private void buildCityItems(List<Province> provinces) {
        // Produces one entry per city, tagged with its province name, in file order. Example:
        // provinces with 3 and 2 cities give 5 entries, the first three carrying the first
        // province's name. A province with no cities adds none.
        cityItems = new ArrayList<ZSLItemEntity>();
        //遍历省份列表
        for (Province province : provinces) {
            List<City> cities = province.getCity();
            for (City city : cities) {
                ZSLItemEntity item = new ZSLItemEntity();
                item.setProvice(province.getName());
                item.setCity(city);
                cityItems.add(item);
            }
        }
    }

    private void initCityList() {
        ZSLPinnedHeaderListView listView = (ZSLPinnedHeaderListView) findViewById(R.id.pinlistview);

        // 设置仿iOS分组标签栏
        listView.setPinnedHeader(getLayoutInflater().inflate(R.layout.item_location_header, listView, false));

        // 设置列表数据
        CityListAdapter adapter = new CityListAdapter(getApplication(), cityItems);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断各自的数据是否存在
                if (intent != null) {
                    // The click position is used directly as an index into cityItems, the same
                    // list the adapter was built from.
                    ZSLItemEntity itemEntity = cityItems.get(position);
                    if (extras != null) {
                        extras.putBoolean("isFromSDK", false);
                        extras.putSerializable("selectLocation", itemEntity);
                        intent.putExtras(extras);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 读取asset目录下文件。
     *
     * @return content
     */
    public String readAssetFile(String name) {
        // Reads the whole asset in chunks of up to 10240 characters using the platform default
        // charset. Any exception is printed and yields null instead of propagating.
        String result = null;
        try {
            InputStream is = getAssets().open(name);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bfr = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            char[] buffer = new char[1024 * 10];
            int len;
            while ((len = bfr.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            is.close();
            isr.close();
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

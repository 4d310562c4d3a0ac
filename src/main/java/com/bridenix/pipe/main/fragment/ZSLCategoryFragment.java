/*
 * Builds the category home screen: a ListView of hot products whose header holds a search bar, an
 * advert banner pager with indicator dots and a paged classify grid. On the first data load the
 * city is chosen from the fragment arguments or from cached values. The requests then run strictly
 * one after another, banner, then classify, then hot products, with each success or failure
 * callback starting the next. The loading dialog is shown before the banner request and dismissed
 * when the hot-product request returns. Later city changes from the location observable reload
 * only the banner and the hot list, through direct OkGo posts, and every loader relies on the
 * listView and header views that createView sets up.
 */
package com.bridenix.pipe.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.bridenix.library.common.ImageLoader;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.view.BannerViewPager;
import com.bridenix.library.view.LoadingDialog;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.AdvertData;
import com.bridenix.pipe.NetworkService.module.AdvertResponse;
import com.bridenix.pipe.NetworkService.module.ClassifyData;
import com.bridenix.pipe.NetworkService.module.ClassifyResponse;
import com.bridenix.pipe.NetworkService.module.HotData;
import com.bridenix.pipe.NetworkService.module.HotResponse;
import com.bridenix.pipe.NetworkService.networkCallback.ZSLDialogCallback;
import com.bridenix.pipe.R;
import com.bridenix.pipe.category.activity.ZSLProduct2DetailActivity;
import com.bridenix.pipe.category.activity.ZSLSearchActivity;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.common.ZSLBaseFragment;
import com.bridenix.pipe.common.helper.ApplicationHelper;
import com.bridenix.pipe.common.helper.CartObserver;
import com.bridenix.pipe.common.helper.LocationObserver;
import com.bridenix.pipe.common.helper.ZSLChangeLocationObservable;
import com.bridenix.pipe.main.adapter.HotProductAdapter;
import com.bridenix.pipe.main.dialog.CityChecker;
import com.bridenix.pipe.main.view.ZSLViewpager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the list's item-click listener, so a tap on a hot-product row opens that product's
 * detail screen.
 */
public class ZSLCategoryFragment extends ZSLBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Created in initHeaderView; shown by loadBannerViaService at the start of the initial chain
     * and dismissed by loadHotViaService at its end.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout searchLayout;
    private ListView listView;
    private View headerView;

    private LinearLayout indicatorLayout;

    private BannerViewPager bannerViewPager;
    private ZSLViewpager gridViewPager;
    /**
     * Banner data shared by both banner loaders: emptied through clearBanners before refilling,
     * then turned into one ImageView per entry by showBanner.
     */
    private List<AdvertData> advertList = new ArrayList<>();
    /**
     * Rows behind the hot list and the list that onItemClick indexes into; set to null at the
     * start of every hot reload and replaced only when a response has status 1.
     */
    private List<HotData> hotList;

    /**
     * Null until the first hot response arrives; loadHotViaService replaces it on every call,
     * while loadHotProducts reuses it once it exists.
     */
    private HotProductAdapter hotAdapter;

    /**
     * Taken from the "subject" argument in initData, which happens before registerLocationListener
     * subscribes to it.
     */
    private ZSLChangeLocationObservable locationObservable;
    private CityChecker cityHelper;

    /**
     * Empty means no city is known; it is sent as the city query value by the banner and
     * hot-product loaders and replaced whenever the location observer reports a new city.
     */
    private String city = "";


    /**
     * Inflates the header layout and attaches it to listView, so listView must already be
     * assigned; createView calls this right after finding it. Added as a list header, it scrolls
     * with the rows and takes adapter position 0.
     */
    private void initHeaderView() {
        loadingDialog = new LoadingDialog(activity);
        headerView = View.inflate(activity, R.layout.layout_main_top, null);
        searchLayout = (LinearLayout) headerView.findViewById(R.id.search);
        bannerViewPager = (BannerViewPager) headerView.findViewById(R.id.banner_viewpager);
        gridViewPager = (ZSLViewpager) headerView.findViewById(R.id.viewpager_grid);
        indicatorLayout = (LinearLayout) headerView.findViewById(R.id.indictor);

        listView.addHeaderView(headerView);

    }


    /**
     * When the cart observer fires, verifyCache is told whether the member's cityCode covers the
     * current city, and the adapter is refreshed.
     */
    private void registerLoginListener() {
        ApplicationHelper applicationHelper = ZSLApplication.getHelper();

        new CartObserver(applicationHelper, new CartObserver.CartChangeListener() {
            @Override
            public void onChanged(boolean sucess) {
                LogUtil.log("你好","登录成功");
                // The adapter exists only after a hot list has arrived, so events before that are
                // ignored.
                if (hotAdapter!=null) {
                    boolean cityMatched = cityHelper.isCityAvailable(activity,city);
                    verifyCache.setCityMatched(cityMatched);
                    hotAdapter.notifyDataSetChanged();
                    }

            }
        });
    }

    /**
     * On a change the new city is stored first, so both reloads build their URLs with it. Only
     * banners and hot products are fetched again; the classify grid stays as it was loaded.
     */
    private void registerLocationListener() {

        new LocationObserver(locationObservable, new LocationObserver.LocationListener() {
            @Override
            public void onCityChanged(String newCity) {

                LogUtil.log("你好","切换城市");
                city = newCity;
                loadBanners();
                loadHotProducts();

            }
        });

    }

    private void showClassify(List<ClassifyData> classifyList) {
        gridViewPager.setClassifyData(activity, activity, classifyList);
    }

    /**
     * Builds one full-size, stretched ImageView per advert in list order and passes them, with the
     * selected and unselected dot drawables and indicatorLayout, to the banner pager. With three
     * adverts, three pages are passed.
     */
    private void showBanner(boolean cache) {

        ArrayList<View> bannerView = new ArrayList<View>();

        for (int i = 0; i < advertList.size(); i++) {
            AdvertData advert = advertList.get(i);
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayBannerImage(activity, advert.getPicUrl(), imageView);
            bannerView.add(imageView);
        }

        bannerViewPager.setViews(activity, indicatorLayout, R.mipmap.banner_image_true, R.mipmap.banner_image_false, bannerView);
    }

    /**
     * Reload used after a city change: the request is tagged with this fragment and posts to the
     * hot endpoint with the city in the query. On status 1 it swaps the new rows into the existing
     * adapter, or creates one if none exists yet. Other statuses toast a non-empty message and
     * leave hotList null.
     */
    private void loadHotProducts() {

        hotList = null;


        OkGo.<HotResponse>post(ZSLNetWorkService.mCommonUrl + "/commodity/hot/0/?city=" + city)
                .tag(this)
                .execute(new ZSLDialogCallback<HotResponse>(activity, HotResponse.class) {
                    @Override
                    public void onSuccess(Response<HotResponse> response) {

                        HotResponse dataResponse = response.body();
                        // A null body is ignored, which also leaves hotList null.
                        if (dataResponse != null) {
                            if (dataResponse.getStatus() == 1) {

                                hotList = dataResponse.getData();

                                if (hotAdapter==null){

                                    hotAdapter = new HotProductAdapter(activity, hotList, R.layout.item_main_listview);
                                    listView.setAdapter(hotAdapter);

                                }else {
                                    hotAdapter.setItems(hotList);
                                    hotAdapter.notifyDataSetChanged();
                                }

                            } else {
                                String msg = dataResponse.getMsg();
                                if (msg != null && !msg.equals("")){
                                    Toast.makeText(activity, dataResponse.getMsg(), Toast.LENGTH_SHORT).show();
                                }

                            }


                        }



                    }
                });
    }

    /**
     * Banner reload used after a city change. Here only status 0 counts as failure and shows its
     * message; any other status is read as data.
     */
    private void loadBanners() {

            OkGo.<AdvertResponse>post(ZSLNetWorkService.mCommonUrl + "/advert/1/?city=" + city)
                    .tag(this)
                    .execute(new ZSLDialogCallback<AdvertResponse>(activity, AdvertResponse.class) {
                        @Override
                        public void onSuccess(Response<AdvertResponse> response) {

                            AdvertResponse dataResponse = response.body();
                            if (dataResponse != null) {
                                if (dataResponse.getStatus() == 0) {
                                    String msg = dataResponse.getMsg();
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    List<AdvertData> list = dataResponse.getData();
                                    if (list != null) {

                                        // Emptied only at this point, so a failed response or a
                                        // null list keeps the previous city's banners on screen.
                                        clearBanners();

                                        advertList.addAll(list);
                                        showBanner(false);
                                    }

                                }
                            }


                        }
                    });
    }




    /**
     * Leaves advertList empty: the first pass removes index 0 and then clears the rest, which ends
     * the loop; an already empty list skips the loop entirely.
     */
    private void clearBanners() {

        for (int i = 0; i < advertList.size(); i++) {
            advertList.remove(i);
            advertList.clear();
        }
    }

    /**
     * Last step of the initial chain, reached from either outcome of loadClassify. The city
     * parameter is added only when a city is known, so an empty city sends no city parameter at
     * all. Both callbacks dismiss the loading dialog and install a fresh adapter; on failure that
     * adapter is built over the null hotList.
     */
    private void loadHotViaService() {
        hotList = null;
        HashMap<String, String> params = new HashMap<>();
        if (!city.equals("")) {
            params.put("city", city);

        }

        networkService.hot(HotResponse.class, params, new ZSLNetWorkService.NetworkServiceListener<HotResponse>() {

            @Override
            public void falied(Response<HotResponse> response) {
                hideLoading();
                hotAdapter = new HotProductAdapter(activity, hotList, R.layout.item_main_listview);
                listView.setAdapter(hotAdapter);
            }

            @Override
            public void success(Response<HotResponse> response, HotResponse data) {

                hideLoading();
                if (data.getStatus() == 1) {

                    hotList = data.getData();
                    hotAdapter = new HotProductAdapter(activity, hotList, R.layout.item_main_listview);
                    listView.setAdapter(hotAdapter);

                } else {
                    String msg = data.getMsg();
                    if (msg != null && !msg.equals("")) {
                        Toast.makeText(activity, data.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    /**
     * Middle step of the initial chain. It fills the classify pager only for a status-1, non-empty
     * list and toasts a non-empty message on other statuses. In every outcome, failure included,
     * it continues to loadHotViaService.
     */
    private void loadClassify() {


        networkService.classify("0", ClassifyResponse.class, new ZSLNetWorkService.NetworkServiceListener<ClassifyResponse>() {
            @Override
            public void falied(Response<ClassifyResponse> response) {

                loadHotViaService();
            }

            @Override
            public void success(Response<ClassifyResponse> response, ClassifyResponse data) {

                if (data.getStatus() == 1) {
                    List<ClassifyData> list = data.getData();
                    if (list!=null &&list.size()>0){
                        showClassify(list);

                    }

                } else {
                    String msg = data.getMsg();
                    if (msg != null && !msg.equals("")) {
                        Toast.makeText(activity, data.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                loadHotViaService();


            }
        });

    }

    /**
     * First step of the initial chain: shows the loading dialog and empties advertList, then
     * requests banners. Success or failure, loadClassify runs next.
     */
    private void loadBannerViaService() {

        showLoading();
        clearBanners();

        String pathSuffix;
        // An empty city or either location-status placeholder yields the suffix "1/"; a city such
        // as X yields "1/?city=X".
        if (city.equals("") || city.equals("正在定位...") || city.equals("定位失败")) {
            pathSuffix = "1/";
        } else {
            pathSuffix = "1/?city=" + city;
        }



       networkService.advertBanner(pathSuffix, AdvertResponse.class, new ZSLNetWorkService.NetworkServiceListener<AdvertResponse>() {
            @Override
            public void falied(Response<AdvertResponse> response) {

               loadClassify();
            }

            @Override
            public void success(Response<AdvertResponse> response, AdvertResponse data) {


                if (data.getStatus() == 0) {

                    String msg = data.getMsg();
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();

                } else {
                    List<AdvertData> list = data.getData();
                    if (list != null) {
                        advertList.addAll(list);

                        LogUtil.log("你好","获取轮播"+advertList.size());

                        showBanner(false);
                    }
                }


                loadClassify();

            }
        });
    }

    /**
     * Skips a dialog that is already visible and never opens one over a finishing activity.
     */
    private void showLoading() {


        if (loadingDialog != null && !loadingDialog.isShowing()&&!activity.isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Dismisses only a visible dialog, and only while the activity is not finishing.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()&&!activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void initViews() {

        // onViewClick picks the search layout out by its R.id.search id and opens the search
        // screen.
        searchLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);


    }

    /**
     * Chooses the city in priority order: a usable "location" argument, then verifyCache's city,
     * then the location stored in userInfoCache; if all three are empty, city stays "". For
     * example, with an empty argument and a cached city Y, every request uses Y. The arguments
     * must hold a non-null "location" string and the observable under "subject".
     */
    @Override
    protected void initData() {

        cityHelper = new CityChecker();

        Bundle bundle = getArguments();

        String locationCity = userInfoCache.loadLocation(activity);
        String bundleCity = bundle.getString("location");

        String cacheCity = verifyCache.getCity();


        // The argument is skipped when empty or equal to either location-status placeholder, the
        // same strings loadBannerViaService treats as no city.
        if (!bundleCity.equals("") && !bundleCity.equals("正在定位...")&& !bundleCity.equals("定位失败")) {
            city = bundleCity;
            LogUtil.log("你好","传来的城市"+bundleCity);
        } else if (cacheCity!=null && !cacheCity.equals("")){
            city = cacheCity;
            LogUtil.log("你好","缓存的城市"+bundleCity);

        }else if (locationCity!=null && !locationCity.equals("")){
            city = locationCity;
            LogUtil.log("你好","bending存的定位的城市"+bundleCity);
        }

        LogUtil.log("你好","当前要的城市是"+city);
        locationObservable = (ZSLChangeLocationObservable) bundle.get("subject");

        // Starts the banner, classify, hot chain; the two observers are registered only after it
        // has been started.
        loadBannerViaService();

        registerLoginListener();
        registerLocationListener();


    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                Intent search = new Intent(activity, ZSLSearchActivity.class);
                startActivity(search);
                break;

            default:
                break;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater,ViewGroup viewGroup,Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_category, null);
        listView = (ListView) view.findViewById(R.id.listview);
        initHeaderView();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // the list has a header view, so item positions are shifted by one
        position = position-1;
        // The header itself, or a row while a city's list reloads or after that reload failed, opens nothing.
        if (position < 0 || hotList == null)
            return;
        // After the header shift, the position indexes hotList directly; the CID is forwarded as
        // the "CID" extra only when it is non-empty.
        String cid = hotList.get(position).getCId();
        if (cid!=null && !cid.equals("")) {
            Intent detail = new Intent(activity, ZSLProduct2DetailActivity.class);
            detail.putExtra("CID", cid);
            startActivity(detail);

        }


    }
}

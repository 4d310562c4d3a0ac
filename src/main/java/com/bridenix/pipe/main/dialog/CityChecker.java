/*
 * Decides whether the logged-in user may work in a named city. isCityAvailable loads the cached
 * login and splits its comma-separated city codes. It then parses the bundled location.json asset
 * with Gson and searches every province for a city whose name matches and whose srId is among
 * those codes. readLocationJson and containsCode are helpers to that check, and each check that
 * gets that far rereads and reparses the asset.
 */
package com.bridenix.pipe.main.dialog;

import android.content.Context;

import com.google.gson.Gson;
import com.bridenix.pipe.NetworkService.module.Data;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.main.module.City;
import com.bridenix.pipe.main.module.Location;
import com.bridenix.pipe.main.module.Province;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CityChecker {

    /**
     * Shared cache that the saved login response is loaded from on each check.
     */
    private UserInfoCache userInfoCache;
    public CityChecker() {
        userInfoCache = UserInfoCache.getInstance();
    }

    /**
     * Returns the whole asset as text, or null if opening or reading fails; the 10K char buffer
     * only sets the chunk size, not a size limit.
     */
    private String readLocationJson(Context context) {
        String str = null;
        try {
            InputStream inputStream = context.getAssets().open("location.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            char[] buf = new char[10 * 1024];
            int len;
            while ((len = bufReader.read(buf)) != -1) {
                stringBuffer.append(buf, 0, len);
            }
            inputStream.close();
            inputStreamReader.close();
            str = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns false without reading the asset when there is no saved user, no data, or an empty
     * city code string; name matching is exact and case-sensitive.
     */
    public boolean isCityAvailable(Context context, String cityName) {
        boolean result = false;
        LoginResponse userInfo = userInfoCache.loadUser(context);
        if (userInfo != null) {
            Data data = userInfo.getData();
            if (data != null) {
                String cityCode = data.getCityCode();
                if (cityCode != null && !cityCode.equals("")) {
                    // For example "12,34" gives two codes, and each must be a plain integer for
                    // containsCode to parse.
                    String[] cityCodes = cityCode.split(",");
                    if (cityCodes != null && cityCodes.length > 0) {
                        String locationJson = readLocationJson(context);
                        Gson gson = new Gson();
                        Location location = gson.fromJson(locationJson, Location.class);
                        List<Province> provinces = location.getProvince();
                        // The first matching city whose srId is authorized decides; otherwise
                        // result stays false.
                        for (Province province : provinces) {
                            List<City> cities = province.getCity();
                            if (cities != null && cities.size() > 0) {
                                for (City city : cities) {
                                    if (city.getName().equals(cityName)) {
                                        // A matching name with an unauthorized srId does not end
                                        // the search, so a later city with the same name can still
                                        // succeed.
                                        if (containsCode(city.getSrId(), cityCodes)) {
                                            return true;
                                        } else {
                                            result = false;
                                        }
                                    }
                                }
                            } else {
                                result = false;
                            }

                        }
                    } else {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Linear scan that stops at the first code equal to srId; with codes {"12","34"} and srId 34
     * it returns true.
     */
    private boolean containsCode(int srId, String[] authorizedCodes) {
        boolean result = false;
        for (String authorizedCode : authorizedCodes) {
            if (Integer.parseInt(authorizedCode) == srId) {
                result = true;
                break;
            }
        }
        return result;
    }
}

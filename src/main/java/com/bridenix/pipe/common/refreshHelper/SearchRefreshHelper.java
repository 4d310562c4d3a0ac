/*
 * Drives a paged search by keyword or by a secondary id: it sends one page request with the chosen
 * parameter, then replaces or extends the held result list. Paging state, the activity and the
 * network service come from PageRefreshHelper, and every result goes to the LoadCallback given to
 * loadPage.
 */
package com.bridenix.pipe.common.refreshHelper;

import android.app.Activity;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.SearchDetail;
import com.bridenix.pipe.NetworkService.module.SearchResponse;
import com.bridenix.pipe.common.UserInfoCache;

import java.util.HashMap;
import java.util.List;

public class SearchRefreshHelper extends PageRefreshHelper {

	private String secondary;
	private List<SearchDetail> searchResults;
	private String keyWord = null;


	/**
	 * byKeyword picks which single field receives the text: false stores it as secondary, true as
	 * keyWord, and the other field stays null so loadPage never sends it.
	 */
	public SearchRefreshHelper(Activity activity,String keywordOrCcId,boolean byKeyword){
		super(activity);
		if(byKeyword==false) {
			this.secondary = keywordOrCcId;

		}else {
			this.keyWord = keywordOrCcId;
		}
		this.searchResults = null;
	}
	@Override
	protected <R> void loadPage(final LoadCallback<R> callback) {
		HashMap<String,String> param = new HashMap<String,String>();
		if(secondary!=null){
			param.put("secondary", secondary);

		}
		// mId is added only when a user id is cached, so searches still run with no user signed
		// in.
		if(UserInfoCache.getInstance().getUserId(activity)!=null)
		param.put("mId", UserInfoCache.getInstance().getUserId(activity));
		param.put("pageNO", pageIndex+"");
		if(keyWord!=null) {
			param.put("keyWord", keyWord);

		}

		networkService.search("search", SearchResponse.class, param, new ZSLNetWorkService.NetworkServiceListener() {
			@Override
			public void success(Response response, Object actionResponse) {
				handleSearchResponse(response, (SearchResponse)actionResponse, callback);
			}
			@Override
			public void falied(Response response) {
				if (callback != null) {
					// A transport failure has no server message, so the callback receives an empty
					// string.
					callback.onLoadFailed("");
				}
			}
		});
	}
	private <R> void handleSearchResponse(Response<SearchResponse> response, SearchResponse actionResponse, LoadCallback<R> callback) {
		// A status other than 1 passes the server message to onLoadFailed.
		if(actionResponse.getStatus() == 1){
			if(actionResponse.getData() != null){
				List<SearchDetail> results = actionResponse.getData();
				if(pageIndex == 1){
					// Page 1 always replaces the held results; the third onDataLoaded flag is
					// false if earlier results existed and true on the first load.
					if(this.searchResults != null && !this.searchResults.isEmpty()) {
						LogUtil.log("","不是首次刷新");
						this.searchResults = results;
						if (callback != null) {
							callback.onDataLoaded(this.searchResults, true, false,null);
						}
					}else {
						LogUtil.log("","");
						this.searchResults = results;
						if (callback != null) {
							callback.onDataLoaded(this.searchResults, true, true,null);
						}
					}
				}else{
					LogUtil.log("","zslorderListHelper");
					if(callback != null){
						// Later pages append non-empty results and pass the whole list on; an
						// empty or null page signals no more data.
						if(results!=null&&results.size()>0){
							this.searchResults.addAll(results);
							callback.onDataLoaded(this.searchResults, true, false,null);
						}else{
							LogUtil.log("","zslorderListHelper++");
							callback.onNoMoreData();
						}
					}
				}
			}else{
				if (callback != null) {
					LogUtil.log("","***********");

					// A reply without data produces a null list on every page, with both flags
					// false.
					callback.onDataLoaded(null, false, false,null);
				}
			}
		}else{
			if(callback != null){
				String msg = actionResponse.getMsg();
				callback.onLoadFailed(msg);
			}
		}
	}

}

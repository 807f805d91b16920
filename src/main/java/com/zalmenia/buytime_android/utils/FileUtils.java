/*
 * Reads JSON text files bundled in the app's assets and parses them into org.json arrays or
 * objects for address data (provinces, cities, areas) and a bank list. Each public getter calls
 * getJsonFileString with a fixed asset path and hands the text to a JSONArray or JSONObject
 * constructor. A parse error propagates as an Exception to the caller. The Context passed to the
 * constructor supplies the AssetManager.
 */
package com.zalmenia.buytime_android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtils {

	private Context mContext;
	/**
	 * Stream of the asset currently being read, held as a field so the finally block can close it.
	 */
	private InputStream mInputStream;
	
	public FileUtils(Context context){
		mContext=context;
	}
	
	/**
	 * 读取json格式的文件
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	private String getJsonFileString(String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			// The ".json" suffix is added here, so callers pass paths such as "address/province"
			// without an extension.
			mInputStream = mContext.getAssets().open(fileName + ".json");
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					mInputStream));
			String line;
			while ((line = bf.readLine()) != null) {
				// readLine strips line terminators, so lines are joined with nothing between them;
				// JSON tolerates this.
				stringBuilder.append(line);
			}
		} catch (Exception e) {
			// A missing or unreadable asset is only logged, and whatever text was read so far is
			// returned, possibly empty.
			e.printStackTrace();
		} finally {
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * 获取省
	 * 
	 * @return
	 */
	public JSONArray getProvinceJsonArray() throws Exception {
		// If the asset could not be read, the empty text makes the JSONArray constructor throw, so
		// a missing file surfaces here as an exception.
		JSONArray jsonArray = new JSONArray(getJsonFileString("address/province"));
		return jsonArray;
	}

	/**
	 * 根据省名称获取城市
	 * 
	 * @return
	 */
	public JSONObject getCityJsonObject() throws Exception {
		JSONObject jsonObject = new JSONObject(getJsonFileString("address/city"));
		return jsonObject;
	}

	/**
	 * 根据城市名称获取县区
	 * 
	 * @return
	 */
	public JSONObject getAreaJsonObject() throws Exception {
		JSONObject jsonObject = new JSONObject(getJsonFileString("address/area"));
		return jsonObject;
	}
	
	/**
	 * 获取地级市
	 * 
	 * @throws Exception
	 */
	public JSONObject getCitiesJsonObject() throws Exception {
		JSONObject jsonObject = new JSONObject(getJsonFileString("address/cities"));
		return jsonObject;
	}
	
	/**
	 * 获取县区
	 * 
	 * @throws Exception
	 */
    public JSONObject getAreasJsonObject() throws Exception {
    	JSONObject jsonObject = new JSONObject(getJsonFileString("address/areas"));
		return jsonObject;
    }
	
	/**
	 * 获取银行
	 * 
	 * @throws Exception
	 */
    public JSONObject getBankList() throws Exception {
    	JSONObject jsonObject = new JSONObject(getJsonFileString("bankdata"));
		return jsonObject;
    }	
}

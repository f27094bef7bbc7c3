/*
 * Loads a province-to-cities list from the asset province_city.txt, where each line is a JSON
 * object with a "name" string and a "cities" string array, into one Bundle per line under KEY_NAME
 * and KEY_CITIES. A single instance is kept; it is built with the ContextWrapper from the first
 * getInstance call and parses the asset in its constructor.
 */
package com.talrivex.magnifier.utils;

import android.content.ContextWrapper;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityUtil
{
    public static final String KEY_NAME = "name";
    public static final String KEY_CITIES = "cities";
    private final static String CITY_FILE = "province_city.txt";
    private static CityUtil mInstance;
    private ContextWrapper mContextWrapper;
    List<Bundle> mDataList = null;
    private Bundle mData = null;

    private CityUtil(ContextWrapper c)
    {
        mContextWrapper = c;
        loadData();
    }

    /**
     * Once the instance exists, the argument of any later call is ignored.
     */
    public static CityUtil getInstance(ContextWrapper c)
    {
        if (mInstance == null)
        {
            mInstance = new CityUtil(c);
        }
        return mInstance;
    }

    public List<Bundle> getData()
    {
        if (mData == null)
        {
            loadData();
        }
        return mDataList;
    }

    public void loadData()
    {
        InputStream is = null;
        BufferedReader reader = null;
        try
        {
            // The list is created before any reading, so after a failure the provinces parsed so
            // far remain, or an empty list if the asset cannot be opened.
            mDataList = new ArrayList<Bundle>();
            is = mContextWrapper.getAssets().open(CITY_FILE);
            reader = new BufferedReader(new InputStreamReader(is));
            String str = null;
            List<String> outList = new ArrayList<String>();
            byte[] bs = new byte[is.available()];
            while ((str = reader.readLine()) != null)
            {
                outList.add(str);
            }
            int size = outList.size();
            // Lines are parsed in order; a malformed line, a missing key or a non-string city
            // throws and ends parsing, so only the earlier provinces are kept.
            for (int i = 0; i < size; i++)
            {
                Bundle bundle = new Bundle();

                JSONObject jsonObj = new JSONObject(outList.get(i));
                jsonObj.getString(KEY_NAME);
                bundle.putString(KEY_NAME, jsonObj.getString(KEY_NAME));

                JSONArray array = jsonObj.getJSONArray(KEY_CITIES);

                ArrayList<String> cities = new ArrayList<String>();
                int len = array.length();
                for (int j = 0; j < len; j++)
                {
                    cities.add((String) array.get(j));
                }

                bundle.putStringArrayList(KEY_CITIES, cities);
                mDataList.add(bundle);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                // Closing the reader also closes the asset stream it wraps, so the stream is
                // closed directly only when the reader was never built.
                if (reader != null)
                {
                    reader.close();
                } else if (is != null)
                {
                    is.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}

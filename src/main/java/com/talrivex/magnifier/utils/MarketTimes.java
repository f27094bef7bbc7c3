/*
 * Keeps one shared set of trading periods and a product, set with init and reset with clear, and
 * finds the period that contains the server's current time. getCurrentMarketInfo must run before
 * getDisplayMarketInfo, because it records the period to show: the current one, or the next valid
 * one when the current one is invalid. An optional end timestamp drops itself once server time
 * passes it.
 */
package com.talrivex.magnifier.utils;

import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ServerTime;

import java.util.List;

public class MarketTimes
{
    private static MarketTimes sInstance;

    private List<MarketInfo> mMarketInfoList;
    private MarketInfo mFirstValidMarketInfo;
    private MarketInfo mSecondValidMarketInfo;
    private boolean mIsMorningClear;//开仓时段判断

    private Product mProduct;

    /**
     * Boxed so that null can mean no end time.
     */
    private Long mEndTime;

    public static MarketTimes getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MarketTimes();
        }
        return sInstance;
    }

    public void init(List<MarketInfo> marketInfoList, Product product)
    {
        mMarketInfoList = marketInfoList;
        mProduct = product;
    }

    public void clear()
    {
        mMarketInfoList = null;
        mProduct = null;
        mEndTime = null;
    }

    public void setEndTime(Long endTime)
    {
        mEndTime = endTime;
    }

    public Long getEndTime()
    {
        // Expiry is checked on read: with mEndTime 1000 and server time 1001, the field is cleared
        // and null is returned from then on.
        if (mEndTime != null)
        {
            long curTimestamp = ServerTime.getCurrentTimestamp();
            if (curTimestamp > mEndTime)
            {
                mEndTime = null;
            }
        }
        return mEndTime;
    }

    /**
     * 设置是否开市状态
     */
    @Deprecated
    public void setIsMorningClear(boolean isMorningClear)
    {
        this.mIsMorningClear = isMorningClear;
    }

    /**
     * 处理包含无效交易段的交易时段列表
     */
    private void processMarketInfoList()
    {
        if(mProduct == null || !mProduct.isSpecificMarket())
            return;
        for (int i = 0; i < mMarketInfoList.size(); i++)
        {
            MarketInfo marketInfo = mMarketInfoList.get(i);
            if (!marketInfo.isInvalid())
            {
                if (mFirstValidMarketInfo == null)
                {
                    mFirstValidMarketInfo = marketInfo;
                } else if (mSecondValidMarketInfo == null)
                {
                    mSecondValidMarketInfo = marketInfo;
                    return;
                }
            }
        }
    }

    /**
     * Written only by getCurrentMarketInfo, so it reflects the most recent call.
     */
    private MarketInfo mDisplayMarketInfo;

    /**
     * 获取当前时间所在时段。
     *
     * @return 时段
     */
    public MarketInfo getCurrentMarketInfo()
    {
        MarketInfo currentMarketInfo = null;
        if (ListUtil.isNotEmpty(mMarketInfoList))
        {
            int i = 0;
            // i lives outside the loop so that after a break it still holds the matching period's
            // index for getNextValidMarketInfo.
            for (int size = mMarketInfoList.size(); i < size; i++)
            {
                currentMarketInfo = mMarketInfoList.get(i);
                long curTimestamp = ServerTime.getCurrentTimestamp();
                if (DateUtil.isBetweenTimestamps(
                        curTimestamp,
                        currentMarketInfo.getStartTime(),
                        currentMarketInfo.getEndTime()))
                {
                    // 获得当前交易时段
                    break;
                }
            }
            // If no period contains the current time, i equals the list size and null is
            // returned.
            if (i == mMarketInfoList.size())
            {
                currentMarketInfo = null;
            }
            // E.g. periods A valid, B invalid, C valid with the time inside B: B is returned and C
            // becomes the display period. When nothing matches, the display period keeps its
            // previous value.
            if (currentMarketInfo != null)
            {
                if (currentMarketInfo.isInvalid())
                {
                    mDisplayMarketInfo = getNextValidMarketInfo(i);
                } else
                {
                    mDisplayMarketInfo = currentMarketInfo;
                }
            }
        }
        return currentMarketInfo;
    }

    public MarketInfo getDisplayMarketInfo()
    {
        return mDisplayMarketInfo;
    }

    /**
     * @return 交易时段列表
     */
    public List<MarketInfo> getMarketInfoList()
    {
        return mMarketInfoList;
    }

    /**
     * Scans from index itself onward; since getCurrentMarketInfo passes the index of an invalid
     * period, the first hit is a later one. Returns null when no later period is valid.
     */
    private MarketInfo getNextValidMarketInfo(int index)
    {
        for (; index < mMarketInfoList.size(); index++)
        {
            MarketInfo marketInfo = mMarketInfoList.get(index);
            if (!marketInfo.isInvalid())
            {
                return marketInfo;
            }
        }
        return null;
    }
}

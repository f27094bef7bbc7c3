/*
 * Header of a message that reads and writes business id, function id, packet type and user key as
 * fields addressed by fixed tags in the inherited record. Getters look up the tagged item. When it
 * is null or the shared NoneItem placeholder, they fall back to a cached int or to null. The biz,
 * func and type setters create and add an Int32 item the first time a tag is set and update it
 * afterwards.
 */
package com.wellebex.message;

import android.text.TextUtils;

import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsInt32Item;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.template.HsRecordTemplate;

/**
 *通讯数据头记录
 */
public class HsCommHeaderRecord extends HsCommRecord {
    /**
     * Field ids within the header record; tags 1, 3, 5 and 7 are read or written here, and 8 is
     * declared but never used in this class.
     */
    static final int bizid_tag = 1;
    static final int packettype_tag = 3;
    static final int funcid_tag = 5;
    static final int user_key_tag = 7;
    static final int session_id_tag = 8;

    /**
     * Last values read from the fields, returned when the field is absent; they stay 0 until a
     * successful read, or for the type, until setPackageType.
     */
    private int mBizId;
    private int mFuncId;
    private int mPackageType;

    public HsCommHeaderRecord(){
        super();
    }
    /**
     * Parses the header from offset 0 of the buffer using the header template.
     */
    public HsCommHeaderRecord(byte[] bytes,HsRecordTemplate headerTpl){
        super(bytes,0, headerTpl);
    }

    public String getUserKey(){
        HsFieldItem item= getItemByFieldId(user_key_tag);
        // Returns null both for a missing item and for the NoneItem placeholder.
        if (item==null || HsNoneItem.NoneItem==item)
        {
            return null;
        }
        return item.getString();
    }

	public void setUserKey(String keys) {
		// A null or empty key is ignored, so any previous key stays. Otherwise the key is stored
		// as bytes in the platform default charset.
		if (!TextUtils.isEmpty(keys))
			this.setFieldValue(user_key_tag, keys.getBytes());
	}
    public int getBizId(){
        HsFieldItem item= getItemByFieldId(bizid_tag);
        if(item!=null&& HsNoneItem.NoneItem !=item)
        {
            // A successful read refreshes the cache, so later calls on a header missing the field
            // still return this value.
            mBizId=item.getInt32();
        }
        return mBizId;
    }
    public void setBizId(int mBizId)
    {
        HsFieldItem mBizItem= getItemByFieldId(bizid_tag);
        // NoneItem marks an unset tag: a new Int32 item is created and added under the tag.
        if (HsNoneItem.NoneItem==mBizItem)
        {
            mBizItem=new HsInt32Item();
            mBizItem.setInt32(mBizId);
            this.addItem(bizid_tag, mBizItem);
        }
        mBizItem.setInt32(mBizId);
    }

    public int getFuncId(){
        HsFieldItem item= getItemByFieldId(funcid_tag);
        if(item!=null&& HsNoneItem.NoneItem !=item)
        {
            mFuncId=item.getInt32();
        }
        return mFuncId;
    }

    public void setFuncId(int funcId)
    {
        HsFieldItem item= getItemByFieldId(funcid_tag);
        if (HsNoneItem.NoneItem==item)
        {
            item=new HsInt32Item();
            item.setInt32(funcId);
            this.addItem(funcid_tag, item);
        }else
        { item.setInt32(funcId); }
    }

    public int getPackageType(){
        HsFieldItem item= getItemByFieldId(packettype_tag);
        if(item!=null&& HsNoneItem.NoneItem !=item)
        {
            mPackageType=item.getInt32();
        }
        return mPackageType;
    }

    public void setPackageType(int packageType)
    {
        // Unlike the biz and func setters, this one also updates the cache directly.
        mPackageType=packageType;
        HsFieldItem item= getItemByFieldId(packettype_tag);
        if (HsNoneItem.NoneItem==item)
        {
            item=new HsInt32Item();
            item.setInt32(packageType);
            this.addItem(packettype_tag, item);
        }else
        { item.setInt32(packageType); }
    }

}

/*
 * Holds a repeating group of records, either decoded from a buffer as an unsigned count followed
 * by that many records, or built in memory with newRecord. serialize writes it back as the count
 * followed by each record's bytes. The template passed to the decoding constructor is used only
 * while decoding. newRecord and serialize use the template set through setRecordTemplate, so that
 * template must be set before records are added or written.
 */
package com.wellebex.message.fields;

import com.wellebex.message.HsCommRecord;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.template.HsRecordTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HsCommSequenceItem extends HsFieldItem {

    private HsRecordTemplate mRecordTemplate;
    public void setRecordTemplate(HsRecordTemplate recordTemplate){
        mRecordTemplate = recordTemplate;
    }

    public HsCommSequenceItem()
    {
        init();
    }

    public HsCommRecord getRecord(int idx){
        // Returns null, rather than throwing, for any index outside 0..size-1.
        return (idx >= 0 && idx < mRecords.size()) ? mRecords.get(idx) : null;

    }


    void init()
    {
        fieldType       = HsFieldFixedAttr.FieldType.HSSEQUENCE;

        mIsExist        = false;
        mRecords        = new ArrayList<HsCommRecord>();
    }

    public HsCommSequenceItem(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr, HsRecordTemplate tpl)
    {
        super(buffer, offset, fixeAttr, extAttr);
        // init runs after super, so the type, the empty list and the absent flag are in place
        // before decoding marks the item present.
        init();

        int childRecordCount;
        int currOffset;
        HsCommRecord childRecord;

        mIsExist	= true;

        int aCurrentOffset = offset;
        HsUint32Item item = new HsUint32Item(buffer,aCurrentOffset,null,null);
        TotalBytes = item.TotalBytes;
        currOffset = offset + item.TotalBytes;
        childRecordCount = item.getInt32();

        // If the count is absent or not positive, only the count's bytes are consumed and the list
        // stays empty.
        if(item.isExist() && childRecordCount > 0){
            childRecord = null;

            for(int i = 0 ; i < childRecordCount; i++)
            {
                // Each record is decoded with the previous one passed in (null for the first), and
                // currOffset advances by each record's totalBytes.
                childRecord = new HsCommRecord(buffer,currOffset, tpl, childRecord);
                mRecords.add(childRecord);
                currOffset += childRecord.totalBytes;
                TotalBytes += childRecord.totalBytes;
            }
        }
    }

    public byte[] serialize(HsFieldPresence presence){
        if(mRecords != null){
            HsInt32Item lengthItem = new HsInt32Item();
            int size = mRecords.size();
            // The count is written as a mandatory signed Int32 but read back as unsigned; for
            // non-negative counts the two agree: 100 encodes as 0x00 0xE4 and decodes as
            // (0<<7)|0x64 = 100.
            lengthItem.setInt32(size);
            byte[] lengthBytes = lengthItem.serialize(HsFieldPresence.mandatory);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(lengthBytes);
                for (int i = 0; i < size; i++){
                    if(mRecordTemplate != null){
                        mRecords.get(i).setTemplate(mRecordTemplate);
                    }
                    bos.write(mRecords.get(i).serialize());
                }
                return bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public int getRecordCount(){
        return mRecords.size();
    }

    public HsCommRecord newRecord(){
        // Attaches the current template, which may still be null, and marks the sequence present.
        HsCommRecord record = new HsCommRecord();
        record.setTemplate(mRecordTemplate);
        mRecords.add(record);

        setExist(true);
        return record;
    }

    ArrayList<HsCommRecord> mRecords;
}

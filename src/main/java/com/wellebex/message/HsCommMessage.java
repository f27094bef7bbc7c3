/*
 * Message made of a header record and a body record, built either by parsing a received buffer or
 * empty for sending. Both paths go through the factory constructor, so the header always carries
 * the factory's header template. When parsing, the header is read first and its biz id, func id
 * and packet type choose the body template. serialize looks that template up again from the
 * current header values and writes the header bytes followed by the body bytes.
 */
package com.wellebex.message;

import com.wellebex.message.template.HsRecordTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 消息通讯消息对象
 *
 */
public class HsCommMessage {
    byte[] mBuffer;
    HsCommHeaderRecord mHeader;
    HsCommRecord mBody;
    HSMessageFoctory mFoctory;
    /**
     * Holds the received bytes for parsed messages; it stays null for messages built for sending.
     */
    public byte[] getMessageBuffer(){
        return mBuffer;
    }
    public HsCommMessage(byte[] buffer,HSMessageFoctory foctory){
        // Must run first so that mHeader exists with its template before startParse.
        this(foctory);
        mBuffer=buffer;
        mHeader.startParse(buffer);
        int bizId=mHeader.getBizId();
        int funcId=mHeader.getFuncId();
        int type =mHeader.getPackageType();
        HsRecordTemplate bodyTpl=foctory.getTemplate(bizId, funcId, type);
        // The body is parsed only when bytes remain after the header and the factory knows a
        // template. Otherwise mBody stays the empty record from the factory constructor.
        if (buffer.length >mHeader.totalBytes && bodyTpl!=null)
        {
            mBody=new HsCommRecord(buffer, mHeader.totalBytes,bodyTpl);
        }
    }
    public HsCommMessage(HSMessageFoctory foctory){
        mFoctory=foctory;
        HsRecordTemplate headerTemplate=  foctory.getHeaderTemplate();
        mHeader=new HsCommHeaderRecord();
        mHeader.setTemplate(headerTemplate);
        // Ensures mBody is non-null from construction, so serialize and callers can use it
        // directly.
        this.getBodyRecord();
    }
    
    public byte[] serialize(){
        // The body template comes from the current header ids, so those ids must be set before
        // serializing.
        HsRecordTemplate bodyTemplate=mFoctory.getTemplate(this.getBizId(), this.getFuncId(), this.getPackageType());
        this.mBody.setTemplate(bodyTemplate);
        byte[] head = mHeader.serialize();
        byte[] body = mBody.serialize();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] ret=null;
        try {
			bos.write(head);
			bos.write(body);
			ret=bos.toByteArray();
		} catch (IOException e) {
			// On an IOException, ret stays null and null is returned.
			e.printStackTrace();
		}
        
        return ret;
    }
    public int getBizId(){
        return mHeader.getBizId();
    }
    public void setBizId(int bizId){
        mHeader.setBizId(bizId);
    }
    public int getFuncId(){
        return mHeader.getFuncId();
    }
    public void setFuncId(int funcId){
        mHeader.setFuncId(funcId);
    }

    public int getPackageType() {
        return mHeader.getPackageType();
    }

    public void setPackageType(int packageType) {
        mHeader.setPackageType(packageType);
    }
    public HsCommRecord getBodyRecord()
    {
        if (mBody==null)
        {
            mBody=new HsCommRecord();
        }
        return mBody;
    }
    public HsCommHeaderRecord getHeaderRecord()
    {
        if (mHeader==null)
        {
            mHeader=new HsCommHeaderRecord();
        }
        return mHeader;
    }


}

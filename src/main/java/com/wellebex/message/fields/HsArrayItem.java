/*
 * Decodes an array field from a stop-bit buffer: an unsigned element count followed by that many
 * elements, each decoded by decodeField according to its type. Types come per position from the
 * fixed attributes, with a default type used beyond them. TotalBytes ends as the count's bytes
 * plus every element's bytes, so a caller can step past the whole array.
 */
package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

public class HsArrayItem extends HsFieldItem{

	public HsArrayItem(){
		
	}
	
	public HsArrayItem(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr){
		super(buffer, offset, fixeAttr, extAttr);
		int aCurrentOffset = offset;
		mIsExist = true;
		HsUint32Item item = new HsUint32Item(buffer,aCurrentOffset,null,null);
		aCurrentOffset += item.TotalBytes;
		int elementCount = item.getInt32();			// 元素个数
		// Rejects a negative count, which is what getInt32 returns for an unsigned value above
		// Integer.MAX_VALUE, and any count larger than the bytes left after the count.
		if (elementCount < 0 || elementCount > buffer.length - aCurrentOffset)
			throw new IllegalArgumentException("array element count out of range: " + item.getUint32());
		
		TotalBytes = item.TotalBytes;
		mFields = new HsFieldItem[elementCount];
		
		HsFieldFixedAttr.FieldType defaultType = fixeAttr.getArrayDefaultType();
		HsFieldFixedAttr.FieldType[] types = fixeAttr.getArrayType();
		
		for(int i = 0; i < elementCount;i++){
			// The per-position type list may be shorter than the count; positions past its end use
			// the default type.
			if(types != null && types.length > i){
				mFields[i] = decodeField(buffer, aCurrentOffset, types[i]);
			}else{
				mFields[i] = decodeField(buffer, aCurrentOffset, defaultType);
			}
			
			aCurrentOffset += mFields[i].TotalBytes;
			TotalBytes += mFields[i].TotalBytes;
		}
	}
	
	private HsFieldItem decodeField(byte[] buffer, int offset, HsFieldFixedAttr.FieldType type){
		// Any type not listed keeps the shared NoneItem. INT8 and INT16 share the 32-bit decoders,
		// RAWDATA is decoded as a bytevector, and the null attributes make every element
		// mandatory.
		HsFieldItem fieldItem = HsNoneItem.NoneItem;
		switch(type){
			case INT8		: 
			case INT16	:		
			case INT32	: fieldItem = new HsInt32Item(buffer,offset,null,null);break;
			case UINT8	:		
			case UINT16	:		
			case UINT32	: fieldItem = new HsUint32Item(buffer,offset,null,null);break;
			case INT64  :   fieldItem = new HsInt64Item(buffer,offset,null,null);break;
			case UINT64 :   fieldItem = new HsUint64Item(buffer,offset,null,null);break;
			case STRING	: fieldItem = new HsStringItem(buffer,offset,null,null);break;
			case BYTEVECTOR    : fieldItem = new HsBytevectorItem(buffer,offset,null,null);break;
			case RAWDATA    	   : fieldItem = new HsBytevectorItem(buffer,offset,null,null);break;
		}
		
		return fieldItem;
	}

	@Override
	public byte[] serialize(HsFieldPresence presence) {
		return null;
	}
	
	private HsFieldItem[] mFields;
}

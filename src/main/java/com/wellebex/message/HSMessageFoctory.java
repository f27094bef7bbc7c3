package com.wellebex.message;

import com.wellebex.message.template.HsBiz;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.template.HsRecordTemplate;

import java.util.HashMap;

/**
 * Makes messages from the templates: the body templates come from the template the server hands
 * out (mBizs, filled by init()), the header template is fixed: 1 bizId, 3 packetType, 5 funcId,
 * 7 user key, 8 session id, each optional.
 */
public class HSMessageFoctory {

	protected HashMap<String, HsBiz> mBizs;

	private HsRecordTemplate mHeaderTemplate;

	public HsRecordTemplate getTemplate(int bizId, int funcId, int packetType) {
		// Null, not an exception, when init() has not filled mBizs or the bizId is unknown. Bizs
		// are keyed by the id as a decimal string.
		HsBiz biz = mBizs != null ? mBizs.get(String.valueOf(bizId)) : null;
		return biz != null ? biz.getRecord(funcId, packetType) : null;
	}

	/**
	 * Built once, on first use; synchronized so two threads cannot build it twice. All five fields
	 * take a presence-map bit, so mSlots is 5 and the header uses one map byte.
	 */
	public synchronized HsRecordTemplate getHeaderTemplate() {
		if (mHeaderTemplate == null) {
			HsRecordTemplate header = new HsRecordTemplate();
			addHeaderField(header, HsCommHeaderRecord.bizid_tag, HsFieldFixedAttr.FieldType.INT32);
			addHeaderField(header, HsCommHeaderRecord.packettype_tag, HsFieldFixedAttr.FieldType.INT32);
			addHeaderField(header, HsCommHeaderRecord.funcid_tag, HsFieldFixedAttr.FieldType.INT32);
			addHeaderField(header, HsCommHeaderRecord.user_key_tag, HsFieldFixedAttr.FieldType.BYTEVECTOR);
			addHeaderField(header, HsCommHeaderRecord.session_id_tag, HsFieldFixedAttr.FieldType.RAWDATA);
			mHeaderTemplate = header;
		}
		return mHeaderTemplate;
	}

	private static void addHeaderField(HsRecordTemplate header, int id, HsFieldFixedAttr.FieldType type) {
		HsFieldFixedAttr fixed = new HsFieldFixedAttr();
		fixed.setId(id);
		fixed.setFieldType(type);
		HsFieldExtAttr field = new HsFieldExtAttr();
		field.setFixedAttr(fixed);
		field.setPresence(HsFieldPresence.optional);
		// Marks the field as taking a presence-map bit; mSlots is raised below to match.
		field.mShift |= 0x80;
		header.mSlots++;
		header.addField(field);
	}

	public HsCommMessage createMessage(int bizId, int funcId, int packetType) {
		HsCommMessage message = new HsCommMessage(this);
		message.setBizId(bizId);
		message.setFuncId(funcId);
		message.setPackageType(packetType);
		// The body template is null when no biz or function matches.
		message.getBodyRecord().setTemplate(getTemplate(bizId, funcId, packetType));
		return message;
	}

	/** Reads the templates; Session reads them from the file the server sent. */
	public void init() {
	}
}

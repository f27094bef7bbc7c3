/*
 * Builds the template model from a template file. The constructor decompresses the file with
 * ZlibUtils and parses it with SAX, and TemplateHandler fills mBizs, which maps each hssystem or
 * hsinterface id to an HsBiz. Inside a business, hsfields sections declare typed field attributes,
 * with enum values and array element types. hsfunction elements open record templates whose field
 * and hssequence children attach to the innermost open sequence, or else to the record. The
 * handler carries the current business, record, attribute and open sequences across callbacks, so
 * element order matters. Any failure is printed, and mBizs keeps what was built so far, or stays
 * null if parsing never started.
 */
package com.wellebex.message.template;

import com.wellebex.message.Utils;
import com.wellebex.message.ZlibUtils;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateParser {
	/**
	 * Created in startDocument, so it stays null when the file cannot be opened or decompressed.
	 */
	HashMap<String, HsBiz> mBizs;
	SAXParserFactory mFactory = SAXParserFactory.newInstance();
	SAXParser mXmlParser;;

	public HashMap<String, HsBiz> getBizs() {
		return mBizs;
	}

	public TemplateParser(String templatePath) {
		try {
			// keep external entities out of the template
			try {
				// Stops SAX from resolving external general and parameter entities. If the factory
				// rejects a feature, the error is only logged and parsing continues.
				mFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mXmlParser = mFactory.newSAXParser();
			TemplateHandler handler = new TemplateHandler();

			FileInputStream templateFile = new FileInputStream(templatePath);
			byte[] datas = ZlibUtils.decompress(templateFile);
			InputSource is = new InputSource(new ByteArrayInputStream(datas));
			is.setEncoding("utf-8");
			mXmlParser.parse(is, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class TemplateHandler extends DefaultHandler {
		/**
		 * Later elements attach to whatever these hold. An hsfunction before any hssystem or
		 * hsinterface fails with NullPointerException, which the constructor's catch only prints.
		 */
		HsBiz mCurrentHsBiz;
		HsRecordTemplate mCurrentRecord;
		HsFieldFixedAttr mCurrentHsFieldFixedAttr;
		/**
		 * Gathered between a type element's start and end tags, then moved into
		 * mCurrentHsFieldFixedAttr by endElement.
		 */
		ArrayList<Integer> mCurrentEnumValues = new ArrayList<Integer>();
		ArrayList<FieldType> mCurrentArrayTypes = new ArrayList<FieldType>();
		Stack<HsRecordTemplate> mSequences = new Stack<HsRecordTemplate>();

		/**
		 * True between the hsfields start and end tags, where hssequence declares a type rather
		 * than a sequence field.
		 */
		boolean inFieldDefinition;

		public TemplateHandler() {
		}

		public HsBiz newBiz(String id) {
			mCurrentHsBiz = new HsBiz();
			// A repeated id replaces the earlier HsBiz.
			mBizs.put(id, mCurrentHsBiz);
			return mCurrentHsBiz;
		}

		public HsRecordTemplate newRecord(String id, String packetType) {
			// A missing or empty packettype counts as 0, so functionid 100 with no packettype is
			// stored under "1000". Non-numeric text throws NumberFormatException.
			int packet_Type = Integer.parseInt(Utils.isEmpty(packetType) ? "0"
					: packetType);
			mCurrentRecord = new HsRecordTemplate();
			mCurrentRecord.setPacketType(packet_Type);
			mCurrentRecord.setId(Integer.parseInt(id));
			mCurrentHsBiz.addRecord(id, mCurrentRecord, packet_Type);
			return mCurrentRecord;
		}

		public HsFieldFixedAttr newHsFieldFixedAttr(String qname,
				Attributes attributes) {
			String id = attributes.getValue("fieldid");
			// An attribute already created as a placeholder by newField is reused, so the record's
			// fields see this declaration. Its type and name are overwritten, and the upper-cased
			// element name must match a FieldType constant, e.g. uint32 gives UINT32.
			mCurrentHsFieldFixedAttr = mCurrentHsBiz.getFixedField(id);
			if (mCurrentHsFieldFixedAttr == null) {
				mCurrentHsFieldFixedAttr = new HsFieldFixedAttr();
				mCurrentHsBiz.addField(id, mCurrentHsFieldFixedAttr);
			}
			mCurrentHsFieldFixedAttr.setId(Integer.parseInt(id));
			mCurrentHsFieldFixedAttr.setFieldType(FieldType.valueOf(qname
					.toUpperCase()));
			mCurrentHsFieldFixedAttr
					.setName(attributes.getValue(key_fieldname));
			return mCurrentHsFieldFixedAttr;
		}

		public HsFieldExtAttr newField(String qname, Attributes attributes) {
			HsFieldExtAttr field = new HsFieldExtAttr();

			// attach to the open sequence or the current record
			String fieldid = attributes.getValue("fieldid");
			int fid = Integer.parseInt(fieldid);
			// The field goes into the innermost open sequence, or else into the current record.
			if (mSequences.size() > 0) {
				mSequences.lastElement().addField(field);
			} else {
				mCurrentRecord.addField(field);
			}

			// A field used before its declaration gets a placeholder attribute holding only its
			// id. A later declaration with the same id fills it in.
			HsFieldFixedAttr fixedField = mCurrentHsBiz.getFixedField(fieldid);
			if (fixedField == null) {
				fixedField = new HsFieldFixedAttr();
				fixedField.setId(fid);
				mCurrentHsBiz.addField(fieldid, fixedField);
			}
			field.setFixedAttr(fixedField);

			// set presence
			String presence = attributes.getValue(key_presence);
			// A missing presence becomes Mandatory. The value is lower-cased before valueOf, so
			// Optional maps to the constant optional.
			if (isEmpty(presence)) {
				presence = "Mandatory";
			}
			field.setPresence(HsFieldPresence.valueOf(presence.toLowerCase()));

			// set operator
			String op = attributes.getValue(key_op);
			if (!isEmpty(op)) {
				op = op.toLowerCase();
				// default is matched on its own because its constant is Default rather than lower
				// case. It also keeps the value attribute as the default.
				if ("default".equalsIgnoreCase(op)) {
					field.setDefaultValue(attributes.getValue(key_value));
					field.setOperation(HsFieldOperation.Default);
				} else {
					field.setOperation(HsFieldOperation.valueOf(op));
				}
			}

			// Only a mandatory field with operation none keeps bit 0x80 of mShift clear. Any other
			// field sets the bit and adds one to mSlots of the sequence or record that holds it.
			if (field.getOperation() == HsFieldOperation.none
					&& field.getPresence() == HsFieldPresence.mandatory) {
				field.mShift &= 0x7F;
			} else {
				field.mShift |= 0x80;
				if (mSequences.size() > 0)
					mSequences.lastElement().mSlots++;
				else
					mCurrentRecord.mSlots++;
			}

			// The sequence field was already added to its enclosing parent above. It now gets its
			// own template with its id, and is pushed so that the fields that follow nest in it
			// until endElement pops it.
			if ("hssequence".equalsIgnoreCase(qname)) {
				HsRecordTemplate sequenceTemplate = new HsRecordTemplate();
				sequenceTemplate.setId(fid);
				field.setSequenceTemplate(sequenceTemplate);
				mSequences.add(sequenceTemplate);
			}

			return field;
		}

		@Override
		public void startDocument() throws SAXException {
			mBizs = new HashMap<String, HsBiz>();
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// 根结点
			if ("hssystem".equalsIgnoreCase(qName)) {
				newBiz(attributes.getValue("id"));
			} else if ("hsinterface".equalsIgnoreCase(qName)) {
				newBiz(attributes.getValue("id"));
				// 接口功能号
			} else if ("hsfunction".equalsIgnoreCase(qName)) {
				newRecord(attributes.getValue("functionid"),
						attributes.getValue("packettype"));
			} else if ("hsfields".equalsIgnoreCase(qName)) {
				inFieldDefinition = true;
			} else if ("uint32".equalsIgnoreCase(qName)
					|| "uint16".equalsIgnoreCase(qName)
					|| "uint8".equalsIgnoreCase(qName)
					|| "int8".equalsIgnoreCase(qName)
					|| "int16".equalsIgnoreCase(qName)
					|| "int32".equalsIgnoreCase(qName)) {
				newHsFieldFixedAttr(qName, attributes);
			} else if ("rawdata".equalsIgnoreCase(qName)) {
				newHsFieldFixedAttr(qName, attributes);
			} else if ("bytevector".equalsIgnoreCase(qName)) {
				newHsFieldFixedAttr(qName, attributes);
			} else if ("array".equalsIgnoreCase(qName)) {
				newHsFieldFixedAttr(qName, attributes);
				// The elementtype attribute gives the array's default type. Nested elementtype
				// elements add to mCurrentArrayTypes, and a missing attribute throws
				// NullPointerException.
				String elementtype = attributes.getValue("elementtype");
				mCurrentHsFieldFixedAttr.setArrayDefaultType(FieldType
						.valueOf(elementtype.toUpperCase()));
			} else if ("string".equalsIgnoreCase(qName)) {
				newHsFieldFixedAttr(qName, attributes);
			} else if ("enum".equalsIgnoreCase(qName)) {
				newEnum(attributes);
			} else if ("field".equalsIgnoreCase(qName)) {
				newField(qName, attributes);
			} else if ("hssequence".equalsIgnoreCase(qName)) {
				// Inside hsfields this declares a sequence type. Anywhere else it is a record
				// field that opens a nested sequence.
				if (inFieldDefinition) {
					newHsFieldFixedAttr(qName, attributes);
				} else {
					newField(qName, attributes);
				}
			} else if ("elementtype".equalsIgnoreCase(qName)) {
				newArrayElement(attributes);
			} else if ("int64".equalsIgnoreCase(qName)
					|| "uint64".equalsIgnoreCase(qName)) {
				newHsFieldFixedAttr(qName, attributes);
			}
			super.startElement(uri, localName, qName, attributes);
		}

		private void newEnum(Attributes attributes) {
			String value = attributes.getValue("value");
			// Only a lower-case 0x prefix is read as hex: 0x1F gives 31, while 0X1F throws
			// NumberFormatException.
			if (value.startsWith("0x")) {
				value = value.replaceFirst("0x", "");
				mCurrentEnumValues.add(Integer.valueOf(value, 16));
			} else {
				mCurrentEnumValues.add(Integer.valueOf(value, 10));
			}
		}

		private void newArrayElement(Attributes attributes) {
			String elementtype = attributes.getValue("elementtype");
			mCurrentArrayTypes.add(FieldType.valueOf(elementtype.toUpperCase()));
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			super.endElement(uri, localName, qName);
			// Only a uint32 declaration takes the collected enum values. Each is narrowed to
			// short, so 70000 becomes 4464.
			if ("uint32".equalsIgnoreCase(qName)) {
				int size = mCurrentEnumValues.size();
				if (size > 0) {
					short[] va = new short[size];
					for (int i = 0; i < size; i++) {
						va[i] = mCurrentEnumValues.get(i).shortValue();
					}
					mCurrentHsFieldFixedAttr.setEnumValue(va);
					mCurrentEnumValues.clear();
				}
			} else if ("rawdata".equalsIgnoreCase(qName)) {

			} else if ("array".equalsIgnoreCase(qName)) {
				// The element types gathered since the array start tag become its type list. The
				// list is then cleared for the next array.
				mCurrentHsFieldFixedAttr.setArrayType(mCurrentArrayTypes
						.toArray(new FieldType[0]));
				mCurrentArrayTypes.clear();
			} else if ("bytevector".equalsIgnoreCase(qName)) {

			} else if ("hssequence".equalsIgnoreCase(qName)) {
				// Sequences are pushed only outside hsfields, so only those are popped.
				if (!inFieldDefinition)
					mSequences.pop();
			} else if ("hsfields".equalsIgnoreCase(qName)) {
				inFieldDefinition = false;
			}
		}
	}

	public static boolean isEmpty(String str) {
		// Null and zero length count as empty; whitespace does not.
		if (str == null || str.length() == 0)
			return true;
		return false;
	}

	/**
	 * Attribute names read from field and field-declaration elements.
	 */
	public final static String key_presence = "presence";
	public final static String key_fieldname = "fieldname";
	public final static String key_op = "op";
	public final static String key_value = "value";
	public final static String key_minvalue = "minvalue";
}

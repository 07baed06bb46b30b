/*
 * Reads the device contacts provider into PersonalContactData objects, pulls phone, mail and
 * organization values out of their data rows, converts them to the app's Contacts model, and keeps
 * one app-defined contact in the address book. getPersonalContact walks the non-deleted raw
 * contacts in sort-key order. For each row, createPersonalContactFromCursor builds an entry and
 * loads its data rows through getContactDataById. getPersonalContactWithNumber then drops entries
 * with no non-blank phone row. insertOrUpdateVirsicalContact finds the app-defined contact by the
 * prefix of its note, deletes it, and writes it again with the current version in the note.
 */
package com.zallevan.officehelper.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.RawContacts;

import com.pinyin4android.PinyinUtil;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.NumberSelectType;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	获取电话、邮箱的入口
 */
public class PhoneContact {
    public static final String PHONE_MIME_TYPE = "vnd.android.cursor.item/phone_v2";
    public static final String MAIL_MIME_TYPE = "vnd.android.cursor.item/email_v2";
    public static final String ORGANIZATION_MIME_TYPE = "vnd.android.cursor.item/organization";
    /**
     * Returns null, not an empty list, when the cursor is null, has no rows, or the contacts
     * permission is missing (SecurityException). Otherwise it returns one entry per non-deleted
     * raw contact in ascending sort-key order. Each entry runs its own data query, so the cost
     * grows with the number of contacts.
     */
    @SuppressLint("InlinedApi")
    public static List<PersonalContactData> getPersonalContact() {
        List<PersonalContactData> personalContact;
        try {
            personalContact = new ArrayList<PersonalContactData>();
            ContentResolver resolver = MyApplication.getContext()
                    .getContentResolver();
            Cursor rawContactCursor = resolver.query(
                    RawContacts.CONTENT_URI, null, "deleted= 0", null,
                    RawContacts.SORT_KEY_PRIMARY + " asc");
            if (rawContactCursor == null) {
                personalContact = null;
            } else if (rawContactCursor.getCount() == 0) {
                rawContactCursor.close();
                personalContact = null;
            } else {
                // A new cursor sits before its first row. moveToFirst positions it, and the
                // do-while reads that row before it advances.
                rawContactCursor.moveToFirst();
                do {
                    PersonalContactData contacts = createPersonalContactFromCursor(rawContactCursor);
                    personalContact.add(contacts);
                } while (rawContactCursor.moveToNext());
                rawContactCursor.close();
            }
        } catch (SecurityException e) {
        	Util.print("无法获取手机通讯录");
            personalContact = null;
		}
        return personalContact;
    }

    /**
     * Reads the raw contact at the cursor's current row without moving the cursor; the caller
     * closes the cursor. The sort key is turned into upper-case pinyin. phones receives every data
     * row of every mimetype, not only numbers.
     */
    @SuppressLint("InlinedApi")
    private static PersonalContactData createPersonalContactFromCursor(
            Cursor rawContactCursor) {
        PersonalContactData contacts = new PersonalContactData();
        String _id = rawContactCursor.getString(rawContactCursor
                .getColumnIndex(RawContacts._ID));
        contacts.set_id(_id);
        String display_name_alt = rawContactCursor
                .getString(rawContactCursor
                        .getColumnIndex(RawContacts.DISPLAY_NAME_ALTERNATIVE));
        contacts.setDisplay_name_alt(display_name_alt);
        
        String sort_key=rawContactCursor.getString(rawContactCursor.getColumnIndex(RawContacts.SORT_KEY_PRIMARY));
        sort_key=getPinYin(MyApplication.getContext(),sort_key);
        contacts.setSort_key(sort_key);
        contacts.setPhones(getContactDataById(_id));
        contacts.setType(0);// 本地电话联系人类型
        return contacts;
    }

    /**
     * Works one char at a time. Chars that isAllChinese accepts are replaced by
     * PinyinUtil.toPinyin output, and all other chars are copied. The whole result is then
     * upper-cased. For example, "ab" gives "AB", and a mix such as "a张" gives "A" followed by the
     * upper-cased pinyin of 张. Null input gives "".
     */
    @SuppressLint("DefaultLocale")
	public static String getPinYin(Context context, String input) {
        String returnPY = "";
        if (input != null && input != null) {
            char[] charAll = input.toCharArray();
            for (char cc : charAll) {
                if (isAllChinese(Character.toString(cc))) {
                    String strFirst = PinyinUtil.toPinyin(context,
                            Character.toString(cc));
                    returnPY += strFirst;
                } else {
                    returnPY += Character.toString(cc);
                }
            }
        }
        return returnPY.toUpperCase();
    }

    /**
     * True only when the whole string consists of one or more characters from the CJK unified or
     * compatibility ideograph ranges. Null, empty or whitespace-only input gives false, and so
     * does a mixed string such as "张a".
     */
    public static boolean isAllChinese(String strInput) {
        boolean result = false;
        if (strInput != null && !strInput.trim().equalsIgnoreCase("")) {
            String str = strInput;
            String reg = "[\u4E00-\u9FA5\uF900-\uFA2D]+";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                result = true;
            }
        }
        return result;
    }
    
    
    /**
     * Same list as getPersonalContact, but addDataToContact reloads each entry's data rows and the
     * entry is removed if it has no non-blank phone row. A null from the base read is passed on as
     * null.
     */
    public static List<PersonalContactData> getPersonalContactWithNumber() {
        List<PersonalContactData> personData = getPersonalContact();
        if (personData == null) {
            return null;
        } else {
            Iterator<PersonalContactData> iterator = personData
                    .iterator();
            while (iterator.hasNext()) {
                PersonalContactData data = iterator.next();
                if (!addDataToContact(data)) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is being walked.
                    iterator.remove();
                }
            }
        }
        return personData;
    }
    /**
     * Replaces the entry's phones with a fresh query and copies the photo URIs from its
     * StructuredName row; if there are several such rows, the last one wins. The first non-blank
     * phone row becomes mPhone. Returns true only when such a number exists.
     */
    private static boolean addDataToContact(PersonalContactData data) {
        boolean hasPhone=false;
        List<PersonalContactData.PhoneData> phoneDatas = new ArrayList<PersonalContactData.PhoneData>();
        phoneDatas = getContactDataById(data.get_id());
        if (phoneDatas != null) {
            data.setPhones(phoneDatas);
            for (PersonalContactData.PhoneData d : phoneDatas) {
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        .equals(d.getMimetype())) {
                    data.setPhotoUri(d.getPhotoUri());
                    data.setPhotoThumbnailUri(d.getPhotoThumbnailUri());
                }
            }

            List<PersonalContactData.PhoneData> phoneNumberDatas = getAllPhoneDatas(phoneDatas);
            if (phoneNumberDatas != null && phoneNumberDatas.size() > 0) {
                // 在这里把号码存入到其他地方,以供筛选.(如存入到mPhone)
                data.setmPhone(phoneNumberDatas.get(0).getData1());
                hasPhone=true;
            }
        }
        return hasPhone;
    }
    
    
    
    /**
     * 获取该id联系人相关信息(mimetype、data1、缩略图地址、头像地址)
     * @param _id 
     * @return
     */
    public static List<PersonalContactData.PhoneData> getContactDataById(String _id) {
        List<PersonalContactData.PhoneData> phonedatas = new ArrayList<PersonalContactData.PhoneData>();
        ContentResolver resolver = MyApplication.getContext().getContentResolver();
        // The id is concatenated into the selection without quotes, so _id must be a numeric raw
        // contact id.
        String where = Data.RAW_CONTACT_ID + "=" + _id;
        Cursor dataCursor = resolver.query(
                Data.CONTENT_URI,
                new String[] { ContactsContract.Data.MIMETYPE,
                        ContactsContract.Data.DATA1,
                        Photo.PHOTO_THUMBNAIL_URI,
                        Photo.PHOTO_URI }, where, null, null);
        // A null or empty cursor leaves the list empty, so this method returns an empty list
        // rather than null, unlike getPhoneDataById1.
        if (dataCursor != null) {
            if (dataCursor.getCount() == 0) {
                dataCursor.close();
            } else {
                dataCursor.moveToFirst();
                do {
                    PersonalContactData.PhoneData phoneData = (new PersonalContactData()).new PhoneData();
                    phoneData
                            .setMimetype(dataCursor.getString(dataCursor
                                    .getColumnIndex(ContactsContract.Data.MIMETYPE)));
                    phoneData
                            .setData1(dataCursor.getString(dataCursor
                                    .getColumnIndex(ContactsContract.Data.DATA1)));
                    phoneData
                            .setPhotoThumbnailUri(dataCursor.getString(dataCursor
                                    .getColumnIndex(Photo.PHOTO_THUMBNAIL_URI)));
                    phoneData
                            .setPhotoUri(dataCursor.getString(dataCursor
                                    .getColumnIndex(Photo.PHOTO_URI)));
                    phonedatas.add(phoneData);
                } while (dataCursor.moveToNext());
                dataCursor.close();
            }
        }
        return phonedatas;
    }
    
    /**
     * 获取该id联系人全部信息
     * @param _id 
     * @return
     */
    public static List<PersonalContactData.PhoneData> getPhoneDataById1(
            String _id) {
        // Unlike getContactDataById, returns null when there is no cursor or no rows. It queries
        // all columns but fills only mimetype and data1 of each row.
        List<PersonalContactData.PhoneData> phonedatas = new ArrayList<PersonalContactData.PhoneData>();
        ContentResolver resolver = MyApplication.getContext()
                .getContentResolver();
        String where = Data.RAW_CONTACT_ID + "=" + _id;
        Cursor dataCursor = resolver.query(Data.CONTENT_URI, null, where, null,
                null);
        if (dataCursor == null) {
            return null;
        } else if (dataCursor.getCount() == 0) {
            dataCursor.close();
            return null;
        }
        dataCursor.moveToFirst();
        do {
            PersonalContactData.PhoneData phoneData = (new PersonalContactData()).new PhoneData();
            phoneData
                    .setMimetype(dataCursor.getString(dataCursor
                            .getColumnIndex(ContactsContract.Data.MIMETYPE)));
            phoneData.setData1(dataCursor.getString(dataCursor
                    .getColumnIndex(ContactsContract.Data.DATA1)));
            phonedatas.add(phoneData);
        } while (dataCursor.moveToNext());
        dataCursor.close();
        return phonedatas;
    }
    
    /**
     * 获取该联系人的第一个手机号
     * @param dataList
     * @return
     */
    public static String getFirstPhone(List<PersonalContactData.PhoneData> dataList) {
        // Scans in cursor order and returns data1 of the first phone-mimetype row, even if it is
        // blank. Returns null for a null list or when there is no phone row.
        String phone=null;
        if (dataList != null) {
            for (PersonalContactData.PhoneData data : dataList) {
                if (PhoneContact.PHONE_MIME_TYPE.equals(data
                        .getMimetype())) {
                    phone = data.getData1();
                    break;
                }
            }
        }
        return phone;
    }
    
    /**
     * 获取该联系人的第一个邮箱
     * @param dataList
     * @return
     */
    public static String getFirstMail(List<PersonalContactData.PhoneData> dataList) {
        // Same scan as getFirstPhone, matching the mail mimetype.
        String mail=null;
        if (dataList != null) {
            for (PersonalContactData.PhoneData data : dataList) {
                if (PhoneContact.MAIL_MIME_TYPE.equals(data
                        .getMimetype())) {
                    mail = data.getData1();
                    break;
                }
            }
        }
        return mail;
    }
    
    /**
     * 获取该联系人的第一个单位
     * @param dataList
     * @return
     */
    public static String getFirstOrganization(List<PersonalContactData.PhoneData> dataList) {
        // Same scan as getFirstPhone, matching the organization mimetype.
        String organization=null;
        if (dataList != null) {
            for (PersonalContactData.PhoneData data : dataList) {
                if (PhoneContact.ORGANIZATION_MIME_TYPE.equals(data
                        .getMimetype())) {
                    organization = data.getData1();
                    break;
                }
            }
        }
        return organization;
    }
    
    /**
     * 获取该联系人全部的手机号
     * @param dataList
     * @return
     */
    public static List<PersonalContactData.PhoneData> getAllPhoneDatas(List<PersonalContactData.PhoneData> dataList) {
        // Null in gives null out. Otherwise returns a new list holding the same PhoneData objects
        // whose mimetype is phone and whose data1 is not blank, in their original order. An empty
        // input gives an empty list.
        if (dataList == null) {
            return null;
        }
        List<PersonalContactData.PhoneData> numbers = new ArrayList<PersonalContactData.PhoneData>();
        for (PersonalContactData.PhoneData data : dataList) {
            if (PHONE_MIME_TYPE.equals(data.getMimetype())
                    && StringUtil.isNotBlank(data.getData1())) {
                numbers.add(data);
            }
        }
        return numbers;
    }
    
    /**
     * Same filter as getAllPhoneDatas, keeping non-blank rows of the mail mimetype.
     */
    public static List<PersonalContactData.PhoneData> getAllMailDatas(List<PersonalContactData.PhoneData> dataList) {
        if (dataList == null) {
            return null;
        }
        List<PersonalContactData.PhoneData> numbers = new ArrayList<PersonalContactData.PhoneData>();
        for (PersonalContactData.PhoneData data : dataList) {
            if (MAIL_MIME_TYPE.equals(data.getMimetype())
                    && StringUtil.isNotBlank(data.getData1())) {
            	numbers.add(data);
            }
        }
        return numbers;
    }
    
    /**
     * If the contact is found, it is deleted, and it is written again only if the raw-contact
     * delete removed a row. If it is not found, it is written directly. Exceptions are printed and
     * swallowed, so callers never see a failure.
     */
    public static void insertOrUpdateVirsicalContact(){
        try {
        	int id=searchVirsicalContact();
        	if(id!=-1){
        		if(deleteFormerVirsicalContact(id)){
        			writeVirsicalContact();
        		}
        	}else{
        		writeVirsicalContact();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Returns false when no raw contact row matched the id, which stops the rewrite in
     * insertOrUpdateVirsicalContact.
     */
    private static boolean deleteFormerVirsicalContact(int id){
    	boolean isDelete=true;
    	ContentResolver contentResolver=MyApplication.getContext().getContentResolver();
    	int result=contentResolver.delete(RawContacts.CONTENT_URI, RawContacts._ID+"=?", new String[]{(id+"")});
    	if(result!=0){
    		// The data rows are deleted too, because searchVirsicalContact looks in the Data
    		// table. If the note row stayed, writeVirsicalContact would still find the contact and
    		// skip writing it.
    		contentResolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID+"=?", new String[]{(id+"")});
    	}else{
    		isDelete=false;
    	}
    	return isDelete;
    }
    /**
     * Creates one raw contact, then one data row per field, each tied to it by RAW_CONTACT_ID:
     * name, three phone numbers, mail, website, note and photo. Nothing is written if the contact
     * already exists.
     */
    private static void writeVirsicalContact(){
        try {
			if(!isVirsicalExist()){
			    ContentValues values = new ContentValues();
			    ContentResolver contentResolver=MyApplication.getContext().getContentResolver();
			    // An empty ContentValues inserts a raw contact with no account. parseId reads the
			    // new id from the returned URI; a null URI would throw, and the catch below
			    // handles it.
			    Uri rawContactUri = contentResolver.insert(RawContacts.CONTENT_URI, values);
			    long rawContactId = ContentUris.parseId(rawContactUri);

			    //往data表插入姓名数据
			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			    values.put(StructuredName.GIVEN_NAME, getVirsicalName());
			    contentResolver.insert(Data.CONTENT_URI, values);

			    //手机号码
			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			    values.put(Phone.NUMBER,getVirsicalPhone());
			    values.put(Phone.TYPE, Phone.TYPE_WORK);
			    contentResolver.insert(Data.CONTENT_URI, values);

			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			    values.put(Phone.NUMBER,getXaVirsicalPhone());
			    values.put(Phone.TYPE, Phone.TYPE_WORK);
			    contentResolver.insert(Data.CONTENT_URI, values);

			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			    values.put(Phone.NUMBER,getNewVirsicalPhone());
			    values.put(Phone.LABEL, getVirsicalPhoneTitle());
			    values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
			    contentResolver.insert(Data.CONTENT_URI, values);
			    //邮箱
			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			    values.put(Email.DATA,getVirsicalMail());
			    values.put(Email.LABEL, getVirsicalMailTitle());
			    values.put(Email.TYPE, Phone.TYPE_CUSTOM);
			    contentResolver.insert(Data.CONTENT_URI, values);
			    //网址
			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Data.MIMETYPE, "vnd.android.cursor.item/website");
			    values.put(Website.URL, getVirsicalWeb());
			    values.put(Website.TYPE, Website.TYPE_WORK);
			    contentResolver.insert(Data.CONTENT_URI, values);
			    //备注
			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Data.MIMETYPE, "vnd.android.cursor.item/note");
			    // The note holds the remark resource plus "\n[version]". searchVirsicalContact
			    // matches only the remark prefix, so the contact is found whatever version was
			    // written.
			    values.put(Note.NOTE, getVirsicalRemark());
			    contentResolver.insert(Data.CONTENT_URI, values);
			    //头像
			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Photo.PHOTO, getVirsicalPhoto());
			    values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			    contentResolver.insert(Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private static boolean isVirsicalExist() throws Exception{
    	return searchVirsicalContact()!=-1;
    }
    
    /**
     * Looks for a note data row whose data1 starts with the remark resource text (LIKE with a
     * trailing %). Returns the raw contact id of that row, or -1 when there is none.
     */
    private static int searchVirsicalContact() throws Exception{
    	int contactId=-1;
    	ContentResolver resolver = MyApplication.getContext().getContentResolver();
        Cursor dataCursor = resolver.query(
                Data.CONTENT_URI,
                new String[] { Data.RAW_CONTACT_ID }, 
                Data.MIMETYPE + "=? and " + Data.DATA1 + " like ?", 
                new String[] { Note.CONTENT_ITEM_TYPE, getVirsicalRemarkNoVersion() + "%" }, null);
        if (dataCursor != null) {
            if (dataCursor.getCount() == 0) {
                dataCursor.close();
            } else {
                dataCursor.moveToFirst();
                do {
                	// Only the first matching row is read; any further matches are ignored.
                	contactId = dataCursor.getInt(0);
                } while (false);
                dataCursor.close();
            }
        }
        return contactId;
    }
    
    @SuppressWarnings("unused")
	private static boolean isContactNotDelete(int id)throws Exception{
    	boolean isNotDelete = false;
    	ContentResolver resolver = MyApplication.getContext().getContentResolver();
        Cursor rawContactCursor = resolver.query(
                RawContacts.CONTENT_URI, new String[] { RawContacts.DELETED }, RawContacts._ID +"=?",
                new String[] { id+"" }, null);
        if (rawContactCursor != null) {
            if (rawContactCursor.getCount() == 0) {
                rawContactCursor.close();
            } else {
                rawContactCursor.moveToFirst();
                do {
                	int delete = rawContactCursor.getInt(0);
                	isNotDelete = ( (delete == 0)?true:false);
                } while (false);
                rawContactCursor.close();
            }
        }
    	return isNotDelete;
    }
    
    
	private static String getVirsicalName() {
		return MyApplication.getContext().getString(R.string.virsical_name);
	}
	
	private static String getVirsicalPhone() {
		return MyApplication.getContext().getString(R.string.virsical_phone);
	}
	
	private static String getXaVirsicalPhone() {
		return MyApplication.getContext().getString(R.string.virsical_xa_phone);
	}
	
	private static String getNewVirsicalPhone() {
		return MyApplication.getContext().getString(R.string.virsical_new_phone);
	}

	private static String getVirsicalMail() {
		return MyApplication.getContext().getString(R.string.virsical_mail);
	}
	
	private static String getVirsicalWeb() {
		return MyApplication.getContext().getString(R.string.virsical_web);
	}
	
	private static String getVirsicalRemark() {
		// Adds the app version in brackets on a new line after the remark text.
		return getVirsicalRemarkNoVersion()+"\n["+Util.getVersion()+"]";
	}
	
	private static String getVirsicalRemarkNoVersion() {
		return MyApplication.getContext().getString(R.string.virsical_remark);
	}
	
	/**
	 * Loads the drawable, converts it to a bitmap and then to bytes for the Photo.PHOTO column.
	 * Failures go up to the catch in writeVirsicalContact.
	 */
	private static byte[] getVirsicalPhoto() throws Exception{
	    Drawable d= MyApplication.getContext().getResources().getDrawable(R.drawable.virsical_big);
	    return ImageTool.bitmapToBytes(ImageTool.drawableToBitmapByBD(d));
	}
	
	private static String getVirsicalPhoneTitle() {
		return MyApplication.getContext().getString(R.string.virsical_phone_title);
	}
	
	private static String getVirsicalMailTitle() {
		return MyApplication.getContext().getString(R.string.virsical_mail_title);
	}
	/**
	 * A null list gives null. Otherwise returns one Contacts per entry in the same order, and a
	 * null entry becomes a null element.
	 */
	public static List<Contacts> personalToContacts(List<PersonalContactData> personalContact) {
		if(personalContact==null){
			return null;
		}else{
			List<Contacts> res=new ArrayList<Contacts>(personalContact.size());
			Iterator<PersonalContactData> iterator=personalContact.iterator();
			while (iterator.hasNext()) {
				res.add(personalToContacts(iterator.next()));
			}
			return res;
		}
	}

	/**
	 * The raw id is used for both id and personalId, the photo is the thumbnail URI, and the
	 * select type is mobile. The first three non-blank phone rows fill mobile, home and IP phone
	 * in cursor order. For example, phone rows [A, "", B] give mobile A and home B. The email is
	 * the first mail row, even if it is blank.
	 */
	public static Contacts personalToContacts(PersonalContactData personal) {
		if(personal==null){
			return null;
		}else{
			Contacts tempContacts=new Contacts();
			tempContacts.setId(personal.get_id());
			tempContacts.setName(personal.getDisplay_name_alt());
			tempContacts.setPersonalId(personal.get_id());
			tempContacts.setSelectType(NumberSelectType.MOBILEPHONE);
			tempContacts.setAdType(false);
			tempContacts.setPhotoUrl(personal.getPhotoThumbnailUri());
			if(personal.getPhones()!=null){
				List<PersonalContactData.PhoneData> phoneDataList=getAllPhoneDatas(personal.getPhones());
				if(phoneDataList.size()>0){
					tempContacts.setMobileNumber(phoneDataList.get(0).getData1());
				}
				if(phoneDataList.size()>1){
					tempContacts.setHomePhone(phoneDataList.get(1).getData1());
				}
				if(phoneDataList.size()>2){
					tempContacts.setIpPhone(phoneDataList.get(2).getData1());
				}
				tempContacts.setEmail(PhoneContact.getFirstMail(personal.getPhones()));
			}
			return tempContacts;
		}
	}
	/**
	 * Opens the system insert-contact screen with the number filled in. The value passed as
	 * resultCode is used as the request code, so the activity's onActivityResult receives it
	 * there.
	 */
	public static void saveContactWithMobile(Activity activity,String mobileNumber,int resultCode){
        Intent it = new Intent(Intents.Insert.ACTION);  
        it.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);  
        it.putExtra(Intents.Insert.PHONE, mobileNumber);  
        activity.startActivityForResult(it,resultCode);
	}
	
	/**
	 * Returns false for a null contact, a blank number or a null phone list. Otherwise each phone
	 * row's data1 (null becomes blank) loses its whitespace and hyphens, so "1 23-45" becomes
	 * "12345", before PhoneUtil.isSamePhoneNumber compares it with mobileNumber.
	 */
	public static boolean isContainNumber(PersonalContactData contact,String mobileNumber){
	    if (contact == null || StringUtil.isBlank(mobileNumber)) {
	        return false;
	    }
	    List<PersonalContactData.PhoneData> datas = contact.getPhones();
	    if (datas != null) {
	        for (PersonalContactData.PhoneData phoneData : datas) {
	            if (PHONE_MIME_TYPE.equals(phoneData.getMimetype())) {
	                String num = StringUtil.null2blank(phoneData.getData1()).replaceAll("\\s*|-", "");
	                if (PhoneUtil.isSamePhoneNumber(mobileNumber, num)) {
	                    return true;
	                }
	            }
	        }
	    } else {
	        return false;
	    }
	    return false;
	}
	
	/**
	 * Treats the first row of the URI's result as a raw contact, so the URI must expose the raw
	 * contact _id, alternative display name and sort-key columns. Returns null when the cursor is
	 * null or empty.
	 */
	public static PersonalContactData getPersonalContactByUri(Uri data){
	    PersonalContactData contact = null;
	    ContentResolver resolver = MyApplication.getContext().getContentResolver();
        Cursor rawContactCursor = resolver.query(data, null, null,
                null, null);
        if (rawContactCursor != null) {
            if (rawContactCursor.getCount() == 0) {
                rawContactCursor.close();
                contact = null;
            } else {
                rawContactCursor.moveToFirst();
                contact = createPersonalContactFromCursor(rawContactCursor);
                // The cursor is closed before addDataToContact runs its own query. Its boolean
                // result is ignored, so a contact with no phone number is still returned.
                rawContactCursor.close();
                addDataToContact(contact);
            }
        }
        return contact;
	}
}

/*
 * Fetches a list of contact ids from the server and either turns it into Contacts objects or
 * checks whether one id is in it. Both public entry points store a listener and call getData.
 * getData sends a GET with length 20 and offset 0. The shared callback passes success, failure or
 * error into gotResult, which notifies every listener set so far. Listeners stay in fields, so
 * once both entry points have been used on one instance, each later response notifies both.
 */
package com.zallevan.officehelper.contact;

import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.GetCommenContactsResult;
import com.zallevan.officehelper.protocol.send.GetCommenContacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;

import java.util.ArrayList;
import java.util.List;

public class CommenContacts {
	public static final int COMMEN_CONTACT_START=0;
	public static final int COMMEN_CONTACT_COUNT=20;
	private OnCommenListLoad mOnCommenListLoad;
	private OnIsCommenDecide mOnIsCommenDecide;
	private String mCheckId;
	public CommenContacts() {
		super();
	}
	public void getCommenList(OnCommenListLoad l){
		mOnCommenListLoad=l;
		getData();
	}
	public void isCommenList(String id,OnIsCommenDecide l){
		mCheckId=id;
		mOnIsCommenDecide=l;
		getData();
	}
	/**
	 * Every request from this instance uses this callback. Failure and error both pass null ids,
	 * so listeners still get a call, with an empty list or false.
	 */
	private RequestResult getCommenResutl=new RequestResult() {
		@Override
		public void onSuccess(Object response) {
			GetCommenContactsResult result=(GetCommenContactsResult) response;
			gotResult(result.getData());
		}
		
		@Override
		public void onFailure(CharSequence message) {
			gotResult(null);
		}
		
		@Override
		public void OnErrorResult(CharSequence message) {
			gotResult(null);
		}
	};
	
	private void getData(){
		GetCommenContacts mGetCommenContacts=new GetCommenContacts();
		mGetCommenContacts.setLength(COMMEN_CONTACT_COUNT);
		mGetCommenContacts.setOffsetId(COMMEN_CONTACT_START);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()+"/helper/contacts/getContactsCommonly", mGetCommenContacts, "GET", ProtocolType.GETCOMMENRESULT, getCommenResutl);
	}
	
	/**
	 * ids is a comma-separated id string. For "12,7,30" with mCheckId "7", the split finds a match
	 * and onDecide(true) is called. Null ids give an empty list and false.
	 */
	private void gotResult(String ids){
		if(mOnCommenListLoad!=null){
			List<Contacts> contacts=new ArrayList<Contacts>();
			if(ids!=null){
				contacts=ContactDataUpdate.getInstance().getContactsListByIds(ids);
			}
			mOnCommenListLoad.onLoad(contacts);
		}
		if(mOnIsCommenDecide!=null){
			boolean isCommen=false;
			if(ids!=null){
				String [] is=ids.split(",");
				for (String id : is) {
					if(id.equals(mCheckId)){
						isCommen=true;
						break;
					}
				}
			}
			mOnIsCommenDecide.onDecide(isCommen);
		}
	}
	
	public interface OnCommenListLoad{
		public void onLoad(List<Contacts> res);
	}
	
	public interface OnIsCommenDecide{
		public void onDecide(boolean isCommen);
	}
	
	/**
	 * Appends to source each company contact whose id is not already in source, and returns
	 * source, or a new list if source is null. Every company contact gets setMsgFav(true), even
	 * one that is skipped as a duplicate. Ids are compared with getId().equals, so company
	 * contacts need non-null ids.
	 */
	public static List<Contacts> mergeCommenContacts(List<Contacts> source,List<Contacts> companyCommenList){
		if(source==null){
			source=new ArrayList<Contacts>();
		}
		
		List<Contacts> tempToAdd=new ArrayList<Contacts>();
		
		if(companyCommenList!=null){
			for (Contacts companyCommenContact : companyCommenList) {
				companyCommenContact.setMsgFav(true);
				tempToAdd.add(companyCommenContact);
				for (Contacts allContact : source) {
					if(companyCommenContact.getId().equals(allContact.getId())){
						tempToAdd.remove(companyCommenContact);
						break;
					}
				}
			}
		}
		source.addAll(tempToAdd);
		return source;
	}
}

/*
 * Stores a batch of JSON records into the app's key-value tables. insertNoSqlData reads a node
 * giving the table kind ("key1" to "key5"), the record type, the names of the key fields and the
 * record array. It then fetches any search settings for the web-service tag and dispatches to the
 * matching insertTableKeyN method. Each of those first runs UtilPrepareData.prepareData on the
 * whole array, then stores every record that has all its key fields, and for each configured
 * search field with a non-blank value writes a search row linked to the stored record's id.
 * getValueMasterID reads one record back by master id and table.
 */
package com.miravio.ifpomarket.util;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilNoSql {
	
	/**
	 * Does nothing unless the node has table_typ, type and keys; "arr" is then required. Keys is
	 * parsed from its string form, e.g. {"key1":"id","key2":"code"} names the record fields that
	 * hold the keys.
	 */
	public void insertNoSqlData(JSONObject node,DBUtilities dbUtilities, String ws_tag) throws JSONException{
		if(node.has("table_typ") && node.has("type") && node.has("keys")){
			String tableType=node.getString("table_typ");
			String recordType=node.getString("type");
			// Name of the field whose long value is passed as each record's initial master id.
			String colmnNamForLong=CloZiUtil.getjObjFieldStr(node, "qry_ts");
			JSONObject keys=new JSONObject(node.getString("keys"));
			JSONArray jsonArray=new JSONArray(node.getString("arr"));
			// The stored dvc_ws_tag value is a JSON object keyed by ws_tag. Its entry may
			// carry a search_master array of {search_type, search_key}. Without that array, no
			// search rows are written.
			String type_s=DBUtilities.getValue4Key("dvc_ws_tag");
			JSONArray srchKey=null;
			if(type_s!=null){
				JSONObject jObj=new JSONObject(type_s);
				if(jObj.has(ws_tag)){
				JSONObject srchInfo=new JSONObject(jObj.getString(ws_tag));
				if(srchInfo.has("search_master")){
					srchKey=new JSONArray(srchInfo.getString("search_master"));
				}}
			}
			// Table kind is matched ignoring case, so "KEY2" selects insertTableKey2; any kind
			// outside key1 to key5 stores nothing.
			if(tableType.equalsIgnoreCase("key1")){
				insertTableKey1(jsonArray, recordType,keys, dbUtilities,srchKey,colmnNamForLong);
			}else if(tableType.equalsIgnoreCase("key2")){
				insertTableKey2(jsonArray, recordType,keys, dbUtilities,srchKey,colmnNamForLong);
			}else if(tableType.equalsIgnoreCase("key3")){
				insertTableKey3(jsonArray, recordType,keys, dbUtilities,srchKey,colmnNamForLong);
			}else if(tableType.equalsIgnoreCase("key4")){
				insertTableKey4(jsonArray, recordType,keys, dbUtilities,srchKey,colmnNamForLong);
			}else if(tableType.equalsIgnoreCase("key5")){
				insertTableKey5(jsonArray, recordType, keys, dbUtilities, srchKey, colmnNamForLong);
			}
		}
	}
	
	/**
	 * Static synchronized, so this and the other four insert methods lock the same class object
	 * and never run at the same time.
	 */
	private static synchronized void insertTableKey1(JSONArray jsonArray,
			String recordType, JSONObject keys, DBUtilities dbUtilities, JSONArray srchKey,
			String colmnNamForLong) throws JSONException {
		JSONObject jsonObject=null;
		String key1=null;
		long masterId=0;
		// Without a "key1" entry the field name stays null.
		if(keys.has("key1")){
			key1= keys.getString("key1");
		}
		// Preparation runs on the whole array before any record is stored, whether or not the key
		// name was found.
		UtilPrepareData.prepareData(jsonArray, recordType, dbUtilities,colmnNamForLong);
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = new JSONObject(jsonArray.getString(i));
			// Records lacking the key field are skipped silently and get no search rows.
			if(jsonObject.has(key1)){
				masterId=CloZiUtil.getjObjFieldLong(jsonObject, colmnNamForLong);
				// The id returned by the insert replaces the one read from the record, and it is
				// the id the search rows point to.
				masterId=dbUtilities.insertKey1NameValue(jsonObject.getString(key1),recordType, jsonObject, masterId);
				if(srchKey!=null){
					for (int j = 0; j < srchKey.length(); j++) {
						JSONObject jObj=new JSONObject(srchKey.getString(j));
						if(jObj.has("search_type") && jObj.has("search_key")){
							String search_type=jObj.getString("search_type");
							String search_key=jObj.getString("search_key");
							// Example: with search_master
							// [{"search_type":"name","search_key":"cmpny_nm"}], a record whose
							// cmpny_nm is blank writes no row, while "abc" writes a "name" row
							// holding "abc", this record's id, the tag "key1", the record type and
							// the current time in milliseconds. The trim only decides blankness;
							// the value is stored untrimmed.
							if(jsonObject.has(search_key) && !jsonObject.getString(search_key).trim().isEmpty()){
								dbUtilities.insertNOSQLSrchMstr(search_type, jsonObject.getString(search_key), masterId, "key1", recordType,new Date().getTime());
							}
							
						}
					}
				}
				
			}
		}
	
	}
	
	/**
	 * Same flow as insertTableKey1 but with two key fields. Both must be named in keys and present
	 * in a record for it to be stored, and search rows carry the tag "key2".
	 */
	private static synchronized void insertTableKey2(JSONArray jsonArray,
			String recordType, JSONObject keys, DBUtilities dbUtilities, JSONArray srchKey,
			String colmnNamForLong) throws JSONException {
		JSONObject jsonObject=null;
		String key1=null,key2=null;
		long masterId=0;
		if(keys.has("key1") && keys.has("key2")){
			key1= keys.getString("key1");
			key2= keys.getString("key2");
		}
		UtilPrepareData.prepareData(jsonArray, recordType, dbUtilities,colmnNamForLong);
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = new JSONObject(jsonArray.getString(i));
			if(jsonObject.has(key1) && jsonObject.has(key2)){
				masterId=CloZiUtil.getjObjFieldLong(jsonObject, colmnNamForLong);
				masterId=dbUtilities.insertKey2NameValue(jsonObject.getString(key1), jsonObject.getString(key2), recordType, jsonObject, masterId);
				if(srchKey!=null){
					for (int j = 0; j < srchKey.length(); j++) {
						JSONObject jObj=new JSONObject(srchKey.getString(j));
						if(jObj.has("search_type") && jObj.has("search_key")){
							String search_type=jObj.getString("search_type");
							String search_key=jObj.getString("search_key");
							if(jsonObject.has(search_key) && !jsonObject.getString(search_key).trim().isEmpty()){
								dbUtilities.insertNOSQLSrchMstr(search_type, jsonObject.getString(search_key), masterId, "key2", recordType,new Date().getTime());
							}
							
						}
					}
				}
			}
		}
	
	}
	
	/**
	 * Same flow with three key fields, all required in keys and in each record; search rows are
	 * tagged "key3".
	 */
	private static synchronized void insertTableKey3(JSONArray jsonArray,
			String recordType, JSONObject keys, DBUtilities dbUtilities, JSONArray srchKey,
			String colmnNamForLong) throws JSONException {
		JSONObject jsonObject=null;
		String key1=null,key2=null,key3=null;
		long masterId=0;
		if(keys.has("key1") && keys.has("key2") && keys.has("key3")){
			key1= keys.getString("key1");
			key2= keys.getString("key2");
			key3= keys.getString("key3");
		}
		UtilPrepareData.prepareData(jsonArray, recordType, dbUtilities,colmnNamForLong);
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = new JSONObject(jsonArray.getString(i));
			if(jsonObject.has(key1) && jsonObject.has(key2) && jsonObject.has(key3)){
				masterId=CloZiUtil.getjObjFieldLong(jsonObject, colmnNamForLong);
				masterId=dbUtilities.insertKey3NameValue(jsonObject.getString(key1), jsonObject.getString(key2),jsonObject.getString(key3), recordType, jsonObject, masterId);
				if(srchKey!=null){
					for (int j = 0; j < srchKey.length(); j++) {
						JSONObject jObj=new JSONObject(srchKey.getString(j));
						if(jObj.has("search_type") && jObj.has("search_key")){
							String search_type=jObj.getString("search_type");
							String search_key=jObj.getString("search_key");
							if(jsonObject.has(search_key) && !jsonObject.getString(search_key).trim().isEmpty()){
								dbUtilities.insertNOSQLSrchMstr(search_type, jsonObject.getString(search_key), masterId, "key3", recordType,new Date().getTime());
							}
							
						}
					}
				}
			}
		}
	
	}
	
	/**
	 * Same flow with four key fields, all required in keys and in each record; search rows are
	 * tagged "key4".
	 */
	private static synchronized void insertTableKey4(JSONArray jsonArray,
			String recordType, JSONObject keys, DBUtilities dbUtilities, JSONArray srchKey,
			String colmnNamForLong) throws JSONException {
		JSONObject jsonObject=null;
		String key1=null,key2=null,key3=null,key4=null;
		long masterId=0;
		if(keys.has("key1") && keys.has("key2") && keys.has("key3") && keys.has("key4")){
			key1= keys.getString("key1");
			key2= keys.getString("key2");
			key3= keys.getString("key3");
			key4= keys.getString("key4");
		}
		UtilPrepareData.prepareData(jsonArray, recordType, dbUtilities,colmnNamForLong);
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = new JSONObject(jsonArray.getString(i));
			if(jsonObject.has(key1) && jsonObject.has(key2) && jsonObject.has(key3) && jsonObject.has(key4)){
				masterId=CloZiUtil.getjObjFieldLong(jsonObject, colmnNamForLong);
				masterId=dbUtilities.insertKey4NameValue(jsonObject.getString(key1), jsonObject.getString(key2),jsonObject.getString(key3),jsonObject.getString(key4), recordType, jsonObject, masterId);
				if(srchKey!=null){
					for (int j = 0; j < srchKey.length(); j++) {
						JSONObject jObj=new JSONObject(srchKey.getString(j));
						if(jObj.has("search_type") && jObj.has("search_key")){
							String search_type=jObj.getString("search_type");
							String search_key=jObj.getString("search_key");
							if(jsonObject.has(search_key) && !jsonObject.getString(search_key).trim().isEmpty()){
								dbUtilities.insertNOSQLSrchMstr(search_type, jsonObject.getString(search_key), masterId, "key4", recordType,new Date().getTime());
								
							}
						}
					}
				}
			}
		}
	
	}
	
	/**
	 * Same flow with five key fields, all required in keys and in each record; search rows are
	 * tagged "key5".
	 */
	private static synchronized void insertTableKey5(JSONArray jsonArray,
			String recordType, JSONObject keys, DBUtilities dbUtilities, JSONArray srchKey,
			String colmnNamForLong) throws JSONException {
		JSONObject jsonObject=null;
		String key1=null,key2=null,key3=null,key4=null,key5=null;
		long masterId=0;
		if(keys.has("key1") && keys.has("key2") && keys.has("key3") && keys.has("key4") && keys.has("key5")){
			key1= keys.getString("key1");
			key2= keys.getString("key2");
			key3= keys.getString("key3");
			key4= keys.getString("key4");
			key5= keys.getString("key5");
		}
		UtilPrepareData.prepareData(jsonArray, recordType, dbUtilities,colmnNamForLong);
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = new JSONObject(jsonArray.getString(i));
			if(jsonObject.has(key1) && jsonObject.has(key2) && jsonObject.has(key3) && jsonObject.has(key4) && jsonObject.has(key5)){
				masterId=CloZiUtil.getjObjFieldLong(jsonObject, colmnNamForLong);
				masterId=dbUtilities.insertKey5NameValue(jsonObject.getString(key1), jsonObject.getString(key2),jsonObject.getString(key3),jsonObject.getString(key4), jsonObject.getString(key5), recordType, jsonObject, masterId);
				if(srchKey!=null){
					for (int j = 0; j < srchKey.length(); j++) {
						JSONObject jObj=new JSONObject(srchKey.getString(j));
						if(jObj.has("search_type") && jObj.has("search_key")){
							String search_type=jObj.getString("search_type");
							String search_key=jObj.getString("search_key");
							if(jsonObject.has(search_key) && !jsonObject.getString(search_key).trim().isEmpty()){
								dbUtilities.insertNOSQLSrchMstr(search_type, jsonObject.getString(search_key), masterId, "key5", recordType,new Date().getTime());
								
							}
						}
					}
				}
			}
		}
	
	}
	
	/**
	 * Returns an empty object when either mastr_id or mastr_table is missing; otherwise returns
	 * whatever the database lookup gives for that id and table.
	 */
	public static JSONObject getValueMasterID(JSONObject jsonObject,DBUtilities dbUtilities) throws JSONException{
		JSONObject object=new JSONObject();
		if(jsonObject.has("mastr_id") &&
				jsonObject.has("mastr_table")){
			object=dbUtilities.getNOSQLData4MaterID(jsonObject.getLong("mastr_id"),jsonObject.getString("mastr_table"));
		}
		return object;
		
	}
}

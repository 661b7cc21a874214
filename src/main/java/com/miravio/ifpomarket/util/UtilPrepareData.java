/*
 * Derives extra records from a batch before it is stored. Only for the record type "all_user_data"
 * (any case), each record gets a location row and a company-name row, both under a type with a
 * "_prepared" suffix; other record types are left untouched.
 */
package com.miravio.ifpomarket.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilPrepareData {
	public static void prepareData(JSONArray jsonArray, String recordType,
			DBUtilities dbUtilities,String colmnNamForLong) {
		if(recordType.equalsIgnoreCase("all_user_data")){
			preapreDateFPOLocation(jsonArray, recordType, dbUtilities,colmnNamForLong);
		}
	
	}

	private static void preapreDateFPOLocation(JSONArray jsonArray,
			String recordType, DBUtilities dbUtilities,String colmnNamForLong) {
		// Each record is handled in its own try, so a JSON error skips just that record and the
		// loop goes on.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
				long masterId=CloZiUtil.getjObjFieldLong(jsonObject, colmnNamForLong);
				double lat=Util.parseDouble(jsonObject, "lat");
				double lon=Util.parseDouble(jsonObject, "lon");
				// Looks up an existing location row for this sequence number under the prepared
				// type to choose between update and insert.
				JSONObject nodeLocToCheck=new JSONObject();
				nodeLocToCheck.put("type", recordType+"_prepared");
				// A missing _seq_no throws here, before any write, so that record gets neither
				// row.
				nodeLocToCheck.put("master_id", jsonObject.getString("_seq_no"));
				JSONArray arrayLocationKey1=DBUtilities.getLocationDataDynQryWthTSjArry(nodeLocToCheck, new JSONArray());
				if(arrayLocationKey1.length()>0){
					dbUtilities.updateLocation(lat, lon, 
							Util.parseString(jsonObject, "_seq_no"), 
							recordType+"_prepared", jsonObject+"", 
							masterId, 
							Util.parseString(jsonObject, "_sta"));
				}else{
					dbUtilities.inserLocaData(lat, lon, 
							Util.parseString(jsonObject, "_seq_no"), 
							recordType+"_prepared", jsonObject+"", 
							masterId, 
							Util.parseString(jsonObject, "_sta"), 
							masterId);
				}
				
				// replace any earlier company-name record for this sequence number
				JSONObject compName=new JSONObject();
				compName.put("type", recordType+"_cmp_nm_prepared");
				compName.put("key2", jsonObject.getString("_seq_no"));
				// Deleting before inserting means re-preparing the same record does not add a
				// second company-name row for its sequence number.
				if(dbUtilities.getNOSQLDataDynQryArryList("key2", compName).size()>0){
					dbUtilities.deleteNOSQLDataDynQry("key2", compName);
				}
				dbUtilities.insertKey2NameValue(jsonObject.getString("cmpny_nm"), jsonObject.getString("_seq_no"), recordType+"_cmp_nm_prepared",  jsonObject, masterId);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows a list of seller item offers, each a JSON object, as rows with the seller name, item,
 * price, image and distance from the user's default address. Each row lets the user add the item
 * to a cart kept in the local store or remove it from that cart. Each bind reads the cart entries
 * of type added_item_to_cart with status ACT through DBUtilities to choose which of the two cart
 * buttons to show. The click handlers re-read that query, insert or delete entries and post an
 * item_added local broadcast. A text filter narrows the shown list while the full list is kept
 * apart. The cart holds one seller at a time: adding an item from another seller first asks to
 * empty it.
 */
package com.miravio.ifpomarket.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ItemInfoActivity;
import com.miravio.ifpomarket.ifpoext.userprofile.FPOProfileActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomItemMsgListAdapter extends RecyclerView.Adapter<CustomItemMsgListAdapter.MyViewHolder> {
	/**
	 * The list being shown. The filter replaces it with a subset, so positions in every method
	 * refer to this array.
	 */
	private JSONArray jArry;
	/**
	 * Full unfiltered list. It is set once in the constructor and only read by the filter.
	 */
	JSONArray items;
	private DBUtilities mDb;
	private Context ctx;
	private Activity act;
	private MainApplication mainApp;
	/**
	 * First cart entry read by the latest tap on an add button. It is shared by all rows and is
	 * not reset when that tap finds the cart empty.
	 */
	JSONObject jsoncheck = new JSONObject();
	private String broadcastStr;
	/**
	 * Cart entries read by the latest add tap. The confirm dialog's Yes handler walks this field
	 * at the time it runs.
	 */
	JSONArray jArryCateg = new JSONArray();
	/**
	 * These start at -1 and live on the adapter, not the row. They are used only by a bind that
	 * finds a default address. If no address is marked default, no distance is shown.
	 */
	double lat2 = -1;
	double long2 = -1;

	/**
	 * Both list fields start as the same array, and the activity serves as both the context and
	 * the activity.
	 */
	public CustomItemMsgListAdapter(JSONArray jArry,DBUtilities mDb,MainApplication mainApp,
									String broadcastStr,Activity act) {
		this.jArry = jArry;
		this.items = jArry;
		this.mDb = mDb;
		this.act = act;
		this.ctx = act;
		this.mainApp = mainApp;
		this.broadcastStr = broadcastStr;

	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView name, content, times, btn_msg,btn_info,
				order_item_added,order_item,item_price;
		public ImageView dp;
		File mediaStorageDir;
		LinearLayout item_details;

		public MyViewHolder(View view) {
			super(view);
			name = view.findViewById(R.id.name);
			content = view.findViewById(R.id.msg_content);
			times = view.findViewById(R.id.timestamp);
			btn_msg = view.findViewById(R.id.btn_msg);
			dp = view.findViewById(R.id.image);
			item_details = view.findViewById(R.id.item_details);
			btn_info = view.findViewById(R.id.btn_info);
			order_item_added = view.findViewById(R.id.order_item_added);
			order_item = view.findViewById(R.id.order_item);
			item_price = view.findViewById(R.id.item_price);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_chatlist_row, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		try {
			final JSONObject jObj = jArry.getJSONObject(position);

			double lat = Util.parseDouble(jObj,"lat");
			double lon = Util.parseDouble(jObj,"lon");

			String distance = "";
			try{
				// Use the coordinates of the default address as the origin
				JSONArray jArrya = mainApp.getjArryAddresslist();
				boolean hasDefault = false;
				if (jArrya != null) {
					// The loop does not stop at the first match, so if several addresses are
					// marked Yes (in any letter case), the last one in the list wins.
					for (int j = 0; j < jArrya.length(); j++) {
						JSONObject jObja = Util.parseJSONObject(jArrya, j);
						String default_address = Util.parseString(jObja, "default_address");
						if (default_address.equalsIgnoreCase("Yes")) {
							lat2 = Util.parseDouble(jObja, "lat");
							long2 = Util.parseDouble(jObja, "lon");
							hasDefault = true;
						}
					}
				}
				// With a null address list or no default address, the button reads Not found.
				// Otherwise it shows Util.showDistance for the row's point and the default
				// address's point.
				distance = hasDefault ? Util.showDistance(lat, lon, lat2, long2) : "Not found";
				holder.btn_msg.setText(distance);
			}catch (Exception e){
				e.printStackTrace();
			}

			// The row's item number, compared case-insensitively with each cart entry to pick
			// which cart button to show.
			String seq_no = Util.parseString(jObj,"_seq_no");
			JSONArray jsonArray ;
			try {
				JSONObject jschk = new JSONObject();
				jschk.put("type", "added_item_to_cart");
				jschk.put("status", "ACT");

				jsonArray = mDb.getNOSQLDataDynQry("key2", jschk, null, null);
				// Both buttons are reset first because holders are reused. Only a match below
				// flips them to the added state.
				holder.order_item.setVisibility(View.VISIBLE);
				holder.order_item_added.setVisibility(View.GONE);
				if (jsonArray.length() > 0) {
				    // The loop stops at the first cart entry whose _seq_no equals this row's. For
				    // example, a cart holding 7 and 12 makes the row with _seq_no 12 show
				    // order_item_added.
				    for (int i=0;i<jsonArray.length();i++) {
                        JSONObject jschk1 = jsonArray.getJSONObject(i);
                        String seqNo= jschk1.getString("_seq_no");
                        if (seq_no.equalsIgnoreCase(seqNo)) {
                            holder.order_item.setVisibility(View.GONE);
                            holder.order_item_added.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            holder.order_item.setVisibility(View.VISIBLE);
                            holder.order_item_added.setVisibility(View.GONE);
                        }
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.name.setText(Util.parseString(jObj,"cust_name"));
			holder.item_price.setText(Util.parseString(jObj,"final_price") + " / " + Util.parseString(jObj,"item_msr_unit"));
			// getString throws when any of these four keys is absent. That skips everything below,
			// including every click listener for this row.
			holder.content.setText(jObj.getString("item_nm") + " , " + jObj.getString("cat_nm") + " , " + jObj.getString("qty") + " " + jObj.getString("item_msr_unit"));

			// With no file_name, the placeholder is set. With a file_name but no med_fname, the
			// image view is left as it was.
			if (!jObj.has("file_name") || jObj.getString("file_name").isEmpty()) {
				holder.dp.setBackgroundResource(R.drawable.ic_v_no_image);
			}else{
				if (jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty()) {

					String file_path = jObj.getString("med_fname");
					// Keeps the part after the last slash, so media/items/p1.jpg gives p1.jpg. A
					// path with no slash is used whole, because lastIndexOf returns -1 and -1 + 1
					// is 0.
					String file_name_x = file_path.substring(file_path.lastIndexOf("/")+1);

					holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),file_name_x);

					// A local copy in the app's files directory is shown directly. Otherwise the
					// placeholder stays as the background while Glide loads the stored url value
					// followed by the full med_fname, caching both the source and the resized
					// image on disk.
					if (!holder.mediaStorageDir.exists()) {
						holder.dp.setBackgroundResource(R.drawable.ic_v_no_image);

						String strFileMediaURL5 = DBUtilities.getValue4Key("url")
								+ jObj.getString("med_fname");

						Glide.with(ctx).load(strFileMediaURL5)
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.into(holder.dp);
					}else {
						Uri photoURI = Uri.fromFile(holder.mediaStorageDir);
						holder.dp.setImageURI(photoURI);
					}

				}

			}



			// The row's JSON goes out as "response" on broadcastStr, the action the screen's
			// message panel listens on.
			holder.btn_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the context's sendBroadcast, not the LocalBroadcastManager used for the
					// cart events, so the receiver must be registered through a Context.
					Intent intent = new Intent(broadcastStr);
					intent.putExtra("response", jObj.toString());
					ctx.sendBroadcast(intent);
				}
			});

			// The info and item-details taps both pass the whole row JSON as the json extra. They
			// differ only in which activity they open.
			holder.btn_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ctx, FPOProfileActivity.class);
					intent.putExtra("json", jObj.toString());
					ctx.startActivity(intent);
				}
			});

			holder.item_details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ctx, ItemInfoActivity.class);
					intent.putExtra("json", jObj.toString());
					ctx.startActivity(intent);
				}
			});

			
			holder.order_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Re-reads the cart on each tap, so the seller check sees entries that other
					// rows added since this row was bound.
					try {
						JSONObject jschk = new JSONObject();
						jschk.put("type", "added_item_to_cart");
						jschk.put("status", "ACT");

						jArryCateg = mDb.getNOSQLDataDynQry("key2", jschk, null, null);
						if (jArryCateg.length() > 0) {
							jsoncheck = jArryCateg.getJSONObject(0);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only the first cart entry's seller is compared with this row's
					// _seller_seq_no, which depends on the cart holding one seller at a time.
					String _cust_seq_no = Util.parseString(jObj,"_seller_seq_no");
					String _seq_no = Util.parseString(jObj,"_seq_no");
					String cart_seller_seq_no = Util.parseString(jsoncheck,"_seller_seq_no");
					Util.parseString(jsoncheck,"_seq_no");


					// Empty cart: the row is passed to insertKey2NameValue with its seller and
					// item sequence numbers, the type and the current time in milliseconds, and
					// then item_added is posted locally.
					if (jArryCateg.length()==0){

						try {
							String item_price = Util.parseString(jObj,"item_price");
							// put changes the row object inside the adapter's list, so later taps
							// on this row also send item_prc and item_qty in their extras.
							jObj.put("item_prc", item_price);
							jObj.put("item_qty", 1);
							mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
							Intent intent = new Intent("item_added");
							intent.putExtra("added", "Added");
							LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					if(jArryCateg.length() > 0){
						// Same seller, compared case-insensitively: the item is stored the same
						// way as for an empty cart.
						if (_cust_seq_no.equalsIgnoreCase(cart_seller_seq_no) ) {
							try {
								String item_price = Util.parseString(jObj,"item_price");
								jObj.put("item_prc", item_price);
								jObj.put("item_qty", 1);
								mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
								Intent intent = new Intent("item_added");
								intent.putExtra("added", "Added");
								LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// Cart holds items from another seller: ask before replacing them
							AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							builder.setMessage("Your cart contain products from "+Util.parseString(jsoncheck,"cust_name") + "\n\n" +
									"Do you want to discard them and add \n products from " + Util.parseString(jObj,"cust_name") + "?");
							builder.setCancelable(true);

							builder.setPositiveButton(
									"Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											// Deletes every cart entry read at the add tap and
											// posts item_added after each delete. After the loop,
											// this row is stored as the only entry.
											for (int i = 0; i < jArryCateg.length(); i++) {

												try {
													final JSONObject jsonObject = jArryCateg.getJSONObject(i);
													String _cust_seq_no = Util.parseString(jsonObject,"_seller_seq_no");
													String _seq_no = Util.parseString(jsonObject,"_seq_no");
													mDb.deleteNoSqlKey2(_cust_seq_no,_seq_no,"added_item_to_cart");

													Intent intent = new Intent("item_added");
													intent.putExtra("added","Added");
													LocalBroadcastManager.getInstance(act).sendBroadcast(intent);

												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
											Toast.makeText(v.getContext(), "Deleted ", Toast.LENGTH_SHORT).show();

											try {
												String item_price = Util.parseString(jObj,"item_price");
												jObj.put("item_prc", item_price);
												jObj.put("item_qty", 1);
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The insert still runs if setting item_prc or
											// item_qty threw above.
											mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
											Intent intent = new Intent("item_added");
											intent.putExtra("added", "Added");
											LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
											dialog.cancel();
										}
									});

							builder.setNegativeButton(
									"No",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							final AlertDialog alert11 = builder.create();
							alert11.show();
						}
					}
				}
			});
			
			// Removes this row's item from the cart; the other cart entries stay.
			holder.order_item_added.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						JSONObject jsonObjectx = new JSONObject();
						jsonObjectx.put("type", "added_item_to_cart");
						jsonObjectx.put("status", "ACT");

						// This local jArry is the cart query result and hides the adapter's list
						// field inside this handler.
						JSONArray jArry = mDb.getNOSQLDataDynQry("key2", jsonObjectx, null, null);

						for (int i = 0; i < jArry.length(); i++) {

							try {
								final JSONObject jsonObject = jArry.getJSONObject(i);
								String _cust_seq_no = Util.parseString(jsonObject,"_seller_seq_no");
								String _seq_no = Util.parseString(jsonObject,"_seq_no");
								// Entries for other items are skipped. Every entry whose _seq_no
								// matches this row is deleted, and each delete is followed by an
								// item_added broadcast.
								if (!seq_no.equalsIgnoreCase(_seq_no)) continue;
								mDb.deleteNoSqlKey2(_cust_seq_no,_seq_no,"added_item_to_cart");

								Intent intent = new Intent("item_added");
								intent.putExtra("added","Added");
								LocalBroadcastManager.getInstance(act).sendBroadcast(intent);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// The toast and a final item_added broadcast follow even when no entry
						// matched.
						Toast.makeText(view.getContext(), "Deleted ", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("item_added");
						intent.putExtra("added","Added");
						LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	@Override
	public int getItemCount() {
		// Counts the filtered list, so the count shrinks while a filter is active.
		return jArry.length();
	}

	public JSONArray getList() {
		return this.jArry;
	}

	/**
	 * The position is in the filtered list, and the row is converted to a map by Util.toMap.
	 */
	public HashMap<String, String> getItemAt(int position) throws JSONException{
		return Util.toMap(jArry.getJSONObject(position));
	}
	
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				// Matching is a case-insensitive substring test on the seller name, item name or
				// category. For example, ric keeps a row whose item_nm is Rice. An empty query
				// returns the full list.
				String charString = charSequence.toString();
				JSONArray result;
				if (charString.isEmpty()) {
					result = items;
				} else {
					JSONArray filteredList = new JSONArray();
					for (int i=0;i<items.length();i++) {
						try {
							JSONObject jItem = items.getJSONObject(i);

							// A row missing one of the three keys throws when that key is tested
							// and is left out, unless an earlier key already matched.
							if (jItem.getString("cust_name").toLowerCase().contains(charString.toLowerCase()) || jItem.getString("item_nm").toLowerCase().contains(charString.toLowerCase()) || jItem.getString("cat_nm").toLowerCase().contains(charString.toLowerCase()) ) {
								filteredList.put(jItem);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					result = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = result;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

				// Swaps the shown list and redraws every row. items is left untouched, so a later
				// query starts from the full list again.
				jArry = (JSONArray) filterResults.values;

				notifyDataSetChanged();
			}
		};
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so RecyclerView reuses a holder only for the same
		// position.
		return position;
	}
	
	
	
	
}

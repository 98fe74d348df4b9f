/*
 * Screen for creating or editing a member's change-of-address request: the user picks province,
 * district and ward in cascade, types a street, attaches one document and sends the request to the
 * B2B API. The existing ticket arrives as JSON in the intent or saved state. Its state decides
 * whether fields stay editable, and the New flag chooses between create and update. City, district
 * and ward lists are cached in fields and cleared down the cascade whenever a higher level
 * changes, so stale children are never offered. A create is chained to a first comment before the
 * success dialog closes the screen with RESULT_OK.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ChangeAddressRequestModel;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.CommentB2BRequest;
import vn.velvatec.core.models.b2b.District;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.Ward;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PhotoAdapter;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.utils.AppUtils;

public class CreateChangeAddressDetailsActivity extends BaseActivity
{
	/**
	 * Selected City, District and Ward objects are what the request bodies read for names and ids;
	 * the text views only mirror them for display and validation.
	 */
	private EditText editPerStreet;
	private LinearLayout layoutPerProvince, layoutPerDistrict, layoutPerWard;
	private TextView editPerProvince, editPerDistrict, editPerWard;
	private City cityPer;
	private District districtPer;
	private Ward wardPer;
	/**
	 * Cached option lists; an empty list means the next tap on that level fetches from the server
	 * again.
	 */
	private List<City> listCity = new ArrayList<>();
	private List<District> listDistrict = new ArrayList<>();
	private List<Ward> listWard = new ArrayList<>();

	private String perStreet, perDistrict, perProvince, perWard;
	private Button btnSend;
	private RecyclerView rvImages;
	private EditText editComment;
	private TextView commentTittle;
	private PhotoAdapter adapter;
	/**
	 * Set only when the picker returns a file; it is the source of the asset file for a new
	 * attachment.
	 */
	private UploadBody uploadBody;
	private List<UploadBody> uploadBodyList;
	private ChangeAddressRequestModel ticket;
	private String ticketStr;
	private ICareMember iCareMember;
	private long ticketId;
	/**
	 * True for a brand-new request; it controls button label, comment field visibility, the
	 * comment menu and whether setData runs.
	 */
	private boolean isNew = false;
	/**
	 * Becomes true once a new document is picked, telling the update to send that file instead of
	 * the ticket's existing attachments.
	 */
	private boolean updateDocument = false;
	private Subscription districtSubscription;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_change_address_details);
		setTitle(getString(R.string.update_address_requestment));
		// A fresh launch reads from the intent; a recreated activity reads the copy written by
		// onSaveInstanceState, so both sources use the same keys.
		if(savedInstanceState == null)
		{
			iCareMember = MOVIMemberApp.getInstance().getICareMember();
			isNew = getIntent().getBooleanExtra("New", false);
			ticketStr = getIntent().getStringExtra("Ticket");
		}
		else
		{
			isNew = savedInstanceState.getBoolean("New", false);
			iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
			ticketStr = savedInstanceState.getString("Ticket");
		}
		// Gson returns null for a null JSON string, so a new request has no ticket and ticketId
		// stays 0.
		ticket = new Gson().fromJson(ticketStr, ChangeAddressRequestModel.class);
		if(ticket != null)
		{
			ticketId = ticket.getId();
		}
		// Views and the adapter must exist before setData fills them, so findViews runs first.
		findViews();
		if(!isNew)
			setData();
		// Saved values are applied after setData so edits the user made before recreation
		// overwrite the values loaded from the ticket.
		if(savedInstanceState != null)
		{
			perStreet = savedInstanceState.getString("Street");
			cityPer = (City) savedInstanceState.getSerializable("Selected");
			districtPer = (District) savedInstanceState.getSerializable("District");
			wardPer = (Ward) savedInstanceState.getSerializable("Ward");
			editPerStreet.setText(perStreet == null ? "" : perStreet);
			editPerProvince.setText(cityPer == null ? "" : cityPer.getName());
			editPerDistrict.setText(districtPer == null ? "" : districtPer.getName());
			editPerWard.setText(wardPer == null ? "" : wardPer.getName());
		}
	}

	@Override
	public void onDestroy()
	{
		// Only the district request is kept as a Subscription; the other requests are not
		// cancelled here.
		if(districtSubscription != null)
			districtSubscription.unsubscribe();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("ICareMember", iCareMember);
		outState.putBoolean("New", isNew);
		outState.putString("Ticket", ticketStr);
		outState.putSerializable("Selected", cityPer);
		outState.putSerializable("District", districtPer);
		outState.putSerializable("Ward", wardPer);
		// The street is saved from the field's current text, not from perStreet, which is only
		// refreshed during validation.
		outState.putString("Street", editPerStreet.getText().toString());
	}

	/**
	 * Shows the comment action for existing requests
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if(!isNew)
			getMenuInflater().inflate(R.menu.menu_comment, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id == R.id.action_comment)
		{
			// The comment screen receives the member id, member name and ticket id; for a new
			// request ticketId is still 0, but the menu is not inflated in that case.
			Bundle bundle = new Bundle();
			bundle.putLong("ICareMemberId", iCareMember.getId());
			bundle.putString("FullName", iCareMember.getFullName());
			bundle.putLong("TicketId", ticketId);
			MOVIMemberApp.getInstance().startActivity(CommentB2BRequestActivity.class, bundle);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getScreenName()
	{
		return "CreateChangeAddressRequestment";
	}

	/**
	 * Find All View
	 */
	private void findViews()
	{
		// The member is read again from the app singleton here, after onCreate has set it from the
		// intent or the bundle.
		iCareMember = MOVIMemberApp.getInstance().getICareMember();
		editComment = findViewById(R.id.edit_comment);
		commentTittle = findViewById(R.id.tv_sub_title);
		if(isNew)
		{
			editComment.setVisibility(View.VISIBLE);
			commentTittle.setVisibility(View.VISIBLE);
		}
		else
		{
			editComment.setVisibility(View.GONE);
			commentTittle.setVisibility(View.GONE);
		}
		rvImages = findViewById(R.id.rv_images);
		btnSend = findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		// The label doubles as the mode flag: onClick compares it with "Send" to choose create or
		// update.
		if(isNew)
			btnSend.setText("Send");
		else
			btnSend.setText("Update");
		// Only a pending ticket may be resubmitted; any other state hides the button, and setData
		// locks the fields as well.
		if(ticket != null && !ticket.getState().equalsIgnoreCase("pending"))
		{
			btnSend.setVisibility(View.GONE);
		}
		MOVIMemberApp.getInstance().setCurrentActivity(this);
		rvImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		adapter = new PhotoAdapter(this);
		// A limit of 1 keeps a single document, matching the one-element attachments array built
		// on submit.
		adapter.setLimit(1);
		adapter.setOnItemRemovedListener(photo -> {
			// Only remote photos (paths starting with "http") are matched against the ticket; the
			// match removes the first attachment when its URL equals the removed photo.
			if(ticket != null && photo.indexOf("http") == 0)
			{//Delete photo on server
				if(Utils.isNotEmpty(ticket.getAttachments()) && ticket.getAttachments().get(0) != null && ticket.getAttachments().get(0).getAssetUrl().equals(photo))
				{
					ticket.getAttachments().remove(ticket.getAttachments().get(0));
				}
			}
		});
		rvImages.setAdapter(adapter);

		layoutPerProvince = findViewById(R.id.layout_province);
		layoutPerProvince.setOnClickListener(this);
		layoutPerDistrict = findViewById(R.id.layout_district);
		layoutPerDistrict.setOnClickListener(this);
		layoutPerWard = findViewById(R.id.layout_ward);
		layoutPerWard.setOnClickListener(this);

		editPerStreet = findViewById(R.id.edit_permanent_street);
		editPerProvince = findViewById(R.id.tv_province);
		editPerDistrict = findViewById(R.id.tv_district);
		editPerWard = findViewById(R.id.tv_ward);
	}

	@Override
	public void onClick(View v)
	{
		if(v == layoutPerProvince)
		{
			getListCityFromServer(true);
		}
		else if(v == layoutPerDistrict || v == editPerDistrict)
		{
			// The cascade needs a parent chosen first: a district needs a province, and a ward
			// needs both.
			if(TextUtils.isEmpty(editPerProvince.getText().toString()))
			{
				MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_city));
				return;
			}
			getListDistrictMasterFromServer(true, editPerProvince.getText().toString());
		}
		else if(v == layoutPerWard || v == editPerWard)
		{
			if(TextUtils.isEmpty(editPerDistrict.getText().toString()) || TextUtils.isEmpty(editPerProvince.getText().toString()))
			{
				MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
				return;
			}
			getListWardMasterFromServer(true, editPerProvince.getText().toString(), editPerDistrict.getText().toString());
		}
		else if(v == btnSend)
		{
			if(isValidateFields())
			{
				// The button label, not isNew, picks create or update; both receive the last
				// picked uploadBody, which may be null when no new file was chosen.
				if(btnSend.getText().equals("Send"))
				{
					submitCreateChangeRequest(uploadBody);
				}
				else
				{
					updateChangeAddressRequest(uploadBody);
				}
			}
		}
	}
	/**
	 * Get list city
	 */
	private void getListCityFromServer(final boolean showDialog)
   {
	  // The local master-data table is tried first; a non-empty cached list opens the picker at
	  // once without a network call.
	  listCity = DatabaseService.getInstance().getListMasterDataCity();
	  if(showDialog && Utils.isNotEmpty(listCity))
	  {
		  showDialogCity();
		  return;
	  }
	  if(showDialog)
	  	MOVIMemberApp.getInstance().showProgressDialog();
	  // The network result replaces listCity but is not written back to the database here. The
	  // progress dialog is hidden on both outcomes even when it was never shown.
	  ApiService.getB2BApi()
	   .getListCity("icare")
	   .subscribeOn(Schedulers.newThread())
	   .observeOn(AndroidSchedulers.mainThread())
	   .map(cityBaseResponse -> cityBaseResponse.getData())
	   .subscribe(cityResponse -> {
		   MOVIMemberApp.getInstance().hideProgressDialog();
		  listCity = cityResponse;
		  if(showDialog)
		  	showDialogCity();
	  }, error -> {
		  MOVIMemberApp.getInstance().hideProgressDialog();
			  if(showDialog)
				MOVIMemberApp.getInstance().showMessageDialog(error.getMessage());
	  });
   }

	/**
	 * show dialog select city
	 */
	private void showDialogCity()
	{
		if(Utils.isEmpty(listCity)) return;
		List<Property> properties = new ArrayList<>();
		for(City city: listCity)
		{
			properties.add(new Property(city.getId(), city.getName()));
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("Data", (ArrayList<Property>) properties);
		bundle.putString("Title", getString(R.string.province));
		// Result comes back in onActivityResult with request code 24
		MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, bundle, 24);
	}
	/**
	 * Get list district
	 */
	private void getListDistrictMasterFromServer(final boolean showDialog, String cityName)
   {
	  // With a cached listDistrict the dialog opens directly. The list is cleared when a new city
	  // is picked, so a stale province's districts are not shown.
	  if(showDialog && Utils.isNotEmpty(listDistrict))
	  {
		  showDialogDistrict();
		  return;
	  }
	  if(showDialog)
	  	MOVIMemberApp.getInstance().showProgressDialog();
   	JsonObject jsonObject = new JsonObject();
   	jsonObject.addProperty("source", "icare");
	  jsonObject.addProperty("provinceName", cityName);
	  // The subscription is kept so onDestroy can cancel a district request that is still running.
	  districtSubscription = ApiService.getB2BApi()
	   .getListDistrictMaster(jsonObject)
	   .subscribeOn(Schedulers.newThread())
	   .observeOn(AndroidSchedulers.mainThread())
	   .map(districtBaseResponse -> districtBaseResponse.getData())
	   .subscribe(districtResponse -> {
		   MOVIMemberApp.getInstance().hideProgressDialog();
		  listDistrict = districtResponse;
		  if(showDialog)
		  	showDialogDistrict();
	  }, error -> {
		  MOVIMemberApp.getInstance().hideProgressDialog();
		  if(showDialog)
			  MOVIMemberApp.getInstance().showMessageDialog(error.getMessage());
	  });
   }
	/**
	 * Get list ward
	 */
	private void getListWardMasterFromServer(final boolean showDialog, String cityName, String districtName)
   {
	  // Same cache rule as districts: listWard is cleared whenever the district or city changes.
	  if(showDialog && Utils.isNotEmpty(listWard))
	  {
		  showDialogWard();
		  return;
	  }
	  JsonObject jsonObject = new JsonObject();
	  jsonObject.addProperty("source", "icare");
	  jsonObject.addProperty("provinceName", cityName);
	  // The district name is sent under the "cityName" key, next to the province under
	  // "provinceName".
	  jsonObject.addProperty("cityName", districtName);
	  if(showDialog)
		  MOVIMemberApp.getInstance().showProgressDialog();
	  ApiService.getB2BApi()
		   .getListWardMaster(jsonObject)
		   .subscribeOn(Schedulers.newThread())
		   .observeOn(AndroidSchedulers.mainThread())
		   .map(wardBaseResponse -> wardBaseResponse.getData())
		   .subscribe(wardResponse -> {
			   MOVIMemberApp.getInstance().hideProgressDialog();
			   listWard = wardResponse;
			   if(showDialog)
			   		showDialogWard();
		   }, error -> {
			   MOVIMemberApp.getInstance().hideProgressDialog();
			   if(showDialog)
			   		MOVIMemberApp.getInstance().showMessageDialog(error.getMessage());
		   });
   }

	/**
	 * show dialog select district
	 */
	private void showDialogDistrict() {
		if(Utils.isEmpty(listDistrict)) return;
		String[] districts = new String[listDistrict.size()];
		for(int i = 0 ; i < listDistrict.size() ; i++){
			districts[i] = listDistrict.get(i).getName();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
		View title = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
		TextView textView = title.findViewById(R.id.title);
		textView.setText(R.string.district);
		builder.setCustomTitle(title);
		builder.setItems(districts, (dialog, which) -> {
			// Choosing a district clears the ward selection and prefetches wards silently
			// (showDialog false), so the ward dialog can open without waiting.
			districtPer = listDistrict.get(which);
			editPerDistrict.setText(districtPer.getName());
			listWard.clear();
			editPerWard.setText("");
			wardPer = null;
			getListWardMasterFromServer(false, editPerProvince.getText().toString(), editPerDistrict.getText().toString());
		});
		// The helper builds and shows the dialog at full width and 75% height, judging by the
		// ratio arguments.
		AppUtils.createAlertDialogWithSize(builder, 1.0d, 0.75d);
	}
	/**
	 * show dialog select ward
	 */
	private void showDialogWard() {
		if(Utils.isEmpty(listWard)) return;
		String[] wards = new String[listWard.size()];
		for(int i = 0 ; i < listWard.size() ; i++){
			wards[i] = listWard.get(i).getName();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
		View title = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
		TextView textView = title.findViewById(R.id.title);
		textView.setText(R.string.ward);
		builder.setCustomTitle(title);
		// "which" is the tapped index into wards, which was built in the same order as listWard,
		// so the index selects the matching Ward.
		builder.setItems(wards, (dialog, which) -> {
			wardPer = listWard.get(which);
			editPerWard.setText(wardPer.getName());
		});
		AppUtils.createAlertDialogWithSize(builder, 1.0d, 0.75d);
	}

	/**
	 * Check all fields is valid for submission
	 * @return boolean
	 */
	private boolean isValidateFields()
	{
		boolean isValid = true;
		// Trimmed copies are taken here; submit still reads the untrimmed street from the field.
		perStreet = editPerStreet.getText().toString().trim();
		perDistrict = editPerDistrict.getText().toString().trim();
		perProvince = editPerProvince.getText().toString().trim();
		perWard = editPerWard.getText().toString().trim();
		// Checks stop at the first failure in the order street, district, province, ward,
		// attachment, so only one message is shown at a time.
		if(TextUtils.isEmpty(perStreet))
		{
			editPerStreet.setError("Street is required");
			editPerStreet.requestFocus();
			return false;
		}
		if(TextUtils.isEmpty(perDistrict))
		{
			isValid = false;
			MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_choose_empty_district));
			return isValid;
		}
		if(TextUtils.isEmpty(perProvince))
		{
			isValid = false;
			MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_choose_empty_city));
			return isValid;
		}
		if(TextUtils.isEmpty(perWard))
		{
			isValid = false;
			MOVIMemberApp.getInstance().showSnackBarMessage("Please complete the address");
			return isValid;
		}
		// At least one photo must be in the adapter; with a limit of 1 that means exactly one
		// document.
		if(adapter == null || adapter.getData().size() == 0)
		{
			isValid = false;
			MOVIMemberApp.getInstance().showSnackBarMessage("Please attach document");
			return isValid;
		}
		return isValid;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			String path;
			if(requestCode == 24)
			{//Select a city;
				// Picker ids come back as strings, so each City id is compared through toString; a
				// city with id 7 matches a Property whose id is "7".
				Property property = data.getParcelableExtra("Data");
				for(City city: listCity)
				{
					if(city.getId().toString().equals(property.getId()))
					{
						cityPer = city;
						perProvince = cityPer.getName();
						editPerProvince.setText(perProvince);
						// A new province invalidates the district and ward text, objects and
						// caches, then prefetches districts silently.
						listDistrict.clear();
						editPerDistrict.setText("");
						districtPer = null;
						listWard.clear();
						editPerWard.setText("");
						wardPer = null;
						getListDistrictMasterFromServer(false, editPerProvince.getText().toString());
					}
				}
			}
			else if(Utils.isNotEmpty(path = AppUtils.onReceiveMediaResult(this, requestCode, data)))
			{
				// The document is wrapped for upload with type 5, the same type used for the
				// request attachment, and is shown in the adapter at once.
				uploadBody = new UploadBody(path, 5);
				adapter.addPhoto(path);
				updateDocument = true;
			}
		}
	}

	private void submitCreateChangeRequest(UploadBody uploadBody)
	{

		JsonObject jsonObject = new JsonObject();
		// The create body holds member, type 1, requester identity and role "ICM"; an empty
		// comment falls back to a default description.
		jsonObject.addProperty("associateId", iCareMember.getId());
		jsonObject.addProperty("type", 1);
		jsonObject.addProperty("name", "Update Address Requestment");
		String message;
		if(Utils.isNotEmpty(editComment.getText().toString()))
			message = editComment.getText().toString();
		else
			message = "I want to update my address";
		jsonObject.addProperty("description", message);
		jsonObject.addProperty("requesterId", MOVIMemberApp.getInstance().getCurrentUser().getId());
		jsonObject.addProperty("requesterUserName", MOVIMemberApp.getInstance().getCurrentUser().getFullName());
		jsonObject.addProperty("requesterRole", "ICM");

		Gson gson = new Gson();
		// A single attachment at position 0 is built from the picked file only, not from any
		// server URL.
		UploadBody attachment = new UploadBody(uploadBody.getAssetFile(), null, 5);
		attachment.setPosition(0);
		JsonElement jsonAttachments = gson.toJsonTree(attachment);
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(jsonAttachments);
		jsonObject.add("attachments", jsonArray);

		JsonObject extraData = new JsonObject();
		extraData.addProperty("street", editPerStreet.getText().toString());
		// The address ids and names come from the selected objects, so validation passing on text
		// alone still relies on these being set through the pickers.
		extraData.addProperty("province", cityPer.getName());
		extraData.addProperty("provinceId", cityPer.getId());
		extraData.addProperty("district", districtPer.getName());
		extraData.addProperty("districtId", districtPer.getId());
		extraData.addProperty("ward", wardPer.getName());
		extraData.addProperty("wardId", wardPer.getId());
		jsonObject.add("extraData", extraData);
		MOVIMemberApp.getInstance().showProgressDialog("Submitting");
		// The progress dialog stays up after success because the created ticket id is passed
		// straight to the first-comment call, which hides it.
		ApiService.getB2BApi()
				 .createChangeAddressRequest(jsonObject)
				 .subscribeOn(Schedulers.newThread())
				 .observeOn(AndroidSchedulers.mainThread())
				 .subscribe(
				 		changeAddressRequestModelB2BResponse -> {
				 			long ticketIdSend = changeAddressRequestModelB2BResponse.getData().getId();
				 			// The same message used as the description is posted as the ticket's
				 			// first comment.
				 			actionSendFirstComment(message, ticketIdSend);
						},
						throwable -> {
							MOVIMemberApp.getInstance().hideProgressDialog();
							MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
						}
				 );
	}

	/**
	 * Show success dialog after the request was sent
	 */
	private void showAddOkDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
		View title = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
		TextView textView = title.findViewById(R.id.title);
		textView.setText("Submit successfully!");
		textView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_alertdialog_with_corner_title_blue));
		builder.setCustomTitle(title);
		// The dialog is not cancelable, so OK is the only way out; it returns RESULT_OK to the
		// caller and closes the screen.
		builder.setCancelable(false);
		builder.setMessage("We will contact you as soon as possible.");
		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
			setResult(RESULT_OK);
			finish();
		});
		AppUtils.createAlertDialogWithSize(builder, 1.0d, 0.75d);
	}

	/**
	 * update data detail
	 */
	private void setData()
	{
		// Used only for existing tickets; extraData may be null, in which case fields stay empty.
		ChangeAddressRequestModel.ExtraData extra = ticket.getExtraData();
		// A non-pending ticket becomes read-only: fields are disabled, click listeners removed and
		// photo removal turned off in the adapter.
		if(!ticket.getState().equalsIgnoreCase("pending"))
		{//Request can no longer be edited
			editPerStreet.setEnabled(false);
			layoutPerProvince.setEnabled(false);
			layoutPerProvince.setOnClickListener(null);
			layoutPerDistrict.setEnabled(false);
			layoutPerDistrict.setOnClickListener(null);
			layoutPerWard.setEnabled(false);
			layoutPerWard.setOnClickListener(null);
			adapter.setRemoveLink(false);
		}
		if(extra != null)
		{
			editPerStreet.setText(TextUtils.isEmpty(extra.getStreet()) ? ""  : extra.getStreet());
			perStreet = TextUtils.isEmpty(extra.getStreet()) ? ""  : extra.getStreet();
			editPerProvince.setText(TextUtils.isEmpty(extra.getProvince()) ? ""  : extra.getProvince());
			// City, District and Ward are rebuilt from the stored name and id, so an update can be
			// sent without choosing from the lists again.
			cityPer = new City(extra.getProvince(), extra.getProvinceId());
			editPerDistrict.setText(TextUtils.isEmpty(extra.getDistrict()) ? ""  : extra.getDistrict());
			districtPer = new District(extra.getDistrict(), extra.getDistrictId());
			editPerWard.setText(TextUtils.isEmpty(extra.getWard()) ? ""  : extra.getWard());
			wardPer = new Ward(extra.getWard(), extra.getWardId());
		}

		// Only the first attachment is displayed, matching the adapter limit of 1.
		uploadBodyList = ticket.getAttachments();
		if(uploadBodyList.size() > 0)
		{
			UploadBody file = uploadBodyList.get(0);
			if(file != null && Utils.isNotEmpty(file.getAssetUrl()))
				adapter.addPhoto(file.getAssetUrl());
		}
	}

	/**
	 * Send first comment
	 */
	private void actionSendFirstComment(String message, long ticketIdFirst)
	{
		MOVIMemberApp.getInstance().showProgressDialog();
		final UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
		// The comment is attributed to the current user with role "ICM" and tied to the newly
		// created ticket id.
		CommentB2BRequest commentB2BRequest = new CommentB2BRequest(
				message, user.getId() , user.getFullName(), "ICM", ticketIdFirst
		);
		ApiService.getB2BApi().createCommentB2BRequest(commentB2BRequest)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						status -> {
							MOVIMemberApp.getInstance().hideProgressDialog();
							// Success is reported only after both the request and its first
							// comment succeed; a comment failure shows the error, although the
							// request already exists.
							showAddOkDialog();
						},
						throwable -> {
							MOVIMemberApp.getInstance().hideProgressDialog();
							MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
						}
				);
	}

	private void updateChangeAddressRequest(UploadBody uploadBody)
	{

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("associateId", iCareMember.getId());
		jsonObject.addProperty("type", 1);
		jsonObject.addProperty("name", "Update Address Requestment");
		// Updates always send the fixed description; text in the comment field is not used, since
		// it is hidden for existing tickets.
		String message = "I want to update my address";
		jsonObject.addProperty("description", message);
		jsonObject.addProperty("requesterId", MOVIMemberApp.getInstance().getCurrentUser().getId());
		jsonObject.addProperty("requesterUserName", MOVIMemberApp.getInstance().getCurrentUser().getFullName());
		jsonObject.addProperty("requesterRole", "ICM");
		// Update adds updatedBy fields carrying the same user as the requester.
		jsonObject.addProperty("updatedById", MOVIMemberApp.getInstance().getCurrentUser().getId());
		jsonObject.addProperty("updatedByUserName", MOVIMemberApp.getInstance().getCurrentUser().getFullName());
		jsonObject.addProperty("updatedByRole", "ICM");

		Gson gson = new Gson();
		// A newly picked document replaces the attachment list with one new entry at position 0;
		// otherwise the ticket's existing attachment list is sent back with its first entry set to
		// position 0.
		if(updateDocument)
		{
			UploadBody attachment = new UploadBody(uploadBody.getAssetFile(), null, 5);
			attachment.setPosition(0);
			JsonElement jsonAttachments = gson.toJsonTree(attachment);
			JsonArray jsonArray = new JsonArray();
			jsonArray.add(jsonAttachments);

			jsonObject.add("attachments", jsonArray);
		}
		else
		{
			uploadBodyList.get(0).setPosition(0);
			JsonElement jsonAttachments = gson.toJsonTree(uploadBodyList);
			jsonObject.add("attachments", jsonAttachments);
		}

		JsonObject extraData = new JsonObject();
		extraData.addProperty("street", editPerStreet.getText().toString());
		extraData.addProperty("province", cityPer.getName());
		extraData.addProperty("provinceId", cityPer.getId());
		extraData.addProperty("district", districtPer.getName());
		extraData.addProperty("districtId", districtPer.getId());
		extraData.addProperty("ward", wardPer.getName());
		extraData.addProperty("wardId", wardPer.getId());
		jsonObject.add("extraData", extraData);
		MOVIMemberApp.getInstance().showProgressDialog("Submitting");
		ApiService.getB2BApi()
				 .updateB2BRequest(ticketId, jsonObject)
				 .subscribeOn(Schedulers.newThread())
				 .observeOn(AndroidSchedulers.mainThread())
				 .subscribe(
						 reponse -> {
							 MOVIMemberApp.getInstance().hideProgressDialog();
							 showAddOkDialog();
						 },
						 throwable -> {
							 MOVIMemberApp.getInstance().hideProgressDialog();
							 MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
						 }
				 );
	}
}

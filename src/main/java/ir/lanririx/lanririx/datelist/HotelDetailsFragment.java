/*
 * Shows one hotel's details and its bookable rooms for a chosen stay. newInstance packs the stay
 * and hotel values into arguments, and onCreate reads them back into fields. onCreateView fills
 * the header views and starts a room search through ApiRequests, showing a shimmer until the reply
 * arrives. The reply callback runs on the main thread and refills the hotel fields, facilities,
 * rooms and slider images. It then builds the room list and sets loaded. Tapping a room opens
 * ReserveHotel with the stay values and the reserveId from the reply. Other taps show the
 * description, the facilities or a map.
 */
package ir.lanririx.lanririx.datelist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.volley.VolleyError;
import com.smarteist.autoimageslider.SliderAnimations;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.reserve.ReserveHotel;
import ir.lanririx.lanririx.adapter.HotelRoomAdapter;
import ir.lanririx.lanririx.adapter.ImageSliderAdapter;
import ir.lanririx.lanririx.binding.FragmentHotelDetailsBinding;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.dialogs.FacilityDialog;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
import ir.lanririx.lanririx.helper.ActionListener;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.IndexChangeListener;
import ir.lanririx.lanririx.model.HotelImage;
import ir.lanririx.lanririx.model.HotelRoom;
import ir.lanririx.lanririx.model.status.OpenCloseState;
import ir.lanririx.lanririx.root.RootFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelDetailsFragment extends Fragment {
	
	/**
	 * These start from the arguments and are overwritten by the search reply when it has them.
	 * cityName is never changed by the reply.
	 */
	private String hotelName = "", cityName, hotelAddress = "", hotelDescription = "", hotelCoordinates = "";
	/**
	 * reserveId is only set from the reply's data object, so it stays null until a successful
	 * reply, and ReserveHotel gets that null if nothing set it.
	 */
	private String reserveId, hotelId, applicationId;
	private String checkInDate;
	private String hotelStar = "";
	private int nights, adults, children;
	private int checkInDay, checkInMonth, checkInYear;
	private int checkOutDay, checkOutMonth, checkOutYear;
	private FragmentHotelDetailsBinding binding;
	private HotelRoomAdapter roomAdapter;
	private ImageSliderAdapter imageAdapter;
	/**
	 * This one list is shared: the adapter displays it, onIndexChanged indexes into it, and the
	 * reply callback clears and refills it in place.
	 */
	private List<HotelRoom> rooms = new ArrayList<>();
	private ArrayList<String> facilities = new ArrayList<>();
	/**
	 * Becomes true only after a reply with code 200 has been processed. Until then the facilities
	 * tap shows a wait message instead of a dialog.
	 */
	private boolean loaded = false;
	
	/**
	 * The keys written here must match those read in onCreate, including the short "adult" and
	 * "child" keys. Positional ints are easy to swap, since day, month and year of both dates are
	 * passed separately.
	 */
	public static HotelDetailsFragment newInstance(String cityName, String cityId, String hotelName, String hotelAddress,
	                                               String hotelStar, String hotelDescription, String hotelLatLong,
	                                               String checkInDate, int checkInDay, int checkInMonth, int checkInYear,
	                                               int checkOutDay, int checkOutMonth, int checkOutYear,
	                                               int nights, int adults, int children, String hotelId, String applicationId) {
		HotelDetailsFragment fragment = new HotelDetailsFragment();
		Bundle argument = new Bundle();
		argument.putString("city_name", cityName);
		argument.putString("city_id", cityId);
		argument.putString("hotel_name", hotelName);
		argument.putString("hotel_address", hotelAddress);
		argument.putString("hotel_star", hotelStar);
		argument.putString("hotel_description", hotelDescription);
		argument.putString("hotel_latlong", hotelLatLong);
		argument.putString("check_in", checkInDate);
		argument.putInt("nights", nights);
		argument.putInt("adult", adults);
		argument.putInt("child", children);
		argument.putInt("check_in_day", checkInDay);
		argument.putInt("check_in_month", checkInMonth);
		argument.putInt("check_in_year", checkInYear);
		argument.putInt("check_out_day", checkOutDay);
		argument.putInt("check_out_month", checkOutMonth);
		argument.putInt("check_out_year", checkOutYear);
		argument.putString("hotel_id", hotelId);
		argument.putString("application_id", applicationId);
		fragment.setArguments(argument);
		return fragment;
	}
	
	/**
	 * Hides the room list behind a running shimmer. The reply callback reverses this with
	 * hideLoading on both success and error.
	 */
	private void showLoading() {
		binding.rvRooms.setVisibility(View.GONE);
		binding.shimmerViewContainer.setVisibility(View.VISIBLE);
		binding.shimmerViewContainer.startShimmer();
	}
	
	private void hideLoading() {
		binding.rvRooms.setVisibility(View.VISIBLE);
		binding.shimmerViewContainer.setVisibility(View.GONE);
		binding.shimmerViewContainer.stopShimmer();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, every int field stays 0 and the strings keep their declared defaults,
		// so the search and the date views use zeros.
		if (getArguments() != null) {
			cityName = getArguments().getString("city_name");
			// The value is read but not stored.
			getArguments().getString("city_id");
			hotelName = getArguments().getString("hotel_name");
			hotelAddress = getArguments().getString("hotel_address");
			hotelStar = getArguments().getString("hotel_star");
			hotelDescription = getArguments().getString("hotel_description");
			hotelCoordinates = getArguments().getString("hotel_latlong");
			checkInDate = getArguments().getString("check_in");
			checkInDay = getArguments().getInt("check_in_day");
			checkInMonth = getArguments().getInt("check_in_month");
			checkInYear = getArguments().getInt("check_in_year");
			checkOutDay = getArguments().getInt("check_out_day");
			checkOutMonth = getArguments().getInt("check_out_month");
			checkOutYear = getArguments().getInt("check_out_year");
			nights = getArguments().getInt("nights");
			adults = getArguments().getInt("adult");
			children = getArguments().getInt("child");
			hotelId = getArguments().getString("hotel_id");
			applicationId = getArguments().getString("application_id");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentHotelDetailsBinding.inflate(getLayoutInflater(), container, false);
		ConstraintLayout v = binding.getRoot();
		
		// The callback posts its work to the main looper, so it runs only after this method has
		// returned. That means showLoading below always takes effect before any hideLoading from
		// the reply.
		ApiRequests.searchRooms(getActivity(), checkInDate, nights, adults, children, hotelId, applicationId, createHotelInfoCallback());
		populateDates(container);
		
		binding.tvCity.setText(cityName);
		
		// Locale.US keeps the numbers in Latin digits. With nights = 3 the text is "3 <night>
		// <and> 4 <day>", because the day count is nights + 1.
		binding.tvStayingLength.setText(String.format(Locale.US, "%d %s %s %d %s", nights,
				getActivity().getString(R.string.night), getActivity().getString(R.string.and), nights + 1, getActivity().getString(R.string.day)));
		
		// Starts empty; setImages fills it once the reply's image list is parsed.
		imageAdapter = new ImageSliderAdapter(getContext());
		binding.svSlider.setSliderAdapter(imageAdapter);
		binding.svSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
		binding.svSlider.setAutoCycleDirection(2);
		binding.svSlider.setScrollTimeInSec(3);
		binding.svSlider.startAutoCycle();
		
		binding.tvDescription.setOnClickListener(createDetailsClickListener());
		binding.tvFacilities.setOnClickListener(createFacilitiesClickListener());
		binding.tvMap.setOnClickListener(createMapClickListener());
		binding.tvHotel.setText(hotelName);
		binding.tvAddress.setText(hotelAddress);
		// With hotelStar "4" the text reads "(4 <star>)". This view is not refreshed when the
		// reply brings a new star value.
		if (getActivity() != null)
			binding.tvStar.setText(String.format("(%s %s)", hotelStar, getActivity().getString(R.string.star)));
		showLoading();
		return v;
	}
	
	/**
	 * Months arrive 1-based while getPersianMonthName takes an index, hence the minus one: month 1
	 * maps to index 0.
	 */
	private void populateDates(ViewGroup container) {
		binding.tvCheckInDay.setText(String.valueOf(checkInDay));
		binding.tvCheckInMonth.setText(AppUtils.getPersianMonthName(getActivity(), checkInMonth - 1));
		binding.tvCheckInYear.setText(String.valueOf(checkInYear));
		binding.tvCheckOutDay.setText(String.valueOf(checkOutDay));
		binding.tvCheckOutMonth.setText(String.valueOf(AppUtils.getPersianMonthName(getActivity(), checkOutMonth - 1)));
		binding.tvCheckOutYear.setText(String.valueOf(checkOutYear));
	}
	
	/**
	 * Runs after each successful reply, even when no hotel was found, in which case the list is
	 * empty. The adapter receives the shared rooms list itself, not a copy.
	 */
	private void setupRoomsList() {
		roomAdapter = new HotelRoomAdapter(getActivity(), hotelName, hotelStar, cityName, rooms, nights, adults, children, createRoomClickListener());
		binding.rvRooms.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
		binding.rvRooms.setItemAnimator(new DefaultItemAnimator());
		binding.rvRooms.addItemDecoration(new ScreenSpacingDecoration(8, getActivity(), 1.0));
		binding.rvRooms.setNestedScrollingEnabled(false);
		binding.rvRooms.setAdapter(roomAdapter);
	}
	
	
	/**
	 * Both outcomes hop to the main thread through one Handler, and both check isAdded so a
	 * detached fragment does not touch its views or activity.
	 */
	private ApiRequests.ObjectCallback createHotelInfoCallback() {
		final Handler h = new Handler(Looper.getMainLooper());
		return new ApiRequests.ObjectCallback() {
			@Override
			public void onSuccess(final JSONObject response) {
				h.post(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							Log.i("HotelDetails", "Hotel - rooms response -----> " + response);
							// If "code" is missing, code stays 0 and the error branch shows the
							// dialog with message_fa, which may itself be null.
							int code = 0;
							try {
								code = response.getInt("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							String message_fa = null;
							try {
								message_fa = response.getString("message_fa");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if (code == 200) {
								
								// Drop rooms from an earlier response so a recreated view does not list them twice.
								HotelDetailsFragment.this.rooms.clear();
								// Facilities are cleared for the same reason as rooms, since they
								// are appended below.
								HotelDetailsFragment.this.facilities.clear();
								JSONObject hotel = null;
								JSONObject data = null;
								try {
									data = response.getJSONObject("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								if (data != null) {
									try {
										reserveId = data.getString("reserve_id");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									try {
										// Only the first entry of "hotels" is used. An empty or
										// missing array leaves hotel null, so no room, image or
										// hotel field is updated.
										hotel = data.getJSONArray("hotels").getJSONObject(0);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									if (hotel != null) {
										
										try {
											hotelName = hotel.getString("hotel_name");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// If "hotel_name" was missing, the view shows the earlier
										// name kept in the field.
										binding.tvHotel.setText(hotelName);
										
										try {
											// The new star value reaches the room adapter and the
											// reservation intent, but not tvStar.
											hotelStar = hotel.getString("star");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										JSONArray jsonArray = null;
										try {
											jsonArray = hotel.getJSONArray("facilities");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										if (jsonArray != null) {
											for (int i = 0; i < jsonArray.length(); i++) {
												try {
													// A single item that cannot be read is skipped; the
													// rest are still added.
													facilities.add(jsonArray.getString(i));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
										
										try {
											hotelAddress = hotel.getString("address");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										binding.tvAddress.setText(hotelAddress);
										
										try {
											hotelDescription = hotel.getString("description");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										try {
											hotelCoordinates = hotel.getString("coordinate");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										// If "rooms" is not an array, getJSONArray throws,
										// jsonArray is reset to null and the object form is tried
										// instead.
										try {
											jsonArray = hotel.getJSONArray("rooms");
										} catch (JSONException e) {
											e.printStackTrace();
											jsonArray = null;
										}
										if (jsonArray != null) {
											addRoomsFromArray(jsonArray);
										} else {
											// rooms may come as an object keyed by room instead of an array
											JSONObject roomsObject = null;
											try {
												roomsObject = hotel.getJSONObject("rooms");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											addRoomsFromObject(roomsObject);
										}
										
										// images ------------------------------------
										
										addImages(hotel);
									}
								}
								
								// Setting loaded here, and not in the error branch, is what lets
								// the facilities tap open its dialog or the empty-list toast.
								setupRoomsList();
								loaded = true;
							} else {
								if (getActivity() != null)
									AppUtils.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), message_fa);
							}
							// Runs for both code 200 and other codes, so the shimmer never stays
							// after a reply.
							hideLoading();
						}
					}
				});
			}
			
			// On a network failure the dialog's only button leaves this screen by replacing the
			// hotel root container.
			@Override
			public void onError(VolleyError error) {
				h.post(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							Log.i("HotelDetails", "Hotel - images error -----> " + error);
							hideLoading();
							final SingleButtonDialog dialog =
									SingleButtonDialog.newInstance(getActivity().getString(R.string.server_not_respond), getActivity().getString(R.string.btn_return));
							dialog.setListener(createReturnCallback());
							dialog.show(getActivity().getSupportFragmentManager(), "DaysListHotel");
						}
					}
				});
			}
			
			private ActionListener createReturnCallback() {
				return new ActionListener() {
					@Override
					public void onTriggered() {
						// Skipping the commit once state is saved avoids the IllegalStateException
						// that commit throws after onSaveInstanceState.
						if (getActivity() != null && !isStateSaved()) {
							FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
							fm.replace(R.id.container_root_hotel, RootFragment.newInstance(R.layout.fragment_root_hotel));
							fm.commit();
						}
					}
				};
			}
			
			// Each room is parsed on its own. A missing field or wrong type skips just that room.
			// The facilities string loses its brackets, e.g. "[wifi, tv]" becomes "wifi, tv".
			// Every room starts in the CLOSE state.
			private void addRoomsFromArray(JSONArray rooms) {
				if (rooms != null) {
					for (int i = 0; i < rooms.length(); i++) {
						JSONObject room;
						try {
							room = rooms.getJSONObject(i);
							
							String roomCode = room.getString("room_code");
							String roomName = room.getString("room_name");
							String roomType = room.getString("room_type");
							String roomFacilities = room.getString("facilities").replaceAll("\\[|\\]", "");
							String roomDescription = room.getString("description");
							int total = room.getInt("price");
							int daily = room.getInt("daily_price");
							HotelRoom roomObject = new HotelRoom(roomCode, roomName, roomType, roomFacilities, roomDescription, total, daily, OpenCloseState.CLOSE);
							// Rooms are added to the fragment's own list, the same list the
							// adapter and onIndexChanged index into.
							HotelDetailsFragment.this.rooms.add(roomObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// Same parsing as the array form, applied to each value of the object. The keys are
			// only used to reach the values, and rooms follow the order keys() returns.
			private void addRoomsFromObject(JSONObject rooms) {
				if (rooms != null) {
					Iterator<String> it = rooms.keys();
					while (it.hasNext()) {
						String key = it.next();
						JSONObject room;
						try {
							room = rooms.getJSONObject(key);
							
							String roomCode = room.getString("room_code");
							String roomName = room.getString("room_name");
							String roomType = room.getString("room_type");
							String roomFacilities = room.getString("facilities").replaceAll("\\[|\\]", "");
							String roomDescription = room.getString("description");
							int total = room.getInt("price");
							int daily = room.getInt("daily_price");
							HotelRoom roomObject = new HotelRoom(roomCode, roomName, roomType, roomFacilities, roomDescription, total, daily, OpenCloseState.CLOSE);
							HotelDetailsFragment.this.rooms.add(roomObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// When "images" is not an array, null is passed on and setImages gives the slider an
			// empty list, clearing any earlier images.
			private void addImages(JSONObject hotel) {
				JSONArray jsonArray;
				try {
					jsonArray = hotel.getJSONArray("images");
				} catch (JSONException e) {
					Log.i("HotelDetails", "addImages -----> JSONException - returns images as Object not Array");
					e.printStackTrace();
					jsonArray = null;
				}
				setImages(jsonArray);
			}
		};
	}
	
	
	/**
	 * Needs imageAdapter, so it must not run before onCreateView. Unreadable entries are skipped;
	 * each image gets an empty first field and the URL string.
	 */
	public void setImages(JSONArray jsonArray) {
		List<HotelImage> images = new ArrayList<>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					images.add(i, new HotelImage("", jsonArray.getString(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		imageAdapter.updateImages(images);
	}
	
	/**
	 * The dialog shows hotelDescription at tap time, so it is the argument value before the reply
	 * and the reply's value after.
	 */
	private View.OnClickListener createDetailsClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					final SingleButtonDialog dialog = SingleButtonDialog
							.newInstance(hotelDescription, getActivity().getString(R.string.close));
					dialog.setListener(createDialogCallback(dialog));
					dialog.show(getActivity().getSupportFragmentManager(), "HotelDetails");
				}
			}
			
			private ActionListener createDialogCallback(final SingleButtonDialog dialog) {
				return new ActionListener() {
					@Override
					public void onTriggered() {
						// dismissAllowingStateLoss lets the button close the dialog even if the
						// activity state has already been saved.
						dialog.dismissAllowingStateLoss();
					}
				};
			}
		};
	}
	
	private View.OnClickListener createFacilitiesClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three outcomes: no successful reply yet gives a short wait toast; a reply with
				// no facilities gives a long toast; otherwise the facilities dialog opens.
				if (loaded) {
					if (!facilities.isEmpty()) {
						if (getActivity() != null) {
							FacilityDialog.newInstance(facilities).show(getActivity().getSupportFragmentManager(), "HotelFacilityDialog");
						}
					} else {
						Toast.makeText(getContext(), getActivity().getString(R.string.facilities_not_defined), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getContext(), getActivity().getString(R.string.wait_for_response), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * position comes from the adapter and indexes the shared rooms list, so it is valid only while
	 * that list matches what the adapter shows.
	 */
	private IndexChangeListener createRoomClickListener() {
		return new IndexChangeListener() {
			@Override
			public void onIndexChanged(int position) {
				
				// The list is scrolled to the tapped room before the reservation screen is opened.
				AppUtils.scrollRecyclerTo(getContext(), binding.rvRooms, position);
				HotelRoom room = rooms.get(position);
				String roomName = room.getRoomName();
				String roomCode = room.getRoomCode();
				int total = room.getTotalPrice();
				int daily = room.getDailyPrice();
				
				// The stay values come from the arguments; hotelName, hotelStar and reserveId may
				// come from the reply; room values come from the tapped item.
				Intent intent = new Intent(getActivity(), ReserveHotel.class);
				intent.putExtra("reserve_id", reserveId);
				intent.putExtra("hotel_name", hotelName);
				intent.putExtra("city_name", cityName);
				intent.putExtra("star", hotelStar);
				intent.putExtra("room_name", roomName);
				intent.putExtra("check_in_day", checkInDay);
				intent.putExtra("check_in_month", checkInMonth);
				intent.putExtra("check_in_year", checkInYear);
				intent.putExtra("check_out_day", checkOutDay);
				intent.putExtra("check_out_month", checkOutMonth);
				intent.putExtra("check_out_year", checkOutYear);
				intent.putExtra("room_code", roomCode);
				intent.putExtra("adult", adults);
				intent.putExtra("child", children);
				intent.putExtra("nights", nights);
				intent.putExtra("total_price", total);
				intent.putExtra("daily_price", daily);
				startActivity(intent);
			}
		};
	}
	
	private View.OnClickListener createMapClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null or empty coordinates show a toast instead of opening a map.
				if (hotelCoordinates != null && !hotelCoordinates.isEmpty()) {
					String locationString = "geo:" + hotelCoordinates;
					// With coordinates "a,b" the URI is "geo:a,b?q=" followed by the Uri.encode of
					// "a,b(name)", then "&z=16" for the zoom level.
					Uri gmmIntentUri =
							Uri.parse(locationString +
									"?q=" + Uri.encode(hotelCoordinates + "(" + hotelName + ")") +
									"&z=16");
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					startActivity(mapIntent);
				} else {
					Toast.makeText(getActivity(), getActivity().getString(R.string.no_coordinates), Toast.LENGTH_LONG).show();
				}
			}
		};
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The binding is released here, so view access after onDestroy, such as a late onPause,
		// would hit null.
		binding = null;
	}
	
	@Override
	public void onPause() {
		// Stops the shimmer animation while the fragment is not in the foreground. It depends on
		// binding still being set.
		binding.shimmerViewContainer.stopShimmer();
		super.onPause();
	}
}

/*
 * Lists cities for selection and marks the one whose id equals selectedCityId with a grey
 * background. It also bolds the part of each name that matches the current query. Changing the
 * selection, the query or the list calls notifyDataSetChanged so visible rows rebind.
 * makeSectionOfTextBold is a static helper that does the case-insensitive match.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.Cities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class CitySelectorListAdapter extends BaseAdapter {

	private ArrayList<Cities.City> cities;
	private Context context;
	/**
	 * -1 until set; the constructor replaces it with the given default.
	 */
	private int selectedCityId = -1;
	private String query = null;

	public CitySelectorListAdapter(Context context, ArrayList<Cities.City> cities, int defaultCityId) {
		this.context = context;
		this.cities = cities;
		this.selectedCityId = defaultCityId;
	}

	@Override
	public int getCount() {
		return (cities != null) ? cities.size() : 0;
	}

	@Override
	public Cities.City getItem(int position) {
		return (cities != null) ? cities.get(position) : null;
	}

	public void selectCity(int id) {
		// Notifies only when the id really changes, so selecting the same city again causes no
		// rebind.
		if (selectedCityId != id) {
			this.selectedCityId = id;
			notifyDataSetChanged();
		}
	}

	public void setQuery(String query) {
		this.query = query;
		notifyDataSetChanged();
	}

	public int getSelectedCityId() {
		return this.selectedCityId;
	}

	/**
	 * Linear search by id that returns null when no city matches. Unlike getCount, it throws if
	 * cities is null.
	 */
	public Cities.City getSelectedCity() {
		Cities.City city = null;
		for (Cities.City c : cities) {
			if (c.id == selectedCityId) {
				city = c;
				break;
			}
		}
		return city;
	}

	public void setCities(ArrayList<Cities.City> cities, String query) {
		this.cities = cities;
		this.query = query;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are reused, so both text and background are set on every bind to drop the
		// previous city's state.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_selectable_list_item, null, false);
		}
		Cities.City city = cities.get(position);

		TextView cityNameView = (TextView) view.findViewById(R.id.item_name);
		// A null query shows plain names; an empty or blank query also ends up plain inside the
		// helper.
		if (query != null) {
			cityNameView.setText(makeSectionOfTextBold(city.name, query));
		} else {
			cityNameView.setText(city.name);
		}
		View cityContainerView = view.findViewById(R.id.item_container);
		if (selectedCityId == city.id) {
			cityContainerView.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
		} else {
			cityContainerView.setBackgroundResource(R.drawable.btn_flat_transparent);
		}

		return view;
	}

	public static SpannableStringBuilder makeSectionOfTextBold(String text, String textToBold) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Only the first occurrence is bolded, matched after lowercasing both strings with US
		// rules. Example: "Riverside" with "SIDE" becomes "riverside" and "side"; indexOf gives 5
		// and the end is 9, so characters 5 to 8 are bold. No match gives -1 and the text is
		// returned plain.
		if (textToBold.length() > 0 && !textToBold.trim().equals("")) {
			String testText = text.toLowerCase(Locale.US);
			String testTextToBold = textToBold.toLowerCase(Locale.US);
			int startingIndex = testText.indexOf(testTextToBold);
			int endingIndex = startingIndex + testTextToBold.length();
			if (startingIndex < 0 || endingIndex < 0) {
				return builder.append(text);
			} else if (startingIndex >= 0 && endingIndex >= 0) {
				builder.append(text);
				builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startingIndex, endingIndex, 0);
			}
		} else {
			return builder.append(text);
		}
		return builder;
	}
}

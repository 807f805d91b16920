/*
 * Lists cities whose entries start with Latin letters followed by the name. The first letter of
 * each entry groups the rows: the constructor collects the distinct letters as sections, convert
 * shows a letter header on the first row of each group, and the SectionIndexer methods map between
 * sections and positions.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表。每项是“大写简码 + 城市名”（如 “SZ深圳”），已按字母排好序；
 * 行内只显示城市名，每个字母的第一座城市上方显示该字母。
 * 按首字母分组实现 SectionIndexer，供 IndexableListView 的字母索引使用。
 */
public class UserLocationCityListAdapter extends CommonAdapter implements SectionIndexer {
	private List<String> mCities;
	private String[] mSections;

	public UserLocationCityListAdapter(Context context, List<String> cities) {
		super(context, cities, R.layout.cities_list_item);
		mCities = cities;
		// Letters are collected in the order they first appear and each is kept once. Example:
		// "BJ北京", "SH上海", "SZ深圳" give sections B and S.
		List<String> sections = new ArrayList<String>();
		for (String city : cities) {
			String letter = getLetter(city);
			if (!sections.contains(letter)) {
				sections.add(letter);
			}
		}
		mSections = sections.toArray(new String[sections.size()]);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		String city = (String) object;
		TextView tvSection = (TextView) holder.getView(R.id.tvCitiesSection);
		// indexOf finds the first equal entry, so two identical entries would both be treated as
		// the first one.
		int position = mCities.indexOf(city);
		// The header shows on the first row, or when the previous entry starts with a different
		// letter. For "SH上海" followed by "SZ深圳", only "SH上海" gets the S header.
		if (position == 0 || !getLetter(mCities.get(position - 1)).equals(getLetter(city))) {
			tvSection.setVisibility(View.VISIBLE);
			tvSection.setText(getLetter(city));
		} else {
			tvSection.setVisibility(View.GONE);
		}
		((TextView) holder.getView(R.id.tvCitiesName)).setText(city.replaceAll("[A-Za-z]", ""));
	}

	private static String getLetter(String city) {
		// Needs a non-empty entry. Lowercase initials become uppercase, so "sz深圳" and "SZ深圳" fall
		// into the same section.
		return city.substring(0, 1).toUpperCase();
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose letter equals the section; with sections B and S, section 1
		// maps to the index of "SH上海".
		for (int i = 0; i < mCities.size(); i++) {
			if (getLetter(mCities.get(i)).equals(mSections[section])) {
				return i;
			}
		}
		// Falls back to the top of the list when no row matches.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Linear search through the sections; with sections B and S, a row starting with S gives
		// 1.
		String letter = getLetter(mCities.get(position));
		for (int i = 0; i < mSections.length; i++) {
			if (mSections[i].equals(letter)) {
				return i;
			}
		}
		return 0;
	}
}

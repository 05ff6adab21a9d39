/*
 * Adds SectionIndexer support to ImageListAdapter by scanning the row maps for the sortKey value
 * and recording where its uppercase first letter changes. buildSections runs in the constructor
 * and again on every notifyDataSetChanged, so the sections follow the current items. getSections,
 * getPositionForSection and getSectionForPosition only read the two arrays that buildSections
 * fills.
 */
package com.telbero.android.controller.image;

import android.widget.SectionIndexer;

import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Image list adapter with alphabetical sections for fast scrolling: the first letter of each
 * row's sortKey value, as set by initSortKey, starts a section where it changes.
 */
public abstract class BaseSectionAdapter extends ImageListAdapter implements SectionIndexer {

	protected String sortKey;
	protected CharSequence title;
	private String[] sections = new String[0];
	private int[] sectionStarts = new int[0];

	public BaseSectionAdapter(TelberoActivity activity, List items, int itemLayout, String[] from, int[] to,
			CacheDatabase cacheDatabase) {
		super(activity, items, itemLayout, from, to, cacheDatabase);
		// initSortKey runs from this constructor, before a subclass's own field initializers, so
		// it must not depend on them.
		initSortKey();
		buildSections();
	}

	public BaseSectionAdapter(TelberoActivity activity, List items, int itemLayout, CacheDatabase cacheDatabase,
			CharSequence title) {
		this(activity, items, itemLayout, null, null, cacheDatabase);
		// title is assigned only after the sections are built, so initSortKey cannot read it
		// through this constructor.
		this.title = title;
	}

	/**
	 * Sets sortKey, the row key whose first letter gives the section; null means no sections.
	 */
	protected abstract void initSortKey();

	@Override
	public void notifyDataSetChanged() {
		buildSections();
		super.notifyDataSetChanged();
	}

	private void buildSections() {
		ArrayList names = new ArrayList();
		ArrayList starts = new ArrayList();
		if (sortKey != null && items != null) {
			String last = null;
			for (int i = 0; i < items.size(); i++) {
				Object row = items.get(i);
				Object value = row instanceof Map ? ((Map) row).get(sortKey) : null;
				// Missing or empty values fall into the "#" section, and letters are uppercased in
				// the default locale.
				String letter = value == null || value.toString().length() == 0 ? "#"
						: value.toString().substring(0, 1).toUpperCase(Locale.getDefault());
				// A section starts only where adjacent rows differ, so items should be sorted by
				// sortKey. Rows apple, Avocado, banana and "" give A at 0, B at 2 and # at 3,
				// while an unsorted list can repeat a letter.
				if (!letter.equals(last)) {
					names.add(letter);
					starts.add(i);
					last = letter;
				}
			}
		}
		sections = (String[]) names.toArray(new String[names.size()]);
		sectionStarts = new int[starts.size()];
		for (int i = 0; i < sectionStarts.length; i++) {
			sectionStarts[i] = (Integer) starts.get(i);
		}
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionStarts.length == 0) {
			return 0;
		}
		// Out-of-range section numbers are clamped to the first or last section.
		return sectionStarts[Math.max(0, Math.min(section, sectionStarts.length - 1))];
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Linear scan for the last section start not after position: with starts 0, 2 and 3,
		// position 2 maps to section 1, and any position past the end maps to the last section.
		while (section + 1 < sectionStarts.length && sectionStarts[section + 1] <= position) {
			section++;
		}
		return section;
	}
}

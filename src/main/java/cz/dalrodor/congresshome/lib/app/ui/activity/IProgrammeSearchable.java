package cz.dalrodor.congresshome.lib.app.ui.activity;

import androidx.lifecycle.MutableLiveData;

import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.db.bean.SearchProgrammeData;

/** A screen whose programme can be searched: the filter view hands it the search. */
public interface IProgrammeSearchable {

    void onSearch(SearchProgrammeData data);

    MutableLiveData<SearchProgrammeData> getLiveSearchData();

    TabLayout getTabLayout();
}

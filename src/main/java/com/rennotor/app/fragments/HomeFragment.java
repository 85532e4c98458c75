package com.rennotor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennotor.app.R;

/**
 * The home screen: tabs for all songs, featured songs, the favourites playlist and radio.
 * context is the activity that the pages use; it is set before they are created.
 */
public class HomeFragment extends Fragment {
    public static Context context;
    private static final String[] TITLES = {"Songs", "Featured", "Playlist", "Radio"};

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Every page keeps its view, so any tab can be opened straight from the tab bar.
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return BrowseMusicFragment.newInstance("", "");
                    case 1:
                        return FeaturedSongsListFragment.newInstance("", "");
                    case 2:
                        return ManagePlayListFragment.newInstance("", "");
                    default:
                        return RadioFragment.newInstance("", "");
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return view;
    }
}

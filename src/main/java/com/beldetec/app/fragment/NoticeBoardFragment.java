/*
 * Shows a four-tab pager of lists (notices, holidays, newsletters, polls) and can jump straight to
 * an item from its arguments. The argument "type" picks the starting tab. Either a ready "content"
 * item or a "message" text opens DetailsActivity: the message is matched against notice titles or
 * poll questions. ViewPagerAdapter holds the same arguments Bundle whenever it carries "message",
 * so a removal by the fragment or the adapter is seen by both. Each key is removed once used, so
 * the same bundle does not trigger the jump twice.
 */
package com.beldetec.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.data.dao.Notice;
import com.app.data.dao.Poll;
import com.beldetec.app.DetailsActivity;
import com.beldetec.app.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeBoardFragment extends Fragment {

    public static final String TAG = "NoticeBoardFragment";
    View rootView;
    ViewPager viewPager;

    public static NoticeBoardFragment newInstance() {
        NoticeBoardFragment fragment = new NoticeBoardFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so init and the pager setup run only
        // on the first onCreateView of this instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_noticeboard, container, false);
            init(rootView);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    void init(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the activity's fragment manager, so the host must be an AppCompatActivity or the
        // cast throws.
        FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only logs the selected position; it has no effect on paging.
                Log.e("CHange", position + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Bundle args = getArguments();
        // The adapter gets the arguments only when they carry a "message"; otherwise it gets null
        // and builds plain pages.
        if (args != null && !args.containsKey("message")) {
            args = null;
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(args, fm);
        // The order of these calls fixes tab positions 0 to 3, and the switch below must keep the
        // same mapping (11 to 0, 7 to 1, 8 to 2, 1 to 3).
        adapter.addFragment(11, "NOTICES");
        adapter.addFragment(7, "HOLIDAYS");
        adapter.addFragment(8, "NEWSLETTERS");
        adapter.addFragment(1, "POLLS");

        viewPager.setAdapter(adapter);
        // Re-read because args may have been nulled above, while the jump below needs "type" even
        // without a message.
        args = getArguments();
        if (args != null) {
            // A missing "type" reads as 0, which matches no case, so the pager stays on its first
            // tab.
            switch (args.getInt("type")) {
                case 11:
                    viewPager.setCurrentItem(0);
                    if (args.containsKey("content")) {
                        Intent detail = new Intent(getActivity(), DetailsActivity.class);
                        detail.putExtra("type", 11);
                        detail.putExtra("content", (Parcelable) args.getParcelable("content"));
                        startActivity(detail);
                        // Removed after use so this bundle opens the details screen only once.
                        args.remove("content");
                    } else if (args.containsKey("message")) {
                        // The match is a case-insensitive substring test: a message "Reminder:
                        // Sports Day tomorrow" opens a notice titled "sports day". The first
                        // matching notice wins.
                        String message = args.getString("message").toLowerCase();
                        ArrayList<Notice> notices = Notice.parse(getActivity());
                        for (Notice notice : notices) {
                            if (message.contains(notice.title.toLowerCase())) {
                                Intent detail = new Intent(getActivity(), DetailsActivity.class);
                                detail.putExtra("type", 11);
                                detail.putExtra("content", notice);
                                startActivity(detail);
                                break;
                            }
                        }
                        // Dropped whether or not any notice matched.
                        args.remove("message");
                    }

                    break;
                case 7:
                    viewPager.setCurrentItem(1);
                    break;
                case 8:
                    viewPager.setCurrentItem(2);
                    break;
                case 1:
                    viewPager.setCurrentItem(3);
                    if (args.containsKey("content")) {
                        Intent detail = new Intent(getActivity(), DetailsActivity.class);
                        detail.putExtra("type", 1);
                        detail.putExtra("content", (Parcelable) args.getParcelable("content"));
                        startActivity(detail);
                        args.remove("content");
                    } else if (args.containsKey("message")) {
                        String message = args.getString("message").toLowerCase();
                        ArrayList<Poll> polls = Poll.parse(getActivity());
                        for (Poll poll : polls) {
                            if (message.contains(poll.question.toLowerCase())) {
                                Intent detail = new Intent(getActivity(), DetailsActivity.class);
                                detail.putExtra("type", 1);
                                detail.putExtra("content", poll);
                                startActivity(detail);
                                break;
                            }
                        }
                        args.remove("message");
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.removeAllViewsInLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.noticeboard).toUpperCase());
    }

    /**
     * Builds pages on demand. mFragmentTypes maps position to type code, and mFragmentTitleList
     * holds the tab titles at the same indexes.
     */
    public static class ViewPagerAdapter extends SmartFragmentStatePagerAdapter {
        private final List<Integer> mFragmentTypes = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        Bundle args;

        public ViewPagerAdapter(Bundle args, FragmentManager manager) {
            super(manager);
            this.args = args;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a fresh page for the type stored at this position.
            Fragment fragment = new ListFragment(mFragmentTypes.get(position));
            // "message" is removed after the first call that sees it, matching or not. At most one
            // page therefore receives the cloned arguments, and only if its type equals "type".
            if (args != null && args.containsKey("message")) {
                try {
                    if (args.getInt("type") == mFragmentTypes.get(position)) {
                        // The page gets its own copy, so the removal just below does not strip the
                        // message from the page's arguments.
                        fragment.setArguments((Bundle) args.clone());
                    }
                } catch (Exception e) {
                }
                args.remove("message");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentTypes.size();
        }

        public void addFragment(int type, String title) {
            mFragmentTitleList.add(title);
            // Appending keeps the type list index-aligned with the title list; getItem and
            // getPageTitle rely on that.
            mFragmentTypes.add(mFragmentTypes.size(), type);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Keeps a position-to-fragment map of the pages currently instantiated, so callers can reach a
     * live page by its position.
     */
    public static abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        // Sparse array to keep track of registered fragments in memory
        private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Register the fragment when the item is instantiated
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        // Unregister when the item is inactive
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        // Returns the fragment for the position (if instantiated)
        public Fragment getRegisteredFragment(int position) {
            // Returns null for a position whose page is not currently instantiated.
            return registeredFragments.get(position);
        }
    }
}

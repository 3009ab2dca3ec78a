/*
 * Builds a three-tab pager in which each tab is a WriteDetailFragment with its own "type"
 * argument. initData fills the title list and the fragment list in matching order, so tab i pairs
 * title i with the fragment of type 1, 2 and 0. onCreateView gives both lists to a
 * ViewPagerAdapter on the child fragment manager and then links the TabLayout to the pager.
 */
package net.dalrizo.Yiku.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import edu.solsalio.base.mvp.BaseMVPFragment;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.ViewPagerAdapter;

/**
 * 好文点评主页
 */
public class WriteFragment extends BaseMVPFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Parallel to fragments: index i holds the title of page i.
     */
    private List<String> mTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();


    @Override
    protected void setHeader() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Title order must match the order in which fragments are added below.
        mTitles.add(getString(R.string.follow_with));
        mTitles.add(getString(R.string.recommend));
        mTitles.add(getString(R.string.news));
        WriteDetailFragment writeDetailFragment = new WriteDetailFragment();
        Bundle bundle = new Bundle();
        // Types 1, 2 and 0 go to the first, second and third tab.
        bundle.putInt("type", 1);
        writeDetailFragment.setArguments(bundle);
        WriteDetailFragment writeDetailFragment1 = new WriteDetailFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 2);
        writeDetailFragment1.setArguments(bundle1);
        WriteDetailFragment writeDetailFragment2 = new WriteDetailFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 0);
        writeDetailFragment2.setArguments(bundle2);
        fragments.add(writeDetailFragment);
        fragments.add(writeDetailFragment1);
        fragments.add(writeDetailFragment2);

    }


    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected void onCreateView() {
        viewPager = mRootView.findViewById(R.id.viewpager);
        tabLayout = mRootView.findViewById(R.id.tab_title);
        // Skips attaching the adapter again when the pager already has one.
        if (viewPager.getAdapter() == null) {
            // The child fragment manager keeps the tab fragments nested under this fragment.
            viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments, mTitles));
            // Creates the tabs from the pager's adapter and keeps tab selection in sync with the
            // current page.
            tabLayout.setupWithViewPager(viewPager);
        }
    }
}

/*
 * Puts three pages (messages, follows and fans) in a ViewPager whose tabs come from a TabLayout.
 * initData fills two parallel lists, titles and fragments, and onCreateView gives both to the
 * pager adapter. Index i of the title list labels index i of the fragment list. The follow and
 * fans pages are the same fragment class, told apart by a "type" argument.
 */
package net.dalrizo.Yiku.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import edu.solsalio.base.mvp.BaseMVPFragment;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.StatuBarCompat;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.ViewPagerAdapter;

public class MessageMainFragment extends BaseMVPFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Parallel to fragments: the order here must match the order in which pages are added below.
     */
    private List<String>mTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_message;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitles.add(getString(R.string.message));
        mTitles.add(getString(R.string.follow_with));
        mTitles.add(getString(R.string.fans));

        MessageFragment messageFragment = new MessageFragment();
        fragments.add(messageFragment);

        FollowWithFragment followWithFragment = new FollowWithFragment();
        Bundle followWithFragmentBundle = new Bundle();
        // Type 0 makes this FollowWithFragment list follows; the fans page below gets type 1.
        followWithFragmentBundle.putInt("type",0);
        followWithFragment.setArguments(followWithFragmentBundle);
        fragments.add(followWithFragment);

        FollowWithFragment fansFragment = new FollowWithFragment();
        Bundle fansFragmentBundle = new Bundle();
        fansFragmentBundle.putInt("type",1);
        fansFragment.setArguments(fansFragmentBundle);
        fragments.add(fansFragment);


    }

    @Override
    protected void setHeader() {
        View statusBarView = mRootView.findViewById(R.id.status_view);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            statusBarParams.height = StatuBarCompat.getStateBarHeight(getActivity());
            statusBarView.setLayoutParams(statusBarParams);
        }
    }

    @Override
    protected void onCreateView() {
        tabLayout =  mRootView.findViewById(R.id.tab_title);
        viewPager =  mRootView.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(),fragments,mTitles));
        // Builds one tab per adapter page, titled from the page titles, and keeps tab selection
        // and swiping in step.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }


}

/*
 * Shows two tabs, each a PublishGoodsFragment in a ViewPager under a TabLayout. initData fills the
 * title list and the fragment list in the same order, and setContentView gives both lists to
 * ViewPagerAdapter and links the tab strip to the pager. Titles and fragments are paired by index,
 * so adding or reordering a tab means changing both lists together.
 */
package net.dalrizo.Yiku.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.ViewPagerAdapter;
import net.dalrizo.Yiku.fragment.PublishGoodsFragment;

public class PublishListActivity extends BaseMVPActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> mTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_goods;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        mTitles.add(getString(R.string.mine_publish));
        mTitles.add(getString(R.string.mine_under));
        PublishGoodsFragment publish = new PublishGoodsFragment();
        Bundle bundle = new Bundle();
        // Each fragment gets its own Bundle holding an int "type": 1 for the first tab and 0 for
        // the second, matching the order of the titles.
        bundle.putInt("type",1);
        publish.setArguments(bundle);
        PublishGoodsFragment under = new PublishGoodsFragment();
        Bundle npbundle = new Bundle();
        npbundle.putInt("type",0);
        under.setArguments(npbundle);
        fragments.add(publish);
        fragments.add(under);
    }

    @Override
    protected void setContentView() {
        mTabLayout = findViewById(R.id.tab_title);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments, mTitles));
        // Links the tab strip to the pager so that selecting a tab and swiping between pages stay
        // in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}

/*
 * Shows the user's follow list and fans list as two tabs of FollowWithFragment, and opens on the
 * tab the caller asks for. The intent's "type" is used directly as the page index, so its values
 * must match the fragment order set up in initData.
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
import net.dalrizo.Yiku.fragment.FollowWithFragment;

public class FollowWithActivity extends BaseMVPActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> mTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private int mType; // 0:关注   1：粉丝

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_with;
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
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        // Default 0 opens the follow tab, and 1 opens the fans tab, in line with the field
        // comment.
        mType = getIntent().getIntExtra("type",0);
        mTitles.add(getString(R.string.attention_about));
        mTitles.add(getString(R.string.fans));
        FollowWithFragment follow = new FollowWithFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type",0);
        // The follow fragment gets type 0 and the fans fragment type 1, the same values the page
        // index uses.
        follow.setArguments(bundle1);
        fragments.add(follow);
        FollowWithFragment fans = new FollowWithFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type",1);
        fans.setArguments(bundle2);
        fragments.add(fans);
    }

    @Override
    protected void setContentView() {
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);

        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),fragments,mTitles));
        tabLayout.setupWithViewPager(viewPager);
        // Runs after the adapter is set, so the index refers to pages that already exist.
        viewPager.setCurrentItem(mType);
    }
}

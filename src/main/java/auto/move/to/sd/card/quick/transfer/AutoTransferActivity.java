package auto.move.to.sd.card.quick.transfer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import auto.move.to.sd.card.quick.transfer.Fragments.FragmentAutoTransfer;
import auto.move.to.sd.card.quick.transfer.Fragments.FragmentScheduleTransfer;

import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the auto transfer and schedule transfer tabs. The fragments start their pickers with
 * their own startActivityForResult, and onActivityResult is not overridden here, so
 * FragmentActivity hands each result back to the fragment that asked.
 */
public class AutoTransferActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_transfer);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);

        // Only the visible page's fragment is moved to RESUMED; the other stops at STARTED.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new FragmentAutoTransfer() : new FragmentScheduleTransfer();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Auto Transfer" : "Schedule Transfer";
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }
}

/*
 * Hosts the three tabs in one container and switches between them with a radio group. All three
 * fragments are added once in onCreate and afterwards only hidden or shown, so each keeps its
 * views and state; currentFragment tracks the visible one. Whenever the tab changes or the screen
 * resumes, refreshCurrentTab asks only that tab to reload. On resume it also looks up the city
 * from the last known location. onCreate starts the version update service.
 */
package com.braverex.dd;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.RadioGroup;

import com.braverex.dd.base.BaseFragmentActivity;
import com.braverex.dd.fragment.HomeFragment;
import com.braverex.dd.fragment.LoanFragment;
import com.braverex.dd.fragment.MineFragment;
import com.braverex.dd.service.VersionUpdateService;

import java.io.IOException;
import java.util.List;

/**
 * 主界面：首页、贷款、我的三个标签
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private HomeFragment homeFragment = new HomeFragment();
    private LoanFragment loanFragment = new LoanFragment();
    private MineFragment mineFragment = new MineFragment();
    /**
     * Starts as the home tab, matching the only fragment left visible by onCreate.
     */
    private Fragment currentFragment = homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app.addActivity(this);
        // One transaction adds all three tabs, with loan and mine hidden, so home is the only tab
        // shown at start.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, homeFragment)
                .add(R.id.fl_content, loanFragment).hide(loanFragment)
                .add(R.id.fl_content, mineFragment).hide(mineFragment)
                .commit();
        ((RadioGroup) contentHolder.findView(R.id.rg_tab)).setOnCheckedChangeListener(this);
        // Loads the starting tab; onResume, which follows onCreate, calls refreshCurrentTab again.
        refreshCurrentTab();
        startService(new Intent(this, VersionUpdateService.class));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the loan and mine buttons falls back to home.
        Fragment fragment = checkedId == R.id.rb_loan ? loanFragment : checkedId == R.id.rb_mine ? mineFragment : homeFragment;
        getSupportFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commit();
        // Updated after the transaction, so the hide above targets the tab being left.
        currentFragment = fragment;
        refreshCurrentTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCurrentTab();
        notifyCity();
    }

    private void refreshCurrentTab() {
        if (currentFragment == homeFragment) {
            homeFragment.loadData();
        } else if (currentFragment == loanFragment) {
            loanFragment.refreshData();
        } else {
            // The mine tab only updates its login state rather than loading data.
            mineFragment.updateLoginState();
        }
    }

    /**
     * 由最近一次定位得到城市
     */
    private void notifyCity() {
        // Without location permission nothing is looked up or sent; this method does not ask for
        // it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. The first one with a cached fix is
        // used, and the loop ends there even if geocoding finds no address.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                try {
                    // Asks for one address; its locality is the city handed to helper.notifyCity.
                    List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        helper.notifyCity(addresses.get(0).getLocality());
                    }
                } catch (IOException e) {
                    // A failed lookup is only logged, and no city is sent.
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * 标签页的权限申请经由本界面，结果交给当前标签页
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Tab requests made through the activity report back here, so the result goes to whichever
        // tab is visible now.
        currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

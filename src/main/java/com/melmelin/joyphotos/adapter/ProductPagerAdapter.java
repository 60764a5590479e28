/*
 * Builds the product-type tab pager for a FragmentManager. Both constructors create the six page
 * fragments and then let keepRestoredFragments swap in any the manager already holds; they differ
 * only in whether the start position is given as an index or as a product-type string. getItem and
 * getPageTitle share one index order: 0 general prints, 1 peripheral, 2 laminating, 3 mugs, 4
 * coasters and 5 small prints. The page count comes from the global product-type list.
 * notifyDataSetChanged refreshes the pager and then each of the six fragments.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.fragement.CoastersFragement;
import com.melmelin.joyphotos.fragement.LaminatingPrintsFragement;
import com.melmelin.joyphotos.fragement.MugsFragement;
import com.melmelin.joyphotos.fragement.PeripheralFragement;
import com.melmelin.joyphotos.fragement.PrintSizeFragement;
import com.melmelin.joyphotos.fragement.SmallPrintsFragement;
import com.melmelin.joyphotos.util.AppGlobalVariable;

/**
 * Pager of product-type tabs. Each page index maps to one fragment instance that is created once
 * in the constructor, or that the fragment manager restored.
 */
public class ProductPagerAdapter extends FragmentPagerAdapter {

    /**
     * The start page index set by the constructor; each getItem call overwrites it with the index
     * asked for.
     */
    private int position;
    private Context mContext;
    private PrintSizeFragement printSizeFragement;
    private LaminatingPrintsFragement laminatingPrintsFragement;
    private SmallPrintsFragement smallPrintsFragement;
    private PeripheralFragement peripheralFragement;
    private MugsFragement mugsFragement;
    private CoastersFragement coastersFragement;

    public ProductPagerAdapter(FragmentManager fm, int info, Context mContext) {
        super(fm);
        this.position = info;
        this.mContext = mContext;
        printSizeFragement = new PrintSizeFragement();
        laminatingPrintsFragement = new LaminatingPrintsFragement();
        smallPrintsFragement = new SmallPrintsFragement();
        peripheralFragement = new PeripheralFragement();
        mugsFragement = new MugsFragement();
        coastersFragement = new CoastersFragement();
        // This runs after the fresh instances are made, so a restored fragment replaces its fresh
        // one; when nothing was restored, the fresh ones stay.
        keepRestoredFragments(fm);
    }

    public ProductPagerAdapter(FragmentManager fm, String info, Context mContext) {
        super(fm);
        this.mContext = mContext;
        printSizeFragement = new PrintSizeFragement();
        laminatingPrintsFragement = new LaminatingPrintsFragement();
        smallPrintsFragement = new SmallPrintsFragement();
        peripheralFragement = new PeripheralFragement();
        mugsFragement = new MugsFragement();
        coastersFragement = new CoastersFragement();
        keepRestoredFragments(fm);
        // The string picks the start page in getItem's order: "PRINTING" 0, "LAMINATE" 2, "MUGS"
        // 3, "COASTER" 4, "HEAD" 5, and any other string 1. A null string throws
        // NullPointerException from equals.
        if (info.equals("PRINTING")) {
            this.position = 0;
        } else if (info.equals("LAMINATE")) {
            this.position = 2;
        } else if(info.equals("HEAD")) { //小印刷品
            this.position = 5;
        } else if (info.equals("MUGS")) { //馬克杯
            this.position = 3;
        } else if (info.equals("COASTER")) { //杯墊
            this.position = 4;
        } else { //周邊
            this.position = 1;
        }
    }

    /**
     * Once the activity is recreated, the fragment manager holds the pages it restored and
     * FragmentPagerAdapter shows those instead of calling getItem, so the fields take them and
     * refreshes reach the pages that are shown.
     */
    private void keepRestoredFragments(FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof PrintSizeFragement) {
                printSizeFragement = (PrintSizeFragement) fragment;
            } else if (fragment instanceof LaminatingPrintsFragement) {
                laminatingPrintsFragement = (LaminatingPrintsFragement) fragment;
            } else if (fragment instanceof SmallPrintsFragement) {
                smallPrintsFragement = (SmallPrintsFragement) fragment;
            } else if (fragment instanceof PeripheralFragement) {
                peripheralFragement = (PeripheralFragement) fragment;
            } else if (fragment instanceof MugsFragement) {
                mugsFragement = (MugsFragement) fragment;
            } else if (fragment instanceof CoastersFragement) {
                coastersFragement = (CoastersFragement) fragment;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        this.position = position;
        Fragment fragment = null;
        // Each page gets a Bundle holding its own index under "position_number" before the
        // fragment is returned. An index outside 0 to 5 returns null.
        switch (position) {
            case 0:
                fragment = printSizeFragement;
                Bundle info = new Bundle();
                info.putInt("position_number", position);
                fragment.setArguments(info);
                break;
            case 1:
                fragment = peripheralFragement;
                Bundle peripheratInfo = new Bundle();
                peripheratInfo.putInt("position_number", position);
                fragment.setArguments(peripheratInfo);
                break;
            case 2:
                fragment = laminatingPrintsFragement;
                Bundle laminatingInfo = new Bundle();
                laminatingInfo.putInt("position_number", position);
                fragment.setArguments(laminatingInfo);
                break;
            case 3:
                fragment = mugsFragement;
                Bundle mugsInfo = new Bundle();
                mugsInfo.putInt("position_number", position);
                fragment.setArguments(mugsInfo);
                break;
            case 4:
                fragment = coastersFragement;
                Bundle coastersInfo = new Bundle();
                coastersInfo.putInt("position_number", position);
                fragment.setArguments(coastersInfo);
                break;
            case 5:
                fragment = smallPrintsFragement;
                Bundle smallPrintsInfo = new Bundle();
                smallPrintsInfo.putInt("position_number", position);
                fragment.setArguments(smallPrintsInfo);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The count follows the size of the global product-type list, while getItem and
        // getPageTitle cover indices 0 to 5 only.
        return AppGlobalVariable.getInstance().getListPrintProductTypeData().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same index order as getItem, and any other index gets null.
        switch (position) {
            case 0:
                return mContext.getResources().getString(R.string.page_titles_general_prints);
            case 1:
                return mContext.getResources().getString(R.string.page_titles_peripheral);
            case 2:
                return mContext.getResources().getString(R.string.page_titles_laminating_prints);
            case 3:
                return mContext.getResources().getString(R.string.page_titles_mugs);
            case 4:
                return mContext.getResources().getString(R.string.page_titles_coaster);
            case 5:
                return mContext.getResources().getString(R.string.page_titles_small_prints);
            default:
                return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The super call runs first so the pager re-reads its pages. Then each of the six fields
        // is told to refresh, including pages not yet on screen, since every field always holds an
        // instance.
        super.notifyDataSetChanged();
        printSizeFragement.notifyDataSetChanged();
        laminatingPrintsFragement.notifyDataSetChanged();
        smallPrintsFragement.notifyDataSetChanged();
        peripheralFragement.notifyDataSetChanged();
        mugsFragement.notifyDataSetChanged();
        coastersFragement.notifyDataSetChanged();
    }
}

/*
 * Lets the user pick a language from a ListView and a city from a dialog, then confirm with a
 * footer button. The current choice is kept as isSelect flags on the shared AppConstants city and
 * language lists; initData seeds those flags from the ids saved in AppGlobalVariable, and the
 * click handlers change them. A language tap applies that language, relabels the header and
 * footer, and notifies the host through onLanguageItemClick. Confirming requires a flagged city;
 * it saves the city and language ids, resets the user's data when the city changed, calls
 * onSelectCityLanguageSuccess and shows a dialog that restarts NavigationMain. The host activity
 * must implement OnSelectCityLanguageSuccessListener, which onAttach checks.
 */
package com.melmelin.joyphotos.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelin.joyphotos.NavigationMain;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.CityAdapter;
import com.melmelin.joyphotos.adapter.LanguageAdapter;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

public class SelectCityLanguageFragement extends Fragment {

    private View rootView;              //fragement上的view

    /**
     * The list rows are languages; the city picker and the labels live in its header and the
     * confirm button in its footer.
     */
    private ListView selectCityLanguageListView;
    private TextView selectCityLanguageLivingCityTextView;
    private TextView selectCityLanguageSelectLocationTextView;
    private TextView selectCityLanguageSelectLanguageTextView;
    private TextView selectCityLanguageWelcomeTextView;
    private TextView selectCityLanguageSelectACityTextView;
    private Button selectCityLanguageFire;
    private LinearLayout selectCityLanguageSelectCityLinearLayout;

    private LanguageAdapter languageAdapter;

    /**
     * The host activity, set in onAttach and used by both click handlers.
     */
    OnSelectCityLanguageSuccessListener mCallback;


    // Container Activity must implement this interface
    public interface OnSelectCityLanguageSuccessListener {
        /**
         * Called after the confirm button has saved the city and language ids and set the
         * language-selected flag, just before the success dialog opens; onLanguageItemClick is
         * called after each language row tap.
         */
        void onSelectCityLanguageSuccess();
        void onLanguageItemClick();
    }

    /**
     * 此fragement執行時必會呼叫的方法
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface fails here at attach time, not later on the
        // first click.
        try {
            mCallback = (OnSelectCityLanguageSuccessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBottomMenuClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_city_language_fragement_layout,
                container, false);

        // 初始化預設的設定值
        defaultSetting();
        // 從資料庫讀取資料
        queryDataBase();
        // 取得fragement上的view id
        findViews();
        // 針對view id取得的view做初始設定
        initData();
        // 啟動Android系統服務
        setSystemServices();
        // 設定view的listener
        setLinstener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendPageEvent();
        }

        return rootView;
    }

    private void findViews() {
        selectCityLanguageListView = (ListView) rootView
                .findViewById(R.id.selectCityLanguageListView);

        // Header and footer are inflated on their own, so their child views are looked up on them
        // and not on rootView.
        View header = View.inflate(getActivity(), R.layout.select_city_language_list_header, null);
        selectCityLanguageWelcomeTextView = (TextView) header
                .findViewById(R.id.selectCityLanguageWelcomeTextView);
        selectCityLanguageSelectACityTextView = (TextView) header
                .findViewById(R.id.selectCityLanguageSelectACityTextView);
        selectCityLanguageSelectCityLinearLayout = (LinearLayout) header
                .findViewById(R.id.selectCityLanguageSelectCityLinearLayout);
        selectCityLanguageLivingCityTextView = (TextView) header
                .findViewById(R.id.selectCityLanguageLivingCityTextView);
        selectCityLanguageSelectLocationTextView = (TextView) header
                .findViewById(R.id.selectCityLanguageSelectLocationTextView);
        selectCityLanguageSelectLanguageTextView = (TextView) header
                .findViewById(R.id.selectCityLanguageSelectLanguageTextView);
        // The header is added as not selectable, so tapping it does not reach onItemClick, but it
        // still takes list position 0; that is why the item listener subtracts one. It is added
        // here, before initData sets the adapter.
        selectCityLanguageListView.addHeaderView(header, null, false);


        View footer = View.inflate(getActivity(), R.layout.select_city_language_list_footer, null);
        selectCityLanguageFire = (Button) footer
                .findViewById(R.id.selectCityLanguageFire);
        selectCityLanguageListView.addFooterView(footer);

    }

    /**
     * Marks the city whose id equals the saved city id and shows its name; every other city is
     * unflagged. Example: saved id 3 flags only the city with id 3. If no id matches, no city is
     * flagged and the location text keeps its layout value.
     */
    private void initData() {
        // 依目前設定標記已選取的城市及語言

        for (int i = 0; i < AppConstants.getCityList().size(); i++)
        {
            if (AppConstants.getCityList().get(i).getId() == AppGlobalVariable
                    .getInstance().getSelectCityDataId())
            {
                AppConstants.getCityList().get(i)
                        .setIsSelect(true);
                selectCityLanguageSelectLocationTextView.setText(AppConstants.getCityList().get(i).getName());

            }
            else
            {
                AppConstants.getCityList().get(i)
                        .setIsSelect(false);
            }
        }
        // Same matching for languages: only the language with the saved id stays flagged.
        for (int i = 0; i < AppConstants.getLanguageList().size(); i++)
        {
            if (AppConstants.getLanguageList().get(i).getId() == AppGlobalVariable
                    .getInstance().getSelectLanguageDataId())
            {
                AppConstants.getLanguageList().get(i)
                        .setIsSelect(true);
            }
            else
            {
                AppConstants.getLanguageList().get(i)
                        .setIsSelect(false);
            }
        }

        languageAdapter = new LanguageAdapter(getActivity(), AppConstants.getLanguageList());
        selectCityLanguageListView.setAdapter(languageAdapter);
    }

    private void setLinstener() {

        selectCityLanguageSelectCityLinearLayout
                .setOnClickListener(new ClickListener());

        // A language tap leaves exactly one language flagged, applies it, and then rewrites every
        // header and footer label.
        selectCityLanguageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // 預設所有語言為未被選取
                for (int j = 0; j < AppConstants.getLanguageList().size(); j++)
                {
                    AppConstants.getLanguageList().get(j)
                            .setIsSelect(false);
                }
                // 列表第一列為header, 位置需減一
                AppConstants.getLanguageList().get(i - 1)
                        .setIsSelect(true);

                // Each known id from 1 to 6 calls one language method on AppGlobalVariable; any
                // other id leaves the language unchanged.
                switch (AppConstants.getLanguageList().get(i - 1).getId())
                {
                    case 1:
                        AppGlobalVariable.getInstance().languageToZhTW(getActivity());
                        break;
                    case 2:
                        AppGlobalVariable.getInstance().languageToEn(getActivity());
                        break;
                    case 3:
                        AppGlobalVariable.getInstance().languageToTh(getActivity());
                        break;
                    case 4:
                        AppGlobalVariable.getInstance().languageToKo(getActivity());
                        break;
                    case 5:
                        AppGlobalVariable.getInstance().languageToJa(getActivity());
                        break;
                    case 6:
                        AppGlobalVariable.getInstance().languageToZhCN(getActivity());
                        break;
                    default:
                        break;
                }

                // 設定語言名稱
                selectCityLanguageWelcomeTextView.setText(R.string.welcome);
                selectCityLanguageSelectACityTextView.setText(R.string.select_a_city);
                selectCityLanguageLivingCityTextView.setText(R.string.living_city);
                // Shows the first flagged city's name; if the last city is reached with none
                // flagged, the "select location" text is shown instead. An empty city list leaves
                // the text as it was.
                for (int k = 0; k < AppConstants.getCityList().size(); k++)
                {
                    if (AppConstants.getCityList().get(k).getIsSelect())
                    {
                        selectCityLanguageSelectLocationTextView.setText(AppConstants.getCityList().get(k).getName());
                        break;
                    }
                    else if (k == AppConstants.getCityList().size() - 1)
                    {
                        selectCityLanguageSelectLocationTextView.setText(R.string.select_location);
                    }
                }

                selectCityLanguageSelectLanguageTextView.setText(R.string.select_language);
                selectCityLanguageFire.setText(R.string.dialog_select_language_fire);

                // Redraws the rows so the new flag state shows.
                languageAdapter.notifyDataSetChanged();

                // The host is told before languageToSelect runs at the end of the handler.
                mCallback.onLanguageItemClick();

                AppGlobalVariable.getInstance().languageToSelect(getActivity());
            }
        });

        selectCityLanguageFire.setOnClickListener(new ClickListener());
    }

    /**
     * One listener serves both the confirm button and the city row in the header; the view id
     * picks the branch.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // Confirm: the first loop looks for a flagged city, and the first one found wins. With
            // an empty city list the loop does not run and the code goes straight on to saving the
            // language.
            if (id == R.id.selectCityLanguageFire) {
                // 按下Fire選擇按鈕時, 先檢查有沒有選擇城市
                for (int i = 0; i < AppConstants.getCityList().size(); i++)
                {
                    if (AppConstants.getCityList().get(i).getIsSelect())
                    {
                        // Only a change of city resets the stored user: locale id 0, user name
                        // "guest", and the password, name, email, address fields, remittance
                        // account and shopping cart all set to null, then the new city id is
                        // saved. Confirming the same city keeps all of this.
                        if (AppConstants.getCityList().get(i).getId() != AppGlobalVariable.getInstance().getSelectCityDataId())
                        {
                            // 切換地點, 回復初始設定
                            AppGlobalVariable.getInstance()
                                    .setUserLocaleId(0);
                            AppGlobalVariable.getInstance()
                                    .setUserName("guest");
                            AppGlobalVariable.getInstance()
                                    .setUserPassword(null);

                            AppGlobalVariable.getInstance()
                                    .setUserFirstName(null);
                            AppGlobalVariable.getInstance()
                                    .setUserEmail(null);

                            AppGlobalVariable.getInstance()
                                    .setAddressee(null);

                            AppGlobalVariable.getInstance()
                                    .setZipCode(null);
                            AppGlobalVariable.getInstance()
                                    .setCountry(null);
                            AppGlobalVariable.getInstance()
                                    .setCity(null);
                            AppGlobalVariable.getInstance()
                                    .setCounty(null);
                            AppGlobalVariable.getInstance()
                                    .setAreas(null);
                            AppGlobalVariable.getInstance()
                                    .setStreets(null);
                            AppGlobalVariable.getInstance()
                                    .setAddress(null);
                            AppGlobalVariable.getInstance()
                                    .setSecondAddress(null);

                            AppGlobalVariable.getInstance().setRemittanceAccount(null);
                            AppGlobalVariable.getInstance().setListShoppingCartData(null);

                            AppGlobalVariable.getInstance()
                                    .setSelectCityDataId(AppConstants.getCityList()
                                            .get(i).getId());

                        }

                        // Stops at the first flagged city, so the "last index" branch below is
                        // reached only when no city is flagged.
                        break;
                    }
                    else if (i == AppConstants.getCityList().size() - 1)
                    {
                        // 沒有選擇城市, 播放震動的動畫
                        Animation shakeAnim = new TranslateAnimation(0, 10, 0, 0);
                        shakeAnim.setInterpolator(new CycleInterpolator(5));
                        shakeAnim.setDuration(500);
                        selectCityLanguageSelectCityLinearLayout.startAnimation(shakeAnim);
                        return;
                    }
                }
                // Saves the first flagged language; if none is flagged, the saved language id
                // stays as it was.
                for (int i = 0; i < AppConstants.getLanguageList().size(); i++)
                {
                    if (AppConstants.getLanguageList().get(i).getIsSelect())
                    {
                        AppGlobalVariable.getInstance()
                                .setSelectLanguageDataId(AppConstants.getLanguageList()
                                        .get(i).getId());
                        AppGlobalVariable.getInstance().languageToSelect(getActivity());
                        break;
                    }
                }

                // The flag and the host callback happen before the dialog opens, so they take
                // effect even if the dialog is never answered.
                AppGlobalVariable.getInstance().setIsSelectLanguage(true);
                mCallback.onSelectCityLanguageSuccess();

                // 建立Dialog物件
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                // 訊息框內容
                builder.setMessage(R.string.dialog_select_city_language_success)
                        .setPositiveButton(R.string.dialog_select_city_language_success_fire,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // CLEAR_TOP closes every activity above an existing
                                        // NavigationMain in the task, and NEW_TASK lets the intent
                                        // start it as a task root.
                                        Intent intent = new Intent(getActivity(),
                                                NavigationMain.class);
                                        // 以新的工作啟動主畫面並清除其上的ACTIVITY
                                        intent.setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        startActivity(intent);
                                    }
                                });

                builder.create().show();
            } else if (id == R.id.selectCityLanguageSelectCityLinearLayout) {
                // Before the city dialog opens, the flagged language is applied again. The loop
                // does not stop at the first match, so if several languages were flagged the last
                // one is applied last.
                for (int i = 0; i < AppConstants.getLanguageList().size(); i++)
                {
                    if (AppConstants.getLanguageList().get(i).getIsSelect())
                    {
                        switch (AppConstants.getLanguageList().get(i)
                                .getId())
                        {
                            case 1:
                                AppGlobalVariable.getInstance()
                                        .languageToZhTW(getActivity());
                                break;
                            case 2:
                                AppGlobalVariable.getInstance()
                                        .languageToEn(getActivity());
                                break;
                            case 3:
                                AppGlobalVariable.getInstance()
                                        .languageToTh(getActivity());
                                break;
                            case 4:
                                AppGlobalVariable.getInstance()
                                        .languageToKo(getActivity());
                                break;
                            case 5:
                                AppGlobalVariable.getInstance()
                                        .languageToJa(getActivity());
                                break;
                            case 6:
                                AppGlobalVariable.getInstance()
                                        .languageToZhCN(getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                }

                // 將佈局檔轉換成View 物件
                View selectCityDialogView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.select_city_dialog_layout, null);

                ListView cityListView = (ListView) selectCityDialogView
                        .findViewById(R.id.cityListView);
                // The dialog list uses the same shared city list whose flags the confirm button
                // later reads.
                CityAdapter cityAdapter = new CityAdapter(getActivity(), AppConstants.getCityList());
                cityListView.setAdapter(cityAdapter);

                // 建立Dialog物件
                final AlertDialog altDlg = new AlertDialog.Builder(
                        getActivity()).setTitle(R.string.select_cities).setView(
                        selectCityDialogView).create();

                cityListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            // This list has no header, so position indexes the city list directly;
                            // all cities are unflagged and then only the tapped one is flagged.
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id)
                            {
                                // 預設該城市為未被選取
                                for (int i = 0; i < AppConstants.getCityList().size(); i++)
                                {
                                    AppConstants.getCityList().get(i)
                                            .setIsSelect(false);
                                }

                                AppConstants.getCityList().get(position)
                                        .setIsSelect(true);

                                // The language is applied again before the location text is set
                                // and the dialog is dismissed.
                                for (int i = 0; i < AppConstants.getLanguageList().size(); i++)
                                {
                                    if (AppConstants.getLanguageList().get(i)
                                            .getIsSelect())
                                    {
                                        switch (AppConstants.getLanguageList()
                                                .get(i).getId())
                                        {
                                            case 1:
                                                AppGlobalVariable.getInstance()
                                                        .languageToZhTW(getActivity());
                                                break;
                                            case 2:
                                                AppGlobalVariable.getInstance()
                                                        .languageToEn(getActivity());
                                                break;
                                            case 3:
                                                AppGlobalVariable.getInstance()
                                                        .languageToTh(getActivity());
                                                break;
                                            case 4:
                                                AppGlobalVariable.getInstance()
                                                        .languageToKo(getActivity());
                                                break;
                                            case 5:
                                                AppGlobalVariable.getInstance()
                                                        .languageToJa(getActivity());
                                                break;
                                            case 6:
                                                AppGlobalVariable.getInstance()
                                                        .languageToZhCN(getActivity());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                selectCityLanguageSelectLocationTextView
                                        .setText(AppConstants.getCityList()
                                                .get(position).getName());

                                AppGlobalVariable.getInstance().languageToSelect(getActivity());

                                altDlg.dismiss();

                            }
                        });

                // The dialog is shown first and languageToSelect runs right after, while the
                // dialog is open.
                altDlg.show();
                AppGlobalVariable.getInstance().languageToSelect(getActivity());
            }

        }

    }

    private void defaultSetting() {

    }

    private void queryDataBase() {
    }

    private void setSystemServices() {

    }

    private void sendPageEvent() {
    }

}

/*
 * Robolectric tests of the city-and-language page and of the app's per-language string resources.
 * Both tests work through the shared AppGlobalVariable singleton. The first test puts a signed-in
 * account and a one-item cart into it and opens the page through NavigationMainTest's drawer
 * helpers. It then picks a language row and a city from a dialog, presses Done, checks the
 * singleton was reset to a guest with the chosen ids, and follows the restart intent into a fresh
 * NavigationMain. The second test sets each language id in turn and compares languageToSelect's
 * context with one built from the matching Locale.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.fragement.SelectCityLanguageFragement;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubs.server.StubServer;

/** City and language (SelectCityLanguageFragement, drawer entry 7) and the shipped translations. */
@RunWith(RobolectricTestRunner.class)
public class CityLanguageTest {
    /**
     * Starts the stub server once before any test in the class, so the activities built here have
     * a server to answer their network calls.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The app's language ids (AppConstants.getLanguageList) and the locale each stands for. */
    private static Locale locale(int languageId) {
        // The array is indexed by id minus one, so valid ids run from 1 to 6. Id 5 maps to
        // Locale.JAPANESE, which the first test relies on when it picks row(5) and expects
        // Japanese titles. Any id outside 1..6 throws ArrayIndexOutOfBoundsException.
        Locale[] locales = {Locale.TAIWAN, Locale.ENGLISH, new Locale("th"), Locale.KOREAN, Locale.JAPANESE, Locale.CHINA};
        return locales[languageId - 1];
    }

    private static String text(Locale locale, int id) {
        // Copies the application's current configuration and changes only its locale, then
        // resolves the string through a configuration context. This leaves the application's own
        // resources unchanged, and the result serves as the reference text the assertions compare
        // against.
        Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        c.setLocale(locale);
        return RuntimeEnvironment.getApplication().createConfigurationContext(c).getString(id);
    }

    private static int row(int languageId) {
        // Returns the list position of a language id plus one, because the ListView shows a header
        // row before the languages. For example, if id 5 is at index 4, this returns 5. An id that
        // isn't offered throws AssertionError carrying that id, so the test fails rather than
        // clicking some other row.
        List<?> languages = AppConstants.getLanguageList();
        for (int i = 0; i < languages.size(); i++) {
            if (AppConstants.getLanguageList().get(i).getId() == languageId) return i + 1; // after the header
        }
        throw new AssertionError(languageId);
    }

    @Test
    public void choosingCityAndLanguageResetsTheAccountAndCartAndRelabelsTheApp() {
        // Seeds a signed-in account and a one-item cart so the test can later see that Done clears
        // both.
        AppGlobalVariable g = AppGlobalVariable.getInstance();
        g.setUserName("amy");
        g.setUserPassword("secret");
        List<ShoppingCartData> cart = new ArrayList<ShoppingCartData>();
        cart.add(new ShoppingCartData());
        g.setListShoppingCartData(cart);
        NavigationMain main = Robolectric.buildActivity(NavigationMain.class,
                new Intent(RuntimeEnvironment.getApplication(), NavigationMain.class)).setup().get();
        // Drawer position 6 opens SelectCityLanguageFragement, which drawerEntriesOpenTheirPages
        // also asserts.
        NavigationMainTest.drawer(main, 6);
        View page = ((SelectCityLanguageFragement) NavigationMainTest.content(main)).getView();
        ListView list = page.findViewById(R.id.selectCityLanguageListView);
        View cityRow = page.findViewById(R.id.selectCityLanguageSelectCityLinearLayout);
        TextView city = page.findViewById(R.id.selectCityLanguageSelectLocationTextView);

        // No city chosen yet: Done only shakes the city row.
        page.findViewById(R.id.selectCityLanguageFire).performClick();
        // A non-null animation on the city row is the sign that it shook. The unchanged user name
        // shows that nothing was reset while no city is chosen.
        assertNotNull(cityRow.getAnimation());
        assertEquals("amy", g.getUserName());

        // The click uses the header-shifted position, and the assertion subtracts one again to
        // index the backing language list, whose entry the click marks as selected.
        list.performItemClick(null, row(5), row(5)); // 日本語
        assertTrue(AppConstants.getLanguageList().get(row(5) - 1).getIsSelect());

        cityRow.performClick();
        AlertDialog cities = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView cityList = cities.findViewById(R.id.cityListView);
        // Scans AppConstants.getCityList for the city with id 2 and clicks that index directly,
        // since the dialog list has no header row. If no city had id 2, get would run past the end
        // and throw.
        int kaohsiung = 0;
        while (AppConstants.getCityList().get(kaohsiung).getId() != 2) kaohsiung++;
        cityList.performItemClick(null, kaohsiung, kaohsiung);
        assertEquals(main.getString(R.string.city_kaohsiung), city.getText().toString());

        // With both a city and a language chosen, Done switches the account to guest, empties the
        // cart, and stores city id 2 and language id 5 with the language flag set.
        page.findViewById(R.id.selectCityLanguageFire).performClick();
        assertEquals("guest", g.getUserName());
        assertTrue(g.getListShoppingCartData().isEmpty());
        assertEquals(2, g.getSelectCityDataId());
        assertEquals(5, g.getSelectLanguageDataId());
        assertTrue(g.getIsSelectLanguage());

        // Confirming the saved dialog makes the activity start itself again with NEW_TASK and
        // CLEAR_TOP. idle drains the looper so that start is recorded before it is read.
        AlertDialog saved = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NavigationMainTest.idle();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigationMain.class.getName(), again.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags());
        // The restarted screen is built from the recorded intent. Its title must equal the
        // Japanese print-photos string and differ from the English one, which shows the saved
        // language is applied when the screen starts.
        NavigationMain restarted = Robolectric.buildActivity(NavigationMain.class, again).setup().get();
        TextView title = (TextView) NavigationMainTest.actionBar(restarted, R.id.commonActionBarTitleTextView);
        assertEquals(text(Locale.JAPANESE, R.string.navigation_drawer_titles_print_photos), title.getText().toString());
        assertNotEquals(text(Locale.ENGLISH, R.string.navigation_drawer_titles_print_photos), title.getText().toString());
    }

    @Test
    public void everyOfferedLanguageShowsItsOwnTexts() {
        Context app = RuntimeEnvironment.getApplication();
        Set<String> welcomes = new HashSet<String>();
        for (int i = 0; i < AppConstants.getLanguageList().size(); i++) {
            int id = AppConstants.getLanguageList().get(i).getId();
            // Selects each offered language id on the singleton. The context returned by
            // languageToSelect must then show the same welcome text that locale(id) resolves to.
            AppGlobalVariable.getInstance().setSelectLanguageDataId(id);
            Context shown = AppGlobalVariable.getInstance().languageToSelect(app);
            assertEquals(text(locale(id), R.string.welcome), shown.getString(R.string.welcome));
            welcomes.add(shown.getString(R.string.welcome));
        }
        // Six distinct welcome texts mean no two offered languages resolve to the same
        // translation.
        assertEquals(6, welcomes.size());
        assertEquals("Welcome!", text(Locale.ENGLISH, R.string.welcome));
        // German has no resources of its own, so it falls back to the default resources, which
        // hold the English text.
        assertEquals("Welcome!", text(Locale.GERMAN, R.string.welcome)); // English is the default
    }
}

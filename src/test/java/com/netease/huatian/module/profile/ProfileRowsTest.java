/*
 * Checks several profile paths under Robolectric, each test building its own objects. A gender
 * saved for the logged-in account is read back both by user id and as display text. Unset age
 * bounds render as no limit, and confirming the place picker unmoved returns its initial province
 * and city. A replaced company name stays whole, and an id-checked user gets the id badge in the
 * certified-user adapter.
 */
package com.netease.huatian.module.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.index.CertUserShowAdapter;
import com.netease.huatian.module.profile.presenter.ProfileDetailPresenter;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.PlacePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's profile rows go through the manifest's provider (authority
 * com.netease.huatian.provider) into its database's profile_list, and are read back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRowsTest {

    @Test
    public void theUsersGenderIsStoredAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> account = new HashMap<>();
        account.put("uid", "1000002");
        account.put("access_token2", "1000002");
        // Saves a logged-in account with this uid first, so the profile rows written next belong
        // to the logged-in user, as the class comment describes; uid and token hold the same test
        // value.
        Utils.saveAccountInfo(app, account);

        // Gender 2 is what both reads below expect: getGenderByUser returns it as a number, and
        // getProfileValueOrEmpty at index 0 returns the woman string for it.
        ProfileTableUtils.saveGenderLabel(app, "1000002", 2);

        assertEquals(2, ProfileTableUtils.getGenderByUser(app, "1000002"));
        assertEquals(app.getString(R.string.woman), ProfileTableUtils.getProfileValueOrEmpty(app, 0));
    }

    @Test
    public void anAgeRequirementNeverSetReadsNoLimit() {
        Application app = RuntimeEnvironment.getApplication();
        // the server sends "0" for both bounds of a requirement that was never set
        JSONUserPageInfo info = new JSONUserPageInfo();
        info.reqAgeStart = "0";
        info.reqAgeEnd = "0";
        // buildValueMap turns the bean into a string map keyed by the presenter's profile field
        // items, and getValuesFromMap then pulls the REQ_AGE values back out for
        // getProfileItemText.
        Map<String, String> params = ProfileUtils.buildValueMap(info, ProfileDetailPresenter.profileFieldItems);

        assertEquals(app.getString(R.string.no_limit), ProfileMapUtils.getProfileItemText(ProfileItem.REQ_AGE,
                ProfileUtils.getValuesFromMap(ProfileItem.REQ_AGE, params), false));
    }

    @Test
    public void aPlaceConfirmedUnchangedKeepsItsCity() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Holds the place text, province key and city key given to onPlaceSelected; it is an array
        // because the anonymous subclass can only write into an effectively final local.
        final Object[] picked = new Object[3];
        // province key 12 is 浙江, whose city key 3 is 温州
        new PlacePickerDialog(activity, "place") {
            @Override
            public int[] getInitialIndexes() {
                // The picker opens preselected at province 12, city 3, so confirming without
                // scrolling must report these same keys.
                return new int[]{12, 3};
            }

            @Override
            public void onPlaceSelected(String place, int provinceKey, int cityKey) {
                picked[0] = place;
                picked[1] = provinceKey;
                picked[2] = cityKey;
            }
        }.show();
        // Clicks the right-hand button of the dialog Robolectric recorded last, which is the
        // picker just shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();

        assertEquals("浙江温州", picked[0]);
        assertEquals(12, picked[1]);
        assertEquals(3, picked[2]);
    }

    @Test
    public void aCompanyNameTypedOverTheWholeNameKeepsAllOfItsFittingText() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the company input fragment inside the app's FragmentActivity with a long start
        // name, longer than the replacement typed below.
        Activity activity = Robolectric.buildActivity(com.netease.huatian.base.navi.FragmentActivity.class,
                com.netease.huatian.base.navi.SingleFragmentHelper.createIntentWithoutExtra(app, CompanyInputFragment.class,
                        CompanyInputFragment.getStartBundle("北方科技有限公司南方贸易有限公司"), com.netease.huatian.base.navi.FragmentActivity.class)).setup().get();
        android.widget.EditText name = (android.widget.EditText) activity.findViewById(R.id.et_name);
        // the whole name selected and replaced by a shorter one, as the input method commits it
        name.getText().replace(0, name.length(), "东海实业有限公司");

        // The shorter replacement is expected to stay whole in the field.
        assertEquals("东海实业有限公司", name.getText().toString());
    }

    @Test
    public void aUserWithACheckedIdShowsTheIdBadge() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        JSONUser user = new JSONUser();
        user.isCheckId = true;
        CertUserShowAdapter adapter = new CertUserShowAdapter(activity);
        adapter.setUsers(Collections.singletonList(user));

        // Builds row 0 with no recycled view, then looks for the badge text inside the row's first
        // verify item.
        TextView badge = (TextView) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.verify_item_1)
                .findViewById(R.id.tv_verify);
        assertEquals(activity.getString(R.string.verify_item_id), badge.getText().toString());
    }
}

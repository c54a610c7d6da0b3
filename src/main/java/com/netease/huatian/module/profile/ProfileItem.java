/*
 * Enumerates the profile fields. Each constant carries the names of the data fields it is stored
 * under and, for fields picked from a fixed list, the id of the string-array resource holding the
 * choices. Places and ranges carry two names: a province and a city, or a start and an end.
 * ProfileMapUtils switches on these constants, and for some of them uses getArrayResId to read the
 * choice list.
 */
package com.netease.huatian.module.profile;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;

public enum ProfileItem implements ProfileShowItem {
    GENDER("sex"),
    NAME("nickName"),
    BIRTHDAY("birthday"),
    PLACE("province", "city"),
    HEIGHT("height"),
    SALARY(R.array.income_ranges, "salary"),
    EDUCATION(R.array.degrees, "education"),
    SCHOOL("school"),
    INDUSTRY("industry"),
            POSITION(R.array.posts, "position"),
    COMPANY("company"),
    MARRIAGE_STATUS(R.array.marriage_statuses, "marriageStatus"),
    HOUSE(R.array.houses, "house"),
    CAR(R.array.cars, "car"),
    WEIGHT("weight"),
    NATIONALITY(R.array.nationalities, "nationality"),
    BIRTH_PLACE("birthProvince", "birthCity"),
    CONSTELLATION(R.array.constellations, "constellation"),
    BLOOD(R.array.bloods, "blood"),
    MICRO_BLOG("microblog"),
    URL("url"),
    REQ_AGE("reqAgeStart", "reqAgeEnd"),
    REQ_PLACE("reqProvince", "reqCity"),
    REQ_HEIGHT("reqHeightStart", "reqHeightEnd"),
    REQ_EDUCATION(R.array.degree_ranges, "reqEducation"),
    REQ_SALARY("reqSalaryStart", "reqSalaryEnd"),
    AVATAR("avatar"),
    AVATAR_FLAG("avatarFlag"),
    SMOKING(R.array.smoking, "smoking"),
            DRINKING(R.array.drinking, "drinking"),
    MARRIAGE_TIME(R.array.marriage_times, "merrage_time"),
    CHILDREN(R.array.children, "children"),
    WITH_PARENT(R.array.with_parents, "live_with_parent"),
    HOUSE_WORK(R.array.housework, "homeworking"),
    FINANCIAL(R.array.family_financial, "finace"),
    COOKING(R.array.cooking, "cooking"),
    BOTH_MATCH("bothMatched"),
    REQ_INDUSTRY("reqIndustry"),
    REQ_BIRTH_PLACE("reqBirthProvince", "reqBirthCity"),
    REQ_HOUSE(R.array.req_houses, "reqHouse"),
            REQ_CAR(R.array.req_cars, "reqCar"),
    REQ_CONSTELLATION(R.array.req_constellations, "reqConstellation"),
    REQ_NATIONALITY(R.array.req_nationalities, "reqNationality"),
    REQ_MARRIAGE_STATUS(R.array.req_marriage_statuses, "reqMarriageStatus"),
    VIP_TYPE("vipType"),
    /**
     * These constants carry no names and no array, but they still take up ordinals, so removing or
     * moving them shifts the ordinal of every later constant.
     */
    DUMMY_1(),DUMMY_2(),DUMMY_3(),DUMMY_4(),DUMMY_5(),DUMMY_6(),DUMMY_7(),DUMMY_8(),DUMMY_9(),
    HOUSE_HOLD("householdProvince", "householdCity"),
    BIRTH_ORDER(R.array.arrangement, "birthOrder"),
    HAS_CHILDREN(R.array.has_children, "childStatus"),
            ZODIAC(R.array.zodiac, "zodiac"),
    RELIGION(R.array.religions, "religion"),
    LOOKING_FOR(R.array.looking_for, "lookingFor"),
    DOU_BAN("douban"),
    MONO_LOG("monolog"),
    REQ_LOGIN_TIME(R.array.req_login_time, "reqLoginTimeCond"),
    REQ_CREDIT_LEVEL(R.array.req_credit, "reqCreditLevelCond");

    /**
     * Read once when the enum class is initialized, so ResUtil must be able to reach the resources
     * by then.
     */
    public static String[] PROFILE_TITLES = ResUtil.getStringArray(R.array.profile_row_titles);

    private String[] indexName;
    /**
     * Stays -1 for constants built with the names-only constructor.
     */
    private int arrayResId = -1;

    /**
     * Called with no arguments for the DUMMY constants, which leaves them an empty names array.
     */
    ProfileItem(String ... indexName) {
        this.indexName = indexName;
    }

    ProfileItem(int arrayResId, String ... indexName) {
        this.indexName = indexName;
        this.arrayResId = arrayResId;
    }

    public int getArrayResId() {
        return this.arrayResId;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getIndexName() {
        return this.indexName;
    }
}

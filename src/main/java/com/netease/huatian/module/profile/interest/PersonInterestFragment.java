/*
 * Shows the music, movie and book interests loaded for the user id from Utils.getUserId as three
 * rows of up to three tiles each, and lets the user add, view or delete them. initViews binds the
 * rows and starts the interest loader. onLoadFinished stores the parsed JsonInterestInfo, and
 * updateInterestView redraws every row from it. Tapping a filled tile records its id and type in
 * shared fields and opens a dialog that either navigates to details or starts the delete loader,
 * which copies those fields so the finished delete removes the same item locally.
 */
package com.netease.huatian.module.profile.interest;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.image.ImageDisplayerParamsBean;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JsonInterestInfo;
import com.netease.huatian.module.profile.NewProfileLoaders;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;

@RouteNode
public class PersonInterestFragment extends BaseJsonLoaderFragment {

    /**
     * Loader id for fetching the interest lists; onLoadFinished switches on it to store and render
     * the result.
     */
    private static final int LOADER_INTEREST = 1017;

    /**
     * Loader id for deleting one interest; its arguments come from mCurrentInterestId and
     * mCurrentType rather than from the Bundle.
     */
    private static final int LOADER_INTEREST_DELETE = 1018;


    /**
     * Request code for the add-interest search screen; onActivityResult reloads only when this
     * code comes back with result code 27.
     */
    public static final int REQUEST_UPDATE_INTEREST = 12;

    public static final int INTEREST_KEY = 100;

    /**
     * 兴趣*/
    private View mInterestLayout;

    /**
     * Row container for movies; each row layout holds a title and three image/name pairs under the
     * same shared ids.
     */
    private View mFilmLayout;

    private View mMusicLayout;

    private View mReadLayout;

    /**
     * Three tile slots per category, indexed 0 to 2 in the same order as the item lists;
     * updateInterestView writes item i to slot i.
     */
    private ImageView[] musicImageViews = new ImageView[3];

    private TextView[] musicTextViews = new TextView[3];

    private ImageView[] movieImageViews = new ImageView[3];

    private TextView[] movieTextViews = new TextView[3];

    private ImageView[] readImageViews = new ImageView[3];

    private TextView[] readTextViews = new TextView[3];

    /**
     * Set up in initViews as enabled, with a size of 3 dp converted to pixels.
     */
    private ImageDisplayerParamsBean interestImgParams = new ImageDisplayerParamsBean();

    /**
     * Last loaded interest lists; null until the first load finishes, and changed in place by
     * deleteItem after a successful delete.
     */
    private JsonInterestInfo mInterestInfo;

    /**
     * Selection written by the tile click listeners before the dialog shows, and read when the
     * delete loader is created.
     */
    private String mCurrentInterestId;

    private int mCurrentType;

    /**
     * Snapshot taken when the delete loader is created, so tapping another tile while a delete is
     * running does not change which item gets removed locally.
     */
    private String mDeletingInterestId;

    private int mDeletingType;

    /**
     * One shared instance each; the movie listener also serves book tiles because it branches on
     * the class of the tile's tag.
     */
    private MusicOnClick mMusicOnClick = new MusicOnClick();

    private MovieOnClick mMovieOnClick = new MovieOnClick();

    /**
     * Header image whose height initViews sets from the screen width.
     */
    ImageView banner;

    /**
     * Shown when a load returns no result, and hidden once any result arrives.
     */
    TextView emptyTextView;

    /**
     * Ids are looked up inside the given row view, so the three init methods can reuse the same
     * ids without clashing; this must run before updateInterestView touches the arrays.
     */
    private void initInterestBookView(View example) {
        readImageViews[0] = (ImageView) example.findViewById(R.id.interest_img1);
        readImageViews[1] = (ImageView) example.findViewById(R.id.interest_img2);
        readImageViews[2] = (ImageView) example.findViewById(R.id.interest_img3);

        readTextViews[0] = (TextView) example.findViewById(R.id.interest_name1);
        readTextViews[1] = (TextView) example.findViewById(R.id.interest_name2);
        readTextViews[2] = (TextView) example.findViewById(R.id.interest_name3);
    }

    /**
     * Same lookup as for books, filling the movie slot arrays from the film row.
     */
    private void initInterestMovieView(View example) {
        movieImageViews[0] = (ImageView) example.findViewById(R.id.interest_img1);
        movieImageViews[1] = (ImageView) example.findViewById(R.id.interest_img2);
        movieImageViews[2] = (ImageView) example.findViewById(R.id.interest_img3);

        movieTextViews[0] = (TextView) example.findViewById(R.id.interest_name1);
        movieTextViews[1] = (TextView) example.findViewById(R.id.interest_name2);
        movieTextViews[2] = (TextView) example.findViewById(R.id.interest_name3);
    }

    /**
     * Same lookup again, filling the music slot arrays from the music row.
     */
    private void initInterestMusicView(View example) {
        musicImageViews[0] = (ImageView) example.findViewById(R.id.interest_img1);
        musicImageViews[1] = (ImageView) example.findViewById(R.id.interest_img2);
        musicImageViews[2] = (ImageView) example.findViewById(R.id.interest_img3);

        musicTextViews[0] = (TextView) example.findViewById(R.id.interest_name1);
        musicTextViews[1] = (TextView) example.findViewById(R.id.interest_name2);
        musicTextViews[2] = (TextView) example.findViewById(R.id.interest_name3);

    }

    /**
     * Does nothing before the first load. For each category, items fill slots from 0, the next
     * slot becomes an add tile, and any remaining slots are blanked. Each category has three
     * slots, so each list is expected to hold at most three items.
     */
    private void updateInterestView() {

        if (mInterestInfo == null) {
            return;
        }

        ((TextView) mMusicLayout.findViewById(R.id.interest_title)).setText(R.string.interst_music);
        ArrayList<JsonInterestInfo.MusicBean> musicList = mInterestInfo.music;

        if (musicList != null && musicList.size() > 0) {
            for (int i = 0; i < mInterestInfo.music.size(); i++) {

                // Loads the cover at 60 dp square, converted to pixels.
                NetworkImageFetcher.displayImageWithFlag(mInterestInfo.music.get(i).image, musicImageViews[i], 0,
                        Utils.dipToPx(getActivity(), 60), Utils.dipToPx(getActivity(), 60), true);
                musicTextViews[i].setText(mInterestInfo.music.get(i).title);
                // The tag carries the bean itself so the click listener can recover the item and
                // its id.
                musicImageViews[i].setTag(R.id.default_tag, mInterestInfo.music.get(i));
                musicImageViews[i].setOnClickListener(mMusicOnClick);

            }
        }

        // Number of filled slots, which is also the slot for the add tile; a null list counts as
        // zero.
        int index = 0;
        if (musicList != null) {
            index += musicList.size();
        }

        // 添加一首歌曲
        if (index < 3) {
            // With three songs no add tile is shown; with fewer, the first empty slot becomes the
            // add tile.
            musicImageViews[index].setImageResource(R.drawable.add_music);
            musicTextViews[index].setText(R.string.interst_add_music);

            musicImageViews[index].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnchorUtil.report(getActivity(), "hobbyadd", "music");
                    Bundle bundle = new Bundle();
                    // add_type 1 asks the search screen for music; the movie and book add tiles
                    // pass 3 and 2, the same codes the delete loader uses for those types.
                    bundle.putInt("add_type", 1);
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                            InterestSearchFragment.class.getName(),
                            "InterestSearchFragment", bundle, null,
                            BaseFragmentActivity.class);
                    // Started for result so onActivityResult can reload after an item is added.
                    startActivityForResult(intent, REQUEST_UPDATE_INTEREST);
                }
            });
        }

        // The pre-increment skips the add tile. Example: one song gives index 1, so the add tile
        // goes in slot 1 and only slot 2 is cleared; with three songs index becomes 4 and nothing
        // is cleared.
        for (++index; index < 3; index++) {

            // Clearing the listener, image and text removes leftovers from an earlier render that
            // had more items, such as after a delete.
            musicImageViews[index].setOnClickListener(null);
            musicImageViews[index].setImageResource(0);
            musicTextViews[index].setText("");
        }

        // 设置电影
        ((TextView) mFilmLayout.findViewById(R.id.interest_title)).setText(R.string.interst_movie);
        ArrayList<JsonInterestInfo.MovieBean> movieList = mInterestInfo.movie;
        if (movieList != null && movieList.size() > 0) {
            for (int i = 0; i < mInterestInfo.movie.size(); i++) {

                NetworkImageFetcher.displayImageWithFlag(mInterestInfo.movie.get(i).image, movieImageViews[i], 0,
                        Utils.dipToPx(getActivity(), 60), Utils.dipToPx(getActivity(), 60), true);
                movieTextViews[i].setText(mInterestInfo.movie.get(i).title);
                movieImageViews[i].setTag(R.id.default_tag, mInterestInfo.movie.get(i));
                movieImageViews[i].setOnClickListener(mMovieOnClick);

            }
        }

        // Same fill, add-tile and clear steps as for music, using the movie list and add_type 3.
        index = 0;
        if (movieList != null) {
            index += movieList.size();
        }

        if (index < 3) {
            movieImageViews[index].setImageResource(R.drawable.add_film);
            movieTextViews[index].setText(R.string.interst_add_movie);

            movieImageViews[index].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnchorUtil.report(getActivity(), "hobbyadd", "movie");
                    Bundle bundle = new Bundle();
                    bundle.putInt("add_type", 3);
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                            InterestSearchFragment.class.getName(),
                            "InterestSearchFragment", bundle, null,
                            BaseFragmentActivity.class);
                    startActivityForResult(intent, REQUEST_UPDATE_INTEREST);
                }
            });
        }
        for (++index; index < 3; index++) {
            movieImageViews[index].setOnClickListener(null);
            movieImageViews[index].setImageResource(0);
            movieTextViews[index].setText("");
        }

        // 设置图书

        ((TextView) mReadLayout.findViewById(R.id.interest_title)).setText(R.string.interst_read);
        ArrayList<JsonInterestInfo.BookBean> bookList = mInterestInfo.book;
        if (bookList != null && bookList.size() > 0) {
            for (int i = 0; i < mInterestInfo.book.size(); i++) {

                NetworkImageFetcher.displayImageWithFlag(mInterestInfo.book.get(i).image, readImageViews[i], 0,
                        Utils.dipToPx(getActivity(), 60), Utils.dipToPx(getActivity(), 60), true);
                readTextViews[i].setText(mInterestInfo.book.get(i).title);
                readImageViews[i].setTag(R.id.default_tag, mInterestInfo.book.get(i));
                // Book tiles share the movie listener, which tells books from movies by the class
                // of the tag.
                readImageViews[i].setOnClickListener(mMovieOnClick);

            }
        }

        index = 0;
        if (bookList != null) {
            index += bookList.size();
        }

        if (index < 3) {
            readImageViews[index].setImageResource(R.drawable.add_book);
            readTextViews[index].setText(R.string.interst_add_read);

            readImageViews[index].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnchorUtil.report(getActivity(), "hobbyadd", "book");
                    Bundle bundle = new Bundle();
                    bundle.putInt("add_type", 2);
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                            InterestSearchFragment.class.getName(),
                            "InterestSearchFragment", bundle, null,
                            BaseFragmentActivity.class);
                    startActivityForResult(intent, REQUEST_UPDATE_INTEREST);
                }
            });
        }

        for (++index; index < 3; index++) {
            readImageViews[index].setOnClickListener(null);
            readImageViews[index].setImageResource(0);
            readTextViews[index].setText("");
        }
    }

    /**
     * Binds all views, hides the content until the first load arrives, sizes the banner and starts
     * the interest loader; onLoadFinished makes the content visible.
     */
    @Override
    public void initViews(View example) {

        getActionBarHelper().setTitle(ResUtil.getString(R.string.interst_my_title));
        emptyTextView = (TextView) example.findViewById(R.id.empty);
        banner = (ImageView) example.findViewById(R.id.top_show);
        mInterestLayout = example.findViewById(R.id.content);
        mFilmLayout = example.findViewById(R.id.film_layout);
        mMusicLayout = example.findViewById(R.id.music_layout);
        mReadLayout = example.findViewById(R.id.read_layout);

        initInterestMusicView(mMusicLayout);
        initInterestMovieView(mFilmLayout);
        initInterestBookView(mReadLayout);

        interestImgParams.enabled = true;
        interestImgParams.size = Utils.dipToPx(getActivity(), 3);

        mInterestLayout.setVisibility(View.GONE);

        // Banner height scales with screen width; for example, a width of 1000 px gives 305 px
        // after truncation to int.
        int height = (int)(0.3055555555555556 * SystemUtils.getScreenWidthSafe(getActivity()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        banner.setLayoutParams(params);

        // Loading starts only after every tile array is filled, because the result is rendered
        // straight into those arrays.
        startLoader(LOADER_INTEREST, null);
    }

    /**
     * Cancelled results are ignored. A return from the search screen reloads the whole list only
     * when the result code is 27; any other code leaves the view as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {

            case REQUEST_UPDATE_INTEREST:

                if (resultCode == 27) {
                    startLoader(LOADER_INTEREST, null);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the loader for the requested id; any other id returns null.
     */
    @Override
    public Loader<JSONBase> onCreateLoader(int loaderId, Bundle args) {

        Loader<JSONBase> loader = null;
        switch (loaderId) {

            case LOADER_INTEREST:

                loader = new NewProfileLoaders.InterestLoader(getActivity(),
                        Utils.getUserId(getActivity()), "");
                break;

            case LOADER_INTEREST_DELETE:
                // The id and type are read when this loader is created. They are set by the tile
                // listeners just before startLoader, and copied here for the local removal once
                // the delete finishes.
                mDeletingInterestId = mCurrentInterestId;
                mDeletingType = mCurrentType;
                // The type is sent as a string, so 3 becomes "3".
                loader = new NewProfileLoaders.InterestDeleteLoader(getActivity(),
                        mCurrentInterestId, mCurrentType + "", "");
                break;
        }

        return loader;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        // initViews runs on the new view before it is returned, so the first load starts during
        // view creation.
        View example = inflater.inflate(R.layout.my_interest_layout, container, false);

        initViews(example);

        return example;
    }

    /**
     * Any non-null result, even a failed one, reveals the content and shows the API error message
     * as a throttled toast before the per-loader handling runs.
     */
    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase json) {

        // A null loader or result shows the empty text and leaves the content visibility
        // unchanged.
        if (loader == null || json == null) {
            emptyTextView.setVisibility(View.VISIBLE);
            return;
        }
        mInterestLayout.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);

        int loaderId = loader.getId();
        NumberUtils.parseInt(json.code, 0);

        if (!json.isSuccess()) {
            CustomToast.showThrottledShortText(getActivity(),
                    json.apiErrorMessage);
        }

        switch (loaderId) {

            case LOADER_INTEREST:

                mInterestInfo = (JsonInterestInfo) json;

                updateInterestView();
                break;

            case LOADER_INTEREST_DELETE:

                // A failed delete leaves the local lists unchanged; on success the item is removed
                // locally using the copied type and id, without reloading from the server.
                if (!json.isSuccess()) {
                    break;
                }
                mInterestInfo.deleteItem(mDeletingType, mDeletingInterestId);
                updateInterestView();
                break;
        }
    }


    ///============================音乐图标被点击============================///
    public class MusicOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The tag holds the MusicBean set in updateInterestView; a tile without a tag is
            // ignored.
            final JsonInterestInfo.MusicBean item = (com.netease.huatian.jsonbean.JsonInterestInfo.MusicBean) v
                    .getTag(R.id.default_tag);

            if (item == null) {
                return;
            }

            CustomDialog dialog = new CustomDialog(getActivity());
            // These fields hold the selection for the delete loader. Type 1 is music.
            mCurrentInterestId = item.id;
            // Stored before the dialog shows, so the delete option can start the loader with no
            // arguments.
            mCurrentType = 1;

            dialog.setItems(new String[]{getActivity().getString(R.string.interst_show_detail),
                            getActivity().getString(R.string.interst_delete_music)},
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // Option 0 routes to an external song page built from the item id;
                            // option 1 reports the action and starts the delete.
                            if (which == 0) {
                                AnchorUtil.report(getActivity(), "hobbyview", "music");
                                Postcard postcard = Router
                                        .build("https://music.163.com/#/song?id=" + item.id);
                                postcard.setFrom("from_profile");
                                postcard.navigate(PersonInterestFragment.this.getActivity());
                            } else {
                                AnchorUtil.report(getActivity(), "hobbydele", "music");
                                startLoader(LOADER_INTEREST_DELETE, null);
                            }
                        }
                    });
            dialog.show();
        }
    }

    ///============================电影，书籍图标被点击============================///

    public class MovieOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Movie and book tiles both arrive here; the class of the tag decides the id and type.
            final Object object = v.getTag(R.id.default_tag);

            String id;
            int type;
            if (object == null) {
                return;
            }

            // A MovieBean ends as type 3 and a BookBean as type 2; any other tag falls back to an
            // empty id and type 0, which the book check below may then overwrite.
            if (object instanceof JsonInterestInfo.MovieBean) {

                id = ((JsonInterestInfo.MovieBean) object).id;
                type = 3;
            } else {
                id = "";
                type = 0;
            }

            if (object instanceof JsonInterestInfo.BookBean) {

                id = ((JsonInterestInfo.BookBean) object).id;
                type = 2;
            }
            CustomDialog dialog = new CustomDialog(getActivity());
            mCurrentInterestId = id;
            mCurrentType = type;

            // Final copies for the dialog callback, which runs later, while the shared fields may
            // change if another tile is tapped first.
            final int selectedType = type;
            final String selectedId = id;
            // Any type other than 3 gets the book delete label.
            dialog.setItems(new String[]{getActivity().getString(R.string.interst_show_detail),
                            getActivity()
                                    .getString(type == 3 ? R.string.interst_delete_movie
                                            : R.string.interst_delete_read)},
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                if (selectedType == 3) {
                                    AnchorUtil.report(getActivity(), "hobbyview", "movie");
                                } else {
                                    AnchorUtil.report(getActivity(), "hobbyview", "book");
                                }

                                // Movies open InterestDetailFragment with the type and id; every
                                // other type routes to the BookBean's detailUrl, so this branch
                                // expects a book tag.
                                if (selectedType == 3) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("info_type", selectedType);
                                    bundle.putString("interest_id", selectedId);
                                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                                            InterestDetailFragment.class.getName(),
                                            "InterestDetailFragment", bundle,
                                            null, BaseFragmentActivity.class);
                                    startActivity(intent);
                                } else {
                                    Postcard postcard = Router
                                            .build(((JsonInterestInfo.BookBean) object).detailUrl);
                                    postcard.setFrom("from_profile");
                                    postcard.navigate(PersonInterestFragment.this.getActivity());
                                }
                            } else {
                                if (selectedType == 3) {
                                    AnchorUtil.report(getActivity(), "hobbydele", "movie");
                                } else {
                                    AnchorUtil.report(getActivity(), "hobbydele", "book");
                                }
                                // The delete uses mCurrentInterestId and mCurrentType as they
                                // stand when the loader is created.
                                startLoader(LOADER_INTEREST_DELETE, null);
                            }
                        }
                    });
            dialog.show();
        }
    }
}

/*
 * Shows the detail page for one movie or one book, picked by the fragment arguments. onCreate
 * reads the type and item id; onCreateViewNR inflates the layout, and initViews binds the views,
 * hides the content and starts the loader that matches the type. Each loader fetches JSON for the
 * item over HTTP in the background and parses it with Gson, returning null when the response is
 * empty. onLoadFinished then either shows the empty view or fills the title, summary and four
 * labelled rows, and setAvatar loads the cover, squares it and paints a blurred copy behind the
 * info area.
 */
package com.netease.huatian.module.profile.interest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseObjectLoaderFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.file.ImgUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBook;
import com.netease.huatian.jsonbean.JSONMovie;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;

public class InterestDetailFragment extends BaseObjectLoaderFragment {

    /**
     * Argument keys read in onCreate: INFO_TYPE holds the movie/book switch and INTEREST_ID the id
     * that is appended to the request URL.
     */
    public static final String INFO_TYPE = "info_type";
    public static final String INTEREST_ID = "interest_id";
    /**
     * Loader ids passed to startLoader in initViews and matched in onCreateLoader.
     */
    private static final int DETAIL_MOVIE_LOADER = 10;
    private static final int DETAIL_BOOK_LOADER = 11;
    View contentView;
    TextView emptyTextView;
    TextView detailContent;
    TextView detailTiltle;
    TextView providerView;
    ImageView album;
    /**
     * Four label/value rows, filled by index in onLoadFinished: labels from a string array, values
     * from the parsed item.
     */
    TextView[] subTitle = new TextView[4];
    TextView[] subName = new TextView[4];
    /**
     * Only one of these is set after a load, chosen by type.
     */
    JSONMovie.Subjects movieInfo;
    JSONBook.Books bookInfo;
    private int type;
    TextView titleTextView;
    private String productId;

    View infoView;

    @Override
    public void initViews(View v) {
        // type 3 is movie, anything else is book
        getActionBarHelper().setTitle(getString(type == 3 ? R.string.interst_movie : R.string.interst_read));
        titleTextView = (TextView) v.findViewById(R.id.title);
        emptyTextView = (TextView) v.findViewById(R.id.empty);
        detailTiltle = (TextView) v.findViewById(R.id.detail_title);
        detailContent = (TextView) v.findViewById(R.id.detail_content);
        providerView = (TextView) v.findViewById(R.id.provider);
        contentView = v.findViewById(R.id.content);
        subTitle[0] = (TextView) v.findViewById(R.id.sub_title1);
        subTitle[1] = (TextView) v.findViewById(R.id.sub_title2);
        subTitle[2] = (TextView) v.findViewById(R.id.sub_title3);
        subTitle[3] = (TextView) v.findViewById(R.id.sub_title4);
        subName[0] = (TextView) v.findViewById(R.id.sub_name1);
        subName[1] = (TextView) v.findViewById(R.id.sub_name2);
        subName[2] = (TextView) v.findViewById(R.id.sub_name3);
        subName[3] = (TextView) v.findViewById(R.id.sub_name4);
        album = (ImageView) v.findViewById(R.id.image);
        infoView = v.findViewById(R.id.info_layout);
        // Content stays hidden until a result with code 0 arrives, so a pending or failed load
        // never shows a half-filled page.
        contentView.setVisibility(View.GONE);
        if (type == 3) {
            startLoader(DETAIL_MOVIE_LOADER, null);
        } else {
            startLoader(DETAIL_BOOK_LOADER, null);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because initViews, called from onCreateViewNR later in the fragment lifecycle,
        // needs type to choose the title and the loader, and the loaders need productId.
        type = getArguments().getInt(INFO_TYPE);
        productId = getArguments().getString(INTEREST_ID);
    }


    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Any id other than the two detail loaders yields null.
        switch (id) {
            case DETAIL_MOVIE_LOADER: {
                return new DetailMovieLoader(getActivity(), productId, type);
            }
            case DETAIL_BOOK_LOADER: {
                return new DetailBookLoader(getActivity(), productId, type);
            }
        }
        return null;
    }


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater
                .inflate(R.layout.interest_detail_layout, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

        // A null result comes from an empty HTTP response in the loaders; only the empty view is
        // shown and the content stays hidden.
        if (data == null) {
            emptyTextView.setVisibility(View.VISIBLE);
            return;
        }
        String[] movieTitle = getResources().getStringArray(R.array.movie_title);
        String[] bookTitle = getResources().getStringArray(R.array.book_title);
        if (type == 3) {
            movieInfo  = (JSONMovie.Subjects) data;
            // The throttled toast is shown in addition: whether content appears is still decided
            // by the code check below.
            if (Utils.isSpecialCode(movieInfo.code)) {
                CustomToast.showThrottledShortText(getActivity(),getActivity().getResources().getString(R.string.douban_count_limit_code));
            }
            if (movieInfo.code!=0){
                emptyTextView.setVisibility(View.VISIBLE);
                return;
            }
            contentView.setVisibility(View.VISIBLE);
            setAvatar(movieInfo.image);
            titleTextView.setText(movieInfo.title);
            detailContent.setText(movieInfo.summary);
            // Labels come from resources; the values below map by position to director, rating,
            // countries and year.
            for (int i=0;i<movieTitle.length;i++) {
                subTitle[i].setText(movieTitle[i]);
            }
            subName[0].setText(movieInfo.getDirectorsName());
            subName[1].setText(movieInfo.rating.average);
            subName[2].setText(movieInfo.getCountriesName());
            subName[3].setText(movieInfo.year);
            detailTiltle.setText(R.string.movie_intro);
            detailTiltle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.movie_intro,0,0,0);
        } else {
            // Same flow as the movie branch, with rows mapped to author, rating, publisher and
            // publication date.
            bookInfo  = (JSONBook.Books) data;
            if (Utils.isSpecialCode(bookInfo.code)) {
                CustomToast.showThrottledShortText(getActivity(),getActivity().getResources().getString(R.string.douban_count_limit_code));
            }
            if (bookInfo.code!=0){
                emptyTextView.setVisibility(View.VISIBLE);
                return;
            }
            contentView.setVisibility(View.VISIBLE);
            setAvatar(bookInfo.image);
            titleTextView.setText(bookInfo.title);
            detailContent.setText(bookInfo.summary);
            for (int i=0;i<bookTitle.length;i++) {
                subTitle[i].setText(bookTitle[i]);
            }
            subName[0].setText(bookInfo.getAuthorName());
            subName[1].setText(bookInfo.rating.average);
            subName[2].setText(bookInfo.publisher);
            subName[3].setText(bookInfo.pubdate);
            detailTiltle.setText(R.string.book_intro);
            detailTiltle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.book_intro,0,0,0);
        }


    }

    /**
     * Requests the cover at 106 by 152 dp, center-cropped, into album; the listener then
     * post-processes the loaded bitmap for both the cover and the background.
     */
    public void setAvatar(String url) {
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(url);
        builder.setSize(DpAndPxUtils.dpToPx(106.0F), DpAndPxUtils.dpToPx(152.0F));
        builder.setCenterCrop(true);
        builder.setListener(new ImageWrapperListener() {
                     @Override
                     protected void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap, Drawable
                             errorDrawable) {
                         super.onLoadingComplete(imageUri, view, loadedBitmap, errorDrawable);
                         Bitmap bitmap = loadedBitmap;
                         // If the square crop is null, the method returns before setting either
                         // the cover or the blurred background.
                         Bitmap clipBitmap = ImgUtils.cropToSquare(bitmap);
                         if (clipBitmap == null) {
                             return;
                         }
                         // A square narrower than the view is scaled up to its width: a 200 px
                         // square in a 318 px wide view becomes 318 by 318.
                         int screenWith = view.getWidth();
                         if (clipBitmap.getWidth() < screenWith) {
                             clipBitmap = ImgUtils.scaleBitmap(clipBitmap, screenWith, screenWith);
                         }

                         if (view instanceof ImageView)
                             ((ImageView) view).setImageBitmap(clipBitmap);


                         // Width over height of the info area, passed to the blur so the
                         // background image matches that shape; a 360 by 240 area gives 1.5.
                         float ratio = (float) infoView.getWidth() / infoView.getHeight();

                         Bitmap bgImg;
                         try {
                             // The blur works on the original loaded bitmap, not the square crop,
                             // with 15 dp converted to pixels as its second argument.
                             bgImg = ImgUtil.fastBlur(loadedBitmap, Utils.dipToPx
                                     (view.getContext(), 15.0F), ratio);
                         } catch (OutOfMemoryError e) {
                             L.error(e);
                             return;
                         }
                         //设置背景图

                         int sdk = SystemUtils.getSdkVersion();
                         // setBackground exists from API 16; older versions use
                         // setBackgroundDrawable instead.
                         if (sdk >= 16) { // Build.VERSION_CODES.JELLY_BEAN
                             infoView.setBackground(new BitmapDrawable(bgImg));
                         } else {
                             infoView.setBackgroundDrawable(new BitmapDrawable
                                     (bgImg));
                         }

                     }
                 }
        );

        builder.into(album);
    }

    /**
     * Fetches one movie subject by productId and returns the parsed Subjects, or null when the
     * response text is empty.
     */
    public static class DetailMovieLoader extends BaseAsyncTaskLoader<Object> {

        String productId;

        public DetailMovieLoader(Context context, String productId, int type) {
            super(context);
            this.productId = productId;
        }

        @Override
        public Object loadInBackground() {
            String parmas = "https://api.douban.com/v2/movie/subject/" + productId;
            String response = HttpUtils.httpGetLegacy(getContext(), null, parmas);
            if (!TextUtils.isEmpty(response)) {
                // The result is returned as Object so that both loaders fit the fragment's single
                // Loader<Object> callback; onLoadFinished casts it back using type.
                Object subjects =GsonUtil.fromJson(response, JSONMovie.Subjects.class);
                return subjects;
            }
            return null;
        }
    }

    /**
     * Same flow as DetailMovieLoader, but against the book endpoint, parsing JSONBook.Books.
     */
    public static class DetailBookLoader extends BaseAsyncTaskLoader<Object> {

        String productId;

        public DetailBookLoader(Context context, String productId, int type) {
            super(context);
            this.productId = productId;
        }

        @Override
        public Object loadInBackground() {
            String parmas = "https://api.douban.com/v2/book/" + productId;
            String response = HttpUtils.httpGetLegacy(getContext(), null, parmas);
            if (!TextUtils.isEmpty(response)) {
                Object book= GsonUtil.fromJson(response, JSONBook.Books.class);
                return book;
            }
            return null;
        }
    }
}

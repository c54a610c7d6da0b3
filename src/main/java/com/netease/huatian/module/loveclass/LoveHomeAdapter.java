/*
 * Adapts a list of love-home sections to a multi-type RecyclerView by registering four item
 * delegates. Each delegate claims items by getType() code (0 empty, 1 professional tests, 2
 * courses, 3 relief) and inflates its own layout id. A delegate casts the item to the wrapper
 * class it expects, so a type code and its wrapper class must agree or binding throws
 * ClassCastException. Sections fill nested grid, list, flipper and RecyclerView children with new
 * adapters on every bind. Taps navigate through Router, and test detail links first pass through
 * openWithEntrance to gain an entrance query parameter.
 */
package com.netease.huatian.module.loveclass;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.adapter.CommonAdapter;
import com.netease.huatian.base.adapter.recyclerview.ItemViewDelegate;
import com.netease.huatian.base.adapter.recyclerview.MultiItemTypeAdapter;
import com.netease.huatian.base.adapter.recyclerview.ViewHolder;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.module.fate.VisitorLayoutManager;
import com.netease.huatian.module.index.zuijian.LoveTestStatistics;
import com.netease.huatian.module.loveclass.bean.LoveHomeBean;
import com.netease.huatian.module.loveclass.view.LoveHelpPeopleNumberView;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.view.StaticGridView;
import com.netease.huatian.view.StaticListView;
import com.netease.sfmsg.SFBridgeManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LoveHomeAdapter extends MultiItemTypeAdapter<LoveHomeBean.LoveHomeType> {
    /**
     * The type codes 1, 2, 3 and 0 are distinct, so at most one delegate matches any item.
     */
    public LoveHomeAdapter(@NonNull Context context, List<LoveHomeBean.LoveHomeType> datas) {
        super(context, datas);
        ItemViewDelegate<LoveHomeBean.LoveHomeType> professionalTestItemDelegate = new ProfessionalTestItemDelegate();
        addDelegate(professionalTestItemDelegate);

        ItemViewDelegate<LoveHomeBean.LoveHomeType> excellentCourseItemDelegate = new ExcellentCourseItemDelegate();
        addDelegate(excellentCourseItemDelegate);

        ItemViewDelegate<LoveHomeBean.LoveHomeType> emotionalAdvisoryItemDelegate = new EmotionalAdvisoryItemDelegate();
        addDelegate(emotionalAdvisoryItemDelegate);

        ItemViewDelegate<LoveHomeBean.LoveHomeType> emptyItemDelegate = new EmptyItemDelegate();
        addDelegate(emptyItemDelegate);
    }

    /**
     * Appends appentrance=mine when LoveTestStatistics.enabled is set and appentrance=square
     * otherwise, joined with & if the URL already contains ? and with ? if not. With the flag off,
     * "a?x=1" becomes "a?x=1&appentrance=square" and "a" becomes "a?appentrance=square". url must
     * not be null, since contains is called on it.
     */
    private void openWithEntrance(String url) {
        if (LoveTestStatistics.enabled) {
            if (url.contains("?")) {
                url += "&appentrance=mine";
            } else {
                url += "?appentrance=mine";
            }
        } else {
            if (url.contains("?")) {
                url += "&appentrance=square";
            } else {
                url += "?appentrance=square";
            }
        }
        // Navigation uses the adapter's context field.
        Router.build(url).navigate(context);
    }

    /**
     * Binds the type-1 section: a grid of tests, a flipper cycling through recent finishers, and a
     * title row that opens the loveUniversity route.
     */
    private class ProfessionalTestItemDelegate implements ItemViewDelegate<LoveHomeBean.LoveHomeType> {
        @Override
        public void bindViewHolder(ViewHolder holder, LoveHomeBean.LoveHomeType item, int position) {
            holder.setText(R.id.tv_title, "专业测试");
            holder.setText(R.id.tv_more, "查看更多");
            StaticGridView gvTest = (StaticGridView) holder.getView(R.id.gv_test);
            // The item must be a WrapExamForProfessionalTetstBean; only the type check in
            // isForViewType routes it here.
            LoveHomeBean.WrapExamForProfessionalTetstBean examWrapper = (LoveHomeBean.WrapExamForProfessionalTetstBean) item;
            List<LoveHomeBean.ExamBean> exams = examWrapper.exams;
            // A null or empty exam list hides the grid; otherwise a new grid adapter is built on
            // every bind.
            if (exams != null && exams.size() > 0) {
                gvTest.setVisibility(View.VISIBLE);
                gvTest.setAdapter(new CommonAdapter<LoveHomeBean.ExamBean>(context, exams, R.layout.fragment_layout_love_home_test_content_item) {
                    @Override
                    public void bindItem(com.netease.huatian.base.adapter.ViewHolder holder, final LoveHomeBean.ExamBean exam, int position) {
                        ImageView ivTest = (ImageView) holder.getView(R.id.iv_test);

                        final Builder builder = ImageLoaderApi.Default.fromContext(context);
                        builder.setUrl(exam.coverImage);
                        builder.setFallbackResId(R.drawable.default_rec_img);
                        builder.into(ivTest);

                        // participantCountStr is shown as is, followed by the fixed suffix.
                        holder.setText(R.id.tv_test_people, exam.participantCountStr+"人测过");
                        TextView tvTag = (TextView) holder.getView(R.id.tv_tag);
                        // "hot" and "new" each get their own background, any other non-empty tag
                        // gets a third one, and a null or empty tag hides the view. The tag text
                        // is shown unchanged.
                        if (TextUtils.equals("hot", exam.tag)) {
                            tvTag.setText(exam.tag);
                            tvTag.setBackgroundResource(R.drawable.bg_love_test_tag_oreigin);
                        } else if (TextUtils.equals("new", exam.tag)) {
                            tvTag.setText(exam.tag);
                            tvTag.setBackgroundResource(R.drawable.bg_love_test_tag_pink);
                        } else if (!TextUtils.isEmpty(exam.tag)) {
                            tvTag.setText(exam.tag);
                            tvTag.setBackgroundResource(R.drawable.bg_love_test_tag_blue);
                        } else {
                            tvTag.setVisibility(View.GONE);
                        }
                        holder.setText(R.id.tv_test_title, exam.title);
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Exams without a detail URL ignore taps, which also keeps a null
                                // or empty URL out of openWithEntrance.
                                if (!TextUtils.isEmpty(exam.detailUrl)) {
                                    openWithEntrance(exam.detailUrl);
                                }
                            }
                        });
                    }
                });
            } else {
                gvTest.setVisibility(View.GONE);
            }

            // The flipper gets a new adapter and a new pair of animators on every bind that has
            // recent exams.
            final AdapterViewFlipper avfFinishedTest = (AdapterViewFlipper) holder.getView(R.id.avf_finished_test);
            List<LoveHomeBean.RecentExamBean> recentExams = examWrapper.recentExams;
            // The divider and the flipper show only when recent exams exist.
            if (recentExams != null && recentExams.size() > 0) {
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                avfFinishedTest.setVisibility(View.VISIBLE);
                // Incoming rows slide up from 36 dp below into place, and outgoing rows slide from
                // their place to 36 dp above, each over 400 ms. The animators have no target
                // because the flipper sets the child view as target when it runs them.
                ObjectAnimator mAlphaIn = ObjectAnimator.ofFloat(null, "translationY", new float[] { DpAndPxUtils.dpToPx(36), 0f });
                mAlphaIn.setDuration(400);

                ObjectAnimator mAlphaOut = ObjectAnimator.ofFloat(null, "translationY", new float[] { 0f, -DpAndPxUtils.dpToPx(36) });
                mAlphaOut.setDuration(400);

                avfFinishedTest.setInAnimation(mAlphaIn);
                avfFinishedTest.setOutAnimation(mAlphaOut);

                avfFinishedTest.setAdapter(new CommonAdapter<LoveHomeBean.RecentExamBean>(context, recentExams,
                        R.layout.item_love_home_test_view_flipper) {
                    @Override
                    public void bindItem(com.netease.huatian.base.adapter.ViewHolder holder, LoveHomeBean.RecentExamBean data, int position) {
                        // Each recent exam shows avatar, nickname, exam title and finish time,
                        // with defalt_logo_round as the image fallback.
                        CircleImageView civHead = (CircleImageView) holder.getView(R.id.civ_head);
                        final Builder builder = ImageLoaderApi.Default.fromContext(context);
                        builder.setUrl(data.avatar);
                        builder.setFallbackResId(R.drawable.defalt_logo_round);
                        builder.into(civHead);
                        holder.setText(R.id.tv_name, data.nick);
                        holder.setText(R.id.tv_test_name, data.examTitle);
                        holder.setText(R.id.tv_finish_time, data.finishTime);
                    }
                });
            } else {
                holder.getView(R.id.divider).setVisibility(View.GONE);
                avfFinishedTest.setVisibility(View.GONE);
            }

            // Tapping the title row opens the loveUniversity route whatever the section content.
            holder.getView(R.id.layout_title_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.build("loveUniversity").navigate(context);
                }
            });
        }

        @Override
        public boolean isForViewType(LoveHomeBean.LoveHomeType item, int position) {
            // Claims only items whose getType() is 1, and those must be exam wrappers.
            return item.getType() == 1;
        }

        @Override
        @Nullable
        public View getItemView() {
            return null;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.fragment_layout_love_home_test_item;
        }
    }


    /**
     * Binds the type-2 section: a static list of courses, each with cover, titles, learner avatars
     * and a summary line, plus a title row that opens the loveCourse route. The private
     * constructor limits creation to the enclosing adapter.
     */
    class ExcellentCourseItemDelegate implements ItemViewDelegate<LoveHomeBean.LoveHomeType> {
        private ExcellentCourseItemDelegate() {}

        @Override
        public void bindViewHolder(ViewHolder holder, LoveHomeBean.LoveHomeType item, int position) {
            holder.setText(R.id.tv_title, "精品课程");
            holder.setText(R.id.tv_more, "查看更多");

            StaticListView lvExcellentCourse = (StaticListView) holder.getView(R.id.lv_excellent_course);
            // The item must be a WrapForExcellentCourse.
            LoveHomeBean.WrapForExcellentCourse wrapForExcellentCourse = (LoveHomeBean.WrapForExcellentCourse) item;
            List<LoveHomeBean.CourseBean> courses = wrapForExcellentCourse.courses;
            // Null or empty courses hide both the list and the divider.
            if (courses != null && courses.size() > 0) {
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                lvExcellentCourse.setVisibility(View.VISIBLE);
                CommonAdapter<LoveHomeBean.CourseBean> adapter = new CommonAdapter<LoveHomeBean.CourseBean>(context, courses, R.layout
                        .fragment_layout_love_home_course_content_item) {
                    @Override
                    public void bindItem(final com.netease.huatian.base.adapter.ViewHolder holder, final LoveHomeBean.CourseBean course, int position) {
                        holder.setText(R.id.tv_course_title, course.mainTitle);
                        holder.setText(R.id.tv_course_desc, course.subTitle);

                        // Every row bind creates a new VisitorLayoutManager and, when avatars
                        // exist, a new avatar adapter for the nested RecyclerView.
                        RecyclerView rvFinishedPeople = (RecyclerView) holder.getView(R.id.rv_finished_people);
                        VisitorLayoutManager manager = new VisitorLayoutManager(context);
                        rvFinishedPeople.setLayoutManager(manager);
                        List<String> avatars = course.learningPeopleAvatars;
                        // Rows with no avatars hide the avatar strip.
                        if (avatars != null && avatars.size() > 0) {
                            rvFinishedPeople.setVisibility(View.VISIBLE);
                            com.netease.huatian.base.adapter.recyclerview.CommonAdapter<String> adapter =
                                    new com.netease.huatian.base.adapter.recyclerview.CommonAdapter<String>(context, avatars,
                                    R.layout.item_love_home_course_rv_finished) {
                                @Override
                                protected void convert(ViewHolder holder, String url, int position) {
                                    CircleImageView civAvatar = (CircleImageView) holder.getView(R.id.civ_head);
                                    final Builder builder = ImageLoaderApi.Default.fromContext(context);
                                    builder.setUrl(url);
                                    builder.setFallbackResId(R.drawable.defalt_logo_round);
                                    builder.into(civAvatar);
                                }
                            };
                            rvFinishedPeople.setAdapter(adapter);
                        } else {
                            rvFinishedPeople.setVisibility(View.GONE);
                        }

                        // With 120 learners and 8 chapters this reads "120人已学习 | 共8节"; %s prints a
                        // null field as "null".
                        holder.setText(R.id.tv_finished_desc, String.format("%s人已学习 | 共%s节", course.learningPeopleCount, course.totalChapter));

                        ImageView ivCover = (ImageView) holder.getView(R.id.iv_course_cover);
                        final Builder builder = ImageLoaderApi.Default.fromContext(context);
                        builder.setUrl(course.coverImage);
                        builder.setFallbackResId(R.drawable.default_rec_img);
                        builder.into(ivCover);

                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the course page by id, passing an empty string as the
                                // second argument.
                                CourseSpecialWebFragment.startLoveCourse(context, course.id, "");
                            }
                        });
                    }

                };
                lvExcellentCourse.setAdapter(adapter);

            } else {
                holder.getView(R.id.divider).setVisibility(View.GONE);
                lvExcellentCourse.setVisibility(View.GONE);
            }
            holder.getView(R.id.layout_title_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.build("loveCourse").navigate(context);
                }
            });
        }

        @Override
        public boolean isForViewType(LoveHomeBean.LoveHomeType item, int position) {
            return item.getType() == 2;
        }

        @Override
        @Nullable
        public View getItemView() {
            return null;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.fragment_layout_love_home_course_item;
        }
    }


    /**
     * Binds the type-3 section: two tappable backgrounds that route to the relief bean's first-aid
     * and online-consultation URLs, and a counter of solved problems.
     */
    private class EmotionalAdvisoryItemDelegate implements ItemViewDelegate<LoveHomeBean.LoveHomeType> {
        @Override
        public void bindViewHolder(ViewHolder holder, LoveHomeBean.LoveHomeType item, int position) {
            LoveHomeBean.WrapForRelif wrapItem = (LoveHomeBean.WrapForRelif) item;
            // relief is captured as final, so the click listeners read its URLs when tapped rather
            // than at bind time.
            final LoveHomeBean.ReliefBean relif = wrapItem.relief;
            holder.setOnClickListener(R.id.love_first_aid_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.build(relif.firstAidUrl).navigate(context);
                }
            });
            holder.setOnClickListener(R.id.love_assistant_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.build(relif.onlineConsultationUrl).navigate(context);
                }
            });
            LoveHelpPeopleNumberView numberView = (LoveHelpPeopleNumberView) holder.getView(R.id.love_home_qa_help_people_number);
            // Passes problemSolvedNumber straight to the custom number view.
            numberView.setNumber(relif.problemSolvedNumber);
        }

        @Override
        public boolean isForViewType(LoveHomeBean.LoveHomeType item, int position) {
            return item.getType() == 3;
        }

        @Override
        @Nullable
        public View getItemView() {
            return null;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.fragment_layout_love_home_qa_item;
        }
    }


    /**
     * Binds the type-0 placeholder row; a tap anywhere on it sends code 1097 through
     * SFBridgeManager with no other data.
     */
    private class EmptyItemDelegate implements ItemViewDelegate<LoveHomeBean.LoveHomeType> {
        @Override
        public void bindViewHolder(ViewHolder holder, LoveHomeBean.LoveHomeType item, int position) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SFBridgeManager.send(1097);
                }
            });
        }

        @Override
        public boolean isForViewType(LoveHomeBean.LoveHomeType item, int position) {
            return item.getType() == 0;
        }

        @Override
        @Nullable
        public View getItemView() {
            return null;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.fragment_layout_love_empty_item;
        }
    }
}

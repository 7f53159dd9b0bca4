/*
 * Guides the user through choosing and answering one security question per question list supplied
 * by the API context. Each list of question maps is reduced to its "value" strings, and the
 * activity hosts one fragment per list in a pager that cannot be swiped. Fragments call validate,
 * then setAnswer and setQuestion, which fill two parallel lists indexed by pager position. On the
 * last page, postQuestionsAndAnswers sends all the pairs. Success clears the token container's
 * reset flags and lets the fragment animate into the main activity; failure shows an alert whose
 * positive button launches the main activity. Back moves the pager one page back.
 */
package com.dalnotix.android.axis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.dalnotix.android.AlertDialogFragment;
import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class SecurityQuestionsActivity extends BaseActivity
        implements AlertDialogFragment.OnAlertDialogClickListener {

    private static final String TAG = "SecurityQuestionsActivity";
    private ArrayList<SecurityQuestionFragment> mFragmentList = new ArrayList<>();
    protected CustomViewPager mViewPager;
    private ArrayList<ArrayList<String>> mQuestionLists;
    private ArrayList<String> mAnswerArray = new ArrayList<>();
    private ArrayList<String> mQuestionArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question_pager);
        // Colors the window background with the brand so pager transitions show no default
        // background.
        Brand brand = DalnotixApplication.get(this)
            .getAxisManager().getAxis().brand;
        if (brand != null) {
            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }
        ArrayList<ArrayList<Map<String, String>>> questions =
                DalnotixApplication.get(this).getApiContext().getSecurityQuestions();
        // Keeps only each question's "value" entry; mQuestionLists has one entry per question
        // list, in the API's order.
        mQuestionLists = new ArrayList<>(questions.size());
        for (ArrayList<Map<String, String>> questionList: questions) {
            ArrayList<String> questionListValues = new ArrayList<>(questionList.size());
            mQuestionLists.add(questionListValues);
            for (Map<String, String> question: questionList) {
                questionListValues.add(question.get("value"));
            }
        }

        mViewPager = findViewById(R.id.security_question_pager);
        PagerAdapter pagerAdapter = new SecurityQuestionPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // With paging disabled, the page changes only through moveToNextQuestion and the back
        // callback.
        mViewPager.setPagingEnabled(false);

        for (int i=0; i < mQuestionLists.size(); i++) {
            SecurityQuestionFragment fragment = new SecurityQuestionFragment();

            // Pass the position so the fragment shows the matching question list.
            Bundle args = new Bundle();
            args.putInt(SecurityQuestionFragment.FRAGMENT_POSITION, i);
            fragment.setArguments(args);

            mFragmentList.add(fragment);
            // Notifies after each addition so the adapter's count stays in step with
            // mFragmentList.
            pagerAdapter.notifyDataSetChanged();
        }

        // This callback is always enabled, so on the first page back does nothing and the activity
        // is not closed.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                int currentPos = mViewPager.getCurrentItem();
                if (currentPos > 0)
                    mViewPager.setCurrentItem(currentPos-1, true);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * @return Whether the {@link #mViewPager} is currently showing the last fragment.
     */
    public boolean onLastQuestion() {
        // For example, with 3 lists the pages are 0, 1 and 2, and this returns true at page 2.
        return mViewPager.getCurrentItem() >= getQuestionListsSize()-1;
    }

    /**
     * Serves the fragments prebuilt in onCreate instead of creating new ones per position.
     */
    private class SecurityQuestionPagerAdapter extends FragmentPagerAdapter {

        public SecurityQuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }

    public ArrayList<String> getQuestionsForPosition(int position) {
        return mQuestionLists.get(position);
    }

    public int getQuestionListsSize() {
        return mQuestionLists.size();
    }

    /**
     * Updates mAnswerArray to include answer. mAnswerArray is ordered; an answer in
     * space N must have the same position in the array it was given in.
     */
    public void setAnswer(String answer) {
        // Pages are first reached in order by moving forward, so the current position equals the
        // list size and the answer is appended. A page revisited through back has position below
        // the size and is overwritten.
        int position = mViewPager.getCurrentItem();
        if (position >= mAnswerArray.size()) {
            mAnswerArray.add(answer);
        } else {
            mAnswerArray.set(position, answer);
        }
    }

    /**
     * Updates mQuestionArray to include question. mQuestionArray is ordered; a new question in
     * space N must have the same position in the array it was selected in.
     */
    public void setQuestion(String question) {
        int position = mViewPager.getCurrentItem();
        if (position >= mQuestionArray.size()) {
            mQuestionArray.add(question);
        } else {
            mQuestionArray.set(position, question);
        }
    }

    /**
     * Moves to the next question, which is the next fragment in mFragmentList.
     */
    public void moveToNextQuestion() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
    }

    /**
     * Checks run in order: fewer than 2 characters, then a case-insensitive duplicate of an answer
     * on another page, then an answer contained in its question. For example, "pet" for "What is
     * your pet's name?" gets the substring error. The answer is trimmed again here, so callers may
     * pass untrimmed text.
     */
    public String validate(String answer, String question) {
        String error = null;
        String trimmed = answer.trim();
        boolean isDupe = false;
        int pos = mViewPager.getCurrentItem();
        for (int i = 0; i < mAnswerArray.size(); i++) {
            // Skips the current page's own stored answer, so resubmitting the same answer on a
            // revisited page is not flagged as a duplicate.
            if (i != pos) {
                if (trimmed.equalsIgnoreCase(mAnswerArray.get(i)))
                    isDupe = true;
            }
        }
        // Answers must be at least two characters long.
        if (trimmed.length() < 2) {
            error = getString(R.string.axis_security_questions_error_min);
        } else if (isDupe) {
            error = getString(R.string.axis_security_questions_error_duplicate);
        } else if (question != null && question.toLowerCase(Locale.US)
                .contains(trimmed.toLowerCase(Locale.US))) {
            error = getString(R.string.axis_security_questions_error_substring);
        }
        return error;
    }

    /**
     * Creates a POST security-questions request with the current questions and answers
     * as described in {@link #mQuestionArray} and {@link #mAnswerArray}.
     *
     * @param fragment the fragment to animate once the request succeeds
     */
    public void postQuestionsAndAnswers(final SecurityQuestionFragment fragment) {
        // Uses the application's current ApiContext, which is updated and stored back after
        // success.
        postQuestionsAndAnswersMultipass(fragment, DalnotixApplication.get(this).getApiContext());
    }

    private void postQuestionsAndAnswersMultipass(final SecurityQuestionFragment fragment,
            final ApiContext apiContext) {

        // Builds a body of the form {"securityQuestionAnswers": [{"question": ..., "answer": ...},
        // ...]}, in page order.
        String securityQuestionAnswersKey = "securityQuestionAnswers";
        Map<String, ArrayList<Map<String, String>>> questionsAndAnswers = new HashMap<>();
        ArrayList<Map<String, String>> answers = new ArrayList<>(mQuestionArray.size());
        questionsAndAnswers.put(securityQuestionAnswersKey, answers);

        // Iterates by question count and reads the answer at the same index, relying on setAnswer
        // and setQuestion always being called together.
        for (int i = 0; i < mQuestionArray.size(); i++) {
            Map<String, String> answer = new HashMap<>();
            answers.add(answer);

            answer.put("question", mQuestionArray.get(i));
            answer.put("answer", mAnswerArray.get(i));
        }

        final Call<Response> apiCall = mDalnotixContext.getDefaultProvider().getAccountsApiClient()
                .postSecurityQuestionAnswers(questionsAndAnswers);
        // The call is registered with addApiCall before being enqueued and removed again in both
        // callbacks.
        addApiCall(apiCall);
        apiCall.enqueue(new Callback<Response>() {
            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                removeApiCall(apiCall);
                showSecurityQuestionApiErrorAlert();
            }

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response>
                    apiResponse) {
                removeApiCall(apiCall);
                // This path does not inspect the returned response before treating the post as
                // done.
                onPostSecurityQuestionsAnswersSuccess(fragment, apiContext);
            }
        });

    }

    private void onPostSecurityQuestionsAnswersSuccess(SecurityQuestionFragment fragment, ApiContext apiContext) {
        // Clears both flags and stores the context back on the application, so later checks see
        // that no reset or questions are pending.
        apiContext.getAccessTokenContainer().passwordResetNeeded = false;
        apiContext.getAccessTokenContainer().securityQuestionsNeeded = false;
        DalnotixApplication.get(this).setApiContext(apiContext);

        fragment.animateAndMoveOn();
    }

    private void showSecurityQuestionApiErrorAlert() {
        // The alert's positive button is handled by onPositiveClick, which moves on to the main
        // activity despite the error.
        UiHelper.showDialogFragment(this, getSupportFragmentManager(),
                getString(R.string.axis_security_questions_error_title), getString(R.string
                        .axis_security_questions_submit_error),
                null, null, true, true, "adialog");
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which, String tag) {
        Intent intent = getMainActivityIntent();
        // A null intent means the activity was opened from a deep link, so nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which, String tag) {

    }

    /**
     * Except in the deep-link case, each call clears the logging-out state and logs a login event
     * before building the intent. It is reached from both the success animation and the error
     * dialog.
     */
    public Intent getMainActivityIntent() {
        // Don't launch another activity when being opened from deep link.
        if (getIntent().getBooleanExtra("startedFromDeepLink", false)) {
            return null;
        }

        DalnotixApplication.get(this).clearLoggingOut();

        // Create the new user at Firebase
        AnalyticsUtils analyticsUtils = new AnalyticsUtils();
        analyticsUtils.firebaseCreateUserAndLogLoginEvent(this);

        return MainActivity.createLoginIntent(this, "signup");
    }
}

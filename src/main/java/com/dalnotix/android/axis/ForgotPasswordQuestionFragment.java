/*
 * Shows one security question in a sequence hosted by AnswerSecurityQuestionsActivity. The
 * fragment finds its position by looking itself up in the activity's fragment list, then reads the
 * question text from that index of the activity's question list, under "key". On continue, the
 * trimmed answer goes to the activity. Every page but the last asks the activity to move to the
 * next question. The last page shows the progress state and asks the activity to post all
 * questions and answers. The continue button is enabled only while the answer field holds text.
 */
package com.dalnotix.android.axis;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.axis.Brand;

import java.util.ArrayList;
import java.util.Map;

public class ForgotPasswordQuestionFragment extends Fragment {

    private ImageButton mClearButton;
    private Button mContinueButton;
    private ProgressBar mProgressBar;
    EditText mAnswerEditText;

    private TextView mTitleTextView;

    private TextView mQuestion;

    private int mQuestionNumber;
    private ArrayList<Map<String, String>> mQuestionArrayList;
    private Map<String, String> mQuestionMap;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnswerSecurityQuestionsActivity activity = (AnswerSecurityQuestionsActivity) getActivity();

        // indexOf returns -1 if this fragment is not in the activity's list, and the get below
        // would then throw. The activity must add the fragment to its list before this callback
        // runs.
        mQuestionNumber = activity.getFragmentList().indexOf(this);

        mQuestionArrayList = activity.getSecurityQuestionsBundle();

        mQuestionMap = mQuestionArrayList.get(mQuestionNumber);
        // This callback runs after onViewCreated, so mQuestion and mTitleTextView are already
        // bound here.
        mQuestion.setText(mQuestionMap.get("key"));

        // The layout's title text is used as a format string with two integer arguments. For the
        // second of three questions, it receives 2 (the zero-based index plus one) and 3.
        String title = String.format(mTitleTextView.getText().toString(),
                mQuestionNumber + 1, mQuestionArrayList.size());
        mTitleTextView.setText(title);


    }

    public void onContinue() {
        final AnswerSecurityQuestionsActivity activity = (AnswerSecurityQuestionsActivity) getActivity();
        // save the answer here
        activity.updateAnswers(mQuestion.getText().toString(), mAnswerEditText.getText().toString().trim());

        // With three questions, indexes 0 and 1 move on to the next page, and only index 2 posts
        // to the server.
        if (mQuestionNumber < mQuestionArrayList.size() - 1) {
            // not at the last page yet, continue to next fragment/page
            activity.moveToQuestions(mQuestionNumber + 1);
            return;
        }

        // make api call someplace else.
        setInProgressBar(true);
        // The activity receives this fragment along with the post request.
        activity.postQuestionsAndAnswers(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forgot_password_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTitleTextView = view.findViewById(R.id.axis_forgot_password_question_title);
        mContinueButton = view.findViewById(R.id.axis_forgot_password_question_button);
        mProgressBar = view.findViewById(R.id.login_progressbar_login);
        mQuestion = view.findViewById(R.id.axis_forgot_password_question_text);
        mClearButton = view.findViewById(R.id.clear_answer);
        TextView returnLoginMessage = view.findViewById(R.id.return_to_login);
        mAnswerEditText = view.findViewById(R.id.axis_forgot_question_answer);

        mAnswerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text hides the clear button and disables continue. Any text shows the
                // clear button and enables continue.
                if (charSequence.toString().isEmpty()) {
                    toggleAnswer(false);
                } else {
                    toggleAnswer(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mAnswerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // The Done key only continues when the field has text, matching the disabled state
                // of the continue button.
                if (actionId == EditorInfo.IME_ACTION_DONE && !v.getText().toString().isEmpty()) {
                    onContinue();
                    handled = true;
                }
                return handled;
            }

        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAnswerEditText.setText("");
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onContinue();
            }

        });

        returnLoginMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent login = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TOP brings back an existing LoginActivity and removes the activities above
                // it. The hosting question activity is then finished so it cannot be returned to.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                getActivity().finish();
            }
        });

        // Brand UI
        Brand brand = DalnotixApplication.get(view.getContext()).getAxisManager().getAxis().brand;
        // Without a brand, the layout keeps its default styling.
        if (brand != null) {
            ImageView logoView = view.findViewById(R.id.login_splash_logo);
            OrgUtils.loadBrandLogo(brand, logoView, view.getContext());

            OrgUtils.tintText(brand, mTitleTextView);
            OrgUtils.tintText(brand, mQuestion);
            OrgUtils.styleEditText(brand, mAnswerEditText);
            OrgUtils.tintImage(brand, mClearButton);
            OrgUtils.styleButton(brand, mContinueButton);
            OrgUtils.tintProgressBar(brand, mProgressBar);
            OrgUtils.applyTitleColorToBox(brand, returnLoginMessage);
            view.setBackgroundColor(brand.backgroundColorInt);
        }
        // The page starts with continue disabled and the clear button hidden until the user types.
        toggleAnswer(false);
    }

    /**
     * When true, the spinner is shown, the button label is blanked and the button is disabled.
     * When false, the spinner is hidden, the "next" label is restored and the button is
     * re-enabled.
     */
    public void setInProgressBar(boolean progressBarRunning) {
        if (progressBarRunning) {
            mProgressBar.setVisibility(View.VISIBLE);
            mContinueButton.setText("");
            mContinueButton.setEnabled(false);
        } else {
            mProgressBar.clearAnimation();
            mProgressBar.setVisibility(View.GONE);
            mContinueButton.setText(getString(R.string.axis_security_questions_next));
            mContinueButton.setEnabled(true);
        }
    }

    /**
     * Passing true also ends any progress state, so typing after a post restores the continue
     * button's label.
     */
    public void toggleAnswer(boolean isSetInPutBox) {
        if (isSetInPutBox) {
            setInProgressBar(false);
            mClearButton.setVisibility(View.VISIBLE);
            mContinueButton.setEnabled(true);
            mContinueButton.setClickable(true);
        } else {
            mClearButton.setVisibility(View.INVISIBLE);
            mContinueButton.setEnabled(false);
            mContinueButton.setClickable(false);
        }
    }
}

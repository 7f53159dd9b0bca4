/*
 * Runs one page of the security-question setup. onViewCreated finds and wires the views first, and
 * onActivityCreated later fills the spinner, so those view fields must already be set. The spinner
 * gets the host activity's question list for this page's position, with a placeholder row in
 * front. The answer field stays disabled until a real question is picked, and Continue is enabled
 * only while the answer has text. onContinue asks the activity to validate and record the answer,
 * then either turns the pager or, on the last page, shows progress and posts; on success the
 * activity calls animateAndMoveOn.
 */
package com.dalnotix.android.axis;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.utils.ColorUtils;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.axis.Brand;

import java.util.ArrayList;
import java.util.List;

public class SecurityQuestionFragment extends Fragment {

    private static final String TAG = "SecurityQuestionFragment";
    public final static String FRAGMENT_POSITION = "fragmentPosition";
    private Spinner mQuestionSpinner;
    private TextView mQuestionNumberText;
    private EditText mAnswerEditText;
    private ImageButton mClearButton;
    private Button mContinueButton;
    private ProgressBar mProgressBar;
    private ViewSwitcher mSuccessViewSwitcher;
    private Brand mBrand;
    private InputMethodManager mInputMethodManager;
    private SecurityQuestionsActivity mActivity;

    public SecurityQuestionFragment() {
    }

    /**
     * Validates the answer to the current question, then either moves to the next question
     * or, on the last one, submits all questions and answers.
     * @return true if an answer was entered and handled, false if the answer was empty
     */
    private boolean onContinue() {
        // The question is read back from the spinner's displayed row, so the text shown is exactly
        // what gets validated and stored.
        String answer = mAnswerEditText.getText().toString().trim();
        String question =((TextView) mQuestionSpinner.getSelectedView()).getText().toString();
        // A blank or whitespace-only answer returns false, so a Done action from the keyboard is
        // not consumed and falls through to default IME handling.
        if (!answer.isEmpty()) {
            String error = mActivity.validate(answer, question);
            // A null from validate means the answer passed every check: length, duplicate and
            // substring.
            if (error == null) {
                // No validation error found.
                UiHelper.hideFragmentKeyboard(SecurityQuestionFragment.this);
                // For the last fragment, submit answers and questions to the server
                mActivity.setAnswer(answer);
                mActivity.setQuestion(question);
                // onLastQuestion compares the current pager item with the number of question lists
                // minus one.
                if (mActivity.onLastQuestion()) {
                    // Clears the button label and disables it while the request runs, so Continue
                    // cannot post twice.
                    setInProgressBar(true);
                    // Passes this fragment so the activity can call animateAndMoveOn on it once
                    // the request succeeds.
                    mActivity.postQuestionsAndAnswers(SecurityQuestionFragment.this);
                } else {
                    mActivity.moveToNextQuestion();
                }
            } else {
                // Validation has failed.
                UiHelper.showFragmentDialog(SecurityQuestionFragment.this, null, error, false,
                        "alert_dialog");
            }
            // Returns true even when validation fails, so the Done action is consumed while the
            // error dialog shows.
            return true;
        } else {
            return false;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the clear button's space, so the answer row does not shift
     * as text comes and goes.
     */
    private void toggleAnswer(boolean isEnabled) {
        if (isEnabled) {
            mClearButton.setVisibility(View.VISIBLE);
            mContinueButton.setEnabled(true);
        } else {
            mClearButton.setVisibility(View.INVISIBLE);
            mContinueButton.setEnabled(false);
        }
    }

    public void animateAndMoveOn() {
        // The intent can be null when the activity was opened from a deep link; it is passed
        // through as is.
        OrgUtils.showAndLaunch(mSuccessViewSwitcher, mActivity, mActivity.getMainActivityIntent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (SecurityQuestionsActivity) getActivity();
        // The activity always sets this argument before adding the fragment; the position selects
        // the question list and the page number.
        int fragmentPosition = getArguments().getInt(FRAGMENT_POSITION);

        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Copies the activity's list so inserting the placeholder does not change it. For example,
        // ["A","B"] becomes [placeholder,"A","B"], and each question's spinner index is its list
        // index plus one.
        List questionList = new ArrayList<>(mActivity.getQuestionsForPosition(fragmentPosition));
        questionList.add(0, getString(R.string.axis_security_questions_default_value));
        // Use an anonymous inner class as a Spinner Adapter, with special method implementations
        // for getDropDownView() and getView() to apply brand colors to the menu and selected text,
        // respectively.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout
                .axis_spinner, questionList) {
            @Override
            public View getDropDownView(int position, View recycledView, ViewGroup parent) {

                View view = super.getDropDownView(position, recycledView, parent);
                // Without a brand, the default dropdown styling is kept.
                if (mBrand == null) {
                    return view;
                }
                // Tint the checkmark displayed to indicate the selected item
                CheckedTextView checkedTextView = (CheckedTextView) view;
                checkedTextView.getCheckMarkDrawable().setColorFilter(mBrand.darkColorInt,
                        PorterDuff.Mode.MULTIPLY);
                // The placeholder row is drawn inverted, with a brand background and white text,
                // to set it apart from the real questions.
                if (position == 0) {
                    // default value of spinner, will always be at position 0
                    view.setBackgroundColor(mBrand.darkColorInt);
                    checkedTextView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    // actual dropdown options
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                    checkedTextView.setTextColor(mBrand.darkColorInt);
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View spinnerView = super.getView(position, convertView, parent);
                // Set the appropriate title color for the displayed item
                TextView selectedTextView = (TextView) spinnerView;
                if (mBrand != null) {
                    selectedTextView.setTextColor(mBrand.titleColorInt);
                }
                return selectedTextView;
            }

            @Override
            public boolean isEnabled(int position) {
                // The placeholder cannot be picked from the dropdown, but as index 0 it is still
                // the spinner's initial selection.
                return position != 0;
            }
        };
        adapter.setDropDownViewResource(R.layout.axis_spinner_dropdown);
        mQuestionSpinner.setAdapter(adapter);

        // Set an item listener to handle list selection and update other views appropriately
        mQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Index 0 fires on the first layout, which keeps the answer field disabled until a
                // question is chosen.
                if (pos == 0) {
                    // Disable editing the answer
                    mAnswerEditText.setEnabled(false);
                    // ensure spinner is in focus
                    mQuestionSpinner.requestFocus();
                } else {
                    // Item selected was a question, so enable editing the answer and manage keyboard
                    mQuestionSpinner.setFocusable(false);
                    mQuestionSpinner.setFocusableInTouchMode(false);
                    mAnswerEditText.setEnabled(true);
                    mAnswerEditText.requestFocus();
                    mInputMethodManager.showSoftInput(mAnswerEditText, InputMethodManager
                            .SHOW_IMPLICIT);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // no op
            }
        });

        // Shows a 1-based page number; for example, position 0 of 3 lists is formatted with 1 and
        // 3.
        mQuestionNumberText.setText(getString(R.string.axis_forgot_password_question_number_text,
                fragmentPosition+1, mActivity.getQuestionListsSize()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.select_security_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mQuestionSpinner = view.findViewById(R.id.question_spinner);
        mQuestionNumberText = view.findViewById(R.id.axis_security_question_number);
        mAnswerEditText = view.findViewById(R.id.security_question_answer);
        mClearButton = view.findViewById(R.id.clear_answer);
        mContinueButton = view.findViewById(R.id.axis_security_questions_button);
        mProgressBar = view.findViewById(R.id.login_progressbar_login);
        mSuccessViewSwitcher = view.findViewById(R.id.success_checkmark_switcher);

        mAnswerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw text, so whitespace alone enables Continue, but onContinue trims
                // it to empty and does nothing.
                if (s.toString().isEmpty()) {
                    toggleAnswer(false);
                } else {
                    toggleAnswer(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no op
            }
        });
        mAnswerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; other editor actions return false and are left to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Trigger the submit answer action
                    return onContinue();
                }
                return false;
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides the clear button and
                // disables Continue.
                mAnswerEditText.setText("");
            }
        });
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click ignores onContinue's result; an empty answer simply does nothing.
                onContinue();
            }
        });

        // Apply brand styling if a brand is available
        mBrand = DalnotixApplication.get(view.getContext()).getAxisManager().getAxis().brand;
        if (mBrand != null) {
            ImageView logoView = view.findViewById(R.id.login_splash_logo);
            OrgUtils.loadBrandLogo(mBrand, logoView, view.getContext());
            OrgUtils.tintText(mBrand, (TextView) view.findViewById(R.id.axis_security_questions_instructions));
            OrgUtils.tintText(mBrand, mQuestionNumberText);

            mQuestionSpinner.getBackground().setColorFilter(mBrand.titleColorInt, PorterDuff.Mode.MULTIPLY);
            ImageView dropdown = view.findViewById(R.id.dropdown_carat);
            // The dropdown caret uses the title color with alpha 50, so it is tinted more faintly
            // than the spinner background.
            dropdown.setColorFilter(ColorUtils.withAlpha(mBrand.titleColorInt, 50), PorterDuff.Mode.MULTIPLY);

            OrgUtils.styleEditText(mBrand, mAnswerEditText);
            OrgUtils.tintImage(mBrand, mClearButton);
            OrgUtils.styleButton(mBrand, mContinueButton);
            OrgUtils.tintProgressBar(mBrand, mProgressBar);

            OrgUtils.tintImage(mBrand, (ImageView) view.findViewById(R.id.checkmark_done));
            view.setBackgroundColor(mBrand.backgroundColorInt);
        }

        // Give the spinner the initial focus
        mQuestionSpinner.setFocusable(true);
        mQuestionSpinner.setFocusableInTouchMode(true);
        mQuestionSpinner.post(new Runnable() {
            @Override
            public void run() {
                mQuestionSpinner.requestFocus();
            }
        });

        // Initial state: no answer controls until a question is selected, matching the index-0
        // branch of the listener.
        toggleAnswer(false);
        mAnswerEditText.setEnabled(false);

    }

    /**
     * Swaps the button label for the progress bar while a request runs; passing false restores the
     * "next" label and re-enables the button.
     */
    public void setInProgressBar(boolean enable) {
        if (enable) {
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
}

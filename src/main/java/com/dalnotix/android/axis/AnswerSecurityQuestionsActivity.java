/*
 * Walks the user through forgot-password security questions, one fragment page per question, in a
 * pager that cannot be swiped. Fragments report answers through updateAnswers, keyed by the
 * question key. postQuestionsAndAnswers sends them with the username and current site to the
 * accounts API. On a response it opens SetPasswordActivity with the user id and reset token; on
 * failure it shows an error and returns to the first question. Back goes to the previous page, or
 * finishes on the first.
 */
package com.dalnotix.android.axis;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.ForgotPasswordPostSecurityQuestions;
import com.dalnotix.axis.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class AnswerSecurityQuestionsActivity extends BaseActivity {

	public static final String USERNAME = "username";
	public static final String SECURITY_QUESTIONS = "securityQuestions";
    
    //Holds the answers keyed by security question
    private Map<String, String> mAnswers = new HashMap<String, String>();
    
    /**
     * Its paging is switched off, so pages change only through moveToQuestions or the back
     * callback.
     */
    protected CustomViewPager mViewPager;
	private LoginPagerAdapter mPagerAdapter;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	
	private String mUsername;
	private ArrayList<Map<String,String>> mSecurityQuestionsBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(R.layout.axis_forgot_password_activity);
		
		// Set brand colors if available
		DalnotixApplication context = DalnotixApplication.get(this);
    	Brand brand = context.getAxisManager().getAxis().brand;
        if (brand != null) {
	        View contentView = getWindow().getDecorView();
	        contentView.setBackgroundColor(brand.backgroundColorInt);
        }
		
        mViewPager = (CustomViewPager) findViewById(R.id.axis_forgot_password_pager);
        // The adapter must exist before setSecurityQuestionsBundle runs below, because that method
        // calls notifyDataSetChanged on it.
        mPagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPagingEnabled(false);
        
        //Need username and security questions!
        Intent intent = getIntent();
        setUsername(intent.getStringExtra(USERNAME));
        // The extra must be an ArrayList of maps, each with a "key" entry; postQuestionsAndAnswers
        // reads those keys.
        setSecurityQuestionsBundle((ArrayList<Map<String,String>>) intent.getSerializableExtra(SECURITY_QUESTIONS));

		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// For example, on page 2 back moves to page 1 with animation, and on page 0 it
				// closes the activity.
				int i = mViewPager.getCurrentItem();
				if (i == 0) {
					AnswerSecurityQuestionsActivity.this.finish();
				} else {
					mViewPager.setCurrentItem(i - 1, true);
				}
			}
		};

		getOnBackPressedDispatcher().addCallback(this, callback);
    }
	
	private class LoginPagerAdapter extends FragmentPagerAdapter {

		public LoginPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count and pages both come from mFragmentList, so one page exists per
			// question.
			return fragmentsOf(AnswerSecurityQuestionsActivity.this).size();
		}

		@Override
		public Fragment getItem(int i) {
			return (Fragment) fragmentsOf(AnswerSecurityQuestionsActivity.this).get(i);
		}
		
	}
    /**
	 * Moves the pager to the question at the given position
	 */
	public void moveToQuestions(int i) {
		mViewPager.setCurrentItem(i, true);
	}
	
	/* This class has to keep track of all the answers so we can submit the information
	 * when we people click the submit button
	 */
	public void updateAnswers(String key, String answer) {
		mAnswers.put(key, answer);
	}
	
	
	/**
	 * Stops the calling fragment's progress bar, then shows a dialog whose dismiss button returns
	 * the pager to the first question.
	 */
	private void showErrorDialog(final ForgotPasswordQuestionFragment fragment) {
		fragment.setInProgressBar(false);
		UiHelper.showConfirmDialog(
				this,
				null,
				getString(R.string.axis_forgot_password_security_questions_error),
				getString(R.string.alert_dismiss_button_title), null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						moveToQuestions(0);
					}
				}, null);
	}
	
	/**
	 * Static entry point used by the Retrofit callback to reach the private showErrorDialog.
	 */
	static void showErrorDialogFor(AnswerSecurityQuestionsActivity activity, ForgotPasswordQuestionFragment fragment) {
		activity.showErrorDialog(fragment);
	}
	
	static ArrayList fragmentsOf(AnswerSecurityQuestionsActivity activity) {
		return activity.mFragmentList;
	}
	
	public void postQuestionsAndAnswers(final ForgotPasswordQuestionFragment callingFragment) {
		DalnotixApplication context = DalnotixApplication.get(this);
		Site site = context.getApiContext().getSite();
		
		final ForgotPasswordPostSecurityQuestions questionsAndAnswers = new ForgotPasswordPostSecurityQuestions();
		
		// Builds one single-entry map per question, in bundle order; an unanswered key maps to
		// null. With keys q1, q2 and only q1 answered "a", the result is [{q1:"a"}, {q2:null}].
		for (int i= 0; i < mSecurityQuestionsBundle.size(); i++) {
			String key = mSecurityQuestionsBundle.get(i).get("key");

			Map<String, String> map = new HashMap<String, String>();
			map.put(key, mAnswers.get(key));
			questionsAndAnswers.securityQuestions.add(map);
		}
		
		questionsAndAnswers.username = mUsername;
		questionsAndAnswers.organizationId = site.organizationId;
		questionsAndAnswers.siteId = site.s9id;
		
		// The call is registered with addApiCall before it is enqueued and removed in both
		// callbacks.
		final Call<Response<Map<String, String>>> apiCall = mDalnotixContext.getDefaultProvider().getAccountsApiClient().submitForgotPasswordAnswers(questionsAndAnswers);
		Callback<Response<Map<String, String>>> callback = new Callback<Response<Map<String, String>>>() {

			@Override
			public void onResponse(
					Call<Response<Map<String, String>>> call,
					retrofit2.Response<Response<Map<String, String>>> response) {
				Response<Map<String, String>> resp = response.body();
				Intent intent = new Intent(AnswerSecurityQuestionsActivity.this, SetPasswordActivity.class);
				intent.putExtra("isForgotPassword", true);
				intent.putExtra("userId", resp.result.get("userId"));
				// The token is taken from "passwordResetToken" when the result has it, otherwise
				// from "token".
				if (resp.result.containsKey("passwordResetToken")) {
					intent.putExtra("token", resp.result.get("passwordResetToken"));
				} else {
					intent.putExtra("token", resp.result.get("token"));
				}
				startActivity(intent);
				removeApiCall(apiCall);
			}


			@Override
			public void onFailure(
				Call<Response<Map<String, String>>> call, Throwable t) {
				showErrorDialogFor(AnswerSecurityQuestionsActivity.this, callingFragment);
				removeApiCall(apiCall);
			}

		};
		addApiCall(apiCall);
		apiCall.enqueue(callback);
	}
		
	public void setUsername(String username) {
		mUsername = username;
	}
	
	public void setSecurityQuestionsBundle(ArrayList<Map<String, String>> securityQuestions) {
		mSecurityQuestionsBundle = securityQuestions;
	    // Clearing first means a repeated call replaces the pages instead of appending to them.
	    mFragmentList.clear();
	    
	    for (int i=0; i< mSecurityQuestionsBundle.size(); i++) {
	    	mFragmentList.add(new ForgotPasswordQuestionFragment());
	    	mPagerAdapter.notifyDataSetChanged();
	    }
	}
	
	public ArrayList<Fragment> getFragmentList() {
		return mFragmentList;
	}
	
	public ArrayList<Map<String, String>> getSecurityQuestionsBundle() {
		return mSecurityQuestionsBundle;
	}
}

/*
 * Base fragment that, once attached, caches the application object and the shared services
 * (library, library manager and the profile from getApiSession) in fields for subclasses to use.
 * These fields stay null until onAttach has run.
 */
package com.dalnotix.android;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.prefs.UserProfile;

import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;

public class DalnotixFragment extends Fragment {

   public DalnotixFragment() {

   }

   DalnotixApplication getApplication() { return mApplication; }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // Every field set here is filled on each attach, so subclasses should read them only from
      // onAttach onward.
      mApplication = DalnotixApplication.get2(activity);
      mDalnotixContext = AppServices.getInstance();
      mLibrary = mDalnotixContext.getLibrary();
      mLibraryManager = mDalnotixContext.getLibraryManager();
      mUserProfile = mDalnotixContext.getApiSession();
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   protected AppServices mDalnotixContext;
   protected Library mLibrary;
   protected LibraryManager mLibraryManager;
   protected UserProfile mUserProfile;

   DalnotixApplication mApplication;
}

/*
 * Describes one full-width course card for an Epoxy list. Chained setters record a title,
 * step-progress text, colour, progress value and maximum, and a click listener, and each setter
 * marks its slot in a bit set. When the model is added to a controller, addTo requires that the
 * title and the step-progress text were set. Binding copies the stored values onto a
 * HomeCourseView, either all of them or, when a previous model of this type is given, only those
 * that differ, and then calls useProps. equals and hashCode compare every attribute but look at
 * listeners only for being null or not, so swapping one non-null listener for another does not
 * count as a change.
 */
package com.dalnotix.android.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import java.util.BitSet;

public class HomeCourseViewModel_ extends EpoxyModel<HomeCourseView> implements GeneratedModel<HomeCourseView>, HomeCourseViewModelBuilder {
   /**
    * The four lifecycle listeners are optional, and equals, hashCode and the diffing bind compare
    * them only by whether they are set.
    */
   private OnModelBoundListener<HomeCourseViewModel_, HomeCourseView> onModelBoundListener_epoxyGeneratedModel;
   private OnModelUnboundListener<HomeCourseViewModel_, HomeCourseView> onModelUnboundListener_epoxyGeneratedModel;
   private OnModelVisibilityStateChangedListener<HomeCourseViewModel_, HomeCourseView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
   private OnModelVisibilityChangedListener<HomeCourseViewModel_, HomeCourseView> onModelVisibilityChangedListener_epoxyGeneratedModel;
   /**
    * Holds one bit per attribute: 0 colour, 1 progress value, 2 progress max, 3 title, 4
    * step-progress text, 5 click listener. Only bits 3 and 4 are checked, in addTo, and reset
    * clears them all.
    */
   private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);
   /**
    * The three ints start at 0 and are pushed to the view on a full bind even if no setter was
    * called.
    */
   private int color = 0;
   private int progressValue = 0;
   private int progressMax = 0;
   /**
    * Holds either a string resource, a plural resource with a quantity, format arguments or a
    * literal CharSequence. A resource becomes text only when it is resolved against the view's
    * Context at bind time.
    */
   private StringAttributeData titleData = new StringAttributeData();
   private StringAttributeData stepProgressTextData = new StringAttributeData();
   private View.OnClickListener recentCourseClickListener_OnClickListener = null;

   @Override
   protected int getDefaultLayout() {
      // The view is built in code by buildView, so there is no layout resource to return.
      throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
   }

   @Override
   public HomeCourseViewModel_ title(int title) {
      // onMutation runs before anything is stored, so the superclass sees the change while the old
      // state is still in place. The same order is used in every text setter.
      this.onMutation();
      this.assignedAttributes_epoxyGeneratedModel.set(3);
      this.titleData.setValue(title);
      return this;
   }

   @Override
   public HomeCourseViewModel_ title(int title, Object... formatArgs) {
      this.onMutation();
      this.assignedAttributes_epoxyGeneratedModel.set(3);
      this.titleData.setValue(title, formatArgs);
      return this;
   }

   @Override
   public HomeCourseViewModel_ titleQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
      this.onMutation();
      this.assignedAttributes_epoxyGeneratedModel.set(3);
      this.titleData.setValue(pluralRes, quantity, formatArgs);
      return this;
   }

   /**
    * Resolves whichever title value was set last, as a resource or as a literal, using the given
    * Context.
    */
   public CharSequence getTitle(Context context) {
      return this.titleData.toString(context);
   }

   @Override
   public HomeCourseViewModel_ stepProgressText(int stepProgressText) {
      this.onMutation();
      this.assignedAttributes_epoxyGeneratedModel.set(4);
      this.stepProgressTextData.setValue(stepProgressText);
      return this;
   }

   @Override
   public HomeCourseViewModel_ stepProgressText(int stepProgressText, Object... formatArgs) {
      this.onMutation();
      this.assignedAttributes_epoxyGeneratedModel.set(4);
      this.stepProgressTextData.setValue(stepProgressText, formatArgs);
      return this;
   }

   @Override
   public HomeCourseViewModel_ stepProgressTextQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
      this.onMutation();
      this.assignedAttributes_epoxyGeneratedModel.set(4);
      this.stepProgressTextData.setValue(pluralRes, quantity, formatArgs);
      return this;
   }

   /**
    * Resolves the step-progress text the same way as getTitle, so a resource id set earlier
    * becomes text only here or in bind.
    */
   public CharSequence getStepProgressText(Context context) {
      return this.stepProgressTextData.toString(context);
   }

   @Override
   public HomeCourseViewModel_ color(int color) {
      this.assignedAttributes_epoxyGeneratedModel.set(0);
      this.onMutation();
      this.color = color;
      return this;
   }

   public int color() {
      return this.color;
   }

   @Override
   public HomeCourseViewModel_ progressValue(int progressValue) {
      this.assignedAttributes_epoxyGeneratedModel.set(1);
      this.onMutation();
      this.progressValue = progressValue;
      return this;
   }

   public int progressValue() {
      return this.progressValue;
   }

   @Override
   public HomeCourseViewModel_ progressMax(int progressMax) {
      this.assignedAttributes_epoxyGeneratedModel.set(2);
      this.onMutation();
      this.progressMax = progressMax;
      return this;
   }

   public int progressMax() {
      return this.progressMax;
   }

   @Override
   public HomeCourseViewModel_ recentCourseClickListener(View.OnClickListener recentCourseClickListener) {
      // The bit is set even when null is passed, so clearing the listener still counts as
      // assigning it.
      this.assignedAttributes_epoxyGeneratedModel.set(5);
      this.onMutation();
      this.recentCourseClickListener_OnClickListener = recentCourseClickListener;
      return this;
   }

   @Override
   public HomeCourseViewModel_ recentCourseClickListener(OnModelClickListener<HomeCourseViewModel_, HomeCourseView> recentCourseClickListener) {
      this.assignedAttributes_epoxyGeneratedModel.set(5);
      this.onMutation();
      if (recentCourseClickListener == null) {
         this.recentCourseClickListener_OnClickListener = null;
      } else {
         this.recentCourseClickListener_OnClickListener = new WrappedEpoxyModelClickListener<>(recentCourseClickListener);
      }
      return this;
   }

   public View.OnClickListener recentCourseClickListener() {
      return this.recentCourseClickListener_OnClickListener;
   }

   @Override
   public HomeCourseViewModel_ stepProgressText(CharSequence stepProgressText) {
      this.onMutation();
      this.assignedAttributes_epoxyGeneratedModel.set(4);
      if (stepProgressText == null) {
         throw new IllegalArgumentException("stepProgressText cannot be null");
      } else {
         this.stepProgressTextData.setValue(stepProgressText);
         return this;
      }
   }

   @Override
   public HomeCourseViewModel_ title(CharSequence title) {
      this.onMutation();
      this.assignedAttributes_epoxyGeneratedModel.set(3);
      if (title == null) {
         throw new IllegalArgumentException("title cannot be null");
      } else {
         this.titleData.setValue(title);
         return this;
      }
   }

   @Override
   public void handlePreBind(EpoxyViewHolder holder, HomeCourseView object, int position) {
      this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
   }

   @Override
   public void handlePostBind(HomeCourseView object, int position) {
      if (this.onModelBoundListener_epoxyGeneratedModel != null) {
         this.onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
      }

      this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
      object.useProps();
   }

   @Override
   public int getSpanSize(int totalSpanCount, int position, int itemCount) {
      return totalSpanCount;
   }

   @Override
   public void addTo(EpoxyController modelCollector) {
      super.addTo(modelCollector);
      this.addWithDebugValidation(modelCollector);
      if (!this.assignedAttributes_epoxyGeneratedModel.get(4)) {
         throw new IllegalStateException("A value is required for stepProgressText");
      } else if (!this.assignedAttributes_epoxyGeneratedModel.get(3)) {
         throw new IllegalStateException("A value is required for title");
      }
   }

   @Override
   public HomeCourseViewModel_ onBind(OnModelBoundListener<HomeCourseViewModel_, HomeCourseView> listener) {
      this.onMutation();
      this.onModelBoundListener_epoxyGeneratedModel = listener;
      return this;
   }

   @Override
   public HomeCourseViewModel_ onUnbind(OnModelUnboundListener<HomeCourseViewModel_, HomeCourseView> listener) {
      this.onMutation();
      this.onModelUnboundListener_epoxyGeneratedModel = listener;
      return this;
   }

   @Override
   public HomeCourseViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeCourseViewModel_, HomeCourseView> listener) {
      this.onMutation();
      this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
      return this;
   }

   @Override
   public HomeCourseViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<HomeCourseViewModel_, HomeCourseView> listener) {
      this.onMutation();
      this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
      return this;
   }

   @Override
   public void onVisibilityStateChanged(int visibilityState, HomeCourseView object) {
      if (this.onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
         this.onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
      }

      super.onVisibilityStateChanged(visibilityState, object);
   }

   @Override
   public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleWidth, int visibleHeight, HomeCourseView object) {
      if (this.onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
         this.onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleWidth, visibleHeight);
      }

      super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleWidth, visibleHeight, object);
   }

   @Override
   public void unbind(HomeCourseView object) {
      super.unbind(object);
      if (this.onModelUnboundListener_epoxyGeneratedModel != null) {
         this.onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
      }

      object.setRecentCourseClickListener(null);
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + (this.onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
      result = 31 * result + (this.onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
      result = 31 * result + (this.onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
      result = 31 * result + (this.onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
      result = 31 * result + this.color;
      result = 31 * result + this.progressValue;
      result = 31 * result + this.progressMax;
      result = 31 * result + (this.titleData != null ? this.titleData.hashCode() : 0);
      result = 31 * result + (this.stepProgressTextData != null ? this.stepProgressTextData.hashCode() : 0);
      result = 31 * result + (this.recentCourseClickListener_OnClickListener != null ? 1 : 0);
      return result;
   }

   @Override
   public void bind(HomeCourseView object) {
      super.bind(object);
      object.setRecentCourseClickListener(this.recentCourseClickListener_OnClickListener);
      object.stepProgressText = this.stepProgressTextData.toString(object.getContext());
      object.color(this.color);
      object.progressMax(this.progressMax);
      object.progressValue(this.progressValue);
      object.title = this.titleData.toString(object.getContext());
   }

   // Only pushes to the view the attributes that differ from the previously bound model.
   @Override
   public void bind(HomeCourseView object, EpoxyModel previousModel) {
      // A previous model of another type gives nothing to compare against, so every attribute is
      // pushed.
      if (!(previousModel instanceof HomeCourseViewModel_)) {
         this.bind(object);
      } else {
         HomeCourseViewModel_ that = (HomeCourseViewModel_)previousModel;
         super.bind(object);
         // The listener is set again only when its presence changes. Replacing one non-null
         // listener with another leaves the earlier listener on the view.
         if ((this.recentCourseClickListener_OnClickListener == null) != (that.recentCourseClickListener_OnClickListener == null)) {
            object.setRecentCourseClickListener(this.recentCourseClickListener_OnClickListener);
         }

         // Text is resolved again only when the stored value differs, for example an unchanged
         // resource id with the same format arguments is skipped.
         if (this.stepProgressTextData != null) {
            if (!this.stepProgressTextData.equals(that.stepProgressTextData)) {
               object.stepProgressText = this.stepProgressTextData.toString(object.getContext());
            }
         } else if (that.stepProgressTextData != null) {
            object.stepProgressText = this.stepProgressTextData.toString(object.getContext());
         }

         // Each int is pushed only when it differs from the previous model, for example a progress
         // value of 4 after 4 is skipped and 5 after 4 is sent.
         if (this.color != that.color) {
            object.color(this.color);
         }

         if (this.progressMax != that.progressMax) {
            object.progressMax(this.progressMax);
         }

         if (this.progressValue != that.progressValue) {
            object.progressValue(this.progressValue);
         }

         if (this.titleData != null) {
            if (!this.titleData.equals(that.titleData)) {
               object.title = this.titleData.toString(object.getContext());
            }
         } else if (that.titleData != null) {
            object.title = this.titleData.toString(object.getContext());
         }

      }
   }

   @Override
   public HomeCourseViewModel_ reset() {
      this.onModelBoundListener_epoxyGeneratedModel = null;
      this.onModelUnboundListener_epoxyGeneratedModel = null;
      this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
      this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
      this.assignedAttributes_epoxyGeneratedModel.clear();
      this.color = 0;
      this.progressValue = 0;
      this.progressMax = 0;
      this.titleData = new StringAttributeData();
      this.stepProgressTextData = new StringAttributeData();
      this.recentCourseClickListener_OnClickListener = null;
      super.reset();
      return this;
   }

   @Override
   protected int getViewType() {
      return 0;
   }

   @Override
   public HomeCourseView buildView(ViewGroup parent) {
      HomeCourseView homeCourseView = new HomeCourseView(parent.getContext());
      homeCourseView.setLayoutParams(new ViewGroup.MarginLayoutParams(-2, -2));
      return homeCourseView;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof HomeCourseViewModel_)) {
         return false;
      } else if (!super.equals(o)) {
         return false;
      } else {
         HomeCourseViewModel_ that = (HomeCourseViewModel_)o;
         if ((this.onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
         } else if ((this.onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
         } else if ((this.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
         } else if ((this.onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
         } else if (this.color != that.color) {
            return false;
         } else if (this.progressValue != that.progressValue) {
            return false;
         } else if (this.progressMax != that.progressMax) {
            return false;
         } else {
            if (this.titleData != null) {
               if (!this.titleData.equals(that.titleData)) {
                  return false;
               }
            } else if (that.titleData != null) {
               return false;
            }

            if (this.stepProgressTextData != null) {
               if (!this.stepProgressTextData.equals(that.stepProgressTextData)) {
                  return false;
               }
            } else if (that.stepProgressTextData != null) {
               return false;
            }

            return (this.recentCourseClickListener_OnClickListener == null) == (that.recentCourseClickListener_OnClickListener == null);
         }
      }
   }

   @Override
   public String toString() {
      return "HomeCourseViewModel_{color_Int=" + this.color + ", progressValue_Int=" + this.progressValue + ", progressMax_Int=" + this.progressMax + ", title_StringAttributeData=" + this.titleData + ", stepProgressText_StringAttributeData=" + this.stepProgressTextData + ", recentCourseClickListener_OnClickListener=" + this.recentCourseClickListener_OnClickListener + "}" + super.toString();
   }

   /**
    * Each id overload delegates to the superclass and returns this type so the chain of setters
    * can continue.
    */
   @Override
   public HomeCourseViewModel_ id(long id) {
      super.id(id);
      return this;
   }

   @Override
   public HomeCourseViewModel_ id(Number... ids) {
      super.id(ids);
      return this;
   }

   @Override
   public HomeCourseViewModel_ id(long id1, long id2) {
      super.id(id1, id2);
      return this;
   }

   @Override
   public HomeCourseViewModel_ id(CharSequence key) {
      super.id(key);
      return this;
   }

   @Override
   public HomeCourseViewModel_ id(CharSequence key, CharSequence... otherKeys) {
      super.id(key, otherKeys);
      return this;
   }

   @Override
   public HomeCourseViewModel_ id(CharSequence key1, long key2) {
      super.id(key1, key2);
      return this;
   }

   @Override
   public HomeCourseViewModel_ show() {
      super.show();
      return this;
   }

   @Override
   public HomeCourseViewModel_ show(boolean show) {
      super.show(show);
      return this;
   }

   @Override
   public HomeCourseViewModel_ hide() {
      super.hide();
      return this;
   }

   @Override
   public HomeCourseViewModel_ layout(int layoutRes) {
      throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
   }

   @Override
   public HomeCourseViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
      super.spanSizeOverride(spanSizeOverride);
      return this;
   }
}

/*
 * Exposes the generated binding's inflate call as a plain three-argument function value, so code
 * expecting an inflater factory can build list item bindings.
 */
package com.dalnotix.android.axis.learning.reporting

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dalnotix.android.databinding.CriticalAlertsListItemBinding

internal object ApprovalItemInflater :
    Function3<LayoutInflater, ViewGroup?, Boolean, CriticalAlertsListItemBinding> {
       /**
        * The third argument decides whether the inflated view is attached to the parent right
        * away.
        */
       override fun invoke(p1: LayoutInflater, p2: ViewGroup?, p3: Boolean): CriticalAlertsListItemBinding {
        return CriticalAlertsListItemBinding.inflate(
            /* inflater = */ p1,
            /* parent = */ p2,
            /* attachToParent = */ p3,
        )
    }
}

/*
 * Inflates the organization layout's view binding with a real activity's inflater under
 * Robolectric and checks that its fields point at the layout's views, by id and by the button's
 * label.
 */
package app.databinding

import androidx.appcompat.app.AppCompatActivity
import com.dalnotix.android.axis.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OrganizationBindingTest {
    @Test
    fun inflatesTheOrganizationLayoutAndFindsItsViews() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val binding = OrganizationBinding.inflate(activity.layoutInflater)
        // assertSame, not assertEquals: the binding's root must be the very scroll view instance,
        // so that scroll view is the layout's top element.
        assertSame(binding.root, binding.organizationScroll)
        assertEquals(R.id.organization_slug, binding.organizationSlug.id)
        assertEquals(R.id.get_started_button, binding.getStartedButton.id)
        assertEquals("Get started", binding.getStartedButton.text.toString())
    }
}

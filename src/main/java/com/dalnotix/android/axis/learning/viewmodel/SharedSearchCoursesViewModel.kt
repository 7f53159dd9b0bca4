/*
 * Keeps course-search state shared between screens: a course picked in search, a highlighted
 * course, and the set of checked courses. The checked set lives in checkedCoursesList and is
 * pushed to observers through checkedCoursesListLiveData. Each replace, add or remove call then
 * copies it into the SavedStateHandle under CHECK_COURSES_LIST, unless its isAddCourse flag is
 * false. Picking a course sets courseShared and then fires a one-shot update event.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.PublishedCourse

class SharedSearchCoursesViewModel(private val savedStateHandle : SavedStateHandle) : ViewModel() {

    var addCourseSearchOpened = false

    val courseShared : MutableLiveData<PublishedCourse?> = MutableLiveData()
    val highlightedCourse : MutableLiveData<PublishedCourse?> = MutableLiveData()
    fun cleanCourseShared(){
        courseShared.value = null
    }
    /**
     * Sets courseShared before firing the event, so a handler reacting to the event already finds
     * the new course there.
     */
    fun onCourseSelected(course : PublishedCourse){
        courseShared.value = course
        _handleCourseUpdateEvent.value = OneShotValue(Unit)
    }

    /**
     * Restored from the saved ArrayList when the view model is created, so checks stored before
     * the process was recreated come back. With nothing saved it starts empty.
     */
    var checkedCoursesList : MutableSet<PublishedCourse> = savedStateHandle.get<ArrayList<PublishedCourse>>(CHECK_COURSES_LIST)?.toMutableSet() ?: mutableSetOf()

    var addCourseSearchQuery = ""
    /**
     * Reads the same key as CHECK_COURSES_LIST, so each saveCoursesList call that stores the list
     * also updates this LiveData through the handle.
     */
    val helperCheckedCoursesListLiveData : MutableLiveData<ArrayList<PublishedCourse>> = savedStateHandle.getLiveData("CHECK_COURSES_LIST" , ArrayList())
    /**
     * Seeded once from the saved list at creation. After that it changes only through the three
     * mark-list methods below.
     */
    val checkedCoursesListLiveData : MutableLiveData<Set<PublishedCourse>> = MutableLiveData(helperCheckedCoursesListLiveData.value!!.toSet())

    private val savedCheckedCoursesList : ArrayList<PublishedCourse> = arrayListOf()

    val helperCourseCompleteList : MutableLiveData<List<PublishedCourse>> = MutableLiveData(emptyList())
    var isReadFromEditCourses : MutableLiveData<Boolean> = MutableLiveData(false)
    var isListEdited : MutableLiveData<Boolean> = savedStateHandle.getLiveData(COURSES_LIST_IS_EDITED , false)
    val internetConnection : MutableLiveData<Boolean> = MutableLiveData(true)

    // search course updated
    private val _handleCourseUpdateEvent : MutableLiveData<OneShotValue<Unit>> = MutableLiveData()
    val handleCourseUpdateEvent: LiveData<OneShotValue<Unit>> = _handleCourseUpdateEvent

    fun updateEditCourseList(list: List<PublishedCourse>, isAddCourse : Boolean = true){
        checkedCoursesList.clear()
        checkedCoursesList.addAll(list)
        // Observers get a new set built from list, while checkedCoursesList keeps its own copy of
        // the same elements.
        checkedCoursesListLiveData.value = list.toSet()
        saveCoursesList(isAddCourse)
    }
    fun addCourseToMarkList(course: PublishedCourse, isAddCourse: Boolean = true){
        checkedCoursesList.add(course)
        // Posts the same mutable set instance on every call, so observers hold a reference to
        // checkedCoursesList itself.
        checkedCoursesListLiveData.value = checkedCoursesList
        saveCoursesList(isAddCourse)
    }
    fun removeCourseFromMarkList(course: PublishedCourse, isAddCourse: Boolean = true){
        checkedCoursesList.remove(course)
        checkedCoursesListLiveData.value = checkedCoursesList
        saveCoursesList(isAddCourse)
    }

    /**
     * When save is false nothing is stored, and the handle keeps the last saved list. The same
     * ArrayList instance is cleared, refilled and passed to the handle each time.
     */
    fun saveCoursesList(save : Boolean){
        if (save) {
            savedCheckedCoursesList.clear()
            savedCheckedCoursesList.addAll(checkedCoursesList)
            savedStateHandle.set(CHECK_COURSES_LIST, savedCheckedCoursesList)
        }
    }
    fun setListEditState(isEdited : Boolean){
        isListEdited.value = isEdited
        savedStateHandle.set(COURSES_LIST_IS_EDITED,isEdited)
    }
    companion object{
        private const val CHECK_COURSES_LIST = "CHECK_COURSES_LIST"
        const val COURSES_LIST_IS_EDITED = "COURSES_LIST_IS_EDITED"
    }
}

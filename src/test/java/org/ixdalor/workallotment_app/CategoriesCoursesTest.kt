/*
 * Checks the master admin's category and course screens: adding through their forms, refusing
 * empty input, and listing what the store holds. Each test signs in afresh through open.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoriesCoursesTest : AppTest() {
    private fun open(tile: Int): Activity = signInMaster().open(tile)

    @Test
    fun aCategoryIsAddedAndListedWithItsId() {
        val screen = open(R.id.categories)
        val name = unique("Category")
        screen.type(R.id.addCategoryName, name)
        screen.tap(R.id.addCategory)
        assertEquals("Category Added Successful", toast())
        val id = rows("categories").single { it["name"] == name }["id"].toString()
        // A category row shows its id, then its name; the row is found by the name in its second
        // text.
        assertEquals(listOf(id, name), screen.listRows(R.id.categoryRecycler).single { it.texts()[1] == name }.texts())
    }

    @Test
    fun anEmptyCategoryNameIsRefused() {
        val screen = open(R.id.categories)
        val before = rows("categories").size
        screen.tap(R.id.addCategory)
        assertEquals("Please Enter Category Name", screen.findViewById<EditText>(R.id.addCategoryName).error)
        assertEquals(before, rows("categories").size)
    }

    @Test
    fun aCourseIsAddedUnderThePickedCategoryAndListedWithIt() {
        val category = unique("Category").also { backend("addcategory.php", "name" to it) }
        val screen = open(R.id.courses)
        // The category spinner lists a prompt followed by every category in the store, in store
        // order.
        assertEquals(listOf("Select Category") + rows("categories").map { it["name"] }, screen.entries(R.id.selectCatSpinner))
        screen.pick(R.id.selectCatSpinner, category)
        val name = unique("Course")
        screen.type(R.id.addCourseName, name)
        screen.tap(R.id.addCourse)
        assertEquals("Course Added Successful", toast())
        val course = rows("courses").single { it["name"] == name }
        // The course is stored with the picked category's name.
        assertEquals(category, course["category"])
        assertEquals(listOf(course["id"].toString(), name, category), screen.listRows(R.id.courseRecycler).single { it.texts()[1] == name }.texts())
    }

    @Test
    fun anEmptyCourseNameOrMissingCategoryIsRefused() {
        val screen = open(R.id.courses)
        val before = rows("courses").size
        // The course name is checked before the category, so the first submit shows only the name
        // error.
        screen.tap(R.id.addCourse)
        assertEquals("Please Enter Course Name", screen.findViewById<EditText>(R.id.addCourseName).error)
        screen.type(R.id.addCourseName, unique("Course"))
        screen.tap(R.id.addCourse)
        assertEquals("Please Select Category to Continue.", toast())
        // Neither refused submit added a course.
        assertEquals(before, rows("courses").size)
    }
}

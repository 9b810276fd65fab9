/*
 * Keeps shared mutable profile state in two singletons: admin details, and a staff ID, department
 * and list of staff JSON objects.
 */
package org.ixdalor.workallotment_app.HelperClasses

import java.util.ArrayList

import org.json.JSONObject

class ProfileData {
    object AdminData {
        var staff_id = 0 ; var status = 0
        var name = ""; var email = ""; var contact = ""; var pic = "" ; var enquiry = 0
        var role = ""
    }
    object staffData {
        var staffid = 0
        var department = ""
        var staffList : ArrayList<JSONObject> = ArrayList()
    }
}
